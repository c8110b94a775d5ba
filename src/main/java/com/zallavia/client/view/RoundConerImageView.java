/*
 * Clips the image view's drawing to a rounded rectangle that covers its full width and height,
 * before the inherited image drawing runs.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * @ClassName：RoundConerImageView
 */
public class RoundConerImageView extends androidx.appcompat.widget.AppCompatImageView {
    public RoundConerImageView(Context context) {
        super(context);
    }

    public RoundConerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundConerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The clip covers the whole view with fixed 10 px corner radii, not scaled by density.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt from the current size on each draw. The clip must be set before
        // super.onDraw so that the image is drawn only inside it.
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();

        //设置四个圆角的半径信息
        path.addRoundRect(new RectF(0, 0, w, h), 10, 10, Path.Direction.CW);

        //裁剪画布
        canvas.clipPath(path);
        //绘制图片
        super.onDraw(canvas);
    }
}
