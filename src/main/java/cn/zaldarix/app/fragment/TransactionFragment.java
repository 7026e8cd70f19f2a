/*
 * Lists the user's trade records page by page, and opens an order's detail when a row is tapped.
 * loadData asks the trade-info endpoint for one page, parses the JSON array with Gson into the
 * inherited dataList and advances pageNum. The base list fragment's isLoading, hasMore and refresh
 * layout track progress. createAdapter builds the adapter once and reuses it; the last position is
 * a footer row whose state follows hasMore, and every other position is a trade row.
 */
package cn.zaldarix.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.bean.TradeDetail;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.fragment.Base.BaseListFragment;
import cn.zaldarix.app.fragment.Base.ItemClickListener;
import cn.zaldarix.app.fragment.Base.ItemViewHolder;
import cn.zaldarix.app.fragment.Base.ListAdapter;
import cn.zaldarix.biyuanzuche.R;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的交易记录
 */
public class TransactionFragment extends BaseListFragment {
    /**
     * View types: 0 for a trade row, and 1 for the footer at the last position.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 0;

    @Override
    public void loadData() {
        // The flag is set first and cleared in every callback branch, so it stays true only while
        // a request is in flight.
        isLoading = true;
        Map<String, String> params = new HashMap<>();
        // The request always asks for order type "6", with the current page number as pageNum and
        // the page size as rows.
        params.put("orderType", "6");
        params.put("pageNum", String.valueOf(pageNum));
        params.put("rows", String.valueOf(pageSize));
        refreshLayout.setRefreshing(true);
        ApiRequest.request(context, ApiUrls.userTradeInfoUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                List<TradeDetail> list = new Gson().fromJson(result,
                        new TypeToken<ArrayList<TradeDetail>>() {
                        }.getType());
                // Page 0 is a fresh load, so earlier rows are dropped before the new page is
                // appended; later pages add to what is already there.
                if (pageNum == 0)
                    dataList.clear();
                dataList.addAll(list);
                // With no rows at all, the empty message is shown and the adapter refreshed on the
                // UI queue. pageNum is not advanced, so the next load asks for page 0 again.
                if (dataList.size() == 0) {
                    emptyView.post(new Runnable() {
                        @Override
                        public void run() {
                            emptyTextView.setText("您没有交易记录...");
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setRefreshing(false);
                            createAdapter().notifyDataSetChanged();
                        }
                    });
                    isLoading = false;
                } else {
                    //分页加载
                    if (list.size() < pageSize) {
                        setHasMore(false);
                    }
                    pageNum++;
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            createAdapter().notifyDataSetChanged();
                        }
                    });
                    isLoading = false;
                    contentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // A failure only stops the spinner and releases the loading flag. Rows already
                // shown stay, and pageNum is unchanged, so a retry asks for the same page.
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onError(VolleyError error) {
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    @Override
    protected ListAdapter createAdapter() {
        if (adapter == null) {
            adapter = new ListAdapter<TradeDetail>(context, dataList, new ItemClickListener<TradeDetail>() {
                @Override
                public void onItemClick(View itemView, TradeDetail trade) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", trade.orderId);
                    openActivity(OrderDetailActivity.class, bundle);
                }
            }) {
                @Override
                public int getItemViewType(int position) {
                    // The final position is always the footer, so data rows occupy positions 0 to
                    // getItemCount() - 2.
                    return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
                }

                @Override
                public int getLayoutId(int viewType) {
                    return  viewType == TYPE_FOOTER ? R.layout.item_list_footer : R.layout.item_mybill;
                }

                @Override
                protected ItemViewHolder newViewHolder(View itemView, int viewType) {
                    return viewType == TYPE_ITEM ? new ItemViewHolder<TradeDetail>(itemView) {

                        public TextView tradeNameView = (TextView) this.itemView.findViewById(R.id.tradeName);
                        public TextView amountView = (TextView) this.itemView.findViewById(R.id.amount);
                        public TextView tradeDateView = (TextView) this.itemView.findViewById(R.id.tradeDate);
                        public TextView tradeNumberView = (TextView) this.itemView.findViewById(R.id.tradeNumber);

                        @Override
                        public void bind(int position, List<TradeDetail> list) {
                            System.out.println(list);
                            TradeDetail trade = list.get(position);
                            // The title joins brand, sub-brand and type name with no separator.
                            // The amount is shown as a debit, so tradeAmount "88" becomes "-¥88".
                            tradeNameView.setText(trade.carBrandName + trade.carSubBrandName + trade.carTypeName);
                            amountView.setText("-¥" + trade.tradeAmount);
                            tradeDateView.setText(trade.tradeDate);
                            tradeNumberView.setText(trade.orderNumber);
                        }
                    } : new ItemViewHolder(itemView) {
                        @Override
                        public void bind(int position, List list) {

                            // Footer views are looked up on each bind and stored in the base
                            // fragment's fields, so setFooterState acts on the footer now on
                            // screen. It gets 1 while more pages are expected and 0 after
                            // setHasMore(false).
                            loadingLayout = (LinearLayout) this.itemView.findViewById(R.id.loading);
                            footerInfoView = (TextView) this.itemView.findViewById(R.id.tv_info);
                            setFooterState(hasMore ? 1 : 0);
                        }
                    };
                }
            };
        }

        return adapter;
    }
}
