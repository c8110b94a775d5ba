/*
 * Stand-in for Umeng push's com.umeng.message.PushAgent, which no registry serves.
 * Registration needs Umeng's push servers (over the ACCS channel), which cannot be reached from
 * here: register reports failure to its callback and the device keeps no registration id, so
 * setAlias reports failure too. The handlers the app installs are kept for incoming messages.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private String registrationId = "";
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private int displayNotificationNumber;
    private int notificationPlaySound;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        Log.d(TAG, "app start");
    }

    public void register(IUmengRegisterCallback callback) {
        Log.i(TAG, "register: push server unreachable");
        if (callback != null) {
            callback.onFailure("-1", "push server unreachable, no device token");
        }
    }

    /** The device token from a successful registration, or "" when the device is not registered. */
    public String getRegistrationId() {
        return registrationId;
    }

    public void setAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        if (callBack != null) {
            callBack.onMessage(false, registrationId.isEmpty() ? "device not registered" : "push server unreachable");
        }
    }

    public void setDisplayNotificationNumber(int number) {
        this.displayNotificationNumber = number;
    }

    public void setNotificationPlaySound(int mode) {
        this.notificationPlaySound = mode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }
}
