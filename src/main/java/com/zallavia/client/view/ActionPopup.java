package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small menu that drops down below a view: one row per action, each an icon and a title. A tap
 * on a row closes the menu and reports the action and its index.
 */
public class ActionPopup extends PopupWindow {

    private final Context context;
    private final LinearLayout list;
    private final List<IconLabel> actions = new ArrayList<IconLabel>();
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(IconLabel action, int index);
    }

    /**
     * Width and height are in pixels, or the ViewGroup.LayoutParams constants.
     */
    public ActionPopup(Context context, int width, int height) {
        super(context);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background lets a tap outside close the menu.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addAction(IconLabel action) {
        final int index = actions.size();
        actions.add(action);
        TextView row = new TextView(context);
        row.setText(action.title);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setTextColor(Color.parseColor("#1E1E1E"));
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(10);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        Drawable icon = action.icon;
        if (icon != null) {
            int size = dp(18);
            icon.setBounds(0, 0, size, size);
            row.setCompoundDrawables(icon, null, null, null);
        }
        row.setOnClickListener(v -> {
            dismiss();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(actions.get(index), index);
            }
        });
        // With a fixed height the rows share it; otherwise each row takes what it needs.
        boolean wrap = getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT;
        list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                wrap ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, wrap ? 0f : 1.0f));
    }

    public void addItem(IconLabel action) {
        addAction(action);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
