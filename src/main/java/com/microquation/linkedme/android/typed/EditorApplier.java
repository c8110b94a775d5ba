/*
 * Helper for PrefsEditor's apply strategy: it saves with apply(), which writes to disk
 * asynchronously, rather than the blocking commit().
 */
package com.microquation.linkedme.android.typed;

import android.content.SharedPreferences;

/**
 * 以apply()提交Editor的修改
 */
class EditorApplier {
    public static void applyEditor(SharedPreferences.Editor editor) {
        try {
            editor.apply();
        } catch (AbstractMethodError unused) {
            // Editor不支持apply()时退回commit()
            editor.commit();
        }
    }
}
