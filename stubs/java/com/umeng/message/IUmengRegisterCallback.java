/*
 * Stand-in for Umeng push's com.umeng.message.IUmengRegisterCallback, which no registry serves.
 * Receives the outcome of PushAgent.register.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDesc);
}
