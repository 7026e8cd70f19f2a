/*
 * Binds a list of car records to car_item rows in a RecyclerView. Callers fill the list returned
 * by getCars and notify the adapter. onCreateViewHolder inflates a row whose CarViewHolder caches
 * its views, and onBindViewHolder hands the position to bind, which fills the image, model, range
 * or fuel, prices and plate. When the comCode string resource matches either of two fixed codes,
 * rows use a fixed default image and show struck-through reference prices; otherwise they show the
 * car's own picture and plain unit labels. A row tap reports the view and the whole list to the
 * listener.
 */
package cn.zaldarix.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.bean.CarListsBean;
import cn.zaldarix.biyuanzuche.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import lib.common.utils.StringUtils;

public class CarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    private List<CarListsBean> cars;

    public CarListAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.cars = new ArrayList<>();
    }

    /**
     * Returns the backing list itself, so items added or removed through it appear only after the
     * caller notifies the adapter.
     */
    public List<CarListsBean> getCars() {
        return cars;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.car_item,parent,false);
        return new CarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only CarViewHolder is ever created by onCreateViewHolder, so this check just guards the
        // cast.
        if(holder instanceof CarViewHolder){
            ((CarViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    class CarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView carImage;
        TextView rangeText;
        TextView hourPriceText;
        TextView mileagePriceText;
        TextView hourUnitText;
        TextView mileageUnitText;
        TextView modelText;
        TextView licenseText;
        
        public CarViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.carImage = (ImageView) itemView.findViewById(R.id.iv_car_pic);
            this.rangeText = (TextView) itemView.findViewById(R.id.tv_car_name);
            this.modelText = (TextView) itemView.findViewById(R.id.tv_mile);
            this.hourPriceText = (TextView) itemView.findViewById(R.id.tv_money);
            this.mileagePriceText = (TextView) itemView.findViewById(R.id.tv_money2);
            this.hourUnitText = (TextView) itemView.findViewById(R.id.tv_hour);
            this.mileageUnitText = (TextView) itemView.findViewById(R.id.tv_gongli);
            this.licenseText = (TextView) itemView.findViewById(R.id.tv_license);
        }

        public void bind(int position){
            CarListsBean carListsBean = cars.get(position);
            // Both image branches use centerCrop with a placeholder; the first branch loads the
            // same drawable as both image and placeholder and ignores carBigPic.
            if("BJCXQC001".equals(context.getString(R.string.comCode)) || "GZWL001".equals(context.getString(R.string.comCode))){
                Glide.with(context).load(R.drawable.car_default_payafter1).centerCrop().placeholder(R.drawable.car_default_payafter1).into(carImage);
            }else{
                Glide.with(context).load(carListsBean.carBigPic).centerCrop().placeholder(R.drawable.car_default_payafter).into(carImage);
            }
            modelText.setText(carListsBean.brandName+carListsBean.seriesName+carListsBean.comCartypeStyle);
            // An electrombile value of "1" shows the remaining range from mileLeft, and any other
            // value shows fuelPercentage; an empty field falls back to a "--" text.
            if(carListsBean.electrombile.equals("1")){
                if(!StringUtils.isEmpty(carListsBean.mileLeft)){
                    rangeText.setText("续航"+carListsBean.mileLeft);
                }else{
                    rangeText.setText("续航--公里");
                }
            }else{
                if(!StringUtils.isEmpty(carListsBean.fuelPercentage)){
                    rangeText.setText("油量剩余"+carListsBean.fuelPercentage);
                }else{
                    rangeText.setText("油量剩余--");
                }

            }
            // Html.fromHtml renders the currency sign smaller than the raw price string that
            // follows it; lcf is shown next to the mileage unit label.
            hourPriceText.setText(Html.fromHtml("<small>¥</small>"+carListsBean.hourPrice));
            mileagePriceText.setText(Html.fromHtml("<small>¥</small>"+carListsBean.lcf));
            licenseText.setText(MyApplication.nullToEmpty(carListsBean.license));
            if("BJCXQC001".equals(context.getString(R.string.comCode)) || "GZWL001".equals(context.getString(R.string.comCode))){
                // Span ends are exclusive, so 0..3 strikes "¥20" in the hour label and 0..2
                // strikes "¥2" in the mileage label, leaving the unit suffixes plain. The one
                // StrikethroughSpan object is set on both strings.
                SpannableString  struckHourUnit = new SpannableString("¥20/时");
                SpannableString  struckMileageUnit = new SpannableString("¥2/公里");
                StrikethroughSpan strikeSpan = new StrikethroughSpan();
                struckHourUnit.setSpan(strikeSpan,0,3,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                struckMileageUnit.setSpan(strikeSpan,0,2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                hourUnitText.setText(struckHourUnit);
                mileageUnitText.setText(struckMileageUnit);
            }else{
                hourUnitText.setText("/时");
                mileageUnitText.setText("/公里");
            }
        }

        @Override
        public void onClick(View v) {
            // Passes the tapped row view and the full car list rather than the position, so the
            // listener must locate the item itself.
            if(listener != null)
            listener.onItemClick(v,getCars());
        }
    }
}
