/*
 * Stand-in for RongCloud IM 2.x io.rong.push.notification.PushMessageReceiver, which no registry
 * serves: the broadcast receiver the app extends (recevier/DemoNotifactionReceiver) to handle push
 * notifications. It reads the message from the broadcast that RongPushClient.sendNotification
 * sends and hands it to onNotificationMessageArrived, or, for a clicked notification, to
 * onNotificationMessageClicked; when that one returns false, the conversation is opened.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_PUSH_TYPE = "pushType";

    public abstract boolean onNotificationMessageArrived(Context context, PushType type, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType type, PushNotificationMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
        if (message == null || intent.getAction() == null) {
            return;
        }
        String typeName = intent.getStringExtra(EXTRA_PUSH_TYPE);
        PushType type = typeName == null ? PushType.RONG : PushType.valueOf(typeName);
        if (intent.getAction().endsWith("MESSAGE_ARRIVED")) {
            onNotificationMessageArrived(context, type, message);
        } else if (intent.getAction().endsWith("MESSAGE_CLICKED") && !onNotificationMessageClicked(context, type, message)) {
            Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                    .appendPath(message.getConversationType().getName()).appendQueryParameter("targetId", message.getTargetId())
                    .appendQueryParameter("title", message.getTargetUserName()).build();
            Intent open = new Intent(Intent.ACTION_VIEW, uri);
            open.setPackage(context.getPackageName());
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }
}
