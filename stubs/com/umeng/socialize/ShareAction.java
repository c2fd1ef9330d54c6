/*
 * Stand-in for the Umeng share SDK's ShareAction (not served by any registry): open() shows a panel of
 * the listed platforms titled with the shared page's title. Picking one reports onStart, then
 * onResult (onError when PlatformConfig has no WeChat app id); dismissing the panel reports onCancel.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private Activity activity;
    private UMWeb media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * Takes only a web page, while Umeng's ShareAction also has withMedia overloads for images and
     * other media.
     */
    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i] == SHARE_MEDIA.WEIXIN ? "微信" : "朋友圈";
        }
        new AlertDialog.Builder(activity)
                .setTitle(media.getTitle())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(displayList[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel(null);
                    }
                })
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        callback.onStart(platform);
        if (PlatformConfig.weixinAppId == null) {
            callback.onError(platform, new IllegalStateException("未设置微信 AppId (PlatformConfig.setWeixin)"));
        } else {
            // Nothing is sent anywhere here; the Umeng SDK reports onResult only after WeChat
            // hands back the outcome of the share.
            callback.onResult(platform);
        }
    }
}
