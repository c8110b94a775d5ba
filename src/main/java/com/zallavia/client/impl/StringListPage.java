package com.zallavia.client.impl;

import android.app.Activity;

import com.zallavia.client.base.WheelPickerBase;

import java.util.List;

/**
 * Wheel picker over a list of strings; all behaviour comes from WheelPickerBase, and onInit adds
 * nothing.
 */
public class StringListPage extends WheelPickerBase
{


    public StringListPage(Activity activity, List<String> datum)
    {
        super(activity, datum);
    }

    public StringListPage(Activity activity, List<String> datum, int selectedIndex)
    {
        super(activity, datum, selectedIndex);
    }

    @Override
    public void onInit()
    {
    }

}
