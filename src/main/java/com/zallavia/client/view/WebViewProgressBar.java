/*
 * Draws the bar's width from progress and drives it with animators, keeping only the latest one in
 * running so that each new animation cancels the last. startProgressAnimation moves the bar
 * between two values. startFinishAnimation chains a run to 100 with a fade, then resets the state
 * in its end listener. The animStart flag is set by callers and read by the guard in
 * startProgressAnimation.
 */
package com.zallavia.client.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The thin page-load bar over a web page. The bar's width shows the progress (0 to 100); changes
 * are animated. The finish animation runs the bar to the end, fades it out and hides it, then
 * clears the progress and the anim-start flag for the next page.
 */
public class WebViewProgressBar extends View {

    private static final int MAX = 100;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;
    private boolean animStart = false;
    private Animator running;

    public WebViewProgressBar(Context context) {
        this(context, null);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0xFFFF6633);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps into 0 to 100: 120 gives 100 and -5 gives 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    public boolean isAnimStart() {
        return animStart;
    }

    public void setAnimStart(boolean animStart) {
        this.animStart = animStart;
    }

    /**
     * Ignored while the finish animation runs, so a late progress report cannot stop it.
     */
    public void startProgressAnimation(int from, int to) {
        // Returns only when animStart is set and the held animation is still going; in every other
        // case the held one is cancelled and replaced.
        if (animStart && running != null && running.isRunning()) {
            return;
        }
        cancelRunning();
        ValueAnimator grow = ValueAnimator.ofInt(from, to);
        grow.setDuration(300);
        grow.setInterpolator(new DecelerateInterpolator());
        grow.addUpdateListener(animation -> setProgress((Integer) animation.getAnimatedValue()));
        running = grow;
        grow.start();
    }

    public void startFinishAnimation(int from) {
        cancelRunning();
        ValueAnimator grow = ValueAnimator.ofInt(from, MAX);
        grow.setDuration(200);
        grow.addUpdateListener(animation -> setProgress((Integer) animation.getAnimatedValue()));
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        fade.setDuration(300);
        AnimatorSet finish = new AnimatorSet();
        // The grow step runs first, then the fade from full to no alpha.
        finish.playSequentially(grow, fade);
        finish.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling an Animator calls onAnimationCancel and then onAnimationEnd, so this
                // flag keeps a cancelled finish from hiding and resetting the bar.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setVisibility(GONE);
                    setProgress(0);
                    animStart = false;
                }
            }
        });
        running = finish;
        finish.start();
    }

    private void cancelRunning() {
        if (running != null) {
            running.cancel();
            // Cleared after the cancel so the guard in startProgressAnimation never sees a stale
            // animation.
            running = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops animators that would otherwise keep updating the detached view.
        cancelRunning();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width scales with progress: a 1080 px view at 40 fills 432 px.
        canvas.drawRect(0, 0, getWidth() * progress / (float) MAX, getHeight(), barPaint);
    }
}
