/*
 * Stand-in for the Umeng share SDK's UMShareAPI (not served by any registry): the shared instance
 * keeps the application context for the SDK's helpers (ContextUtil).
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.ContextUtil;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI(Context context) {
        ContextUtil.setContext(context.getApplicationContext());
    }

    public static UMShareAPI get(Context context) {
        if (instance == null)
            instance = new UMShareAPI(context);
        return instance;
    }

    /**
     * The stand-in's share panel reports the outcome within the process (ShareAction), so no share
     * waits for a result from another app here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
