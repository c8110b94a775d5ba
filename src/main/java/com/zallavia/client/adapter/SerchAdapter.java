/*
 * Fills a RecyclerView list of event cards from BottomListModel.ItemInfo entries: name, venue,
 * show time, lowest price, a discount tag, status badges and a cover image loaded by Glide.
 * onBindViewHolder reads one item and runs its display steps in a fixed order.
 * updateSeatVisibility and updateStatusBadge set the badge views, and the premium-rate-limit check
 * that follows can hide them again. The mode given to the constructor picks the label of the
 * action badge, and a tapped row is passed by index to the listener set through
 * setOnItemClickListener.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zallavia.client.R;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.RoundAngleImageView;

import java.util.ArrayList;

public class SerchAdapter extends RecyclerView.Adapter<SerchAdapter.SerchHolder> {

    private Context context;
    private ArrayList<BottomListModel.ItemInfo> items;
    /**
     * Only compared against 1 in updateStatusBadge: 1 gives the action badge the sell label, and
     * any other value gives it the buy label.
     */
    private int mode;

    public SerchAdapter(Context context, ArrayList<BottomListModel.ItemInfo> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public SerchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_buyer_list_card, parent, false);
        return new SerchHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SerchHolder serchHolder, final int position) {
        // Views are recycled, so a field whose new value is empty keeps whatever text or
        // visibility an earlier item left on this holder. The checks below write only when they
        // have data.
        BottomListModel.ItemInfo itemInfo = items.get(position);
        String lovetext = CommonHelper.stripBrackets(CommonHelper.toHalfWidth(itemInfo.name));
        String loveposition = itemInfo.venue_name;
        String pricemin = itemInfo.price_min;
        String status = itemInfo.getStatus();
        if (!TextUtils.isEmpty(lovetext)) {
            serchHolder.tvLovetext.setText(lovetext);
        }
        if (!TextUtils.isEmpty(loveposition)) {
            serchHolder.tvLoveposition.setText(itemInfo.venue_name);
        }
        Log.i("MSG", "getView: " + lovetext + pricemin);


        if (!TextUtils.isEmpty(pricemin)) {
            // Only the literal strings "0.0" and "0.00" hide the price block. "0" or any other
            // form is shown after its trailing zeros are trimmed.
            if (pricemin.equals("0.0") || pricemin.equals("0.00")) {
                serchHolder.rlPrice.setVisibility(View.GONE);
            } else {
                serchHolder.rlPrice.setVisibility(View.VISIBLE);
                serchHolder.tvPricemin.setText(CommonHelper.trimTrailingZeros(itemInfo.price_min));
            }
        }


        //时间
        String show_time = itemInfo.getShow_time();
        serchHolder.tvCanlenderTitle.setText(show_time);


        if (itemInfo.getDiscount() != null) {
            // The discount is a fraction of full price scaled to tenths. For example, "0.85" gives
            // dis 8.5, which lies strictly between 0 and 10 and so shows the tag, while "1" gives
            // 10 and hides it. A null discount leaves the tag as it was, and a non-numeric one
            // throws NumberFormatException.
            float dis = Float.parseFloat(itemInfo.getDiscount()) * 10;
            if (dis >= 10 || dis <= 0) {
                serchHolder.tvDiscountName.setVisibility(View.GONE);
            } else {
                serchHolder.tvDiscountName.setVisibility(View.VISIBLE);
                serchHolder.tvDiscountName.setText(String.format("%s折", CommonHelper.formatDecimalString(dis + "")));
            }

        }


        String seat_enabled = itemInfo.getSeat_enabled();
        String section_enabled = itemInfo.getSection_enabled();
        CommonHelper.logDebug(status);

        updateSeatVisibility(seat_enabled, section_enabled, serchHolder);
        // status must be an integer string; a null or non-numeric value makes parseInt throw and
        // stops the bind.
        updateStatusBadge(Integer.parseInt(status), serchHolder);
        // The cover address carries the event id after SignUtils.encode, and Glide fetches the
        // image asynchronously.
        String url = "https://api.tickets.example/event/cover.json?event_code=" + SignUtils.encode(itemInfo.getEvent_id()) + "&platform=2";
        loadCover(url, serchHolder.buyerIvFace);
        String premium_rate_limit = itemInfo.getPremium_rate_limit();
        // Runs after the badge steps, so a limit flag of "1" overrides them and hides the price,
        // the discount and both badges. Any other value only makes the seat-info label visible.
        if (!TextUtils.isEmpty(premium_rate_limit) && premium_rate_limit.equals("1")) {
            serchHolder.tvIsSeatAble.setVisibility(View.GONE);
            serchHolder.rlPrice.setVisibility(View.GONE);
            serchHolder.tvDiscountName.setVisibility(View.GONE);
            serchHolder.tvSeatAble.setVisibility(View.GONE);
            serchHolder.tvProAble.setVisibility(View.GONE);
        } else {
            serchHolder.tvIsSeatAble.setVisibility(View.VISIBLE);
        }

        // The handler keeps the position this row was bound with and hands it to the listener,
        // which must be set through setOnItemClickListener before a row is tapped.
        serchHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position, v);
            }
        });


    }

    private void onItemClick(int position, View v) {
        listener.onItemClick(position);
    }


    /**
     * Holds the row views, which the generated SerchHolder binding fills when onCreateViewHolder
     * builds the holder.
     */
    class SerchHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.buyer_iv_face)
        RoundAngleImageView buyerIvFace;
        @BindView(R.id.tv_sign)
        TextView tvSign;
        @BindView(R.id.tv_pricemin)
        TextView tvPricemin;
        @BindView(R.id.rl_price)
        RelativeLayout rlPrice;
        @BindView(R.id.tv_discount_name)
        TextView tvDiscountName;
        @BindView(R.id.buyer_cardpan)
        CardView buyerCardpan;
        @BindView(R.id.tv_lovetext)
        TextView tvLovetext;
        @BindView(R.id.tv_canlender_title)
        TextView tvCanlenderTitle;
        @BindView(R.id.tv_loveposition)
        TextView tvLoveposition;
        @BindView(R.id.tv_pro_able)
        TextView tvProAble;
        @BindView(R.id.tv_seat_able)
        TextView tvSeatAble;
        @BindView(R.id.tv_is_seat_able)
        TextView tvIsSeatAble;

        SerchHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Shows the default cover drawable until the image arrives, then cross-fades to it.
     */
    private void loadCover(String url, final ImageView iv) {
        Log.d("MSG", "url" + url);
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.vertical_buyer_default_img)).transition(DrawableTransitionOptions.withCrossFade()).into(iv);
    }

    /**
     * Both badges are first hidden and reset in colour, text and background, so a recycled holder
     * carries nothing over and every GONE check in the branches below passes. Status 0 and status
     * 1 both show a sale-style action badge and differ only in the state badge's colour, text and
     * border. Status 2 shows reservation styling on both badges, and any other value leaves both
     * hidden.
     */
    private void updateStatusBadge(int status, SerchHolder viewHolder) {
        viewHolder.tvProAble.setVisibility(View.GONE);
        viewHolder.tvSeatAble.setVisibility(View.GONE);

        viewHolder.tvProAble.setTextColor(Color.parseColor("#FF6633"));
        viewHolder.tvProAble.setText(" ");
        viewHolder.tvSeatAble.setText(" ");
        viewHolder.tvProAble.setBackground(null);
        viewHolder.tvSeatAble.setBackground(null);

        if (status == 0) {
            if (viewHolder.tvProAble.getVisibility() == View.GONE) {
                viewHolder.tvProAble.setVisibility(View.VISIBLE);
                viewHolder.tvProAble.setTextColor(Color.parseColor("#FF6633"));
                viewHolder.tvProAble.setText("售票中");
                viewHolder.tvProAble.setBackground(context.getResources().getDrawable(R.drawable.text_sale_border));
            }

            if (viewHolder.tvSeatAble.getVisibility() == View.GONE) {
                viewHolder.tvSeatAble.setVisibility(View.VISIBLE);
                // mode 1 gives the sell label and any other mode the buy label; the same rule
                // repeats for status 1.
                if (mode == 1) {
                    viewHolder.tvSeatAble.setText("我要卖票");
                } else {
                    viewHolder.tvSeatAble.setText("购票");
                }
                viewHolder.tvSeatAble.setBackground(context.getResources().getDrawable(R.drawable.shape_is_seat_bg_sale));
            }

        } else if (status == 1) {
            if (viewHolder.tvProAble.getVisibility() == View.GONE) {
                viewHolder.tvProAble.setTextColor(Color.parseColor("#FF983A"));
                viewHolder.tvProAble.setVisibility(View.VISIBLE);
                viewHolder.tvProAble.setText("预售");
                viewHolder.tvProAble.setBackground(context.getResources().getDrawable(R.drawable.text_prorder_border));
            }

            if (viewHolder.tvSeatAble.getVisibility() == View.GONE) {
                viewHolder.tvSeatAble.setVisibility(View.VISIBLE);
                if (mode == 1) {
                    viewHolder.tvSeatAble.setText("我要卖票");
                } else {
                    viewHolder.tvSeatAble.setText("购票");
                }
                viewHolder.tvSeatAble.setBackground(context.getResources().getDrawable(R.drawable.shape_is_seat_bg_sale));
            }


        } else if (status == 2) {
            if (viewHolder.tvProAble.getVisibility() == View.GONE) {
                viewHolder.tvProAble.setVisibility(View.VISIBLE);
                viewHolder.tvProAble.setTextColor(Color.parseColor("#B465DA"));
                viewHolder.tvProAble.setText("预约");
                viewHolder.tvProAble.setBackground(context.getResources().getDrawable(R.drawable.text_prorder_reserver));

                // Unlike the branches above, this one shows the action badge inside the state
                // badge's check, and the badge text does not depend on mode.
                viewHolder.tvSeatAble.setVisibility(View.VISIBLE);
                viewHolder.tvSeatAble.setText("预约");
                viewHolder.tvSeatAble.setBackground(context.getResources().getDrawable(R.drawable.shape_is_seat_bg_reserver));

            }
        } else {
            if (viewHolder.tvProAble.getVisibility() == View.VISIBLE) {
                viewHolder.tvProAble.setVisibility(View.GONE);
            }

            if (viewHolder.tvSeatAble.getVisibility() == View.VISIBLE) {
                viewHolder.tvSeatAble.setVisibility(View.GONE);
            }
        }


    }


    // Shows the seat label when seat or section selection is enabled
    private void updateSeatVisibility(String seat_enabled, String section_enabled, SerchHolder handler) {

        // Both flags must be non-empty, and then either one equal to "1" is enough. For example,
        // seat "0" with section "1" shows the label, while an empty seat flag leaves it unchanged
        // whatever section holds.
        if (!TextUtils.isEmpty(seat_enabled) && !TextUtils.isEmpty(section_enabled)) {
            if (seat_enabled.equals("1") || section_enabled.equals("1")) {
                if (handler.tvSeatAble.getVisibility() == View.GONE) {
                    handler.tvSeatAble.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Receives the adapter index of a tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
