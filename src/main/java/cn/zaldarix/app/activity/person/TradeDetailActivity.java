/*
 * Lists the user's transactions page by page in a pull-to-refresh list, and each row can open its
 * order. The first load runs on the first onResume only. After that, pulling down resets pageNum
 * to 0 and pulling up advances it, and both go through loadTrades. loadTrades sends pageNum and
 * pageSize and merges the returned rows into tradeList, the list the inner adapter was built with,
 * then notifies that adapter.
 */
package cn.zaldarix.app.activity.person;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lib.common.utils.AppLog;
import lib.common.utils.JsonUtils;
import lib.common.utils.LoadingDialog;
import lib.common.utils.StringUtils;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.adapter.BaseListAdapter;
import cn.zaldarix.app.adapter.TradeDetailHolder;
import cn.zaldarix.app.bean.TradeDetail;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.XListView;
import cn.zaldarix.biyuanzuche.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeDetailActivity extends BaseActivity implements
        XListView.XListViewListener {

    private static final String TAG = TradeDetailActivity.class
            .getSimpleName();

    private XListView listView;

    private Toolbar toolbar;

    /**
     * Set after the first onResume load, so later resumes, such as coming back from an order, keep
     * the pages already shown.
     */
    private boolean loaded = false;
    private TradeDetailAdapter adapter;
    private List<TradeDetail> tradeList;
    private LoadingDialog loadingDialog;
    private int pageSize = 5;
    /**
     * Starts at 0. Page 0 replaces the list and any later page appends to it; a page shorter than
     * pageSize is treated as the last.
     */
    private int pageNum = 0;
    /**
     * Field initialisers run when the activity is constructed on the main thread, so this
     * no-argument Handler posts the refresh and load-more work to the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_list;
    }

    @Override
    public void initData() {
        loadingDialog = new LoadingDialog(this);
        findViews();

        // 初始化listview
        initListView();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 加载交易记录
     */
    private void loadTrades() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNum", pageNum + "");
        params.put("rows", pageSize + "");
        loadingDialog.show();
        ApiRequest.request(this, ApiUrls.userTradeInfoUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();
                List<TradeDetail> tradeDetails = JsonUtils.fromJsonArray(data,
                        TradeDetail[].class);
                if (tradeDetails != null) {
                    if (tradeDetails.size() > 0) {
                        // Dropping the old rows on page 0 makes a refresh replace the list instead
                        // of appending to it.
                        if (pageNum == 0) {
                            tradeList.clear();
                        }
                        tradeList.addAll(tradeDetails);
                        // With pageSize 5, a page of 3 rows turns off pull-up loading and shows
                        // the end text.
                        if (tradeDetails.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                            listView.setNoMoreData("已经看到最后啦!");
                        }
                    } else {
                        // An empty page also ends paging, but only page 0 shows the empty state,
                        // so an empty later page keeps the rows already listed.
                        listView.setPullLoadEnable(false);
                        listView.setNoMoreData("已经看到最后啦!");
                        if (pageNum == 0) {
                            showEmpty("暂无交易记录", null, null);
                        }
                    }
                } else {
                    // A body that does not parse to a list shows the end text and empty state
                    // whatever pageNum is, and leaves pull-up loading as it was.
                    AppLog.error(TAG, "解析data没有获取到集合数据, data == " + data);
                    listView.setNoMoreData("已经看到最后啦!");
                    showEmpty("暂无交易记录", null, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String status, String msg) {
                loadingDialog.dismiss();
                // Retry reuses the current pageNum, so the page that failed is requested again.
                showError(status, msg, new ClickCallback() {
                    @Override
                    public void onClick(View v) {
                        loadTrades();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loaded) {
            // 加载交易记录
            loadTrades();
            loaded = true;
        }
    }

    private void initListView() {
        // 初始化toolbar
        ToolbarHelper.setupToolbar(this, toolbar, R.string.trade_detail);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // The adapter receives this list; loadTrades only clears and adds to it in place, then
        // calls notifyDataSetChanged.
        tradeList = new ArrayList<TradeDetail>();
        // 适配器
        adapter = new TradeDetailAdapter(tradeList, this,
                TradeDetailHolder.class,
                R.layout.item_trade_detail);
        listView.setAdapter(adapter);
    }

    private void findViews(){
        listView = (XListView) findView(R.id.listview);
        toolbar = (Toolbar) findView(R.id.toolbar);
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void onRefresh() {
        // 加载第一页的数据
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-enabling pull-up undoes the end-of-list state left by an earlier short or
                // empty page.
                pageNum = 0;
                listView.setPullLoadEnable(true);
                loadTrades();
                finishRefresh();
            }
        }, 0);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page advances before the request, for example from 0 to 1; if that request
                // fails, pageNum stays at 1 and the retry asks for page 1 again.
                pageNum++;
                loadTrades();
                // Runs as soon as the request is sent, not when it returns, so the list's
                // indicators stop at once while the loading dialog covers the wait.
                finishRefresh();
            }
        }, 0);
    }

    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // 刷新时间
        Date date = new Date();
        // Formats the current time as year/month/day hours:minutes:seconds, using the default
        // locale and time zone, for the list's refresh-time label.
        String format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                .format(date);
        listView.setRefreshTime(format);
    }

    /**
     * 交易记录适配器
     */
    public class TradeDetailAdapter extends
            BaseListAdapter<TradeDetail, TradeDetailHolder> {

        public TradeDetailAdapter(List<TradeDetail> datas, Context context,
                                  Class<TradeDetailHolder> holderClass, int layoutId) {
            super(datas, context, holderClass, layoutId);
        }

        @Override
        protected void bindItem(TradeDetailHolder holder,
                                final TradeDetail tradeDetail) {
            // Parts are joined only while each earlier part is present: brand "A", sub-brand "B"
            // and type "C" give "ABC", but an empty sub-brand gives just "A" even when a type
            // exists.
            StringBuilder info = new StringBuilder("");
            if (!StringUtils.isEmpty(tradeDetail.carBrandName)) {
                info.append(tradeDetail.carBrandName);
                if (!StringUtils.isEmpty(tradeDetail.carSubBrandName)) {
                    info.append(tradeDetail.carSubBrandName);
                    if (!StringUtils.isEmpty(tradeDetail.carTypeName)) {
                        info.append(tradeDetail.carTypeName);
                    }
                }
            }
            holder.carNameText.setText(info.toString());

            // The amount string is shown as it is after the ￥ sign, so "120" becomes "￥120".
            if (!StringUtils.isEmpty(tradeDetail.tradeAmount)) {
                holder.rentPriceText
                        .setText("￥" + tradeDetail.tradeAmount);
            } else {
                holder.rentPriceText.setText("");
            }

            if (!StringUtils.isEmpty(tradeDetail.tradeDate)) {
                holder.dateTimeText
                        .setText(tradeDetail.tradeDate);
            } else {
                holder.dateTimeText.setText("");
            }

            // 点击事件
            if (!StringUtils.isEmpty(tradeDetail.orderId)) {
                holder.detailBtn.setOnClickListener(new View.OnClickListener() {//点击查看订单按钮,跳转到订单详情页面
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", tradeDetail.orderId);
                        TradeDetailActivity.this.openActivity(OrderDetailActivity.class, bundle);
                    }
                });
            } else {
                // Clearing the listener means a holder that was bound earlier to a row with an
                // order cannot open that order from a row without one.
                holder.detailBtn.setOnClickListener(null);
            }
        }

        @Override
        protected void initViewHolder(View v, TradeDetailHolder holder) {
            holder.carNameText = (TextView) v
                    .findViewById(R.id.tv_car_name);
            holder.rentPriceText = (TextView) v
                    .findViewById(R.id.tv_rent_price);
            holder.dateTimeText = (TextView) v
                    .findViewById(R.id.tv_date_time);
            holder.detailBtn = (Button) v.findViewById(R.id.btn_detail);
        }

    }

}
