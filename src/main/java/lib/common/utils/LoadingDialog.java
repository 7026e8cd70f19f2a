/*
 * A Dialog in the LoadingDialog style using the dialog_loading layout. The shorter constructors
 * default to an empty message and to cancelable. setMessage hides the message line whenever
 * StringUtils.isEmpty counts the text as empty, which includes null and "null".
 */
package lib.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.zaldarix.biyuanzuche.R;

/**
 * 加载中对话框: 一个进度圈和一行提示文字.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageText;

    public LoadingDialog(Context context) {
        this(context, "");
    }

    public LoadingDialog(Context context, String message) {
        this(context, message, true);
    }

    public LoadingDialog(Context context, String message, boolean cancelable) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);
        // findViewById can only find the message view after setContentView above has inflated the
        // layout.
        messageText = (TextView) findViewById(R.id.tv_loading_message);
        setMessage(message);
        setCancelable(cancelable);
    }

    public void setMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(StringUtils.isEmpty(message) ? TextView.GONE : TextView.VISIBLE);
    }
}
