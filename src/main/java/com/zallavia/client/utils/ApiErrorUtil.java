/*
 * Reads the integer "error_code" field from a JSON response body; checkSignError prints a message
 * when that code is 2000.
 */
package com.zallavia.client.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorUtil {
	public void checkSignError(String response,Context requestContext){
			int ret = parseErrorCode(response);
			if(ret == 2000){
				System.out.println("error:2000sign_failed");
			}
	}
	/**
	 * Returns 0 when the body is not valid JSON or has no "error_code" that getInt can read as an
	 * int, because the JSONException is caught.
	 */
	public static int parseErrorCode(String response) {
		int error_code = 0;

		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return error_code;
	}
}
