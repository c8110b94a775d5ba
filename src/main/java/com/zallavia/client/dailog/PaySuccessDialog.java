/*
 * Wraps a themed dialog around a payment-success layout and hands its PaySuccessView to callers.
 */
package com.zallavia.client.dailog;

import android.app.Dialog;
import android.content.Context;

import com.zallavia.client.R;
import com.zallavia.client.paystate.PaySuccessView;

/**
 * 描述：
 * 支付成功对话框
 */
public class PaySuccessDialog extends Dialog {
    private String info;
    private PaySuccessView successView;
    public PaySuccessDialog(Context context, String info) {
        super(context, R.style.mydialog);
        this.info = info;
        // The layout is inflated in the constructor, so getSuccessView works before the dialog is
        // shown.
        initView();
    }
    private void initView() {
        setContentView(R.layout.yp_payment_success_diloag);
        successView = (PaySuccessView) findViewById(R.id.paySuccessview);
    }
    public void setInfo(String info) {
        this.info = info;
    }
    @Override
    public void dismiss() {
        // Calling dismiss on a dialog that is not showing does nothing.
        if(isShowing()){
            super.dismiss();
        }
    }

    public PaySuccessView getSuccessView() {
        return successView;
    }

    /**
     * Only swaps the stored reference; the view inside the layout is unchanged.
     */
    public void setSuccessView(PaySuccessView successView) {
        this.successView = successView;
    }
}
