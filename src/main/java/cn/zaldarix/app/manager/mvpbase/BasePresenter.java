/*
 * Generic contract with one setter that receives an object of type V.
 */
package cn.zaldarix.app.manager.mvpbase;

/**
 * 界面一侧的契约: 由创建它的另一侧通过 setPresenter 把自己交给它.
 */
public interface BasePresenter<V> {
    void setPresenter(V presenter);
}
