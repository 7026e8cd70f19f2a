/*
 * Splits the recharge screen into a passive view and a presenter that calls back into it. The view
 * receives its presenter through setPresenter rather than creating it.
 */
package cn.zaldarix.app.activity.balance;

import java.util.List;

import cn.zaldarix.app.bean.CouponBean;
import cn.zaldarix.app.bean.RechargeTypeBean;

/**
 * 余额充值界面 (BalanceView) 与其逻辑 (PresenterContract) 之间的契约.
 */
public interface BalanceContract {

    interface PresenterContract {
        void loadCoupons();

        void selectRechargeType(List<RechargeTypeBean> datas, int position);

        /**
         * BalanceActivity passes 1, 2 or 6 as accountType and the amount as text.
         */
        void startPayment(int accountType, String money);
    }

    interface BalanceView {
        void setPresenter(PresenterContract presenter);

        void showCoupons(CouponBean couponBean);

        void showMessage(String message);

        void showMoney(String money);

        void showDescription(String description);

        void showLoading();

        void hideLoading();

        void showRechargeSuccess();

        void showPaySuccess();

        /** 向服务器查询充值是否已到账 */
        void queryPayStatus();
    }
}
