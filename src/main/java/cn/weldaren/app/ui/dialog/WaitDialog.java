/*
 * A Dialog with a fixed layout whose only changeable part is its message text.
 */
package cn.weldaren.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import cn.weldaren.app.R;

/**
 * 等待对话框: a spinner with a message. A tap outside does not close it; back does.
 */
public class WaitDialog extends Dialog {

    private TextView messageText;

    public WaitDialog(Context context) {
        super(context);
        // Must run before setContentView; Android refuses window features once content has been
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wait);
        setCanceledOnTouchOutside(false);
        // Looked up once here, so setMessage works any time after construction.
        messageText = (TextView) findViewById(R.id.wait_dialog_message);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }
}
