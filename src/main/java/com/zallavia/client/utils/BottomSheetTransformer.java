/*
 * Scales each ViewPager page down by its distance from the centre, never below 0.8 of full size.
 */
package com.zallavia.client.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class BottomSheetTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        scaleView(page, position);
    }


    /**
     * description: 按位置缩放页面，最小缩放到0.8
     **/
    private void scaleView(View page, float position) {
        // An offset of 0.1 gives 0.9, and any offset of 0.2 or more, on either side, gives the 0.8
        // floor.
        page.setScaleX(Math.max(0.8f, 1 - Math.abs(position)));
        page.setScaleY(Math.max(0.8f, 1 - Math.abs(position)));
    }
}
