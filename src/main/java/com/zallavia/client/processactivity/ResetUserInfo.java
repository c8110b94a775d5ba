/*
 * Account settings screen: it shows the masked phone number, the user name, the avatar, the cache
 * size and whether a withdrawal password exists, and sends each settings row to its own screen.
 * The avatar comes from a local file path kept in preferences, or else from a signed server
 * request that Glide loads. Logging out runs through onCommit, or through prepareLogout followed
 * by finishLogout and performLogout on a worker thread. Either way it reads three first-run
 * markers before wiping all preferences, writes them back as "none", deletes the stored UserInfoDB
 * rows, logs out of RongIM and closes the screen. The marker flags are instance fields so the read
 * step and the restore step can run in separate methods.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.enteractivity.UserListActivity;
import com.zallavia.client.model.UserInfoDB;
import com.zallavia.client.push.PushClientProvider;
import com.zallavia.client.resetactivity.UserResetAddress;
import com.zallavia.client.resetactivity.UserResetPassWD;
import com.zallavia.client.utils.BitmapHelper;
import com.zallavia.client.utils.CacheManager;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.AvatarImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;

public class ResetUserInfo extends BaseBackActvity implements View.OnClickListener {


	private Button mobileButton, isSetButton;

	private RelativeLayout passwdLayout;
	private RelativeLayout addressLayout;
	private RelativeLayout usersLayout;
	private RelativeLayout withdrawPasswdLayout;
	private AvatarImageView avatarImage;

	Bitmap bitmap = null;
	int width = 0;
	int height = 0;
	/**
	 * Supplies the server base URL and the avatar path used by loadAvatarFromServer.
	 */
	ApiInfo apiInfo = ApiInfo.getInstance();
	/**
	 * Each flag records that its preference marker existed before clearAll; the code only ever
	 * sets these flags to true and never resets them.
	 */
	private boolean firstShowFlag = false;
	private boolean firstLogoFlag = false;
	private boolean firstShowDetailFlag = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccountreset);

		avatarImage = (AvatarImageView) findViewById(R.id.headImage);
		mobileButton = (Button) findViewById(R.id.tv_mobile);
		isSetButton = (Button) findViewById(R.id.btn_isset);

		// Push start-up runs only after the user has accepted the privacy terms.
		if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
			PushAgent.getInstance(this).onAppStart();

		}

		String mobile = PrefsHelper.getString2(this, "phonenumber");

		if (mobile != null) {
			StringBuilder sb = new StringBuilder(mobile);
			// Masks characters 3 to 6, for example 13812345678 becomes 138****5678.
			sb = sb.replace(3, 7, "****");
			mobileButton.setText(sb.toString());
		}
		loadAvatar();
		avatarImage
				.setAfterCropListener((Bitmap bitmap) -> {
					ResetUserInfo.onAvatarCropped(bitmap);
				});


		initViews();

		String ispay = PrefsHelper.getString2(ResetUserInfo.this,
                "payPassWD");

		// A non-empty payPassWD marks the button as set; an empty value leaves the layout's text
		// unchanged.
		if (ispay != null) {
			if (!ispay.isEmpty()) {
				isSetButton.setText("已设置");
			}
		} else {
			new Thread(ResetUserInfo::placeholderTask);
		}
	}

	private static void onAvatarCropped(android.graphics.Bitmap bitmap) {}

	private static void placeholderTask() {}

	/**
	 * Prefers the image file at the path stored under "avatar"; when no path is stored or the file
	 * no longer exists, it asks the server instead.
	 */
	public void loadAvatar() {
		String storedPath = PrefsHelper.getString2(this,
				"avatar");
		if (storedPath != null) {
			File file = new File(storedPath);
			if (file.exists()) {
				Uri uriForFile = Uri
						.fromFile(file);
				Bitmap mBitmap = BitmapHelper.getBitmapFromUri(uriForFile,
						this);
				avatarImage.setImageBitmap(mBitmap);
			} else {
				loadAvatarFromServer();
			}
		} else {
			loadAvatarFromServer();
		}
	}

	/**
	 * The signature covers only user_id and timestamp, and the URL carries the same timestamp
	 * value that was signed, giving a query such as
	 * user_id=42&platform=2&sign=<encoded>&timestamp=<ts>.
	 */
	public void loadAvatarFromServer() {
		String timestamp = SignUtil.currentTimestamp();
        String[] signParams = new String[] {
                "user_id", PrefsHelper
                .getString2(this,
                        "User_Id"), "timestamp",
                timestamp};
		String signature = SignUtil.sign(
				signParams);

		String lastUrl = apiInfo.getServerurl()
				+ apiInfo.getRONGIMAGE() + "?"
				+ "user_id="
				+ PrefsHelper
				.getString2(this,
						"User_Id") + "&"
				+ "platform=2" + "&" + "sign="
				+ SignUtils.encode(signature) + "&"
				+ "timestamp=" + timestamp;
		Glide.with(this).load(lastUrl)
				.into(avatarImage);
	}

	/**
	 * The markers are read before clearAll because clearAll erases them. firstshow and
	 * firstshowdetail are kept whenever they are present, even when empty, while first_logo is
	 * kept only when it is non-empty.
	 */
	public void onCommit(View commit) {
		String first_show = PrefsHelper.getString2(
				ResetUserInfo.this, "firstshow");

		String first_showDetail = PrefsHelper
				.getString2(ResetUserInfo.this,
						"firstshowdetail");

		String first_logo = PrefsHelper.getString2(
				ResetUserInfo.this, "first_logo");

		if (first_show != null) {
			this.firstShowFlag = true;
		}

		if (first_showDetail != null) {
			this.firstShowDetailFlag = true;
		}

		if (!TextUtils.isEmpty(first_logo)) {
			this.firstLogoFlag = true;
		}

		PrefsHelper.clearAll(this);

		if (firstShowFlag) {
			PrefsHelper.putString2(
					ResetUserInfo.this, "firstshow",
					"none");
		}

		if (firstShowDetailFlag) {
			PrefsHelper.putString2(
					ResetUserInfo.this,
					"firstshowdetail", "none");
		}

		if (firstLogoFlag) {
			PrefsHelper.putString2(
					ResetUserInfo.this, "first_logo",
					"none");
			Log.d("MSG", "MSG set none");
		}


		// The UserInfoDB delete runs on a worker thread, so finish() below can return before the
		// rows are gone.
		new Thread(() -> clearUserInfoDb()).start();

		PrefsHelper.setFirstUse(
				ResetUserInfo.this, true);
		PrefsHelper.putString2(
                ResetUserInfo.this, "ViewPagerName",
                "PersonalPager");


		// A failed IM logout is printed and ignored so that the screen still closes.
		if (RongIMClient.getInstance() != null) {

			try {
				RongIM.getInstance().logout();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d("MSG", "MSG exit account");
		}
		finish();

	}

	private void clearUserInfoDb() {
		try {
            PushClientProvider
					.getPushClient(ResetUserInfo.this)
					.deleteAll(UserInfoDB.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only reads the markers into the flags; the wipe and restore happen in finishLogout on a new
	 * thread, so this read has to finish first.
	 */
	private void prepareLogout() {
		String first_show = PrefsHelper.getString2(
				ResetUserInfo.this, "firstshow");

		String first_showDetail = PrefsHelper
				.getString2(ResetUserInfo.this,
						"firstshowdetail");

		String first_logo = PrefsHelper.getString2(
				ResetUserInfo.this, "first_logo");

		if (first_show != null) {
			this.firstShowFlag = true;
		}

		if (first_showDetail != null) {
			this.firstShowDetailFlag = true;
		}

		if (!TextUtils.isEmpty(first_logo)) {
			this.firstLogoFlag = true;
		}

		new Thread(() -> finishLogout()).start();
	}

	/**
	 * Wipes preferences, then performLogout restores the markers from the flags that prepareLogout
	 * set.
	 */
	private void finishLogout() {
        PrefsHelper.clearAll(this);
		performLogout();
	}

	/**
	 * Unlike onCommit, the database delete and the RongIM logout run inline on the calling thread,
	 * and an exception from the logout is not caught here.
	 */
	private void performLogout() {
        if (firstShowFlag) {
            PrefsHelper.putString2(
                    ResetUserInfo.this, "firstshow",
                    "none");
        }

        if (firstShowDetailFlag) {
            PrefsHelper.putString2(
                    ResetUserInfo.this,
                    "firstshowdetail", "none");
        }

        if (firstLogoFlag) {
            PrefsHelper.putString2(
                    ResetUserInfo.this, "first_logo",
                    "none");
            Log.d("MSG", "MSG set none");
        }

        try {
            PushClientProvider
					.getPushClient(ResetUserInfo.this)
					.deleteAll(UserInfoDB.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        PrefsHelper.setFirstUse(
				ResetUserInfo.this, true);

        PrefsHelper.putString2(
                ResetUserInfo.this, "ViewPagerName",
                "PersonalPager");


        if (RongIMClient.getInstance() != null) {

			RongIM.getInstance().logout();

			Log.d("MSG", "MSG exit account");
		}
        finish();
	}


	private RelativeLayout nameLayout;
	private RelativeLayout clearCacheLayout;
	Button cacheSizeButton;
	/**
	 * Looks up the rows, fills in the name and cache size, and binds each row to its handler; it
	 * needs setContentView to have run first.
	 */
	private void initViews() {

		nameLayout = (RelativeLayout) findViewById(R.id.myaccountreset_rl_name);
		passwdLayout = (RelativeLayout) findViewById(R.id.myaccountreset_rl_passwd);
		addressLayout = (RelativeLayout) findViewById(R.id.myaccountreset_rl_address);
		usersLayout = (RelativeLayout) findViewById(R.id.myaccountreset_rl_users);
		withdrawPasswdLayout = (RelativeLayout) findViewById(R.id.myaccountreset_rl_withdraw_passwd);
		cacheSizeButton = (Button) findViewById(R.id.btn_cachesize);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.myaccountreset_rl_clearn_cache);

		Button nameTextView = (Button) findViewById(R.id.nameshow);

		String user_name = PrefsHelper.getString2(this, "user_name");

		if (user_name != null) {
			nameTextView.setText(user_name);
		}

		RelativeLayout backBtnRl = (RelativeLayout) findViewById(R.id.myaccountreset_rl);
		backBtnRl.setOnClickListener((View view) -> onBackClick(view));

		backBtnRl
				.setOnClickListener((View v) -> onRootClick(v));

		String cacheSizeString = CacheManager
				.getInstance()
				.getTotalCacheSize(this);

		// Keeps the layout's default text when the cache size string is empty.
		if(!TextUtils.isEmpty(cacheSizeString)){
			cacheSizeButton.setText(cacheSizeString);
		}

		passwdLayout
				.setOnClickListener((View v) -> openPasswordReset(v));

		addressLayout
				.setOnClickListener((View v) ->  openAddressReset(v));

		usersLayout
				.setOnClickListener((View v) -> openUserList(v));

		clearCacheLayout
				.setOnClickListener((View v) -> clearCache(v));

		// The withdrawal-password row goes through hideLoadProgress, which chooses between a toast
		// and WithDrawSetWD.
		withdrawPasswdLayout
				.setOnClickListener((View v) -> hideLoadProgress(v));
	}

	private void onBackClick(View view) {
		finish();
	}

	private void onRootClick(View v) {
		finish();
	}

	private void openPasswordReset(View v) {
		startActivity(new Intent(this, UserResetPassWD.class));
	}

	private void openAddressReset(View v) {
		startActivity(new Intent(this, UserResetAddress.class));
	}

	private void openUserList(View v) {
		Intent mIntent = new Intent(this, UserListActivity.class);
		// isEdit is passed to the user list as the string "1", not as a boolean.
		mIntent.putExtra("isEdit", "1");
		startActivity(mIntent);
	}

	/**
	 * The button text and success toast update at once. clearAllCache runs on a worker thread
	 * while clearExpiredFiles runs here on the UI thread, so the two can overlap.
	 */
	private void clearCache(View v) {
		cacheSizeButton.setText("无数据");
		DialogUtils.showShortToast(this, "清除成功！");

		new Thread(() -> clearCacheFiles()).start();

		CacheManager.getInstance().clearExpiredFiles(this);
	}

	private void clearCacheFiles() {
		CacheManager
				.getInstance()
				.clearAllCache(this);
	}

	/**
	 * An existing non-empty withdrawal password cannot be changed, so only a toast is shown.
	 * Otherwise WithDrawSetWD opens with isPassWD set to the stored value, which is then null or
	 * empty.
	 */
	private void hideLoadProgress(View v) {
		String isPay = PrefsHelper.getString2(this,"payPassWD");

		Log.i("MSG", "MSGisset" + isPay);
		if (isPay != null && !(isPay.isEmpty())) {
			DialogUtils.showShortToast(this, "提现密码不可修改");
		} else {
			Intent intent = new Intent(this, WithDrawSetWD.class);
			intent.putExtra("isPassWD", isPay);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// avatarImage stays null until onCreate's lookup has run; after that, every result is
		// handed to the avatar view.
		if (avatarImage != null) {
			avatarImage.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {
	}
}
