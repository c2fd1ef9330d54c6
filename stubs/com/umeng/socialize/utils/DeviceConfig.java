/*
 * Stand-in for the Umeng share SDK's DeviceConfig (not served by any registry): b() tells whether
 * external storage is mounted (readable and writable).
 */
package com.umeng.socialize.utils;

import android.os.Environment;

public class DeviceConfig {

    public static boolean b() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
