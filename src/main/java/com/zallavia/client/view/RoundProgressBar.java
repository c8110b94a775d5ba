/*
 * Draws a grey full ring, then a coloured arc from the top covering progress/max of a turn, and
 * the whole-number percent in the centre. setProgress clamps the value and posts an invalidate, so
 * the next frame draws the new value.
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
 * A ring that fills clockwise from the top with the progress (0 to max, which is 100), with
 * the percentage written in the middle.
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress = 0;
    private int ringColor = 0xFFE5E5E5;
    private int progressColor = 0xFFFF6633;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setColor(progressColor);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..max are held at the nearer end. Safe to call from any thread.
     */
    public synchronized void setProgress(int progress) {
        // Clamps out-of-range values: -5 becomes 0, and 130 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        // Uses postInvalidate rather than invalidate, so a call made off the main thread still
        // schedules a redraw.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ringPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        ringPaint.setColor(ringColor);
        canvas.drawArc(bounds, 0f, 360f, false, ringPaint);
        ringPaint.setColor(progressColor);
        // -90 degrees is twelve o'clock, so progress 25 sweeps 90 degrees, a quarter turn
        // clockwise.
        canvas.drawArc(bounds, -90f, 360f * progress / max, false, ringPaint);

        // Truncated toward zero; with max fixed at 100 this is the progress value itself.
        String percent = (int) (100f * progress / max) + "%";
        // Ascent is negative, so this places the middle of the glyphs on the centre: an ascent of
        // -12 and a descent of 4 put the baseline 4 px below centerY.
        float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(percent, bounds.centerX(), baseline, textPaint);
    }
}
