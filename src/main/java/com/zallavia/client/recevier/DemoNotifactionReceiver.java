/*
 * Builds and posts a system notification for each incoming push message instead of relying on the
 * push library's default display. onNotificationMessageArrived packs the conversation details into
 * an Intent for SplashActivity and wraps it in a PendingIntent. It takes the notification's title
 * and text from formatSenderName and formatContent, which swap the codes 360001 and 360002 for
 * fixed labels. The arrival callback returns true and the click callback returns false.
 */
package com.zallavia.client.recevier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import com.zallavia.client.R;
import com.zallavia.client.enteractivity.SplashActivity;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class DemoNotifactionReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType type, PushNotificationMessage msg) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction("android.intent.action.VIEW");

        RongPushClient.ConversationType conversationType = msg.getConversationType();

        Uri uri = Uri.parse("rong://" + RongContext.getInstance().getPackageName())
                .buildUpon().appendPath("conversationlist").build();

        intent.putExtra("isPush", true);
        // The push library's ConversationType and the IM library's ConversationType are separate
        // enums, so they are compared by name. Only SYSTEM conversations get the isSystem extra;
        // for the others it stays absent.
        if (conversationType.getName().equals(Conversation.ConversationType.SYSTEM.getName())){
            intent.putExtra("isSystem", true);
        }
        intent.putExtra("targetUserID",msg.getTargetId());
        intent.putExtra("targetUserName",msg.getTargetUserName());

        intent.setData(uri);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, so its extras are overwritten by the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(RongContext.getInstance())
                .setLargeIcon(getLargeIcon())
                .setSmallIcon(R.drawable.ic_yp_icon)
                .setTicker("您收到一条消息")
                .setContentTitle(formatSenderName(msg.getSenderName()))
                .setContentText(formatContent(msg.getPushContent()))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();

        Log.d("MSG","getPush"+msg.getPushContent());

        NotificationManager notificationManager = (NotificationManager) RongContext.getInstance().getSystemService(RongContext.getInstance().NOTIFICATION_SERVICE);
        // Every message uses notification id 0, so each new push replaces the one already shown
        // instead of stacking.
        notificationManager.notify(0, notification);
        return true;
    }

    /**
     * Every occurrence of 360001 is replaced, and 360002 is checked only when 360001 is absent, so
     * "360001 x" becomes the first label followed by " x". content must be non-null or contains
     * throws.
     */
    public String formatContent(String content){
        String re = content;
        if (content.contains("360001")) {
            re = content.replace("360001", "有票通知");
        }else if (content.contains("360002")){
            re = content.replace("360002", "有票活动");
        }
        Log.d("MSG", "content"+re);
        return re;
    }

    /**
     * Unlike formatContent, this matches only the whole sender name, so "360001x" is returned
     * unchanged; senderName must be non-null.
     */
    public String formatSenderName(String senderName){
        String re = senderName;
        if (senderName.equals("360001")) {
            re = "有票通知";
        }else if (senderName.equals("360002")){
            re = "有票活动";
        }
        return re;

    }

    /**
     * The application icon must load as a BitmapDrawable, otherwise the cast throws before the
     * notification is built.
     */
    private Bitmap getLargeIcon() {
        return ((BitmapDrawable) RongContext.getInstance()
                .getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager())).getBitmap();
    }

    /**
     * Returning false leaves clicks to the push library. Notifications posted above open through
     * their own PendingIntent instead.
     */
    @Override
    public boolean onNotificationMessageClicked(final Context context, PushType type, final PushNotificationMessage msg) {
        return false;
    }
}
