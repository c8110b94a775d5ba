/*
 * Lists the user's published ticket listings in a pull-to-refresh list, 20 items per page, with
 * keyword search, a share board and a tap-through to detail screens. Every load goes through
 * requestOrders, whose response passes to onOrdersResponse and then showOrders. A refresh request
 * clears orderList first so the new page replaces the list; other requests append to it.
 * pageOffset, hasMore, keyword and isEmpty are shared by the pull listeners, the search watcher
 * and the response handler. Together they decide which offset is requested next and whether the
 * list adapter has to be rebuilt.
 */
package com.zallavia.client.processactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ParseException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.zallavia.client.R;
import com.zallavia.client.adapter.ManagerListAdapter;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.base.ShareHelper;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyPublishOrderForOA extends BaseBackActvity {

    /**
     * Number of items requested each time; pageOffset moves in steps of this size, such as 0, 20,
     * 40.
     */
    private static final int PAGE_SIZE = 20;
    //通知文本
    private TextView empty_text;
    //列表项
    private ArrayList<BottomListModel.ItemInfo> orderList;
    //列表
    private PullToRefreshListView orderPullToRefresh;
    //订单内容
    private BottomListModel orderModel;
    //列表默认项
    private EmptyViewAdapter adapter;
    private ManagerListAdapter managerListAdapter;
    //视图
    private ArrayList<View> emptyViews;
    //空界面标志
    private boolean isEmpty;
    //搜索
    private ClearEditText ed_serchtext;

    //判断是否有数据
    protected boolean hasMore = true;
    /**
     * Start index sent as "start" with the next request.
     */
    private int pageOffset = 0;

    //分享
    public ShareHelper share = null;

    //API
    private ApiInfo apiInfo = ApiInfo.getInstance();
    /**
     * Sent as "keywords" with every request; the search watcher keeps it up to date.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publishorderpager);
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        //adapter
        adapter = new EmptyViewAdapter();
        //设置列表
        this.orderPullToRefresh = findViewById(R.id.publishorder_rflist);
        //通知文本
        empty_text = findViewById(R.id.tv_noTickets);
        //搜索框
        ed_serchtext = findViewById(R.id.publishorder_serchText);
        ed_serchtext.setCursorVisible(false);
        // The cursor stays hidden until the field is tapped.
        ed_serchtext.setOnClickListener(this::onSearchClick);//点击后显示光标

        //分享
        share = new ShareHelper(this);
        ((ImageButton) findViewById(R.id.publishoa_btn_share)).setOnClickListener(this::onShareClick);//分享

        ((RelativeLayout) findViewById(R.id.publishorderpager_rl)).setOnClickListener(MyPublishOrderForOA.this::hideLoadProgress);
        //---------------------------------------列表数据-----------------------------------//
        //请求列表数据
        requestOrders(pageOffset, PAGE_SIZE, false);

        // This proxy covers only the start (pull-down) side; the next block sets the labels for
        // the end (pull-up) side.
        ILoadingLayout proxy = orderPullToRefresh.getLoadingLayoutProxy(true, false);
        proxy.setPullLabel("下拉刷新");//下拉刷新
        proxy.setRefreshingLabel("正在载入...");//加载中
        proxy.setReleaseLabel("放开刷新");//释放加载内容

        //添加上拉文字
        ILoadingLayout proxy1 = orderPullToRefresh.getLoadingLayoutProxy(false, true);
        proxy1.setPullLabel("加载更多");//上拉加载
        proxy1.setRefreshingLabel("正在载入...");//加载中
        proxy1.setReleaseLabel("放开刷新...");//释放加载内容


        // 设置下拉刷新监听
        orderPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 更新刷新界面的文本
                String timeStamp = SignUtil.currentTimestamp();
                String updateTime = formatTimestamp(timeStamp);
                orderPullToRefresh.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + updateTime);
                // A pull-down restarts paging from offset 0 with refresh true, so the response
                // replaces the list instead of extending it.
                hasMore = true;
                pageOffset = 0;
                requestOrders(pageOffset, PAGE_SIZE, true);
                Log.d("MSG", "count" + pageOffset);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    // Moves forward one page before the request; for example, from 20 to 40 on the
                    // second pull-up.
                    pageOffset = pageOffset + PAGE_SIZE;
                    requestOrders(pageOffset, PAGE_SIZE, false);
                    Log.d("MSG", "count" + pageOffset);
                } else {
                    Log.d("MSG", "iscomplete");
                    // Nothing is requested here, so the refreshing state must be ended by hand;
                    // post runs the call later on the view's message queue.
                    orderPullToRefresh.post(orderPullToRefresh::onRefreshComplete);
                    hasMore = false;
                    Log.d("MSG", "count" + pageOffset);
                }
            }
        });
        orderPullToRefresh.setOnItemClickListener((parent, view, position, id) -> MyPublishOrderForOA.this.onItemClick(parent, view, position, id));

        initEmptyView();//初始化空视图
        setupSearch();
    }

    private void onSearchClick(View v) {
        ed_serchtext.setCursorVisible(true);
    }

    private void onShareClick(View v) {
        Log.i("MSG", "click");
        share.getShareContent().setDescription("我的票仓微站，买票100%安全有保障，还送优惠券。");
        share.getShareContent().setTitle("票仓,粉丝买票卖票必备工具");
        // The shared address is built from the user code stored in preferences.
        share.getShareContent().setUrl("http://m.ticketshop.example/store/" + PrefsHelper.getString2(this, "user_code") + "/");

        // The cast requires this drawable to be a BitmapDrawable; its bitmap becomes the share
        // thumbnail.
        Bitmap bitmap = ((BitmapDrawable) (getResources().getDrawable(R.drawable.yplogo))).getBitmap();
        share.getShareContent().setThumb(new UMImage(this, bitmap));
        share.showShareBoard();
    }

    private void hideLoadProgress(View v) {
        finish();
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // The list reports positions one higher than the orderList index, so position 1 opens
        // orderList.get(0).
        openOrderDetail(position - 1);
    }

    private void openOrderDetail(int position) {
        BottomListModel.ItemInfo itemInfo = orderList.get(position);
        Intent intent;
        // A listing with exactly one session opens the single-detail screen with its name as the
        // title. Any other session_count, null included, opens the multi-session screen.
        if ("1".equals(itemInfo.session_count)) {
            intent = new Intent(MyPublishOrderForOA.this, BuyTicketSingleDetail.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Date", itemInfo);
            intent.putExtras(bundle);
            intent.putExtra("mytitle", itemInfo.name);
        } else {
            intent = new Intent(MyPublishOrderForOA.this, BuyTicketGetDetailCount.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Date", itemInfo);
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void jumpToSellTicket(View view) {
        Intent intent = new Intent(this, BuyTicketSerchTicket.class);
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    protected void requestOrders(int start, int count, boolean refresh) {
        String timestamp = SignUtil.currentTimestamp();
        // The constructor adds user_id and timestamp; addParams then passes user_id again together
        // with the token, city, paging and keyword values.
        RequestParams requestParams = new RequestParams("user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp);
        requestParams.addParams("user_id", PrefsHelper.getString2(this, "User_Id"),
                "token", PrefsHelper.getToken(this),
                "city_id", PrefsHelper.getString2(this, "cityId"),
                "start", start + "",
                "count", count + "",
                "keywords", keyword);

        com.lidroid.xutils.http.RequestParams postParams = requestParams.getParams();

        // Posts to the publish-order endpoint. On success the response and the refresh flag go to
        // onOrdersResponse; on failure the only action is ending the refresh indicator.
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, postParams, apiInfo.getPublishOrder(), response -> {
            MyPublishOrderForOA.this.onOrdersResponse(refresh, response);
        }, error -> onRequestError(error), this);

    }


    private void onOrdersResponse(boolean isRefresh, ResponseInfo response) {
        String str = (String) response.result;
        Log.d("MSG", "MSG" + str);
        // Dropping the old list makes showOrders take the response list as the new orderList and
        // rebuild the adapter.
        if (isRefresh) {
            orderList = null;
            Log.d("MSG", "MSG null");
        }
        // An empty body leaves the list as it is but still ends the refresh indicator below.
        if (!TextUtils.isEmpty(str))
            showOrders(str);
        orderPullToRefresh.onRefreshComplete();
    }

    private void onRequestError(String error) {
        orderPullToRefresh.onRefreshComplete();
    }


    //解析json数据
    protected void showOrders(String json) {
        try {
            Gson gson = new Gson();
            // A body that does not parse is ignored.
            orderModel = gson.fromJson(json, BottomListModel.class);
        } catch (Exception e) {
            System.out.println(" parse error" + e.toString());
            return;
        }

        // The page just received; orderList either becomes this list or grows by it.
        ArrayList<BottomListModel.ItemInfo> splice_list = orderModel.list;
        if (orderList == null) {
            orderList = orderModel.list;
            // Forces the code below to build a new adapter around the new list object.
            managerListAdapter = null;
        } else {
            orderList.addAll(splice_list);
        }

        // An empty page ends paging by clearing hasMore and leaves what is already shown
        // unchanged.
        if (orderList != null && splice_list.size() != 0) {
            // The current adapter already wraps orderList, so an append only needs a notify. After
            // the placeholder was shown, a new adapter has to replace EmptyViewAdapter.
            if (managerListAdapter != null && !isEmpty) {//listview 已经加载过
                managerListAdapter.notifyDataSetChanged();
            } else {//第一次加载，设置适配器
                managerListAdapter = new ManagerListAdapter(this, orderList);
                orderPullToRefresh.setAdapter(managerListAdapter);
                isEmpty = false;
            }
            if (managerListAdapter != null) {
                // The listener is set again after each load. Edit opens the detail for that index;
                // delete removes the item only from the local list and redraws.
                managerListAdapter.setListener(new ManagerListAdapter.ItemActionListener() {
                    @Override
                    public void onEdit(View view, int position) {
                        openOrderDetail(position);
                    }

                    @Override
                    public void onDelete(View view, int position) {
                        orderList.remove(position);
                        managerListAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            hasMore = false;
        }

        // 空界面处理
        if (orderList == null || orderList.size() <= 0) {
            // When there are no items at all, the single placeholder view is shown instead of the
            // list.
            orderPullToRefresh.setAdapter(adapter);
            isEmpty = true;
        } else {
            empty_text.setVisibility(View.INVISIBLE);
        }
    }

    //获取星期
    private String getWeekday(String date) {
        String Week = null;
        String pattern = "yyyy-MM-dd";
        // Only the leading yyyy-MM-dd of the text is parsed, and the rest is ignored, so
        // formatTimestamp output such as year-month-day-hour:minute is accepted. If parsing fails,
        // the calendar keeps the current time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar instance = Calendar.getInstance();
        try {
            instance.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        // Calendar numbers the days from 1 (Sunday) to 7 (Saturday); each check maps one of those
        // numbers to its weekday label.
        if (instance.get(Calendar.DAY_OF_WEEK) == 1) {
            Week = "周日";
        }
        if (instance.get(Calendar.DAY_OF_WEEK) == 2) {
            Week = "周一";
        }
        if (instance.get(Calendar.DAY_OF_WEEK) == 3) {
            Week = "周二";
        }
        if (instance.get(Calendar.DAY_OF_WEEK) == 4) {
            Week = "周三";
        }
        if (instance.get(Calendar.DAY_OF_WEEK) == 5) {
            Week = "周四";
        }

        if (instance.get(Calendar.DAY_OF_WEEK) == 6) {
            Week = "周五";
        }
        if (instance.get(Calendar.DAY_OF_WEEK) == 7) {
            Week = "周六";
        }
        return Week;
    }

    //时间戳
    private String formatTimestamp(String timestamp) {

        // The value is whole seconds as decimal text, and multiplying by 1000 gives the
        // milliseconds Date expects. Splitting the result on "-" gives four parts: year, month,
        // day and HH:mm.
        long l = Long.parseLong(timestamp);
        Date date = new Date(l * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
        String time = simpleDateFormat.format(date);
        return time;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.i("MSG", "onresume");
        // Stores in preferences which pager is current whenever this screen comes to the front.
        PrefsHelper.putString2(this, "ViewPagerName", "SellTicketPager");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to this screen, the first page is reloaded with refresh true, so changes made
        // elsewhere replace the old list.
        empty_text.setVisibility(View.INVISIBLE);//文字不可见
        pageOffset = 0;
        PrefsHelper.putString2(this, "ViewPagerName", "SellTicketPager");
        requestOrders(pageOffset, PAGE_SIZE, true);
        Log.i("MSG", "onrestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void setupSearch() {
        ed_serchtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Every text change sends a new refresh request. A non-empty keyword restarts at
                // offset 0; clearing the text reloads at the current pageOffset.
                String str = cs.toString().trim();
                keyword = cs.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    pageOffset = 0;
                    requestOrders(pageOffset, PAGE_SIZE, true);
                } else {
                    requestOrders(pageOffset, PAGE_SIZE, true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    protected void bindEditorAction(EditText editText, boolean onlyEnter) {
        editText.setOnEditorActionListener((v, actionId, event) -> MyPublishOrderForOA.this.onEditorAction(onlyEnter, v, actionId, event));
    }

    private boolean onEditorAction(boolean onlyEnter, TextView v, int actionId, KeyEvent event) {
        // Enter hides the soft keyboard whatever the value of onlyEnter.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // With onlyEnter set, Enter returns true and so counts as handled; every other case
        // returns false, which leaves the default handling in place.
        if (onlyEnter) {
            assert event != null;
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
            return false;
        }
        return false;

    }

    public void initEmptyView() {
        // The list holds exactly one view, so EmptyViewAdapter reports a count of one.
        emptyViews = new ArrayList<View>();
        View emptyView = View.inflate(this, R.layout.emptyticketview, null);
        TextView tv = (TextView) emptyView.findViewById(R.id.title_of_empty);
        tv.setText("还没有在卖的票哦!");
        emptyViews.add(emptyView);

    }

    private class EmptyViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return emptyViews.size();
        }

        @Override
        public Object getItem(int position) {
            return getEmptyView(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public View getEmptyView(int position) {
            return emptyViews.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The listener does nothing, but it makes the placeholder clickable so the view itself
            // takes the tap.
            emptyViews.get(position).setOnClickListener(this::onEmptyClick);
            return emptyViews.get(position);
        }

        // 空视图的点击不做处理
        private void onEmptyClick(View v) {
        }

    }

    /**
     * Turns orderList items into publishpager_item rows, reusing each row's OrderViewHolder so the
     * child views are not looked up again.
     */
    private class OrderListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getItemInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public BottomListModel.ItemInfo getItemInfo(int position) {
            return orderList.get(position);
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            OrderViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(MyPublishOrderForOA.this, R.layout.publishpager_item, null);
                holder = new OrderViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.sell_tv_lovetext_new);
                holder.venueText = (TextView) convertView.findViewById(R.id.sell_tv_loveposition_oa_new);
                holder.priceText = (TextView) convertView.findViewById(R.id.sell_tv_pricemin_oa_new);
                holder.sessionText = (TextView) convertView.findViewById(R.id.sell_tv_sessioncount_oa_new);
                holder.dateText = (TextView) convertView.findViewById(R.id.canlender_data);
                holder.weekText = (TextView) convertView.findViewById(R.id.canlender_week);
                holder.timeText = (TextView) convertView.findViewById(R.id.canlender_time);
                convertView.setTag(holder);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
            }
            BottomListModel.ItemInfo model = getItemInfo(position);
            String event_name = model.name;//演出名称
            // The week text is cleared first because a reused row still shows the previous item's
            // value.
            holder.weekText.setText("");
            holder.nameText.setText(event_name);//演出名称
            holder.venueText.setText(model.venue_name);//		场馆名称


            //余票
            holder.priceText.setText(String.format("%s张票在售", model.number));
            //场次信息
            String session_count = model.session_count;
            // A session_count of "1" shows no session label; any other value is shown as a count,
            // so "3" is shown as 3 followed by the session unit.
            if (session_count.equals("1")) {
                holder.sessionText.setText("");
            } else {
                holder.sessionText.setText(String.format("%s场", model.session_count));
            }

            String start_time = model.getStart_time();
            String timestamp = formatTimestamp(start_time);
            // Splitting the formatted text on "-" gives [year, month, day, HH:mm]; month and day
            // fill dateText and the last part fills timeText.
            String[] time = timestamp.split("-");
            TextView canlender_datatext = (TextView) findViewById(R.id.canlender_data);
            TextView canlender_weektext = (TextView) findViewById(R.id.canlender_week);
            TextView canlender_timetext = (TextView) findViewById(R.id.canlender_time);
            // getWeekday reads only the leading date part of the formatted text.
            String weekday = getWeekday(timestamp);
            Log.d("MSG", "week" + weekday);
            holder.dateText.setText(String.format("%s月%s日", time[1], time[2]));
            holder.weekText.setText(weekday);
            holder.timeText.setText(time[3]);
            return convertView;
        }
    }


    //分享
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the sharing SDK so it can finish a share started from the share
        // board.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the seven child views of one list row and is stored as that row's tag.
     */
    class OrderViewHolder {
        TextView nameText;
        TextView venueText;
        TextView priceText;
        TextView sessionText;
        TextView dateText;
        TextView weekText;
        TextView timeText;
    }
}
