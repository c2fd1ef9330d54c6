/*
 * Stand-in for the Umeng share SDK's Log (not served by any registry): c writes an error line to the
 * Android log.
 */
package com.umeng.socialize.utils;

public class Log {
    private static final String TAG = "umeng_socialize";

    public static void c(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
