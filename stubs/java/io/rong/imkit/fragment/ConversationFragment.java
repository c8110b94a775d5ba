/*
 * Stand-in for RongCloud IM 2.x io.rong.imkit.fragment.ConversationFragment, which no registry
 * serves: the screen of one conversation, built in code. It takes the conversation from its
 * activity's intent (rong://<package>/conversation/<type>?targetId=..), lists the messages (each
 * drawn by the app's registered MessageProvider, or as plain text), with the sender's name above
 * each (a click on it goes to the behaviour listener's portrait click), and puts a RongExtension
 * (the input bar; view id rc_extension of the app) under them. While it is resumed, the
 * conversation counts as read. Message clicks go to the behaviour listener, then to the provider.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalStore;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This screen is built in code from a ListView and a RongExtension, whereas the real kit inflates
 * its own layouts. Rows show the sender's name as gray text where the real kit shows a portrait
 * image.
 */
public class ConversationFragment extends Fragment {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageAdapter adapter;
    private final Runnable refresher = this::refresh;

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Uri data = getActivity() == null || getActivity().getIntent() == null ? null : getActivity().getIntent().getData();
        if (data != null) {
            conversationType = Conversation.ConversationType.fromName(data.getLastPathSegment());
            targetId = data.getQueryParameter("targetId");
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        list.setStackFromBottom(true);
        adapter = new MessageAdapter(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onMessageClick(view, position, false));
        list.setOnItemLongClickListener((parent, view, position, id) -> onMessageClick(view, position, true));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        RongExtension extension = new RongExtension(context);
        extension.setConversation(conversationType, targetId);
        int extensionId = context.getResources().getIdentifier("rc_extension", "id", context.getPackageName());
        if (extensionId != 0) {
            extension.setId(extensionId);
        }
        root.addView(extension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalStore.setOpenConversation(conversationType, targetId);
        LocalStore.addListener(refresher);
        refresh();
    }

    @Override
    public void onPause() {
        LocalStore.removeListener(refresher);
        if (conversationType != null && targetId != null && LocalStore.isOpen(conversationType, targetId)) {
            LocalStore.setOpenConversation(null, null);
        }
        super.onPause();
    }

    private void refresh() {
        if (adapter == null || conversationType == null || targetId == null) {
            return;
        }
        RongIMClient client = RongIMClient.getInstance();
        client.clearMessagesUnreadStatus(conversationType, targetId);
        // Every stored message of the conversation is loaded at once on each refresh, while the
        // real fragment loads history in pages.
        List<Message> messages = client.getLatestMessages(conversationType, targetId, Integer.MAX_VALUE);
        adapter.setMessages(messages == null ? new ArrayList<>() : messages);
    }

    private boolean onMessageClick(View row, int position, boolean longClick) {
        Message message = adapter.getItem(position);
        View contentView = ((RowViews) row.getTag()).content;
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (listener != null && (longClick ? listener.onMessageLongClick(row.getContext(), contentView, message)
                : listener.onMessageClick(row.getContext(), contentView, message))) {
            return true;
        }
        IContainerItemProvider.MessageProvider<io.rong.imlib.model.MessageContent> provider =
                RongIM.getInstance().getMessageProvider(message.getContent().getClass());
        if (provider == null) {
            return false;
        }
        if (longClick) {
            provider.onItemLongClick(contentView, position, message.getContent(), new UIMessage(message));
        } else {
            provider.onItemClick(contentView, position, message.getContent(), new UIMessage(message));
        }
        return true;
    }

    private void onPortraitClick(View view, String userId, boolean longClick) {
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (listener == null) {
            return;
        }
        UserInfo info = RongIM.getInstance().getUserInfo(userId);
        if (info == null) {
            info = new UserInfo(userId, null, null);
        }
        if (longClick) {
            listener.onUserPortraitLongClick(view.getContext(), conversationType, info);
        } else {
            listener.onUserPortraitClick(view.getContext(), conversationType, info);
        }
    }

    private static class RowViews {
        TextView sender;
        View content;
    }

    private class MessageAdapter extends BaseAdapter {
        private final Context context;
        private final List<Class<?>> types;
        private final List<Message> messages = new ArrayList<>();

        MessageAdapter(Context context) {
            this.context = context;
            this.types = RongIM.getInstance().getProvidedTypes();
        }

        void setMessages(List<Message> list) {
            messages.clear();
            messages.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public int getViewTypeCount() {
            return types.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int index = types.indexOf(getItem(position).getContent().getClass());
            return index >= 0 ? index : types.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = getItem(position);
            IContainerItemProvider.MessageProvider<io.rong.imlib.model.MessageContent> provider =
                    getItemViewType(position) < types.size() ? RongIM.getInstance().getMessageProvider(message.getContent().getClass()) : null;
            View row = convertView;
            RowViews views;
            if (row == null) {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
                layout.setPadding(pad, pad, pad, pad);
                views = new RowViews();
                views.sender = new TextView(context);
                views.sender.setTextColor(Color.GRAY);
                layout.addView(views.sender);
                // A provider's newView is called only when a row is first built. Recycled rows
                // reuse that view, and getItemViewType keeps one view type per registered message
                // class plus one for plain text.
                views.content = provider != null ? provider.newView(context, layout) : new TextView(context);
                layout.addView(views.content);
                layout.setTag(views);
                row = layout;
            } else {
                views = (RowViews) row.getTag();
            }
            final String senderId = message.getSenderUserId();
            UserInfo sender = RongIM.getInstance().getUserInfo(senderId);
            views.sender.setText(sender != null && sender.getName() != null && !sender.getName().isEmpty() ? sender.getName() : senderId);
            views.sender.setOnClickListener(v -> onPortraitClick(v, senderId, false));
            views.sender.setOnLongClickListener(v -> {
                onPortraitClick(v, senderId, true);
                return true;
            });
            int gravity = message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START;
            ((LinearLayout) row).setGravity(gravity);
            if (provider != null) {
                provider.bindView(views.content, position, message.getContent(), new UIMessage(message));
            } else {
                ((TextView) views.content).setText(RongIM.getInstance().getContentSummary(message.getContent()));
            }
            return row;
        }
    }
}
