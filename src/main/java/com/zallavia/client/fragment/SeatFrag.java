/*
 * Shows a seat-picking web page in a WebView and turns the seat the user picks into a ticket. Each
 * navigation the page starts is caught in shouldOverrideUrlLoading. When the decoded URL carries
 * seat data, subBuySeat posts that data to create a ticket. onTicketIdResponse passes the reply to
 * parseResult, which reads ticket_id and calls requestDeliver. onDeliverResponse then has
 * openTicketPage build the NewTicketDetail intent and close this page. The subject and
 * sessionIndex given to the three-argument constructor feed the first request and the final
 * intent, so a page built with the no-argument constructor has neither.
 */
package com.zallavia.client.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.orhanobut.logger.Logger;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.bean.PriceLevelBean;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.NewTicketDetail;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.utils.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatFrag extends BaseFragment {
    /**
     * Position in subject.getSessions() of the session being booked; read only when the final
     * intent is built.
     */
    private int sessionIndex;
    private WebView webView;
    /**
     * Page loaded into the WebView when the view is first created.
     */
    private String url;
    /**
     * Event data used for the source parameter of the first request and for the extras of the
     * ticket page.
     */
    private SubjectDetailBean subject;

    public SeatFrag(String url, SubjectDetailBean subject, int sessionIndex) {
        this.url = url;
        this.subject = subject;
        this.sessionIndex = sessionIndex;
    }

    /**
     * For Android, which recreates the page with it after a rotation or a restart. MaiZuoPager
     * replaces that page with a new one as it is created again.
     */
    public SeatFrag() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View createView() {
        // The layout must contain a WebView with id mz_web, because initWebView uses it right
        // away.
        View inflate = View.inflate(activity, R.layout.seat_web, null);
        webView = (WebView) inflate.findViewById(R.id.mz_web);
        initWebView();
        return inflate;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSetting = webView.getSettings();


        // The seat page relies on script and DOM storage, so both are switched on before the page
        // is loaded.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setBlockNetworkImage(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Decoding first lets the key search below find seatInfo and extendInfo even
                    // when they arrive percent-encoded.
                    String decode = URLDecoder.decode(url, "UTF-8");
                    if (decode != null) {
                        boolean contains = decode.contains("seatInfo");
                        boolean contains1 = decode.contains("extendInfo");
                        if (contains && contains1) {
                            // Takes the text after "seatInfo" plus one separator character, up to
                            // the character before "extendInfo". For example,
                            // "x?seatInfo=A1,A2&extendInfo=y" yields "A1,A2". seatInfo must come
                            // before extendInfo; otherwise the start passes the end and substring
                            // throws.
                            String seat = decode.substring(decode.indexOf("seatInfo") + "seatInfo".length() + 1, decode.indexOf("extendInfo") - 1);
                            onSeatInfo(seat);
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Returning true stops the WebView from loading any navigation itself, whether or
                // not it carried seat data.
                return true;
            }

        });
    }

    private void onSeatInfo(String data) {

        subBuySeat(data);
    }

    private void subBuySeat(String data) {
        // The signature covers only source and timestamp. The seat data and the sign itself are
        // added afterwards, so they are sent but not signed.
        String timespeam = SignUtil.currentTimestamp();
        String[] strs = new String[]
                {
                        "source", subject.getSource(),
                        "timestamp", timespeam,
                };

        RequestParams uniqueParams = new RequestParams(strs);
        uniqueParams.addParams(new String[]
                {
                        "third_seats_info", data,
                        "source", subject.getSource(),
                        "sign", SignUtils.encode(SignUtil.sign(strs))
                });
        com.lidroid.xutils.http.RequestParams httpRequest = uniqueParams.getParams();
        // Creates the ticket. A success goes on to parseResult, while a failure is only written to
        // the log and the user sees nothing.
        AccountService.requestData(HttpRequest.HttpMethod.POST, httpRequest, ApiInfo.getInstance().createMZTicket(), response -> {
                    onTicketIdResponse(response);
                }, Logger::d
        );
    }

    private void onTicketIdResponse(ResponseInfo response) {

        // Assumes the response body arrives as a String; the cast throws for any other type.
        parseResult((String) response.result);
    }

    private void parseResult(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.has("ticket_id")) {
                // opt accepts a number or a string, and concatenating it with "" turns either into
                // text. For example, 123 becomes "123".
                Object id = jsonObject.opt("ticket_id");
                requestDeliver("" + id);
            } else {
                // Both a reply without ticket_id and a body that is not JSON lead to the same
                // retry toast.
                DialogUtils.showShortToast(activity, "选座失败，请重试");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogUtils.showShortToast(activity, "选座失败，请重试");
        }
    }

    private void requestDeliver(String ticketId) {
        // Second request: it is signed over ticket_id and timestamp. The user id and stored token
        // are sent alongside but are not part of the signature.
        String timespeam = SignUtil.currentTimestamp();
        String[] strs = new String[]{
                "ticket_id", ticketId,
                "timestamp", timespeam

        };

        RequestParams uniqueParams = new RequestParams(strs);
        uniqueParams.addParams(new String[]{
                "user_id", PrefsHelper.getString2(activity, "User_Id"),
                "token", PrefsHelper.getToken(activity),
                "ticket_id", ticketId,
        });
        com.lidroid.xutils.http.RequestParams httpRequest = uniqueParams.getParams();

        // Errors show a message, and the user stays on this page.
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST,
                httpRequest,
                ApiInfo.getInstance().getGETTICKETDELIVER(),
                response -> {
                    onDeliverResponse(response);
                },
                error -> DialogUtils.showShortToast(activity, "网络异常，请稍后重试"),
                activity
        );
    }

    private void onDeliverResponse(ResponseInfo response) {

        Logger.d(response.result);

        // The body goes straight to openTicketPage; any JSON error there is caught inside that
        // method.
        String body = (String) response.result;
        openTicketPage(body);
    }

    /**
     * Copies each known key of the delivery reply into the ticket bean only when the key is
     * present, so absent keys keep the bean's own defaults. real_quantity and supplier are put on
     * the intent directly instead of on the bean. A body that is not JSON throws JSONException
     * after the extras are set, so nothing is started and the user stays here.
     */
    private void openTicketPage(String body) {
        try {
            Intent intent = new Intent(activity, NewTicketDetail.class);
            intent.putExtra("typeFrom", "isFromFreePager");
            intent.putExtra("FragmentTitle", subject.getName());
            intent.putExtra("venue", subject.getVenue_name());
            intent.putExtra("cate_id", subject.getCate_id());
            // sessionIndex must be a valid index into the subject's sessions; otherwise this
            // throws IndexOutOfBoundsException, which the JSONException handler does not catch.
            intent.putExtra("startTime", subject.getSessions().get(sessionIndex).getStart_time());


            JSONObject jsonObject = new JSONObject(body);

            Bundle bundle = new Bundle();
            PriceLevelBean.ListBean.PriceObjectBean.Quntity1 myfreeTicket = new PriceLevelBean.ListBean.PriceObjectBean.Quntity1();
            if (jsonObject.has("original_price")) {
                String original_price = jsonObject.optString("original_price");
                myfreeTicket.setOriginal_price(original_price);
            }
            if (jsonObject.has("price")) {
                String price = jsonObject.optString("price");

                myfreeTicket.setPrice(price);
            }
            if (jsonObject.has("row")) {
                String row = jsonObject.optString("row");
                myfreeTicket.setRow(row);
            }
            if (jsonObject.has("delivery")) {
                String delivery = jsonObject.optString("delivery");
                myfreeTicket.setDelivery(delivery);
            }
            if (jsonObject.has("deposit")) {
                String deposit = jsonObject.optString("deposit");
                myfreeTicket.setDeposit(deposit);
            }
            if (jsonObject.has("section")) {
                String section = jsonObject.optString("section");
                myfreeTicket.setSection(section);
            }
            if (jsonObject.has("leave_single")) {
                String leave_single = jsonObject.optString("leave_single");
                myfreeTicket.setLeave_single(leave_single);
            }
            if (jsonObject.has("splits")) {
                String splits = jsonObject.optString("splits");
                myfreeTicket.setSplits(splits);
            }
            if (jsonObject.has("splits_number")) {
                String splits_number = jsonObject.optString("splits_number");
                myfreeTicket.setSplits_number(splits_number);
            }
            if (jsonObject.has("quantity")) {
                // quantity is read as a raw value and then turned into text, so a numeric 2 is
                // stored as "2".
                Object quantity = jsonObject.opt("quantity");
                myfreeTicket.setQuantity(quantity + "");
            }

            if (jsonObject.has("note")) {
                String note = jsonObject.optString("note");
                myfreeTicket.setNote(note);
            }
            if (jsonObject.has("id")) {
                String id = jsonObject.optString("id");


                myfreeTicket.setId(id);
            }
            if (jsonObject.has("event_id")) {
                String event_id = jsonObject.optString("event_id");
                myfreeTicket.setEvent_id(event_id);
            }
            if (jsonObject.has("wenhui")) {
                String wenhui = jsonObject.optString("wenhui");
                myfreeTicket.setWenhui(wenhui);
            }
            if (jsonObject.has("premium")) {
                String premium = jsonObject.optString("premium");
                myfreeTicket.setPremium(premium);
            }
            if (jsonObject.has("real_quantity")) {
                String rel_quantity = jsonObject.optString("real_quantity");


                intent.putExtra("real_quantity", rel_quantity);

            }
            if (jsonObject.has("session_id")) {
                String session_id = jsonObject.optString("session_id");


                myfreeTicket.setSessionID(session_id);
            }
            if (jsonObject.has("supplier")) {
                String supplier = jsonObject.optString("supplier");
                intent.putExtra("supplier", supplier);
            }
            // The receiving page reads the bean under the "MyFreeTicket" key.
            bundle.putSerializable("MyFreeTicket", myfreeTicket);

            // These extra keys, including the spelling "lantitude", must match what
            // NewTicketDetail reads.
            intent.putExtra("lantitude",subject.getLatitude());
            intent.putExtra("longitude",subject.getLongitude());
            intent.putExtras(bundle);
            // Finishing right after the start removes the seat page from the back stack, so Back
            // returns past it.
            activity.startActivity(intent);
            activity.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loading is stopped and child views are removed before destroy. After this the field is
        // null, so createView must run again before the WebView is used.
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;

    }
}
