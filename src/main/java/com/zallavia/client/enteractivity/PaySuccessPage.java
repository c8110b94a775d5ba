/*
 * Shows the result screen after a ticket payment. It labels the payment method from an intent
 * extra, and asks the server for the order so it can show total price minus service fee. It also
 * offers actions to close, open the order detail, or go to the ticket-buying screen. Intent extras
 * are read once in onCreate into fields, which the request and the order-detail intent then reuse.
 */
package com.zallavia.client.enteractivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.model.TicketOrder;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.SignUtil;

public class PaySuccessPage extends BaseBackActvity {

    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.rl_complete)
    RelativeLayout rlComplete;
    @BindView(R.id.tv_pay_way)
    TextView tvPayWay;
    @BindView(R.id.tv_pay_way_detail)
    TextView tvPayWayDetail;
    @BindView(R.id.tv_pay_amount)
    TextView tvPayAmount;
    @BindView(R.id.tv_pay_amount_detail)
    TextView tvPayAmountDetail;
    @BindView(R.id.btn_back2main)
    Button btnBack2main;
    @BindView(R.id.btn_cheak_order)
    Button btnCheakOrder;
    /**
     * Copied from the launching intent by readIntentExtras; any string extra that is missing
     * leaves its field null.
     */
    private String eventId;
    private String sessionId;
    private String title;
    private String venue;
    private boolean launchFromChat;
    private String orderId;
    private String statusStr;
    private String startTime;
    private String postUserId;
    private String latitude;
    private String longitude;
    private String payWay;


    /**
     * Views must be bound before any setText call, and readIntentExtras must run before fetchOrder
     * because the request uses orderId. The server reply arrives later, so the pay-way label is
     * set before the amount.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success_page);
        ButterKnife.bind(this);
        readIntentExtras();
        fetchOrder();
        showPayWayText();
    }

    /**
     * A null payWay leaves the layout's default text. "wx" and "ali" each select a fixed label,
     * and any other non-null value falls back to the third label.
     */
    private void showPayWayText() {
        if (payWay != null) {
            if (payWay.equals("wx")) {
                tvPayWayDetail.setText("微信支付");
            } else if (payWay.equals("ali")) {
                tvPayWayDetail.setText("支付宝支付");
            } else {
                tvPayWayDetail.setText("余额支付");
            }
        }

    }

    /**
     * Signs the order id together with a fresh timestamp through RequestParams, then appends user
     * id, token and order id. It posts to the endpoint taken from ApiInfo; success goes to
     * handleOrderResponse and failure goes to onRequestError.
     */
    public void fetchOrder() {

        //获取系统time_stamp
        String timestamp = SignUtil.currentTimestamp();
        String[] ssArr = new String[]{"order_id", orderId, "timestamp", timestamp};
        RequestParams ssArrParams = new RequestParams(ssArr);
        ssArrParams.addParams(new String[]{
                "user_id", PrefsHelper.getString2(this, "User_Id"),
                "token", PrefsHelper.getToken(this),
                "order_id", orderId
        });
        com.lidroid.xutils.http.RequestParams params = ssArrParams.getParams();

        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST,
                params, ApiInfo.getInstance().getGETTICKETNODELIVER(),
                d1 -> {
                    handleOrderResponse(d1);
                }, PaySuccessPage::onRequestError, PaySuccessPage.this);

    }

    /**
     * Ignores the failure, so the paid amount simply stays unset.
     */
    private static void onRequestError(String s1) {
    }

    private void handleOrderResponse(ResponseInfo d1) {
        // The response body is cast to String; a null body leaves the amount unset.
        String data = (String) d1.result;
        if (data != null) {
            showPaidAmount(data);
        }
    }

    /**
     * total_price and service_fee must be numeric strings, since Float.parseFloat throws on null
     * or non-numeric text. Their difference comes back from CommonHelper as a string, which is
     * parsed again and formatted before the ¥ sign is added.
     */
    private void showPaidAmount(String data) {
        Gson gson = new Gson();
        TicketOrder ticketorder = gson.fromJson(data, TicketOrder.class);
        if (ticketorder.order != null) {
            TicketOrder.TicketGet order = ticketorder.order;
            String totalPriceStr = order.getTotal_price();
            String serviceFeeStr = order.getService_fee();
            String amount = CommonHelper.subtractFloatToString(Float.parseFloat(totalPriceStr), Float.parseFloat(serviceFeeStr));
            tvPayAmountDetail.setText(String.format("¥%s", CommonHelper.formatFloatValue(Float.parseFloat(amount))));
        }
    }


    private void readIntentExtras() {
        eventId = getIntent().getStringExtra("event_id");
        sessionId = getIntent().getStringExtra("session_id");
        title = getIntent().getStringExtra("title");
        venue = getIntent().getStringExtra("venue");
        launchFromChat = getIntent().getBooleanExtra("isLaunchFromChat", false);
        orderId = getIntent().getStringExtra("order_id");
        statusStr = getIntent().getStringExtra("status_str");
        startTime = getIntent().getStringExtra("startTime");
        postUserId = getIntent().getStringExtra("post_user_id");
        // The key is spelled "lantitude", and openOrderDetail sends it under the same spelling, so
        // callers and NewOrderPager must use that key.
        latitude = getIntent().getStringExtra("lantitude");
        longitude = getIntent().getStringExtra("longitude");
        payWay = getIntent().getStringExtra("pay_way");
    }

    @OnClick({R.id.rl_back, R.id.rl_complete, R.id.btn_cheak_order, R.id.btn_back2main})
    public void onViewClicked(View view) {
        // The back and complete areas both just close this screen. Checking the order opens the
        // detail without finishing this screen, so Back returns here.
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_complete:
                finish();
                break;
            case R.id.btn_cheak_order:
                openOrderDetail();
                break;
            case R.id.btn_back2main:
                goToBuyTicket();
                break;
            default:
                break;
        }
    }

    private void goToBuyTicket() {
        Intent intent = new Intent(PaySuccessPage.this, BuyTicket.class);
        startActivity(intent);
        // Finishes after starting BuyTicket, so this screen is removed from the back stack.
        finish();
    }

    /**
     * isLaunchFromChat is put twice, and the later put replaces the earlier true, so the detail
     * screen receives the value this screen was launched with. pay_way is not forwarded.
     */
    private void openOrderDetail() {
        Intent intent = new Intent(this, NewOrderPager.class);
        intent.putExtra("status_str", statusStr);
        intent.putExtra("isLaunchFromChat", true);
        intent.putExtra("event_id", eventId);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("title",title);
        intent.putExtra("venue",venue);
        intent.putExtra("order_id", orderId);
        intent.putExtra("startTime", startTime);
        intent.putExtra("post_user_id", postUserId);
        intent.putExtra("lantitude",latitude);
        intent.putExtra("longitude",longitude);
        intent.putExtra("isLaunchFromChat", launchFromChat);
        startActivity(intent);
    }

}
