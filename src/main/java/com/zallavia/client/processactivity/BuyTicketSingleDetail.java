package com.zallavia.client.processactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.fragment.GrabVotesFragment;
import com.zallavia.client.fragment.SeatSelectNativeFragment;
import com.zallavia.client.fragment.VpTicketPager;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.improve.json.ViewHelper;
import com.zallavia.client.improve.ui.fragment.FreeSelectSessionFragment;
import com.zallavia.client.listener.WebPageClient;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.model.SessionCountModel;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.CircularProgress;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * The page of one session of an event. By default it shows the price tiers, the quantity and the
 * price of the session (FreeSelectSessionFragment); with the extra isChoose "1" it opens on the
 * supplier's seat map (SeatSelectNativeFragment). When the session sells by section, the section
 * map of the venue is shown above, and the tier chosen below is marked on it. A wanted-ticket
 * request for the session is made in the grab dialog (GrabVotesFragment).
 * <p>
 * The session comes either as the "Date" list item, or as the extras title, venueName,
 * mevent_id, session_id, lan, lon and startTime (or startTimefomate), with the event id also read
 * from the post_param_subjectbean or ItemCountDate beans when the extras lack it.
 * <p>
 * Opened for a seller (the extra isSellerShop, or the stored pager name "SellTicketPager"), it
 * shows the seller's own listings of the session by price tier instead (VpTicketPager), each
 * leading to TicketAreadySell.
 */
public class BuyTicketSingleDetail extends BaseBackActvity {

    /** The tag the grab fragments are shown under; their hosts remove them by it. */
    public static final String FRAGMENT_TAG_GRAB_TICKET = "grabticket";
    private static final String FRAGMENT_TAG_FREE_SELECT = "freeselectSessionFragment";
    private static final String FRAGMENT_TAG_SEATS = "seatSelection";

    private String title;
    private String venueName;
    private String eventId;
    private String sessionId;
    private String sessionName;
    private String latitude;
    private String longitude;
    private String startTime;
    private String cateId;
    private String isChoose;
    private boolean sellerMode;

    private SessionSingleModel sessionModel;
    private final SelectionHolder slideMenuHolder = new SelectionHolder();
    private SectionSelectListener sectionSelectListener;
    private boolean grabMode;
    /** How the section map marks the chosen tier; "2" once the tiers are known. */
    private String priceMode = "";

    private FrameLayout sectionLayout;
    private WebView sectionWebView;
    private WebPageClient webViewClient;
    private boolean sectionLoaded;

    private ApiInfo apiInfo = ApiInfo.getInstance();

    /**
     * The session shown, as a position in the event's session list; other pages mark it in their
     * session pickers.
     */
    public static class SelectedSession {
        public static int index = 0;
    }

    /**
     * Told when a price row is picked on the section map.
     */
    public interface SectionSelectListener {
        void onRowSelected(String priceId);
    }

    /**
     * The price tier and quantity (section) chosen on this page, which a grab request starts from.
     */
    public static class GrabSession {
        private String priceId = "";
        private String sectionId = "";

        public String getPriceId() {
            return priceId;
        }

        public void setPriceId(String priceId) {
            this.priceId = priceId;
        }

        public String getSectionId() {
            return sectionId;
        }

        public void setSectionId(String sectionId) {
            this.sectionId = sectionId;
        }
    }

    /**
     * The selection the page's fragments share.
     */
    public static class SelectionHolder extends GrabSession {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_ticket_single_detail);
        readIntentExtras();

        findViewById(R.id.single_detail_back).setOnClickListener(v -> onBackClick(v));
        ((TextView) findViewById(R.id.single_detail_title)).setText(title);
        ((TextView) findViewById(R.id.single_detail_info)).setText(buildInfoText());
        initSectionView();

        sellerMode = intentSellerMode();
        if (sellerMode) {
            loadSellerListings();
            return;
        }
        loadSessionDetail();
        if (savedInstanceState == null) {
            if ("1".equals(isChoose)) {
                openSeatSelection();
            } else {
                showFreeSelection();
            }
        }
    }

    private boolean intentSellerMode() {
        return getIntent().getBooleanExtra("isSellerShop", false)
                || "SellTicketPager".equals(PrefsHelper.getString2(this, "ViewPagerName"));
    }

    /**
     * The seller's listings of the session (getGETITEMSingle with is_seller "1"), then the event
     * (getGETITEMCOUNT), which the tier rows need to offer a new listing.
     */
    private void loadSellerListings() {
        RequestParams params = sessionParams("1");
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getGETITEMSingle(),
                response -> {
                    sessionModel = new Gson().fromJson((String) response.result, SessionSingleModel.class);
                    loadSellerEvent();
                }, error -> onRequestError(error), this);
    }

    /** The session's request as the seller ("1") or a buyer ("0") sees it. */
    private RequestParams sessionParams(String isSeller) {
        RequestParams params = new RequestParams(new String[]{"event_id", eventId, "session_id", sessionId,
                "timestamp", SignUtil.currentTimestamp()});
        params.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "event_id", eventId,
                "session_id", sessionId, "city_id", PrefsHelper.getString2(this, "cityId"), "is_seller", isSeller});
        return params;
    }

    private void loadSellerEvent() {
        RequestParams params = new RequestParams(new String[]{"event_id", eventId, "timestamp", SignUtil.currentTimestamp()});
        params.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "event_id", eventId,
                "city_id", PrefsHelper.getString2(this, "cityId"), "is_seller", "1", "start", "0", "count", "20"});
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getGETITEMCOUNT(),
                response -> showSellerListings(new Gson().fromJson((String) response.result, SubjectDetailBean.class)),
                error -> onRequestError(error), this);
    }

    private void showSellerListings(SubjectDetailBean subject) {
        if (sessionModel == null || subject == null || isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // The tiers that hold a listing of the seller's, by id.
        HashMap<String, SessionSingleModel.SessionItem> listed = new HashMap<>();
        for (SessionSingleModel.SessionItemDetail ticket : sessionModel.getTicket_list()) {
            for (SessionSingleModel.SessionItem price : sessionModel.getPrice_list()) {
                if (price.id.equals(ticket.event_price_id)) {
                    listed.put(price.id, price);
                }
            }
        }
        // VpTicketPager hands its eventTitle, eventCity and sessionTitle arguments on as the start
        // time, the title and the venue of the rows.
        VpTicketPager pager = new VpTicketPager(this, sessionModel.getPrice_list(), sessionModel.getTicket_list(), listed,
                sessionModel, eventId, sessionId, venueName, startTime, title, subject);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.single_detail_content, pager)
                .commitAllowingStateLoss();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        BottomListModel.ItemInfo item = (BottomListModel.ItemInfo) intent.getSerializableExtra("Date");
        if (item != null) {
            title = item.name;
            venueName = item.venue_name;
            eventId = item.event_id;
            sessionId = item.session_id;
            startTime = item.getStart_time();
            latitude = item.getLatitude();
            longitude = item.getLongitude();
        } else {
            title = intent.getStringExtra("title");
            venueName = intent.getStringExtra("venueName");
            eventId = intent.getStringExtra("mevent_id");
            sessionId = intent.getStringExtra("session_id");
            latitude = intent.getStringExtra("lan");
            longitude = intent.getStringExtra("lon");
            startTime = intent.getStringExtra("startTime");
            if (TextUtils.isEmpty(startTime)) {
                startTime = intent.getStringExtra("startTimefomate");
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = intent.getStringExtra("mytitle");
        }
        sessionName = intent.getStringExtra("sessionName");
        isChoose = intent.getStringExtra("isChoose");

        SessionCountModel.MySessions countSession = (SessionCountModel.MySessions) intent.getSerializableExtra("ItemCountDate");
        if (countSession != null) {
            if (TextUtils.isEmpty(eventId)) {
                eventId = countSession.getEvent_id();
            }
            if (TextUtils.isEmpty(startTime)) {
                startTime = countSession.getStart_time();
            }
        }

        SubjectDetailBean subject = (SubjectDetailBean) intent.getSerializableExtra("post_param_subjectbean");
        SelectedSession.index = 0;
        if (subject != null) {
            if (TextUtils.isEmpty(eventId)) {
                eventId = subject.getEvent_id();
            }
            cateId = subject.getCate_id();
            List<SubjectDetailBean.SessionsBean> sessions = subject.getSessions();
            if (sessions != null) {
                for (int i = 0; i < sessions.size(); i++) {
                    if (sessions.get(i).getId() != null && sessions.get(i).getId().equals(sessionId)) {
                        SelectedSession.index = i;
                        if (TextUtils.isEmpty(startTime)) {
                            startTime = sessions.get(i).getStart_time();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * "venue  date time", or the session's name in place of the date when it has one.
     */
    private String buildInfoText() {
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(venueName)) {
            info.append(venueName);
        }
        String when = !TextUtils.isEmpty(sessionName) ? sessionName
                : TextUtils.isEmpty(startTime) ? "" : CommonHelper.formatTimestamp(startTime, "yyyy-MM-dd HH:mm");
        if (!TextUtils.isEmpty(when)) {
            if (info.length() > 0) {
                info.append("  ");
            }
            info.append(when);
        }
        return info.toString();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initSectionView() {
        sectionLayout = (FrameLayout) findViewById(R.id.single_detail_section);
        sectionWebView = (WebView) findViewById(R.id.single_detail_section_web);
        CircularProgress sectionProgress = (CircularProgress) findViewById(R.id.single_detail_section_loading);
        ViewHelper.setupWebView(sectionWebView, sectionProgress, this);
        webViewClient = new WebPageClient(sectionProgress, this, sectionWebView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                sectionLoaded = true;
                super.onPageFinished(view, url);
            }
        };
        sectionWebView.setWebViewClient(webViewClient);
        sectionWebView.addJavascriptInterface(new SectionJsInterface(), "androidSection");
    }

    /**
     * The section map's page reports the price row the user picks.
     */
    class SectionJsInterface {
        @JavascriptInterface
        public void onRowSelected(final String priceId) {
            runOnUiThread(() -> {
                if (sectionSelectListener != null) {
                    sectionSelectListener.onRowSelected(priceId);
                }
            });
        }
    }

    /**
     * The session's tiers and listings (getGETITEMSingleBuy): kept for the grab dialog, and its
     * section_url shown as the section map when the session sells by section.
     */
    private void loadSessionDetail() {
        RequestParams params = sessionParams("0");
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getGETITEMSingleBuy(),
                response -> onSessionDetail(response), error -> onRequestError(error), this);
    }

    private void onSessionDetail(ResponseInfo response) {
        String result = (String) response.result;
        Log.i("MSG", "single detail " + result);
        try {
            sessionModel = new Gson().fromJson(result, SessionSingleModel.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (sessionModel != null && "1".equals(sessionModel.getSection_enabled())
                && !TextUtils.isEmpty(sessionModel.getSection_url()) && !isFinishing()) {
            sectionLayout.setVisibility(View.VISIBLE);
            sectionWebView.loadUrl(sessionModel.getSection_url());
        }
    }

    private static void onRequestError(String error) {
        Log.d("MSG", "single detail error " + error);
    }

    private void showFreeSelection() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG_FREE_SELECT) != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("event_id", eventId);
        args.putString("session_id", sessionId);
        args.putString("FragmentTitle", title);
        args.putString("venue", venueName);
        args.putString("startTime", startTime);
        args.putString("lan", latitude);
        args.putString("lon", longitude);
        args.putBoolean("show_switch_bar", false);
        args.putString("cate_id", cateId);
        FreeSelectSessionFragment fragment = new FreeSelectSessionFragment();
        fragment.setArguments(args);
        fragmentManager.beginTransaction()
                .add(R.id.single_detail_content, fragment, FRAGMENT_TAG_FREE_SELECT)
                .commitAllowingStateLoss();
    }

    public void setSectionSelectListener(SectionSelectListener listener) {
        this.sectionSelectListener = listener;
    }

    public SelectionHolder getSlideMenuHolder() {
        return slideMenuHolder;
    }

    /**
     * The client of the section map; its finish listener is told each time the map has loaded.
     */
    public WebPageClient getWebViewClient() {
        return webViewClient;
    }

    public void setPriceMode(String priceMode) {
        this.priceMode = priceMode;
    }

    /**
     * Marks the sections of a price tier on the section map; an empty id clears the mark. Does
     * nothing before the map has loaded.
     */
    public void showPriceSection(String priceId) {
        if (!sectionLoaded) {
            return;
        }
        sectionWebView.loadUrl("javascript:showPriceSection(" + JSONObject.quote(priceId == null ? "" : priceId)
                + "," + JSONObject.quote(priceMode == null ? "" : priceMode) + ")");
    }

    public void goToLogin() {
        Intent intent = new Intent(this, Login.class);
        intent.putExtra("ItemDetailJump", "ItemJump");
        startActivityForResult(intent, 2);
    }

    /**
     * Opens the grab dialog for this session, starting from the tier at selectedIndex of the price
     * list (-1 for none) and the tier and quantity held in {@link #getSlideMenuHolder()}.
     */
    public void startGrab(int selectedIndex) {
        if (sessionModel == null) {
            DialogUtils.showShortToast(this, "正在加载场次信息，请稍候");
            loadSessionDetail();
            return;
        }
        if (grabMode && getFragmentManager().findFragmentByTag(FRAGMENT_TAG_GRAB_TICKET) != null) {
            return;
        }
        GrabVotesFragment grabFragment = new GrabVotesFragment(venueName, eventId, sessionId, sessionModel, null);
        grabFragment.setSelectedPosition(selectedIndex);
        grabFragment.show(getFragmentManager(), FRAGMENT_TAG_GRAB_TICKET);
        setGrabMode(true);
    }

    public void setGrabMode(boolean grabMode) {
        this.grabMode = grabMode;
    }

    /**
     * Closes the grab form shown under the tag, as a dialog or as a page.
     */
    public void removeGrabTicketFragment(String tag) {
        android.app.Fragment dialog = getFragmentManager().findFragmentByTag(tag);
        if (dialog instanceof android.app.DialogFragment) {
            ((android.app.DialogFragment) dialog).dismissAllowingStateLoss();
        }
        Fragment page = getSupportFragmentManager().findFragmentByTag(tag);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
        }
        setGrabMode(false);
    }

    /**
     * Shows the supplier's seat map of the session in place of the tiers. The map is keyed by the drama
     * id the supplier gives for the event and show time (/happymh/get-drama/); without one ("0")
     * the seat page shows that there is no seat map.
     */
    public void openSeatSelection() {
        StringBuilder url = new StringBuilder(apiInfo.getServerurlHttp());
        url.append("/happymh/get-drama/?user_id=").append(PrefsHelper.getString2(this, "User_Id"))
                .append("&token=").append(PrefsHelper.getToken(this))
                .append("&show_time=").append(startTime)
                .append("&platform=2")
                .append("&event_id=").append(eventId);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url.toString(), new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String dramaId = "0";
                try {
                    JSONObject result = new JSONObject(response.result).optJSONObject("result");
                    if (result != null && !TextUtils.isEmpty(result.optString("message"))) {
                        dramaId = result.optString("message");
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                showSeatSelection(dramaId);
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
                Log.d("MSG", "get-drama error " + msg);
                showSeatSelection("0");
            }
        });
    }

    private void showSeatSelection(String dramaId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isFinishing() || fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(FRAGMENT_TAG_SEATS) != null) {
            return;
        }
        SeatSelectNativeFragment fragment = SeatSelectNativeFragment.newInstance(dramaId, eventId, sessionId);
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.single_detail_content, fragment, FRAGMENT_TAG_SEATS);
        // Over the tiers, back returns to them; a page opened on the seat map closes with back.
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG_FREE_SELECT) != null) {
            transaction.addToBackStack(FRAGMENT_TAG_SEATS);
        }
        transaction.commit();
    }

    /**
     * Closes the seat map; the tiers of the session are shown in its place.
     */
    public void hideSeatSelection() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment seats = fragmentManager.findFragmentByTag(FRAGMENT_TAG_SEATS);
        if (seats == null) {
            return;
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(FRAGMENT_TAG_SEATS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fragmentManager.beginTransaction().remove(seats).commitAllowingStateLoss();
            showFreeSelection();
        }
    }

    @Override
    protected void onDestroy() {
        sectionWebView.removeJavascriptInterface("androidSection");
        super.onDestroy();
    }
}
