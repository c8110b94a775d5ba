/*
 * Binds the views of an order-detail layout to the fields of a NewOrderPager, and later releases
 * them. The constructor looks up each view by its resource id under a root view. It checks that
 * the view exists and has the expected class, then stores it straight into the matching field on
 * the target. unbind clears the same fields in the same order and drops the target. Binding has to
 * happen after the layout is inflated, and each instance can be unbound only once.
 */
package com.zallavia.client.enteractivity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;
import com.zallavia.client.view.MyScollListView;
import com.zallavia.client.view.ReboundScrollView;
import com.zallavia.client.view.RoundAngleImageView;
import com.zallavia.client.view.RoundProgressBar;

/**
 * As an Unbinder, an instance is kept by whoever created it, and unbind is called when the target
 * should stop referencing these views. The instance keeps the target only from construction until
 * that call.
 */
public class NewOrderPager_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, which sets it to null; that null is how a
   * second unbind is detected.
   */
  private NewOrderPager target;

  /**
   * Uses the window's decor view as the search root, so the target must already have its content
   * view set. Otherwise the first required lookup finds nothing and throws.
   */
  public NewOrderPager_ViewBinding(NewOrderPager target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Assigns 99 fields, one per statement. Each lookup throws IllegalStateException, including the
   * quoted field description, when the id is absent under source or the view is not of the
   * requested class. Fields assigned before a failing lookup keep their new views, and the fields
   * after it are left as they were.
   */
  public NewOrderPager_ViewBinding(NewOrderPager target, View source) {
    this.target = target;

    // source can be any ancestor of the inflated layout; lookups go through findViewById, so if an
    // id appears more than once in the subtree, the first match found is bound.
    target.ensuredeliverBtnBack = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_btn_back, "field 'ensuredeliverBtnBack'", ImageView.class);
    target.ensuredeliverRl = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_rl, "field 'ensuredeliverRl'", RelativeLayout.class);
    target.ensuredeiliverGocancle = Utils.findRequiredViewAsType(source, R.id.ensuredeiliver_gocancle, "field 'ensuredeiliverGocancle'", ImageButton.class);
    target.ensuredeiliverGocomplain = Utils.findRequiredViewAsType(source, R.id.ensuredeiliver_gocomplain, "field 'ensuredeiliverGocomplain'", RelativeLayout.class);
    // Each statement is independent, so their order only decides which missing id is reported
    // first when the layout lacks several.
    target.tvOrderState = Utils.findRequiredViewAsType(source, R.id.tv_order_state, "field 'tvOrderState'", TextView.class);
    target.tvOrderStateInfo = Utils.findRequiredViewAsType(source, R.id.tv_order_state_info, "field 'tvOrderStateInfo'", TextView.class);
    target.tvETicket = Utils.findRequiredViewAsType(source, R.id.tv_e_ticket, "field 'tvETicket'", TextView.class);
    target.ensuredeliverMessage = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_message, "field 'ensuredeliverMessage'", ImageButton.class);
    target.tvEnsuredeliverMessage = Utils.findRequiredViewAsType(source, R.id.tv_ensuredeliver_message, "field 'tvEnsuredeliverMessage'", TextView.class);
    target.ensuerdeliverMessagecount = Utils.findRequiredViewAsType(source, R.id.ensuerdeliver_messagecount, "field 'ensuerdeliverMessagecount'", TextView.class);
    target.ensuredeliverPhone = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_phone, "field 'ensuredeliverPhone'", ImageButton.class);
    target.tvEnsuredeliverPhone = Utils.findRequiredViewAsType(source, R.id.tv_ensuredeliver_phone, "field 'tvEnsuredeliverPhone'", TextView.class);
    // The class argument must match the element declared in the layout for this id. If the layout
    // switches this element to another view type without this argument changing too, binding fails
    // at runtime with a cast error.
    target.ivOrderFace = Utils.findRequiredViewAsType(source, R.id.iv_order_face, "field 'ivOrderFace'", RoundAngleImageView.class);
    // CardView here is the androidx class, so the layout must use that same class for the cast to
    // succeed.
    target.ivOrderFaceCard = Utils.findRequiredViewAsType(source, R.id.iv_order_face_card, "field 'ivOrderFaceCard'", CardView.class);
    target.tvSessionName = Utils.findRequiredViewAsType(source, R.id.tv_session_name, "field 'tvSessionName'", TextView.class);
    target.tvCalenderText = Utils.findRequiredViewAsType(source, R.id.tv_calender_text, "field 'tvCalenderText'", TextView.class);
    target.ensuredeliverVenuePosition = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_venue_position, "field 'ensuredeliverVenuePosition'", TextView.class);
    target.tvWarning = Utils.findRequiredViewAsType(source, R.id.tv_warning, "field 'tvWarning'", TextView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
    // ensuredevierRl and ensuredeliverRl are separate fields bound to separate ids. These are
    // direct field assignments, so each field name must match the target's declaration exactly.
    target.ensuredevierRl = Utils.findRequiredViewAsType(source, R.id.ensuredevier_rl, "field 'ensuredevierRl'", RelativeLayout.class);
    target.tvTicketDetailPriceName = Utils.findRequiredViewAsType(source, R.id.tv_ticket_detail_price_name, "field 'tvTicketDetailPriceName'", TextView.class);
    target.tvMticketDetailSeat = Utils.findRequiredViewAsType(source, R.id.tv_mticket_detail_seat, "field 'tvMticketDetailSeat'", TextView.class);
    target.tvTicketDetailNumber = Utils.findRequiredViewAsType(source, R.id.tv_ticket_detail_number, "field 'tvTicketDetailNumber'", TextView.class);
    target.rlTicketNomalBar = Utils.findRequiredViewAsType(source, R.id.rl_ticket_nomal_bar, "field 'rlTicketNomalBar'", RelativeLayout.class);
    target.tvInWay = Utils.findRequiredViewAsType(source, R.id.tv_in_way, "field 'tvInWay'", TextView.class);
    target.tvInWayEdit = Utils.findRequiredViewAsType(source, R.id.tv_in_way_edit, "field 'tvInWayEdit'", TextView.class);
    // Uses findRequiredView instead of the typed variant, so any View at this id is accepted and
    // only its presence is checked.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.tvContactPerson = Utils.findRequiredViewAsType(source, R.id.tv_contact_person, "field 'tvContactPerson'", TextView.class);
    target.tvContactPersonEdit = Utils.findRequiredViewAsType(source, R.id.tv_contact_person_edit, "field 'tvContactPersonEdit'", TextView.class);
    target.rlInWay = Utils.findRequiredViewAsType(source, R.id.rl_in_way, "field 'rlInWay'", RelativeLayout.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMsg'", TextView.class);
    target.tvSelf = Utils.findRequiredViewAsType(source, R.id.tv_self, "field 'tvSelf'", TextView.class);
    target.tvSelfNamePhone = Utils.findRequiredViewAsType(source, R.id.tv_self_name_phone, "field 'tvSelfNamePhone'", TextView.class);
    target.tvSelfAddress = Utils.findRequiredViewAsType(source, R.id.tv_self_address, "field 'tvSelfAddress'", TextView.class);
    target.rlSelfInfo = Utils.findRequiredViewAsType(source, R.id.rl_self_info, "field 'rlSelfInfo'", RelativeLayout.class);
    // The RecyclerView is only located here; no adapter or layout manager is set, so the target
    // must supply both before it can show items.
    target.recyclerOrderUserList = Utils.findRequiredViewAsType(source, R.id.recycler_order_user_list, "field 'recyclerOrderUserList'", RecyclerView.class);
    target.llOrderUserList = Utils.findRequiredViewAsType(source, R.id.ll_order_user_list, "field 'llOrderUserList'", LinearLayout.class);
    target.tvAlignGaranty = Utils.findRequiredViewAsType(source, R.id.tv_align_garanty, "field 'tvAlignGaranty'", TextView.class);
    target.tvBey = Utils.findRequiredViewAsType(source, R.id.tv_bey, "field 'tvBey'", TextView.class);
    target.serverGaranty = Utils.findRequiredViewAsType(source, R.id.server_garanty, "field 'serverGaranty'", LinearLayout.class);
    target.ticketDetailPei = Utils.findRequiredViewAsType(source, R.id.ticket_detail_pei, "field 'ticketDetailPei'", TextView.class);
    target.ticketDetailXian = Utils.findRequiredViewAsType(source, R.id.ticket_detail_xian, "field 'ticketDetailXian'", TextView.class);
    target.ticketDetailLian = Utils.findRequiredViewAsType(source, R.id.ticket_detail_lian, "field 'ticketDetailLian'", TextView.class);
    target.ticketDetailFapiao = Utils.findRequiredViewAsType(source, R.id.ticket_detail_fapiao, "field 'ticketDetailFapiao'", TextView.class);
    target.ticketDetailXiangou = Utils.findRequiredViewAsType(source, R.id.ticket_detail_xiangou, "field 'ticketDetailXiangou'", TextView.class);
    target.relativeLabels = Utils.findRequiredViewAsType(source, R.id.relative_labels, "field 'relativeLabels'", RelativeLayout.class);
    target.rlNotice = Utils.findRequiredViewAsType(source, R.id.rl_notice, "field 'rlNotice'", RelativeLayout.class);
    // MyScollListView is a project view class checked only by the cast, so the layout element must
    // be that class or a subclass of it.
    target.ensuredeliverMyExpandlistview = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_myExpandlistview, "field 'ensuredeliverMyExpandlistview'", MyScollListView.class);
    target.tvTrackNumber = Utils.findRequiredViewAsType(source, R.id.tv_track_number, "field 'tvTrackNumber'", TextView.class);
    target.tvCreateOrderTime = Utils.findRequiredViewAsType(source, R.id.tv_create_order_time, "field 'tvCreateOrderTime'", TextView.class);
    target.tvCopyBtn = Utils.findRequiredViewAsType(source, R.id.tv_copy_btn, "field 'tvCopyBtn'", TextView.class);
    target.ypTvAlignPost = Utils.findRequiredViewAsType(source, R.id.yp_tv_align_post, "field 'ypTvAlignPost'", TextView.class);
    target.ypDeliverRelay = Utils.findRequiredViewAsType(source, R.id.yp_deliver_relay, "field 'ypDeliverRelay'", RelativeLayout.class);
    target.deliverTitle = Utils.findRequiredViewAsType(source, R.id.deliver_title, "field 'deliverTitle'", TextView.class);
    target.ensuredeliverName = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_name, "field 'ensuredeliverName'", TextView.class);
    target.rightArrow = Utils.findRequiredViewAsType(source, R.id.right_arrow, "field 'rightArrow'", ImageView.class);
    target.ensureInforl = Utils.findRequiredViewAsType(source, R.id.ensure_inforl, "field 'ensureInforl'", RelativeLayout.class);
    target.totalTitle = Utils.findRequiredViewAsType(source, R.id.total_title, "field 'totalTitle'", TextView.class);
    target.ensuredeliverTotal = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_total, "field 'ensuredeliverTotal'", TextView.class);
    target.llLineBelowpay = Utils.findRequiredViewAsType(source, R.id.ll_line_belowpay, "field 'llLineBelowpay'", LinearLayout.class);
    target.serviceFeeTitle = Utils.findRequiredViewAsType(source, R.id.service_fee_title, "field 'serviceFeeTitle'", TextView.class);
    target.serviceFeeTotal = Utils.findRequiredViewAsType(source, R.id.service_fee_total, "field 'serviceFeeTotal'", TextView.class);
    target.rlServicebar = Utils.findRequiredViewAsType(source, R.id.rl_servicebar, "field 'rlServicebar'", RelativeLayout.class);
    target.tvSendWay = Utils.findRequiredViewAsType(source, R.id.tv_send_way, "field 'tvSendWay'", TextView.class);
    target.tvSendWay1 = Utils.findRequiredViewAsType(source, R.id.tv_send_way1, "field 'tvSendWay1'", TextView.class);
    target.rlSendWay = Utils.findRequiredViewAsType(source, R.id.rl_send_way, "field 'rlSendWay'", RelativeLayout.class);
    // Resource ids are matched exactly, including mixed case such as freeTicket, so a renamed
    // layout id breaks this lookup at runtime.
    target.tvFreeTicketTitle = Utils.findRequiredViewAsType(source, R.id.tv_freeTicket_title, "field 'tvFreeTicketTitle'", TextView.class);
    target.tvFreeTicketText = Utils.findRequiredViewAsType(source, R.id.tv_freeTicket_text, "field 'tvFreeTicketText'", TextView.class);
    target.rlFreecard = Utils.findRequiredViewAsType(source, R.id.rl_freecard, "field 'rlFreecard'", RelativeLayout.class);
    target.tvCardTitle = Utils.findRequiredViewAsType(source, R.id.tv_card_title, "field 'tvCardTitle'", TextView.class);
    target.tvCardText = Utils.findRequiredViewAsType(source, R.id.tv_card_text, "field 'tvCardText'", TextView.class);
    target.rlFreeticket = Utils.findRequiredViewAsType(source, R.id.rl_freeticket, "field 'rlFreeticket'", RelativeLayout.class);
    target.tvDiscountTitle = Utils.findRequiredViewAsType(source, R.id.tv_discount_title, "field 'tvDiscountTitle'", TextView.class);
    target.tvDiscountText = Utils.findRequiredViewAsType(source, R.id.tv_discount_text, "field 'tvDiscountText'", TextView.class);
    target.rlDiscountticket = Utils.findRequiredViewAsType(source, R.id.rl_discountticket, "field 'rlDiscountticket'", RelativeLayout.class);
    target.llLineBelowrealpay = Utils.findRequiredViewAsType(source, R.id.ll_line_belowrealpay, "field 'llLineBelowrealpay'", LinearLayout.class);
    target.tvRealpayTitle = Utils.findRequiredViewAsType(source, R.id.tv_realpay_title, "field 'tvRealpayTitle'", TextView.class);
    target.tvRealpayText = Utils.findRequiredViewAsType(source, R.id.tv_realpay_text, "field 'tvRealpayText'", TextView.class);
    target.rlRealpay = Utils.findRequiredViewAsType(source, R.id.rl_realpay, "field 'rlRealpay'", RelativeLayout.class);
    // Bound as a TextView, so the layout must declare a TextView or subclass at line_wide2.
    target.lineWide2 = Utils.findRequiredViewAsType(source, R.id.line_wide2, "field 'lineWide2'", TextView.class);
    target.ensuredeiliverCancleSta = Utils.findRequiredViewAsType(source, R.id.ensuredeiliver_cancle_sta, "field 'ensuredeiliverCancleSta'", TextView.class);
    target.cancleBarLl = Utils.findRequiredViewAsType(source, R.id.cancle_bar_ll, "field 'cancleBarLl'", LinearLayout.class);
    target.ensuredeliverRoot1 = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_root1, "field 'ensuredeliverRoot1'", LinearLayout.class);
    // Custom scroll container; binding stores only the reference and attaches no listeners or
    // scroll handling.
    target.ensuredeliverMysv = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_mysv, "field 'ensuredeliverMysv'", ReboundScrollView.class);
    target.ensuredeliverTime = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_time, "field 'ensuredeliverTime'", TextView.class);
    // RoundProgressBar is likewise only located; any progress value is set by the target after
    // binding.
    target.rpEnsureProcess = Utils.findRequiredViewAsType(source, R.id.rp_ensure_process, "field 'rpEnsureProcess'", RoundProgressBar.class);
    target.ensuredeliverTitle = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_title, "field 'ensuredeliverTitle'", TextView.class);
    target.ensureDeliverTitleBottom = Utils.findRequiredViewAsType(source, R.id.ensure_deliver_title_bottom, "field 'ensureDeliverTitleBottom'", TextView.class);
    // These Buttons get no click listeners here, so any click handling must be wired up by the
    // target itself.
    target.viewETicket = Utils.findRequiredViewAsType(source, R.id.view_e_ticket, "field 'viewETicket'", Button.class);
    target.ensuredeliverGopay = Utils.findRequiredViewAsType(source, R.id.ensuredeliver_gopay, "field 'ensuredeliverGopay'", Button.class);
    target.ensurerlout = Utils.findRequiredViewAsType(source, R.id.ensurerlout, "field 'ensurerlout'", RelativeLayout.class);
    target.ensuredCommitArrow = Utils.findRequiredViewAsType(source, R.id.ensured_commit_arrow, "field 'ensuredCommitArrow'", ImageView.class);
    target.ensuredLayoutExpandbar = Utils.findRequiredViewAsType(source, R.id.ensured_layout_expandbar, "field 'ensuredLayoutExpandbar'", RelativeLayout.class);
    target.tvPostType = Utils.findRequiredViewAsType(source, R.id.tv_post_type, "field 'tvPostType'", TextView.class);
    target.rlContact = Utils.findRequiredViewAsType(source, R.id.rl_contact, "field 'rlContact'", RelativeLayout.class);
    target.tvSelfPickAddress = Utils.findRequiredViewAsType(source, R.id.tv_self_pick_address, "field 'tvSelfPickAddress'", TextView.class);
    target.ivInWayMore = Utils.findRequiredViewAsType(source, R.id.iv_in_way_more, "field 'ivInWayMore'", ImageView.class);
    target.rlWaring = Utils.findRequiredViewAsType(source, R.id.rl_waring, "field 'rlWaring'", RelativeLayout.class);
    // Last lookup. If it throws, all earlier fields are already set, but the constructor never
    // returns an instance, so no Unbinder exists to clear them.
    target.tvCopyAddressBtn = Utils.findRequiredViewAsType(source, R.id.tv_copy_address_btn, "field 'tvCopyAddressBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local so the field can be cleared before the views are released.
    // The local stays usable for the assignments below.
    NewOrderPager target = this.target;
    // A second call finds null here and throws IllegalStateException instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls exactly the fields the constructor set, so the target no longer holds references to
    // the views. Target code that reads these fields afterwards gets null.
    target.ensuredeliverBtnBack = null;
    target.ensuredeliverRl = null;
    target.ensuredeiliverGocancle = null;
    target.ensuredeiliverGocomplain = null;
    target.tvOrderState = null;
    target.tvOrderStateInfo = null;
    target.tvETicket = null;
    target.ensuredeliverMessage = null;
    target.tvEnsuredeliverMessage = null;
    target.ensuerdeliverMessagecount = null;
    target.ensuredeliverPhone = null;
    target.tvEnsuredeliverPhone = null;
    target.ivOrderFace = null;
    target.ivOrderFaceCard = null;
    target.tvSessionName = null;
    target.tvCalenderText = null;
    target.ensuredeliverVenuePosition = null;
    target.tvWarning = null;
    target.ivMore = null;
    target.ensuredevierRl = null;
    target.tvTicketDetailPriceName = null;
    target.tvMticketDetailSeat = null;
    target.tvTicketDetailNumber = null;
    target.rlTicketNomalBar = null;
    target.tvInWay = null;
    target.tvInWayEdit = null;
    target.view = null;
    target.tvContactPerson = null;
    target.tvContactPersonEdit = null;
    target.rlInWay = null;
    target.tvMsg = null;
    target.tvSelf = null;
    target.tvSelfNamePhone = null;
    target.tvSelfAddress = null;
    target.rlSelfInfo = null;
    target.recyclerOrderUserList = null;
    target.llOrderUserList = null;
    target.tvAlignGaranty = null;
    target.tvBey = null;
    target.serverGaranty = null;
    target.ticketDetailPei = null;
    target.ticketDetailXian = null;
    target.ticketDetailLian = null;
    target.ticketDetailFapiao = null;
    target.ticketDetailXiangou = null;
    target.relativeLabels = null;
    target.rlNotice = null;
    target.ensuredeliverMyExpandlistview = null;
    target.tvTrackNumber = null;
    target.tvCreateOrderTime = null;
    target.tvCopyBtn = null;
    target.ypTvAlignPost = null;
    target.ypDeliverRelay = null;
    target.deliverTitle = null;
    target.ensuredeliverName = null;
    target.rightArrow = null;
    target.ensureInforl = null;
    target.totalTitle = null;
    target.ensuredeliverTotal = null;
    target.llLineBelowpay = null;
    target.serviceFeeTitle = null;
    target.serviceFeeTotal = null;
    target.rlServicebar = null;
    target.tvSendWay = null;
    target.tvSendWay1 = null;
    target.rlSendWay = null;
    target.tvFreeTicketTitle = null;
    target.tvFreeTicketText = null;
    target.rlFreecard = null;
    target.tvCardTitle = null;
    target.tvCardText = null;
    target.rlFreeticket = null;
    target.tvDiscountTitle = null;
    target.tvDiscountText = null;
    target.rlDiscountticket = null;
    target.llLineBelowrealpay = null;
    target.tvRealpayTitle = null;
    target.tvRealpayText = null;
    target.rlRealpay = null;
    target.lineWide2 = null;
    target.ensuredeiliverCancleSta = null;
    target.cancleBarLl = null;
    target.ensuredeliverRoot1 = null;
    target.ensuredeliverMysv = null;
    target.ensuredeliverTime = null;
    target.rpEnsureProcess = null;
    target.ensuredeliverTitle = null;
    target.ensureDeliverTitleBottom = null;
    target.viewETicket = null;
    target.ensuredeliverGopay = null;
    target.ensurerlout = null;
    target.ensuredCommitArrow = null;
    target.ensuredLayoutExpandbar = null;
    target.tvPostType = null;
    target.rlContact = null;
    target.tvSelfPickAddress = null;
    target.ivInWayMore = null;
    target.rlWaring = null;
    // After this, the binder holds nothing and the target holds no bound views; binding again
    // takes a new instance.
    target.tvCopyAddressBtn = null;
  }
}
