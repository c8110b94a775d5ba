/*
 * Plays a one-shot red error mark in three chained stages: a circle traced over 1000 ms, then one
 * diagonal over 500 ms, then the crossing diagonal over 500 ms. Each stage has its own
 * ValueAnimator, and all of them feed their progress fields through the single onAnimationUpdate,
 * which starts the next animator when the current one reports 1. onDraw rebuilds the paths from
 * the view size and draws a stage only once the stage before it is complete. restart builds fresh
 * paint, paths and animators to replay the sequence.
 */
package com.zallavia.client.paystate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

public class PayErrorView extends View implements ValueAnimator.AnimatorUpdateListener {
  private Paint paint;
  private float strokeWidth = 10;

  private Path circlePath;
  private Path line1Path, line2Path;

  private Path circleSegment;
  private Path line1Segment, line2Segment;

  private PathMeasure pathMeasure;

  private ValueAnimator circleAnimator, line1Animator, line2Animator;

  private float circleProgress;
  private float line1Progress;
  private float line2Progress;

  public PayErrorView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initPaint();
    initPathsAndAnimators();
  }

  private void initPathsAndAnimators() {
    circlePath = new Path();
    line1Path = new Path();
    line2Path = new Path();

    circleSegment = new Path();
    line1Segment = new Path();
    line2Segment = new Path();

    pathMeasure = new PathMeasure();

    circleAnimator = ValueAnimator.ofFloat(0, 1f);
    circleAnimator.setDuration(1000);
    // Only the circle animator is started here; the two line animators are started from
    // onAnimationUpdate, so this call sets off the whole chain, both at construction and on
    // restart.
    circleAnimator.start();


    line1Animator = ValueAnimator.ofFloat(0, 1f);
    line1Animator.setDuration(500);

    line2Animator = ValueAnimator.ofFloat(0, 1f);
    line2Animator.setDuration(500);

    circleAnimator.addUpdateListener(this);
    line1Animator.addUpdateListener(this);
    line2Animator.addUpdateListener(this);
  }

  private void initPaint() {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStrokeWidth(strokeWidth);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.RED);
  }

  public void restart() {
    line1Progress = 0;
    initPaint();
    initPathsAndAnimators();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // The radius is half the width minus half the stroke so the stroke's outer edge touches the
    // view edge: width 200 gives radius 95, and a 10 px stroke reaches 95 + 5 = 100. The centre
    // uses the height, so the circle fits vertically only if the height is at least the width.
    circlePath.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth / 2, Path.Direction.CW);

    line1Path.moveTo(getWidth() * 0.3f, getHeight() * 0.3f);
    line1Path.lineTo(getWidth() * 0.7f, getHeight() * 0.7f);

    line2Path.moveTo(getWidth() * 0.7f, getHeight() * 0.3f);
    line2Path.lineTo(getWidth() * 0.3f, getHeight() * 0.7f);

    pathMeasure.setPath(circlePath, false);
    pathMeasure.getSegment(0, pathMeasure.getLength() * circleProgress, circleSegment, true);
    canvas.drawPath(circleSegment, paint);

    // Exact float comparison works here because a ValueAnimator's final update delivers its end
    // value, 1f.
    if (circleProgress == 1f) {
      pathMeasure.nextContour();
      pathMeasure.setPath(line1Path, false);
      pathMeasure.getSegment(0, pathMeasure.getLength() * line1Progress, line1Segment, true);
      canvas.drawPath(line1Segment, paint);
    }

    if (line1Progress == 1f) {
      pathMeasure.nextContour();
      pathMeasure.setPath(line2Path, false);
      pathMeasure.getSegment(0, pathMeasure.getLength() * line2Progress, line2Segment, true);
      canvas.drawPath(line2Segment, paint);
    }
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // Dispatch goes by animator identity because all three animators share this one listener.
    if (animation.equals(circleAnimator)) {
      circleProgress = (float) animation.getAnimatedValue();
      invalidate();
      if (circleProgress == 1) {
        line1Animator.start();
      }
    } else if (animation.equals(line1Animator)) {
      line1Progress = (float) animation.getAnimatedValue();
      invalidate();

      if (line1Progress == 1) {
        line2Animator.start();
      }

    } else if (animation.equals(line2Animator)) {
      line2Progress = (float) animation.getAnimatedValue();
      invalidate();
    }
  }
}
