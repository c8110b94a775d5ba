/*
 * Hosts the withdrawal web page in BaseWebView. initViews loads a withdraw URL built from the
 * stored user code and token, and the detail button opens a records URL of the same form in
 * URLPager. When the page passes an app URL containing "settingcipher", WithDrawSetWD is started
 * for a result, and the web view reloads once that screen returns.
 */
package com.zallavia.client.processactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.base.BaseWebView;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.utils.DialogUtils;

public class WithDrawPagerWeb extends BaseWebView {
	/**
	 * The request code is matched in onActivityResult. RESULT_PASSWORD_SET equals the code
	 * WithDrawSetWD passes to setResult on success.
	 */
	private static final int REQUEST_SET_PASSWORD = 1;
	private static final int RESULT_PASSWORD_SET = 1;
	String passWordFlag;

	@Override
	public void initViews() {
		String user_code = PrefsHelper.getString2(this, "user_code");
		String token = PrefsHelper.getToken(this);
		passWordFlag = getIntent().getStringExtra("isPassWD");
		Log.d("MSG", "isPassWD" + passWordFlag);
		// The toast appears only when the extra is present but empty; a missing extra shows
		// nothing.
		if (passWordFlag != null) {
			if (passWordFlag.isEmpty()) {
				DialogUtils.showShortToast(this, "您还未设置体现密码");
			}
		}
		RelativeLayout linearLayout_back = (RelativeLayout) findViewById(R.id.invitation_rl);
		TextView Tv = (TextView) findViewById(R.id.invitationlay_title);
		setPageTitle("提现");
		linearLayout_back.setOnClickListener((View v) -> {
			finishActivity(v);
		});

		// User code and token are appended to the query without encoding.
		setUrl("https://m.ticketing.example/user/withdraw/?" + "u=" + user_code + "&t="
				+ token + "&p=2");
		getDetailButton().setVisibility(View.VISIBLE);
		getDetailButton().setOnClickListener((View v) -> {
			openWithdrawRecords(v);

		});
	}

	private void finishActivity(View v) {
		finish();
	}

	// 提现记录
	private void openWithdrawRecords(View v) {
		// 获取个人信息
		String user_code = PrefsHelper.getString2(this, "user_code");
		String token = PrefsHelper.getToken(this);

		Intent i = new Intent(this, URLPager.class);
		String userPostUrl = "https://m.ticketing.example/user/withdraw-list/?" + "u="
				+ user_code + "&t=" + token + "&p=2";
		String title = "提现记录";
		i.putExtra("title", title);
		i.putExtra("URL", userPostUrl);
		startActivity(i);
	}

	@Override
	public void handleAppUrl(String appUrl) {
		// Empty URLs and URLs without "settingcipher" are ignored.
		if (!TextUtils.isEmpty(appUrl)) {
			if (appUrl.contains("settingcipher")) {// 设置二级密码
				openSetPassword();
			}
		}

	}

	public String shareToChannel(String appUrl) {
		if (TextUtils.isEmpty(appUrl)) {
			return null;
		}
		String protocol = "ypiao://";
		String channel = null;
		if (appUrl.contains(protocol)) {
			String[] split = appUrl.split("ypiao://");
			if (split.length > 1 && !split[1].isEmpty()) {
				channel = split[1];
			}
		}
		return channel;
	}

	private void initTitleView() {
		CustomDialog.Builder dailog = new CustomDialog.Builder(this);
		dailog.setMessage("   您还未设置支付密码!");
		dailog.setNegativeButton("取消",
				(DialogInterface dialog, int which) -> {
					onCancelClicked(dialog, which);
				});
		dailog.setPositiveButton(
				"去设置",
				(DialogInterface dialog, int which) -> {
					onSetPasswordClicked(dialog, which);

				});
		CustomDialog d = dailog.create();
		d.show();

	}

	private void onCancelClicked(DialogInterface dialog, int which) {
		dialog.dismiss();
		finish();
	}

	private void onSetPasswordClicked(DialogInterface dialog, int which) {
		openSetPassword();
		dialog.dismiss();
	}

	private void openSetPassword() {
		Intent i = new Intent(this, WithDrawSetWD.class);
		startActivityForResult(i, REQUEST_SET_PASSWORD);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The page reloads for any result code, so a cancelled password screen also refreshes it.
		if (requestCode == REQUEST_SET_PASSWORD) {
			if (resultCode == RESULT_PASSWORD_SET) {
				// 重新加载页面
				getWebView().reload();
			} else {
				getWebView().reload();
			}
		}
	}

}
