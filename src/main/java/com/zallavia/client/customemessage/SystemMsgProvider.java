/*
 * Draws SystemMsg chat items for the io.rong IM kit. newView inflates the layout and stores its
 * child views, plus a BitmapUtils image loader made for that view, in a holder set as the tag.
 * bindSystemMsg first resets the reused views, then shows the title, and shows the subtitle and
 * image only when they are non-empty. The infoKey text, arrow and divider appear or hide as a
 * group. The summary is a fixed sentence, and a tap passes the content to SystemMessageHandler's
 * shared instance.
 */
package com.zallavia.client.customemessage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zallavia.client.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Ties this provider to SystemMsg content.
 */
@ProviderTag(messageContent = SystemMsg.class)
public class SystemMsgProvider extends IContainerItemProvider.MessageProvider<SystemMsg> {

    @Override
    public void bindView(View v, int position, SystemMsg bm, UIMessage message) {
        bindSystemMsg(v, position, bm, message);
    }


    @Override
    public Spannable getContentSummary(SystemMsg test) {
        return buildSummary(test);
    }

    @Override
    public void onItemClick(View view, int position, SystemMsg bm, UIMessage message) {
        onSystemMsgClick(view, position, bm, message);

    }

    @Override
    public void onItemLongClick(View view, int position, SystemMsg bm, UIMessage message) {
        onSystemMsgLongClick(view, position, bm, message);

    }

    class SystemMsgViewHolder {
        TextView titleView;
        TextView subTitleView;
        TextView readView;
        ImageView imageView;
        ImageView arrowView;
        /**
         * Each inflated view gets its own loader, created in newView from the inflating Context.
         */
        BitmapUtils imageLoader;
        View dividerView;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.yp_broadcastmessage, null);

        SystemMsgViewHolder holder = new SystemMsgViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.tv_cheifTitle);
        holder.subTitleView = (TextView) view.findViewById(R.id.tv_br_subTitle);
        holder.readView = (TextView) view.findViewById(R.id.tv_read);
        holder.imageView = (ImageView) view.findViewById(R.id.image_URL);
        holder.arrowView = (ImageView) view.findViewById(R.id.iv_rightarrowimage);
        holder.dividerView = view.findViewById(R.id.view_line);

        holder.imageLoader = new BitmapUtils(context);

        view.setTag(holder);

        return view;
    }

    public void bindSystemMsg(View view, int position, SystemMsg systemMsg, UIMessage message) {

        SystemMsgViewHolder holder = (SystemMsgViewHolder) view.getTag();
        // Reset step. Texts are cleared and the subtitle and image are made visible again, because
        // a reused view may still be hidden or filled from an earlier message.
        holder.subTitleView.setText("");
        holder.subTitleView.setVisibility(View.VISIBLE);
        holder.titleView.setText("");
        holder.imageView.setVisibility(View.VISIBLE);
        holder.readView.setText("");

        holder.titleView.setText(systemMsg.getTitle());

        // Null and empty subtitles are both hidden. For example, "" or null gives GONE, and "Sale"
        // is shown.
        if (systemMsg.getSubTitle() != null) {
            if (TextUtils.isEmpty(systemMsg.getSubTitle())) {
                holder.subTitleView.setVisibility(View.GONE);
            } else {
                holder.subTitleView.setText(systemMsg.getSubTitle());
            }

        } else {
            holder.subTitleView.setVisibility(View.GONE);
        }


        // The image follows the same rule: a null or empty URL hides the view, and any other URL
        // is handed to the loader's display call for that ImageView.
        if (systemMsg.getImageURL() != null) {
            if (TextUtils.isEmpty(systemMsg.getImageURL())) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageLoader.display(holder.imageView, systemMsg.getImageURL());
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // A non-empty infoKey becomes the read-row text and shows the arrow and divider with it.
        // An empty or null infoKey hides all three.
        if (!TextUtils.isEmpty(systemMsg.getInfoKey())) {
            holder.readView.setText(systemMsg.getInfoKey());
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.readView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
            holder.readView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }

    }

    public Spannable buildSummary(SystemMsg systemMsg) {
        SpannableString spannableTitle = new SpannableString("您有一条系统消息");
        return spannableTitle;
    }

    public void onSystemMsgClick(View view, int position, SystemMsg systemMsg, UIMessage message) {
        // Only the content is passed on. The view, position and message are not used.
        SystemMessageHandler.getInstance().handleSystemMsg(systemMsg);
    }

    /**
     * Long presses do nothing.
     */
    public void onSystemMsgLongClick(View view, int position, SystemMsg systemMsg, UIMessage message) {

    }

}
