/*
 * Stand-in for RongCloud IM 2.x io.rong.imkit.RongIM, which no registry serves: the chat kit's
 * entry point. It sets the kit up, connects through RongIMClient (the stand-in's in-process
 * client, see there for the token format), keeps the message providers, the user info and
 * location providers and the behaviour listeners the app registers, opens the app's conversation
 * screen with a rong://<package>/conversation/<type>?targetId=..&title=.. intent (what the app's
 * ConversationActivity reads), and tells the unread-count listeners whenever a count changes.
 * User info is taken from the cache, else asked of the app's UserInfoProvider (and cached when
 * the app asked for that).
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalStore;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface LocationProvider {
        interface LocationCallback {
            void onSuccess(LocationMessage message);

            void onFailure(String message);
        }

        void onStartLocation(Context context, LocationCallback callback);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static LocationProvider locationProvider;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;

    private final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> providers = new LinkedHashMap<>();
    private final Map<OnReceiveUnreadCountChangedListener, Conversation.ConversationType[]> unreadListeners = new LinkedHashMap<>();
    private final Map<OnReceiveUnreadCountChangedListener, Integer> reportedCounts = new LinkedHashMap<>();
    private UserInfo currentUserInfo;
    private boolean messageAttachedUserInfo;

    private RongIM() {
        LocalStore.addListener(this::reportUnreadCounts);
    }

    /**
     * The app key and the enablePush flag are both ignored in this stub, which only sets up the
     * local context and the in-process client, while the real kit uses the app key to reach
     * RongCloud's servers and sets up push when asked.
     */
    public static void init(Context context, String appKey, boolean enablePush) {
        RongContext.init(context);
        RongIMClient.init(context);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * No network is involved in this stub: the token goes straight to the in-process RongIMClient,
     * while the real kit connects to RongCloud's servers with it.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        LocalStore.registerType(type);
    }

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null) {
            synchronized (providers) {
                providers.put(tag.messageContent(), provider);
            }
        }
    }

    /** The provider registered for this message type, or null. */
    @SuppressWarnings("unchecked")
    public IContainerItemProvider.MessageProvider<MessageContent> getMessageProvider(Class<?> type) {
        synchronized (providers) {
            return (IContainerItemProvider.MessageProvider<MessageContent>) providers.get(type);
        }
    }

    /** The registered message types, in registration order. */
    public List<Class<?>> getProvidedTypes() {
        synchronized (providers) {
            return new ArrayList<>(providers.keySet());
        }
    }

    /** The text the conversation list shows for a message: its provider's summary, else a plain text. */
    public CharSequence getContentSummary(MessageContent content) {
        if (content == null) {
            return "";
        }
        IContainerItemProvider.MessageProvider<MessageContent> provider = getMessageProvider(content.getClass());
        if (provider != null) {
            Spannable summary = provider.getContentSummary(content);
            return summary == null ? "" : summary;
        }
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        if (content instanceof LocationMessage) {
            return "[位置] " + ((LocationMessage) content).getPoi();
        }
        if (content instanceof ImageMessage) {
            return "[图片]";
        }
        return "";
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    /**
     * The user's info from the cache; else the app's provider is asked, and what it gives is cached
     * when the app asked for caching. Null when nobody knows the user.
     */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = LocalStore.getUserInfo(userId);
        UserInfoProvider provider = userInfoProvider;
        if (info == null && userId != null && provider != null) {
            info = provider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                LocalStore.putUserInfo(info);
            }
        }
        return info;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        LocalStore.putUserInfo(userInfo);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        LocalStore.putUserInfo(userInfo);
    }

    /** When set, each message sent carries the current user's info, so its recipient knows the sender. */
    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title) {
        if (context == null || conversationType == null || targetId == null || targetId.isEmpty()) {
            throw new IllegalArgumentException();
        }
        String packageName = context.getApplicationInfo().packageName;
        Uri uri = Uri.parse("rong://" + packageName).buildUpon().appendPath("conversation")
                .appendPath(conversationType.getName().toLowerCase()).appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The list is read at once on the calling thread, and only the callback is posted to the main
     * thread. Null from the client, when nobody is connected, becomes NOT_CONNECTED.
     */
    public void getConversationList(final RongIMClient.ResultCallback<List<Conversation>> callback) {
        final List<Conversation> list = RongIMClient.getInstance().getConversationList();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (list == null) {
                callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            } else {
                callback.onSuccess(list);
            }
        });
    }

    /**
     * The removal runs on the calling thread before the callback is posted. Without a connected
     * user, the callback gets NOT_CONNECTED even though the removal was still tried.
     */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   final RongIMClient.ResultCallback<Boolean> callback) {
        final boolean connected = RongIMClient.getInstance().getCurrentUserId() != null;
        final boolean removed = RongIMClient.getInstance().removeConversation(type, targetId);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (connected) {
                    callback.onSuccess(removed);
                } else {
                    callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
                }
            });
        }
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, RongIMClient.SendMessageCallback callback) {
        if (content != null && messageAttachedUserInfo && currentUserInfo != null) {
            content.setUserInfo(currentUserInfo);
        }
        RongIMClient.getInstance().sendMessage(type, targetId, content, pushContent, pushData, callback);
    }

    /**
     * The listener hears the connected user's unread count over the given types now, and again
     * whenever it changes.
     */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        if (listener == null || types == null || types.length == 0) {
            return;
        }
        synchronized (unreadListeners) {
            unreadListeners.put(listener, types);
            reportedCounts.remove(listener);
        }
        LocalStore.notifyChanged();
    }

    private void reportUnreadCounts() {
        String me = RongIMClient.getInstance().getCurrentUserId();
        Map<OnReceiveUnreadCountChangedListener, Integer> changed = new LinkedHashMap<>();
        synchronized (unreadListeners) {
            for (Map.Entry<OnReceiveUnreadCountChangedListener, Conversation.ConversationType[]> entry : unreadListeners.entrySet()) {
                int count = me == null ? 0 : LocalStore.getUnreadCount(me, entry.getValue());
                Integer reported = reportedCounts.get(entry.getKey());
                if (reported == null || reported != count) {
                    reportedCounts.put(entry.getKey(), count);
                    changed.put(entry.getKey(), count);
                }
            }
        }
        for (Map.Entry<OnReceiveUnreadCountChangedListener, Integer> entry : changed.entrySet()) {
            entry.getKey().onMessageIncreased(entry.getValue());
        }
    }
}
