/*
 * Stand-in for the Umeng share SDK's UMImage (not served by any registry): an image given by a
 * drawable resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private Context context;
    private int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}
