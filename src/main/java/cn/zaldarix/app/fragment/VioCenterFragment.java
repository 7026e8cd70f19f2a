/*
 * Lists the user's traffic-violation records page by page, and opens a violation's detail screen
 * when one is tapped. setArguments picks the list endpoint from an integer type. loadData posts
 * the page number and size to that endpoint and merges the Gson-parsed page into the inherited
 * dataList. createAdapter builds the adapter once, with a footer at the last position. The same
 * type is passed on to the detail screen, so the list and the detail handle the same kind of
 * record. The base list fragment provides pageNum, pageSize, hasMore, isLoading and the views
 * these methods update.
 */
package cn.zaldarix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldarix.app.activity.order.ViolationDetailActivity;
import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.bean.PeccancyBean;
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

import lib.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的违章记录
 */
public class VioCenterFragment extends BaseListFragment {

    /**
     * View types: 0 for a violation row, and 1 for the footer at the last position.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 0;
    /**
     * This is the default endpoint, used when setArguments is never called or the type has no case
     * below.
     */
    private String listUrl = ApiUrls.userPeccancyList2Url;//违章列表接口
    int type;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // A missing type key counts as 1. Types 0 and 2 both select the reservation violation list
        // and type 1 the default list, while any other value keeps the endpoint already held.
        type = args.getInt("type", 1);
        switch (type) {
            case 0:
                listUrl = ApiUrls.reserveUserPeccancyListUrl;
                break;
            case 1:
                listUrl = ApiUrls.userPeccancyList2Url;
                break;
            case 2:
                listUrl = ApiUrls.reserveUserPeccancyListUrl;
                break;
        }
    }

    @Override
    public void loadData() {
        // The fragment is marked busy before the request, and every callback clears the flag
        // again.
        isLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("rows", String.valueOf(pageSize));
        onLoadStart();
        refreshLayout.setRefreshing(true);

        // Only paging parameters are sent; which records come back depends on the endpoint chosen
        // in setArguments.
        ApiRequest.request(context, listUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                List<PeccancyBean> list = new Gson().fromJson(result,
                        new TypeToken<ArrayList<PeccancyBean>>() {
                        }.getType());
                // Page 0 is a fresh load, so earlier rows are dropped before the new page is
                // added.
                if (pageNum == 0) {
                    dataList.clear();
                }
                dataList.addAll(list);
                // Stopping the spinner and refreshing the adapter are posted to the refresh
                // layout's queue. The empty-view and content-view changes below run directly in
                // the callback.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        createAdapter().notifyDataSetChanged();
                    }
                });
                // An empty result shows the no-violation message and leaves pageNum where it was,
                // so the next load asks for the same page.
                if (dataList.size() == 0) {
                    emptyTextView.setText(getResources().getString(R.string.no_Illegal_record));
                    emptyView.setVisibility(View.VISIBLE);
                    isLoading = false;

                } else {
                    emptyView.setVisibility(View.GONE);
                    //分页加载
                    if (list.size() < pageSize) {
                        setHasMore(false);
                    }
                    pageNum++;
                    isLoading = false;
                    contentView.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Both failure paths hand off to the base class with no message and release the
                // loading flag, and dataList is left as it was.
                onLoadFailed(null);
                isLoading = false;
            }

            @Override
            public void onError(VolleyError error) {
                onLoadFailed(null);
                isLoading = false;
            }
        });
    }

    @Override
    protected ListAdapter createAdapter() {
        if (adapter == null) {
            adapter = new ListAdapter<PeccancyBean>(context, dataList,
                    new ItemClickListener<PeccancyBean>() {
                        @Override
                        public void onItemClick(View itemView, PeccancyBean item) {
                            Bundle bundle = new Bundle();
                            // The detail screen gets the same type that chose the list endpoint,
                            // plus the whole record as a Serializable. It is started for a result
                            // with request code 1.
                            bundle.putInt("type", type);
                            bundle.putSerializable("peccancyBean",item);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(),ViolationDetailActivity.class);
                            startActivityForResult(intent, 1);

                        }
                    }) {
                @Override
                public int getItemViewType(int position) {
                    // The last position is the footer, so data rows sit at positions below
                    // getItemCount() - 1.
                    return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
                }

                @Override
                public int getLayoutId(int viewType) {
                    return viewType == TYPE_FOOTER ? R.layout.item_list_footer : R.layout.item_violation;
                }

                @Override
                protected ItemViewHolder newViewHolder(View itemView, int viewType) {
                    return viewType == TYPE_ITEM ? new ItemViewHolder<PeccancyBean>(itemView) {
                        public TextView idView;
                        public TextView statusView;
                        public TextView timeView;
                        public TextView addressView;
                        public TextView amountView;
                        public TextView pointsView;

                        {
                            // These views are found once, in the holder's instance initializer,
                            // and reused on every bind.
                            idView = (TextView) this.itemView.findViewById(R.id.tv_id);
                            statusView = (TextView) this.itemView.findViewById(R.id.tv_status);
                            timeView = (TextView) this.itemView.findViewById(R.id.tv_time);
                            addressView = (TextView) this.itemView.findViewById(R.id.tv_address);
                            amountView = (TextView) this.itemView.findViewById(R.id.tv_orderAmount);
                            pointsView = (TextView) this.itemView.findViewById(R.id.tv_fen);
                        }

                        @Override
                        public void bind(int position, List<PeccancyBean> list) {
                            PeccancyBean peccancyBean = list.get(position);
                            String peccancyCode = peccancyBean.peccancyCode;
                            String peccancyCore = peccancyBean.peccancyCore;
                            String peccancyCost = peccancyBean.peccancyCost;
                            String peccancyTime = peccancyBean.peccancyTime;
                            String peccancyPlace = peccancyBean.peccancyPlace;
                            String status = peccancyBean.status;
                            idView.setText(peccancyCode);

                            // Points get unit text appended and the fine gets a yuan sign
                            // prefixed, so peccancyCost "200" shows as "¥200".
                            pointsView.setText(peccancyCore + getString(R.string.fen));
                            amountView.setText("¥" + peccancyCost);
                            // Statuses "0" and "2" both show as untreated in orange, "1" as in
                            // review in blue and "3" as treated in green. Any other status leaves
                            // the status view as this recycled row last had it.
                            switch (status) {
                                case "0":
                                    statusView.setText(getString(R.string.untreated));
                                    statusView.setTextColor(getResources().getColor(R.color.orange));
                                    break;
                                case "1":
                                    statusView.setText(getString(R.string.in_review));
                                    statusView.setTextColor(getResources().getColor(R.color.blue1));
                                    break;
                                case "2":
                                    statusView.setText(getString(R.string.untreated));
                                    statusView.setTextColor(getResources().getColor(R.color.orange));
                                    break;
                                case "3":
                                    statusView.setText(getString(R.string.already_treated));
                                    statusView.setTextColor(getResources().getColor(R.color.more_green));
                                    break;

                            }
                            // The time string is parsed with the yyyy-MM-dd HH:mm pattern and
                            // shown again with Chinese year, month and day markers plus the
                            // weekday name.
                            Date date = DateUtils.parse(peccancyTime, "yyyy-MM-dd HH:mm");
                            timeView.setText(DateUtils.format(date, "yyyy年MM月dd日 EEEE HH:mm"));
                            addressView.setText(peccancyPlace);
                        }
                    } : new ItemViewHolder(itemView) {
                        @Override
                        public void bind(int position, List list) {
                            // Footer views are looked up on every bind and stored in base fields,
                            // so setFooterState acts on the footer row now shown. The error text
                            // is hidden each time, and the state passed is 1 while more pages are
                            // expected and 0 otherwise.
                            loadingLayout = (LinearLayout) this.itemView.findViewById(R.id.loading);
                            footerInfoView = (TextView) this.itemView.findViewById(R.id.tv_info);
                            errorView = (TextView) this.itemView.findViewById(R.id.tv_err);
                            errorView.setVisibility(View.GONE);
                            setFooterState(hasMore ? 1 : 0);
                        }
                    };
                }
            };
        }

        return adapter;
    }

}
