/*
 * Fragment configured through setters before it is shown; onCreateView picks the label text from
 * campaignType alone. The inflated layout must be a bare TextView, since its root is cast to one.
 * Any type other than "1", "3" or "4", null included, falls back to the generic label.
 */
package cn.zaldarix.app.fragment.gifts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zaldarix.biyuanzuche.R;

/**
 * 一个优惠活动的页面, 按活动类型显示其名称: "1" 充值, "3" 分享, "4" 注册.
 */
public class GiftsFragment extends Fragment {
    private Context context;
    private String campaignId;
    private String campaignType;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_gifts, container, false);
        // equals is called on the constant, so a null type takes the fallback branch instead of
        // throwing.
        if ("1".equals(campaignType)) {
            view.setText(R.string.gift_recharge);
        } else if ("3".equals(campaignType)) {
            view.setText(R.string.gift_share);
        } else if ("4".equals(campaignType)) {
            view.setText(R.string.gift_register);
        } else {
            view.setText(R.string.gift_other);
        }
        return view;
    }
}
