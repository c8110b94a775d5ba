/*
 * Shows a confirmation screen for publishing a ticket listing and submits it. Fields are filled
 * from the launching intent first. The deposit amount and account balance are then fetched from
 * the server, and their callbacks overwrite the same fields and the deposit line. refreshPrices
 * derives the listing total, the settlement cut and the seller's net amount from the price,
 * quantity and settle values. The deposit screen can be opened when the balance is short. A
 * successful publish request sets the published flag, which changes how back and the layout tap
 * leave the screen.
 */
package com.zallavia.client.processactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.LoadingDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deposit and balance text depends on verified: "vip", "common" or any other value. Each mode
 * decides whether the balance comes from the intent or the server.
 */
public class PublishTicket extends BaseBackActvity {
    private ApiInfo apiInfo = ApiInfo.getInstance();
    private String verified;
    private String sellPriceString;
    private String quantityString;
    private AlertDialog.Builder dialogBuilder;
    private  boolean published;
    private TextView cashPhotoView;
    private TextView sellPriceView;
    private TextView quantityView;
    private TextView totalView;
    private TextView beyView;
    private TextView cashView;
    /**
     * Sent as ticket_id in every server request and to the deposit screen, so it must come from
     * the intent before loadDepositAmount runs.
     */
    private String ticketId;
    private String settle;
    /**
     * Balance text, first from the user_account extra and later replaced by the account response;
     * null in vip mode triggers a fetch.
     */
    private String userAccount;
    private int sellCount = 0;
    private AlertDialog exitDialog;
    /**
     * Per-ticket deposit, first from the intent and then replaced by the server response, possibly
     * with an empty string.
     */
    private String depositAmount ;
    CustomDialog successDialog = null;//发布成功展示

    private LoadingDialog loadingDialog;//加载进度条
    /**
     * Share of the total kept as the settlement cut, set only in refreshPrices; deductFee reads
     * it, so it must not run before that.
     */
    private Double settleRate;

    private AlertDialog alertDialog;
    private static final String VIP_TYPE = "vip";
    private static final String COMMON_TYPE = "common";
    private static final String BIRDE_TYPE = "birde";
    private String title;
    private String venueName;
    private String meventId;
    private String sessionId;
    private String lan;
    private String lon;
    private boolean isSellerShop;
    private String startTime;
    private String eventId;
    private String eventPriceId;
    private String sessionIdExtra;
    private String deliver;

    /**
     * Order matters: readIntentExtras fills the strings that the others parse, and initViews binds
     * the TextViews that refreshPrices writes to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.publish);
        readIntentExtras();
        loadDepositAmount();
        initViews();
        refreshPrices();

        //用户同意隐私政策后才启动推送
        PrivacyPrefs privacyPrefs = PrivacyPrefs.getInstance(this);
        if (privacyPrefs.isPrivacyAgreed() ) {
            com.umeng.message.PushAgent.getInstance(this).onAppStart();
        }

    }

    /**
     * Opens the rules page in URLPager, using the address stored in preferences under "url1".
     */
    public void goNote(View v) {
        Intent intent = new Intent(PublishTicket.this,URLPager.class);
        intent.putExtra("URL",PrefsHelper.getString2(this,"url1"));
        Log.d("MSG" ,"url" +PrefsHelper.getString2(PublishTicket.this,"url1"));
        intent.putExtra("title","规则说明");
        startActivity(intent);
    }


    //扣费规则
    protected Double deductFee(Double totalPrice) {
        // Returns the total minus total*settleRate, with the cut rounded to two decimals first.
        // Example: total 200 and settleRate 0.1 give a cut of "20" and a result of 180.0.
        Double deuctRate = 0.01;//扣费率 百分之一
        Double deductPrice = multiplyExact(totalPrice,deuctRate);
        // Locale.US keeps '.' as the decimal separator, so Double.parseDouble on the next line can
        // read the text.
        String newDeductPrice =new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(multiplyExact(totalPrice,settleRate));
        Double newSellPrice = subtractExact(totalPrice,Double.parseDouble(newDeductPrice));
        return newSellPrice;
    }


    /**
     * Only binds views and the deposit row's click handler; the texts are filled later by
     * refreshPrices.
     */
    public  void initViews(){
        sellPriceView = (TextView)findViewById(R.id.publish_sellprice);
        quantityView = (TextView)findViewById(R.id.publish_quntity);
        totalView = (TextView)findViewById(R.id.publish_total);
        beyView = (TextView)findViewById(R.id.publish_bey);
        cashPhotoView = (TextView)findViewById(R.id.phototoken_cash);
        RelativeLayout relayPayCash = (RelativeLayout)findViewById(R.id.publish_publishpay);
        relayPayCash.setOnClickListener(v->{
                onDepositClick(v);
        });

        cashView = (TextView)findViewById(R.id.publish_cash);



    }

    private void onDepositClick(View v) {
        goDeposit();
    }

    /**
     * Passes the ticket and, when the balance is known, the shortfall as "pay". Example: quantity
     * 3, deposit 50 and balance 100 give 150 > 100, so pay is the text of 50.0 after
     * trimTrailingZeros.
     */
    private void goDeposit() {
        Intent intent3 = new Intent( PublishTicket.this  , DepositPage.class);
        intent3.putExtra("ticket_id",ticketId);
        // quantityString must parse as a float here; an empty depositAmount counts as no deposit.
        Float totalDeposit = TextUtils.isEmpty(depositAmount) ? 0f : Float.parseFloat(quantityString)*Float.parseFloat(depositAmount);
        // With no known balance, no pay extra is added at all.
        if(userAccount !=null) {
            if (totalDeposit > Float.parseFloat(userAccount)) {
                intent3.putExtra("pay", CommonHelper.trimTrailingZeros(""+(totalDeposit - Float.parseFloat(userAccount))));
                CommonHelper.logInfo(CommonHelper.trimTrailingZeros(""+(totalDeposit - Float.parseFloat(userAccount))));
            }
            else {
                // The literal "none" marks that the balance already covers the deposit.
                intent3.putExtra("pay",CommonHelper.trimTrailingZeros("none"));
                CommonHelper.logInfo("none");
            }
        }
        startActivity(intent3);
    }


    /**
     * Needs settle, sellPriceString and quantityString to be numeric, and verified to be non-null.
     * Example: settle 90, price 100 and quantity 2, with the division helper giving 0.9, make
     * settleRate 0.1. The total is then ¥200, bey is ¥20 and the net amount is ¥180.
     */
    public void refreshPrices() {
        // settleRate is one minus settle divided by the price, so it is the part of each sale not
        // paid out.
        settleRate = 1.0 - CommonHelper.divideWithScale(Double.parseDouble(settle),Double.parseDouble(sellPriceString),2);
        Double tempTotal = CommonHelper.multiplyDouble(Double.parseDouble(sellPriceString), Double.parseDouble(quantityString));

        totalView.setText(String.format("¥%s元", CommonHelper.trimTrailingZeros(CommonHelper.multiplyToString(Double.parseDouble(sellPriceString), Double.parseDouble(quantityString)))));
        if (verified.equals(VIP_TYPE)) {
            CommonHelper.logInfo("IS_VER");
            // In vip mode the deposit is always shown as 0, with the intent's balance; the balance
            // is fetched only when that extra was absent.
            if(userAccount!=null)
                cashView.setText(String.format("0元(余额%s)", CommonHelper.trimTrailingZeros(userAccount)));
            else {
                Log.i("JSON","msg"+userAccount);
                loadUserAccount();
            }
            beyView.setText( String.format("¥%s元",formatPrice(multiplyExact(tempTotal,settleRate))));
         }
        else if(verified.equals(COMMON_TYPE)) {
            CommonHelper.logInfo("IS_NOT_VER");
            beyView.setText(String.format("¥%s元",formatPrice(multiplyExact(tempTotal,settleRate))));
            // Common mode sets its deposit text in the account callback, since the shortfall needs
            // the fetched balance.
            loadUserAccount();
        }else {
            beyView.setText( String.format("¥%s元",formatPrice(multiplyExact(tempTotal,settleRate))));
            // In any other mode the balance is taken as 0, so any positive deposit shows the
            // shortfall and the top-up dialog.
            Double totalDeposit = 0.0;
            Double userAd = 0.0;

            if(depositAmount!=null){
                 // Only a null depositAmount is skipped; the total is quantity times the
                 // per-ticket deposit, for example 2 × 50 = 100.
                 totalDeposit = Double.parseDouble(quantityString)*Double.parseDouble(depositAmount);
            }


                     if(totalDeposit > userAd) {
                         // Uses raw %s on Double values, so 100 appears as "100.0" here, unlike
                         // the formatPrice text on the other branch.
                         cashView.setText(String.format("%s元(余额%s,还需支付%s)", totalDeposit, userAd, subtractExact(totalDeposit, userAd)));
                         showDepositDialog(totalDeposit, userAd);
                     }else {
                         cashView.setText(String.format("%s元(余额%s)", formatPrice(totalDeposit), formatPrice(userAd)));
                     }
                }

        sellPriceView.setText( String.format("¥%s",CommonHelper.trimTrailingZeros(sellPriceString)));
        quantityView.setText( String.format("%s张",quantityString));
        cashPhotoView.setText(String.format("¥%s",formatPrice(deductFee(tempTotal))));

        RelativeLayout relayLayout = (RelativeLayout)findViewById(R.id.publish_rl);
        // The handler is set again on every refreshPrices call; tapping publish_rl leaves the
        // screen the same way as the back key.
        relayLayout.setOnClickListener(v->{
            hideLoadProgress(v);
        });
    }

    private void hideLoadProgress(View v) {
        // Before a successful publish, leaving needs confirmation; after it, the screen just
        // closes.
        if(!published)
            showLeaveDialog();
        else finish();
    }

    /**
     * Parses depositAmount again for the per-ticket figure, so callers must only use it when that
     * field is numeric. "去充值" goes to the deposit screen; "过一会" only closes the dialog.
     */
    public void showDepositDialog(Double totalDeposit,Double userAd) {
        CustomDialog.Builder  builder = new CustomDialog.Builder(PublishTicket.this);
        builder.setMessage("  为保证买家权益，需缴纳保证金"+ CommonHelper.formatDecimal(Double.parseDouble(depositAmount))+"元/张票(本次共"+formatPrice(totalDeposit)+"元)，因当前余额" +formatPrice(userAd)+ "元，不足请充值。" );
        builder.setPositiveButton("过一会", (dialog, which) -> dismissDialog(dialog, which));
        builder.setNegativeButton("去充值", (dialog, which) -> depositAndDismiss(dialog, which));
        builder.create().show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void depositAndDismiss(DialogInterface dialog, int which) {
        goDeposit();
        dialog.dismiss();
    }

    /**
     * "离开" closes the screen; "继续发布" only dismisses the dialog and keeps the unpublished state.
     */
    private void showLeaveDialog() {



        CustomDialog.Builder    builder = new CustomDialog.Builder(PublishTicket.this);
        builder.setMessage("        差一点就发布了，确定要离开吗?");
        builder.setPositiveButton("离开", (dialog, which) -> leaveAndFinish(dialog, which));
        builder.setNegativeButton("继续发布", (dialog, which) -> keepPublishing(dialog, which));
        builder.create().show();


    }

    private void leaveAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private static void keepPublishing(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Rounds to four decimals: 1.23456 becomes 12345.6, which rounds to 12346 and gives "1.2346".
     */
    public String formatDouble(Double in){
        Double out = Math.round(in*10000)/10000.0;
        return out+"";
    }
    /**
     * The launching intent must carry isPub. Any value but "yes" takes the settle amount from
     * publish_settle instead of settle.
     */
    public  void readIntentExtras(){
        verified = getIntent().getStringExtra("verified");
        sellPriceString = getIntent().getStringExtra("sellPriceString");
        // Note the extra key spelling "quntityString"; the sender must use the same key.
        quantityString = getIntent().getStringExtra("quntityString");
        eventId = getIntent().getStringExtra("eventID");
        eventPriceId = getIntent().getStringExtra("event_pirce_id");
        sessionIdExtra = getIntent().getStringExtra("sessionID");
        deliver = getIntent().getStringExtra("deliver");
        ticketId = getIntent().getStringExtra("ticketId");
        userAccount = getIntent().getStringExtra("user_account");
        depositAmount = getIntent().getStringExtra("deposit_amount");
        Log.d("MSG","verified" +depositAmount);

        title = getIntent().getStringExtra("title");
        venueName = getIntent().getStringExtra("venueName");
        meventId = getIntent().getStringExtra("mevent_id");
        sessionId = getIntent().getStringExtra("session_id");
        lan = getIntent().getStringExtra("lan");
        lon = getIntent().getStringExtra("lon");
        isSellerShop = getIntent().getBooleanExtra("isSellerShop",false);
        startTime = getIntent().getStringExtra("startTime");

        if(!getIntent().getStringExtra("isPub").equals("yes")){
            settle = getIntent().getStringExtra("publish_settle");
        }else {
            settle = getIntent().getStringExtra("settle");
        }
    }

    /**
     * Always sends isSellerShop and ispublish as true, not the field read from the intent.
     */
    public void goSingleDetail(){
        Intent intent = new Intent(this, BuyTicketSingleDetail.class);
        intent.putExtra("title", title);
        intent.putExtra("venueName", venueName);
        intent.putExtra("mevent_id", meventId);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("lan", lan);
        intent.putExtra("lon", lon);
        intent.putExtra("startTime", startTime);
        intent.putExtra("isSellerShop", true);
        intent.putExtra("ispublish", true);
        startActivity(intent);
    }

    //获取帐号余额
    public void loadUserAccount() {
        // Posts user_id and timestamp, then adds user_id again with the token. The callback stores
        // the balance and fills the deposit line for common mode.
        String timestamp = SignUtil.currentTimestamp();
        RequestParams params = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(this,"User_Id"), "timestamp", timestamp});
        params.addParams(new String[]{"user_id",PrefsHelper.getString2(this,"User_Id"),  "token", PrefsHelper.getToken(this)});
        com.lidroid.xutils.http.RequestParams p2 = params.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, p2, apiInfo.getGETINFOACCOUNT(), httpResponse -> {
                Log.i("MSG","account" +httpResponse.result);
                try {
                    JSONObject jsonObject = new JSONObject((String) httpResponse.result);
                    String userA = jsonObject.optString("user_account");
                    // If sell_count is missing, optInt gives 0. The catch only logs, so on other
                    // errors the deposit line keeps its previous text.
                    sellCount = jsonObject.optInt("sell_count");
                    userAccount = userA;
                    if(verified.equals(COMMON_TYPE)){
                        Double totalDeposit = 0.0;
                        // The fetched balance must be numeric here. A parse failure ends in the
                        // catch and leaves the deposit text unchanged.
                        Double userAd = Double.parseDouble(userA);
                        // quantityString is parsed as a double here. An empty deposit_amount leaves
                        // the total deposit at 0.
                        if(!TextUtils.isEmpty(depositAmount))
                            totalDeposit = Double.parseDouble(quantityString)*Double.parseDouble(depositAmount);       if(totalDeposit > userAd) {
                            cashView.setText(String.format("%s元(余额%s,还需支付%s)", formatPrice(totalDeposit), formatPrice(userAd), formatPrice(subtractExact(totalDeposit, userAd))));
                            showDepositDialog(totalDeposit, userAd);
                        }else {
                            cashView.setText(String.format("%s元(余额%s)", CommonHelper.trimTrailingZeros(totalDeposit+""), CommonHelper.trimTrailingZeros(""+userAd)));
                        }

                    }else {
                        Log.d("MSG","price new" );
                        // Non-common modes always show a deposit of 0 with the fetched balance.
                        cashView.setText(String.format("0元(余额%s)", CommonHelper.trimTrailingZeros(userA)));
                    }
                }catch (Exception e){
                    Log.d("MSG","price"+e.toString());
                }
        }, s -> ignoreAccountFailure(s),this);
    }

    /**
     * Failures are dropped, so the balance and deposit text keep what refreshPrices set.
     */
    private static void ignoreAccountFailure(String s) {
    }

    //获取保证金
    public void loadDepositAmount(){
        // Asks the deliver endpoint for the ticket's deposit. Only the callback's depositAmount
        // update matters; parse errors and failures are ignored.
        String timestamp = SignUtil.currentTimestamp();
        RequestParams params = new RequestParams(new String[]{"ticket_id", ticketId, "timestamp", timestamp});
        params.addParams(new String[]{"user_id",PrefsHelper.getString2(this,"User_Id"),  "token", PrefsHelper.getToken(this),  "ticket_id",ticketId});
        com.lidroid.xutils.http.RequestParams p2 = params.getParams();

        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, p2, apiInfo.getGETTICKETDELIVER(), httpResponse -> {
            String result = (String) httpResponse.result;
            try {
                JSONObject object = new JSONObject(result);
                // optString yields "" when the key is missing, replacing the intent value.
                // goDeposit and loadUserAccount both treat it as no deposit.
                depositAmount = object.optString("deposit_amount");
            }catch (Exception e){

            }
        }, s -> ignoreDepositFailure(s), this);
    }

    private static void ignoreDepositFailure(String s) {
    }

    public String formatPrice(Double input) {
        // Rounds to at most two decimals and drops trailing zeros: 3.0 gives "3" and 0.126 gives
        // "0.13". The pattern uses the default locale's symbols, so deductFee formats its own
        // value before parsing it with Double.parseDouble.
        DecimalFormat decimalFormat=new DecimalFormat("#.##");
        return  decimalFormat.format(input);
    }

    /**
     * Goes through Double.toString so that BigDecimal sees the short decimal form: 0.1 × 3 gives
     * 0.3, not 0.30000000000000004.
     */
    public static double multiplyExact(double first, double second) {
        return new BigDecimal(Double.toString(first)).multiply(new BigDecimal(Double.toString(second))).doubleValue();
    }

    /**
     * Same approach as multiplyExact: 0.3 − 0.1 gives 0.2, not 0.19999999999999998.
     */
    public static double subtractExact(double first, double second) {
        return new BigDecimal(Double.toString(first)).subtract(new BigDecimal(Double.toString(second))).doubleValue();
    }

    /**
     * Invoked from a view's click; it only forwards to submitPublish.
     */
    public void onPublish(View v ){
            submitPublish();
    }

    /**
     * The back key acts like the publish_rl tap. super.onKeyDown is not called, and every key
     * returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!published)
                    showLeaveDialog();
                else finish();
                break;
        }
        return false;
    }


    public void submitPublish(){
        // A new loading dialog is created on each call. The field holds only the latest one, and
        // every path below dismisses that one.
        loadingDialog = new LoadingDialog(this,"正在加载...");
        loadingDialog.show();

        String timestamp = SignUtil.currentTimestamp();
        RequestParams params = new RequestParams(new String[]{"ticket_id", ticketId, "timestamp", timestamp});
        params.addParams(new String[]{"user_id",PrefsHelper.getString2(this,"User_Id"),  "token", PrefsHelper.getToken(this),  "ticket_id",ticketId});
        com.lidroid.xutils.http.RequestParams p2 = params.getParams();
        String url = apiInfo.getDEPOSITTICKET();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, p2, url, httpResponse -> {
                Log.d("MSG", "Publish" + httpResponse.result);
                try {
                    JSONObject jsonObject = new JSONObject((String) httpResponse.result);
                    // Success is judged by result == 1 alone; the error code only chooses which
                    // failure toast to show.
                    int result = jsonObject.optInt("result");
                    int errCode = AccountService.getErrorCode((String) httpResponse.result);
                    if (result == 1) {
                        // published is set only here, which switches back and the layout tap to
                        // finishing without a prompt.
                        published = true;
                        showPublishSuccess();
                    } else if (errCode == 2011) {//余额不足
                        DialogUtils.showShortToast(this, "余额不足，请充值后继续");
                    } else {
                        DialogUtils.showShortToast(this, "发布失败请重新发布");
                    }
                    // Reached only after the response parses; a JSONException is handled in the
                    // catch below.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoading(null);
                    DialogUtils.showShortToast(this, "发布失败请重新发布");
                }
            }, this::dismissLoading,this);
    }

    private void dismissLoading(String msg) {
        if(loadingDialog!=null)
            loadingDialog.dismiss();
    }

    //发布成功展示
    private void showPublishSuccess() {
        // The dialog cannot be closed by an outside tap, and both buttons finish this screen. With
        // a null verified, no message body is set.
        CustomDialog.Builder  builder = new CustomDialog.Builder(this);
        if(verified!=null) {
            if (verified.equals("vip")) {
                builder.setMessage("1.门票信息如有变动，请及时修改\n2.为保障买家权益，取消订单会扣除相应保证金，且绝对禁止演出前48小时内取消订单\n3.交易成功或删除门票，保证金10分钟内退还到账\n4.已发布门票将在项目开始后1小时自动下架");
            } else {
                builder.setMessage("1.门票信息如有变动，请及时修改\n2.为保障买家权益，取消订单会扣除相应保证金，且绝对禁止演出前48小时内取消订单\n3.交易成功或删除门票，保证金10分钟内退还到账\n4.已发布门票将在项目开始后1小时自动下架");
            }
        }
        builder.setTitle("您已发布成功!");
        builder.setPositiveButton("我知道了", (dialog, which) -> onSuccessOk(dialog, which));
        builder.setNegativeButton("查看详情", (dialog, which) -> onViewDetail(dialog, which));
        // Kept in a field as well as shown; nothing else in this class reads it.
        successDialog = builder.create();
        successDialog.setCanceledOnTouchOutside(false);
        successDialog.show();
    }


    private void onSuccessOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }



    /**
     * Starts the ticket detail screen before finishing, so the user lands on the published
     * listing.
     */
    private void onViewDetail(DialogInterface dialog, int which) {

        goSingleDetail();
        dialog.dismiss();
        finish();
    }

    /**
     * The analytics resume and pause calls are paired, so each visible session is measured.
     */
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
}
