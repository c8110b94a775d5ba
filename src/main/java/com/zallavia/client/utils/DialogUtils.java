/*
 * Static helpers that show short or long toasts and three dialogs inflated from layout resources.
 * Each dialog is shown at once and returned so the caller can dismiss it later. The two loading
 * dialogs do not close on a touch outside them.
 */
package com.zallavia.client.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.client.R;

public class DialogUtils {

    /**
     * 显示短时间的Toast
     * @param cntext Activity上下文
     * @param msg 要显示的内容
     */
    public static void showShortToast(Context cntext, String msg){
        Toast.makeText(cntext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示长时间的Toast
     * @param context Activity上下文
     * @param msg 要显示的内容
     */
    public static void showLongToast(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }



    /**
     * 显示等待对话框
     * @param context
     */
    public static AlertDialog showLoadingAlert(Context context){
        // context must be able to host a window, such as an Activity, or showing the dialog fails.
        View view = View. inflate (context, R.layout.loding_lay , null);
        // create() builds the dialog without showing it; the view is then set with zero spacing on
        // all four sides so the layout fills the dialog body.
        AlertDialog loginDialog =  new  AlertDialog.Builder(context).create();
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setView(view , 0 , 0 ,0, 0);
        loginDialog.show();
        return loginDialog;
    }

    public static Dialog showLoadingDialog(Context context) {
        View view = View.inflate(context, R.layout.loding_lay, null);

        final Dialog dialog = new Dialog(context);
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);
        lp.alpha = 1f;//设置对话框的透明度
        dialog.setCanceledOnTouchOutside(false);//设置弹出框外部触摸不能消失

        // The content view is set before show() so the dialog first appears with the loading
        // layout.
        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }

    /**
     * @desc 加载进度框
     */
    public static AlertDialog showProgressDialog(Context context){
        // Unlike the two loading helpers, this dialog keeps the default behaviour for a touch
        // outside it.
        AlertDialog  loginDialog =  new  AlertDialog.Builder(context).create();
        View view = View. inflate (context, R.layout.loadingprogress , null);
        loginDialog.setView(view , 0 , 0 ,0, 0);
        TextView tv = (TextView) view.findViewById(R.id.titletoshow);
        loginDialog.show();
        return loginDialog;
    }
}
