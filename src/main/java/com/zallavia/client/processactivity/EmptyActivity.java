/*
 * Deep-link landing screen: it reads the link's control parameters and, for an event link, asks
 * the server how many sessions the event has. One session opens BuyTicketSingleDetail and several
 * open BuyTicketGetDetailCount; both get event and first-session extras, and this activity then
 * finishes. Zero sessions finishes with a toast, while parse failures and request errors are only
 * logged.
 */
package com.zallavia.client.processactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.microquation.linkedme.android.util.LinkProperties;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.SessionCountModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class EmptyActivity extends Activity {
    private ApiInfo apiInfo = ApiInfo.getInstance();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_mid_activity);

        handleLinkProperties();
    }

    private void handleLinkProperties() {
        if (getIntent() != null) {
            // The LinkedME link data comes in the "lmLinkProperties" extra; without it the blank
            // layout simply stays on screen.
            LinkProperties mLinkProperties = getIntent().getParcelableExtra("lmLinkProperties");
            if (mLinkProperties != null) {
                HashMap<String, String> control_params = mLinkProperties.getControlParams();
                handleLinkParams(control_params);
            }
        }
    }

    protected void handleLinkParams(HashMap<String, String> linkParams) {
        // 在这里根据不同的参数跳转到不同的页面。
        String mudle = linkParams.get("mudle");
        String eventID = linkParams.get("event_id");
        // A request is sent only for links whose "mudle" is exactly "event" and that carry an
        // event_id; other links do nothing.
        if (!TextUtils.isEmpty(mudle)
                && mudle.equals("event")
                && !TextUtils.isEmpty(eventID)
        ) {
            // Sends "0" as the is_seller value.
            requestEventCount("0", eventID);
        }
    }


    protected void requestEventCount(final String id, final String event_id) {
        RequestParams requestParams = new RequestParams("event_id", event_id, "timestamp",
                SignUtil.currentTimestamp());

        requestParams.addParams(
                "user_id", PrefsHelper.getString2(this, "User_Id"),
                "event_id", event_id,
                "city_id", PrefsHelper.getString2(this, "cityId"),
                "is_seller", id);
        com.lidroid.xutils.http.RequestParams entity = requestParams.getParams();
        AccountService.requestData(HttpRequest.HttpMethod.POST, entity, apiInfo.getGETITEMCOUNT(),
                response -> onEventCountResult(response),
                error -> logResponse(error));
    }

    private void onEventCountResult(ResponseInfo response) {
        String result = (String) response.result;

        Log.d("MSG", "resutl" + result);
        // A null body is ignored.
        if (result != null) showSessions(result);
    }

    private static void logResponse(String a) {
        Log.d("MSG", "resutl" + a);
    }

    protected void showSessions(String result) {
        SessionCountModel sessionCountModel;
        try {
            // A malformed body is logged and dropped.
            sessionCountModel = new Gson().fromJson(result, SessionCountModel.class);
        } catch (JsonParseException e) {
            logResponse(result);
            return;
        }
        if (sessionCountModel == null) return;
        ArrayList<SessionCountModel.MySessions> sessions = sessionCountModel.getSessions();

        if (sessions != null) {
            Intent intent = null;
            // The intent stays null for an empty list, but the size check below sends that case to
            // the toast branch before the intent is used.
            if (sessions.size() == 1) {
                intent = new Intent(this, BuyTicketSingleDetail.class);
            } else if (sessions.size() > 1) {
                intent = new Intent(this, BuyTicketGetDetailCount.class);
            }
            if (sessionCountModel != null &&
                    sessions.size() > 0) {
                intent.putExtra("title", sessionCountModel.getName());
                intent.putExtra("venueName", sessionCountModel.getVenue_name());
                intent.putExtra("mevent_id", sessionCountModel.getEvent_id());
                // Only the first session's id and start time are passed on, even to the
                // multi-session screen.
                intent.putExtra("session_id", sessions.get(0).getId());
                intent.putExtra("lan", sessionCountModel.getLatitude());
                intent.putExtra("lon", sessionCountModel.getLongitude());
                intent.putExtra("startTimefomate", sessions.get(0).getStart_time());
                PrefsHelper.putString2(this, "ViewPagerName", "BuyTicketPager");
                startActivity(intent);
                finish();
            } else {
                // Finishes first, then shows the toast using this activity as context.
                finish();
                DialogUtils.showShortToast(this, "项目正在更新中，敬请关注");
            }
        }
    }
}
