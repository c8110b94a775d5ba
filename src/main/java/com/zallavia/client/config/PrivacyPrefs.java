/*
 * Stores whether the user has agreed to the privacy policy as one boolean in a private
 * SharedPreferences file, reached through a lazily created process-wide singleton;
 * PushInitializer.initPush reads it and does nothing until it is true.
 */
package com.zallavia.client.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyPrefs {

    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_PRIVACY_AGREEMENT = "privacy_agreement";

    private final SharedPreferences prefs;
    /**
     * Volatile so that double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PrivacyPrefs instance;

    private PrivacyPrefs(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the context of the first call is used; later callers get the same instance whatever
     * context they pass.
     */
    public static PrivacyPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (PrivacyPrefs.class) {
                if (instance == null) {
                    instance = new PrivacyPrefs(context);
                }
            }
        }
        return instance;
    }

    public void setPrivacyAgreed(boolean agreed) {
        prefs.edit().putBoolean(KEY_PRIVACY_AGREEMENT, agreed).apply();
    }

    public boolean isPrivacyAgreed() {
        // Defaults to false, so before any write the user counts as not having agreed.
        return prefs.getBoolean(KEY_PRIVACY_AGREEMENT, false);
    }
}
