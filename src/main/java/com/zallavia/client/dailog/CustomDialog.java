/*
 * Builds a themed dialog from a fixed layout. The nested Builder stores texts, click listeners, an
 * optional body view and a hook flag, and its create() inflates the layout, fills or hides each
 * part and returns the dialog unshown. Setters return the builder so calls can be chained, and the
 * int overloads resolve string resources through the builder's context. Button clicks go through
 * private handlers that pass the stored listener the DialogInterface constant for that button. The
 * builder keeps the inflated view after create(), and hideHook depends on that view.
 */
package com.zallavia.client.dailog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.client.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Used by Builder.create with the CustomeDialog style; the one-argument form leaves the theme
     * to the platform default.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds all settings until create(). Each call to create() inflates a new view and overwrites
     * dialogView, so hideHook acts only on the most recently created dialog.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        boolean hookShown;
        private View contentView;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener neutralListener;
        private View dialogView;
        private boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // getText resolves the resource id through the context; an unknown id throws
            // Resources.NotFoundException.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveText, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralText, OnClickListener listener) {
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeText, OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public void setCancelable() {
            this.cancelable = true;
        }

        public void showHook() {
            this.hookShown = true;
        }

        public void hideHook() {
            // dialogView is assigned only inside create(), so this must be called after create();
            // before that the lookup runs on null and throws.
            ImageView hook = (ImageView) dialogView.findViewById(R.id.my_hook);
            hook.setVisibility(View.GONE);
        }


        /**
         * A message takes priority over the content view: contentView replaces the children of the
         * content container only when message is null, and when both are null the layout's own
         * body stays. Buttons whose text is null are hidden, and a button with text but no
         * listener is shown but gets no click listener from here.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomeDialog);
            // Inflated without a parent, so the root's XML layout params are ignored and explicit
            // width and height are passed when it is added.
            dialogView = inflater.inflate(R.layout.dialog_normal_layout, null);
            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (title != null) {
                TextView txtTitle = (TextView) dialogView.findViewById(R.id.title_of_mydialog);
                txtTitle.setText(title);

            }
            // The neutral block below runs afterwards and decides the center button's final state:
            // with no neutral text it is set GONE again, leaving only the hook visible.
            if (hookShown) {
                dialogView.findViewById(R.id.my_hook).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.mycenterButton).setVisibility(View.VISIBLE);

            }
            // set the neutral button
            if (neutralText != null) {
                ((Button) dialogView.findViewById(R.id.mycenterButton)).setText(neutralText);
                if (neutralListener != null) {
                    dialogView.findViewById(R.id.mycenterButton).setOnClickListener(
                            v -> this.onNeutralClick(dialog, v));
                }
                dialogView.findViewById(R.id.mycenterButton).setVisibility(View.VISIBLE);
            } else
                dialogView.findViewById(R.id.mycenterButton).setVisibility(View.GONE);

            // set the confirm button
            if (positiveText != null) {
                ((Button) dialogView.findViewById(R.id.positiveButton)).setText(positiveText);
                // The positive button is never set VISIBLE here, so its shown state comes from the
                // layout unless the else branch hides it.
                if (positiveListener != null) {
                    dialogView.findViewById(R.id.positiveButton).setOnClickListener(
                            v -> this.onPositiveClick(dialog, v));
                }
            } else {
                // if no confirm button just set the visibility to GONE
                dialogView.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) dialogView.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    dialogView.findViewById(R.id.negativeButton).setOnClickListener(
                            v -> this.onNegativeClick(dialog, v));
                }
            } else {
                // if no cancel button just set the visibility to GONE
                dialogView.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) dialogView.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) dialogView.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) dialogView.findViewById(R.id.content)).addView(contentView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(dialogView);
            // Returned without being shown; the caller must call show().
            return dialog;
        }

        // the neutral button reports itself as the neutral button
        private void onNeutralClick(CustomDialog dialog, View v) {
            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        }

        private void onPositiveClick(CustomDialog dialog, View v) {
            // The clicked View is ignored and the dialog is not dismissed here, so the listener
            // must dismiss it when the click should close the dialog.
            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }

        private void onNegativeClick(CustomDialog dialog, View v) {
            // Same contract as the positive handler, with BUTTON_NEGATIVE as the which value.
            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
