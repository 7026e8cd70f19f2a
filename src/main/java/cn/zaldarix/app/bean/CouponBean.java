/*
 * Groups the recharge options and the user's coupons that arrive together, each as a list of its
 * own record type.
 */
package cn.zaldarix.app.bean;

import java.util.List;

/**
 * The coupon data returned with the default recharge settings. It is handed to the view as a whole.
 */
public class CouponBean {

    public List<RechargeTypeBean> rechargeTypes; // 充值选项
    public List<CouponListBean> coupons; // 用户的优惠券
}
