/*
 * A full-width sort popup inflated from the given layout. It is closed by tapping its foot mask
 * area, by any key while it is showing, or by a tap outside it. getListView and getSortListView
 * both return the same list, and sessionLayout holds a container from the layout. On API 24 (N),
 * showAsDropDown first sizes the popup to fill the screen below the anchor.
 */
package com.zallavia.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zallavia.client.R;

/**
 * @Description: Pop Up Window showing a sort list, dismissed by tapping the foot mask or by any key.
 */
public class SortPopupWindow extends PopupWindow {

    private Context context;
    private LayoutInflater inflater;
    private ListView listView;
    private int layoutRes;
    private FrameLayout sessionLayout;
    /**
     * Public, so callers can reach views in the inflated layout that have no getter.
     */
    public View contentView;

    public SortPopupWindow(Context context, int layoutId) {
        super(context);
        this.context = context;
        this.layoutRes = layoutId;
        initView();
        this.setAnimationStyle(R.style.PopupWindowAnimation_sort);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layoutRes, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        listView = (ListView) contentView.findViewById(R.id.gv_sort);
        sessionLayout = (FrameLayout) contentView.findViewById(R.id.fl_session_content);
        LinearLayout ll_foot = (LinearLayout) contentView.findViewById(R.id.foot_mask_layout);
        // The foot mask must exist in the layout, or this line throws; tapping it closes the
        // popup.
        ll_foot.setOnClickListener(this::dismissOnFootClick);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener((v, keyCode, event) -> {
            // Any key closes a visible popup and is consumed; when the popup is hidden the key
            // passes on.
            if (isShowing()) {
                dismiss();
                return true;
            } else {
                return false;
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        this.setContentView(contentView);
        this.setWidth(dm.widthPixels);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is needed for taps outside the popup to close it.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }

    private void dismissOnFootClick(View footView) {
        if (isShowing()) {
            dismiss();
        }
    }

    public ListView getListView() {
        return listView;
    }

    public ListView getSortListView() {
        return listView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View view) {
        // Only on API 24 is the height set to the screen height minus the anchor's visible bottom.
        // With a 1920-pixel screen and the anchor ending at 300, the popup becomes 1620 pixels
        // tall; other versions keep WRAP_CONTENT.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            view.getGlobalVisibleRect(visibleFrame);
            int windowHeight = view.getResources().getDisplayMetrics().heightPixels;
            int popupHeight = windowHeight - visibleFrame.bottom;
            setHeight(popupHeight);
        }
        super.showAsDropDown(view);
    }
}
