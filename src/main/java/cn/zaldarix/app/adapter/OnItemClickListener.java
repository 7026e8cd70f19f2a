/*
 * Callback for a tapped list item; it receives the item's view and the full data list.
 */
package cn.zaldarix.app.adapter;

import android.view.View;

import java.util.List;

/**
 * 列表项点击: view 为被点击的列表项 (其位置由 RecyclerView.getChildAdapterPosition 得到), list 为全部数据.
 */
public interface OnItemClickListener {
    void onItemClick(View view, List<?> list);
}
