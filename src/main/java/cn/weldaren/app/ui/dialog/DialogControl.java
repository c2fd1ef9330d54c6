/*
 * Three ways to show the wait dialog (default message, string resource or text) and one to close
 * it.
 */
package cn.weldaren.app.ui.dialog;

/**
 * Implemented by screens that show one wait dialog around their requests.
 */
public interface DialogControl {

    WaitDialog showWaitDialog();

    WaitDialog showWaitDialog(int resid);

    WaitDialog showWaitDialog(String text);

    void dismissWaitDialog();
}
