/*
 * Stand-in for RongCloud IM 2.x io.rong.imkit.RongExtension, which no registry serves: the input bar
 * under a conversation, built in code: a text field, a send button that sends a TextMessage, and,
 * when the app has set a RongIM.LocationProvider, a location button (the location plugin) that asks
 * that provider for a place and sends the LocationMessage it hands back.
 */
package io.rong.imkit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

/**
 * Only a text field, a send button and a location button are built here, while the real
 * RongExtension also offers emoticons, voice input and a plugin board.
 */
public class RongExtension extends LinearLayout {
    private final EditText input;
    private final Button locationButton;
    private Conversation.ConversationType conversationType;
    private String targetId;

    public RongExtension(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> sendText());
        addView(sendButton);
        locationButton = new Button(context);
        locationButton.setText("位置");
        locationButton.setOnClickListener(v -> startLocation());
        addView(locationButton);
    }

    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        locationButton.setVisibility(RongIM.getLocationProvider() != null ? VISIBLE : GONE);
    }

    private void sendText() {
        final String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        RongIM.getInstance().sendMessage(conversationType, targetId, TextMessage.obtain(text), null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        input.setText("");
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        Log.w("RongExtension", "text not sent: " + errorCode);
                    }
                });
    }

    private void startLocation() {
        RongIM.LocationProvider provider = RongIM.getLocationProvider();
        if (provider == null) {
            return;
        }
        provider.onStartLocation(getContext(), new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                RongIM.getInstance().sendMessage(conversationType, targetId, message, null, null, null);
            }

            @Override
            public void onFailure(String message) {
                Log.w("RongExtension", "no location: " + message);
            }
        });
    }
}
