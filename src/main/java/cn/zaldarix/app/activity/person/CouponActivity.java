/*
 * Lists the user's coupons. init builds a RecyclerView in code, attaches a CouponAdapter and adds
 * the list to fl_content. It then requests the coupon list once and appends the parsed coupons to
 * the adapter's own list.
 */
package cn.zaldarix.app.activity.person;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.adapter.CouponAdapter;
import cn.zaldarix.app.bean.CouponBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.JsonUtils;

/**
 * 我的优惠券: 列出服务器上用户的优惠券 (CouponAdapter).
 */
public class CouponActivity extends BaseActivity {
    private CouponAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_host;
    }

    @Override
    public void init() {
        ToolbarHelper.setupToolbar(this, (Toolbar) findView(R.id.toolbar), R.string.title_coupon);
        // The list is placed in fl_content, the same container that other screens using
        // activity_list_host fill with a fragment.
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CouponAdapter(this);
        list.setAdapter(adapter);
        ((ViewGroup) findView(R.id.fl_content)).addView(list);
        ApiRequest.request(this, ApiUrls.couponUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                // Appends to the adapter's list and then redraws. The request runs once per init,
                // so the list holds no earlier coupons to duplicate.
                adapter.getCoupons().addAll(JsonUtils.fromJson(data, CouponBean.class).coupons);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
    }
}
