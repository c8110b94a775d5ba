/*
 * Part of the RongCloud IM 2.x stand-in (no counterpart in the library; the chat server and the
 * client's database can't be had here). The process-wide, in-memory store of the chat: for each
 * user, the conversations with their messages and unread counts; the cached user info; the message
 * types by tag, so a message can be carried to its recipient the way the wire would carry it
 * (encoded, then rebuilt from the bytes); and which conversation is on screen. Listeners hear of
 * every change on the main thread.
 */
package io.rong.imlib.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.MessageTag;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalStore {
    private static final Map<String, Map<String, Conversation>> CONVERSATIONS = new HashMap<>();
    private static final Map<String, UserInfo> USERS = new HashMap<>();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();
    private static String openConversation;
    private static int nextMessageId = 1;

    static {
        registerType(TextMessage.class);
        registerType(ImageMessage.class);
        registerType(LocationMessage.class);
    }

    private LocalStore() {
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    public static synchronized void registerType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        TYPES.put(tag != null ? tag.value() : type.getName(), type);
    }

    private static MessageTag tagOf(MessageContent content) {
        return content.getClass().getAnnotation(MessageTag.class);
    }

    public static synchronized boolean isRegistered(MessageContent content) {
        MessageTag tag = tagOf(content);
        return TYPES.get(tag != null ? tag.value() : content.getClass().getName()) == content.getClass();
    }

    /**
     * The content as its recipient gets it: encoded, then rebuilt by the registered type's
     * constructor taking the bytes. Null when the type is not registered or can't be rebuilt.
     */
    public static MessageContent transfer(MessageContent content) {
        Class<? extends MessageContent> type;
        synchronized (LocalStore.class) {
            MessageTag tag = tagOf(content);
            type = TYPES.get(tag != null ? tag.value() : content.getClass().getName());
        }
        if (type == null) {
            return null;
        }
        try {
            Constructor<? extends MessageContent> decode = type.getDeclaredConstructor(byte[].class);
            decode.setAccessible(true);
            MessageContent copy = decode.newInstance((Object) content.encode());
            copy.setUserInfo(content.getUserInfo());
            return copy;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Adds a message to the owner's conversation with targetId, unless the type's tag says it is
     * not kept. A received message of a counted type that is not read at once raises the unread
     * count.
     */
    public static Message add(String owner, Conversation.ConversationType type, String targetId, String senderUserId,
                              Message.MessageDirection direction, MessageContent content, boolean read) {
        Message message;
        synchronized (LocalStore.class) {
            MessageTag tag = tagOf(content);
            int flag = tag != null ? tag.flag() : MessageTag.ISCOUNTED;
            message = new Message(nextMessageId++, senderUserId, direction, content, System.currentTimeMillis());
            if ((flag & MessageTag.ISPERSISTED) != 0) {
                Map<String, Conversation> own = CONVERSATIONS.get(owner);
                if (own == null) {
                    own = new LinkedHashMap<>();
                    CONVERSATIONS.put(owner, own);
                }
                Conversation conversation = own.get(key(type, targetId));
                if (conversation == null) {
                    conversation = new Conversation(type, targetId);
                    own.put(key(type, targetId), conversation);
                }
                conversation.messages.add(message);
                if (direction == Message.MessageDirection.RECEIVE && (flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED && !read) {
                    conversation.unreadMessageCount++;
                }
            }
        }
        notifyChanged();
        return message;
    }

    /** The owner's conversations, latest first. */
    public static synchronized List<Conversation> getConversations(String owner) {
        List<Conversation> list = new ArrayList<>();
        Map<String, Conversation> own = CONVERSATIONS.get(owner);
        if (own != null) {
            for (Conversation conversation : own.values()) {
                list.add(conversation.snapshot());
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getReceivedTime(), a.getReceivedTime()));
        return list;
    }

    public static synchronized List<Message> getMessages(String owner, Conversation.ConversationType type, String targetId) {
        Map<String, Conversation> own = CONVERSATIONS.get(owner);
        Conversation conversation = own == null ? null : own.get(key(type, targetId));
        return conversation == null ? new ArrayList<>() : new ArrayList<>(conversation.messages);
    }

    public static boolean remove(String owner, Conversation.ConversationType type, String targetId) {
        boolean removed;
        synchronized (LocalStore.class) {
            Map<String, Conversation> own = CONVERSATIONS.get(owner);
            removed = own != null && own.remove(key(type, targetId)) != null;
        }
        if (removed) {
            notifyChanged();
        }
        return removed;
    }

    public static boolean clearUnread(String owner, Conversation.ConversationType type, String targetId) {
        boolean cleared = false;
        synchronized (LocalStore.class) {
            Map<String, Conversation> own = CONVERSATIONS.get(owner);
            Conversation conversation = own == null ? null : own.get(key(type, targetId));
            if (conversation != null && conversation.unreadMessageCount > 0) {
                conversation.unreadMessageCount = 0;
                cleared = true;
            }
        }
        if (cleared) {
            notifyChanged();
        }
        return cleared;
    }

    /** The owner's unread messages in conversations of the given types. */
    public static synchronized int getUnreadCount(String owner, Conversation.ConversationType... types) {
        int count = 0;
        Map<String, Conversation> own = CONVERSATIONS.get(owner);
        if (own != null) {
            List<Conversation.ConversationType> wanted = Arrays.asList(types);
            for (Conversation conversation : own.values()) {
                if (wanted.contains(conversation.getConversationType())) {
                    count += conversation.unreadMessageCount;
                }
            }
        }
        return count;
    }

    /** Marks the conversation on screen (null for none); its incoming messages are read at once. */
    public static synchronized void setOpenConversation(Conversation.ConversationType type, String targetId) {
        openConversation = type == null || targetId == null ? null : key(type, targetId);
    }

    public static synchronized boolean isOpen(Conversation.ConversationType type, String targetId) {
        return key(type, targetId).equals(openConversation);
    }

    public static synchronized UserInfo getUserInfo(String userId) {
        return userId == null ? null : USERS.get(userId);
    }

    public static void putUserInfo(UserInfo info) {
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return;
        }
        synchronized (LocalStore.class) {
            UserInfo old = USERS.get(info.getUserId());
            if (old != null && TextUtils.equals(old.getName(), info.getName())
                    && String.valueOf(old.getPortraitUri()).equals(String.valueOf(info.getPortraitUri()))) {
                return;
            }
            USERS.put(info.getUserId(), info);
        }
        notifyChanged();
    }

    public static void addListener(Runnable listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(Runnable listener) {
        LISTENERS.remove(listener);
    }

    /** Runs every listener on the main thread. */
    public static void notifyChanged() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable listener : LISTENERS) {
                listener.run();
            }
        });
    }
}
