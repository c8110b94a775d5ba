/*
 * Receives WeChat callbacks through the Umeng callback activity and leaves the handling of each
 * response to its parent class.
 */
package com.zallavia.client.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

	@Override
	public void onResp(BaseResp resp) {
		super.onResp(resp);
		resp.getType();
	}

}
