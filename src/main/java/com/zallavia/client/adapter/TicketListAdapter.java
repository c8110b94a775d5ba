/*
 * Lists every price tier of a session and marks the tiers that already have listings.
 * getItemViewType compares each tier's price with the prices in sessionItemMap to pick either a
 * no-ticket row or an on-sale row. On-sale rows show the first session price, an expandable panel
 * and a nested OnSellListAdapter over the same sessionList and map. The sell button and the add
 * button both open the listing submission screen with details taken from subjectDetail and the
 * constructor arguments.
 */
package com.zallavia.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallavia.client.R;
import com.zallavia.client.improve.bean.GridListPriceBean;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.processactivity.SellTicketOnCommit;
import com.zallavia.client.utils.CommonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 票档详情列表页的adapter
 */

public class TicketListAdapter extends RecyclerView.Adapter {
    /**
     * Row kinds returned by getItemViewType. Because they are final ints with constant values,
     * they can serve as switch case labels.
     */
    private final int noTicketViewType = 1;
    private final int onSellViewType = 2;
    //所有票档，或已上架票档的集合
    private List<GridListPriceBean.ListBean> priceList;
    //所有粉样
    private List<SessionSingleModel.SessionItemDetail> sessionList;
    //已上架粉样
    private HashMap<String, SessionSingleModel.SessionItem> sessionItemMap;
    /**
     * Used for inflation, resource lookups and starting the submission screen.
     */
    private Activity activity;
    private SubjectDetailBean subjectDetail;
    private SessionSingleModel sessionModel;
    /**
     * Passed unchanged to each nested OnSellListAdapter, as is sellTag.
     */
    private String sellMode;
    private String sellTag;
    private String startTime;
    private String eventId;
    private String sessionId;

    public TicketListAdapter(SessionSingleModel sessionModel, SubjectDetailBean subjectDetail, List<GridListPriceBean.ListBean> priceList,
                             List<SessionSingleModel.SessionItemDetail> sessionList,
                             HashMap<String, SessionSingleModel.SessionItem> sessionItemMap, String startTime, String eventId, String sessionId,
                             Activity activity, String sellMode, String sellTag) {
        this.priceList = priceList;
        this.sessionList = sessionList;
        this.sessionItemMap = sessionItemMap;
        this.activity = activity;
        this.subjectDetail = subjectDetail;
        this.sessionModel = sessionModel;
        this.startTime = startTime;
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.sellMode = sellMode;
        this.sellTag = sellTag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two kinds from getItemViewType reach here. Any other viewType would leave the
        // holder null.
        RecyclerView.ViewHolder roleViewHolder = null;
        switch (viewType) {
            case noTicketViewType:
                View noTicketView = LayoutInflater.from(activity).inflate(R.layout.ticket_nosell_item, parent, false);
                roleViewHolder = new NoTicketHolder(noTicketView);
                break;
            case onSellViewType:
                View onSellView = LayoutInflater.from(activity).inflate(R.layout.ticket_onsell_item, parent, false);
                roleViewHolder = new OnSellHolder(onSellView);
                break;
        }

        return roleViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Recomputes the kind for this position. It agrees with the holder built in
        // onCreateViewHolder because the same data decides both.
        int viewtype = getItemViewType(position);
        switch (viewtype) {
            case onSellViewType:
                final OnSellHolder onSellHolder = (OnSellHolder) holder;
                // The name set here is replaced just below. A tier without a name is labelled with
                // its trimmed price followed by the tier suffix.
                onSellHolder.tvPrice.setText(priceList.get(position).getName());
                String offer = priceList.get(position).getName();
                if (TextUtils.isEmpty(offer)) {
                    onSellHolder.tvPrice.setText(String.format("%s票档", CommonHelper.trimTrailingZeros(priceList.get(position).getPrice())));
                } else {
                    onSellHolder.tvPrice.setText(offer);
                }
                // Shows the price of the first entry in sessionList, whichever tier this row is,
                // so sessionList must hold at least one entry.
                onSellHolder.tvPinkPrice.setText(CommonHelper.trimTrailingZeros(this.sessionList.get(0).getPrice()));
                //展开或折叠粉样
                onSellHolder.tvPinkPrice.setOnClickListener(v -> {
                    // When this row's list is currently collapsed, this tap opens it and swaps in the
                    // open arrow.
                    if (onSellHolder.llTickets.getVisibility() != View.VISIBLE) { //展开
                        onSellHolder.llTickets.setVisibility(View.VISIBLE);
                        setRightDrawable(onSellHolder.tvPinkPrice, R.drawable.state_open);
                    } else {
                        // An open panel is hidden with GONE, so it takes no space, and the closed
                        // arrow is shown.
                        onSellHolder.llTickets.setVisibility(View.GONE);
                        setRightDrawable(onSellHolder.tvPinkPrice, R.drawable.state_close);
                    }
                });
                onSellHolder.tvAdd.setOnClickListener(this::onAddClick);
                // A new layout manager and a new OnSellListAdapter are built on every bind. Each
                // on-sale row lists the whole sessionList, not only the entries for its own tier.
                onSellHolder.ticketList.setLayoutManager(new LinearLayoutManager(activity));
                OnSellListAdapter adapter = new OnSellListAdapter(activity, this.sessionList, this.sessionItemMap, this.sellMode, this.sellTag, startTime);
                onSellHolder.ticketList.setAdapter(adapter);
                break;
            case noTicketViewType:
                NoTicketHolder nonSellHolder = (NoTicketHolder) holder;
                String s = priceList.get(position).getName();
                if (TextUtils.isEmpty(s)) {
                    nonSellHolder.tvPrice.setText(String.format("%s票档", CommonHelper.trimTrailingZeros(priceList.get(position).getPrice())));
                } else {
                    nonSellHolder.tvPrice.setText(s);
                }
                // The sell button on a no-ticket row opens the same screen as the add button on an
                // on-sale row.
                nonSellHolder.tvToSell.setOnClickListener(this::onToSellClick);  //出售
        }

    }

    //出售粉票
    private void onToSellClick(View view) {
        openSellActivity();
    }

    //追加票单
    private void onAddClick(View v) {
        openSellActivity();
    }

    //打开票单提交页面
    private void openSellActivity() {
        Intent intent = new Intent(activity, SellTicketOnCommit.class);
        Bundle bundle = new Bundle();
        List<SubjectDetailBean.SessionsBean> sessions = subjectDetail.getSessions();
        // Nothing happens when subjectDetail has a null or empty session list. The extras are
        // built and the screen is started only when at least one session exists.
        if (sessions != null && sessions.size() > 0) {
            intent.putExtra("title", subjectDetail.getName());
            intent.putExtra("venue", subjectDetail.getVenue_name());
            intent.putExtra("startTime", startTime);
            // The latitude goes under the "lan" key and the longitude under "lon".
            intent.putExtra("lan", subjectDetail.getLatitude());
            intent.putExtra("lon", subjectDetail.getLongitude());
            intent.putExtra("session_id", sessionId);//场次id
            intent.putExtra("event_id", eventId);
            intent.putExtra("isBuyerShop", "isBuyerShop");
            intent.putExtra("isBuyerSell", "isBuyerSell");
            // The whole session model travels as a Serializable extra under "DriectSell".
            bundle.putSerializable("DriectSell", sessionModel);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    //设置drawable
    private void setRightDrawable(TextView tv, int drawableId) {
        Drawable pinkDraw = activity.getResources().getDrawable(drawableId);
        // Bounds must be set, because setCompoundDrawables draws a drawable at its current bounds,
        // and zero bounds show nothing. Here the bounds are the drawable's minimum size.
        pinkDraw.setBounds(0, 0, pinkDraw.getMinimumWidth(), pinkDraw.getMinimumHeight());
        tv.setCompoundDrawables(null, null, pinkDraw, null);
    }

    @Override
    public int getItemCount() {
        // A null price list gives an empty list.
        return priceList != null ? priceList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is on sale when its price equals the price of any session item, both trimmed of
        // trailing zeros; map keys are ignored. sessionItemMap must not be null.
        String price = CommonHelper.trimTrailingZeros(priceList.get(position).getPrice());
        // With an empty map the loop does nothing and every tier is a no-ticket row. The first
        // matching item ends the search.
        int type = noTicketViewType;  //无票
        for (Map.Entry<String, SessionSingleModel.SessionItem> entry : sessionItemMap.entrySet()) {
            if (price.equals(CommonHelper.trimTrailingZeros(entry.getValue().getPrice()))) {
                type = onSellViewType;
                break;
            }
        }
        return type;
    }

    //没有粉票
    class NoTicketHolder extends RecyclerView.ViewHolder {
        /**
         * Row for a tier with no listings: a price label and a sell button, both bound by
         * ButterKnife in the constructor.
         */
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_to_sell)
        TextView tvToSell;

        NoTicketHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    //有粉票
    class OnSellHolder extends RecyclerView.ViewHolder {
        /**
         * Row for a tier that has listings: a price label, the pink-price toggle, the nested list,
         * the add button and the expandable container around the list.
         */
        @BindView(R.id.tv_price)  //价格
                TextView tvPrice;
        @BindView(R.id.tv_pink_price)  //粉票价格
                TextView tvPinkPrice;
        @BindView(R.id.ticket_list)
        RecyclerView ticketList;
        @BindView(R.id.tv_add)
        TextView tvAdd;
        @BindView(R.id.ll_tickets)
        LinearLayout llTickets;

        OnSellHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
