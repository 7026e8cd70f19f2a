/*
 * Inflates rows from getLayoutId, lets subclasses build the holders and appends one footer row
 * after the data. Only data rows get a click handler that forwards their item to the listener.
 */
package cn.zaldarix.app.fragment.Base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * BaseListFragment 的列表适配器: 数据行之后总有一个底部行 (加载中 / 没有更多).
 * 子类给出每种行的布局 (getLayoutId) 与 holder (newViewHolder); 点击数据行交给 ItemClickListener.
 */
public abstract class ListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    protected Context context;
    protected List<T> list;
    private final ItemClickListener<T> listener;

    public ListAdapter(Context context, List<T> list, ItemClickListener<T> listener) {
        this.context = context;
        // The reference is stored, not copied, so the owner's changes show after the next notify.
        this.list = list;
        this.listener = listener;
    }

    public abstract int getLayoutId(int viewType);

    protected abstract ItemViewHolder newViewHolder(View itemView, int viewType);

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        return newViewHolder(itemView, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        holder.bind(position, list);
        // The footer sits at position list.size(), so it gets no item lookup and no click handler;
        // data rows capture their item at bind time.
        if (position < list.size()) {
            final T item = list.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, item);
                    }
                }
            });
        }
    }

    /**
     * 数据行数加上底部行.
     */
    @Override
    public int getItemCount() {
        // Example: 3 items give a count of 4 with the footer at position 3; an empty list still
        // yields the single footer row.
        return list.size() + 1;
    }
}
