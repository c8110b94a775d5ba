/*
 * Plays a success mark in the theme colour: a circle traced over 500 ms, then a check mark traced
 * over 500 ms, then a call to the registered OnCompleteListener. The circle animator is started
 * from the constructor. onAnimationUpdate stores each animator's value and starts the check
 * animator once the circle reaches 1, and onDraw draws the check only after the circle is
 * complete. restart replays the sequence with fresh paint, paths and animators while keeping the
 * listener set through setPaySuccessListener.
 */
package com.zallavia.client.paystate;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.zallavia.client.R;

public class PaySuccessView extends View implements ValueAnimator.AnimatorUpdateListener {
  private Paint paint;
  private float strokeWidth = 10;

  private Path circlePath, checkPath;

  private Path circleSegment, checkSegment;

  private PathMeasure pathMeasure;

  private ValueAnimator circleAnimator, checkAnimator;

  private float circleProgress;
  private float checkProgress;

  public PaySuccessView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
    initPathsAndAnimators();
  }

  private void initPaint() {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStrokeWidth(strokeWidth);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(getResources().getColor(R.color.themecolor));
  }

  private void initPathsAndAnimators() {
    circlePath = new Path();
    checkPath = new Path();

    circleSegment = new Path();
    checkSegment = new Path();

    pathMeasure = new PathMeasure();

    circleAnimator = ValueAnimator.ofFloat(0, 1f);
    circleAnimator.setDuration(500);
    circleAnimator.start();


    checkAnimator = ValueAnimator.ofFloat(0, 1f);
    checkAnimator.setDuration(500);

    circleAnimator.addUpdateListener(this);
    checkAnimator.addUpdateListener(this);

    // The completion callback hangs off the check animator's end, so it fires once per run.
    // Android also calls onAnimationEnd after a cancel, so cancelling this animator would report
    // completion too.
    checkAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (completeListener != null) {
          completeListener.onComplate();
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  public void restart() {
    initPaint();
    initPathsAndAnimators();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    circlePath.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth / 2, Path.Direction.CW);

    // The check is one open contour of two strokes, from 20%/50% of width/height down to 45%/70%
    // and then up to 78%/38%. getSegment walks it by length, so on a square view the first stroke
    // (about 32% of the width) appears before the second (about 46%).
    checkPath.moveTo(getWidth() * 0.2f, getHeight() * 0.5f);
    checkPath.lineTo(getWidth() * 0.45f, getHeight() * 0.7f);
    checkPath.lineTo(getWidth() * 0.78f, getHeight() * 0.38f);

    pathMeasure.setPath(circlePath, false);
    pathMeasure.getSegment(0, pathMeasure.getLength() * circleProgress, circleSegment, true);
    canvas.drawPath(circleSegment, paint);

    if (circleProgress == 1f) {
      pathMeasure.nextContour();
      pathMeasure.setPath(checkPath, false);
      pathMeasure.getSegment(0, pathMeasure.getLength() * checkProgress, checkSegment, true);
      canvas.drawPath(checkSegment, paint);
    }
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    if (animation.equals(circleAnimator)) {
      circleProgress = (float) animation.getAnimatedValue();
      invalidate();
      // Starting the check animator from the circle's final update is what chains the two stages;
      // there is no fixed delay between them.
      if (circleProgress == 1) {
        checkAnimator.start();
      }
    } else if (animation.equals(checkAnimator)) {
      checkProgress = (float) animation.getAnimatedValue();
      invalidate();
    }
  }

  private OnCompleteListener completeListener;

  public OnCompleteListener getPaySuccessListener() {
    return completeListener;
  }

  public void setPaySuccessListener(OnCompleteListener completeListener) {
    this.completeListener = completeListener;
  }

  public interface OnCompleteListener {
    public void onComplate();

  }
}
