/*
 * First step of password recovery: the user enters a phone number, requests an SMS code, then
 * types the code. OnGetCode signs mobile and timestamp, posts them to the code endpoint, and
 * starts a background countdown that relabels the button each second. The response sets serverCode
 * and shows a toast. onLogin accepts the entry only when serverCode is 1 and the typed code has at
 * least six characters, then passes phone and code to FindPasswd2. countdown is shared between the
 * countdown thread and the request's failure callback, which zeroes it to end the countdown early.
 */
package com.zallavia.client.enteractivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.utils.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class FindPasswd1 extends Activity {

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;

    /**
     * codeRequested starts true in the constructor, which makes onLogin set formValid on every
     * call.
     */
    private boolean codeRequested;
    private boolean formValid;
    private boolean codeVerified;

    private String phoneNum;
    private String code;

    /**
     * Holds the result field of the last get-code response; it is 0 until a response arrives, or
     * when result is not an int.
     */
    private int serverCode;
    private int countdown;
    /**
     * Holds the key/value pairs mobile, phone, timestamp and its value, filled by validateAndSign
     * before signing.
     */
    private String[] signParams;
    private ApiInfo apiInfo;

    public FindPasswd1() {
        this.codeRequested = true;
        this.countdown = 60;
        this.signParams = new String[]{"0", "0", "0", "0"};
        this.apiInfo = ApiInfo.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpasswd1);

        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }

        this.phoneEdit = (EditText) findViewById(R.id.findpasswd_phone_num);
        this.codeEdit = (EditText) findViewById(R.id.findpasswd_code);
        this.getCodeButton = (Button) findViewById(R.id.findpasswd_getcode);

        UiUtil.setStatusBarColor(this, R.color.themecolor);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.findpasswd_rl);
        rl.setOnClickListener(view -> {
            this.onBackgroundClicked(view);
        });
    }

    private void onBackgroundClicked(View view) {
        finish();
    }

    public void OnGetCode(View view) {
        this.phoneNum = phoneEdit.getText().toString().trim();
        Log.i("MSG", "number" + this.phoneNum);

        // An empty number stops here with a toast; otherwise signParams now holds the values to
        // sign.
        if(this.validateAndSign(this.phoneNum)) {
            RequestParams params = new RequestParams();
            // The body timestamp reuses signParams[3], so the value sent is the same one that was
            // signed.
            params.addBodyParameter("timestamp", this.signParams[3]);
            params.addBodyParameter("platform", "2");
            params.addBodyParameter("mobile", this.phoneNum);
            params.addBodyParameter("version", "3.1.2");
            params.addBodyParameter("registered", "1");
            params.addBodyParameter("sign", SignUtils.encode(SignUtil.sign(this.signParams)));

            String url = this.apiInfo.getServerurl() + this.apiInfo.getGETCODE();
            System.out.println("路径:" + url);

            new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
                    if(response.statusCode == 200) {
                        String json = (String) response.result;
                        Log.i("MSG", json);
                        Log.i("MSG", "myCode" + serverCode);

                        try {
                            Log.i("MSG", "myCode");
                            // getString("result") throws when the field is absent, which lands in
                            // the catch with no toast. The error-code checks run before the result
                            // check, so a matched error code wins over a result of "1".
                            JSONObject obj = new JSONObject(json);
                            int err_code = AccountService.getErrorCode(json);
                            serverCode = obj.optInt("result");
                            String code = obj.getString("result");
                            if(err_code == 2015)
                                DialogUtils.showShortToast(FindPasswd1.this, "验证码错误");
                            else if(err_code == 2006)
                                DialogUtils.showShortToast(FindPasswd1.this, "短信将在1分钟内发出，请耐心等待");
                            else if(err_code == 2007)
                                DialogUtils.showShortToast(FindPasswd1.this, "没收到短信请稍等或检查短信是否被屏蔽");
                            else if(err_code == 2007)
                                DialogUtils.showShortToast(FindPasswd1.this, "已超过验证码发送设备限制");
                            else if(err_code == 3004)
                                DialogUtils.showShortToast(FindPasswd1.this, "该手机号未注册");
                            else if(code.equals("1"))
                                DialogUtils.showShortToast(FindPasswd1.this, "验证码已发送");
                            else if(err_code == 3004)
                                DialogUtils.showShortToast(FindPasswd1.this, "手机号未注册");
                            else
                                DialogUtils.showShortToast(FindPasswd1.this, "验证码发送失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    System.out.println("错误提示:" + msg);
                    error.printStackTrace();
                    // Zeroing countdown makes the countdown loop stop at its next check, and the
                    // button is relabelled and enabled at once.
                    countdown = 0;
                    postButtonText("点击重新发送", true);
                    DialogUtils.showShortToast(FindPasswd1.this, "验证码发送失败");
                }
            });
            Drawable drawable = this.getResources().getDrawable(R.drawable.drawable_getcodesend);
            this.getCodeButton.setBackground(drawable);

            // The button is disabled here and is only enabled again by updateButtonState, when the
            // countdown ends or the request fails.
            this.codeRequested = true;
            this.getCodeButton.setClickable(false);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The check uses post-decrement: starting at 60 the loop runs 60 times,
                    // showing 59 down to 1 seconds, then at 0 posts the retry label and enables
                    // the button. Leaving the loop leaves countdown at -1, so it is reset to 60
                    // for the next request.
                    while (countdown-- > 0) {
                        try {
                            Thread.sleep(1000);
                            if (countdown == 0) {
                                postButtonText("点击重新发送", true);
                            } else {
                                postButtonText(countdown + "秒后重新发送", false);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    countdown = 60;
                }
            }.start();
        }
    }

    /**
     * Called from the countdown thread, so the view changes are posted to the UI thread.
     */
    public void postButtonText(String text, boolean enabled) {
        this.runOnUiThread(() -> {
            updateButtonState(text, enabled);
        });
    }

    private void updateButtonState(String text, boolean enabled) {
        // Only the retry label restores the normal button background; countdown labels keep the
        // sent background set in OnGetCode.
        if (text.equals("点击重新发送")) {
            Drawable drawable = this.getResources().getDrawable(R.drawable.drawable_btngetcode);
            this.getCodeButton.setBackground(drawable);
            this.getCodeButton.setClickable(enabled);
        }
        this.getCodeButton.setClickable(enabled);
        this.getCodeButton.setText(text);
        this.getCodeButton.setText(text);
    }

    public void onLogin(View view) {
        this.phoneNum = phoneEdit.getText().toString().trim();
        code = this.codeEdit.getText().toString().trim();
        if (this.codeRequested) {
            this.formValid = true;
        }
        // The typed code must be non-empty and at least six characters long. Beyond that,
        // acceptance depends only on serverCode from the last get-code response, not on comparing
        // the typed code.
        if (this.formValid) {
            if (TextUtils.isEmpty(code)) {
                DialogUtils.showShortToast(this, "验证码不能为空");
            } else if (this.code.length() < 6) {
                DialogUtils.showShortToast(this, "验证码长度不够");
            } else if (this.serverCode == 1) {
                this.codeVerified = true;
            } else {
                DialogUtils.showShortToast(this, "验证码不正确");
            }
        }

        // codeVerified stays true once set, so a later tap moves on without re-checking. Phone and
        // typed code go to FindPasswd2 as the extras phone_num and code, and this screen finishes.
        if(this.codeVerified) {
            Intent intent = new Intent(this, FindPasswd2.class);
            intent.putExtra("code", code);
            intent.putExtra("phone_num", this.phoneNum);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns false with a toast for an empty number. Any non-empty string passes, and a fresh
     * timestamp is taken.
     */
    private boolean validateAndSign(String phone) {
        if (TextUtils.isEmpty(phone)) {
            DialogUtils.showShortToast(this, "手机号未填写");
            return false;
        } else {
            this.signParams[0] = "mobile";
            this.signParams[1] = phone;
            this.signParams[2] = "timestamp";
            this.signParams[3] = SignUtil.currentTimestamp();
            this.formValid = true;
            return true;
        }
    }

    /**
     * 验证手机格式
     */
    private boolean isValidPhone(String number) {
        String num = "^1[3-8]\\d{9}$";

        return number.matches(num);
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

}
