/*
 * Animates a stretching arc with a repeating animator whose 0–1 value is stored in progress and
 * read back by onDraw. The constructor builds the paint and the animator without starting it.
 * Attaching to a window starts the animator and detaching cancels it. Each update invalidates the
 * view, so onDraw recomputes both ends of the arc from the stored progress.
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

/**
 * Draws an arc on a circle of fixed 60 px radius at the view's centre. The arc's two ends chase
 * each other, one lap every 1500 ms, repeating while the view is attached to a window.
 */
public class PathMeasureView extends View {

  private Path circlePath = null;
  private Path segmentPath = new Path();
  private Paint paint = null;
  private PathMeasure pathMeasure = new PathMeasure();
  private ValueAnimator animator = null;
  private float pathLength = 0; // 路径总长度
  private float progress = 0; // 当前进度(0-1)
  private float segmentEnd = 0;
  private float segmentStart = 0;

  public PathMeasureView(Context context) {
    this(context, null);
  }

  public PathMeasureView(Context context, AttributeSet attrs) {
    super(context, attrs);

    circlePath = new Path();

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.parseColor("#f90876"));
    paint.setStrokeWidth(10);
    paint.setStyle(Paint.Style.STROKE);

    animator = ValueAnimator.ofFloat(0, 1.0f);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        progress = (float) animator.getAnimatedValue();
        invalidate();
      }
    });
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setDuration(1500);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int w = getWidth();
    int h = getHeight();
    circlePath.addCircle(w / 2, h / 2, 60, Path.Direction.CW);

    pathMeasure.setPath(circlePath, true);
    pathLength = pathMeasure.getLength();
    segmentPath.reset();
    segmentPath.lineTo(0, 0);
    // 终点随进度前进，起点先落后再追上，形成伸缩的弧段
    segmentEnd = pathLength * progress;
    // For progress p the start is 0 while p ≤ 0.5 and (2p − 1)·length after that, so the arc is
    // length·min(p, 1 − p) long. At p = 0.25 it spans 0 to 0.25L, at 0.5 it spans 0 to 0.5L, and
    // at 0.75 it spans 0.5L to 0.75L. At 1 both ends meet at L and nothing is drawn.
    segmentStart = (float) (pathLength * progress - pathLength * (0.5 - Math.abs(progress - 0.5)));
    pathMeasure.getSegment(segmentStart, segmentEnd, segmentPath, true);
    canvas.drawPath(segmentPath, paint);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The isStarted check keeps a repeated attach from restarting a running animator at progress
    // 0.
    if (!animator.isStarted()) {
      animator.start();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cancelling ends the infinite repeat so no further invalidate calls reach a detached view.
    animator.cancel();
    super.onDetachedFromWindow();
  }


}
