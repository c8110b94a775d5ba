/*
 * Stand-in for RongCloud IM 2.x io.rong.push.notification.PushNotificationMessage, which no
 * registry serves: what a push notification says about the message behind it (its id, the
 * conversation, the sender and the text to show).
 */
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.push.RongPushClient;

/**
 * Carries only six of the SDK class's fields. The SDK's PushNotificationMessage also offers things
 * such as a push title, object name, push data and extra, which have no counterpart in this stub.
 */
public class PushNotificationMessage implements Parcelable {
    private final String pushId;
    private final RongPushClient.ConversationType conversationType;
    private final String targetId;
    private final String targetUserName;
    private final String senderName;
    private final String pushContent;

    public PushNotificationMessage(String pushId, RongPushClient.ConversationType conversationType, String targetId,
                                   String targetUserName, String senderName, String pushContent) {
        this.pushId = pushId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.targetUserName = targetUserName;
        this.senderName = senderName;
        this.pushContent = pushContent;
    }

    public String getPushId() {
        return pushId;
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getPushContent() {
        return pushContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushId);
        dest.writeString(conversationType.name());
        dest.writeString(targetId);
        dest.writeString(targetUserName);
        dest.writeString(senderName);
        dest.writeString(pushContent);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel in) {
            return new PushNotificationMessage(in.readString(), RongPushClient.ConversationType.valueOf(in.readString()),
                    in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
