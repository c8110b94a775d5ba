/*
 * Stand-in for Umeng common's com.umeng.commonsdk.listener.OnGetOaidListener, which no registry
 * serves. Receives the device's OAID, or null when the device has none.
 */
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
