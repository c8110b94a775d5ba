/*
 * Builds the xUtils request body for a signed API call. The constructor adds timestamp, platform
 * and an MD5 sign of the sorted pramsStrings. Later calls append plain fields or files, and
 * getRequestParams returns that same object for sending.
 */
package com.zallavia.client.httpprams;

import com.lidroid.xutils.http.RequestParams;
import com.zalvabex.client.utils.CommonUtils;
import com.zalvabex.client.utils.MD5Tool;
import com.zallavia.client.enteractivity.Config;

import java.io.File;

/**
 * 基本RequestParams 
 */
public class BaseRequestParams {
	private RequestParams prams = null;
	
	public BaseRequestParams(String[] pramsStrings)
	{
		prams = new RequestParams();
		prams.addBodyParameter("timestamp", CommonUtils.getTimeStamps());
		prams.addBodyParameter("platform", Config.PLATFORM);
		prams.addBodyParameter("sign", MD5Tool.md5(CommonUtils.sortPrams(pramsStrings)));
	}
	
	public void addOtherParams(String[] paramStrings)
	{
		// paramStrings alternates key, value; with an odd length, reading paramStrings[i+1] for
		// the last key throws.
		for (int i = 0; i < paramStrings.length; i+=2) {
			String key = paramStrings[i];
			String value = paramStrings[i+1];
			prams.addBodyParameter(key,value);
		}
	}
	
	public void addFileUploadParams(String key,File f){
		prams.addBodyParameter(key, f);
	}
	
	public RequestParams getRequestParams(){
		return prams;
	}
	
}
