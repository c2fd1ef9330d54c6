/*
 * Base screen that runs a fixed setup sequence in onCreate and exposes empty hooks for subclasses
 * to override. Order: portrait lock, beforeSetContentView, layout from getLayoutId, ButterKnife
 * binding, toolbar lookup, initViews, action bar, toolbar listeners, initData, broadcast receiver,
 * then analytics setup. The receiver maps four app actions to hooks and is unregistered in
 * onDestroy. Toasts are throttled through static fields shared by every screen, and the wait
 * dialog works only once content is set.
 */
package cn.weldaren.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.weldaren.app.R;
import cn.weldaren.app.ui.dialog.DialogControl;
import cn.weldaren.app.ui.dialog.DialogHelper;
import cn.weldaren.app.ui.dialog.WaitDialog;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity
        implements View.OnClickListener, DialogControl {

    /**
     * Static, so duplicate suppression applies across all activities, not just within one.
     */
    private static long lastToastTime = 0;
    private static String lastToastMessage = "";

    protected Context context;
    /**
     * Runtime class name, used as the page name for analytics page start and end.
     */
    private final String tag = this.getClass().getName();


    protected BroadcastReceiver actionReceiver;
    private WaitDialog waitDialog;
    /**
     * Becomes true only after the layout step, so showWaitDialog returns null and
     * dismissWaitDialog does nothing when called earlier, for example from beforeSetContentView.
     */
    private boolean contentReady;

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        beforeSetContentView();

        int layoutId = getLayoutId();
        // 0, the default from getLayoutId, means no layout is set here.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        contentReady = true;

        // Binding comes after setContentView so the annotated views can be found.
        ButterKnife.bind(this);

        // Null when the layout has no R.id.toolbar; setupActionBar and setupToolbarListeners then
        // do nothing.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initViews();
        setupActionBar();
        // Runs after setupActionBar, so these listeners replace any that setSupportActionBar
        // installed on the toolbar.
        setupToolbarListeners();
        initData();
        // Registered last, so no hook fires before initData has run.
        registerActionReceiver();
        setupUmeng();
    }

    private void setupUmeng(){
        MobclickAgent.setDebugMode(false);
        // Automatic activity tracking is off; pages are reported by hand with tag in onResume and
        // onPause.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this,
                MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }

    /**
     * Perform before set-content-view actions
     */
    protected void beforeSetContentView() {

    }

    /**
     * 处理Toolbar事件
     */
    private void setupToolbarListeners() {
        if (toolbar != null) {
            // Icon comes from getNavigationIconRes, a back arrow by default, and a tap calls
            // onBackClicked, which finishes the screen unless overridden.
            toolbar.setNavigationIcon(getNavigationIconRes());
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Only action_check is dispatched; every menu click is reported as handled by
                    // returning true.
                    switch (menuItem.getItemId()) {
                        case R.id.action_check:
                            onMenuCheckClicked();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Initialize the action bar
     */
    protected void setupActionBar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (isMenuEnabled()) {
            // Inflated only when a subclass returns true from isMenuEnabled; getMenuRes defaults
            // to the check-button menu.
            getMenuInflater().inflate(getMenuRes(), menu);
        }
        return true;
    }

    protected int getMenuRes() {
        return R.menu.check_button;
    }

    protected boolean isMenuEnabled() {
        return false;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void onBackClicked() {
        finish();
    }

    protected void onMenuCheckClicked() {

    }

    protected boolean hasCustomContent() {
        return getSupportActionBar() != null;
    }

    @Override
    public void onClick(View v) {

    }

    protected void initViews() {
    }

    protected void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onResultOk fires for any requestCode whenever the result is RESULT_OK.
        if (resultCode == RESULT_OK) {
            onResultOk();
        }
    }

    /**
     * Perform after-result-ok actions
     */
    protected void onResultOk() {

    }

    protected void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Register a self defined broadcast receiver to monitor app actions
     */
    protected void registerActionReceiver() {
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filters below admit only these four actions, so getAction is never null
                // here.
                if (action.equals("cn.weldaren.action.SHOPPING_ITEM_ADDED")) {
                    onShoppingItemAdded();
                } else if (action.equals("cn.weldaren.action.LOGIN")) {
                    onLogin();
                } else if (action.equals("cn.weldaren.action.LOGOUT")) {
                    onLogout();
                } else if (action.equals("cn.weldaren.action.ORDER_PAY_DONE")) {
                    onOrderPayDone();
                }
            }
        };
        // One receiver is registered with four separate filters; the single unregisterReceiver
        // call in onDestroy removes all four.
        registerReceiver(actionReceiver, new IntentFilter("cn.weldaren.action.SHOPPING_ITEM_ADDED"));
        registerReceiver(actionReceiver, new IntentFilter("cn.weldaren.action.ORDER_PAY_DONE"));
        registerReceiver(actionReceiver, new IntentFilter("cn.weldaren.action.LOGIN"));
        registerReceiver(actionReceiver, new IntentFilter("cn.weldaren.action.LOGOUT"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A subclass overriding registerActionReceiver must still register actionReceiver, since
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        unregisterReceiver(actionReceiver);
        actionReceiver = null;
    }

    /**
     * Perform on-shopping-item-added actions
     */
    protected void onShoppingItemAdded() {
    }

    /**
     * Perform on-login actions
     */
    protected void onLogin() {

    }

    /**
     * Perform on-logout actions
     */
    protected void onLogout() {

    }

    /**
     * Perform on-order-pay-done actions
     */
    protected void onOrderPayDone() {

    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        showToastWithOptions(this,
                message,
                Toast.LENGTH_LONG,
                0,
                Gravity.CENTER);
    }

    public void showToastWithOptions(Context context,
                                     String message,
                                     int duration,
                                     int offset,
                                     int gravity) {
        // Null or empty messages show nothing.
        if (message == null || message.equalsIgnoreCase("")) {
            // Do not throw out empty toast
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Same text (ignoring case) within 2000 ms of the last shown toast is dropped: shown at
        // 1000, repeated at 2500 gives 1500, dropped; at 3100 gives 2100, shown. Math.abs also
        // covers the clock moving backwards.
        if (message.equalsIgnoreCase(lastToastMessage)
                && Math.abs(currentTime - lastToastTime) <= 2000) {
            // Do not show duplicated toast during a period of
            // time for the same message
            return;
        }
        Toast toast = Toast.makeText(context, message, duration);
        // offset is used as the vertical offset; the horizontal offset is always 0.
        toast.setGravity(gravity, 0, offset);
        toast.show();
        // Only shown toasts update the stored time and text, so a dropped repeat does not extend
        // the window.
        lastToastTime = currentTime;
        lastToastMessage = message;
    }

    @Override
    public WaitDialog showWaitDialog() {
        return showWaitDialog("正在载入...");
    }

    @Override
    public WaitDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    @Override
    public WaitDialog showWaitDialog(String text) {

        WaitDialog dialog = null;
        if (contentReady) {
            // The dialog is created once and reused, with its message replaced on each call; the
            // result is null if the helper returns null.
            if (waitDialog == null) {
                waitDialog = DialogHelper.getWaitDialog(this, text);
            }
            if (waitDialog != null) {
                waitDialog.setMessage(text);
                waitDialog.show();
            }
            dialog = waitDialog;
        }

        return dialog;
    }

    @Override
    public void dismissWaitDialog() {
        if (contentReady) {
            if (waitDialog != null) {
                try {
                    waitDialog.dismiss();
                    // Cleared only after a successful dismiss, so the next showWaitDialog builds a
                    // fresh dialog.
                    waitDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        // Not cancelable and with a single positive button, so the user can close it only by
        // pressing that button.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes), listener)
                .setMessage(message)
                .create()
                .show();
    }
}
