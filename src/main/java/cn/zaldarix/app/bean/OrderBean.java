package cn.zaldarix.app.bean;

/**
 * Order constants.
 */
public class OrderBean {

    /**
     * 订单状态名称, indexed by the order status code.
     */
    public static final String[] STATUS_TYPE = {
            "待支付", // 0
            "已预订", // 1
            "使用中", // 2
            "已还车", // 3
            "已结算", // 4
            "已退款", // 5
            "已完成", // 6
            "已取消"  // 7
    };
}
