/*
 * Public-field record for one priced part of an order: its coded type, the amount paid, its time
 * span, its mileage and its itemised charges.
 */
package cn.zaldarix.app.bean;

import java.util.List;

/**
 * A part of an order's price: the booking, a renewal, overtime, a discount or the amount paid.
 */
public class OrderSonPrice {

    public String type; // 1 租车订单, 2 续租订单, 3 超时用车, 4 优惠活动, 5 实付金额
    public String actuallyAmount;
    public String startTime;
    public String endTime;
    public String mileage; // 公里
    public List<OrderSonPrices> orderSonPrices;
}
