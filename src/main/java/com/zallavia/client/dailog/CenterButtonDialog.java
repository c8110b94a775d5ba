/*
 * Builds a dialog from a fixed layout with a title, a message and one centered button. The Builder
 * collects texts and the center listener, and create() inflates the layout, fills in only the
 * parts that were set and hides the button when no text was given. Built dialogs use the private
 * themed constructor; the public constructor gives a plain dialog with no content.
 */
package com.zallavia.client.dailog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.client.R;

/**
 * 描述：
 * 居中有按钮对话框
 */
public class CenterButtonDialog extends Dialog {
    public CenterButtonDialog(Context context) {
        super(context);
    }

    private CenterButtonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters that return the builder can be chained; each create() call inflates a fresh view and
     * makes a new dialog.
     */
    public static class Builder {
        private String centerButtonText;
        private String hint;
        private View rootView;
        private View contentView;
        private Context context;
        private String title;
        private String footer;
        private String message;
        private TextView messageView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener centerListener;
        private LinearLayout buttonBar;
        private boolean autoDismiss = false;
        private Button centerButton;
		boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String text) {
            this.message = text;
            return this;
        }

        public Builder setMessageRes(int textRes) {
            // The resource is read at call time, and whichever of setMessage and setMessageRes
            // runs last decides the message.
            this.message = (String) context.getText(textRes);
            return this;
        }

        public Builder setTitleRes(int textRes) {
            this.title = (String) context.getText(textRes);
            return this;
        }

        public Builder setTitle(String text) {
            this.title = text;
            return this;
        }

        /**
         * Both parts are optional: without text the button is hidden, and with text but no
         * listener it shows and does nothing when clicked.
         */
        public Builder setCenterButton(String text, DialogInterface.OnClickListener listener) {
            this.centerButtonText = text;
            this.centerListener = listener;
            return this;
        }

        public void setAutoDismiss() {
            this.autoDismiss = true;
        }

		public void setCancelable(){
			this.cancelable=true;
		}
        public CenterButtonDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            // The dialog exists before the click handler below is built, so the handler can pass
            // this same instance to centerListener.
            final CenterButtonDialog dialog = new CenterButtonDialog(context, R.style.CustomeDialog);
            contentView = inflater.inflate(R.layout.toast_lay, null);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (title != null) {
                // Without a title the layout's own title text stays as inflated.
                TextView mtitle = (TextView) contentView.findViewById(R.id.title_of_mydialog);
                mtitle.setText(title);
            }

            Button mButton = null;
            if (centerButtonText != null) {
                mButton = (Button) contentView.findViewById(R.id.mycenterButton);
                mButton.setText(centerButtonText);

                if (centerListener != null) {
                    ((Button) contentView.findViewById(R.id.mycenterButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // BUTTON_POSITIVE is passed as the which argument, so a shared
                            // DialogInterface listener sees the center button as positive; the
                            // dialog is not dismissed here.
                            centerListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                contentView.findViewById(R.id.mycenterButton).setVisibility(View.VISIBLE);
            } else {
                // With no text the listener is not attached either, so the builder's listener has
                // no effect.
                contentView.findViewById(R.id.mycenterButton).setVisibility(View.GONE);
            }

            // set the content message
            if (message != null) {
                ((TextView) contentView.findViewById(R.id.message)).setText(message);
            }
            // When no message was set, the message view keeps the layout's default text.
            dialog.setContentView(contentView);
            return dialog;
        }
    }
}
