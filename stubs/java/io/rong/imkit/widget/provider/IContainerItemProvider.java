/*
 * Stand-in for RongCloud IM 2.x io.rong.imkit.widget.provider.IContainerItemProvider, which no
 * registry serves. A MessageProvider draws one message type (named by its @ProviderTag) in the
 * conversation screen: newView makes a row's view, bindView fills it, the click methods handle the
 * row's clicks, and getContentSummary gives the text the conversation list shows for it. The app
 * registers its providers with RongIM.registerMessageTemplate.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider<T> {

        public abstract void bindView(View view, int position, T content, UIMessage message);

        public abstract Spannable getContentSummary(T content);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public void onItemLongClick(View view, int position, T content, UIMessage message) {
        }
    }
}
