/*
 * Activity that reads order details from its launching intent, asks the server for WeChat payment
 * parameters, and hands them to the WeChat SDK as a PayReq. requestPrePay posts the order, balance
 * flag, pay type and coupon to the ticket payment endpoint, while requestCharge posts a fixed
 * top-up. Both pass a non-null response body to handlePayResponse. That method fills the payReq
 * created in onCreate, and sendPayRequest registers the app id again before sending it.
 */
package com.zallavia.client.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatDemo extends Activity{

	private String appId;
	private String nonceStr;
	private String packageValue;
	private String partnerId;
	private String prepayId;
	private String timeStamp;
	private String sign;
	private String result;
	private String payFromBalance;
	private String payType;
	private String orderId;
	private String couponId;

	/**
	 * Built at construction with this activity as context and no app id; registerWxApp supplies
	 * the id from ApiInfo before anything is sent.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	private ArrayList<String> pendingList;
	PayReq payReq;
	private ApiInfo apiInfo;
	public WeChatDemo(){
		apiInfo = ApiInfo.getInstance();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weichatdemo);
		readIntentExtras();
		registerWxApp();
		// payReq must exist before handlePayResponse runs, because that method writes into this
		// object rather than creating one.
		payReq = new PayReq();
	}
	
	public void prePay(View view){
	}
	
	private void registerWxApp() {
		wxApi.registerApp(apiInfo.getAPPID());
	}

	private void sendPayRequest() {
		// Registration is repeated right before each send rather than relying on the call made in
		// onCreate.
		registerWxApp();
		wxApi.sendReq(payReq);
	}
	
	/**
	 * getStringExtra returns null for any missing extra, and requestPrePay passes these values to
	 * RequestParams as they are.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		payFromBalance = intent.getStringExtra("pay_from_balance");
		payType = intent.getStringExtra("pay_type");
		orderId = intent.getStringExtra("order_id");
		couponId = intent.getStringExtra("coupon_id");
	}
	
	
	 /** 请求订单充值 */
    protected void requestPrePay() {
    	    SignUtil.currentTimestamp();
    	    // The arrays alternate name and value, so this one holds two pairs: order_id and
    	    // timestamp.
    	    String[] params = {"order_id", orderId, "timestamp", SignUtil.currentTimestamp()};
    	    RequestParams field = new RequestParams(params);
    	    field.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
    	        "token", PrefsHelper.getToken(this),
    	        "order_id", orderId,
    	        "pay_from_balance", payFromBalance,
    	        "pay_type",payType,
    	        "coupon_id", couponId});
    	    com.lidroid.xutils.http.RequestParams fRequest = field.getParams();
    	    // Posts to the ticket payment endpoint. The success listener logs the body and passes
    	    // it on only when it is non-null, and the error listener does nothing with the
    	    // message.
    	    AccountService.requestData(HttpRequest.HttpMethod.POST, fRequest,
    	        apiInfo.getPAYTICKET(), new AccountService.SuccessListener() {
    	          @Override
    	          public void onSuccess(ResponseInfo response) {
    	            Log.i("MSG", "getPrePay_prams" + response.result);
    	              if (response.result != null)
    	            	  handlePayResponse((String)(response.result));
    	          }
    	        }, new AccountService.ErrorListener() {
    	          @Override
    	          public void onFaile(String message) {
    	            
    	          }
    	        });
    	  }
    
    /** 请求订单充值 */
    protected void requestCharge() {

        SignUtil.currentTimestamp();
        String[] params = {"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", SignUtil.currentTimestamp()};
        RequestParams field = new RequestParams(params);
        
        // The top-up uses a fixed pay_type "1" and amount "10", with the user id and token read
        // from preferences.
        field.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
            "token", PrefsHelper.getToken(this),
            "pay_type", "1",
            "amount", "10"});
        com.lidroid.xutils.http.RequestParams fRequest = field.getParams();
        // Uses the same response path as requestPrePay: a non-null body goes to handlePayResponse.
        AccountService.requestData(HttpRequest.HttpMethod.POST, fRequest,
            apiInfo.getCHARGE(), new AccountService.SuccessListener() {
              @Override
              public void onSuccess(ResponseInfo response) {
                  Log.i("MSG", "getCharge" + response.result);
                  if (response.result != null){
                	  handlePayResponse((String)(response.result));
                  }
              }
            }, new AccountService.ErrorListener() {
              @Override
              public void onFaile(String message) {
                
              }
            });
      }
    
    /**
     * Only result "1" leads to a WeChat payment. Every field is read with getString, which throws
     * when a key is absent.
     */
    private void handlePayResponse(String chargeResult) {
        try {
          JSONObject jsonObject = new JSONObject(chargeResult);
          result = jsonObject.getString("result");
          // Example: {"result":"0"} shows the failure toast. {"result":"1"} without "sign" throws
          // at the sign lookup, before payReq is touched, so nothing is sent.
          if (result.equals("1")) {
            appId = jsonObject.getString("appid");
            nonceStr = jsonObject.getString("noncestr");
            packageValue = jsonObject.getString("package");
            partnerId = jsonObject.getString("partnerid");
            prepayId = jsonObject.getString("prepayid");
            timeStamp = jsonObject.getString("timestamp");
            sign = jsonObject.getString("sign");
            Log.i("MSG", "appid" + appId);
            // All seven values are copied into the shared payReq, which is the object
            // sendPayRequest hands to the SDK.
            payReq.appId = appId;
            payReq.nonceStr = nonceStr;
            payReq.packageValue = packageValue;
            payReq.partnerId = partnerId;
            payReq.prepayId = prepayId;
            payReq.timeStamp = timeStamp;
            payReq.sign = sign;
            Log.i("MSG", "appid" + payReq.appId);
            sendPayRequest();
          } else {
            DialogUtils.showShortToast(this, "支付未成功");
          }

        } catch (JSONException e) {

          // Malformed JSON or a missing key ends here with only a stack trace; no toast is shown
          // and no request is sent.
          e.printStackTrace();

        }

      }
}
