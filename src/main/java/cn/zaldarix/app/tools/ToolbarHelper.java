/*
 * Sets up a Toolbar with a centred TextView title and a back arrow, and returns the title view so
 * callers can change it later. The three-argument overload passes no listener, which makes the
 * back arrow finish the activity.
 */
package cn.zaldarix.app.tools;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.zaldarix.biyuanzuche.R;

/**
 * 标题栏: 居中的标题文字和返回按钮. 没有 BackListener 时返回按钮关闭当前界面.
 */
public class ToolbarHelper {

    public interface BackListener {
        void onBack();
    }

    public static TextView setupToolbar(final Activity activity, Toolbar toolbar, int titleRes, final BackListener listener) {
        // Clears the built-in title so that only the centred view shows.
        toolbar.setTitle("");
        TextView titleView = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        // Reuses the title view found by id, so calling setup again does not add a second one.
        if (titleView == null) {
            titleView = new TextView(activity);
            titleView.setId(R.id.tv_toolbar_title);
            titleView.setTextAppearance(activity, R.style.ToolbarTitle);
            toolbar.addView(titleView, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        titleView.setText(titleRes);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener replaces finishing entirely, so it must close the activity itself if
                // that is wanted.
                if (listener != null) {
                    listener.onBack();
                } else {
                    activity.finish();
                }
            }
        });
        return titleView;
    }

    public static TextView setupToolbar(Activity activity, Toolbar toolbar, int titleRes) {
        return setupToolbar(activity, toolbar, titleRes, null);
    }
}
