/*
 * Each method is a thin wrapper that sends one recharge step to its endpoint through
 * ApiRequest.request, using the caller's context and callback. Every call stands alone: nothing
 * here enforces an order between loading options, submitting a recharge and creating an Alipay or
 * UnionPay order.
 */
package cn.zaldarix.app.service.proxy;

import android.content.Context;

import java.util.Map;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;

/**
 * 余额充值接口.
 */
public class RentalServiceProxy {

    /**
     * 查询优惠券, 应答含充值选项与用户的优惠券 (CouponBean)
     */
    public void queryCoupons(Context context, ResponseCallback callback) {
        // The parameter map is null for this query.
        ApiRequest.request(context, ApiUrls.couponUrl, null, callback);
    }

    /**
     * 提交充值方式 (参数 accountType: 1 支付宝, 2 银联, 6 直接充值)
     */
    public void submitRecharge(Context context, Map<String, String> params, ResponseCallback callback) {
        ApiRequest.request(context, ApiUrls.rechargeUrl, params, callback);
    }

    /**
     * 生成支付宝订单 (参数 money), 应答为订单字符串
     */
    public void createAlipayOrder(Context context, Map<String, String> params, ResponseCallback callback) {
        ApiRequest.request(context, ApiUrls.alipayOrderUrl, params, callback);
    }

    /**
     * 生成银联订单 (参数 money), 应答为含 tn 的 JSON
     */
    public void requestUnionOrder(Context context, Map<String, String> params, ResponseCallback callback) {
        ApiRequest.request(context, ApiUrls.unionOrderUrl, params, callback);
    }
}
