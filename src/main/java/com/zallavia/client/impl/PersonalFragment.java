/*
 * Builds the personal-center screen: onStatusBarChanged inflates the layout, binds its views,
 * wires click handlers, sets visibility by login state, fires two network requests, and then adds
 * the tree to the inherited mainLayout. Login state is read again from preferences on every check.
 * Most row handlers either open their target activity or send the user to Login. The user-info
 * request caches its JSON and triggers a statistics request that fills the coupon, wallet and
 * favourite counters; when the user-info request fails, the cached JSON is used instead. A
 * separate request stores the QQ group key that the join-group row needs, and until that reply
 * arrives the row does nothing.
 */
package com.zallavia.client.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BasePager;
import com.zallavia.client.enteractivity.HelpAndCustomerService;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.enteractivity.WantPage;
import com.zallavia.client.model.UserInfoDB;
import com.zallavia.client.model.UserInfoModel;
import com.zallavia.client.model.UserPreferenceModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.network.NetworkMonitor;
import com.zallavia.client.processactivity.AboutUs;
import com.zallavia.client.processactivity.GrabTicketListActivity;
import com.zallavia.client.processactivity.InvitationPager;
import com.zallavia.client.processactivity.MaiZuoPager;
import com.zallavia.client.processactivity.MyOrderList;
import com.zallavia.client.processactivity.MyWalletPage;
import com.zallavia.client.processactivity.ResetUserInfo;
import com.zallavia.client.processactivity.TipResponse;
import com.zallavia.client.push.PushClientProvider;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.BitmapHelper;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.utils.StorageHelper;
import com.zallavia.client.view.AvatarImageView;
import com.zallavia.client.view.LoadingDialog;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;

import org.json.JSONObject;

/**
 * Holds view references and the last fetched user data as state shared by the view-binding code,
 * the click handlers and the asynchronous response callbacks.
 */
public class PersonalFragment extends BasePager {

    /**
     * Request code passed to startActivityForResult when the want-to-buy page is opened.
     */
    public static final int REQUEST_WANT_PAGE = 111;

    //login button
    private Button loginButton;
    //logout icon
    private ImageView logoutIcon;
    //icon relative layout
    private RelativeLayout userInfoLayout;
    //avatar imageView
    private AvatarImageView avatarView;
    //name text view
    private TextView nameView;
    //phone number text view
    private TextView phoneView;
    //user payPassWD
    private String withdrawPassword;
    //about us layout
    private RelativeLayout aboutUsLayout;
    //payTips layout
    private RelativeLayout tipsLayout;
    //invitation layout
    private RelativeLayout invitationLayout;
    //rightArrow logo text view
    private TextView rightArrowView;
    private ApiInfo apiInfo = ApiInfo.getInstance();
    /**
     * Last parsed user-info model. It stays null until a live or cached response parses, and while
     * it is null showUserInfo does nothing.
     */
    private UserInfoModel userInfo;

    //自己账户下的支付相关
    TextView favourCountView;
    TextView discountCountView;
    TextView walletAmountView;
    //qq group chat
    private String qq;
    /**
     * Key taken from the QQ-key reply. While it is null or empty, taps on the join-group row by a
     * logged-in user are ignored.
     */
    private String qqKey;
    //jump to grab ticket list
    private RelativeLayout grabTicketLayout;
    /**
     * Image that setAvatarOnUiThread puts on the given avatar view.
     */
    Bitmap defaultBitmap = null;
    private RelativeLayout kefuLayout;
    private RelativeLayout maiZuoLayout;
    private LoadingDialog loadingDialog;
    private TextView hintView;
    private View rootView;
    int counter = 0;
    int extraCounter = 0;

    /**
     * Set by logout when the matching first-run markers exist, so that they can be written back
     * after the preferences are wiped.
     */
    private boolean hasFirstShow = false;
    private boolean hasFirstLogo = false;
    private boolean hasFirstShowDetail = false;

    /**
     * Passes the host activity to BasePager. The handlers use it as their context and to start
     * activities.
     */
    public PersonalFragment(FragmentActivity activity) {
        super(activity);
    }
// 我的界面
    @Override
    public void onStatusBarChanged(boolean isShow) {
        // Inflated fresh on each call. The fields below point into this tree, and
        // refreshLoginState looks up more views in it, so it must exist before either runs.
        rootView = View.inflate(activity, R.layout.personalcenter, null);
        //buttons
        loginButton = (Button) rootView.findViewById(R.id.personalcenter_login);
        avatarView = (AvatarImageView) rootView.findViewById(R.id.personalcenter_image);
        logoutIcon = (ImageView) rootView.findViewById(R.id.personalcenter_image_login_out);
        kefuLayout = (RelativeLayout) rootView.findViewById(R.id.personcenter_kefu);
        //set round shape
        avatarView.setRoundShape();

        nameView = (TextView) rootView.findViewById(R.id.personalcenter_name);
        phoneView = (TextView) rootView.findViewById(R.id.personalcenter_phone);
        userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.personalcenter_rlout);
        aboutUsLayout = (RelativeLayout) rootView.findViewById(R.id.personcenter_aboutus);
        tipsLayout = (RelativeLayout) rootView.findViewById(R.id.peronalcenter_tips);
        invitationLayout = (RelativeLayout) rootView.findViewById(R.id.personalcenter_invitation_jumpmarket);
        grabTicketLayout = (RelativeLayout) rootView.findViewById(R.id.personalcenter_invitation_jumpGrabTicketList);
        rightArrowView = (TextView) rootView.findViewById(R.id.personright);

        //账户信息
        favourCountView = (TextView) rootView.findViewById(R.id.tv_fovour_mount);
        discountCountView = (TextView) rootView.findViewById(R.id.tv_discout_mount);
        walletAmountView = (TextView) rootView.findViewById(R.id.tv_wallet_mount);
        maiZuoLayout = (RelativeLayout) rootView.findViewById(R.id.test);
        //setOnClickListener

        //aboutUsLayout
        aboutUsLayout.setOnClickListener(view -> openAboutUs(view));
        maiZuoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, MaiZuoPager.class));
            }
        });

        //Red Packet
        RelativeLayout redpacketLayout = (RelativeLayout) rootView.findViewById(R.id.pensoncenter_redpacket);
        redpacketLayout.setOnClickListener(view -> onNoOpClick(view));
        //kefu
        rootView.findViewById(R.id.personcenter_kefu).setOnClickListener(view -> onKefuClick(view));
        grabTicketLayout.setOnClickListener(view -> onGrabTicketClick(view));

        CommonHelper.setViewSize(0, 90, userInfoLayout, activity, true, false);

        // Runs after every view field is bound, because it toggles their visibility. The two
        // requests below answer asynchronously and later update these same views.
        refreshLoginState();

        fetchUserInfo();

        fetchQqKey();

        // Adds the finished tree to the container inherited from BasePager, which puts the screen
        // on display.
        mainLayout.addView(rootView);
    }
// 关于我们
    private void openAboutUs(View view) {
        Intent intent = new Intent(activity, AboutUs.class);
        activity.startActivity(intent);
    }
// 在线客服
    private void onKefuClick(View view) {
        // Customer service needs a login; without one the user is sent to the Login page instead.
        if (isLoggedIn()) {
            Intent intent = new Intent(activity, HelpAndCustomerService.class);
            activity.startActivity(intent);
        } else {
            openLogin();
        }
    }
// 求票列表
    private void onGrabTicketClick(View view) {
        activity.startActivity(new Intent(activity, GrabTicketListActivity.class));
    }
// 按登录状态刷新界面
    public void refreshLoginState() {
        // Each call re-reads the login flag and replaces the listeners, so it can be called again
        // after a login or logout to bring the header back in sync.
        if (isLoggedIn()) {
            //switch to login view
            logoutIcon.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            rightArrowView.setVisibility(View.VISIBLE);
            phoneView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            //user info page
            userInfoLayout.setOnClickListener(view -> onResetUserInfoClick(view));
        } else {
            //set invisible
            logoutIcon.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.INVISIBLE);
            nameView.setVisibility(View.INVISIBLE);
            rightArrowView.setVisibility(View.INVISIBLE);
            phoneView.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            // Turns off header taps, so that a listener left over from an earlier logged-in pass
            // cannot open the profile editor.
            userInfoLayout.setClickable(false);
            rootView.findViewById(R.id.personalcenter_login).setOnClickListener(view -> onLoginClick(view));
            rootView.findViewById(R.id.personalcenter_image_login_out).setOnClickListener(view -> onLogoutClick(view));
        }
        // These rows are wired the same way in both states. The handlers themselves check login
        // where they need it.
        rootView.findViewById(R.id.personalcenter_myorder).setOnClickListener(view -> onMyOrderClick(view));
        rootView.findViewById(R.id.personalcenter_mywallet_rl).setOnClickListener(view -> onMyWalletClick(view));
        rootView.findViewById(R.id.quan).setOnClickListener(view -> onCouponClick(view));
        rootView.findViewById(R.id.ll_want).setOnClickListener(view -> onWantClick(view));
        tipsLayout.setOnClickListener(view -> onTipClick(view));
        invitationLayout.setOnClickListener(view -> onMarketClick(view));
        rootView.findViewById(R.id.personalcenter_invitation_rl).setOnClickListener(view -> onInvitationClick(view));
        rootView.findViewById(R.id.peronalcenter_joinqqGroup).setOnClickListener(view -> onQqGroupClick(view));

        rootView.findViewById(R.id.tv_w4pay).setOnClickListener(view -> onW4PayClick(view));
        rootView.findViewById(R.id.tv_w4post).setOnClickListener(view -> onW4PostClick(view));
        rootView.findViewById(R.id.tv_w4handin).setOnClickListener(view -> onW4HandinClick(view));
        rootView.findViewById(R.id.tv_haspost).setOnClickListener(view -> onHasPostClick(view));
    }
// 重置用户信息
    private void onResetUserInfoClick(View view) {
        activity.startActivity(new Intent(activity, ResetUserInfo.class));
    }
// 登录
    private void onLoginClick(View view) {
        openLogin();
    }
// 未登录头像，点击登录
    private void onLogoutClick(View view) {
        openLogin();
    }
// 已购票
    private void onMyOrderClick(View view) {
        if (isLoggedIn()) {
            openMyOrderList();
        } else {
            openLogin();
        }
    }
// 我的钱包
    private void onMyWalletClick(View view) {
        if (isLoggedIn()) {
            openMyWallet();
        } else {
            openLogin();
        }
    }
// 优惠券
    private void onCouponClick(View view) {
        if (isLoggedIn()) {
            // Coupons open the wallet page, the same target as the wallet row.
            openMyWallet();
        } else {
            openLogin();
        }
    }
// 我要买票
    private void onWantClick(View view) {
        // Opens without a login check, unlike most rows.
        openWantPage();
    }
// 支付提示
    private void onTipClick(View view) {
        activity.startActivity(new Intent(activity, TipResponse.class));
    }
// appmarket
    private void onMarketClick(View view) {
        openAppMarket();
    }
// 共享-邀请好友
    private void onInvitationClick(View view) {
        if (isLoggedIn()) {
            openInvitationPage();
        } else {
            openLogin();
        }
    }
// qqgroup
    private void onQqGroupClick(View view) {
        if (isLoggedIn()) {
            // Needs the key from fetchQqKey. Before that reply arrives the tap does nothing, even
            // for a logged-in user.
            if (!TextUtils.isEmpty(qqKey)) {
                openQqChat(qqKey);
            }
        } else {
            openLogin();
        }
    }

    //待付款
    private void onW4PayClick(View view) {
        // Tab ids 1 to 4 go to MyOrderList as the PagerID extra. Per the handler comments they are
        // pending payment, pending publish, pending ticket and published.
        openOrderList("1");
    }
// 待发布
    private void onW4PostClick(View view) {
        openOrderList("2");
    }
// 待出票
    private void onW4HandinClick(View view) {
        openOrderList("3");
    }
// 已发布
    private void onHasPostClick(View view){
        openOrderList("4");
    }

    private void openWantPage() {
        Intent intent = new Intent(activity, WantPage.class);
        activity.startActivityForResult(intent, REQUEST_WANT_PAGE);
    }
// 有网络时打开指定页签的订单列表
    private void openOrderList(String id) {
        // With no network the tap is silently ignored rather than sent to login. Login is checked
        // only after a connection is found.
        NetworkMonitor networkMonitor = new NetworkMonitor(activity);
        NetworkMonitor.NetworkType networkType = networkMonitor.getNetworkType();
        if (networkType != NetworkMonitor.NetworkType.NONE) {
            if (isLoggedIn()) {
                Intent intent = new Intent(activity, MyOrderList.class);
                intent.putExtra("PagerID", id);
                activity.startActivity(intent);
            } else {
                openLogin();
            }
        }
    }
// open qq chat
    private void openQqChat(String qqKey) {
        Intent intent = new Intent();
        final String key = qqKey;
        // Appends the key as it is to a query prefix that is already URL-encoded.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // Fails when no installed app handles this scheme. The exception is only logged, so
            // the tap has no visible effect.
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.d("MSG", "jump error" + e.toString());
        }
    }

    private void openInvitationPage() {
        Intent intent = new Intent(activity, InvitationPager.class);
        activity.startActivity(intent);
    }

    private void showUserInfo() {
        // Returns quietly if the views are not bound yet or no user info has been parsed.
        if (nameView != null && phoneView != null) {
            if (userInfo != null) {
                // Gender "1" gets the 先生 suffix. Any other value, including null, takes the 女士
                // branch.
                if ("1".equals(userInfo.getGender())) {
                    nameView.setText(String.format("%s先生", userInfo.getUser_name()));

                    if (!userInfo.getUser_name().isEmpty()) {
                        // Stores the name with its suffix in preferences; for example, the name
                        // Wang with gender 1 is saved as Wang先生.
                        PrefsHelper.putString2(activity, "user_name", userInfo.getUser_name() + "先生");//先生自动与姓名拼接
                    }

                    // Falls back to the gender's default background only when no local avatar file
                    // exists. The server load started in that case may later show its image on
                    // top.
                    if (!loadAvatar(avatarView)) {
                        avatarView.setBackgroundResource(R.drawable.boyxx);
                    }
                } else {
                    nameView.setText(String.format("%s女士", userInfo.getUser_name()));

                    if (!userInfo.getUser_name().isEmpty()) {
                        PrefsHelper.putString2(activity, "user_name", userInfo.getUser_name() + "女士");//女士自动与姓名拼接
                    }

                    if (!loadAvatar(avatarView)) {
                        avatarView.setBackgroundResource(R.drawable.girlxx);
                    }
                }
                // Masks the middle of the number: 13800138000 becomes 138****8000. A
                // five-character value such as 12345 becomes 123****, because replace clips the
                // end index to the length. Values shorter than three characters stay unchanged.
                String real_mobile = userInfo.getMobile();
                if (real_mobile == null) {
                    real_mobile = "";
                }
                StringBuilder buf = new StringBuilder(real_mobile);
                if (buf.length() >= 3) {
                    buf.replace(3, 7, "****");
                }
                phoneView.setText(buf.toString());
            }
        }
    }

    /**
     * Returns true only if the path stored under "avatar" names an existing file, which it decodes
     * and shows. Otherwise it starts a server load and returns false, so the caller applies the
     * default image.
     */
    private boolean loadAvatar(AvatarImageView view) {

        String path = PrefsHelper.getString2(activity, "avatar");

        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                view.setImageBitmap(BitmapHelper.getBitmapFromUri(Uri.fromFile(file), activity));
                Log.d("MSGImage", "local");
            } else {
                loadAvatarFromServer(view);
                Log.d("MSGImage", "url");
            }
        } else {
            loadAvatarFromServer(view);
            Log.d("MSG", "avatarimage未设置头像则显示默认头像，男或女头像。");
        }
        // Checks the file again rather than reusing the branch result; for the same path it gives
        // the same answer.
        return path != null && new File(path).exists();
    }

    private void loadAvatarFromServer(AvatarImageView view) {
        // Signs user_id and timestamp, encodes the signature with SignUtils, and sends both as
        // query parameters together with platform=2.
        String timeStamp = SignUtil.currentTimestamp();
        String sign = SignUtil.sign(new String[]{"user_id", PrefsHelper.getString2(activity, "User_Id"), "timestamp", timeStamp});
        String signHmac = SignUtils.encode(sign);

        String imageUrl = apiInfo.getServerurl() + apiInfo.getRONGIMAGE() + "?user_id=" + PrefsHelper.getString2(activity, "User_Id") + "&platform=2" + "&sign=" + signHmac + "&timestamp=" + timeStamp;

        // The image loads asynchronously, and the view updates when it arrives.
        ImageLoader.getInstance().displayImage(imageUrl, view);
    }

    private void showDefaultBitmap(AvatarImageView view) {
        view.setImageBitmap(defaultBitmap);
    }

    /**
     * Posts the change to the UI thread, because views may only be changed there, so callers on
     * background threads can use it.
     */
    public void setAvatarOnUiThread(final AvatarImageView view) {
        activity.runOnUiThread(() -> showDefaultBitmap(view));
    }

    /**
     * Opens the order list without a PagerID extra, unlike openOrderList.
     */
    private void openMyOrderList() {
        if (isLoggedIn()) {
            Intent intent = new Intent(activity, MyOrderList.class);
            activity.startActivity(intent);
        }
    }

    private void openMyWallet() {
        Intent intent = new Intent(activity, MyWalletPage.class);
        // Forwards the withdraw password taken from user info. It is null until parseUserInfo has
        // succeeded.
        intent.putExtra("isPassWD", withdrawPassword);
        Log.i("MSG", "pp" + (withdrawPassword != null));
        if (isLoggedIn()) {
            activity.startActivity(intent);
        }
    }
// 登录
    private void openLogin() {
        Intent intent = new Intent(activity, Login.class);
        intent.putExtra("ItemDetailJump", "personal");
        activity.startActivity(intent);
        // Applies the slide-in animation to the Login transition. It has to follow startActivity
        // directly to take effect.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private static void onNoOpClick(View view) {
    }
// 是否登录
    private boolean isLoggedIn() {
        // The user counts as logged in only when the stored LoginState equals canEnterBuyticket. A
        // missing value, or any other value, means logged out.
        String loginState = PrefsHelper.getString2(activity, "LoginState");
        if (loginState != null && loginState.equals("canEnterBuyticket")) {
            Log.i("MSG","had been login");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both parameter arrays carry user_id: the first pairs it with the timestamp, the second with
     * the stored token.
     */
    public void fetchUserInfo() {
        String timeStamp = SignUtil.currentTimestamp();

        RequestParams requestParams = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(activity, "User_Id"), "timestamp", timeStamp});
        requestParams.addParams(new String[]{"user_id", PrefsHelper.getString2(activity, "User_Id"), "token", PrefsHelper.getToken(activity)});
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
        // Receives the activity, and sends a reply to onUserInfoResponse or a failure message to
        // onUserInfoError.
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getUSERINFO(), response -> {
            onUserInfoResponse(response);
        }, message -> {
            onUserInfoError(message);
        }, activity);
    }

    private void onUserInfoResponse(com.lidroid.xutils.http.ResponseInfo response) {
        // A null body is ignored. Any other body first triggers the statistics request, is then
        // cached under myUserInfo, and is finally parsed.
        String result = (String) response.result;
        if (result != null) {
            reportStatistics();
            StorageHelper.putPreference(activity,"myUserInfo",result);
            parseUserInfo(result);
        }
    }

    private void onUserInfoError(String message) {
        // Falls back to the last cached reply, so the header can still fill in after a failed
        // request. Nothing happens when no cache exists.
        String result = StorageHelper.getPreference(activity,"myUserInfo");
        if(!TextUtils.isEmpty(result)){
            parseUserInfo(result);
        }
    }

    /**
     * Sends the same signed user_id, timestamp and token parameters as fetchUserInfo, but to the
     * statistics endpoint. Its reply feeds the three counters.
     */
    private void reportStatistics() {

        String timeStamp = SignUtil.currentTimestamp();

        RequestParams requestParams = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(activity, "User_Id"), "timestamp", timeStamp});
        requestParams.addParams(new String[]{"user_id", PrefsHelper.getString2(activity, "User_Id"), "token", PrefsHelper.getToken(activity)});
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();

        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, "/user/user_info/statistics.json", response -> {
            onStatisticsResponse(response);
        }, message -> {
            onStatisticsError(message);
        });
    }

    /**
     * Failures are ignored, so the counters keep their previous text.
     */
    private static void onStatisticsError(String message) {

    }

    private void onStatisticsResponse(com.lidroid.xutils.http.ResponseInfo response) {
        String result = (String) response.result;
        if (result != null) {
            applyUserPreference(result);
        }
    }

    private void applyUserPreference(String result) {

        if (!TextUtils.isEmpty(result)) {
            // Code 0 parses the body. Code 2003, any other non-zero code, or a parse failure
            // resets all three counters to 0.
            int errorCode = AccountService.getErrorCode(result);
            if (errorCode == 2003) {
                discountCountView.setText("0");
                favourCountView.setText("0");
                walletAmountView.setText("0");
                Log.d("MSG", "prefer" + errorCode);
            } else if (errorCode == 0) {
                Log.d("MSG", "prefer" + result);
                try {
                    Gson gson = new Gson();
                    UserPreferenceModel model = gson.fromJson(result.trim(), UserPreferenceModel.class);
                    if (model != null) {
                        showPreference(model);
                    }
                } catch (Exception e) {
                    discountCountView.setText("0");
                    favourCountView.setText("0");
                    walletAmountView.setText("0");
                }
            } else {
                discountCountView.setText("0");
                favourCountView.setText("0");
                walletAmountView.setText("0");
                Log.d("MSG", "prefer" + errorCode);
            }
        }
    }

    private void showPreference(UserPreferenceModel model) {
        // Each empty field shows 0. The wallet amount and favourite count pass through
        // CommonHelper.formatWanTruncated, while the coupon count is shown as received.
        String discountCount = model.getCoupon_count();
        String walletAmount = model.getAccount_amount();
        String favourCount = model.getFavourite_count();
        //优惠券数量
        if (!TextUtils.isEmpty(discountCount)) {
            discountCountView.setText(discountCount);
        } else {
            discountCountView.setText("0");
        }
        //钱包金额
        if (!TextUtils.isEmpty(walletAmount)) {
            walletAmount = CommonHelper.formatWanTruncated(walletAmount);
            walletAmountView.setText(walletAmount);
        } else {
            walletAmountView.setText("0");
        }
        //收藏数量
        if (!TextUtils.isEmpty(favourCount)) {
            favourCount = CommonHelper.formatWanTruncated(favourCount);
            favourCountView.setText(favourCount);
        } else {
            favourCountView.setText("0");
        }
    }

    /**
     * A malformed body, or a vip_level that is not a number, throws and is caught. That skips the
     * gender save and the header refresh for that reply.
     */
    private void parseUserInfo(String result) {
        try {
            Gson gson = new Gson();
            userInfo = gson.fromJson(result.trim(), UserInfoModel.class);

            if (userInfo != null) {
                withdrawPassword = userInfo.getWithdraw_password();
                // Keeps the field and the stored payPassWD in step with the latest reply.
                PrefsHelper.putString2(activity, "payPassWD", withdrawPassword);
                PrefsHelper.putInt2(activity, "vip_level", Integer.parseInt(userInfo.getVip_level()));

                String gender = userInfo.getGender();
                if(!TextUtils.isEmpty(gender)){
                    PrefsHelper.putString2(activity,"user_gender",gender);
                }

                if (withdrawPassword != null) {
                    showUserInfo();
                } else {
                    showUserInfo();
                    if (isLoggedIn() && activity != null) {
                        activity.isDestroyed();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录
     */
    private void logout(Context context) {

        // Records which first-run markers exist before clearAll wipes every preference, then
        // writes them back as none so they survive the wipe. firstshow and firstshowdetail count
        // when not null; first_logo counts only when not empty.
        String showFirstPage = PrefsHelper.getString2(context, "firstshow");
        String showFirstDtailPage = PrefsHelper.getString2(context, "firstshowdetail");
        String logo = PrefsHelper.getString2(context, "first_logo");
        if (showFirstPage != null) {
            hasFirstShow = true;
        }
        if (showFirstDtailPage != null) {
            hasFirstShowDetail = true;
        }
        if (!TextUtils.isEmpty(logo)) {
            hasFirstLogo = true;
        }
        PrefsHelper.clearAll(context);
        if (hasFirstShow) {
            PrefsHelper.putString2(context, "firstshow", "none");
        }
        if (hasFirstShowDetail) {
            PrefsHelper.putString2(context, "firstshowdetail", "none");
        }
        if (hasFirstLogo) {
            PrefsHelper.putString2(context, "first_logo", "none");
            Log.d("MSG", "MSG set none");
        }
        try {
            // Removes the stored UserInfoDB rows from the local database. A database error is only
            // printed, and logout carries on.
            PushClientProvider.getPushClient(context).deleteAll(UserInfoDB.class);
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
        // After the wipe, sets the first-use flag and records PersonalPager as ViewPagerName.
        PrefsHelper.setFirstUse(context, true);
        PrefsHelper.putString2(context, "ViewPagerName", "PersonalPager");

        // Logs out of RongIM only when a RongIMClient instance is available.
        if (RongIMClient.getInstance() != null) {
            RongIM.getInstance().logout();
            Log.d("MSG", "MSG exit account");
        }
    }

    private void openAppMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Opens this package's store page. If no app handles market links, the exception is
            // swallowed.
            intent.setData(Uri.parse("market://details?id=" + "com.zallavia.client"));
            activity.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * QQ-key failures are ignored, so qqKey keeps its previous value.
     */
    private static void onQqKeyError(String message) {

    }

    /**
     * Nothing needs to happen when the page is hidden.
     */
    @Override
    public void onHide() {

    }

    /**
     * Lists two group names plus a cancel entry. Choosing any of the three only dismisses the
     * dialog.
     */
    private void showQqGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] groupNameArray = new String[]{"乐享同行①群", "乐享同行②群", "取消"};
        builder.setItems(groupNameArray, (dialogInterface, i) -> dismissDialog(dialogInterface, i)).show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Signs the app version name together with a timestamp, then adds the version again as a plain
     * parameter. The reply goes to onQqKeyResponse.
     */
    private void fetchQqKey() {
        String timestamp = SignUtil.currentTimestamp();

        RequestParams params = new RequestParams(new String[]{"version", CommonHelper.getVersionName(activity), "timestamp", timestamp});
        params.addParams(new String[]{"version", CommonHelper.getVersionName(activity)});
        com.lidroid.xutils.http.RequestParams httpRequest = params.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getQQKEY(), response -> onQqKeyResponse(response), message -> onQqKeyError(message), activity);
    }

    private void onQqKeyResponse(com.lidroid.xutils.http.ResponseInfo response) {
        String result = (String) response.result;
        if (result != null) {
            Log.d("MSG", "result+qq" + result);
            try {
                JSONObject resultObject = new JSONObject(result);
                // A field is updated only if its key is present, and only non-empty values are
                // written to preferences. A reply with empty values therefore leaves the stored
                // values as they were.
                if (resultObject.has("qq")) {
                    qq = resultObject.optString("qq");
                }
                if (resultObject.has("qq_key")) {
                    qqKey = resultObject.optString("qq_key");
                }
                Log.d("MSG", (qq + "qqkey" + qqKey));
                if(!TextUtils.isEmpty(qq)){
                    PrefsHelper.putString2(activity,"qq_number",qq);
                }
                if(!TextUtils.isEmpty(qqKey)){
                    PrefsHelper.putString2(activity,"qq_key",qqKey);
                }
                // Stored under chat_server_id only when present and not empty.
                if(resultObject.has("online_service_id")){
                    String chatServerID = resultObject.optString("online_service_id");
                    if(!TextUtils.isEmpty(chatServerID)){
                        PrefsHelper.putString2(activity,"chat_server_id",chatServerID);
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
