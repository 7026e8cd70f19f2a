/*
 * Shows cancellation reasons from a fixed array, one row each. Rows are reused, and each bind sets
 * the checkbox from the ListView's checked state for that position, so a reused row never keeps
 * another row's tick.
 */
package cn.zaldarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldarix.biyuanzuche.R;

/**
 * 取消订单原因列表: 每行一个原因和一个勾选框 (cb_yes_not), 勾选由列表的点击事件设置; 复用的行按列表选中的一项勾选.
 */
public class ReasonListAdapter extends BaseAdapter {

    private Context context;
    private String[] reasons;

    public ReasonListAdapter(Context context, String[] reasons) {
        this.context = context;
        this.reasons = reasons;
    }

    @Override
    public int getCount() {
        // The row count follows the array that was fixed in the constructor.
        return reasons.length;
    }

    @Override
    public Object getItem(int position) {
        return reasons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * parent must be the ListView itself, because the checkbox state is read from it by position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cancel_reason, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_reason)).setText(reasons[position]);
        ((CheckBox) convertView.findViewById(R.id.cb_yes_not)).setChecked(((ListView) parent).isItemChecked(position));
        return convertView;
    }
}
