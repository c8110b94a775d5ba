/*
 * Stand-in for Umeng share's com.umeng.socialize.UMShareListener, which no registry serves.
 * Receives the outcome of ShareAction.share on the main thread. (onStart has a default body
 * because some of the app's listeners, written for an older version, do not implement it.)
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    default void onStart(SHARE_MEDIA platform) {
    }

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
