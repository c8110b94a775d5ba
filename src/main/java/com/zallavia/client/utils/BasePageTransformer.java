/*
 * Splits ViewPager page transforms into three cases by offset and leaves the actual effect to
 * subclasses. Pages beyond one width on either side go to transformEdge, offsets in [-1, 0] go to
 * transformLeftPage, and offsets in (0, 1] go to transformRightPage.
 */
package com.zallavia.client.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {//页面完全在屏幕左侧之外
            transformEdge(page, position);
        } else if (position <= 0) {//从左边要滑进屏幕
            transformLeftPage(page, position);
        } else if (position <= 1) {//从右边要滑进屏幕
            transformRightPage(page, position);
        } else {//页面完全在屏幕右侧之外
            transformEdge(page, position);
        }
    }

    /**
     * Called for both sides, with position below -1 or above 1, so its sign tells which side.
     * These abstract methods have package access, so subclasses must be in this package.
     */
    abstract void transformEdge(View page, float position);

    abstract void transformLeftPage(View page, float position);

    abstract void transformRightPage(View page, float position);
}
