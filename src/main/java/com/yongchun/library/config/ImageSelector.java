/*
 * Lazily created singleton that holds a SelectorConfig and opens ImageSelectorActivity. setConfig
 * returns the same object so it can be chained before start. start logs an error instead of
 * launching when the config or its SelectPhotoHandler is missing.
 */
package com.yongchun.library.config;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.yongchun.library.view.ImageSelectorActivity;

public class ImageSelector {
    private static final String LOG_TAG = "ImageSelector";

    private static ImageSelector instance;

    private SelectorConfig config;


    public static ImageSelector getInstance() {
        if (instance == null)
            instance = new ImageSelector();
        return instance;
    }


    public void start(Activity activity) {
        // Checks the singleton's config, not this object's, so the instance from getInstance is
        // the one that must be configured.
        if (instance.config == null)
            Log.e(LOG_TAG, "请配置 SelectorConfig");
        else if (instance.config.getSelectPhotoHandler() == null)
            Log.e(LOG_TAG, "请配置 SelectPhotoHandler");
        else
            activity.startActivity(new Intent(activity, ImageSelectorActivity.class));

    }


    public ImageSelector setConfig(SelectorConfig config) {
        this.config = config;
        return this;
    }

    public SelectorConfig getConfig() {
        return config;
    }
}
