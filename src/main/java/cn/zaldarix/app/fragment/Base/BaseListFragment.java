/*
 * Shows a paged RecyclerView with pull-to-refresh and a footer row, and leaves each request to the
 * subclass. onCreateView wires the layout, hands createAdapter's result to the list and requests
 * the first page at once. The subclass owns pageNum, isLoading, hasMore and dataList while a load
 * runs, and reports back through setHasMore, onLoadStart and onLoadFailed. The footer views are
 * filled in later by the footer row's holder.
 */
package cn.zaldarix.app.fragment.Base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.StringUtils;

/**
 * 分页列表: 下拉刷新从第 0 页重新加载; 滑到底部行出现时, 若还有更多且不在加载中, 加载下一页.
 * 子类实现 loadData (按 pageNum, pageSize 请求并更新 dataList) 与 createAdapter (只创建一次).
 */
public abstract class BaseListFragment extends Fragment {
    protected Context context;
    protected List dataList = new ArrayList();
    protected ListAdapter adapter;
    protected int pageNum = 0;
    protected int pageSize = 5;
    /**
     * Never set in this class; subclasses must raise it for the length of a request and clear it
     * afterwards, or the scroll listener can start overlapping loads.
     */
    protected boolean isLoading = false;
    /**
     * Cleared by subclasses through setHasMore; while it is false the scroll listener stops
     * paging, and only a refresh turns it back on.
     */
    protected boolean hasMore = true;

    protected SwipeRefreshLayout refreshLayout;
    /** 列表 */
    protected View contentView;
    /** 没有数据时的提示 */
    protected View emptyView;
    protected TextView emptyTextView;
    /** 底部行的视图, 由底部行的 holder 指定 */
    protected LinearLayout loadingLayout;
    protected TextView footerInfoView;
    protected TextView errorView;

    public abstract void loadData();

    protected abstract ListAdapter createAdapter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_list, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        emptyView = view.findViewById(R.id.empty_view);
        emptyTextView = (TextView) view.findViewById(R.id.tv_empty);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        contentView = recyclerView;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(createAdapter());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before loadData so the subclass requests the first page; setHasMore(true)
                // also puts the footer back into its loading state.
                pageNum = 0;
                setHasMore(true);
                loadData();
            }
        });
        // Fires on every scroll step. The guard blocks repeat loads with isLoading, hasMore and a
        // non-empty list, and the last visible position equals getItemCount() - 1 only while the
        // footer row shows. Example: 5 data rows give 6 items, so the footer is position 5.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // 底部行出现: 加载下一页
                if (!isLoading && hasMore && !dataList.isEmpty()
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadData();
                }
            }
        });
        // The first page is requested as soon as the view exists, before the fragment returns it.
        loadData();
        return view;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        setFooterState(hasMore ? 1 : 0);
    }

    /**
     * 底部行: 1 加载中, 0 没有更多.
     */
    public void setFooterState(int state) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
        if (footerInfoView != null) {
            footerInfoView.setText(R.string.list_no_more);
            // Any state other than 1 is treated as 0: the no-more text shows and the loading row
            // hides.
            footerInfoView.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        }
    }

    public void onLoadStart() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载失败: 停止刷新, 底部行显示 msg (为空时显示 "加载失败").
     */
    public void onLoadFailed(String msg) {
        // Stops the pull-to-refresh spinner whether the failure came from a refresh or from
        // paging.
        refreshLayout.setRefreshing(false);
        if (errorView != null) {
            errorView.setText(StringUtils.isEmpty(msg) ? getString(R.string.load_failed) : msg);
            errorView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }
}
