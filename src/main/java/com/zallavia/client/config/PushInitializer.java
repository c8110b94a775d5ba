/*
 * Sets up push messaging in two stages. preInit configures the push connection client and
 * pre-initializes Umeng regardless of consent. initPush then, only once PrivacyPrefs reports
 * agreement, completes Umeng init, installs the message and click handlers on the PushAgent,
 * registers the device and binds the stored user ID as an alias. preInit calls initPush itself
 * only outside the main process, so in the main process initPush has to be called separately, and
 * calling it again after consent is what completes the setup.
 */
package com.zallavia.client.config;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.zallavia.client.enteractivity.PrefsHelper;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushInitializer {

    private static final String LOG_TAG = PushInitializer.class.getSimpleName();

    public static void preInit(Context context) {
        try {
            // Uses the Umeng key prefixed with "umeng:" and the tag "default", and points the
            // registration layer at the same tag; any exception is printed and swallowed so the
            // Umeng pre-init below still runs.
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            builder.setAppKey("umeng:" + AppKeys.UMENG_APP_KEY);
            builder.setAppSecret(AppKeys.UMENG_APP_SECRET);
            builder.setTag("default");
            ACCSClient.init(context, builder.build());
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (Exception e) {
            e.printStackTrace();
        }

        UMConfigure.preInit(context, AppKeys.UMENG_APP_KEY, AppKeys.UMENG_CHANNEL);

        // Non-main processes go straight on to initPush, which still stops there if consent is
        // missing.
        if (!isMainProcess(context)) {
            initPush(context);
        }
    }

    public static void initPush(Context context) {
        // Without consent nothing below runs, not even the full Umeng init.
        if (!PrivacyPrefs.getInstance(context).isPrivacyAgreed()) {
            return;
        }

        // Full Umeng init is done here, after consent, in any process preInit calls it from; the
        // vendor channels below only in the main process.
        UMConfigure.init(context, AppKeys.UMENG_APP_KEY, AppKeys.UMENG_CHANNEL,
                UMConfigure.DEVICE_TYPE_PHONE, AppKeys.UMENG_MESSAGE_SECRET);

        final PushAgent pushAgent = PushAgent.getInstance(context);

        // setupPushHandlers fetches the PushAgent for the same context and attaches its handlers
        // before registration starts.
        setupPushHandlers(context);

        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(LOG_TAG, "deviceToken --> " + deviceToken);
                // On success the user ID stored under PrefsHelper.USER_ID becomes an alias of type
                // "uid"; the outcome is only logged.
                pushAgent.setAlias(PrefsHelper.getString2(context, PrefsHelper.USER_ID), "uid", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean success, String message) {
                        Log.i(LOG_TAG, "setAlias " + success + " msg:" + message);
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // A failed registration is only logged; nothing here retries it.
                Log.e(LOG_TAG, "register failure：--> code:" + errorCode + ",desc:" + errorMsg);
            }
        });

        if (isMainProcess(context)) {
            registerVendorChannels(context);
        }
    }

    private static void registerVendorChannels(Context context) {
        MiPushRegistar.register(context, AppKeys.XIAOMI_APP_ID, AppKeys.XIAOMI_APP_KEY);
        // HuaWeiRegister takes an Application, so the application context is cast to one.
        HuaWeiRegister.register((Application) context.getApplicationContext());
        VivoRegister.register(context);
    }

    public static boolean isMainProcess(Context context) {
        // preInit and initPush both branch on this result.
        return UMUtils.isMainProgress(context);
    }

    private static void setupPushHandlers(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);

        pushAgent.setDisplayNotificationNumber(0);

        // Both overrides call super first, so default handling of notification and custom messages
        // is kept and only a log of the raw message is added.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
                Log.i(LOG_TAG, "notification receiver:" + msg.getRaw().toString());
            }

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                super.dealWithCustomMessage(context, msg);
                Log.i(LOG_TAG, "custom receiver:" + msg.getRaw().toString());
            }
        };
        pushAgent.setMessageHandler(messageHandler);

        // Each click override likewise runs the default action through super and then logs the raw
        // message.
        UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                Log.i(LOG_TAG, "click openActivity: " + msg.getRaw().toString());
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                Log.i(LOG_TAG, "click launchApp: " + msg.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
                Log.i(LOG_TAG, "click dismissNotification: " + msg.getRaw().toString());
            }
        };
        pushAgent.setNotificationClickHandler(clickHandler);
    }
}
