/*
 * Second registration step: takes the phone number and SMS code passed from the first step,
 * collects a password, a display name and a gender, and posts them to the register endpoint.
 * onCreate reads the intent extras and wires the gender radio group, which keeps the gender field
 * at "1" or "2". onRegist checks the password and then the name, fills the shared signParams array
 * and sends a signed xUtils POST. On error code 0 with a non-empty access token it saves the
 * phone, password and user code through PrefsHelper, closes the screen and uploads the device
 * token. Other known error codes are shown as toasts.
 */
package com.zallavia.client.enteractivity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DeviceInfo;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.LoadingDialog;

import org.json.JSONObject;

public class RegistSetp2 extends BaseBackActvity {

    /**
     * Set by onRegist's checks, and both are reset to false at the start of every tap, so a later
     * step runs only if the earlier one passed during the same tap.
     */
    private boolean passwordValid;
    private boolean nameValid;
    private Button submitButton;
    private EditText passwordInput;
    private EditText nameInput;
    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private String phoneNum;
    private String verifyCode;

    private String password;
    private String userName;

    /**
     * Flat key/value pairs handed to SignUtil.sign: even slots hold names and odd slots hold
     * values. The "0" placeholders are all overwritten in onRegist before any request is signed.
     */
    private String[] signParams = {"0", "0", "0", "0", "0", "0", "0", "0"};
    /**
     * Gender value sent to the server: "1" for the male button and "2" for the female one. It
     * stays "1" if the user never touches the group.
     */
    private String gender = "1";
    private TextView phoneNumText;
    private LoadingDialog loadingDialog;
    private String  mobileCache;

    private String itemDetailJump;

    /**
     * Filled from the UMENG_CHANNEL manifest meta-data in initExtras and used as the analytics
     * event id after a successful registration.
     */
    private String umengChannel = "";//渠道

    private ApiInfo apiInfo = ApiInfo.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist2_lay);

        initExtras();

        // Both values come from RegistStep1.onLogin's intent and are sent and signed exactly as
        // received.
        verifyCode = getIntent().getStringExtra("code");
        phoneNum = getIntent().getStringExtra("phone_num");
        phoneNumText = (TextView) findViewById(R.id.regist2_phone_num);
        passwordInput = (EditText) findViewById(R.id.regist2_passwd_num);
        nameInput = (EditText) findViewById(R.id.regist2_name);
        genderGroup = (RadioGroup) findViewById(R.id.rg_group);
        maleButton = (RadioButton) findViewById(R.id.rb1);
        femaleButton = (RadioButton) findViewById(R.id.rb2);

        // Push start-up is reported only after the user has agreed to the privacy terms.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();//Umeng统计
        }
        
        RelativeLayout rl_regist2 = (RelativeLayout) findViewById(R.id.regist2_rl);

        // Tapping the root layout closes the screen, because hideLoadProgress ignores its view and
        // calls finish.
        rl_regist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLoadProgress(view);
            }
        });

        genderGroup.setOnCheckedChangeListener((radioGroup, i) -> onGenderChanged(radioGroup,i));
        // String.format with %s prints "null" if the phone_num extra was missing.
        phoneNumText.setText(String.format("%s", phoneNum));
    }

    private void hideLoadProgress(View view) {
        finish();
    }

    /**
     * Compares the checked id with both buttons. An id that matches neither leaves gender
     * unchanged.
     */
    private void onGenderChanged(RadioGroup radioGroup, int i) {
        if (i == maleButton.getId()) {
            gender = "1";
        }
        if (i == femaleButton.getId()) {
            gender = "2";
        }
    }

    private void initExtras() {
        itemDetailJump = getIntent().getStringExtra("ItemDetailJump");
        umengChannel = getUmengChannel();
    }

    /**
     * Runs two checks in order, password then name, and sends the request only when both pass.
     * Each failure shows one toast and stops the chain.
     */
    public void onRegist(View view) {
        passwordValid = false;
        nameValid = false;

        password = passwordInput.getText().toString().trim();
        userName = nameInput.getText().toString().trim();

        // Empty input gets the empty-field toast, and fewer than six characters after trimming
        // gets the too-short toast. For example, "abc12" (5 characters) fails and "abc123" passes.
        if (TextUtils.isEmpty(password)) {
            DialogUtils.showShortToast(this, "信息不能为空");
        } else if (password.length() < 6) {
            DialogUtils.showShortToast(this, "密码长度不够");
        } else {
            // The signature covers mobile, timestamp, password and code in that order. The
            // timestamp stored in slot 3 is reused in the body, so the signed and sent values
            // match.
            signParams[0] = "mobile";
            signParams[1] = phoneNum;
            signParams[2] = "timestamp";
            signParams[3] = SignUtil.currentTimestamp();
            signParams[4] = "password";
            signParams[5] = password;
            signParams[6] = "code";
            signParams[7] = verifyCode;
            passwordValid = true;
        }

        if (passwordValid) {
            if(TextUtils.isEmpty(userName)) {
                DialogUtils.showShortToast(this, "称呼不能为空");
            } else {
                // The name is limited by CommonHelper.getDisplayWidth rather than by character
                // count. Any width above 4 is rejected with the two-Chinese-character toast.
                int len = CommonHelper.getDisplayWidth(userName);
                if (len > 4) {
                    DialogUtils.showShortToast(this, "称呼最多为两个中文字符");
                } else {
                    nameValid = true;
                }
            }
        }

        if (nameValid) {
            // The body repeats the signed values and adds platform, version, user_name, gender and
            // device_id. Only the signParams pairs go into the sign field, so those extra fields
            // are not covered by it.
            RequestParams request = new RequestParams();
            request.addBodyParameter("timestamp", signParams[3]);
            request.addBodyParameter("platform", "2");
            request.addBodyParameter("mobile", phoneNum);
            request.addBodyParameter("version", "3.1.2");
            request.addBodyParameter("code", verifyCode);
            request.addBodyParameter("password", password);
            request.addBodyParameter("user_name", userName);
            request.addBodyParameter("gender", gender);
            request.addBodyParameter("device_id", new DeviceInfo().getDeviceId(this));
            Log.i("MSG", "" + new DeviceInfo().getDeviceId(this));
            request.addBodyParameter("sign", SignUtils.encode(SignUtil.sign(signParams)));

            // The dialog is kept in a field so that both callbacks can dismiss it.
            loadingDialog = new LoadingDialog(this, "正在加载...");
            loadingDialog.show();

            // The endpoint is the configured server base plus the register path from ApiInfo.
            String url = apiInfo.getServerurl() + apiInfo.getREGIST();
            new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, request, new RequestCallBack<String>() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
                    // Only an HTTP 200 body is examined. Its error code is read first through
                    // AccountService.getErrorCode, and the same string is then parsed again for
                    // the token fields.
                    if (response.statusCode == 200) {
                        String result = (String) response.result;

                        int errCode = AccountService.getErrorCode(result);
                        if (errCode == 0) {
                            try {
                                JSONObject obj = new JSONObject(result);

                                String accesstoken = obj.optString("access_token");
                                String user_id = obj.optString("user_id");
                                String userCode_ = obj.optString("user_code");

                                // Error code 0 with an empty access_token shows nothing and keeps
                                // the screen open. Any parsing exception is swallowed by the empty
                                // catch below.
                                if (!accesstoken.isEmpty()) {
                                    //渠道统计
                                    MobclickAgent.onEvent(RegistSetp2.this, umengChannel);

                                    DialogUtils.showShortToast(RegistSetp2.this, "注册成功");
                                    // Saves the phone number, the password and a "myreg" marker
                                    // under fixed string keys before the screen closes.
                                    PrefsHelper.putString2(RegistSetp2.this, "phonestr", phoneNum);
                                    PrefsHelper.putString2(RegistSetp2.this, "passwdstr", password);
                                    PrefsHelper.putString2(RegistSetp2.this, "resetreg", "myreg");

                                    // finish only schedules the close, so the user_code write and
                                    // the token upload below still run in this callback.
                                    RegistSetp2.this.finish();
                                    PrefsHelper.putString2(RegistSetp2.this, "user_code",userCode_);

                                    // Registers the push device token against the new account,
                                    // using the returned access token and user id.
                                    com.zallavia.client.network.AccountService.uploadDeviceToken(RegistSetp2.this, accesstoken, user_id);
                                }
                            }catch (Exception e) {
                            }
                        } else if (errCode == 3004){
                            DialogUtils.showShortToast(RegistSetp2.this, "该手机号已注册，请修改其他手机号重新注册");
                        }else if (errCode == 2015) {
                            DialogUtils.showShortToast(RegistSetp2.this, "验证码错误");
                        }else if (errCode == 2005) {
                            DialogUtils.showShortToast(RegistSetp2.this,"当前设备超过注册数");
                        }else {
                            DialogUtils.showShortToast(RegistSetp2.this, "接口错误,请重试!");
                        }
                    }
                    // This runs for every status code, so the dialog also closes when a non-200
                    // body was never examined.
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    // Network failures are only logged. The dialog closes and the user sees no
                    // toast.
                    System.out.println("错误提示:" + msg);
                    error.printStackTrace();
                    loadingDialog.dismiss();
                }
            });
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be paired for each screen.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 获取渠道号
     */
    public String getUmengChannel() {
        // Returns the UMENG_CHANNEL meta-data value from this app's own package info, or the
        // initial empty string if the package lookup throws NameNotFoundException.
        String channelName = "";
        PackageManager packageManager = this.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            channelName = bundle.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return channelName;
        }
        return channelName;
    }

}
