/*
 * Passes an activity and a list of strings to WheelScrollBase and leaves its onInit hook empty.
 */
package com.zallavia.client.impl;

import android.app.Activity;

import com.zallavia.client.base.WheelScrollBase;

import java.util.List;

public class StringListPager extends WheelScrollBase {

    public StringListPager(Activity activity, List<String> contentItems) {
        super(activity,contentItems);
    }

    @Override
    public void onInit() {

    }
}
