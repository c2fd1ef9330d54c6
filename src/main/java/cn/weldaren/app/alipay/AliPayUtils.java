/*
 * Turns an order's uuid and amount into an Alipay order string, appends an RSA signature from
 * SignUtils and the sign type, and hands the result to PayTask on a new worker thread. PayTask's
 * raw result text is posted back through a main-looper Handler. There getResultStatus pulls out
 * the status code, and report maps it to exactly one AlipayHandler callback. A missing signature
 * ends the call at once with onPayFailure, before any thread starts.
 */
package cn.weldaren.app.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.weldaren.app.R;
import cn.weldaren.app.api.ServerApi;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Pays an order through Alipay: builds the order info for the order's uuid and amount, signs it,
 * runs PayTask off the main thread and reports the result to the handler on the main thread.
 */
public class AliPayUtils {

    // 商户PID
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    // 商户收款账号
    private static final String SELLER = "YOUR_ALIPAY_SELLER_ID";
    // 商户私钥，pkcs8格式, Base64
    private static String rsaPrivateKey = "YOUR_ALIPAY_RSA_PRIVATE_KEY";

    /**
     * Compared as text with what getResultStatus cuts from between the braces.
     */
    private static final String RESULT_SUCCESS = "9000";
    private static final String RESULT_PENDING = "8000";

    private Activity activity;
    private AlipayHandler handler;
    /**
     * Bound to the main looper, so the callbacks never run on the worker thread that waited for
     * PayTask.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context must be an activity; PayTask shows its pages over it.
     */
    public AliPayUtils(Context context, AlipayHandler handler) {
        this.activity = (Activity) context;
        this.handler = handler;
    }

    /**
     * A setting like ApiHttpClient.setBaseUrl: the key stays a placeholder unless a run that
     * really signs sets one.
     */
    public static void setRsaPrivateKey(String privateKey) {
        rsaPrivateKey = privateKey;
    }

    public void pay(double amount, String orderUuid) {
        String orderInfo = getOrderInfo(amount, orderUuid);
        String sign = SignUtils.sign(orderInfo, rsaPrivateKey);
        // Without a signature Alipay refuses the order, so it is not sent.
        if (sign == null) {
            handler.onPayFailure();
            return;
        }
        try {
            // A Base64 signature can hold '+', '/' and '=', which would be misread inside the
            // query-like pay string unless URL-encoded; UTF-8 is always supported, so the catch is
            // not reached.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

        // PayTask.pay blocks until the user leaves the payment pages, so it runs on its own thread
        // rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                final String result = payTask.pay(payInfo, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(getResultStatus(result));
                    }
                });
            }
        }).start();
    }

    private void report(String resultStatus) {
        // The constant is on the left, so a null status from an unparsable result falls through to
        // onPayFailure.
        if (RESULT_SUCCESS.equals(resultStatus)) {
            handler.onPaySuccess();
        } else if (RESULT_PENDING.equals(resultStatus)) {
            handler.onPayPending();
        } else {
            handler.onPayFailure();
        }
    }

    /**
     * The order info as key="value" pairs joined by "&"; the amount has two decimals.
     */
    private String getOrderInfo(double amount, String orderUuid) {
        String subject = activity.getString(R.string.app_name);
        return "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + orderUuid + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + subject + "\""
                + "&total_fee=\"" + String.format(Locale.US, "%.2f", amount) + "\""
                + "&notify_url=\"" + ServerApi.getAlipayNotifyUrl() + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    /**
     * Reads the status from a result like "resultStatus={9000};memo={...};result={...}"; null
     * when there is none.
     */
    private static String getResultStatus(String result) {
        if (result == null) {
            return null;
        }
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                // For "resultStatus={6001}" this keeps the text between the opening brace and the
                // last character, "6001", which report sends to onPayFailure.
                return part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
        return null;
    }
}
