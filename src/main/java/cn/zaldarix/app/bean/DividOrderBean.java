/*
 * Public-field order record for payment; orderType is numeric and isShowEvaluate a flag, while the
 * amounts stay strings.
 */
package cn.zaldarix.app.bean;

/**
 * An order to pay, passed to the payment screen as JSON.
 */
public class DividOrderBean {

    public String orderId;
    public String orderNumber;
    public String orderAmount;
    public String needPay;
    public int orderType;
    public boolean isShowEvaluate;
    public String extrafees; // 未支付欠费项的序列, 如 "2X4X"
}
