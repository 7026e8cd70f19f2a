/*
 * A two-button dialog whose body is either a message or a view supplied by the caller. The
 * constructor inflates the layout and binds the views once; setup or setContent then fill in text
 * and listeners, and can be called again to reuse the dialog. A click closes the dialog first,
 * then calls the chosen side's listeners: the Confirm or Cancel listener from setup comes before
 * the longer-lived DeviceCheckListener.
 */
package cn.zaldarix.app.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.StringUtils;

/**
 * 通用确认对话框: 标题, 可选图标, 内容 (文字或视图) 和左右两个按钮.
 * 左按钮触发 ConfirmListener 与 DeviceCheckListener 的左侧回调, 右按钮触发 CancelListener 与右侧回调;
 * 点击任一按钮都会先关闭对话框. 文字为空的按钮不显示.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final TextView titleText;
    private final ImageView iconView;
    private final TextView messageText;
    private final FrameLayout contentLayout;
    private final Button leftButton;
    private final Button rightButton;
    /**
     * Set by setup or by the view-based setContent. The icon setup and the text setContent keep
     * whatever was set before.
     */
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    /**
     * Independent of the other two listeners and survives setup calls. Only the constructor and
     * setOnButtonClickListener replace it.
     */
    private DeviceCheckListener deviceCheckListener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * 按钮回调: 左按钮 onLeftClick, 右按钮 onRightClick.
     */
    public static abstract class DeviceCheckListener {
        public void onLeftClick() {
        }

        public void onRightClick() {
        }
    }

    public ConfirmDialog(Context context, boolean cancelable) {
        this(context, cancelable, null);
    }

    public ConfirmDialog(Context context, boolean cancelable, DeviceCheckListener listener) {
        super(context, R.style.ConfirmDialog);
        setContentView(R.layout.dialog_confirm);
        titleText = (TextView) findViewById(R.id.tv_dialog_title);
        iconView = (ImageView) findViewById(R.id.iv_dialog_icon);
        messageText = (TextView) findViewById(R.id.tv_dialog_message);
        contentLayout = (FrameLayout) findViewById(R.id.fl_dialog_content);
        leftButton = (Button) findViewById(R.id.btn_dialog_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // With false, the back key and outside touches cannot close the dialog, so the buttons are
        // the only way out.
        setCancelable(cancelable);
        deviceCheckListener = listener;
    }

    public void setup(String title, String msg, String leftText, String rightText,
                      ConfirmListener confirmListener, CancelListener cancelListener) {
        setContent(title, msg, leftText, rightText);
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    public void setup(String title, int iconRes, String msg, String leftText, String rightText) {
        setContent(title, msg, leftText, rightText);
        iconView.setImageResource(iconRes);
        // Nothing here hides the icon again, so it stays visible through later setContent calls on
        // the same dialog.
        iconView.setVisibility(View.VISIBLE);
    }

    public void setContent(String title, String msg, String leftText, String rightText) {
        setText(titleText, title);
        setText(messageText, msg);
        // Hides a view set by an earlier call so that only the message shows. An empty msg also
        // hides the message, leaving just the title and buttons.
        contentLayout.setVisibility(View.GONE);
        setButtonTexts(leftText, rightText);
    }

    public void setContent(String title, View content, ConfirmListener confirmListener, CancelListener cancelListener) {
        setText(titleText, title);
        messageText.setVisibility(View.GONE);
        // Android refuses to add a view that already has a parent, so the view is detached first.
        // This lets the same view be reused across dialogs.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // Keeps exactly one custom view in the frame.
        contentLayout.removeAllViews();
        contentLayout.addView(content);
        contentLayout.setVisibility(View.VISIBLE);
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    public void setButtonTexts(String leftText, String rightText) {
        setText(leftButton, leftText);
        setText(rightButton, rightText);
    }

    public void setOnButtonClickListener(DeviceCheckListener listener) {
        deviceCheckListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Because the dialog is dismissed first, a listener that shows this or another dialog is
        // not closed by this click.
        dismiss();
        // Any view other than the left button is treated as the right one; only the two buttons
        // are registered for clicks.
        if (v == leftButton) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            if (deviceCheckListener != null) {
                deviceCheckListener.onLeftClick();
            }
        } else {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            if (deviceCheckListener != null) {
                deviceCheckListener.onRightClick();
            }
        }
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Empty text hides the view, which is how a title or button is left out.
        view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
