/*
 * Draws OrderMsg chat items for the io.rong IM kit. newView inflates the layout and stores its
 * child views in an OrderMsgViewHolder set as the view's tag. bindView reads that holder back
 * through bindOrderMsg, picks a bubble background by message direction, and fills in the title,
 * formatted time and venue. The list summary is one fixed sentence, and a tap passes the message's
 * order id to TicketBean's shared instance.
 */
package com.zallavia.client.customemessage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.model.TicketBean;
import com.zallavia.client.utils.CommonHelper;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * The ProviderTag annotation ties this provider to OrderMsg content, so the kit sends OrderMsg
 * items here for drawing and clicks.
 */
@ProviderTag(messageContent = OrderMsg.class)

public class OrderMsgProvider extends IContainerItemProvider.MessageProvider<OrderMsg> {

    /**
     * The kit calls this for each item shown, on a view made by newView that may be reused. All of
     * the work is done in bindOrderMsg.
     */
    @Override
    public void bindView(View view, int position, OrderMsg orderMsg, UIMessage message) {
        bindOrderMsg(view, position, orderMsg, message);
    }

    /**
     * Summary text for the message. buildSummary ignores the content, so every OrderMsg gets the
     * same text.
     */
    public Spannable getContentSummary(OrderMsg content) {
        return buildSummary(content);
    }

    @Override
    public void onItemClick(View view, int position, OrderMsg content, UIMessage message) {
        onOrderMsgClick(view, position, content, message);

    }

    @Override
    public void onItemLongClick(View view, int position, OrderMsg content, UIMessage message) {
        onOrderMsgLongClick(view, position, content, message);

    }

    /**
     * Caches child views so that binding does not search the tree again. newView assigns titleView
     * through sponsorNameView, and the other fields are not assigned in this class.
     */
    class OrderMsgViewHolder {
        TextView titleView;
        RelativeLayout bubbleLayout;
        TextView startTimeView;
        TextView venueNameView;
        ImageView arrowLeftView;
        TextView sponsorNameLeftView;
        TextView sponsorNameView;
        TextView detailView;
        ImageView iconView;
        View dividerView;
        TextView noteView;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so the view is not attached to group here.
        View view = LayoutInflater.from(context).inflate(R.layout.yp_customemessage, null);
        OrderMsgViewHolder holder = new OrderMsgViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.bubbleLayout = (RelativeLayout) view.findViewById(R.id.rl_bubble);
        holder.startTimeView = (TextView) view.findViewById(R.id.tv_starttime);
        holder.venueNameView = (TextView) view.findViewById(R.id.tv_venuename);

        holder.arrowLeftView = (ImageView) view.findViewById(R.id.arrowleft);
        holder.sponsorNameLeftView = (TextView) view.findViewById(R.id.tv_sponsor_name_left);
        holder.sponsorNameView = (TextView) view.findViewById(R.id.tv_sponsor_name);

        // bindOrderMsg casts getTag back to OrderMsgViewHolder, so every view passed to bind must
        // come from this newView.
        view.setTag(holder);
        return view;
    }

    public void bindOrderMsg(View view, int position, OrderMsg orderMsg, UIMessage message) {

        OrderMsgViewHolder holder = (OrderMsgViewHolder) view.getTag();

        // Sent messages get the right-side bubble and received ones get the incoming bubble.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {

            holder.bubbleLayout.setBackgroundResource(R.drawable.yp_mal_right);
        } else {

            holder.bubbleLayout.setBackgroundResource(R.drawable.yp_money_chatfrom_bg_normal);
        }
        // Visibility is set on every bind, not only in newView, because a reused view keeps
        // whatever state the previous item left on it.
        holder.arrowLeftView.setVisibility(View.GONE);
        holder.sponsorNameLeftView.setVisibility(View.GONE);

        holder.startTimeView.setVisibility(View.VISIBLE);
        holder.venueNameView.setVisibility(View.VISIBLE);

        holder.titleView.setText(orderMsg.getStr_title());
        // The raw time string goes through CommonHelper.formatTimestamp with null as its second
        // argument, and the result is shown.
        holder.startTimeView.setText(CommonHelper.formatTimestamp(orderMsg.getStr_time(), null));
        holder.venueNameView.setText(orderMsg.getStr_venue());

        // Logs the order id under the "MSG" tag.
        Log.d("MSG", "my order ID" + orderMsg.getStr_order_id());
    }

    public Spannable buildSummary(OrderMsg orderMsg) {
        // A fixed Chinese sentence. The orderMsg argument is never read.
        SpannableString spannableTitle = new SpannableString("您好，订单我已经支付完成啦！麻烦请尽快帮我安排配票吧。");
        return spannableTitle;
    }

    public void onOrderMsgClick(View view, int position, OrderMsg orderMsg, UIMessage message) {

        // Both directions pass the order id to TicketBean.getBeanInstance().getUserAccount. Only
        // the received branch also logs.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            TicketBean.getBeanInstance().getUserAccount(orderMsg.getStr_order_id());

        } else {
            TicketBean.getBeanInstance().getUserAccount(orderMsg.getStr_order_id());
            Log.d("MSG", "is rec");
        }
    }

    /**
     * Long presses do nothing.
     */
    public void onOrderMsgLongClick(View view, int position, OrderMsg orderMsg, UIMessage message) {

    }

}
