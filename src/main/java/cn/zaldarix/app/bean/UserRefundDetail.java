/*
 * Public-field refund summary: order identity and the total refund at the top, then one Detail per
 * refund with its account type, amount, status, and creation and success times, all as strings.
 */
package cn.zaldarix.app.bean;

import java.util.List;

/**
 * The refunds of an order or of the user's balance.
 */
public class UserRefundDetail {

    public String consumerType;
    public String totalRefund;
    public String orderNumber;
    public String carName;
    public List<Detail> details;

    /**
     * One refund.
     */
    public static class Detail {

        public String accountType;
        public String refundPrice;
        public String refundStatus;
        public String createTime;
        public String successTime;
    }
}
