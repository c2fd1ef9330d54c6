package cn.weldaren.app.alipay;

/**
 * Receives the result of AliPayUtils.pay, always on the main thread.
 */
public abstract class AlipayHandler {

    // resultStatus 9000: 支付成功
    public abstract void onPaySuccess();

    // resultStatus 8000: 支付结果确认中
    public abstract void onPayPending();

    // any other result, or an order that could not be signed
    public abstract void onPayFailure();
}
