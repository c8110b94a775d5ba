/*
 * Drives a dialog where the user enters a mobile number to request a voice verification code, with
 * a 60-second resend countdown. Tapping the button validates the number, sends a POST through
 * AccountService and relabels the button. The countdown thread decrements countdownSeconds once a
 * second and, while counting and with the dialog showing, posts message 3 and finally 5 to the
 * handler. The handler changes the button on its own thread. initHandler must run before
 * startCountdown, since the countdown posts to handler.
 */
package com.zallavia.client.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCodeHelper {

    private Context context;
    private AlertDialog dialog;
    private Button voiceCodeButton;
    private ImageButton closeButton;
    /**
     * True while the resend countdown is active; it blocks new requests from the button and is
     * cleared by handler message 5.
     */
    private boolean counting=false;
    private int buttonWidth=0;
    ApiInfo apiInfo= ApiInfo.getInstance();
    /**
     * volatile because the countdown thread writes it and the handler thread reads it; the
     * decrement and the reset also synchronize on this object.
     */
    private volatile int countdownSeconds=60;
    private static VoiceCodeHelper instance;

    /**
     * Returns a new instance, not this one, with the context set, while this instance also keeps
     * the context. The static field is replaced on every call. A null context returns null and
     * changes nothing.
     */
    public VoiceCodeHelper init(Context context){
        if (context==null)
            return null;
        this.context=context;
        instance=new VoiceCodeHelper();
        instance.context=context;
        return instance;
    }

    private void showInputDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.CustomeDialog);
        View rootView=View.inflate(context, R.layout.layout_voice_input,null);
        voiceCodeButton= (Button) rootView.findViewById(R.id.btn_getVoiceCode);
        closeButton= (ImageButton) rootView.findViewById(R.id.ib_close_showinput);
        final EditText phoneField= (EditText) rootView.findViewById(R.id.et_phone);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
        voiceCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // counting blocks repeat requests until the countdown ends. validatePhone shows a
                // toast and returns false for an empty or malformed number.
                if (!counting&&validatePhone(phoneField.getText().toString())){
                    requestVoiceCode(phoneField.getText().toString());
                    // Measured with an unspecified spec before the text changes, so the button
                    // keeps the width of its original label.
                    buttonWidth=measureWidth(voiceCodeButton);
                    counting=true;
                    voiceCodeButton.setWidth(buttonWidth);
                    voiceCodeButton.setTextColor(context.getResources().getColor(R.color.black));
                    voiceCodeButton.setText(""+60+"s后重发");
                }

            }
        });
        builder.setView(rootView);
        dialog=builder.create();
        if (!dialog.isShowing())
            dialog.show();
    }
    /**
     * Returns true only for a non-empty number matching matchesPhoneFormat; each kind of failure
     * shows its own toast.
     */
    private boolean validatePhone(String phone){
        if (TextUtils.isEmpty(phone)){
            DialogUtils.showShortToast(context,"手机号码未填写");
        }else if (!matchesPhoneFormat(phone)){
            DialogUtils.showShortToast(context,"手机号码填写不正确");
        }else {
            return true;
        }
        return false;
    }
    private boolean matchesPhoneFormat(String phone){
        // Eleven digits: a 1, a second digit from 3 to 8, then nine more. For example, 13812345678
        // matches and 12812345678 does not.
        String regularExp="^1[3-8]\\d{9}$";
        return phone.matches(regularExp)?true:false;
    }
    public int measureWidth(Button button){
        int w=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        button.measure(w, w);
        int width=button.getMeasuredWidth();
        return width;
    }
    protected void requestVoiceCode(String phone){
        String[] strs=new String[]{"mobile",phone,"timestamp",SignUtil.currentTimestamp()};
        RequestParams params=new RequestParams(strs);
        // user_id is read from the stored User_Id preference at request time.
        params.addParams(new String[]{"user_id", PrefsHelper.getString2(context, "User_Id"),
                         "mobile",phone,
                          "version","3.1.2"});

        com.lidroid.xutils.http.RequestParams request = params.getParams();
        AccountService.SuccessListener success=new AccountService.SuccessListener() {
            @Override
            public void onSuccess(ResponseInfo response) {
                String json= (String) response.result;
                JSONObject jsonObj= null;
                try {
                    jsonObj = new JSONObject(json);
                    // Only a result of "1" produces the success toast; any other value, or a parse
                    // failure, shows nothing to the user.
                    if (jsonObj.has("result")){
                        String result=jsonObj.optString("result");
                        if(!TextUtils.isEmpty(result))
                            if (result.equals("1")){
                                DialogUtils.showShortToast(context, "验证码发送成功，请注意接听。");
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };

        AccountService.ErrorListener error=new AccountService.ErrorListener() {
            @Override
            public void onFaile(String str) {
                // Failures are only logged; the countdown and the counting flag are left as they
                // are.
                Log.d("MSG", "onGetCode"+str);
            }
        };
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST,request,apiInfo.getVOICECODE(),success,error,context);
    }
    public void initHandler(){
        // The no-argument Handler binds to the calling thread's looper, so this must be called on
        // the UI thread for the button updates.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 3 shows the remaining seconds, 4 does nothing, and 5 restores the label and
                // colour. The countdown thread resets the counter to 60 once its loop has ended.
                if (msg.what==3){
                    // Reads the counter at handling time, which may already be lower than when the
                    // message was sent.
                    voiceCodeButton.setText(countdownSeconds+"s后重发");
                    if (!counting){
                        counting=true;
                    }
                }else if (msg.what==4){

                }else if (msg.what==5){
                    voiceCodeButton.setText("获取验证码");
                    voiceCodeButton.setTextColor(context.getResources().getColor(R.color.fontgrey));
                    counting=false;
                }
            }
        };

    }
    Handler handler;
    public void tickCountdown(){
        handler.sendEmptyMessage(3);
        Log.d("MSG", "voiceTimeCount"+countdownSeconds);
        // 0 is the last value the loop body sees, so message 5 follows the final 3. -1 exists only
        // between the loop's exit and the reset to 60.
        if (countdownSeconds==0){
            handler.sendEmptyMessage(5);
        }else if (countdownSeconds==-1){
            handler.sendEmptyMessage(5);
        }
    }
    public void startCountdown(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Post-decrement: starting at 60, the body runs 60 times with values 59 down to 0,
                // and the counter is then set back to 60.
                while (decrementCountdown()){
                    try {
                        sleep(1000);
                        // When the dialog is closed or counting is off, ticks stop but the loop
                        // keeps running; at 0 it still sends 5 so the button is restored.
                        if (counting&&dialog.isShowing()){
                            tickCountdown();
                        }else if (countdownSeconds==0){
                            handler.sendEmptyMessage(5);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                }
                // Synchronized with decrementCountdown so the reset cannot interleave with a
                // decrement from another countdown thread.
                synchronized (VoiceCodeHelper.this){
                    countdownSeconds=60;
                }
            }
        }.start();
    }
    /**
     * Compares the old value and then decrements, as one synchronized step. For example, an old
     * value of 1 returns true and leaves 0, and an old value of 0 returns false and leaves -1.
     */
    private synchronized boolean decrementCountdown(){
        return countdownSeconds-- > 0;
    }


}
