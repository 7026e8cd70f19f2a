/*
 * A ListView with a header text that appears when the list is dragged down from its top, and a
 * tappable footer text that asks for more rows. onTouchEvent records where a touch starts, but
 * only while the first visible position is 0 (the header row). While the drag stays past the
 * threshold it shows the release prompt. On release past it, it shows the refreshing text and
 * calls onRefresh, and the caller hides the header again with stopRefresh. The footer text always
 * comes from updateFooter, which setPullLoadEnable, setNoMoreData, stopLoadMore and the
 * constructor all call.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.DensityUtils;
import lib.common.utils.StringUtils;

/**
 * 可下拉刷新、点击底部加载更多的列表. 在顶部下拉超过一定距离后松开调用 onRefresh;
 * 点击底部的 "加载更多" 调用 onLoadMore. 不能加载更多时底部显示 setNoMoreData 的文字 (没有文字时不显示底部).
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 下拉多少 dp 后松开即刷新 */
    private static final int PULL_DISTANCE_DP = 60;

    private final TextView headerText;
    private final TextView footerText;
    private XListViewListener listener;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private String noMoreData = "";
    private String refreshTime = "";
    /**
     * Y of the touch that can start a pull, or -1 when none can, so isPulled stays false until a
     * new ACTION_DOWN with the list at its top sets it.
     */
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = DensityUtils.getInstance(context).dp2px(12);
        // 头部: 容器中的文字隐藏时高度为 0
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(padding, padding, padding, padding);
        headerText.setVisibility(GONE);
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The header is added with no data and as not selectable, so it takes list position 0 but
        // can't be clicked as a row.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(padding, padding, padding, padding);
        // A tap only asks for more while loading is enabled. When it is off, the footer shows the
        // noMoreData text and taps do nothing.
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullLoadEnable && listener != null) {
                    listener.onLoadMore();
                }
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        // Both pullLoadEnable and noMoreData start unset, so the footer text is empty and the
        // footer starts hidden.
        updateFooter();
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    /**
     * 不能再加载更多时底部显示的文字.
     */
    public void setNoMoreData(String text) {
        // Null is stored as "" so that updateFooter's emptiness check hides the footer instead of
        // showing null.
        noMoreData = text == null ? "" : text;
        updateFooter();
    }

    public void stopRefresh() {
        headerText.setVisibility(GONE);
    }

    public void stopLoadMore() {
        // No loading state is kept, so ending a load only redraws the footer from the current
        // pullLoadEnable and noMoreData.
        updateFooter();
    }

    public void setRefreshTime(String time) {
        // The time is not shown at once; the next showHeader puts it on a second line.
        refreshTime = time == null ? "" : time;
    }

    private void updateFooter() {
        // For example, with loading off and noMoreData "", the text is empty and the footer is
        // GONE. StringUtils.isEmpty also treats the text "null" as empty.
        String text = pullLoadEnable ? getContext().getString(R.string.xlistview_load_more) : noMoreData;
        footerText.setText(text);
        footerText.setVisibility(StringUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starting below the top gives -1, which keeps isPulled false for the whole
                // gesture even if the list later scrolls up to the top.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPulled(ev)) {
                    // Once shown, the prompt stays up when the finger moves back under the
                    // threshold; only ACTION_UP or ACTION_CANCEL hides it.
                    showHeader(getContext().getString(R.string.xlistview_release_to_refresh));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isPulled(ev)) {
                    showHeader(getContext().getString(R.string.xlistview_refreshing));
                    // isPulled has already checked that listener is not null.
                    listener.onRefresh();
                } else {
                    headerText.setVisibility(GONE);
                }
                // Cleared so that the next gesture has to begin with its own ACTION_DOWN.
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                headerText.setVisibility(GONE);
                downY = -1;
                break;
        }
        // Every event still reaches ListView, so the list keeps its normal scrolling while a pull
        // is tracked.
        return super.onTouchEvent(ev);
    }

    private boolean isPulled(MotionEvent ev) {
        // The threshold is 60 dp in pixels, and the drag must be strictly greater. At density 2
        // that is 120 px: a finger going from y=100 to y=221 counts, while y=220 does not.
        return pullRefreshEnable && listener != null && downY >= 0
                && ev.getY() - downY > DensityUtils.getInstance(getContext()).dp2px(PULL_DISTANCE_DP);
    }

    private void showHeader(String text) {
        // Without a refresh time only the status text shows. Otherwise the last_time label and the
        // time follow it on a new line.
        headerText.setText(StringUtils.isEmpty(refreshTime) ? text
                : text + "\n" + getContext().getString(R.string.xlistview_last_time) + refreshTime);
        headerText.setVisibility(VISIBLE);
    }
}
