/*
 * Lists refund entries from a list that callers fill via getRefunds, inflating derate_item rows
 * whose holder shows a label chosen by refundType and the amount prefixed with a currency sign.
 */
package cn.zaldarix.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zaldarix.app.bean.ExtraRefundsBean;
import cn.zaldarix.biyuanzuche.R;

import java.util.ArrayList;
import java.util.List;

public class RefundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    

    private Context context;
    private List<ExtraRefundsBean> refunds;

    public RefundAdapter(Context context) {
        this.context = context;
        this.refunds = new ArrayList<>();
    }

    /**
     * Returns the live backing list; changes show only once the caller notifies the adapter.
     */
    public List<ExtraRefundsBean> getRefunds() {
        return refunds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.derate_item,parent,false);
        return new RefundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RefundViewHolder){
            ((RefundViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return refunds.size();
    }

    class RefundViewHolder extends RecyclerView.ViewHolder{
        
        TextView nameText;
        TextView valueText;
        
        public RefundViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            valueText = (TextView) itemView.findViewById(R.id.tv_item_value);
        }

        public void bind(int position){
            ExtraRefundsBean extraRefundsBean = refunds.get(position);
            // A null entry leaves the recycled row showing whatever it held before.
            if(extraRefundsBean != null){
                // Type "1" labels a refund and "2" a reduction; any other type keeps the previous
                // label, and a null refundType throws here.
                if(extraRefundsBean.refundType.equals("1")){
                    nameText.setText("退款");
                }else if(extraRefundsBean.refundType.equals("2")){
                    nameText.setText("减免");
                }
                // refundMoney is appended as given, so a null amount shows as the text null.
                valueText.setText("¥"+extraRefundsBean.refundMoney);
            }
        }
    }
}
