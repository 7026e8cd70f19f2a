/*
 * Generic list adapter over a plain list of items. getView inflates layoutId only for a new row,
 * creates an H by reflection, lets initViewHolder fill it and stores it as the row's tag. A
 * recycled row reuses that tag, and every row ends with bindItem for its item.
 */
package cn.zaldarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类: 每行填充 layoutId 的布局, 用 holderClass 的无参构造方法创建 holder,
 * 由 initViewHolder 查找行内视图并保存在行的 tag 中, 再由 bindItem 显示数据.
 */
public class BaseListAdapter<T, H> extends BaseAdapter {
    /**
     * The list passed in is kept rather than copied, so later changes to it show up after
     * notifyDataSetChanged.
     */
    protected List<T> datas;
    protected Context context;
    private final Class<H> holderClass;
    private final int layoutId;

    public BaseListAdapter(List<T> datas, Context context, Class<H> holderClass, int layoutId) {
        this.datas = datas;
        this.context = context;
        this.holderClass = holderClass;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the row's place in the list, not the item itself.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            try {
                // H needs an accessible no-argument constructor; otherwise the failure is rethrown
                // as an IllegalStateException that names the class.
                holder = holderClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + holderClass, e);
            }
            initViewHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            // The unchecked cast relies on every recycled row having been made by this adapter,
            // with an H stored as its tag.
            holder = (H) convertView.getTag();
        }
        bindItem(holder, getItem(position));
        return convertView;
    }

    /** 查找行内视图. */
    protected void initViewHolder(View v, H holder) {
    }

    /** 显示一行的数据. */
    protected void bindItem(H holder, T item) {
    }
}
