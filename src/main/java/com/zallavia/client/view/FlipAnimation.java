/*
 * Rotates a view through a full 360 degrees around one axis using a Camera. The rotation pivots on
 * the given centre point, and progress is taken from the animation's interpolated time.
 */
package com.zallavia.client.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * fixed direction to flip
 */
public class FlipAnimation extends Animation {
    public enum RotationAxis {
        X, Y, Z
    }

    private float centerX, centerY;
    private Camera camera;
    private RotationAxis axis;

    /**
     * Package-private, so only classes in this package can create it; centerX and centerY are the
     * pivot, in the view's own pixels.
     */
    FlipAnimation(float centerX, float centerY, RotationAxis axis) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.axis = axis;
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is created here, and the framework calls initialize before
        // applyTransformation uses it.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = 0.0f;
        final float toDegrees = 360.0f;
        // The angle grows linearly with progress; an interpolatedTime of 0.25 gives 90 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees)
                * interpolatedTime;
        final Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding onto the camera state left by
        // the previous frame.
        camera.save();
        if (axis == RotationAxis.X) {
            camera.rotateX(degrees);
        }
        if (axis == RotationAxis.Y) {
            camera.rotateY(degrees);
        }
        if (axis == RotationAxis.Z) {
            camera.rotateZ(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting to the origin before the rotation and back after it makes the view turn around
        // (centerX, centerY) instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
