/*
 * Draws an endless spinner: a 270-degree arc whose start angle a posted runnable moves on every
 * frame while the view is attached and visible. Attach, detach and visibility changes each go
 * through updateSpin or removeCallbacks, so at most one spin runnable is queued and none stays
 * queued once the view leaves the window.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An endless loading spinner: an arc that turns while the view is shown.
 */
public class CircularProgress extends View {

    /**
     * At 6 degrees every 16 ms the arc makes a full turn in 60 frames, about one second.
     */
    private static final float DEGREES_PER_FRAME = 6f;
    private static final long FRAME_DELAY_MS = 16;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float startAngle = 0f;

    /**
     * Reposts itself only while isSpinning holds, and the modulo keeps startAngle between 0 and
     * 360.
     */
    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            startAngle = (startAngle + DEGREES_PER_FRAME) % 360f;
            invalidate();
            if (isSpinning()) {
                postDelayed(this, FRAME_DELAY_MS);
            }
        }
    };

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        arcPaint.setColor(0xFFFF6633);
    }

    private boolean isSpinning() {
        return isAttachedToWindow() && getVisibility() == VISIBLE;
    }

    private void updateSpin() {
        // Removing first keeps repeated calls from queueing a second runnable, which would double
        // the turning speed.
        removeCallbacks(spin);
        if (isSpinning()) {
            postDelayed(spin, FRAME_DELAY_MS);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateSpin();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateSpin();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(spin);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the largest square that fits inside the padding, inset by half the stroke so the
        // line is not clipped. For a 100 by 60 view with no padding and a 6 px stroke, size is 60,
        // left is 20, and the bounds run from 23 to 77 across.
        float inset = arcPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, startAngle, 270f, false, arcPaint);
    }
}
