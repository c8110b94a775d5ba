/*
 * Keeps one shared instance that fetches a ticket order from the server, works out a display
 * status for it, stores the order's fields and opens PaySuccessPage with them. initContext must
 * run before getUserAccount or getUserAccountOfPaySuccess, because both read the user id and token
 * from preferences through the context, and toTicketActivity starts the page from that same
 * context. Both request methods build the same POST parameters and pass a non-null response body
 * to a parser. The two parsers derive the status in the same way; they differ only in which
 * "ViewPagerName" preference they write and which pay_way they pass on. Parsed values live in the
 * singleton's fields, so each new response overwrites the previous order's data.
 */
package com.zallavia.client.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.google.gson.Gson;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PaySuccessPage;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.DialogUtils;

/**
 * 单例模式，供公用使用
 */
public class TicketBean {

    /**
     * Private so that the only instance comes from getBeanInstance.
     */
    private TicketBean() {
    }



    // 传入参数
    public static final String ARG_ISLAUNCHFROMCHAT = "isLaunchFromChat";

    /**
     * Created on the first call to getBeanInstance and kept for the life of the process.
     */
    private static TicketBean ticketBean;
    /**
     * Used for preference reads and writes, toasts and starting PaySuccessPage, so it must be set
     * before any request.
     */
    private Context context;
    /**
     * Optional; when it is set, this activity is finished just before PaySuccessPage starts.
     */
    private Activity mActivity;

    /**
     * Returns the same instance on every call, so context, activity and order fields set by one
     * caller are seen by all others.
     */
    public static TicketBean getBeanInstance() {
        if(null == ticketBean){
            ticketBean = new TicketBean();
        }
        return ticketBean;
    }

    public void initContext(Context context){
        this.context = context;
    }

    public void initActivity(Activity activity){
        this.mActivity = activity;
    }

    /**
     * Supplies the endpoint URL that both request methods post to.
     */
    private ApiInfo apiInfo = ApiInfo.getInstance();
    /**
     * Copies the current order fields into intent extras under fixed keys such as "status_str",
     * "lantitude" and "pay_way", and then starts PaySuccessPage. It reads whatever the last parse
     * stored, so it must run after the setters in a parser.
     */
    private void toTicketActivity(String pay_way) {
        Intent i = new Intent(context, PaySuccessPage.class);

        i.putExtra("status_str", statusString);
        i.putExtra(ARG_ISLAUNCHFROMCHAT, true);
        i.putExtra("event_id", getMyevent_id());
        i.putExtra("session_id", getMysession_id());
        i.putExtra("title", getMtitleString());
        i.putExtra("venue", getMvenueString());
        i.putExtra("order_id", getmOrder_id());
        i.putExtra("startTime", getStartTimeString());
        i.putExtra("post_user_id", getBuyer_idString());
        i.putExtra("lantitude", getLanString());
        i.putExtra("longitude", getLongString());
        i.putExtra("pay_way", pay_way);
        // Finishing the launching screen first removes it from the back stack before the new page
        // opens.
        if(null != mActivity){
            mActivity.finish();
        }
        context.startActivity(i);
    }

    /**
     * Filled by the parsers and read by toTicketActivity; each one is null until the first
     * successful parse.
     */
    private String myevent_id, mysession_id, mtitleString, mvenueString,
            statusString, mOrder_id, startTimeString, buyer_idString;
    /**
     * The parsers always set both to empty strings.
     */
    private String lanString, longString;

    public String getMyevent_id() {
        return myevent_id;
    }

    public void setMyevent_id(String myevent_id) {
        this.myevent_id = myevent_id;
    }

    public String getMysession_id() {
        return mysession_id;
    }

    public void setMysession_id(String mysession_id) {
        this.mysession_id = mysession_id;
    }

    public String getMtitleString() {
        return mtitleString;
    }

    public void setMtitleString(String mtitleString) {
        this.mtitleString = mtitleString;
    }

    public String getMvenueString() {
        return mvenueString;
    }

    public void setMvenueString(String mvenueString) {
        this.mvenueString = mvenueString;
    }

    public String getmOrder_id() {
        return mOrder_id;
    }

    public void setmOrder_id(String mOrder_id) {
        this.mOrder_id = mOrder_id;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    public void setStartTimeString(String startTimeString) {
        this.startTimeString = startTimeString;
    }

    public String getBuyer_idString() {
        return buyer_idString;
    }

    public void setBuyer_idString(String buyer_idString) {
        this.buyer_idString = buyer_idString;
    }

    public String getLanString() {
        return lanString;
    }

    public void setLanString(String lanString) {
        this.lanString = lanString;
    }

    public String getLongString() {
        return longString;
    }

    public void setLongString(String longString) {
        this.longString = longString;
    }

    /**
     * @param oRDER_ID 订单号
     */
    public void getUserAccount(String oRDER_ID) {
        // The arrays are flat key/value pairs; order_id appears both with the timestamp in the
        // constructor and again in addParams.
        String timestamp =SignUtil.currentTimestamp();
        String[] str = new String[] {"order_id", oRDER_ID, "timestamp", timestamp};
        RequestParams rp = new RequestParams(str);
        // user_id and token come from preferences through context, so a null context fails here
        // before any request is sent.
        rp.addParams(new String[] {
                "user_id", PrefsHelper.getString2(context, "User_Id"),
                "token", PrefsHelper.getToken(context),
                "order_id", oRDER_ID,
        });

        // Converts the parameters into the xUtils form that AccountService sends.
        com.lidroid.xutils.http.RequestParams hrequest = rp.getParams();

        // Posts with token retry; a non-null String body goes to parseJson, which may open
        // PaySuccessPage. The error callback is empty, so a failure shows nothing to the user.
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, hrequest, apiInfo.getGETTICKETNODELIVER(), response -> {
            String a = (String) response.result;
            if (a != null) {
                parseJson(a);
            }
        }, error -> {
        }, context);
    }
    /**
     * @param oRDER_ID 订单号
     * @param payWay 支付方式
     */
    public void getUserAccountOfPaySuccess(String oRDER_ID,final String payWay) {
        // Builds the same parameters as getUserAccount; only the callbacks differ.
        String timestamp =SignUtil.currentTimestamp();
        String[] str = new String[] {"order_id", oRDER_ID, "timestamp", timestamp};
        RequestParams rp = new RequestParams(str);
        rp.addParams(new String[] {
                "user_id", PrefsHelper.getString2(context, "User_Id"),
                "token", PrefsHelper.getToken(context),
                "order_id", oRDER_ID,
        });

        com.lidroid.xutils.http.RequestParams hrequest = rp.getParams();

        // payWay is captured by the success callback and passed through to parseJsonOfPaySuccess,
        // and from there to the page.
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, hrequest, apiInfo.getGETTICKETNODELIVER(), response -> {
            String a = (String) response.result;
            if (a != null) {
                parseJsonOfPaySuccess(a,payWay);
            }
        }, error -> {
            // On failure the user sees a long toast saying the order information could not be
            // fetched and to check the order list later.
            DialogUtils.showLongToast(context, "订单信息获取失败，请稍后在订单列表中查看");
        }, context);
    }
    /**
     * Runs the same status logic as parseJson but always selects "PersonalPager" and forwards the
     * caller's payWay.
     */
    private void parseJsonOfPaySuccess(String a,String payWay) {

        String delivered;
        Gson gson = new Gson();
        // A malformed body makes Gson throw; a body without an order leaves every field unchanged,
        // and no page is opened.
        TicketOrder tickets = gson.fromJson(a, TicketOrder.class);
        if (tickets.order != null) {
            setMysession_id(tickets.order.session_id);
            setMtitleString(tickets.order.name);
            setMvenueString(tickets.order.venue_name);
            setMyevent_id(tickets.order.event_id);
            setmOrder_id(tickets.order.id);


            // A non-empty completed_at gives "已完成" (completed) only when the current time has
            // reached it, there is no cancel note and the value is not "0". For example, with
            // completed_at "500", a current time of 600 and an empty cancel_note, the status is
            // completed.
            if (!tickets.order.getCompleted_at().isEmpty()) {
                // For "0", the parse gives 0 and the time test passes, but the third clause sends
                // the order to the delivery mapping instead.
                if (SignUtil.currentTimeSeconds() >= Long.parseLong(tickets.order
                        .getCompleted_at())
                        && tickets.order.cancel_note.isEmpty()
                        && !tickets.order.getCompleted_at().equals
                        ("0")) {// 已完成

                    delivered = "已完成";
                } else {
                    // Delivery "1" is mail: delivered "0" gives "未发货" (not shipped). Otherwise the
                    // label is "已发货" (shipped) when express is empty and "已收货" (received) when
                    // express has a value.
                    if (tickets.order.delivery.equals("1")) {// 邮寄
                        if (tickets.order.delivered.equals("0")) {// 没有发货
                            delivered = "未发货";
                        } else {// 已发货
                            if (TextUtils.isEmpty(tickets.order.getExpress())) {
                                delivered = "已发货";
                            } else {
                                delivered = "已收货";
                            }
                        }
                    } else if (tickets.order.delivery.equals("2")) {
                        // 现场取票
                        if (tickets.order.delivered.equals("0")) {
                            // Delivery "2" is on-site pickup: delivered "0" gives "现场取", and any
                            // other value gives received.
                            delivered = "现场取";
                        } else {
                            delivered = "已收货";
                        }
                    } else {
                        // Any other delivery value leaves the status empty.
                        delivered = "";
                    }
                    // A non-empty cancel note together with status "3" replaces the delivery label
                    // with "已取消" (canceled).
                    if (!tickets.order.cancel_note
                            .isEmpty() && tickets.order.status.equals("3")) {
                        delivered = "已取消";
                    }
                    String session_canceled = tickets.order
                            .getSession_canceled();
                    // session_canceled "1" together with status "4" gives "项目已取消" (event
                    // canceled); it needs a different status than the check above, so the two
                    // never both apply.
                    if (!TextUtils.isEmpty(session_canceled)){
                        if (session_canceled.equals("1") && tickets
                                .order.status.equals("4")) {
                            delivered = "项目已取消";
                        }
                    }
                }
            } else {
                // With an empty completed_at, the order is never marked completed, and a shipped
                // mail order always shows "已发货" whatever express holds.
                if (tickets.order.delivery.equals("1")) {// 邮寄
                    if (tickets.order.delivered.equals("0")) {// 没有发货
                        delivered = "未发货";
                    } else {// 已发货
                        delivered = "已发货";
                    }
                } else if (tickets.order.delivery.equals("2")) {
                    // 现场取票
                    if (tickets.order.delivered.equals("0")) {
                        delivered = "现场取";
                    } else {
                        delivered = "已收货";
                    }
                } else {
                    delivered = "";
                }
                // Same cancel override as in the other branch.
                if (!tickets.order.cancel_note
                        .isEmpty() && tickets.order.status.equals("3")) {
                    delivered = "已取消";
                }
                String session_canceled = tickets.order
                        .getSession_canceled();
                // Same event-canceled override as in the other branch.
                if (!TextUtils.isEmpty(session_canceled)){
                    if (session_canceled.equals("1") && tickets
                            .order.status.equals("4")) {
                        delivered = "项目已取消";
                    }
                }
            }

            // Stored before navigation so that toTicketActivity can read it into "status_str".
            setStatusString(delivered);

            setStartTimeString(tickets.order.start_time);
            setBuyer_idString(tickets.order.user_name);
            // Latitude and longitude always reach the page as empty strings.
            setLanString("");// 缺少
            setLongString("");
            // On the pay-success path the pager choice is always "PersonalPager", whether or not
            // the user is the seller.
            PrefsHelper.putString2(context, "ViewPagerName",
                    "PersonalPager");
            // Starts PaySuccessPage with the payment method the caller passed in.
            toTicketActivity(payWay);
        }
    }

    // 解析属性
    protected void parseJson(String a) {
        // Gives the same field and status results as parseJsonOfPaySuccess; only the pager choice
        // and the empty pay_way differ.
        String delivered;
        Gson gson = new Gson();
        TicketOrder tickets = gson.fromJson(a, TicketOrder.class);
        if (tickets.order != null) {
            setMysession_id(tickets.order.session_id);
            setMtitleString(tickets.order.name);
            setMvenueString(tickets.order.venue_name);
            setMyevent_id(tickets.order.event_id);
            setmOrder_id(tickets.order.id);


            // completed_at must be empty or a decimal number in the same unit as
            // SignUtil.currentTimeSeconds(). Any other text makes Long.parseLong throw.
            if (!tickets.order.getCompleted_at().isEmpty()) {// 到时间后在判断票是否取消
                if (SignUtil.currentTimeSeconds() >= Long.parseLong(tickets.order
                        .getCompleted_at())
                        && tickets.order.cancel_note.isEmpty()
                        && !tickets.order.getCompleted_at().equals
                        ("0")) {

                    // 订单结束且没被取消，显示已完成

                    delivered = "已完成";
                } else {
                    // The delivery, cancel and event-canceled rules below match
                    // parseJsonOfPaySuccess case by case.
                    if (tickets.order.delivery.equals("1")) {// 邮寄
                        if (tickets.order.delivered.equals("0")) {// 没有发货
                            delivered = "未发货";
                        } else {// 已发货
                            if (TextUtils.isEmpty(tickets.order.getExpress())) {
                                delivered = "已发货";
                            } else {
                                delivered = "已收货";
                            }
                        }
                    } else if (tickets.order.delivery.equals("2")) {
                        // 现场取票
                        if (tickets.order.delivered.equals("0")) {
                            delivered = "现场取";
                        } else {
                            delivered = "已收货";
                        }
                    } else {
                        delivered = "";
                    }
                    if (!tickets.order.cancel_note
                            .isEmpty() && tickets.order.status.equals("3")) {
                        delivered = "已取消";
                    }
                    String session_canceled = tickets.order
                            .getSession_canceled();
                    if (!TextUtils.isEmpty(session_canceled)){
                        if (session_canceled.equals("1") && tickets
                                .order.status.equals("4")) {
                            delivered = "项目已取消";
                        }
                    }
                }
            } else {

                // With no completed time, a shipped mail order shows shipped whatever express
                // holds.
                if (tickets.order.delivery.equals("1")) {// 邮寄
                    if (tickets.order.delivered.equals("0")) {// 没有发货
                        delivered = "未发货";
                    } else {// 已发货
                        delivered = "已发货";
                    }
                } else if (tickets.order.delivery.equals("2")) {
                    // 现场取票
                    if (tickets.order.delivered.equals("0")) {
                        delivered = "现场取";
                    } else {
                        delivered = "已收货";
                    }
                } else {
                    delivered = "";
                }
                if (!tickets.order.cancel_note
                        .isEmpty() && tickets.order.status.equals("3")) {
                    delivered = "已取消";
                }
                String session_canceled = tickets.order
                        .getSession_canceled();
                if (!TextUtils.isEmpty(session_canceled)){
                    if (session_canceled.equals("1") && tickets
                            .order.status.equals("4")) {
                        delivered = "项目已取消";
                    }
                }
            }

            setStatusString(delivered);

            setStartTimeString(tickets.order.start_time);
            setBuyer_idString(tickets.order.user_name);
            setLanString("");// 缺少
            setLongString("");

            // If seller_user_id equals the stored "User_Id", the seller pager is chosen; otherwise
            // the buyer pager is. For example, a stored "42" and a seller "42" write
            // "SellTicketPager".
            if (tickets.order.seller_user_id
                    .equals(PrefsHelper.getString2(context,"User_Id"))) {// 卖方票界面
                PrefsHelper.putString2(context, "ViewPagerName",
                        "SellTicketPager");

            } else {// 买家界面
                PrefsHelper.putString2(context, "ViewPagerName",
                        "PersonalPager");
            }
            // No payment method applies on this path, so pay_way is sent as an empty string.
            toTicketActivity("");
        }
    }

}
