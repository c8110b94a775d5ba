/*
 * Binds MaiZuoPager's four ButterKnife fields to their views by id and can clear them again. The
 * one-argument constructor searches the window's decor view. findRequiredViewAsType throws if a
 * view is missing or has another type. unbind sets the fields back to null and can only succeed
 * once.
 */
package com.zallavia.client.processactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class MaiZuoPager_ViewBinding implements Unbinder {
  private MaiZuoPager target;

  public MaiZuoPager_ViewBinding(MaiZuoPager target) {
    this(target, target.getWindow().getDecorView());
  }

  public MaiZuoPager_ViewBinding(MaiZuoPager target, View source) {
    this.target = target;

    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.buyticketoncommitBtnBack = Utils.findRequiredViewAsType(source, R.id.buyticketoncommit_btn_back, "field 'buyticketoncommitBtnBack'", ImageView.class);
    target.tvTitleDetil = Utils.findRequiredViewAsType(source, R.id.tv_titleDetil, "field 'tvTitleDetil'", TextView.class);
  }

  @Override
  public void unbind() {
    MaiZuoPager target = this.target;
    // Because target is nulled right after this check, a second unbind call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlBack = null;
    target.tvTitle = null;
    target.buyticketoncommitBtnBack = null;
    target.tvTitleDetil = null;
  }
}
