/*
 * Drives the phone-number step of registration. It binds the layout's views, turns the agreement
 * text into links and recolours the code button as the number is typed. On a send click it posts
 * the trimmed, validated number to the code endpoint through AccountService. Each send starts a
 * background thread that counts sixty seconds down on the button and posts label changes back to
 * the UI thread. The reply's failure paths, or destroying the activity, interrupt that thread, and
 * the thread handle and seconds counter are shared by the send method, the thread and the stop
 * method.
 */
package com.zallavia.client.new_project.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.IdCardUtils;
import com.zallavia.client.utils.MyURLSpan;
import com.zallavia.client.view.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Descriptions 输入手机号界面
 */

public class Register1 extends BaseBackActvity {

    @BindView(R.id.tv_xie)
    TextView tvXie;

    @BindView(R.id.regist1_btn_back)
    ImageView regist1BtnBack;
    @BindView(R.id.regist1_back)
    RelativeLayout regist1Back;
    @BindView(R.id.login_btn)
    Button loginBtn;
    @BindView(R.id.regist1_phone_code)
    ClearEditText regist1PhoneCode;
    @BindView(R.id.regist1_btn_getcode)
    Button getCodeButton;
    @BindView(R.id.regist1_step)//下一步
    Button regist1Step;
    private String verifyToken;
    private String phoneNumber;
    /**
     * Kept so anonymous listeners and callbacks can reach the activity as a Context and call
     * finish on it.
     */
    private Activity activity;
    private boolean countingDown = true;
    private boolean pendingRequest;
    /**
     * Written by the countdown thread, which puts it back to 60 when it exits.
     */
    private int countdownSeconds = 60;//验证码重试倒计时间隔
    /**
     * Null until the first valid send and kept after the thread ends, so callers test isAlive
     * rather than null.
     */
    private Thread countdownThread;
    private boolean agreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        activity = this;
        // Must follow setContentView, because the generated binding looks views up in the window's
        // decor view and throws if a required id is absent.
        ButterKnife.bind(this);
        initParams();
        // Push start is only called once the user has accepted the privacy terms.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();//友盟统计
        }
        setAgreementLinks(tvXie);
        addPhoneWatcher();

    }

    @Override
    protected void onDestroy() {
        // Interrupts the countdown before teardown so its thread stops posting button updates to a
        // destroyed screen; otherwise it would run for up to sixty more seconds.
        stopCountdown();
        super.onDestroy();
    }

    /**
     * Does nothing before the first send, and interrupting a finished thread has no effect. A
     * sleeping countdown wakes with InterruptedException, restores the button and exits.
     */
    private void stopCountdown() {
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
    }


    /**
     * Clicks reach here through the debounced listeners of the generated binding; only the back
     * and get-code ids start any work.
     */
    @OnClick({R.id.regist1_back, R.id.login_btn, R.id.regist1_btn_getcode, R.id.regist1_step})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                break;
            case R.id.regist1_back:
                activity.finish();
                break;
            case R.id.regist1_btn_getcode:
                 sendVerificationCode();
                break;
        }
    }

    private void initParams() {

    }

    /**
     * Four header values passed to RequestParams on every send.
     */
    private String[] requestHeaders = {"0","0", "0", "0"};

    private ApiInfo apiInfo = ApiInfo.getInstance();

    /**
     * 发送验证码
     */
    public void sendVerificationCode(){
        // A live countdown means a code was just requested, so further clicks are ignored until it
        // ends or is interrupted.
        if (countdownThread != null && countdownThread.isAlive()) {
            return;
        }
        phoneNumber = regist1PhoneCode.getText().toString().trim();
        // An invalid number is dropped silently: no request, no toast and no countdown.
        if(IdCardUtils.isValidMobile(phoneNumber)) {

            RequestParams requestParams = new RequestParams(requestHeaders);
            // Alternating key and value pairs, with the number sent trimmed.
            requestParams.addParams(new String[]{
                    "mobile", phoneNumber,
                    "registered", "0",
                    "version", "3.1.2",
            });

            // Converted to the xUtils parameter type that AccountService.requestData takes.
            com.lidroid.xutils.http.RequestParams params = requestParams.getParams();
            AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params,
                    apiInfo.getGETCODE(),
                    new AccountService.SuccessListener() {

                        @Override
                        public void onSuccess(ResponseInfo response) {
                            // The cast comes before the null check, and a null result skips all
                            // handling and leaves the countdown running.
                            String result = (String) response.result;
                            if(response.result != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // getInt throws JSONException when the reply is not a JSON
                                    // object or has no integer result field, and that path shows
                                    // the failure toast and stops the countdown.
                                    int res = jsonObject.getInt("result");
                                    // Known error codes are tested before the result flag, so a
                                    // recognised code shows its own message even when result is 1.
                                    // An unrecognised code with a result other than 1 is shown as
                                    // its raw number.
                                    int what = AccountService.getErrorCode(result);
                                    if(what == 2015){
                                        DialogUtils.showShortToast(activity, "验证码错误");
                                    }else if(what == 2006){
                                        DialogUtils.showShortToast(activity, "短信已在1分钟内发出，请耐心等待");
                                    }else if(what == 2007){
                                        DialogUtils.showShortToast(activity, "没收到短信请稍等或检查短信是否被屏蔽");
                                    }else if(what == 2007){
                                        DialogUtils.showShortToast(activity, "已超过验证码发送设备限制");
                                    }else if(res == 1) {
                                        if (res == 1) {
                                            DialogUtils.showShortToast(activity, "验证码已发送");
                                            // Greys the button text to match its disabled state
                                            // during the countdown.
                                            getCodeButton.setTextColor(Color.parseColor("#BBBBBB"));
                                        } else {
                                            DialogUtils.showShortToast(activity, "验证码发送失败");
                                        }
                                    }else {
                                        DialogUtils.showShortToast(activity, "" + what);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtils.showShortToast(activity, "验证码发送失败");
                                    stopCountdown();
                                }
                            }
                        }
            }, new AccountService.ErrorListener() {
                @Override
                public void onFaile(String msg) {
                    // On a transport failure the countdown started below is interrupted, so the
                    // button becomes usable again at once.
                    DialogUtils.showShortToast(activity, "验证码发送失败");
                    stopCountdown();
                }
            });
            getResources().getDrawable(R.color.fontgrey);
            countingDown = true;
            // The countdown starts as soon as requestData returns; a failed or unreadable reply
            // stops it later.
            countdownThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Post-decrement trace from 60: the test sees 60 and leaves 59, so the first
                    // tick after one second shows 59s. The tick that brings the counter to 0
                    // restores the idle label and clickability, and the next test sees 0, leaves
                    // -1 and ends the loop, giving about sixty seconds in all.
                    while (countdownSeconds-- > 0) {
                        try {
                            Thread.sleep(1000);
                            if(countdownSeconds == 0){
                                updateCodeButton("获取验证码", true);
                            }else {
                                updateCodeButton("(" + countdownSeconds + "s后重新获取)", false);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            updateCodeButton("获取验证码", true);
                            break;
                        }
                    }
                    // The loop leaves the counter at -1, or mid-count when stopped, so it is put
                    // back to 60 for the next send.
                    countdownSeconds = 60;
                }
            };
            countdownThread.start();
        }
    }
    /**
     * Posts to the UI thread because the countdown thread calls it. Only the idle label also
     * resets the text to orange; countdown labels keep whatever colour is current.
     */
    public void updateCodeButton(final String text, final boolean clickable){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(text.equals("获取验证码")){
                    getResources().getDrawable(R.color.wideline);
                    getCodeButton.setTextColor(Color.parseColor("#FF6633"));
                    getCodeButton.setClickable(clickable);
                }
                getCodeButton.setClickable(clickable);
                getCodeButton.setText(text);
            }
        });
    }
    /**
     * 设置点击注册协议
     */
    public void setAgreementLinks(TextView agreementWord) {

        // Spans are placed by searching the TextView's current text. It must contain both
        // bracketed titles, with the first 和 after the first title; if a piece is missing, indexOf
        // gives -1 and setSpan throws.
        String content = agreementWord.getText().toString();
        SpannableString spannableString = new SpannableString(content);
        String AGREEMENT_URL = "https://m.ticket.example/article/protocol/";
        // The first link runs from the first title up to, but not including, that connecting
        // character.
        spannableString.setSpan(new MyURLSpan(AGREEMENT_URL, activity, "示例网会员服务协议"), content.indexOf("《有票网会员服务协议》"), content.indexOf("和"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String POLICY_PRIVATE_URL = "https://m.ticket.example/article/privacy/";
        // The second link runs from the second title to the end of the text.
        spannableString.setSpan(new MyURLSpan(POLICY_PRIVATE_URL, activity, "隐私权专项条款"),
                content.indexOf("《隐私权专项条款》"),
                spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementWord.setText(spannableString);
        // Without LinkMovementMethod the spans would not receive taps.
        agreementWord.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void addPhoneWatcher() {
        regist1PhoneCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so it overwrites any colour set by a send or by the
                // countdown. Only whether the trimmed text is empty decides between grey and the
                // theme colour.
                if (TextUtils.isEmpty(regist1PhoneCode.getText().toString().trim())) {
                    getCodeButton.setTextColor(Color.parseColor("#bbbbbb"));
                } else {
                    getCodeButton.setTextColor(getResources().getColor(R.color.themecolor));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
