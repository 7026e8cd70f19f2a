/*
 * A GridLayoutManager whose orientation is stored and applied only when applyConfig() runs, and
 * whose scrolling can be switched off in both directions.
 */
package cn.zaldarix.app.tools;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 网格布局: 方向与能否滚动先设置, applyConfig() 时方向生效; 不能滚动时列表随内容展开 (如放在 ScrollView 中).
 */
public class GridLayoutManagerEx extends GridLayoutManager {
    private int gridOrientation = VERTICAL;
    private boolean scrollEnabled = true;

    public GridLayoutManagerEx(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setGridOrientation(int orientation) {
        // Only stored here. Call applyConfig() afterwards or the grid keeps its current
        // orientation.
        gridOrientation = orientation;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void applyConfig() {
        setOrientation(gridOrientation);
    }

    @Override
    public boolean canScrollVertically() {
        // While disabled, both checks return false, so the grid never scrolls itself. When
        // enabled, the parent class still limits scrolling to the set orientation.
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
