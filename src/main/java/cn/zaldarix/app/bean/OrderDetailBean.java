/*
 * Public-field order detail record. Top-level fields carry identity, status codes, contacts and
 * the pick-up and return places, with station and store each having an address and coordinates as
 * strings. DetailPrice nests the cost breakdown: a list of OrderSonPrice parts and a TotalPrice
 * summary. extrafees and extraRefunds list outstanding charges and refunds. The two status arrays
 * turn peccancyStatus into a label by its numeric value.
 */
package cn.zaldarix.app.bean;

import java.util.List;

/**
 * Detail of an order, as returned by the order detail request.
 */
public class OrderDetailBean {

    /**
     * 违章状态, shown as the order status of a returned order. Indexed by peccancyStatus.
     */
    public static final String[] STATUS_ILLEGAL = {"待查违章中", "违章", "违章已处理"};

    /**
     * 违章状态, shown in the violation row of an order in use. Indexed by peccancyStatus.
     */
    public static final String[] STATUS_ILLEGAL2 = {"无违章", "待处理", "已处理"};

    public String orderId;
    public String orderNumber;
    public String status; // 订单状态
    public String invoice; // "0" 未申请发票, "1" 已申请
    public String carId;
    public String carName;
    public String carTypeName;
    public String license;
    public String companyName;
    public String companyContact; // 客服电话
    public String storeContract; // 门店电话
    public String storeName;
    public String orderAmount;
    public String orderChargeType;
    public String orderPayStatus;
    public String useBond;
    public String returnViolationStatus; // 结算状态
    /**
     * Must parse to 0, 1 or 2 to index STATUS_ILLEGAL and STATUS_ILLEGAL2; any other value has no
     * label in either array.
     */
    public String peccancyStatus; // 违章状态
    public String allowCancle; // "1" 可取消, "0" 不可取消
    public String comboType;
    public String isComboOrder;
    public String pickCarAddress;
    public String returnCarAddress;
    public String pickCarDate;
    public String returnCarDate;
    public String pickCarLatitude;
    public String pickCarLongitude;
    public String pickCarStationAddress;
    public String returnCarStationAddress;
    public String pickCarStoreName;
    public String pickCarStoreAddress;
    public String pickCarStoreLatitude;
    public String pickCarStoreLongitude;
    public String returnCarStoreName;
    public String returnCarStoreAddress;
    public String returnCarStoreLatitude;
    public String returnCarStoreLongitude;
    public DetailPrice detailPrice; // 费用明细
    public List<ExtraFees> extrafees; // 欠费项
    public List<ExtraRefundsBean> extraRefunds; // 退款和减免

    /**
     * 费用明细.
     */
    public static class DetailPrice {

        /**
         * One entry per price part; the entries are told apart by OrderSonPrice.type.
         */
        public List<OrderSonPrice> orderSonPrice;
        public TotalPrice totalPrice; // 合计
        public String deposit; // 押金
        public String wzDeposit; // 违章押金
        public String sofmp; // 不计免赔
        public String liquidatedDamages; // 违约金
    }

    /**
     * 合计.
     */
    public static class TotalPrice {

        public String totalAmount; // 实付金额
        public String totalRest;
        public String totalToPay;
        public String totalAdvance;
        public String totalRent;
        public String totalPeccancy; // 违章费用
        public String totalCoupon;
        public String totalDeposit;
        public String totalExtrafee;
    }

    /**
     * 欠费项.
     */
    public static class ExtraFees {

        public String status; // "0" 未支付, "1" 已支付
        public String amount;
        /**
         * Unpaid fees' sequence values appear joined in DividOrderBean.extrafees, as that field's
         * own comment shows.
         */
        public String sequence;
        public String remarks;
    }
}
