/*
 * Keeps the title, value and date views and the detail button of one record row for reuse.
 */
package cn.zaldarix.app.adapter;

import android.widget.Button;
import android.widget.TextView;

/**
 * 充值或提现记录的一行.
 */
public class RechargeLogHolder {
    public TextView titleText;
    public TextView valueText;
    public TextView dateText;
    public Button detailButton;
}
