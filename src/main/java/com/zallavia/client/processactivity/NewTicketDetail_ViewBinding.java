/*
 * Connects a NewTicketDetail screen to its layout: each view is looked up by id in a source view
 * and stored in the screen's matching field, and unbind clears those fields again.
 * Utils.findRequiredViewAsType fails with an exception naming the field when an id is missing or
 * the view has a different type, so layout ids and field types must stay in step. The binding
 * holds its target until unbind, which may run once; a second call throws.
 */
package com.zallavia.client.processactivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;
import com.zallavia.client.view.ReboundScrollView;
import com.zallavia.client.view.RoundAngleImageView;

/**
 * Implements the library's Unbinder, so the screen can release every bound view with a single
 * unbind call.
 */
public class NewTicketDetail_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; null marks the binding as already
   * released.
   */
  private NewTicketDetail target;

  /**
   * Binds against the activity's window decor view, so the content view must already be set when
   * this runs.
   */
  public NewTicketDetail_ViewBinding(NewTicketDetail target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup below searches source. The order of assignments does not matter, but one missing
   * id aborts the constructor, leaving the fields bound before it already set.
   */
  public NewTicketDetail_ViewBinding(NewTicketDetail target, View source) {
    this.target = target;

    // The string argument only names the field in the exception message; the class argument checks
    // and casts the view that is found.
    target.buyticketoncommitBtnBack = Utils.findRequiredViewAsType(source, R.id.buyticketoncommit_btn_back, "field 'buyticketoncommitBtnBack'", ImageView.class);
    target.ticketDetailRl = Utils.findRequiredViewAsType(source, R.id.ticket_detail_rl, "field 'ticketDetailRl'", RelativeLayout.class);
    target.commitBtnShare = Utils.findRequiredViewAsType(source, R.id.commit_btn_share, "field 'commitBtnShare'", ImageButton.class);
    target.voucher = Utils.findRequiredViewAsType(source, R.id.voucher, "field 'voucher'", Button.class);
    target.rlQuan = Utils.findRequiredViewAsType(source, R.id.rl_quan, "field 'rlQuan'", RelativeLayout.class);
    // A custom image view from the app's own view package, so the layout must use that class for
    // this id.
    target.ivFaceImg = Utils.findRequiredViewAsType(source, R.id.iv_face_img, "field 'ivFaceImg'", RoundAngleImageView.class);
    // Typed as the AndroidX CardView, so the element with this id must be that class or a subclass
    // of it.
    target.ivFaceCard = Utils.findRequiredViewAsType(source, R.id.iv_face_card, "field 'ivFaceCard'", CardView.class);
    target.ticketDetailTitleTv = Utils.findRequiredViewAsType(source, R.id.ticket_detail_title_tv, "field 'ticketDetailTitleTv'", TextView.class);
    target.ticketDetailVenuePosition = Utils.findRequiredViewAsType(source, R.id.ticket_detail_venue_position, "field 'ticketDetailVenuePosition'", TextView.class);
    target.llPositionBar = Utils.findRequiredViewAsType(source, R.id.ll_position_bar, "field 'llPositionBar'", LinearLayout.class);
    target.tvTimeText = Utils.findRequiredViewAsType(source, R.id.tv_time_text, "field 'tvTimeText'", TextView.class);
    target.tvWarning = Utils.findRequiredViewAsType(source, R.id.tv_warning, "field 'tvWarning'", TextView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
    target.ticketDetailPriceName = Utils.findRequiredViewAsType(source, R.id.ticket_detail_price_name, "field 'ticketDetailPriceName'", TextView.class);
    target.mticketDetailSeat = Utils.findRequiredViewAsType(source, R.id.mticket_detail_seat, "field 'mticketDetailSeat'", TextView.class);
    target.ticketDetailNumber = Utils.findRequiredViewAsType(source, R.id.ticket_detail_number, "field 'ticketDetailNumber'", TextView.class);
    // The three radio buttons and their group are bound separately, so code can read the group's
    // checked id or each button on its own.
    target.rbETicket = Utils.findRequiredViewAsType(source, R.id.rb_e_ticket, "field 'rbETicket'", RadioButton.class);
    target.rbExpressDelivery = Utils.findRequiredViewAsType(source, R.id.rb_express_delivery, "field 'rbExpressDelivery'", RadioButton.class);
    target.rbSelfPick = Utils.findRequiredViewAsType(source, R.id.rb_selfPick, "field 'rbSelfPick'", RadioButton.class);
    target.rgDelivery = Utils.findRequiredViewAsType(source, R.id.rg_delivery, "field 'rgDelivery'", RadioGroup.class);
    target.tvShiming = Utils.findRequiredViewAsType(source, R.id.tv_shiming, "field 'tvShiming'", TextView.class);
    target.tvPersonTip = Utils.findRequiredViewAsType(source, R.id.tv_person_tip, "field 'tvPersonTip'", TextView.class);
    target.tvBtnPerson = Utils.findRequiredViewAsType(source, R.id.tv_btn_person, "field 'tvBtnPerson'", TextView.class);
    // Only the RecyclerView itself is stored here; no adapter or layout manager is attached by
    // this binding.
    target.personList = Utils.findRequiredViewAsType(source, R.id.person_list, "field 'personList'", RecyclerView.class);
    target.personListTip = Utils.findRequiredViewAsType(source, R.id.person_list_tip, "field 'personListTip'", TextView.class);
    target.tvPersonName = Utils.findRequiredViewAsType(source, R.id.tv_person_name, "field 'tvPersonName'", TextView.class);
    // The second name and phone fields are bound as EditText while the first ones are TextView, so
    // the layout must use input fields for these two ids.
    target.tvPersonName2 = Utils.findRequiredViewAsType(source, R.id.tv_person_name2, "field 'tvPersonName2'", EditText.class);
    // Uses the untyped lookup, so a view of any class is accepted for this id and the field holds
    // a plain View.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.tvPersonPhone = Utils.findRequiredViewAsType(source, R.id.tv_person_phone, "field 'tvPersonPhone'", TextView.class);
    target.tvPersonPhone2 = Utils.findRequiredViewAsType(source, R.id.tv_person_phone2, "field 'tvPersonPhone2'", EditText.class);
    target.tvAlignGaranty = Utils.findRequiredViewAsType(source, R.id.tv_align_garanty, "field 'tvAlignGaranty'", TextView.class);
    target.serverGaranty = Utils.findRequiredViewAsType(source, R.id.server_garanty, "field 'serverGaranty'", LinearLayout.class);
    target.ticketDetailPei = Utils.findRequiredViewAsType(source, R.id.ticket_detail_pei, "field 'ticketDetailPei'", TextView.class);
    target.ticketDetailXian = Utils.findRequiredViewAsType(source, R.id.ticket_detail_xian, "field 'ticketDetailXian'", TextView.class);
    target.ticketDetailLian = Utils.findRequiredViewAsType(source, R.id.ticket_detail_lian, "field 'ticketDetailLian'", TextView.class);
    target.ticketDetailFapiao = Utils.findRequiredViewAsType(source, R.id.ticket_detail_fapiao, "field 'ticketDetailFapiao'", TextView.class);
    target.ticketDetailXiangou = Utils.findRequiredViewAsType(source, R.id.ticket_detail_xiangou, "field 'ticketDetailXiangou'", TextView.class);
    target.relativeLabels = Utils.findRequiredViewAsType(source, R.id.relative_labels, "field 'relativeLabels'", RelativeLayout.class);
    target.rlNotice = Utils.findRequiredViewAsType(source, R.id.rl_notice, "field 'rlNotice'", RelativeLayout.class);
    target.listDeliverselector = Utils.findRequiredViewAsType(source, R.id.list_deliverselector, "field 'listDeliverselector'", GridView.class);
    target.ticketDetailNativeprice = Utils.findRequiredViewAsType(source, R.id.ticket_detail_nativeprice, "field 'ticketDetailNativeprice'", TextView.class);
    target.ticketDetailSellprice = Utils.findRequiredViewAsType(source, R.id.ticket_detail_sellprice, "field 'ticketDetailSellprice'", TextView.class);
    target.ticketDetailPriceNeworign = Utils.findRequiredViewAsType(source, R.id.ticket_detail_price_neworign, "field 'ticketDetailPriceNeworign'", TextView.class);
    target.ticketDetailPriceNewvalue = Utils.findRequiredViewAsType(source, R.id.ticket_detail_price_newvalue, "field 'ticketDetailPriceNewvalue'", TextView.class);
    target.mticketDetailZone = Utils.findRequiredViewAsType(source, R.id.mticket_detail_zone, "field 'mticketDetailZone'", TextView.class);
    target.mticketDetailColum = Utils.findRequiredViewAsType(source, R.id.mticket_detail_colum, "field 'mticketDetailColum'", TextView.class);
    target.ticketDetailKind = Utils.findRequiredViewAsType(source, R.id.ticket_detail_kind, "field 'ticketDetailKind'", TextView.class);
    // ReboundScrollView is the app's own scroll container; a plain ScrollView under this id would
    // fail the type check.
    target.scrollRoot = Utils.findRequiredViewAsType(source, R.id.scroll_root, "field 'scrollRoot'", ReboundScrollView.class);
    target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", LinearLayout.class);
    target.payProtral = Utils.findRequiredViewAsType(source, R.id.pay_protral, "field 'payProtral'", TextView.class);
    // Bound as TextView, so the element with this id must be a TextView or a subclass of it.
    target.ivArrowBottome = Utils.findRequiredViewAsType(source, R.id.iv_arrow_bottome, "field 'ivArrowBottome'", TextView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.tvBottomValue = Utils.findRequiredViewAsType(source, R.id.tv_bottom_value, "field 'tvBottomValue'", TextView.class);
    target.tvBey = Utils.findRequiredViewAsType(source, R.id.tv_bey, "field 'tvBey'", TextView.class);
    target.rlExpandview = Utils.findRequiredViewAsType(source, R.id.rl_expandview, "field 'rlExpandview'", RelativeLayout.class);
    target.ticketDetailMyBtnEnsure = Utils.findRequiredViewAsType(source, R.id.ticket_detail_my_btn_ensure, "field 'ticketDetailMyBtnEnsure'", Button.class);
    target.llBottomview = Utils.findRequiredViewAsType(source, R.id.ll_bottomview, "field 'llBottomview'", LinearLayout.class);
    target.floatingImageView = Utils.findRequiredViewAsType(source, R.id.floating_imageView, "field 'floatingImageView'", ImageButton.class);
    // frameRoot is typed as LinearLayout, so switching this element to another container class
    // breaks the type check.
    target.frameRoot = Utils.findRequiredViewAsType(source, R.id.frame_root, "field 'frameRoot'", LinearLayout.class);
    // All three of these ids are required and must exist in the layout, or the constructor throws.
    target.ll1 = Utils.findRequiredViewAsType(source, R.id.ll1, "field 'll1'", LinearLayout.class);
    target.ll2 = Utils.findRequiredViewAsType(source, R.id.ll2, "field 'll2'", LinearLayout.class);
    target.ll3 = Utils.findRequiredViewAsType(source, R.id.ll3, "field 'll3'", LinearLayout.class);
    target.selfPickup = Utils.findRequiredViewAsType(source, R.id.self_pickup, "field 'selfPickup'", TextView.class);
    target.tvSelfPickAlert = Utils.findRequiredViewAsType(source, R.id.tv_self_pick_alert, "field 'tvSelfPickAlert'", TextView.class);
    target.ticketDetailAddress = Utils.findRequiredViewAsType(source, R.id.ticket_detail_address, "field 'ticketDetailAddress'", LinearLayout.class);
    target.tvInWay = Utils.findRequiredViewAsType(source, R.id.tv_in_way, "field 'tvInWay'", TextView.class);
  }

  /**
   * Releases the screen's view references so that the binding no longer holds any of them.
   */
  @Override
  public void unbind() {
    NewTicketDetail target = this.target;
    // A second call throws IllegalStateException, because the first call has already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the check above fails on any later call even if nulling a
    // field went wrong.
    this.target = null;

    // Every field assigned in the constructor is nulled here in the same order; a field added to
    // one list needs a matching line in the other.
    target.buyticketoncommitBtnBack = null;
    target.ticketDetailRl = null;
    target.commitBtnShare = null;
    target.voucher = null;
    target.rlQuan = null;
    target.ivFaceImg = null;
    target.ivFaceCard = null;
    target.ticketDetailTitleTv = null;
    target.ticketDetailVenuePosition = null;
    target.llPositionBar = null;
    target.tvTimeText = null;
    target.tvWarning = null;
    target.ivMore = null;
    target.ticketDetailPriceName = null;
    target.mticketDetailSeat = null;
    target.ticketDetailNumber = null;
    target.rbETicket = null;
    target.rbExpressDelivery = null;
    target.rbSelfPick = null;
    target.rgDelivery = null;
    target.tvShiming = null;
    target.tvPersonTip = null;
    target.tvBtnPerson = null;
    target.personList = null;
    target.personListTip = null;
    target.tvPersonName = null;
    target.tvPersonName2 = null;
    target.line = null;
    target.tvPersonPhone = null;
    target.tvPersonPhone2 = null;
    target.tvAlignGaranty = null;
    target.serverGaranty = null;
    target.ticketDetailPei = null;
    target.ticketDetailXian = null;
    target.ticketDetailLian = null;
    target.ticketDetailFapiao = null;
    target.ticketDetailXiangou = null;
    target.relativeLabels = null;
    target.rlNotice = null;
    target.listDeliverselector = null;
    target.ticketDetailNativeprice = null;
    target.ticketDetailSellprice = null;
    target.ticketDetailPriceNeworign = null;
    target.ticketDetailPriceNewvalue = null;
    target.mticketDetailZone = null;
    target.mticketDetailColum = null;
    target.ticketDetailKind = null;
    target.scrollRoot = null;
    target.llRoot = null;
    target.payProtral = null;
    target.ivArrowBottome = null;
    target.ivArrow = null;
    target.tvCount = null;
    target.tvBottomValue = null;
    target.tvBey = null;
    target.rlExpandview = null;
    target.ticketDetailMyBtnEnsure = null;
    target.llBottomview = null;
    target.floatingImageView = null;
    target.frameRoot = null;
    target.ll1 = null;
    target.ll2 = null;
    target.ll3 = null;
    target.selfPickup = null;
    target.tvSelfPickAlert = null;
    target.ticketDetailAddress = null;
    // This is the last field, so after this line the screen holds no view reference set by this
    // binding.
    target.tvInWay = null;
  }
}
