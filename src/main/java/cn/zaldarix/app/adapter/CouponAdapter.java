/*
 * Renders coupon rows from a list that callers fill via getCoupons. bind first styles the row by
 * status through applyStyle, which sets the text colors and the used or overdue stamp. It then
 * sets the type label and shows either the unit or the discount mark, and finally fills the
 * expiry, face amount and minimum-spend threshold. Because holders are recycled, a status or type
 * outside "0" to "2" leaves that part as the previous bind set it.
 */
package cn.zaldarix.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaldarix.app.bean.CouponListBean;
import cn.zaldarix.biyuanzuche.R;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<CouponListBean> coupons;

    public CouponAdapter(Context context) {
        this.context = context;
        this.coupons = new ArrayList<>();
    }

    /**
     * Returns the live backing list; changes show only once the caller notifies the adapter.
     */
    public List<CouponListBean> getCoupons() {
        return coupons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.coupon_item, parent, false);
        return new CouponViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CouponViewHolder){
            ((CouponViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Caches the row's views once at creation, so bind only sets text, colors and visibility.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {

        TextView unitText;
        TextView priceText;
        TextView zeText;
        TextView noticeText;
        TextView typeText;
        TextView dateText;
        ImageView statusImage;

        public CouponViewHolder(View itemView) {
            super(itemView);
            this.unitText = (TextView) itemView.findViewById(R.id.tv_unit);
            this.priceText = (TextView) itemView.findViewById(R.id.tv_price);
            this.zeText = (TextView) itemView.findViewById(R.id.tv_ze);
            this.noticeText = (TextView) itemView.findViewById(R.id.tv_notice);
            this.typeText = (TextView) itemView.findViewById(R.id.tv_coupon);
            this.dateText = (TextView) itemView.findViewById(R.id.tv_date);
            this.statusImage = (ImageView) itemView.findViewById(R.id.iv_used_or_overdue);
        }

        /**
         * Reads the coupon at this position from the shared list; a null status or type makes the
         * string switch throw NullPointerException.
         */
        public void bind(int position){
            CouponListBean couponListBean = coupons.get(position);
            // Status "0" gets an orange amount, darker type and grey date with no stamp; "1" and
            // "2" grey out all text and differ only in the stamp shown.
            switch (couponListBean.status){
                case "0":
                    applyStyle("#FF8341","#333333","#666666","0",
                            unitText,priceText,zeText,noticeText,typeText,dateText,statusImage);
                    break;
                case "1":
                    applyStyle("#999999","#999999","#999999","1",
                            unitText,priceText,zeText,noticeText,typeText,dateText,statusImage);
                    break;
                case "2":
                    applyStyle("#999999","#999999","#999999","2",
                            unitText,priceText,zeText,noticeText,typeText,dateText,statusImage);
                    break;
            }
            // Types "0" and "2" show the unit and hide the discount mark, and "1" does the
            // reverse, so only one of the two sits beside the amount.
            switch (couponListBean.type){
                case "0":// 现金券
                    typeText.setText("现金券");
                    unitText.setVisibility(View.VISIBLE);
                    zeText.setVisibility(View.GONE);
                    break;
                case "1":// 折扣券
                    typeText.setText("折扣券");
                    unitText.setVisibility(View.GONE);
                    zeText.setVisibility(View.VISIBLE);
                    break;
                case "2":// 租金券
                    typeText.setText("租金券");
                    unitText.setVisibility(View.VISIBLE);
                    zeText.setVisibility(View.GONE);
                    break;
            }
            dateText.setText("有效期至"+couponListBean.endDate);
            // faceAmount is shown as given with no formatting; the threshold text wraps
            // restrictionOrderMoney in fixed words.
            priceText.setText(couponListBean.faceAmount);
            noticeText.setText("满"+couponListBean.restrictionOrderMoney+"使用");
        }

        /**
         * amountColor also goes to the unit, discount mark and threshold. status picks the stamp
         * image, using the same codes as the bean.
         */
        private void applyStyle(String amountColor,String typeColor,String dateColor,String status,TextView unitText,TextView priceText,
                                TextView zeText,TextView noticeText,TextView typeText,TextView dateText,ImageView statusImage){
            // Each call parses the hex strings anew; parseColor throws IllegalArgumentException
            // for text that is not a valid color.
            unitText.setTextColor(Color.parseColor(amountColor));
            priceText.setTextColor(Color.parseColor(amountColor));
            zeText.setTextColor(Color.parseColor(amountColor));
            noticeText.setTextColor(Color.parseColor(amountColor));
            typeText.setTextColor(Color.parseColor(typeColor));
            dateText.setTextColor(Color.parseColor(dateColor));
            // A status outside "0" to "2" leaves the stamp's visibility and image as the holder
            // last had them.
            switch (status){
                case "0":
                    statusImage.setVisibility(View.GONE);
                    break;
                case "1":
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.drawable.icon_used);
                    break;
                case "2":
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.drawable.icon_overdue);
                    break;
            }
        }
    }
}
