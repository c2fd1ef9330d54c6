/*
 * Wraps android.util.Log so that messages are written only while debugEnabled is set. Most methods
 * tag each message with a fixed prefix plus the calling class, method, file and line, found from a
 * fresh stack trace. logInfoWithTag uses the tag it is given instead.
 */
package cn.weldaren.app.util;

import android.util.Log;

import cn.weldaren.app.bean.User;

public class AppLog {
    /**
     * Public and mutable, and false at start. While it is false every method returns without
     * logging and without walking the stack.
     */
    public static boolean debugEnabled = false;

    public static final String TAG = "WeldaRen:";

    private static String getCallerClassName() {
        String callerClassName = new Exception().getStackTrace()[3]
                .getClassName();
        callerClassName = callerClassName.substring(callerClassName
                        .lastIndexOf(".") + 1,
                callerClassName.length());
        return callerClassName;
    }

    private static String getCallerLocation() {
        // Index 3 skips this method, getTagWithLocation and the public log method, and lands on
        // their caller. Calling this from any other depth would report the wrong frame.
        StackTraceElement callerStackTrace = new Exception().getStackTrace()[3];
        String callerClassName = callerStackTrace.getClassName();
        // A call from buildOrder yields something like "at
        // ShoppingCartActivity.buildOrder(ShoppingCartActivity.java:N)  ", with the package cut
        // off at the last dot.
        String location = "at "
                + callerClassName.substring(callerClassName.lastIndexOf(".") + 1, callerClassName.length())
                + "."
                + callerStackTrace.getMethodName()
                + "("
                + callerStackTrace.getFileName()
                + ":"
                + callerStackTrace.getLineNumber()
                + ")  ";
        return location;

    }

    private static String getTagWithLocation() {
        return TAG + getCallerLocation();
    }


    public static final void logDebug(String content) {
        if (debugEnabled)
            Log.d(getTagWithLocation(), content);
    }

    /**
     * Prefixing an empty string turns a null content into the text "null" before it reaches Log.e.
     */
    public static final void logError(String content) {
        if (debugEnabled)
            Log.e(getTagWithLocation(), "" + content);
    }

    public static final void logInfo(String content) {
        if (debugEnabled)
            Log.i(getTagWithLocation(), content);
    }

    public static final void logInfoWithTag(String tag, String content) {
        if (debugEnabled)
            Log.i(tag, content);
    }

    public static final void logVerbose(String content) {
        if (debugEnabled)
            Log.v(getTagWithLocation(), content);
    }

    public static final void logWarn(String content) {
        if (debugEnabled)
            Log.w(getTagWithLocation(), content);
    }

    /**
     * user is dereferenced only when debugging is on, so a null user throws only in that case.
     */
    public static final void logUser(User user) {
        if (debugEnabled) {
            // password and token are masked so credentials never reach the log
            String content = "User infor: " +
                    "Id = " + user.getId() +
                    " Username = " + user.getUserName() +
                    " Password = ******" +
                    " Token = ******";
            Log.i(getTagWithLocation(), content);
        }
    }
}
