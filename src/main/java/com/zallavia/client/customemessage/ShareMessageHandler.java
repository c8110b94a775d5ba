/*
 * Turns an incoming share message into a ticket screen by way of two server calls. handleMessage
 * copies the message's ids into fields and asks the server for the event's session list;
 * parseSessionCount then reads those fields when the response arrives asynchronously. A
 * submit-order share goes on to a ticket request and opens NewTicketDetail through
 * openTicketDetail. Any other share opens a single-session or multi-session purchase screen,
 * chosen by session count. A single lazily created instance holds all of this state, so each new
 * message overwrites the ids of the one before it.
 */
package com.zallavia.client.customemessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.model.SessionCountModel;
import com.zallavia.client.model.TicketofSession;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.BuyTicketGetDetailCount;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.processactivity.NewTicketDetail;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.utils.JsonUtil;

import io.rong.imlib.model.Message;

import java.util.ArrayList;

public class ShareMessageHandler {

    /**
     * Kept from the last handleMessage call that passed a non-null context, and used later for
     * prefs, toasts and starting activities from the callbacks.
     */
    private Context context;

    /**
     * Both hold the most recently parsed session-count response and are replaced on every parse.
     */
    private ArrayList<SessionCountModel.MySessions> sessions;
    private SessionCountModel sessionCount;

    private Message.MessageDirection messageDirection;

    /**
     * Copied from the message in handleMessage and read only when the asynchronous responses come
     * back.
     */
    private String ticketId;
    private String isSubmitOrder;
    private String eventId;
    private String sessionId;
    private String orderId;

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static ShareMessageHandler instance;

    private LoadingDialog loadingDialog;

    private ApiInfo apiInfo = ApiInfo.getInstance();

    private ShareMessageHandler() {
    }

    public static ShareMessageHandler getInstance() {
        if (instance == null) {
            instance = new ShareMessageHandler();
        }
        return instance;
    }


    /**
     * A null context or direction keeps the value from an earlier call, so a caller may pass null
     * after the first message has set a context.
     */
    void handleMessage(ShareMsg msg, Context conetxt, Message.MessageDirection messageDirection) {

        if (conetxt != null) {
            this.context = conetxt;
        }

        if (messageDirection != null) {
            this.messageDirection = messageDirection;
        }

        if (msg != null) {
            isSubmitOrder = msg.getIsSubmitOrder();
            Log.d("MSG", "type" + isSubmitOrder);
            eventId = msg.getEvent_id();
            sessionId = msg.getSession_id();
            orderId = msg.getOrder_id();
            ticketId = msg.getTicket_id();
            // The seller flag is always "0" here, so the session list is requested as a buyer.
            requestItemCount("0", eventId);
        } else {
            DialogUtils.showShortToast(conetxt, "亲，消息内容为空!");
        }
    }


    protected void requestItemCount(String isSeller, String eventId) {
        // The constructor takes event_id plus a fresh timestamp, and addParams appends the user id
        // and city id read from prefs on each call.
        RequestParams rp_item_count = new RequestParams(new String[]{"event_id", eventId, "timestamp", SignUtil.currentTimestamp()});
        rp_item_count.addParams(new String[]{"user_id", PrefsHelper.getString2(context, "User_Id"), "event_id", eventId, "city_id", PrefsHelper.getString2(context, "cityId"), "is_seller", isSeller});

        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, rp_item_count.getParams(), apiInfo.getGETITEMCOUNT(),
                hsp -> onItemCountSuccess(hsp), error -> onItemCountError(error));
    }

    /**
     * Dismisses the dialog if one exists, then parses only a non-null body; a null body ends the
     * flow with nothing shown.
     */
    private void onItemCountSuccess(com.lidroid.xutils.http.ResponseInfo hsp) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        String result = (String) hsp.result;
        if (result != null) {
            parseSessionCount(result);
        }
    }

    private void onItemCountError(String error) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * When JsonUtil returns null the method exits without a toast or navigation, and the fields
     * from the previous parse are left as they were.
     */
    protected void parseSessionCount(String result) {
        Log.d("MSG", "parserMyJson" + result);
        SessionCountModel sessionCountModel = JsonUtil.fromJsonOrNull(result, SessionCountModel.class);
        if (sessionCountModel == null) {
            return;
        }
        sessionCount = sessionCountModel;

        sessions = sessionCountModel.getSessions();
        Intent intent = null;
        if (sessions != null) {
            // Any isSubmitOrder value other than "0" takes the ticket path; for example "1" leads
            // to requestTicketDetail even when no session matches, in which case sessionCountTemp
            // is passed as null.
            if (!isSubmitOrder.equals("0")) {
                // Submit-order share: look up the shared session and open its ticket
                SessionCountModel.MySessions sessionCountTemp = null;
                for (int i = 0; i < sessions.size(); i++) {
                    if (sessionId.equals(sessions.get(i).getId())) {
                        sessionCountTemp = sessions.get(i);
                        break;
                    }
                }
                requestTicketDetail(ticketId, sessionCount, sessionCountTemp);
            } else {
                String startTimefomate = "";

                // Session count picks the screen: with 1 session it is BuyTicketSingleDetail, with
                // 3 it is BuyTicketGetDetailCount, and either way the start time comes from the
                // first session.
                if (sessions.size() == 1) {
                    intent = new Intent(context, BuyTicketSingleDetail.class);
                    startTimefomate = sessions.get(0).getStart_time();
                } else if (sessions.size() > 1) {
                    intent = new Intent(context, BuyTicketGetDetailCount.class);
                    startTimefomate = sessions.get(0).getStart_time();
                }
                if (sessions.size() > 0) {
                    intent.putExtra("title", sessionCount.getName());
                    intent.putExtra("venueName", sessionCount.getVenue_name());
                    intent.putExtra("mevent_id", sessionCount.getEvent_id());
                    intent.putExtra("lan", sessionCount.getLatitude());
                    intent.putExtra("lon", sessionCount.getLongitude());
                    // Carries the session id from the shared message, not the id of the first
                    // listed session.
                    intent.putExtra("session_id", sessionId);
                    intent.putExtra("startTimefomate", startTimefomate);
                    // Needed because context may not be an Activity, and Android requires this
                    // flag to start an activity from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PrefsHelper.putString2(context, "ViewPagerName", "BuyTicketPager");
                    context.startActivity(intent);
                } else {
                    // An empty session list shows a toast instead of a screen.
                    DialogUtils.showShortToast(context, "项目正在更新中，敬请关注");
                }
            }
        }
    }

    /**
     * Uses the token-retry request with context, and the lambdas capture sessionCount and
     * sessionCountTemp so the success handler gets them with the response.
     */
    public void requestTicketDetail(String ticket_id, final SessionCountModel sessionCount, final SessionCountModel.MySessions sessionCountTemp) {
        RequestParams rp = new RequestParams(new String[]{"ticket_id", ticket_id, "timestamp", SignUtil.currentTimestamp()});
        String user_id = PrefsHelper.getString2(context, "User_Id");
        rp.addParams(new String[]{"user_id", user_id, "token", PrefsHelper.getToken(context), "ticket_id", ticket_id});

        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, rp.getParams(), apiInfo.getGETTICKETDELIVER(),
                hsp -> onTicketDeliverSuccess(sessionCount, sessionCountTemp, hsp), error -> onTicketDeliverError(error), context);
    }

    /**
     * Passes the raw body on without an emptiness check, so Gson alone decides whether a ticket is
     * opened.
     */
    private void onTicketDeliverSuccess(SessionCountModel sessionCount, SessionCountModel.MySessions sessionCountTemp, com.lidroid.xutils.http.ResponseInfo hsp) {
        String result = (String) hsp.result;
        Log.d("MSG", "onsuccess" + result);
        openTicketDetail(result, sessionCount, sessionCountTemp);
    }

    private void onTicketDeliverError(String error) {
        Log.d("MSG", "onfailure" + error);
        DialogUtils.showShortToast(context, "网络异常，请稍后重试");
    }

    /**
     * Only a non-null parse result starts NewTicketDetail. The "startTime" extra holds the
     * ticket's expire value, and the whole ticket is passed as a Serializable under the
     * "MySessions" key.
     */
    private void openTicketDetail(String result, SessionCountModel sessionCount, SessionCountModel.MySessions sessions) {
        Gson gson = new Gson();
        TicketofSession ticketOfSession = gson.fromJson(result, TicketofSession.class);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, NewTicketDetail.class);

        if (ticketOfSession != null) {
            intent.putExtra("venueName", sessionCount.getVenue_name());
            intent.putExtra("title", sessionCount.getName());
            intent.putExtra("venue", sessionCount.getVenue_name());
            intent.putExtra("startTime", ticketOfSession.getExpire());
            intent.putExtra("lantitude", sessionCount.getLatitude());
            intent.putExtra("longitude", sessionCount.getLongitude());
            intent.putExtra("pro_eventid", sessionCount.getEvent_id());
            bundle.putSerializable("MySessions", ticketOfSession);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PrefsHelper.putString2(context, "ViewPagerName", "BuyTicketPager");

            context.startActivity(intent);
        }
    }
}
