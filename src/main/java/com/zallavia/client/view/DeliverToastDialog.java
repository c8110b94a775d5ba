/*
 * Builds a delivery input dialog. Callers set texts, button listeners, text watchers and hint mode
 * on the nested builder, then create() inflates the layout, wires the buttons and inputs into a
 * CustomDialog and returns it. The input views are looked up only inside create(), so
 * setCompanyText, setNumberText and setBarcodeVisible work only after create() has run. In normal
 * mode two inputs and a scan button are live, and the scan button opens CaptureActivity from the
 * Activity passed to setActivity. In hint mode only the company input remains, and its hint
 * decides its input type.
 */
package com.zallavia.client.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.dailog.CustomDialog;
import com.zxing.activity.CaptureActivity;

/**
 * Thin Dialog subclass; the dialog the builder actually produces is a CustomDialog, not an
 * instance of this class.
 */
public class DeliverToastDialog extends Dialog {

    public DeliverToastDialog(Context context, int theme) {
        super(context, theme);
    }

    public DeliverToastDialog(Context context) {
        super(context);
    }

    /**
     * Holds settings in fields until create(). The setters that return the builder can be chained,
     * while enableHintMode, setActivity, setHint2 and the view setters return nothing.
     */
    public static class DeliverDialogBuilder {
        private String message;
        private String bottomMessage;
        private String title;
        private String positiveText, negativeText;
        private TextWatcher numberWatcher, companyWatcher;
        private View contentView;
        private Context context;
        private String hint;
        /**
         * Dialog-style click listeners; create() calls them with the built dialog and
         * BUTTON_POSITIVE or BUTTON_NEGATIVE.
         */
        private OnClickListener positiveListener, negativeListener;
        /**
         * Read only inside create(), so changing it afterwards does not alter a dialog that is
         * already built.
         */
        private boolean hintMode = false;
        /**
         * These three view fields stay null until create() assigns them from the inflated layout.
         */
        private ClearEditText companyEdit;
        private ClearEditText numberEdit;
        private ImageButton barcodeButton;
        private Activity activity;

        /**
         * Only the context is needed up front; it later supplies the layout inflater and the
         * resource strings.
         */
        public DeliverDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the dialog message from String
         */
        public DeliverDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DeliverDialogBuilder setBottomMessage(String message) {
            this.bottomMessage = message;
            return this;
        }

        /**
         * 此模式只保留一个输入框，隐藏单号输入框和扫码按钮
         */
        public void enableHintMode() {
            hintMode = true;
        }

        /**
         * Null or empty text is ignored, so the field keeps whatever it already shows.
         */
        public void setCompanyText(String message) {
            if (!TextUtils.isEmpty(message)) {
                companyEdit.setText(message);
            }
        }

        /**
         * After setting non-empty text, this focuses the field and puts the cursor at the end; for
         * "12345" the selection becomes 5 to 5.
         */
        public void setNumberText(String message) {
            if (!TextUtils.isEmpty(message)) {
                numberEdit.setText(message);
                numberEdit.requestFocus();
                Editable etext = numberEdit.getText();
                Selection.setSelection(etext, etext.length());
            }
        }

        /**
         * Set the dialog bottom message from resources
         */
        public DeliverDialogBuilder setBottomMessageRes(int message) {
            // context.getText returns a CharSequence, so this cast holds only when the resource is
            // plain text without styling.
            this.bottomMessage = (String) context.getText(message);
            return this;
        }

        /**
         * Set the dialog message from resources
         */
        public DeliverDialogBuilder setMessageRes(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the dialog title from resource
         */
        public DeliverDialogBuilder setTitleRes(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the dialog title from String
         */
        public DeliverDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the dialog.
         * If a message is set, the contentView is not
         * added to the dialog.
         */
        public DeliverDialogBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * INVISIBLE, not GONE, keeps the button's space in the layout, so the inputs beside it do
         * not shift.
         */
        public void setBarcodeVisible(boolean visible){
            if(visible){
                barcodeButton.setVisibility(View.VISIBLE);
            }else{
                barcodeButton.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Set the positive button text from resource and its listener
         */
        public DeliverDialogBuilder setPositiveButtonRes(int positiveButtonText,
                                                         OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public DeliverDialogBuilder setPositiveButton(String positiveButtonText,
                                                      OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the negative button text from resource and its listener
         */
        public DeliverDialogBuilder setNegativeButtonRes(int negativeButtonText,
                                                         OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public DeliverDialogBuilder setNegativeButton(String negativeButtonText,
                                                      OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public DeliverDialogBuilder setNumberWatcher(TextWatcher textWatcher) {
            this.numberWatcher = textWatcher;
            return this;
        }

        public DeliverDialogBuilder setCompanyWatcher(TextWatcher textWatcher) {
            this.companyWatcher = textWatcher;
            return this;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }


        /**
         * An empty string leaves the previous hint in place. The argument must be non-null because
         * isEmpty is called on it directly.
         */
        public void setHint2(String hintString) {
            if (!hintString.isEmpty()) {
                this.hint = hintString;
            }
            Log.d("MSG", "hint" + hintString);
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            // Each call inflates a fresh layout and reassigns the view fields, so the view setters
            // act on the most recently built dialog.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.CustomeDialog);
            View layout = inflater.inflate(R.layout.delivertoast_layout, null);
            barcodeButton = (ImageButton) layout.findViewById(R.id.ib_getbarcode);
            companyEdit = (ClearEditText) layout.findViewById(R.id.deliver_company);
            numberEdit = (ClearEditText) layout.findViewById(R.id.deliver_number);
            // The layout is added here and set again as the content view at the end, once every
            // child has been configured.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (title != null)
                ((TextView) layout.findViewById(R.id.title_of_mydialog))
                        .setText(title);

            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // With text but no listener the button is shown, but no click handler is attached
                // to it here.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is not dismissed here; closing it is left to the
                                    // listener.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // Without a bottom message the view is set to GONE, so it takes no space.
            if (bottomMessage != null) {
                ((TextView) layout.findViewById(R.id.message_bottome)).setText(bottomMessage);
            } else {
                ((TextView) layout.findViewById(R.id.message_bottome)).setVisibility(View.GONE);
            }
            ((EditText) layout.findViewById(R.id.deliver_company)).addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // companyWatcher is called without a null check, so setCompanyWatcher must be
                    // called before the user types into this field; every callback is forwarded
                    // with its arguments unchanged.
                    companyWatcher.onTextChanged(s, start, before, count);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    companyWatcher.beforeTextChanged(s, start, count, after);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    companyWatcher.afterTextChanged(s);
                }
            });
            // In normal mode the number input forwards to numberWatcher and the scan button is
            // live; hint mode hides both and reconfigures the company input instead.
            if (!this.hintMode) {
                ((EditText) layout.findViewById(R.id.deliver_number)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // As with companyWatcher, numberWatcher is dereferenced on every edit, so
                        // it must be set whenever the number input can be edited.
                        numberWatcher.onTextChanged(s, start, before, count);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                        numberWatcher.beforeTextChanged(s, start, count, after);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        numberWatcher.afterTextChanged(s);
                    }
                });
                layout.findViewById(R.id.ib_getbarcode).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This uses the Activity from setActivity, not the builder's context, and
                        // that field must be set before the button is tapped. The scan result
                        // arrives in that activity's onActivityResult with request code 0.
                        Intent intent = new Intent(DeliverDialogBuilder.this.activity, CaptureActivity.class);
                        DeliverDialogBuilder.this.activity.startActivityForResult(intent, 0);
                    }
                });
            } else {
                // GONE removes the scan button's space entirely, unlike setBarcodeVisible(false).
                barcodeButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(this.hint)) {
                    ((EditText) layout.findViewById(R.id.deliver_company)).setHint(this.hint);
                    // An exact match with this literal hint allows free text. Any other non-empty
                    // hint limits the field to decimal numbers of at most nine characters, so
                    // 123456.78 fits but a tenth character is rejected.
                    if (this.hint.equals("请输入区域位置")) {
                        ((EditText) layout.findViewById(R.id.deliver_company)).setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        ((EditText) layout.findViewById(R.id.deliver_company)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        ((EditText) layout.findViewById(R.id.deliver_company)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                    }
                    Log.d("MSG", "mHint");
                } else {
                    ((EditText) layout.findViewById(R.id.deliver_company)).setHint("取票码");
                }
                ((EditText) layout.findViewById(R.id.deliver_number)).setVisibility(View.GONE);
            }


            // set the dialog content
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
            // By this point a set message has taken priority over a custom contentView, which only
            // replaces the content container's children when no message is set. setContentView
            // then makes this layout the dialog's whole content.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
