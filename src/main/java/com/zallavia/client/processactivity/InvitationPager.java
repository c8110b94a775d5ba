/*
 * Hosts the recommendation web page in a BaseWebView and answers the page's app-URL calls.
 * initViews loads the page with the stored user code and token and registers the WeChat API.
 * handleAppUrl routes each call through shareToChannel, which classifies the action, opens the
 * deposit page for a recharge and, for share actions, fills shareParams before shareFromRecommend
 * reads them. Picking a contact is asynchronous: pickContact starts the system picker, and
 * onActivityResult sends the chosen name and number back to the page through a JavaScript call.
 * Umeng analytics brackets each visible period in onResume and onPause.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class InvitationPager extends BaseWebView {
    /**
     * Action codes returned by shareToChannel. handleAppUrl switches on the same values written as
     * the literals 1, 2 and 3, so changing a value here needs the matching case changed too.
     */
    private static final int TYPE_INVITE_FRIEND = 1;
    private static final int TYPE_WECHAT_SESSION = 2;
    private static final int TYPE_WECHAT_TIMELINE = 3;
    private IWXAPI wxApi;
    private WXMediaMessage wxMessage;
    private ApiInfo apiInfo3 = ApiInfo.getInstance();
    /**
     * Stays empty until a contact is picked, and becomes empty again when the picked contact has
     * no phone number.
     */
    private String contactPhone="";
    private String contactName;
    /**
     * Null until parseShareInfo runs, so its contents only hold for the handleAppUrl call that
     * went through a share action.
     */
    private ArrayList<String> shareParams;
    /**
     * Request code matched in onActivityResult. It has the same value as TYPE_INVITE_FRIEND, but
     * the two are compared in unrelated places.
     */
    private static final int REQUEST_PICK_CONTACT = 1;
    /**
     * Replaced on every shareToWeChat call, so each share gets fresh content and a fresh listener.
     */
    public ShareHelper shareHelper=null;
    public UMShareListener shareListener=null;
    private ShareHelper.ShareContent shareContent2;

    @Override
    public void initViews() {
        String user_id = PrefsHelper.getString2(this, "user_code");
        String token = PrefsHelper.getToken(this);
        RelativeLayout lll = (RelativeLayout) this.findViewById(R.id.invitation_rl);
        // Tapping this layout closes the page.
        lll.setOnClickListener(v -> hideLoadProgress(v));
        setPageTitle("推荐有奖");
        // The page receives the user code, the login token and a fixed p=2 as query parameters.
        setUrl("https://m.ticketshop.example/share/recommend/?u=" + user_id + "&t=" + token + "&p=2");
        // The token is masked as *** in this log line.
        Log.i("MSG", "MyURL" + "https://m.ticketmirror.example/share/recommend.html?u=" + user_id + "&t=***" + "&p=2");
        // Creates the WeChat API client with the configured app id and registers that id with
        // WeChat.
        initTitleView();
    }

    /**
     * Closes the activity; it is bound as the click handler in initViews.
     */
    private void hideLoadProgress(View v) {
        finish();
    }

    private void initTitleView() {
        wxApi = WXAPIFactory.createWXAPI(this, apiInfo3.getAPPID());
        wxApi.registerApp(apiInfo3.getAPPID());
    }

    private void pickContact() {
        // Asks the system contacts app for one contact URI. The answer arrives in onActivityResult
        // under REQUEST_PICK_CONTACT.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Umeng share results also arrive here, so every result goes to UMShareAPI first, whatever
        // its request code.
        UMShareAPI.get(InvitationPager.this).onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, skips the contact lookup; super still runs
        // below.
        if (requestCode == REQUEST_PICK_CONTACT && resultCode == RESULT_OK) {
            Uri contactRaw = data.getData();
            //在我们开启页面请求结束返回当前页面时，可以通过拿到的 URI(uri相当于一个key值) 从 ContentProvider 中查询到我们想要的数据，
            // 返回一个 Cursor 对象，我们从 Cursor 对象中可以直接拿到想要的数据。
            Cursor cursor = managedQuery(contactRaw, null, null, null, null);//"managedQuery"返回的是一个Cursor对象
            int nameFieldColumnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
            // Only the first row is read, because the picker URI names a single contact.
            cursor.moveToFirst();
            String names = cursor.getString(nameFieldColumnIndex);
            // The same cursor is passed so that the contact id and the phone flag come from the
            // picked row.
            String number = getContactPhone(cursor);
            contactName = names;
            contactPhone = number;
            DialogUtils.showShortToast(InvitationPager.this, "所选手机号为：" + names + number);
            // A contact named Ann with number 555 gives "Ann,555"; a contact with no number gives
            // "Ann,".
            String goal=contactName+","+contactPhone;
            // quoted as a JS string literal so quotes in the contact name cannot break the script
            getWebView().loadUrl("javascript:resultBackFromJava(" + JSONObject.quote(goal) + ")");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void readHasPhoneNumber(Cursor cursor, int nameFieldColumnIndex) {
        int hasPhone = cursor.getInt(cursor
                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
    }

    /**
     * Returns the picked contact's phone number. It returns an empty string when HAS_PHONE_NUMBER
     * is zero or the phone query finds no rows.
     */
    private String getContactPhone(Cursor cursor) {
        int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        String phoneResult = "";
        if (hasPhone > 0) {
            String id = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));
            // Fetches every phone row whose CONTACT_ID equals the picked contact's _ID.
            Cursor phone = getContentResolver().query(
                    Phone.CONTENT_URI,
                    null,
                    Phone.CONTACT_ID + "=" + id,
                    null, null);
            if (phone.moveToFirst()) {
                // Each row overwrites phoneResult, so a contact with several numbers yields the
                // last one the query returns.
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int index = phone
                            .getColumnIndex(Phone.NUMBER);
                    int typeindex = phone
                            .getColumnIndex(Phone.TYPE);
                    int phone_type = phone.getInt(typeindex);
                    String phoneNumber = phone.getString(index);
                    phoneResult = phoneNumber;
                }
            }
            // Closed here because, unlike the managedQuery cursor, this cursor is not managed by
            // the activity.
            if (!phone.isClosed()) {
                phone.close();
            }
        }
        return phoneResult;
    }

    /**
     * Reads the share data that shareToChannel left in shareParams just before, inside
     * handleAppUrl. A scope of 0 shares to a WeChat chat; any other value shares to Moments.
     */
    private void shareFromRecommend(int scope) {
        // As a regex, this pattern matches one slash optionally followed by a second, so the text
        // splits at every single or double slash.
        String[] actionResult = shareParams.get(0).split("//?");
        // The title is the text between the first and second '=' of the second piece.
        String[] ischar = actionResult[1].split("=");
        // Nothing is shared unless both the title and entry 2 are non-empty. Entry 2 goes out as
        // the description and entry 1 as the link.
        if (!TextUtils.isEmpty(ischar[1])&&!TextUtils.isEmpty(shareParams.get(2))) {
            shareToWeChat(ischar[1], shareParams.get(2), shareParams.get(1),scope);
        }
    }
    /**
     * Builds a link card from the given title, description and URL, with the app logo as
     * thumbnail, then starts the Umeng share flow. A flag of 0 targets a WeChat chat; any other
     * value targets WeChat Moments.
     */
    public void shareToWeChat(String charTitle, String charDescript, String charUrl,int flag) {
        shareHelper = new ShareHelper(this);
        shareHelper.getShareContent().setTitle(charTitle);
        shareHelper.getShareContent().setDescription(charDescript);
        shareHelper.getShareContent().setUrl(charUrl);
        Drawable resDrawable = this.getResources().getDrawable(R.drawable.yplogo);
        // The cast requires yplogo to be a bitmap resource; any other drawable type throws
        // ClassCastException here.
        Bitmap bm = ((BitmapDrawable) resDrawable).getBitmap();
        shareHelper.getShareContent().setThumb(new UMImage(this,bm));
        shareContent2=shareHelper.getShareContent();
        // Reports the outcome to the user as a short toast; onStart does nothing.
        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(InvitationPager.this, " 分享成功!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(InvitationPager.this, " 分享失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(InvitationPager.this, " 分享取消了", Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }
        };
        // Both branches build the same UMWeb and differ only in the target platform.
        if (flag==0){
            UMWeb web = new UMWeb(shareContent2.getUrl());
            web.setTitle(shareContent2.getTitle());//标题
            web.setThumb(shareContent2.getThumb());  //缩略图
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)//回调监听器
                    .withText(shareContent2.getDescription())
                    .withMedia(web)
                    .share();
        }else{
            UMWeb web = new UMWeb(shareContent2.getUrl());
            web.setTitle(shareContent2.getTitle());//标题
            web.setThumb(shareContent2.getThumb());  //缩略图
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener)//回调监听器
                    .withText(shareContent2.getDescription())
                    .withMedia(web)
                    .share();
        }
    }
    @Override
    public void handleAppUrl(String url) {
        // shareToChannel may already act here: it can show a toast, open the deposit page or fill
        // shareParams. The switch then does the follow-up step for codes 1 to 3, and 0 does
        // nothing more.
        int shareFrom = shareToChannel(url);
        switch (shareFrom) {
            case 1:
                pickContact();
                break;
            case 2:
                shareFromRecommend(0);
                break;
            case 3:
                Log.i("MSG","excute3");
                shareFromRecommend( 1);
                break;
            default:
                break;
        }
    }


    /**
     * Classifies an app URL after dropping its first eight characters. "inviteFriend" gives 1;
     * "recharge" opens DepositPage and gives 0. A timeline or session share action parses its
     * parameters and gives 3 or 2. Anything else gives 0.
     */
    private int shareToChannel(String sp) {
        // The first eight characters are treated as a fixed prefix; a URL shorter than that throws
        // StringIndexOutOfBoundsException.
        sp = sp.substring(8, sp.length());
        Log.i("MSG", "sp" + sp);
        if (sp.equals("inviteFriend")) {
            DialogUtils.showShortToast(this, "通信录");
            return TYPE_INVITE_FRIEND;
        } else if (sp.equals("recharge")) {
            startActivity(new Intent(this, DepositPage.class));
            return 0;

        } else {
            // Only the text before the first slash names the action. For example,
            // "shareToWechatSession//?title=T" yields "shareToWechatSession".
            String[] actionResult = sp.split("//?");
            if (actionResult[0].equals("shareToWechatTimeline")) {
                // Must run before returning, because handleAppUrl reads shareParams right
                // afterwards.
                parseShareInfo(sp);
                DialogUtils.showShortToast(this, "分享到朋友圈");
            return TYPE_WECHAT_TIMELINE;
            } else if (actionResult[0].equals("shareToWechatSession")) {
                parseShareInfo(sp);
                DialogUtils.showShortToast(this, "分享到好友");
                return TYPE_WECHAT_SESSION;
            } else {
                return 0;
            }
        }

    }

    /**
     * Rebuilds shareParams on each call. The string is split at each marker, so
     * "x//?title=T&url=U&descript=D" gives [x, T, U, D].
     */
    private void parseShareInfo(String info) {
        Log.i("MSG", " infos" + info);
        shareParams = new ArrayList<String>();
        // A trailing imageUrl value, when present, becomes a fifth entry after the description.
        String[] myString = info.split("//\\?title=|&url=|&descript=|&imageUrl=");
        for (int i = 0; i < myString.length; i++) {
            shareParams.add(myString[i]);
            Log.i("MSG", "myString" + shareParams.get(i));
        }
    }

    private void shareThumbAsync(final String imageUrl, final int scene) {
        new Thread(() -> sendWxMessage( imageUrl, scene)).start();
    }

    private void sendWxMessage(final String imageUrl, final int scene) {
        try {
            URL url = new URL(imageUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());

            //图文分享消息体
            wxMessage.setThumbImage(bmp);
            //发送分享请求
            SendMessageToWX.Req wxRequest = new SendMessageToWX.Req();
            wxRequest.transaction = String.valueOf(System.currentTimeMillis());
            wxRequest.message = wxMessage;
            wxRequest.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(wxRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so that Umeng counts the time this page is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
