/*
 * Shows station rows, each with a name and an available-car count, from the list that callers fill
 * through getPositions. onBindViewHolder first runs an entrance animation on the row and then
 * binds its text. The three animation fields are shared by all rows, so rows slide up and fade in
 * only during the initial fill, and not when scrolling back or after the first animation has
 * finished. A row tap reports the view and the whole list to the listener.
 */
package cn.zaldarix.app.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import cn.zaldarix.app.bean.CarPositionBean;
import cn.zaldarix.biyuanzuche.R;

import java.util.ArrayList;
import java.util.List;

public class CarPositionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private OnItemClickListener listener;
    private List<CarPositionBean> positions;

    public CarPositionAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        positions = new ArrayList<>();
    }

    public List<CarPositionBean> getPositions() {
        return positions;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.car_position_item, parent, false);
        return new PositionViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PositionViewHolder) {
            animateItem(holder.itemView,position);
            ((PositionViewHolder) holder).bind(position);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return positions.size();
    }

    class PositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView stationNameText;
        TextView carCountText;

        public PositionViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            stationNameText = (TextView) itemView.findViewById(R.id.tv_position_name);
            carCountText = (TextView) itemView.findViewById(R.id.tv_car_num);

        }

        /**
         * Reads the row from the shared list on each call, so the position must be within the
         * current list.
         */
        public void bind(int position){
            stationNameText.setText(positions.get(position).stationName);
            carCountText.setText("(可租车辆 "+positions.get(position).availableCarNum+"辆)");
        }

        @Override
        public void onClick(View v) {
            if(listener != null)
                listener.onItemClick(v,getPositions());
        }
    }

    /**
     * Set once any item's entrance animation ends; from then on no row animates again.
     */
    private boolean animated = false;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate first.
     */
    private int lastAnimatedPosition = -1;
    private boolean useStagger = true;

    private void animateItem(View view,int position){
        if(!animated && position > lastAnimatedPosition){ //we don't want repeated animations
            lastAnimatedPosition = position;
            // Rows start 140 pixels below their place and fully transparent, then ease back over
            // 300 ms.
            view.setTranslationY(140);
            view.setAlpha(0);
            // With stagger on, each row waits list size times position milliseconds: with 10
            // stations, position 3 starts after 30 ms, so lower rows follow the upper ones.
            view.animate()
                    .translationY(0)
                    .alpha(1)
                    .setStartDelay(useStagger ? (long) positions.size() * position : 0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animated = true;
                        }
                    })
                    .start();
        }
    }
}
