/*
 * Animates a check mark. Each frame widens a stroked circle arc until the circle closes, then
 * grows the two strokes of a check inside it, and schedules the next frame with
 * postInvalidateDelayed. Nothing in this class resets the progress fields.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zallavia.client.R;

public class DrawHookView extends View {

    private int sweep = 0;
    private int line1_x = 0;
    private int line1_y = 0;
    private int line2_x = 0;
    private int line2_y = 0;

    public DrawHookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawHookView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // sweep grows by 20 each frame, so the arc angle -360*sweep/100 reaches a full circle on
        // the fifth frame (sweep 100), which is when the check starts.
        sweep = sweep + 20;
        int x = getWidth()/2;
        // circle radius
        int y = getWidth()/2 - 5;
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.themecolor));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Both centre coordinates are half the width, so the circle sits in a width-sized square
        // at the top of the view.
        RectF rectF = new RectF(x - y - 1, x - y - 1, x + y + 1, x + y + 1);
        int line2_start_x = x - getWidth()/5;
        canvas.drawArc(rectF,256,- 360*sweep/100,false,paint);
        if(sweep >= 100){
            // The first stroke moves 5 px down-right per frame until line1_x reaches y/3. For a
            // 100 px wide view, y is 45 and the limit is 15.
            if(line1_x < y/3){
                line1_x = line1_x + 5 ;
                line1_y = line1_y += 5;
            }
            canvas.drawLine(line2_start_x,x,line1_x + line2_start_x,line1_y + x,paint);
            // On the frame where line1_x reaches y/3, the corner is copied into line2 as the start
            // of the second stroke, and line1 steps once more.
            if(line1_x >= y/3 && line1_x < y/3 + 5){
                line2_x = line1_x;
                line2_y = line1_y;
                line1_x = line1_x + 5;
                line1_y = line1_y + 5;
            }
            // The second stroke then climbs 5 px up-right per frame until line2_x passes y.
            if(line1_x >= y/3){
                if(line2_x <= y) {
                    line2_x = line2_x + 5;
                    line2_y = line2_y -5;
                }
            }
           Log.d("MSG","line2_x"+line2_x+"line2_y"+line2_y);
            canvas.drawLine(line2_start_x + line1_x - 1,x + line1_y,line2_start_x + line2_x,x + line2_y,paint);
        }
        postInvalidateDelayed(1);
    }
}
