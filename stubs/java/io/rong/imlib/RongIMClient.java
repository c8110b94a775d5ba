/*
 * Stand-in for RongCloud IM 2.x io.rong.imlib.RongIMClient, which no registry serves. The chat
 * server can't be had here, so this client keeps everything in the process (see
 * model/LocalStore): connecting with a token makes the token's user the connected user; a sent
 * message is stored in the sender's conversation and, for a private conversation, carried (encoded
 * and rebuilt) into the recipient's conversation as an unread message. deliverMessage is the door
 * through which a message from elsewhere (a system account, another user) comes in; it tells the
 * receive listener and, when nobody looks at that conversation, raises a push notification.
 *
 * Token format: "<prefix>-<user id>[-<anything>]", e.g. "rong-42" or the stand-in server's
 * "standin-42-1a2b3c"; the user id is the second dash-separated part.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalStore;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    public enum ErrorCode {
        NOT_INIT,
        NOT_CONNECTED,
        PARAMETER_ERROR,
        MESSAGE_TYPE_NOT_REGISTERED
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            CONNECTING,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT,
            NETWORK_UNAVAILABLE
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public interface OnReceiveMessageListener {
        /** Returns true when the listener has dealt with the message (no notification then). */
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess gets the connected user's id. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static Context context;
    private static OnReceiveMessageListener receiveListener;

    private volatile String currentUserId;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    /** Shared live locations: conversation key, then user id, then {latitude, longitude}. */
    private final Map<String, Map<String, double[]>> realTimeLocations = new HashMap<>();

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The user id a token names, or null when the token is not of the stand-in's form. */
    static String userIdOf(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.trim().split("-");
        return parts.length >= 2 && !parts[1].isEmpty() ? parts[1] : null;
    }

    public static void connect(String token, final ConnectCallback callback) {
        if (context == null) {
            post(() -> callback.onError(ErrorCode.NOT_INIT));
            return;
        }
        final String userId = userIdOf(token);
        if (userId == null) {
            post(callback::onTokenIncorrect);
            return;
        }
        INSTANCE.currentUserId = userId;
        INSTANCE.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
        LocalStore.notifyChanged();
        post(() -> callback.onSuccess(userId));
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** The connected user's id, null when not connected. */
    public String getCurrentUserId() {
        return status == ConnectionStatusListener.ConnectionStatus.CONNECTED ? currentUserId : null;
    }

    public void disconnect() {
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        LocalStore.setOpenConversation(null, null);
        LocalStore.notifyChanged();
    }

    public void logout() {
        disconnect();
        currentUserId = null;
    }

    /** The connected user's conversations, latest first; null when not connected. */
    public List<Conversation> getConversationList() {
        String me = getCurrentUserId();
        return me == null ? null : LocalStore.getConversations(me);
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        String me = getCurrentUserId();
        return me != null && type != null && targetId != null && LocalStore.remove(me, type, targetId);
    }

    /** The connected user's messages with targetId, oldest first, at most count of the latest. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        String me = getCurrentUserId();
        if (me == null || type == null || targetId == null) {
            return null;
        }
        List<Message> messages = LocalStore.getMessages(me, type, targetId);
        return messages.subList(Math.max(0, messages.size() - count), messages.size());
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        String me = getCurrentUserId();
        return me != null && type != null && targetId != null && LocalStore.clearUnread(me, type, targetId);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, final SendMessageCallback callback) {
        String me = getCurrentUserId();
        ErrorCode error = null;
        if (me == null) {
            error = ErrorCode.NOT_CONNECTED;
        } else if (type == null || TextUtils.isEmpty(targetId) || content == null) {
            error = ErrorCode.PARAMETER_ERROR;
        } else if (!LocalStore.isRegistered(content)) {
            error = ErrorCode.MESSAGE_TYPE_NOT_REGISTERED;
        }
        if (error != null) {
            final ErrorCode failure = error;
            if (callback != null) {
                post(() -> callback.onError(-1, failure));
            }
            return;
        }
        final Message message = LocalStore.add(me, type, targetId, me, Message.MessageDirection.SEND, content, true);
        if (type == Conversation.ConversationType.PRIVATE && !targetId.equals(me)) {
            deliverMessage(targetId, type, me, content, pushContent);
        }
        if (callback != null) {
            post(() -> callback.onSuccess(message.getMessageId()));
        }
    }

    /**
     * A message for toUserId from senderUserId arrives in their conversation (the sender is the
     * conversation's target). The content goes through encoding and decoding as on the wire. If
     * toUserId is the connected user, the receive listener hears of it, and unless that listener
     * deals with it or the conversation is on screen, a push notification is raised with
     * pushContent (or the text of a text message).
     */
    public void deliverMessage(String toUserId, final Conversation.ConversationType type, final String senderUserId,
                               MessageContent content, String pushContent) {
        final MessageContent received = LocalStore.transfer(content);
        if (received == null || TextUtils.isEmpty(toUserId) || type == null || TextUtils.isEmpty(senderUserId)) {
            return;
        }
        LocalStore.putUserInfo(received.getUserInfo());
        final boolean forMe = toUserId.equals(getCurrentUserId());
        final boolean onScreen = forMe && LocalStore.isOpen(type, senderUserId);
        final Message message = LocalStore.add(toUserId, type, senderUserId, senderUserId, Message.MessageDirection.RECEIVE,
                received, onScreen);
        if (!forMe) {
            return;
        }
        final String text = pushContent != null ? pushContent
                : received instanceof TextMessage ? ((TextMessage) received).getContent() : "";
        post(() -> {
            OnReceiveMessageListener listener = receiveListener;
            boolean handled = listener != null && listener.onReceived(message, 0);
            if (!handled && !onScreen && context != null) {
                io.rong.imlib.model.UserInfo sender = LocalStore.getUserInfo(senderUserId);
                String name = sender != null && !TextUtils.isEmpty(sender.getName()) ? sender.getName() : senderUserId;
                RongPushClient.sendNotification(context, new PushNotificationMessage(String.valueOf(message.getMessageId()),
                        RongPushClient.ConversationType.fromName(type.getName()), senderUserId, name, name, text));
            }
        });
    }

    private static String locationKey(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    /** Starts sharing live locations in the conversation; the connected user takes part. */
    public void startRealTimeLocation(Conversation.ConversationType type, String targetId) {
        joinRealTimeLocation(type, targetId);
    }

    public synchronized void joinRealTimeLocation(Conversation.ConversationType type, String targetId) {
        String me = getCurrentUserId();
        if (me == null || type == null || targetId == null) {
            return;
        }
        Map<String, double[]> shared = realTimeLocations.get(locationKey(type, targetId));
        if (shared == null) {
            shared = new HashMap<>();
            realTimeLocations.put(locationKey(type, targetId), shared);
        }
        if (!shared.containsKey(me)) {
            shared.put(me, null);
        }
    }

    /** Records the connected user's position in a conversation whose live location they share. */
    public synchronized void updateRealTimeLocationStatus(Conversation.ConversationType type, String targetId,
                                                          double latitude, double longitude) {
        String me = getCurrentUserId();
        Map<String, double[]> shared = type == null ? null : realTimeLocations.get(locationKey(type, targetId));
        if (me != null && shared != null && shared.containsKey(me)) {
            shared.put(me, new double[]{latitude, longitude});
        }
    }
}
