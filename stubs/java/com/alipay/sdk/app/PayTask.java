/*
 * Stand-in for Alipay's com.alipay.sdk.app.PayTask. The served alipaysdk-android 15.8.12 cannot
 * run here: without the Alipay app its pay() falls back to Alipay's H5 cashier, contacting
 * Alipay's servers and then blocking until its own web activity returns. This stand-in pays
 * nothing: pay() answers, in the SDK's result format, status 6002 (network error, not paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Called off the main thread, as the real call must be; answers at once. */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6002};memo={网络连接出错};result={}";
    }
}
