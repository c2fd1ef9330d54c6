/*
 * Empty subclass; all its behavior is inherited from WXCallbackActivity.
 */
package cn.weldaren.app.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
