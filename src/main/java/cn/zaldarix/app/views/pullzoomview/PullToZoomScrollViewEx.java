/*
 * A ScrollView whose one child is a vertical LinearLayout: first a FrameLayout header (zoom view
 * underneath, header view on top), then the content view. Zooming works only after
 * setHeaderLayoutParams gives the header a positive fixed height. From then on, a downward drag
 * while scrolled to the top makes the header taller by half the drag, and releasing or cancelling
 * puts back that height. Each setter first removes the view it set before, so each slot holds at
 * most one view.
 */
package cn.zaldarix.app.views.pullzoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 可下拉放大头部的滚动视图: 头部 (放大图在下, 头部视图在上) 之后是内容视图.
 * 滚动到顶部时继续下拉, 头部随手指变高, 放大图随之放大; 松手后恢复原高度.
 */
public class PullToZoomScrollViewEx extends ScrollView {
    private final LinearLayout rootLayout;
    private final FrameLayout headerContainer;
    private View zoomView;
    private View headerView;
    private View contentView;
    /** 头部的原高度, setHeaderLayoutParams 之前为 0 (不放大) */
    private int headerHeight;
    /**
     * Y of the last ACTION_DOWN; each move measures the drag from here.
     */
    private float downY;
    /**
     * Set while the header is stretched, so that ACTION_UP or ACTION_CANCEL knows to restore the
     * height and consume the event.
     */
    private boolean zooming;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        rootLayout.addView(headerContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A ScrollView takes a single direct child, so the header and content both live inside
        // rootLayout.
        addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setZoomView(View view) {
        if (zoomView != null) {
            headerContainer.removeView(zoomView);
        }
        zoomView = view;
        // Index 0 puts the zoom view beneath a header view that is already in the frame.
        headerContainer.addView(view, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            headerContainer.removeView(headerView);
        }
        headerView = view;
        // Added last, so it is drawn over the zoom view.
        headerContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View view) {
        if (contentView != null) {
            rootLayout.removeView(contentView);
        }
        contentView = view;
        // Added after headerContainer, so the content sits below the header.
        rootLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        // MATCH_PARENT and WRAP_CONTENT are negative constants. Passing them leaves headerHeight
        // below 1, and zoom stays off.
        headerHeight = params.height;
        headerContainer.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float pulled = ev.getY() - downY;
                // Example: with headerHeight 300, scroll at the top and the finger 200 px below
                // where it went down, the header becomes 300 + 100 = 400. The event is consumed,
                // so the ScrollView does not scroll.
                if (headerHeight > 0 && getScrollY() == 0 && pulled > 0) {
                    zooming = true;
                    setHeaderHeight(headerHeight + (int) (pulled / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // When no zoom took place, the release goes to ScrollView so normal flings still
                // work.
                if (zooming) {
                    zooming = false;
                    setHeaderHeight(headerHeight);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        // The cast holds because headerContainer is a child of the LinearLayout rootLayout.
        // Setting the changed params again requests a new layout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
    }
}
