/*
 * Routes system push messages by type and module into app screens, web pages or server requests.
 * Type "1" switches on the module to open search, discount or hot-ticket screens, or starts the
 * user-info, item-count and ticket requests whose callbacks open the wallet or ticket screens.
 * Type "2" opens an in-app web page, and type "3" hands the URL to the system viewer. setContext
 * must be called before handleSystemMsg, because every intent, pref and toast uses the stored
 * context. For a submit-order message the event, session and ticket ids are parked in fields
 * between the first request and its callback, and they are cleared once a ticket response parses.
 */
package com.zallavia.client.customemessage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.model.SessionCountModel;
import com.zallavia.client.model.TicketBean;
import com.zallavia.client.model.TicketofSession;
import com.zallavia.client.model.UserInfoModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.DiscountTicket;
import com.zallavia.client.processactivity.HotTicketActivity;
import com.zallavia.client.processactivity.MyWalletPage;
import com.zallavia.client.processactivity.NewTicketDetail;
import com.zallavia.client.processactivity.SerchTikcetPager;
import com.zallavia.client.processactivity.URLPager;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import java.util.ArrayList;

public class SystemMessageHandler {

    /**
     * Set only through setContext; nothing here checks it for null before use.
     */
    private Context context;

    /**
     * Set by "submitorder", cleared by "event", and read in handleSessionList to choose the ticket
     * path over the subject-detail screen.
     */
    private boolean submitOrderPending;
    private String pendingEventId;
    private String pendingSessionId;
    private String pendingTicketId;

    /**
     * Filled from the user-info response and read afterwards by openWalletPage.
     */
    private String withdrawPassword;
    private static SystemMessageHandler instance;

    private ApiInfo apiInfo = ApiInfo.getInstance();

    private SystemMessageHandler() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every call after it.
     */
    public static SystemMessageHandler getInstance() {
        if (instance == null) {
            instance = new SystemMessageHandler();
        }
        return instance;
    }

    public void setContext(Context conetxt) {
        this.context = conetxt;
    }

    /**
     * A null type or module ends handling silently, and a null message only prints to standard
     * output.
     */
    void handleSystemMsg(SystemMsg msg) {
        if (msg != null) {
            String type = msg.getType();
            if (type != null) {
                String module = msg.getModule();
                if (module != null) {
                    if (type.equals("1")) {
                        switch (module) {
                            case "search":
                                Intent intent_wallet = new Intent(this.context, SerchTikcetPager.class);
                                String keyWord = msg.getKeyword();
                                intent_wallet.putExtra("keyword", keyWord);
                                PrefsHelper.putString2(this.context, "ViewPagerName", "BuyTicketPager");
                                this.context.startActivity(intent_wallet);
                                break;
                            // The wallet screen is not opened here; requestUserInfo opens it after
                            // the withdraw password arrives.
                            case "wallet":
                                requestUserInfo();
                                break;
                            // Hands the message's order id to TicketBean's getUserAccount.
                            case "order":
                                String user_account = msg.getOrder_id();
                                Log.d("MSG", "order" + user_account);
                                TicketBean.getBeanInstance().getUserAccount(user_account);
                                break;
                            case "discountTickets":
                                Intent intent_hotTickets = new Intent(this.context, DiscountTicket.class);
                                this.context.startActivity(intent_hotTickets);
                                PrefsHelper.putString2(this.context, "ViewPagerName", "BuyTicketPager");
                                break;
                            case "hotTickets":
                                Intent intent_Ticket = new Intent(this.context, HotTicketActivity.class);
                                this.context.startActivity(intent_Ticket);
                                PrefsHelper.putString2(this.context, "ViewPagerName", "BuyTicketPager");
                                break;
                            // Clears the pending flag so that a stale submit-order state cannot
                            // send this event to the ticket screen.
                            case "event":
                                String eventId = msg.getEvent_id();
                                submitOrderPending = false;
                                requestItemCount("0", eventId);
                                break;
                            // Stores all three ids before the request, because the response
                            // callback reads them back from these fields.
                            case "submitorder":
                                submitOrderPending = true;
                                pendingEventId = msg.getEvent_id();
                                pendingSessionId = msg.getSession_id();
                                pendingTicketId = msg.getTicket_id();
                                requestItemCount("0", pendingEventId);
                                break;
                            default:
                                break;
                        }
                    } else if (type.equals("2")) {
                        Intent intent = new Intent(this.context, URLPager.class);
                        String user_code = PrefsHelper.getString2(this.context, "user_code");
                        String currtenToken = PrefsHelper.getToken(this.context);
                        String wwwURL = msg.getWwwURL();
                        String urlsString = "";
                        if (wwwURL != null) {
                            if (wwwURL.startsWith("http:") || wwwURL.startsWith("https:")) {
                                urlsString = wwwURL;
                            } else {
                                urlsString = "https://" + wwwURL;
                            }// 解析URL
                        }
                        // 用户码和token只带给本应用的服务器,不带给消息里的其它域名
                        String host = Uri.parse(urlsString).getHost();
                        if (wwwURL != null) {
                            // The host of the built URL is compared, ignoring case, against both
                            // the HTTPS and HTTP server URLs from ApiInfo. The user code and token
                            // are appended only when both values exist and one of the hosts
                            // matches.
                            if (user_code != null && currtenToken != null && host != null
                                    && (host.equalsIgnoreCase(Uri.parse(apiInfo.getServerurl()).getHost())
                                    || host.equalsIgnoreCase(Uri.parse(apiInfo.getServerurlHttp()).getHost()))) {
                                if (wwwURL.contains("?")) {
                                    urlsString += "&u=" + user_code + "&t=" + currtenToken + "&p=2";
                                } else {
                                    urlsString += "?u=" + user_code + "&t=" + currtenToken + "&p=2";
                                    Log.d("MSG", "url" + URLPager.withTokenMasked(urlsString));
                                }
                            }
                        }
                        Log.d("MSG", "urlsString" + URLPager.withTokenMasked(urlsString));
                        intent.putExtra("URL", urlsString);
                        this.context.startActivity(intent);
                    } else if (type.equals("3")) {
                        String wwwURL = msg.getWwwURL();
                        if (wwwURL != null) {
                            openUrl(wwwURL);
                        }
                    }
                }
            }
        } else {
            System.out.print("请先初始化数据");
        }
    }

    private void openUrl(String url) {
        Uri uri;
        if (url.startsWith("http:") || url.startsWith("https:")) {
            uri = Uri.parse(url);
        } else {
            url = "http://" + url;
            uri = Uri.parse(url);
        }
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }

    /**
     * Must run after parseUserInfo has set withdrawPassword; called directly, it would pass null
     * in the "isPassWD" extra.
     */
    private void openWalletPage() {

        Intent intent = new Intent(context, MyWalletPage.class);
        intent.putExtra("isPassWD", withdrawPassword);
        Log.i("MSG", "pp" + withdrawPassword);
        context.startActivity(intent);
    }

    /**
     * Sends the stored user id and token through the token-retry request; the response goes to
     * onUserInfoSuccess.
     */
    private void requestUserInfo() {

        String timestamp = SignUtil.currentTimestamp();
        String uid = PrefsHelper.getString2(context, "User_Id");
        RequestParams rp = new RequestParams(new String[]{"user_id", uid, "timestamp", timestamp});
        String idStr = PrefsHelper.getString2(context, "User_Id");
        String tokenStr = PrefsHelper.getToken(context);
        rp.addParams(new String[]{"user_id", idStr, "token", tokenStr});

        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                rp.getParams(), apiInfo.getUSERINFO(), hsp -> onUserInfoSuccess(hsp), error -> onUserInfoError(error), context);
    }

    private void onUserInfoSuccess(com.lidroid.xutils.http.ResponseInfo hsp) {
        String result = (String) hsp.result;
        if (result != null) {
            parseUserInfo(result);
        }
    }

    /**
     * Failures are ignored, so the wallet screen simply never opens.
     */
    private static void onUserInfoError(String error) {
    }

    /**
     * The body is trimmed before parsing. Any exception, such as malformed JSON, is printed and
     * stops the wallet from opening. On success the password is also stored under "payPassWD"
     * before the page starts.
     */
    private void parseUserInfo(String result) {
        try {
            UserInfoModel userInfo = new Gson().fromJson(result.trim(),
                    UserInfoModel.class);
            if (userInfo != null) {
                withdrawPassword = userInfo.getWithdraw_password();
                PrefsHelper.putString2(context, "payPassWD", withdrawPassword);
                openWalletPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as the share handler's: event id, timestamp, user id, city id and seller flag,
     * with the response going to onItemCountSuccess.
     */
    protected void requestItemCount(String is_seller, String eventId) {
        RequestParams rp_item_count = new RequestParams(new String[]{"event_id", eventId, "timestamp", SignUtil.currentTimestamp()});
        rp_item_count.addParams(new String[]{"user_id", PrefsHelper.getString2(context, "User_Id"), "event_id", eventId, "city_id", PrefsHelper.getString2(context, "cityId"), "is_seller", is_seller});

        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, rp_item_count.getParams(), apiInfo.getGETITEMCOUNT(),
                hsp -> onItemCountSuccess(hsp), error -> onItemCountError(error));
    }

    /**
     * A failed request is dropped silently, and any pending submit-order ids remain until the next
     * "event" or "submitorder" message.
     */
    private static void onItemCountError(String error) {
    }

    private void onItemCountSuccess(com.lidroid.xutils.http.ResponseInfo hsp) {
        String result = (String) hsp.result;
        if (result != null) {
            handleSessionList(result);
        }
    }

    /**
     * Returns false for both null and "", so fillItemInfo skips either.
     */
    private boolean isNotEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return true;
    }

    /**
     * Only non-empty values overwrite fields on the item, so fields that already have values are
     * kept when the server sends blanks. The item then goes into a fresh bundle under "item_info",
     * which is added to the intent's extras.
     */
    private void fillItemInfo(Intent intent, BottomListModel.ItemInfo iteminfo, String name, String venue, String event_id, String session_id, String start_time, String latitude, String longitude) {
        if (isNotEmpty(name)) {
            iteminfo.setName(name);
        }
        if (isNotEmpty(venue)) {
            iteminfo.setVenue_name(venue);
        }
        if (isNotEmpty(event_id)) {
            iteminfo.setEvent_id(event_id);
        }
        if (isNotEmpty(session_id)) {
            iteminfo.setSession_id(session_id);
        }
        if (isNotEmpty(start_time)) {
            iteminfo.setStart_time(start_time);
        }
        if (isNotEmpty(latitude)) {
            iteminfo.setLatitude(latitude);
        }
        if (isNotEmpty(longitude)) {
            iteminfo.setLongitude(longitude);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("item_info", iteminfo);
        intent.putExtras(bundle);
    }

    /**
     * A null session list ends without feedback, while an empty list shows a toast.
     */
    protected void handleSessionList(String result) {
        Gson gson = new Gson();
        SessionCountModel sessionCountModel = gson.fromJson(result, SessionCountModel.class);
        if (sessionCountModel == null) {
            return;
        }
        ArrayList<SessionCountModel.MySessions> sessions = sessionCountModel.getSessions();
        BottomListModel.ItemInfo item_info = new BottomListModel.ItemInfo();
        ArrayList<SessionCountModel.MySessions> all_sessions = sessionCountModel.getSessions();

        if (sessions != null) {
            Intent intent = null;
            // Any count above zero leads to SubjectDetailActivity; the count only matters for
            // telling zero apart from non-zero.
            if (sessions.size() == 1) {
                intent = new Intent(context, SubjectDetailActivity.class);
            } else if (sessions.size() > 1) {
                intent = new Intent(context, SubjectDetailActivity.class);
            }
            if (submitOrderPending) {
                intent = new Intent(context, NewTicketDetail.class);
            }

            if (sessions.size() > 0) {

                // Looks for the stored session id among the returned sessions and leaves
                // sessionCountTemp null when none match; the ticket request is sent either way.
                if (submitOrderPending) {
                    SessionCountModel.MySessions sessionCountTemp = null;
                    for (int i = 0; i < sessions.size(); i++) {
                        if (pendingSessionId.equals(sessions.get(i).getId())) {
                            sessionCountTemp = sessions.get(i);
                            break;
                        }
                    }
                    requestTicketDetail(pendingTicketId, sessionCountModel, sessionCountTemp);
                } else {
                    intent.putExtra("title", sessionCountModel.getName());
                    intent.putExtra("venueName", sessionCountModel.getVenue_name());
                    intent.putExtra("mevent_id", sessionCountModel.getEvent_id());
                    // Uses the first session's id, whereas the share handler passes the id from
                    // its message.
                    intent.putExtra("session_id", sessions.get(0).getId());
                    intent.putExtra("lan", sessionCountModel.getLatitude());
                    intent.putExtra("lon", sessionCountModel.getLongitude());
                    intent.putExtra("startTimefomate", sessions.get(0).getStart_time());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PrefsHelper.putString2(context, "ViewPagerName", "BuyTicketPager");
                    // Adds the same event data a second time as a serialized ItemInfo in the
                    // extras, alongside the plain string extras above.
                    fillItemInfo(intent, item_info, sessionCountModel.getName(), sessionCountModel.getVenue_name(), sessionCountModel.getEvent_id(), all_sessions != null && all_sessions.size() > 0 ? all_sessions.get(0).getId() : "", all_sessions.get(0).getStart_time(), sessionCountModel.getLatitude(), sessionCountModel.getLongitude());
                    context.startActivity(intent);
                }
            } else {
                DialogUtils.showShortToast(context, "项目正在更新中，敬请关注");
            }
        }
    }

    /**
     * Mirrors the share handler's ticket request, and the lambdas carry the model and matched
     * session through to the success callback.
     */
    private void requestTicketDetail(String ticket_id, final SessionCountModel sessionCountModel, final SessionCountModel.MySessions sessionCountTemp) {
        RequestParams rp = new RequestParams(new String[]{"ticket_id", ticket_id, "timestamp", SignUtil.currentTimestamp()});
        String user_id = PrefsHelper.getString2(context, "User_Id");
        rp.addParams(new String[]{"user_id", user_id, "token", PrefsHelper.getToken(context), "ticket_id", ticket_id});

        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, rp.getParams(), apiInfo.getGETTICKETDELIVER(),
                hsp -> onTicketDeliverSuccess(sessionCountModel, sessionCountTemp, hsp), error -> onTicketDeliverError(error), context);
    }

    private void onTicketDeliverSuccess(SessionCountModel sessionCountModel, SessionCountModel.MySessions sessionCountTemp, com.lidroid.xutils.http.ResponseInfo hsp) {
        String result = (String) hsp.result;
        Log.d("MSG", "onsuccess" + result);

        // An empty or null body shows a toast instead of opening anything.
        if (!TextUtils.isEmpty(result)) {
            openTicketDetail(result, sessionCountModel, sessionCountTemp);
        } else {
            DialogUtils.showShortToast(context, "该售票已过期!");
        }
    }

    private void onTicketDeliverError(String error) {
        DialogUtils.showShortToast(context, "网络异常，请稍后重试");
    }


    /**
     * Builds the ticket intent like the share handler and also adds an "isNotice" extra.
     */
    private void openTicketDetail(String result, SessionCountModel sessionCountModel,
                                  SessionCountModel.MySessions sessionCountTemp) {
        Gson gson = new Gson();
        TicketofSession ticketOfSession = gson.fromJson(result, TicketofSession.class);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, NewTicketDetail.class);

        if (ticketOfSession != null) {

            intent.putExtra("venueName", sessionCountModel.getVenue_name());
            intent.putExtra("title", sessionCountModel.getName());
            intent.putExtra("venue", sessionCountModel.getVenue_name());
            intent.putExtra("startTime", ticketOfSession.getExpire());
            intent.putExtra("lantitude", sessionCountModel.getLatitude());
            intent.putExtra("longitude", sessionCountModel.getLongitude());
            intent.putExtra("isNotice", "ypnotice");
            // Prefers the matched session's event id and falls back to the model's when no session
            // matched.
            intent.putExtra("pro_eventid", sessionCountTemp != null ? sessionCountTemp.getEvent_id() : sessionCountModel.getEvent_id());
            bundle.putSerializable("MySessions", ticketOfSession);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PrefsHelper.putString2(context, "ViewPagerName", "BuyTicketPager");
            // A quantity of "0" shows a toast instead of opening the screen, but the pending state
            // below is reset in both cases.
            if (ticketOfSession.getQuantity().equals("0")) {
                DialogUtils.showShortToast(context, "该票已无库存");
            } else {
                context.startActivity(intent);
            }

            // Reset the pending submit-order state
            pendingEventId = "";
            pendingSessionId = "";
            pendingTicketId = "";
            submitOrderPending = false;

        }
    }

}
