/*
 * Shows the account balance above a TransactionFragment and links to trade details, withdrawal and
 * the withdrawal log. init wires the three rows and adds the fragment. onResume fetches the user
 * info again each time the screen comes back and shows its balance. The withdrawal row passes the
 * name extra and the last loaded balance to WithdrawalsActivity.
 */
package cn.zaldarix.app.activity.person;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.app.fragment.TransactionFragment;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.JsonUtils;

/**
 * 账户信息: 可用余额 (用户信息中的 balance, 每次回到本页重新读取), 交易明细/提现/提现记录入口,
 * 下面是用户的交易记录 (TransactionFragment). 启动参数: name (用户名, 交给提现页).
 */
public class AccountInfoActivity extends BaseActivity {
    /**
     * Holds the balance string from the latest successful user info response; it is null until the
     * first response arrives.
     */
    private String availableFunds;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_info;
    }

    @Override
    public void init() {
        ToolbarHelper.setupToolbar(this, (Toolbar) findView(R.id.toolbar), R.string.title_account_info);
        findView(R.id.itemview_trade_detail).setOnClickListener(this);
        findView(R.id.itemview_withdraw).setOnClickListener(this);
        findView(R.id.itemview_withdrawals_log).setOnClickListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new TransactionFragment()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a balance changed on another screen is shown again when the
        // user returns here.
        ApiRequest.request(this, ApiUrls.userInfoUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                availableFunds = JsonUtils.fromJson(data, UserBean.class).balance;
                ((TextView) findView(R.id.tv_available_funds)).setText(availableFunds);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.itemview_trade_detail:
                openActivity(TradeDetailActivity.class);
                break;
            case R.id.itemview_withdraw:
                Bundle bundle = new Bundle();
                bundle.putString("name", getIntent().getStringExtra("name"));
                // If no response has arrived yet, availableFunds is still null and is passed on as
                // null.
                bundle.putString("availableFunds", availableFunds);
                openActivity(WithdrawalsActivity.class, bundle);
                break;
            case R.id.itemview_withdrawals_log:
                openActivity(WithdrawalsLogActivity.class);
                break;
        }
    }
}
