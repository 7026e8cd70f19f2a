/*
 * Feeds a list of CarInfoKeyValue entries into a RecyclerView, one inflated row per entry, with
 * the entry's name as text and its picture id as the icon background. onCreateViewHolder and
 * onBindViewHolder only delegate to createItemView and bindItemView, which build and fill
 * CarInfoViewHolder rows. bindItemView also gives each row a left margin that depends on its
 * position, converted from dp with dpToPx.
 */
package cn.zaldarix.app.activity.payAfter.cardetail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.bean.CarInfoKeyValue;
import cn.zaldarix.biyuanzuche.R;

import java.util.List;

public class DividCarDetailAdapter extends RecyclerView.Adapter{
    /**
     * Held by reference from the constructor and may be null, in which case getItemCount reports
     * zero rows.
     */
    private List<CarInfoKeyValue> carInfoList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemView(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemView returns a CarInfoViewHolder for every viewType,
        // which it ignores.
        bindItemView((CarInfoViewHolder) viewHolder, position);
    }

    public DividCarDetailAdapter(List<CarInfoKeyValue> carInfoList){
        this.carInfoList = carInfoList;

    }

    public CarInfoViewHolder createItemView(ViewGroup viewGroup, int viewType){
        // Inflates against the parent with attachToRoot false, so RecyclerView attaches the row
        // itself; the inflater uses the application's current context rather than the parent's.
        return new CarInfoViewHolder(LayoutInflater.from(MyApplication.getCurrentContext()).inflate(R.layout.divide_car_detail_recycleview_item, viewGroup, false));
    }
    public void bindItemView(CarInfoViewHolder carInfoViewHolder, int position){
        CarInfoKeyValue carInfoKeyValue = carInfoList.get(position);
        // Positions 2 and 5 get 16dp, positions 1 and 4 get 2dp, and all others get none. Every
        // branch assigns fresh params, so a recycled holder moved from position 2 to position 0
        // drops its old 16dp margin instead of keeping it.
        if (2 == position || 5 == position){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(dpToPx(16), 0, 0, 0);
            carInfoViewHolder.itemLayout.setLayoutParams(layoutParams);
        }else if (1 == position || 4 == position){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(dpToPx(2), 0, 0, 0);
            carInfoViewHolder.itemLayout.setLayoutParams(layoutParams);
        }else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            carInfoViewHolder.itemLayout.setLayoutParams(layoutParams);
        }

        carInfoViewHolder.typeText.setText(carInfoKeyValue.getName());
        // getPicId is used as a drawable resource id and set as the icon's background, not its
        // image source.
        carInfoViewHolder.typeIcon.setBackgroundResource(carInfoKeyValue.getPicId());

    }


    @Override
    public int getItemCount() {
        int count = 0;
        if (null != carInfoList && carInfoList.size() > 0){
            count = carInfoList.size();
        }
        return count;
    }

    public class CarInfoViewHolder extends RecyclerView.ViewHolder{

        ImageView typeIcon;
        TextView typeText;
        LinearLayout itemLayout;
        public CarInfoViewHolder(View itemView) {
            super(itemView);
            typeIcon = (ImageView)itemView.findViewById(R.id.type_icon);
            typeText = (TextView)itemView.findViewById(R.id.tv_type);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.item_ll);
        }
    }
    /**
     * 根据手机分辨率从dp转换成px
     */
    private int dpToPx(int dpValue) {
        // 获取当前手机的像素密度（1个dp对应几个px）
        float scale = MyApplication.getCurrentContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
        // 3.0, 16dp gives 48.5, which truncates to 48; at density 2.75, 2dp gives 5.5 + 0.5 = 6.0,
        // so 6.
        return (int) (dpValue * scale + 0.5f); // 四舍五入取整
    }

}
