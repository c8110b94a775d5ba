package com.zallavia.client.enteractivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.application.Myapplication;
import com.zallavia.client.base.BasePager;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.impl.BuyTicketHome;
import com.zallavia.client.impl.MessagePager;
import com.zallavia.client.impl.PersonalFragment;
import com.zallavia.client.impl.SellTicketPager;
import com.zallavia.client.model.Friend;
import com.zallavia.client.model.URLinfo;
import com.zallavia.client.model.UrlModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.AMAPLocationActivity;
import com.zallavia.client.processactivity.NavigationActivity;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.GroupCache;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.utils.UpdateChecker;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main tab screen: hosts four pagers in a ViewPager and serves RongIM's location and user-info
 * callbacks. The fragments list order is fixed (0 BuyTicketHome, 1 SellTicketPager, 2
 * MessagePager, 3 PersonalFragment), and every getter below casts by index.
 */
public class BuyTicket extends FragmentActivity implements RongIM.LocationProvider, RongIM.UserInfoProvider {
    private static final String FRAGMENT_CONTENT = "fragment_content";
    private ApiInfo apiInfo = ApiInfo.getInstance();
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;
    private String targetUserId;
    private String targetUserName;
    protected Context context;
    private TextView cityname_tv;
    /**
     * Filled in setupPagers, so the getters throw until initViews has run.
     */
    private ArrayList<BasePager> fragments;
    private TextView messagecount;
    private RadioButton newslin_rb;
    private RadioButton chatlin_rb;
    private RelativeLayout.LayoutParams params;
    private RadioGroup rp_main;
    private ViewPager vp;
    private boolean isPush;
    private boolean isSystem;
    /**
     * Holds at most the signed-in user, and getUserInfo only answers for ids in this list.
     */
    private List<Friend> friends;
    private Toolbar toolbar;
    private FragmentActivity activity;

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    protected ImmersionBar immersionBar;


    /**
     * Index 1 holds the SellTicketPager, so reordering setupPagers makes this cast fail.
     */
    public SellTicketPager getHomeFragment() {

        SellTicketPager homeFragment = (SellTicketPager) fragments.get(1);
        return homeFragment;

    }

    public MessagePager getChatFragment() {
        MessagePager chatFragmentFragment = (MessagePager) fragments.get(2);
        return chatFragmentFragment;
    }

    public PersonalFragment getPersonalFragment() {

        return (PersonalFragment) fragments.get(3);
    }

    public BuyTicketHome getBuyFragment() {


        return (BuyTicketHome) fragments.get(0);
    }

    public MessagePager getMessageFragment() {
        MessagePager messagePager = (MessagePager) fragments.get(2);
        return messagePager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Push start-up waits until the privacy agreement has been accepted.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        com.microquation.linkedme.android.LinkedMe.getInstance().setImmediate(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        friends = new ArrayList<>();
        setContentView(R.layout.activity_main);
        Log.d("MSG", "Main ui restart");
        activity = this;
        // Chat setup happens here only when a token was stored earlier. Otherwise the token
        // arrives later through requestRongToken.
        String rongyuntoken = PrefsHelper.getString2(this, "rongyuntoken");
        Log.d("MSG", "rongTokenString:" + (rongyuntoken != null));
        if (rongyuntoken != null) {
            // Registers this activity as the user-info provider before connecting, so the first
            // messages can already be resolved.
            readIntentExtras();
            String ryUserId = PrefsHelper.getString2(this, "User_Id");
            String ryUserName = PrefsHelper.getString2(this, "user_name");
            // The own user entry is added before connect so getUserInfo can answer for it right
            // away.
            if (ryUserId != null && ryUserName != null) {
                // The signature covers user_id and this timestamp, so the query string must carry
                // the same timestamp value.
                String timeStampString = SignUtil.currentTimestamp();
                String[] params = {"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timeStampString};

                String portraitUri = apiInfo.getServerurl() + apiInfo.getRONGIMAGE() + "?user_id=" + PrefsHelper.getString2(this, "User_Id") + "&platform=2" + "&sign=" + SignUtils.encode(Objects.requireNonNull(SignUtil.sign(params))) + "&timestamp=" + timeStampString;
                friends.add(new Friend(ryUserId, ryUserName, portraitUri));
                Log.d("MSG", "userid" + ryUserId + "uname" + ryUserName + "url" + portraitUri);
            }
            connectRongIM(rongyuntoken);

        }

        // Runs only on a fresh start; a recreated activity, for example after rotation, skips the
        // update check.
        if (savedInstanceState == null) {
            String url = apiInfo.getUPDATE();
            UpdateChecker.UpdateDialog my = new UpdateChecker.UpdateDialog(this, url, this);
            my.createView(R.layout.umeng_update_dialog);
            contentFrame = (FrameLayout) findViewById(android.R.id.content);
            my.requestUpdate(contentFrame);

        }
        // Runs on every creation, including recreation.
        requestNotice();
        setupImmersionBar();
        initViews();
    }

    private FrameLayout contentFrame;

    protected void setupImmersionBar() {

        if (immersionBar == null) {
            immersionBar = ImmersionBar.with(this);
        }

        immersionBar.titleBar(R.id.toolbar)
                .navigationBarColor(R.color.black)
                .init();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Double press to exit: a second back release within 2000 ms finishes the activity. An
        // earlier release only shows the toast and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - exitTime > 2000) {

                Toast.makeText(BuyTicket.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = currentTimeMillis;
                return true;

            } else {
                finish();


            }
        }


        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        Log.i("MSG", "退出程序");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.d("MSG", "main actiity onresume ");
    }

    @Override
    protected void onDestroy() {
        // Disconnects chat before the pagers are torn down.
        RongIM.getInstance().disconnect();
        super.onDestroy();
        getBuyFragment().helper.stopLocation();
        getBuyFragment().helper.destroyLocation();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }


    private void connectRongIM(String rongyuntoken1) {
        // Connects only in the process named after the package, which is the app's default main
        // process. Any other process of the app skips the chat connection.
        if (getApplicationInfo().packageName.equals(Myapplication.getCurrentProcessName(getApplicationContext()))) {
            RongIM.connect(rongyuntoken1, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String o) {
                    startConversationIfNeeded(o);
                }

                public void startConversationIfNeeded(String s) {
                    // Opens a conversation only when the launch came from a push that carried both
                    // target id and name.
                    if (isPush) {
                        if (targetUserId != null && targetUserName != null) {

                            // These two values in the name field are replaced by display titles.
                            // The field itself is overwritten, so a later reconnect sees the
                            // title.
                            if (targetUserName.equals("360001")) {
                                targetUserName = "通知";
                            } else if (targetUserName.equals("360002")) {
                                targetUserName = "活动";
                            }
                            if (isSystem) {
                                RongIM.getInstance().startConversation(BuyTicket.this, Conversation.ConversationType.SYSTEM, targetUserId, targetUserName);


                            } else {
                                RongIM.getInstance().startConversation(BuyTicket.this, Conversation.ConversationType.PRIVATE, targetUserId, targetUserName);

                            }

                            Log.i("MSG", "startconversation");
                        }
                    }

                }


                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Failures are only logged and not retried here; reconnection happens when the
                    // message tab is opened.
                    Log.d("MSG", "--onError" + errorCode);


                }

                @Override
                public void onTokenIncorrect() {
                    Log.d("MSG", "onTokenIncorrect");

                }
            });
        }
    }

    private void readIntentExtras() {
        isPush = getIntent().getBooleanExtra("isPush", false);
        targetUserId = getIntent().getStringExtra("targetUserID");
        targetUserName = getIntent().getStringExtra("targetUserName");
        isSystem = getIntent().getBooleanExtra("isSystem", false);
        if (isPush) {
            if (targetUserId != null && targetUserName != null) {

                RongIM.setUserInfoProvider(this, true);
                RongIM.getInstance().setMessageAttachedUserInfo(true);
                Log.d("MSG", "mainPushGetInfo" + isPush + targetUserId + targetUserName);
            }
        }
        // Registered whether or not the launch came from a push.
        RongIM.setUserInfoProvider(this, true);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        RongIM.setLocationProvider(this);
        if (PrefsHelper.getString2(this, "User_Id") != null) {
            String timeStampString = SignUtil.currentTimestamp();
            String[] params = {"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timeStampString};

            String portraitUri = apiInfo.getServerurl() + apiInfo.getRONGIMAGE() + "?user_id=" + PrefsHelper.getString2(this, "User_Id") + "&platform=2" + "&sign=" + SignUtils.encode(Objects.requireNonNull(SignUtil.sign(params))) + "&timestamp=" + timeStampString;
        }

    }


    @Override
    public UserInfo getUserInfo(String s) {

        for (Friend friend : friends) {

            if (friend.getUserId().equals(s)) {
                return new UserInfo(friend.getUserId(), friend.getUserName(), Uri.parse(friend.getPortraitUri()));

            }

        }

        return null;
    }

    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback)

    {
        // The callback is parked in GroupCache so AMAPLocationActivity can deliver the result.
        GroupCache.getInstance().setLocationCallback(locationCallback);
        Intent intent = new Intent(context, AMAPLocationActivity.class);
        // NEW_TASK is needed because the supplied context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent; extras are read in onCreate through readIntentExtras.
        setIntent(intent);

    }

    ApiInfo apiInfo1 = ApiInfo.getInstance();

    //记载手机公告地址并保存到本地
    private void requestNotice() {
        String userId;
        String token;
        // Signed-out users send "0" as both user id and token.
        if (PrefsHelper.getToken(this) != null) {
            token = PrefsHelper.getToken(this);
            userId = PrefsHelper.getString2(this, "User_Id");

        } else {
            userId = "0";
            token = "0";
        }

        // Only user_id and timestamp are signed; the token is added afterwards.
        String[] params2 = {"user_id", userId, "timestamp", SignUtil.currentTimestamp()};
        RequestParams requestParams = new RequestParams(params2);
        requestParams.addParams(new String[]{"user_id", userId, "token", token});
        com.lidroid.xutils.http.RequestParams request = requestParams.getParams();
        // Failures are dropped silently.
        AccountService.requestData(HttpRequest.HttpMethod.POST, request, apiInfo.getNOTEURL(), this::onNoticeLoaded, BuyTicket::ignoreResult);
    }

    private void onNoticeLoaded(ResponseInfo httpResponse) {
        final Object object = httpResponse.result;
        // The response body is expected as a String; null means nothing is stored.
        String URLStr = (String) object;
        if (URLStr != null) {
            Log.d("MSG", "URLStr" + URLStr);
            saveUrlList(URLStr);
        }
    }

    private static void ignoreResult(String message) {
    }

    private void saveUrlList(String URLStr) {
        ArrayList<URLinfo> urlList = new ArrayList<>();
        Gson gson = new Gson();
        // Malformed JSON leaves the list empty, and nothing is stored.
        try {
            UrlModel models = gson.fromJson(URLStr, UrlModel.class);
            if (models != null) {
                urlList = models.getList();
            }
        } catch (Exception ignore) {
        }
        if (urlList != null) {
            for (int i = 0; i < urlList.size(); i++) {
                // Each id must be a decimal integer, because parseInt throws outside the try
                // otherwise. The stored key is shifted down by one: id "1" is saved under "url0"
                // and id "3" under "url2".
                int id = Integer.parseInt(urlList.get(i).getId());
                Log.i("MSG", "id" + id + "url" + urlList.get(i).getUrl());
                PrefsHelper.putString2(this, "url" + (id - 1), urlList.get(i).getUrl());
            }
        }
    }


    /**
     * Applies one-shot flags that other screens leave in preferences, then clears them. It is
     * called from onRestart only.
     */
    protected void refreshOnResume() {
        int currentItem = vp.getCurrentItem();
        String Attributes = PrefsHelper.getString2(this, "ViewPagerName");
        if (Attributes != null) {

            // A search visit is mapped back to the sell pager name.
            if (Attributes.equals("SerchPager")) {
                PrefsHelper.putString2(this, "ViewPagerName", "SellTicketPager");

            } else if (Attributes.equals("PersonalPager")) {

                PersonalFragment personalFragment = (PersonalFragment) fragments.get(3);
                personalFragment.refreshLoginState();
                personalFragment.fetchUserInfo();
                getHomeFragment().getIndexListFromServer(false);
                getHomeFragment().getAccountDate();
                adjustMessageBadge();


                PrefsHelper.putString2(this, "ViewPagerName", "PersonalPager");
            }
        }


        // A "city_change" flag reloads both ticket pagers once. It is then cleared to an empty
        // string so it does not fire again.
        if (currentItem == 0 || currentItem == 1) {
            if (PrefsHelper.getString2(this, "rest_city") != null) {

                if (PrefsHelper.getString2(this, "rest_city").equals("city_change")) {

                    getBuyFragment().showClock = false;
                    getBuyFragment().setCountdown(0);
                    getBuyFragment().loadLoopBanner();
                    getBuyFragment().loadQuickBanners();
                    getBuyFragment().openDiscounts(getBuyFragment().getSaleContent());
                    getBuyFragment().openHotTickets(getBuyFragment().getHeaderView());
                    getBuyFragment().loadBottomList(false);
                    getHomeFragment().getBannerData();
                    getHomeFragment().getIndexListFromServer(false);
                    getHomeFragment().getAccountDate();

                    PrefsHelper.putString2(this, "rest_city", "");

                }

            } else {
                PrefsHelper.putString2(this, "rest_city", "");
            }
        }
        if (currentItem == 1) {


            assert Attributes != null;
            if (Attributes.equals("SellTicketPager")) {

                getHomeFragment().getIndexListFromServer(false);
                getHomeFragment().getAccountDate();
                Log.d("MSG", "onresume+sellTicketpager");
            }

        }

        // LoginBuy is consumed here and reset to "none" further down, so each value triggers only
        // one refresh.
        PrefsHelper.putString2(this, "SerchName", "sellpager");
        String result = PrefsHelper.getString2(this, "LoginBuy");
        if (result != null) {
            if (result.equals("ResetLogin")) {
                if (currentItem == 0) {

                    Log.i("MSG", "重设登录后的界面");
                    getHomeFragment().getAccountDate();
                    getHomeFragment().getIndexListFromServer(false);
                    getPersonalFragment().fetchUserInfo();
                    getPersonalFragment().refreshLoginState();

                }

            }

            if (result.equals("SellTicketPager")) {
                if (currentItem == 1) {
                    getHomeFragment().getAccountDate();
                    getHomeFragment().getIndexListFromServer(false);
                    getPersonalFragment().fetchUserInfo();
                    getPersonalFragment().refreshLoginState();


                }

            }
            // Any value other than "none" fetches a new chat token for the signed-in user.
            if (!result.equals("none")) {
                if (PrefsHelper.getString2(this, "User_Id") != null) {
                    requestRongToken();
                }
            }
        }


        String city = PrefsHelper.getString2(activity, "city");
        String gpscityname = PrefsHelper.getString2(activity, "gps_city");
        // When both are stored, the saved city set below overwrites the GPS name in the title.
        // With no saved city, the title keeps the GPS name while the pagers get the default.
        if (!TextUtils.isEmpty(gpscityname)) {
            cityname_tv.setText(gpscityname);
            getBuyFragment().setCityName(gpscityname);

        }
        if (city == null) {
            // First-run default city, stored together with its id.
            PrefsHelper.putString2(activity, "city", "北京");
            PrefsHelper.putString2(activity, "cityId", "852");
            getBuyFragment().setCityName("北京");
        } else {
            cityname_tv.setText(city);
            getBuyFragment().setCityName(city);
        }
        PrefsHelper.putString2(activity, "LoginBuy", "none");
        Log.i("MSG", "onResume" + city + PrefsHelper.getString2(activity, "cityId"));
        // A disconnected chat hides the unread badge.
        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            if (messagecount != null) {
                messagecount.setVisibility(View.GONE);

            }
        }
        // Without the buy-ticket login state, the message tab shows its empty state.
        if (!isBuyTicketEnabled()) {

            getMessageFragment().showNoMessages();

        }

    }

    /**
     * Centres the badge between the right edges of the two tabs and shifts it by a fraction of its
     * own width. Example at density 3.0: a chat right edge of 1078 becomes 1080, the news right
     * edge is 810 and the badge width is 30. This gives leftMargin 1080 - 270/2 + 15 = 960 and
     * topMargin 15 - 10 = 5. It must match the onGlobalLayout copy in initViews.
     */
    private void adjustMessageBadge() {
        float density = getResources().getDisplayMetrics().density;
        // Truncated, so a density of 1.5 counts as 1 and takes the one-third branch.
        int  screenDenstity = (int) density;
        int messageright = this.chatlin_rb.getRight() + 2;
        int newsright = this.newslin_rb.getRight();

        int messageCountWidth = this.messagecount.getWidth();

        if (screenDenstity < 2) {

            this.params.leftMargin = messageright - (messageright - newsright) / 2 + messageCountWidth / 3;
            this.params.topMargin = messageCountWidth / 3;

        } else {
            this.params.leftMargin = messageright - (messageright - newsright) / 2 + messageCountWidth / 2;

            this.params.topMargin = messageCountWidth / 2 - 10;
        }
        this.messagecount.setLayoutParams(this.params);

    }

    /**
     * Signs user_id and timestamp, then adds user_id and token. The request goes through the
     * token-retry path with this activity as context.
     */
    public void requestRongToken() {
        String timeStampString = SignUtil.currentTimestamp();


        String[] params = {"user_id", PrefsHelper.getString2(activity, "User_Id"), "timestamp", timeStampString};
        RequestParams params1 = new RequestParams(params);
        params1.addParams(new String[]{"user_id", PrefsHelper.getString2(activity, "User_Id"), "token", PrefsHelper.getToken(activity)});

        com.lidroid.xutils.http.RequestParams request = params1.getParams();
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, request, apiInfo1.getRONGTOKEN(), this::onRongTokenReceived, BuyTicket::logGetTicket, activity);
    }

    private void onRongTokenReceived(ResponseInfo httpResponse) {
        String json = (String) httpResponse.result;

        try {

            // A response without "result" throws JSONException, which is logged; the stored token
            // stays unchanged.
            JSONObject jsonObject = new JSONObject(json);


            String rongyuntoken = jsonObject.getString("result");
            // The friend list is rebuilt before connecting so the provider sees a fresh signed
            // portrait URL. The new token is saved only after connect has been started.
            readIntentExtras();
            rebuildFriendList();
            connectRongIM(rongyuntoken);

            Log.i("MSG", "have set new rongyuntoken");
            PrefsHelper.putString2(activity, "rongyuntoken", rongyuntoken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static void logGetTicket(String message) {
        Log.i("MSG", "getTicket()" + message);
    }



    /**
     * Replaces the list rather than clearing it, and leaves it empty when the user id or name is
     * missing.
     */
    public void rebuildFriendList() {
        friends = new ArrayList<>();
        String ryUserId = PrefsHelper.getString2(activity, "User_Id");
        String ryUserName = PrefsHelper.getString2(activity, "user_name");
        if (ryUserId != null && ryUserName != null) {
            String timeStampString = SignUtil.currentTimestamp();
            String[] params = {"user_id", PrefsHelper.getString2(activity, "User_Id"), "timestamp", timeStampString};

            String portraitUri = apiInfo1.getServerurl() + apiInfo1.getRONGIMAGE() + "?user_id=" + PrefsHelper.getString2(activity, "User_Id") + "&platform=2" + "&sign=" + SignUtils.encode(Objects.requireNonNull(SignUtil.sign(params))) + "&timestamp=" + timeStampString;
            friends.add(new Friend(ryUserId, ryUserName, portraitUri));
        }
    }

    private void initViews() {
        rp_main = (RadioGroup) findViewById(R.id.rg_group);
        vp = (ViewPager) findViewById(R.id.vp_content);
        ImageView imageback = (ImageView) findViewById(R.id.fragment_imageBack);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView imageserch = (ImageView) findViewById(R.id.fragment_imageserch);


        RelativeLayout ll_contentfragment = (RelativeLayout) findViewById(R.id.ll_contentfragment);
        cityname_tv = (TextView) findViewById(R.id.fragment_txt_actCity_choice);
        RelativeLayout rl_locat_act = (RelativeLayout) findViewById(R.id.fragment_rl_lay);
        ImageView imagelocat = (ImageView) findViewById(R.id.fragment_btn_location);
        final TextView serchTitle = (TextView) findViewById(R.id.index_serchTitle);
        RadioButton rb_home = (RadioButton) findViewById(R.id.rb_home);
        newslin_rb = (RadioButton) findViewById(R.id.rb_news);
        RadioButton rb_smart = (RadioButton) findViewById(R.id.rb_smart);
        chatlin_rb = (RadioButton) findViewById(R.id.rb_message);

        imagelocat.setOnClickListener((View view) -> openNavigation(view));


        // Density is truncated to an int, so 1.5 density devices get the small 9 sp labels and 2.0
        // or more get 11 sp.
        int screenDenstity = (int) getResources().getDisplayMetrics().density;
        if (screenDenstity < 2) {
            rb_home.setTextSize(9);
            newslin_rb.setTextSize(9);
            rb_smart.setTextSize(9);
            chatlin_rb.setTextSize(9);
        } else {
            rb_home.setTextSize(11);
            newslin_rb.setTextSize(11);
            rb_smart.setTextSize(11);
            chatlin_rb.setTextSize(11);
        }

        Drawable[] drables2 = rb_home.getCompoundDrawables();
        // Index 1 of getCompoundDrawables is the top drawable. Each tab must declare one in the
        // layout, or setBounds throws.
        Drawable drawable2 = drables2[1];
        int width2 = CommonHelper.dpToPx(activity, 25);
        int height2 = CommonHelper.dpToPx(activity, 25);

        // Forces the icon to a 25 dp square, because setCompoundDrawables uses these bounds as
        // they are.
        drawable2.setBounds(0, 0, width2, height2);

        rb_home.setCompoundDrawables(null, drawable2, null, null);


        Drawable[] drables1 = newslin_rb.getCompoundDrawables();
        Drawable drawable1 = drables1[1];
        int width1 = CommonHelper.dpToPx(activity, 25);
        int height1 = CommonHelper.dpToPx(activity, 25);

        drawable1.setBounds(0, 0, width1, height1);
        newslin_rb.setCompoundDrawables(null, drawable1, null, null);

        Drawable[] drables = rb_smart.getCompoundDrawables();
        Drawable drawable = drables[1];
        int width = CommonHelper.dpToPx(activity, 25);
        int height = CommonHelper.dpToPx(activity, 25);

        drawable.setBounds(0, 0, width, height);
        rb_smart.setCompoundDrawables(null, drawable, null, null);

        Drawable[] drables3 = chatlin_rb.getCompoundDrawables();
        Drawable drawable3 = drables3[1];
        int width3 = CommonHelper.dpToPx(activity, 25);
        int height3 = CommonHelper.dpToPx(activity, 25);

        drawable3.setBounds(0, 0, width3, height3);
        chatlin_rb.setCompoundDrawables(null, drawable3, null, null);
        messagecount = (TextView) findViewById(R.id.tv_messagecount);

        RelativeLayout rl_bottomebanner = (RelativeLayout) findViewById(R.id.rl_bottomebanner);
        // The same LayoutParams object is later changed by both adjustMessageBadge and the layout
        // listener.
        params = (RelativeLayout.LayoutParams) messagecount.getLayoutParams();
        final int screendensity = screenDenstity;
        final RelativeLayout rl_bottombanner = rl_bottomebanner;
        final RelativeLayout.LayoutParams params_msgactivity = params;
        ViewTreeObserver observer = rl_bottombanner.getViewTreeObserver();
        // 底部栏布局完成后，把未读数角标定位到消息按钮旁边
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the positioning runs once; before layout, getRight and getWidth
                // still return 0.
                rl_bottombanner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int messageright = chatlin_rb.getRight() + 2;
                int newsright = newslin_rb.getRight();

                int messageCountWidth = messagecount.getWidth();

                if (screendensity < 2) {

                    params_msgactivity.leftMargin = messageright - (messageright - newsright) / 2 + messageCountWidth / 3;
                    params_msgactivity.topMargin = messageCountWidth / 3;

                } else {
                    params_msgactivity.leftMargin = messageright - (messageright - newsright) / 2 + messageCountWidth / 2;

                    params_msgactivity.topMargin = messageCountWidth / 2 - 10;
                }
                messagecount.setLayoutParams(params_msgactivity);
            }
        });

        //注册会话未读事件监听
        if (RongIM.getInstance() != null) {
            List<Conversation.ConversationType> conversationTypes = new ArrayList<>();
            conversationTypes.add(Conversation.ConversationType.PRIVATE);
            conversationTypes.add(Conversation.ConversationType.SYSTEM);

            final Conversation.ConversationType[] type = conversationTypes.toArray(new Conversation.ConversationType[conversationTypes.size()]);
            // Created on the UI thread, so the delayed call runs on the main looper 500 ms later.
            Handler handler = new Handler();
            handler.postDelayed(() -> registerUnreadListeners(type), 500);

        }
        setupPagers();


    }


    private void openNavigation(View view) {
        activity.startActivity(new Intent(activity, NavigationActivity.class));
    }


    private void registerUnreadListeners(Conversation.ConversationType[] typeSet) {
        // The shared listener covers PRIVATE and SYSTEM. A second listener is registered for
        // SYSTEM alone and forwards its count to the message pager.
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadCountListener, typeSet);
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
                systemUnreadListener, Conversation.ConversationType.SYSTEM);
    }

    private void updateUnreadCount(int count) {
        BuyTicket.this.getMessageFragment().updateMessages(count);
    }

    private void openSellerLogin() {
        Intent intent = new Intent(activity, Login.class);
        intent.putExtra("ItemDetailJump", "seller");
        activity.startActivity(intent);
    }

    public RongIM.OnReceiveUnreadCountChangedListener unreadCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {

        @Override
        public void onMessageIncreased(int count) {
            // Zero hides the badge and 1 to 99 shows the number. A count of 100 or more leaves the
            // badge as last shown.
            if (count == 0) {
                Log.d("MSG", "unreadcount invisible" + count);
                messagecount.setVisibility(View.GONE);
            } else if (count > 0 && count < 100) {
                messagecount.setVisibility(View.VISIBLE);

                Log.d("MSG", "unreadcount VISIBLE" + count);
                messagecount.setText(MessageFormat.format("{0}", count));
            }
        }
    };

    public RongIM.OnReceiveUnreadCountChangedListener systemUnreadListener =
            BuyTicket.this::updateUnreadCount;

    private boolean pendingSellRefresh = true;

    private void setupPagers() {

        // Checked before the listener is attached, so this does not move the pager; initFragments
        // writes the matching ViewPagerName.
        rp_main.check(R.id.rb_home);// 默认勾选首页

        //准备UI对应的数据
        fragments = new ArrayList<>();

        // The getters, onPageSelected and initFragments all rely on this order.
        fragments.add(new BuyTicketHome(this));
        fragments.add(new SellTicketPager(this));
        fragments.add(new MessagePager(this));
        fragments.add(new PersonalFragment(this));
        //给viewpager设置适配器
        TicketPagerAdapter ticketPagerAdapter = new TicketPagerAdapter();
        vp.setAdapter(ticketPagerAdapter);
        // A limit of 3 keeps all four pages attached. Each pager view is therefore instantiated
        // once and not destroyed while swiping.
        vp.setOffscreenPageLimit(3);


        // Each tab jumps without animation and records the page name and header visibility in
        // preferences, which refreshOnResume reads.
        rp_main.setOnCheckedChangeListener((RadioGroup radioGroup, int checkedId) -> {
            switch (checkedId) {
                case R.id.rb_home:
                    vp.setCurrentItem(0, false);
                    PrefsHelper.putString2(activity, "ViewPagerName", "BuyTicketPager");
                    PrefsHelper.putString2(activity, "headvisibel", "invisible");
                    break;
                case R.id.rb_news:
                    vp.setCurrentItem(1, false);
                    PrefsHelper.putString2(activity, "ViewPagerName", "SellTicketPager");
                    if (PrefsHelper.getString2(activity, "firstshow") == null) {
                        PrefsHelper.putString2(activity, "firstshow", "none");
                    }
                    Log.i("MSG", "state" + PrefsHelper.getString2(activity, "ViewPagerName"));
                    PrefsHelper.putString2(activity, "headvisibel", "invisible");
                    break;
                case R.id.rb_message:
                    vp.setCurrentItem(2, false);
                    PrefsHelper.putString2(activity, "ViewPagerName", "MessagePager");
                    PrefsHelper.putString2(activity, "headvisibel", "headvisibel");
                    break;
                case R.id.rb_smart:
                    vp.setCurrentItem(3, false);
                    PrefsHelper.putString2(activity, "ViewPagerName", "PersonalPager");
                    Log.i("MSG", "state" + PrefsHelper.getString2(activity, "ViewPagerName"));
                    PrefsHelper.putString2(activity, "headvisibel", "invisible");
                    break;


            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:

                        break;
                    case 1:
                        // The sell pager reloads only on its first selection.
                        if (pendingSellRefresh) {
                            getHomeFragment().reload();
                            pendingSellRefresh = false;
                        }
                        break;
                    case 2:
                        String rongyuntoken1 = PrefsHelper.getString2(activity, "rongyuntoken");
                        if (rongyuntoken1 != null) {

                            // Only NETWORK_UNAVAILABLE and DISCONNECTED trigger a reconnect; a
                            // connecting or connected state is left alone.
                            RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
                            if (RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE.equals(status)) {
                                Log.d("MSG", "reconnect NETWORK_UNAVAILABLE");
                                reconnect(rongyuntoken1);
                            } else if (RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.equals(status)) {
                                Log.d("MSG", "reconnect DISCONNECTED");
                                reconnect(rongyuntoken1);
                            }

                            getChatFragment().updateCurrentUserInfo();


                        }
                        getMessageFragment().updateConnectionState();


                        break;
                    // Index 3, the personal page.
                    default:
                        PersonalFragment personalFragment = (PersonalFragment) fragments.get(3);


                        personalFragment.fetchUserInfo();
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }


        });
        initFragments();


    }

    private void reconnect(String rongyuntoken1) {
        connectRongIM(rongyuntoken1);
        Log.d("MSG", "reconnect rongyong client");
    }


    public void initFragments() {
        // Only page 0 gets status bar mode true; page 1 is set up through initMyViews instead.
        fragments.get(0).onStatusBarChanged(true);
        Log.d("MSG", "awake");
        getHomeFragment().initMyViews();

        fragments.get(2).onStatusBarChanged(false);
        fragments.get(3).onStatusBarChanged(false);

        PrefsHelper.putString2(activity, "ViewPagerName", "BuyTicketPager");


    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // With the buy-ticket login state, the refresh waits for the login callback; otherwise it
        // runs at once.
        if (isBuyTicketEnabled()) {
            AccountService.login(this, this::onLoginInfoLoaded);
        } else {
            refreshOnResume();
        }
        Log.d("MSG", "on restart");
    }

    private void onLoginInfoLoaded(ResponseInfo httpResponse) {
        refreshOnResume();
    }

    private boolean isBuyTicketEnabled() {
        // Only the exact value "canEnterBuyticket" counts; null or any other value gives false.
        String loginState = PrefsHelper.getString2(this, "LoginState");
        if (loginState != null) {
            if (loginState.equals("canEnterBuyticket")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This request and result pair returns the user to the first tab and resets the stored
        // page state.
        if (requestCode == 111 && resultCode == 101) {
            rp_main.check(R.id.rb_home);
            vp.setCurrentItem(0, false);
            PrefsHelper.putString2(activity, "ViewPagerName", "BuyTicketPager");
            PrefsHelper.putString2(activity, "headvisibel", "invisible");


        }

    }

    /**
     * adapt ViewPager
     */
    class TicketPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The page object is the pager's own view, which isViewFromObject matches by identity.
            BasePager pager = fragments.get(position);

            container.addView(pager.view);
            return pager.view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The container is cast to ViewPager; this adapter is only attached to vp.
            ViewPager viewPager = (ViewPager) container;
            View view = (View) object;
            viewPager.removeView(view);


        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

}
