package cn.zaldarix.app.bean;

/**
 * The coupon data returned with the default recharge settings. It is handed to the view as a whole.
 */
public class CouponBean {
}
