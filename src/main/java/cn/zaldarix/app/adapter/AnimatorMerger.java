/*
 * Builds a new array one longer than the input; for example, [a, b] with c gives [a, b, c], and
 * the input array is left unchanged.
 */
package cn.zaldarix.app.adapter;

import android.animation.Animator;

/**
 * 合并动画数组.
 */
class AnimatorMerger {

    /**
     * @return animators 之后加上 animator 的新数组
     */
    static Animator[] merge(Animator[] animators, Animator animator) {
        Animator[] merged = new Animator[animators.length + 1];
        System.arraycopy(animators, 0, merged, 0, animators.length);
        merged[animators.length] = animator;
        return merged;
    }
}
