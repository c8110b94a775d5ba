/*
 * Shows an image through a matrix built from two parts: baseMatrix fits the drawable into the
 * view, and userMatrix holds zoom and drag in view coordinates. Touches go to a scale detector
 * and, when no pinch is under way, to a gesture detector. Both change only userMatrix and then
 * call applyMatrix, which combines the two parts and shifts the result so no needless gap shows at
 * an edge. It writes that shift back into userMatrix, so later gestures start from the corrected
 * place. A new drawable resets userMatrix and refits the base; a new view size refits the base.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image viewer: the image starts fitted and centred; two fingers zoom it (1x to 4x), one finger
 * drags a zoomed image, and a double tap zooms in to 2x or back to the fitted size.
 */
public class PinchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                userMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin lets a scale that is 1 apart from float rounding count as
                // unzoomed.
                if (getUserScale() > 1.01f) {
                    userMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The view takes every touch, so click listeners are reached only through here.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can call setImageDrawable before the fields are set, so
        // userMatrix is null then; fitting waits for onSizeChanged.
        if (userMatrix != null) {
            userMatrix.reset();
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags are ignored while a pinch is under way, so two fingers do not also pan the image.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private float getUserScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        // Only uniform scales and translations go into userMatrix, so its x scale is the zoom.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getUserScale();
        // Zoom relative to the fitted size is held between 1 and 4. At 3x a factor of 2 gives a
        // target of 4 and a post-scale of 4/3; at 1x a factor of 0.5 gives a ratio of 1, so
        // nothing changes.
        float target = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
        userMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * Fits the whole image in the view, centred.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // With no drawable size or no laid-out view there is nothing to fit; onSizeChanged calls
        // this again once the size is known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * Keeps the image covering the view where it can, and centred where it is smaller.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        if (drawable != null) {
            imageBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(imageBounds);
            float dx = correction(imageBounds.left, imageBounds.right, getWidth());
            float dy = correction(imageBounds.top, imageBounds.bottom, getHeight());
            if (dx != 0 || dy != 0) {
                userMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }

    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            // An image smaller than the view is centred: in a 1000 px view, an image spanning 100
            // to 700 moves by 100. A larger image has whichever edge has come inside pulled back
            // out: a start of 50 gives -50, and an end of 900 gives +100.
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
