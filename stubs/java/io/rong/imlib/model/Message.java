/*
 * Stand-in for RongCloud IM 2.x io.rong.imlib.model.Message, which no registry serves: one message
 * of a conversation as the stand-in's store (LocalStore) keeps it: its id, direction, sender,
 * content and time.
 */
package io.rong.imlib.model;

public class Message {

    public enum MessageDirection {
        SEND,
        RECEIVE
    }

    private final int messageId;
    private final String senderUserId;
    private final MessageDirection messageDirection;
    private final MessageContent content;
    private final long receivedTime;

    Message(int messageId, String senderUserId, MessageDirection messageDirection, MessageContent content, long time) {
        this.messageId = messageId;
        this.senderUserId = senderUserId;
        this.messageDirection = messageDirection;
        this.content = content;
        this.receivedTime = time;
    }

    public int getMessageId() {
        return messageId;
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

    public long getReceivedTime() {
        return receivedTime;
    }

    /** Extra text sent along with the message; the stand-in's messages carry none, so it is null. */
    public String getExtra() {
        return null;
    }
}
