/*
 * Holds every server endpoint as a static string built from HOST plus a path, grouped by screen
 * area; callers pass these fields to ApiRequest.request. All fields are computed once, in
 * declaration order, when the class is first loaded. So HOST must come first, and later changes to
 * HOST or to the zaldarix.server property leave the URLs as they were.
 */
package cn.zaldarix.app;

/**
 * 服务器接口地址. 服务器地址是一项设置: 系统属性 zaldarix.server, 默认为本机 18089 端口
 * (stubs/ 中的服务器替身监听在那里).
 */
public class ApiUrls {
    /**
     * Read once at class load; the URL fields below copy its value by concatenation, so
     * reassigning HOST at run time only affects code that reads HOST itself.
     */
    public static String HOST = System.getProperty("zaldarix.server", "http://localhost:18089");

    /** 银联支付的环境 ("00" 正式, "01" 测试) */
    public static String channelCode = "01";

    // 用户
    public static String loginUrl = HOST + "/user/login";
    public static String logoutUrl = HOST + "/user/logout";
    public static String userInfoUrl = HOST + "/user/info";
    public static String picUploadUrl = HOST + "/user/uploadHeadPic";
    public static String UPLOAD_PICS = HOST + "/user/uploadPics";
    public static String governmentUserBusinessTypeUrl = HOST + "/user/enterpriseStatus";
    public static String helpCenterListUrl = HOST + "/help/list";

    // 首页
    public static String orderChargeUrl = HOST + "/company/orderCharge";
    public static String checkUserUsingOrderUrl = HOST + "/order/using";
    public static String findGiftCampaignUrl = HOST + "/gift/campaigns";
    public static String notificationUrl = HOST + "/notification";

    // 订单
    public static String orderDetailUrl = HOST + "/order/detail";
    /**
     * The reserve variants repeat the plain order paths under a /reserve prefix, e.g.
     * /order/detail and /reserve/order/detail.
     */
    public static String reserveOrderDetailUrl = HOST + "/reserve/order/detail";
    public static String cancleOrderUrl = HOST + "/order/cancel";
    public static String reserveCancleOrderUrl = HOST + "/reserve/order/cancel";
    public static String saveAppraisedUrl = HOST + "/order/saveAppraised";
    public static String findAppraisedTagUrl = HOST + "/order/appraisedTags";
    public static String liquidatedDamageUrl = HOST + "/order/liquidatedDamage";
    public static String delayValidateUrl = HOST + "/order/delayValidate";
    public static String removeNopaidUrl = HOST + "/order/removeNopaid";
    public static String returnStationsUrl = HOST + "/order/returnStations";
    /**
     * serverTimeUrl sits at the root path, outside the /order group it is listed with.
     */
    public static String serverTimeUrl = HOST + "/serverTime";

    // 车辆与下单
    public static String carDetailUrl = HOST + "/car/detail";
    public static String carReturnStationsUrl = HOST + "/car/returnStations";
    public static String createOrderUrl = HOST + "/order/create";

    // 余额与记录
    public static String couponUrl = HOST + "/balance/coupons";
    public static String rechargeUrl = HOST + "/balance/recharge";
    public static String alipayOrderUrl = HOST + "/balance/alipayOrder";
    public static String unionOrderUrl = HOST + "/balance/unionOrder";
    public static String userTradeInfoUrl = HOST + "/user/trades";
    public static String userRefundDetailUrl = HOST + "/user/refundDetail";
    /**
     * ransomUrl maps to the /user/withdraw path even though its name differs.
     */
    public static String ransomUrl = HOST + "/user/withdraw";
    public static String userPeccancyList2Url = HOST + "/user/peccancies";
    public static String reserveUserPeccancyListUrl = HOST + "/reserve/user/peccancies";

    // 车钥匙 (蓝牙)
    /** 订单的车钥匙: 参数 orderId, 返回 {address: 车辆的蓝牙地址, pin: 配对码} */
    public static String vehicleKeyUrl = HOST + "/order/vehicleKey";
    // 车辆地图, 网点与后付费订单 (car)
    public static String mapCarListUrl = HOST + "/car/mapCars";
    /**
     * storeCarListUrl and stationListUrl feed the lists loaded by DividTimeMapActivity2 and
     * PayAfterMapActivity, and stationCarListUrl is called there with a stationId parameter.
     */
    public static String storeCarListUrl = HOST + "/store/cars";
    public static String stationListUrl = HOST + "/station/list";
    public static String stationCarListUrl = HOST + "/station/cars";
    public static String postPayOrderDetailUrl = HOST + "/payAfter/order/detail";
    // 余额与记录 (money): 充值是否到账
    public static String payStatusUrl = HOST + "/balance/payStatus";
}
