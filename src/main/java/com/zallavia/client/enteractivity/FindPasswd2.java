/*
 * Second step of password recovery: reads the phone number and SMS code passed as the phone_num
 * and code extras, checks the new password and its confirmation, then posts a signed reset
 * request. On a result of 1 it stores the phone number and password in preferences, sets the
 * resetreg flag and closes. A loading dialog covers the request and is dismissed when the request
 * ends.
 */
package com.zallavia.client.enteractivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.utils.UiUtil;
import com.zallavia.client.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 忘记密码 重置密码
 */
public class FindPasswd2 extends Activity {

    private EditText passwordEdit;
    private EditText confirmEdit;
    private String phoneNum;
    private String code;
    private String password;
    private String confirmPassword;
    private ApiInfo apiInfo;
    private LoadingDialog loadingDialog;
    /**
     * Eight slots holding four key/value pairs, mobile, timestamp, password and code, filled in
     * resetPassword.
     */
    private String[] signParams;

    public FindPasswd2() {
        this.signParams = new String[]{"0", "0", "0", "0", "0", "0", "0", "0"};
        this.apiInfo = ApiInfo.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpasswd2);

        UiUtil.setStatusBarColor(this, R.color.themecolor);
        this.passwordEdit = (EditText) findViewById(R.id.findpasswd1_passwd1);
        this.confirmEdit = (EditText) findViewById(R.id.findpasswd1_passwd2);
        this.phoneNum = this.getIntent().getStringExtra("phone_num");
        this.code = this.getIntent().getStringExtra("code");

        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.findpasswd2_rl);
        rl.setOnClickListener(view -> {
            this.onBackgroundClicked(view);
        });
    }

    private void onBackgroundClicked(View view) {
        finish();
    }

    /**
     * Needs phoneNum, code and confirmPassword to be set. onLogin calls it only after the
     * confirmation equals the password, so the password sent and the one saved on success are the
     * same text.
     */
    public void resetPassword() {
        // A new dialog is created for each request and kept in the field so the callbacks can
        // dismiss it.
        this.loadingDialog = new LoadingDialog(this, "正在加载...");
        this.loadingDialog.show();

        RequestParams params = new RequestParams();
        // One timestamp value is used in both the body and the signature.
        String timestamp = SignUtil.currentTimestamp();
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("platform", "2");
        params.addBodyParameter("mobile", this.phoneNum);
        params.addBodyParameter("code", this.code);
        params.addBodyParameter("password", this.confirmPassword);
        params.addBodyParameter("version", "3.1.2");
        this.signParams[0] = "mobile";
        this.signParams[1] = this.phoneNum;
        this.signParams[2] = "timestamp";
        this.signParams[3] = timestamp;
        this.signParams[4] = "password";
        this.signParams[5] = this.confirmPassword;
        this.signParams[6] = "code";
        this.signParams[7] = this.code;
        // The signature covers mobile, timestamp, password and code, but not platform or version.
        params.addBodyParameter("sign", SignUtils.encode(SignUtil.sign(this.signParams)));
        String url = this.apiInfo.getServerurl() + this.apiInfo.getRSETPASSWD();
        System.out.println("路径:" + url);

        new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
                if (response.statusCode == 200) {
                    String jsonStr = (String) response.result;
                    try {
                        JSONObject result = new JSONObject(jsonStr);
                        // getInt throws when result is missing or not numeric; the catch dismisses
                        // the dialog and the screen stays open. Any result other than 1 also
                        // leaves the screen open with nothing saved.
                        if (result.getInt("result") == 1) {
                            // Phone and password are stored twice: through the dedicated savers
                            // and under the phonestr and passwdstr keys.
                            PrefsHelper.savePhoneNumber(FindPasswd2.this, phoneNum);
                            PrefsHelper.savePassword(FindPasswd2.this, password);
                            PrefsHelper.putString2(FindPasswd2.this, "phonestr", phoneNum);
                            PrefsHelper.putString2(FindPasswd2.this, "passwdstr", password);
                            PrefsHelper.putString2(FindPasswd2.this, "resetreg", "myreg");

                            Log.i("MSG", "RESET" + PrefsHelper.getString2(FindPasswd2.this, "resetreg"));
                            FindPasswd2.this.finish();
                        }
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                System.out.println("错误提示:" + msg);
                error.printStackTrace();
                // A network failure only logs and dismisses the dialog, so the user can tap again.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Checks run in order: the password must be non-empty and at least six characters, then the
     * confirmation must be non-empty, then the two must be equal. Each failure shows one toast and
     * stops.
     */
    public void onLogin(View v) {
        this.password = this.passwordEdit.getText().toString().trim();
        this.confirmPassword = this.confirmEdit.getText().toString().trim();
        if (this.isPasswordValid(this.password)) {
            if (TextUtils.isEmpty(this.confirmPassword)) {
                DialogUtils.showShortToast(this, "请再次填写");
            } else if (!this.confirmPassword.equals(this.password)) {
                DialogUtils.showShortToast(this, "两次密码不一致");
            } else {
                this.resetPassword();
            }
        }
    }

    /**
     * Returns true only for a non-empty password of six or more characters; otherwise a toast
     * names the rule that failed.
     */
    public boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            DialogUtils.showShortToast(this, "密码不能为空");
        } else if (password.length() < 6) {
            DialogUtils.showShortToast(this, "密码长度不够");
        } else {
            return true;
        }

        return false;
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
