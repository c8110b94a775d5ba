/*
 * Registers the app's WeChat app id with the WeChat SDK each time this receiver gets a broadcast,
 * using a new API instance and the id held by the shared ApiInfo.
 */
package com.zallavia.client.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zallavia.client.api.ApiInfo;

public class AppRegister extends BroadcastReceiver {

	private ApiInfo apiInfo;
	
	public AppRegister() {
		super();
		apiInfo = ApiInfo.getInstance();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// 将该app注册到微信
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(apiInfo.getAPPID());
	}
}
