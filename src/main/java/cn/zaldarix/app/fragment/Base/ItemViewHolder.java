/*
 * bind receives the whole list along with the position; at position list.size() the row is the
 * footer and must not read from the list.
 */
package cn.zaldarix.app.fragment.Base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * ListAdapter 的一行: bind 显示列表中 position 处的数据 (底部行不取数据).
 */
public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position, List<T> list);
}
