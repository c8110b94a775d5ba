/*
 * Stand-in for RongCloud IM 2.x io.rong.imkit.model.UIMessage, which no registry serves: a message
 * as a row of the conversation screen hands it to the message providers.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {
    private final Message message;

    public UIMessage(Message message) {
        this.message = message;
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }
}
