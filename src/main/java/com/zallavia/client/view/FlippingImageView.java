package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The loading icon: once startFlipping is called it turns round its vertical axis without end.
 * The turn needs the view's size, so a start before layout takes effect when the size is known.
 */
public class FlippingImageView extends AppCompatImageView {

    private static final long FLIP_DURATION_MS = 1000;
    private boolean flipping;

    public FlippingImageView(Context context) {
        super(context);
    }

    public FlippingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlippingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startFlipping() {
        flipping = true;
        if (getWidth() > 0 && getHeight() > 0) {
            startAnimation(createFlip(getWidth(), getHeight()));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (flipping && w > 0 && h > 0) {
            startAnimation(createFlip(w, h));
        }
    }

    private static Animation createFlip(int width, int height) {
        FlipAnimation flip = new FlipAnimation(width / 2f, height / 2f, FlipAnimation.RotationAxis.Y);
        flip.setDuration(FLIP_DURATION_MS);
        flip.setRepeatCount(Animation.INFINITE);
        flip.setInterpolator(new LinearInterpolator());
        return flip;
    }
}
