/*
 * Holds an Activity and the root View that a subclass builds in createView, which runs inside the
 * constructor before subclass field initializers.
 */
package com.zallavia.client.base;

import android.app.Activity;
import android.view.View;

public abstract class ActivityViewBase {
    public View view;
    public Activity activity;

    public ActivityViewBase(Activity activity) {
        this.activity = activity;
        this.view = createView();
    }

    public void onViewReady() {

    }

    public abstract View createView();
}
