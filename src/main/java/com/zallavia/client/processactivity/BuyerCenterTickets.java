package com.zallavia.client.processactivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.enteractivity.NewOrderPager;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.json.RoundedCornersTransformation;
import com.zallavia.client.model.BottomListModelOfSell;
import com.zallavia.client.model.BottomListModelOfSell.TicketStateModel;
import com.zallavia.client.model.OrderStateInfo;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.OrderStatusFormatter;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.MySwipeRefreshLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BuyerCenterTickets extends BaseBackActvity implements SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener, MySwipeRefreshLayout.OnLoadListener {
    private static boolean isFirstLaunch = true;

    // Offset of the next page of orders to load
    protected int listOffset;
    private BottomListModelOfSell sellerListModel;

    private ArrayList<View> pageViews = new ArrayList<View>();

    private TextView noTicketsText;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ArrayList<String> pageTitles = new ArrayList<String>();

    private MySwipeRefreshLayout allTicketsRefresh;
    private MySwipeRefreshLayout unhandleRefresh;
    private MySwipeRefreshLayout cancelRefresh;
    private MySwipeRefreshLayout waitForPayRefresh;
    private MySwipeRefreshLayout waitForPostRefresh;
    private MySwipeRefreshLayout waitForHandinRefresh;
    private MySwipeRefreshLayout hasPostRefresh;

    private ImageButton backButton;

    private static boolean pendingRefresh;
    private String pendingKey;

    private ArrayList<BottomListModelOfSell.TicketStateModel> ticketList = new ArrayList<BottomListModelOfSell.TicketStateModel>();
    private View allTicketsView;
    private View unhandleView;
    private View cancelView;
    private View waitForPayView;
    private View waitForPostView;
    private View waitForHandinView;
    private View hasPostView;

    private ListView allTicketsList;
    private ListView unhandleList;
    private ListView cancelListView;
    private ListView waitForPayList;
    private ListView waitForPostList;
    private ListView waitForHandinList;
    private ListView hasPostList;
    ArrayList<ListView> listViews = new ArrayList<>();

    private TabState tabState;

    private boolean initialLoad = true;
    private static boolean loadedOnce = false;

    private HashMap<String, String> unreadCounts = new HashMap<String, String>();
    String pagerId = "-1";
    private ApiInfo apiInfo = ApiInfo.getInstance();
    private HashMap<String, String> receivedTimes = new HashMap<String, String>();
    private EmptyViewAdapter emptyAdapter = new EmptyViewAdapter();
    private ArrayList<View> emptyViews;
    private ImageView floatingImage;
    private WindowManager windowManager;
    private String statusString;
    TicketAdapter ticketAdapter;

    @Override
    protected void onRestart() {
        PrefsHelper.putString2(this, "ViewPagerName", "PersonalPager");

        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabState = new TabState();

        setContentView(R.layout.center_tickets);

        readPagerIdExtra();
        initEmptyViews();
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }

        setupPager();
    }

    private void setupPager() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.center_tickets_indicator);
        viewPager = (ViewPager) findViewById(R.id.center_tickets_viewpager);

        inflatePages();

        pageViews.add(allTicketsView);
        pageViews.add(waitForPayView);
        pageViews.add(waitForPostView);
        pageViews.add(waitForHandinView);
        pageViews.add(hasPostView);
        pageViews.add(unhandleView);
        pageViews.add(cancelView);

        pageTitles.add("进行中");
        pageTitles.add("待付款");
        pageTitles.add("待发货");
        pageTitles.add("待取票");
        pageTitles.add("已发货");
        pageTitles.add("已完成");
        pageTitles.add("已取消");

        setupTabStrip();

        tabStrip.setOnPageChangeListener(this);
        viewPager.setAdapter(new PagePagerAdapter());

        // 切换viewpager页面时清除潜在焦点
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
                if (1 == arg0) {
                    View currentFocused = getCurrentFocus();
                    if (currentFocused != null) {
                        currentFocused.clearFocus();
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }

        });

        if (!pagerId.equals("-1")) {
            viewPager.setCurrentItem(Integer.parseInt(pagerId));
        }

        int pagerIndex = Integer.parseInt(pagerId);
        if (pagerIndex != -1) {
            refreshTab(pagerIndex);
        } else {
            if (!allTicketsRefresh.isRefreshing()) {
                allTicketsRefresh.setRefreshing(true);
            }
            loadOrders(0, 1);
        }

        // Bind the indicator to the view pager
        tabStrip.setViewPager(viewPager);
        tabStrip.setVisibility(View.VISIBLE);

        ((RelativeLayout) findViewById(R.id.center_tickets_rl)).setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View v) {
        finish();
    }


    private void setupTabStrip() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();

        tabStrip.setTextColorStateListResource(R.color.tab_text);

        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setDividerWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabStrip.setDividerPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm));
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
    }

    private void readPagerIdExtra() {
        pagerId = getIntent().getStringExtra("PagerID");
        if (TextUtils.isEmpty(pagerId)) {
            pagerId = "-1";
        }
    }

    /**
     * Inflates all tab pages and wires up their refresh layouts
     */
    private void inflatePages() {
        allTicketsView = View.inflate(this, R.layout.buyercenter_alltickets, null);
        unhandleView = View.inflate(this, R.layout.buyercenter_tickets_unhandle, null);
        cancelView = View.inflate(this, R.layout.canclelistview, null);
        waitForPayView = View.inflate(this, R.layout.yp_waiforpay_layout, null);
        waitForPostView = View.inflate(this, R.layout.yp_waiforpost_layout, null);
        waitForHandinView = View.inflate(this, R.layout.yp_waiforhandin_layout, null);
        hasPostView = View.inflate(this, R.layout.yp_haspost_layout, null);

        waitForPayRefresh = (MySwipeRefreshLayout) waitForPayView.findViewById(R.id.tickets_center_swipe_ly);
        waitForPostRefresh = (MySwipeRefreshLayout) waitForPostView.findViewById(R.id.tickets_center_swipe_ly);
        waitForHandinRefresh = (MySwipeRefreshLayout) waitForHandinView.findViewById(R.id.tickets_center_swipe_ly);
        hasPostRefresh = (MySwipeRefreshLayout) hasPostView.findViewById(R.id.tickets_center_swipe_ly);
        allTicketsRefresh = (MySwipeRefreshLayout) allTicketsView.findViewById(R.id.tickets_center_swipe_ly);
        unhandleRefresh = (MySwipeRefreshLayout) unhandleView.findViewById(R.id.tickets_center_swipe_ly);
        cancelRefresh = (MySwipeRefreshLayout) cancelView.findViewById(R.id.tickets_center_swipe_ly);

        allTicketsList = (ListView) allTicketsView.findViewById(R.id.buyercenter_alltickets);
        noTicketsText = (TextView) allTicketsView.findViewById(R.id.buy1_noTickets);
        unhandleList = (ListView) unhandleView.findViewById(R.id.buyercenter_tikcets_listview_unresovle);
        cancelListView = (ListView) cancelView.findViewById(R.id.buyercenter_tikcets_listview_cancle);
        waitForPayList = (ListView) waitForPayView.findViewById(R.id.buyercenter_tikcets_listview_waitforpay);
        waitForPostList = (ListView) waitForPostView.findViewById(R.id.buyercenter_tikcets_listview_waitforpost);
        waitForHandinList = (ListView) waitForHandinView.findViewById(R.id.buyercenter_tikcets_listview_waitforhandin);
        hasPostList = (ListView) hasPostView.findViewById(R.id.buyercenter_tikcets_listview_haspost);

        listViews.add(allTicketsList);
        listViews.add(unhandleList);
        listViews.add(cancelListView);

        allTicketsRefresh.setOnRefreshListener(this);
        allTicketsRefresh.setOnLoadListener(this);
        unhandleRefresh.setOnRefreshListener(this);
        unhandleRefresh.setOnLoadListener(this);
        cancelRefresh.setOnRefreshListener(this);
        cancelRefresh.setOnLoadListener(this);
        waitForPayRefresh.setOnRefreshListener(this);
        waitForPayRefresh.setOnLoadListener(this);
        waitForPostRefresh.setOnRefreshListener(this);
        waitForPostRefresh.setOnLoadListener(this);
        waitForHandinRefresh.setOnRefreshListener(this);
        waitForHandinRefresh.setOnLoadListener(this);
        hasPostRefresh.setOnRefreshListener(this);
        hasPostRefresh.setOnLoadListener(this);

        applyRefreshColors(allTicketsRefresh);
        applyRefreshColors(unhandleRefresh);
        applyRefreshColors(cancelRefresh);
        applyRefreshColors(waitForPayRefresh);
        applyRefreshColors(waitForPostRefresh);
        applyRefreshColors(waitForHandinRefresh);
        applyRefreshColors(hasPostRefresh);
    }

    private void applyRefreshColors(MySwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.themecolor),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_blue_bright));
    }

    private void bindPullToRefresh(PullToRefreshListView listView) {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = formatTimestamp(SignUtil.currentTimestamp());
                listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + label);

                if (tabState.allTab) {
                    loadOrders(0, 1);
                } else if (tabState.waitForPayTab) {
                    loadOrders(0, 6);
                } else if (tabState.waitForPostTab) {
                    loadOrders(0, 4);
                } else if (tabState.waitForHandinTab) {
                    loadOrders(0, 5);
                } else if (tabState.hasPostTab) {
                    loadOrders(0, 7);
                } else if (tabState.unhandleTab) {
                    loadOrders(0, 2);
                } else {

                    loadOrders(0, 3);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                listOffset += 20;
                if (tabState.allTab) {
                    loadOrders(listOffset, 1);
                } else if (tabState.waitForPayTab) {
                    loadOrders(listOffset, 6);
                } else if (tabState.waitForPostTab) {
                    loadOrders(listOffset, 4);
                } else if (tabState.waitForHandinTab) {
                    loadOrders(listOffset, 5);
                } else if (tabState.hasPostTab) {
                    loadOrders(listOffset, 7);
                } else if (tabState.unhandleTab) {
                    loadOrders(listOffset, 2);
                } else
                    loadOrders(listOffset, 3);

            }

        });
    }

    public String formatTimestamp(String timestamp) {
        long millis = Long.parseLong(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(millis * 1000);
        return sdf.format(date);
    }

    public void loadOrders(final int start, final int filterType) {
        String timestamp = SignUtil.currentTimestamp();
        String[] params = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp};

        RequestParams requestParams = new RequestParams(params);
        requestParams.addParams(new String[]{
                "user_id", PrefsHelper.getString2(this, "User_Id"),
                "city_id", PrefsHelper.getString2(this, "cityId"),
                "is_seller", "0",
                "token", PrefsHelper.getToken(this),
                "filter", "" + filterType,
                "start", "" + start,
                "count", "20"});

        com.lidroid.xutils.http.RequestParams params1 = requestParams.getParams();
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, params1, apiInfo.getGETSELLERBOTTOMLIST(), d -> onOrdersLoaded(start, d), s -> onRequestError(s), BuyerCenterTickets.this);
    }

    private void onOrdersLoaded(final int start, ResponseInfo response) {
        String s = (String) response.result;
        Log.i("MSG", "MyOA" + s);
        if (s.isEmpty()) {
            return;
        }
        if (start == 0) {
            if (tabState.allTab) {
                if (allTicketsRefresh.isComplete()) {
                    allTicketsRefresh.resetLoadState();
                }

            } else if (tabState.waitForPayTab) {
                if (waitForPayRefresh.isComplete()) {
                    waitForPayRefresh.resetLoadState();
                }
            } else if (tabState.waitForPostTab) {
                if (waitForPostRefresh.isComplete()) {
                    waitForPostRefresh.resetLoadState();
                }
            } else if (tabState.waitForHandinTab) {
                if (waitForHandinRefresh.isComplete()) {
                    waitForHandinRefresh.resetLoadState();
                }
            } else if (tabState.hasPostTab) {
                if (hasPostRefresh.isComplete()) {
                    hasPostRefresh.resetLoadState();
                }
            } else if (tabState.unhandleTab) {
                if (unhandleRefresh.isComplete()) {
                    unhandleRefresh.resetLoadState();
                }
            } else {
                if (cancelRefresh.isComplete()) {
                    cancelRefresh.resetLoadState();
                }
            }
            this.listOffset = 0;
            this.ticketList.clear();
            resetTicketAdapter();
        }
        handleOrderJson(s, start);
    }

    private void resetTicketAdapter() {
        if (this.ticketAdapter != null) {
            this.ticketAdapter.notifyDataSetChanged();
            this.ticketAdapter = null;
        }
    }

    public void refreshUnreadInfo() {
        if (this.unreadCounts != null && this.unreadCounts.size() > 0) {
            this.unreadCounts.clear();
        }

        if (this.receivedTimes != null && this.receivedTimes.size() > 0) {
            this.receivedTimes.clear();
        }

        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            return;
        }

        List<Conversation> conversations = RongIM.getInstance().getRongIMClient().getConversationList();
        if (conversations != null) {
            for (int i = 0; i < conversations.size(); i++) {
                Conversation convInfo = conversations.get(i);
                this.unreadCounts.put(convInfo.getSenderUserId(), "" + convInfo.getUnreadMessageCount());
                this.receivedTimes.put(convInfo.getSenderUserId(), "" + convInfo.getReceivedTime());
                Log.d("MSG", "ronginfo" + convInfo.getSenderUserId() + convInfo.getSenderUserName() + convInfo.getUnreadMessageCount() + convInfo.getReceivedTime());
            }
        }
    }

    protected void handleOrderJson(String s, int start) {
        String viewPagerName = PrefsHelper.getString2(this, "ViewPagerName");
        Gson gson = new Gson();
        this.sellerListModel = gson.fromJson(s, BottomListModelOfSell.class);

        ArrayList<TicketStateModel> list = this.sellerListModel.list;
        if (list != null && list.size() <= 0) {
            if (start > 0) {
                showLoadComplete();
            } else {
                setEmptyAdapter();
            }
        }
        if ((list == null) || (list.size() == 0)) {
            stopRefreshing();
            return;
        }

        if (start <= 0) {
            if (list.size() < 20) {
                showLoadComplete();
                this.ticketList.addAll(list);
            } else {
                this.ticketList.addAll(list);
            }
        } else {
            this.ticketList.addAll(list);
        }

        refreshUnreadInfo();

        if (this.ticketAdapter == null) {
            this.ticketAdapter = new TicketAdapter();
            setTicketAdapter();
        } else {
            this.ticketAdapter.notifyDataSetChanged();
        }

        bindItemClick(allTicketsList, viewPagerName);
        bindItemClick(waitForPayList, viewPagerName);
        bindItemClick(waitForPostList, viewPagerName);
        bindItemClick(waitForHandinList, viewPagerName);
        bindItemClick(hasPostList, viewPagerName);
        bindItemClick(unhandleList, viewPagerName);
        bindItemClick(cancelListView, viewPagerName);
        tabStrip.setVisibility(View.VISIBLE);
        stopRefreshing();
    }

    private void bindItemClick(ListView view, String viewPagerName) {
        if (!view.hasOnClickListeners()) {
            view.setOnItemClickListener((parent, itemView, position, id) -> this.onTicketItemClick(viewPagerName, parent, itemView, position, id));
        }
    }

    private void onTicketItemClick(String viewPagerName, AdapterView<?> parent, View itemView, int position, long id) {
        int currentPosition = position;
        Log.i("MSG", "currentpos" + currentPosition);
        if ((this.ticketList != null) && position < ticketList.size()) {
        } else {
            return;
        }

        if (this.ticketList != null) {
            TicketStateModel model = this.ticketList.get(position);
            OrderStateInfo info = new OrderStateInfo();
            info.setCreatedTime(model.getCreated_at());
            info.setDelivered_str(model.getDelivered());
            info.setDelivery_str(model.getDelivery());
            info.setPaid_str(model.getPaid());
            info.setReceiving_str(model.getReceiving());
            info.setServerTime(sellerListModel.getServer_time());
            info.setStatus_font(model.getStatus_str());
            info.setStatus_str(model.getStatus());

            OrderStatusFormatter statusFormatter = new OrderStatusFormatter();
            statusString = statusFormatter.getStatusText(info);
        }

        if ((position < this.ticketList.size()) && viewPagerName.equals("PersonalPager")) {
            if (statusString.equals("待支付")) {
                openCommitActivity(position);
            } else {
                openDeliverActivity(position);
            }
        }
    }

    private void stopRefreshing() {
        if (allTicketsRefresh.isRefreshing()) {
            allTicketsRefresh.setRefreshing(false);
        }
        if (allTicketsRefresh.isLoading()) {
            allTicketsRefresh.setLoading(false);
        }
        if (unhandleRefresh.isRefreshing()) {
            unhandleRefresh.setRefreshing(false);
        }
        if (unhandleRefresh.isLoading()) {
            unhandleRefresh.setLoading(false);
        }
        if (cancelRefresh.isLoading()) {
            cancelRefresh.setLoading(false);
        }
        if (cancelRefresh.isRefreshing()) {
            cancelRefresh.setRefreshing(false);
        }
        if (waitForPayRefresh.isLoading()) {
            waitForPayRefresh.setLoading(false);
        }
        if (waitForPayRefresh.isRefreshing()) {
            waitForPayRefresh.setRefreshing(false);
        }

        if (waitForPostRefresh.isLoading()) {
            waitForPostRefresh.setLoading(false);
        }

        if (waitForPostRefresh.isRefreshing()) {
            waitForPostRefresh.setRefreshing(false);
        }
        if (waitForHandinRefresh.isLoading()) {
            waitForHandinRefresh.setLoading(false);
        }

        if (waitForHandinRefresh.isRefreshing()) {
            waitForHandinRefresh.setRefreshing(false);
        }
        if (hasPostRefresh.isLoading()) {
            hasPostRefresh.setLoading(false);
        }

        if (hasPostRefresh.isRefreshing()) {
            hasPostRefresh.setRefreshing(false);
        }

    }

    private void showLoadComplete() {
        View footView = View.inflate(this, R.layout.complate_footview, null);
        if (tabState.allTab) {
            allTicketsRefresh.setOnLoadComplate(footView);
        } else if (tabState.waitForPayTab) {
            waitForPayRefresh.setOnLoadComplate(footView);
        } else if (tabState.waitForPostTab) {
            waitForPostRefresh.setOnLoadComplate(footView);
        } else if (tabState.waitForHandinTab) {
            waitForHandinRefresh.setOnLoadComplate(footView);
        } else if (tabState.hasPostTab) {
            hasPostRefresh.setOnLoadComplate(footView);
        } else if (tabState.unhandleTab) {

            unhandleRefresh.setOnLoadComplate(footView);
        } else {
            cancelRefresh.setOnLoadComplate(footView);
        }
    }

    private void setEmptyAdapter() {
        if (tabState.allTab) {
            allTicketsList.setAdapter(emptyAdapter);
        } else if (tabState.waitForPayTab) {
            waitForPayList.setAdapter(emptyAdapter);
        } else if (tabState.waitForPostTab) {
            waitForPostList.setAdapter(emptyAdapter);
        } else if (tabState.waitForHandinTab) {
            waitForHandinList.setAdapter(emptyAdapter);
        } else if (tabState.hasPostTab) {
            hasPostList.setAdapter(emptyAdapter);
        } else if (tabState.unhandleTab) {
            unhandleList.setAdapter(emptyAdapter);
        } else {
            cancelListView.setAdapter(emptyAdapter);
        }
    }

    private void setTicketAdapter() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        if (tabState.allTab) {
            allTicketsList.setAdapter(ticketAdapter);
        } else if (tabState.waitForPayTab) {
            waitForPayList.setAdapter(ticketAdapter);
        } else if (tabState.waitForPostTab) {
            waitForPostList.setAdapter(ticketAdapter);
        } else if (tabState.waitForHandinTab) {
            waitForHandinList.setAdapter(ticketAdapter);
        } else if (tabState.hasPostTab) {
            hasPostList.setAdapter(ticketAdapter);
        } else if (tabState.unhandleTab) {
            unhandleList.setAdapter(ticketAdapter);
            unhandleList.setAnimation(animation);
        } else {
            cancelListView.setAdapter(ticketAdapter);
            cancelListView.setAnimation(animation);
        }
    }

    private void loadCover(String url, ImageView imageView, boolean usePriority, int radius, Priority priority) {
        if (usePriority) {
            Glide.with(this).load(url).apply(new RequestOptions().priority(priority).transform(new RoundedCornersTransformation(this, radius)).placeholder(R.drawable.vertical_buyer_default_img)).transition(DrawableTransitionOptions.withCrossFade(100)).into(imageView);
        } else {
            Glide.with(this).load(url).apply(new RequestOptions().transform(new RoundedCornersTransformation(this, radius)).placeholder(R.drawable.vertical_buyer_default_img)).transition(DrawableTransitionOptions.withCrossFade(100)).into(imageView);
        }
    }

    private String formatDateTimeMinute(String millis) {
        long time = Long.parseLong(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
        Date date = new Date(time * 1000);
        return sdf.format(date);
    }

    public String formatPrice(String unit_price) {
        Double price = Double.parseDouble(unit_price);
        DecimalFormat format = new DecimalFormat("#.##");
        String strPrice = format.format(price);
        return strPrice;
    }

    private String formatStartTime(String start_time) {
        long millis = Long.parseLong(start_time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
        Date date = new Date(millis * 1000);
        return sdf.format(date);
    }

    @Override
    public void onPageSelected(int playIndex) {
        refreshTab(playIndex);
    }

    public void refreshTab(final int tabIndex) {
        // Show the refresh indicator of the selected tab
        if (tabIndex == 0) {
            if (!allTicketsRefresh.isRefreshing()) {
                allTicketsRefresh.setRefreshing(true);
            }
        } else if (tabIndex == 1) {
            if (!waitForPayRefresh.isRefreshing()) {
                waitForPayRefresh.setRefreshing(true);
            }
        } else if (tabIndex == 2) {
            if (!waitForPostRefresh.isRefreshing()) {
                waitForPostRefresh.setRefreshing(true);
            }
        } else if (tabIndex == 3) {
            if (!waitForHandinRefresh.isRefreshing()) {
                waitForHandinRefresh.setRefreshing(true);
            }
        } else if (tabIndex == 4) {
            if (!hasPostRefresh.isRefreshing()) {
                hasPostRefresh.setRefreshing(true);
            }
        } else if (tabIndex == 5) {
            if (!unhandleRefresh.isRefreshing()) {
                unhandleRefresh.setRefreshing(true);
            }
        } else if (tabIndex == 6) {
            if (!cancelRefresh.isRefreshing()) {
                cancelRefresh.setRefreshing(true);
            }
        }

        // Load data after a short delay
        viewPager.postDelayed(() -> selectTab(tabIndex), 200);
    }

    private void selectTab(int tabIndex) {
        // Change tab state
        if (tabIndex == 0) {
            tabState.allTab = true;
            tabState.unhandleTab = false;
            tabState.cancelTab = false;
            tabState.waitForPayTab = false;
            tabState.waitForPostTab = false;
            tabState.waitForHandinTab = false;
            tabState.hasPostTab = false;
            loadOrders(0, 1);
        } else if (tabIndex == 1) {
            tabState.allTab = false;
            tabState.waitForPayTab = true;
            tabState.waitForPostTab = false;
            tabState.waitForHandinTab = false;
            tabState.hasPostTab = false;
            tabState.unhandleTab = false;
            tabState.cancelTab = false;

            loadOrders(0, 6);
        } else if (tabIndex == 2) {
            tabState.allTab = false;
            tabState.waitForPayTab = false;
            tabState.waitForPostTab = true;
            tabState.waitForHandinTab = false;
            tabState.hasPostTab = false;
            tabState.unhandleTab = false;
            tabState.cancelTab = false;

            loadOrders(0, 4);
        } else if (tabIndex == 3) {
            tabState.allTab = false;
            tabState.waitForPayTab = false;
            tabState.waitForPostTab = false;
            tabState.waitForHandinTab = true;
            tabState.hasPostTab = false;
            tabState.unhandleTab = false;
            tabState.cancelTab = false;

            loadOrders(0, 5);
        } else if (tabIndex == 4) {
            tabState.allTab = false;
            tabState.waitForPayTab = false;
            tabState.waitForPostTab = false;
            tabState.waitForHandinTab = false;
            tabState.hasPostTab = true;
            tabState.unhandleTab = false;
            tabState.cancelTab = false;

            loadOrders(0, 7);
        } else if (tabIndex == 5) {
            tabState.allTab = false;
            tabState.waitForPayTab = false;
            tabState.waitForPostTab = false;
            tabState.waitForHandinTab = false;
            tabState.hasPostTab = false;
            tabState.unhandleTab = true;
            tabState.cancelTab = false;

            loadOrders(0, 2);
        } else if (tabIndex == 6) {
            tabState.allTab = false;
            tabState.waitForPayTab = false;
            tabState.waitForPostTab = false;
            tabState.waitForHandinTab = false;
            tabState.hasPostTab = false;
            tabState.unhandleTab = false;
            tabState.cancelTab = true;

            loadOrders(0, 3);
        }
    }

    private void clearTickets() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((ticketAdapter != null) && (ticketList != null)) {
                    ticketList.clear();
                    ticketAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    protected void openDeliverActivity(int position) {

        Intent intent = new Intent(this, NewOrderPager.class);
        if (ticketList != null) {
            Log.d("MSG", "keyformstatus" + statusString);
            intent.putExtra("status_str", statusString);
            intent.putExtra("event_id", ticketList.get(position).getEvent_id());
            intent.putExtra("session_id", ticketList.get(position).getSession_id());
            intent.putExtra("title", ticketList.get(position).getName());
            intent.putExtra("venue", ticketList.get(position).getVenue_name());
            intent.putExtra("order_id", ticketList.get(position).getId());
            intent.putExtra("startTime", ticketList.get(position).getStart_time());
            intent.putExtra("post_user_id", ticketList.get(position).getSeller_user_id());
            intent.putExtra("lantitude", ticketList.get(position).getLatitude());
            intent.putExtra("longitude", ticketList.get(position).getLongitude());
        }
        startActivity(intent);
    }

    protected void openCommitActivity(int position) {
        Log.e("Tag", "BuyerCenterTickets");
        Intent goToPay = new Intent(this, EnsureCommit.class);
        if (ticketList != null) {
            goToPay.putExtra("orderID", ticketList.get(position).getId());
            goToPay.putExtra("devlier", ticketList.get(position).getDelivery());
            goToPay.putExtra("startTime", ticketList.get(position).getStart_time());
            goToPay.putExtra("post_user_id", ticketList.get(position).getSeller_user_id());
            goToPay.putExtra("post_user_name", ticketList.get(position).getSeller_user_name());
            goToPay.putExtra("lan", ticketList.get(position).getLatitude());
            goToPay.putExtra("lon", ticketList.get(position).getLongitude());
            Log.d("MSG", "post_user_name" + ticketList.get(position).getSeller_user_name());
        }
        startActivity(goToPay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void showFloatingView() {
        windowManager = getWindowManager();
        floatingImage = new ImageView(this);
        floatingImage.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        floatingImage.setScaleType(ImageView.ScaleType.FIT_XY);
        floatingImage.setImageResource(R.drawable.whiteiamgexxh);
        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.gravity = Gravity.CENTER;
        mWindowParams.width = 100;
        mWindowParams.height = 100;

        windowManager.addView(floatingImage, mWindowParams);
        floatingImage.setOnClickListener(this::removeFloatingView);
    }

    private void removeFloatingView(View v) {
        windowManager.removeView(floatingImage);

    }

    public void initEmptyViews() {
        emptyViews = new ArrayList<>();
        View emptyView = View.inflate(this, R.layout.emptycenter, null);
        TextView text = (TextView) emptyView.findViewById(R.id.title_of_empty_center);
        text.setText("暂无订单哦");
        emptyViews.add(emptyView);
    }

    @Override
    public void onLoad() {
        listOffset += 20;
        if (tabState.allTab) {
            loadOrders(this.listOffset, 1);
        } else if (tabState.waitForPayTab) {
            loadOrders(this.listOffset, 6);
        } else if (tabState.waitForPostTab) {
            loadOrders(this.listOffset, 4);
        } else if (tabState.waitForHandinTab) {
            loadOrders(this.listOffset, 5);
        } else if (tabState.hasPostTab) {
            loadOrders(this.listOffset, 7);
        } else if (tabState.unhandleTab) {
            loadOrders(this.listOffset, 2);
        } else
            loadOrders(this.listOffset, 3);

    }


    @Override
    public void onRefresh() {
        if (tabState.allTab) {
            allTicketsRefresh.resetLoadState();
            loadOrders(0, 1);
        } else if (tabState.waitForPayTab) {
            waitForPayRefresh.resetLoadState();
            loadOrders(0, 6);
        } else if (tabState.waitForPostTab) {
            waitForPostRefresh.resetLoadState();
            loadOrders(0, 4);
        } else if (tabState.waitForHandinTab) {
            waitForHandinRefresh.resetLoadState();
            loadOrders(0, 5);
        } else if (tabState.hasPostTab) {
            hasPostRefresh.resetLoadState();
            loadOrders(0, 7);
        } else if (tabState.unhandleTab) {
            unhandleRefresh.resetLoadState();
            loadOrders(0, 2);
        } else {
            cancelRefresh.resetLoadState();
            loadOrders(0, 3);
        }
    }

    private static void onRequestError(final String strErr) {
    }

    class TabState {
        public boolean allTab = true;
        public boolean unhandleTab = false;
        public boolean cancelTab = false;

        public boolean waitForPayTab = false;
        public boolean waitForPostTab = false;
        public boolean waitForHandinTab = false;
        public boolean hasPostTab = false;
        public boolean spareTabH = false;
        public boolean spareTabI = false;
        public boolean spareTabJ = false;
        public boolean spareTabK = false;
        public boolean spareTabL = false;
        public boolean spareTabM = false;
        public boolean spareTabN = false;
    }

    private class EmptyViewAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getEmptyView(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public int getCount() {
            return emptyViews.size();
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            emptyViews.get(position).setOnClickListener(v -> onEmptyViewClick(v));
            return emptyViews.get(position);

        }

        public View getEmptyView(int position) {
            return emptyViews.get(position);
        }

        private void onEmptyViewClick(View v) {
        }

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    class PagePagerAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public int getCount() {
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    class TicketViewHolder {
        TextView titleView;
        TextView dateView;
        TextView venueView;
        ImageView faceImage;
        TextView priceView;
        TextView stateView;
        TextView totalPriceView;
        TextView originalPriceView;
        TextView spareView1;
        TextView spareView2;
        TextView spareView3;
        TextView spareView4;
        // 门票单号
        TextView orderNumberView;
    }

    private class TicketAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getTicket(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return ticketList.size();
        }

        public TicketStateModel getTicket(int position) {
            return ticketList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View theView = convertView;

            TicketViewHolder holder = null;
            if (theView == null) {
                theView = View.inflate(BuyerCenterTickets.this, R.layout.item_seller_list_card_buyer_center, null);

                holder = new TicketViewHolder();
                holder.titleView = (TextView) theView.findViewById(R.id.sell_tv_title);

                holder.priceView = (TextView) theView.findViewById(R.id.sell_ticket_sel_price);

                holder.stateView = (TextView) theView.findViewById(R.id.grab_ticket_right_state);

                holder.dateView = (TextView) theView.findViewById(R.id.sell_canlender_data);

                holder.totalPriceView = (TextView) theView.findViewById(R.id.sell_tv_totalprice);

                holder.venueView = (TextView) theView.findViewById(R.id.tv_loveposition);
                holder.originalPriceView = (TextView) theView.findViewById(R.id.sell_ticket_natice_price);
                holder.faceImage = (ImageView) theView.findViewById(R.id.buyer_center_iv_face);
                //  门票单号
                holder.orderNumberView = (TextView) theView.findViewById(R.id.tv_order_number);

                theView.setTag(holder);
            } else {
                holder = (TicketViewHolder) theView.getTag();
            }

            holder.dateView.setText("");
            holder.totalPriceView.setText("");
            holder.stateView.setTextColor(Color.parseColor("#ff6633"));

            BottomListModelOfSell.TicketStateModel ticket = getTicket(position);

            String title = ticket.name;
            holder.titleView.setText(title);

            String unitPrice = ticket.getUnit_price();
            String totalPrice = ticket.getTotal_price();
            String originalPrice = ticket.getOriginal_price();
            String quantity = ticket.getQuantity();
            String priceName = ticket.getPrice_name();

            if (!TextUtils.isEmpty(priceName)) {
                holder.priceView.setText(String.format("%s x%s张", priceName, quantity));
            } else {
                holder.priceView.setText(String.format("%s x%s张", formatPrice(unitPrice), quantity));
            }
            if (!TextUtils.isEmpty(totalPrice)) {
                holder.totalPriceView.setText(String.format("¥%s", formatPrice(totalPrice)));
            }
            if (!TextUtils.isEmpty(originalPrice)) {
                holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.originalPriceView.setText(formatPrice(originalPrice));
            }

            String startTime = ticket.getStart_time();
            String datesDT = formatStartTime(startTime);
            if (!TextUtils.isEmpty(datesDT)) {
                String[] dateParts = datesDT.split("-");
                String weekDay = CommonHelper.getWeekdayOfDateString(datesDT);
                String timestamp = formatTimestamp(startTime);
                if (CommonHelper.isToday(timestamp)) {
                    weekDay = "今天";
                } else if (CommonHelper.isTomorrow(timestamp)) {
                    weekDay = "明天";
                }
                holder.dateView.setText(String.format("%s年%s月%s日 %s %s", dateParts[0], dateParts[1],
                        dateParts[2], weekDay, dateParts[3]));
            }

            String signedString = SignUtils.encode(ticket.getEvent_id());
            String coverUrl = "https://api.tickets.example/event/cover.json?event_code=" + signedString + "&platform=2";
            BuyerCenterTickets.this.loadCover(coverUrl, holder.faceImage, false, 0, Priority.NORMAL);

            String venueName = ticket.getVenue_name();
            holder.venueView.setText(venueName);

            String state = ticket.getStatus_str();

            // Some server states are shown to the buyer under another label
            switch (state) {
                case "已取消":
                    holder.stateView.setTextColor(getResources().getColor(R.color.state_text_cancle));
                    break;

                case "已发货":
                    holder.stateView.setTextColor(getResources().getColor(R.color.themecolor));
                    break;

                case "待取票":
                    holder.stateView.setTextColor(getResources().getColor(R.color.themecolor));
                    break;

                case "现场取":
                    state = "待给票";
                    holder.stateView.setTextColor(getResources().getColor(R.color.themecolor));
                    break;

                case "已收货":
                    holder.stateView.setTextColor(getResources().getColor(R.color.state_text_cancle));
                    break;

                case "待支付":
                    holder.stateView.setTextColor(getResources().getColor(R.color.themecolor));
                    break;

                case "已完成":
                    holder.stateView.setTextColor(getResources().getColor(R.color.state_text_cancle));
                    break;

                case "未发货":
                    state = "待发货";
                    holder.stateView.setTextColor(getResources().getColor(R.color.themecolor));
                    break;

                case "待出库":
                case "待入库":
                    holder.stateView.setTextColor(getResources().getColor(R.color.themecolor));
                    break;

                default:
                    holder.stateView.setTextColor(getResources().getColor(R.color.themecolor));
                    break;
            }
            holder.stateView.setText(state);

            // 门票单编号
            if (!TextUtils.isEmpty(ticket.getOrder_number())) {
                holder.orderNumberView.setText(String.format("订单编号: %s", ticket.getOrder_number()));
            }

            if (tabState.allTab) {
                String uid = ticket.getSeller_user_id();
                String unreadCount = unreadCounts.get(uid);
                String receivedTime = receivedTimes.get(uid);
                String received = "";
                if (!TextUtils.isEmpty(receivedTime)) {
                    received = CommonHelper.formatMillisTimestamp("" + receivedTime);
                }
                if ((unreadCount != null) && !unreadCount.equals("0")) {

                }
            }

            return theView;
        }
    }

}
