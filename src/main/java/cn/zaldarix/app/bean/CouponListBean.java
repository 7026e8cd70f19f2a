/*
 * Public-field coupon record whose status, type, amounts and end date are all strings, with status
 * and type holding coded values.
 */
package cn.zaldarix.app.bean;

/**
 * A coupon in the coupon list.
 */
public class CouponListBean {

    public String status; // "0" 可用, "1" 已使用, "2" 已过期
    public String type; // "0" 现金券, "1" 折扣券, "2" 租金券
    public String endDate; // 有效期至
    public String faceAmount; // 面额
    public String restrictionOrderMoney; // 满多少可用
}
