/*
 * Stand-in for the Umeng share SDK's PlatformConfig (not served by any registry): keeps the WeChat
 * app id and secret that BaseApplication sets; ShareAction refuses a WeChat share without them.
 */
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;
    static String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
