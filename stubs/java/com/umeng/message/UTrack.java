/*
 * Stand-in for Umeng push's com.umeng.message.UTrack, which no registry serves. Only its callback
 * interface, used by PushAgent.setAlias, is needed.
 */
package com.umeng.message;

public class UTrack {

    private UTrack() {
    }

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
