/*
 * Window and size helpers for activities: hiding the navigation bar, tinting the status and
 * navigation bars through StatusBarTinter, converting dp to pixels, and rounding float quotients
 * and products to ints.
 */
package com.zallavia.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zallavia.client.R;
import com.zallavia.client.util.StatusBarTinter;

public class UiUtil {

	/**
	 * Replaced on every setStatusBarColor call, so it holds the tinter of the most recent
	 * activity.
	 */
	private static StatusBarTinter statusBarTinter;

	public static void hideNavigationBar(Activity activity) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Assigning rather than OR-ing replaces any other flags already in systemUiVisibility.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		window.setAttributes(params);
	}

	/**
	 * color is a resource id, looked up with getResources().getColor; below KitKat the call does
	 * nothing.
	 */
	public static void setStatusBarColor(Activity activity, int color) {
		// 4.4及以上使用透明状态栏并着色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			// The status bar is made translucent so the tinter's color shows through it.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			statusBarTinter = new StatusBarTinter(activity);

			statusBarTinter.setStatusBarTintColor(activity.getResources().getColor(color));
			statusBarTinter.setNavigationBarTintColor(activity.getResources().getColor(R.color.black));
			statusBarTinter.setStatusBarTintEnabled(true);
		}

	}

	private void setClickFeedback(final View targetView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			int pressColor = Color.parseColor("");
			int[] colors = new int[] { pressColor };

			ColorStateList colorStateList = new ColorStateList(new int[][] {
					new int[] { android.R.attr.state_pressed,
							android.R.attr.state_enabled }, }, colors);
			targetView.setBackgroundResource(R.drawable.ripple_bg);
		} else {
			targetView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						targetView.setBackgroundColor(Color.parseColor(""));
						break;
					case MotionEvent.ACTION_UP:
						targetView.setBackgroundColor(Color.parseColor(""));
						break;
					default:
						break;
					}
					return false;
				}
			});
		}
	}

	public static int dpToPx(int dp, Context context) {
		// Scales by the display density and truncates: 10dp at density 1.5 gives 15, while 3dp
		// gives 4.5 and then 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static int roundedQuotient(float a, float b) {
		// Adding 0.5 before truncation rounds half up for non-negative results, so 7/2 = 3.5 gives
		// 4; negative results truncate toward zero, so -3.5 gives -3.
		return (int) (a / b + 0.5f);
	}

	public static int roundedProduct(float a, float b) {
		// Rounds the same way: 1.5*3 = 4.5 gives 5.
		return (int) (a * b + 0.5f);
	}

	public static int roundedQuotientAlt(float a, float b) {
		// Identical to roundedQuotient.
		return (int) (a / b + 0.5f);
	}

	public static int roundedProductAlt(float a, float b) {
		// Identical to roundedProduct.
		return (int) (a * b + 0.5f);
	}

}
