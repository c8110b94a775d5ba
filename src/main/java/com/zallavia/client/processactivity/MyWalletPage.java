/*
 * Shows the signed-in user's wallet as three swipeable pages: account balances, culture cards and
 * coupons. Each page is filled from a POST request built the same way: user id and timestamp go to
 * the RequestParams constructor, then the user id, token and page-specific pairs are appended, and
 * the result goes to AccountService.requestWithTokenRetry. Success callbacks hand the response
 * string to a show method that parses it with Gson and binds text views or a list adapter; error
 * callbacks do nothing, so a failed request leaves the page as it was. The account page loads on
 * create and on restart, while the two lists load only when their tab is selected. A banner on the
 * account page is fetched on create, one entry is picked at random, and a tap on it is routed by
 * the entry's type.
 */
package com.zallavia.client.processactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.CouponModel;
import com.zallavia.client.model.CouponModel.Coupe;
import com.zallavia.client.model.CultureCard;
import com.zallavia.client.model.CultureCard.CardInfo;
import com.zallavia.client.model.SplashBannerBean;
import com.zallavia.client.model.UserAccountModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.network.AccountService.ErrorListener;
import com.zallavia.client.network.AccountService.SuccessListener;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class MyWalletPage extends Activity implements OnPageChangeListener {

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    /**
     * Pre-inflated page views handed out by PageAdapter; filled once in initViews and never
     * changed afterwards.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * Tab titles read by PageAdapter.getPageTitle, index-aligned with pageViews.
     */
    private ArrayList<String> pageTitles = new ArrayList<String>();
    private View accountView;
    private View couponView;
    private View cultureCardView;
    private TextView accountMountText, withdrawMountText, commingIncomeText, totalIncomeText, totalWithdrawText;
    private Button detailButton;
    private boolean cashRequested = false;
    private ApiInfo apiInfo = ApiInfo.getInstance();
    private UserAccountModel userAccount;
    private ListView couponListView, cultureListView;
    private CouponModel couponModel;
    private ArrayList<Coupe> coupons;
    /**
     * Balance string from the last account response; it stays null until the first account
     * response has been parsed.
     */
    private String cashAmount;
    /**
     * counter is a field, not a local, so it keeps its value between startCounter calls.
     */
    private int pageCount, counter;
    /**
     * Rows shown by CultureCardAdapter; each culture-card response replaces it with a new list
     * rather than clearing the old one.
     */
    private ArrayList<CultureCard.CardInfo> cultureCards = new ArrayList<CultureCard.CardInfo>();
    /**
     * Last parsed culture-card response; CultureCardAdapter reads its server time to decide which
     * cards have expired, so it must be set before that adapter binds rows.
     */
    private CultureCard cultureCard;
    /**
     * One-element list built by showEmptyView and captured by the next EmptyAdapter that is
     * constructed.
     */
    private ArrayList<View> emptyViews;
    private View emptyView;
    private Button exchangeCouponButton, cultureExchangeButton;
    private String couponCode, cultureExchangeCode;
    private EditText couponCodeInput, cultureCodeInput;
    /**
     * Raw withdraw_password value from the last user-info response; empty until requestUserInfo
     * succeeds.
     */
    private String withdrawPassword = "";
    private WebView webView;
    ImageButton tipButton; // 文化卡旁的提示按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywalletlayout);
        // The push agent is started only after the privacy agreement has been accepted.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        // Flag forwarded to the withdraw page by getCash; it is null when the launching intent
        // carries no such extra.
        withdrawPasswordFlag = getIntent().getStringExtra("isPassWD");
        Log.i("MSG", "msg" + withdrawPasswordFlag);
        // Views are built before any request is sent, because the callbacks write straight into
        // the text views and the banner image looked up in initViews.
        initViews();
        loadData();

    }

    /**
     * Only the first page's data is loaded here; culture cards and coupons are requested from
     * onPageSelected, which fires only when the user switches tabs.
     */
    private void loadData() {
        requestAccountInfo();
        loadBanner(); // 播放广告
    }

    private void initViews() {

        // inflateViews must run first: every lookup below reads from accountView, and the page
        // list needs all three pages inflated.
        inflateViews();
        accountMountText = (TextView) accountView.findViewById(R.id.mywalletaccount_mount);
        bannerImage = (ImageView) accountView.findViewById(R.id.iv_banner);
        bannerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 广告尚未加载时不处理点击
                if (banners != null && !banners.isEmpty()) {
                    // The entry opened is the one at bannerIndex, the same entry showBanner picked
                    // at random and displayed.
                    onBannerClick(banners.get(bannerIndex));
                }
            }
        });
        withdrawMountText = (TextView) accountView.findViewById(R.id.mywalletaccount_withdraw_mount);
        commingIncomeText = (TextView) accountView.findViewById(R.id.mywalletaccount_comming_income);
        totalIncomeText = (TextView) accountView.findViewById(R.id.mywalletaccount_total_income);
        totalWithdrawText = (TextView) accountView.findViewById(R.id.mywalletaccount_total_withdraw);
        detailButton = (Button) accountView.findViewById(R.id.personalcenter_mywallete);

        // A tap on the root layout closes the activity.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mywalletlayout_rl);
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        detailButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openAccountDetail();
            }
        });

        // Page order is fixed here: index 0 account, 1 culture cards, 2 coupons. pageTitles must
        // follow the same order, and onPageSelected maps these same indices to their requests, so
        // reordering one means reordering all three.
        pageViews.add(accountView);
        pageViews.add(cultureCardView);
        pageViews.add(couponView);
        pageTitles.add("账户信息");
        pageTitles.add("文化卡");
        pageTitles.add("优惠券");

        tabIndicator = (TabPageIndicator) findViewById(R.id.mywallet_indicator);
        viewPager = (ViewPager) findViewById(R.id.mywallet_viewpager);
        // Page-change callbacks are registered on the indicator, which is bound to the pager two
        // lines below; this activity's onPageSelected then drives the per-tab requests.
        tabIndicator.setOnPageChangeListener(this);
        // The adapter reads pageViews and pageTitles, so both lists are filled before the adapter
        // is attached.
        viewPager.setAdapter(new PageAdapter());
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setVisibility(View.VISIBLE);

    }

    private void openAccountDetail() {
        startActivity(new Intent(this, AccountDetail.class));
    }

    /**
     * Public with a View parameter, so it can serve as a layout onClick handler. It opens the
     * withdraw page with the password flag and, when known, the current balance.
     */
    public void getCash(View v) {
        cashRequested = true;
        Log.i("MSG", "getCash");
        Intent intent = new Intent(MyWalletPage.this, WithDrawPagerWeb.class);
        intent.putExtra("isPassWD", withdrawPasswordFlag);
        // Before the first account response cashAmount is null, and the extra is left out.
        if (cashAmount != null) {
            intent.putExtra("currentCash", cashAmount);
        }
        startActivity(intent);
    }

    private void openDeposit() {
        Intent intent = new Intent(MyWalletPage.this, DepositPage.class);
        startActivity(intent);
    }

    /**
     * Inflates the three page layouts and wires their buttons. The tip and rules buttons open
     * URLPager with a URL read from preferences, and the deposit button opens DepositPage. The two
     * exchange buttons check their input before sending a redeem request.
     */
    private void inflateViews() {
        accountView = View.inflate(this, R.layout.mywalletaccount, null);
        cultureCardView = View.inflate(this, R.layout.culturecard, null);
        final LinearLayout layout = (LinearLayout) cultureCardView.findViewById(R.id.edit_linearLay);
        //文化卡旁的提示按钮
        tipButton = (ImageButton) cultureCardView.findViewById(R.id.my_tipButton);
        tipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyWalletPage.this, URLPager.class);
                // The page URL comes from the url3 preference and the title is fixed; the rules
                // button below does the same with url2.
                intent.putExtra("URL", PrefsHelper.getString2(MyWalletPage.this, "url3"));
                intent.putExtra("title", "文化卡使用说明");
                startActivity(intent);
            }
        });
        // Display.getWidth supplies the screen width in pixels, used to size both redeem input
        // rows.
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        LayoutParams params = layout.getLayoutParams();
        // Integer division happens before the multiplication, so the width is rounded down in
        // steps of 8. A 1080-pixel screen gives 1080 / 8 = 135, times 7 = 945; a 1001-pixel screen
        // gives 125 * 7 = 875.
        params.width = screenWidth / 8 * 7;
        Log.i("MSG", "screew" + screenWidth);
        Log.i("MSG", screenWidth / 8 * 7 + "");
        layout.setLayoutParams(params);
        Button button = (Button) accountView.findViewById(R.id.personalcenter_login);
        View jumpButton = accountView.findViewById(R.id.jumpurl_button); // 跳转到网页
        jumpButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletPage.this, URLPager.class);
                intent.putExtra("URL", PrefsHelper.getString2(MyWalletPage.this,"url2"));
                intent.putExtra("title", "规则说明");
                startActivity(intent);
            }
        });
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeposit();
            }
        });

        couponView = View.inflate(this, R.layout.mywalletcoupe, null);
        final LinearLayout linearLayout = (LinearLayout)couponView.findViewById(R.id.couponcard);
        LayoutParams params1 = linearLayout.getLayoutParams();

        // Same seven-eighths width for the coupon input row, so both redeem boxes line up.
        params1.width = screenWidth / 8 * 7 ;
        Log.i("MSG", "screewco" + screenWidth);
        Log.i("MSG", screenWidth / 8 * 7 + "");
        linearLayout.setLayoutParams(params1);
        couponCodeInput = (EditText) couponView.findViewById(R.id.mywalletcoupon_code);
        cultureCodeInput = (EditText) cultureCardView.findViewById(R.id.mywalletculture_code);
        exchangeCouponButton = (Button) couponView.findViewById(R.id.exchangeCoupe);
        exchangeCouponButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a code made only of spaces counts as empty and gets the
                // prompt toast instead of a request.
                String code = couponCodeInput.getText().toString().trim();
               if(!code.isEmpty()){
                    // The code is stored in a field because exchangeCoupon takes no argument and
                    // reads couponCode when building its parameters.
                    couponCode = code;
                   exchangeCoupon();
               }else{
                   DialogUtils.showShortToast(MyWalletPage.this, "请填写兑换码");
               }
            }
        });

        cultureExchangeButton = (Button) cultureCardView.findViewById(R.id.mywalletculture_exchangeCoupe);
        cultureExchangeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = cultureCodeInput.getText().toString().trim();
                if(!code.isEmpty()){
                    // Culture-card codes pass through CommonHelper.toUpperText before they are
                    // stored, while coupon codes are sent as typed apart from trimming.
                    cultureExchangeCode = CommonHelper.toUpperText(code);
                    exchangeCultureCard();
                }else{
                    DialogUtils.showShortToast(MyWalletPage.this, "请填写兑换码");
                }
            }
        });

        // Both list views get their adapters only when a response arrives, in showCoupons and
        // showCultureCards.
        couponListView = (ListView) couponView.findViewById(R.id.mywalletaccount_coupelist);
        cultureListView = (ListView) cultureCardView.findViewById(R.id.culture_mywalletaccount_coupelist);
    }

    /**
     * Requests the account summary. It is called on create, when tab 0 is selected, and on restart
     * while tab 0 is showing.
     */
    private void requestAccountInfo() {
        String current = SignUtil.currentTimestamp();
        // Parameters are flat key/value arrays: even indices are keys and the next element is the
        // value. The constructor gets user_id and timestamp, and addParams appends user_id again
        // with the token.
        String[] normalParameters = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", current};
        RequestParams requestParams = new RequestParams(normalParameters);
        requestParams.addParams(new String[]{"user_id", PrefsHelper
                .getString2(this,"User_Id"), "token", PrefsHelper.getToken(this)});
        // The fully qualified name is the xUtils request-parameter class, distinct from the app's
        // own RequestParams imported above.
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getGETINFOACCOUNT(),
                new SuccessListener() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
                        Log.i("JSON", "userInfo" + response.result);
                        // The result is cast to String; a null body skips rendering and leaves the
                        // previous values on screen.
                        String s = (String) response.result;
                        if (s != null) {
                            showAccount(s);
                        }

                    }
                }, new ErrorListener() {

                    @Override
                    public void onFaile(String errInfo) {
                    }
                }, this);

    }

    /**
     * Parses the account JSON with Gson and fills the five balance texts. Any parse or binding
     * exception is printed, and the views keep their previous text.
     */
    private void showAccount(String s) {
        try {
            userAccount = new Gson().fromJson(s, UserAccountModel.class);
            if (userAccount != null) {
                // Stored as well as shown, so getCash can pass the same value to the withdraw
                // page.
                cashAmount = userAccount.getUser_account();
                accountMountText.setText(cashAmount);
                // Deposit and upcoming amounts are wrapped in fixed text ending in 元; for a
                // deposit of 50 the view reads 保证金冻结50元.
                withdrawMountText.setText("保证金冻结" + userAccount.getDeposit_account()
                        + "元");
                commingIncomeText.setText("即将到账" + userAccount.getUpcoming_income()+"元");
                // income_total is read as a field directly, unlike the getter calls around it.
                totalIncomeText.setText(userAccount.income_total);
                totalWithdrawText.setText(userAccount.getWithdraw_amount());

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onPageSelected(int index) {
        // Each tab switch re-requests that page's data, so the lists are refreshed on every visit
        // rather than cached. Any index other than 0 and 1 falls through to the coupon request,
        // which matches the three pages added in initViews.
        if (index == 0) {
            Log.i("MSG", "onselect" + index);
            requestAccountInfo();
        } else if (index == 1) {
            requestCultureCards();
        } else {
            requestCoupons();
        }
    }

    /**
     * Requests coupons with available set to 0 and paging fixed at page 0 with count 40. No later
     * page is ever requested, so only that first page is listed.
     */
    private void requestCoupons() {
        String current = SignUtil.currentTimestamp();
        String[] normalParameters = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", current};
        RequestParams requestParams = new RequestParams(normalParameters);
        requestParams.addParams(new String[]{"user_id", PrefsHelper
                .getString2(this,"User_Id"), "token", PrefsHelper.getToken(this), "available", "0",
                "page", "0", "count", "40"});
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getGETCOUPON(),
                new SuccessListener() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
                        Log.i("JSON", "userInfo" + response.result);
                        String s = (String) response.result;
                        if (s != null) {
                            showCoupons(s);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onFaile(String errInfo) {
                    }
                }, this);
    }

    /**
     * Requests culture cards with available set to 0 and no paging parameters; the response string
     * goes to showCultureCards.
     */
    private void requestCultureCards() {
        String current = SignUtil.currentTimestamp();
        String[] normalParameters = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", current};
        RequestParams requestParams = new RequestParams(normalParameters);
        requestParams.addParams(new String[]{"user_id", PrefsHelper
                .getString2(this, "User_Id"), "token", PrefsHelper.getToken(this), "available", "0"});
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, apiInfo
                .getCultureCard(), new SuccessListener() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
                Log.i("JSON", "getculturecard" + response.result);
                String s = (String) response.result;
                if (s != null) {

                    showCultureCards(s);
                }
            }
        }, new ErrorListener() {

            @Override
            public void onFaile(String errInfo) {
            }
        }, this);
    }

	/**
	 * Builds a fresh list from the response in reverse order, so the last entry returned is shown
	 * first: for a returned list A, B, C the rows read C, B, A.
	 */
	protected void showCultureCards(String s) {
		cultureCards = new ArrayList<CultureCard.CardInfo>();
		// Kept as a field because the adapter compares each card's expiry against this response's
		// server time.
		cultureCard = new Gson().fromJson(s, CultureCard.class);
		ArrayList<CultureCard.CardInfo> infos = cultureCard.getList();
		if (infos != null && infos.size() > 0) {
			for (int i = infos.size() - 1; i >= 0; i--) {
				cultureCards.add(infos.get(i));
			}
			cultureListView.setAdapter(new CultureCardAdapter());
		} else {
			// showEmptyView must run before new EmptyAdapter, since the adapter copies the
			// emptyViews reference when it is constructed.
			showEmptyView("暂无文化卡");
			cultureListView.setAdapter(new EmptyAdapter());
		}
	}

    /**
     * Redeems couponCode. Error code 3030 gets its own toast. Otherwise a result field of "1"
     * re-requests the coupon list and shows success, any other result or a JSON error shows
     * failure, and a null body shows nothing.
     */
    private void exchangeCoupon() {
        String current = SignUtil.currentTimestamp();
        String[] normalParameters = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp",
                current};
        RequestParams requestParams = new RequestParams(normalParameters);
        requestParams.addParams(new String[]{"user_id", PrefsHelper
                .getString2(this,"User_Id"), "token", PrefsHelper.getToken(this), "code", couponCode});
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, apiInfo
                .getEXCHANGECOUPON(), new SuccessListener() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
                Log.i("JSON", "exchange" + response.result);
                String s = (String) response.result;
                if (AccountService.getErrorCode(s) == 3030) {

                    DialogUtils.showShortToast(MyWalletPage.this, "兑换码无效");
                } else {
                    if (s != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getString throws when the result key is missing; that lands in the
                            // catch and is reported as a failed exchange.
                            String states = jsonObject.getString("result");
                            if (states.equals("1")) {
                                //重新拉取优惠券刷新出可使用的卡券
                                requestCoupons();
                                DialogUtils.showShortToast(MyWalletPage.this, "兑换成功");
                            } else {
                                DialogUtils.showShortToast(MyWalletPage.this, "兑换失败");
                            }
                        } catch (Exception e) {
                            DialogUtils.showShortToast(MyWalletPage.this, "兑换失败");
                        }
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onFaile(String errInfo) {
            }
        }, this);
    }

    /**
     * Same flow as exchangeCoupon, but it sends cultureExchangeCode to the culture-card endpoint
     * and refreshes the culture-card list on success.
     */
    private void exchangeCultureCard() {
        String current = SignUtil.currentTimestamp();
        String[] normalParameters = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp",
                current};
        RequestParams requestParams = new RequestParams(normalParameters);
        requestParams.addParams(new String[]{"user_id", PrefsHelper
                .getString2(this,"User_Id"), "token", PrefsHelper.getToken(this), "code", cultureExchangeCode});
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, apiInfo
                .getEXCHANGECULTURE(), new SuccessListener() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
                Log.i("JSON", "exchange culturecard" + response.result);
                String s = (String) response.result;
                if (AccountService.getErrorCode(s) == 3030) {

                    DialogUtils.showShortToast(MyWalletPage.this, "兑换码无效");
                } else {
                    if (s != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String states = jsonObject.getString("result");
                            if (states.equals("1")) {
                                //重新拉取文化卡接口刷新列表
                                requestCultureCards();
                                DialogUtils.showShortToast(MyWalletPage.this, "兑换成功");
                            } else {
                                DialogUtils.showShortToast(MyWalletPage.this, "兑换失败");
                            }
                        } catch (Exception e) {
                            DialogUtils.showShortToast(MyWalletPage.this, "兑换失败");
                        }
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onFaile(String errInfo) {
            }
        }, this);
    }

    /**
     * A null model, a null list or an empty list all end in the empty placeholder. Only a
     * non-empty list gets a CouponAdapter, which reads the coupons field directly.
     */
    private void showCoupons(String s) {
        couponModel = new Gson().fromJson(s, CouponModel.class);
        if (couponModel != null) {
            coupons = couponModel.getList();
        }
        if (couponModel != null && coupons != null && coupons.size() > 0) {
            couponListView.setAdapter(new CouponAdapter());
        } else {
            // Order matters here as well: the placeholder view must exist before EmptyAdapter
            // captures it.
            showEmptyView("暂无优惠券");
            couponListView.setAdapter(new EmptyAdapter());
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Serves the pre-inflated pages. instantiateItem attaches the stored view and returns it as
     * the page key, destroyItem detaches it, and isViewFromObject compares by identity. Each page
     * therefore keeps its views and list adapters while off screen.
     */
    class PageAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public int getCount() {

            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Caches a coupon row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class CouponHolder {
        TextView feeText, nameText, limitText, descriptionText, endText, stateText;
        RelativeLayout layout;
    }

    class CouponAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getCoupon(position);
        }

        @Override
        public int getCount() {

            // Reads the coupons field on each call, so the adapter reflects whichever list
            // showCoupons assigned last.
            return coupons.size();
        }

        public Coupe getCoupon(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every field is rewritten on each bind. The state text and
         * background are reset before the validity check, so a reused row never keeps the previous
         * coupon's label.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponHolder couponHolder = null;
            if (convertView == null) {
                convertView = View.inflate(MyWalletPage.this, R.layout.mywalletaccountcoup_item, null);
                couponHolder = new CouponHolder();
                couponHolder.feeText = (TextView) convertView.findViewById(R.id.mywalletcoupe_coupfee);
                couponHolder.nameText = (TextView) convertView.findViewById(R.id.textView1);
                couponHolder.limitText = (TextView) convertView.findViewById(R.id.textView2);
                couponHolder.descriptionText = (TextView) convertView.findViewById(R.id.textView3);
                couponHolder.endText = (TextView) convertView.findViewById(R.id.textView5);
                couponHolder.stateText = (TextView) convertView.findViewById(R.id.tv_use_state);
                couponHolder.layout = (RelativeLayout) convertView.findViewById(R.id.mywalletaccountrl);
                convertView.setTag(couponHolder);
            } else {
                couponHolder = (CouponHolder) convertView.getTag();
            }
            Coupe coupe = getCoupon(position);
            // The amount is parsed as a float and truncated toward zero: "12.90" becomes 12.9 and
            // is shown as 12.
            couponHolder.feeText.setText("" + (int) Float.parseFloat(coupe.getAmount()));
            couponHolder.nameText.setText(coupe.getName());
            couponHolder.stateText.setText("");
            if (!TextUtils.isEmpty(coupe.description)) {
                couponHolder.descriptionText.setText(coupe.description);
            } else {
                couponHolder.descriptionText.setText("");
            }
            if (!TextUtils.isEmpty(coupe.getLimit())) {
                // For a limit of "100" the text reads 满¥100可用; an empty limit clears the line.
                couponHolder.limitText.setText("满¥" + coupe.getLimit() + "可用");
            } else {
                couponHolder.limitText.setText("");
            }
            couponHolder.endText.setText(formatDate(coupe.getEnd_on()));
            couponHolder.layout.setBackgroundResource(R.drawable.coupxx);
            // A coupon shows as usable only while SignUtil.currentTimeSeconds() is below its end
            // time and its status is not "1". Otherwise it gets the dimmed background, labelled
            // 已使用 for status "1" and 已失效 for any other status.
            if (SignUtil.currentTimeSeconds() < Long.parseLong(coupe.getEnd_on()) && !coupe.getStatus().equals("1")) {

                couponHolder.layout.setBackgroundResource(R.drawable.coupxx);
                couponHolder.stateText.setText("");
                Log.i("MSG", "this is vaild");
            } else {
                couponHolder.layout.setBackgroundResource(R.drawable.coupdownxx);
                couponHolder.stateText.setText("1".equals(coupe.getStatus()) ? "已使用" : "已失效");
            }
            return convertView;
        }
    }

    /**
     * Takes a time in seconds as a decimal string and multiplies it by 1000 for the millisecond
     * Date constructor. The result is formatted as year-month-day in the default time zone. A
     * non-numeric string throws NumberFormatException to the caller.
     */
    private String formatDate(String dateMilli) {
        long time = 0;
        time = Long.parseLong(dateMilli);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(time * 1000));
    }

    /**
     * Posts the text update to the UI thread, so startCounter's background thread can call it.
     */
    public void updateAccountMount(final String string) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                accountMountText.setText(string);
            }
        });
    }

    /**
     * Counts up on a background thread, sleeping 20 ms per step and posting each value to the
     * balance text. Because counter is post-incremented in the test, starting from 0 with total 3
     * the loop shows 1, 2, 3 and 4, then exits with counter at 5; a later call starts from that
     * value. An interrupt skips that step's update, but the loop goes on.
     */
    public void startCounter(final int total) {
        new Thread() {

            @Override
            public void run() {
                super.run();

                while ((counter++) <= total) {
                    try {
                        Thread.sleep(20);
                        updateAccountMount("" + counter);
                        Log.i("MSG", counter + "");

                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Row view cache for culture-card rows, stored in the row's tag.
     */
    class CultureCardHolder {
        TextView feeText, titleText, expiryText,stateText;
        CheckBox checkBox;
        RelativeLayout cardLayout;
    }

    /**
     * Password flag forwarded to the withdraw page. It starts from the launching intent, and
     * requestUserInfo sets it to "1" when the server reports a withdraw password; nothing here
     * sets it back.
     */
    private String withdrawPasswordFlag;

    class CultureCardAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getCard(position);
        }

        @Override
        public int getCount() {
            return cultureCards.size();
        }

        public CardInfo getCard(int position) {
            return cultureCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each bind resets the checkbox, state label and background to the active look, then
         * applies the expired and used-up checks. When both apply, the used-up check runs last, so
         * the label reads 已使用.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CultureCardHolder cultureCardHolder = null;
            if (convertView == null) {
                convertView = View.inflate(MyWalletPage.this, R.layout.culture_card, null);
                cultureCardHolder = new CultureCardHolder();
                cultureCardHolder.feeText = (TextView) convertView.findViewById(R.id.culturecard_fee);
                cultureCardHolder.titleText = (TextView) convertView.findViewById(R.id.culturecard_title);
                cultureCardHolder.expiryText = (TextView) convertView.findViewById(R.id.culturecard_exptime);
                cultureCardHolder.cardLayout = (RelativeLayout) convertView.findViewById(R.id.cuturecard_rl);
                cultureCardHolder.checkBox = (CheckBox) convertView.findViewById(R.id.culturcard_cb);
                cultureCardHolder.stateText = (TextView) convertView.findViewById(R.id.culture_card_state);


                convertView.setTag(cultureCardHolder);
            } else {
                cultureCardHolder = (CultureCardHolder) convertView.getTag();
            }

            CardInfo cardInfo = getCard(position);
            cultureCardHolder.checkBox.setVisibility(View.INVISIBLE);
            cultureCardHolder.stateText.setVisibility(View.INVISIBLE);
            cultureCardHolder.cardLayout.setBackgroundResource(R.drawable.zc_whk_bj_png);
            cultureCardHolder.feeText.setText("¥" + cardInfo.getAmount_left());
            // The face value goes through CommonHelper.trimTrailingZeros before the fixed suffix,
            // while the remaining balance above is shown as received.
            cultureCardHolder.titleText.setText(CommonHelper.trimTrailingZeros(cardInfo.getAmount()) + "元有票文化卡");
            cultureCardHolder.expiryText.setText(formatDate(cardInfo.getExpiry_on()));

            // Expiry is judged against the server time in the culture-card response. A card whose
            // expiry equals the server time already counts as expired.
            if (Long.parseLong(cultureCard.getServer_time()) >= Long.parseLong(cardInfo
                    .getExpiry_on())) {
                cultureCardHolder.cardLayout.setBackgroundResource(R.drawable.whk_bj_png);
                cultureCardHolder.stateText.setVisibility(View.VISIBLE);
                cultureCardHolder.stateText.setText("已失效");
            }
            // A remaining balance of zero or less marks the card as used; for "0.00" the float
            // parse gives 0 and the check passes.
            if (Float.parseFloat(cardInfo.getAmount_left()) <= 0) {
                cultureCardHolder.cardLayout.setBackgroundResource(R.drawable.whk_bj_png);
                cultureCardHolder.stateText.setVisibility(View.VISIBLE);
                cultureCardHolder.stateText.setText("已使用");
            }

            return convertView;
        }

    }


    /**
     * Creates a new one-element list holding a freshly inflated placeholder with the given title.
     * It replaces the field rather than adding to it, so each call yields exactly one placeholder
     * row.
     */
    public void showEmptyView(String string) {
        emptyViews = new ArrayList<View>();

        emptyView = View.inflate(this, R.layout.emptycenter, null);
        TextView emptyTitleText = (TextView) emptyView
                .findViewById(R.id.title_of_empty_center);

        emptyTitleText.setText(string);

        emptyViews.add(emptyView);

    }

	private class EmptyAdapter extends BaseAdapter {
		/**
		 * The list is copied from the outer field when the adapter is built, so later
		 * showEmptyView calls do not change what this adapter shows.
		 */
		private final ArrayList<View> emptyViews = MyWalletPage.this.emptyViews;

		@Override
		public Object getItem(int arg0) {
			return getEmptyItem(arg0);
		}
		@Override
		public int getCount() {
			return emptyViews.size();
		}
		public View getEmptyItem(int index) {
			return emptyViews.get(index);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Setting a click listener, even an empty one, makes the placeholder clickable, so
			// taps are handled by the row view itself.
			emptyViews.get(arg0).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			return emptyViews.get(arg0);
		}

	}
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from another screen, balances and the password flag are refreshed only if the
        // account tab is showing; the other tabs refresh on their next selection.
        if (viewPager.getCurrentItem()==0){
            requestAccountInfo();
            requestUserInfo();
            Log.d("MSG","getuser");
        }

    }

    /**
     * Reads withdraw_password from the user-info response, and only the value "1" changes state,
     * so the next getCash forwards the flag. optString returns an empty string for a missing key,
     * and a body that fails to parse is swallowed by the empty catch.
     */
    private void requestUserInfo(){
        String current = SignUtil.currentTimestamp();
        String[] normalParameters = new String[]{"user_id",
                PrefsHelper.getString2(this,"User_Id"),
                "timestamp", current};
        RequestParams requestParams = new RequestParams(normalParameters);
        requestParams.addParams(new String[]{"user_id", PrefsHelper.getString2(this,"User_Id"),
                "token", PrefsHelper.getToken(this)});
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                httpRequest, apiInfo.getUSERINFO(),
                new AccountService.SuccessListener() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
                        String s = (String) response.result;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            withdrawPassword = jsonObject.optString("withdraw_password");
                            if(withdrawPassword.equals("1")){
                                withdrawPasswordFlag = "1";
                                Log.d("MSG","ispasswd");
                            }
                        }catch (Exception e){

                        }
                    }
                }, new AccountService.ErrorListener() {
                    @Override
                    public void onFaile(String errInfo) {
                    }
                }, this);
    }


    private void ignoreMessage(String msg){

    }
    private void onIdle(){

    }
    /* ------------------------ banner ----------------------*/

    ApiInfo bannerApi = ApiInfo.getInstance();
    private ImageView bannerImage;
    int bannerIndex = 0;

    /**
     * Missing city, user id or token preferences are sent as empty strings rather than left out,
     * so the parameter set has the same shape without a signed-in user. The request also carries
     * page 5 and a fixed version string.
     */
    public void loadBanner() {
        String city_id = "";
        if (isNotEmpty(PrefsHelper.getString2(this, "cityId"))) {
            city_id = PrefsHelper.getString2(this, "cityId");
        }

        String userId = "";
        if (isNotEmpty(PrefsHelper.getString2(this, "User_Id"))) {
            userId = PrefsHelper.getString2(this, "User_Id");
        }
        String token = "";
        if (isNotEmpty(PrefsHelper.getToken(this))) {
            token = PrefsHelper.getToken(this);
        }
        String current = SignUtil.currentTimestamp();
        String[] normalParameters = new String[]{"page", "5",
                "city_id", city_id,
                "timestamp", current};
        RequestParams requestParams = new RequestParams(normalParameters);
        requestParams.addParams(new String[]{"user_id", userId,
                "token", token, "city_id", city_id, "page", "5", "version", "3.1.2"});
        final com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, bannerApi.getQUICKBANNER(),
                new AccountService.SuccessListener() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
                        String string = (String) response.result;
                        Log.d("MSG", "jsobject redpacket" + string);
                        if (isNotEmpty(string)) {
                            // Responses without this key are ignored; banners then stays null and
                            // taps on the banner do nothing.
                            if (string.contains("\"11\":")) {
                                // 将 "11" 键改名为 bannerDate 以便 Gson 解析
                                string = string.replace("\"11\":", "\"bannerDate\":");
                                showBanner(string);
                            }
                        }
                    }
                }, new AccountService.ErrorListener() {
                    @Override
                    public void onFaile(String errInfo) {
                    }
                }, this);
    }


    /**
     * True for any string that is neither null nor zero-length; whitespace counts as non-empty.
     */
    private boolean isNotEmpty(String string) {
        return !TextUtils.isEmpty(string);
    }

    /**
     * Entries from the last banner response; null until one arrives, which the banner click
     * handler checks.
     */
    private List<SplashBannerBean.BannerDate.ListBean> banners;

    /**
     * Parses the renamed JSON and keeps the list in banners. It shows one random entry's image
     * through xUtils BitmapUtils. A parse exception is swallowed and leaves the previous state.
     */
    private void showBanner(String string) {
        if (string == null) {
            return;
        }
        Gson gson = new Gson();
        try {
            SplashBannerBean splashBannerBean = gson.fromJson(string, SplashBannerBean.class);
            if (splashBannerBean != null) {
                SplashBannerBean.BannerDate bannerDate = splashBannerBean.getBannerDate();
                if (bannerDate != null) {
                    banners = bannerDate.getList();
                    // 随机显示图片
                    if (banners != null && banners.size() > 0) {
                        // The chosen index is stored so that the click handler opens the entry
                        // whose image is displayed.
                        bannerIndex = randomIndex(banners.size());
                        com.lidroid.xutils.BitmapUtils imageLoader = new com.lidroid.xutils.BitmapUtils(this);
                        imageLoader.display(bannerImage, banners.get(bannerIndex).getImg());
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Returns a value from 0 to n - 1; showBanner calls it only with a positive list size.
     */
    private int randomIndex(int n) {
        if (n < 0) {
            throw new IllegalArgumentException("max <= 0: " + n);
        }
        return new Random().nextInt(n);
    }




    /**
     * Routes by the entry's type. Type "1" reads data.module and shows an error toast for most
     * known modules, while "event" and unknown modules do nothing. Type "2" opens the link inside
     * URLPager, and type "3" hands it to an external viewer. A null entry prints a message and
     * closes this activity.
     */
    public void onBannerClick(SplashBannerBean.BannerDate.ListBean listBean) {
        if (listBean != null) {
            String actionType = listBean.getType();
            if (actionType != null) {
                String model = listBean.getData().getModule();
                if (model != null) {
                    if (actionType.equals("1")) {
                        switch (model) {
                            case "wallet":
                                DialogUtils.showShortToast(this, "跳转参数错误!");
                                break;
                            case "hotTickets":
                                DialogUtils.showShortToast(this, "跳转参数错误!");
                                break;
                            case "discountTickets":
                                DialogUtils.showShortToast(this, "跳转参数错误!");
                                break;
                            case "order":
                                DialogUtils.showShortToast(this, "跳转参数错误!");
                                break;
                            case "event":

                                break;
                            case "submitorder":
                                DialogUtils.showShortToast(this, "跳转参数错误!");
                                break;
                            case "search":
                                DialogUtils.showShortToast(this, "跳转参数错误!");
                                break;
                            default:
                                break;
                        }
                    } else if (actionType.equals("2")) {
                        // 加载网页
                        Intent intent = new Intent(this, URLPager.class);
                        // The u parameter comes from the user_code preference, not from User_Id.
                        String user_id = PrefsHelper.getString2(this, "user_code");
                        String token = PrefsHelper.getToken(this);
                        String url = listBean.getUrl();
                        String fullUrl;
                        if (url != null) {
                            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                                fullUrl = "https://" + url;
                            } else {
                                fullUrl = url;
                            }
                        } else {
                            fullUrl = "";
                        }
                        if (url != null) {
                            if (user_id != null && token != null) {
                                // The separator depends on whether the link already has a query: a
                                // link with ? gets &u=…&t=…&p=2, one without gets ?u=…&t=…&p=2.
                                // Both parameters are appended only when the preference values are
                                // non-null.
                                if (url.contains("?")) {
                                    // 此url 已拥有参数
                                    fullUrl = fullUrl + "&u=" + user_id + "&t=" + token + "&p=2";
                                 } else {
                                    fullUrl = fullUrl + "?u=" + user_id + "&t=" + token + "&p=2";
                                    Log.d("MSG", "url"+url);
                                }
                            }
                        }
                        intent.putExtra("URL", fullUrl);
                        startActivity(intent);
                    } else if (actionType.equals("3")) {
                        // 打开浏览器
                        String url = listBean.getUrl();
                        if (url != null) {
                            openUrl(url);
                        }
                    }
                }
            }
        } else {
            System.out.print("请先初始化数据");
            finish();
        }
    }

    /**
     * Opens the link with ACTION_VIEW, so the system chooses the handler; an empty or null string
     * shows a toast instead.
     */
    private void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            DialogUtils.showShortToast(this, "链接为空！");
        }
    }
}
