/*
 * Opens the Umeng share panel with two WEIXIN targets for a fixed web page and reports the outcome
 * with toasts. One listener handles every result. A WEIXIN_CIRCLE share by a logged-in user is
 * also recorded with the server.
 */
package cn.weldaren.app.util;

import android.app.Activity;
import android.widget.Toast;

import cn.weldaren.app.R;
import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.application.AppContext;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import cz.msebera.android.httpclient.Header;

public class SocialShare {
    /**
     * Shared by the panel, the thumbnail and every toast shown from the listener.
     */
    Activity activity;

    public SocialShare(Activity activity) {
        this.activity = activity;
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            AppLog.logDebug("platform" + platform);

            // Other platforms, and logged-out users, get the plain success toast at once with no
            // server call.
            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE && AppContext.getInstance().isLoggedIn()) {
                ServerApi.recordSharing(activity, "my_page", "Weixin", new HttpResponseHandler(
                        HttpResponseHandler.HTTP_RESPONSE_CODE_200) {
                    // Toasts come only from this string-bodied failure callback, where the status
                    // code picks the message: 200 gives plain success, 201 adds a coupon notice,
                    // and anything else asks to retry. A parsed JSON reply goes through the base
                    // handler and shows nothing.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (statusCode == 200) {
                            Toast.makeText(activity, " 分享成功啦", Toast.LENGTH_SHORT).show();
                        } else if (statusCode == 201) {
                            Toast.makeText(activity, " 分享成功啦, 获得优惠券一张。", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, " 网络错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                Toast.makeText(activity, " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            // The throwable may be null, so it is logged only when present.
            if (t != null) {
                AppLog.logDebug("throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    public void share() {
        UMWeb web = new UMWeb("http://shop.example/zh/about-us/");
        web.setTitle("拾光--小而美的掌上照片打印工作室");
        web.setThumb(new UMImage(activity, R.drawable.ic_logo120));//设置缩略图
        web.setDescription("小而美的掌上照片打印工作室");

        // The panel offers only these two targets, and shareListener receives every outcome.
        new ShareAction(activity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .open();
    }
}
