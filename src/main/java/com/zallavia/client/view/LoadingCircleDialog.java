/*
 * A loading dialog showing a circle layout and a text line that setMessage replaces.
 */
package com.zallavia.client.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zallavia.client.R;

/**
 * LoadingCircleDialog, loading circle layout with the loading text set by {@link #setMessage};
 */
public class LoadingCircleDialog extends Dialog {


    TextView textView;

    public LoadingCircleDialog(Context context) {
        super(context, R.style.mydialog);
        // Only this constructor loads the layout and looks up textView; with the other two,
        // textView stays null and setMessage cannot be used.
        initViews();
    }

    public LoadingCircleDialog(Context context, int theme) {
        super(context, theme);

    }

    protected LoadingCircleDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initViews() {
        setContentView(R.layout.common_loading_circle_pan);
        textView = (TextView) this.findViewById(R.id.tv_loading);
    }

    //set the message of the dialog loading.
    public void setMessage(String message) {
        textView.setText(message);
    }

    @Override
    public void dismiss() {
        // The guard makes extra dismiss calls on a dialog that is not showing do nothing.
        if (this.isShowing()) {
            super.dismiss();
        }
    }
}
