package com.zallavia.client.processactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.enteractivity.NewOrderPager;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.json.RoundedCornersTransformation;
import com.zallavia.client.model.BottomListModelOfSell;
import com.zallavia.client.model.OrderStateInfo;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.OrderStatusFormatter;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.ClearEditText;
import com.zallavia.client.view.MySwipeRefreshLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PublishOA extends BaseBackActvity implements SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener, MySwipeRefreshLayout.OnLoadListener {

    /**
     *搜索框
     */
    private ClearEditText searchEdit;
    /**
     *记录进入时的pagerid，如果是“-1”表示从全部页面进入
     */
    String pagerId ="-1";
    /**
     * PagerSlidingTabStrip控件
     */
    private PagerSlidingTabStrip tabStrip;
    /**
     * 需要viewpager加载的layout
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * 全部票的layout中listview
     */
    private ListView allTicketsList;
    /**
     * 未处理票的layout中listview
     */
    private ListView unhandledList;
    /**
     * 全部票的layout
     */
    private View allTicketsView;
    /**
     *切换各个页面的viewpager
     */
    private ViewPager viewPager;
    /**
     * 标签页的标题
     */
    private ArrayList<String> pageTitles = new ArrayList<String>();
    /**
     * 未处理票的layout
     */
    private View unhandledView;
    /**
     * ListView对应设配器
     */
    private TicketAdapter ticketAdapter;
    /**
     * 所有订单票的数据
     */
    private ArrayList<BottomListModelOfSell.TicketStateModel> tickets = new ArrayList<BottomListModelOfSell.TicketStateModel>();
    /**
     *调用接口返回数据保存
     */
    private BottomListModelOfSell ticketData;
    /**
     * 分页加载，每页20个，用来计算偏移值的
     */
    protected int pageOffset;
    private boolean initialized = true;
    /**
     *当没有数据加载的数据显示布局
     */
    private ArrayList<View> emptyViews;
    private View emptyView;
    /**
     *当没有数据加载的listview显示
     */
    private EmptyViewAdapter emptyAdapter = new EmptyViewAdapter();
    /**
     * 接口地址
     */
    private ApiInfo apiInfo = ApiInfo.getInstance();

    /**
     *搜索框输入的关键字
     */
    private String keyword = "";

    /**
     * 消息条数的map集合
     */
    private HashMap<String, String> unreadCounts = new HashMap<String, String>();
    /**
     * 融云会话
     */
    private List<Conversation> conversations;
    /**
     * 时间的Map集合
     */
    private HashMap<String, String> receivedTimes = new HashMap<String, String>();
    private String filterId;

    ArrayList<ListView> listViews = new ArrayList<ListView>();
    private TabState tabState;
    //下拉刷新
    private MySwipeRefreshLayout allTicketsRefresh;
    private MySwipeRefreshLayout undeliverRefresh;
    private MySwipeRefreshLayout ungivenRefresh;
    private MySwipeRefreshLayout unhandledRefresh;
    private MySwipeRefreshLayout cancelRefresh;

    private View cancelView;

    private ListView cancelList;
    private boolean pendingRefresh = false;

    private boolean firstPage = true;
    private boolean searching = false;

    //未发货的票的listview
    private ListView undeliverList;
    //待取票listview
    private ListView ungivenList;
    //未发货的票
    private View undeliverView;
    //待取票View
    private View ungivenView;

    private boolean loadingMore = false;

    /**
     * 标记进入不同的页面内容
     */
    class TabState{
        public boolean isAll = true;
        public boolean isUndeliver = false;
        public boolean isUngiven = false;
        public boolean isUnhandled = false;
        public boolean isCancelled = false;
        public boolean isOther = false;
        public boolean isExtra = false;
        public boolean isReserved = false;
        public boolean isSpare = false;
        public boolean isIdle = false;
    }
    /**
     * activity初始化
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_tickets);

        if (PrivacyPrefs.getInstance(PublishOA.this).isPrivacyAgreed()) {
            PushAgent.getInstance(PublishOA.this).onAppStart();
        }
        tabState = new TabState();

        TextView titleOA = (TextView) findViewById(R.id.my_ticket_title);
        titleOA.setVisibility(View.INVISIBLE);
        RelativeLayout searchlay = (RelativeLayout) findViewById(R.id.publishoa_lay);
        searchEdit = (ClearEditText) findViewById(R.id.publishoa_serchText);
        searchlay.setVisibility(View.VISIBLE);
        readPagerId();
        initTabs();
        initEmptyView();
        setupSearch();
    }

    /**
     * 获取上个页面点击事件对应的标记
     */
    private void readPagerId(){
        pagerId = getIntent().getStringExtra("PagerID");
        if(TextUtils.isEmpty(pagerId)){
            pagerId="-1";
        }

    }

    /**
     * 初始化TabPager，并开始加载数据，将加载动画开始（box的转动）
     */
    private void initTabs() {

        pageTitles.add("进行中");
        pageTitles.add("待发货");
        pageTitles.add("待取票");
        pageTitles.add("已完成");
        pageTitles.add("已取消");
        initPageViews();
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.center_tickets_indicator);
        viewPager = (ViewPager) findViewById(R.id.center_tickets_viewpager);
        configureTabStrip();
        tabStrip.setOnPageChangeListener(this);
        viewPager.setAdapter(new TabPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
                if (1 == arg0) {
                    View localView = getCurrentFocus();
                    if (null != localView) {
                        localView.clearFocus();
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

        if (Integer.parseInt(pagerId)!=-1) {
            selectTab(Integer.parseInt(pagerId));
        }else{
            if(!allTicketsRefresh.isRefreshing()){
                allTicketsRefresh.setRefreshing(true);
            }
            //初始化时加载全部
            loadTickets(0, 1);
        }
        tabStrip.setViewPager(viewPager);
        tabStrip.setVisibility(View.VISIBLE);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.center_tickets_rl);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }
    /**
     * MySwipeRefreshLayout控件
     * 上拉加载更多
     */
    @Override
    public void onLoad() {
        pageOffset=pageOffset+20;

        if(tabState.isAll){
            loadTickets(pageOffset, 1);
        }else if(tabState.isUnhandled){
            loadTickets(pageOffset, 2);
        }else if(tabState.isUndeliver){
            loadTickets(pageOffset, 4);
        }else if(tabState.isUngiven){
            loadTickets(pageOffset, 5);

        }else{
            loadTickets(pageOffset, 3);
        }
    }

    /**
     * 下拉刷新
     * 订单历史记录每个界面listview的reFresh实现
     */
    @Override
    public void onRefresh() {

        if(tabState.isAll){
            allTicketsRefresh.resetLoadState();
            loadTickets(0, 1);
        }else if(tabState.isUnhandled){
            unhandledRefresh.resetLoadState();
            loadTickets(0,2);
        }else if(tabState.isUndeliver){
            undeliverRefresh.resetLoadState();
            loadTickets(0, 4);
        }else if(tabState.isUngiven){
            ungivenRefresh.resetLoadState();
            loadTickets(0, 5);
        }else{
            cancelRefresh.resetLoadState();
            loadTickets(0, 3);
        }
    }

    /**
     * 配置导航头
     */
    private void configureTabStrip() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabStrip.setTextColorStateListResource(R.color.tab_text);
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setDividerWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabStrip.setDividerPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm));
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        int tabStripHorizontalPadding = CommonHelper.dpToPx(this, 5);
        tabStrip.setTabPaddingLeftRight(tabStripHorizontalPadding);

    }
    /**
     * 初始化监听实现了editeX文字改变的实现（通过TextWatcher），文字改变时重新加载当前页面
     */

    public void setupSearch() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence keyword, int arg1, int arg2,
                                      int arg3) {
                if (keyword.toString() != null) {
                    PublishOA.this.keyword = keyword.toString();
                    Log.d("MSG", PublishOA.this.keyword);
                }
                if(tabState.isAll){
                    loadTickets(0, 1);
                }else if(tabState.isUnhandled){
                    loadTickets(0, 2);
                }else if(tabState.isUndeliver){
                    loadTickets(0, 4);
                }else if(tabState.isUngiven){
                    loadTickets(0, 5);
                }else{
                    loadTickets(0, 3);
                }

            }

            @Override
            public void afterTextChanged(Editable arg0) {


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {


            }

        });
    }


    /*
     * 响应点击EditText右侧搜索按钮搜索功能
     *
     * 添加“搜索”监听
     */

    protected void setOnSearchAction(final EditText editText,
                                     final boolean isNeedRecord) {

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isConfirmed = false;
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                if (isNeedRecord) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        isConfirmed = true;
                    }
                }
                return isConfirmed;
            }
        });

    }

    /**
     * 初始化各个界面的数据
     */
    private void initPageViews() {
        allTicketsView = View.inflate(this, R.layout.buyercenter_alltickets, null);
        undeliverView = View.inflate(this, R.layout.undeliver_layout, null);
        ungivenView = View.inflate(this, R.layout.ungiven_layout, null);
        unhandledView = View.inflate(this, R.layout.buyercenter_tickets_unhandle, null);
        cancelView = View.inflate(this, R.layout.canclelistview, null);
        pageViews.add(allTicketsView);
        pageViews.add(undeliverView);
        pageViews.add(ungivenView);
        pageViews.add(unhandledView);
        pageViews.add(cancelView);
        allTicketsRefresh = (MySwipeRefreshLayout) allTicketsView.findViewById(R.id.tickets_center_swipe_ly);
        undeliverRefresh = (MySwipeRefreshLayout) undeliverView.findViewById(R.id.tickets_center_swipe_ly);
        ungivenRefresh = (MySwipeRefreshLayout) ungivenView.findViewById(R.id.tickets_center_swipe_ly);
        unhandledRefresh = (MySwipeRefreshLayout) unhandledView.findViewById(R.id.tickets_center_swipe_ly);
        cancelRefresh = (MySwipeRefreshLayout) cancelView.findViewById(R.id.tickets_center_swipe_ly);

        allTicketsList = (ListView) allTicketsView.findViewById(R.id.buyercenter_alltickets);
        //未发货
        undeliverList = (ListView) undeliverView.findViewById(R.id.buyercenter_tikcets_listview_all);
        ungivenList = (ListView) ungivenView.findViewById(R.id.buyercenter_tikcets_listview_all);
        unhandledList = (ListView) unhandledView.findViewById(R.id.buyercenter_tikcets_listview_unresovle);
        cancelList = (ListView) cancelView.findViewById(R.id.buyercenter_tikcets_listview_cancle);

        allTicketsRefresh.setOnRefreshListener(this);
        allTicketsRefresh.setOnLoadListener(this);

        undeliverRefresh.setOnRefreshListener(this);
        undeliverRefresh.setOnLoadListener(this);

        ungivenRefresh.setOnRefreshListener(this);
        ungivenRefresh.setOnLoadListener(this);

        unhandledRefresh.setOnRefreshListener(this);
        unhandledRefresh.setOnLoadListener(this);

        cancelRefresh.setOnRefreshListener(this);
        cancelRefresh.setOnLoadListener(this);

        styleRefreshLayout(allTicketsRefresh);
        styleRefreshLayout(undeliverRefresh);
        styleRefreshLayout(ungivenRefresh);
        styleRefreshLayout(unhandledRefresh);
        styleRefreshLayout(cancelRefresh);

    }

    private void styleRefreshLayout(MySwipeRefreshLayout refresh) {
        refresh.setColorSchemeColors(
                getResources().getColor(R.color.themecolor),
                getResources().getColor(R.color.aliceblue),
                getResources().getColor(R.color.yellow),
                getResources().getColor(R.color.themecolor));
    }

    private void bindPullRefresh(final PullToRefreshListView listView) {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = formatTimestamp(SignUtil.currentTimestamp());
                // 更新lastUpdateLabel
                listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + label);
                if(tabState.isAll){
                    loadTickets(0, 1);
                }else if(tabState.isUnhandled){
                    loadTickets(0, 2);
                }else if(tabState.isUndeliver){
                    loadTickets(0, 4);
                }else if(tabState.isUngiven){
                    loadTickets(0, 5);
                }else{
                    loadTickets(0, 3);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageOffset = pageOffset +20;
                Log.i("MSG", "count"+pageOffset);
                if(tabState.isAll){
                    loadTickets(pageOffset, 1);
                }else if(tabState.isUnhandled){
                    loadTickets(pageOffset, 2);
                }else if(tabState.isUndeliver){
                    loadTickets(pageOffset, 4);
                }else if(tabState.isUngiven){
                    loadTickets(pageOffset, 5);
                }else{
                    loadTickets(pageOffset, 3);
                }
            }
        });
    }


    public  String formatTimestamp(String timestamp) {
        long unixSeconds = Long.parseLong(timestamp);
        Date date = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(date);
    }
    /**
     * 按过滤条件分页加载卖家订单列表
     */
    public void loadTickets(final int start, int filterId) {
        String timestamp = SignUtil.currentTimestamp();

        RequestParams params = new RequestParams(new String[] { "user_id",
                PrefsHelper.getString2(this,  "User_Id"), "timestamp", timestamp });
        params.addParams(new String[] { "user_id", PrefsHelper.getString2(this,  "User_Id"),"city_id", PrefsHelper.getString2(this, "cityId"),
                "is_seller", "1", "token", PrefsHelper.getToken(this), " filter", filterId+"","keywords",keyword,
                "start", start+"", "count", "20" });

        com.lidroid.xutils.http.RequestParams request = params.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, request,
                apiInfo.getGETSELLERBOTTOMLIST(),new AccountService.SuccessListener() {

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {

                        String result = (String) response.result;
                        Log.i("MSG", "MyOA" + result);

                        if (!result.isEmpty()) {
                            if (start == 0) {
                                if(tabState.isAll){
                                    if(allTicketsRefresh.isComplete()){
                                        allTicketsRefresh.resetLoadState();
                                    }
                                }else if(tabState.isUnhandled){
                                    if(unhandledRefresh.isComplete()){
                                        unhandledRefresh.resetLoadState();
                                    }
                                }else if(tabState.isUndeliver){
                                    if(undeliverRefresh.isComplete()){
                                        undeliverRefresh.resetLoadState();
                                    }
                                }else if(tabState.isUngiven){
                                    if(ungivenRefresh.isComplete()){
                                        ungivenRefresh.resetLoadState();
                                    }
                                }else{
                                    if(cancelRefresh.isComplete()){
                                        cancelRefresh.resetLoadState();
                                    }
                                }

                                pageOffset = 0;
                                tickets.clear();
                                resetTicketAdapter();
                            }
                            parseTickets(result, start);
                        }
                    }
                }, new AccountService.ErrorListener() {

                    @Override
                    public void onFaile(String result) {
                        stopRefreshing();
                    }
                }, this);
    }

    private void stopRefreshing() {
        if (allTicketsRefresh.isRefreshing()) {
            allTicketsRefresh.setRefreshing(false);
        }
        if (allTicketsRefresh.isLoading()) {
            allTicketsRefresh.setLoading(false);
        }
        if (undeliverRefresh.isRefreshing()) {
            undeliverRefresh.setRefreshing(false);
        }
        if (undeliverRefresh.isLoading()) {
            undeliverRefresh.setLoading(false);
        }

        if (ungivenRefresh.isRefreshing()) {
            ungivenRefresh.setRefreshing(false);
        }
        if (ungivenRefresh.isLoading()) {
            ungivenRefresh.setLoading(false);
        }
        if (unhandledRefresh.isRefreshing()) {
            unhandledRefresh.setRefreshing(false);
        }
        if (unhandledRefresh.isLoading()) {
            unhandledRefresh.setLoading(false);
        }
        if (cancelRefresh.isLoading()) {
            cancelRefresh.setLoading(false);
        }
        if (cancelRefresh.isRefreshing()) {
            cancelRefresh.setRefreshing(false);
        }
    }
    /**
     * 解析订单列表数据并显示
     */

    protected void parseTickets(String result, final int start) {

        Log.d("MSG", "parseJsonOfBottomList" + result);

        // 解析以BottomListModelOfSell.class为实体类的json数据
        ticketData = new Gson().fromJson(result, BottomListModelOfSell.class);

        // 取出集合
        ArrayList<BottomListModelOfSell.TicketStateModel> list = ticketData.list;

        if (list != null) {
            if (list.size() <= 0) {
                if (start > 0) {
                    showLoadFinished();
                } else {
                    Log.d("MSG", "setEmptyAdaper");
                    showEmptyList();
                }
            }
        } else {
            showEmptyList();
        }

        if (list != null && list.size() != 0) {

            if (start <= 0) {
                if (list.size() < 20) {
                    showLoadFinished();
                    tickets.addAll(list);
                } else
                    tickets.addAll(list);
            } else {
                tickets.addAll(list);
            }
            loadConversations();
            if (ticketAdapter == null) {
                ticketAdapter = new TicketAdapter();
                attachTicketAdapter();
            } else {
                ticketAdapter.notifyDataSetChanged();
            }
            bindItemClick(allTicketsList);
            bindItemClick(undeliverList);
            bindItemClick(ungivenList);
            bindItemClick(unhandledList);
            bindItemClick(cancelList);

            tabStrip.setVisibility(View.VISIBLE);
        }
        stopRefreshing();
    }

    private void resetTicketAdapter() {
        if (ticketAdapter != null) {
            ticketAdapter.notifyDataSetChanged();
            ticketAdapter = null;
        }
    }

    private void showEmptyList() {
        if (tabState.isAll) {
            allTicketsList.setAdapter(emptyAdapter);
        } else if (tabState.isUnhandled) {
            unhandledList.setAdapter(emptyAdapter);
        } else if (tabState.isUndeliver) {
            undeliverList.setAdapter(emptyAdapter);
        }else if(tabState.isUngiven){
            ungivenList.setAdapter(emptyAdapter);
        } else {
            cancelList.setAdapter(emptyAdapter);
        }
    }

    private void bindItemClick(ListView listView) {

        if (!listView.hasOnClickListeners()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Log.i("MSG", "currentpos" + position);
                    if (position < tickets.size()) {
                        openOrderDetail(position);
                    }
                }
            });
        }
    }
    /**
     * 给当前页面的listview设置订单适配器
     */

    private void attachTicketAdapter() {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        if (tabState.isAll) {
            allTicketsList.setAdapter(ticketAdapter);
            allTicketsList.setAnimation(a);
        } else if (tabState.isUnhandled) {
            unhandledList.setAdapter(ticketAdapter);
            unhandledList.setAnimation(a);
        } else if (tabState.isUndeliver) {
            undeliverList.setAdapter(ticketAdapter);
            undeliverList.setAnimation(a);
            Log.d("MSG","state"+tabState.isUndeliver);
        }else if(tabState.isUngiven){
            ungivenList.setAdapter(ticketAdapter);
            ungivenList.setAnimation(a);

        }else {
            cancelList.setAdapter(ticketAdapter);
            cancelList.setAnimation(a);
        }
    }

    //返回加载完所有数据的布局
    private void showLoadFinished(){
        View footer = View.inflate(this, R.layout.complate_footview, null);
        if (tabState.isAll) {
            allTicketsRefresh.setOnLoadComplate(footer);
        } else if (tabState.isUnhandled) {
            unhandledRefresh.setOnLoadComplate(footer);
        } else if (tabState.isUndeliver) {
            undeliverRefresh.setOnLoadComplate(footer);
        }else if(tabState.isUngiven){
            ungivenRefresh.setOnLoadComplate(footer);
        } else {
            cancelRefresh.setOnLoadComplate(footer);
        }
    }


    private class TicketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return getTicket(position);
        }

        public BottomListModelOfSell.TicketStateModel getTicket(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup root) {
            TicketViewHolder holder = null;

            if (convertView == null) {
                convertView = View.inflate(PublishOA.this, R.layout.item_seller_list_card_buyer_center, null);
                // 初始化各个属性，否则setText的时候会报空指针异常
                holder = new TicketViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.sell_tv_title);
                holder.selectedPrice = (TextView) convertView.findViewById(R.id.sell_ticket_sel_price);
                holder.noticePrice = (TextView) convertView.findViewById(R.id.sell_ticket_natice_price);
                holder.stateText = (TextView) convertView.findViewById(R.id.grab_ticket_right_state);
                holder.dateText = (TextView) convertView.findViewById(R.id.sell_canlender_data);
                holder.totalPrice = (TextView) convertView.findViewById(R.id.sell_tv_totalprice);
                holder.venueText = (TextView) convertView.findViewById(R.id.tv_loveposition);
                holder.noticePriceAlt = (TextView) convertView.findViewById(R.id.sell_ticket_natice_price);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.buyer_center_iv_face);
                holder.orderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
                convertView.setTag(holder);
            } else {
                holder = (TicketViewHolder) convertView.getTag();
            }
            // 初始化各个属性，否则滑动的时候会出现文字重复得情况
            holder.dateText.setText("");
            holder.totalPrice.setText("");

            holder.stateText.setTextColor(Color.parseColor("#ff6633"));
            // 当前条目的数据
            BottomListModelOfSell.TicketStateModel currentItem = getTicket(position);

            // 多场接口的演出名字解析
            String performenceName = currentItem.name;
            holder.title.setText(performenceName);

            // 已选票的单价与数量
            String ticketPrice = currentItem.getUnit_price();
            String totalPrice = currentItem.getTotal_price();
            String noticePrice = currentItem.getOriginal_price();
            String tvTicketsNumber = currentItem.getQuantity();
            String secionName = currentItem.getPrice_name();

            if (!TextUtils.isEmpty(secionName)) {

                holder.selectedPrice.setText(secionName + " x" + tvTicketsNumber
                        + "张");

            } else {
                holder.selectedPrice.setText(
                        formatPrice(ticketPrice) +" x"+ tvTicketsNumber + "张");
            }
            //总价的格式化
            if(!TextUtils.isEmpty(totalPrice)){
                holder.totalPrice.setText("¥" + formatPrice(totalPrice));
            }
            TextUtils.isEmpty(noticePrice);
            TextUtils.isEmpty(tvTicketsNumber);
            String timestamp = currentItem.getStart_time();
            // 转换接口的时间搓格式（yyyy-MM-dd-HH:mm）
            String dateNow = formatDateShort(timestamp);
            // 将时间按“-”分隔存入数组
            if (!TextUtils.isEmpty(dateNow)) {
                String[] time = dateNow.split("-");

                String week = CommonHelper.getWeekdayOfDateString(dateNow);
                String alldate = formatTimestamp(timestamp) ;
                // 判断是否为当天或者是明天
                if (CommonHelper.isToday(alldate)) {
                    week = "今天";
                } else if (CommonHelper.isTomorrow(alldate)) {
                    week = "明天";
                }
                // 时间的格式化
                holder.dateText.setText(
                        time[0]+"年" + time[1] + "月" + time[2] + "日"
                                + " " + week + " " + time[3]);
            }

            // 订单演出条目的图片的异步请求
            String urlCover = "https://api.ticket.example/event/cover.json?event_code="
                    + SignUtils.encode(currentItem.getEvent_id()) + "&platform="
                    + 2;


            loadCover(urlCover, holder.coverImage, false, 0,
                    Priority.NORMAL);

            // 场馆的填入
            String place = currentItem.getVenue_name();
            holder.venueText.setText(place);

            String currentStatus = currentItem.getStatus_str();

            if(currentStatus.equals("未发货")){
                holder.stateText.setTextColor(getResources().getColor(R.color.themecolor));
                currentStatus = "待发货";
            }else if(currentStatus.equals("现场取")){
                holder.stateText.setTextColor(getResources().getColor(R.color.themecolor));
                currentStatus = "待给票";
            }else if(currentStatus.equals("已完成")){
                holder.stateText.setTextColor(getResources().getColor(R.color.state_text_cancle));
            }else if(currentStatus.equals("已取消")){
                holder.stateText.setTextColor(getResources().getColor(R.color.state_text_cancle));
            }else if(currentStatus.equals("待支付")){
                holder.stateText.setTextColor(getResources().getColor(R.color.themecolor));
            }else if(currentStatus.equals("已发货")){
                holder.stateText.setTextColor(getResources().getColor(R.color.themecolor));
            }else if(currentStatus.equals("已收货")){
                holder.stateText.setTextColor(getResources().getColor(R.color.state_text_cancle));
            }else if(currentStatus.equals("待入库")||currentStatus.equals("待出库")){
                holder.stateText.setTextColor(getResources().getColor(R.color.themecolor));
            }else if(currentStatus.equals("待取票")){
                currentStatus = "待取票";
                holder.stateText.setTextColor(getResources().getColor(R.color.themecolor));
            }else{
                holder.stateText.setTextColor(getResources().getColor(R.color.themecolor));
            }
            holder.stateText.setText(currentStatus);

            //添加订单号
            if(!TextUtils.isEmpty(currentItem.getOrder_number())){
                holder.orderNumber.setText("订单编号: ¥" +currentItem.getOrder_number());
            }
            holder.stateText.setText(currentStatus);
            return convertView;
        }

    }

    class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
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

    }

    class TicketViewHolder {
        TextView title;
        TextView selectedPrice;
        TextView noticePrice;
        TextView stateText;
        TextView dateText;
        TextView totalPrice;
        TextView venueText;
        TextView noticePriceAlt;
        TextView orderNumber;
        TextView spareText;
        TextView extraText;
        TextView otherText;
        ImageView coverImage;

    }

    /**
     * 加载图片，通用
     *
     *
     */
    private void loadCover(String str, final ImageView iv, boolean cut,
                           int margin, Priority priority) {
        if (cut) {
            Glide.with(this)
                    .load(str)
                    .apply(new RequestOptions()
                            .priority(priority)
                            .transform(
                                    new RoundedCornersTransformation(this, margin))
                            .placeholder(R.drawable.vertical_buyer_default_img))
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(iv);
        } else {
            Glide.with(this)
                    .load(str)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.vertical_buyer_default_img))
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(iv);
        }

    }

    private class EmptyViewAdapter extends BaseAdapter {
        public EmptyViewAdapter() {
        }

        @Override
        public int getCount() {
            return emptyViews.size();
        }

        public View getEmptyView(int index) {
            return emptyViews.get(index);
        }

        @Override
        public Object getItem(int pos) {
            return getEmptyView(pos);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            emptyViews.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return emptyViews.get(position);
        }

    }

    /**
     * 日期格式化
     *
     */
    private String formatDateShort(String unixTimestamp) {
        long unixSeconds = Long.parseLong(unixTimestamp);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm");

        Date date = new Date(unixSeconds * 1000L); // *1000 is to convert
        // seconds to milliseconds
        return dateFormat.format(date);
    }

    /**
     * 价格格式化
     *
     */
    public String formatPrice(String price) {
        Double price1 = Double.parseDouble(price);
        DecimalFormat myformat = new DecimalFormat("#.##");
        return myformat.format(price1);
    }

    @Override
    public void onPageSelected(int selectpage) {
        selectTab(selectpage);

    }

    /**
     * 切换到指定标签页，显示刷新状态并延迟加载对应数据
     */
    public void selectTab(final int tab) {
        if(tab == 0) {
            if(!allTicketsRefresh.isRefreshing()) {
                allTicketsRefresh.setRefreshing(true);
            }
        } else if(tab == 1) {
            if(!undeliverRefresh.isRefreshing()) {
                undeliverRefresh.setRefreshing(true);
            }
        } else if(tab == 2) {
            if(!ungivenRefresh.isRefreshing()) {
                ungivenRefresh.setRefreshing(true);
            }
        } else if(tab == 3) {
            if(!unhandledRefresh.isRefreshing()) {
                unhandledRefresh.setRefreshing(true);
            }
        } else {
            if(!cancelRefresh.isRefreshing()) {
                cancelRefresh.setRefreshing(true);
            }
        }
        viewPager.postDelayed(new Runnable() {
            public void run() {
                if(tab == 0) {
                    tabState.isAll = true;
                    tabState.isUnhandled = false;
                    tabState.isCancelled = false;
                    tabState.isUndeliver = false;
                    tabState.isUngiven = false;
                    loadTickets(0, 1);
                } else if(tab ==1) {
                    tabState.isAll = false;
                    tabState.isUndeliver = true;
                    tabState.isUngiven  = false;
                    tabState.isUnhandled = false;
                    tabState.isCancelled = false;
                    loadTickets(0, 4);
                } else if(tab==2){
                    tabState.isAll = false;
                    tabState.isUndeliver = false;
                    tabState.isUngiven  = true;
                    tabState.isUnhandled = false;
                    tabState.isCancelled = false;
                    loadTickets(0, 5);
                } else if(tab==3){
                    tabState.isAll = false;
                    tabState.isUndeliver = false;
                    tabState.isUngiven  = false;
                    tabState.isUnhandled = true;
                    tabState.isCancelled = false;
                    loadTickets(0, 2);
                } else {
                    tabState.isAll = false;
                    tabState.isUndeliver = false;
                    tabState.isUngiven  = false;
                    tabState.isUnhandled = false;
                    tabState.isCancelled = true;
                    loadTickets(0, 3);
                }
            }
        }, 360);

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
    /**
     * 返回当前是否是主线程的标记
     *
     * @return：True是主线程，false不是主线程
     */
    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    protected void openOrderDetail(int position) {
        /**
         * 进入卖出的票的详情页
         */
        Intent intent = new Intent(this, NewOrderPager.class);

        if(tickets!=null){
            String status_str = tickets.get(position).getStatus_str();
            BottomListModelOfSell.TicketStateModel ticket = tickets.get(position);
            OrderStateInfo stateInfo = new OrderStateInfo();

            stateInfo.setCreatedTime(ticket.getCreated_at());
            stateInfo.setDelivered_str(ticket.getDelivered());
            stateInfo.setDelivery_str(ticket.getDelivery());

            stateInfo.setPaid_str(ticket.getPaid());
            stateInfo.setReceiving_str(ticket.getReceiving());
            stateInfo.setServerTime(ticketData.getServer_time());
            stateInfo.setStatus_font(ticket.getStatus_str());
            stateInfo.setStatus_str(ticket.getStatus());

            OrderStatusFormatter formatter  = new OrderStatusFormatter();
            String keyStatus = formatter.getStatusText(stateInfo);

            Log.d("MSG","status Key "+keyStatus);
            //状态字符串
            intent.putExtra("status_str",keyStatus);
            intent.putExtra("event_id", tickets.get(position).getEvent_id());
            intent.putExtra("session_id", tickets.get(position).getSession_id());
            intent.putExtra("status", stateInfo.getStatus_str());
            intent.putExtra("title", tickets.get(position).getName());
            intent.putExtra("venue", tickets.get(position).getVenue_name());
            intent.putExtra("order_id", tickets.get(position).getId());
            intent.putExtra("startTime", tickets.get(position).getStart_time());
            intent.putExtra("post_user_id", tickets.get(position).getUser_id());
            intent.putExtra("lantitude",tickets.get(position).getLatitude());
            intent.putExtra("longitude",tickets.get(position).getLongitude());

        }
        startActivity(intent);
    }



    @Override
    protected void onResume() {

        super.onResume();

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

    }


    /**
     * 加载会话列表信息
     *
     */
    public void loadConversations() {

        if (unreadCounts != null) {
            if (unreadCounts.size() > 0) {
                unreadCounts.clear();
            }
        }

        if (receivedTimes != null) {
            if (receivedTimes.size() > 0) {
                receivedTimes.clear();
            }
        }

        boolean result = RongIM.getInstance() != null;
        if (result) {
            boolean success = RongIM.getInstance().getRongIMClient() != null;
            if (success) {
                conversations = RongIM.getInstance().getRongIMClient()
                        .getConversationList();

                if (conversations != null) {
                    for (int i = 0; i < conversations.size(); i++) {
                        Conversation info = conversations.get(i);
                        unreadCounts.put(
                                info.getSenderUserId(),
                                info.getUnreadMessageCount() + "");
                        receivedTimes.put(info.getSenderUserId(),
                                info.getReceivedTime() + "");
                        Log.d("MSG",
                                "ronginfo" + info.getSenderUserId()
                                        + info.getSenderUserName()
                                        + info.getUnreadMessageCount());
                    }
                }
            }
        }

    }
    /**
     * 初始化空数据布局
     */
    public void initEmptyView() {
        emptyViews = new ArrayList<View>();
        emptyView = View.inflate(this, R.layout.emptyticketview, null);
        TextView tips = (TextView) emptyView.findViewById(R.id.title_of_empty);
        tips.setText("暂无订单哦");
        emptyViews.add(emptyView);
    }
}
