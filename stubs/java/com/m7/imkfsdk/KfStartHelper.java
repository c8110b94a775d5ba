/*
 * Stand-in for the 7moor customer-service SDK's com.m7.imkfsdk.KfStartHelper, which no registry
 * serves. The real helper connects to 7moor's chat server and then opens its chat screen; that
 * server cannot be reached from here, so initSdkChat tells the user, as the SDK does when its
 * connection fails, and opens nothing.
 */
package com.m7.imkfsdk;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

public class KfStartHelper {

    private final Activity activity;

    public KfStartHelper(Activity activity) {
        this.activity = activity;
    }

    public void initSdkChat(String accessKey, String userName, String userId) {
        String message = TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(userId)
                ? "客服初始化失败：缺少接入号或用户信息"
                : "客服连接失败，请稍后再试";
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
