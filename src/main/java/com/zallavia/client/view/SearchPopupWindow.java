/*
 * A full-width drop-down popup whose layout comes from the resource ID passed in. It exposes two
 * list views and a frame container from that layout for callers to fill. A transparent background
 * and outside touch let a tap outside close it, and the content view's key listener closes it on
 * any key.
 */
package com.zallavia.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zallavia.client.R;

/**
 * @Description: popup window whose layout is inflated from the param layoutId
 */
public class SearchPopupWindow extends PopupWindow {


    private Context context;
    private ListView listView, rightListView;
    private int layoutRes;
    private FrameLayout searchLayout;

    public SearchPopupWindow(Context context, int layoutId) {
        super(context);
        this.context = context;
        this.layoutRes = layoutId;
        initViews();
        // The animation style is set after initViews, so the content and size are already in place
        // when it applies.
        this.setAnimationStyle(R.style.PopupWindowAnimation_sort);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(layoutRes, null);
        // The content must be focusable in touch mode to receive key events, which is how onKey
        // sees the back key.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        listView = (ListView) contentView.findViewById(R.id.pop_list);
        rightListView = (ListView) contentView.findViewById(R.id.lv_right);
        searchLayout = (FrameLayout) contentView.findViewById(R.id.fl_search_pop);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(this::onKey);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        this.setContentView(contentView);
        this.setWidth(dm.widthPixels);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, even a transparent one, lets setOutsideTouchable close the popup
        // when the user taps outside it.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }

    private boolean onKey(View v, int keyCode, KeyEvent event) {
        // Any key, not only back, closes a visible popup; the key is consumed only when a dismiss
        // happened.
        if (isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    public ListView getListView() {
        return listView;
    }

    public ListView getRightListView(){
        return rightListView;
    }
    public FrameLayout getSearchLayout(){
        return searchLayout;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

}
