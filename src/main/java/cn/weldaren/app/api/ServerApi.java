/*
 * Builds the app's backend calls. Each method picks a relative path under api/, builds a JSON body
 * where one is needed and hands the request to ApiHttpClient, so ApiHttpClient.init must already
 * have run. Small bodies of one to three fields come from org.json objects, while whole beans are
 * turned into JSON by Gson, keeping only fields marked with @Expose. Paths for the current user
 * take the user id from the AppContext singleton. Responses go to the handler the caller passes
 * in; uploadClientLog is the exception and supplies its own handler.
 */
package cn.weldaren.app.api;

import android.content.Context;

import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.bean.DeliverAddress;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.User;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.HttpResponseHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.protocol.HTTP;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
    /**
     * Each path ends with "/"; record paths append the id and another "/", as in api/orders/7/.
     */
    private static final String LOGIN_PATH = "api/login/";
    private static final String LOGOUT_PATH = "api/logout/";
    private static final String VCODE_PATH = "api/vcode/";
    private static final String PRODUCT_INFO_PATH = "api/product_info/";
    private static final String UPLOAD_TOKEN_PATH = "api/upload_token/";
    private static final String ADDRESSES_PATH = "api/addresses/";
    private static final String USERS_PATH = "api/users/";
    private static final String ORDERS_PATH = "api/orders/";
    private static final String ALIPAY_NOTIFY_PATH = "api/alipay_notify/";
    private static final String CLIENT_LOG_PATH = "api/client_log/";


    public static String getAlipayNotifyUrl() {
            // Returns a full URL, not a relative one, since it is given to the payment service
            // rather than requested here.
            return ApiHttpClient.buildUrl(ALIPAY_NOTIFY_PATH);
    }
    public static void sendVcode(Context context, String username,
                                 AsyncHttpResponseHandler handler) {
        try {
            // The body is {"username": ...}; if building it throws JSONException, the error is
            // only printed and no request is sent.
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("username", username);
            AppLog.logDebug(jsonBody.toString());
            ApiHttpClient.postJson(context,VCODE_PATH, new StringEntity(jsonBody.toString(), "UTF-8"), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 登录操作
    public static void login(Context context, String username, String vcode,
                             AsyncHttpResponseHandler handler) {
        // Sends username and vcode together, so sendVcode should have been called for the same
        // username first.
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("username", username);
            jsonBody.put("vcode", vcode);
            StringEntity body = new StringEntity(jsonBody.toString(), HTTP.UTF_8);
            AppLog.logDebug("login request:" + body.toString());
            ApiHttpClient.postJson(context, LOGIN_PATH, body, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 注销登录
    public static void logout(Context context,String username, AsyncHttpResponseHandler handler) {
        // Posts an empty body; the session is identified by the headers already set on the shared
        // client.
        ApiHttpClient.postJson(context, LOGOUT_PATH, new StringEntity("", "UTF-8"), handler);
    }

    /**
     * 获取产品信息
     */
    public static void getProductInfo(AsyncHttpResponseHandler handler) {
        ApiHttpClient.get(PRODUCT_INFO_PATH, handler);
    }

    public static void getUploadToken(AsyncHttpResponseHandler handler) {
        ApiHttpClient.get(UPLOAD_TOKEN_PATH, handler);
    }

    public static void addAddress(Context context, DeliverAddress address, AsyncHttpResponseHandler handler) {
        // Only fields marked with @Expose are written, which keeps local-only fields of the bean
        // out of the request.
        Gson gsonAddress = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        String jsonAddress = gsonAddress.toJson(address, DeliverAddress.class);
        ApiHttpClient.postJson(context, ADDRESSES_PATH, new StringEntity(jsonAddress,"UTF-8"), handler);
    }

    public static void updateAddress(Context context, DeliverAddress address, AsyncHttpResponseHandler handler) {
        Gson gsonAddress = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        String jsonAddress = gsonAddress.toJson(address, DeliverAddress.class);
        StringEntity addressEntity = new StringEntity(jsonAddress, HTTP.UTF_8);
        // PATCH to api/addresses/<id>/, so the address must already carry the id the server gave
        // it.
        ApiHttpClient.patchJson(context, ADDRESSES_PATH + address.getId() + "/", addressEntity, handler);
    }

    /**
     * 获取用户信息
     */
    public static void getUser(AsyncHttpResponseHandler handler) {
        // The user id comes from AppContext, so this path is only valid after login has stored it.
        ApiHttpClient.get(USERS_PATH + AppContext.getInstance().getUserId() + "/", handler);
    }

    public static void updateUser(Context context, User user, AsyncHttpResponseHandler handler) {
        Gson gsonUser = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        String jsonUser = gsonUser.toJson(user, User.class);
        StringEntity userEntity = new StringEntity(jsonUser, HTTP.UTF_8);
        // Same @Expose filtering as for addresses; the whole exposed user is sent as a PATCH to
        // api/users/<id>/.
        ApiHttpClient.patchJson(context, USERS_PATH + AppContext.getInstance().getUserId() + "/", userEntity, handler);
    }

    /**
     * 获取所有地址列表
     */
    public static void getUserAddresses(AsyncHttpResponseHandler handler) {
        ApiHttpClient.get(USERS_PATH + AppContext.getInstance().getUserId() + "/addresses/", handler);
    }

    public static void deleteAddress(DeliverAddress address, AsyncHttpResponseHandler handler) {
        ApiHttpClient.delete(ADDRESSES_PATH + address.getId() + "/", handler);
    }

    public static void createOrder(Context context,Order order, AsyncHttpResponseHandler handler) {
        Gson gsonOrder = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        String jsonOrder = gsonOrder.toJson(order, Order.class);
        AppLog.logDebug("order detail:" + jsonOrder);
        // POST to the collection path creates the order; the server gives it the id that later
        // calls append.
        ApiHttpClient.postJson(context,ORDERS_PATH, new StringEntity(jsonOrder, HTTP.UTF_8), handler);
    }

    public static void applyCoupon(Context context, Order order, AsyncHttpResponseHandler handler) {
        try {
            JSONObject jsonOrder = new JSONObject();
            // Partial update: only coupon_id is sent, so other order fields on the server are left
            // as they are.
            jsonOrder.put("coupon_id", order.getCouponId());
            StringEntity orderEntity = new StringEntity(jsonOrder.toString(), HTTP.UTF_8);
            ApiHttpClient.patchJson(context, ORDERS_PATH + order.getId() + "/", orderEntity, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void updateOrderAddress(Context context, Order order, AsyncHttpResponseHandler handler) {
        try {
            JSONObject jsonOrder = new JSONObject();
            // The field is named "address" and carries the address id, not a nested address
            // object.
            jsonOrder.put("address", order.getAddressId());
            StringEntity orderEntity = new StringEntity(jsonOrder.toString(), HTTP.UTF_8);
            ApiHttpClient.patchJson(context, ORDERS_PATH + order.getId() + "/", orderEntity, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void deleteOrder(Context context, Order order, AsyncHttpResponseHandler handler) {
        ApiHttpClient.delete(ORDERS_PATH + order.getId() + "/", handler);
    }

    public static void getOrders(int status, AsyncHttpResponseHandler handler) {
        // Status 3 is sent as 4 and every other value passes unchanged; for example, 3 gives
        // api/orders/?status=4 and 1 gives api/orders/?status=1.
        String getUrl = ORDERS_PATH+"?status="+(status==3?4:status);
        ApiHttpClient.get(getUrl, handler);
    }

    public static void getUserCoupons(AsyncHttpResponseHandler handler) {
        String getUrl = USERS_PATH + AppContext.getInstance().getUserId() + "/coupons/";
        ApiHttpClient.get(getUrl, handler);
    }

    public static void recordSharing(Context context, String appHost, String shareSource,AsyncHttpResponseHandler handler) {
        try {
            JSONObject jsonBody = new JSONObject();
            // appHost is what the server gets as "source"; the request goes to
            // api/users/<id>/sharing/.
            jsonBody.put("source", appHost);
            StringEntity sharingEntity = new StringEntity(jsonBody.toString(), HTTP.UTF_8);
            ApiHttpClient.postJson(context, USERS_PATH + AppContext.getInstance().getUserId() + "/sharing/", sharingEntity, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void uploadClientLog(Context context, String content) {
        try {
            JSONObject jsonBody = new JSONObject();
            // Reads the username from the login user held by AppContext, with type fixed at 1.
            jsonBody.put("username", AppContext.getInstance().getLoginUser().getUserName());
            jsonBody.put("type",1);
            jsonBody.put("content", content);
            StringEntity logEntity = new StringEntity(jsonBody.toString(), HTTP.UTF_8);
            // No handler is taken from the caller; the log is sent with a new HttpResponseHandler
            // built with 201.
            ApiHttpClient.postJson(context, CLIENT_LOG_PATH, logEntity, new HttpResponseHandler(201));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
