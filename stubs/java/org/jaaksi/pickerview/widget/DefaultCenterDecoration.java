/*
 * Stand-in for jaaksi pickerview's org.jaaksi.pickerview.widget.DefaultCenterDecoration, which no
 * registry serves. Draws a line above and below a PickerView's centre (selected) item, in
 * sDefaultLineColor, sDefaultLineWidth pixels wide, inset by sDefaultMarginRect (left/right move
 * the ends in, top/bottom move the upper/lower line down).
 */
package org.jaaksi.pickerview.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DefaultCenterDecoration {

    public static int sDefaultLineColor = 0xFFDDDDDD;
    public static float sDefaultLineWidth = 1f;
    public static Rect sDefaultMarginRect;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    void drawIndicator(Canvas canvas, int left, int top, int right, int bottom) {
        Rect margin = sDefaultMarginRect == null ? new Rect() : sDefaultMarginRect;
        paint.setColor(sDefaultLineColor);
        paint.setStrokeWidth(sDefaultLineWidth);
        float upper = top + margin.top;
        float lower = bottom + margin.bottom;
        canvas.drawLine(left + margin.left, upper, right - margin.right, upper, paint);
        canvas.drawLine(left + margin.left, lower, right - margin.right, lower, paint);
    }
}
