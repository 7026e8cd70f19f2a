/*
 * Holds only the tn string returned for a UnionPay order.
 */
package cn.zaldarix.app.bean;

/**
 * A UnionPay order.
 */
public class UnionBean {

    public String tn; // 银联交易流水号
}
