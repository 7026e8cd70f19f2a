/*
 * Base for screens. onCreate registers the activity, sets the layout and runs the init hooks in a
 * fixed order, and onDestroy unregisters it; clicks from views that use the activity as their
 * listener go to widgetClick. The state page is one lazily inflated view laid over the content
 * root. Showing it sets pageState and titleState, and its button removes it and resets both to
 * PAGE_CONTENT before running the callback.
 */
package cn.zaldarix.app.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.StringUtils;

/**
 * 界面基类: 设置 getLayoutId() 的布局, 然后依次调用 initData(), initAll(), init(); 点击事件交给 widgetClick().
 * 加载失败或没有数据时, showError() / showEmpty() 在内容之上显示提示页, pageState 随之变为 PAGE_ERROR / PAGE_EMPTY.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int PAGE_CONTENT = 0;
    public static final int PAGE_ERROR = 1;
    public static final int PAGE_EMPTY = 2;
    /** 页面状态, PAGE_CONTENT 时显示的是内容 */
    protected int pageState = PAGE_CONTENT;
    /** 标题状态, 与 pageState 同步: 提示页显示时标题不随内容变化 */
    protected int titleState = PAGE_CONTENT;
    /**
     * Inflated once and reused; it is detached when its button is pressed and added again on the
     * next show.
     */
    private View statePage;

    public interface ClickCallback {
        void onClick(View v);
    }

    protected abstract int getLayoutId();

    public abstract void widgetClick(View v);

    public void initData() {
    }

    public void initAll() {
    }

    public void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().push(this);
        setContentView(getLayoutId());
        // All three hooks run after setContentView, so findView already works inside them, and
        // they always run in this order.
        initData();
        initAll();
        init();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().pop(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Unchecked cast: a wrong type fails with ClassCastException at the caller's assignment.
        return (T) findViewById(id);
    }

    protected View findChildView(View parent, int id) {
        return parent.findViewById(id);
    }

    public void openActivity(Class<?> cls) {
        openActivity(this, cls, null);
    }

    public void openActivity(Class<?> cls, Bundle extras) {
        openActivity(this, cls, extras);
    }

    public void openActivity(Activity from, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(from, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        from.startActivity(intent);
    }

    /**
     * 打开界面并关闭其他所有界面.
     */
    public void openActivityClearTask(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // NEW_TASK together with CLEAR_TASK replaces the task, and finishAll then finishes every
        // registered activity, this one included, after the new one has been requested.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        ActivityStackManager.getInstance().finishAll();
    }

    /**
     * 显示加载失败的提示页, 点击 "重试" 关闭提示页并调用 retry.
     */
    public void showError(String code, String msg, ClickCallback retry) {
        // An empty msg falls back to the load_failed string, and the button always carries the
        // retry label.
        showStatePage(PAGE_ERROR, StringUtils.isEmpty(msg) ? getString(R.string.load_failed) : msg,
                getString(R.string.retry), retry);
    }

    /**
     * 显示没有数据的提示页; buttonText 为空时不显示按钮.
     */
    public void showEmpty(String msg, String buttonText, ClickCallback callback) {
        showStatePage(PAGE_EMPTY, msg, buttonText, callback);
    }

    /**
     * 只有一个按钮的提示对话框.
     */
    public void showConfirmDialog(String msg, String buttonText, final ClickCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(this, false);
        dialog.setup(null, msg, buttonText, null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // callback is called without a null check, so it must be non-null, and it receives
                // null as its view.
                callback.onClick(null);
            }
        }, null);
        dialog.show();
    }

    private void showStatePage(int state, String msg, String buttonText, final ClickCallback callback) {
        // The content root holds the layout; the state page is added as its last child, so it is
        // drawn over the layout.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (statePage == null) {
            statePage = getLayoutInflater().inflate(R.layout.layout_page_state, content, false);
        }
        // This check lets a second show update the text while the page is visible without adding
        // the view twice, which would throw because the view already has a parent.
        if (statePage.getParent() == null) {
            content.addView(statePage);
        }
        pageState = titleState = state;
        ((TextView) statePage.findViewById(R.id.tv_page_state_message)).setText(msg);
        Button button = (Button) statePage.findViewById(R.id.btn_page_state_action);
        button.setText(buttonText);
        // An empty button text hides the button, which leaves the page with no way to dismiss it.
        button.setVisibility(StringUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) statePage.getParent()).removeView(statePage);
                // Reset before the callback runs, so code inside the callback already sees the
                // content state.
                pageState = titleState = PAGE_CONTENT;
                if (callback != null) {
                    callback.onClick(v);
                }
            }
        });
    }

    public void setTextSafely(TextView view, String text) {
        if (view != null) {
            // Text that StringUtils.isEmpty accepts is shown as an empty string, and a null view
            // is ignored.
            view.setText(StringUtils.isEmpty(text) ? "" : text);
        }
    }

    /**
     * 打开拨号界面.
     */
    public void callPhone(String number) {
        if (!StringUtils.isEmpty(number)) {
            // ACTION_DIAL only fills in the dialer, so no call permission is needed; an empty
            // number does nothing.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        }
    }
}
