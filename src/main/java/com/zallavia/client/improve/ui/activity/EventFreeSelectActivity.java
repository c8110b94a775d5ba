/*
 * Screen that handles session data by logging its seat image value; its loading callbacks do
 * nothing.
 */
package com.zallavia.client.improve.ui.activity;

import android.os.Bundle;
import android.util.Log;

import com.zallavia.client.R;
import com.zallavia.client.improve.contract.SessionView;
import com.zallavia.client.model.SessionSingleModel;

/**
 * 子类实现BaseActivity中未实现的方法。
 */
public class EventFreeSelectActivity extends BaseActivity implements SessionView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views exist when BaseActivity calls
        // initView.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void showSession(Object session) {
        // Any argument that is not a SessionSingleModel throws ClassCastException.
        Log.d("MSG", "message" + ((SessionSingleModel) session).getSeat_img());
    }

    @Override
    public void hideLoading() {

    }
}
