package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One day cell of the calendar grid: a square, centred number. The calendar marks today's cell
 * with isToday.
 */
public class Calendar_day_textView extends AppCompatTextView {

    public boolean isToday = false;

    public Calendar_day_textView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public Calendar_day_textView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Calendar_day_textView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as it is wide, so the grid's rows of days stay square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
