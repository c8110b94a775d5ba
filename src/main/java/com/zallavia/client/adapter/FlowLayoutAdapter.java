/*
 * Shows a grid of price labels, one per prices entry, and highlights the row at selectedPosition.
 * In showQuantity mode each row is also matched by position to listBeans, which must cover every
 * price index. A row with positive stock gets an overflow or discount badge, or none, while a row
 * without stock gets a separate badge and greyed text. A click moves the highlight and reports the
 * row to the listener. A selection set from code is reported once, on the first bind of that row.
 */
package com.zallavia.client.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallavia.client.R;
import com.zallavia.client.improve.bean.GridListPriceBean;
import com.zallavia.client.utils.CommonHelper;

import java.util.List;

public class FlowLayoutAdapter extends RecyclerView.Adapter {

    /**
     * Used both as the no-selection value and as the tag of rows without stock.
     */
    private static final int NO_SELECTION = -1;

    private Activity activity;
    private String[] prices;
    private int selectedPosition = NO_SELECTION;
    /**
     * Set by setSelectedPosition, so that in showQuantity mode the next bind of the selected row
     * reports it to the listener once.
     */
    private boolean reportSelection;
    private OnFlowItemClickListener itemClickListener;
    int spacing = 0;

    private List<GridListPriceBean.ListBean> listBeans;

    /**
     * When true, rows show stock badges and out-of-stock styling taken from listBeans.
     */
    private boolean showQuantity;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FlowLayoutHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FlowLayoutAdapter(Activity activity, String[] prices, List<GridListPriceBean.ListBean> listBeans, boolean showQuantity) {
        this.activity = activity;
        this.prices = prices;
        this.listBeans = listBeans;
        this.showQuantity = showQuantity;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does not notify. The new selection appears on the next bind, which in showQuantity mode also
     * reports it to the listener once.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        reportSelection = true;
    }

    public FlowLayoutHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.ticket_item,
                parent, false);
        return new FlowLayoutHolder(view);
    }

    public void bindHolder(FlowLayoutHolder holder, int position) {

        // With null or empty prices, nothing is set on the row except the click handler below.
        if (prices != null && prices.length > 0) {
            holder.itemView.setSelected(selectedPosition == position);
            holder.tvPrice.setText(prices[position]);

            if (showQuantity) {

                int stock_num = 0;
                // Stock is 0 when listBeans is null or empty or the quantity is empty. Otherwise
                // the quantity must parse as an integer: "12" gives 12 and the row counts as in
                // stock, while "abc" throws NumberFormatException.
                if (listBeans != null && listBeans.size() > 0
                        && !TextUtils.isEmpty(listBeans.get(position).getQuantity())) {
                    stock_num = Integer.parseInt(listBeans.get(position).getQuantity());
                }

                if (stock_num > 0) {

                    // In-stock rows are tagged with their position. The click handler does not
                    // read the tag; it uses the bound position.
                    holder.itemView.setTag(position);

                    if (listBeans != null) {
                        // A nonzero overflow shows its badge and skips the discount check.
                        if (listBeans.get(position).getOverflow() != 0) {
                            holder.ivLabel.setVisibility(View.VISIBLE);
                            holder.ivLabel.setImageResource(R.drawable.ic_chaozhi);
                        } else {

                            // The discount string, after trimTrailingZeros, must parse as a
                            // double. Only a value strictly between 0 and 1, such as 0.85, shows
                            // the discount badge, while 1 or 0 hides it.
                            double discount = Double.parseDouble(CommonHelper.trimTrailingZeros(listBeans.get(position).getDiscount()));

                            if (discount > 0 && discount < 1) {
                                holder.ivLabel.setVisibility(View.VISIBLE);
                                holder.ivLabel.setImageResource(R.drawable.ic_zhe);
                            } else {
                                holder.ivLabel.setVisibility(View.GONE);
                            }
                        }
                    }

                } else {
                    //无库存
                    holder.itemView.setTag(NO_SELECTION);
                    holder.ivLabel.setVisibility(View.VISIBLE);
                    holder.ivLabel.setImageResource(R.drawable.ic_qiugou);
                }

                // A selected row without stock still gets the highlighted style.
                if (selectedPosition == position) {
                    holder.tvPrice.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.newprice_checked_bg));
                    holder.tvPrice.setTextColor(Color.parseColor("#FF5913"));
                    holder.tvPrice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.tvPrice.getPaint().setFakeBoldText(true);
                    // The first bind of a row chosen with setSelectedPosition reports it to the
                    // listener, once one is set. Later rebinds and clicks don't report it here.
                    if (reportSelection && itemClickListener != null) {
                        reportSelection = false;
                        itemClickListener.onItemClick(position, holder.itemView);
                    }
                } else {
                    holder.tvPrice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.tvPrice.getPaint().setFakeBoldText(false);
                    // Both branches set the same background, and only the text color differs
                    // between in-stock and out-of-stock rows.
                    if (stock_num > 0) {
                        holder.tvPrice.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.newprice_normal_bg));
                        holder.tvPrice.setTextColor(Color.parseColor("#666666"));
                    } else {
                        holder.tvPrice.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.newprice_normal_bg));
                        holder.tvPrice.setTextColor(Color.parseColor("#e5e5e5"));
                    }
                }

            } else {

                // Without showQuantity, every row is tagged with its position and only the
                // selection changes its style.
                holder.itemView.setTag(position);
                if (selectedPosition == position) {
                    holder.tvPrice.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.newprice_checked_bg));
                    holder.tvPrice.setTextColor(Color.parseColor("#FF5913"));
                    holder.tvPrice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.tvPrice.getPaint().setFakeBoldText(true);
                } else {
                    holder.tvPrice.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.newprice_normal_bg));
                    holder.tvPrice.setTextColor(Color.parseColor("#666666"));
                    holder.tvPrice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.tvPrice.getPaint().setFakeBoldText(false);
                }
            }
        }

        // The handler captures the bound position, and clicks on rows without stock are handled
        // too.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(v -> onPriceItemClick(position, holder, v));
        }
    }

    private void onPriceItemClick(int position, FlowLayoutHolder holder, View v) {
        // Redraws the previous and the new selected rows, then reports the click.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        // A click cancels any report still pending from setSelectedPosition. The rebind below
        // therefore does not report again, and the listener hears about this row once, from the
        // last line.
        reportSelection = false;
        notifyItemChanged(position);
        itemClickListener.onItemClick(position, holder.itemView);
    }

    public interface OnFlowItemClickListener {
        public void onItemClick(int position, View itemView);
    }

    @Override
    public int getItemCount() {
        // There is one row per prices entry, and listBeans is indexed with the same positions.
        return prices.length;
    }

    public void setOnItemClickListener(OnFlowItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Row holder whose constructor binds through itemView, which the super call has just set to
     * view.
     */
    class FlowLayoutHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.iv_label)
        ImageView ivLabel;

        FlowLayoutHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);
        }
    }

}
