/*
 * Holds one lazily created Committer whose saving strategy is fixed when it is built. On
 * Gingerbread and later it saves through EditorApplier; otherwise it calls commit() directly.
 * Callers pass a filled Editor to save, which delegates to that strategy.
 */
package com.microquation.linkedme.android.typed;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * 根据系统版本选择apply或commit来提交SharedPreferences的修改
 */
public final class PrefsEditor {

    public static final class Committer {
        private static Committer instance = null;
        private final EditorStrategy strategy;

        private Committer() {
            // The SDK check runs once, on the first getInstance call, and every later save reuses
            // the same strategy object.
            this.strategy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    ? new ApplyStrategy() : new CommitStrategy();
        }

        public static Committer getInstance() {
            if (instance == null) {
                instance = new Committer();
            }
            return instance;
        }

        public void save(SharedPreferences.Editor editor) {
            strategy.save(editor);
        }

        private static class ApplyStrategy implements EditorStrategy {
            @Override
            public void save(SharedPreferences.Editor editor) {
                EditorApplier.applyEditor(editor);
            }
        }

        private static class CommitStrategy implements EditorStrategy {
            @Override
            public void save(SharedPreferences.Editor editor) {
                editor.commit();
            }
        }

        private interface EditorStrategy {

            void save(SharedPreferences.Editor editor);
        }
    }
}
