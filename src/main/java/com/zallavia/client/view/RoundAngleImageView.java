/*
 * Gives an image view rounded corners. The normal view is rendered into an offscreen ARGB_8888
 * bitmap, a wedge outside a quarter-ellipse is erased at each corner, and the result is copied
 * onto the real canvas. The radii come from styled attributes when the view is inflated from XML,
 * and otherwise from a 10-unit default scaled by screen density. initCorners must run before the
 * first draw because it builds both paints that draw and the corner helpers use.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zallavia.client.R;

public class RoundAngleImageView extends AppCompatImageView {
    /**
     * Used unscaled as the attribute fallback, but multiplied by density when no attributes are
     * given, e.g. density 3.0 gives 30 px.
     */
    private int radiusX = 10; // 默认圆角半径值为10
    private int radiusY = 10; // 默认圆角半径值为10
    private Paint maskPaint;
    private Paint bitmapPaint;

    public RoundAngleImageView(Context context) {
        super(context);
        initCorners(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCorners(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCorners(context, attrs);
    }

    private void initCorners(Context context, AttributeSet attrs) {
        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView); // 读取自定义属性
            // Attribute index 1 feeds the horizontal radius and index 0 the vertical one; a
            // missing value keeps the current 10 px.
            radiusX = array.getDimensionPixelSize(1, radiusX); // 获取圆角水平半径
            radiusY = array.getDimensionPixelSize(0, radiusY); // 获取圆角垂直半径
        }else{
            float densityX = context.getResources().getDisplayMetrics().density;
            radiusX = (int) (radiusX * densityX);
            radiusY = (int) (radiusY * densityX);
        }
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        // DST_OUT removes destination pixels wherever the opaque mask is drawn, so corner paths
        // cut transparent holes rather than painting white.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }
    @Override
    public void draw(Canvas canvas) {
        // Bitmap.createBitmap rejects a zero width or height, so this depends on the view having
        // been laid out with a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // The view's normal content must be drawn first so that the corner masks can then erase
        // from it.
        super.draw(bitmapCanvas);
        drawTopLeftCorner(bitmapCanvas);
        drawBottomLeftCorner(bitmapCanvas);
        drawTopRightCorner(bitmapCanvas);
        drawBottomRightCorner(bitmapCanvas);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // A new bitmap is made on every draw and released right after it is copied.
        bitmap.recycle();
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        // Traces the square corner region outside the arc: down from (0,radiusY) to the corner,
        // across to (radiusX,0), then along the ellipse in a 2*radiusX by 2*radiusY box,
        // counterclockwise from its top point back to its left point.
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - radiusY);
        path.lineTo(0, getHeight());
        path.lineTo(radiusX, getHeight());
        // Starts at the ellipse's bottom point (radiusX,height) and sweeps 90 degrees clockwise to
        // its left point, closing the bottom-left wedge.
        path.arcTo(new RectF(0, getHeight() - radiusY * 2, radiusX * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - radiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - radiusY);
        // From the right point (width,height-radiusY) the 90-degree sweep ends at the bottom point
        // (width-radiusX,height), where the path started.
        path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radiusX, 0);
        // Sweeps from the top point (width-radiusX,0) to the right point (width,radiusY), which is
        // the start of this path.
        path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }
}
