/*
 * Web screen that opens the URL and title passed in the intent and watches in-app URLs. A URL
 * containing //event/ is treated as an event link: its trailing part becomes the event id, a POST
 * asks the item-count API for that event's sessions, and the response opens a single-session or
 * multi-session buying screen. Any other app URL is loaded in the web view, and the token is
 * masked in the logged start URL.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseWebView;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.SessionCountModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import java.util.ArrayList;

public class URLPager extends BaseWebView implements BaseWebView.PageFinishListener {

    ApiInfo apiInfo4 = ApiInfo.getInstance();

    @Override
    public void initViews() {
        String url = getIntent().getStringExtra("URL");
        String titleString = getIntent().getStringExtra("title");
        TextView titleText = (TextView) findViewById(R.id.invitationlay_title);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.invitation_rl);
        relativeLayout
                .setOnClickListener((View v) -> hideLoadProgress(v));

        setPageTitle(titleString);
        setUrl(url);
        // String.valueOf turns a missing URL into the text "null", so the masking call does not
        // fail.
        Log.d("MSG", "myURL" + withTokenMasked(String.valueOf(url)));
        setPageFinishListener(this);
    }

    /** The URL for a log line: the value of its t= (the login token) is written as ***. */
    public static String withTokenMasked(String url) {
        // For example, a?u=5&t=abc&p=2 becomes a?u=5&t=***&p=2; only the value up to the next & is
        // replaced.
        return url.replaceAll("([?&]t=)[^&]*", "$1***");
    }

    private void hideLoadProgress(View v) {
        finish();
    }

    /**
     * 加载URL
     */
    @Override
    public void handleAppUrl(String s) {
        Log.d("MSG", "overLoadURL" + s);

        // shareToChannel is called twice for an event link; apart from a console print it has no
        // side effects, so both calls give the same id.
        if (shareToChannel(s) == null) {
            getWebView().loadUrl(s);
        } else {
            // Links from the page are always sent with is_seller "0".
            loadSessionCount("0", shareToChannel(s));
        }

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

    public String shareToChannel(String overLoadURL) {
        if (overLoadURL == null) {
            return null;
        }
        String eventId = null;
        if (overLoadURL.contains("//event")) {

            String[] urlArray = overLoadURL.split("//event/");

            if (urlArray.length < 2) {
                return eventId;
            }
            System.out.println(urlArray[0] + urlArray[1]);
            if (!urlArray[1].isEmpty()) {
                eventId = urlArray[1];
                return eventId;
            } else {
                return eventId;
            }

        }
        return eventId;
    }

    @Override
    public void onPageFinished2(WebView view, String url) {

    }

    /**
     * RequestParams starts from the event_id and timestamp pair and then gets user_id, event_id,
     * city_id and is_seller. The xUtils params it produces are posted to the item-count endpoint.
     * Success goes to onSessionResponse and failure to a network toast.
     */
    protected void loadSessionCount(String isSeller, String mID) {
        String timestamp = SignUtil.currentTimestamp();

        String[] signParams = new String[] {"event_id", mID, "timestamp", timestamp};

        RequestParams params = new RequestParams(signParams);
        params.addParams(new String[] {"user_id", PrefsHelper
                .getString2(context,
                        "User_Id"), "event_id", mID, "city_id", PrefsHelper
                .getString2(context, "cityId"), "is_seller", isSeller});

        com.lidroid.xutils.http.RequestParams req = params.getParams();


        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, req, apiInfo4.getGETITEMCOUNT(), data -> onSessionResponse(data), error -> onRequestError(error));
    }

    private void onSessionResponse(ResponseInfo data) {
        // The response body is taken as a string: the JSON that openSessionDetail parses.
        String result = (String) data.result;
        openSessionDetail(result);
    }

    private void onRequestError(String error) {
        DialogUtils.showShortToast(context, "网络加载失败，请检查网络");
    }

    /**
     * One session opens BuyTicketSingleDetail and more than one opens BuyTicketGetDetailCount.
     * Both get the event name, venue, event id, coordinates, and the first session's id and start
     * time. An empty list shows a toast saying the item is being updated, while a null list or
     * null model does nothing.
     */
    protected void openSessionDetail(String result) {
        SessionCountModel countModel = new Gson().fromJson(result,
                SessionCountModel.class);
        if (countModel == null) {
            return;
        }

        Intent intent = null;
        ArrayList<SessionCountModel.MySessions> mSeList = countModel.getSessions();
        if (mSeList != null) {
            if (mSeList.size() == 1) {
                intent = new Intent(context,
                        BuyTicketSingleDetail.class);
            } else if (mSeList.size() > 1) {
                // 点开日期多的
                intent = new Intent(context,
                        BuyTicketGetDetailCount.class);
            }
            if (countModel != null && mSeList.size() > 0) {
                intent.putExtra("title", countModel.getName());
                intent.putExtra("venueName", countModel.getVenue_name());
                intent.putExtra("mevent_id", countModel.getEvent_id());
                intent.putExtra("session_id", mSeList.get(0).getId());
                intent.putExtra("lan", countModel.getLatitude());
                intent.putExtra("lon", countModel.getLongitude());
                intent.putExtra("startTimefomate", mSeList.get(0)
                        .getStart_time());
                context.startActivity(intent);
            } else {
                DialogUtils.showShortToast(context, "项目正在更新中，敬请关注");
            }

        }
    }
}
