/*
 * Classifies the current connection as WIFI, MOBILE or NONE from the connectivity manager's states
 * for the Wi-Fi and mobile network types.
 */
package com.zallavia.client.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkMonitor {

    private Context context;
    private State mobileState = null;

    public NetworkMonitor(Context context) {this.context = context;}

    public enum NetworkType { WIFI, MOBILE, NONE}

    ;

    /**
     * A connected Wi-Fi network always wins. MOBILE is returned only when Wi-Fi is not connected
     * and mobile is connected; every other combination gives NONE.
     */
    public NetworkType getNetworkType() {
        ConnectivityManager connectivityManager;
        NetworkInfo activeNetInfo;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetInfo = connectivityManager.getActiveNetworkInfo();
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State wifiState = wifiInfo != null ? wifiInfo.getState() : State.DISCONNECTED;
        // If the mobile lookup throws, mobileState keeps the value from an earlier call, or null
        // on the first call, in which case only the Wi-Fi branch can decide.
        try {mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();} catch (Exception e) {}
        if (wifiState != null && mobileState != null && State.CONNECTED != wifiState && State.CONNECTED == mobileState) return NetworkType.MOBILE;
        else if (wifiState != null && mobileState != null && State.CONNECTED != wifiState && State.CONNECTED != mobileState) return NetworkType.NONE;
        else if (State.CONNECTED == wifiState) return NetworkType.WIFI;
        else return NetworkType.NONE;
    }
}
