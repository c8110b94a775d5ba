package com.zallavia.client.config;

import android.content.Context;

import com.zallavia.client.application.Myapplication;

import io.rong.imkit.RongIM;

/**
 * Start-up work of the app in two parts. init runs first in Myapplication.onCreate and needs no
 * consent; initAfterConsent runs what waits for the privacy consent once the user has agreed on
 * the splash screen, in the process that already started without it.
 */
public class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();

    private Context appContext;

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and opens the consent flag with it, so PrivacyPrefs, which
     * keeps the context of its first caller, holds the application context and not an activity.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        PrivacyPrefs.getInstance(appContext);
    }

    /**
     * What Myapplication.onCreate skips without consent: the full push set-up and the chat kit.
     * Does nothing before consent.
     */
    public void initAfterConsent() {
        if (!PrivacyPrefs.getInstance(appContext).isPrivacyAgreed()) {
            return;
        }
        if (PushInitializer.isMainProcess(appContext)) {
            // What Myapplication runs, with the same app key, when consent was given before the start.
            Myapplication.getInstance().initUmeng();
            RongIM.init(appContext, "YOUR_RONG_APP_KEY", true);
        }
    }
}
