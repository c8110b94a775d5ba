/*
 * Positions each ViewPager page by its offset from the centre. Pages within one page width shrink
 * slightly and shift toward the centre by 100 pixels per unit of offset. Pages farther out are
 * held at a fixed small scale and a fixed 100-pixel shift.
 */
package com.zallavia.client.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class BannerTransformer implements ViewPager.PageTransformer {
    /**
     * About 0.467 (0.7 × 2 ÷ 3); static, so every instance shares it, and it is applied only to
     * pages more than one width away.
     */
    private static float minScale = 0.7f * 2 / 3;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setTranslationX(100);
        } else if (position <= 0) {
            // position runs from -1 up to 0 here, so scale goes from about 0.933 to 1; for example
            // -0.5 gives 0.967 and a translation of 50 pixels.
            float scale = 1 + position / 15;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setTranslationX(100 * (-position));

        } else if (position <= 1) {
            // Mirror of the left case: position 0.3 gives scale 0.98 and a translation of -30
            // pixels.
            float scale = 1 - position / 15;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setTranslationX(100 * (-position));

        } else {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setTranslationX(-100);
        }
    }
}
