/*
 * Stand-in for the youth banner library's ImageLoader (not served by any registry): the app's loader
 * (BannerGlideImageLoader) puts each banner image into the page's ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
