/*
 * Builds WaitDialog instances with their message text already filled in, so callers need only one
 * call.
 */
package cn.weldaren.app.ui.dialog;

import android.app.Activity;

public class DialogHelper {

    /**
     * A wait dialog with the given message; the caller shows it.
     */
    public static WaitDialog getWaitDialog(Activity activity, String message) {
        WaitDialog dialog = new WaitDialog(activity);
        dialog.setMessage(message);
        return dialog;
    }
}
