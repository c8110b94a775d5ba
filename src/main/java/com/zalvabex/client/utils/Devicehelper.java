/*
 * Returns an ID for the device: the telephony device ID when present, otherwise the MAC address of
 * the current Wi-Fi connection.
 */
package com.zalvabex.client.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class Devicehelper {
	public String getLocaldeviceId(Context _context){
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = tm.getDeviceId();
		Utils.log("device_id" + device_id);
		// An ID that is null, or that becomes empty after trimming, counts as missing and falls
		// back to the MAC address.
		if (device_id == null || device_id.trim().length()==0) {
			device_id = getLocalMacAddress(_context);
		}
		return device_id;
	}
	
	public String getLocalMacAddress(Context context) {
	    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo info = wifi.getConnectionInfo();
	    return info.getMacAddress();
	}

}
