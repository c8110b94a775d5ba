/*
 * Deposit screen that takes an amount and one payment method, hands both to a WeChat or Alipay
 * payment activity, and reacts to its result. The checkbox listeners keep the two methods mutually
 * exclusive and copy the choice into the flags that onCommit reads. ConfirmButtonHelper recolors
 * the confirm button from the same events. onCommit validates the input, sets payType ("1" WeChat,
 * "2" Alipay) and starts the chosen activity for a result. onActivityResult clears the paying flag
 * for every outcome, and a "pay" extra read in onCreate can prefill the amount.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.alipay.PayDemoActivity;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.wxapi.WXPayEntryActivity;

public class DepositPage extends BaseBackActvity {
    /**
     * These request codes let onActivityResult tell which payment activity returned.
     */
    private static final int REQUEST_WECHAT_PAY = 1;
    private static final int REQUEST_ALIPAY_PAY = 2;

    private EditText amountEdit;
    private CheckBox wechatCheck;
    private CheckBox alipayCheck;
    private ConfirmButtonHelper confirmButton;

    private String payType = "";
    private String chargeAmount;
    /**
     * Set just before the WeChat activity starts, so repeated taps launch it only once; every
     * WeChat or Alipay result resets it.
     */
    private boolean paying;
    private boolean wechatChecked;
    private boolean alipayChecked;
    private String payFrom;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.publish_pay);

        // Push startup runs only after the user has accepted the privacy terms.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }

        // Must run before the prefill check below, which reads payFrom.
        loadPayFrom();
        amountEdit = (EditText) findViewById(R.id.deposit_pay_edit);
        wechatCheck = (CheckBox) findViewById(R.id.deposit_weixing);
        alipayCheck = (CheckBox) findViewById(R.id.deposit_alpay);
        confirmButton = new ConfirmButtonHelper((Button) findViewById(R.id.ticket_detail_btn_ensure));

        // The literal "none" means no preset amount; any other non-null value becomes the initial
        // text and counts as a filled amount for the button color.
        if (payFrom != null && !payFrom.equals("none")) {
            amountEdit.setText(payFrom);
            confirmButton.setAmountFilled(true);
        }

        amountEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Only emptiness matters for the button color; the value itself is checked in
            // onCommit.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    confirmButton.setAmountFilled(true);
                } else {
                    confirmButton.setAmountFilled(false);
                }
            }
        });

        ((RelativeLayout) findViewById(R.id.publish_pay_rl)).setOnClickListener(v -> hideLoadProgress(v));

        wechatCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onWechatCheckedChanged(compoundButton, isChecked);
        });
        alipayCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onAlipayCheckedChanged(compoundButton, isChecked);
        });
    }

    /**
     * Tapping the page background closes the screen.
     */
    private void hideLoadProgress(View view) {
        finish();
    }

    /**
     * Checking WeChat unchecks Alipay, and that uncheck fires onAlipayCheckedChanged with false,
     * so both flags and the button state stay in step.
     */
    private void onWechatCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            wechatChecked = true;
            alipayCheck.setChecked(false);
            confirmButton.setWechatSelected(true);
            return;
        }
        wechatChecked = false;
        confirmButton.setWechatSelected(false);
    }

    private void onAlipayCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            alipayChecked = true;
            confirmButton.setAlipaySelected(true);
            wechatCheck.setChecked(false);
            return;
        }
        confirmButton.setAlipaySelected(false);
        alipayChecked = false;
    }

    public void onCommit(View view) {
        // The listeners normally prevent this case, but the flags are checked again before a
        // method is chosen.
        if (alipayChecked && wechatChecked) {
            DialogUtils.showShortToast(this, "请选择其中一种充值方式");
            return;
        }
        if (alipayChecked) {
            payType = "2";
        }
        if (wechatChecked) {
            payType = "1";
        }

        // Leading zeros stay in the value, so "007" parses to 7.0 and passes; "1" or "0.5" gets
        // the minimum-amount toast, because the amount must be strictly greater than 1.0.
        String publish_pay_money = stripLeadingZeros(amountEdit.getText().toString());
        if (publish_pay_money == null) return;
        if (publish_pay_money.isEmpty()) {
            DialogUtils.showShortToast(this, "请填写金额");
        } else if (Double.parseDouble(publish_pay_money) <= 1.0d) {
            DialogUtils.showShortToast(this, "1元起提现");
        } else {
            // The payment activity receives the raw typed text as charge_mount.
            chargeAmount = amountEdit.getText().toString();
            if (payType.isEmpty()) {
                DialogUtils.showShortToast(this, "请选择充值方式");
            } else if (payType.equals("1")) {
                // A second tap while a WeChat payment is pending does nothing.
                if (!paying) {
                    paying = !paying;
                    startWechatPay();
                }
            } else {
                startAlipayPay();
            }
        }
    }

    /**
     * 以"0"开头时记录第一个非0字符起的子串，返回值为原字符串
     */
    private String stripLeadingZeros(String publish_pay_money) {
        // Only strings that start with "0" are scanned. For "005" this logs sub0, then sub1, then
        // result5, and returns "005"; for "000" the loop ends without a match and the final return
        // is reached.
        if (publish_pay_money.startsWith("0")) {
            char[] chars = publish_pay_money.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] != '0') { // 一旦有一个不是数字0的字符
                    String str = "result" + publish_pay_money.substring(i);
                    Log.i("MSG", str);

                    return publish_pay_money;
                } else {
                    String sub = "sub" + i;
                    Log.i("MSG", sub);
                }
            }
        }
        return publish_pay_money;
    }

    /**
     * Sends payType "1" and the raw amount; the result comes back under REQUEST_WECHAT_PAY.
     */
    private void startWechatPay() {
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("pay_type", payType);
        intent.putExtra("charge_mount", chargeAmount);
        startActivityForResult(intent, REQUEST_WECHAT_PAY);
    }

    private void startAlipayPay() {
        Intent intent = new Intent(this, PayDemoActivity.class);
        intent.putExtra("charge_mount", chargeAmount);
        intent.putExtra("pay_type", payType);
        startActivityForResult(intent, REQUEST_ALIPAY_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For WeChat results, code 1 shows a cancel toast, while 0 and any other code only clear
        // paying. Every branch returns, so the Alipay switch below never runs for this request
        // code.
        switch (requestCode) {
            case REQUEST_WECHAT_PAY:
                if (resultCode == 0) {
                    paying = false;
                    return;
                } else if (resultCode == 1) {
                    paying = false;
                    DialogUtils.showShortToast(this, "取消");
                    return;
                } else {
                    paying = false;
                    return;
                }
            default:
                break;
        }

        switch (requestCode) {
            case REQUEST_ALIPAY_PAY:
                // Alipay result 1 reports success and closes the deposit screen, 2 reports
                // cancellation, and any other code just clears paying.
                if (resultCode == 1) {
                    paying = false;
                    DialogUtils.showShortToast(this, "充值成功");
                    finish();
                    return;
                } else if (resultCode == 2) {
                    paying = false;
                    DialogUtils.showShortToast(this, "充值取消");
                    return;
                } else {
                    paying = false;
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void loadPayFrom() {
        // Null when the launcher passed no "pay" extra; the log line then reads "nullget".
        payFrom = getIntent().getStringExtra("pay");
        CommonHelper.logInfo("" + payFrom + "get");
    }

    /**
     * Turns the confirm button red only when an amount is present and one of the two methods is
     * selected, and grey otherwise. Each setter re-evaluates at once, so typing an amount with no
     * method chosen leaves the button grey.
     */
    class ConfirmButtonHelper {
        private boolean amountFilled;
        private boolean alipaySelected;
        private Button button;
        private boolean wechatSelected;

        ConfirmButtonHelper(Button button) {
            this.amountFilled = false;
            this.wechatSelected = false;
            this.alipaySelected = false;
            this.button = button;
        }

        void setAmountFilled(boolean z) {
            this.amountFilled = z;
            refresh();
        }

        void setWechatSelected(boolean z) {
            this.wechatSelected = z;
            refresh();
        }

        void setAlipaySelected(boolean z) {
            this.alipaySelected = z;
            refresh();
        }

        void refresh() {
            if (this.amountFilled && (this.wechatSelected || this.alipaySelected)) {
                applyActiveStyle();
            } else {
                applyInactiveStyle();
            }
        }

        void applyActiveStyle() {
            button.setBackground(getResources().getDrawable(R.drawable.button_red));
        }

        void applyInactiveStyle() {
            button.setBackground(getResources().getDrawable(R.drawable.button_grey));
        }
    }
}
