/*
 * Shows the personal-center page and fills it with the user's profile fetched from the server.
 * initData starts the user-info request, inflates the layout and calls initMyViews. initMyViews
 * switches between logged-in and logged-out views using the LOGINSTATE preference and wires each
 * entry row. When the response arrives, parseUserInfo stores the withdraw-password value and calls
 * initMyUserData to show the name and masked phone. The tickets, wallet and invitation entries
 * check login state on every click and send logged-out users to Login.
 */
package com.zallavia.client.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvabex.client.utils.CommonUtils;
import com.zalvabex.client.utils.Utils;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BasePager;
import com.zallavia.client.enteractivity.Config;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.httpprams.BaseRequestParams;
import com.zallavia.client.model.UserInfoModel;
import com.zallavia.client.net.NetUtils;
import com.zallavia.client.processactivity.AboutUs;
import com.zallavia.client.processactivity.BuyerCenterTickets;
import com.zallavia.client.processactivity.InvitationPager;
import com.zallavia.client.processactivity.MyWalletPage;
import com.zallavia.client.processactivity.ResetUserInfo;
import com.zallavia.client.processactivity.TipResponse;
import com.zallavia.client.view.LoadingDialog;

public class PersonelPager extends BasePager {
	private Button loginButton;
	private TextView titleTextView;
	private ImageButton personCaveButton;

	private TextView userNameText;
	private TextView phoneText;
	private UserInfoModel userInfoData;
	private View personalCeterView;
	
	/**
	 * Supplies the user-info endpoint URL passed to NetUtils.
	 */
	private ApiInfo jniApiInfo = ApiInfo.getInstance();
	/**
	 * Withdraw-password value from the last parsed response. It is null until parseUserInfo
	 * succeeds and is handed on to MyWalletPage.
	 */
	private String isPassWD;

	private LoadingDialog myLoadingdialog;
	private RelativeLayout resetRelativeLayout;
	private RelativeLayout personcenter_aboutus;
	private RelativeLayout peronalcenter_tips;

	public PersonelPager(Activity activity) {
		super((androidx.fragment.app.FragmentActivity) activity);
	}

	@Override
	public void initData(boolean isShow) {
		System.out.println("初始化个人中心数据....");
		// The request starts before the views are inflated. initMyUserData returns without changes
		// while any view or the data is still null.
		getUserInfoFromSer(isShow);
		personalCeterView = View.inflate(mActivity, R.layout.personalcenter,
				null);

		// findViewById
		titleTextView = (TextView) personalCeterView
				.findViewById(R.id.personalcenter_titlenologin);
		loginButton = (Button) personalCeterView
				.findViewById(R.id.personalcenter_login);
		personCaveButton = (ImageButton) personalCeterView
				.findViewById(R.id.personalcenter_image);
		userNameText = (TextView) personalCeterView
				.findViewById(R.id.personalcenter_name);
		phoneText = (TextView) personalCeterView
				.findViewById(R.id.personalcenter_phone);
		resetRelativeLayout = (RelativeLayout) personalCeterView
				.findViewById(R.id.personalcenter_rlout);
		personcenter_aboutus = (RelativeLayout) personalCeterView
				.findViewById(R.id.personcenter_aboutus);
		peronalcenter_tips=(RelativeLayout) personalCeterView
				.findViewById(R.id.peronalcenter_tips);
		personcenter_aboutus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity,AboutUs.class));
			}
		});
		Utils.fixScreen(0, 90, resetRelativeLayout, mActivity, true, false);

		Utils.fixScreen(60, 60, personCaveButton, mActivity, false, false);

		initMyViews();

		// The page becomes visible only once added to the inherited mainLayout.
		mainLayout.addView(personalCeterView);
	}

	/**
	 * 设置页面显示
	 */
	public void initMyViews() {
		// Login state is read once here, so visibility and the reset-row listener reflect the
		// state at call time; call initMyViews again to refresh them after it changes.
		if (getCurrentLoginState()) {
			personCaveButton.setVisibility(View.VISIBLE);
			userNameText.setVisibility(View.VISIBLE);
			phoneText.setVisibility(View.VISIBLE);
			
			titleTextView.setVisibility(View.INVISIBLE);
			loginButton.setVisibility(View.INVISIBLE);
			
			resetRelativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mActivity.startActivity(new Intent(mActivity,ResetUserInfo.class));
				}
			});

		} else {
			personCaveButton.setVisibility(View.INVISIBLE);
			userNameText.setVisibility(View.INVISIBLE);
			phoneText.setVisibility(View.INVISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.VISIBLE);
			// Logged out: the reset row gets no listener and is made unclickable.
			resetRelativeLayout.setClickable(false);
			personalCeterView.findViewById(R.id.personalcenter_login)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.i("MSG", "onclick1");
							jumpToLogin();
						}
					});
		}

		// These handlers re-check login state on each click, so they follow state changes made
		// after the views were set up.
		personalCeterView.findViewById(R.id.personalcenter_myorder)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("MSG", "onclick");
						if (getCurrentLoginState()) {
							jumpToMyTickets();
						} else {
							jumpToLogin();
						}
					}
				});
		personalCeterView.findViewById(R.id.personalcenter_mywallet_rl)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getCurrentLoginState()) {
							jumpToMywallet();

						} else {
							jumpToLogin();
						}
					}
				});
		peronalcenter_tips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity,TipResponse.class));
			}
		});
		personalCeterView.findViewById(R.id.personalcenter_invitation_rl)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getCurrentLoginState()) {
							jumpToMyInvitation();

						} else {
							jumpToLogin();
						}
					}
				});

	}

	public void choiceNativePrice(View v) {

	}

	protected void jumpToMyInvitation() {
		// 跳转到我的邀请码界面
		mActivity.startActivity(new Intent(mActivity, InvitationPager.class));
	}

	// 初始化页面数据
	public void initMyUserData() {
		// Returns without changes while the views are not inflated or no response has been parsed.
		if (userNameText == null || phoneText == null || userInfoData == null) {
		} else {
			// Gender "1" appends 先生 to the name; any other value, including null, appends 女士. The
			// suffixed name is also saved under USER_NAME when the name is not empty.
			if ("1".equals(userInfoData.getGender())) {
				userNameText.setText(userInfoData.getUser_name() + "先生");
				if(!userInfoData.getUser_name().isEmpty()){
					Config.setString(mActivity,Config.USER_NAME, userInfoData.getUser_name() + "先生");
				}
				personCaveButton.setBackgroundResource(R.drawable.boyxx);
			} else {
				userNameText.setText(userInfoData.getUser_name() + "女士");
				if(!userInfoData.getUser_name().isEmpty()){
					Config.setString(mActivity,Config.USER_NAME, userInfoData.getUser_name() + "女士");
				}
				personCaveButton.setBackgroundResource(R.drawable.girlxx);
			}
			String phonoString = userInfoData.getMobile();
			if (phonoString == null) {
				phonoString = "";
			}
			// Masks the characters after the third: "13812345678" becomes "138****5678". replace
			// clamps the end to the length, so "12345" becomes "123****". Numbers shorter than 3
			// characters are shown unchanged.
			StringBuilder sbBuilder = new StringBuilder(phonoString);
			if (sbBuilder.length() >= 3) {
				sbBuilder.replace(3, 7, "****");
			}
			phoneText.setText(sbBuilder.toString());
		}
	}

	public void jumpToMyTickets() {
		// Repeats the caller's check, so a direct call while logged out does nothing.
		if (getCurrentLoginState()) {
			Intent intent = new Intent(mActivity, BuyerCenterTickets.class);
			mActivity.startActivity(intent);
		}
	}

	public void jumpToMywallet() {
		Intent intent = new Intent(mActivity, MyWalletPage.class);
		// isPassWD is still null here if no user-info response has been parsed.
		intent.putExtra("isPassWD", isPassWD);
		Log.i("MSG", "pp" + isPassWD);
		if (getCurrentLoginState()) {
			mActivity.startActivity(intent);
		}

	}

	public void jumpToLogin() {
		Intent intent = new Intent(mActivity, Login.class);
		// Passes "personal" under ItemDetailJump for Login to read as the origin of the jump.
		intent.putExtra("ItemDetailJump", "personal");
		mActivity.startActivity(intent);
	}

	/**
	 * Logged in only when LOGINSTATE holds exactly Config.ISLOGEIN; a missing value or any other
	 * string counts as logged out. It reads the same preferences file as Config.
	 */
	private boolean getCurrentLoginState() {
		boolean isLogin = false;
		SharedPreferences sp = mActivity.getSharedPreferences(
				Config.KEY_APP_ID, Context.MODE_PRIVATE);
		String str = sp.getString(Config.LOGINSTATE, null);
		if (str != null && str.equals(Config.ISLOGEIN)) {
			Log.i("MSG", "had been login");
			isLogin = true;
		}
		return isLogin;
	}

	public void name() {
	}

	/**
	 * 获取用户信息的信息
	 */
	public void getUserInfoFromSer(final boolean flag) {
		// The dialog exists only when flag is true, so both callbacks dismiss it under the same
		// flag.
		if(flag){
			myLoadingdialog = new LoadingDialog(mActivity,"加载中...");
			myLoadingdialog.show();
		}
		String timString=CommonUtils.getTimeStamps();
		// Only user_id and timestamp feed the sign. The token is added afterwards as a plain field
		// through addOtherParams.
		String[] pramsStrings={"user_id",Config.getString(mActivity, Config.USER_ID),
						"timestamp",timString};
		BaseRequestParams bParams = 
		new BaseRequestParams(pramsStrings);
		bParams.addOtherParams(new String[]{"user_id",Config.getString(mActivity, Config.USER_ID),
				"token",Config.getToken(mActivity)});
		RequestParams prams = bParams.getRequestParams();
		NetUtils.getDataFromServerTwice(HttpRequest.HttpMethod.POST, prams, jniApiInfo.getUSERINFO()
				, new NetUtils.onSuccessHandler() {
			
					@Override
					public void onSuccess(ResponseInfo responString) {
						String result = (String) responString.result;
						Log.i("MSG", "centeruserinfo"+result);
						// A null body skips parsing but still closes the dialog.
						if (result != null) {
							parseUserInfo(result);
						}
						if(flag){
							myLoadingdialog.dismiss();
						}
					}
				}, new NetUtils.onFailureHander() {
					
					@Override
					public void onFaile(String responString) {
						if(flag){
							myLoadingdialog.dismiss();
						}
					}
				}, mActivity);

	}

	/**
	 * 解析用户信息
	 * @param result 返回的json串
	 */
	private void parseUserInfo(String result) {
		try {
			Gson gson = new Gson();
			// The text is trimmed before Gson parses it. Malformed JSON throws and is caught
			// below, leaving the previous userInfoData and isPassWD unchanged.
			userInfoData = gson.fromJson(result.trim(), UserInfoModel.class);
			if (null != userInfoData) {
				isPassWD = userInfoData.getWithdraw_password();
				// Saved under ISSETPASSWD so other screens can read it through Config.
				Config.setString(mActivity, Config.ISSETPASSWD, isPassWD);
				Log.i("MSG", "ipd"+isPassWD);
				initMyUserData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
