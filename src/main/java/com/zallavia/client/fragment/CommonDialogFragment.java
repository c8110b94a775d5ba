/*
 * Builds an AlertDialog whose title, message, button labels, button listeners and cancelability
 * come from chained setters on an instance made by newInstance. newInstance also stores the
 * FragmentManager and tag that showDialog later uses. The setters only store fields, and
 * onCreateDialog reads them when the framework builds the dialog, so they must all be called
 * before showDialog. None of these values go into arguments or saved state, so onCreate dismisses
 * a recreated instance whose manager field was never set.
 */
package com.zallavia.client.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zallavia.client.R;

public class CommonDialogFragment extends DialogFragment {
    /**
     * Set only by newInstance. An instance made with the public constructor keeps it null, and
     * showDialog passes it straight to show.
     */
    private FragmentManager manager;
    private String tag = "";
    private CharSequence title = "提示";
    private CharSequence message = "";
    private CharSequence negativeText = "";
    private CharSequence positiveText = "确定";
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * False by default, so the back key and outside taps do not close the dialog unless
     * setCancelableOption(true) is called.
     */
    private boolean cancelable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by Android without the texts and listeners it was shown with, so it closes.
        if (savedInstanceState != null && manager == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);
        TextView dialogTitle = (TextView) v.findViewById(R.id.dialog_title);
        TextView dialogText = (TextView) v.findViewById(R.id.dialog_text);
        dialogTitle.setText(title);
        dialogText.setText(message);

        // The fragment gets the flag as well as the builder because DialogFragment applies its own
        // cancelable setting to the dialog it shows, which would override the builder's value.
        setCancelable(cancelable);
        // AlertDialog hides a button whose text is empty, so the default empty negativeText shows
        // no negative button. A null listener still lets a button close the dialog.
        builder.setView(v).setCancelable(cancelable)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }

    public static CommonDialogFragment newInstance(FragmentManager manager) {
        // Every caller of this overload uses the same tag.
        return newInstance(manager, "tag");
    }

    public static CommonDialogFragment newInstance(FragmentManager manager, String tag) {
        CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.manager = manager;
        dialog.tag = tag;
        return dialog;
    }

    public CommonDialogFragment setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public CommonDialogFragment setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public CommonDialogFragment setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public CommonDialogFragment setNegativeText(CharSequence negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public CommonDialogFragment setCancelableOption(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CommonDialogFragment setPositiveButton2(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public CommonDialogFragment setNegativeButton2(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * Valid only after newInstance has set manager. Repeated calls add the fragment again under
     * the same tag.
     */
    public void showDialog() {
        super.show(manager, tag);
    }
}
