/*
 * Stores a JSON string in the Config string store with its URL as the key, and reads it back by
 * the same URL.
 */
package com.zalvabex.client.utils;

import android.content.Context;

import com.zallavia.client.enteractivity.Config;

public class CacheUtils {
	/**
	 * 将url对应的json存入缓存
	 */
	public static void  setCache(Context context,String netURL,String cacheJson){
		Config.setString(context, netURL, cacheJson);
	}
	
	/**
	 * 依据url获得存储的json
	 */
	public  static String getCache(Context context,String netURL){
		return Config.getString(context, netURL);
	}
}
