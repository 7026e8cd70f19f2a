/*
 * Loads one post-pay order for PostPayOrderDetailsFragment. The constructor attaches this
 * presenter to the fragment, and loadOrderDetail posts the order id and passes the parsed
 * OrderDetailBean back to the fragment.
 */
package cn.zaldarix.app.activity.payAfter.orderdetails;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.bean.OrderDetailBean;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;
import lib.common.utils.JsonUtils;

/**
 * 后付费订单详情: 向服务器取订单, 交给 PostPayOrderDetailsFragment 显示; 失败时提示服务器的消息.
 */
public class PostPayOrderDetailsPresenter {
    private final Context context;
    private final PostPayOrderDetailsFragment view;

    public PostPayOrderDetailsPresenter(Context context, PostPayOrderDetailsFragment view) {
        this.context = context;
        this.view = view;
        // The fragment's initView calls loadOrderDetail, so this presenter must be constructed
        // before that view is created.
        view.setPresenter(this);
    }

    public void loadOrderDetail(String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        ApiRequest.request(context, ApiUrls.postPayOrderDetailUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                OrderDetailBean order = JsonUtils.fromJson(data, OrderDetailBean.class);
                // Nothing is shown when the data does not parse into an order; failures fall to
                // the callback's default handling.
                if (order != null) {
                    view.showOrderDetail(order);
                }
            }
        });
    }
}
