/*
 * Lists the sessions of one event with each session's tickets on sale or lowest price, and offers
 * sharing of the event. onCreate reads the intent extras, then updateShareVisibility resolves the
 * current pager name, picks the is_seller flag and posts the count request, and bindSessions turns
 * the JSON reply into the list that SessionAdapter draws per pager mode. The "ViewPagerName"
 * preference is state shared with other screens: openSession overwrites it and keeps the old value
 * in pagerBeforeOpen, onRestart puts that value back and reloads, and closing the screen writes a
 * buy or sell pager name chosen from pageName. The share board reports the chosen channel back to
 * shareByMethod.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.base.ShareHelper;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.model.SessionCountModel;
import com.zallavia.client.model.SessionCountModel.MySessions;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.SignUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 报价详情界面,显示每个场次的报价提示
 */
public class BuyTicketGetDetailCount extends BaseBackActvity {
    private String title;
    /**
     * pageName equal to "sell" makes closing this screen write SellTicketPager; any other non-null
     * value writes BuyTicketPager.
     */
    private String eventId, pageName;
    private RelativeLayout shareLayout;
    /**
     * When this holds the literal "isBuyerShop", getCurrentPager reports SellTicketPager whatever
     * the stored preference says.
     */
    private String isBuyerShop;
    private ApiInfo apiInfo = ApiInfo.getInstance();// 接口名管理
    private ListView sessionListView;
    private SessionAdapter adapter;
    /**
     * Null until the first reply with a session list arrives; bindSessions replaces it as a whole
     * and the adapter reads it directly.
     */
    private ArrayList<MySessions> sessions;
    private int sessionCount = 0;
    private String viewPagerName;// 保存当前pager名称,用来确认前一个页面用的
    /**
     * Last parsed reply; openSession adds venue, session and coordinate extras only once this is
     * set.
     */
    private SessionCountModel sessionCountModel;
    private String pagerBeforeOpen;// 打开场次前保存的pager名称,返回时恢复
    public ShareHelper loadingHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iteminfo_count);
        // The push SDK is told of the app start only after the privacy consent flag is set.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        loadingHelper = new ShareHelper(this);
        // Must run before the title is shown and before updateShareVisibility, because the request
        // body uses eventId.
        parseIntent();
        ((TextView) findViewById(R.id.buyticket_tv)).setText(String.format("%s", title));
        shareLayout = (RelativeLayout) findViewById(R.id.iteminfo_btn_share);
        ((RelativeLayout) findViewById(R.id.iteminfo_count_rl)).setOnClickListener(this::onCountLayoutClick);
        sessionListView = (ListView) findViewById(R.id.session_listview);

        // The progress view stays until onCountLoaded or onCountFailed clears it.
        showLoadProgress(sessionListView);
        // Besides setting share visibility, this starts the session request.
        updateShareVisibility();

        sessionListView.setOnItemClickListener(this::onSessionItemClick);
        shareLayout.setOnClickListener(this::onShareClick);
    }

    /**
     * Writing the pager name lets the screen beneath see buy or sell mode again; nothing is
     * written when no pageName came in the intent.
     */
    private void onCountLayoutClick(View v) {
        finish();
        if (pageName != null) {
            if (!pageName.equals("sell")) {
                //结束当前页面,重置状态为买票状态
                PrefsHelper.putString2(this, "ViewPagerName", "BuyTicketPager");
            } else {
                //结束当前页面,重置状态为卖票状态
                PrefsHelper.putString2(this, "ViewPagerName", "SellTicketPager");
            }
        }
    }

    private void onSessionItemClick(AdapterView<?> parent, View view, int position, long id) {
        openSession(position);
    }

    // 显示分享界面
    private void onShareClick(View v) {
        Log.i("MSG", "click");
        loadingHelper.getShareContent().setDescription("有票,粉丝买票卖票必备工具");
        // Buy mode shares the plain event link; every other pager appends the stored user_code as
        // the u_id query parameter.
        if (getCurrentPager().equals("BuyTicketPager")) {
            loadingHelper.getShareContent().setTitle(title);
            loadingHelper.getShareContent().setUrl("https://m.ypiao.com/t_" + eventId + "/");
        } else {
            loadingHelper.getShareContent().setTitle(title);
            loadingHelper.getShareContent().setUrl("https://m.ypiao.com/t_" + eventId + "/" + "?u_id=" + PrefsHelper.getString2(BuyTicketGetDetailCount.this, "user_code"));
        }
        Resources res = getResources();
        Bitmap bmp = ((BitmapDrawable) res.getDrawable(R.drawable.yplogo)).getBitmap();
        UMImage image = new UMImage(BuyTicketGetDetailCount.this, bmp);
        loadingHelper.getShareContent().setThumb(image);
        // The custom dialog routes the tapped channel name to shareByMethod instead of the SDK's
        // own board actions.
        loadingHelper.setUseCustomDialog(true);
        loadingHelper.setClickListener(this::shareByMethod);
        loadingHelper.showShareBoard();
    }

    /**
     * Maps the channel name to an index and acts on it; an unknown name leaves -1, which matches
     * no case, so nothing happens. Email, SMS and system share always send the link without the
     * user code.
     */
    private void shareByMethod(String name) {
        int which = -1;
        switch (name) {
            case "innershare":
                which = 0;
                break;
            case "sysEmail":
                which = 1;
                break;
            case "sysSms":
                which = 2;
                break;
            case "sysmore":
                which = 3;
                break;
        }
        switch (which) {
            case 0:
                startInnerShare();
                break;
            case 1:
                CommonHelper.sendEmail(title, "https://m.ypiao.com/t_" + eventId + "/", "有票,粉丝买票卖票必备工具", BuyTicketGetDetailCount.this);
                break;
            case 2:
                CommonHelper.sendSms("https://m.ypiao.com/t_" + eventId + "/", title, BuyTicketGetDetailCount.this);
                break;
            case 3:
                CommonHelper.shareText("分享", title + "-" + "有票,粉丝买票卖票必备工具", "https://m.ypiao.com/t_" + eventId + "/", BuyTicketGetDetailCount.this);
                break;
        }
    }

    /**
     * Opens the share screen through an implicit action; the empty session, ticket and order ids
     * with submit flag "0" describe a share of the whole event.
     */
    protected void startInnerShare() {
        Intent intent = new Intent();
        intent.setAction("com.zallavia.client.shareactivity");
        intent.putExtra("shareValue", title);
        intent.putExtra("share_sessionId", "");
        intent.putExtra("share_eventId", eventId);
        intent.putExtra("share_title", "我这个票不错推荐你购买");
        intent.putExtra("share_isSubmitOrder", "0");
        intent.putExtra("share_ticketId", "");
        intent.putExtra("share_eventName", title);
        intent.putExtra("share_order_id", "");
        startActivity(intent);
    }

    /**
     * Stores the resolved pager in viewPagerName for the adapter and requests with is_seller "1"
     * for SellTicketPager and SerchPager, "0" otherwise. If no pager is resolved nothing is loaded
     * and the progress view remains.
     */
    private void updateShareVisibility() {
        if (getCurrentPager() != null) {
            String MPager = getCurrentPager();
            viewPagerName = MPager;
            Log.d("MSG", "currentstate" + viewPagerName);
            if (viewPagerName.equals("SellTicketPager")) {
                shareLayout.setVisibility(View.VISIBLE);
                loadSessionCount("1");
            } else if (viewPagerName.equals("SerchPager")) {
                shareLayout.setVisibility(View.VISIBLE);
                loadSessionCount("1");
            } else if (viewPagerName.equals("PersonalPager")) {
                shareLayout.setVisibility(View.VISIBLE);
                loadSessionCount("0");
            } else {
                shareLayout.setVisibility(View.VISIBLE);
                loadSessionCount("0");
            }
            // Only the sell and buy pagers keep the share button; for example PersonalPager
            // requests with "0" and ends with the button invisible.
            if (!viewPagerName.equals("SellTicketPager") && !viewPagerName.equals("BuyTicketPager")) {
                shareLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 打开场次详情页面
    private void openSession(int index) {
        // The switch branches on the pager read before SellTicketPager is stored here; the stored
        // value is restored when this screen restarts.
        String pager = getCurrentPager();
        pagerBeforeOpen = PrefsHelper.getString2(this, "ViewPagerName");
        PrefsHelper.putString2(this, "ViewPagerName", "SellTicketPager");
        Intent intent;
        Bundle data = new Bundle();
        MySessions item = sessions.get(index);
        // The buy, sell and personal pagers open BuyTicketSingleDetail; any other name, such as
        // SerchPager, opens SellTicketOnCommit.
        switch (pager) {
            case "BuyTicketPager":
                intent = new Intent(this, BuyTicketSingleDetail.class);
                Log.d("tag", "jump to BuyTicketPager");
                break;
            case "SellTicketPager":
            case "PersonalPager":
                intent = new Intent(this, BuyTicketSingleDetail.class);
                Log.i("tag", "jump to SellTicketPager");
                break;
            default:
                intent = new Intent(this, SellTicketOnCommit.class);
                break;
        }
        if (sessionCountModel != null) {
            intent.putExtra("venueName", sessionCountModel.getVenue_name());
            intent.putExtra("session_id", item.id);
            intent.putExtra("title", title);
            intent.putExtra("lan", sessionCountModel.getLatitude());
            intent.putExtra("lon", sessionCountModel.getLongitude());
        }
        if (item != null) {
            // The whole session object travels as a Serializable so the next screen can read
            // fields beyond the individual extras.
            data.putSerializable("ItemCountDate", item);
            intent.putExtra("createTime", item.created_at);
            intent.putExtra("sessionName", item.getName());
            intent.putExtras(data);
        }
        intent.putExtra("pageName", "buy");
        startActivity(intent);
    }

    /**
     * Only event_id and the timestamp form the signature parameters; the rest are plain body
     * fields, and start "0" with count "20" asks for the first twenty sessions.
     */
    protected void loadSessionCount(String isseller) {
        String key = "event_id";
        String value = eventId;
        String key2 = "timestamp";
        String value2 = SignUtil.currentTimestamp();
        RequestParams signParams = new RequestParams(new String[]{key, value, key2, value2});

        signParams.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "event_id", eventId,
                "city_id", PrefsHelper.getString2(this, "cityId"), "is_seller", isseller, "start", "0", "count", "20"});
        Log.i("MSG", "count" + sessionCount);
        com.lidroid.xutils.http.RequestParams params = signParams.getParams();
        // The reply goes to onCountLoaded on success or onCountFailed on error, both on the
        // request's callback path.
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params, apiInfo.getGETITEMCOUNT(), this::onCountLoaded, this::onCountFailed);
    }

    /**
     * The raw body is treated as a JSON string; the progress view is cleared after binding.
     */
    private void onCountLoaded(ResponseInfo response) {
        Log.i("MSG", "getGETITEMCOUNT" + response.result);
        bindSessions((String) response.result);
        setProgressFinish(sessionListView);
    }

    /**
     * A failed request leaves any earlier list in place and only removes the progress view.
     */
    private void onCountFailed(String s) {
        setProgressFinish(sessionListView);
    }

    /**
     * Caches a row's two text views in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView nameView;
        TextView stateView;
    }

    /**
     * Writes the same pager name as the close layout before the default back handling finishes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (pageName != null) {
            if (!pageName.equals("sell")) {
                //结束当前页面,重置状态为买票状态
                PrefsHelper.putString2(this, "ViewPagerName", "BuyTicketPager");
            } else {
                //结束当前页面,重置状态为卖票状态
                PrefsHelper.putString2(this, "ViewPagerName", "SellTicketPager");
            }
        }
        super.onBackPressed();
    }

    public void parseIntent() {
        // A serialized "Date" item takes precedence; without it the fields come from separate
        // string extras, with the event id under "mevent_id".
        BottomListModel.ItemInfo item = (BottomListModel.ItemInfo) getIntent().getSerializableExtra("Date");
        pageName = getIntent().getStringExtra("pageName");
        isBuyerShop = getIntent().getStringExtra("isBuyerShop");
        if (item == null) {
            title = getIntent().getStringExtra("title");
            String venueName = getIntent().getStringExtra("venueName");
            eventId = getIntent().getStringExtra("mevent_id");
            String s = getIntent().getStringExtra("session_id");
        } else {
            title = item.name;
            String venueName = item.venue_name;
            eventId = item.event_id;
            String s = item.session_id;
        }
    }

    /**
     * 返回星期几
     */
    public String getWeekday(Date date) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes this
        // array; a Wednesday gives 4 - 1 = 3 and returns the fourth entry.
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDays[dayOfWeek];
    }

    public Date parseDate(String timeStr) {
        Log.d("MSG", "timeStr" + timeStr);
        // Only the date part is parsed, in the default locale; on a parse error the method returns
        // null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date d = format.parse(timeStr);
            return d;
        } catch (ParseException e) {
            System.out.println("输入的日期格式不合理！");
            return null;
        }
    }

    protected void bindSessions(String sessionCountModels) {
        // The model is replaced even when the reply has no sessions, while the list and adapter
        // change only when a session list is present.
        sessionCountModel = new Gson().fromJson(sessionCountModels, SessionCountModel.class);
        ArrayList<MySessions> loaded = sessionCountModel.getSessions();
        if (loaded != null) {
            sessions = loaded;
            // The adapter is created and attached on the first load and merely notified on later
            // loads, since it reads the outer sessions field live.
            if (adapter == null) {
                adapter = new SessionAdapter();
                sessionListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    class SessionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            return getSession(position);
        }

        public MySessions getSession(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, not server session ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; otherwise its holder
                // comes back from the tag.
                convertView = View.inflate(BuyTicketGetDetailCount.this, R.layout.countdetail, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.countdetail_date);
                holder.stateView = (TextView) convertView.findViewById(R.id.count_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // bind data
            MySessions item = getSession(position);
            if (item != null) {
                // Sell and search mode show how many tickets are on sale, with the string "0"
                // meaning none.
                if (viewPagerName.equals("SellTicketPager") || viewPagerName.equals("SerchPager")) {
                    // 卖票详情 场次信息界面
                    if (item.name != null && !item.name.isEmpty()) {
                        holder.nameView.setText(item.name);
                    } else {
                        // Without a session name the label comes from start_time: the seconds
                        // value is formatted as date and time, split at the space, and the weekday
                        // is inserted between the two halves.
                        String[] data = formatTimestamp(item.getStart_time()).split(" ");
                        Log.d("MSG", "data" + data[0]);
                        holder.nameView.setText(data[0] + " " + getWeekday(parseDate(data[0])) + " " + data[1]);
                    }
                    if (!item.number.equals("0")) {
                        holder.stateView.setText(String.format("%s张在售", item.number));
                    } else {
                        holder.stateView.setText("暂无售票");
                    }
                } else if (viewPagerName.equals("BuyTicketPager") || viewPagerName.equals("PersonalPager")) {
                    // 买票详情 场次信息界面
                    if (item.name != null && !item.name.isEmpty()) {
                        holder.nameView.setText(item.name);
                    } else {
                        String[] data = formatTimestamp(item.getStart_time()).split(" ");
                        Log.d("MSG", "data" + data[0]);
                        holder.nameView.setText(data[0] + " " + getWeekday(parseDate(data[0])) + " " + data[1]);
                    }
                    Log.i("MSG", "timename" + item.name);
                    // Grey "no tickets" needs both status "0" and a minimum price of exactly
                    // "0.00"; otherwise the lowest price is shown in the theme colour with
                    // trailing zeros trimmed.
                    if (item.status.equals("0") && item.price_min.equals("0.00")) {
                        holder.stateView.setTextColor(getResources().getColor(R.color.fontgrey));
                        holder.stateView.setText("暂无售票");
                    } else {
                        holder.stateView.setTextColor(getResources().getColor(R.color.themecolor));
                        holder.stateView.setText(String.format("%s起", CommonHelper.trimTrailingZeros("¥" + item.price_min)));
                    }
                }
            }
            return convertView;
        }
    }

    // 秒级时间戳转为日期时间字符串
    public String formatTimestamp(String time) {
        // The server value is seconds, so it is multiplied by 1000 for Date's milliseconds; a
        // non-numeric value throws NumberFormatException.
        long timestampSeconds = Long.parseLong(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(timestampSeconds * 1000L);
        return sdf.format(date);
    }

    public String getCurrentPager() {
        // The shop flag overrides the shared preference, so a buyer-shop entry always behaves as
        // sell mode.
        if ("isBuyerShop".equals(isBuyerShop)) {
            return "SellTicketPager";
        } else {
            return PrefsHelper.getString2(this, "ViewPagerName");
        }
    }

    @Override
    protected void onRestart() {
        sessionCount = 0;
        // Restores the pager saved by openSession once and clears it, and must come before
        // updateShareVisibility so the reload uses the mode from before the session was opened.
        if (pagerBeforeOpen != null) {
            PrefsHelper.putString2(this, "ViewPagerName", pagerBeforeOpen);
            pagerBeforeOpen = null;
        }
        updateShareVisibility();
        Log.i("MSG", "返回更新");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is paired with the onPause call below so time on this screen is
        // counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding results lets the share SDK finish callbacks from external share apps.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
