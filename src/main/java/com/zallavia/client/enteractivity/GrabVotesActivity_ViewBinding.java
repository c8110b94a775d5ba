/*
 * Looks up every view that GrabVotesActivity works with, by its resource id, and stores it in the
 * activity's matching field, then sets all those fields back to null in unbind. The constructors
 * run the whole lookup at once, so every id must already be in the inflated hierarchy when binding
 * starts. After unbind the activity's view fields are null, and code that reads them will get a
 * NullPointerException. Only views are bound here: no click or check listeners are set, so any
 * event handling for these widgets has to be wired up by the activity itself.
 */
package com.zallavia.client.enteractivity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;
import com.zallavia.client.view.NumberSelector;
import com.zallavia.client.view.flowlayout.TagFlowLayout;

public class GrabVotesActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; a null value marks the binding as already cleared, which
   * unbind uses to reject a second call.
   */
  private GrabVotesActivity target;

  /**
   * Uses the window's decor view as the search root, so setContentView must already have run, or
   * the lookups find nothing and throw.
   */
  public GrabVotesActivity_ViewBinding(GrabVotesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against any given root view, for example a fragment or dialog root, rather than the
   * activity window; every id below must be found under source.
   */
  public GrabVotesActivity_ViewBinding(GrabVotesActivity target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws IllegalStateException if the id is missing
    // under source or the view is not of the given class; the quoted field text is used only in
    // that error message.
    target.ticketDetailRl = Utils.findRequiredViewAsType(source, R.id.ticket_detail_rl, "field 'ticketDetailRl'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The class passed must match the view the layout really inflates (or a superclass of it), or
    // the cast check fails at bind time.
    target.ivHelp = Utils.findRequiredViewAsType(source, R.id.iv_help, "field 'ivHelp'", AppCompatImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", RelativeLayout.class);
    target.tvMatchSelection = Utils.findRequiredViewAsType(source, R.id.tv_match_selection, "field 'tvMatchSelection'", TextView.class);
    target.sessionList = Utils.findRequiredViewAsType(source, R.id.session_list, "field 'sessionList'", RecyclerView.class);
    target.tvTicketFile = Utils.findRequiredViewAsType(source, R.id.tv_ticket_file, "field 'tvTicketFile'", TextView.class);
    // TagFlowLayout and NumberSelector are the app's own views, so the layout must declare these
    // exact classes for the type check to pass.
    target.idFlowlayout = Utils.findRequiredViewAsType(source, R.id.id_flowlayout, "field 'idFlowlayout'", TagFlowLayout.class);
    target.recyclerFlows = Utils.findRequiredViewAsType(source, R.id.recycler_flows, "field 'recyclerFlows'", RecyclerView.class);
    target.numberselector = Utils.findRequiredViewAsType(source, R.id.numberselector, "field 'numberselector'", NumberSelector.class);
    target.tvPivot = Utils.findRequiredViewAsType(source, R.id.tv_pivot, "field 'tvPivot'", TextView.class);
    target.etOfferPrice = Utils.findRequiredViewAsType(source, R.id.et_offer_price, "field 'etOfferPrice'", EditText.class);
    target.llEditTextLayout = Utils.findRequiredViewAsType(source, R.id.ll_editTextLayout, "field 'llEditTextLayout'", LinearLayout.class);
    target.cbAutoCash = Utils.findRequiredViewAsType(source, R.id.cb_autoCash, "field 'cbAutoCash'", CheckBox.class);
    target.tvModetitle = Utils.findRequiredViewAsType(source, R.id.tv_modetitle, "field 'tvModetitle'", TextView.class);
    target.tvAlertDailoge = Utils.findRequiredViewAsType(source, R.id.tv_alert_dailoge, "field 'tvAlertDailoge'", TextView.class);
    target.rlCash = Utils.findRequiredViewAsType(source, R.id.rl_cash, "field 'rlCash'", RelativeLayout.class);
    // Both radio buttons and their RadioGroup are bound as separate fields; which option is
    // checked is read through them by the activity, not tracked here.
    target.rbPost = Utils.findRequiredViewAsType(source, R.id.rb_post, "field 'rbPost'", RadioButton.class);
    target.rbSelfPick = Utils.findRequiredViewAsType(source, R.id.rb_self_pick, "field 'rbSelfPick'", RadioButton.class);
    target.rgBar = Utils.findRequiredViewAsType(source, R.id.rg_bar, "field 'rgBar'", RadioGroup.class);
    target.selfPickup = Utils.findRequiredViewAsType(source, R.id.self_pickup, "field 'selfPickup'", TextView.class);
    target.tvSelfPickAlert = Utils.findRequiredViewAsType(source, R.id.tv_self_pick_alert, "field 'tvSelfPickAlert'", TextView.class);
    target.tvPostMethod = Utils.findRequiredViewAsType(source, R.id.tv_postMethod, "field 'tvPostMethod'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvDefaulttext = Utils.findRequiredViewAsType(source, R.id.tv_defaulttext, "field 'tvDefaulttext'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.ivArrowright = Utils.findRequiredViewAsType(source, R.id.iv_arrowright, "field 'ivArrowright'", ImageView.class);
    target.tvAddressEmpty = Utils.findRequiredViewAsType(source, R.id.tv_address_empty, "field 'tvAddressEmpty'", TextView.class);
    target.tvSeatImg = Utils.findRequiredViewAsType(source, R.id.tv_seat_img, "field 'tvSeatImg'", TextView.class);
    target.rlAddressSelect = Utils.findRequiredViewAsType(source, R.id.rl_address_select, "field 'rlAddressSelect'", RelativeLayout.class);
    target.cbAlert = Utils.findRequiredViewAsType(source, R.id.cb_alert, "field 'cbAlert'", CheckBox.class);
    target.tvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tvNotice'", TextView.class);
    target.rlAlert = Utils.findRequiredViewAsType(source, R.id.rl_alert, "field 'rlAlert'", RelativeLayout.class);
    // Bound as a NestedScrollView, so the layout's reboundscrollview element must be that class or
    // a subclass of it.
    target.reboundscrollview = Utils.findRequiredViewAsType(source, R.id.reboundscrollview, "field 'reboundscrollview'", NestedScrollView.class);
    target.btnBottomCommit = Utils.findRequiredViewAsType(source, R.id.btn_bottomCommit, "field 'btnBottomCommit'", Button.class);
    target.buyticketoncommitBtnBack = Utils.findRequiredViewAsType(source, R.id.buyticketoncommit_btn_back, "field 'buyticketoncommitBtnBack'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local because the field is cleared just below, before the activity's fields are
    // reset.
    GrabVotesActivity target = this.target;
    // A second unbind finds target null and throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding object stops holding the activity even though it may outlive
    // it.
    this.target = null;

    // Drops each view reference so the activity no longer holds the view hierarchy after
    // unbinding; the order of these assignments does not matter.
    target.ticketDetailRl = null;
    target.tvTitle = null;
    target.ivHelp = null;
    target.title = null;
    target.tvMatchSelection = null;
    target.sessionList = null;
    target.tvTicketFile = null;
    target.idFlowlayout = null;
    target.recyclerFlows = null;
    target.numberselector = null;
    target.tvPivot = null;
    target.etOfferPrice = null;
    target.llEditTextLayout = null;
    target.cbAutoCash = null;
    target.tvModetitle = null;
    target.tvAlertDailoge = null;
    target.rlCash = null;
    target.rbPost = null;
    target.rbSelfPick = null;
    target.rgBar = null;
    target.selfPickup = null;
    target.tvSelfPickAlert = null;
    target.tvPostMethod = null;
    target.tvPhone = null;
    target.tvDefaulttext = null;
    target.tvAddress = null;
    target.ivArrowright = null;
    target.tvAddressEmpty = null;
    target.tvSeatImg = null;
    target.rlAddressSelect = null;
    target.cbAlert = null;
    target.tvNotice = null;
    target.rlAlert = null;
    target.reboundscrollview = null;
    target.btnBottomCommit = null;
    target.buyticketoncommitBtnBack = null;
  }
}
