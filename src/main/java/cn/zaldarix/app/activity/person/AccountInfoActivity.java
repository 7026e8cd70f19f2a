package cn.zaldarix.app.activity.person;

import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.zaldarix.app.fragment.TransactionFragment;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;

/**
 * 账户信息: 显示用户的交易记录 (TransactionFragment).
 */
public class AccountInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_host;
    }

    @Override
    public void init() {
        ToolbarHelper.setup(this, (Toolbar) findView(R.id.toolbar), R.string.title_account_info);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new TransactionFragment()).commit();
    }

    @Override
    public void widgetClick(View v) {
    }
}
