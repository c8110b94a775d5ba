/*
 * Collects identifiers for the current device. getDeviceId tries the telephony device id, then the
 * Wi-Fi MAC, and lets a non-empty value from PrefsHelper.getString2 override both.
 * getDeviceInfoJson builds a JSON string with a "mac" read from the kernel's network address files
 * and a "device_id" taken from the telephony id, that address, or ANDROID_ID, in that order. It
 * calls hasPhoneStatePermission to decide whether the telephony id may be read.
 */
package com.zallavia.client.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONObject;

import com.zallavia.client.enteractivity.PrefsHelper;

public class DeviceInfo {

	public String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strDeviceId = null;
		try {
			// Any exception here, such as a SecurityException, jumps to the catch, which returns
			// the stored value instead.
			strDeviceId = tm.getDeviceId();
			CommonHelper.logInfo("device_id" + strDeviceId);
			if (strDeviceId == null || strDeviceId.trim().length() == 0) {
				strDeviceId = getMacFromWifi(context);// 获取wifimac地址
			}
			String strID = PrefsHelper.getString2(context, "");
			if (!TextUtils.isEmpty(strID))
				strDeviceId = strID;
			
			return strDeviceId;
		} catch (Exception ex) {
			ex.printStackTrace();
			return PrefsHelper.getString2(context, "");
		}
	}

	private String getMacFromWifi(Context context) {
		// The WifiManager is taken from the application context.
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		String wifiMAC = wm.getConnectionInfo().getMacAddress();
		return wifiMAC;
	}

	public static String getDeviceInfoJson(Context context) {
		JSONObject json = new JSONObject();
		try {

			String wifiMac = null;
			String mac = null;
			// Both readers are declared here so the finally block below can close them.
			FileReader fstream = null;
			BufferedReader in = null;
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (hasPhoneStatePermission(context)) {
				try {
					// The variable named wifiMac first holds the telephony device id; a
					// SecurityException leaves it null.
					wifiMac = tm.getDeviceId();
				} catch (SecurityException e) {
					// Android 10起普通应用读不到设备号，wifiMac保持为null
				}
			}
			try {
				// Only one file is read: wlan0's, or eth0's only when wlan0's file does not exist.
				fstream = new FileReader("/sys/class/net/wlan0/address");
			} catch (FileNotFoundException fnfe) {
				try {
					fstream = new FileReader("/sys/class/net/eth0/address");
				} catch (FileNotFoundException e) {
					// 两个地址文件都读不到时mac保持为null
				}
			}
			if (fstream != null) {
				try {
					in = new BufferedReader(fstream, 1024);
					// Only the first line of the file is used as the address.
					mac = in.readLine();
				} catch (IOException e) {
					// 读取失败时mac保持为null
				} finally {
					try {
						fstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException communicationObject) {
							communicationObject.printStackTrace();
						}
					}
				}
			}
			// Android's JSONObject.put removes the key when the value is null, so an unreadable
			// address leaves "mac" out of the output.
			json.put("mac", mac);
			if (TextUtils.isEmpty(wifiMac)) {
				wifiMac = mac;
			}
			// ANDROID_ID is used only when neither the device id nor the file address is
			// non-empty.
			if (TextUtils.isEmpty(wifiMac)) {
				wifiMac = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", wifiMac);
			return json.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached only when building the JSON throws.
		return null;
	}

	private static boolean hasPhoneStatePermission(Context context) {
		int version = Build.VERSION.SDK_INT;

		// From API 23 the permission is checked at run time through checkSelfPermission, called
		// here by reflection; any reflection failure counts as not granted.
		if (version >= 23) {
			try {
				Class<?> clazz = Class.forName("android.content.Context");
				Method method = clazz.getMethod("checkSelfPermission",
						java.lang.String.class);
				int rest = (Integer) method.invoke(context,
						Manifest.permission.READ_PHONE_STATE);

				if (rest == PackageManager.PERMISSION_GRANTED) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		} else {
			// Below API 23 the install-time grant reported by PackageManager decides.
			PackageManager pm = context.getPackageManager();
			boolean permission = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(Manifest.permission.READ_PHONE_STATE,
							context.getPackageName()));
			if (permission) {
				return true;
			} else {
				return false;
			}
		}
	}

}
