/*
 * Runs a phone-and-password sign-in screen: it validates input, posts the phone, a DES-encrypted
 * URL-encoded password, version, timestamp and device id, then stores the returned token and user
 * fields. onCreate wires the views, the password watcher and the agreement links, and reads the
 * caller's extra into jumpFrom. onLogin checks the input and calls doLogin, whose success listener
 * saves the session and then either sets a result for the caller or goes through startLoadingWait
 * to BuyTicket. onResume can call doLogin with nothing typed, and doLogin then falls back to the
 * stored phone and password.
 */
package com.zallavia.client.enteractivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DesCrypto;
import com.zallavia.client.utils.DeviceInfo;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.MyURLSpan;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.ClearEditText;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.PhoneEditText;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class Login extends BaseBackActvity {

    private Button registButton;
    private PhoneEditText phoneInput;
    private ClearEditText passwdInput;

    private LoadingDialog progressDialog;

    /**
     * Both are set only in startLoadingWait and read in handleLoginMessage, so they are null until
     * a login without jumpFrom succeeds.
     */
    private Handler messageHandler;
    private AlertDialog loadingDialog;

    /**
     * Filled by onLogin; while null, doLogin uses the stored credentials instead, which is how the
     * automatic login from onResume works.
     */
    private String phone;
    private String passwd;

    /**
     * Value of the "ItemDetailJump" extra. Null means the screen was opened without it, which
     * selects the empty default result and the BuyTicket route after login.
     */
    private String jumpFrom;

    private ApiInfo apiInfo = ApiInfo.getInstance();
    private LinearLayout rootLayout;
    private boolean waitDone;
    private boolean flagUnused;
    private String[] itemList;
    private boolean phoneValid;
    private CheckBox agreementCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window so the focused field stays visible above the keyboard without
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.login_lay);
        phoneInput = (PhoneEditText) findViewById(R.id.login_phone_num);
        passwdInput = (ClearEditText) findViewById(R.id.login_passwd_num);
        rootLayout = (LinearLayout) findViewById(R.id.login_lay_root);
        registButton = (Button) findViewById(R.id.login_btn_regist);
        final Button loginButton = (Button) findViewById(R.id.login_btn_button);
        agreementCheck = (CheckBox) findViewById(R.id.tv_xie);
        // The push agent is started only once privacy consent has been stored.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        // Both fields pass isLogin false, so Enter only hides the keyboard and the listener
        // returns false, leaving the default editor handling in place.
        bindEnterKey(phoneInput, false);
        bindEnterKey(passwdInput, false);
        passwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Highlights the button once the trimmed password has 6 or more characters, the
                // same minimum onLogin enforces. For example "abc123" gives the theme colour and
                // "abc12" gives grey; only the colours change, not whether the button can be
                // clicked.
                String pass = passwdInput.getText().toString().trim();
                if (pass != null && pass.length() > 5) {
                    loginButton.setBackgroundColor(getResources().getColor(R.color.themecolor));
                    loginButton.setTextColor(Color.WHITE);
                } else {
                    loginButton.setBackgroundColor(Color.parseColor("#F8F8F8"));
                    loginButton.setTextColor(Color.parseColor("#BBBBBB"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        RelativeLayout hideButton = (RelativeLayout) findViewById(R.id.login_rl);
        // Tapping this layout simply closes the screen.
        hideButton.setOnClickListener(v -> hideLoadProgress(v));

        // Must run after registButton is looked up, because it may hide that button.
        initJumpTarget();

        setAgreementLinks(agreementCheck);
    }

    private void hideLoadProgress(View v) {
        finish();
    }

    protected void bindEnterKey(EditText editText, final boolean isLogin) {
        editText.setOnEditorActionListener((v, id, event) -> onEditorAction(isLogin, v, id, event));
    }


    /**
     * The keyboard is hidden only when the event carries the Enter key; editor actions that arrive
     * with a null event skip the hide. With isLogin true, the method returns true for Enter,
     * consuming it.
     */
    private boolean onEditorAction(boolean isLogin, TextView v, int id, KeyEvent event) {
                /*隐藏软键盘*/
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (isLogin) {
            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        }
        return false;
    }

    public void onRegist(View v) {
        Intent intent = new Intent(this, RegistStep1.class);
        startActivity(intent);
    }

    public void onFindPasswd(View v) {
        Intent intent = new Intent(this, FindPasswd1.class);
        startActivity(intent);
    }

    /**
     * Checks run in order: an empty phone gives a toast from checkPhoneFilled, then an empty
     * password, a password shorter than 6, and an unchecked agreement box. doLogin runs only when
     * every check passes. The password is trimmed first, so "  12345 " counts as 5 characters and
     * is rejected.
     */
    public void onLogin(View v) {
        phone = phoneInput.getPhoneText();
        passwd = passwdInput.getText().toString().trim();
        phoneValid = checkPhoneFilled(this.phone);
        if (phoneValid) {
            if (TextUtils.isEmpty(this.passwd)) {
                DialogUtils.showShortToast(this, "密码不能为空");
            } else if (this.passwd.length() < 6) {
                DialogUtils.showShortToast(this, "密码长度不够");
            } else if (!agreementCheck.isChecked()) {
                DialogUtils.showShortToast(this, "请勾选下方协议");
            } else {
                doLogin();
            }
        }
    }

    public void initJumpTarget() {
        Intent intent = getIntent();
        jumpFrom = intent.getStringExtra("ItemDetailJump");

        if (jumpFrom != null) {
            // The value "ItemJump" hides the register button; any other non-null value leaves it
            // visible.
            if (jumpFrom.equals("ItemJump"))
                registButton.setVisibility(View.INVISIBLE);
        } else {
            // Default result for callers: code 2 with an empty "result", so the caller receives it
            // even if the user leaves without logging in.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", "");
            setResult(2, resultIntent);
        }
    }

    /**
     * Shows a loading alert and posts message 2 about 200 ms after startTime. endTime is captured
     * when the thread object is built, just after startTime, so the sleep pads out the remainder.
     * For example, 15 ms elapsed gives a 185 ms sleep.
     */
    public void startLoadingWait() {
        final long startTime = System.currentTimeMillis();
        loadingDialog = DialogUtils.showLoadingAlert(this);
        // The handler is created on the UI thread, so handleLoginMessage runs there and may touch
        // the dialog and start activities.
        messageHandler = new Handler(msg -> handleLoginMessage(msg));

        new Thread() {
            long endTime = System.currentTimeMillis();

            public void run() {
                if (endTime - startTime < 200) {
                    try {
                        Thread.sleep(200 - (endTime - startTime));
                        messageHandler.sendEmptyMessage(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Message 2 closes the alert, opens BuyTicket and finishes this screen. Returning false means
     * the callback does not mark the message as handled.
     */
    private boolean handleLoginMessage(Message msg) {
        if (msg.what == 2) {
            loadingDialog.dismiss();
            Intent intent = new Intent(Login.this, BuyTicket.class);
            startActivity(intent);
            finish();
        }
        return false;
    }

    public void doLogin() {
        // The progress dialog is dismissed by every path of the success listener and by
        // onLoginFailed.
        progressDialog = new LoadingDialog(this, "正在加载...");
        progressDialog.show();
        String passwordStr = "";
        String phoneStr = "";
        // Credential choice: if either field is null, the stored "phonestr" and "passwdstr" are
        // used, and a missing stored value leaves both strings empty. If either field is empty,
        // both are sent empty. Otherwise the typed values are sent.
        if (this.phone == null || this.passwd == null) {
            phoneStr = PrefsHelper.getString2(this, "phonestr");
            String passwdStr = PrefsHelper.getString2(this, "passwdstr");
            if (phoneStr == null || passwdStr == null) {
                phoneStr = "";
            } else
                passwordStr = passwdStr;
        } else if (this.phone.isEmpty() || this.passwd.isEmpty()) {
            phoneStr = "";
        } else {
            passwordStr = this.passwd;
            phoneStr = this.phone;
        }
        String currentTimestamp = SignUtil.currentTimestamp();
        String phoneNumber = phoneStr;
        // The encrypted text is URL-encoded so any reserved characters survive as a form value.
        String passwordEncrypted = DesCrypto.encryptText("DES_KEY_PLACEHOLDER", passwordStr);
        DesCrypto.decryptText("DES_KEY_PLACEHOLDER", passwordEncrypted);
        String passwordEncrytpStr = URLEncoder.encode(passwordEncrypted);
        String version = "3.1.2";
        String deviceId = new DeviceInfo().getDeviceId(this);

        String[] signValues = {"mobile", phoneNumber,
                "password", passwordEncrytpStr,
                "version", version,
                "timestamp", currentTimestamp};

        HashMap<String, String> params = new HashMap<>();
        params.clear();
        params.put("mobile", phoneNumber);
        params.put("password", passwordEncrytpStr);
        params.put("version", version);
        params.put("timestamp", currentTimestamp);

        RequestParams rp = new RequestParams(params);
        // device_id is added here alongside the fields already in the map.
        rp.addParams("mobile", phoneNumber, "password", passwordEncrytpStr,
                "version", version, "device_id", deviceId);
        com.lidroid.xutils.http.RequestParams hr = rp.getParams();

        // POSTs to the access-token endpoint. Server-side errors come back through onSuccess and
        // are told apart by error code, while a transport failure only reaches onLoginFailed.
        AccountService.requestData(HttpRequest.HttpMethod.POST, hr, apiInfo.getACCESSTOKENDES(),
                new AccountService.SuccessListener() {
                    private String responseBody;
                    JSONObject json = null;


                    @Override
                    public void onSuccess(ResponseInfo response) {
                                /*处理获得的令牌*/
                        if (response.result != null) {
                            // The body is kept only when the result is non-null. A null body makes
                            // the JSONObject constructor throw, which lands in the catch block and
                            // shows the failure toast.
                            responseBody = (String) response.result;
                        }
                        try {
                            json = new JSONObject(responseBody);
                            // 3002 is a wrong password, 3003 a locked account and 3001 an
                            // unregistered number. Any other code is treated as success, and the
                            // token fields are read from the JSON.
                            int errorCode = AccountService.getErrorCode(responseBody);
                            if (errorCode == 3002) {
                                DialogUtils.showShortToast(Login.this, "密码错误");
                            } else if (errorCode == 3003) {
                                DialogUtils.showShortToast(Login.this, "您的账号被锁定");
                            } else if (errorCode == 3001) {
                                DialogUtils.showShortToast(Login.this, "未注册");
                            } else {
                                String accessToken = json.optString("access_token");
                                String userId = json.optString("user_id");
                                String userName = json.optString("user_name");
                                // When nothing was typed, the stored values are used, so the
                                // values saved below match the credentials that were actually
                                // sent.
                                if (null == phone || phone.isEmpty()) {
                                    phone = PrefsHelper.getString2(Login.this, "phonestr");
                                }
                                Log.d("MSG", "phonenumber" + phone);
                                if (null == passwd || passwd.isEmpty()) {
                                    passwd = PrefsHelper.getString2(Login.this, "passwdstr");
                                }
                                                /*保存用户名*/
                                if (!TextUtils.isEmpty(userName)) {
                                    PrefsHelper.putString2(Login.this, "user_name", userName);
                                }

                                /* 保存user_code */
                                String userCode = json.optString("user_code");

                                // State is saved only when a token is present. With an empty token
                                // nothing is stored and the screen stays open.
                                if (!accessToken.isEmpty()) {

                                    PrefsHelper.savePhoneNumber(Login.this, phone);
                                    PrefsHelper.savePassword(Login.this, passwd);
                                    PrefsHelper.putString2(Login.this, "LoginState", "canEnterBuyticket");
                                    PrefsHelper.putString2(Login.this, "User_Id", userId);

                                    PrefsHelper.putString2(Login.this, "LoginBuy", "ResetLogin");
                                    PrefsHelper.saveToken(Login.this, accessToken);
                                    PrefsHelper.putString2(Login.this, "user_code", userCode);

                                    // Routing: "ItemJump" sets result "goCommit"; "seller"
                                    // overwrites the "LoginBuy" value saved just above with
                                    // "SellTicketPager"; "personal" and any other value only keep
                                    // the saved state. None of these branches finishes the
                                    // activity. A null jumpFrom goes through startLoadingWait to
                                    // BuyTicket.
                                    if (jumpFrom != null) {
                                        switch (jumpFrom) {
                                            case "ItemJump":
                                                Intent intent = new Intent();
                                                intent.putExtra("result", "goCommit");
                                                setResult(2, intent);
                                                break;
                                            case "seller":
                                                PrefsHelper.putString2(Login.this, "LoginBuy", "SellTicketPager");
                                                break;
                                            case "personal":
                                                break;
                                        }
                                    } else {
                                        startLoadingWait();
                                    }
                                    Log.i("MSG", "post 4 device");
                                    AccountService.uploadDeviceToken(Login.this, accessToken, userId);
                                }
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            DialogUtils.showShortToast(Login.this, "登录失败，请重试");
                        }
                        // Runs after every outcome, so the dialog also closes after the error-code
                        // toasts.
                        progressDialog.dismiss();
                    }
                },
                errorMessage -> onLoginFailed(errorMessage));
    }

    /**
     * A transport failure only closes the progress dialog; no message is shown.
     */
    private void onLoginFailed(String errorMessage) {
        progressDialog.dismiss();
    }

    private boolean checkPhoneFilled(String phone) {
        if (TextUtils.isEmpty(phone)) {
            DialogUtils.showShortToast(this, "信息未填写");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the empty default result only for screens opened without jumpFrom, so a
        // "goCommit" set after an item login is left alone.
        if (jumpFrom == null) {
            Intent intent = new Intent();
            intent.putExtra("result", "");
            setResult(2, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        Log.i("MSG", "myonResume");
        String reset2 = PrefsHelper.getString2(this, "resetreg");
        Log.i("MSG", "RESET" + reset2);
        // A stored "resetreg" value of "myreg" triggers an automatic login: the layout is cleared
        // and doLogin runs. Because phone and passwd are still null at this point, doLogin uses
        // the stored credentials. onResume also runs right after onCreate, so this can happen on
        // first display.
        if (reset2 != null && !reset2.isEmpty() && reset2.equals("myreg")) {
            rootLayout.removeAllViews();
            doLogin();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计，活动结束
        MobclickAgent.onPause(this);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the screen with a slide animation. Every key returns false from this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_out, R.anim.push_out);
            return false;
        }
        return false;
    }


    /**
     * 设置协议的点击事件
     *
     * @param tvPrivacy
     */
    public void setAgreementLinks(TextView tvPrivacy) {
        // The first link runs from the first bracketed title up to the first "和"; the second runs
        // from the second title to the end of the text. For example, in "…《A》和《B》" the first span
        // covers 《A》 and the second covers 《B》. Both titles must be present, because setSpan
        // rejects a start of -1.
        String agreementStr = tvPrivacy.getText().toString();
        SpannableString ss = new SpannableString(agreementStr);
        String url = "https://m.shop.example/article/protocol/";
        int urlStart = agreementStr.indexOf("《星河会员服务协议》");
        int urlEnd = agreementStr.indexOf("和");
        ss.setSpan(new MyURLSpan(url, this, "星河会员服务协议"), urlStart, urlEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String url2 = "https://m.shop.example/article/privacy/";
        int urlStart2 = agreementStr.indexOf("《隐私权专项条款》");
        int urlEnd2 = ss.length();
        ss.setSpan(new MyURLSpan(url2, this, "隐私权专项条款"), urlStart2, urlEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrivacy.setText(ss);
        // The link movement method is what lets the URL spans receive taps.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
