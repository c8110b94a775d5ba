package com.zallavia.client.util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar of an activity. With a translucent status bar (FLAG_TRANSLUCENT_STATUS,
 * as on KitKat) the window draws under the bar, so a view of the bar's height is laid over the top
 * of the window in the tint; otherwise, from Lollipop on, the window's own status bar colour is
 * set. The tint shows only once {@link #setStatusBarTintEnabled(boolean)} turns it on.
 */
public class StatusBarTinter {
    private final Window window;
    private final View statusBarView;
    private boolean enabled;
    private Integer color;
    private Integer defaultStatusBarColor;

    public StatusBarTinter(Activity activity) {
        window = activity.getWindow();
        statusBarView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity.getResources()));
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setVisibility(View.GONE);
        ((ViewGroup) window.getDecorView()).addView(statusBarView);
    }

    private static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    private boolean isTranslucent() {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
        apply();
    }

    public void setStatusBarTintColor(int color) {
        this.color = color;
        statusBarView.setBackgroundColor(color);
        apply();
    }

    public void setStatusBarTintResource(int colorRes) {
        setStatusBarTintColor(window.getContext().getResources().getColor(colorRes));
    }

    /**
     * From Lollipop on; older systems keep their navigation bar.
     */
    public void setNavigationBarTintColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(color);
        }
    }

    private void apply() {
        boolean overlay = enabled && color != null && isTranslucent();
        statusBarView.setVisibility(overlay ? View.VISIBLE : View.GONE);
        if (enabled && color != null && !overlay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (defaultStatusBarColor == null) {
                defaultStatusBarColor = window.getStatusBarColor();
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (defaultStatusBarColor != null) {
            window.setStatusBarColor(defaultStatusBarColor);
        }
    }
}
