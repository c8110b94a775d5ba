/*
 * Activity that starts a WeChat payment and receives its result. onCreate reads the intent extras
 * and picks a path: a password dialog for balance payment, a direct ticket payment request, or an
 * account top-up. Server replies are parsed into the shared payReq, which payWxApi sends to
 * WeChat, while wxApi routes WeChat's callback intents to onResp. onResp turns the payment error
 * code into the activity result and finishes. Several server failure paths show a toast and finish
 * instead.
 */
package com.zallavia.client.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.MyEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	PayReq payReq;


	/**
	 * Passes the intents received in onCreate and onNewIntent to the SDK, which delivers WeChat
	 * responses to onResp.
	 */
	private IWXAPI wxApi;

	private String timeStamp;
	private String result;
	private String sign;
	private String prepayId;
	private String partnerId;
	private String packageValue;
	private String nonceStr;
	private String appId;
	private LoadingDialog loadingDialog;

	private String payType;
	private String payFromBalance;
	private String orderId;
	private String couponId;

	private String chargeAmount;
	private String payCashArg;
	private ApiInfo apiInfo;
	private AlertDialog payDialog;
	/**
	 * A separate SDK instance, used only to register the app id and send payReq.
	 */
	IWXAPI payWxApi;
	public WXPayEntryActivity() {
		super();
		apiInfo = ApiInfo.getInstance();
	}

	/**
	 * readIntentExtras overwrites this value, so it is null when the "payfree" extra is missing.
	 */
	private String payFree = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		wxApi = WXAPIFactory.createWXAPI(this, apiInfo.getAPPID());
		wxApi.handleIntent(getIntent(), this);
		
		
		payWxApi = WXAPIFactory.createWXAPI(this, apiInfo.getAPPID());
		readIntentExtras();
		registerWxApp();
		// payReq is created before any request starts, because the response handlers fill it in
		// place.
		payReq = new PayReq();

		// A "charge_mount" extra marks this launch as a top-up, even when it holds an empty
		// string.
		boolean isChargeAmount = chargeAmount != null;

		// Only the BuyTicketPager and PersonalPager pages can pay an order; any other saved page
		// goes to requestCharge. Example: on PersonalPager with no charge amount and arg_paycash
		// "30", the password dialog opens. The same launch without arg_paycash calls requestPrePay
		// with an empty password.
		if (PrefsHelper.getString2(this, "ViewPagerName").equals("BuyTicketPager")||PrefsHelper.getString2(this, "ViewPagerName").equals("PersonalPager")) {
			if (!isChargeAmount) {
				if (!TextUtils.isEmpty(payCashArg))
					showPasswordDialog(payCashArg);
				else
					requestPrePay("");
			}

			else
				requestCharge();

		} else {
			requestCharge();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent pointing at the newest intent when WeChat returns to this
		// running instance.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5 为微信支付结果的回调类型
		if (5 == resp.getType()) {
			ProgressBar progressBar = (ProgressBar) this
					.findViewById(R.id.progressBar1);
			// findViewById returns null when the layout has no such view, so the lookup is checked
			// before use.
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}

			Intent intent = getIntent();
			if (resp.errCode == 0) {
				// 支付成功的结果码
				setResult(1193046);

			} else {
				// Any errCode other than 0 is returned to the caller as the result code itself.
				setResult(resp.errCode);
			}
			// The activity finishes only for payment callbacks; other response types leave it
			// open.
			finish();

		}
	}
	
	private void registerWxApp() {
		payWxApi.registerApp(apiInfo.getAPPID());
	}

	private void sendPayRequest() {
		registerWxApp();
		payWxApi.sendReq(payReq);
	}

	/**
	 * Each extra is null when absent. chargeAmount and payCashArg decide the branch taken in
	 * onCreate.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		payFromBalance = intent.getStringExtra("pay_from_balance");
		payType = intent.getStringExtra("pay_type");
		chargeAmount = intent.getStringExtra("charge_mount");
		payFree = intent.getStringExtra("payfree");
		orderId = intent.getStringExtra("order_id");
		couponId = intent.getStringExtra("coupon_id");
		payCashArg = intent.getStringExtra("arg_paycash");

	}

	/** 请求订单充值 */
	protected void requestPrePay(String password) {
		// This loading dialog is dismissed by onPrePayResponse or by onRequestFailed.
		loadingDialog = new LoadingDialog(this, "正在加载...");
		loadingDialog.show();

		SignUtil.currentTimestamp();
		String[] params = { "order_id", orderId, "timestamp",
				SignUtil.currentTimestamp() };
		RequestParams field = new RequestParams(params);
		// Names and values alternate in this array. The pay_password pair carries the dialog
		// entry, or an empty string on the path without a password.
		field.addParams(new String[] { "user_id", PrefsHelper.getString2(this, "User_Id"),
				"token", PrefsHelper.getToken(this), "order_id", orderId,
				"pay_from_balance", payFromBalance, "pay_type",
				payType, payFree, couponId,"pay_password", password });
		com.lidroid.xutils.http.RequestParams fRequest = field.getParams();
		AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, fRequest,
				apiInfo.getPAYTICKET(), this::onPrePayResponse,
				this::onRequestFailed, this);
	}

	private void onPrePayResponse(ResponseInfo response) {
		// The reply is parsed by handleChargeResult, which also handles password and server
		// errors. The loading dialog is dismissed afterwards whatever the outcome, including a
		// null body.
		if (response.result != null)
			handleChargeResult((String) response.result);
		
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	
	}
	private void onRequestFailed(String message) {
		finish();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	
	}


	/** 请求订单充值 */
	protected void requestCharge() {

		SignUtil.currentTimestamp();
		String[] params = { "user_id", PrefsHelper.getString2(this, "User_Id"),
				"timestamp", SignUtil.currentTimestamp() };
		RequestParams field = new RequestParams(params);

		// pay_type and amount come straight from the intent extras.
		field.addParams(new String[] { "user_id", PrefsHelper.getString2(this, "User_Id"),
				"token", PrefsHelper.getToken(this), "pay_type", payType,
				"amount", chargeAmount });
		com.lidroid.xutils.http.RequestParams fRequest = field.getParams();
		// A failed top-up shows an error and ends the activity without setting a result.
		AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, fRequest,
				apiInfo.getCHARGE(), this::onChargeResponse,
				this::onChargeFailed,
				this );
	}

	/**
	 * Top-up replies go to handlePrePayResult, which does no error-code handling and does not
	 * finish when the payment fails.
	 */
	private void onChargeResponse(ResponseInfo response) {
		if (response.result != null)
			handlePrePayResult((String) response.result);
	}

	/**
	 * Needs result "1" and all seven WeChat fields. getString throws for any missing key, so an
	 * incomplete reply sends nothing and only prints a stack trace.
	 */
	private void handlePrePayResult(String chargeResult) {
		try {
			JSONObject jsonObject = new JSONObject(chargeResult);
			result = jsonObject.getString("result");
			if (result.equals("1")) {
				appId = jsonObject.getString("appid");
				nonceStr = jsonObject.getString("noncestr");
				packageValue = jsonObject.getString("package");
				partnerId = jsonObject.getString("partnerid");
				prepayId = jsonObject.getString("prepayid");
				timeStamp = jsonObject.getString("timestamp");
				sign = jsonObject.getString("sign");
				payReq.appId = appId;
				payReq.nonceStr = nonceStr;
				payReq.packageValue = packageValue;
				payReq.partnerId = partnerId;
				payReq.prepayId = prepayId;
				payReq.timeStamp = timeStamp;
				payReq.sign = sign;
				sendPayRequest();
			} else {
				// The activity stays open after this toast.
				DialogUtils.showShortToast(this, "支付未成功");
			}

		} catch (JSONException e) {

			e.printStackTrace();

		}
	}
	
	private void handleChargeResult(String chargeResult) {
		try {
			JSONObject jsonObject = new JSONObject(chargeResult);
			// optString gives an empty string when result is missing, so that case reaches the
			// error-message branch instead of throwing.
			result = jsonObject.optString("result");
			// The branches are checked in order: result "1" first, then error code 3002, then
			// result "0". Example: {"result":"0"} with error code 3002 shows the password toast,
			// not the generic one.
			int errCode = AccountService.getErrorCode(chargeResult);
			if (result.equals("1")) {
				appId = jsonObject.getString("appid");
				nonceStr = jsonObject.getString("noncestr");
				packageValue = jsonObject.getString("package");
				partnerId = jsonObject.getString("partnerid");
				prepayId = jsonObject.getString("prepayid");
				timeStamp = jsonObject.getString("timestamp");
				sign = jsonObject.getString("sign");
				payReq.appId = appId;
				payReq.nonceStr = nonceStr;
				payReq.packageValue = packageValue;
				payReq.partnerId = partnerId;
				payReq.prepayId = prepayId;
				payReq.timeStamp = timeStamp;
				payReq.sign = sign;
				sendPayRequest();
				
			} else if (errCode == 3002) {
				finish();
				DialogUtils.showShortToast(this, "支付密码错误!");
			}else if (result.equals("0")) {
				finish();
				DialogUtils.showShortToast(this, "支付出错！");
			}
			else {
				// Any other outcome, including a missing result, shows the error message that
				// AccountService extracts from the reply.
				finish();
				DialogUtils.showShortToast(this, AccountService.getErrorMessage(chargeResult));
			}
			// This runs after every branch that does not throw, so the password dialog closes on
			// success as well as on error.
			if (payDialog != null && payDialog.isShowing()) {
					payDialog.dismiss();
			}
			
		} catch (JSONException e) {

			e.printStackTrace();

		}
	}



	private void onChargeFailed(String message) {
		finish();
		DialogUtils.showShortToast(this, "支付出错！");
	}

	/**
	 * Umeng session tracking works in pairs: onResume starts a session and onPause ends it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 显示输入密码的dialog
	 */
	private void showPasswordDialog(String arg) {
		payDialog = new AlertDialog.Builder(this,3).create();
		View v = View.inflate(this, R.layout.inputwithdrawview,null);
		ImageButton ib_close = (ImageButton) v.findViewById(R.id.ib_close_showinput);
		ib_close.setOnClickListener(this::onDialogClose);
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		TextView tv_alert = (TextView) v.findViewById(R.id.tv_cashalert);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_passwdtoasttitle);
		TextView tv_cash = (TextView) v.findViewById(R.id.tv_alertcash);
		tv_title.setText("余额支付");
		tv_content.setText("支付金额: ");
		tv_alert.setText("请输入支付密码，验证并支付");
		// The amount is shown as passed in, followed by 元; for example, arg "25.00" becomes
		// "25.00元".
		tv_cash.setText(String.format("%s元",arg));
		
		payDialog.setView(v, 0, 0, 0, 0);
		final MyEditText mEditText = (MyEditText) v.findViewById(R.id.myeditText);
		showKeyboard(mEditText.getFisrEditText(), this);
		// The keyboard is requested a second time after 500 ms from the Timer's own thread, after
		// the immediate showKeyboard call.
		new Timer().schedule(new TimerTask() {
			public void run() {
				InputMethodManager ims = (InputMethodManager) mEditText
						.getFisrEditText().getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				ims.showSoftInput(mEditText.getFisrEditText(), 0);
			}
		}, 500);
		// Each entry event from MyEditText runs onPasswordEntered, which does not use position or
		// content.
		mEditText.setOnEditTextListener((position, content) -> onPasswordEntered(mEditText, position, content));
		if (!payDialog.isShowing()) {
			payDialog.show();
		}
	}
	
	/**
	 * Closing the dialog finishes without calling setResult, so the caller receives the default
	 * cancelled result.
	 */
	private void onDialogClose(View v){
		if (payDialog.isShowing()) {
			payDialog.dismiss();
		}
		finish();
	}
	private void onPasswordEntered(MyEditText mEditText, int position, String content){
		// Reads the whole entered number from the widget, not from the event content. Any
		// non-empty value starts a new requestPrePay, which opens its own loading dialog.
		String passwd = mEditText.getEditNumber();
		if (!TextUtils.isEmpty(passwd)) {
			requestPrePay(passwd);
			
		} else {
			DialogUtils.showShortToast(this,"密码不正确");
		}
	}

	 public void showKeyboard(EditText editText, Context mContext) {
		   // 调用系统输入法
		   InputMethodManager inputManager = (InputMethodManager) mContext
		     .getSystemService(Context.INPUT_METHOD_SERVICE);
		   inputManager.showSoftInput(editText, 0x02);
	    // After the plain show request, the keyboard is forced visible with toggleSoftInput.
	    inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		 }

	/**
	 * Requests coming from WeChat are accepted and ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}
}
