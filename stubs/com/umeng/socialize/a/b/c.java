/*
 * Stand-in for the Umeng share SDK's internal settings class that com.umeng.socialize.a.b.a writes
 * (not served by any registry): d is the share cache folder path, set by a.a().
 */
package com.umeng.socialize.a.b;

public class c {
    public static String d;
}
