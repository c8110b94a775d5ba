/*
 * Reads the payment arguments from the launching intent. It then either posts a charge request or
 * pays a ticket order, sometimes after a password dialog, depending on a stored pager name and on
 * whether a charge amount was passed. A server reply with result "1" carries an order string,
 * which a background thread hands to the Alipay PayTask. The PayTask result string comes back
 * through payHandler on the main thread, which maps its status to an activity result and finishes.
 * readIntentExtras fills the fields every request method reads, so it must run before
 * routePayFlow, as onCreate orders them.
 */
package com.zallavia.client.alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.MyEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the payment arguments from the launching intent, then either recharges through Alipay
 * or pays a ticket order. It reports back via setResult: 1 after status "9000", and 2 after any
 * status other than "9000" or "8000" and after a failed charge request.
 */
public class PayDemoActivity extends FragmentActivity {
    /**
     * Message codes for payHandler. PAY_RESULT_WHAT carries the raw Alipay result string in obj.
     * CHECK_RESULT_WHAT messages carry no payload and reach the default branch.
     */
    private final static int PAY_RESULT_WHAT = 0X01;
    private static final int CHECK_RESULT_WHAT = 0X02;

    /**
     * Built during activity construction on the main thread, so this no-argument Handler binds to
     * the main looper. Messages posted from the payment threads are therefore handled where
     * setResult, finish and Toast may run.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_RESULT_WHAT: {
                    // PayResult parses the string returned by PayTask.pay, and only its status
                    // decides the outcome here.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" sets result 1 for the caller and closes the activity.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        setResult(1);
                        finish();
                        Toast.makeText(PayDemoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(PayDemoActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // Any other status, including null, since TextUtils.equals does not match
                        // null against a literal, returns result 2 and closes.
                        setResult(2);
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };
    /**
     * Order string taken from the server reply and passed to PayTask.pay; it is assigned just
     * before startPayAsync.
     */
    private String orderStr;
    /**
     * Value of the "result" field of the last parsed reply, where "1" means an order string is
     * present.
     */
    private String resultCode;
    private String pendingData;
    /**
     * Non-null only when the intent has a "charge_mount" extra, and its presence, even as an empty
     * string, selects the charge flow in routePayFlow.
     */
    private String chargeAmount;
    private String orderId;
    private String couponId;
    private String payType;
    private String payFree;
    private String payFromBalance;
    /**
     * Amount shown in the password dialog; a non-empty value makes ticket payment ask for the
     * password first.
     */
    private String payCash;
    private LoadingDialog loadingDialog;
    private AlertDialog passwordDialog;

    //支付方式判断
    private void routePayFlow() {
        // Only the "BuyTicketPager" and "PersonalPager" screens without a charge amount pay a
        // ticket, and every other case creates a charge order. For example, pager
        // "BuyTicketPager", no charge_mount and arg_paycash "20" opens the password dialog, while
        // the same with an empty arg_paycash pays at once with an empty password.
        String pagerName = PrefsHelper.getString2(this, "ViewPagerName");
        boolean isCharge = chargeAmount != null;
        if (pagerName.equals("BuyTicketPager") || pagerName.equals("PersonalPager")) {
            if (!isCharge) {
                if (!TextUtils.isEmpty(payCash)) {
                    showPasswordDialog(payCash);
                } else {
                    requestPayTicket("");
                }
            } else {
                requestChargeOrder();
            }
        } else {
            requestChargeOrder();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_main);
        // Extras must be read before routing, because routePayFlow and both request methods read
        // the fields set here.
        readIntentExtras();
        routePayFlow();
    }

    /**
     * Posts a payload-free CHECK_RESULT_WHAT message to payHandler from a new thread.
     */
    public void startCheckAsync() {
        Runnable payRunnable = () -> sendCheckMessage();
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void sendCheckMessage() {
        Message msg = new Message();
        msg.what = CHECK_RESULT_WHAT;
        payHandler.sendMessage(msg);
    }

    /**
     * PayTask.pay blocks while the Alipay flow runs, so it is called off the main thread, and its
     * result returns through payHandler.
     */
    public void startPayAsync() {
        Runnable payRunnable = () -> payOrder();
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    private void payOrder() {
        PayTask alipay = new PayTask(this);
        // The boolean asks the SDK to show its own loading indicator, and the returned string is
        // only parsed later on the main thread.
        String result = alipay.pay(orderStr, true);
        Message msg = new Message();
        msg.what = PAY_RESULT_WHAT;
        msg.obj = result;
        payHandler.sendMessage(msg);
    }

    /**
     * 支付宝账户查询业务
     */
    public void check(View v) {
        // The View parameter matches the signature of an XML onClick handler; like
        // startCheckAsync, it posts CHECK_RESULT_WHAT from a new thread.
        Runnable checkRunnable = () -> sendQueryMessage();
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    private void sendQueryMessage() {
        new PayTask(PayDemoActivity.this);
        Message msg = new Message();
        msg.what = CHECK_RESULT_WHAT;
        payHandler.sendMessage(msg);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        payFromBalance = intent.getStringExtra("pay_from_balance");
        payType = intent.getStringExtra("pay_type");
        // The extra key is "charge_mount" exactly as written, so callers must use the same
        // spelling.
        chargeAmount = intent.getStringExtra("charge_mount");
        payFree = intent.getStringExtra("payfree");
        orderId = intent.getStringExtra("order_id");
        couponId = intent.getStringExtra("coupon_id");
        payCash = intent.getStringExtra("arg_paycash");
    }

    private ApiInfo apiInfo = ApiInfo.getInstance();

    /**
     * 创建充值订单
     */
    protected void requestChargeOrder() {
        // The request host comes from the native getCHARGE in ApiInfo.
        String host = apiInfo.getCHARGE();
        SignUtil.currentTimestamp();
        // Both arrays list each key followed by its value, and user_id appears in both.
        RequestParams requestParams = new RequestParams(new String[]{
                "user_id", PrefsHelper.getString2(this,
                "User_Id"), "timestamp", SignUtil.currentTimestamp()});
        requestParams.addParams(new String[]{
                "user_id", PrefsHelper.getString2(this,
                        "User_Id"), "token", PrefsHelper.getToken(this),
                "pay_type", this.payType, "amount", this.chargeAmount});
        com.lidroid.xutils.http.RequestParams request = requestParams.getParams();
        // A failed charge request shows an error and closes the activity with result 2.
        AccountService.requestWithTokenRetry(
                HttpRequest.HttpMethod.POST,
                request,
                host,
                response -> onChargeResponse(response),
                error -> onChargeError(error),
                this
        );
    }

    /**
     * Result 2 is set before finish so the caller sees the failure, and the toast uses this
     * context as the activity closes.
     */
    private void onChargeError(String message) {
        setResult(2);
        finish();
        DialogUtils.showShortToast(this, "支付出错！");
    }

    private void onChargeResponse(ResponseInfo response) {
        // A reply with a null result body is ignored, and the activity stays open with no result
        // set.
        if (null != response.result) {
            String responseResult = (String) response.result;
            parsePayOrder(responseResult);
        }
    }

    /**
     * payticket with order Id
     */
    protected void requestPayTicket(String passwd) {
        // passwd is the dialog entry, or "" when routePayFlow skipped the dialog; the loading
        // dialog shown here is dismissed by both callbacks.
        loadingDialog = new LoadingDialog(this, "正在加载...");
        loadingDialog.show();
        String host = apiInfo.getPAYTICKET();
        SignUtil.currentTimestamp();
        RequestParams requestParams = new RequestParams(new String[]{
                "order_id", this.orderId, "timestamp", SignUtil.currentTimestamp()});
        requestParams.addParams(new String[]{
                "user_id", PrefsHelper.getString2(this,
                        "User_Id"), "token", PrefsHelper.getToken(this),
                "order_id", this.orderId, "pay_from_balance", this.payFromBalance,
                "pay_type", this.payType, this.payFree, this.couponId,
                "pay_password", passwd
        });
        com.lidroid.xutils.http.RequestParams request = requestParams.getParams();
        // Unlike the charge request, this goes through requestData, and its error path sets no
        // result.
        AccountService.requestData(
                HttpRequest.HttpMethod.POST,
                request,
                host,
                response -> onPayTicketResponse(response),
                error -> onPayTicketError(error)
        );
    }

    private void onPayTicketResponse(ResponseInfo response) {
        if (null != response.result) {
            String responseResult = (String) response.result;
            // handleChargeResult is the parser for this ticket payment reply.
            handleChargeResult(responseResult);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only the loading dialog is closed here, so the activity and any open password dialog remain.
     */
    private void onPayTicketError(String errorMessage) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Parses the charge reply, where result "1" must come with order_str, which starts the Alipay
     * payment. Any other result code leaves the activity open, and malformed JSON is only logged.
     */
    private void parsePayOrder(String responseResult) {
        JSONObject resultObject;
        try {
            resultObject = new JSONObject(responseResult);
            // getString throws JSONException when "result" is missing, and the catch below absorbs
            // it.
            resultCode = resultObject.getString("result");
            if (resultCode.equals("1")) {
                orderStr = resultObject.getString("order_str");
                startPayAsync();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order: result "1" pays through Alipay, then error code 3002 closes with a
     * wrong-password toast, then result "0" closes with a generic error, and any other result
     * closes with the server message. For example, result "0" together with code 3002 shows the
     * password toast. No closing branch calls setResult, so the caller gets the default
     * RESULT_CANCELED.
     */
    private void handleChargeResult(String responseResult) {
        JSONObject resultObject;
        try {
            resultObject = new JSONObject(responseResult);
            int errorCode = AccountService.getErrorCode(responseResult);
            // optString yields "" for a missing field, so the equals calls below never see null.
            resultCode = resultObject.optString("result");
            if (resultCode.equals("1")) {
                orderStr = resultObject.getString("order_str");
                startPayAsync();
            } else if (errorCode == 3002) {
                finish();
                DialogUtils.showShortToast(this, "支付密码错误!");
            } else {
                if (resultCode.equals("0")) {
                    finish();
                    DialogUtils.showShortToast(this, "支付出错！");
                } else {
                    finish();
                    DialogUtils.showShortToast(this, AccountService.getErrorMessage(responseResult));
                }
            }
            // The password dialog is dismissed after every branch, including the one that starts
            // payment, but only when the JSON parsed.
            if (passwordDialog != null && passwordDialog.isShowing()) {
                passwordDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so analytics sessions open and close with the
        // activity's visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 显示验证数据对话框
     */
    private void showPasswordDialog(String cash) {
        // Kept in passwordDialog so handleChargeResult and onDialogClose can dismiss it.
        passwordDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
        View dialogView = View.inflate(this, R.layout.inputwithdrawview, null);
        ((ImageButton) dialogView.findViewById(R.id.ib_close_showinput)).setOnClickListener(v -> onDialogClose(v));
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        TextView tv_cashalert = (TextView) dialogView.findViewById(R.id.tv_cashalert);
        TextView tv_passwdtoasttitle = (TextView) dialogView.findViewById(R.id.tv_passwdtoasttitle);
        TextView tv_alertcash = (TextView) dialogView.findViewById(R.id.tv_alertcash);

        tv_passwdtoasttitle.setText("余额支付");
        tv_content.setText("支付金额: ");
        tv_cashalert.setText("请输入支付密码，验证并支付");
        // For example, cash "20" is displayed as "20元".
        tv_alertcash.setText(String.format("%s元", cash));
        passwordDialog.setView(dialogView, 0, 0, 0, 0);
        MyEditText myedittext = (MyEditText) dialogView.findViewById(R.id.myeditText);
        // The keyboard is requested now and again 500 ms later from a Timer thread, which cancels
        // its timer after that single run.
        showKeyboard(myedittext.getFisrEditText(), this);
        final Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) myedittext.getFisrEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(myedittext.getFisrEditText(), 0);
                keyboardTimer.cancel();
            }
        }, 500);
        // Every edit event tries to pay; index and text are not used, and the value is read
        // through getEditNumber.
        myedittext.setOnEditTextListener((index, text) -> onPasswordEntered(myedittext, index, text));
        if (!passwordDialog.isShowing()) {
            passwordDialog.show();
        }
    }

    /**
     * Closing the dialog finishes the activity without calling setResult.
     */
    private void onDialogClose(View v) {
        if (passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
        finish();
    }

    private void onPasswordEntered(MyEditText myedittext, int index, String text) {
        final String editNumber = myedittext.getEditNumber();
        // An empty entry only shows a toast, while any non-empty entry is sent as the payment
        // password.
        if (!TextUtils.isEmpty(editNumber)) {
            requestPayTicket(editNumber);
        } else {
            DialogUtils.showShortToast(this, "密码不正确");
        }
    }

    /**
     * 打开键盘
     *
     * @param mEditText 输入框
     * @param mContext  上下文
     */
    public void showKeyboard(EditText mEditText, Context mContext) {
        // Requests the keyboard twice: showSoftInput targets this field, and toggleSoftInput
        // changes the window's keyboard state with SHOW_FORCED and HIDE_IMPLICIT_ONLY.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
