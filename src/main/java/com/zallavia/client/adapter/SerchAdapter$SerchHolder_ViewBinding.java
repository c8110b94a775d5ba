/*
 * Binds each view field of a SerchAdapter.SerchHolder to its view in the inflated row by resource
 * ID, and clears them all again on unbind. The constructor does every lookup at once, and unbind
 * may then run a single time.
 */
package com.zallavia.client.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.zallavia.client.R;
import com.zallavia.client.view.RoundAngleImageView;

public class SerchAdapter$SerchHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets this to null, which marks the binding as cleared.
   */
  private SerchAdapter.SerchHolder target;

  /**
   * Looks up each field's view inside source. The quoted field name goes into the error raised
   * when a required view is missing or has another type, so a layout lacking any of these IDs
   * fails here rather than at first use.
   */
  public SerchAdapter$SerchHolder_ViewBinding(SerchAdapter.SerchHolder target, View source) {
    this.target = target;

    target.buyerIvFace = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.buyer_iv_face, "field 'buyerIvFace'", RoundAngleImageView.class);
    target.tvSign = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_sign, "field 'tvSign'", TextView.class);
    target.tvPricemin = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_pricemin, "field 'tvPricemin'", TextView.class);
    target.rlPrice = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_price, "field 'rlPrice'", RelativeLayout.class);
    target.tvDiscountName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_discount_name, "field 'tvDiscountName'", TextView.class);
    target.buyerCardpan = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.buyer_cardpan, "field 'buyerCardpan'", CardView.class);
    target.tvLovetext = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_lovetext, "field 'tvLovetext'", TextView.class);
    target.tvCanlenderTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_canlender_title, "field 'tvCanlenderTitle'", TextView.class);
    target.tvLoveposition = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_loveposition, "field 'tvLoveposition'", TextView.class);
    target.tvProAble = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_pro_able, "field 'tvProAble'", TextView.class);
    target.tvSeatAble = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_seat_able, "field 'tvSeatAble'", TextView.class);
    target.tvIsSeatAble = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_is_seat_able, "field 'tvIsSeatAble'", TextView.class);
  }

  @Override
  public void unbind() {
    SerchAdapter.SerchHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding is cleared at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference means the holder no longer points at the row's views after
    // unbinding.
    target.buyerIvFace = null;
    target.tvSign = null;
    target.tvPricemin = null;
    target.rlPrice = null;
    target.tvDiscountName = null;
    target.buyerCardpan = null;
    target.tvLovetext = null;
    target.tvCanlenderTitle = null;
    target.tvLoveposition = null;
    target.tvProAble = null;
    target.tvSeatAble = null;
    target.tvIsSeatAble = null;
  }
}
