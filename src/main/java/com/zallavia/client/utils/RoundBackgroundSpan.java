/*
 * Replaces a text range with a pill: a rounded rectangle in one colour with the text drawn over it
 * in another. It reserves extra width on the line so the pill and a gap after it fit.
 */
package com.zallavia.client.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundSpan extends ReplacementSpan {

    private int backgroundColor;
    private int textColor;

    public RoundBackgroundSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int margin = 50;
        // Reserved width is the text width plus 60; text measuring 40 pixels takes 100, while the
        // pill drawn is 80 wide, which leaves 20 pixels of space after it.
        return ((int)paint.measureText(text, start, end) + 10 + margin);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The Paint is shared with the rest of the line, so its colour is saved here and restored
        // after drawing.
        int color = paint.getColor();
        paint.setColor(backgroundColor);


        // The pill is the text width plus 40, inset one pixel top and bottom; text starts 20 in,
        // which leaves 20 pixels of padding on each side.
        RectF oval = new RectF(x, top + 1, x + ((int)paint.measureText(text, start, end) + 10)+ 30, bottom - 1);
        canvas.drawRoundRect(oval, 15.0f, 15.0f, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + 20, y, paint);
        paint.setColor(color);

    }
}
