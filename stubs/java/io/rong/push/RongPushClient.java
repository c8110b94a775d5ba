/*
 * Stand-in for RongCloud IM 2.x io.rong.push.RongPushClient, which no registry serves. It keeps the
 * push configuration, and sendNotification is the stand-in's push channel: the chat client
 * (RongIMClient.deliverMessage) calls it for an incoming message nobody is looking at, and it
 * broadcasts the message to the app's PushMessageReceiver (the manifest's MESSAGE_ARRIVED action).
 */
package io.rong.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {

    public enum ConversationType {
        NONE("none"),
        PRIVATE("private"),
        CUSTOMER_SERVICE("customer_service"),
        SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The type with this name, in any case; NONE for an unknown one. */
        public static ConversationType fromName(String name) {
            for (ConversationType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    private static PushConfig pushConfig;

    private RongPushClient() {
    }

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
        if (config != null && !config.getEnabledChannels().isEmpty()) {
            Log.i("RongPushClient", "push channels " + config.getEnabledChannels() + " not available here; using "
                    + PushType.RONG);
        }
    }

    public static void sendNotification(Context context, PushNotificationMessage message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        intent.putExtra(PushMessageReceiver.EXTRA_PUSH_TYPE, PushType.RONG.name());
        context.sendBroadcast(intent);
    }
}
