/*
 * Reads the integer error_code field of a JSON reply; eventHandler prints a sign-failure message
 * when that code is 2000.
 */
package com.zalvabex.client.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对返回结果中的错误码统一处理
 */
public class ErrorCodeHandler  {
	public void eventHandler(String reString,Context ctx){
		int errorCode = getErrorCode(reString);
		/**
		 * 错误2000表示http请求的时候用于验证的sign出现问题
		 */
		if (errorCode==2000) {
			System.out.println("error:2000"+"sign_failed");
		 }
	}
	
	  /**
	   * 在返回结果中获取错误代码
	   * @param result  返回json
	   * @return 错误代码，解析失败时为0
	   */
	  public static int getErrorCode(String result){
		  int existCode = 0;
		  JSONObject jsonObject = null;
		// Invalid JSON, or an error_code that is missing or not an integer, is caught and returns
		// 0, so callers cannot tell it from a reply that sent 0.
		try {
			jsonObject = new JSONObject(result);
			existCode = Integer.valueOf(new JSONObject(result).getInt("error_code"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		  return existCode ; 
	  }
}
