/*
 * Stand-in for RongCloud IM 2.x io.rong.imlib.model.Message, which no registry serves: one message
 * of a conversation as the stand-in's store (LocalStore) keeps it: its id, direction, sender,
 * content and times.
 */
package io.rong.imlib.model;

public class Message {

    public enum MessageDirection {
        SEND,
        RECEIVE
    }

    private final int messageId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageDirection messageDirection;
    private final MessageContent content;
    private final long sentTime;
    private final long receivedTime;

    Message(int messageId, Conversation.ConversationType conversationType, String targetId, String senderUserId,
            MessageDirection messageDirection, MessageContent content, long time) {
        this.messageId = messageId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.messageDirection = messageDirection;
        this.content = content;
        this.sentTime = time;
        this.receivedTime = time;
    }

    public int getMessageId() {
        return messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    /** Extra text sent along with the message; the stand-in's messages carry none, so it is null. */
    public String getExtra() {
        return null;
    }
}
