/*
 * One itemised charge; itemCode marks special items such as violation fees.
 */
package cn.zaldarix.app.bean;

/**
 * A charge within a part of an order's price.
 */
public class OrderSonPrices {

    public String chargeName;
    public String amount;
    public String itemCode; // "PECCANCYFEE" 违章费用
}
