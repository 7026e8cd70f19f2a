/*
 * Hosts a VioCenterFragment in fl_content and passes it the type extra from the launching intent.
 */
package cn.zaldarix.app.activity.order;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.zaldarix.app.fragment.VioCenterFragment;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;

/**
 * 违章记录: VioCenterFragment 列出 extra "type" (默认 1) 一类订单的违章.
 */
public class ViolationCenterActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_host;
    }

    @Override
    public void init() {
        ToolbarHelper.setupToolbar(this, (Toolbar) findView(R.id.toolbar), R.string.title_violation_center);
        Bundle args = new Bundle();
        // When the intent has no type extra the fragment gets 1; replace swaps out anything
        // already in fl_content.
        args.putInt("type", getIntent().getIntExtra("type", 1));
        VioCenterFragment fragment = new VioCenterFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    @Override
    public void widgetClick(View v) {
    }
}
