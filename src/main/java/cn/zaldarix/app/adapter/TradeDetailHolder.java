/*
 * Keeps the car name, rent price and date views and the detail button of one trade row for reuse.
 */
package cn.zaldarix.app.adapter;

import android.widget.Button;
import android.widget.TextView;

/**
 * 交易记录的一行.
 */
public class TradeDetailHolder {
    public TextView carNameText;
    public TextView rentPriceText;
    public TextView dateTimeText;
    public Button detailBtn;
}
