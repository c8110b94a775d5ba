/*
 * Stand-in for jaaksi pickerview's org.jaaksi.pickerview.picker.BasePicker, which no registry
 * serves. Holds the picker's columns in a container (padding sDefaultPaddingRect, background
 * sDefaultPickerBackgroundColor) shown in a DefaultPickerDialog (closable by a tap outside when
 * sDefaultCanceledOnTouchOutside); confirming it calls onConfirm.
 */
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.LinearLayout;

import org.jaaksi.pickerview.dialog.DefaultPickerDialog;

public abstract class BasePicker {

    public static Rect sDefaultPaddingRect;
    public static int sDefaultPickerBackgroundColor = Color.WHITE;
    public static boolean sDefaultCanceledOnTouchOutside = true;

    protected final Context context;
    protected final LinearLayout pickerContainer;
    private final DefaultPickerDialog dialog;

    protected BasePicker(Context context) {
        this.context = context;
        pickerContainer = new LinearLayout(context);
        pickerContainer.setOrientation(LinearLayout.HORIZONTAL);
        pickerContainer.setBackgroundColor(sDefaultPickerBackgroundColor);
        if (sDefaultPaddingRect != null) {
            pickerContainer.setPadding(sDefaultPaddingRect.left, sDefaultPaddingRect.top,
                    sDefaultPaddingRect.right, sDefaultPaddingRect.bottom);
        }
        dialog = new DefaultPickerDialog(context, pickerContainer, new Runnable() {
            @Override
            public void run() {
                onConfirm();
            }
        });
        dialog.setCanceledOnTouchOutside(sDefaultCanceledOnTouchOutside);
    }

    /** Called when the user confirms the dialog. */
    protected abstract void onConfirm();

    public DefaultPickerDialog getPickerDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }
}
