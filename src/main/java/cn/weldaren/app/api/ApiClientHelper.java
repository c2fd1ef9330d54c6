/*
 * Builds the User-Agent text that ApiHttpClient.init installs, joining app version, OS release,
 * device model and device id with slashes.
 */
package cn.weldaren.app.api;

import android.os.Build;

import cn.weldaren.app.application.AppContext;

/**
 * 客户端请求服务器时用到的一些辅助方法
 * 
 */
public class ApiClientHelper {
    public static String buildUserAgent(AppContext appContext) {
        // For example, versionName 1.2 and versionCode 12 give "/1.2_12", so the whole agent reads
        // SnapPress/1.2_12/Android/<release>/<model>/<id>.
        String build_number = "/" + appContext.getPackageInfo().versionName+"_"+
                appContext.getPackageInfo().versionCode;
        String os_version = "/" + android.os.Build.VERSION.RELEASE;
        String model = "/" + android.os.Build.MODEL; // 手机型号
        String device_id = "/"+appContext.getUniqueId();
        return "SnapPress" + build_number + "/Android" + os_version + model + device_id;
    }
}
