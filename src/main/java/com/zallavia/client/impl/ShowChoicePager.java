/*
 * Screen for picking tickets for one show: it reads the event and session from the launching
 * intent, then loads the show's details and the chosen session's ticket data in parallel. The show
 * details fill the title and one date tab per session. The same callback selects the starting tab,
 * registers the tab listener and asks for the session's free-price list. Each tab change reloads
 * the session detail and the free-price list for the new session id. The list is rendered only
 * once both responses for the same current session have arrived, using the shared pending and
 * detailSessionId fields, and responses for a session that is no longer current are dropped.
 */
package com.zallavia.client.impl;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.adapter.TicketListAdapter;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.improve.bean.GridListPriceBean;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.RoundBackgroundSpan;
import com.zallavia.client.utils.SignUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShowChoicePager extends BaseBackActvity {

    private                 String                                    venueName;
    @BindView(R.id.choice_back)
    ImageView                                       choiceBack;
    @BindView(R.id.buyticket_btn_back)
    RelativeLayout buyticketBtnBack;
    @BindView(R.id.title)
    TextView                                  title;
    @BindView(R.id.tab_dates)
    TabLayout                                 tabDates;
    @BindView(R.id.tickets_list)
    RecyclerView ticketsList;
    private String sessionId;
    private String eventId;
    private String sessionStartTime;
    private String showName;
    private String latitude;
    private String longitude;
    private SessionSingleModel                           sessionModel;
    private ArrayList<SessionSingleModel.SessionItem>    priceList;
    private ArrayList<SessionSingleModel.SessionItemDetail> ticketList;
    /**
     * Keyed by event_price_id and rebuilt in showTickets from the two lists of the last parsed
     * session response; handed to the adapter.
     */
    private HashMap<String, SessionSingleModel.SessionItem> map;
    /**
     * Session id whose detail response was last parsed; loadFreePriceList renders at once only
     * when this equals its own session id.
     */
    private String detailSessionId;
    /**
     * The free-price response, subject and session id held here until the matching session detail
     * arrives; all three are set together in loadFreePriceList.
     */
    private String pendingFreePrice;
    private SubjectDetailBean pendingSubject;
    private String pendingSessionId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_choice_pager);
        ButterKnife.bind(this);

        // Must run before the two loads, which send eventId and sessionId from the intent.
        readIntentExtras();

        //这段代码用于下载一个session下票的信息,类似选座的效果
        loadSessionDetail(eventId, sessionId);
        //这段代码用于下载下面详情列表
        loadItemCount();
    }


    // 加载一场演出session下票的信息,类似选座的效果
    private void loadSessionDetail(String eventId, String sessionId) {
        RequestParams requestParams = new RequestParams(new String[]{"event_id", eventId,
                "session_id", sessionId, "timestamp",
                SignUtil.currentTimestamp()});
        // The price id comes from whatever priceList the last parsed response left; before any
        // response it is null, so findFullPriceId gives its single-space default.
        String price_id = findFullPriceId(priceList);
        requestParams.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
                "event_id", eventId,
                "session_id", sessionId,
                "city_id", PrefsHelper.getString2(this, "cityId"),
                "is_seller", "1",
                "ready", "",
                "exact_section", "",
                "premium", "",
                "quantity", "",
                "offer_min", "",
                "offer_max", "",
                "event_price_id", price_id,
                "section_id", "",
                "v", "1"});
        // The response only updates the session fields. Rendering happens in showTickets once both
        // this response and the free-price response of the current session have arrived.
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, requestParams.getParams(), ApiInfo.getInstance().getGETITEMSingle(),
                response -> {
                    // The lambda's sessionId is the parameter captured at request time, while the
                    // field holds the current tab's session, so a reply for a session the user has
                    // already left is ignored.
                    if (!TextUtils.equals(sessionId, ShowChoicePager.this.sessionId)) {
                        return;
                    }
                    String t = (String) response.result;
                    parseSessionSingle(t);
                    // Whichever of the two responses arrives second does the rendering: if the
                    // free-price reply for this session already came, it is waiting in the pending
                    // fields and is shown now.
                    if (sessionModel != null) {
                        detailSessionId = sessionId;
                        if (pendingFreePrice != null && TextUtils.equals(pendingSessionId, sessionId)) {
                            showTickets(pendingFreePrice, pendingSubject);
                        }
                    }
                }, error -> {
                    if (TextUtils.equals(sessionId, ShowChoicePager.this.sessionId)) {
                        DialogUtils.showShortToast(this, "加载失败！");
                    }
                }, this);
    }


    /**
     * Builds a new adapter on every call from sessionModel, the free-price list and the price map.
     * If the free-price JSON parses to no list or an empty list, the adapter already set stays in
     * place.
     */
    private void showTickets(String sessionSingle, SubjectDetailBean subjectDetail) {
        if(priceList != null && ticketList != null){
            map = mapPricesToDetails(priceList,ticketList);
        }
        GridListPriceBean list = JsonUtil.fromJson(sessionSingle, GridListPriceBean.class);
        if (list != null) {
            List<GridListPriceBean.ListBean> list1 = list.getList();
            if (list1 != null && list1.size() > 0) {
                ticketsList.setLayoutManager(new LinearLayoutManager(this));
                TicketListAdapter adapter = new TicketListAdapter(sessionModel,subjectDetail, list1, ticketList,map,sessionStartTime,eventId,sessionId,this,showName,venueName);
                ticketsList.setAdapter(adapter);
            }
        }
    }

    private void parseSessionSingle(String t) {
        Logger.d((Object) t);
        // Replaces the model on each response; priceList and ticketList keep their previous values
        // when parsing yields null.
        sessionModel = JsonUtil.fromJson(t, SessionSingleModel.class);
        if(sessionModel != null){
            priceList = sessionModel.getPrice_list();
            ticketList = sessionModel.getTicket_list();
        }

    }

    //商品详情
    private void loadItemCount() {
        String systemTime = SignUtil.currentTimestamp();
        // Asks for the show's first page of sessions, start 0 and count 20; an empty reply is
        // skipped and errors are ignored.
        RequestParams requestParams = new RequestParams(new String[]{"event_id", eventId,
                "timestamp", systemTime});
        requestParams.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
                "event_id", eventId,
                "city_id", PrefsHelper.getString2(this, "cityId"),
                "is_seller", "0",
                "start", "0",
                "count", "20"});
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, requestParams.getParams(), ApiInfo.getInstance().getGETITEMCOUNT(),
                response -> {
                    String t = (String) response.result;
                    if (!TextUtils.isEmpty(t)) {
                        parseSubjectDetail(t);
                    }
                }, error -> {

                }, this);
    }

    private void parseSubjectDetail(String t) {
        if (!TextUtils.isEmpty(t)) {
            try {
                // Any exception inside the try, including a NumberFormatException from
                // formatTimestamp on a non-numeric start time, ends in the "数据错误！" toast.
                SubjectDetailBean bean =new Gson().fromJson(t,SubjectDetailBean.class);
                if (bean != null) {
                    showTitle(bean);
                    // fillTabs must come before bindTabListener, because that method looks tabs up
                    // by session index.
                    fillTabs(bean);
                    bindTabListener(bean);
                }
            } catch (Exception e) {
                DialogUtils.showShortToast(this, "数据错误！");
            }
        }
        }

    private void bindTabListener(SubjectDetailBean bean) {
        List<SubjectDetailBean.SessionsBean> sessions = bean.getSessions();
        if (sessions != null) {
            // Tab i matches session i because fillTabs adds one tab per session in list order. The
            // match is selected before the listener exists, so this selection starts no loads; the
            // first free-price load is made explicitly below.
            for (int i = 0; i < sessions.size(); i++) {
                if (TextUtils.equals(sessions.get(i).getId(), sessionId)) {
                    tabDates.getTabAt(i).select();
                }
            }
        }
        loadFreePriceList(eventId, sessionId,bean);
        tabDates.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs updates the shared session fields first, so that replies still in
                // flight for the old session fail the equality check in their callbacks.
                sessionId = bean.getSessions().get(tab.getPosition()).getId();
                sessionStartTime = bean.getSessions().get(tab.getPosition()).getStart_time();
                Logger.d((Object) ("session_id:"+sessionId+"tabPosition:"+tab.getPosition()));
                loadSessionDetail(eventId,sessionId);
                loadFreePriceList(eventId,sessionId,bean);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void fillTabs(SubjectDetailBean bean) {
        List<SubjectDetailBean.SessionsBean> sessions = bean.getSessions();
        List<String> strings = new ArrayList<>();
        tabDates.setTabMode(TabLayout.MODE_SCROLLABLE);
        String date = null;
        String timeStr = null;
        String[] temp = null;
        if (sessions != null) {
            for (int i = 0; i < sessions.size(); i++) {
                // formatTimestamp yields "yyyy-MM-dd HH:mm", so splitting on the space gives the
                // date in temp[0] and the time in temp[1]. The tab then reads the date, a line
                // break, and the weekday followed by the time.
                date = formatTimestamp(sessions.get(i).getStart_time());

                temp = date.split(" ");
                timeStr = weekdayName(parseDate(temp[0]));
                date = temp[0] + "\r\n" + timeStr + " " + temp[1];
                strings.add(date);

                tabDates.addTab(tabDates.newTab());
                tabDates.getTabAt(i).setText(strings.get(i));
            }
        }

    }





    protected void loadFreePriceList(String eventId, String sessionId,SubjectDetailBean bean) {
        RequestParams params = new RequestParams(new String[]{"event_id", eventId,
                "session_id", sessionId, "timestamp", SignUtil.currentTimestamp()});
        String userId = PrefsHelper.getString2(this,"User_Id");
        // A user with no stored id is sent as "0" here, while the other two requests send the
        // stored value as is.
        params.addParams(new String[]{"user_id", TextUtils.isEmpty(userId) ? "0" : userId,
                "event_id", eventId,
                "session_id", sessionId});
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params.getParams(), ApiInfo.getInstance().getFREEPRICELIST(),
                response -> {
                    if (!TextUtils.equals(sessionId, ShowChoicePager.this.sessionId)) {
                        return;
                    }
                    String t = (String) response.result;
                    if (!TextUtils.isEmpty(t)) {
                        pendingFreePrice = t;
                        pendingSubject = bean;
                        pendingSessionId = sessionId;
                        // Renders at once only if the detail response for this same session has
                        // already been parsed; otherwise the detail callback renders from the
                        // pending fields.
                        if (TextUtils.equals(detailSessionId, sessionId)) {
                            showTickets(t,bean);
                        }
                    }
                }, error -> {
                    if (TextUtils.equals(sessionId, ShowChoicePager.this.sessionId)) {
                        // Clearing the adapter on failure keeps the previous session's tickets
                        // from staying on screen under the new tab.
                        ticketsList.setAdapter(null);
                        DialogUtils.showShortToast(this, "加载失败！");
                    }
                }, this);
    }



    /**
     * Returns the id of the first item whose name is "全部原价", or whose price field holds that text
     * when the name is empty. Without a match, or with a null list, it returns a single space.
     */
    private String findFullPriceId(ArrayList<SessionSingleModel.SessionItem> price_list) {

        String price_id = " ";
        if(price_list != null){
            for (SessionSingleModel.SessionItem sessionItem : price_list) {

                String price = sessionItem.getName();
                if (!TextUtils.isEmpty(price)) {
                    if (price.equals("全部原价")) {
                        Log.d("MSG","value price id"+sessionItem.getId());
                        price_id = sessionItem.getId();
                        return price_id;
                    }
                } else {
                    String price_value = sessionItem.getPrice();
                    if (!price_value.isEmpty()) {
                        String value = "全部原价";
                        if (price_value.equals(value)) {
                            price_id = sessionItem.getId();
                            return price_id;
                        }
                    }
                }

            }
        }
        return price_id;
    }

    public String formatTimestamp(String timestamp) {
        // The timestamp is in seconds, so it is multiplied by 1000 to get the milliseconds that
        // Date expects. It is formatted in the device's default time zone.
        long seconds = Long.parseLong(timestamp);
        Date date = new Date(seconds * 1000); // 秒转换为毫秒
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return formatter.format(date);
    }

    public String weekdayName(Date date) {
        String[] weekdays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array, which starts with Sunday; Monday (2) maps to index 1, "星期一".
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return weekdays[dayOfWeek - 1];
    }

    public Date parseDate(String timeStr) {
        Log.d("MSG","timeStr" + timeStr);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            return dateFormat.parse(timeStr);
        } catch (ParseException e) {
            System.out.println("输入的日期格式不合理！");
            // Returns null when the text does not match yyyy-MM-dd.
            return null;
        }
    }

    private void readIntentExtras() {
        // Without the "Date" extra, none of these fields are set and they stay null.
        BottomListModel.ItemInfo info = (BottomListModel.ItemInfo) getIntent().getSerializableExtra("Date");
        if (info != null) {
            showName  = getIntent().getStringExtra("mytitle");
            eventId = info.getEvent_id();
            sessionId = info.getSession_id();
            venueName = info.getVenue_name();
            sessionStartTime = info.getStart_time();
            latitude =  info.getLatitude();
            longitude = info.getLongitude();
        }
    }

    private boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    private void showTitle(SubjectDetailBean subjectDetail) {
        String stringTypeText = "";
        String presaleText = "";
        String zuowei = "";
        showName  = subjectDetail.getName();
        // Status "0" and "1" set one of two mutually exclusive prefixes, so whichever is set
        // starts at index 0 of the spannable.
        if (isNotEmpty(subjectDetail.getStatus())) {

            if (subjectDetail.getStatus().equals("0")) {
                stringTypeText = "售票中";
            } else if (subjectDetail.getStatus().equals("1")) {
                presaleText = "预售";
            }

        }
        if (isNotEmpty(subjectDetail.getSeat_enabled()) && isNotEmpty(subjectDetail.getSection_selectable())) {
            // Both flags must be non-empty before either one is tested, and then either being "1"
            // adds the seat label.
            if (subjectDetail.getSeat_enabled().equals("1") || subjectDetail.getSection_selectable().equals("1")) {
                zuowei = "可选坐";
            }
        }
        SpannableString spannable = new SpannableString(stringTypeText + presaleText + zuowei + showName);
        /**
         * 售票 红色
         */
        if (!stringTypeText.equals("")) {
            spannable.setSpan(new RoundBackgroundSpan(Color.parseColor("#FFE8EE"), Color.parseColor("#FF5B85")), 0, stringTypeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan((float) 0.9), 0, stringTypeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        /**
         * 预售 橙色
         */
        if (!presaleText.equals("")) {
            spannable.setSpan(new RoundBackgroundSpan(Color.parseColor("#FFF2E7"), Color.parseColor("#FF983A")), 0, presaleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        /**
         * 选座 蓝色
         */
        if (!zuowei.equals("")) {
            // The seat label sits just before the name, so its range is counted back from the end.
            // With "售票中" (3) + "可选坐" (3) + a 3-character name, the length is 9 and the span covers
            // 9-3-3=3 up to 6.
            spannable.setSpan(new RoundBackgroundSpan(Color.parseColor("#E7F3FF"), Color.parseColor("#2291FF")), spannable.length() - showName.length() - zuowei.length(), spannable.length() - showName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isNotEmpty(showName)) {
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), spannable.length() - showName.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        title.setText(spannable);
    }


    /**
     * For each SessionItemDetail, looks through the SessionItem list for items whose id equals its
     * event_price_id and stores them under that id. If several items share an id, the last match
     * wins.
     */
    public HashMap<String, SessionSingleModel.SessionItem> mapPricesToDetails(ArrayList<SessionSingleModel.SessionItem> ticketList,ArrayList<SessionSingleModel.SessionItemDetail> priceList) {

        // 创建用于存放结果的 HashMap
        HashMap<String, SessionSingleModel.SessionItem> resultHashMap = new HashMap<>();

        // 遍历购票列表
        for (SessionSingleModel.SessionItemDetail ticket : priceList) {
            // 在价格列表中查找匹配的票
            for (SessionSingleModel.SessionItem price : ticketList) {
                if (ticket.event_price_id.equals(price.id)) {
                    resultHashMap.put(ticket.event_price_id,price);
                }
            }
        }
        return resultHashMap;
    }

    @OnClick(R.id.buyticket_btn_back)
    public void onViewClicked() {
        finish();
    }

}
