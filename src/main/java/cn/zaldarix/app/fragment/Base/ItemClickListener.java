/*
 * Callback that ListAdapter invokes with the clicked row's view and its data item.
 */
package cn.zaldarix.app.fragment.Base;

import android.view.View;

/**
 * 列表中一行数据被点击.
 */
public interface ItemClickListener<T> {
    void onItemClick(View itemView, T item);
}
