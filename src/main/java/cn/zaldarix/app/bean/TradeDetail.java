/*
 * One transaction record: car names, amount, date and order identifiers, all kept as strings.
 */
package cn.zaldarix.app.bean;

/**
 * A transaction of the user.
 */
public class TradeDetail {

    public String carBrandName;
    public String carSubBrandName;
    public String carTypeName;
    public String tradeAmount;
    public String tradeDate;
    public String orderId;
    public String orderNumber;
}
