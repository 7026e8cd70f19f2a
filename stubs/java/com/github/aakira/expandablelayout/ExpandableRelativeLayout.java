/*
 * STAND-IN for the expandable-layout library's com.github.aakira.expandablelayout
 * .ExpandableRelativeLayout (not served by any registry). A RelativeLayout whose content can be
 * folded away: collapsed, it measures to height 0 (children stay laid out but are clipped, so
 * nothing shows and nothing can be tapped); expanded, it measures like a plain RelativeLayout.
 * Its own visibility is left alone, because OrderDetailActivity sets VISIBLE on it separately.
 * Changes are instant (no animation). A new layout starts collapsed; there is no XML attribute.
 *
 * Caller: OrderDetailActivity (R.id.ll_shrink in layout_order_son_detail_item2): expand(),
 * collapse(), isExpanded().
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    private boolean expanded;

    /** The constructor layout inflation uses. */
    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        // Only this inflation constructor exists here, while the library also offers a
        // Context-only form and a form that takes a style attribute.
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Shows the content at its full height. */
    public void expand() {
        if (!expanded) {
            expanded = true;
            requestLayout();
        }
    }

    /** Folds the content away (height 0). */
    public void collapse() {
        if (expanded) {
            expanded = false;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!expanded) {
            // Only the height folds, while the library can also fold a layout horizontally, by its
            // width.
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }
}
