/*
 * Binds each view of a GrabVotesFragment layout to a field of the fragment and clears those fields
 * again. The constructor looks up each id in the given source view and assigns the cast result to
 * the matching target field. unbind nulls the same fields and drops the target reference. The
 * fragment must expose these fields to this package, and each binding can be unbound only once.
 */
package com.zallavia.client.fragment;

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

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;
import com.zallavia.client.view.NumberSelector;
import com.zallavia.client.view.ReboundScrollView;
import com.zallavia.client.view.flowlayout.TagFlowLayout;

public class GrabVotesFragment_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind. Its null value is what marks the binding as cleared.
   */
  private GrabVotesFragment target;

  /**
   * source is the view tree searched for every id. Every lookup is required, so a layout that
   * lacks an id, or holds a view of another type, makes this constructor throw instead of leaving
   * a field null.
   */
  public GrabVotesFragment_ViewBinding(GrabVotesFragment target, View source) {
    this.target = target;

    // The quoted text names the field in the error that is raised when the lookup fails.
    target.tvTicketFile = Utils.findRequiredViewAsType(source, R.id.tv_ticket_file, "field 'tvTicketFile'", TextView.class);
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
    target.rbPost = Utils.findRequiredViewAsType(source, R.id.rb_post, "field 'rbPost'", RadioButton.class);
    target.rbSelfPick = Utils.findRequiredViewAsType(source, R.id.rb_self_pick, "field 'rbSelfPick'", RadioButton.class);
    target.rgBar = Utils.findRequiredViewAsType(source, R.id.rg_bar, "field 'rgBar'", RadioGroup.class);
    target.cbAlert = Utils.findRequiredViewAsType(source, R.id.cb_alert, "field 'cbAlert'", CheckBox.class);
    target.tvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tvNotice'", TextView.class);
    target.rlAlert = Utils.findRequiredViewAsType(source, R.id.rl_alert, "field 'rlAlert'", RelativeLayout.class);
    target.btnBottomCommit = Utils.findRequiredViewAsType(source, R.id.btn_bottomCommit, "field 'btnBottomCommit'", Button.class);
    target.reboundscrollview = Utils.findRequiredViewAsType(source, R.id.reboundscrollview, "field 'reboundscrollview'", ReboundScrollView.class);
    target.tvPostMethod = Utils.findRequiredViewAsType(source, R.id.tv_postMethod, "field 'tvPostMethod'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvDefaulttext = Utils.findRequiredViewAsType(source, R.id.tv_defaulttext, "field 'tvDefaulttext'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.ivArrowright = Utils.findRequiredViewAsType(source, R.id.iv_arrowright, "field 'ivArrowright'", ImageView.class);
    target.tvAddressEmpty = Utils.findRequiredViewAsType(source, R.id.tv_address_empty, "field 'tvAddressEmpty'", TextView.class);
    target.rlAddressSelect = Utils.findRequiredViewAsType(source, R.id.rl_address_select, "field 'rlAddressSelect'", RelativeLayout.class);
    // Field and id names do not always match: selfPick comes from self_pickup and tvSelfPick from
    // tv_self_pick_alert. Renaming either side means changing both this line and the unbind line
    // for the same field.
    target.selfPick = Utils.findRequiredViewAsType(source, R.id.self_pickup, "field 'selfPick'", TextView.class);
    target.tvSelfPick = Utils.findRequiredViewAsType(source, R.id.tv_self_pick_alert, "field 'tvSelfPick'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the nulling below still reaches the fragment after the field is
    // cleared.
    GrabVotesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind call fails at the check above instead of
    // repeating the work.
    this.target = null;

    // Nulling every bound field lets the views be collected once the fragment's view is gone, even
    // while the fragment object stays alive.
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
    target.cbAlert = null;
    target.tvNotice = null;
    target.rlAlert = null;
    target.btnBottomCommit = null;
    target.reboundscrollview = null;
    target.tvPostMethod = null;
    target.tvPhone = null;
    target.tvDefaulttext = null;
    target.tvAddress = null;
    target.ivArrowright = null;
    target.tvAddressEmpty = null;
    target.rlAddressSelect = null;
    target.selfPick = null;
    target.tvSelfPick = null;
  }
}
