package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

public class BaselineTextView extends TextView {
    Paint.FontMetricsInt fontMetrics;
    public BaselineTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Metrics are read once, from the paint at first draw. For example, top -30 and ascent -26
        // shift the text up 4 px.
        if (fontMetrics == null){
            fontMetrics = new Paint.FontMetricsInt();
            this.getPaint().getFontMetricsInt(fontMetrics);
        }

        // move the text up by the gap between the font's top and its ascent
        canvas.translate(0, fontMetrics.top - fontMetrics.ascent);
        super.onDraw(canvas);
    }

}
