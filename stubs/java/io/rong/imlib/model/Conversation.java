/*
 * Stand-in for RongCloud IM 2.x io.rong.imlib.model.Conversation, which no registry serves. A
 * conversation of the connected user with one target (a user, or a system account), as kept by
 * the stand-in's store (LocalStore): its messages and unread count. The latest message gives the
 * sender, time and content; the names and portrait come from the cached user info.
 */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public enum ConversationType {
        NONE(0, "none"),
        PRIVATE(1, "private"),
        CUSTOMER_SERVICE(2, "customer_service"),
        SYSTEM(3, "system");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The type with this value, NONE for an unknown one. */
        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }

        /** The type with this name, in any case (the kit's URIs carry it in lower case); null if none. */
        public static ConversationType fromName(String name) {
            for (ConversationType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    final List<Message> messages = new ArrayList<>();
    int unreadMessageCount;

    Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    /** A copy that later changes of the store do not touch. */
    Conversation snapshot() {
        Conversation copy = new Conversation(conversationType, targetId);
        copy.messages.addAll(messages);
        copy.unreadMessageCount = unreadMessageCount;
        return copy;
    }

    private Message latest() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public MessageContent getLatestMessage() {
        Message latest = latest();
        return latest == null ? null : latest.getContent();
    }

    public long getReceivedTime() {
        Message latest = latest();
        return latest == null ? 0 : latest.getReceivedTime();
    }

    public String getSenderUserId() {
        Message latest = latest();
        return latest == null ? null : latest.getSenderUserId();
    }

    public String getSenderUserName() {
        UserInfo info = LocalStore.getUserInfo(getSenderUserId());
        return info == null ? null : info.getName();
    }

    public String getConversationTitle() {
        UserInfo info = LocalStore.getUserInfo(targetId);
        return info == null ? null : info.getName();
    }

    public String getPortraitUrl() {
        UserInfo info = LocalStore.getUserInfo(targetId);
        return info == null || info.getPortraitUri() == null ? null : info.getPortraitUri().toString();
    }
}
