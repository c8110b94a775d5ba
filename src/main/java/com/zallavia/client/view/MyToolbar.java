/*
 * Adds the system status bar height to the toolbar's top padding, so its content starts below the
 * status bar. Each constructor lets the superclass set up the view first and then calls
 * applyStatusBarPadding once. getStatusBarHeight looks the height up through the platform dimen
 * resource name.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

public class MyToolbar extends Toolbar{

    public MyToolbar(Context context) {
        super(context);
        applyStatusBarPadding();
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStatusBarPadding();
    }

    public MyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStatusBarPadding();
    }

    public void applyStatusBarPadding() {
        // Below KitKat the height is 0. The padding is added to whatever is already there, so
        // every further call pushes the content down by another status bar height.
        int height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? getStatusBarHeight() : 0;
        setPadding(getPaddingLeft(), getPaddingTop() + height, getPaddingRight(), getPaddingBottom());
    }

    public int getStatusBarHeight() {

        int height = 0;

        // getIdentifier returns 0 when no such resource exists, and in that case the height stays
        // 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            height = getResources().getDimensionPixelSize(id);
        }
        Log.d("MSG","height"+height);
        return height;
    }

    public float pxToDp (float pixelValue){

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // For example, 48 px at density 2.0 gives 24 dp.
        float dp = pixelValue/metrics.density;
        return  dp;
    }
}
