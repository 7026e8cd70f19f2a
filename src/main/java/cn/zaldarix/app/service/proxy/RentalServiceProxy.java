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
     * 查询优惠券
     */
    public void queryDefault(Context context, ResponseCallback callback) {
        ApiRequest.request(context, ApiUrls.couponUrl, null, callback);
    }

    /**
     * 直接充值 (参数 accountType, money)
     */
    public void submitWithParams(Context context, Map<String, String> params, ResponseCallback callback) {
        ApiRequest.request(context, ApiUrls.rechargeUrl, params, callback);
    }

    /**
     * 生成支付宝订单 (参数 money), 应答为订单字符串
     */
    public void updateWithParams(Context context, Map<String, String> params, ResponseCallback callback) {
        ApiRequest.request(context, ApiUrls.alipayOrderUrl, params, callback);
    }

    /**
     * 生成银联订单 (参数 money), 应答为含 tn 的 JSON
     */
    public void requestUnionOrder(Context context, Map<String, String> params, ResponseCallback callback) {
        ApiRequest.request(context, ApiUrls.unionOrderUrl, params, callback);
    }
}
