/*
 * Stand-in for Umeng share's com.umeng.socialize.UMShareAPI, which no registry serves.
 * Keeps the share that ShareAction handed to another app and, when that app returns
 * (onActivityResult with the share's request code), tells the share's listener: RESULT_OK is
 * onResult, anything else onCancel. release() forgets a pending share.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** Request code of the activity a share is handed to. */
    static final int REQUEST_CODE = 0x5EA2;

    private static UMShareAPI instance;

    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingListener;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    synchronized void expectResult(SHARE_MEDIA platform, UMShareListener listener) {
        pendingPlatform = platform;
        pendingListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        SHARE_MEDIA platform;
        UMShareListener listener;
        synchronized (this) {
            platform = pendingPlatform;
            listener = pendingListener;
            pendingPlatform = null;
            pendingListener = null;
        }
        if (listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(platform);
        } else {
            listener.onCancel(platform);
        }
    }

    /**
     * WeChat's answer to the pending WeChat or Moments share: error code 0 is done, -2 (the user
     * went back) cancelled, anything else failed.
     */
    public void onWeixinResp(int errCode, String errStr) {
        SHARE_MEDIA platform;
        UMShareListener listener;
        synchronized (this) {
            if (pendingPlatform != SHARE_MEDIA.WEIXIN && pendingPlatform != SHARE_MEDIA.WEIXIN_CIRCLE) {
                return;
            }
            platform = pendingPlatform;
            listener = pendingListener;
            pendingPlatform = null;
            pendingListener = null;
        }
        if (listener == null) {
            return;
        }
        if (errCode == 0) {
            listener.onResult(platform);
        } else if (errCode == -2) {
            listener.onCancel(platform);
        } else {
            listener.onError(platform, new Throwable("错误码：" + errCode + " 错误信息：" + errStr));
        }
    }

    public synchronized void release() {
        pendingPlatform = null;
        pendingListener = null;
    }
}
