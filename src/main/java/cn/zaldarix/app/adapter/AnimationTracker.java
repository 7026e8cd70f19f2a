/*
 * Plays an item's entry animation once per position: only positions above the last animated one
 * run. After rows 0 to 5 have animated, binding row 3 again does nothing. The caller resets a
 * recycled view first.
 */
package cn.zaldarix.app.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 列表项的进入动画: 每个位置只在第一次出现时播放, 向回滚动时直接显示; 复用的视图先停止上一次的动画并复原.
 */
class AnimationTracker {
    private static final long DURATION = 300;
    private final Map<View, Animator> running = new WeakHashMap<>();
    /**
     * Starts at -1 so that position 0 is the first to animate.
     */
    private int lastAnimatedPosition = -1;

    /**
     * @param recyclerView 动画所在的列表
     */
    AnimationTracker(RecyclerView recyclerView) {
    }

    void reset(View view) {
        Animator animator = running.remove(view);
        if (animator != null) {
            animator.cancel();
        }
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setRotation(0);
    }

    void animate(int position, View view, Animator[] animators) {
        if (position <= lastAnimatedPosition) {
            return;
        }
        lastAnimatedPosition = position;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(DURATION);
        // Keyed weakly by view, so reset can cancel the set later without keeping detached views
        // alive.
        running.put(view, set);
        set.start();
    }
}
