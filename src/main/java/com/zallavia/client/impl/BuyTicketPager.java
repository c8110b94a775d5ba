/*
 * Builds the ticket-buying home page: a header with an auto-advancing banner pager, four
 * quick-entry image buttons with an optional countdown clock, and an eight-cell category grid, all
 * above a pull-to-refresh list of events. initData inflates the views and then fires three POST
 * requests (event list, quick banners, banner loop). Their callbacks parse JSON into fields such
 * as itemInfos, myImageList, myEventMap and myQuickBannerHashMap, which the adapters and click
 * handlers read later. A Handler rotates the banner, while a background thread counts timeCount
 * down and posts clock text back through runOnUiThread.
 */
package com.zallavia.client.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvabex.client.utils.CacheUtils;
import com.zalvabex.client.utils.CommonUtils;
import com.zallavia.client.utils.GeoDistance;
import com.zalvabex.client.utils.ToastUtils;
import com.zalvabex.client.utils.Utils;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.application.Myapplication;
import com.zallavia.client.base.BasePager;
import com.zallavia.client.base.GPSBase;
import com.zallavia.client.enteractivity.Config;
import com.zallavia.client.httpprams.BaseRequestParams;
import com.zallavia.client.model.BannerLoopModel;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.model.QuickBanner;
import com.zallavia.client.model.SessionCountModel;
import com.zallavia.client.net.NetUtils;
import com.zallavia.client.processactivity.BuyTicketGetDetailCount;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.processactivity.PromotionClass;
import com.zallavia.client.processactivity.SerchTikcetPager;
import com.zallavia.client.processactivity.URLPager;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.RefreshListView;
import com.zallavia.client.view.TopNewsViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passed in is cast to FragmentActivity for BasePager, so any other Activity type
 * fails with a ClassCastException at construction.
 */
public class BuyTicketPager extends BasePager {
	/**
	 * Only the length of this array is read, to draw three indicator dots, so the dot count stays
	 * three however many banners the server returns.
	 */
	private static final int[] mImageIds = { R.drawable.lv1, R.drawable.lv1,
			R.drawable.lv1 };
	private TopNewsViewPager viewPager;
	private View viewRedPoint;

	private TextView bottomLine;
	private Handler mHandler;
	private GridView gridLayout;
	/**
	 * Parallel to imageWord: index i gives the icon for grid cell i, and the grid's getCount uses
	 * imageWord.length, so both arrays must keep the same length and order.
	 */
	private int[] imageResource = { R.drawable.part, R.drawable.concert,
			R.drawable.huaju, R.drawable.dance, R.drawable.quyi,
			R.drawable.sport, R.drawable.children, R.drawable.all };
	/**
	 * Each label is shown under its icon and is also sent as the "category" extra by the grid
	 * click switch, which repeats these strings in the same order.
	 */
	private String[] imageWord = new String[] { "演唱会", "音乐会", "话剧歌剧", "舞蹈芭蕾",
			"曲艺杂坛", "体育赛事", "儿童亲子", "全部项目" };
	/**
	 * Java runs field initializers after the super constructor returns, so this relies on
	 * BasePager having already assigned mActivity.
	 */
	private Myapplication myapplication = (Myapplication) mActivity
			.getApplication();
	private ApiInfo myJNI = ApiInfo.getInstance();
	/**
	 * 底部视图
	 */
	private ArrayList<View> mBottomListView;
	/**
	 * 广播数据模型
	 */
	private BannerLoopModel bannerLoopModel;
	/**
	 * Banner entries parsed from the server, plus one copy of the first entry appended at the end
	 * so the pager can wrap from the last page back to page 0.
	 */
	private ArrayList<BannerLoopModel.ImageInstance> myImageList;
	private ArrayList<BannerLoopModel.ImageInstance> mImageViewList;
	/**
	 * ViewPager常用适配器
	 */
	private TopNewsAdapter myNewsAdapter;
	private LinearLayout llLayout;
	/**
	 * Pixel distance between the left edges of the first two indicator dots, measured once after
	 * layout; onPageScrolled multiplies it by the page offset to slide the red dot.
	 */
	private int mPointWidth;
	private ViewPager mViewPager;
	private boolean first;
	private RefreshListView mListView;
	/**
	 * Hour, minute and second fields of the countdown clock, filled from the three colon-separated
	 * parts of the text given to updateText.
	 */
	private TextView chronmeter_hour, chronmeter_min, chronmeter_sec;

	/**
	 * Container of the countdown clock, shown or hidden by updateText and made visible when quick
	 * slot 1 is a promotion.
	 */
	public RelativeLayout chronometer;
	/**
	 * 底部请求数据结构
	 */
	private BottomListModel bottomListModel;
	/**
	 * Last detail response parsed by parseShowJson; jumpPromotionShow reads its name and venue for
	 * the intent extras.
	 */
	private SessionCountModel sessionCountModel;
	/**
	 * Rows of the bottom list; MyListViewAdapter and jumpInfoCount index into it, so it must be
	 * set before the adapter is attached.
	 */
	private ArrayList<BottomListModel.ItemInfo> itemInfos;
	/**
	 * ListViewAdapter
	 */
	private MyListViewAdapter myListViewAdapter;
	/**
	 * 菊花
	 */
	private LoadingDialog myLoadingdialog;
	/**
	 * 获取手机屏幕
	 */
	private int height, width;

	/**
	 * Created and started in the constructor; each list row asks it for the latest fix to show a
	 * distance.
	 */
	public GPSBase gpsBase = null;
	private GPSBase.GPSModel gpsData = null;

	/**
	 * 时间倒计时
	 */
	public long timeCount = 0;
	/**
	 * Maps a banner index as a string ("0", "1", ...) to six strings in fixed order: name,
	 * venue_name, event_id, session_id, session_count, start_time; jumpToBanner reads them by
	 * position.
	 */
	private TreeMap<String, ArrayList<String>> myEventMap = new TreeMap<String, ArrayList<String>>();
	/**
	 * 上拉加载更多用到
	 */
	protected Object mMoreUrl;

	private String pic1 = "pic1";
	private String pic2 = "pic2";
	private String pic3 = "pic3";

	/**
	 * 快速入口
	 */
	private LinearLayout quickLayout;
	private ImageButton button1, button2, button3, button4;
	/**
	 * Quick-entry data keyed "1" to "4", one key per button; a key is absent when its JSON slot
	 * could not be parsed.
	 */
	private TreeMap<String, QuickBanner> myQuickBannerHashMap = new TreeMap<String, QuickBanner>();
	/**
	 * Name of the first session from the last detail response; jumpPromotionShow splits it on
	 * spaces to build the start time.
	 */
	private String stStartString;
	private ArrayList<SessionCountModel.MySessions> tempList;

	/**
	 * 倒计时的启动线程
	 */
	public volatile Thread mThread = new Thread();
	/**
	 * While true the countdown keeps running; clearing it makes the thread stop on its next pass
	 * and reset timeCount to 0.
	 */
	public boolean mDelay = true;
	public boolean getBreak = false;

	float fontScale;

	/**
	 * GPS is started here, before any view exists, so a fix may already be available by the time
	 * list rows are drawn.
	 */
	public BuyTicketPager(Activity activity) {
		super((androidx.fragment.app.FragmentActivity) activity);
		gpsBase = new GPSBase(mActivity);
		gpsBase.initParams4GPS();
		gpsBase.startGPS();
	}

	/**
	 * initMyViews must run first, because getIndexListFromServer calls viewPager.setCurrentItem
	 * and every callback touches views that it creates. The list adapter is also created before
	 * the request, since parseJsonOfBottomList attaches it.
	 */
	@Override
	public void initData(boolean isShowLoading) {
		// scaledDensity is the display density multiplied by the user's font-size preference, so
		// fontScale follows both.
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		fontScale = dm.scaledDensity;
		initMyViews();
		// 底部listview的Adapter
		myListViewAdapter = new MyListViewAdapter();
		getIndexListFromServer(isShowLoading);
		getQuickbanner();
		getBannerData();

		System.out.println("初始化买票数据...");
	}

	/**
	 * Uses the clicked position directly as an index into itemInfos. A session_count of "1" opens
	 * the single-session screen with the item and its name; any other value opens the
	 * multi-session screen with the item only.
	 */
	private void jumpInfoCount(int position) {
		BottomListModel.ItemInfo info = itemInfos.get(position);
		Log.i("MSG", "info" + info.getName());
		Intent intent;
		if (info.session_count.equals("1")) {
			intent = new Intent(mActivity, BuyTicketSingleDetail.class);
			Bundle date = new Bundle();
			if (info != null) {
				date.putSerializable("Date", info);
				intent.putExtras(date);
				intent.putExtra("mytitle", info.name);
			}
		} else {
			intent = new Intent(mActivity, BuyTicketGetDetailCount.class);
			Bundle date = new Bundle();
			Log.i("MSG", "pos" + position);
			if (info != null) {
				date.putSerializable("Date", info);
				intent.putExtras(date);
			}
		}
		mActivity.startActivity(intent);
	}

	/*
	 * 广播
	 */
	public void getBannerData() {
		// Parameters are passed as flat key, value arrays: the constructor receives city_id and
		// timestamp, and addOtherParams adds the remaining fields, with fixed "0" values for user,
		// token and count.
		String timString = CommonUtils.getTimeStamps();
		String[] pramsStrings = {
				"city_id",
				Config.getString(mActivity, "cityId"),
				"timestamp",
				timString
		};
		BaseRequestParams bParams = new BaseRequestParams(pramsStrings);
		bParams.addOtherParams(new String[] {
				"user_id",
				"0",
				"token",
				"0",
				"city_id",
				Config.getString(mActivity, "cityId"),
				"count",
				"0",
				"version",
				"1"
		});
		RequestParams prams = bParams.getRequestParams();
		// On success the same trimmed body is parsed twice: by parseJson for the pager pages and
		// by parseEventArray for the per-page jump data.
		NetUtils.getDataFromServer(HttpRequest.HttpMethod.POST, prams,
				myJNI.getLOOPBANNER(), new NetUtils.onSuccessHandler() {
					@Override
					public void onSuccess(ResponseInfo responString) {
						String myResultString = (String) responString.result;
						if (myResultString != null) {
							parseJson(myResultString.trim());
							parseEventArray(myResultString.trim());
						}
					}

				}, new NetUtils.onFailureHander() {

					@Override
					public void onFaile(String responString) {
						String cacheList = CacheUtils.getCache(mActivity,
								myJNI.getLOOPBANNER());
						if (!TextUtils.isEmpty(cacheList)) {

						}
					}
				});
	}

	/**
	 * Gson maps the body onto BannerLoopModel, and the first entry is appended again, so N banners
	 * become N+1 pages; for example, 3 banners give pages 0 to 3, with page 3 repeating page 0.
	 * Each call installs a fresh adapter and page listener. An empty list makes get(0) throw; that
	 * is caught, so the pager keeps its old adapter and rotation is not started.
	 */
	protected void parseJson(String result) {
		try {
			Log.i("MSG", "onSuccess:......");
			Gson gson = new Gson();
			bannerLoopModel = gson
					.fromJson(result.trim(), BannerLoopModel.class);
			myImageList = bannerLoopModel.list;
			Log.i("MSG", "onSuccess:......");
			Log.i("MSG", "onSuccess:" + myImageList.size());
			if (myImageList != null) {
				myImageList.add(myImageList.get(0));
				myNewsAdapter = new TopNewsAdapter();
				viewPager.setAdapter(myNewsAdapter);
				viewPager.setOnPageChangeListener(new TopPageListener());
				}
			// Rotation starts only on the first successful parse, because loopPlayHeadImage does
			// nothing once mHandler exists.
			loopPlayHeadImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One page per entry in myImageList, trailing copy included. A new ImageView is built for
	 * every instantiateItem call and removed again in destroyItem.
	 */
	class TopNewsAdapter extends PagerAdapter {
		private BitmapUtils utils;

		public TopNewsAdapter() {
			utils = new BitmapUtils(mActivity);
			// While the image URL loads in the background, the page shows defaultimg.
			utils.configDefaultLoadingImage(R.drawable.defaultimg);
		}

		@Override
		public int getCount() {
			return myImageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(mActivity);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			final BannerLoopModel.ImageInstance imageInstance = myImageList
					.get(position);
			final int pos = position;
			// The trailing copy page never loads an image. onPageSelected moves away from it to
			// page 0 as soon as it is selected.
			if (position != myImageList.size() - 1) {
				utils.display(image, imageInstance.img);
			}
			container.addView(image);
			// The touch listener pauses and resumes rotation. It returns false, so the click
			// listener below still fires.
			image.setOnTouchListener(new TopNewsoTouchListener());
			/**
			 * 通过此类的触摸方法管理handler->sendmessage();
			 */
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type "1" opens event details looked up by page index, type "2" opens the URL
					// in the in-app URLPager, and any other value hands the URL to an external
					// viewer through jumpExplore.
					String typeString = imageInstance.getType();
					if (typeString.equals("1")) {
						jumpToBanner(imageInstance,pos);
						Log.i("MSG", "onclick");
					} else if (typeString.equals("2")) {
						Intent intent = new Intent(mActivity, URLPager.class);
						intent.putExtra("URL", imageInstance.getUrl());
						Log.i("MSG", "msg" + imageInstance.getUrl());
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
	 * Fades a view from transparent to opaque over time milliseconds; fill-after keeps it opaque
	 * when the animation ends.
	 */
	private AlphaAnimation getAnima(int time) {
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(time);
		alpha.setFillAfter(true);
		return alpha;
	}

	/**
	 * The page index is used as the myEventMap key; parseEventArray fills that map by index in the
	 * response's list array. A missing entry, such as one whose event object failed to parse or
	 * the trailing copy page, only shows a toast. Otherwise session_count at position 4 chooses
	 * the single or multi-session screen.
	 */
	private void jumpToBanner(BannerLoopModel.ImageInstance imageInstance,int pos) {
		ArrayList<String> al=new ArrayList<String>();
		
		al=myEventMap.get(""+pos);
		if(al==null){
			ToastUtils.showToast(mActivity, "项目过期,正在更新中...");
		}else {
			Intent intent;
			if(al.get(4).equals("1")){
				intent=new Intent(mActivity, BuyTicketSingleDetail.class);	
			}else {
				intent=new Intent(mActivity,BuyTicketGetDetailCount.class);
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
	 * 
	 * 轮播图片得到最新的公告
	 */
	private void loopPlayHeadImage() {
		// The Handler is created once and binds to the Looper of the calling thread. The first
		// tick comes after 3000 ms, and each tick reschedules itself for 5000 ms. It advances
		// while currentItem is below size-2 and otherwise wraps to 0. For example, with 3 banners
		// (size 4) it cycles 0, 1, 2, 0, so the copy page is reached only by swiping.
		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (myImageList != null) {
						int currentItem = viewPager.getCurrentItem();
						if (currentItem < myImageList.size() - 2) {
							currentItem++;
						} else {
							currentItem = 0;
						}
						viewPager.setCurrentItem(currentItem);
						mHandler.sendEmptyMessageDelayed(0, 5000);
					}
				}
			};
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * Measures every row the adapter returns with measure(0, 0), which lets each child take its
	 * natural size, then sums the heights and adds one divider between each pair of rows. For
	 * example, 3 rows of 100 px with a 2 px divider give 304 px. It returns early when the list
	 * has no adapter.
	 */
	public void setListViewHeightBasedOnChildren(RefreshListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null)
			return;

		int totalHeight = 0;
		if (listView != null) {
			// The count includes any header and footer rows that ListView wraps around the
			// adapter, so those are measured too.
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				if (listItem != null) {
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
					Log.i("JSON", "listtotalheight" + totalHeight);
				}
			}
			// 获取ListView的布局参数
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	// 写文件
	public void writeFile(String fileName, String content) {
		FileOutputStream fos = null;
		try {
			fos = mActivity.openFileOutput(fileName, 0);
			byte[] bytes = content.getBytes();
			fos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 请求底部列表数据，失败时使用缓存
	 * 
	 * @param isShow
	 */
	public void getIndexListFromServer(final boolean isShow) {
		// Resets the banner to page 0 on every request. The same isShow flag controls whether the
		// dialog is created here and dismissed in the callbacks; the success path dismisses it
		// only when the body is non-null.
		viewPager.setCurrentItem(0);
		if (isShow) {
			myLoadingdialog = new LoadingDialog(mActivity, "正在加载...");
			myLoadingdialog.show();
		}
		// A user who has not logged in is sent as user_id "0".
		String user_idString = Config.getString(mActivity, "User_Id");
		if (user_idString == null) {
			user_idString = "0";
		}
		String timString = CommonUtils.getTimeStamps();
		String[] pramsStrings = {
				"user_id",
				user_idString,
				"timestamp",
				timString
		};
		BaseRequestParams bParams = new BaseRequestParams(pramsStrings);
		bParams.addOtherParams(new String[] {
				"user_id",
				user_idString,
				"city_id",
				Config.getString(mActivity, "cityId")
		});
		RequestParams prams = bParams.getRequestParams();
		NetUtils.getDataFromServer(HttpRequest.HttpMethod.POST, prams,
				myJNI.getBOOTOMLIST(), new NetUtils.onSuccessHandler() {
					@Override
					public void onSuccess(ResponseInfo responString) {
						String result = (String) responString.result;
						// The raw body is cached under the request URL before it is parsed, so the
						// failure path can show the last good response.
						CacheUtils.setCache(mActivity, myJNI.getBOOTOMLIST(), result);
						if (result != null) {
							parseJsonOfBottomList(result);
							Log.i("MSG", "bottomlist" + result);
							if (isShow) {
								myLoadingdialog.dismiss();
							}
							mListView.onRefreshComplete(true);
						}
					}
				}, new NetUtils.onFailureHander() {

					@Override
					public void onFaile(String responString) {
						// false tells the list the refresh failed. Cached rows are still parsed
						// and shown below if any exist.
						mListView.onRefreshComplete(false);
						String cacheList = CacheUtils.getCache(mActivity,
								myJNI.getBOOTOMLIST());
						if (!TextUtils.isEmpty(cacheList)) {
							parseJsonOfBottomList(cacheList);
						}
						if (isShow) {
							myLoadingdialog.dismiss();
						}
					}
				});
	}

	/**
	 * itemInfos is replaced only when the response has a list; otherwise the previous rows and
	 * adapter stay. setAdapter is called on every successful parse, which rebinds the list to the
	 * new data.
	 */
	protected void parseJsonOfBottomList(String result) {
		Gson gson = new Gson();
		bottomListModel = gson.fromJson(result, BottomListModel.class);
		if (bottomListModel.list != null) {
			itemInfos = bottomListModel.list;
			setListViewHeightBasedOnChildren(mListView);
			mListView.setAdapter(myListViewAdapter);
		}
	}

	/**
	 * 底部+头部视图
	 */
	public void initMyViews() {
		WindowManager windowManager = mActivity.getWindowManager();
		width = windowManager.getDefaultDisplay().getWidth();
		View view = View.inflate(mActivity, R.layout.buyticket_lay, null);
		View headerview = View.inflate(mActivity, R.layout.headerview, null);
		quickLayout = (LinearLayout) headerview
				.findViewById(R.id.quick_banner_linearLayout);
		button1 = (ImageButton) headerview.findViewById(R.id.quickbanner_1);
		button2 = (ImageButton) headerview.findViewById(R.id.quickbanner_2);
		button3 = (ImageButton) headerview.findViewById(R.id.quickbanner_3);
		button4 = (ImageButton) headerview.findViewById(R.id.quickbanner_4);
		button1.setScaleType(ImageView.ScaleType.FIT_XY);
		button2.setScaleType(ImageView.ScaleType.FIT_XY);
		button3.setScaleType(ImageView.ScaleType.FIT_XY);
		button4.setScaleType(ImageView.ScaleType.FIT_XY);
		// 快速入口的高宽比
		float rate = 0.9310345f;
		// Quick-entry height is half the screen width times 0.9310345. For example, a 1080 px wide
		// screen gives 0.5 × 1080 × 0.9310345 ≈ 502.8, truncated to 502 px.
		double currentHeight = 0.5f * width * rate;
		Log.i("MSG", "height+" + currentHeight);
		Log.i("MSG", "width+" + width);
		ViewGroup.LayoutParams layoutParams = quickLayout.getLayoutParams();
		layoutParams.height = (int) currentHeight;
		layoutParams.width = width;
		quickLayout.setLayoutParams(layoutParams);
		bottomLine = (TextView) headerview
				.findViewById(R.id.headview_linebottom);
		chronometer = (RelativeLayout) headerview
				.findViewById(R.id.quickbanner_clock);
		chronmeter_hour = (TextView) headerview
				.findViewById(R.id.quickbanner_clock_hour);
		chronmeter_min = (TextView) headerview
				.findViewById(R.id.quickbanner_clock_minuture);
		chronmeter_sec = (TextView) headerview
				.findViewById(R.id.quickbanner_clock_second);
		llLayout = (LinearLayout) headerview
				.findViewById(R.id.ll_poing_grouplittal);
		viewPager = (TopNewsViewPager) headerview
				.findViewById(R.id.vp_headnews);
		Utils.fixScreen(0, 130, viewPager, mActivity, true, false);
		viewRedPoint = headerview.findViewById(R.id.view_red_pointlittle);
		gridLayout = (GridView) headerview.findViewById(R.id.grad_lay);
		Utils.fixScreen(0, 180, gridLayout, mActivity, true, false);
		mListView = (RefreshListView) view.findViewById(R.id.lv_buyticket);
		// The header title and the footer button both open the search screen with sort "2".
		headerview.findViewById(R.id.tv_titlelove).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent myCategoryIntent = new Intent(mActivity,
								SerchTikcetPager.class);
						myCategoryIntent.putExtra("sort", "2");
						mActivity.startActivity(myCategoryIntent);
					}
				});
		// The header and footer are added before any setAdapter call, which ListView requires on
		// older platform versions.
		mListView.addHeaderView(headerview, null, true);
		View footButton = View.inflate(mActivity, R.layout.footbutton, null);
		mListView.addFooterView(footButton);
		Button myFooButton = (Button) footButton.findViewById(R.id.footbutton);
		myFooButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myCategoryIntent = new Intent(mActivity,
						SerchTikcetPager.class);
				myCategoryIntent.putExtra("sort", "2");
				mActivity.startActivity(myCategoryIntent);
			}
		});
		mImageViewList = new ArrayList<BannerLoopModel.ImageInstance>();
		mBottomListView = new ArrayList<View>();
		// Pull-to-refresh reloads the list, with the loading dialog, and the banners.
		// notifyDataSetChanged runs at once, before either response arrives, so it only redraws
		// the current rows.
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.i("GETDATA", "下拉刷新");
				getIndexListFromServer(true);
				getBannerData();
				myListViewAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLoadMore() {
				// Load-more fetches again only when mMoreUrl is non-null; otherwise it just closes
				// the footer in the failed state.
				if (mMoreUrl != null) {
					getIndexListFromServer(true);
					getBannerData();
				} else {
					mListView.onRefreshComplete(false);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("MSG", "touchpos" + position);
				jumpInfoCount(position);
				Log.i("GETDATA", "touch" + position);
			}
		});
		// Each cell is inflated fresh, without reuse; its icon is forced to a 30 dp square, and
		// the label and icon come from the same index in the parallel arrays.
		gridLayout.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View view = View.inflate(mActivity, R.layout.buyticket_item,
						null);
				ImageView ivItem = (ImageView) view.findViewById(R.id.iv_item);
				TextView tvItem = (TextView) view.findViewById(R.id.tv_item);
				int width = Utils.dp2px(mActivity, 30);
				ViewGroup.LayoutParams layoutParams = ivItem.getLayoutParams();
				layoutParams.height = width;
				layoutParams.width = width;
				ivItem.setLayoutParams(layoutParams);
				tvItem.setText(imageWord[position]);
				ivItem.setImageResource(imageResource[position]);
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return imageWord[position];
			}

			@Override
			public int getCount() {
				return imageWord.length;
			}
		});
		// A single Intent is shared by all grid clicks. Each click overwrites the "category" extra
		// before starting the activity, so for positions 0 to 7 no earlier value carries over.
		final Intent myCategoryIntent = new Intent(mActivity,
				SerchTikcetPager.class);
		gridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					myCategoryIntent.putExtra("category", "演唱会");
					break;
				case 1:
					myCategoryIntent.putExtra("category", "音乐会");
					break;
				case 2:
					myCategoryIntent.putExtra("category", "话剧歌剧");
					break;
				case 3:
					myCategoryIntent.putExtra("category", "舞蹈芭蕾");
					break;
				case 4:
					myCategoryIntent.putExtra("category", "曲艺杂坛");
					break;
				case 5:
					myCategoryIntent.putExtra("category", "体育赛事");
					break;
				case 6:
					myCategoryIntent.putExtra("category", "儿童亲子");
					break;
				case 7:
					myCategoryIntent.putExtra("category", "全部项目");
					break;
				default:
					break;
				}
				mActivity.startActivity(myCategoryIntent);
			}
		});
		// 轮播图的指示圆点
		for (int i = 0; i < mImageIds.length; i++) {
			View point = new View(mActivity);
			point.setBackgroundResource(R.drawable.shape_point_gray);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Utils.dp2px(mActivity, 8), Utils.dp2px(mActivity, 8));
			if (i > 0) {
				params.leftMargin = Utils.dp2px(mActivity, 8);
			}
			point.setLayoutParams(params);
			llLayout.addView(point);
		}
		// Runs after the first layout pass, when child positions are known, and removes itself so
		// it measures only once. With 8 dp dots and 8 dp gaps at density 3, mPointWidth = 48 − 0 =
		// 48 px. At least two dots must exist for getChildAt(1).
		llLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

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
		// The inflated page is attached to mainLayout, which BasePager provides.
		mainLayout.addView(view);
	}

	/****************************************************************************
	 * ListViewAdapter
	 ****************************************************************************/
	private class MyListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads itemInfos directly; the adapter is attached only after parseJsonOfBottomList
			// has set that list.
			return itemInfos.size();
		}

		@Override
		public BottomListModel.ItemInfo getItem(int position) {
			return itemInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int id, View currentView, ViewGroup vGroup) {
			// Rows are recycled through ViewHolder tags, so every field is reset below before it
			// is filled; otherwise a reused row would keep the previous item's distance, price or
			// session text.
			ViewHolder holder;
			View pView = currentView;
			if (pView == null) {
				pView = View.inflate(mActivity, R.layout.buyticket_listview,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) pView.findViewById(R.id.tv_lovetext);
				holder.venue_name = (TextView) pView
						.findViewById(R.id.tv_loveposition);
				holder.price_min = (TextView) pView
						.findViewById(R.id.tv_pricemin);
				holder.session_count = (TextView) pView
						.findViewById(R.id.tv_sessioncount);
				holder.canlender_data = (TextView) pView
						.findViewById(R.id.canlender_data);
				holder.canlender_week = (TextView) pView
						.findViewById(R.id.canlender_week);
				holder.canlender_time = (TextView) pView
						.findViewById(R.id.canlender_time);
				holder.mykeloTextView = (TextView) pView
						.findViewById(R.id.tv_loveposition_km);
				pView.setTag(holder);
			} else {
				holder = (ViewHolder) pView.getTag();
			}
			BottomListModel.ItemInfo info = itemInfos.get(id);
			holder.mykeloTextView.setVisibility(View.VISIBLE);
			holder.mykeloTextView.setText("");
			holder.mykeloTextView.setTextSize(13);
			holder.mykeloTextView.setPadding(0, 0, 0, 0);
			// The GPS fix is re-read for every row. Without a fix, the distance text stays empty.
			gpsData = gpsBase.getmGPSData();
			if (gpsData != null) {
				Double latitude1 = gpsData.getmLatitude();
				Double longitude1 = gpsData.getmLongitude();
				DPoint dPoint = new DPoint(Double.parseDouble(info.getLatitude()),
						Double.parseDouble(info.getLongitude()));
				// 初始化CoordinateConverter
				try {
					CoordinateConverter converter = new CoordinateConverter(
							mActivity);
					// CoordType.GPS 待转换坐标类型
					converter.from(CoordinateConverter.CoordType.GPS);
					converter.coord(dPoint);
					// 执行转换操作
					converter.convert();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Double latitude2 = Double.parseDouble(info.getLatitude());
				Double longitude2 = Double.parseDouble(info.getLongitude());
				// The arguments are passed as longitude then latitude for each point, from the
				// device fix to the item's raw coordinates. The result is divided by 1000 before
				// Utils formats it.
				double d = GeoDistance.haversineDistance(longitude1, latitude1,
						longitude2, latitude2);
				Log.i("MSG", "gpsdata" + latitude1);
				holder.mykeloTextView
						.setText(Utils.getKiloMeterFoarmte(d / 1000));
			} else {
				holder.mykeloTextView.setText("");
			}
			String name = info.name;
			holder.name.setText(name);
			holder.venue_name.setText(info.venue_name);
			// Only the exact string "0.00" hides the price; any other value is shown through
			// getNoZeroNumber.
			if (info.price_min.equals("0.00")) {
				holder.price_min.setVisibility(View.INVISIBLE);
			} else {
				holder.price_min.setVisibility(View.VISIBLE);
				holder.price_min.setText(Utils.getNoZeroNumber(info.price_min));
			}
			// Cleared first because of recycling. A count other than "1" shows as the number
			// followed by 场, and a null count leaves the field empty.
			holder.session_count.setText("");
			if (info.session_count != null) {
				if (!info.session_count.equals("1")) {
					holder.session_count.setText(info.session_count + "场");
				}
			}
			Log.i("MSG", "sessionNumber" + info.session_count);
			String time = info.getStart_time();
			// The "yyyy-MM-dd-HH:mm" result splits on "-" into four parts: index 1 is the month,
			// index 2 the day and index 3 the HH:mm time.
			String timeString = getCreatedTime(time);
			String[] dataStrings = timeString.split("-");

			String week = getTimeFormat(timeString);
			holder.canlender_data.setText(dataStrings[1] + "月" + dataStrings[2]
					+ "日");
			holder.canlender_week.setText(week);
			holder.canlender_time.setText(dataStrings[3]);
			return pView;
		}
	}

	/**
	 * 将秒级时间戳格式化为yyyy-MM-dd-HH:mm
	 * 
	 * @param timeStamp
	 * @return
	 */
	private String getCreatedTime(String timeStamp) {
		// Treats the value as seconds since the epoch, multiplies by 1000 for Date, and formats in
		// the device's default time zone. A non-numeric string throws NumberFormatException to the
		// caller.
		long timestamps = Long.parseLong(timeStamp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
		return format.format(new Date(timestamps * 1000));
	}

	/**
	 * Layout显示星期格式化几
	 * 
	 * @return
	 */
	private String getTimeFormat(String timedata) {
		// DateFormat.parse reads from the start of the text and ignores the trailing "-HH:mm". If
		// parsing fails, the Calendar keeps the current time, so today's weekday is shown.
		// DAY_OF_WEEK 1 (Sunday) through 7 (Saturday) map to the seven labels.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String toReturn = null;
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(timedata));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
			toReturn = "周日";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 2) {
			toReturn = "周一";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 3) {
			toReturn = "周二";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 4) {
			toReturn = "周三";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 5) {
			toReturn = "周四";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 6) {
			toReturn = "周五";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
			toReturn = "周六";
		}
		return toReturn;

	}

	/*
	 * ViewHolder作为界面展现的辅助内部类，可以帮助我们避免每次在getView()中重复地执行findViewById()方法
	 */
	class ViewHolder {
		/**
		 * Cached child views of one row, stored as the row's tag by getView.
		 */
		TextView name, venue_name, price_min, session_count, mykeloTextView,
				canlender_data, canlender_week, canlender_time;
	}

	/**
	 * 解析获得探组数据
	 * 
	 * @param result
	 */
	private void parseEventArray(String result) {
		// getJSONArray runs before clear, so a body without a list array throws, is caught, and
		// leaves the previous map in place. Otherwise the map is emptied and refilled by array
		// index.
		HashMap<String, String> gatTempMap = new HashMap<String, String>();
		Log.i("MSG", "name" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray=jsonObject.getJSONArray("list");
			myEventMap.clear();
			ArrayList<String> tempList;
			tempList=new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				getEvent(jsonArray.getJSONObject(i),i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * All six strings are read before put, so a missing event object or any missing field throws
	 * JSONException, and that index gets no entry; jumpToBanner then shows the expired toast for
	 * that page.
	 */
	private void getEvent(JSONObject jsonObject, int j) {
		try {
			ArrayList<String> al=new ArrayList<String>();
			
			JSONObject eventJson=jsonObject.getJSONObject("event");
			if(eventJson!=null){
				al.add(eventJson.getString("name"));
				al.add(eventJson.getString("venue_name"));
				al.add(eventJson.getString("event_id"));
				al.add(eventJson.getString("session_id"));
				al.add(eventJson.getString("session_count"));
				al.add(eventJson.getString("start_time"));
				myEventMap.put(j+"",al);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class TopPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Dot offset = page index × mPointWidth + fraction scrolled × mPointWidth. For
			// example, with mPointWidth 48, page 1 and offset 0.5, leftMargin = 48 + 24 = 72 px.
			int len = (int) (arg1 * mPointWidth) + mPointWidth * arg0;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRedPoint
					.getLayoutParams();
			params.leftMargin = len;
			viewRedPoint.setLayoutParams(params);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Selecting the trailing copy page jumps straight back to page 0, which shows the same
			// banner.
			if (arg0 == myImageList.size() - 1) {
				viewPager.setCurrentItem(0);
			}
		}
	}

	class TopNewsoTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Pressing a banner removes every pending rotation message; lifting or cancelling
			// schedules the next tick 5000 ms later. Returning false leaves the event to the pager
			// and the click listener.
			switch (arg1.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 按下时暂停轮播
				mHandler.removeCallbacksAndMessages(null);
				break;

			case MotionEvent.ACTION_UP:
				mHandler.sendEmptyMessageDelayed(0, 5000);
				break;

			case MotionEvent.ACTION_CANCEL:
				mHandler.sendEmptyMessageDelayed(0, 5000);
				break;
			default:
				break;
			}
			return false;
		}

	}

	static class TouchStatehandler {

		public static boolean isUp;
		public static boolean isDown;
		public static boolean isSlip;

		public TouchStatehandler() {
		}

	}

	/**
	 * 得到SD卡路径
	 */
	public String getSDPath() {
		// Returns the root path of external storage when its state is MEDIA_MOUNTED, and null
		// otherwise.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		return sdDir == null ? null : sdDir.toString();
	}

	/**
	 * 快速入局
	 */
	public void getQuickbanner() {
		// Same flat key, value parameter style as the other requests, with page "1" and the stored
		// user id and token.
		String timString = CommonUtils.getTimeStamps();
		String[] pramsStrings = {
				"page",
				"1",
				"city_id",
				Config.getString(mActivity, "cityId"),
				"timestamp",
				timString
		};
		BaseRequestParams bParams = new BaseRequestParams(pramsStrings);
		bParams.addOtherParams(new String[] {
				"user_id",
				Config.getString(mActivity, "User_Id"),
				"token",
				Config.getToken(mActivity),
				"city_id",
				Config.getString(mActivity, "cityId"),
				"page",
				"1",
				"version",
				"1"
		});
		RequestParams prams = bParams.getRequestParams();
		NetUtils.getDataFromServerTwice(HttpRequest.HttpMethod.POST, prams,
				myJNI.getQUICKBANNER(), new NetUtils.onSuccessHandler() {
					@Override
					public void onSuccess(ResponseInfo responString) {
						String myResultString = (String) responString.result;
						if (myResultString != null) {
							Log.i("MSG", "quickBanner" + myResultString);
							// The layout and its divider line are hidden when nothing parsed or
							// isInvisable finds a gap; otherwise initMyQuickBanner fills the
							// buttons. Failures are ignored and leave the layout as it was.
							myQuickBannerHashMap = parseQuickBanner(myResultString);
							Log.i("MSG", "myquick"
									+ myQuickBannerHashMap.size());
							if (myQuickBannerHashMap != null
									&& myQuickBannerHashMap.size() > 0) {
								if (isInvisable(myQuickBannerHashMap)) {
									quickLayout.setVisibility(View.GONE);
									bottomLine.setVisibility(View.GONE);
								} else {
									initMyQuickBanner();
								}
							} else {
								quickLayout.setVisibility(View.GONE);
								bottomLine.setVisibility(View.GONE);
							}

						}
					}
				}, new NetUtils.onFailureHander() {
					@Override
					public void onFaile(String responString) {

					}
				}, mActivity);
	}

	/**
	 * 判定为true（快速入局不可见）
	 * 
	 * @param myQuickBannerHashMap
	 * @return
	 */
	private boolean isInvisable(
			TreeMap<String, QuickBanner> myQuickBannerHashMap) {
		// Checks keys "1" up to the map size. For example, keys {"1","2","4"} have size 3, so "3"
		// is looked up, found missing, and true is returned. Keys {"1","2","3"} return false, and
		// initMyQuickBanner then hides the layout because "4" is absent.
		boolean flag = false;
		for (int i = 1; i <= myQuickBannerHashMap.size(); i++) {
			if (myQuickBannerHashMap.get("" + i) == null) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 解析并返回展现的
	 * 
	 * @param result
	 */
	private TreeMap<String, QuickBanner> parseQuickBanner(String result) {
		// The whole body is parsed again for each slot 1 to 4, reading the first item of that
		// slot's list. If title, code, count, img, url, type or order is missing, the outer catch
		// drops the slot entirely. Failures inside the data object are swallowed, so the slot is
		// still stored with whatever was set up to that point.
		TreeMap<String, QuickBanner> hashMap = new TreeMap<String, QuickBanner>();
		for (int i = 1; i <= 4; i++) {
			try {
				QuickBanner quickBanner = new QuickBanner();
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jObject = (JSONObject) jsonObject.get("" + i);
				JSONObject listJsonObject = (JSONObject) jObject.getJSONArray(
						"list").get(0);
				quickBanner.setAtitle(listJsonObject.getString("title"));
				Log.i("MSG", "atitle" + listJsonObject.getString("title"));
				quickBanner.setCode(listJsonObject.getString("code"));
				Log.i("MSG", "code" + listJsonObject.getString("code"));
				quickBanner.setCount(listJsonObject.getString("count"));
				quickBanner.setImg(listJsonObject.getString("img"));
				quickBanner.setUrl(listJsonObject.getString("url"));
				quickBanner.setType(listJsonObject.getString("type"));
				quickBanner.setOrder(listJsonObject.getString("order"));
				try {
					JSONObject dataJsonObject = listJsonObject
							.getJSONObject("data");
					quickBanner.setModule(dataJsonObject.getString("module"));
					Utils.log("i" + i + "module"
							+ dataJsonObject.getString("module"));
					// Slot 1 handles promotion (start_time plus the top-level server_time), event
					// (event_id) and category (duration when present, otherwise orderby). Slots 2
					// to 4 handle event and category, with slot 4 reading duration and slots 2 and
					// 3 reading orderby.
					if (i == 1) {
						if (dataJsonObject.getString("module").equals(
								"promotion")) {
							quickBanner.setStart_time(dataJsonObject
									.getString("start_time"));
							quickBanner.setServer_time(jsonObject
									.getString("server_time"));
						} else if (dataJsonObject.getString("module").equals(
								"event")) {
							quickBanner.setEvent_id(dataJsonObject
									.getString("event_id"));
						} else if (dataJsonObject.getString("module").equals(
								"category")) {
							if (dataJsonObject.has("duration")) {
								quickBanner.setDuration(dataJsonObject
										.getString("duration"));
							} else {
								quickBanner.setOrderby(dataJsonObject
										.getString("orderby"));
							}
						}

					} else {
						Utils.log("i" + i + "module");
						if (dataJsonObject.getString("module")
								.equals("event")) {
							Utils.log("i" + i + "orderby"
									+ dataJsonObject.getString("orderby"));
							quickBanner.setEvent_id(dataJsonObject
									.getString("event_id"));	
						} else if (dataJsonObject.getString("module").equals(
								"category")) {
							if (i == 4) {
								Utils.log("i" + i + "duration"
										+ dataJsonObject.getString("duration"));
								quickBanner.setDuration(dataJsonObject
										.getString("duration"));
							} else {
							Utils.log("i" + i + "orderby"
									+ dataJsonObject.getString("orderby"));
							quickBanner.setOrderby(dataJsonObject
									.getString("orderby"));
							}
						}
					}
				} catch (Exception e) {
				}
				hashMap.put(i + "", quickBanner);
			} catch (Exception e) {
				Log.i("JsonString", "atitle" + e.toString() + i);
			}
		}
		return hashMap;
	}

	/**
	 * 快速入局的初始化UI
	 */
	private void initMyQuickBanner() {
		// All four slots must be present for the buttons to show. The countdown thread is started
		// whichever module slot 1 has; with timeCount 0 it ends on its first check.
		if (myQuickBannerHashMap.get("1") == null
				|| myQuickBannerHashMap.get("2") == null
				|| myQuickBannerHashMap.get("3") == null
				|| myQuickBannerHashMap.get("4") == null) {
			quickLayout.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
		} else {
			if (myQuickBannerHashMap.get("1") != null) {

				if (myQuickBannerHashMap.get("1").getModule()
						.equals("promotion")) {
					Long tiLong = Long.parseLong(myQuickBannerHashMap.get("1")
							.getStart_time());
					Long serLong = Long.parseLong(myQuickBannerHashMap.get("1")
							.getServer_time());
					// For example, start_time 1000 and server_time 400 give timeCount 600, which
					// formateMyTime shows as 00:10:00.
					timeCount = tiLong - serLong;
					Log.i("MSG", "timeleft" + timeCount);
					chronometer.setVisibility(View.VISIBLE);
					mDelay = true;
					leftTime();
				} else {
					timeCount = 0;
					mDelay = true;
					Log.i("MSG", "timeleft" + timeCount);
					leftTime();
				}
			}
			BitmapUtils b1Utils = new BitmapUtils(mActivity);
			BitmapUtils b2Utils = new BitmapUtils(mActivity);
			BitmapUtils b3Utils = new BitmapUtils(mActivity);
			BitmapUtils b4Utils = new BitmapUtils(mActivity);
			quickLayout.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.VISIBLE);
			b1Utils.display(button1, myQuickBannerHashMap.get("1").getImg());
			b2Utils.display(button2, myQuickBannerHashMap.get("2").getImg());
			b3Utils.display(button3, myQuickBannerHashMap.get("3").getImg());
			b4Utils.display(button4, myQuickBannerHashMap.get("4").getImg());
			setClickListener(button1, 1);
			setClickListener(button2, 2);
			setClickListener(button3, 3);
			setClickListener(button4, 4);
		}
	}

	public void leftTime() {
		// The new thread is stored in mThread before start, and the field is volatile, so any
		// earlier countdown thread sees the replacement and returns at its next identity check.
		mThread = new Thread() {
			public void run() {
				super.run();
				while (true) {
					// Decrements before comparing, so each pass uses up one second; the loop ends
					// when the count runs out or mDelay is cleared, and timeCount is reset to 0 on
					// exit. A thread replaced by a later call returns at its next check instead.
					if (mThread != this) {
						return;
					}
					// The comparison uses the old value and then decrements. With timeCount 3: the
					// first pass leaves 2 and, after the sleep, shows 00:00:02; the next shows
					// 00:00:01; the third leaves 0, writes "-" to hide the clock, and breaks. An
					// interrupt only prints its stack trace, and the loop goes on.
					if (timeCount-- > 0) {
						if (!mDelay) {
							getBreak = false;
							timeCount = 0;
							Log.i("MyTag", "退出线程");
							break;
						}
						try {
							Thread.sleep(1000);
							if (mThread != this) {
								return;
							}
							if (timeCount > 0) {
								updateText(formateMyTime(timeCount), false);
							} else {
								updateText("-", false);
								getBreak = false;
								break;
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else
						break;
				}

				timeCount = 0;
			}

		};
		mThread.start();
	}

	/**
	 * Hours are not capped at 24. For example, 3725 s gives 1 h, (3725 − 3600) / 60 = 2 min and 5
	 * s, shown as "01:02:05"; 90061 s gives "25:01:01".
	 */
	public String formateMyTime(long times) {
		long hour = times / 3600;
		long min;
		if (hour > 0) {
			min = (times - 3600 * hour) / 60;
		} else {
			min = times / 60;
		}
		long second = times % 60;
		String h = null;
		String m = null;
		String s = null;
		if (hour < 10) {
			h = "0" + hour;
		} else {
			h = "" + hour;
		}
		if (min < 10) {
			m = "0" + min;
		} else {
			m = "" + min;
		}
		if (second < 10) {
			s = "0" + second;
		} else {
			s = "" + second;
		}
		String finalTime = h + ":" + m + ":" + s;
		return finalTime;
	}

	/**
	 * Runs on the UI thread because the countdown thread calls it. "-" hides the clock, and text
	 * that does not split into exactly three colon-separated parts also hides it. canClick forces
	 * the clock visible afterwards.
	 */
	public void updateText(final String file, final boolean canClick) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (file.equals("-")) {
					chronometer.setVisibility(View.GONE);
				} else {
					chronometer.setVisibility(View.VISIBLE);
				}
				String[] arraStrings = new String[] {};
				if (file != null) {
					arraStrings = file.split(":");
				}
				if (arraStrings.length == 3) {
					chronmeter_hour.setText(arraStrings[0]);
					chronmeter_min.setText(arraStrings[1]);
					chronmeter_sec.setText(arraStrings[2]);
				} else {
					chronometer.setVisibility(View.GONE);
				}
				if (canClick) {
					chronometer.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 为各按钮添加监听
	 * 
	 * @param v
	 * @param id
	 */
	private void setClickListener(View v, final int id) {
		// Ids 1 to 4 all route to judugeQuick with the same id; any other id does nothing on
		// click.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (id) {
				case 1:
					judugeQuick(id);
					Utils.log("msg" + id);
					break;
				case 2:
					judugeQuick(id);
					Utils.log("msg" + id);
					break;
				case 3:
					judugeQuick(id);
					Utils.log("msg" + id);
					break;
				case 4:
					judugeQuick(id);
					Utils.log("msg" + id);
					break;

				default:
					break;
				}
			}

		});
	}

	/**
	 * Module of the last tapped quick banner; it is only written and read inside judugeQuick.
	 */
	private String moduleString = "";

	/**
	 * 判断哪一个module就跳转到那儿
	 * 
	 * @param position
	 */
	private void judugeQuick(int position) {

		// With an empty url: promotion opens PromotionClass, event fetches details, and category
		// opens search. With a url: type "2" opens URLPager, type "3" (or any non-"2" type for
		// promotion and category) opens an external viewer, and other event types fetch details. A
		// null module follows the event rules for a url and does nothing without one; an unknown
		// module does nothing.
		if (myQuickBannerHashMap != null) {
			QuickBanner posBanner = myQuickBannerHashMap.get("" + position);
			if (posBanner != null) {
				moduleString = posBanner.getModule();
				if (moduleString != null) {
					if (moduleString.equals("promotion")) {
						if (posBanner.getUrl() == null||posBanner.getUrl().isEmpty()) {
							mActivity.startActivity(new Intent(mActivity,PromotionClass.class));
						} else {
							if (posBanner.getType().equals("2")) {
								Intent intent = new Intent(mActivity,URLPager.class);
								intent.putExtra("URL", posBanner.getUrl());
								mActivity.startActivity(intent);
							} else {
								jumpExplore(posBanner.getUrl());
							}
						}

						Utils.log("promotion");
					} else if (moduleString.equals("event")) {
						if (posBanner.getUrl() == null||posBanner.getUrl().isEmpty()) {
							getShowData(posBanner.getEvent_id(), "0", posBanner);
							
						}else {
							Log.i("MSG", "event jump");
							if (posBanner.getType().equals("2")) {
								Intent intent = new Intent(mActivity,URLPager.class);
								intent.putExtra("URL", posBanner.getUrl());
								mActivity.startActivity(intent);
							} else if (posBanner.getType().equals("3")) {
								jumpExplore(posBanner.getUrl());
							} else
								getShowData(posBanner.getEvent_id(), "0",posBanner);
						}
					} else if (moduleString.equals("category")) {
						if (posBanner.getUrl() == null||posBanner.getUrl().isEmpty()) {

							if (posBanner.getDuration() != null) {
								Utils.log("hotWordOrder"
										+ posBanner.getDuration());
								// Search receives hotWordOrder set to the duration when one was
								// parsed, and otherwise sort set to orderby.
								jumpToCagegory("hotWordOrder",posBanner.getDuration());
							} else {
								Utils.log("sort_sotr"
										+ posBanner.getOrderby());
								jumpToCagegory("sort", posBanner.getOrderby());
							}

							/**
							 * 打开分类界面，并传入旗下类容跳转后界面可通过value判定具体跳转界面
							 */
						} else {
							if (posBanner.getType().equals("2")) {
								Intent intent = new Intent(mActivity,URLPager.class);
								intent.putExtra("URL", posBanner.getUrl());
								mActivity.startActivity(intent);
							} else {
								jumpExplore(posBanner.getUrl());
							}
						}
					}
				}else {
					if (posBanner.getUrl() == null||posBanner.getUrl().isEmpty()) {
						
					}else {
						Log.i("MSG", "event jump");
						if (posBanner.getType().equals("2")) {
							Intent intent = new Intent(mActivity,URLPager.class);
							intent.putExtra("URL", posBanner.getUrl());
							mActivity.startActivity(intent);
						} else if (posBanner.getType().equals("3")) {
							jumpExplore(posBanner.getUrl());
						} else
							getShowData(posBanner.getEvent_id(), "0",posBanner);
					}
				}
			}
		}
	}

	private void jumpExplore(String url) {
		if (!url.startsWith("http:") && !url.startsWith("https:")) {
			url = "http://" + url;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(intent);

	}

	/**
	 * 跳转到分类界面
	 */
	private void jumpToCagegory(String key, String keyWord) {
		Intent intent = new Intent(mActivity, SerchTikcetPager.class);
		intent.putExtra(key, keyWord);
		mActivity.startActivity(intent);

	}

	/**
	 * 获取详情请求
	 * 
	 * @param eventID
	 * @param is_seller
	 * @param quickBanner
	 */
	protected void getShowData(String eventID, String is_seller,
			final QuickBanner quickBanner) {
		// Asks for sessions of eventID starting at 0 with count 20. A failed request is ignored,
		// so the tap has no visible effect.
		String timString = CommonUtils.getTimeStamps();
		String[] pramsStrings = {
				"event_id",
				eventID,
				"timestamp",
				timString
		};
		BaseRequestParams bParams = new BaseRequestParams(pramsStrings);
		bParams.addOtherParams(new String[] {
				"user_id",
				Config.getString(mActivity, "User_Id"),
				"event_id",
				eventID,
				"city_id",
				Config.getString(mActivity, "cityId"),
				"is_seller",
				is_seller,
				"start",
				"0",
				"count",
				"20"
		});
		RequestParams prams = bParams.getRequestParams();
		NetUtils.getDataFromServer(HttpRequest.HttpMethod.POST, prams,
				myJNI.getGETITEMCOUNT(), new NetUtils.onSuccessHandler() {
					@Override
					public void onSuccess(ResponseInfo responString) {
						Log.i("JSON", "MyJson" + responString.result);
						
						// Concatenating with "" turns the result into a String, so a null result
						// becomes the text "null" before Gson parses it.
						parseShowJson(responString.result + "",quickBanner);
					}
				}, new NetUtils.onFailureHander() {

					@Override
					public void onFaile(String responString) {

					}
				});

	}

	/**
	 * 解析Json并跳转
	 * 
	 * @param result
	 */
	protected void parseShowJson(String result,QuickBanner quickBanner) {
		// stStartString is updated only when the response has at least one session;
		// jumpPromotionShow repeats that check before reading it.
		Gson gson = new Gson();
		sessionCountModel = gson
				.fromJson(result, SessionCountModel.class);
		tempList = sessionCountModel.getSessions();
		if (tempList != null&&tempList.size()>0) {
			stStartString = tempList.get(0).getName() + "";
		}
		jumpPromotionShow(sessionCountModel,quickBanner);
	}

	/**
	 * 跳转到演出详情c界面
	 * 
	 * @param info
	 */
	private void jumpPromotionShow(SessionCountModel info,QuickBanner quickBanner) {
		Intent intent;
		// The quick banner's count, not the response, chooses the screen: "1" opens the
		// single-session screen, and any other value opens the multi-session one.
		if (quickBanner.getCount().equals("1")) {
			intent = new Intent(mActivity, BuyTicketSingleDetail.class);
		} else {
			intent = new Intent(mActivity, BuyTicketGetDetailCount.class);
		}
		
		if (info != null&&tempList!=null&&tempList.size()>0) {
			intent.putExtra("title", info.getName());
			Log.i("MSG", "title" + info.getTitle());
			intent.putExtra("venueName", info.getVenue_name());
			intent.putExtra("mevent_id", quickBanner.getEvent_id());
			intent.putExtra("session_id", tempList.get(0).getId());
			Utils.log("时间:" + stStartString);

			// The session name must have at least three space-separated parts; parts 0 and 2 are
			// joined and parsed as "yyyy-MM-dd HH:mm" in the default time zone. The epoch
			// milliseconds, 13 digits for current dates, are cut to their first 10 digits, which
			// equals the value in seconds. A parse failure is logged, and nothing opens.
			String[] strs = stStartString.split(" ");
			String postString = strs[0] + " " + strs[2];
			Utils.log("时间:" + postString);
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = format.parse(postString);
				String timeString = date.getTime() + "";
				Long currentTime = System.currentTimeMillis();
				intent.putExtra("startTimefomate", timeString.substring(0, 10));
				mActivity.startActivity(intent);
			} catch (java.text.ParseException e) {
				Log.i("MSG", "e" + e.toString());
			}
		} else {
			// Shown when the response has no sessions, so no detail screen is started.
			ToastUtils.showToast(mActivity, "项目正在更新中，敬请关注");
		}
	}
}
