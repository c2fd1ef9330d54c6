/*
 * Stand-in for the Umeng share SDK's ContextUtil (not served by any registry): a() is the application
 * context, kept by UMShareAPI.get.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context a() {
        return context;
    }
}
