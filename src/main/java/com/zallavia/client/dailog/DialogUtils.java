/*
 * Shows the passed view as the whole body of a default AlertDialog, with no title or buttons,
 * created and shown in one call.
 */
package com.zallavia.client.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;


public class DialogUtils {
    public static void showDialog(View descriptionTab,Context context) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setView(descriptionTab);
        builder.show();
    }
}
