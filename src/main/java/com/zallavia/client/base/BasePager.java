package com.zallavia.client.base;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.zallavia.client.R;

public abstract class BasePager {
    public View view;
    public FragmentActivity activity;
    /** The same activity as {@link #activity}, under the name some pages use. */
    public FragmentActivity mActivity;
    public FrameLayout mainLayout;
    public BasePager(FragmentActivity activity) {
        this.activity = activity;
        this.mActivity = activity;
        initView();
    }
    /**
     * Window flags are changed before inflating. Navigation bar colouring needs API 21 or later,
     * and translucent navigation is cleared so the white bar colour is actually drawn.
     */
    public void initView(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setNavigationBarColor(Color.WHITE);
        }
        view = View.inflate(activity, R.layout.base_pager,null);
        // mainLayout is the fl_main frame inside base_pager.
        mainLayout = (FrameLayout) view.findViewById(R.id.fl_main);
    }
    public void onStatusBarChanged(boolean isInFullScreen){

    }

    /**
     * Loads the page's data, with a loading dialog if isShowLoading.
     */
    public void initData(boolean isShowLoading) {
    }

    /**
     * Called when the page is no longer shown.
     */
    public void onHide() {
    }
}
