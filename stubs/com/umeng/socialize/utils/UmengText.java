/*
 * Stand-in for the Umeng share SDK's UmengText (not served by any registry): the message prefixes of
 * the log lines that com.umeng.socialize.a.b.a and b write.
 */
package com.umeng.socialize.utils;

public class UmengText {
    // a.a(): clearing the cache folder failed
    public static final String e = "清理缓存目录出错：";
    // b(): the app cache folder path could not be read
    public static final String f = "获取缓存目录出错：";
    // b.a(File): reading a file failed
    public static final String g = "读取文件出错：";
}
