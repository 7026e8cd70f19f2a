/*
 * Shows one post-pay order. newInstance packs the order id and the isClear flag into the
 * arguments. A PostPayOrderDetailsPresenter must be set through setPresenter before the view is
 * built, because initView finds the text views and then asks the presenter to load the order. The
 * presenter's success callback calls showOrderDetail, which fills the views and turns a numeric
 * status into its label.
 */
package cn.zaldarix.app.activity.payAfter.orderdetails;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zaldarix.app.bean.OrderBean;
import cn.zaldarix.app.bean.OrderDetailBean;
import cn.zaldarix.app.manager.mvpbase.BasePresenter;
import cn.zaldarix.app.manager.mvpbase.MvpBaseFragment;
import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.StringUtils;

/**
 * 后付费订单详情: 显示参数 orderId 指定的订单.
 */
public class PostPayOrderDetailsFragment extends MvpBaseFragment implements BasePresenter<PostPayOrderDetailsPresenter> {
    private PostPayOrderDetailsPresenter presenter;
    private TextView orderNumberText;
    private TextView statusText;
    private TextView carNameText;
    private TextView licenseText;
    private TextView pickStationText;
    private TextView returnStationText;

    public static PostPayOrderDetailsFragment newInstance(String orderId, boolean isClear) {
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        args.putBoolean("isClear", isClear);
        PostPayOrderDetailsFragment fragment = new PostPayOrderDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(PostPayOrderDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_pay_order_details;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        orderNumberText = (TextView) view.findViewById(R.id.tv_order_number);
        statusText = (TextView) view.findViewById(R.id.tv_order_status);
        carNameText = (TextView) view.findViewById(R.id.tv_order_car);
        licenseText = (TextView) view.findViewById(R.id.tv_order_license);
        pickStationText = (TextView) view.findViewById(R.id.tv_order_pick_station);
        returnStationText = (TextView) view.findViewById(R.id.tv_order_return_station);
        // The request starts only after all text views are found, so showOrderDetail never meets
        // an unassigned field.
        presenter.loadOrderDetail(getArguments().getString("orderId"));
    }

    public void showOrderDetail(OrderDetailBean order) {
        // The status string is parsed into an index into OrderBean.STATUS_TYPE. If it is not a
        // number, or lies outside the array (for example "-1", or a value equal to the array's
        // length), the raw status string is shown instead; "0" shows STATUS_TYPE[0].
        Integer status = StringUtils.toInteger(order.status);
        hostActivity.setTextSafely(orderNumberText, order.orderNumber);
        hostActivity.setTextSafely(statusText, status == null || status < 0 || status >= OrderBean.STATUS_TYPE.length
                ? order.status : OrderBean.STATUS_TYPE[status]);
        hostActivity.setTextSafely(carNameText, order.carName);
        hostActivity.setTextSafely(licenseText, order.license);
        hostActivity.setTextSafely(pickStationText, order.pickCarAddress);
        hostActivity.setTextSafely(returnStationText, order.returnCarAddress);
    }
}
