/*
 * Screen for setting a price alert on one event session: it shows the session's date, weekday,
 * time, title and venue, plus an on/off switch and a price field. onCreate shows a one-time
 * notification prompt, then reads intent extras, fills the views, attaches listeners and asks the
 * server for any existing alert. A response with a stored price pre-checks the switch and fills
 * the field. The commit button normalises the price and posts it with a status flag. price,
 * switchChecked, msta and mysellpriceflag are shared by the listeners and both requests, and they
 * decide whether commit is clickable and what gets sent.
 */
package com.zallavia.client.processactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class AlertSetting extends BaseBackActvity {
    private Button alertsetting_commit;
    /**
     * Trimmed text of the price field, reread on every text change, switch change and commit.
     */
    private String price = "";
    private boolean switchChecked;
    /**
     * Status sent on commit; it is only reassigned when the price field is non-empty, so with an
     * empty field it keeps its previous value, starting at 0.
     */
    private int msta = 0;
    private ToggleButton slipButton;
    private RelativeLayout minsellprice_rl;
    ApiInfo apiInfo = ApiInfo.getInstance();
    private String eventId;
    private String sessionId;
    private String startTime;
    private String title;
    private String venueNmae;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertsetting);
        // The push agent is started only after the privacy terms have been accepted.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        // The key is written right after the dialog is shown, so the prompt appears only while
        // that preference is unset.
        if (PrefsHelper.getString2(this,"showsetting")==null){
            showNotificationDialog();
            PrefsHelper.putString2(this,"showsetting","showsetting");
        }
        // Order matters: initUI formats startTime and title read here, listeners need the views
        // from initUI, and the fetch comes last because its response updates the switch and price
        // field.
        initData();
        initUI();
        initLinstener();
        loadgetNotification();
    }
    private void initData() {
        // startTimeString must be a numeric string of seconds since the epoch; formatTimestamp
        // parses it with no fallback.
        sessionId = getIntent().getStringExtra("session_id");
        eventId = getIntent().getStringExtra("event_id");
        startTime = getIntent().getStringExtra("startTimeString");
        title = getIntent().getStringExtra("title");
        venueNmae = getIntent().getStringExtra("venueName");
    }
    private void initUI() {
        slipButton = (ToggleButton) findViewById(R.id.userrestaedit_togglebutton);
        minsellprice_rl = (RelativeLayout) findViewById(R.id.minsellprice_rl);
        alertsetting_commit = (Button) findViewById(R.id.alertsetting_commit);
        myprice = (EditText)findViewById(R.id.alert_detail_colum);


        RelativeLayout rl = (RelativeLayout) findViewById(R.id.ticket_detail_rl);
        // This local title shadows the field, which is why the field is read as this.title below.
        TextView title = (TextView) findViewById(R.id.aletsetting_title_tv);
        TextView venue = (TextView) findViewById(R.id.alertsetting_venue_position);
        ImageButton location = (ImageButton) findViewById(R.id.alertsetting_detail_location);
        location.setOnClickListener((v)->showUnderDevelopment(v));
        rl.setOnClickListener((v)->onBackClick(v));
        TextView alertDetailColum = (TextView) findViewById(R.id.alert_canlender_data);

        TextView alertWeekColum = (TextView) findViewById(R.id.alert_canlender_week);
        TextView alertTimeColum = (TextView) findViewById(R.id.alert_canlender_time);
        // The format yields four dash-separated parts: year, month, day and "HH:mm", for example
        // "19:30" in the last part.
        String alerttime1 = formatTimestamp(startTime);
        String[] timeParts = alerttime1.split("-");
        String weekday = CommonHelper.getWeekdayOfDateString(alerttime1);
        // The month and day parts are used as text, not parsed, so leading zeros stay, as in
        // "05月03日".
        String time  = String.format("%s月%s日", timeParts[1], timeParts[2]);
        alertDetailColum.setText(time);
        alertWeekColum.setText(weekday);
        alertTimeColum.setText(timeParts[3]);
        title.setText(this.title);
        venue.setText(venueNmae);
    }
    private void showUnderDevelopment(View view){
        DialogUtils.showShortToast(AlertSetting.this, "该功能正在开发中...敬请期待！");
    }
    private void onBackClick(View view){
        finish();
    }
    private void initLinstener() {
        slipButton.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
        // Commit is enabled only while the trimmed input is non-empty and is greyed out otherwise;
        // toString never returns null, so the null check always passes.
        myprice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                price = s.toString().trim();
                if (price != null) {
                    if (price.isEmpty()) {
                        alertsetting_commit.setTextColor(getResources().getColor(R.color.fontgrey));
                        Log.i("MSG", "is  empty");
                        alertsetting_commit.setClickable(false);
                    }else {
                        alertsetting_commit.setTextColor(getResources().getColor(R.color.black));
                        alertsetting_commit.setClickable(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Despite its name, the handler normalises the price and submits the alert.
        alertsetting_commit.setOnClickListener((v)->hideLoadProgress(v));

    }

    /**
     * Switching on shows the price row and enables commit only when the field already has text.
     * Switching off hides the row, and commit stays enabled only if the server reported an
     * existing alert, so that alert can still be turned off.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        switchChecked = isChecked;
        Log.i("MSG", "onChanged" + isChecked);
        if (switchChecked) {
            minsellprice_rl.setVisibility(View.VISIBLE);
            price = myprice.getText().toString().trim();
            if (price != null) {
                if (!price.isEmpty()) {
                    alertsetting_commit.setTextColor(getResources().getColor(R.color.black));
                    alertsetting_commit.setClickable(true);
                }else {
                    alertsetting_commit.setClickable(false);
                }
            }

        } else {
            if (mysellpriceflag) {
                alertsetting_commit.setTextColor(getResources().getColor(R.color.black));
                minsellprice_rl.setVisibility(View.GONE);
                alertsetting_commit.setClickable(true);
            } else {
                alertsetting_commit.setTextColor(getResources().getColor(R.color.fontgrey));
                minsellprice_rl.setVisibility(View.GONE);
                alertsetting_commit.setClickable(false);
            }
        }


    }


    /**
     * Sets msta from the switch when a price was typed, then forces price to "0" when it is empty
     * or not positive. For example, "-5" becomes "0", "" becomes "0", and "25" stays "25". It then
     * calls commitPrice.
     */
    private void hideLoadProgress(View v) {
        price = myprice.getText().toString().trim();
        if (price != null) {
            if (!price.isEmpty()) {
                if (switchChecked) {
                    msta = 1;
                } else {
                    msta = 0;
                }
                Log.i("MSG", "msta" + msta);
            }
        }
        if (price != null && !price.isEmpty()) {
            long l = Long.parseLong(price);
            if (l <= 0) {
                price = "0";
            }
        }else {
            price="0";
        }

        commitPrice();
    }

    /**
     * Accepts an optional sign followed by digits with an optional fraction, or by a fraction
     * alone: "12", "-3.5" and ".5" match, and "1." does not.
     */
    public static boolean isNumeric(String string) {
        String reg1 = "^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$";
        boolean result = string.matches(reg1);
        return result;

    }

    /**
     * 打开应用管理设置界面
     */
    private void openAppSettings() {
        // Opens the system list of installed apps, where the user can allow notifications for this
        // app.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        startActivity(intent);
    }
    private void showNotificationDialog() {
        // Positive button opens the app settings and negative does nothing; the dialog can be
        // dismissed.
        new AlertDialog.Builder(this, 3)
                .setMessage("请您确保开启接收通知消息")
                .setTitle("通知功能")
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton("设置" , (dialog, which) -> onSettingsConfirm(dialog, which))
                .setNegativeButton("取消", (dialog, which) -> onNegativeClick(dialog, which))
                .create()
                .show();
    }

    private void onSettingsConfirm(DialogInterface dialog, int which){
        openAppSettings();
    }

    private static void onNegativeClick(DialogInterface dialog, int which) {

    }

    /**
     * Becomes true only when the fetch finds a stored price, and stays true for the activity's
     * lifetime.
     */
    private boolean mysellpriceflag = false;
    private EditText myprice;

    /**
     * The first array, which includes the timestamp, goes to the RequestParams constructor, and
     * the token, user id and session ids are added afterwards. The response text goes to result(),
     * and a failure shows a retry toast.
     */
    protected void loadgetNotification() {
        String time = SignUtil.currentTimestamp();
        String[] strs1 = new String[]{"event_id",eventId,"session_id",sessionId,"timestamp",time};
        RequestParams parameter = new RequestParams(strs1);
        parameter.addParams(new String[]{"token",
                PrefsHelper.getToken(this),"user_id", PrefsHelper.getString2(this,"User_Id"),
                "event_id",eventId,"session_id",sessionId});
        com.lidroid.xutils.http.RequestParams request = parameter.getParams();
        AccountService.requestWithTokenRetry(
                HttpRequest.HttpMethod.POST, request, apiInfo.getNOTIFICATION(),HttpResp -> {
                    Log.i("MSG","notificationget"+ HttpResp.result);
                    result((String) HttpResp.result);
                },
                (error) -> onError(error), AlertSetting.this);

    }
    private void onError(String msg){
        DialogUtils.showShortToast(AlertSetting.this, "服务器开小差了，请重试。");
    }
    /**
     * When price is "0", the request carries the fixed price "10"; otherwise it carries the typed
     * value. status is msta as text.
     */
    protected void commitPrice() {
        String time = SignUtil.currentTimestamp();
        String[] strs1 = new String[]{"event_id",eventId,"session_id",sessionId,"timestamp",time};
        RequestParams parameter = new RequestParams(strs1);
        if(price.equals("0")){
            parameter.addParams(new String[]{"token",
                    PrefsHelper.getToken(this),"user_id", PrefsHelper.getString2(this,"User_Id"),
                    "event_id",eventId, "session_id",sessionId,"price","10",
                    "status",msta+""});
        }else{
            parameter.addParams(new String[]{"token",
                    PrefsHelper.getToken(this),"user_id", PrefsHelper.getString2(this,"User_Id"),
                    "event_id",eventId, "session_id",sessionId,"price",price,
                    "status",msta+""});
        }

        Log.i("MSG","price"+price+"status"+msta);
        com.lidroid.xutils.http.RequestParams request = parameter.getParams();
        AccountService.requestWithTokenRetry(
                HttpRequest.HttpMethod.POST, request, apiInfo.setNOTIFICATION(),HttpResp -> {
                    Log.i("MSG","Commit"+ HttpResp.result);
                    try{
                        // A result of 1 shows success and closes the screen, and 0 shows failure.
                        // Any other value, or a body that is not JSON, is ignored without
                        // feedback.
                        JSONObject object = new JSONObject((String)HttpResp.result);
                        int result=  object.optInt("result");
                        if (result ==1){
                            DialogUtils.showShortToast(AlertSetting.this, "提交成功");
                            finish();
                        }else if ( result ==0){
                            DialogUtils.showShortToast(AlertSetting.this, "提交失败");
                        }
                    }catch (Exception e){

                    }
                },
                (error) -> onError(error), AlertSetting.this);

    }

    /**
     * Expects "result" to be an object with a "price" entry; if it is not an object, the null
     * dereference is caught and nothing changes. setChecked runs before setText, so
     * onSwitchChanged sees the still-empty field and disables commit, and the following setText
     * then re-enables it through the text watcher.
     */
    private void    result(String result) {
        try {
            JSONObject _result = new JSONObject(result);
            _result.optInt("result");
            JSONObject array = _result.optJSONObject("result");
            String mywantprice = array.optString("price");
            if (mywantprice != null && !mywantprice.isEmpty()) {
                slipButton.setChecked(true);
                Log.i("MSG","slipbutton+ischecked" + slipButton.isChecked());
                minsellprice_rl.setVisibility(View.VISIBLE);
                myprice.setText(mywantprice);
                mysellpriceflag = true;
                Log.i("MSG", "price:" + mywantprice );
            }
        } catch (Exception e) {
        }

    }

    /**
     * 格式化时间戳
     */
    private String formatTimestamp(String timestamp) {
        // The value is in seconds, so it is multiplied by 1000L, a long, to get milliseconds; the
        // output uses the device's default time zone.
        long timeflag = Long.parseLong(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
        return sdf.format(new Date(timeflag * 1000L));
    }
}
