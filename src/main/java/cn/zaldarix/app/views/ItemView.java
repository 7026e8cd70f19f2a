/*
 * A RelativeLayout that inflates view_item into itself and sets its title and deadline text from
 * the itemTitle and itemDeadline XML attributes. Only the deadline view is kept, for hideDeadline.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.biyuanzuche.R;

/**
 * 个人中心的一行入口: 标题 (app:itemTitle), 右侧的期限说明 (app:itemDeadline) 和箭头.
 */
public class ItemView extends RelativeLayout {
    private final TextView deadlineText;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views are added directly to this view.
        LayoutInflater.from(context).inflate(R.layout.view_item, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        ((TextView) findViewById(R.id.tv_item_title)).setText(a.getString(R.styleable.ItemView_itemTitle));
        deadlineText = (TextView) findViewById(R.id.tv_item_deadline);
        // A missing attribute gives null, so the text is left empty.
        deadlineText.setText(a.getString(R.styleable.ItemView_itemDeadline));
        // The TypedArray must be recycled once its values have been read.
        a.recycle();
    }

    /**
     * 不显示期限说明.
     */
    public void hideDeadline() {
        deadlineText.setVisibility(View.GONE);
    }
}
