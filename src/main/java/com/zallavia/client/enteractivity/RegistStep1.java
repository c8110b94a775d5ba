/*
 * First registration step: collects a phone number, requests an SMS code for it, and hands the
 * number and the typed code to RegistSetp2. OnGetCode validates the number, posts a signed request
 * through AccountService and starts a background thread that lowers countdown once per second.
 * That thread pushes the button label to the UI thread through setCountdownText.
 * handleCodeResponse turns the server reply into toasts, while handleCodeError and onDestroy stop
 * the countdown early by zeroing the shared field. onLogin moves on only after a code has been
 * requested and a code of at least six characters has been entered.
 */
package com.zallavia.client.enteractivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistStep1 extends BaseBackActvity {

    private boolean phoneValid;
    private boolean codeValid;
    /**
     * Set once a code request has gone out. onLogin treats it as proof that the phone number
     * passed validation.
     */
    private boolean codeSent = false;
    private EditText phoneNumInput;
    private EditText codeInput;
    private Button getCodeButton;

    private String phoneNum;
    private String verifyCode;
    /**
     * Seconds left before another code can be requested. It is shared by the countdown thread,
     * handleCodeError and onDestroy, and any of them can zero it to end the loop.
     */
    private int countdown = 60;
    /**
     * Signature pairs: validatePhone fills them with the number and a fresh timestamp before each
     * code request.
     */
    private String[] signParams = {"0", "0", "0", "0"};

    private String itemDetailJump;
    private ApiInfo apiInfo = ApiInfo.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist1_lay);

        initExtras();

        phoneNumInput = (EditText) findViewById(R.id.regist1_phone_num);
        codeInput = (EditText) findViewById(R.id.regist1_passwd_code);
        getCodeButton = (Button) findViewById(R.id.regist1_btn_getcode);
        UiUtil.setStatusBarColor(this,R.color.themecolor);
        RelativeLayout rl_regist1 = (RelativeLayout) findViewById(R.id.regist1_rl);

        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();//Umeng统计
        }

        // Tapping the root layout closes the screen through hideLoadProgress.
        rl_regist1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLoadProgress(view);
            }
        });


    }

    private void hideLoadProgress(View view) {
        finish();
    }

    public void OnGetCode(View view) {
        phoneNum = phoneNumInput.getText().toString().trim();
        if (!validatePhone(phoneNum)) return;

        // The signed pairs seed the parameters, and the extra mobile, registered and version
        // fields are sent alongside them.
        com.zallavia.client.request.RequestParams params = new com.zallavia.client.request.RequestParams(signParams);
        params.addParams(new String[]{
                "mobile", phoneNum,
                "registered", "0",
                "version", "3.1.2"});

        // Success goes to handleCodeResponse and errors go to handleCodeError. The countdown below
        // starts at once, without waiting for either callback.
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getGETCODE(),
                response -> handleCodeResponse(response), s -> handleCodeError(s));

        getResources().getDrawable(R.color.fontgrey);
        codeSent = true;
        // Disabling the button stops a second tap from starting another countdown thread while
        // this one runs.
        getCodeButton.setClickable(false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Post-decrement: starting at 60, the first check lowers it to 59, and after one
                // second the label shows 59. When it reaches 0, the reset label and clickability
                // are restored and the loop ends, leaving the field at -1.
                while (countdown-- > 0) {
                    try {
                        Thread.sleep(1000);
                        if (countdown == 0) {
                            setCountdownText("获取验证码", true);
                        } else {
                            setCountdownText("(" + countdown + "s后重新获取)", false);
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                // Restores the full 60 seconds for the next request.
                countdown = 60;
            }
        }.start();
    }

    /**
     * Known error codes are checked before the result field, so they take priority even when
     * result is 1. An unknown code with a result other than 1 shows the raw code number.
     */
    private void handleCodeResponse(ResponseInfo response) {
        String data = (String) response.result;
        if (response.result != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // getInt throws if "result" is missing. That lands in the catch below, which only
                // logs, so the user sees no toast.
                int result = jsonObject.getInt("result");
                int errCode = AccountService.getErrorCode(data);
                if (errCode == 2015) {
                    DialogUtils.showShortToast(RegistStep1.this, "验证码错误");
                } else if (errCode == 2006) {
                    DialogUtils.showShortToast(RegistStep1.this, "短信已在1分钟内发出，请耐心等待");
                } else if (errCode == 2007) {
                    DialogUtils.showShortToast(RegistStep1.this, "没收到短信请稍等或检查短信是否被屏蔽");
                } else if (errCode == 2007) {
                    DialogUtils.showShortToast(RegistStep1.this, "已超过验证码发送设备限制");
                } else if (result == 1) {
                    if (result == 1) {
                        DialogUtils.showShortToast(RegistStep1.this, "验证码已发送");
                        // Grey text marks the button as waiting. updateCodeButton restores the
                        // orange color when the countdown ends.
                        getCodeButton.setTextColor(Color.parseColor("#BBBBBB"));
                    } else {
                        DialogUtils.showShortToast(RegistStep1.this, "验证码发送失败");
                    }
                } else {
                    DialogUtils.showShortToast(RegistStep1.this, "" + errCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zeroing countdown lets the countdown thread leave its loop after the current one-second
        // sleep.
        countdown = 0;
    }

    /**
     * Called from the countdown thread, so the view change is posted to the UI thread.
     */
    public void setCountdownText(String s, boolean isClickable) {
        runOnUiThread(() -> updateCodeButton(s, isClickable));
    }

    /**
     * The reset label also restores the orange text color. Every call sets both clickability and
     * the label.
     */
    private void updateCodeButton(String s, boolean clickable) {
        if (s.equals("获取验证码")) {
            getResources().getDrawable(R.color.wideline);
            getCodeButton.setTextColor(Color.parseColor("#FF6633"));
            getCodeButton.setClickable(clickable);
        }
        getCodeButton.setClickable(clickable);
        getCodeButton.setText(s);
    }

    public void onLogin(View view) {
        // The number is read from the input again at this point, and this current text is what
        // gets forwarded.
        phoneNum = phoneNumInput.getText().toString().trim();
        verifyCode = codeInput.getText().toString().trim();

        if (codeSent) {
            phoneValid = true;
        }

        if (phoneValid) {
            if (TextUtils.isEmpty(verifyCode)) {
                DialogUtils.showShortToast(this, "验证码不能为空");
            } else if (verifyCode.length() < 6) {
                DialogUtils.showShortToast(this, "验证码长度不够");
            } else {
                codeValid = true;
            }
        }

        if (codeValid) {
            // Forwards the code, the number and the ItemDetailJump extra to the second step, then
            // closes this screen, so Back from step two skips it.
            Intent intent = new Intent(this, RegistSetp2.class);
            intent.putExtra("code", verifyCode);
            intent.putExtra("phone_num", phoneNum);
            intent.putExtra("ItemDetailJump", itemDetailJump);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Only emptiness is checked here. On success it also refreshes signParams with a new
     * timestamp, so it must run before the request parameters are built.
     */
    private boolean validatePhone(String phoneNum) {
        if(TextUtils.isEmpty(phoneNum)){
            DialogUtils.showShortToast(this, "手机号未填写");
            return false;
        }
        signParams[0] = "mobile";
        signParams[1] = phoneNum;
        signParams[2] = "timestamp";
        signParams[3] = SignUtil.currentTimestamp();
        phoneValid = true;
        return true;
    }

    private void initExtras() {
        itemDetailJump = getIntent().getStringExtra("ItemDetailJump");
    }
    /**
     * Accepts 11 digits that start with 1 followed by a digit from 3 to 8. For example,
     * 13800000000 passes and 12000000000 fails.
     */
    private boolean isPhoneFormatValid(String phone) {
        return phone.matches("^1[3-8]\\d{9}$");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        System.gc();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A failed request stops the countdown and re-enables the button right away.
     */
    private void handleCodeError(String s) {
        countdown = 0;
        setCountdownText("获取验证码", true);
        DialogUtils.showShortToast(RegistStep1.this, "验证码发送失败");
    }

}
