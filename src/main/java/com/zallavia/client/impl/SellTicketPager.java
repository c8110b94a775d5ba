/*
 * Builds the seller screen inside the pager's mainLayout. The screen has a header holding a
 * rotating banner, page-indicator dots, the sales count, the income figure and shortcut buttons,
 * and below it a pull-to-refresh list of the seller's ticket orders. initData inflates the views
 * first and then sends three separate POST requests for the banners, the account figures and the
 * order list, and each success callback fills its own part of the screen. Banner parsing rebuilds
 * the pager adapter and also fills myEventMap by banner position, which banner clicks read later.
 * One Handler advances the banner every 3000 ms; touches pause it and clearnObject stops it.
 */
package com.zallavia.client.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zalvabex.client.utils.CommonUtils;
import com.zalvabex.client.utils.ToastUtils;
import com.zalvabex.client.utils.Utils;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BasePager;
import com.zallavia.client.enteractivity.Config;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.httpprams.BaseRequestParams;
import com.zallavia.client.model.BannerLoopModel;
import com.zallavia.client.model.BannerLoopModel.ImageInstance;
import com.zallavia.client.model.BottomListModelOfSell;
import com.zallavia.client.model.BottomListModelOfSell.TicketStateModel;
import com.zallavia.client.model.SellTicketModel;
import com.zallavia.client.net.NetUtils;
import com.zallavia.client.net.NetUtils.onFailureHander;
import com.zallavia.client.net.NetUtils.onSuccessHandler;
import com.zallavia.client.processactivity.BuyTicketGetDetailCount;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.enteractivity.NewOrderPager;
import com.zallavia.client.processactivity.MyPublishOrderForOA;
import com.zallavia.client.processactivity.MyWalletPage;
import com.zallavia.client.processactivity.PublishOA;
import com.zallavia.client.processactivity.URLPagerCode;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.RefreshListView;
import com.zallavia.client.view.RefreshListView.OnRefreshListener;
import com.zallavia.client.view.TopNewsViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellTicketPager extends BasePager {
	/**
	 * Written only by parseJsonOfAccountInfo, when Gson yields no model.
	 */
	private TextView walletLayout;

	private RelativeLayout llLayoutshowPublish;

	private GridView gridLayout;
	private ViewPager mViewPager;
	/**
	 * onLoadMore reads this: while it is null, a load-more gesture ends the refresh at once and
	 * sends no request.
	 */
	protected Object mMoreUrl;

	private MyEmptyListView myEmptyListView;
	private Handler mHandler;

	/**
	 * Supplies the three endpoint URLs used here: banners, account info and the seller order list.
	 */
	private ApiInfo jniApiInfo = ApiInfo.getInstance();

	/**
	 * Keys are banner positions written as decimal strings ("0", "1", ...). Each value holds six
	 * strings in this order: name, venue_name, event_id, session_id, session_count, start_time.
	 * jumpToBanner reads them back by index, so the order must stay the same in getEvent.
	 */
	private TreeMap<String, ArrayList<String>> myEventMap = new TreeMap<String, ArrayList<String>>();

	private BannerLoopModel bannerLoopModel;
	private SellTicketModel sellTicketModel;
	/**
	 * Holds the latest order-list response; jumpToSellEnsureDeliver reads its list when the click
	 * happens.
	 */
	private BottomListModelOfSell bottomListModel;

	private TextView sellCountTextView;
	private TextView myGainTextView;

	private LinearLayout llLayout;
	private RelativeLayout toTicketDetailPageTextView;
	private View viewRedPoint;

	private MyNewListViewAdapter myListViewAdapter;

	/**
	 * The banner list from the latest parse. TopNewsAdapter and the rotation handler read this
	 * field each time they run, so the page count follows whatever list is stored here.
	 */
	private ArrayList<BannerLoopModel.ImageInstance> myImageList;

	/**
	 * The cast requires the caller to pass a FragmentActivity; any other Activity throws
	 * ClassCastException here.
	 */
	public SellTicketPager(Activity activity) {
		super((androidx.fragment.app.FragmentActivity) activity);
	}

	@Override
	public void initData(boolean isShow) {

		initMyViews();
		getBannerData();
		getAccountDate();
		getIndexListFromServer(isShow);
		System.out.println("初始化卖票中心数据....");
	}

	/**
	 * Requests the seller's orders and shows either the filled adapter or a single placeholder
	 * row. With no stored "LoginState" the placeholder is shown before the request and no dialog
	 * opens, but the request is still sent, using "0" for the id and the token. This check only
	 * tests that the value exists; getCurrentLoginState needs the exact value "canEnterBuyticket".
	 */
	public void getIndexListFromServer(final boolean isShow) {

		String user_idString = Config.getString(mActivity, "User_Id");
		String tokensString = Config.getToken(mActivity);
		String isLoginString = Config.getString(mActivity, "LoginState");
		if (isLoginString == null) {
			myEmptyListView = new MyEmptyListView();
			Log.i("MSG", "myEmptyListView");
			mListView.setAdapter(myEmptyListView);
			mListView.removeFooterView(footButton);
			mListView.setDivider(null);
			setListViewHeightBasedOnChildren(mListView);
		} else {
			if (isShow) {
				myLoadingdialog = new LoadingDialog(mActivity,
						"正在加载...");
				myLoadingdialog.show();
			}
		}

		// A missing id or token is sent as the string "0", so the parameter arrays never hold
		// null.
		if (user_idString == null) {
			user_idString = "0";
		}
		if (tokensString == null) {
			tokensString = "0";
		}

		String timString = CommonUtils.getTimeStamps();
		// Both arrays are alternating key, value pairs. The first goes to the BaseRequestParams
		// constructor and the second is added on top of it. is_seller, receiving and pending are
		// sent as fixed values.
		String[] pramsStrings = { "user_id", user_idString, "timestamp",
				timString };
		BaseRequestParams bParams = new BaseRequestParams(pramsStrings);
		bParams.addOtherParams(new String[] { "user_id", user_idString,
				"city_id", Config.getString(mActivity, "cityId"), "is_seller",
				"1", "token", tokensString, "receiving", "1", "pending", "0" });
		RequestParams prams = bParams.getRequestParams();

		// For a logged-out user the refresh indicator is ended before the request, so it does not
		// wait for the network; the callbacks end it again later.
		if (!getCurrentLoginState()) {
			mListView.onRefreshComplete(false);
		}
		NetUtils.getDataFromServer(HttpMethod.POST, prams,
				jniApiInfo.getGETSELLERBOTTOMLIST(),
				new onSuccessHandler() {
					@Override
					public void onSuccess(ResponseInfo<String> responString) {
						String result = responString.result;
						Log.i("MSG", "callback" + result);
						try {
							// Error code 2000 is shown the same way as an empty list. The footer
							// button is removed, and only initMyViews adds it back, so it stays
							// gone across later refreshes.
							if (NetUtils.getErrorCode(result) == 2000) {

								myEmptyListView = new MyEmptyListView();
								Log.i("MSG", "myEmptyListView");
								mListView.setAdapter(myEmptyListView);
								mListView.removeFooterView(footButton);
								mListView.setDivider(null);
								setListViewHeightBasedOnChildren(mListView);
								mListView.onRefreshComplete(true);
							} else {
								// Every other response goes to the Gson parse. Exceptions thrown
								// there are caught below and reported as a failed refresh.
								if (result != null) {
									parseJsonOfBottomList(result);
									mListView.onRefreshComplete(true);
								}
							}
							// The dialog is dismissed only when isShow is true and a dialog
							// exists; it is not created when no login state is stored.
							if (isShow && myLoadingdialog != null) {
								myLoadingdialog.dismiss();
							}
						} catch (Exception e) {
							// Any exception, including one thrown while parsing, ends the refresh
							// as failed and still closes the dialog, so the dialog never stays
							// open.
							mListView.onRefreshComplete(false);
							if (isShow && myLoadingdialog != null) {
								myLoadingdialog.dismiss();
							}
						}
					}
					
				}, new onFailureHander() {

					@Override
					public void onFaile(String responString) {
						Log.i("MSG", "resultStringonSuccess" + responString);
						mListView.onRefreshComplete(false);
						if (isShow && myLoadingdialog != null) {
							myLoadingdialog.dismiss();
						}
					}
					
					
				});
	}

	
	/**
	 * Reloads the banners, the account figures and the list, as a pull refresh does.
	 */
	public void reload() {
		getBannerData();
		getAccountDate();
		getIndexListFromServer(true);
	}

	/**
	 * The stored "payPassWD" value is passed on as the "isPassWD" extra. Null becomes "" so the
	 * extra is always a String.
	 */
	public void jumpToMywallet() {
		Intent intent = new Intent(mActivity, MyWalletPage.class);
		String isPassWD = Config.getString(mActivity, "payPassWD");
		if (isPassWD == null) {
			isPassWD = "";
		}
		intent.putExtra("isPassWD", isPassWD);
		mActivity.startActivity(intent);
	}

	/**
	 * Only the length of this array is used. It creates three indicator dots, whatever number of
	 * banners the server returns.
	 */
	private static final int[] mImageIds = new int[] { R.drawable.lv1,
			R.drawable.lv1, R.drawable.lv1 };

	private RelativeLayout myWalletLayout;

	private ArrayList<View> mBottomListView;
	private RefreshListView mListView;
	private View footButton;

	private LinearLayout pubImageButton;

	/**
	 * Builds a fade from transparent to opaque over time milliseconds; setFillAfter keeps the
	 * opaque end state.
	 */
	private AlphaAnimation getAnima(int time) {
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(time);
		alpha.setFillAfter(true);
		return alpha;
	}

	/**
	 * Inflates the page and its header and attaches the header as a list header, so the banner
	 * scrolls with the list. It also wires the refresh and click handlers and adds the page to
	 * mainLayout. Each call adds another page view to mainLayout and replaces the lists created
	 * here.
	 */
	public void initMyViews() {
		View view = View.inflate(mActivity, R.layout.sellticket_lay, null);

		View headerview = View.inflate(mActivity, R.layout.sellticket_headview,
				null);

		llLayout = (LinearLayout) headerview
				.findViewById(R.id.sellticket_ll_poing_grouplittal);
		walletLayout = (TextView) headerview
				.findViewById(R.id.sellticket_headview_mywallet);
		viewPager = (TopNewsViewPager) headerview
				.findViewById(R.id.sellticket_headnews);

		Utils.fixScreen(0, 130, viewPager, mActivity, true, false);

		viewRedPoint = headerview
				.findViewById(R.id.sellticket_view_red_pointlittle);

		pubImageButton = (LinearLayout) headerview
				.findViewById(R.id.publisorder);
		mListView = (RefreshListView) view.findViewById(R.id.sellticket_listview);

		mListView.addHeaderView(headerview);
		footButton = View.inflate(mActivity, R.layout.footbutton, null);
		mListView.addFooterView(footButton);

		sellCountTextView = (TextView) headerview
				.findViewById(R.id.sellticket_count);
		myGainTextView = (TextView) headerview
				.findViewById(R.id.sellticket_mygain);

		llLayoutshowPublish = (RelativeLayout) headerview
				.findViewById(R.id.sellticket_headview_showpublish);
		myWalletLayout = (RelativeLayout) headerview
				.findViewById(R.id.sellticket_headview_mywalletrl);
		toTicketDetailPageTextView = (RelativeLayout) headerview
				.findViewById(R.id.sellticket_headview_jumpticketdetail);
		Button myFooButton = (Button) footButton.findViewById(R.id.footbutton);
		myFooButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity
						.startActivity(new Intent(mActivity, PublishOA.class));
				Log.i("MSG", "you click bottom button");
			}
		});
		mImageViewList = new ArrayList<BannerLoopModel.ImageInstance>();
		mBottomListView = new ArrayList<View>();
		// A pull refresh repeats the three requests; notifyDataSetChanged runs at once on the
		// current adapter, before any response arrives.
		mListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.i("GETDATA", "下拉刷新");
				getBannerData();
				getAccountDate();
				getIndexListFromServer(true);
				if (myListViewAdapter != null) {
					myListViewAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadMore() {
				if (mMoreUrl == null) {
					mListView.onRefreshComplete(false);
				}
			}

		});
		// Each dot is 8 dp square; every dot after the first gets an 8 dp left margin, so they sit
		// 16 dp apart from left edge to left edge.
		for (int i = 0; i < mImageIds.length; i++) {
			View point = new View(mActivity);
			point.setBackgroundResource(R.drawable.shape_point_gray);
			LayoutParams params = new LayoutParams(Utils.dp2px(mActivity, 8),
					Utils.dp2px(mActivity, 8));
			if (i > 0) {
				params.leftMargin = Utils.dp2px(mActivity, 8);
			}
			point.setLayoutParams(params);
			llLayout.addView(point);
		}

		// Positions are only known after layout, so the dot spacing is measured once in the first
		// global layout callback, which then unregisters itself. At density 2 the spacing is 16
		// dp, so mPointWidth is 32 px. This needs at least two dots.
		llLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						System.out.println("layout 结束");
						llLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						mPointWidth = llLayout.getChildAt(1).getLeft()
								- llLayout.getChildAt(0).getLeft();
						System.out.println("圆点距离:" + mPointWidth);
					}
				});
		// One placeholder view shared by every MyEmptyListView adapter.
		myEmptyViewList = new ArrayList<View>();
		myEmptyView = View.inflate(mActivity, R.layout.emptyticketview, null);
		myEmptyViewList.add(myEmptyView);
		// The two header areas both open PublishOA for logged-in users and send everyone else to
		// Login.
		toTicketDetailPageTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getCurrentLoginState()) {
					mActivity.startActivity(new Intent(mActivity,
							PublishOA.class));
				} else {
					jumpToLogin();
				}
			}
		});
		llLayoutshowPublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getCurrentLoginState()) {
					mActivity.startActivity(new Intent(mActivity,
							PublishOA.class));
				} else {
					jumpToLogin();
				}
			}
		});

		myWalletLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getCurrentLoginState()) {
					jumpToMywallet();
				} else {
					jumpToLogin();
				}
			}
		});

		// Opens the seller's own order list after setting the search mode through
		// jumptoTicketOrder.
		pubImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getCurrentLoginState()) {
					jumptoTicketOrder();
				} else {
					jumpToLogin();
				}
			}
		});
		mainLayout.addView(view);
	}

	/**
	 * Copies the fields of the order at pos from the latest bottomListModel. When that list is
	 * null, NewOrderPager still opens, but with no extras.
	 */
	protected void jumpToSellEnsureDeliver(int pos) {
		Intent intent = new Intent(mActivity, NewOrderPager.class);

		ArrayList<TicketStateModel> itemInfos = bottomListModel.list;
		if (itemInfos != null) {
			String statusString = itemInfos.get(pos).getStatus_str();
			intent.putExtra("status_str", statusString);
			intent.putExtra("event_id", itemInfos.get(pos).getEvent_id());
			intent.putExtra("session_id", itemInfos.get(pos).getSession_id());
			intent.putExtra("title", itemInfos.get(pos).getName());
			intent.putExtra("venue", itemInfos.get(pos).getVenue_name());
			intent.putExtra("order_id", itemInfos.get(pos).getId());
			intent.putExtra("startTime", itemInfos.get(pos).getStart_time());
		}
		mActivity.startActivity(intent);
	}

	protected void jumptoTicketOrder() {

		// Stored before the activity starts, so "SerchName" already holds "OA" when
		// MyPublishOrderForOA is created.
		Config.setString(mActivity, "SerchName", "OA");
		mActivity.startActivity(new Intent(mActivity, MyPublishOrderForOA.class));
		Log.i("MSG", "jumpToTicketOrder");
	}

	/**
	 * Creates one full-bleed ImageView per banner when the pager asks for it and loads its img URL
	 * through BitmapUtils, which shows defaultimg until the image arrives. A click acts on the
	 * banner's type: "1" opens event details (login required), "2" opens the in-app web page, and
	 * any other type opens a browser.
	 */
	class TopNewsAdapter extends PagerAdapter {
		private BitmapUtils utils;

		public TopNewsAdapter() {
			utils = new BitmapUtils(mActivity);
			utils.configDefaultLoadingImage(R.drawable.defaultimg);
			AlphaAnimation anima = new AlphaAnimation(0.0f, 1.0f);
		}

		@Override
		public int getCount() {
			// Reads myImageList at each call, so the count follows the list stored by the latest
			// parseJson.
			return myImageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			final ImageView image = new ImageView(mActivity);
			image.setScaleType(ScaleType.FIT_XY);

			final ImageInstance imageInstance = myImageList.get(position);

			// The position is kept for the click handler because it is also the key into
			// myEventMap.
			final int pos = position;
			utils.display(image, imageInstance.img);
			container.addView(image);
			// Lets a finger on the banner pause the auto-rotation; see TopNewsoTouchListener.
			image.setOnTouchListener(new TopNewsoTouchListener());
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String typeString = imageInstance.getType();
					if (typeString.equals("1")) {
						if (getCurrentLoginState()) {
							jumpToBanner(imageInstance, pos);
						} else {
							jumpToLogin();
						}

					} else if (typeString.equals("2")) {
						Intent intent = new Intent(mActivity,
								URLPagerCode.class);
						intent.putExtra("URL", imageInstance.getUrl());
						intent.putExtra("title","升级高级卖家");
						// Passes the separator for any further query text: "a/b?x=1" gets "&" and
						// "a/b" gets "?".
						if(imageInstance.getUrl().contains("?")){
							intent.putExtra("sign","&");
							Log.i("MSG", "msg&"+imageInstance.getUrl());
						}else{
							intent.putExtra("sign","?");
							Log.i("MSG", "msg?"+imageInstance.getUrl());
						}	
					
						mActivity.startActivity(intent);
					} else {
						jumpExplore(imageInstance.getUrl());
					}
				}
			});

			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Finds the event data stored for this banner position. When there is none, for example
	 * because the "event" object could not be read, it shows a toast instead. A session_count of
	 * exactly "1" opens BuyTicketSingleDetail; any other value, such as "3", opens
	 * BuyTicketGetDetailCount.
	 */
	private void jumpToBanner(ImageInstance imageInstance, int postion) {
		ArrayList<String> al = new ArrayList<String>();
		al = myEventMap.get(postion + "");
		if (al == null) {
			ToastUtils.showToast(mActivity, "项目过期,正在更新中...");
		} else {
			Intent intent;
			if (al.get(4).equals("1")) {
				intent = new Intent(mActivity, BuyTicketSingleDetail.class);
			} else {
				intent = new Intent(mActivity, BuyTicketGetDetailCount.class);
			}
			intent.putExtra("title", al.get(0));
			intent.putExtra("venueName", al.get(1));
			intent.putExtra("mevent_id", al.get(2));
			intent.putExtra("session_id", al.get(3));
			intent.putExtra("startTime", al.get(5));
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 轮播图触摸事件
	 */
	class TopNewsoTouchListener implements OnTouchListener {

		/**
		 * On ACTION_DOWN, every pending rotation message is removed, so the banner holds still
		 * under the finger. On ACTION_UP or ACTION_CANCEL, one delayed message restarts the cycle
		 * 3 s later. Returning false lets the ImageView's click listener still get the event.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("按下");
				mHandler.removeCallbacksAndMessages(null);
				break;
			case MotionEvent.ACTION_CANCEL:
				System.out.println("事件取消");

				mHandler.sendEmptyMessageDelayed(0, 3000);
				break;
			case MotionEvent.ACTION_UP:
				System.out.println("抬起");
				mHandler.sendEmptyMessageDelayed(0, 3000);
				break;

			default:
				break;
			}
			return false;
		}

	}

	class TopPageListener implements OnPageChangeListener {

		/**
		 * 当页面滑动时调用此方法
		 * 
		 * @param position
		 *            当前页面的位置
		 * @param positionOffset
		 *            偏移百分比
		 * @param positionOffsetPixels
		 *            偏移的像素
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// The red dot's left margin is the whole pages passed plus the fraction of the current
			// swipe. With mPointWidth 32, position 1 and offset 0.5, this gives 32 + 16 = 48 px.
			int len = (int) (mPointWidth * positionOffset) + position
					* mPointWidth;

			// The cast requires viewRedPoint's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRedPoint
					.getLayoutParams();
			params.leftMargin = len;
			viewRedPoint.setLayoutParams(params);
		}

		/**
		 * 页面被选中
		 */
		@Override
		public void onPageSelected(int position) {

			int size = myImageList.size();
		}

		/**
		 * 页面状态改变
		 */
		@Override
		public void onPageScrollStateChanged(int position) {

		}
	}

	/**
	 * Creates the handler only once. Later banner reloads do nothing here while it exists, so only
	 * one rotation chain runs. Each message moves one page forward and wraps from the last page to
	 * 0; with three banners that is 0, 1, 2, 0. It then posts the next message 3000 ms later. The
	 * chain ends when myImageList is null.
	 */
	private void loopPlayHeadImage() {

		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (myImageList != null) {
						int currentItem = viewPager.getCurrentItem();
						if (currentItem < myImageList.size() - 1) {
							currentItem++;
						} else {
							currentItem = 0;
						}
						viewPager.setCurrentItem(currentItem);
						mHandler.sendEmptyMessageDelayed(0, 3000);
					}
				}

			};
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * Pixel distance between neighbouring indicator dots; it stays 0 until the first layout pass
	 * measures it.
	 */
	private int mPointWidth;
	private TopNewsAdapter myNewsAdapter;

	private ArrayList<ImageInstance> mImageViewList;
	private TopNewsViewPager viewPager;
	private View myEmptyView;
	private ArrayList<View> myEmptyViewList;
	private LoadingDialog myLoadingdialog;

	/**
	 * Moves the pager back to page 0 and then requests banners for the stored cityId. user_id and
	 * token are always "0", so the banners do not depend on login. The same response body is
	 * parsed twice: by Gson into the pager, and by org.json into myEventMap. Failures are ignored,
	 * so the old banners stay.
	 */
	public void getBannerData() {
		viewPager.setCurrentItem(0);
		String timString = CommonUtils.getTimeStamps();
		String[] pramsStrings = { "city_id",
				Config.getString(mActivity, "cityId"), "timestamp", timString };
		BaseRequestParams bParams = new BaseRequestParams(pramsStrings);
		bParams.addOtherParams(new String[] { "user_id", "0", "token", "0",
				"city_id", Config.getString(mActivity, "cityId"), "count", "0",
				"version", "1", "site", "2" });
		RequestParams prams = bParams.getRequestParams();
		NetUtils.getDataFromServer(HttpMethod.POST, prams,
				jniApiInfo.getLOOPBANNER(), new onSuccessHandler() {
					@Override
					public void onSuccess(ResponseInfo<String> responString) {

						String myResultString = responString.result;
						parseJson(myResultString.trim());
						parseEventArray(myResultString.trim());
						Log.i("MSG", "sellticketResult:" + myResultString);

					}

				}, new onFailureHander() {

					@Override
					public void onFaile(String responString) {

					}
					
				
				} );
	}

	/**
	 * 解析内容
	 * 
	 * @param result
	 */
	protected void parseJson(String result) {
		try {
			Log.i("MSG", "onSuccess:......");
			Gson gson = new Gson();
			// A new adapter is only set when the list is non-null, so a response without a list
			// keeps the old pager content. setOnPageChangeListener replaces the earlier listener
			// instead of adding one more. Rotation is started either way.
			bannerLoopModel = gson.fromJson(result.trim(),
					BannerLoopModel.class);
			myImageList = bannerLoopModel.list;
			Log.i("MSG", "onSuccess:......");
			Log.i("MSG", "onSuccess:" + (myImageList == null ? 0 : myImageList.size()));
			if (myImageList != null) {
				myNewsAdapter = new TopNewsAdapter();
				viewPager.setAdapter(myNewsAdapter);
				viewPager.setOnPageChangeListener(new TopPageListener());
			}
			loopPlayHeadImage();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jumpExplore(String url) {
		String urlString;
		if (!url.startsWith("http:") && !url.startsWith("https:")) {
			urlString = "http://" + url;
		} else {
			urlString = url;
		}
		Uri uri = Uri.parse(urlString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(intent);
	}

	/**
	 * 得到当前的用户登录状态
	 */
	private boolean getCurrentLoginState() {

		// True only when the stored "LoginState" equals "canEnterBuyticket" exactly; null or any
		// other value counts as logged out.
		boolean loggedIn = false;

		String state = Config.getString(mActivity, "LoginState");
		if (state != null) {
			if (state.equals("canEnterBuyticket")) {
				Log.i("MSG", "had been login");
				loggedIn = true;
			}
		}
		return loggedIn;
	}

	/**
	 * Shows the orders, or the placeholder row when the list is null or empty. The item click
	 * listener is only set when the user is logged in at parse time. The list the listener
	 * captures is only used to check for items; the order data itself is read from bottomListModel
	 * when the click happens.
	 */
	protected void parseJsonOfBottomList(String result) {
		Gson gson = new Gson();
		bottomListModel = gson.fromJson(result, BottomListModelOfSell.class);
		final ArrayList<TicketStateModel> itemInfos = bottomListModel.list;

		if (itemInfos != null && itemInfos.size() > 0) {
			myListViewAdapter = new MyNewListViewAdapter(itemInfos);
			mListView.setAdapter(myListViewAdapter);
			setListViewHeightBasedOnChildren(mListView);
		} else {
			myEmptyListView = new MyEmptyListView();
			Log.i("MSG", "myEmptyListView");
			mListView.setAdapter(myEmptyListView);
			mListView.removeFooterView(footButton);
			mListView.setDivider(null);
			setListViewHeightBasedOnChildren(mListView);
		}
		if (getCurrentLoginState()) {
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (itemInfos != null) {
						if (itemInfos.size() > 0) {
							jumpToSellEnsureDeliver(position);
						}
						Log.i("GETDATA", "touch");
					}
				}
			});
		}

	}

	/**
	 * 
	 * 跳转到登录界面
	 */
	private void jumpToLogin() {
		// The "ItemDetailJump" extra set to "seller" is passed along to Login.
		Intent intent = new Intent(mActivity, Login.class);
		intent.putExtra("ItemDetailJump", "seller");
		mActivity.startActivity(intent);
	}

	/**
	 * Holds the list it was given, not a copy, so it shows the list parseJsonOfBottomList passed
	 * in.
	 */
	private class MyNewListViewAdapter extends BaseAdapter {
		private ArrayList<TicketStateModel> itemInfos;

		public MyNewListViewAdapter(ArrayList<TicketStateModel> infos) {
			itemInfos = infos;
		}

		@Override
		public int getCount() {
			Log.i("JSON", "size" + itemInfos.size());
			return itemInfos.size();
		}

		@Override
		public TicketStateModel getItem(int position) {
			return itemInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through ViewHolder, so findViewById only runs when a new row is inflated.
		 */
		@Override
		public View getView(int position, View currentView, ViewGroup parent) {
			ViewHolder holder;
			TicketStateModel info = getItem(position);
			if (currentView == null) {

				currentView = View.inflate(mActivity,
						R.layout.buyticket_listview, null);

				holder = new ViewHolder();
				holder.name = (TextView) currentView
						.findViewById(R.id.tv_lovetext);

				holder.venue_name = (TextView) currentView
						.findViewById(R.id.tv_loveposition);

				holder.price_min = (TextView) currentView
						.findViewById(R.id.tv_pricemin);

				holder.stateTextView = (TextView) currentView
						.findViewById(R.id.tv_loveposition_state1);

				holder.canlender_data = (TextView) currentView
						.findViewById(R.id.canlender_data);
				holder.canlender_week = (TextView) currentView
						.findViewById(R.id.canlender_week);

				holder.canlender_time = (TextView) currentView
						.findViewById(R.id.canlender_time);

				holder.promotionTextView = (TextView) currentView
						.findViewById(R.id.tv_sessioncount);

				currentView.setTag(holder);

			} else {
				holder = (ViewHolder) currentView.getTag();
			}
			// Names longer than 17 characters are cut to 17 and end with "...": a 25-character
			// name becomes 17 characters plus "...".
			String name = info.name;
			if (name.length() > 17) {
				StringBuilder stringBuilder = new StringBuilder(name);
				holder.name.setText(stringBuilder.replace(17, name.length(),
						"..."));
			} else {
				holder.name.setText(name);
			}

			holder.promotionTextView.setText(info.status_str);
			// The state label is always hidden in this list; the status text goes into
			// promotionTextView.
			holder.stateTextView.setVisibility(View.INVISIBLE);
			holder.venue_name.setText(info.venue_name);

			// Only the exact string "0.00" hides the price; "0" or "0.0" would still be shown.
			if (info.total_price.equals("0.00")) {
				holder.price_min.setVisibility(View.INVISIBLE);
			} else {
				holder.price_min.setVisibility(View.VISIBLE);
				holder.price_min.setText(Utils.getNoZeroNumber(info.total_price));
			}
			// start_time is a count of seconds. getCreatedTime turns it into "yyyy-MM-dd-HH:mm",
			// so splitting on "-" gives four parts: year, month, day, and "HH:mm". getTimeFormat
			// parses the same text with "yyyy-MM-dd", which reads only the leading date.
			String time = info.getStart_time();
			String timeString = getCreatedTime(time);
			String[] dataStrings = timeString.split("-");
			String week = getTimeFormat(timeString);
			holder.canlender_data.setText(dataStrings[1] + "月" + dataStrings[2]

			+ "日");
			holder.canlender_week.setText(week);
			holder.canlender_time.setText(dataStrings[3]);
			return currentView;
		}

	}

	/**
	 * Caches the child views of one row; it is stored as the row's tag.
	 */
	class ViewHolder {
		TextView name;
		TextView venue_name;
		TextView promotionTextView;
		TextView price_min;
		TextView stateTextView;
		TextView canlender_data, canlender_time, canlender_week;

	}

	/**
	 * Sums the measured height of every adapter row and adds one divider between each pair of
	 * rows. Three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px. measure(0, 0)
	 * passes UNSPECIFIED specs, so each row reports its natural height. After setDivider(null) the
	 * dividers add nothing.
	 */
	public void setListViewHeightBasedOnChildren(RefreshListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			if (listView != null) {
				for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
					View listItem = listAdapter.getView(i, null, listView);
					if (listItem != null) {
						listItem.measure(0, 0); // 计算子项View 的宽高
						totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
						Log.i("JSON", "listtotalheight" + totalHeight);
					}
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// 子项总高度加上分隔符占用的高度，得到完整显示需要的高度
				params.height = totalHeight + listView.getDividerHeight()
						* (listAdapter.getCount() - 1);
				listView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Requests the sales count and income using the stored id and token without replacing null.
	 * Error code 2000 or a failure shows 0 sales and ¥0.00.
	 */
	public void getAccountDate() {
		String timString = CommonUtils.getTimeStamps();
		String[] pramsStrings = {

		"user_id", Config.getString(mActivity, "User_Id"), "timestamp",
				CommonUtils.getTimeStamps() };
		BaseRequestParams bParams = new BaseRequestParams(pramsStrings);
		bParams.addOtherParams(new String[] { "user_id",
				Config.getString(mActivity, "User_Id"), "token",
				Config.getToken(mActivity) });
		RequestParams prams = bParams.getRequestParams();
		NetUtils.getDataFromServerTwice(HttpMethod.POST, prams,
				jniApiInfo.getGETINFOACCOUNT(), new onSuccessHandler() {
					@Override
					public void onSuccess(ResponseInfo<String> responString) {
						String result = responString.result;
						if (result != null) {
							if (NetUtils.getErrorCode(result) != 2000) {
								Log.i("MSG", "SellTicketInfo" + result);
								parseJsonOfAccountInfo(responString.result);
							} else {
								sellCountTextView.setText("0");
								myGainTextView.setText("¥" + "0.00");
							}
						}
					}
					
					
				}, new onFailureHander() {

					@Override
					public void onFaile(String responString) {
						sellCountTextView.setText("0");
						myGainTextView.setText("¥" + "0.00");
					}
					
				},mActivity );
	}

	/**
	 * Gson returns null for empty input, which shows zeros, the only path that also sets
	 * walletLayout. Parse errors are only logged, so the old figures stay on screen.
	 */
	public void parseJsonOfAccountInfo(String result) {
		try {
			Gson gson = new Gson();
			sellTicketModel = gson.fromJson(result.trim(), SellTicketModel.class);

			if (sellTicketModel != null) {
				sellCountTextView.setText(sellTicketModel.getSell_count());
				myGainTextView.setText("¥" + sellTicketModel.getIncome_total());
			} else {
				walletLayout.setText("¥" + "0.00");
				sellCountTextView.setText("0");
				myGainTextView.setText("¥" + "0.00");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取指定日期是星期几
	 */
	private String getTimeFormat(String timedata) {
		// Returns the Chinese weekday name. If parsing fails, the Calendar keeps the current time,
		// so today's weekday is returned. android.net.ParseException is unchecked, so both
		// exception types are caught by name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String toReturn = null;
		Calendar calendar = Calendar.getInstance();

		try {
			calendar.setTime(sdf.parse(timedata));
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			toReturn = "周日";
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
			toReturn = "周一";
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
			toReturn = "周二";
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
			toReturn = "周三";
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
			toReturn = "周四";
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
			toReturn = "周五";
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			toReturn = "周六";
		return toReturn;
	}

	/**
	 * 得到创建的时间
	 */
	private String getCreatedTime(String timeStamp) {
		// Multiplies seconds by 1000 to get milliseconds: "1000" becomes 1,000,000 ms. Text that
		// is not a number throws NumberFormatException to the caller, and formatting uses the
		// device's default time zone.
		long timestamps = Long.parseLong(timeStamp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
		String date = format.format(new Date(timestamps * 1000L));
		return date;
	}

	/**
	 * Clears queued rotation messages before dropping the handler, so no pending message moves the
	 * pager after teardown. A later loopPlayHeadImage call creates a new handler.
	 */
	public void clearnObject() {

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		myListViewAdapter = null;
		mListView = null;
		bannerLoopModel = null;
		myNewsAdapter = null;
		mBottomListView = null;
		mBottomListView = null;
		Log.i("MSG", "clearn ");
	}

	/**
	 * Shows each view in myEmptyViewList (one placeholder) and always returns that same view,
	 * ignoring convertView. Each getView sets its click listener again: logged-out users go to
	 * Login, and logged-in taps do nothing.
	 */
	private class MyEmptyListView extends BaseAdapter {

		@Override
		public int getCount() {

			return myEmptyViewList.size();
		
		}

		@Override
		public View getItem(int position) {

			return myEmptyViewList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			myEmptyViewList.get(position).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							if (getCurrentLoginState()) {
							
							} else {
								jumpToLogin();
							}
						}
					});
			return myEmptyViewList.get(position);
		}
	}

	private void getEvent(JSONObject jsonObject, int position) {
		// The old entry is removed first, so if parsing fails this position has no entry and
		// jumpToBanner shows its toast instead of using old data.
		myEventMap.remove(position + "");
		try {
			ArrayList<String> al = new ArrayList<String>();
			// org.json's getJSONObject and getString throw JSONException when a key is missing,
			// which is caught below and leaves the position empty.
			JSONObject eventJson = jsonObject.getJSONObject("event");
			if (eventJson != null) {
				al.add(eventJson.getString("name"));
				al.add(eventJson.getString("venue_name"));
				al.add(eventJson.getString("event_id"));
				al.add(eventJson.getString("session_id"));
				al.add(eventJson.getString("session_count"));
				al.add(eventJson.getString("start_time"));
				myEventMap.put(position + "", al);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the response's "list" array and stores each item's event under its array index. Gson
	 * keeps that same order for myImageList, so pager position i matches map key "i". Every error
	 * is ignored silently.
	 */
	private void parseEventArray(String result) {
		String name = null;
		Map<String, Object> map = new HashMap<String, Object>();
		Log.i("MSG", "name" + result);
		try {
			JSONObject json = new JSONObject(result);
			JSONArray jsonArray = json.getJSONArray("list");
			JSONObject jsonObject = null;
			ArrayList<String> al = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {

				jsonObject = jsonArray.getJSONObject(i);
				getEvent(jsonObject, i);
			}
		} catch (Exception e) {
		}
	}
}
