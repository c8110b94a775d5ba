/*
 * Wires CityChoicePager's views: it looks up the indexable city list and attaches a debounced
 * click listener to the back view that calls onViewClicked. unbind later releases both.
 */
package com.zallavia.client.enteractivity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallavia.client.R;

import me.yokeyword.indexablerv.IndexableLayout;

public class CityChoicePager_ViewBinding implements Unbinder {
  private CityChoicePager target;

  private View cancelView;

  public CityChoicePager_ViewBinding(CityChoicePager target) {
    // Without an explicit root, views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public CityChoicePager_ViewBinding(final CityChoicePager target, View source) {
    this.target = target;

    View view;
    target.cityLayout = Utils.findRequiredViewAsType(source, R.id.city_list, "field 'cityLayout'", IndexableLayout.class);
    view = Utils.findRequiredView(source, R.id.city_choice_rl, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CityChoicePager target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cityLayout = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
