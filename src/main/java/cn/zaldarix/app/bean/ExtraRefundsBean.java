/*
 * Public-field record whose refundType string tells a refund from a reduction.
 */
package cn.zaldarix.app.bean;

/**
 * A refund or a reduction on an order.
 */
public class ExtraRefundsBean {

    public String refundType; // "1" 退款, "2" 减免
    public String refundStatus;
    public String refundMoney;
    public String sequence;
}
