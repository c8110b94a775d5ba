/*
 * Animates a TextView by rewriting its text on each frame: startCounting stores the range, sets a
 * 40-second duration and starts the animation on that view. applyTransformation then adds 10 to
 * the start value on each frame until the range is passed or the animation ends.
 */
package com.zallavia.client.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class CountUpAnimation extends Animation {

    TextView textView;
    Double startValue;
    Double endValue;
    Double step;

    public CountUpAnimation(TextView txtView){
        this.textView = txtView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // The Double fields are unboxed here, so startCounting must run first. Frames stop
        // updating once startValue passes endValue; with 0 and 25, frames show 10.0, 20.0 and
        // 30.0, then stop.
        if(interpolatedTime < 1.f && startValue <= endValue){
            if(step > 0){
                startValue += 10;
                textView.setText("" + startValue);
            }
            else{
                textView.setText("" + startValue);
            }
        }
    }

    public void startCounting(Double startVal, Double endVal){
        startValue = startVal;
        endValue = endVal;
        step = endVal - startVal;
        setDuration(40000);
        textView.startAnimation(this);
    }
}
