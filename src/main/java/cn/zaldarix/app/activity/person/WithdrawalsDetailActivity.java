/*
 * Shows the progress of one withdrawal as a status, a creation time and a list of dated steps.
 * initData reads withdrawalsId from the intent, finds the views, and attaches a ProgressAdapter
 * over the items list to an XListView with pull refresh and load-more turned off. On each resume,
 * loadProgressData builds a WithdrawalsProgressDetailBean from literal values in code, and
 * refreshViews copies its status, time and steps into the views.
 */
package cn.zaldarix.app.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import lib.common.utils.StringUtils;

import cn.zaldarix.app.adapter.BaseListAdapter;
import cn.zaldarix.app.adapter.ProgressItemHolder;
import cn.zaldarix.app.bean.WithdrawalsProgressDetailBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.XListView;
import cn.zaldarix.biyuanzuche.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 提现进度详情展示页面
 */
public class WithdrawalsDetailActivity extends BaseActivity {

    private Toolbar toolbar;
    private XListView listView;

    private TextView statusText;
    private TextView createTimeText;

    private String withdrawalsId;

    private WithdrawalsProgressDetailBean detailBean;
    /**
     * Shared with the adapter, which reads this exact list. refreshViews refills it in place
     * rather than replacing it.
     */
    private List<WithdrawalsProgressDetailBean.ProgressItem> items;
    private ProgressAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdrawals_progress_detail;
    }

    @Override
    public void initData() {

        readIntentExtras();
        bindViews();
        initViews();

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                withdrawalsId = extras.getString("withdrawalsId");
            }
        }
    }

    private void bindViews() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        statusText = (TextView) findView(R.id.tv_withdrawals_status_value);
        createTimeText = (TextView) findView(R.id.tv_withdrawals_create_time_value);
        listView = (XListView) findView(R.id.xlistview);
    }

    private void initViews() {
        ToolbarHelper.setupToolbar(this, toolbar, R.string.withdrawals_progress_detail);
        items = new ArrayList<>();
        // The adapter is given the holder class and row layout; row binding happens in bindItem
        // and initViewHolder below.
        adapter = new ProgressAdapter(items, this, ProgressItemHolder.class,
                R.layout.item_withdrawals_progress);
        listView.setAdapter(adapter);
        // Both pull gestures are turned off, since all steps are set at once.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadProgressData();
    }

    /*
     * 模拟假数据
     */
    private void loadProgressData() {
        // A new bean is built on every call, so each resume rebuilds the same six steps and the
        // list is refilled with them.
        detailBean = new WithdrawalsProgressDetailBean();
        detailBean.id = "1";
        detailBean.cteate_time = "2014-12-21";
        detailBean.status = "提现成功";
        WithdrawalsProgressDetailBean.ProgressItem item1 =
                new WithdrawalsProgressDetailBean.ProgressItem("2014-12-21", "发起申请");
        WithdrawalsProgressDetailBean.ProgressItem item2 =
                new WithdrawalsProgressDetailBean.ProgressItem("2015-07-01", "正在处理");
        WithdrawalsProgressDetailBean.ProgressItem item3 =
                new WithdrawalsProgressDetailBean.ProgressItem("2016-07-01", "正在待查违章");
        WithdrawalsProgressDetailBean.ProgressItem item4 =
                new WithdrawalsProgressDetailBean.ProgressItem("2017-07-01", "待查违章进行中");
        WithdrawalsProgressDetailBean.ProgressItem item5 =
                new WithdrawalsProgressDetailBean.ProgressItem("2018-07-01", "待查违章结束");
        WithdrawalsProgressDetailBean.ProgressItem item6 =
                new WithdrawalsProgressDetailBean.ProgressItem("2019-07-01", "提现成功");
        ArrayList<WithdrawalsProgressDetailBean.ProgressItem> steps =
                new ArrayList<WithdrawalsProgressDetailBean.ProgressItem>();
        steps.add(item1);
        steps.add(item2);
        steps.add(item3);
        steps.add(item4);
        steps.add(item5);
        steps.add(item6);
        detailBean.items = steps;
        // Runs only after the bean, including its step list, is complete.
        refreshViews();
    }

    /*
     * 刷新显示所有需要显示的数据
     */
    private void refreshViews() {
        if (detailBean == null) {
            return;
        }
        // An empty status or time leaves that text view's previous text in place.
        if (!StringUtils.isEmpty(detailBean.status)) {
            statusText.setText(detailBean.status);
        }
        if (!StringUtils.isEmpty(detailBean.cteate_time)) {
            createTimeText.setText(detailBean.cteate_time);
        }
        // A null or empty step list leaves the current rows as they are instead of clearing them.
        if (detailBean.items != null && detailBean.items.size() > 0) {
            items.clear();
            items.addAll(detailBean.items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void widgetClick(View v) {
    }

    /**
     * Binds each ProgressItem to a row showing its date and description.
     */
    public static class ProgressAdapter extends
            BaseListAdapter<WithdrawalsProgressDetailBean.ProgressItem, ProgressItemHolder> {
        public ProgressAdapter(List<WithdrawalsProgressDetailBean.ProgressItem> items, Context
                context, Class<ProgressItemHolder> holderClass, int layout) {
            super(items, context, holderClass, layout);
        }

        @Override
        protected void bindItem(ProgressItemHolder holder,
                                WithdrawalsProgressDetailBean.ProgressItem item) {
            // Empty values are written as "", so a reused row never keeps the text of the item it
            // showed before.
            if (!StringUtils.isEmpty(item.date)) {
                holder.dateText.setText(item.date);
            } else {
                holder.dateText.setText("");
            }
            if (!StringUtils.isEmpty(item.description)) {
                holder.descriptionText.setText(item.description);
            } else {
                holder.descriptionText.setText("");
            }
        }

        @Override
        protected void initViewHolder(View view, ProgressItemHolder holder) {
            // Fills the holder's two text views from the row view; both ids must exist in the
            // item_withdrawals_progress layout.
            holder.dateText = (TextView) view.findViewById(R.id.tv_date);
            holder.descriptionText = (TextView) view.findViewById(R.id.tv_withdrawals_description);
        }
    }
}
