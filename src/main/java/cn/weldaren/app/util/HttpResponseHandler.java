/*
 * Base callback for JSON HTTP requests. handleSuccess runs only when a successful reply carries
 * exactly the expected successCode. Failures and JSON errors raised while handling go to
 * handleFailure. Subclasses override those two hooks, whose defaults only log.
 */
package cn.weldaren.app.util;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseHandler extends JsonHttpResponseHandler {
    public static final int HTTP_RESPONSE_CODE_200 = 200;
    public static final int HTTP_RESPONSE_CODE_201 = 201;
    public static final int HTTP_RESPONSE_CODE_204 = 204;

    protected int successCode;

    public HttpResponseHandler(int successCode) {
        this.successCode = successCode;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // A success with any other code, such as 201 when 200 is expected, is just logged, and
            // neither hook runs.
            if (statusCode == successCode) {
                AppLog.logDebug("Success Http response " + response.toString());
                handleSuccess(response);
            } else {
                AppLog.logDebug("HTTP request failed: statusCode = " + statusCode
                        + " responseBody = " + response.toString());
            }

        } catch (JSONException e) {
            // A JSONException thrown by handleSuccess turns a success into a handleFailure call.
            AppLog.logWarn(e.toString());
            handleFailure();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
        AppLog.logDebug("onFailure(int, Header[], Throwable, JSONObject)" +
                "statusCode: " + statusCode + "  " +
                "errResponse: " + errResponse);
        handleFailure();
    }

    /**
     * Failures whose body is plain text also end in handleFailure, so subclasses handle both
     * failure shapes in one place.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        AppLog.logDebug("onFailure(int, Header[], String, Throwable)" +
                "statusCode: " + statusCode +
                "responseString: " + responseString +
                throwable);
        handleFailure();
    }

    /**
     * The default only logs, so callers that need the body must override this.
     */
    protected void handleSuccess(JSONObject response) throws JSONException {
        AppLog.logWarn("Success Http response not handled, responseBody = " + response.toString());
    }

    protected void handleFailure() {
        AppLog.logDebug("Failure Http response not handled!");
    }
}
