/*
 * Static wrapper around one shared AsyncHttpClient that the request methods below all use. init
 * must run first: it stores the client, adds default headers, allows circular redirects and sets
 * the user agent; until then client is null and every request method throws. Relative paths become
 * full URLs through buildUrl, which fills the %s in BASE_URL, while getAbsolute and
 * postAbsoluteWithParams use the URL as given. Each request method hands the call to the client
 * and then logs it. Authorization and cookie headers are set on the shared client, so they apply
 * to all later requests until removed.
 */
package cn.weldaren.app.api;

import android.content.Context;
import android.util.Log;

import cn.weldaren.app.application.AppContext;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.params.ClientPNames;
import cz.msebera.android.httpclient.params.HttpParams;

import java.util.Locale;

public class ApiHttpClient {

    public static final String TEST_HOST = "test.snappress.example:444";
    public static final String BACKEND_HOST = "backend.snappress.example";
    /**
     * Format pattern whose single %s receives the relative path; a replacement given to setBaseUrl
     * must keep exactly one %s.
     */
    private static String BASE_URL = "https://"+BACKEND_HOST+"/%s";
    private static String TEST_BASE_URL = "https://"+TEST_HOST+"/%s";
    private static String cookieDomain = "";
    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static String getHost() {
        return BACKEND_HOST;
    }

    public static String getCookieDomain() {
        return cookieDomain;
    }

    /**
     * Null until init runs; shared by all callers, so header changes made for one request affect
     * every later one.
     */
    public static AsyncHttpClient client;

    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";
    public static final String HTTP_DELETE = "DELETE";
    public static final String HTTP_PATCH = "PATCH";

    public static AsyncHttpClient getClient() {
        return client;
    }

    public static void cancelRequests(Context context) {
        // Passes true, so requests tied to this context that are already running may be
        // interrupted, not only queued ones.
        client.cancelRequests(context, true);
    }

    public static void release(Context context) {
    }

    public static void delete(String url, AsyncHttpResponseHandler handler) {
        client.delete(buildUrl(url), handler);
        logRequest(HTTP_DELETE + " " + url);
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(buildUrl(url), handler);
        logRequest(HTTP_GET + " " + url);
    }

    public static void getWithParams(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(buildUrl(url), params, handler);
        // The params text is appended after "&" only for the log line; the client itself adds the
        // query string to the URL.
        logRequest(HTTP_GET + " " + url + "&" + params);
    }

    public static String buildUrl(String url) {
        String realRequest = String.format(getBaseUrl(),url);
        Log.d("BASE_CLIENT", "request:" + realRequest);
        return realRequest;
    }

    /**
     * 获取绝对路径的url
     */
    public static void getAbsolute(String url, AsyncHttpResponseHandler handler) {
        // The URL is used as given and does not go through buildUrl, so it must be a full address.
        client.get(url, handler);
        logRequest(HTTP_GET + " " + url);
    }

    public static void logRequest(String info) {
        Log.d("BaseApi", info);
    }

    /**
     *
     * 通用POST请求
     */
    public static void post(String url, AsyncHttpResponseHandler handler) {
        client.post(buildUrl(url), handler);
        logRequest(HTTP_POST + " " + url);
    }

    public static void postWithParams(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(buildUrl(url), params, handler);
        logRequest(HTTP_POST + " " + url + "&" + params);
    }

    public static void postJson(Context context, String relativeUrl, HttpEntity entity, AsyncHttpResponseHandler handler) {
        // The entity is sent as the body with content type application/json; the context lets
        // cancelRequests find this request later.
        client.post(context, buildUrl(relativeUrl), entity, "application/json", handler);
        logRequest(HTTP_POST + relativeUrl + "&" + entity.toString());
    }

    public static void postAbsoluteWithParams(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // Like getAbsolute, this skips buildUrl, so url must already be a full address.
        client.post(url, params, handler);
        logRequest(HTTP_POST + " " + url + "&" + params);
    }

    public static void patchJson(Context context, String relativeUrl, HttpEntity entity, AsyncHttpResponseHandler handler) {
        // Same as postJson but with PATCH, which ServerApi uses for partial updates of one record.
        client.patch(context, buildUrl(relativeUrl), entity, "application/json", handler);
        logRequest(HTTP_PATCH + relativeUrl + "&" + entity.toString());
    }

    public static void putJson(Context context, String relativeUrl, HttpEntity entity, AsyncHttpResponseHandler handler) {
        client.put(context, buildUrl(relativeUrl), entity, "application/json", handler);
        logRequest("PUT " + relativeUrl);
    }

    public static void setBaseUrl(String baseUrl) {
        // Only the request URL changes; the Host header set in init still carries BACKEND_HOST.
        BASE_URL = baseUrl;
    }

    public static void init(AsyncHttpClient httpClient) {
        client = httpClient;
        // Default headers are added to the client once here and are sent with every request it
        // makes afterwards.
        client.addHeader("Accept-Language", Locale.getDefault().toString());
        client.addHeader("Host", getHost());
        client.addHeader("Connection", "Keep-Alive");
        client.addHeader("Connection", "Keep-Alive");
        // The parameters are read from the underlying Apache-style client, so the redirect setting
        // applies to all requests.
        HttpParams params = client.getHttpClient().getParams();
        params.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        // Reads version and device data through the AppContext singleton, so the application must
        // be created before init is called.
        setUserAgent(ApiClientHelper.buildUserAgent(AppContext.getInstance()));
    }

    public static void setAuthorization(String token) {
        // The server expects the scheme word "Token" followed by one space before the token value.
        client.addHeader("Authorization", "Token " + token);
    }

    public static void clearAuthorization() {
        client.removeHeader("Authorization");
    }

    public static void setUserAgent(String useragent) {
        client.setUserAgent(useragent);
    }

    public static void setCookie(String cookie) {
        // The value is sent as given, so it must already be a full Cookie header value.
        client.addHeader("Cookie", cookie);
    }

    public static void clearCookie() {
        // Only resets the cached string so that the next loadCookie rereads the stored property; a
        // Cookie header added through setCookie stays on the client.
        cookie = "";
    }

    /**
     * Cache for loadCookie; it is null until first loaded and empty after clearCookie.
     */
    private static String cookie;

    public static String loadCookie(AppContext appContext) {
        // Loads lazily: the stored "cookie" property is read only when the cache is null or empty,
        // and then kept for later calls.
        if (cookie == null || cookie.isEmpty()) {
            cookie = appContext.getProperty("cookie");
        }
        return cookie;
    }
}
