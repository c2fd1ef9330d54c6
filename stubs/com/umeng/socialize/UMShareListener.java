/*
 * Stand-in for the Umeng share SDK's UMShareListener (not served by any registry): the outcome of a
 * share started by ShareAction.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    /**
     * @param platform null when the panel was dismissed before a platform was picked
     */
    void onCancel(SHARE_MEDIA platform);
}
