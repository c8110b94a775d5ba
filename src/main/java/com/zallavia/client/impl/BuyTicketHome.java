/*
 * Builds the ticket-buying home page: a pull-to-refresh list whose header holds a rotating banner,
 * four quick-banner tiles with a promotion countdown clock, a category grid and hot/discount
 * ticket strips. onStatusBarChanged must run initViews before the bottom-list, quick-banner and
 * loop-banner requests, because their callbacks write into the views it creates. Each request goes
 * through AccountService. On success the JSON is parsed into shared fields (itemList,
 * sessionInfoMap, quickBanners) and cached under its API URL, so the failure callbacks can rebuild
 * from that cache. Click handlers later read those fields to open detail, search, web-page or
 * browser screens, and many first check NetworkMonitor for a connection.
 */
package com.zallavia.client.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.adapter.MyRecyclerAdapter;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.application.Myapplication;
import com.zallavia.client.banner.BannerImageLoader;
import com.zallavia.client.base.BasePager;
import com.zallavia.client.base.LocationHelper;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.enteractivity.CityChoicePager;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.improve.json.RoundedCornersTransformation;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BannerLoopModel;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.model.MenuBean;
import com.zallavia.client.model.QuickBanner;
import com.zallavia.client.model.SessionCountModel;
import com.zallavia.client.model.TitleListBean;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.network.NetworkMonitor;
import com.zallavia.client.processactivity.BuyTicketGetDetailCount;
import com.zallavia.client.processactivity.BuyTicketSerchTicket;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.processactivity.CateWebPager;
import com.zallavia.client.processactivity.DiscountTicket;
import com.zallavia.client.processactivity.HotTicketActivity;
import com.zallavia.client.processactivity.NavigationActivity;
import com.zallavia.client.processactivity.PromotionClass;
import com.zallavia.client.processactivity.SerchTikcetPager;
import com.zallavia.client.processactivity.URLPager;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.utils.StorageHelper;
import com.zallavia.client.utils.TicketListPresenter;
import com.zallavia.client.view.BannerLayout;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.TopNewsViewPager;
import com.zallavia.client.view.VpSwipeRefreshLayout;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyTicketHome extends BasePager {

	/**
	 * Field initializers run only after the BasePager constructor returns, so this relies on
	 * activity having been assigned there.
	 */
	private Myapplication app = (Myapplication) activity.getApplication();
	private ApiInfo apiInfo = ApiInfo.getInstance();

	private TextView cityText;
	private LoadingDialog loadingDialog;
	private BannerLayout bannerLayout;
	private BannerLoopModel bannerModel;
	private TopNewsViewPager topNewsPager;
	private ViewPager viewPager;
	private RecyclerView categoryRecycler;
	// 轮播图图片集合
	private List<BannerLoopModel.ImageInstance> bannerImages;
	private ArrayList<BannerLoopModel.ImageInstance> bannerImageList;
	private VpSwipeRefreshLayout refreshLayout;
	private ListView listView;
	private GridView gridView;
	/**
	 * Eight labels, index-aligned with the eight icons in iconResIds.
	 */
	private String[] categoryNames = new String[] { "演唱会", "音乐会", "儿童亲子", "舞蹈芭蕾", "话剧歌剧",
			"体育赛事", "曲艺杂坛", "休闲度假" };
	private int[] iconResIds = new int[] { R.mipmap.icon1, R.mipmap.icon2,
			R.mipmap.icon3, R.mipmap.icon4, R.mipmap.icon5, R.mipmap.icon6,
			R.mipmap.icon7, R.mipmap.icon8 };

	/**
	 * Extra key under which a serialized BottomListModel.ItemInfo is handed to
	 * SubjectDetailActivity; openItemDetail and putSessionExtras both use it.
	 */
	public static final String KEY_ITEM_INFO = "item_info";
	public static final String KEY_ITEM_INFO_FACE_BITMAP = "item_info_face_Bitmap";
	private BottomListAdapter adapter;
	private BottomListModel bottomListModel;
	private ArrayList<BottomListModel.ItemInfo> itemList;
	private ArrayList<View> viewList;
	/**
	 * Created and started in the constructor, so location work begins before any view exists.
	 */
	public LocationHelper helper = null;
	private LocationHelper.LocationInfo helperState = null;

	private TextView clockHour, clockMinute, clockSecond,
			headerLine;
	public RelativeLayout clockLayout;
	private RelativeLayout saleBar, hotEventBar;
	private ImageView quickBanner1, quickBanner2, quickBanner3, quickBanner4,
			locationButton, imageBack;
	private LinearLayout quickBannerLayout;
	private MyRecyclerAdapter categoryAdapter;
	private SessionCountModel sessionCountModel;
	protected Object holder;
	private String startTime;
	private ArrayList<SessionCountModel.MySessions> sessions;

	private boolean hasLoadedFlag;
	View maskView;

	/**
	 * Starts location as soon as the page object exists; the views are built later, in
	 * onStatusBarChanged.
	 */
	public BuyTicketHome(FragmentActivity activity) {
		super(activity);
		// 初始化并启动定位
		helper = new LocationHelper(activity);

		helper.initLocation();
		helper.startLocation();
	}

	@Override
	public void onStatusBarChanged(boolean hasLoadedFlag) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		scaledDensity = dm.scaledDensity;

		initViews();
		loadBottomList(hasLoadedFlag);
		loadQuickBanners();
		loadLoopBanner();

	}

	/**
	 * Font scale factor captured from the display metrics in onStatusBarChanged.
	 */
	float scaledDensity;

	/**
	 * Key is the loop-banner position as a string ("0", "1", ...). The value holds eight strings
	 * in the fixed order written by parseEventInfo: name, venue, event id, session id, session
	 * count, start time, latitude, longitude. openEventByIndex and openBannerSession read them
	 * back by those fixed indexes.
	 */
	private TreeMap<String, ArrayList<String>> sessionInfoMap = new TreeMap<String, ArrayList<String>>();
	int retryCount = 3;
	private int screenWidth;
	private String picKey1 = "pic1";
	private String picKey2 = "pic2";
	private String picKey3 = "pic3";
	private int tabIndex;
	private int sessionIndex;
	boolean isErr = true;
	/**
	 * Slot number "1" to "4" mapped to its quick banner; replaced as a whole by each
	 * parseQuickBanners result.
	 */
	private TreeMap<String, QuickBanner> quickBanners = new TreeMap<String, QuickBanner>();
	/**
	 * Starts as a plain Thread that is never started, so the first isAlive() check in
	 * showQuickBanners is false and a real countdown thread gets created.
	 */
	private Thread countdownThread = new Thread();
	/**
	 * Seconds left on the promotion clock. The countdown thread and the UI thread both touch it,
	 * so it is only read or written through the synchronized accessors below.
	 */
	private long countdownSeconds = 0;
	public boolean showClock = true;
	private Handler handler;

	public View getSaleContent() {
		return saleContent;
	}

	private FrameLayout saleContent;
	private View headerView;
	private View rootView;

	public View getHeaderView() {
		return headerView;
	}

	public boolean isLoading = false;

	/**
	 * Inflates the root layout and the list header, wires every click and refresh listener, starts
	 * the category, hot and discount requests, and finally attaches rootView to mainLayout. The
	 * header and footer are added to listView here, before parseBottomList ever calls setAdapter.
	 */
	public void initViews() {

		screenWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();

		rootView = View
				.inflate(activity, R.layout.buyticket_lay, null);

		headerView = View.inflate(activity, R.layout.headerview,
				null);
		quickBannerLayout = (LinearLayout) headerView
				.findViewById(R.id.quick_banner_linearLayout);
		quickBanner1 = (ImageView) headerView
				.findViewById(R.id.quickbanner_1);
		quickBanner2 = (ImageView) headerView
				.findViewById(R.id.quickbanner_2);
		quickBanner3 = (ImageView) headerView
				.findViewById(R.id.quickbanner_3);
		quickBanner4 = (ImageView) headerView
				.findViewById(R.id.quickbanner_4);
		quickBanner1.setScaleType(ImageView.ScaleType.FIT_XY);
		quickBanner2.setScaleType(ImageView.ScaleType.FIT_XY);
		quickBanner3.setScaleType(ImageView.ScaleType.FIT_XY);
		quickBanner4.setScaleType(ImageView.ScaleType.FIT_XY);

		imageBack = (ImageView) rootView
				.findViewById(R.id.fragment_imageBack);
		cityText = (TextView) rootView
				.findViewById(R.id.fragment_txt_actCity_choice);
		locationButton = (ImageView) rootView
				.findViewById(R.id.fragment_btn_location);


		headerLine = (TextView) headerView
				.findViewById(R.id.headview_linebottom);

		clockLayout = (RelativeLayout) headerView
				.findViewById(R.id.quickbanner_clock);
		maskView = headerView.findViewById(R.id.center_mask_transparent);
		clockHour = (TextView) headerView
				.findViewById(R.id.quickbanner_clock_hour);
		clockMinute = (TextView) headerView
				.findViewById(R.id.quickbanner_clock_minuture);
		clockSecond = (TextView) headerView
				.findViewById(R.id.quickbanner_clock_second);
		bannerLayout = (BannerLayout) headerView
				.findViewById(R.id.banner);

		redPointView = headerView
				.findViewById(R.id.view_red_pointlittle);
		gridView = (GridView) headerView
				.findViewById(R.id.grad_lay);
		categoryRecycler = (RecyclerView) headerView
				.findViewById(R.id.grad_lay1);
		// Category grid laid out four cells per row.
		categoryRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
		refreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.buyer_list_swiperefreshlayout);
		listView = (ListView) rootView
				.findViewById(R.id.buyer_list);

		// A pull re-requests all three data sets. The immediate notifyDataSetChanged only redraws
		// the current rows; the new rows arrive later through parseBottomList.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadBottomList(true);
				loadLoopBanner();
				loadQuickBanners();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		// 设定下拉刷新进度条颜色
		setRefreshColors(refreshLayout);

		hotEventBar=(RelativeLayout)headerView.findViewById(R.id.rl_hot_event_bar);
		saleBar=(RelativeLayout)headerView.findViewById(R.id.rl_Sale_bar);
		headerView.findViewById(R.id.rl_hot_event_bar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								HotTicketActivity.class);
						NetworkMonitor networkMonitor = new NetworkMonitor(
								activity);
						// The hot-ticket screen opens only when some network type is reported;
						// with no network the tap does nothing.
						if (networkMonitor.getNetworkType() != NetworkMonitor.NetworkType.NONE) {
							activity.startActivity(intent);
						}
					}
				});
		headerView.findViewById(R.id.rl_Sale_bar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, DiscountTicket.class);
						NetworkMonitor networkMonitor = new NetworkMonitor(
								activity);
						if (networkMonitor.getNetworkType() != NetworkMonitor.NetworkType.NONE) {
							activity.startActivity(intent);
						}
					}
				});
		// The header occupies adapter position 0, which is why item clicks subtract
		// getHeaderViewsCount().
		listView.addHeaderView(headerView, null, true);

		// Opens the search screen with sort set to "2" when online.
		headerView.findViewById(R.id.rl_hote_bar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								SerchTikcetPager.class);
						NetworkMonitor networkMonitor = new NetworkMonitor(
								activity);
						if (networkMonitor.getNetworkType() != NetworkMonitor.NetworkType.NONE) {
							intent.putExtra("sort", "2");
							activity.startActivity(intent);
						}
					}
				});
		final View footview = View
				.inflate(activity, R.layout.footbutton, null);
		listView.addFooterView(footview);

		// The activity must be a BuyTicket, otherwise this cast throws ClassCastException.
		final BuyTicket mainActivity = (BuyTicket) activity;
		Toolbar  toolbar = (Toolbar) rootView.findViewById(R.id.buyer_toolbar);
		// 设置listview底部不显示分割线
		listView.setFooterDividersEnabled(false);
		Button button = (Button) footview
				.findViewById(R.id.footbutton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		bannerImageList = new ArrayList<BannerLoopModel.ImageInstance>();

		viewList = new ArrayList<>();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView parent, View view,
									final int position, long id) {
				NetworkMonitor networkMonitor = new NetworkMonitor(activity);
				// Converts a list position into an itemList index. With one header, tapping the
				// first card (position 1) gives index 0. The header gives -1 and the footer gives
				// itemList.size(), and the bounds check rejects both.
				int index = position - listView.getHeaderViewsCount();
				if (networkMonitor.getNetworkType() != NetworkMonitor.NetworkType.NONE
						&& itemList != null && index >= 0 && index < itemList.size()) {
					openItemDetail(index);
				}
			}
		});

		// 分类推荐数据请求
		final List<TitleListBean> titles = new ArrayList<>();
		String timestamp = SignUtil.currentTimestamp();
		// Every request in this class is built the same way: a first key/value array including a
		// fresh timestamp, then extra pairs via addParams, then converted with getParams.
		RequestParams params = new RequestParams(new String[]{"timestamp", timestamp, "version", "3.1.2"});
		params.addParams(new String[]{"user_id", PrefsHelper.getString2(activity, "User_Id"), "version", "3.1.2", "token", PrefsHelper.getToken(activity)});

		com.lidroid.xutils.http.RequestParams request = params.getParams();
		AccountService.requestData(HttpRequest.HttpMethod.POST, request, ApiInfo.getInstance().getMenu(),
				(ResponseInfo response) -> {
					String json = (String) response.result;
					MenuBean bean = JsonUtil.fromJson(json, MenuBean.class);
					List<MenuBean.ListBean> list = bean.getList();
					// Each menu entry becomes one TitleListBean carrying title, Android icon,
					// type, category id and url; the type later decides where a tap goes.
					for (int i = 0; i < list.size(); i++) {
						titles.add(new TitleListBean(list.get(i).title, list.get(i).icon_android, list.get(i).type, list.get(i).cate_id, list.get(i).url));
					}
					if (categoryAdapter != null) {
						categoryAdapter.notifyDataSetChanged();
					}
				}, (String message) -> Logger.d("~~~~~~~~~~~~" + message)
		);
		categoryAdapter = new MyRecyclerAdapter(activity,
				R.layout.buyticket_item, titles);
		categoryRecycler.setAdapter(categoryAdapter);
		// One Intent is shared by every grid tap; its "category" extra is overwritten on each
		// click before it is started.
		final Intent	intent = new Intent(activity,	SerchTikcetPager.class);
		categoryAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {// 子项的点击事件
					/**
					 * @param view
					 *            点击的view
					 * @param holder
					 *            创建的viewHolder
					 * @param position
					 *            点击的位置
					 */
					@Override
					public void onItemClick(View view, RecyclerView.ViewHolder holder,
								  int position) {
						NetworkMonitor networkMonitor = new NetworkMonitor(
								activity);
						//传递分类名字到下一页
						intent.putExtra("category", titles.get(position).getName());
						// Type "2" opens CateWebPager with the entry's name and url. Type "1" and
						// every other type open the shared search intent.
						switch (titles.get(position).type) {
							case "1":
								if (networkMonitor.getNetworkType() != NetworkMonitor.NetworkType.NONE) {
									activity.startActivity(intent);
								}
								break;
							case "2":
								Intent intent2 = new Intent(activity, CateWebPager.class);
								intent2.putExtra("category", titles.get(position).getName());
								intent2.putExtra("url", titles.get(position).getUrl());
								if (networkMonitor.getNetworkType() != NetworkMonitor.NetworkType.NONE) {
									activity.startActivity(intent2);
								}
								break;
							default:
								if (networkMonitor.getNetworkType() != NetworkMonitor.NetworkType.NONE) {
									activity.startActivity(intent);
								}
								break;
						}
					}
					/**
					 * @param view
					 *            点击的view
					 * @param holder
					 *            创建的viewHolder
					 * @param position
					 *            点击的位置
					 * @return true拦截此次事件，事件将不会继续向下回调. false事件继续做回调处理
					 */
					@Override
					public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder,
									 int position) {
						return false;
					}
				});
		// Both strip loaders receive the bar views looked up at the top of this method, so those
		// lookups must stay before these calls.
		openHotTickets(headerView);

		saleContent = (FrameLayout) headerView.findViewById(R.id.fl_sale_content);

		openDiscounts(saleContent);

		// Search icon, city label and location button get their listeners. initCityText then
		// writes a default city into preferences when none is saved, before any request reads
		// cityId.
		bindSellTicketClick(imageBack);
		bindCityClick(cityText);
		bindNavigationClick(locationButton);
		initCityText(cityText);
		mainLayout.addView(rootView);
	}

	/**
	 * 打开项目详情
	 *
	 * @param position
	 */
	private void openItemDetail(int position) {

		BottomListModel.ItemInfo itemInfo = itemList.get(position);
		Intent intent = new Intent(activity, SubjectDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ITEM_INFO, itemInfo);
		intent.putExtras(bundle);
		activity.startActivity(intent);

	}

	/**
	 * Module of the most recently clicked quick banner, set in handleQuickBannerClick.
	 */
	private String currentModule = "";
	private View redPointView;

	/**
	 * @Description:获取轮播图的列表
	 */
	public void loadLoopBanner() {
		String timestamp = SignUtil.currentTimestamp();
		RequestParams params = new RequestParams(new String[]{"city_id", PrefsHelper.getString2(activity, "cityId"), "timestamp", timestamp});
		params.addParams(new String[]{"user_id", "0", "token", "0", "city_id", PrefsHelper.getString2(activity, "cityId"), "count", "0", "version", "3.1.2"});
		com.lidroid.xutils.http.RequestParams request = params.getParams();
		AccountService.requestData(HttpRequest.HttpMethod.POST, request, apiInfo.getLOOPBANNER(),
				(ResponseInfo response) -> {
					String result = (String) response.result;
					Log.d("MSG", "result1" + result);
					if (result != null) {
						Log.d("MSG", "result" + result);
						parseBannerJson(result.trim());
						parseEventList(result.trim());
						StorageHelper.putPreference(activity, apiInfo.getLOOPBANNER(), result);
					}
				}, (String message) -> {
					// 提前读取并加载缓存的信息
					String cacheBanner = StorageHelper.getPreference(activity, apiInfo.getLOOPBANNER());
					if (!TextUtils.isEmpty(cacheBanner)) {
						parseBannerJson(cacheBanner.trim());
					}
				}
		);
	}

	/**
	 * 执行下拉刷新动画
	 */
	private void showRefreshLater() {
		// Posting defers setRefreshing until the layout's message queue runs it, which lets the
		// spinner show even when called right after the view is built.
		refreshLayout.post(() -> showRefresh());
	}

	private void showRefresh() {
		refreshLayout.setRefreshing(true);
	}

	/**
	 * 结束下拉刷新动画
	 */
	private void hideRefreshLater() {
		// The 200 ms delay keeps the spinner on screen briefly even when the response comes back
		// at once.
		refreshLayout.postDelayed(() -> hideRefresh(), 200);
	}

	private void hideRefresh() {
		refreshLayout.setRefreshing(false);
	}

	/**
	 * 轮播图的解析
	 */
	protected void parseBannerJson(String result) {
		try {
			Gson gson = new Gson();
			bannerModel = gson.fromJson(result.trim(), BannerLoopModel.class);
			bannerImages = bannerModel.getList();

			if (bannerImages != null && bannerImages.size() > 0) {

				List<String> urlList = new ArrayList<String>();
				for (int i = 0; i < bannerImages.size(); i++) {
					BannerLoopModel.ImageInstance image = bannerImages.get(i);

					if (image != null) {
						String url = image.getImg();
						urlList.add(url);
					}
				}
				bannerLayout.setImageLoader(new BannerImageLoader(activity, false));
				bannerLayout.setViewUrls(urlList);
				bannerLayout
						.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {

							@Override
							public void onItemClick(int position) {
								BannerLoopModel.ImageInstance image = bannerImages.get(position);
								BannerLoopModel.ImageInstance.BannerDataObject dataobject = image.getData();
								String type = image.getType();
								// Type "1" is an in-app target: module "event" or no data object
								// opens the detail page from sessionInfoMap; module "search" opens
								// search with the keyword. Type "2" opens URLPager, and any other
								// type goes to the external browser.
								if (type.equals("1")) {

										if (dataobject != null) {
											String module = dataobject.getModule();
											if (!TextUtils.isEmpty(module)) {
												if (module.equals("event")) {
													openEventByIndex(position);

												} else if (module
														.equals("search")) {
													String keyword = dataobject
															.getSearch_key();
													if (!TextUtils
															.isEmpty(keyword)) {
														Intent intent = new Intent(
																activity,
																SerchTikcetPager.class);
														intent.putExtra(
																"keyword",
																keyword);
														activity.startActivity(intent);
													}
												}
											}

										} else {
											openEventByIndex(position);
										}


								} else if (type.equals("2")) {
									Intent intent = new Intent(activity,
											URLPager.class);
									String user_id = PrefsHelper.getString2(
											activity, "user_code");
									String token = PrefsHelper.getToken(activity);

									String url = image.getUrl();
									// Credentials are appended whenever both values are non-null.
									// For example, "page" becomes "page?u=U&t=T&p=2", and
									// "page?x=1" becomes "page?x=1&u=U&t=T&p=2".
									if (user_id != null && token != null) {
										if (url.contains("?")) {
											url = image.getUrl() + "&u=" + user_id
													+ "&t=" + token + "&p=2";
											Log.d("MSG", "url" + image.getUrl());
										} else {
											url = image.getUrl() + "?u=" + user_id
													+ "&t=" + token + "&p=2";
											Log.d("MSG", "url" + image.getUrl());
										}
									}
									intent.putExtra("URL", url);
									activity.startActivity(intent);
								} else {
									openUrl(image.getUrl());
								}
							}
						});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 产生一个具有指定时长的渐入动画效果
	 *
	 * @param duration
	 * @return
	 */
	private AlphaAnimation createFadeIn(int duration) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(duration);
		// animation mode
		alphaAnimation.setFillAfter(true);
		return alphaAnimation;
	}

	/**
	 * 加载网络图片
	 *
	 * @param url
	 * @param imageView
	 */
	private void loadImage(String url, ImageView imageView) {

		Log.d("MSG", "url" + url);

		Glide.with(activity).load(url)
				.apply(new RequestOptions().override(142, 202).priority(Priority.NORMAL).transform(new RoundedCornersTransformation(activity, 0))
						.placeholder(R.drawable.vertical_buyer_default_img)).transition(DrawableTransitionOptions.withCrossFade(100)).into(imageView);
	}

	//设置是否可选座 vip标签
	private void updateSeatBadge(String sta, String sta2, ItemViewHolder holder) {
		// The seat tag shows only when both flags are non-empty and at least one equals "1". For
		// example, ("0","1") shows it, while ("","1") hides it because the first is empty.
		if (!TextUtils.isEmpty(sta) && !TextUtils.isEmpty(sta2) && ((sta.equals("1") || sta2.equals("1")))) {
			if (holder.seatAbleText.getVisibility() == View.INVISIBLE) {
				holder.seatAbleText.setVisibility(View.VISIBLE);// 可选座
			}
		} else {
			holder.seatAbleText.setVisibility(View.INVISIBLE);
		}
	}

	//设置在售状态
	private void updateStatusBadge(int type, ItemViewHolder holder) {
		// Resets both badges to hidden and blank first, because recycled row views keep the
		// previous row's state. After this reset, the GONE checks in the branches below always
		// pass.
		holder.proAbleText.setVisibility(View.GONE);
		holder.seatableTagText.setVisibility(View.GONE);
		holder.proAbleText.setTextColor(Color.parseColor("#FF6633"));
		holder.proAbleText.setText(" ");
		holder.seatableTagText.setText(" ");
		holder.proAbleText.setBackground(null);
		holder.seatableTagText.setBackground(null);
		// Status 0 shows the on-sale label plus a purchase tag, and 1 shows the presale label plus
		// the same tag. Status 2 shows only the reservation label, with no purchase tag. Any other
		// value leaves both badges hidden.
		if (type == 0) {
			if (holder.proAbleText.getVisibility() == View.GONE) {
				holder.proAbleText.setVisibility(View.VISIBLE);
				holder.proAbleText.setTextColor(Color.parseColor("#FF6633"));
				holder.proAbleText.setText("售票中");
				holder.proAbleText.setBackground(activity.getResources().getDrawable(R.drawable.text_sale_border));
			}
			if (holder.seatableTagText.getVisibility() == View.GONE) {
				holder.seatableTagText.setVisibility(View.VISIBLE);
				holder.seatableTagText.setText("购票");
				holder.seatableTagText.setBackground(activity.getResources().getDrawable(R.drawable.shape_is_seat_bg_sale));
			}
		} else if (type == 1) {
			if (holder.proAbleText.getVisibility() == View.GONE) {

				holder.proAbleText.setTextColor(Color.parseColor("#FF983A"));
				holder.proAbleText.setVisibility(View.VISIBLE);
				holder.proAbleText.setText("预售");
				holder.proAbleText.setBackground(activity.getResources().getDrawable(R.drawable.text_prorder_border));
			}
			if (holder.seatableTagText.getVisibility() == View.GONE) {
				holder.seatableTagText.setVisibility(View.VISIBLE);
				holder.seatableTagText.setText("购票");
				holder.seatableTagText.setBackground(activity.getResources().getDrawable(R.drawable.shape_is_seat_bg_sale));
			}
		} else if (type == 2) {//预约
			if (holder.proAbleText.getVisibility() == View.GONE) {
				holder.proAbleText.setVisibility(View.VISIBLE);
				holder.proAbleText.setTextColor(Color.parseColor("#FF983A"));
				holder.proAbleText.setText("预约");
				holder.proAbleText.setBackground(activity.getResources().getDrawable(R.drawable.text_prorder_border));

			}
		} else {
			if (holder.proAbleText.getVisibility() == View.VISIBLE) {
				holder.proAbleText.setVisibility(View.GONE);
			}
			if (holder.seatableTagText.getVisibility() == View.VISIBLE) {
				holder.seatableTagText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks up the session data stored by parseEventInfo for this banner index. Entry 4 (session
	 * count) equal to "1" picks the single-session page; any other count picks the multi-session
	 * page. The toast appears when no entry exists for the index.
	 */
	private void openBannerSession(BannerLoopModel.ImageInstance image, int dataIndex) {

		ArrayList<String> sessionInfo = sessionInfoMap.get(dataIndex + "");
		if (sessionInfo == null) {
			DialogUtils.showShortToast(activity, "项目过期,正在更新中...");
			return;
		} else {
			Intent intent;

			if (sessionInfo.get(4).equals("1")) {
				intent = new Intent(activity,
						BuyTicketSingleDetail.class);
			} else {
				intent = new Intent(activity,
						BuyTicketGetDetailCount.class);
			}
			intent.putExtra("title", sessionInfo.get(0));
			intent.putExtra("venueName", sessionInfo.get(1));
			intent.putExtra("mevent_id", sessionInfo.get(2));
			intent.putExtra("session_id", sessionInfo.get(3));
			intent.putExtra("startTime", sessionInfo.get(5));
			intent.putExtra("lan", sessionInfo.get(6));
			intent.putExtra("lon", sessionInfo.get(7));
			activity.startActivity(intent);
		}
	}


	/**
	 * ListView嵌套ScrollView calculate listView height
	 *
	 * @param listView
	 */
	public void fitListViewHeight(ListView listView) {
		int totalHeight = 0;
		ListAdapter adapter = listView.getAdapter();

		if (adapter == null) {
			// pre-condition
			return;
		}
		if (listView != null) {

			int size = adapter.getCount();
			for (int i = 0; i < size; i++)// 使用数据源的方式
			{
				View listItem = adapter.getView(i, null, listView);
				if (listItem != null) {
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(params);
		}

	}

	/**
	 * Writes to a file in the app's internal storage; MODE_PRIVATE replaces any existing content.
	 * The string is encoded with the platform default charset, and errors are only printed.
	 */
	public void saveToFile(String fileName, String content) {

		try (FileOutputStream ops = activity.openFileOutput(fileName,
					Context.MODE_PRIVATE)) {// 私有的模式
			ops.write(content.getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends user id "0" when none is saved, and open_visiable_model 1 only when the saved
	 * vip_level is exactly 1, otherwise 0. Saved city and coordinates go along with them. The raw
	 * response is cached before parsing. On failure the spinner is hidden whatever isRefreshing
	 * was, a toast is shown, and the cached list is parsed if present.
	 */
	public void loadBottomList(final boolean isRefreshing) {

		if (isRefreshing) {
			showRefreshLater();
		}
		// 默认是游客登录状态，userID为0
		String userId = PrefsHelper.getString2(activity, "User_Id");
		if (userId == null) {
			userId = "0";
		}

		int vipLevel = 0;
		if (PrefsHelper.getInt2(activity, "vip_level") == 1) {
			vipLevel = 1;
		}
		String timestamp = SignUtil.currentTimestamp();
		RequestParams params = new RequestParams(new String[]{"user_id", userId, "timestamp", timestamp});
		params.addParams(new String[]{"user_id", userId, "city_id", PrefsHelper.getString2(activity, "cityId"),
				"open_visiable_model", "" + vipLevel, "lat", PrefsHelper.getString2(activity, "latitude"), "lng", PrefsHelper.getString2(activity, "longitude")});
		com.lidroid.xutils.http.RequestParams request = params.getParams();
		AccountService.requestData(HttpRequest.HttpMethod.POST, request, apiInfo.getBOOTOMLIST(),
				(ResponseInfo response) -> {
					String json = (String) response.result;
					StorageHelper.putPreference(activity, apiInfo.getBOOTOMLIST(), json);
					if (json != null) {
						parseBottomList(json);
						Log.i("MSG", "list_items" + json);
						if (isRefreshing) {
							hideRefreshLater();
						}
					}
				}, (String message) -> {
					hideRefreshLater();
					DialogUtils.showLongToast(activity, "未能连接服务器，请设置网络后重试!");
					String cacheDefaultList = StorageHelper
							.getPreference(activity, apiInfo.getBOOTOMLIST());
					if (!TextUtils.isEmpty(cacheDefaultList)) {
						parseBottomList(cacheDefaultList);
					}
				}
		);
	}

	/**
	 * parse bottom list data
	 *
	 * @param json
	 */
	private void parseBottomList(String json) {

		Gson gson = new Gson();
		bottomListModel = gson.fromJson(json, BottomListModel.class);
		if (bottomListModel.list != null) {
			itemList = bottomListModel.list;
		}
		if (itemList != null && (itemList.size() > 0 || adapter != null)) {
			if (adapter == null) {
				adapter = new BottomListAdapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reads the itemList field on every call, so replacing that field and calling
	 * notifyDataSetChanged is enough to show new data.
	 */
	private class BottomListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		public BottomListModel.ItemInfo getItemInfo(int position) {
			return itemList.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getItemInfo(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;

			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.item_buyer_list_card, null);
				holder = new ItemViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_lovetext);
				holder.venueText = (TextView) convertView
						.findViewById(R.id.tv_loveposition);
				holder.priceText = (TextView) convertView
						.findViewById(R.id.tv_pricemin);
				holder.seatableTagText = (TextView) convertView
						.findViewById(R.id.tv_is_seat_able);
				holder.faceImage = (ImageView) convertView
						.findViewById(R.id.buyer_iv_face);
				holder.calendarTitleText = (TextView) convertView
						.findViewById(R.id.tv_canlender_title);
				holder.seatAbleText = (TextView) convertView
						.findViewById(R.id.tv_seat_able);
				holder.proAbleText = (TextView) convertView
						.findViewById(R.id.tv_pro_able);
				holder.discountText = (TextView) convertView
						.findViewById(R.id.tv_discount_name);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			final BottomListModel.ItemInfo itemInfo2 = itemList.get(position);
			// The display name is first converted to half-width characters, then has bracketed
			// text stripped.
			String originName = itemInfo2.name;
			originName = CommonHelper.toHalfWidth(originName);
			originName = CommonHelper.stripBrackets(originName);
			String venueName = itemInfo2.venue_name;
			String priceMin = itemInfo2.price_min;
			String status = itemInfo2.getStatus();
			if (!TextUtils.isEmpty(originName)) {
				holder.nameText.setText(originName);
			} else {
				holder.nameText.setText("");
			}
			if (!TextUtils.isEmpty(venueName)) {
				holder.venueText.setText(itemInfo2.venue_name);
			} else {
				holder.venueText.setText("");
			}
			// A price of exactly "0.00" or an empty price skips setting the text.
			if (!TextUtils.isEmpty(priceMin) && !priceMin.equals("0.00")) {
				// 去除票价中的0和 ”.“
				priceMin = CommonHelper.trimTrailingZeros(itemInfo2.price_min);
				holder.priceText.setText(priceMin);
			}
			String data = itemInfo2.getDiscount();
			if (data != null) {
				// Discount is a fraction scaled by 10 and shown only when strictly between 0 and
				// 10. For example, "0.85" becomes 8.5 and is shown with the 折 suffix; "1" becomes
				// 10 and is hidden.
				float value = Float.parseFloat(data) * 10;
				if (value >= 10 || value <= 0) {
					holder.discountText.setVisibility(View.GONE);
				} else {
					holder.discountText.setVisibility(View.VISIBLE);
					holder.discountText.setText(String.format("%s折",
							CommonHelper.formatDecimalString("" + value)));
				}

			} else {
				holder.discountText.setVisibility(View.GONE);
			}
			// 设置列表显示内容
			holder.calendarTitleText.setText(itemInfo2.getShow_time());
			String seat_enabled = itemInfo2.getSeat_enabled();
			String section_enabled = itemInfo2.getSection_enabled();
			String type = itemInfo2.getStatus();
			CommonHelper.logDebug(type);
			// 判断购买状态
			updateSeatBadge(seat_enabled, section_enabled, holder);
			// Status must be an integer string; Integer.parseInt throws on anything else.
			updateStatusBadge(Integer.parseInt(type), holder);

			// The cover image request carries the event id, encoded by SignUtils.encode, and
			// platform=2.
			String face = "/event/cover.json?event_code=" + SignUtils.encode(itemInfo2.getEvent_id()) + "&platform=2";
			String url = "https://api.ticket-app.example" + face;
			loadImage(url, holder.faceImage);
			return convertView;
		}

	}

	/**
	 * Three static switches, each initialised to false.
	 */
	static class FeatureFlags {
		public static boolean featureA = false;
		public static boolean featureB = false;
		public static boolean featureC = false;
	}

	/**
	 * Per-row view cache stored as the row's tag by BottomListAdapter.getView.
	 */
	class ItemViewHolder {

		TextView nameText;// 名称

		TextView venueText;// 场馆

		TextView priceText;// 价格

		TextView seatableTagText;

		ImageView faceImage;// 门票图片

		TextView calendarTitleText;// 演出日期

		RelativeLayout itemLayout;// item

		TextView seatAbleText;//标签

		TextView proAbleText;//购买状态

		TextView discountText;
	}

	private boolean isNotEmpty(String string) {
		return !TextUtils.isEmpty(string);
	}

	private void bindNavigationClick(ImageView view) {
		view.setOnClickListener(this::openNavigation);
	}

	private void openNavigation(View view) {
		Intent intent = new Intent(activity, NavigationActivity.class);
		activity.startActivity(intent);

	}

	// 2.热门门票
	public void openHotTickets(View view) {
		// Passes "0", the hot-ticket endpoint, 2 and hotEventBar to TicketListPresenter;
		// openDiscounts does the same with the discount endpoint, 1 and saleBar.
		TicketListPresenter ticketListPresenter = new TicketListPresenter(activity,view);
		ticketListPresenter.loadTicketList("0", apiInfo.getHOTTICKET(), 2, hotEventBar);
	}

	// 1.打折门票
	public void openDiscounts(View view) {

		TicketListPresenter ticketListPresenter = new TicketListPresenter(activity, view);
		ticketListPresenter.loadTicketList("0", apiInfo
				.getDISCOUNT(), 1, saleBar);


	}

	private void setRefreshColors(VpSwipeRefreshLayout layout) {// 设置下拉刷新的按钮的颜色

		// The spinner cycles through these four colours while refreshing.
		layout.setColorSchemeColors(
				activity.getResources().getColor(R.color.themecolor),
				activity.getResources().getColor(R.color.lightblue),
				activity.getResources().getColor(R.color.lightcoral),
				activity.getResources().getColor(R.color.lightgreen));
	}

	private String getWeekdayName(String date) {

		// Parses a yyyy-MM-dd string. If parsing fails, cal keeps the current time, so today's
		// weekday is returned. DAY_OF_WEEK is always one of the seven constants tested, so one
		// branch always matches.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		java.util.Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sf.parse(date));

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		String weekday = null;
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			weekday = "周日";
		}
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			weekday = "周一";
		}
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			weekday = "周二";
		}
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			weekday = "周三";
		}
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			weekday = "周四";
		}
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			weekday = "周五";
		}
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			weekday = "周六";
		}

		return weekday;
	}

	/**
	 * Walks the "list" array and records event data per index. A bad document or a missing "list"
	 * throws, and the exception is swallowed silently. Only indexes present in this response are
	 * written or removed.
	 */
	private void parseEventList(String result) {
		HashMap<String, String> eventsInfoList = new HashMap<String, String>();
		Log.i("MSG", "name" + result);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			JSONArray array = jsonObject.optJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				parseEventInfo(json, i);
			}
		} catch (Exception e) {

		}
	}

	private void parseEventInfo(JSONObject json, int i) {
		ArrayList<String> eventInfo = new ArrayList<>();
		// optString returns "" for missing keys, so every stored entry has exactly eight elements
		// and the fixed-index reads elsewhere stay in range. An item without an "event" object
		// removes its index instead.
		JSONObject event = json.optJSONObject("event");

		if (event != null) {
			eventInfo.add(event.optString("name"));
			eventInfo.add(event.optString("venue_name"));
			eventInfo.add(event.optString("event_id"));
			eventInfo.add(event.optString("session_id"));
			eventInfo.add(event.optString("session_count"));
			eventInfo.add(event.optString("start_time"));
			eventInfo.add(event.optString("latitude"));
			eventInfo.add(event.optString("longitude"));

			sessionInfoMap.put("" + i, eventInfo);

		} else {
			sessionInfoMap.remove("" + i);
		}
	}

	/**
	 * Takes seconds since the epoch, multiplies by 1000 for Date, and formats in the default time
	 * zone. Non-numeric input throws NumberFormatException.
	 */
	private String formatTimestamp(String time) {
		long oneTime = Long.parseLong(time);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm",
				Locale.getDefault());
		String sd = sdf.format(new Date(Long.parseLong(String
				.valueOf(oneTime * 1000))));
		return sd;
	}

	/**
	 * Returns the external storage root only when the state is MEDIA_MOUNTED; otherwise it returns
	 * null.
	 */
	public String getExternalStoragePath() {

		// 获取SdCard状态
		String state = android.os.Environment.getExternalStorageState();

		// 判断SdCard是否存在并且是可用的
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();

			if (sdDir != null) {
				return sdDir.toString();
			}
		}
		return null;
	}// 获取SDcard路径

	public void loadQuickBanners() {
		// Empty or missing user id and token become "".
		String data = isNotEmpty(PrefsHelper.getString2(activity, "User_Id")) ? PrefsHelper.getString2(activity, "User_Id")
				: "";
		String token = isNotEmpty(PrefsHelper.getToken(activity)) ? PrefsHelper.getToken(activity)
				: "";
		String timestamp = SignUtil.currentTimestamp();

		RequestParams params = new RequestParams(timestamp, new String[]{"page", "1", "city_id", PrefsHelper.getString2(activity, "cityId"), "timestamp", timestamp});
		params.addParams(new String[]{"user_id", data, "city_id", PrefsHelper.getString2(activity, "cityId"), "page", "1", "version", "3.1.2"});
		com.lidroid.xutils.http.RequestParams request = params.getParams();
		// Uses the token-retry request variant, which also receives the activity. Success and
		// failure follow the same rule. A usable set shows the tiles; no banners, or a gap in the
		// slot numbers, hides both the tile row and its divider line. Only the success path caches
		// the raw JSON.
		AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, request, apiInfo.getQUICKBANNER(),
				(ResponseInfo response) -> {
					String result = (String) response.result;
					if (result != null) {
						quickBanners = parseQuickBanners(result);
						if (quickBanners != null && quickBanners.size() > 0) {
							if (hasMissingBanner(quickBanners)) {
								quickBannerLayout.setVisibility(View.GONE);
								headerLine.setVisibility(View.GONE);
							} else {
								Log.i("MSG", "onResume" + PrefsHelper.getString2(activity, "city")
										+ PrefsHelper.getString2(activity, "cityId") + result);
								showQuickBanners();

							}
						} else {
							quickBannerLayout.setVisibility(View.GONE);
							headerLine.setVisibility(View.GONE);
						}
						StorageHelper.putPreference(activity, apiInfo.getQUICKBANNER(), result);
					}
				}, (String msg) -> {
					String quickBanner_data = readCachedQuickBanner(apiInfo.getQUICKBANNER());
					if (!TextUtils.isEmpty(quickBanner_data)) {
						quickBanners = parseQuickBanners(quickBanner_data);
						if (quickBanners != null && quickBanners.size() > 0) {
							if (hasMissingBanner(quickBanners)) {
								quickBannerLayout.setVisibility(View.GONE);
								headerLine.setVisibility(View.GONE);
							} else {
								showQuickBanners();
							}
						} else {
							quickBannerLayout.setVisibility(View.GONE);
							headerLine.setVisibility(View.GONE);
						}
					}
				}, activity);
	}

	private String readCachedQuickBanner(String key) {
		return StorageHelper.getPreference(activity, key);
	}

	/**
	 * 检查快捷条目中是否有不存在的项，如果有则返回true，否则返回false
	 *
	 * @param quickBanners_data 快捷条目的数据
	 */
	private boolean hasMissingBanner(TreeMap<String, QuickBanner> quickBanners_data) {
		boolean flag = false;
		for (int i = 1; i <= quickBanners_data.size(); i++) {
			if (quickBanners_data.get(i + "") == null) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Each slot i from 1 to 4 reads root[i].list[0]. Any error in that step skips the slot, so the
	 * map may hold fewer than four entries. The root JSON is re-parsed on each pass.
	 */
	private TreeMap<String, QuickBanner> parseQuickBanners(String caches) {

		TreeMap<String, QuickBanner> quickBanners = new TreeMap<String, QuickBanner>();

		for (int i = 1; i <= 4; i++) {
			try {

				QuickBanner banner = new QuickBanner();
				JSONObject root = new JSONObject(caches);
				JSONObject json = (JSONObject) root.opt(i + "");

				JSONArray jsonList = json.optJSONArray("list");
				json = (JSONObject) jsonList.get(0);

				banner.setAtitle(json.optString("title"));
				Log.i("MSG", "atitle" + json.optString("title"));
				banner.setCode(json.optString("code"));
				Log.i("MSG", "code" + json.optString("code"));
				banner.setCount(json.optString("count"));
				banner.setImg(json.optString("img"));
				banner.setUrl(json.optString("url"));
				banner.setType(json.optString("type"));
				banner.setOrder(json.optString("order"));
				JSONObject data_jsonObject = null;
				try {
					data_jsonObject = json.optJSONObject("data");
					// When "data" is absent, optJSONObject returns null and this call throws. The
					// catch then stores the banner with only its base fields and no module.
					banner.setModule(data_jsonObject.optString("module"));

				} catch (Exception e) {
					// 没有data时只保存基本信息
					Log.d("MSG", "e" + e.toString());
					quickBanners.put(i + "", banner);
					continue;
				}
				// Slot 1 branches on module. "promotion" keeps start_time and the root server_time
				// for the countdown. "event" keeps event_id, "search" keeps search_key, and
				// "category" keeps duration when non-empty, otherwise orderby.
				if (i == 1) {
					try {

						switch (data_jsonObject.optString("module")) {
							case "promotion":

								if (data_jsonObject
										.has("start_time")) {
									banner.setStart_time(data_jsonObject.optString("start_time"));
									Log.d("MSG", "start_time" + data_jsonObject
											.optString("start_time"));
								}
								if (root.has("server_time")) {
									banner.setServer_time(root.optString("server_time"));
								}

								break;
							case "event":
								if (data_jsonObject.has("event_id")) {
									banner.setEvent_id(data_jsonObject.optString("event_id"));
								}
								break;
							case "category":

								if (TextUtils.isEmpty(data_jsonObject.optString("duration"))) {
									if (data_jsonObject.has("orderby")) {
										banner.setOrderby(data_jsonObject.optString("orderby"));
									}
								} else {
									if (data_jsonObject.has("duration")) {
										banner.setDuration(data_jsonObject.optString("duration"));
									}

								}

								break;
							case "search":

								if (data_jsonObject.has("search_key")) {
									banner.setSearch_key(data_jsonObject.optString("search_key"));
								}
								break;
							default:
								break;
						}

					} catch (Exception e) {
						Log.d("MSG", "e" + e.toString());
					}

				} else {
					// Slots 2 to 4 always keep search_key when present. "event" keeps event_id,
					// and "category" keeps duration for slot 4 and orderby for slots 2 and 3.
					try {
						CommonHelper.logInfo("i" + i + "module");
						if (data_jsonObject.has("search_key")) {
							banner.setSearch_key(data_jsonObject.optString("search_key"));
						}
						if (data_jsonObject.optString("module")
								.equals("event")) {

							banner.setEvent_id(data_jsonObject.optString("event_id"));
							Log.d("MSG", "event_id" + data_jsonObject.optString("event_id"));

						} else if (data_jsonObject.optString("module")
								.equals("category")) {
							if (i == 4) {
								banner.setDuration(data_jsonObject.optString("duration"));

							} else {
								banner.setOrderby(data_jsonObject.optString("orderby"));
							}

						}
					} catch (Exception e) {
						Log.d("MSG", "e" + e.toString());
					}

				}
				quickBanners.put(i + "", banner);

			} catch (Exception ex) {

				Log.i("JsonString", "atitle" + ex.toString() + i);
			}
		}

		return quickBanners;
	}

	/**
	 * 显示快捷条目
	 */
	private void showQuickBanners() {

		/* 如果有某个条目缺失，那么快捷条目的所有图片都不显示 */
		if (quickBanners.get("1") == null || quickBanners.get("2") == null
				|| quickBanners.get("3") == null || quickBanners.get("4") == null) {
			quickBannerLayout.setVisibility(View.GONE);
			headerLine.setVisibility(View.GONE);
			return;
		}

		/* 读取倒计时数据 */
		if (quickBanners.get("1") != null) {

			String module = !TextUtils.isEmpty(quickBanners.get("1").getModule()) ? quickBanners
					.get("1").getModule() : "";
			// The countdown runs only for a slot-1 "promotion" banner: remaining = start_time
			// minus server_time, with an empty start_time counted as 0. For example, start 1000
			// and server 940 leave 60 ticks, one per second. A running thread just gets its
			// counter reset; a new thread is started only when none is alive.
			if (module.equals("promotion")) {
				Long countdown = !TextUtils.isEmpty(quickBanners.get("1")
						.getStart_time()) ? Long.parseLong(quickBanners
						.get("1").getStart_time()) : 0;
				Long server_time = Long.parseLong(quickBanners.get("1")
						.getServer_time());
				setCountdown(countdown - server_time);
				maskView.setVisibility(View.VISIBLE);

				// 初始化
				clockLayout.setVisibility(View.VISIBLE);
				// An empty string splits into one part, so updateClock hides the digits. The
				// showClock flag then makes the clock and mask visible again, keeping whatever
				// digits they last held.
				updateClockOnUi("", true);

				if (!countdownThread.isAlive()) {
					createCountdownThread();
					countdownThread.start();
				}
			} else {
				// For other modules the counter is zeroed and a new thread is built but not
				// started.
				setCountdown(0);
				showClock = true;
				createCountdownThread();
			}
		}
		quickBannerLayout.setVisibility(View.VISIBLE);
		headerLine.setVisibility(View.VISIBLE);
		if (quickBanners != null && quickBanners.get("1") != null
				&& (!TextUtils.isEmpty(quickBanners.get("1").getImg()))) {

			Glide.with(activity).load(quickBanners.get("1").getImg())
					.apply(new RequestOptions().priority(Priority.HIGH).placeholder(R.drawable.defaultimg)).transition(DrawableTransitionOptions.withCrossFade(100)).thumbnail(0.2f).into(quickBanner1);
		}
		if (quickBanners != null && quickBanners.get("2") != null
				&& (!TextUtils.isEmpty(quickBanners.get("2").getImg()))) {
			Glide.with(activity).load(quickBanners.get("2").getImg())
					.apply(new RequestOptions().priority(Priority.HIGH).placeholder(R.drawable.defaultimg)).transition(DrawableTransitionOptions.withCrossFade(100)).thumbnail(0.2f).into(quickBanner2);
		}
		if (quickBanners != null && quickBanners.get("3") != null
				&& (!TextUtils.isEmpty(quickBanners.get("3").getImg()))) {
			Glide.with(activity).load(quickBanners.get("3").getImg())
					.apply(new RequestOptions().priority(Priority.HIGH).placeholder(R.drawable.defaultimg)).transition(DrawableTransitionOptions.withCrossFade(100)).thumbnail(0.2f).into(quickBanner3);
		}

		if (quickBanners != null && quickBanners.get("4") != null
				&& (!TextUtils.isEmpty(quickBanners.get("4").getImg()))) {
			Glide.with(activity).load(quickBanners.get("4").getImg())
					.apply(new RequestOptions().priority(Priority.HIGH).placeholder(R.drawable.defaultimg)).transition(DrawableTransitionOptions.withCrossFade(100)).thumbnail(0.2f).into(quickBanner4);
		}

		// Listeners are rebound on every call, so taps always read the current quickBanners map.
		bindBannerClick(quickBanner1, 1);
		bindBannerClick(quickBanner2, 2);
		bindBannerClick(quickBanner3, 3);
		bindBannerClick(quickBanner4, 4);

	}

	private void createCountdownThread() {
		// Each loop iteration decrements the counter, sleeps one second, then re-reads it and
		// shows the remaining time, or "-" and exits once it reaches 0. Starting at 2, the clock
		// shows 00:00:01 after one second, then "-" after the next. An interrupt only prints and
		// the loop continues.
		countdownThread = new Thread() {
			@Override
			public void run() {
				super.run();
				while (tickCountdown()) {
					try {
						Thread.sleep(1000);
						long remaining = readCountdown();
						if (remaining > 0) {
							updateClockOnUi(
									formatCountdown(remaining), false);
						} else {
							updateClockOnUi("-", false);
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// A failed tickCountdown leaves the counter at -1, so it is reset to 0 here.
				setCountdown(0);
			}
		};
	}

	private synchronized boolean tickCountdown() {
		// Post-decrement: it tests the old value, so 1 returns true and leaves 0, while 0 returns
		// false and leaves -1.
		return countdownSeconds-- > 0;
	}

	private synchronized long readCountdown() {
		return countdownSeconds;
	}

	public synchronized void setCountdown(long value) {
		countdownSeconds = value;
	}

	/**
	 * @param totalSeconds
	 *            秒数
	 * @return 返回 00:00:00的格式
	 */
	private String formatCountdown(long totalSeconds) {
		long hour = totalSeconds / 3600;
		long minute = hour > 0 ? (totalSeconds - hour * 3600) / 60
				: totalSeconds / 60;
		long second = totalSeconds % 60;
		String tt = (hour < 10 ? "0" + hour : "" + hour) + ":"
				+ (minute < 10 ? "0" + minute : "" + minute) + ":"
				+ (second < 10 ? "0" + second : "" + second);
		return tt;
	}

	/**
	 * 更新倒计时界面
	 */
	private void updateClockOnUi(final String data, final boolean showClock) {

		// The countdown thread calls this, so view updates must be posted to the UI thread.
		activity.runOnUiThread(() -> updateClock(data, showClock));
	}

	/**
	 * "-" hides the clock and its mask. Text with exactly three colon-separated parts fills the
	 * hour, minute and second fields, and any other text hides them. A true showClock then forces
	 * both views visible, whatever came before.
	 */
	private void updateClock(String data, boolean showClock) {
		if (data.equals("-")) {
			maskView.setVisibility(View.GONE);
			clockLayout.setVisibility(View.GONE);
		} else {
			maskView.setVisibility(View.VISIBLE);
			clockLayout.setVisibility(View.VISIBLE);
		}
		String[] arr = new String[0];
		if (data != null) {
			arr = data.split(":");
		}
		if (arr.length == 3) {
			Log.i("MSG", "arr" + arr[0]);
			clockHour.setText(arr[0]);
			clockMinute.setText(arr[1]);
			clockSecond.setText(arr[2]);
		} else {
			clockLayout.setVisibility(View.GONE);
			maskView.setVisibility(View.GONE);
		}

		if (showClock) {
			clockLayout.setVisibility(View.VISIBLE);
			maskView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 绑定图片点击事件
	 */
	private void bindBannerClick(View view, final int dataIndex) {
		view.setOnClickListener(arg0 -> onBannerSlotClick(dataIndex, arg0));
	}

	/**
	 * 对快捷条目的点击事件做处理
	 */
	private void onBannerSlotClick(int dataIndex, View arg0) {
		NetworkMonitor networkMonitor = new NetworkMonitor(activity);
		if (networkMonitor.getNetworkType() != NetworkMonitor.NetworkType.NONE) {// 判断是否有网络

			switch (dataIndex) {
				case 1:
					handleQuickBannerClick(dataIndex);
					CommonHelper.logInfo("msg" + dataIndex);
					break;
				case 2:
					handleQuickBannerClick(dataIndex);
					CommonHelper.logInfo("msg" + dataIndex);
					break;
				case 3:
					handleQuickBannerClick(dataIndex);
					CommonHelper.logInfo("msg" + dataIndex);
					break;
				case 4:
					handleQuickBannerClick(dataIndex);
					CommonHelper.logInfo("msg" + dataIndex);
				default:
					break;
			}
		}
	}

	/**
	 * 处理首页快捷条目的点击
	 */
	private void handleQuickBannerClick(int dataIndex) {
		// A banner without a module routes by link type, and only when it has a URL. Type "2"
		// opens URLPager, with credentials appended only when both are non-empty. Type "3" opens
		// the browser, and any other type fetches the event's sessions. A banner with neither
		// module nor URL does nothing.
		if (quickBanners == null) {
			return;
		}
		Logger.d(quickBanners.toString());
		QuickBanner banner = quickBanners.get(dataIndex + "");
		if (banner == null) {
			return;
		}
		currentModule = banner.getModule();
		if (TextUtils.isEmpty(currentModule)) {
			// 没有module时按链接类型跳转
			if ((banner.getUrl() != null) && (!banner.getUrl().isEmpty())) {
				Log.i("MSG", "event jump");
				if (banner.getType().equals("2")) {
					String url = banner.getUrl();
					String user_id = PrefsHelper.getString2(activity,
							"user_code");
					String token = PrefsHelper.getToken(activity);
					if (!TextUtils.isEmpty(user_id)
							&& !TextUtils.isEmpty(token)) {
						url = url + (url.contains("?") ? "&" : "?") + "u=" + user_id + "&t=" + token
								+ "&p=2";
					}

					Intent intent = new Intent(activity, URLPager.class);
					intent.putExtra("URL", url);
					activity.startActivity(intent);
				} else if (banner.getType().equals("3")) {
					openUrl(banner.getUrl());
				} else {
					loadEventSessions(banner.getEvent_id(), "0", banner);
				}
			}
			return;
		}
		switch (currentModule) {

			case "promotion":/* 促销 */
				// Here credentials are appended whenever both are non-null, so empty values still
				// produce "u=&t=". A promotion banner without a URL opens PromotionClass.
				if ((banner.getUrl() != null) && (!banner.getUrl().isEmpty())) {
					if (banner.getType().equals("2")) {
						Intent intent = new Intent(activity, URLPager.class);
						String user_id = PrefsHelper.getString2(activity,
								"user_code");
						String token = PrefsHelper.getToken(activity);
						String url = banner.getUrl();
						if (user_id != null && token != null) {
							if (url.contains("?")) {
								url = banner.getUrl() + "&u=" + user_id + "&t="
										+ token + "&p=2";
								Log.d("MSG", "url" + banner.getUrl());
							} else {
								url = banner.getUrl() + "?u=" + user_id + "&t="
										+ token + "&p=2";
								Log.d("MSG", "url" + banner.getUrl());
							}
						}
						Log.d("MSG", "url" + banner.getUrl());
						intent.putExtra("URL", url);
						activity.startActivity(intent);
					} else {
						openUrl(banner.getUrl());
					}

				} else {

					activity.startActivity(new Intent(activity,
							PromotionClass.class));
				}

				CommonHelper.logInfo("promotion");
				break;
			// "event" banners with a URL behave like the no-module case, except that URLPager
			// receives the URL without credentials. Without a URL they always fetch sessions.
			case "event":/* 打开演出 */

				if ((banner.getUrl() != null) && (!banner.getUrl().isEmpty())) {
					Log.i("MSG", "event jump");
					if (banner.getType().equals("2")) {
						Intent intent = new Intent(activity, URLPager.class);
						intent.putExtra("URL", banner.getUrl());
						activity.startActivity(intent);
					} else if (banner.getType().equals("3")) {
						openUrl(banner.getUrl());
					} else {
						loadEventSessions(banner.getEvent_id(), "0", banner);
					}
				} else {
					loadEventSessions(banner.getEvent_id(), "0", banner);
				}
				break;
			case "category":/* 打开分类 */
				if ((banner.getUrl() != null) && (!banner.getUrl().isEmpty())) {
					if (banner.getType().equals("2")) {
						Intent intent = new Intent(activity, URLPager.class);
						intent.putExtra("URL", banner.getUrl());
						activity.startActivity(intent);

					} else {
						openUrl(banner.getUrl());
					}
				} else {
					// Without a URL, a banner with a duration opens search with extra
					// hotWordOrder; otherwise it uses extra sort with the orderby value, which may
					// be null.
					if (banner.getDuration() != null) {
						CommonHelper.logInfo("hotWordOrder"
								+ banner.getDuration());
						openSearchWithExtra("hotWordOrder",
								banner.getDuration());
					} else {
						CommonHelper.logInfo("sort_sotr" + banner.getOrderby());
						openSearchWithExtra("sort", banner.getOrderby());
					}
				}
				break;

			case "search":/* 打开查询 */
				String keyword = banner.getSearch_key();
				if (!TextUtils.isEmpty(keyword)) {
					Intent intent = new Intent(activity, SerchTikcetPager.class);
					intent.putExtra("keyword", keyword);
					activity.startActivity(intent);
				}
				break;

			default:
				break;
		}
	}

	private void openUrl(String url) {
		if (!url.startsWith("http:") && !url.startsWith("https:")) {
			url = "http://" + url;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	/**
	 * The first argument is the extra's key, not a category value.
	 */
	private void openSearchWithExtra(String category, String orderby) {
		Intent intent = new Intent(activity, SerchTikcetPager.class);
		intent.putExtra(category, orderby);
		activity.startActivity(intent);
	}

	/**
	 * @Description:通过event_id得到其对应的场次选择
	 */
	private void loadEventSessions(String eventId, String isSeller,
								   final QuickBanner quickBanner) {

		String timestamp = SignUtil.currentTimestamp();
		RequestParams params = new RequestParams(new String[]{"event_id", eventId, "timestamp", timestamp});
		params.addParams(new String[]{"user_id", PrefsHelper.getString2(activity, "User_Id"), "event_id", eventId, "city_id", PrefsHelper.getString2(activity, "cityId"),
				"is_seller", isSeller, "start", "0", "count", "20",});
		com.lidroid.xutils.http.RequestParams request = params.getParams();
		AccountService.requestData(HttpRequest.HttpMethod.POST, request, apiInfo.getGETITEMCOUNT(),
				(ResponseInfo response) -> {
					String json = (String) response.result;
					Log.d("MSG", "show result" + json);
					if (json != null) {
						parseSessionCount(json, quickBanner);
					}
				}, (String msg) -> {
				});
	}

	/**
	 * @Description:解析场次的列表
	 * @param json
	 */
	private void parseSessionCount(String json, final QuickBanner quickBanner) {
		// sessions and startTime are fields. startTime is only overwritten when at least one
		// session exists, so an empty result keeps the value from an earlier click.
		sessionCountModel = JsonUtil.fromJsonOrNull(json, SessionCountModel.class);
		if (sessionCountModel == null) return;
		sessions = sessionCountModel.getSessions();
		if (sessions != null && sessions.size() > 0) {
			startTime = sessions.get(0).getStart_time();
		}
		openSubjectDetail(sessionCountModel, quickBanner, startTime);
	}

	/**
	 * 按场次数量打开单场或多场的购票页
	 *
	 * @param sessionCountModel 项目信息
	 * @param quickBanner   点击项目的数据
	 */
	private void openSessionPicker(SessionCountModel sessionCountModel, QuickBanner quickBanner) {
		Intent intent;
		if (sessions.size() == 1) {
			intent = new Intent(activity, BuyTicketSingleDetail.class);
		} else if (sessions.size() > 1) {
			intent = new Intent(activity, BuyTicketGetDetailCount.class);
		} else {
			intent = null;
		}
		if (sessionCountModel != null) {
			if (sessions != null && sessions.size() > 0) {
				intent.putExtra("title", sessionCountModel.getName());
				intent.putExtra("venueName", sessionCountModel.getVenue_name());
				intent.putExtra("mevent_id", quickBanner.getEvent_id());
				intent.putExtra("session_id", sessions.get(0).getId());
				intent.putExtra("lan", sessionCountModel.getLatitude());
				intent.putExtra("lon", sessionCountModel.getLongitude());
				intent.putExtra("startTimefomate", startTime);
				activity.startActivity(intent);
				return;
			}
		}
		DialogUtils.showShortToast(activity, "项目正在更新中，敬请关注");
	}

	/**
	 * 打开项目详情
	 *  @param sessionCountModel 项目信息
	 * @param quickBanner   点击项目的数据
	 * @param startTime
	 */
	private void openSubjectDetail(SessionCountModel sessionCountModel, QuickBanner quickBanner, String startTime) {
		// With no sessions the session id is "", which putSessionExtras skips. The detail page
		// then receives an ItemInfo without a session id.
		Intent intent = new Intent(activity, SubjectDetailActivity.class);
		BottomListModel.ItemInfo itemInfo = new BottomListModel.ItemInfo();
		String event_name = sessionCountModel.getName();
		String venue_name = sessionCountModel.getVenue_name();
		String event_id = quickBanner.getEvent_id();
		String session_id = sessions != null && sessions.size() > 0 ? sessions.get(0).getId() : "";
		String lat = sessionCountModel.getLatitude();
		String lon = sessionCountModel.getLongitude();
		putSessionExtras(intent, itemInfo, event_name, venue_name, event_id, session_id,startTime, lat, lon);
		activity.startActivity(intent);
	}

	/**
	 * 打开轮播图对应的项目详情
	 */
	private void openEventByIndex(int index) {


		// Uses indexes 0-3 and 5-7 of the stored entry and skips 4, the session count, which this
		// page does not take.
		ArrayList<String> sessionInfo = sessionInfoMap.get(index + "");
		if (sessionInfo == null) {
			DialogUtils.showShortToast(activity, "该场次项目数据不存在，请耐心等待！");
		} else {
			BottomListModel.ItemInfo itemInfo = new BottomListModel.ItemInfo();
			Intent intent = new Intent(activity, SubjectDetailActivity.class);
			putSessionExtras(intent, itemInfo, sessionInfo.get(0), sessionInfo.get(1), sessionInfo.get(2), sessionInfo.get(3), sessionInfo.get(5), sessionInfo.get(6), sessionInfo.get(7));

			activity.startActivity(intent);
		}

	}


	/**
	 * 跳转传值
	 */
	private void putSessionExtras(Intent intent, BottomListModel.ItemInfo itemInfo,
								  String event_name, String venue_name, String event_id, String session_id, String startTime, String lat,
								  String lon) {
		if (isNotEmpty(event_name)) {
			itemInfo.setName(event_name);
		}
		if (isNotEmpty(venue_name)) {
			itemInfo.setVenue_name(venue_name);
		}
		if (isNotEmpty(event_id)) {
			itemInfo.setEvent_id(event_id);
		}
		if (isNotEmpty(session_id)) {
			itemInfo.setSession_id(session_id);
		}
		if (isNotEmpty(startTime)) {
			itemInfo.setStart_time(startTime);
		}
		if (isNotEmpty(lat)) {
			itemInfo.setLatitude(lat);
		}
		if (isNotEmpty(lon)) {
			itemInfo.setLongitude(lon);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ITEM_INFO, itemInfo);
		intent.putExtras(bundle);

	}


	/**
	 * 打开项目的条目列表
	 * @param position
	 */
	private void openTicketDetail(int position) {
		// 获取当前项
		BottomListModel.ItemInfo itemInfo = itemList.get(position);
		Intent intent;
		// 判断是否为单项目
		if (itemInfo.session_count.equals("1")) {
			intent = new Intent(activity, BuyTicketSingleDetail.class);
			Bundle bundle = new Bundle();
			if (itemInfo != null) {
				bundle.putSerializable("Date", itemInfo);
				intent.putExtras(bundle);
				intent.putExtra("mytitle", itemInfo.name);
			}
		} else {
			intent = new Intent(activity, BuyTicketGetDetailCount.class);
			Bundle bundle = new Bundle();
			Log.i("MSG", "pos" + position);
			if (itemInfo != null) {
				bundle.putSerializable("Date", itemInfo);
				intent.putExtras(bundle);
			}
		}
		activity.startActivity(intent);
	}



	/**
	 * 首页搜索按钮
	 */
	private void bindSellTicketClick(View view) {
		view.setOnClickListener(arg0 -> onSellTicketClick(arg0));
	}

	/**
	 * 首页搜索按钮点击事件
	 */
	private void onSellTicketClick(View arg0) {
		// With ViewPagerName "SellTicketPager" and no "canEnterBuyticket" login state, the tap
		// only queries the network and opens nothing. In every other case search opens when
		// online, with from=2 only in the SellTicketPager case. The transition animation is
		// applied even when offline.
		String viewPagerName = PrefsHelper.getString2(activity, "ViewPagerName");
		String LoginState = PrefsHelper.getString2(activity, "LoginState");
		if (viewPagerName.equals("SellTicketPager")) {
			if (LoginState == null || !LoginState.equals("canEnterBuyticket")) {
				NetworkMonitor networkMonitor = new NetworkMonitor(activity);
				networkMonitor.getNetworkType();

			} else {
				NetworkMonitor networkMonitor = new NetworkMonitor(activity);
				if (networkMonitor.getNetworkType() != NetworkMonitor.NetworkType.NONE) {
					Intent intent = new Intent(activity, BuyTicketSerchTicket.class);
					intent.putExtra("from", 2);
					activity.startActivity(intent);

				}
				activity.overridePendingTransition(R.anim.push_horizontal_rightin,
						R.anim.origin_position_exit);
			}
		} else {
			NetworkMonitor networkMonitor = new NetworkMonitor(activity);
			if (networkMonitor.getNetworkType() != NetworkMonitor.NetworkType.NONE) {
				activity.startActivity(new Intent(activity, BuyTicketSerchTicket.class));

			}

			activity.overridePendingTransition(R.anim.push_horizontal_rightin,
					R.anim.origin_position_exit);
		}
	}

	/**
	 * 绑定点击事件，跳转到选择城市的页面
	 */
	private void bindCityClick(View view) {
		view.setOnClickListener(arg0 -> onCityClick(arg0));
	}

	/**
	 * city change
	 *
	 * @param view
	 */
	private void onCityClick(View view) {
		activity.startActivity(new Intent(activity, CityChoicePager.class));
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	/**
	 * cityText exists only after initViews has run.
	 */
	public void setCityName(String cityName) {
		cityText.setText(cityName);
	}

	/**
	 * A missing saved city writes a default name and city id into preferences. Every later request
	 * reads cityId from there, so the first run still sends a city.
	 */
	private void initCityText(TextView cityText) {
		// 获取已保存的城市信息，没有时默认北京
		String city = PrefsHelper.getString2(activity, "city");
		if (city == null) {
			PrefsHelper.putString2(activity, "city", "北京");
			PrefsHelper.putString2(activity, "cityId", "852");
			cityText.setText("北京");
		} else {
			cityText.setText(city);
		}
	}

	/**
	 * A touch-down clears every pending handler message. Lifting or cancelling queues message 0
	 * five seconds later; cancel falls through to default, which only breaks.
	 */
	class BannerTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					handler.removeCallbacksAndMessages(null);
					break;
				case MotionEvent.ACTION_UP:
					handler.sendEmptyMessageDelayed(0, 5000);
					break;
				case MotionEvent.ACTION_CANCEL:
					handler.sendEmptyMessageDelayed(0, 5000);
				default:
					break;
			}
			return false;
		}
	}

}
