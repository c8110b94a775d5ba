/*
 * Shows any view inside a default AlertDialog for the given context, with no title or buttons.
 */
package com.zallavia.client.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * 基本的dailog 显示 
 */
public class BaseDailog {
	public static void showDailog(View view,Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.show();
	}
}
