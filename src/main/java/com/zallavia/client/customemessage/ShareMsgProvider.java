/*
 * Draws ShareMsg chat items for the io.rong IM kit, using the same holder-in-tag pattern. newView
 * inflates the layout, caches three child views and saves the Context it was given. bindShareMsg
 * sets the bubble by direction and shows a fixed recommendation line plus the event name. A tap
 * passes the content, the saved Context and the message direction to ShareMessageHandler's shared
 * instance. The summary is null.
 */
package com.zallavia.client.customemessage;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.client.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Ties this provider to ShareMsg content.
 */
@ProviderTag(messageContent = ShareMsg.class)
public class ShareMsgProvider extends IContainerItemProvider.MessageProvider<ShareMsg> {

    /**
     * Set by newView and read by onShareMsgClick. Each newView call overwrites it, so a click uses
     * the Context from the most recent inflation, and the field is null until the first newView.
     */
    private Context context;

    @Override
    public void bindView(View view, int position, ShareMsg shareMsg, UIMessage message) {
        bindShareMsg(view, position, shareMsg, message);
    }

    public Spannable getContentSummary(ShareMsg content) {
        return buildSummary(content);
    }

    @Override
    public void onItemClick(View view, int position, ShareMsg content, UIMessage message) {
        onShareMsgClick(view, position, content, message);

    }

    @Override
    public void onItemLongClick(View view, int position, ShareMsg content, UIMessage message) {
        onShareMsgLongClick(view, position, content, message);

    }

    class ShareMsgViewHolder {
        TextView titleView;
        RelativeLayout bubbleLayout;
        TextView eventNameView;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.yp_sharemsg_laytout, null);
        ShareMsgViewHolder holder = new ShareMsgViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        // The event name is shown in the view whose id is tv_starttime.
        holder.eventNameView = (TextView) view.findViewById(R.id.tv_starttime);
        holder.bubbleLayout = (RelativeLayout) view.findViewById(R.id.rl_bubble);

        view.setTag(holder);
        // Saves the Context for later click handling.
        this.context = context;
        return view;
    }

    public void bindShareMsg(View view, int position, ShareMsg shareMsg, UIMessage message) {

        ShareMsgViewHolder holder = (ShareMsgViewHolder) view.getTag();

        // Sent messages get the right-side bubble and received ones get the incoming bubble.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {

            holder.bubbleLayout.setBackgroundResource(R.drawable.yp_mal_right);
        } else {

            holder.bubbleLayout.setBackgroundResource(R.drawable.yp_money_chatfrom_bg_normal);
        }

        // Both texts are cleared first so that a reused view shows blanks, not a previous item's
        // text, when the fields below are empty.
        holder.titleView.setText("");
        holder.eventNameView.setText("");

        // The share's own title only decides whether the line shows, and the fixed sentence is
        // what gets displayed. For example, a title "abc" shows the sentence, while a null or ""
        // title leaves the line blank.
        if (!TextUtils.isEmpty(shareMsg.getTitle())) {
            holder.titleView.setText("我这个票不错,推荐你购买");
        }

        if (!TextUtils.isEmpty(shareMsg.getEvent_name())) {
            holder.eventNameView.setText(shareMsg.getEvent_name());
        }
    }

    /**
     * Returns null for every ShareMsg, so the kit receives no summary text from this provider.
     */
    public Spannable buildSummary(ShareMsg shareMsg) {
        return null;
    }

    public void onShareMsgClick(View view, int position, ShareMsg shareMsg, UIMessage message) {
        // The handler receives the content, the Context saved by newView and this direction. The
        // view and position are not used.
        Message.MessageDirection d = message.getMessageDirection();
        ShareMessageHandler.getInstance().handleMessage(shareMsg, this.context, d);
    }

    /**
     * Long presses do nothing.
     */
    public void onShareMsgLongClick(View view, int position, ShareMsg shareMsg, UIMessage message) {

    }
}
