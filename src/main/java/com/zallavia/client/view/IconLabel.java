package com.zallavia.client.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Holds a title and an icon; constructors accept either ready values or resource ids.
 */
public class IconLabel {
     public Drawable icon;
    public CharSequence title;

    public IconLabel(Context ctx, int toDo, int ic_games_black_24dp) {
        this.title = (ctx).getResources().getText(toDo);
        this.icon = ctx.getResources().getDrawable(ic_games_black_24dp);
    }
    public IconLabel(Drawable icon, CharSequence title) {
        this.icon = icon;
        this.title = title;
    }
    public IconLabel(Context ctx,CharSequence title, int ic_games_black_24dp) {
        this.title = title;
        this.icon = ctx.getResources().getDrawable(ic_games_black_24dp);
    }
}
