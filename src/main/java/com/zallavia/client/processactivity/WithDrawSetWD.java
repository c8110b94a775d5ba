/*
 * Sets a six-digit withdrawal password. The onPDCommit button validates the two input fields, and
 * submitPassword posts the password to the SETWITHDRAWPASSWD endpoint through AccountService.
 * onPasswordSet then reads the reply. Only a result of "1" sets result code 1 and finishes, and
 * WithDrawPagerWeb reloads its page when this screen returns.
 */
package com.zallavia.client.processactivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import org.json.JSONObject;

public class WithDrawSetWD extends BaseBackActvity {
	private EditText passwordInput;
	private EditText passwordConfirmInput;
	/**
	 * Singleton that supplies the endpoint URL used in submitPassword.
	 */
	private ApiInfo apiInfo = ApiInfo.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_passwd);
		passwordInput = ((EditText) findViewById(R.id.withdraw_passwd));
		passwordConfirmInput = ((EditText) findViewById(R.id.withdraw_passwd_reset));
		RelativeLayout sureLayout = (RelativeLayout) findViewById(R.id.withdraw_rl);
		PrivacyPrefs prefs = PrivacyPrefs.getInstance(this);
		// The push agent is started only after the user has agreed to the privacy terms.
		if (prefs.isPrivacyAgreed()) {
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.onAppStart();
		}
		// Tapping the withdraw_rl layout closes the screen without submitting anything.
		sureLayout.setOnClickListener((View v) -> {
			onBackClicked(v);

		});
	}

	// 点击返回关闭页面
	private void onBackClicked(View v) {
		finish();
	}

	public void onPDCommit(View view) {
		validateAndSubmit();
	}

	/**
	 * 验证输入密码
	 */
	private void validateAndSubmit() {
		// Checks run in order and the first failure shows its toast and stops. "12345" fails the
		// length check whatever the confirmation holds, and "123456" with "123465" reaches the
		// mismatch message. Length is checked only on the first field; the equality check then
		// forces the same length on the second.
		String password = passwordInput.getText().toString();
		String passwordC = passwordConfirmInput.getText().toString();

		if (password.isEmpty()) {
			DialogUtils.showShortToast(this, "请填写密码");
		} else if (password.length() != 6) {
			DialogUtils.showShortToast(this, "请输入6位数密码");
		} else if (passwordC.isEmpty()) {
			DialogUtils.showShortToast(this, "请再次填写");
		} else if (!passwordC.equals(password)) {
			DialogUtils.showShortToast(this, "两次密码不一致");
		} else {
			submitPassword(passwordC);
		}
	}

	private void submitPassword(String password) {
		String timeStamp = SignUtil.currentTimestamp();

		// Each array alternates a name and its value. The user id comes from the "User_Id"
		// preference and the timestamp from SignUtil.
		String[] stringExtra = { "user_id",
				PrefsHelper.getString2(WithDrawSetWD.this, "User_Id"),
				"timestamp", timeStamp };

		RequestParams requestParams = new RequestParams(stringExtra);
		requestParams
				.addParams(new String[] {
						"user_id",
						PrefsHelper
								.getString2(WithDrawSetWD.this, "User_Id"),
						"token", PrefsHelper.getToken(WithDrawSetWD.this),
						"password", password });
		com.lidroid.xutils.http.RequestParams requestMsg = requestParams.getParams();
		// POSTs the built parameters, sending replies to onPasswordSet and errors to showError.
		AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, requestMsg,
				apiInfo.getSETWITHDRAWPASSWD(),
				response -> onPasswordSet(response),
				error -> showError(error));
	}

	/**
	 * 根据返回结果 判断设置二级密码是否成功
	 */
	private void onPasswordSet(ResponseInfo response) {
		// Only result "1" counts as success. A null body shows nothing and leaves the screen
		// open; a parse failure shows a failure message and leaves the screen open.
		Log.i("JSON", "SETPASSWD" + response.result);
		String body = (String) response.result;
		if (body != null) {
			try {
				JSONObject jsonObject = new JSONObject(body);
				String result = jsonObject.optString("result");
				// The error code read from the same body is only appended to the failure toast.
				int errorCode = AccountService.getErrorCode(body);
				if (result.equals("1")) {
					// Code 1 matches RESULT_PASSWORD_SET in WithDrawPagerWeb, and it is set before
					// finish so the caller receives it.
					setResult(1);
					DialogUtils.showShortToast(this, "设置成功请牢记密码");
					finish();
				} else {
					DialogUtils.showShortToast(this, "设置失败请重新设置"
							+ errorCode);

				}
			} catch (Exception e) {
				Log.e("JSON", "SETPASSWD parse failed", e);
				DialogUtils.showShortToast(this, "设置失败请重新设置");
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent records when this screen is shown
		// and hidden.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private static void showError(String error) {

	}
}
