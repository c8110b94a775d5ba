package com.zallavia.client.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.application.Myapplication;
import com.zallavia.client.base.BasePager;
import com.zallavia.client.enteractivity.CityChoicePager;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.impl.BuyTicketHome;
import com.zallavia.client.impl.MessagePager;
import com.zallavia.client.impl.PersonalFragment;
import com.zallavia.client.impl.SellTicketPager;
import com.zallavia.client.model.Friend;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.network.NetworkMonitor;
import com.zallavia.client.network.NetworkMonitor.NetworkType;
import com.zallavia.client.processactivity.BuyTicketSerchTicket;
import com.zallavia.client.processactivity.NavigationActivity;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentFragment extends BaseFragment implements RongIM.UserInfoProvider {

	@ViewInject(R.id.vp_content)
	private ViewPager viewPager;
	@ViewInject(R.id.rg_group)
	private RadioGroup radioGroup;
	private ArrayList<BasePager> pages;
	private ImageView backImage, searchImage;
	private RelativeLayout titleLayout;
	private LinearLayout titleContainer;
	private ContentPagerAdapter pagerAdapter;
	private TextView cityText, messageCount;
	private ImageView locationButton;
	private TextView personalTitle, messageTitle;
	private List<Friend> friends;
	private RelativeLayout.LayoutParams messageCountParams;

	private TextView searchTitle;

	private RadioButton homeRadio, newsRadio, smartRadio, messageRadio;

	/**
	 * onResume reacts to flags that other screens leave in prefs. "ViewPagerName" says which page
	 * the user was on, "rest_city" == "city_change" asks for a city reload, and "LoginBuy" marks a
	 * fresh login. Each flag is reset here so it acts only once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int viewpagerPostion = viewPager.getCurrentItem();
		String viewpagername = PrefsHelper.getString2(activity, "ViewPagerName");

		if (viewpagername == null) {

		} else if (viewpagername.equals("SerchPager")) {
			// 交易页面

			Log.i("MSG", "setSellTicketPager");
			// A "SerchPager" value is rewritten to "SellTicketPager" so later resumes treat it as
			// the seller page.
			PrefsHelper.putString2(activity, "ViewPagerName", "SellTicketPager");
		} else if (viewpagername.equals("PersonalPager")) {
			PersonalFragment fragment = (PersonalFragment) pages.get(3);
			fragment.refreshLoginState();
			fragment.fetchUserInfo();
			getSellerPage().getIndexListFromServer(false);
			getSellerPage().getAccountDate();
			updateMessageCountPosition();
			Log.d("MSG", "relogin");
			PrefsHelper.putString2(activity, "ViewPagerName", "PersonalPager");
		}
		if (viewpagerPostion == 0 || viewpagerPostion == 1) {
			if (PrefsHelper.getString2(activity, "rest_city") != null) {
				if (PrefsHelper.getString2(activity, "rest_city").equals("city_change")) {
					getHomePage().showClock = false;
					getHomePage().setCountdown(0);
					Log.i("MyTag", "timecount" + getHomePage().showClock);
					getHomePage().loadLoopBanner();
					getHomePage().loadQuickBanners();
					getHomePage().loadBottomList(false);
					getSellerPage().getBannerData();
					getSellerPage().getIndexListFromServer(false);
					getSellerPage().getAccountDate();
					Log.d("MSG", "reset my city");
					// This clears the flag so the reload runs once per city change; a null flag is
					// initialised to "" below.
					PrefsHelper.putString2(activity, "rest_city", "");
				}
			} else {
				PrefsHelper.putString2(activity, "rest_city", "");
			}
		}
		if (viewpagerPostion == 1 && viewpagername.equals("SellTicketPager")) {
			getSellerPage().getIndexListFromServer(false);
			getSellerPage().getAccountDate();
			Log.d("MSG", "onresume+sellTicketpager");
		}
		PrefsHelper.putString2(activity, "SerchName", "sellpager");
		String buystate = PrefsHelper.getString2(activity, "LoginBuy");
		if (buystate != null) {
			if (buystate.equals("ResetLogin") && viewpagerPostion == 0) {
				Log.i("MSG", "重设登录后的界面");
				getSellerPage().getAccountDate();
				getSellerPage().getIndexListFromServer(false);
				getPersonalPage().fetchUserInfo();
				getPersonalPage().refreshLoginState();
			}

			if (buystate.equals("SellTicketPager") && viewpagerPostion == 1) {
				Log.i("MSG", "重设登录后的界面");
				getSellerPage().getAccountDate();
				getSellerPage().getIndexListFromServer(false);
				getPersonalPage().fetchUserInfo();
				getPersonalPage().refreshLoginState();
			}
			// Any login marker other than "none" with a stored user id asks for a new IM token.
			// The marker is reset to "none" further down.
			if (!buystate.equals("none") && PrefsHelper.getString2(activity, "User_Id") != null) {
				fetchRongToken();
			}

		}

		String mycity = PrefsHelper.getString2(activity, "city");
		if (mycity == null) {
			// The default city and its id must match the defaults in createView.
			PrefsHelper.putString2(activity, "city", "北京");
			cityText.setText("北京");
			PrefsHelper.putString2(activity, "cityId", "852");
		} else {
			cityText.setText(mycity);
		}
		PrefsHelper.putString2(activity, "LoginBuy", "none");
		Log.i("MSG", "onResume" + mycity + PrefsHelper.getString2(activity, "cityId"));
		// The unread badge is hidden whenever the IM client reports DISCONNECTED.
		if (RongIM.getInstance().getCurrentConnectionStatus().equals(ConnectionStatus.DISCONNECTED) && messageCount != null) {
			messageCount.setVisibility(View.GONE);
		}

	}

	/**
	 * This must give the same result as the global layout listener in createView; change
	 * both together. It only works after layout, because getRight() and getWidth() are 0 before
	 * it.
	 */
	private void updateMessageCountPosition() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Density is truncated, so 1.5 counts as 1 and takes the "< 2" branch.
		int density = (int) dm.density;
		int messageRight = messageRadio.getRight();
		int distance = messageRight + 2;
		int leftX = newsRadio.getRight();
		int countRight = messageCount.getWidth();
		if (density < 2) {
			// leftMargin is the midpoint between newsRadio's right edge and messageRadio's right
			// edge + 2, plus part of the badge width. For example, message right 1080, news right
			// 540, badge width 30, density 3: distance 1082, (1082-540)/2 = 271, leftMargin =
			// 1082-271+15 = 826, topMargin = 15-10 = 5.
			messageCountParams.leftMargin = (distance - (distance - leftX) / 2) + countRight / 3;
			messageCountParams.topMargin = countRight / 3;
		} else {

			messageCountParams.leftMargin = (distance - (distance - leftX) / 2) + countRight / 2;
			messageCountParams.topMargin = countRight / 2 - 10;

		}
		messageCount.setLayoutParams(messageCountParams);
	}

	@Override
	public View createView() {
		View view = View.inflate(activity, R.layout.fragment_content, null);
		backImage = (ImageView) view.findViewById(R.id.fragment_imageBack);
		searchImage = (ImageView) view.findViewById(R.id.fragment_imageserch);
		titleContainer = (LinearLayout) view.findViewById(R.id.ll_contentfragment);
		cityText = (TextView) view.findViewById(R.id.fragment_txt_actCity_choice);// 城市选择文本
		titleLayout = (RelativeLayout) view.findViewById(R.id.fragment_rl_lay);// 顶部的外围

		locationButton = (ImageView) view.findViewById(R.id.fragment_btn_location);
		locationButton.setOnClickListener(NavigationClickListener());

		searchTitle = (TextView) view.findViewById(R.id.index_serchTitle); // 查找界面
		homeRadio = (RadioButton) view.findViewById(R.id.rb_home);
		newsRadio = (RadioButton) view.findViewById(R.id.rb_news);
		smartRadio = (RadioButton) view.findViewById(R.id.rb_smart);
		messageRadio = (RadioButton) view.findViewById(R.id.rb_message);
		String mycity = PrefsHelper.getString2(activity, "city");

		if (mycity == null) {
			PrefsHelper.putString2(activity, "city", "北京");
			PrefsHelper.putString2(activity, "cityId", "852");
			cityText.setText("北京");
		} else {
			cityText.setText(mycity);
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int density = (int) dm.density;
		if (density < 2) {
			homeRadio.setTextSize(9);
			newsRadio.setTextSize(9);
			smartRadio.setTextSize(9);
			messageRadio.setTextSize(9);
		} else {
			homeRadio.setTextSize(11);
			newsRadio.setTextSize(11);
			smartRadio.setTextSize(11);
			messageRadio.setTextSize(11);
		}
		Drawable[] btnDrawable_home = homeRadio.getCompoundDrawables();
		int leftP = CommonHelper.dpToPx(activity, 25);
		int topP = CommonHelper.dpToPx(activity, 25);
		// Index 1 is the top drawable, so each radio button needs a top drawable in the layout.
		// setCompoundDrawables draws only with bounds set, here 25dp square.
		btnDrawable_home[1].setBounds(0, 0, leftP, topP);
		homeRadio.setCompoundDrawables(null, btnDrawable_home[1], null, null);
		Drawable[] btnDrawable_news = newsRadio.getCompoundDrawables();
		int leftP1 = CommonHelper.dpToPx(activity, 25);
		int topP1 = CommonHelper.dpToPx(activity, 25);
		btnDrawable_news[1].setBounds(0, 0, leftP1, topP1);
		newsRadio.setCompoundDrawables(null, btnDrawable_news[1], null, null);
		Drawable[] btnDrawable_smart = smartRadio.getCompoundDrawables();
		int leftP2 = CommonHelper.dpToPx(activity, 25);
		int topP2 = CommonHelper.dpToPx(activity, 25);
		btnDrawable_smart[1].setBounds(0, 0, leftP2, topP2);
		smartRadio.setCompoundDrawables(null, btnDrawable_smart[1], null, null);
		Drawable[] btnDrawable_message = messageRadio.getCompoundDrawables();
		int leftP3 = CommonHelper.dpToPx(activity, 25);
		int topP3 = CommonHelper.dpToPx(activity, 25);
		btnDrawable_message[1].setBounds(0, 0, leftP3, topP3);
		messageRadio.setCompoundDrawables(null, btnDrawable_message[1], null, null);
		messageCount = (TextView) view.findViewById(R.id.tv_messagecount);

		final RelativeLayout bannerLayout = (RelativeLayout) view.findViewById(R.id.rl_bottomebanner);
		messageCountParams = (RelativeLayout.LayoutParams) messageCount.getLayoutParams();
		
		// Positions are read only after the bottom bar is laid out. The listener removes itself,
		// so it runs just once.
		bannerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				bannerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int messageRight = messageRadio.getRight();
				int distance = messageRight + 2;
				int leftX = newsRadio.getRight();
				int countRight = messageCount.getWidth();
				if (density < 2) {
					messageCountParams.leftMargin = (distance - (distance - leftX) / 2) + countRight / 3;
					messageCountParams.topMargin = countRight / 3;
				} else {

					messageCountParams.leftMargin = (distance - (distance - leftX) / 2) + countRight / 2;
					messageCountParams.topMargin = countRight / 2 - 10;

				}
				messageCount.setLayoutParams(messageCountParams);
			}
		});

		if (RongIM.getInstance() != null) {
			Conversation.ConversationType[] types = new Conversation.ConversationType[] { Conversation.ConversationType.PRIVATE,
					Conversation.ConversationType.SYSTEM };
			// The unread listeners are registered 500 ms later on this thread's handler. The badge
			// counts PRIVATE and SYSTEM conversations together; SYSTEM alone also feeds the
			// message page.
			Handler rongyununread = new Handler();
			rongyununread.postDelayed(() -> {
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadListener, types);
				// 系统消息未读数
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(systemUnreadListener,
						Conversation.ConversationType.SYSTEM);
			}, 500);
		}
		// viewPager and radioGroup are filled only by this injection, so they stay null until
		// createView returns and can be used from initListeners.
		ViewUtils.inject(this, view);
		return view;
	}

	private NavigationOnClickListener NavigationClickListener() {
		return new NavigationOnClickListener();
	}

	private class NavigationOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, NavigationActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * 0 hides the badge and 1 to 99 shows the number. 100 or more (or a negative count) leaves the
	 * badge exactly as it was.
	 */
	public RongIM.OnReceiveUnreadCountChangedListener unreadListener = count -> {
		if (count == 0) {
			Log.d("MSG", "unreadcount invisible" + count);
			messageCount.setVisibility(View.GONE);
		} else {
			if (count > 0 && count < 100) {
				messageCount.setVisibility(View.VISIBLE);
				Log.d("MSG", "unreadcount VISIBLE" + count);
				messageCount.setText(count + "");
			}
		}
	};

	public RongIM.OnReceiveUnreadCountChangedListener systemUnreadListener = count -> {
		onSystemUnreadChanged(count);
	};

	private void onSystemUnreadChanged(int count){
		getMessagePage().updateMessages(count);
	}
	
	private void openSellerLogin() {
		Intent intent = new Intent(activity, Login.class);
		intent.putExtra("ItemDetailJump", "seller");
		activity.startActivity(intent);
	}

	@Override
	public void initListeners() {
		// The home tab is checked before the change listener is set, so onTabChecked does not fire
		// for this first check. The pager already starts at page 0.
		radioGroup.check(R.id.rb_home);
		// 返回
		backImage.setOnClickListener(v -> onBuyTicketClick(v));
		// 城市选择
		cityText.setOnClickListener(v -> onCityClick(v));
		// 搜索
		searchImage.setOnClickListener(v -> onSearchClick(v));

		// The order of these adds fixes the page indexes: 0 home, 1 seller, 2 message, 3 personal.
		// The typed getters, onPageSelected, resetTabState and onTabChecked all cast or branch on
		// these indexes, so reordering breaks them.
		pages = new ArrayList<BasePager>();
		pages.add(new BuyTicketHome(activity));
		pages.add(new SellTicketPager(activity));
		pages.add(new MessagePager(activity));
		pages.add(new PersonalFragment(activity));
		pagerAdapter = new ContentPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// With a limit of 2, pages within two of the current one stay attached; from page 0, page
		// 3 is destroyed and rebuilt.
		viewPager.setOffscreenPageLimit(2);
		radioGroup.setOnCheckedChangeListener((group, id) -> onTabChecked(group, id));

		// 设置监听，选择相应的界面
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			/**
			 * 页面滑动，此方法没有用
			 */
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			/**
			 * 页面选中的时候回调
			 */
			@Override
			public void onPageSelected(int state) {
				// A selection always leads to exactly one data load. The home list reloads only
				// when tabSwitched is false; pages 1 to 3 reset it to false.
				if (state == 0) {
					if (!tabSwitched) {
						getHomePage().loadBottomList(false);
					}
					searchTitle.setText("请输入演出、艺人、场馆名称...");
					Log.i("MSG", "加载首页数据");
				} else if (state == 1) {
					searchTitle.setText("请搜索项目进行卖票");
					tabSwitched = false;
					getSellerPage().getAccountDate();
					getSellerPage().getIndexListFromServer(false);
					Log.i("MSG", "加载卖家数据");
				} else if (state == 2) {
					// 开始融云链接
					String token = PrefsHelper.getString2(activity, "rongyuntoken");
					// A reconnect is tried only when a token is stored and the status is
					// NETWORK_UNAVAILABLE or DISCONNECTED.
					if (token != null) {
						ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
						if (ConnectionStatus.NETWORK_UNAVAILABLE.equals(status)) {
							Log.d("MSG", "reconnect NETWORK_UNAVAILABLE");
							reconnectRong(token);
						}
						if (ConnectionStatus.DISCONNECTED.equals(status)) {
							Log.d("MSG", "reconnect DISCONNECTED");
							reconnectRong(token);
						}
					}
					getMessagePage().updateConnectionState();
				} else {
					PersonalFragment fragment = (PersonalFragment) pages.get(3);
					fragment.fetchUserInfo();
				}
				// Pages 2 and 3 hide the city bar and put a freshly created title view in the
				// container. The field keeps the latest view so the next page change can remove
				// it.
				if (state == 3) {
					tabSwitched = false;
					titleLayout.setVisibility(View.GONE);
					cityText.setVisibility(View.GONE);
					locationButton.setVisibility(View.GONE);
					if (messageTitle != null) {
						titleContainer.removeView(messageTitle);
					}

					personalTitle = new TextView(activity);
					personalTitle.setText("个人中心");
					personalTitle.setTextColor(Color.WHITE);
					DisplayMetrics LABdm = getResources().getDisplayMetrics();
					float Labdensity = (int) LABdm.density;
					if (Labdensity < 2) {
						personalTitle.setTextSize(18);
						Log.d("MSG", "deviceDensity" + Labdensity);
					} else {
						personalTitle.setTextSize(21);
						Log.d("MSG", "deviceDensity" + Labdensity);
					}
					titleContainer.setOrientation(LinearLayout.HORIZONTAL);
					titleContainer.setGravity(Gravity.CENTER);
					titleContainer.addView(personalTitle);
				} else if (state == 2) {
					tabSwitched = false;
					titleLayout.setVisibility(View.GONE);
					cityText.setVisibility(View.GONE);
					locationButton.setVisibility(View.GONE);
					messageTitle = new TextView(activity);
					if (personalTitle != null) {
						titleContainer.removeView(personalTitle);
					}
					messageTitle.setText("我的消息");
					messageTitle.setTextColor(Color.WHITE);

					DisplayMetrics mdensityMessage = getResources().getDisplayMetrics();
					int deviceDensityMessage = (int) mdensityMessage.density;
					if (deviceDensityMessage < 2) {
						messageTitle.setTextSize(18);
					} else {
						messageTitle.setTextSize(21);
					}
					titleContainer.setOrientation(LinearLayout.HORIZONTAL);
					titleContainer.setGravity(Gravity.CENTER);
					titleContainer.addView(messageTitle);

				} else {
					// Pages 0 and 1 remove both custom titles and show the city bar again.
					titleContainer.setOrientation(LinearLayout.HORIZONTAL);
					if (personalTitle != null) {
						titleContainer.removeView(personalTitle);
					}
					if (messageTitle != null) {
						titleContainer.removeView(messageTitle);
					}
					titleLayout.setVisibility(View.VISIBLE);
					cityText.setVisibility(View.VISIBLE);
					locationButton.setVisibility(View.VISIBLE);
				}
			}

			/**
			 * 页面滚动状态改变时回调
			 */
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		resetTabState();
	}

	private void onBuyTicketClick(View v) {

		String viewpagername = PrefsHelper.getString2(activity, "ViewPagerName");
		String viewforbuyticket = PrefsHelper.getString2(activity, "LoginState");
		// On the seller page, search opens only when LoginState is "canEnterBuyticket"; otherwise
		// the seller login opens. Nothing starts without a network, but the transition is still
		// applied in the first branch.
		if (viewpagername.equals("SellTicketPager")) {
			if (viewforbuyticket != null && viewforbuyticket.equals("canEnterBuyticket")) {
				NetworkMonitor monitor = new NetworkMonitor(activity);

				if (monitor.getNetworkType() != NetworkType.NONE) {
					Intent intent = new Intent(activity, BuyTicketSerchTicket.class);
					activity.startActivity(intent);
				}
				activity.overridePendingTransition(R.anim.push_horizontal_rightin, R.anim.push_left_out);
			} else {
				NetworkMonitor monitor = new NetworkMonitor(activity);
				if (monitor.getNetworkType() != NetworkType.NONE) {
					openSellerLogin();
				}
			}
		} else {
			NetworkMonitor monitor = new NetworkMonitor(activity);

			if (monitor.getNetworkType() != NetworkType.NONE) {
				Intent intent = new Intent(activity, BuyTicketSerchTicket.class);
				activity.startActivity(intent);
			}
			activity.overridePendingTransition(R.anim.push_horizontal_rightin, R.anim.push_left_out);
		}
	}

	private boolean tabSwitched = false;

	private void onCityClick(View v) {
		Intent intent = new Intent(activity, CityChoicePager.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void onSearchClick(View v) {

		String viewforbuyticket = PrefsHelper.getString2(activity, "LoginState");
		String viewpagername = PrefsHelper.getString2(activity, "ViewPagerName");
		NetworkMonitor monitor = new NetworkMonitor(activity);
		// On the seller page, search needs both the login state and a network. Other pages open
		// search without a network check.
		if (viewpagername.equals("SellTicketPager")) {
			if (viewforbuyticket != null) {
				if (monitor.getNetworkType() != NetworkType.NONE) {
					if (viewforbuyticket.equals("canEnterBuyticket")) {
						Intent intent = new Intent(activity, BuyTicketSerchTicket.class);
						activity.startActivity(intent);
					}

				}
			}
			activity.overridePendingTransition(R.anim.push_horizontal_rightin, R.anim.push_left_out);
		} else {
			Intent intent = new Intent(activity, BuyTicketSerchTicket.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_horizontal_rightin, R.anim.push_left_out);
		}
		Log.i("MSG", "jump to serch");

	}

	/**
	 * Each tab records "ViewPagerName", which onResume and the back and search buttons read later.
	 * Switching is done without smooth scrolling.
	 */
	private void onTabChecked(RadioGroup group, int id) {

		switch (id) {
		case R.id.rb_home:

			viewPager.setCurrentItem(0, false);
			PrefsHelper.putString2(activity, "ViewPagerName", "BuyTicketPager");
			PrefsHelper.putString2(activity, "headvisibel", "invisible");
			break;
		case R.id.rb_news:

			viewPager.setCurrentItem(1, false);
			PrefsHelper.putString2(activity, "ViewPagerName", "SellTicketPager");
			String firstshow = PrefsHelper.getString2(activity, "firstshow");
			if (firstshow == null) {
				// "firstshow" is written before the guide is shown, so the guide appears at most
				// once even if showHomeGuide adds nothing.
				PrefsHelper.putString2(activity, "firstshow", "none");
				showHomeGuide();
			}
			Log.i("MSG", "state" + PrefsHelper.getString2(activity, "ViewPagerName"));
			PrefsHelper.putString2(activity, "headvisibel", "invisible");

			break;
		case R.id.rb_smart:
			// The smart tab opens page 3 (personal) and the message tab opens page 2, so tab order
			// and page order differ.
			viewPager.setCurrentItem(3, false);
			PrefsHelper.putString2(activity, "ViewPagerName", "PersonalPager");
			Log.i("MSG", "state" + PrefsHelper.getString2(activity, "ViewPagerName"));
			PrefsHelper.putString2(activity, "headvisibel", "invisible");

			break;
		case R.id.rb_message:
			viewPager.setCurrentItem(2, false);
			PrefsHelper.putString2(activity, "ViewPagerName", "MessagePager");
			PrefsHelper.putString2(activity, "headvisibel", "headvisibel");
			break;
		default:
			break;
		}

	}

	class ContentPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager pager = pages.get(position);
			container.addView(pager.view);
			return pager.view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The key object is the page view itself, so identity comparison is enough.
			return arg0 == arg1;
		}

	}

	/**
	 * DISCONNECTED and NETWORK_UNAVAILABLE reconnect with the stored token if one exists; the
	 * other states only show a toast.
	 */
	private class RongConnectionListener implements RongIMClient.ConnectionStatusListener {

		@Override
		public void onChanged(ConnectionStatus connectionStatus) {
			String str = PrefsHelper.getString2(activity, "rongyuntoken");

			switch (connectionStatus) {
			case CONNECTED:// 连接成功。
				DialogUtils.showShortToast(activity, "CONNECTED");

				break;
			case DISCONNECTED: // 断开连接。
				if (str != null) {
					reconnectRong(str);
				}
				DialogUtils.showShortToast(activity, "DISCONNECTED");
				break;
			case KICKED_OFFLINE_BY_OTHER_CLIENT:// (多端登陆) 用户账户在其他设备登陆，本机会被踢掉线
				DialogUtils.showShortToast(activity, "您的账号已在其他设备登陆，请重新登陆。");
				break;
			case NETWORK_UNAVAILABLE:// 网络不可用。
				if (str != null) {
					reconnectRong(str);
				}

				DialogUtils.showShortToast(activity, "NETWORK_UNAVAILABLE");
				break;
			default:
				break;
			}
		}
	}

	private void reconnectRong(String str) {
		connectRong(str);
		Log.d("MSG", "reconnect rongyong client");
	}

	/**
	 * Only page 0 gets the status-bar flag true, matching the initial home tab.
	 */
	public void resetTabState() {
		pages.get(0).onStatusBarChanged(true);
		pages.get(1).onStatusBarChanged(false);
		pages.get(2).onStatusBarChanged(false);
		pages.get(3).onStatusBarChanged(false);
		PrefsHelper.putString2(activity, "ViewPagerName", "BuyTicketPager");
	}

	public void showHomeGuide() {
		// The guide is overlaid on the parent of fl_content, and only when that parent is a
		// FrameLayout.
		ViewParent parentParent = activity.getWindow().getDecorView().findViewById(R.id.fl_content).getParent();
		if (parentParent instanceof FrameLayout) {
			FrameLayout contentParentLayout = (FrameLayout) parentParent;
			View guideView = View.inflate(activity, R.layout.home_showpager, null);
			ImageButton button = (ImageButton) guideView.findViewById(R.id.btn_dismiss);
			button.setOnClickListener(v -> removeGuideView(contentParentLayout, guideView, v));
			// A clickable overlay consumes touches so the views beneath cannot be tapped while the
			// guide is shown.
			guideView.setClickable(true);
			contentParentLayout.addView(guideView);
		}
	}

	private static void removeGuideView(FrameLayout grandParent, View guideView, View v) {
		grandParent.removeView(guideView);
	}

	/**
	 * The home page helper is stopped and released along with this fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		getHomePage().helper.stopLocation();
		getHomePage().helper.destroyLocation();

	}

	public SellTicketPager getSellerPage() {
		return (SellTicketPager) pages.get(1);
	}

	public PersonalFragment getPersonalPage() {
		return (PersonalFragment) pages.get(3);
	}

	public BuyTicketHome getHomePage() {
		return (BuyTicketHome) pages.get(0);
	}

	ApiInfo apiInfo = ApiInfo.getInstance();

	ApiInfo redPacketApi = ApiInfo.getInstance();

	public MessagePager getMessagePage() {
		return (MessagePager) pages.get(2);
	}

	private void uploadDeviceToken() {
		Log.i("MSG", "setdevice_id");
		String timestamp = SignUtil.currentTimestamp();
		// The signature covers only user_id and timestamp; token and device_token are added to the
		// body afterwards.
		String[] signingParams = new String[] { "user_id", PrefsHelper.getString2(activity, "User_Id"), "timestamp", timestamp };
		PushAgent mPushAgent = PushAgent.getInstance(activity);
		String deviceTokenString = mPushAgent.getRegistrationId();
		Log.d("MSG", "deviceTokenString" + deviceTokenString);
		RequestParams params = new RequestParams(signingParams);
		params.addParams(
				new String[] { "user_id", PrefsHelper.getString2(activity, "User_Id"), "token", PrefsHelper.getToken(activity), "device_token", deviceTokenString });
		com.lidroid.xutils.http.RequestParams paramsToUpload = params.getParams();
		AccountService.requestWithTokenRetry(HttpMethod.POST, paramsToUpload, apiInfo.setDEVICETOKEN(), ContentFragment::logDeviceTokenSuccess,
				ContentFragment::logDeviceTokenError, activity);
	}

	private static void logDeviceTokenSuccess(ResponseInfo response) {
		Log.d("MSG", "onSuccess" + response.result);
	}

	public void fetchRongToken() {
		String timestamp = SignUtil.currentTimestamp();
		String[] signingParams = new String[] { "user_id", PrefsHelper.getString2(activity, "User_Id"), "timestamp", timestamp };
		RequestParams params = new RequestParams(signingParams);
		params.addParams(new String[] { "user_id", PrefsHelper.getString2(activity, "User_Id"), "token", PrefsHelper.getToken(activity) });
		com.lidroid.xutils.http.RequestParams rongToken = params.getParams();
		AccountService.requestWithTokenRetry(HttpMethod.POST, rongToken, apiInfo.getRONGTOKEN(), ContentFragment.this::onRongTokenReceived,
				ContentFragment::logTicketResult, activity);
	}

	/**
	 * The token is read from the JSON field "result". The friend list is built before connecting
	 * so getUserInfo can answer. On a JSONException the stored token is left unchanged.
	 */
	private void onRongTokenReceived(ResponseInfo HttpResponse) {
		String result = (String) HttpResponse.result;
		try {
			JSONObject json = new JSONObject(result);
			String rongToken = json.getString("result");
			prepareFriendList();
			connectRong(rongToken);
			Log.i("MSG", "have set new rongyuntoken");
			PrefsHelper.putString2(activity, "rongyuntoken", rongToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void logTicketResult(String HttpResponse) {
		Log.i("MSG", "getTicket()" + HttpResponse);
	}

	private void connectRong(String rongToken) {
		String packName = activity.getApplicationInfo().packageName;
		String currentProcessName = Myapplication.getCurrentProcessName(activity.getApplicationContext());

		// The IM client connects only in the main process, whose name equals the package name.
		// Other processes skip it.
		if (packName.equals(currentProcessName)) {
			RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {

				@Override
				public void onTokenIncorrect() {
				}

				@Override
				public void onSuccess(String id) {

					handleConnected(id);
				}

				// After a successful connect, the message page is refreshed and the red packet
				// parameters are requested.
				public void handleConnected(String id) {

					getMessagePage().updateConnectionState();
					fetchRedPacketParams();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("MSG", "--onError" + errorCode);
				}
			});

		}
	}

	/**
	 * The list holds only the logged-in user, and stays empty if the user id or name is missing.
	 * The portrait URL carries user_id, platform=2, a timestamp and a signature over user_id and
	 * timestamp.
	 */
	public void prepareFriendList() {
		friends = new ArrayList<Friend>();
		String userId = PrefsHelper.getString2(activity, "User_Id");
		String userName = PrefsHelper.getString2(activity, "user_name");
		if (userId != null && userName != null) {
			String timestamp = SignUtil.currentTimestamp();
			String[] signingParams = new String[] { "user_id", PrefsHelper.getString2(activity, "User_Id"), "timestamp", timestamp };
			String head = "?user_id=" + PrefsHelper.getString2(activity, "User_Id") + "&platform=2" + "&sign=" + SignUtils.encode(SignUtil.sign(signingParams))
					+ "&timestamp=" + timestamp;
			String path = apiInfo.getServerurl() + apiInfo.getRONGIMAGE() + head;
			friends.add(new Friend(userId, userName, path));
		}
	}

	@Override
	public UserInfo getUserInfo(String arg0) {
		Iterator<Friend> iterator = friends.iterator();
		while (iterator.hasNext()) {
			Friend friend = iterator.next();
			if (friend.getUserId().equals(arg0)) {
				return new UserInfo(friend.getUserId(), friend.getUserName(), Uri.parse(friend.getPortraitUri()));
			}
		}
		return null;
	}

	public LinearLayout getMessageContainer() {
		if (titleContainer != null) {
			return titleContainer;
		}
		return null;
	}

	private void fetchRedPacketParams() {
		// Without a login token, both user_id and token are sent as "0".
		String token = PrefsHelper.getToken(activity), userId = "0";
		if (token != null) {
			token = PrefsHelper.getToken(activity);
			userId = PrefsHelper.getString2(activity, "User_Id");
		} else {
			token = "0";
		}
		String timestamp = SignUtil.currentTimestamp();
		String[] signingParams = new String[] { "user_id", userId, "timestamp", timestamp };
		RequestParams params = new RequestParams(signingParams);
		params.addParams(new String[] { "user_id", userId, "token", token });
		AccountService.requestData(HttpMethod.POST, params.getParams(), redPacketApi.getREDPACKETPARAMS(),
				HttpResponse -> onRedPacketReceived(HttpResponse), ContentFragment::logRedPacketError);

	}

	private static void logDeviceTokenError(String HttpException) {
	}

	private static void logRedPacketError(String HttpException) {
	}

	/**
	 * A missing user id asks the user to log in again. Parse errors are ignored.
	 */
	private void onRedPacketReceived(ResponseInfo HttpResponse) {
		String redPacketParams = (String) HttpResponse.result;
		if (redPacketParams != null) {
			try {
				JSONObject redPacketParam = new JSONObject(redPacketParams);

				String partner = redPacketParam.optString("partner");
				String userId = PrefsHelper.getString2(activity, "User_Id");
				if (userId == null) {
					DialogUtils.showShortToast(activity, "请您重新登录");
					return;
				}
				String timestamp = redPacketParam.optString("timestamp");
				String sign = redPacketParam.optString("sign");
				Log.d("MSG", "p" + partner + "userid" + userId + "time" + timestamp + "sign" + sign);
			} catch (Exception e) {
			}
		}
	}
}
