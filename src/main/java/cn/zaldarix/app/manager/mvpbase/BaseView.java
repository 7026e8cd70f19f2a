/*
 * Contract for views that can hide a loading indicator; it declares nothing else.
 */
package cn.zaldarix.app.manager.mvpbase;

public interface BaseView {
    void hideLoading();
}
