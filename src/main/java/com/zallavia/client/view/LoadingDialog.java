/*
 * A loading dialog with a flipping icon and a text line. The message passed to the constructor is
 * shown at once, and setMessage replaces it later.
 */
package com.zallavia.client.view;

import android.app.Dialog;
import android.content.Context;

import com.zallavia.client.R;

/**
 * LoadingDialog, add the flipping icon and loading text by {@link #setMessage};
 */
public class LoadingDialog extends Dialog {


    private String message;
    private HandyTextView textView;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.mydialog);

        this.message = message;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.common_flipping_loading_diloag);
        FlippingImageView flippingIcon = (FlippingImageView) this.findViewById(R.id.loadingdialog_fiv_icon);
        textView = (HandyTextView) this.findViewById(R.id.loadingdialog_htv_text);
        // Flipping starts as soon as the views are built, before the dialog is shown.
        flippingIcon.startFlipping();
        textView.setText(message);
    }

    //set the message of the dialog loading.
    public void setMessage(String message){
        this.message = message;
        textView.setText(message);
    }
    @Override
    public void dismiss() {
        // Calling dismiss on a dialog that is not showing does nothing.
        if(this.isShowing()) {
            super.dismiss();
        }
    }
}
