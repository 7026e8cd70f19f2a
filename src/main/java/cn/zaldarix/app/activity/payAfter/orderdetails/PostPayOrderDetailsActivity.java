/*
 * Shows a post-pay order's details by hosting one fragment built from the intent's orderId and
 * isClear extras, and attaches a presenter to that fragment. The back key chooses between
 * reopening the orders screen and simply finishing.
 */
package cn.zaldarix.app.activity.payAfter.orderdetails;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.bean.FromOrderDetailsEvent;
import cn.zaldarix.app.manager.mvpbase.MvpBaseActivity;
import cn.zaldarix.app.manager.mvpbase.MvpBaseFragment;
import cn.zaldarix.biyuanzuche.R;

import de.greenrobot.event.EventBus;

/**
 * 订单详情界面
 */
public class PostPayOrderDetailsActivity extends MvpBaseActivity {
    private String orderId;
    /**
     * Stays false when the intent has no extras.
     */
    private boolean isClear = false;
    private PostPayOrderDetailsFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_pay_order_details;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.orderDetails_fragment;
    }

    @Override
    protected MvpBaseFragment createFragment() {
        // Extras are read here so the new fragment receives them.
        loadIntentExtras();
        fragment = PostPayOrderDetailsFragment.newInstance(orderId,isClear);
        return fragment;
    }

    private void loadIntentExtras() {
        Bundle extras = getIntent().getExtras();// 获得意图中Extras里面的值
        if (extras != null) {// 不为null代表有数据，可以从里面获取
            orderId = extras.getString("orderId");
            isClear = extras.getBoolean("isClear");
        }
    }

    @Override
    protected void initPresenter() {
        // Uses the fragment field, which is only set by createFragment.
        new PostPayOrderDetailsPresenter(this,fragment);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Posted for every key press, not only back.
        EventBus.getDefault().post(new FromOrderDetailsEvent());
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            // When isClear is true, the orders screen is opened with isClear true instead of
            // finishing.
            if(isClear){
                Bundle extras = new Bundle();
                extras.putBoolean("isClear", true);
                openActivity(OrdersManageActivity.class, extras);
            }else {
                finish();
            }
            // Consumes back so the base class does not also handle it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
