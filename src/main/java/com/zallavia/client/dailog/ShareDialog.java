/*
 * Builds a two-button share dialog: the Builder stores a recipient line, a message and View click
 * listeners, and build() inflates the share layout, fills in the non-empty texts and attaches
 * whichever listeners were set.
 */
package com.zallavia.client.dailog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallavia.client.R;

/**
 * 描述：
 * 分享对话框
 */
public class ShareDialog extends Dialog {

    /**
     * The public constructor uses the default theme and sets no content; the Builder uses the
     * themed private one.
     */
    public ShareDialog(Context context) {
        super(context);
    }

    private ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private String toText;
        private String messageText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTo(String text) {
            this.toText = text;
            return this;
        }

        public Builder setMessage(String text) {
            this.messageText = text;
            return this;
        }

        /**
         * A null listener is ignored, so an earlier non-null one stays; unlike the text setters
         * this does not return the builder.
         */
        public void setPositiveListener(View.OnClickListener listener) {
            if (listener != null) {
                this.positiveListener = listener;
            }
        }

        public void setNegativeListener(View.OnClickListener listener) {
            if (listener != null) {
                this.negativeListener = listener;
            }
        }

        public ShareDialog build() {
            // Each build() returns a new dialog with a freshly inflated view, so building twice
            // gives two independent dialogs.
            final ShareDialog dialog = new ShareDialog(context, R.style.CustomeDialog);
            View view = View.inflate(context, R.layout.dialog_share, null);
            TextView tv_sendto = (TextView) view.findViewById(R.id.tv_sendto);
            TextView tv_sendtomessage = (TextView) view.findViewById(R.id.tv_sendtomessage);

            //获取按钮
            Button btn_negative = (Button) view.findViewById(R.id.btn_negativeButton);
            Button btn_positive = (Button) view.findViewById(R.id.btn_positiveButton);

            /**
             * 设置文字
             */
            if (!TextUtils.isEmpty(toText)) {
                // Null or empty text leaves the layout's default text in place.
                tv_sendto.setText(toText);
            }

            if (!TextUtils.isEmpty(messageText)) {
                tv_sendtomessage.setText(messageText);
            }

            /**
             * 设置点击事件
             */
            if (negativeListener != null) {
                // Listeners receive the clicked View, not the dialog, so one that must close the
                // dialog needs its own reference to it; a button without a listener does nothing.
                btn_negative.setOnClickListener(negativeListener);
            }
            if (positiveListener != null) {
                btn_positive.setOnClickListener(positiveListener);
            }

            if (view != null) {
                dialog.setContentView(view);
            }
            return dialog;
        }
    }
}
