/*
 * Two-step login screen. The send button checks the number and the network, shows a wait dialog
 * and asks ServerApi to send a code. The login button checks the number, a non-empty code and the
 * network, then sends both. Every request closes the wait dialog in both its success and failure
 * callbacks, and a successful login stores the returned user and its id in AppContext, broadcasts
 * a LOGIN action and closes the screen.
 */
package cn.weldaren.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.weldaren.app.R;
import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.base.BaseActivity;
import cn.weldaren.app.bean.User;
import cn.weldaren.app.util.HttpResponseHandler;
import cn.weldaren.app.util.StringUtils;
import cn.weldaren.app.util.TDevice;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 手机号验证码登录. The phone number is the user name; the backend sends a code to it, and
 * the number with that code logs in.
 */
public class LoginActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText vcodeEdit;
    private Button sendVcodeButton;
    private Button loginButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        vcodeEdit = (EditText) findViewById(R.id.login_vcode);
        sendVcodeButton = (Button) findViewById(R.id.login_send_vcode);
        loginButton = (Button) findViewById(R.id.login_submit);
        // Passing this compiles because an ancestor class is the click listener; onClick below
        // routes by view id.
        sendVcodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_send_vcode:
                sendVcode();
                break;
            case R.id.login_submit:
                login();
                break;
            default:
                break;
        }
    }

    private void sendVcode() {
        // Trimmed, so spaces pasted around the number neither fail the phone check nor reach the
        // server.
        String phone = phoneEdit.getText().toString().trim();
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast(R.string.tip_invalid_mobile_number);
            return;
        }
        // Checked after the number, so an invalid number always gets its own message, even when
        // offline.
        if (!TDevice.hasInternet()) {
            showToast(R.string.tip_network_error);
            return;
        }
        showWaitDialog(R.string.login_sending_vcode);
        ServerApi.sendVcode(this, phone, new HttpResponseHandler(200) {
            @Override
            protected void handleSuccess(JSONObject response) {
                dismissWaitDialog();
                showToast(R.string.login_vcode_sent);
                // Moves the cursor to the code field, the next thing the user fills in.
                vcodeEdit.requestFocus();
            }

            @Override
            protected void handleFailure() {
                dismissWaitDialog();
                showToast(R.string.login_vcode_send_failed);
            }
        });
    }

    private void login() {
        final String phone = phoneEdit.getText().toString().trim();
        final String vcode = vcodeEdit.getText().toString().trim();
        // The code is only checked for being non-empty; whether it is right is left to the server.
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast(R.string.tip_invalid_mobile_number);
            return;
        }
        if (vcode.isEmpty()) {
            showToast(R.string.login_vcode_required);
            return;
        }
        if (!TDevice.hasInternet()) {
            showToast(R.string.tip_network_error);
            return;
        }
        showWaitDialog(R.string.login_in_progress);
        ServerApi.login(this, phone, vcode, new HttpResponseHandler(200) {
            @Override
            protected void handleSuccess(JSONObject response) {
                dismissWaitDialog();
                // The answer is the user with its id and token; the code is kept on it and stored
                // encrypted by setUser.
                User user = new Gson().fromJson(response.toString(), User.class);
                user.setVcode(vcode);
                AppContext.getInstance().setUser(user);
                AppContext.getInstance().setUserId(user.getId());
                // Any receiver registered for this action learns of the login before finish closes
                // this screen.
                sendBroadcast(new Intent("cn.weldaren.action.LOGIN"));
                finish();
            }

            @Override
            protected void handleFailure() {
                dismissWaitDialog();
                showToast(R.string.login_failed);
            }
        });
    }
}
