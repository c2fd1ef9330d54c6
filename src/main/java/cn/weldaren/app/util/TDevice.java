/*
 * Static helpers that ask the system ConnectivityManager and the display metrics through
 * AppContext's single instance, with no caching: every call reads the current state.
 */
package cn.weldaren.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.weldaren.app.application.AppContext;

/**
 * Device helpers; all of them read the application context, so AppContext must be created.
 */
public class TDevice {

    private static final int NETWORK_TYPE_NONE = 0;
    private static final int NETWORK_TYPE_WIFI = 1;
    private static final int NETWORK_TYPE_MOBILE = 2;

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; every caller checks for null first.
        return cm.getActiveNetworkInfo();
    }

    /**
     * 0 without a connected network, 1 on wifi, 2 on any other network.
     */
    public static int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        // Mobile data, ethernet or any other non-wifi type counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_TYPE_WIFI : NETWORK_TYPE_MOBILE;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean hasInternet() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when there is an active network that is available, even if it is still connecting.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static int getScreenWidth() {
        // Pixels of the current display, so the value changes when the screen rotates.
        return AppContext.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
