/*
 * Hosts the balance screen: initPresenter builds BalancePresenter and asks it for coupons, and the
 * presenter drives the screen through the BalanceView callbacks. showCoupons fills in the coupon
 * count and one radio button per recharge type, and a tapped button goes to selectRechargeType.
 * showMoney records the amount that the pay buttons later send to startPayment together with an
 * account type. A UnionPay result arriving in onActivityResult either reports success directly or
 * asks the server through queryPayStatus.
 */
package cn.zaldarix.app.activity.balance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.bean.CouponBean;
import cn.zaldarix.app.bean.CouponListBean;
import cn.zaldarix.app.bean.RechargeTypeBean;
import cn.zaldarix.app.manager.mvpbase.MvpBaseActivity;
import cn.zaldarix.app.manager.mvpbase.MvpBaseFragment;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.LoadingDialog;
import lib.common.utils.ToastUtils;

/**
 * 余额充值: 显示优惠券与充值选项, 选中的充值金额通过支付宝、银联或直接充值支付. 逻辑在 BalancePresenter.
 */
public class BalanceActivity extends MvpBaseActivity implements BalanceContract.BalanceView {
    /** 银联支付结果 (onActivityResult 的 extra) */
    private static final String UNION_PAY_RESULT = "pay_result";
    /**
     * Assigned only through setPresenter; every presenter call in this class needs it set.
     */
    private BalanceContract.PresenterContract presenter;
    private LoadingDialog loadingDialog;
    private List<RechargeTypeBean> rechargeTypes;
    /**
     * Empty until showMoney runs, so a pay button tapped before any amount is chosen sends an
     * empty string.
     */
    private String money = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_host;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fl_content;
    }

    @Override
    public void initViews() {
        ToolbarHelper.setupToolbar(this, (Toolbar) findView(R.id.toolbar), R.string.title_balance);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected MvpBaseFragment createFragment() {
        return new BalanceFragment();
    }

    @Override
    protected void initPresenter() {
        new BalancePresenter(this, this);
        // Relies on the BalancePresenter constructor having called setPresenter on this view;
        // otherwise presenter is still null here.
        presenter.loadCoupons();
    }

    @Override
    public void widgetClick(View v) {
        // Each button maps to an account type (btn_alipay 1, btn_unionpay 2, btn_direct 6) and is
        // always paired with the last shown money.
        switch (v.getId()) {
            case R.id.btn_alipay:
                presenter.startPayment(1, money);
                break;
            case R.id.btn_unionpay:
                presenter.startPayment(2, money);
                break;
            case R.id.btn_direct:
                presenter.startPayment(6, money);
                break;
        }
    }

    @Override
    public void setPresenter(BalanceContract.PresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showCoupons(CouponBean couponBean) {
        // Counts only coupons whose status is exactly "0"; statuses "0", "1", "0" give 2.
        int usable = 0;
        for (CouponListBean coupon : couponBean.coupons) {
            if ("0".equals(coupon.status)) {
                usable++;
            }
        }
        ((TextView) findView(R.id.tv_coupons)).setText(getString(R.string.balance_coupons, usable));
        rechargeTypes = couponBean.rechargeTypes;
        RadioGroup group = findView(R.id.rg_recharge_types);
        // Clearing first keeps a repeated showCoupons from stacking a second set of buttons.
        group.removeAllViews();
        for (int i = 0; i < rechargeTypes.size(); i++) {
            // Copied into a final local so each listener keeps its own index.
            final int position = i;
            RadioButton button = new RadioButton(this);
            button.setText(getString(R.string.balance_money, rechargeTypes.get(i).money));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.selectRechargeType(rechargeTypes, position);
                }
            });
            group.addView(button);
        }
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.show(this, message);
    }

    @Override
    public void showMoney(String money) {
        this.money = money;
        ((TextView) findView(R.id.tv_money)).setText(getString(R.string.balance_money, money));
    }

    @Override
    public void showDescription(String description) {
        ((TextView) findView(R.id.tv_description)).setText(description);
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void showRechargeSuccess() {
        showMessage(getString(R.string.balance_recharge_success));
    }

    @Override
    public void showPaySuccess() {
        showMessage(getString(R.string.balance_pay_success));
    }

    /**
     * 服务器应答最近一次充值的状态: "1" 已到账.
     */
    @Override
    public void queryPayStatus() {
        // Sends no parameters; any status other than "1", including an empty one, shows the unpaid
        // message.
        ApiRequest.request(this, ApiUrls.payStatusUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(String status) {
                if ("1".equals(status)) {
                    showPaySuccess();
                } else {
                    showMessage(getString(R.string.balance_unpaid));
                }
            }
        });
    }

    /**
     * 银联支付控件的结果: 成功即支付成功, 否则向服务器查询是否到账.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the pay_result extra are handled; others pass through untouched.
        if (data != null && data.hasExtra(UNION_PAY_RESULT)) {
            // Compared case-insensitively, so "SUCCESS" also counts; any other value goes to
            // queryPayStatus instead of being reported as a failure.
            if ("success".equalsIgnoreCase(data.getStringExtra(UNION_PAY_RESULT))) {
                showPaySuccess();
            } else {
                queryPayStatus();
            }
        }
    }

    /**
     * 界面内容: 优惠券、充值选项与支付按钮, 按钮的点击交给界面.
     */
    public static class BalanceFragment extends MvpBaseFragment {
        @Override
        protected int getLayoutId() {
            return R.layout.fragment_balance;
        }

        @Override
        protected void initView(View view, Bundle savedInstanceState) {
            // Registers the host activity for the three ids that widgetClick switches on.
            view.findViewById(R.id.btn_alipay).setOnClickListener(activity);
            view.findViewById(R.id.btn_unionpay).setOnClickListener(activity);
            view.findViewById(R.id.btn_direct).setOnClickListener(activity);
        }
    }
}
