/*
 * Stand-in for the Umeng WeChat callback activity (not served by any registry): WeChat opens the app's
 * wxapi.WXEntryActivity, a subclass, with the outcome of a share. Here no WeChat answers, so the
 * activity has nothing to pass on and closes at once.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
