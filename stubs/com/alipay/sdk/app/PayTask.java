/*
 * Stand-in for Alipay's PayTask (billing; not served by any registry). No payment can be made here:
 * pay() answers in Alipay's result form with status 6001 (not paid) unless a test has set another
 * status through answer(). Only tests call answer().
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "6001";
    private static final String PAID = "9000";

    private static String status = UNPAID;

    private Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: the status the next payments answer with (e.g. "9000" paid); null restores the
     * default, not paid.
     */
    public static void answer(String resultStatus) {
        status = resultStatus == null ? UNPAID : resultStatus;
    }

    /**
     * @param showLoading the stand-in shows no loading view; pay runs off the main thread, as with Alipay
     * @return resultStatus={status};memo={text};result={order info and success flag when paid}
     */
    public String pay(String orderInfo, boolean showLoading) {
        // Returns at once, without reading orderInfo or opening any payment view, unlike Alipay,
        // which blocks until the user finishes or leaves paying.
        String memo;
        String result = "";
        if (PAID.equals(status)) {
            memo = "";
            result = orderInfo + "&success=\"true\"";
        } else if (UNPAID.equals(status)) {
            memo = "用户中途取消";
        } else {
            memo = "支付未完成";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
