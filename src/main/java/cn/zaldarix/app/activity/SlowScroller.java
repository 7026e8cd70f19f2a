/*
 * Makes every scroll last scrollDuration milliseconds, 250 unless set, by overriding startScroll
 * to drop the duration callers pass.
 */
package cn.zaldarix.app.activity;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 以固定时长翻页的 Scroller, 供广告轮播的 ViewPager 使用.
 */
public class SlowScroller extends Scroller {
    private int scrollDuration = 250;

    public SlowScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Takes effect on the next scroll started; one already running keeps its length.
     */
    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
