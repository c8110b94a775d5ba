/*
 * Shows a seat map in a WebView and turns the seats chosen there into an order. newInstance stores
 * the flower, event and session ids, which initData reads back into fields. OrderJsBridge takes
 * the seat list from page script, joins the seat tids and sends a signed GET to the pay endpoint.
 * The order_id from that reply is kept in orderId, and fetchOrderTicket then posts it. A non-null
 * order leads to loadItemCount, which posts the event id. onItemCountLoaded searches the returned
 * price list for the entry whose id equals sessionId.
 */
package com.zallavia.client.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.SeatsModel;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.model.TicketOrder;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatsSelectionFragment extends BaseFragment {
    WebView webView;
    private String flowerId;
    private String eventId;

    private String sessionId;
    /**
     * Price entries from the last item-count reply; null until that reply arrives or when it has
     * no price list.
     */
    private ArrayList<SessionSingleModel.SessionItem> priceList;
    private SessionSingleModel sessionModel;
    private ArrayList<SessionSingleModel.SessionItemDetail> sessionItemDetails;
    /**
     * Set by the pay reply and read by fetchOrderTicket, so it is valid only after that reply has
     * arrived.
     */
    private String orderId;

    private ApiInfo apiInfo = ApiInfo.getInstance();

    @Override
    public View createView() {
        View inflate = View.inflate(activity, R.layout.layout_seats_fragment, null);
        webView = (WebView) inflate.findViewById(R.id.wv_seatsMap);

        configureWebView();
        return inflate;
    }


    /**
     * With no arguments all three ids stay null, and the pay URL and later requests then carry
     * null.
     */
    private void readArguments() {


        Bundle arguments = getArguments();
        if (arguments != null) {

            flowerId = arguments.getString("mflower_ID");
            eventId = arguments.getString("mevent_ID");
            sessionId = arguments.getString("msession_ID");
        }
    }

    /**
     * Needs at least three strings, in the order flower id, event id, session id. Fewer throws
     * ArrayIndexOutOfBoundsException, and any extra strings are ignored.
     */
    public static SeatsSelectionFragment newInstance(String... strs) {

        Bundle bundle = new Bundle();
        bundle.putString("mflower_ID", strs[0]);
        bundle.putString("mevent_ID", strs[1]);
        bundle.putString("msession_ID", strs[2]);
        SeatsSelectionFragment fragment = new SeatsSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void initData() {
        readArguments();


    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport together with overview mode lays the seat map out at its own width and
        // scales it to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }


    private class OrderJsBridge {
        private String dramaId;
        private String seatIds;

        /**
         * Called by page script on a WebView background thread, not on the main thread. An empty
         * or null message is ignored.
         */
        @JavascriptInterface
        public void createOrder(String msg) throws Exception {
            if (!TextUtils.isEmpty(msg)) {
                // The page sends a bare JSON array. Wrapping it as {seats_list:[...]} lets Gson
                // map it onto SeatsModel's list, and Gson's lenient string parsing accepts the
                // unquoted key.
                String format = "{seats_list:" + msg + "}";
                Log.d("MSG", "" + format);
                parseSeats(format);
            }
        }

        private void parseSeats(String msg) {

            SeatsModel seatsModel = new Gson().fromJson(msg, SeatsModel.class);
            List<SeatsModel.SeatsListBean> seats_list = seatsModel.getSeats_list();
            String tids = joinSeatTids(seats_list);
            // The drama id comes from the first seat only, so the list must hold at least one
            // seat; an empty list makes get(0) throw.
            openPayPage(tids, seats_list.get(0).getDrama_id());

        }

        /**
         * Joins the tids with "^" and puts no separator after the last one. For example, 11, 12
         * and 13 give "11^12^13". A null or empty list gives "".
         */
        private String joinSeatTids(List<SeatsModel.SeatsListBean> seats_list) {
            StringBuffer stringBuffer = new StringBuffer();
            if (seats_list != null && seats_list.size() > 0) {
                for (int i = 0; i < seats_list.size(); i++) {
                    SeatsModel.SeatsListBean seatsListBean = seats_list.get(i);
                    if (i == seats_list.size() - 1) {
                        stringBuffer.append(seatsListBean.getTid());
                        break;
                    }
                    stringBuffer.append(seatsListBean.getTid());
                    stringBuffer.append("^");
                }
            }
            Log.d("MSG", "message" + stringBuffer.toString());
            return stringBuffer.toString();
        }


        protected void openPayPage(String tids, String dramaId) {

            // The signature below is computed over the raw "^" form, while the URL carries it
            // percent-encoded. For example, "11^12" is sent as "11%5E12", which decodes back to
            // the signed value.
            String finalIds = tids.replace("^", "%5E");
            StringBuffer stringBuffer = new StringBuffer();
            String timestamp = SignUtil.currentTimestamp();
            // Only seat_ids, drama_id, timestamp and platform are signed. The user id, token, s_id
            // and e_id are appended to the URL unsigned, and platform must be "2" in both places.
            String[] params = new String[]{
                    "seat_ids", tids,
                    "drama_id", dramaId,
                    "timestamp", timestamp,
                    "platform", "2",
            };
            String sign = SignUtil.sign(params);
            String signature = SignUtils.encode(sign);
            stringBuffer.append("https://www.tickets.example/ticket/happy-pay/");
            stringBuffer.append("?");
            stringBuffer.append("user_id=");
            stringBuffer.append(PrefsHelper.getString2(activity, "User_Id"));
            stringBuffer.append("&token=");
            stringBuffer.append(PrefsHelper.getToken(activity));
            stringBuffer.append("&seat_ids=");
            stringBuffer.append(finalIds);
            stringBuffer.append("&drama_id=");
            stringBuffer.append(dramaId);
            stringBuffer.append("&timestamp=");
            stringBuffer.append(timestamp);
            stringBuffer.append("&sign=");
            stringBuffer.append(signature);
            stringBuffer.append("&platform=");
            stringBuffer.append("2");
            stringBuffer.append("&s_id=");
            stringBuffer.append(sessionId);
            stringBuffer.append("&e_id=");
            stringBuffer.append(eventId);
            HttpUtils httpSender = new HttpUtils();
            httpSender.send(HttpRequest.HttpMethod.GET, stringBuffer.toString(), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    String body = response.result;
                    Log.d("MSG", "on sucess" + body);
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject jobj = new JSONObject(body);
                            // Expects a reply shaped like {"result":{"order_id":...}}. A reply
                            // without result is ignored, and the order lookup starts only after
                            // orderId is set.
                            if (jobj.has("result")) {
                                JSONObject result = jobj.optJSONObject("result");
                                orderId = result.optString("order_id");
                                fetchOrderTicket();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(HttpException error, String message) {

                    // A failed pay request is only logged; the user gets no message.
                    Log.d("MSG", "on error" + message);
                }
            });


        }

    }

    /**
     * Signed over order_id and timestamp, with the user id and token sent alongside. An empty
     * reply is dropped, and the error listener does nothing, so failures pass silently.
     */
    public void fetchOrderTicket() {
        String timestamp = SignUtil.currentTimestamp();
        String[] strs = new String[]{
                "order_id", orderId,
                "timestamp", timestamp

        };

        RequestParams uniqueParams = new RequestParams(strs);
        uniqueParams.addParams(new String[]{
                "user_id", PrefsHelper.getString2(activity, "User_Id"),
                "token", PrefsHelper.getToken(activity),
                "order_id", orderId,
        });
        com.lidroid.xutils.http.RequestParams httpRequest = uniqueParams.getParams();

        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST,
                httpRequest,
                apiInfo.getGETTICKETNODELIVER(),
                new AccountService.SuccessListener() {
                    @Override
                    public void onSuccess(ResponseInfo response) {
                        String result = (String) response.result;
                        if (!TextUtils.isEmpty(result)) {
                            onOrderFetched(result);
                        }
                    }
                },
                new AccountService.ErrorListener() {
                    @Override
                    public void onFaile(String message) {

                    }
                },
                activity
        );
    }

    private void onOrderFetched(String result) {

        // The parsed order is only checked for null before the price lookup; none of its fields
        // are read here.
        TicketOrder ticketOrder = new Gson().fromJson(result, TicketOrder.class);
        if (ticketOrder != null) {
            loadItemCount("0", eventId);
        }
    }

    /**
     * The signature covers event_id and timestamp only. user_id, city_id and is_seller are sent
     * but not signed, and this call passes "0" for is_seller.
     */
    protected void loadItemCount(String isSeller, String event_ID) {

        String timespeam = SignUtil.currentTimestamp();
        String[] strs = new String[]{
                "event_id", event_ID,
                "timestamp", timespeam
        };

        RequestParams uniqueParams = new RequestParams(strs);
        uniqueParams.addParams(new String[]{
                "user_id", PrefsHelper.getString2(activity, "User_Id"),
                "event_id", event_ID,
                "city_id", PrefsHelper.getString2(activity, "cityId"),
                "is_seller", isSeller,
        });
        com.lidroid.xutils.http.RequestParams httpRequest = uniqueParams.getParams();

        AccountService.requestData(HttpRequest.HttpMethod.POST,
                httpRequest,
                apiInfo.getGETITEMCOUNT(),
                new AccountService.SuccessListener() {
                    @Override
                    public void onSuccess(ResponseInfo response) {
                        String result = (String) response.result;

                        Log.d("MSG", "resultstr" + result);
                        if (result != null) {
                            onItemCountLoaded(result);
                        }
                    }
                },
                new AccountService.ErrorListener() {
                    @Override
                    public void onFaile(String message) {

                    }
                }
        );
    }

    protected void onItemCountLoaded(String result) {

        // Both a missing model and a missing price list lead to the "updating" toast in the else
        // branch.
        sessionModel = new Gson().fromJson(result, SessionSingleModel.class);
        priceList = sessionModel != null ? sessionModel.getPrice_list() : null;
        if (priceList != null) {

            if (sessionModel != null) {
            /*查找 id 与 sessionId 相同的场次*/
                if (priceList != null && priceList.size() > 0) {
                    for (int i = 0; i < priceList.size(); i++) {


                        // sessionId must not be null here, or equals throws. The loop stops at the
                        // first entry whose id matches, and the cast beside it requires the host
                        // activity to be a BuyTicketSingleDetail.
                        if (sessionId.equals(priceList.get(i).getId())) {
                            SessionSingleModel.SessionItem sessionItem = priceList.get(i);
                            BuyTicketSingleDetail detailActivity = (BuyTicketSingleDetail) activity;
                            break;
                        }

                    }
                }

            }
        } else {
            DialogUtils.showShortToast(activity, "项目正在更新中，敬请关注");
        }
    }
}
