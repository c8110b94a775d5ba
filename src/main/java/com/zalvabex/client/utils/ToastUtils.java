/*
 * Shows short toasts and builds three kinds of loading dialog. Each dialog is inflated from a
 * layout, shown at once and returned, so the caller keeps the handle it needs to dismiss it.
 * Touches outside the dialog are turned off for the first two only.
 */
package com.zalvabex.client.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.client.R;

public class ToastUtils {
	/*
	 * 简单Toast封装
	 */
	public static void showToast(Context ctx,String text){
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * 写为可控制转动中的Toast
	 */
	public static AlertDialog showLoadingDailog(Context ctx){
		// The layout is inflated with no parent, so its root layout params are not applied until
		// the dialog sets the view.
		View setView = View.inflate(ctx, R.layout.loding_lay, null);	
	    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
	    final android.app.AlertDialog dialog = builder.create();
	    dialog.setCanceledOnTouchOutside(false);//使触摸dialog外围不会dismiss
	    // Zero spacing on all four sides lets the inflated layout reach the dialog's edges.
	    dialog.setView(setView,0,0,0,0);//将该xml包装进dialog
	    dialog.show();
	    return dialog;
	}
	
	/**
	 * A plain Dialog rather than an AlertDialog, so the window shows no alert frame of its own
	 * around the content.
	 */
	public static Dialog showLoadingDailogProcess(Context ctx){
		View setView = View.inflate(ctx, R.layout.loding_lay, null);		
		final Dialog dialog = new Dialog(ctx);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(lp);
		lp.alpha = 1.0f;
		dialog.setCanceledOnTouchOutside(false);//使触摸dialog外围不会dismiss
		dialog.setContentView(setView);
		dialog.show();
		return dialog;
	}
	
	/**
	 * 进度条（广用）
	 * @param context
	 * @return
	 */
	public static AlertDialog lodingProgress(Context context) {
		// Back press can still dismiss this dialog, and outside touches are left at the default.
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
		AlertDialog myDialog = aBuilder.create();
		View view = View.inflate(context, R.layout.loadingprogress, null);
		myDialog.setView(view, 0, 0, 0, 0);
		TextView view1 = (TextView) view.findViewById(R.id.titletoshow);
		myDialog.show();
		return myDialog;
	}
}
