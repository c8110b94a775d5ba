/*
 * Builds the signature string for request parameters and gives the current Unix time in seconds.
 */
package com.zalvabex.client.utils;

import com.zallavia.client.api.ApiInfo;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class CommonUtils {
	/**
	 * 按key升序排序参数，拼接参数值并附加签名key
	 */
	public static String sortPrams(String[] prams){
		ApiInfo  jnApiInfo  = ApiInfo.getInstance();	
		
		/**
		 * step 1,用treemap给参数排序
		 */
		TreeMap<String, String> map = new  TreeMap<String, String>();
		if (prams != null) {
			// The array alternates key and value, so each pass reads two entries; a repeated key
			// keeps its last value. For example {"timestamp","100","ticket_id","7"} sorts to
			// ticket_id, timestamp and yields "7#100#" followed by the sign key. A null array
			// returns null.
			for (int i = 0; i < prams.length; i++) {
				
				String key = prams[i];
				i++;
				String value = prams[i];
				
				map.put(key, value);
			}
			
			/**
			 * step2,将参数值以#连接
			 */
			StringBuilder stringBuilder = new StringBuilder();
			Set<String> keyset = map.keySet();
			Iterator<String> iterator = keyset.iterator();
			while (iterator.hasNext()) {
				
				String key = iterator.next();
				String value = map.get(key);
				stringBuilder.append(value+"#");
				
			}
			stringBuilder.append(jnApiInfo.getKEYSIGN());
		
			return stringBuilder.toString();
			}
		return null;
	}
	public static String getTimeStamps(){
		/**
		 * timestamp
		 */
		Long tsLong = System.currentTimeMillis()/1000;
	
		String ts = tsLong.toString();
		
		return ts;
	}
	
	public static long getTimeStampsLong(){
		/**
		 * timestamp
		 */
		Long tsLong = System.currentTimeMillis()/1000;
	
		return tsLong;
	}
}
