/*
 * Stand-in for RongCloud IM 2.x io.rong.imkit.fragment.ConversationListFragment, which no registry
 * serves: the connected user's conversations, latest first, as a ListView built in code (see
 * ConversationListAdapter). The URI given with setUri
 * (rong://<package>/conversationlist?<type name>=<aggregate>) picks the conversation types shown;
 * without one, all are shown. A row's title is the target's user name (asked of the app's user
 * info provider when not yet known), else its id. A click goes to the list's behaviour listener,
 * else opens the conversation.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalStore;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationListFragment extends Fragment {
    private final Set<Conversation.ConversationType> types = new HashSet<>();
    private ConversationListAdapter adapter;
    private final Runnable refresher = this::refresh;

    public void setUri(Uri uri) {
        types.clear();
        if (uri != null) {
            // Only the names of the query parameters are used to pick the conversation types.
            // Their aggregate values are ignored, so no type is folded into a single row as the
            // real fragment does.
            for (String name : uri.getQueryParameterNames()) {
                Conversation.ConversationType type = Conversation.ConversationType.fromName(name);
                if (type != null) {
                    types.add(type);
                }
            }
        }
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        ListView list = new ListView(context);
        adapter = new ConversationListAdapter(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            UIConversation conversation = adapter.getItem(position);
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            if (listener == null || !listener.onConversationClick(view.getContext(), view, conversation)) {
                RongIM.getInstance().startConversation(view.getContext(), conversation.getConversationType(),
                        conversation.getConversationTargetId(), conversation.getUIConversationTitle());
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            return listener != null && listener.onConversationLongClick(view.getContext(), view, adapter.getItem(position));
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalStore.addListener(refresher);
        refresh();
    }

    @Override
    public void onPause() {
        LocalStore.removeListener(refresher);
        super.onPause();
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        List<UIConversation> rows = new ArrayList<>();
        List<Conversation> conversations = RongIMClient.getInstance().getConversationList();
        if (conversations != null) {
            for (Conversation conversation : conversations) {
                if (!types.isEmpty() && !types.contains(conversation.getConversationType())) {
                    continue;
                }
                UserInfo info = RongIM.getInstance().getUserInfo(conversation.getTargetId());
                String title = info != null && info.getName() != null && !info.getName().isEmpty()
                        ? info.getName() : conversation.getTargetId();
                rows.add(new UIConversation(conversation, title));
            }
        }
        adapter.setConversations(rows);
    }
}
