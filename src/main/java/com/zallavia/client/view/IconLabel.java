/*
 * Pairs a title with an icon drawable, both resolved from resource ids, both passed in, or a given
 * title with an icon resource.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconLabel {
     public Drawable icon;
    public CharSequence title;

    /**
     * Resolves both ids right away through the context's resources, so later changes to that
     * context do not affect the label.
     */
    public IconLabel(Context ctx, int titleResId, int iconResId) {
        this.title = (ctx).getResources().getText(titleResId);
        this.icon = ctx.getResources().getDrawable(iconResId);
    }
    public IconLabel(Drawable icon, CharSequence title) {
        this.icon = icon;
        this.title = title;
    }
    public IconLabel(Context ctx,CharSequence title, int iconResId) {
        this.title = title;
        this.icon = ctx.getResources().getDrawable(iconResId);
    }
}
