/*
 * Binds ShowChoicePager's five view fields by resource id in the constructor and routes clicks on
 * the back layout to onViewClicked through a debouncing listener. unbind reverses this and may run
 * only once.
 */
package com.zallavia.client.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zallavia.client.R;

public class ShowChoicePager_ViewBinding implements Unbinder {
  private ShowChoicePager target;

  /**
   * Kept so that unbind can remove the click listener it set on this view.
   */
  private View clickedView;

  public ShowChoicePager_ViewBinding(ShowChoicePager target) {
    // With no source view given, the activity's decor view is used, so every id must be in the
    // activity's content layout.
    this(target, target.getWindow().getDecorView());
  }

  public ShowChoicePager_ViewBinding(final ShowChoicePager target, View source) {
    this.target = target;

    View view;
    target.choiceBack = Utils.findRequiredViewAsType(source, R.id.choice_back, "field 'choiceBack'", ImageView.class);
    // The required lookups throw if the id is missing from the layout, naming the field in the
    // message.
    view = Utils.findRequiredView(source, R.id.buyticket_btn_back, "field 'buyticketBtnBack' and method 'onViewClicked'");
    target.buyticketBtnBack = Utils.castView(view, R.id.buyticket_btn_back, "field 'buyticketBtnBack'", RelativeLayout.class);
    clickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tabDates = Utils.findRequiredViewAsType(source, R.id.tab_dates, "field 'tabDates'", TabLayout.class);
    target.ticketsList = Utils.findRequiredViewAsType(source, R.id.tickets_list, "field 'ticketsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ShowChoicePager target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.choiceBack = null;
    target.buyticketBtnBack = null;
    target.title = null;
    target.tabDates = null;
    target.ticketsList = null;

    clickedView.setOnClickListener(null);
    clickedView = null;
  }
}
