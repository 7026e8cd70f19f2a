/*
 * Shows withdrawal records in a list that neither pages nor refreshes. init looks up the toolbar
 * and list view, then builds an adapter over the withdrawalLogs list. onResume refills that same
 * list and notifies the adapter. Each row reuses the recharge-log row layout and holder, and its
 * button opens the withdrawal detail screen for that record's id. Because init creates
 * withdrawalLogs and logAdapter, onResume relies on init having run before it.
 */
package cn.zaldarix.app.activity.person;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lib.common.utils.StringUtils;

import cn.zaldarix.app.adapter.BaseListAdapter;
import cn.zaldarix.app.adapter.RechargeLogHolder;
import cn.zaldarix.app.bean.WithdrawalsLogBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.XListView;
import cn.zaldarix.biyuanzuche.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录
 */
public class WithdrawalsLogActivity extends BaseActivity {

    private Toolbar toolbar;
    private XListView xListView;
    private List<WithdrawalsLogBean> withdrawalLogs;
    private WithdrawalsLogAdapter logAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdrawals_log;
    }

    @Override
    public void init() {
        // initViews must come first, because initListView uses toolbar and xListView, which stay
        // null until they are found.
        initViews();
        initListView();
    }

    private void initListView() {
        // Pull-to-load and pull-to-refresh are both off, so the list shows only what onResume puts
        // in withdrawalLogs.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        ToolbarHelper.setupToolbar(this, toolbar, R.string.withdrawals_log);
        withdrawalLogs = new ArrayList<>();
        // Rows are built from item_recharge_log with RechargeLogHolder; initViewHolder below fills
        // the holder's views from that layout.
        logAdapter = new WithdrawalsLogAdapter(withdrawalLogs, this, RechargeLogHolder.class, R.layout.item_recharge_log);
        xListView.setAdapter(logAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WithdrawalsLogBean bean = new WithdrawalsLogBean();
        bean.id = "1";
        bean.typeName = "提现";
        bean.withdrawalsValue = "-5000.00";
        bean.date = "2015-06-30 18:30:00";

        WithdrawalsLogBean bean1 = new WithdrawalsLogBean();
        bean1.id = "2";
        bean1.typeName = "提现";
        bean1.withdrawalsValue = "-5000.00";
        bean1.date = "2015-06-30 18:30:00";

        WithdrawalsLogBean bean2 = new WithdrawalsLogBean();
        bean2.id = "3";
        bean2.typeName = "提现";
        bean2.withdrawalsValue = "-5000.00";
        bean2.date = "2015-06-30 18:30:00";

        // Clearing first keeps repeated resumes from piling up entries: after any resume the list
        // holds exactly these three records.
        withdrawalLogs.clear();
        withdrawalLogs.add(bean);
        withdrawalLogs.add(bean1);
        withdrawalLogs.add(bean2);

        // The adapter holds the withdrawalLogs reference, so this notify is all it needs to redraw.
        logAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        xListView = (XListView) findView(R.id.xlistview);
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Maps WithdrawalsLogBean records onto RechargeLogHolder rows: initViewHolder looks up a row's
     * views, and bindItem fills them from one record.
     */
    public class WithdrawalsLogAdapter extends BaseListAdapter<WithdrawalsLogBean, RechargeLogHolder> {
        public WithdrawalsLogAdapter(List<WithdrawalsLogBean> list, Context context, Class<RechargeLogHolder> clazz, int layoutId) {
            super(list, context, clazz, layoutId);
        }

        @Override
        protected void bindItem(RechargeLogHolder holder, WithdrawalsLogBean data) {
            //记录名称
            if (!StringUtils.isEmpty(data.typeName)) {
                // An empty field leaves whatever text the view already has rather than clearing
                // it; the same holds for the amount and date below.
                holder.titleText.setText(data.typeName);
            }
            //记录金额
            if (!StringUtils.isEmpty(data.withdrawalsValue)) {
                holder.valueText.setText(data.withdrawalsValue);
            }
            //日期
            if (!StringUtils.isEmpty(data.date)) {
                holder.dateText.setText(data.date);
            }
            // The button label is the same for every row, but the click listener is attached only
            // when the record has a non-empty id.
            holder.detailButton.setText("查看进度");
            //加载详情
            if (!StringUtils.isEmpty(data.id)) {
                // The id is copied into a final local so the anonymous listener can capture it; a
                // click opens WithdrawalsDetailActivity with it under the "withdrawalsId" key.
                final String withdrawalsId = data.id;
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("withdrawalsId",withdrawalsId);
                        openActivity(WithdrawalsDetailActivity.class,bundle);
                    }
                });
            }
        }

        @Override
        protected void initViewHolder(View convertView, RechargeLogHolder holder) {
            // These ids must exist in item_recharge_log; the holder fields set here are the ones
            // bindItem writes to.
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.valueText = (TextView) convertView.findViewById(R.id.tv_recharge_value);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date_time);
            holder.detailButton = (Button) convertView.findViewById(R.id.btn_detail);
        }
    }
}
