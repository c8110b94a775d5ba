/*
 * A web page screen whose page can signal native actions through URLs handed to handleAppUrl.
 * shareToChannel strips an eight-character prefix and picks the action: invite a friend from
 * contacts, open the deposit page, or share to a WeChat chat or moments. A contact pick comes back
 * through onActivityResult and is sent to the page as "name,phone" via a JavaScript call. Share
 * URLs are split by parseShareArgs into parsedShareArgs, which shareWebPage then reads to build a
 * shared link through ShareHelper and the share SDK.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseWebView;
import com.zallavia.client.base.ShareHelper;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.utils.DialogUtils;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class CateWebPager extends BaseWebView {
	/**
	 * Both request constants equal 1, so the INVITE_FRIEND_CODE check in onActivityResult matches
	 * results of the PICK_CONTACT_CODE request.
	 */
	private static final int PICK_CONTACT_CODE = 1;
	private static final int INVITE_FRIEND_CODE = 1;
	/**
	 * SHARE_SESSION and SHARE_TIMELINE are returned by shareToChannel; handleAppUrl maps them to
	 * share flags 0 and 1.
	 */
	private static final int SHARE_SESSION = 2;
	private static final int SHARE_TIMELINE = 3;
	private ApiInfo apiInfo2 = ApiInfo.getInstance();
	private String contactName;
	private String contactPhone = "";
	private String url2;
	private String category;
	private IWXAPI wxApi;
	private WXMediaMessage wxMessage;
	/**
	 * Set by parseShareArgs inside shareToChannel and read by shareWebPage in the same
	 * handleAppUrl call. Index 1 holds the url and index 2 the description.
	 */
	private ArrayList<String> parsedShareArgs;
	public ShareHelper shareHelper = null;
	private ShareHelper.ShareContent shareInfo;
	public UMShareListener shareListener = null;

	@Override
	public void initViews() {

		PrefsHelper.getString2(this, "user_code");
		PrefsHelper.getToken(this);
		RelativeLayout shareRL = (RelativeLayout) findViewById(R.id.invitation_rl);
		// The invitation bar acts as a back button: it steps back in web history if it can,
		// otherwise it closes the screen.
		shareRL.setOnClickListener(view -> hideLoadProgress(view));

		Intent fromIntent = getIntent();
		// The "category" extra becomes the page title and the "url" extra the page to load.
		this.category = fromIntent.getStringExtra("category");
		this.url2 = fromIntent.getStringExtra("url");

		this.setPageTitle(category);
		this.setUrl(this.url2);

		Log.i("MSG", "MyURL" + this.url2);

	}

	private void hideLoadProgress(View v) {
		if (getWebView().canGoBack()) {
			getWebView().goBack();
		} else {
			finish();
		}

	}

	private void initTitleView() {

		// wxApi must be created and registered before sendThumbToWeChat, which sends through it.
		this.wxApi = WXAPIFactory.createWXAPI(this, apiInfo2.getAPPID());
		this.wxApi.registerApp(apiInfo2.getAPPID());
	}

	private void pickContact() {
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		this.startActivityForResult(pickContactIntent, PICK_CONTACT_CODE);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode,
			Intent pickIntent) {
		// Results go to the share SDK first so its login and share callbacks fire before the
		// contact handling.
		UMShareAPI.get(this).onActivityResult(reqCode, resultCode, pickIntent);
		// A resultCode of -1 is Activity.RESULT_OK; a cancelled pick is ignored.
		if (reqCode == INVITE_FRIEND_CODE && resultCode == -1) {

			Uri uri = pickIntent.getData();

			Cursor cursor = managedQuery(uri, null, null, null, null);
			int nameFieldColumnIndex = cursor
					.getColumnIndex(PhoneLookup.DISPLAY_NAME);

			// The picked URI points to one contact, so the first row is that contact.
			cursor.moveToFirst();

			String name = cursor.getString(nameFieldColumnIndex);

			String contactPhone = readContactPhone(cursor);

			this.contactName = name;
			this.contactPhone = contactPhone;
			DialogUtils.showShortToast(this, "所选手机号为：" + name + contactPhone);

			// Example: name "Li" with phone "138" gives "Li,138". The escaping turns a quote in a
			// name such as O'Neil into O\'Neil.
			String m = this.contactName + "," + this.contactPhone;
			// escape the value so it stays inside the JavaScript string literal
			m = m.replace("\\", "\\\\").replace("'", "\\'");

			getWebView().loadUrl("javascript:resultBackFromJava('" + m + "')");

		}

		super.onActivityResult(reqCode, resultCode, pickIntent);
	}

	private void readPhoneFlag(Cursor cursor, int contactId) {
		int flag = cursor.getInt(cursor
				.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER));

	}

	/**
	 * When the contact has a phone number, queries its phone rows by contact id. The loop
	 * overwrites phoneNum each pass, so the last number wins. Returns "" when there is no number.
	 */
	private String readContactPhone(Cursor cursor) {
		int flag = cursor.getInt(cursor
				.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER));

		String phoneNum = "";

		if (flag > 0) {
			String contacId = cursor.getString(cursor
					.getColumnIndex(PhoneLookup._ID));

			Cursor cursorPhone = getContentResolver().query(Phone.CONTENT_URI,
					null, Phone.CONTACT_ID + "=" + contacId, null, null);

			if (cursorPhone.moveToFirst()) {
				while (!cursorPhone.isAfterLast()) {

					int phoneIndex = cursorPhone
							.getColumnIndex(Phone.NUMBER);

					int phoneFlag = cursorPhone
							.getInt(cursorPhone
									.getColumnIndex(Phone.TYPE));

					phoneNum = cursorPhone.getString(phoneIndex);
					cursorPhone.moveToNext();
				}
			}

			if (!cursorPhone.isClosed()) {
				cursorPhone.close();
			}

		}
		return phoneNum;
	}

	/**
	 * The args come from parseShareArgs, for example [shareToWechatSession/?title=T, U, D, I].
	 * Splitting on the regex "//?" (one or two slashes) and then on "=" yields T. The call becomes
	 * shareLink(T, D, U). A "/" or "=" inside the title cuts it short.
	 */
	private void shareWebPage(int channelFlag) {
		String e = parsedShareArgs.get(0);
		String[] ats = e.split("//?");
		ats = ats[1].split("=");

		if (!TextUtils.isEmpty(ats[1]) && !TextUtils.isEmpty(parsedShareArgs.get(2))) {
			this.shareLink(ats[1], parsedShareArgs.get(2), parsedShareArgs.get(1), channelFlag);
		}
	}


	/**
	 * Each call builds a new ShareHelper and listener. The thumbnail is the app logo drawable, not
	 * the page's image URL. Flag 0 shares to a WeChat chat; any other value shares to moments.
	 */
	public void shareLink(String title, String text, String link, int channelFlag) {
		this.shareHelper =  new ShareHelper(this);
		this.shareHelper.getShareContent().setTitle(title);
		this.shareHelper.getShareContent().setDescription(text);
		this.shareHelper.getShareContent().setUrl(link);
		Bitmap imageThumb = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.yplogo))
				.getBitmap();
		this.shareHelper.getShareContent().setThumb(new UMImage(this, imageThumb));
		this.shareInfo = this.shareHelper.getShareContent();
		this.shareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {

				Toast.makeText(CateWebPager.this, " 分享成功!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {

				Toast.makeText(CateWebPager.this, " 分享失败!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {

				Toast.makeText(CateWebPager.this, " 分享取消了", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart(SHARE_MEDIA arg0) {
			}
		};

		if (channelFlag == 0) {

			UMWeb web = new UMWeb(this.shareInfo.getUrl());
			web.setTitle(this.shareInfo.getTitle());//标题
			web.setThumb(this.shareInfo.getThumb());  //缩略图
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(this.shareListener).withText(shareInfo.getDescription()).withMedia(web).share();
		} else {

			UMWeb web = new UMWeb(this.shareInfo.getUrl());
			web.setTitle(this.shareInfo.getTitle());//标题
			web.setThumb(this.shareInfo.getThumb());  //缩略图
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(this.shareListener).withText(shareInfo.getDescription()).withMedia(web).share();
		}

	}

	@Override
	public void handleAppUrl(String url) {
		// Code 1 opens the contact picker, 2 shares to a chat and 3 to moments. Code 0, returned
		// for recharge or unknown URLs, does nothing more.
		int channelFlag = this.shareToChannel(url);
		if (channelFlag == INVITE_FRIEND_CODE) {

			this.pickContact();
		} else if (channelFlag == SHARE_SESSION) {

			this.shareWebPage(0);
		} else if (channelFlag == SHARE_TIMELINE) {

			Log.i("MSG", "excute3");
			this.shareWebPage(1);
		}
	}

	private int shareToChannel(String yplocalUrl) {

		// The URL must be at least eight characters long; everything after the first eight is
		// compared against the known actions.
		String sp = yplocalUrl.substring(8);
		Log.i("MSG", "sp" + sp);
		if (sp.equals("inviteFriend")) {

			DialogUtils.showShortToast(this, "通信录");
			return INVITE_FRIEND_CODE;

		} else if (sp.equals("recharge")) {

			// Recharge opens DepositPage and falls through to return 0.
			Intent intent = new Intent(this, DepositPage.class);
			startActivity(intent);
		} else {

			// ats[0] is the action name before the first slash, so share URLs match on their
			// prefix while other actions must match exactly.
			String[] ats = sp.split("//?");

			if (ats[0].equals("shareToWechatTimeline")) {

				this.parseShareArgs(sp);
				DialogUtils.showShortToast(this, "分享到朋友圈");
				return SHARE_TIMELINE;
			} else if (ats[0].equals("shareToWechatSession")) {

				this.parseShareArgs(sp);
				DialogUtils.showShortToast(this, "分享到好友");
				return SHARE_SESSION;
			}
		}

		return 0;
	}

	private void parseShareArgs(String url) {
		Log.i("MSG", " " + "infos" + url);
		this.parsedShareArgs = new ArrayList<String>();
		// The split's first marker is "//?title=" with two slashes. With a single slash, the title
		// stays attached to element 0, which is the form shareWebPage expects.
		String[] fatjat = url.split("//\\?title=|&url=|&descript=|&imageUrl=");
		for (int i = 0; i < fatjat.length; i++) {

			this.parsedShareArgs.add(fatjat[i]);
			Log.i("MSG", "myString" + this.parsedShareArgs.get(i));
		}
	}

	private void shareThumbAsync(final String url, final int channelFlag) {

		// The download runs on a new thread because Android forbids network access on the main
		// thread.
		new Thread(() -> sendThumbToWeChat(url, channelFlag)).start();
	}

	private void sendThumbToWeChat(String url, int channelFlag) {
		Bitmap bitmap = null;
		try {
			URL fileUrl = new URL(url);
			URLConnection conn = fileUrl.openConnection();
			conn.connect();
			bitmap = BitmapFactory.decodeStream(conn.getInputStream());
			// wxMessage must already be built before this runs; only its thumbnail is set here.
			this.wxMessage.setThumbImage(bitmap);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as a unique transaction id for this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = this.wxMessage;
			// Scene 0 is the WeChat chat and 1 is moments, matching the flags used by shareLink.
			req.scene = channelFlag == 0 ? 0 : 1;
			wxApi.sendReq(req);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause analytics calls are paired so each visit to the screen is
		// timed.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
