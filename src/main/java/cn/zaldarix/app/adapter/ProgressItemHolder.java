/*
 * Keeps the date and description views of one row for reuse.
 */
package cn.zaldarix.app.adapter;

import android.widget.TextView;

/**
 * 提现进度的一步.
 */
public class ProgressItemHolder {
    public TextView dateText;
    public TextView descriptionText;
}
