/*
 * Styles a text tab from its selected flag: setSelected restyles the colour and weight, and onDraw
 * adds an underline in the same colour while selected.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One tab of a two-tab header. The selected tab is bold, in the theme colour and underlined;
 * the others are plain grey. Its owner decides which tab is selected.
 */
public class TabWidget extends AppCompatTextView {

    private static final int SELECTED_COLOR = 0xFFFF6633;
    private static final int NORMAL_COLOR = 0xFF666666;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;

    public TabWidget(Context context) {
        this(context, null);
    }

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        linePaint.setColor(SELECTED_COLOR);
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // Applied once here so a tab that is never selected still gets the grey, normal style.
        applyState(isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Every change of the flag made through here restyles the text; the underline follows from
        // isSelected() in onDraw.
        applyState(selected);
    }

    private void applyState(boolean selected) {
        setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
        setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Drawn after the text, as a full-width bar lineHeight (2 dp) tall along the bottom
            // edge.
            canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), linePaint);
        }
    }
}
