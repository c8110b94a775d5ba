/*
 * Shows the signed-in user's grab-ticket orders as a paged list with pull-to-refresh and
 * load-more. Every load first asks for the account balance and then for one page of the list. The
 * page reply's grab amount is compared with that balance to show or hide a recharge alert. Tapping
 * a row opens an edit fragment over the list. The back button or back key closes that fragment if
 * one is showing, and otherwise finishes the activity. pageOffset, grabTicketList and
 * showingFragment are shared by the refresh, load and fragment code paths.
 */
package com.zallavia.client.processactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.http.ResponseInfo;
import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.adapter.GrabTicketAdapter;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.fragment.GrabTicketFragment;
import com.zallavia.client.model.GrabTicketModel;
import com.zallavia.client.model.UserAccountModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.MySwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 抢票列表
 */
public class GrabTicketListActivity extends BaseBackActvity implements SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {


    /**
     * onActivityResult forwards a result to the grab fragment only when it carries this request
     * code.
     */
    public static final int REQUEST_CODE_GRAB_TICKET = 1989;
    /**
     * Only results with this result code, under REQUEST_CODE_GRAB_TICKET, reach the fragment.
     */
    public static final int RESULT_CODE_GRAB = 1; // 抢票页面结果

    private static final int DEFAULT_CODE = 0x110;
    public static final String GRAB_INFO_FROM_LIST = "GrabInfoFromList"; // 从列表携带抢票信息
    private LinearLayout rootLayout; // 根布局
    private RelativeLayout backLayout; // 返回按钮
    private RelativeLayout emptyLayout, headAlertLayout; // 空布局，提示充值
    private TextView titleTextView; // 标题
    private RelativeLayout shareLayout; // 分享布局

    private MySwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuListView listView;

    private GrabTicketAdapter adapter;

    /**
     * Sent as "count" in each list request; handleGrabListResponse also treats a first page under
     * the literal 20 as the last page.
     */
    private int pageSize = 20;
    /**
     * Sent as "start". onLoad adds pageSize to it, and onRefresh or an empty load-more page sets
     * it back to 0; a value of 0 or less marks a reply as the first page.
     */
    private int pageOffset = 0;

    private ApiInfo apiInfo = ApiInfo.getInstance();

    private GrabTicketModel grabTicketModel;
    /**
     * Backs the adapter. A first page replaces the reference with the reply's list, and later
     * pages are appended to it, so the adapter and this field share one list.
     */
    private ArrayList<GrabTicketModel.GrabTicketInfoModel> grabTicketList;
    /**
     * True while the edit fragment is shown; it decides what back does and whether the share
     * button is visible.
     */
    private boolean showingFragment = false;
    public GrabTicketFragment grabTicketFragment;
    public static final String FREE_SELECT_SESSION_FRAGMENT = "freeselectSessionFragment";
    public static final String FRAGMENT_TAG_GRAB_TICKET = "grabticket";

    /**
     * Both are kept as strings and parsed as doubles only when neither is empty; the alert and the
     * recharge amount need both.
     */
    private String grabAmount, userAccount; // 抢票金额，账户余额

    private Button actionButton;
    
    /**
    * 创建View时触发
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before loadInitialData, because requestAccountInfo and the reply
        // handlers use swipeRefreshLayout and the list views.
        super.onCreate(savedInstanceState);
        initViews();
        loadInitialData();
    }

    /**
     * 初始化View方法
     *
     */
    private void initViews() {
        // 设置布局
        setContentView(R.layout.layout_grabticket_list);
        rootLayout = (LinearLayout) findViewById(R.id.grab_ll_root);
        backLayout = (RelativeLayout) findViewById(R.id.grab_btn_back);
        titleTextView = (TextView) findViewById(R.id.tv_grab_statebartitle);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_grab_btn_share);
        listView = (SwipeMenuListView) findViewById(R.id.id_listview);
        swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        headAlertLayout = (RelativeLayout) findViewById(R.id.rl_grab_headalert); // 头部提示
        emptyLayout = (RelativeLayout) findViewById(R.id.grab_rl_empty); // 空提示

        // The activity handles both pull-to-refresh (onRefresh) and load-more (onLoad) from this
        // layout.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.themecolor),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_blue_bright));

        initEmptyView(); // 空view初始化
        initListeners(); // 监听初始化
    }

    
    /**
     * 初始化事件监听
     *
     */
    private void initListeners() {
        // The share button opens a fixed article page in URLPager, with the URL and title passed
        // as extras.
        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GrabTicketListActivity.this,
                        URLPager.class);
                intent.putExtra("URL", "https://m.ticketshop.example/article/qpgonglue/?p=2");
                intent.putExtra("title", "抢票攻略");
                startActivity(intent);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("MSG", "state" + showingFragment);

                // With the fragment open, back only closes it and the list stays; otherwise the
                // activity finishes.
                if (isShowingFragment() == false) {
                    finish();
                }
                else {
                    hideGrabFragment();
                }
            }
        });

        // 点击抢票订单
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                GrabTicketModel.GrabTicketInfoModel modelGrab = null;

                // A position equal to the list size is past the last item, so it is ignored
                // instead of calling get out of range.
                if (position != grabTicketList.size()) {
                    modelGrab = grabTicketList.get(position);
                }

                if (modelGrab != null) {
                    setShowingFragment(true); // 抢票活动标识
                    showGrabFragment(modelGrab);
                    // The title and share button change 500 ms after the fragment transaction is
                    // requested, not at once.
                    titleTextView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            titleTextView.setText("抢票编辑");
                            shareLayout.setVisibility(View.VISIBLE);
                        }
                    },500);
                }
            }
        });

    }
    
    /**
    * 实现返回键
    */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Mirrors the on-screen back button, then still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowingFragment() == false) {
                finish();
            }
            else {
                hideGrabFragment();
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
    * 触摸输入框外隐藏键盘
    */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On each ACTION_DOWN, the keyboard is hidden if the touch falls outside the focused
        // EditText, and the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Every other action goes straight to the window and falls back to onTouchEvent if the
        // window does not consume it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    
    
    /**
     * 判断是否触摸了当前焦点输入框以外的区域，是则返回true，否则false
     *
     */
    public boolean shouldHideKeyboard(View v, MotionEvent event) {
        // The bounds are in window coordinates and the checks are strict, so a touch on an edge
        // counts as outside. For example, a field with left 100 and width 200 has right 300, so a
        // touch at x = 300 hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * 充值按钮点击
     * 
     * @param view
     */
    public void onChargein(View view) {

        // If either value is missing, the deposit page still opens, with an empty "pay" extra.
        String payAmount = ""; // pay amount;

        // Passes the grab amount first and the balance second to CommonHelper.subtractToString.
        if (!TextUtils.isEmpty(grabAmount) && !TextUtils.isEmpty(userAccount)) {
            // 计算充值金额
            payAmount = CommonHelper.subtractToString(Double.parseDouble(grabAmount), Double.parseDouble(userAccount));
        }

        openDepositPage(payAmount);
    }

    /**
     * 打开充值页面
     * @param payAmount
     */
    private void openDepositPage(String payAmount) {

        // 打开充值页面
        Intent intent = new Intent(GrabTicketListActivity.this, DepositPage.class);
        // DepositPage reads the amount under the "pay" key.
        intent.putExtra("pay", payAmount);
        startActivity(intent);
    }

    /**
     * 隐藏抢票
     */
    public void hideGrabFragment() {

        // The transaction is committed only when the fragment is attached; otherwise nothing
        // changes and showingFragment keeps its value.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (grabTicketFragment != null) {
            if (grabTicketFragment.isAdded()) {
                // Removing the fragment and restoring the list title and hidden share button
                // returns the screen to list mode.
                transaction.remove(grabTicketFragment);
                transaction.commit();
                setShowingFragment(false);
                titleTextView.setText("抢票列表");
                shareLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * show grab fragment
     *
     * @param model
     */
    protected void showGrabFragment(GrabTicketModel.GrabTicketInfoModel model) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.dialoge_push_in, R.anim.dialoge_push_out);

        // Uses the session name when one is present; otherwise builds a label from start_time,
        // which is a timestamp in seconds.
        String strSessionName = null;
        if (!TextUtils.isEmpty(model.getSession_name())) {
            strSessionName = model.getSession_name();
        }
        else {
            strSessionName = model.getStart_time();

            // The formatted text has the form date_time, so splitting on "_" gives the date in
            // parts[0] and the hour and minute in parts[1]. The label becomes date, weekday, time
            // with spaces between them.
            String fomatedTime = formatSessionTime(strSessionName).toString();
            String parts[] = fomatedTime.split("_");
            // 开始时间是秒级时间戳，星期按格式化后的日期计算
            String name = getWeekdayName(parts[0]);
            strSessionName = parts[0] + " " + name + " " + parts[1];
        }

        Logger.d((Object) model.getVenue_name());

        // A new fragment is built on each tap, from the venue name, the session label, the event
        // and session ids and the whole row model.
        grabTicketFragment = GrabTicketFragment.newInstance("",
                model.getVenue_name(),
                strSessionName,
                model.getEvent_id(),
                model.getSession_id(),
                null,
                model);

        // The tag set here is the one findGrabFragmentByTag looks up when forwarding activity
        // results; the transaction is also added to the back stack.
        if (!grabTicketFragment.isAdded()) {
            transaction.replace(R.id.rl_garb_content, grabTicketFragment, FRAGMENT_TAG_GRAB_TICKET).addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * 格式化时间
     * @param time
     * @return
     */
    private CharSequence formatSessionTime(String time) {
        // Seconds are multiplied by 1000 for Date, and the result is formatted in the device's
        // default time zone; a non-numeric value throws NumberFormatException.
        long teamp = Long.parseLong(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
        return sdf.format(new Date(teamp * 1000));
    }

    /**
     * 获取星期几
     *
     * @param time
     * @return
     */
    private String getWeekdayName(String time) {

        String cellDate = time;
        String result = null;
        // If parsing fails, the calendar keeps the current time, so the weekday of today is
        // returned.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(df.parse(cellDate));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        // calendar.get(Calendar.DAY_OF_WEEK)计算得出的结果是数字，需要转换成对应的称呼
        if (calendar.get(Calendar.DAY_OF_WEEK) == 1)
            result = "周日";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 2)
            result = "周一";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 3)
            result = "周二";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 4)
            result = "周三";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 5)
            result = "周四";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 6)
            result = "周五";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 7)
            result = "周六";
        // result为对应的星期称呼
        return result;
    }


    /**
     * 初始化空view
     */
    private void initEmptyView() {

    }

    /**
     * Load first page of list
     */
    public void loadInitialData() {
        // The first load takes the same path as a refresh: balance request first, then the list
        // request at offset 0.
        requestAccountInfo();
    }

    /**
     * 将View绘制为Drawable
     *
     * @param view
     * @return
     */
    public static Drawable hideLoadProgress(View view) {
        // UNSPECIFIED specs let the view pick its own size. It is then laid out at the origin, and
        // its drawing cache bitmap is wrapped as a drawable.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpac = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpac);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        Drawable drawable = new BitmapDrawable(bitmap);
        return drawable;
    }

    // implement refresh interface method
    @Override
    public void onRefresh() {

        // Resets paging and the layout's load state, so load-more works again after the end of the
        // list was reached.
        pageOffset = 0;
        swipeRefreshLayout.resetLoadState();

        Log.d("MSG", "onRefresh");
        requestAccountInfo();
    }

    /**
     * 获取抢票列表
     *
     */
    public void requestGrabList(String startCount) {

        // Returns before any request when the "LoginBuy" preference is empty.
        if (TextUtils.isEmpty(PrefsHelper.getString2(GrabTicketListActivity.this, "LoginBuy")))  // 未登录抢票功能不实现
            return;

        String timeStamp = SignUtil.currentTimestamp();

        String[] params = {"user_id", PrefsHelper.getString2(GrabTicketListActivity.this, "User_Id"), "timestamp", timeStamp};
        RequestParams requestParams = new RequestParams(params);

        // "start" is the offset passed in and "count" is pageSize; the user id is in both arrays.
        String[] param = {"user_id", PrefsHelper.getString2(GrabTicketListActivity.this, "User_Id"), "token", PrefsHelper.getToken(GrabTicketListActivity.this), "start", startCount, "count", pageSize + ""};
        requestParams.addParams(param);
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();

        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getGRABGETLIST(), new AccountService.SuccessListener() {

            @Override
            public void onSuccess(ResponseInfo httpResponse) {
                String result = (String) httpResponse.result;
                Log.d("MSG", "result grab list" + result);

                // Both indicators are cleared before parsing, and the failure path does the same,
                // so each reply ends the spinner that started it.
                if (swipeRefreshLayout.isRefreshing()) { // 结束刷新
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (swipeRefreshLayout.isLoading()) {
                    swipeRefreshLayout.setLoading(false);
                }

                // 处理数据
                handleGrabListResponse(result);
            }
        }, new AccountService.ErrorListener() {

            @Override
            public void onFaile(String text) {

                if (swipeRefreshLayout.isRefreshing()) { // 结束刷新
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (swipeRefreshLayout.isLoading()) {
                    swipeRefreshLayout.setLoading(false);
                    // The failed load-more gives its page back, so the next one asks for it again.
                    pageOffset -= pageSize;
                }
            }
        }, GrabTicketListActivity.this);
    }

    /**
     * 处理抢票列表数据返回内容
     *
     * @param respose
     */
    private void handleGrabListResponse(String respose) {

        Gson gson = new Gson();
        // Gson returns null for an empty body, which skips all handling below; malformed JSON
        // throws from this line.
        grabTicketModel = gson.fromJson(respose, GrabTicketModel.class);
        if (grabTicketModel != null) {
            emptyLayout.setVisibility(View.GONE);

            grabAmount = grabTicketModel.getTicket_grab_amount();

            // The alert shows when the grab amount exceeds the balance; for example, 150 against
            // 100 shows it, and 100 against 100 hides it. If either value is missing, the alert
            // keeps its current state.
            if (!TextUtils.isEmpty(grabAmount) && !TextUtils.isEmpty(userAccount)) {
                // 余额大于抢票金额隐藏alert
                if (Double.parseDouble(grabAmount) > Double.parseDouble(userAccount)) {
                    headAlertLayout.setVisibility(View.VISIBLE);
                }
                else {
                    headAlertLayout.setVisibility(View.GONE);
                }
            }

            // A first-page reply clears the old rows before new ones are read, so a refresh
            // replaces the list rather than appending to it.
            if (pageOffset <= 0) {
                if (grabTicketList != null) {
                    grabTicketList.clear();
                }
            }

            ArrayList<GrabTicketModel.GrabTicketInfoModel> tickets = grabTicketModel.getTicket_grab_list();

            if (tickets != null) {
                if (tickets.size() > 0) {

                    if (pageOffset <= 0) {
                        // The list is first-page only; fewer than 20 rows means there is no
                        // further page, so the completion footer is set at once.
                        grabTicketList = tickets;

                        if (grabTicketList.size() < 20) {
                            // 添加footview
                            View footview = View.inflate(GrabTicketListActivity.this, R.layout.complate_footview, null);
                            swipeRefreshLayout.setOnLoadComplate(footview);
                        }
                    }
                    else {
                        grabTicketList.addAll(tickets);
                    }

                    // The adapter is created on the first non-empty page; later pages hand it the
                    // updated list.
                    if (adapter == null) {
                        adapter = new GrabTicketAdapter(grabTicketList, this);
                        listView.setAdapter(adapter);
                    }
                    else {
                        adapter.setTickets(grabTicketList);
                    }
                }
                else {

                    // An empty load-more page sets the completion footer and returns pageOffset to
                    // 0, so a later onLoad asks for start 20 again. An empty first page shows the
                    // empty layout instead; a null list changes nothing.
                    if (pageOffset > 0) {
                        // 添加footview，重置页码为零
                        View footview = View.inflate(GrabTicketListActivity.this, R.layout.complate_footview, null);
                        swipeRefreshLayout.setOnLoadComplate(footview);
                        pageOffset = 0;
                    }
                    else {  // 无数据显示空布局
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 获取账户余额
     */
    private void requestAccountInfo() {

        // A pull gesture has already started the indicator, but onLoad and the first load have
        // not, so it is started here only when needed.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        String timeStamp = SignUtil.currentTimestamp();

        String[] params = {"user_id", PrefsHelper.getString2(GrabTicketListActivity.this,"User_Id"), "timestamp", timeStamp};
        RequestParams requestParams = new RequestParams(params);

        String[] param = {"user_id", PrefsHelper.getString2(GrabTicketListActivity.this, "User_Id"), "token",PrefsHelper.getToken(GrabTicketListActivity.this)};
        requestParams.addParams(param);
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();

        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getGETINFOACCOUNT(), new AccountService.SuccessListener() {

            @Override
            public void onSuccess(ResponseInfo httpResponse) {
                String result = (String) httpResponse.result;

                // With a null body, neither the balance nor the list is updated.
                if (result != null) {
                    parseUserAccount(result);
                    // The list is requested after the account reply, so userAccount is already set
                    // when the reply decides on the recharge alert.
                    requestGrabList(pageOffset + "");
                }
            }
        }, new AccountService.ErrorListener() {

            @Override
            public void onFaile(String text) {
                // The list is still requested, with the balance held before.
                requestGrabList(pageOffset + "");
            }
        }, GrabTicketListActivity.this);
    }

    /**
     * 解析账户
     *
     * @param result
     */
    private void parseUserAccount(String result)
    {
        // Any parse failure is printed and swallowed, so userAccount keeps its earlier value.
        try {
            Gson gson = new Gson();
            UserAccountModel accountModel = gson.fromJson(result,UserAccountModel.class);

            if(accountModel != null)
                userAccount = accountModel.getUser_account();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // implement on load listener
    @Override
    public void onLoad() {

        // The offset moves forward by one page before the request; for example, 0 becomes 20 and
        // the list request sends start "20".
        pageOffset += pageSize;

        Log.d("MSG", "onLoad");
        requestAccountInfo();
    }

    public boolean isShowingFragment() {
        return showingFragment;
    }

    public void setShowingFragment(boolean showingFragment) {
        this.showingFragment = showingFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is passed to the fragment found under FRAGMENT_TAG_GRAB_TICKET.
        if (requestCode == REQUEST_CODE_GRAB_TICKET) {
            Log.d("MSG", "getData" + requestCode);
            if (resultCode == RESULT_CODE_GRAB) {
                GrabTicketFragment fragment = findGrabFragmentByTag(FRAGMENT_TAG_GRAB_TICKET);
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 按TAG抢票Fragment
     * @param tag
     * @return
     */
    public GrabTicketFragment findGrabFragmentByTag(String tag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The lookup returns null when no fragment with that tag is attached.
        return (GrabTicketFragment) fragmentManager.findFragmentByTag(tag);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Restores the share button from showingFragment when the user comes back, because it is
        // visible only while the edit fragment is shown.
        if (!isShowingFragment()) {
            shareLayout.setVisibility(View.INVISIBLE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
        }
    }
}
