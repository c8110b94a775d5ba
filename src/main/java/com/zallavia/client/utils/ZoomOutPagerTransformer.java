/*
 * Shrinks ViewPager pages as they move away from the centre. Pages within one width scale linearly
 * from full size down to 0.7 at an offset of one. Pages farther out are set to minScale, which is
 * 0.7 unless a value is passed to the constructor.
 */
package com.zallavia.client.utils;

import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPagerTransformer implements ViewPager.PageTransformer {
    /**
     * Read only for pages more than one width away; the scaling of nearer pages is fixed at 0.3
     * per unit of offset.
     */
    private float minScale = 0.7f;

    public ZoomOutPagerTransformer(float minScale) {
        this.minScale = minScale;
    }

    public ZoomOutPagerTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {//页面完全在屏幕左侧之外
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        } else if (position <= 1) {
            float scaleFactor = Math.max(minScale, 1 - Math.abs(position));

            if (position < 0) {//页面在左侧
                // position is in [-1, 0) here, so -0.5 gives 0.85 and -1 gives 0.7.
                float scale = 1 + 0.3f * position;
                Log.d("google_demo_fb", "transformPage: scaleX:" + scale);
                page.setScaleX(scale);
                page.setScaleY(scale);
            } else {//页面在右侧
                // Mirror of the left case: 0.5 gives 0.85, and 0 leaves the centred page at full
                // size.
                float scale = 1 - position * 0.3f;
                page.setScaleX(scale);
                page.setScaleY(scale);

            }

        } else {//页面完全在屏幕右侧之外
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        }

    }

}
