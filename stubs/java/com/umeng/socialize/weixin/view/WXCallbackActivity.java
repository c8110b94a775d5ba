/*
 * Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity, which no
 * registry serves. The activity WeChat returns to (the app's wxapi.WXEntryActivity extends it):
 * it passes WeChat's intent to the served WeChat OpenSDK, which calls onReq/onResp, and closes.
 * onResp hands WeChat's answer to the share that is waiting for it (UMShareAPI.onWeixinResp).
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformConfig.APPIDPlatform weixin = PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN);
        api = WXAPIFactory.createWXAPI(this, weixin == null ? null : weixin.appId, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        UMShareAPI.get(this).onWeixinResp(resp.errCode, resp.errStr);
        finish();
    }
}
