/*
 * A vertical LinearLayoutManager that never reports vertical scrolling, so touch scrolling is left
 * to the enclosing page.
 */
package cn.zaldarix.app.tools;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在滚动页面里的竖直列表: 列表按内容全部展开, 自己不滚动, 随外层页面一起滚动.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
