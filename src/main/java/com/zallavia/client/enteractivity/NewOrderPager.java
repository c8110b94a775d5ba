/*
 * Shows one ticket order in detail for either the buyer or the seller, and runs the actions on it:
 * shipping, handing tickets over by pickup code, confirming receipt, refunding, cancelling,
 * complaining and contacting the other party. onCreate reads the intent extras, fills the date
 * header and cover image, then posts the order-detail request. Its reply goes to parseTicketOrder,
 * which copies the order into string fields and, when statusStr is set, passes to
 * updateStatusActions if the stored ViewPagerName is PersonalPager or BuyTicketPager and to
 * updateStatusView otherwise. The main button, dialogs and popups read those same fields, many of
 * which stay null until that reply has been parsed, and each API request goes through
 * AccountService.requestWithTokenRetry with its results applied to the views in place. The
 * activity also answers RongIM for the chat partners' names and portraits, from a list filled
 * while parsing, and for location picking.
 */
package com.zallavia.client.enteractivity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.dailog.CodeDialog;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.dailog.TipsDialog;
import com.zallavia.client.filter.FilterFlags;
import com.zallavia.client.fragment.NoticeFragment;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.model.Friend;
import com.zallavia.client.model.SellTicketModel;
import com.zallavia.client.model.TicketOrder;
import com.zallavia.client.model.UserInfoDB;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.processactivity.AMAPLocationActivity;
import com.zallavia.client.processactivity.ComplaintClass;
import com.zallavia.client.processactivity.DepositPage;
import com.zallavia.client.processactivity.SellTicketOnCommit;
import com.zallavia.client.processactivity.URLPager;
import com.zallavia.client.push.PushClientProvider;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.resetactivity.UserResetAddress;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.GroupCache;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.utils.PermissionUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.ActionPopup;
import com.zallavia.client.view.DeliverToastDialog;
import com.zallavia.client.view.IconLabel;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.MyEditText;
import com.zallavia.client.view.MyScollListView;
import com.zallavia.client.view.ReboundScrollView;
import com.zallavia.client.view.RoundAngleImageView;
import com.zallavia.client.view.RoundProgressBar;
import com.zallavia.client.view.TitlePopupWindow;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity for one order. It is registered in readIntentExtras as RongIM's user-info provider and
 * location provider, and it receives EasyPermissions callbacks for the call permission. Its state
 * lives in the many string fields below: most come from the intent or from parseTicketOrder, and
 * the click handlers read them later without fetching anything again.
 */
public class NewOrderPager extends BaseBackActvity implements RongIM.LocationProvider, RongIM.UserInfoProvider, EasyPermissions.PermissionCallbacks {

    /**
     * Request code matched in onActivityResult. A result carrying it writes the returned "result"
     * extra into the tracking-number field of inputDialog.
     */
    private static final int SCAN_REQUEST_CODE = 0;

    /**
     * Views that ButterKnife.bind fills from R.layout.new_order_pager in onCreate. They are null
     * before that call, so nothing that touches them may run earlier than onCreate's bind step.
     */
    @BindView(R.id.cancle_bar_ll)
    LinearLayout cancleBarLl;
    @BindView(R.id.deliver_title)
    TextView deliverTitle;
    @BindView(R.id.ensuerdeliver_messagecount)
    TextView ensuerdeliverMessagecount;
    @BindView(R.id.ensure_deliver_title_bottom)
    TextView ensureDeliverTitleBottom;
    @BindView(R.id.ensure_inforl)
    RelativeLayout ensureInforl;
    @BindView(R.id.ensured_commit_arrow)
    ImageView ensuredCommitArrow;
    @BindView(R.id.ensured_layout_expandbar)
    RelativeLayout ensuredLayoutExpandbar;
    @BindView(R.id.ensuredeiliver_cancle_sta)
    TextView ensuredeiliverCancleSta;
    @BindView(R.id.ensuredeiliver_gocancle)
    ImageButton ensuredeiliverGocancle;
    @BindView(R.id.ensuredeiliver_gocomplain)
    RelativeLayout ensuredeiliverGocomplain;
    @BindView(R.id.ensuredeliver_btn_back)
    ImageView ensuredeliverBtnBack;
    @BindView(R.id.ensuredeliver_gopay)
    Button ensuredeliverGopay;
    @BindView(R.id.ensuredeliver_message)
    ImageButton ensuredeliverMessage;
    @BindView(R.id.ensuredeliver_myExpandlistview)
    MyScollListView ensuredeliverMyExpandlistview;
    @BindView(R.id.ensuredeliver_mysv)
    ReboundScrollView ensuredeliverMysv;
    @BindView(R.id.ensuredeliver_name)
    TextView ensuredeliverName;
    @BindView(R.id.ensuredeliver_phone)
    ImageButton ensuredeliverPhone;
    @BindView(R.id.ensuredeliver_rl)
    RelativeLayout ensuredeliverRl;
    @BindView(R.id.ensuredeliver_root1)
    LinearLayout ensuredeliverRoot1;
    @BindView(R.id.ensuredeliver_time)
    TextView ensuredeliverTime;
    @BindView(R.id.ensuredeliver_title)
    TextView ensuredeliverTitle;
    @BindView(R.id.ensuredeliver_total)
    TextView ensuredeliverTotal;
    @BindView(R.id.ensuredeliver_venue_position)
    TextView ensuredeliverVenuePosition;
    @BindView(R.id.ensuredevier_rl)
    RelativeLayout ensuredevierRl;
    @BindView(R.id.ensurerlout)
    RelativeLayout ensurerlout;
    @BindView(R.id.iv_in_way_more)
    ImageView ivInWayMore;
    @BindView(R.id.iv_more)
    ImageView ivMore;
    @BindView(R.id.iv_order_face)
    RoundAngleImageView ivOrderFace;
    @BindView(R.id.iv_order_face_card)
    CardView ivOrderFaceCard;
    @BindView(R.id.ll_line_belowpay)
    LinearLayout llLineBelowpay;
    @BindView(R.id.ll_line_belowrealpay)
    LinearLayout llLineBelowrealpay;
    @BindView(R.id.ll_order_user_list)
    LinearLayout llOrderUserList;
    @BindView(R.id.line_wide2)
    TextView lineWide2;
    @BindView(R.id.recycler_order_user_list)
    RecyclerView recyclerOrderUserList;
    @BindView(R.id.relative_labels)
    RelativeLayout relativeLabels;
    @BindView(R.id.right_arrow)
    ImageView rightArrow;
    @BindView(R.id.rl_contact)
    RelativeLayout rlContact;
    @BindView(R.id.rl_discountticket)
    RelativeLayout rlDiscountticket;
    @BindView(R.id.rl_freecard)
    RelativeLayout rlFreecard;
    @BindView(R.id.rl_freeticket)
    RelativeLayout rlFreeticket;
    @BindView(R.id.rl_in_way)
    RelativeLayout rlInWay;
    @BindView(R.id.rl_notice)
    RelativeLayout rlNotice;
    @BindView(R.id.rl_realpay)
    RelativeLayout rlRealpay;
    @BindView(R.id.rl_self_info)
    RelativeLayout rlSelfInfo;
    @BindView(R.id.rl_send_way)
    RelativeLayout rlSendWay;
    @BindView(R.id.rl_servicebar)
    RelativeLayout rlServicebar;
    @BindView(R.id.rl_ticket_nomal_bar)
    RelativeLayout rlTicketNomalBar;
    @BindView(R.id.rl_waring)
    RelativeLayout rlWaring;
    @BindView(R.id.rp_ensure_process)
    RoundProgressBar rpEnsureProcess;
    @BindView(R.id.server_garanty)
    LinearLayout serverGaranty;
    @BindView(R.id.service_fee_title)
    TextView serviceFeeTitle;
    @BindView(R.id.service_fee_total)
    TextView serviceFeeTotal;
    @BindView(R.id.ticket_detail_fapiao)
    TextView ticketDetailFapiao;
    @BindView(R.id.ticket_detail_lian)
    TextView ticketDetailLian;
    @BindView(R.id.ticket_detail_pei)
    TextView ticketDetailPei;
    @BindView(R.id.ticket_detail_xian)
    TextView ticketDetailXian;
    @BindView(R.id.ticket_detail_xiangou)
    TextView ticketDetailXiangou;
    @BindView(R.id.total_title)
    TextView totalTitle;
    @BindView(R.id.tv_align_garanty)
    TextView tvAlignGaranty;
    @BindView(R.id.tv_bey)
    TextView tvBey;
    @BindView(R.id.tv_calender_text)
    TextView tvCalenderText;
    @BindView(R.id.tv_card_text)
    TextView tvCardText;
    @BindView(R.id.tv_card_title)
    TextView tvCardTitle;
    @BindView(R.id.tv_contact_person)
    TextView tvContactPerson;
    @BindView(R.id.tv_contact_person_edit)
    TextView tvContactPersonEdit;
    @BindView(R.id.tv_copy_address_btn)
    TextView tvCopyAddressBtn;
    @BindView(R.id.tv_copy_btn)
    TextView tvCopyBtn;
    @BindView(R.id.tv_create_order_time)
    TextView tvCreateOrderTime;
    @BindView(R.id.tv_discount_text)
    TextView tvDiscountText;
    @BindView(R.id.tv_discount_title)
    TextView tvDiscountTitle;
    @BindView(R.id.tv_e_ticket)
    TextView tvETicket;
    @BindView(R.id.tv_ensuredeliver_message)
    TextView tvEnsuredeliverMessage;
    @BindView(R.id.tv_ensuredeliver_phone)
    TextView tvEnsuredeliverPhone;
    @BindView(R.id.tv_freeTicket_text)
    TextView tvFreeTicketText;
    @BindView(R.id.tv_freeTicket_title)
    TextView tvFreeTicketTitle;
    @BindView(R.id.tv_in_way)
    TextView tvInWay;
    @BindView(R.id.tv_in_way_edit)
    TextView tvInWayEdit;
    @BindView(R.id.tv_msg)
    TextView tvMsg;
    @BindView(R.id.tv_mticket_detail_seat)
    TextView tvMticketDetailSeat;
    @BindView(R.id.tv_order_state)
    TextView tvOrderState;
    @BindView(R.id.tv_order_state_info)
    TextView tvOrderStateInfo;
    @BindView(R.id.tv_post_type)
    TextView tvPostType;
    @BindView(R.id.tv_realpay_text)
    TextView tvRealpayText;
    @BindView(R.id.tv_realpay_title)
    TextView tvRealpayTitle;
    @BindView(R.id.tv_self)
    TextView tvSelf;
    @BindView(R.id.tv_self_address)
    TextView tvSelfAddress;
    @BindView(R.id.tv_self_name_phone)
    TextView tvSelfNamePhone;
    @BindView(R.id.tv_self_pick_address)
    TextView tvSelfPickAddress;
    @BindView(R.id.tv_send_way)
    TextView tvSendWay;
    @BindView(R.id.tv_send_way1)
    TextView tvSendWay1;
    @BindView(R.id.tv_session_name)
    TextView tvSessionName;
    @BindView(R.id.tv_ticket_detail_number)
    TextView tvTicketDetailNumber;
    @BindView(R.id.tv_ticket_detail_price_name)
    TextView tvTicketDetailPriceName;
    @BindView(R.id.tv_track_number)
    TextView tvTrackNumber;
    @BindView(R.id.tv_warning)
    TextView tvWarning;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.view_e_ticket)
    Button viewETicket;
    @BindView(R.id.yp_deliver_relay)
    RelativeLayout ypDeliverRelay;
    @BindView(R.id.yp_tv_align_post)
    TextView ypTvAlignPost;
    /**
     * Text from the order's cancel_note. It is shown as the state line of a cancelled order: in
     * the title on the seller side and in the info line on the buyer side.
     */
    private String cancelNote;
    private String sessionTitle;
    private String venueName;
    /**
     * Builder of the shipping or code dialog. It is kept in a field so the TextWatchers and
     * onActivityResult can reach the dialog after showDeliverDialog has returned. It is null until
     * showDeliverDialog runs for the first time.
     */
    private DeliverToastDialog.DeliverDialogBuilder inputDialog;
    /**
     * Seven order values in a fixed order, rebuilt by updateAmounts on each parse: unit price,
     * price, seat text, quantity, delivery type, ticket note and compensation text.
     */
    private ArrayList<String> childNames;
    private String totalPriceValue;
    private TicketOrder ticketOrder;
    private SellTicketModel sellTicketModel;
    private ApiInfo apiInfo = ApiInfo.getInstance();
    private String deliveredFlag;
    private String addressModifiedCount;
    private String orderState;
    private String paidFlag;
    private String postUserId;
    /**
     * Tracking number typed into the shipping dialog, copied there by the number TextWatcher.
     * Nothing in this class resets it, so it keeps its value after the dialog closes.
     */
    private String trackingInput = "";
    /**
     * Chat participants that getUserInfo searches. The list is created in readIntentExtras before
     * the activity registers as RongIM's provider, and each parse of an order appends the seller
     * and the buyer again.
     */
    private List<Friend> friends;
    private String latitude;
    private String longitude;
    private String eventId;
    private String sessionId;
    private String pagerName;
    /**
     * True when the page was opened from a chat. bindClickListeners then makes the message buttons
     * close this page instead of starting a new conversation.
     */
    private boolean launchFromChat;
    private String orderId;
    private String statusStr;
    private String startTime;
    private String seatInfo;
    private String quantity;
    private String price;
    private String ticketNote;
    private String deliveryType;
    private String contactPerson;
    private String pickupAddress;
    private String contactMobile;
    private String receivingCode;
    private String expressCompany;
    private String trackingNumber;
    private String address;
    private String receivingCodeErrorCount;
    /**
     * Tag flags obtained from FilterFlags.getInstance(). updateTicketTags and loadTicketDeliver
     * only set flags to true and never clear them; showNoticeFragment hands this object to
     * NoticeFragment.
     */
    private FilterFlags ticketTags;
    private RelativeLayout footerLayout;
    private String priceName;
    private String sessionCanceled;
    private String payAmount;
    private String depositAmount;
    private String deliveryExpired;
    private String cardAmount;
    private String couponAmount;
    private String refundFee;
    private String serviceFee;
    private String unitPrice;
    private TextView footerTicketIdView;
    private String totalSettle;
    private String compensate;
    private String discountName;
    private String discountAmount;
    private String quantityLabel;
    private String createdAt;

    /**
     * Thread of the payment countdown started by startCountdown. It is interrupted before a new
     * one starts and again in onDestroy.
     */
    private Thread countdownThread;
    /**
     * Created on the first notice click with the flags passed then, and shown again on later
     * clicks.
     */
    private NoticeFragment noticeFragment;
    /**
     * Note sent with a cancel request. setCancelNote sets it only when the deposit is paid out
     * ("1"), so it otherwise keeps its earlier value, which is null at first.
     */
    private String cancelMessage;
    private ActionPopup complaintPopup;
    private ActionPopup cancelPopup;
    private String totalPrice;
    private String fromSource;
    private String completedAt;
    private String userAccount;
    /**
     * Compensation text for childNames. It stays "" when the order has no compensate value,
     * becomes "无赔付" for "0.00", and otherwise holds the formatted amount.
     */
    private String compensateText = "";
    private String orderStatus;
    private String priceNameLower;
    private String orderNumber;
    private String serverTime;
    private AlertDialog cancelDialog;
    /**
     * Text typed into the company field of the deliver dialog. In the code-verification form the
     * same watcher fills it, so it then holds the pickup code that requestCodeVerify sends as
     * "code".
     */
    private String expressInput = "";
    /**
     * Footer inflated in bindHeaderViews. bindFooter fills its name, phone, address, ticket-id and
     * time fields, and updateStatusView and updateStatusActions remove it from the expandable list
     * for cancelled orders.
     */
    private View footView;
    private String contactName;
    private String contactPhone;
    /**
     * Unread message count per sender user id, stored as a string. loadUnreadCounts fills it, and
     * parseTicketOrder and onRestart read it for the message badge.
     */
    private HashMap<String, String> unreadCounts = new HashMap<>();
    private String viewPagerName;
    /**
     * Progress dialog for a cancel request. It is created once and reused, so repeated cancel
     * attempts show the same dialog.
     */
    LoadingDialog cancelingDialog;

    /**
     * Set-up order matters: views are bound first; the intent extras come next because
     * bindHeaderViews needs startTime and eventId and bindClickListeners needs launchFromChat;
     * footView is inflated before the detail request goes out because its asynchronous reply fills
     * the footer through bindFooter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_order_pager);
        ButterKnife.bind(this);
        ticketTags = FilterFlags.getInstance();
        // Push start-up is reported only once the user has accepted the privacy terms stored in
        // PrivacyPrefs.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        // Stored name of the list page the user came from. An equal to "SellTicketPager" selects
        // the seller side in parseTicketOrder, bindFooter and handleActionClick; it must not be
        // null, since .equals is called on it.
        viewPagerName = PrefsHelper.getString2(this, "ViewPagerName");
        readIntentExtras();
        bindHeaderViews();
        loadOrderDetail();
        bindClickListeners();
    }

    private LoadingDialog loadingDialog;
    /**
     * Shows a loading dialog that is closed once the request finishes, whatever the reply.
     */
    public void loadOrderDetail() {
        // The same dialog is dismissed in both callbacks, so a load that fails or returns nothing
        // still clears it, while a reply that parses to an order fills the page.
        loadingDialog = new LoadingDialog(this, "正在加载...");
        loadingDialog.show();
        String time = SignUtil.currentTimestamp();
        // The constructor gets order_id and a fresh timestamp, and addParams adds the user id, the
        // stored token and order_id again. getParams turns this into the xUtils parameters that
        // requestWithTokenRetry posts to the detail endpoint.
        RequestParams params = new RequestParams(new String[]{"order_id", orderId, "timestamp", time});
        params.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "token",
                PrefsHelper.getToken(this), "order_id", orderId});
        com.lidroid.xutils.http.RequestParams postLogin = params.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, postLogin,
                apiInfo.getGETTICKETNODELIVER(),
                t -> {
                    String msg = (String) t.result;
                    Log.d("MSG", "MyTicketInfo" + msg);
                    // A null body skips parsing, leaving the page as laid out, but still reaches
                    // the dismiss below.
                    if (msg != null) {
                        parseTicketOrder(msg);
                    }
                    loadingDialog.dismiss();
                }, (String t) -> {
                    loadingDialog.dismiss();
                    DialogUtils.showShortToast(NewOrderPager.this, "加载失败，请重试");
                }, this);
    }

    private void parseTicketOrder(String msg) {
        // Only a reply that contains an order object changes anything. Without one, every field
        // and view keeps its earlier state, including the hidden root layout.
        ticketOrder = (TicketOrder) JsonUtil.parseJsonTyped(msg, TicketOrder.class);
        if (ticketOrder.order != null) {
            orderState = ticketOrder.order.getStatus();
            deliveredFlag = ticketOrder.order.getDelivered();
            paidFlag = ticketOrder.order.getPaid();
            addressModifiedCount = ticketOrder.order.getAddress_modified_count();
            discountName = ticketOrder.order.getDiscount_name();
            discountAmount = ticketOrder.order.getDiscount_amount();
            totalPrice = ticketOrder.order.getTotal_price();
            fromSource = ticketOrder.order.getFrom();
            sessionCanceled = ticketOrder.order.getSession_canceled();
            completedAt = ticketOrder.order.getCompleted_at();
            payAmount = ticketOrder.order.getPay_amount();
            compensate = ticketOrder.order.getCompensate();
            depositAmount = ticketOrder.order.getDeposit_amount();
            deliveryExpired = ticketOrder.order.getDelivery_expired();
            refundFee = ticketOrder.order.getRefund_fee();
            serviceFee = ticketOrder.order.getService_fee();
            cardAmount = ticketOrder.order.getCard_amount();
            couponAmount = ticketOrder.order.getCoupon_amount();
            priceName = ticketOrder.order.price_name;
            unitPrice = ticketOrder.order.unit_price;
            totalSettle = ticketOrder.order.getTotal_settle();
            totalPriceValue = ticketOrder.order.total_price;
            String sectionString = ticketOrder.order.getSection();
            String rowString = ticketOrder.order.getRow();
            // Provisional seat text, replaced a few lines below by the labelled form.
            seatInfo = sectionString + rowString;
            postUserId = ticketOrder.order.getUser_id();
            Log.d("MSG", "buyer_idString" + postUserId);
            // postUserId from the intent is replaced by the counterpart: on the seller page this
            // is the buyer (user_id), otherwise the seller (seller_user_id). Chat, unread badge
            // and the message button all use this id.
            if (viewPagerName.equals("SellTicketPager")) {
                postUserId = ticketOrder.order.getUser_id();
                Log.d("MSG", "buyer_idString SELLTICKET" + postUserId);
            } else {
                postUserId = ticketOrder.order.getSeller_user_id();
                Log.d("MSG", "buyer_idString" + postUserId);
            }

            //根据未读消息数设置提示显示
            String count = unreadCounts.get(postUserId);
            // A counterpart with no conversation leaves the badge as it is. A count of "0" hides
            // it, and any other count is shown as given.
            if (count != null) {
                if (count.equals("0")) {
                    ensuerdeliverMessagecount.setVisibility(View.INVISIBLE);
                } else {
                    ensuerdeliverMessagecount.setText(count);
                    ensuerdeliverMessagecount.setVisibility(View.VISIBLE);
                }
            }

            String section = ticketOrder.order.getSection();
            String row = ticketOrder.order.getRow();
            String seats = ticketOrder.order.getSeat();
            // Seat text from section and row: section "A区" with row "5" gives "A区5排", section
            // alone gives "A区", row alone gives "5排", and neither gives "择优选座", which also keeps
            // the seat numbers below from being appended.
            if (!TextUtils.isEmpty(section) && !TextUtils.isEmpty(row)) {
                seatInfo = section + row + "排";
            } else if (!TextUtils.isEmpty(section)) {
                seatInfo = section;
            } else if (!TextUtils.isEmpty(row)) {
                seatInfo = row + "排";
            } else {
                seatInfo = "择优选座";
            }
            ticketNote = ticketOrder.order.getTicket_note();
            quantity = ticketOrder.order.getQuantity();
            // Label built as quantity followed by a fixed "x50元", so a quantity of 3 gives
            // "3x50元".
            quantityLabel = quantity + "x50元";
            cancelNote = ticketOrder.order.getCancel_note();
            orderStatus = ticketOrder.order.getStatus();
            deliveryType = ticketOrder.order.delivery;
            contactPerson = ticketOrder.order.getContact();
            pickupAddress = ticketOrder.order.getPickup_address();
            contactMobile = ticketOrder.order.getMobile();
            receivingCode = ticketOrder.order.getReceiving_code();
            expressCompany = ticketOrder.order.getExpress();
            trackingNumber = ticketOrder.order.getTracking_number();
            receivingCodeErrorCount = ticketOrder.order.getReceiving_code_error_count();
            String total = "";
            String mseat = seats;
            // Seat numbers: a single "12" becomes "12号", a list of up to six such as "3,4" becomes
            // "3,4号", and more than six such as "1,2,3,4,5,6,7" is shortened to first-last,
            // "1-7号".
            if (!TextUtils.isEmpty(mseat)) {
                if (mseat.contains(",")) {
                    String[] s = seats.split(",");
                    int len = s.length;
                    if (len > 6) {
                        mseat = s[0] + "-" + s[len - 1] + "号";
                    } else {
                        mseat = seats + "号";
                    }
                } else {
                    mseat = mseat + "号";
                }
                total += mseat;
            }
            if (!seatInfo.equals("择优选座")) {
                seatInfo = seatInfo + total;
            }
            // Contact name and phone belong to the counterpart, and the title tells the user which
            // role that is: "买家" on the seller page, "卖家" otherwise.
            if (viewPagerName.equals("SellTicketPager")) {
                contactPhone = ticketOrder.order.getUser_mobile();
                contactName = ticketOrder.order.getUser_name();
                ensuredeliverTitle.setText("买家");
            } else {
                contactName = ticketOrder.order.getSeller_user_name();
                contactPhone = ticketOrder.order.getSeller_mobile();
                ensuredeliverTitle.setText("卖家");
            }
            price = ticketOrder.order.getPrice();
            priceNameLower = ticketOrder.order.getPrice_name();
            address = ticketOrder.order.getAddress();
            orderNumber = ticketOrder.order.getOrder_number();
            createdAt = ticketOrder.order.getCreated_at();
            serverTime = ticketOrder.getServer_time();
            // The cancel button is made visible here; the status methods called later hide it
            // again for each state that does not allow cancelling.
            if (ensuredeiliverGocancle != null) {
                ensuredeiliverGocancle.setVisibility(View.VISIBLE);
            }
            // Only when a counterpart name exists: the message label is set for that role, and a
            // signed portrait URL is built for each party from user_id, platform=2, a timestamp
            // and a signature over user_id and timestamp. Both parties are then registered, so
            // getUserInfo can answer for either id.
            if (contactName != null) {
                if (viewPagerName.equals("SellTicketPager")) {
                    contactPhone = ticketOrder.order.getUser_mobile();
                    contactName = ticketOrder.order.getUser_name();
                    tvEnsuredeliverMessage.setText("联系买家");

                } else {
                    contactName = ticketOrder.order.getSeller_user_name();
                    contactPhone = ticketOrder.order.getSeller_mobile();
                    tvEnsuredeliverMessage.setText("联系卖家");

                }
                String time = SignUtil.currentTimestamp();
                String signString = SignUtils.encode(SignUtil.sign(new String[]{"user_id", ticketOrder.order.getUser_id(), "timestamp", time}));
                String uidString1 = ticketOrder.order.getUser_id();
                String newString = "http://api.tickets.example" + apiInfo.getRONGIMAGE() + "?user_id=" + uidString1 + "&platform=2&sign=" + signString + "&timestamp=" + time;

                String time2 = SignUtil.currentTimestamp();
                String signString2 = SignUtils.encode(SignUtil.sign(new String[]{"user_id", ticketOrder.order.getSeller_user_id(), "timestamp", time2}));
                String uidString2 = ticketOrder.order.getSeller_user_id();
                String newString2 = "http://api.tickets.example" + apiInfo.getRONGIMAGE() + "?user_id=" + uidString2 + "&platform=2&sign=" + signString2 + "&timestamp=" + time2;
                // Both branches register the seller first and then the buyer, so either side of
                // the chat can resolve both ids.
                if (viewPagerName.equals("SellTicketPager")) {
                    addSellerFriend(newString2);
                    addBuyerFriend(newString);
                } else {
                    addSellerFriend(newString2);
                    addBuyerFriend(newString);
                }

            }

            // Titles longer than 34 characters keep their first 34 and end in "...", so a
            // 40-character title shows as 37 characters. sessionTitle comes from the intent and
            // must not be null.
            if (sessionTitle.length() > 34) {
                StringBuilder sb = new StringBuilder(sessionTitle);
                tvSessionName.setText(sb.replace(34, sessionTitle.length(), "..."));
            } else {
                tvSessionName.setText(sessionTitle);
            }
            ensuredeliverVenuePosition.setText(venueName);
            // The footer is filled only when the delivery type is known. Both branches show
            // total_price, which must parse as a float; the buyer branch below overwrites this
            // value with the total without the service fee.
            if (deliveryType != null) {
                bindFooter(deliveryType);
                if (deliveryType.equals("1")) {
                    ensuredeliverTotal.setText(String.format("¥%s", CommonHelper.formatFloatValue(Float.parseFloat(totalPriceValue))));
                } else {
                    ensuredeliverTotal.setText(String.format("¥%s", CommonHelper.formatFloatValue(Float.parseFloat(totalPriceValue))));
                }
            }

            // Runs only when the intent carried a status text. The stored page name is read again
            // here: PersonalPager and BuyTicketPager give the buyer view with its discounts and
            // actual payment, and any other page gives the seller view with the service fee and
            // income.
            if (statusStr != null) {
                if (PrefsHelper.getString2(NewOrderPager.this, "ViewPagerName").equals("PersonalPager") || PrefsHelper.getString2(NewOrderPager.this, "ViewPagerName").equals("BuyTicketPager")) {
                    rlRealpay.setVisibility(View.VISIBLE);
                    // A coupon amount of exactly "0.00" writes "¥0.00" but leaves its row hidden.
                    // Any other non-empty value shows the row as a deduction, such as "-¥30". The
                    // card amount follows the same rule for its own row.
                    if (!TextUtils.isEmpty(couponAmount)) {
                        if (couponAmount.equals("0.00")) {
                            tvFreeTicketText.setText(String.format("¥%s", couponAmount));
                        } else {
                            rlFreecard.setVisibility(View.VISIBLE);
                            tvFreeTicketText.setText(String.format("-¥%s", CommonHelper.formatDecimalString(couponAmount)));
                        }
                    }
                    if (!TextUtils.isEmpty(cardAmount)) {
                        if (cardAmount.equals("0.00")) {
                            tvCardText.setText(String.format("¥%s", cardAmount));
                        } else {
                            rlFreeticket.setVisibility(View.VISIBLE);
                            tvCardText.setText(String.format("-¥%s", CommonHelper.formatDecimalString(cardAmount)));
                        }
                    }
                    if (!TextUtils.isEmpty(payAmount)) {
                        tvRealpayText.setText(String.format("¥%s", CommonHelper.formatDecimalString(payAmount)));
                    }
                    if (!TextUtils.isEmpty(discountName)) {
                        tvDiscountTitle.setText(discountName);
                    }
                    if (!TextUtils.isEmpty(discountAmount)) {
                        if (!discountAmount.equals("0.00")) {
                            rlDiscountticket.setVisibility(View.VISIBLE);
                            tvDiscountText.setText(String.format("-¥%s", CommonHelper.formatDecimalString(discountAmount)));
                        }
                    }
                    // Unlike the coupon, card and discount rows, the service-fee row is shown for
                    // any non-empty value, including "0.00".
                    if (!TextUtils.isEmpty(serviceFee)) {
                        rlServicebar.setVisibility(View.VISIBLE);
                        serviceFeeTotal.setText(String.format("+¥%s", CommonHelper.formatDecimalString(serviceFee)));
                    }
                    // The buyer-side status method runs before the totals below, so the amounts
                    // are written whatever that method returns early for.
                    updateStatusActions(statusStr);
                    tvRealpayTitle.setText("实付款");
                    // The ticket total shown to the buyer excludes the service fee: a total_price
                    // of 380 and a service_fee of 20 show 360. total_price must parse as a float.
                    // An empty service_fee counts as 0.
                    String settlePrice = CommonHelper.subtractFloatToString(Float.parseFloat(totalPriceValue), TextUtils.isEmpty(serviceFee) ? 0f : Float.parseFloat(serviceFee));
                    ensuredeliverTotal.setText(String.format("¥%s", CommonHelper.formatFloatValue(Float.parseFloat(settlePrice))));
                } else {
                    // Seller income: the service fee is derived as total_price minus total_settle.
                    // With a total of 380 and a settlement of 361 the income shows "¥361" and the
                    // fee "-¥19"; a settlement equal to or above the total shows the fee as "¥0".
                    // Both values must parse, and the block is skipped when refund_fee is empty.
                    if (!TextUtils.isEmpty(refundFee)) {
                        Double totalDouble = Double.parseDouble(totalPriceValue);
                        Double settleDouble = Double.parseDouble(totalSettle);
                        Double serviceFeeTotal = totalDouble - settleDouble;
                        tvRealpayText.setText(String.format("¥%s", CommonHelper.formatDouble(settleDouble)));
                        if (serviceFeeTotal <= 0) {
                            tvFreeTicketText.setText("¥0");
                        } else {
                            tvFreeTicketText.setText(String.format("-¥%s", CommonHelper.formatDecimal(serviceFeeTotal)));
                        }
                    }
                    // The coupon row is reused on the seller side and retitled "服务费", and the
                    // actual-payment row is retitled "实际收益".
                    llLineBelowpay.setVisibility(View.GONE);
                    rlFreecard.setVisibility(View.VISIBLE);
                    tvFreeTicketTitle.setText("服务费");
                    rlRealpay.setVisibility(View.VISIBLE);
                    tvRealpayTitle.setText("实际收益");
                    updateStatusView(statusStr);
                }
            }
            // Fills the ticket detail rows from the fields just set; it also starts the request
            // for the ticket's delivery flags through updateTicketTags.
            updateAmounts();
            AnimationSet set = new AnimationSet(NewOrderPager.this, null);
            Animation anim = AnimationUtils.loadAnimation(NewOrderPager.this, R.anim.push_right_in);
            set.addAnimation(anim);
            // The root layout becomes visible only once the fields are filled, so the empty
            // template is not shown while loading.
            ensuredeliverRoot1.setVisibility(View.VISIBLE);
            set.startNow();
            List<TicketOrder.TicketGet.OrderCustomersBean> order_customers = ticketOrder.order.getOrder_customers();
            // The passenger list appears only when the order has at least one customer entry.
            if (order_customers != null && order_customers.size() > 0) {
                showOrderCustomers(order_customers);
            }

        }
    }


    /**
     * Sets a new layout manager and a new adapter on each call, so a reload replaces the whole
     * list.
     */
    private void showOrderCustomers(List<TicketOrder.TicketGet.OrderCustomersBean> order_customers) {

        llOrderUserList.setVisibility(View.VISIBLE);
        recyclerOrderUserList.setLayoutManager(new LinearLayoutManager(this));
        recyclerOrderUserList.setAdapter(new MyUserAdapter(order_customers));

    }

    /**
     * Adapter for the order's passengers, one row per customer with name and masked ID number. It
     * reads the list it was given and does not copy it.
     */
    class MyUserAdapter extends RecyclerView.Adapter<MyUserAdapter.MyUserHolder> {

        private List<TicketOrder.TicketGet.OrderCustomersBean> customers;

        MyUserAdapter(List<TicketOrder.TicketGet.OrderCustomersBean> customers) {
            this.customers = customers;
        }

        @Override
        public MyUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyUserHolder(LayoutInflater.from(NewOrderPager.this).inflate(R.layout.new_order_users, parent, false));
        }

        @Override
        public void onBindViewHolder(MyUserHolder holder, int position) {
            holder.detailUserName.setText(customers.get(position).getCustomer_name());
            String customer_builderid = customers.get(position).getCustomer_card();
            // Masks the ID number, keeping the first 3 characters and everything from index 14 on.
            // For an 18-character number that keeps the last 4: "123456789012345678" becomes
            // "123***********5678". A value shorter than 14 characters keeps at most its first 3
            // characters, followed by the mask.
            String customer_idcardInitial = customer_builderid.length() >= 14
                    ? customer_builderid.substring(0, 3) + "***********" + customer_builderid.substring(14)
                    : customer_builderid.substring(0, Math.min(3, customer_builderid.length())) + "***********";//只显示证件号前三位和后四位

            holder.detailUserId.setText(customer_idcardInitial);
            // Each bind sets a new listener that reveals this row's full number. A recycled row
            // gets the masked text and a fresh listener for its new position, so a revealed number
            // does not carry over to another passenger.
            holder.detail_user_idSee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    holder.detailUserId.setText(customer_builderid);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
            return customers != null ? customers.size() : 0;
        }

        /**
         * Row views bound by ButterKnife from R.layout.new_order_users.
         */
        class MyUserHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.detail_user_name)
            TextView detailUserName;
            @BindView(R.id.detail_user_id)
            TextView detailUserId;
            @BindView(R.id.detail_user_idSee)
            Button detail_user_idSee;

            public MyUserHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    private void bindHeaderViews() {
        // startTime is a seconds timestamp from the intent. The "yyyy-MM-dd-HH:mm" string splits
        // on "-" into year, month, day and hour:minute, which are shown as year.month.day, the
        // weekday computed from the same string, then the time.
        String startTimeString = formatStartTime(startTime);
        String[] dente = startTimeString.split("-");
        String Week = CommonHelper.getWeekdayOfDateString(startTimeString);
        tvCalenderText.setText(String.format("%s.%s.%s %s %s", dente[0], dente[1], dente[2], Week, dente[3]));
        loadCoverImage(eventId, ivOrderFace);
        // footView must exist before the detail reply arrives, because bindFooter reads its child
        // views.
        footView = View.inflate(NewOrderPager.this, R.layout.ensurecommitfootview,
                null);
    }


    /**
     * Seller-side status display. The status text from the intent picks the labels, the main
     * button text and which contact buttons stay visible, and the button text is what
     * handleActionClick's routing corresponds to ("确认发货" for unshipped, "确认给票" for on-site
     * pickup).
     */
    private void updateStatusView(String info) {
        tvCopyAddressBtn.setVisibility(View.VISIBLE);
        // Tapping the address block copies name, phone and address as three labelled lines; the
        // copy happens only when all three are non-null.
        rlSelfInfo.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (contactPerson != null && contactMobile != null && address != null) {
                    clipboard.setText("姓名:" + contactPerson
                            + "\n电话:" + contactMobile
                            + "\n详细地址:" + address);
                }
                DialogUtils.showShortToast(NewOrderPager.this, "地址信息已复制");
            }
        });
        // A cancelled session with order status "0" overrides every other state: only the phone
        // button stays, the main button reads "确认退款" (handleActionClick sends it to
        // showRefundDialog), and the method returns before any status text is applied.
        // sessionCanceled and orderStatus must be non-null here.
        if (sessionCanceled.equals("1") && orderStatus.equals("0")) {

            ensuerdeliverMessagecount.setVisibility(View.INVISIBLE);
            ensuredeliverMessage.setVisibility(View.INVISIBLE);
            ensuredeliverPhone.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) ensuredeliverPhone.getLayoutParams();
            int leftMargin = CommonHelper.dpToPx(this, 8.0F);
            mLayoutParams.rightMargin = leftMargin;
            ensuredeliverPhone.setLayoutParams(mLayoutParams);
            ensuredeiliverGocancle.setVisibility(View.GONE);
            ensuredeliverGopay.setText("确认退款");
            ensuredeliverMyExpandlistview.setVisibility(View.GONE);
            ensuredCommitArrow.setBackgroundResource(R.drawable.button_shrinkage_down_nor);
            tvOrderStateInfo.setText("请联系买家退款，如有疑问联系客服处理。");
            tvOrderState.setText("项目取消");
            ensuredeliverTime.setBackgroundResource(R.drawable.yp_projectcancle);
            return;
        }
        if (info != null) {
            // Each label matches a status text from the intent. Only "待支付" starts a timer, and the
            // final branch applies only when no label matched and the order status is "4".
            if (info.equals("未发货")) {
                tvOrderState.setText("已支付");
                ensuredeliverGopay.setText("确认发货");
                tvOrderStateInfo.setText("要及时给买家发货");

            } else if (info.equals("已收货")) {
                tvOrderState.setText("买家已收货");
                ensuredeliverGopay.setVisibility(View.INVISIBLE);
                tvOrderStateInfo.setText("请保持通信顺畅，以确保买家正常观演");
            } else if (info.equals("现场取")) {
                tvOrderState.setText("已支付");
                ensuredeliverGopay.setText("确认给票");
                tvOrderStateInfo.setText("要及时给买家发货");
                ensureInforl.setVisibility(View.GONE);
            } else if (info.equals("已取消")) {
                tvETicket.setVisibility(View.GONE);
                ensuerdeliverMessagecount.setVisibility(View.INVISIBLE);
                ensuredeliverMessage.setVisibility(View.INVISIBLE);
                ensuredeliverPhone.setVisibility(View.GONE);
                ensuredeiliverGocancle.setVisibility(View.GONE);
                ensureInforl.setVisibility(View.GONE);
                // A cancelled order loses its footer, chat, phone and cancel controls, and the
                // title shows the cancel note from the order.
                ensuredeliverMyExpandlistview.removeFooterView(footView);
                ensurerlout.setVisibility(View.GONE);
                tvOrderState.setText(cancelNote);
                ensuredeliverMyExpandlistview.setVisibility(View.GONE);
                ensuredCommitArrow.setBackgroundResource(R.drawable.button_shrinkage_down_nor);
                rlContact.setVisibility(View.GONE);
            } else if (info.equals("已发货")) {
                ensuredeliverGopay.setVisibility(View.INVISIBLE);
                tvOrderState.setText("已发货");
                tvOrderStateInfo.setText("请保持通信顺畅，以便买家联系");
            } else if (info.equals("待支付")) {

                ensuerdeliverMessagecount.setVisibility(View.INVISIBLE);
                ensuredeliverMessage.setVisibility(View.INVISIBLE);
                ensuredeliverPhone.setVisibility(View.GONE);
                ensureInforl.setVisibility(View.GONE);
                tvOrderState.setText("待支付");
                tvOrderStateInfo.setText("超时未完成支付，订单自动取消");
                ensuredeiliverGocancle.setVisibility(View.GONE);
                rpEnsureProcess.setVisibility(View.GONE);
                ensuredeliverTime.setBackground(null);
                ensuredeliverTime.setText("--:--");
                ensurerlout.setVisibility(View.GONE);

                // The main button is hidden by showWaitingPay on each tick, and the activity
                // closes when the time runs out.
                startCountdown();
            } else if (info.equals("已完成")) {
                ensuerdeliverMessagecount.setVisibility(View.INVISIBLE);
                ensuredeliverMessage.setVisibility(View.INVISIBLE);
                ensuredeliverPhone.setVisibility(View.GONE);
                ensuredeiliverGocancle.setVisibility(View.GONE);
                tvOrderStateInfo.setText("");
                ensuredeliverMyExpandlistview.setVisibility(View.GONE);
                ensuredCommitArrow.setBackgroundResource(R.drawable.button_shrinkage_down_nor);
                ensuredeliverGopay.setVisibility(View.INVISIBLE);
                tvOrderState.setText("已完成");
                tvOrderStateInfo.setText("交易完成");
                rlContact.setVisibility(View.GONE);

            } else if (orderStatus.equals("4")) {

                // Status "4" with an unknown label is shown as a cancelled project: the button is
                // greyed as "已退款", made unclickable, then hidden, and only the phone contact
                // remains.
                ensuerdeliverMessagecount.setVisibility(View.INVISIBLE);
                ensuredeliverMessage.setVisibility(View.INVISIBLE);
                tvEnsuredeliverMessage.setVisibility(View.INVISIBLE);
                ensuredeliverPhone.setVisibility(View.VISIBLE);
                tvEnsuredeliverPhone.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) ensuredeliverPhone.getLayoutParams();
                int leftMargin = CommonHelper.dpToPx(this, 8.0F);
                mLayoutParams.rightMargin = leftMargin;
                ensuredeliverPhone.setLayoutParams(mLayoutParams);
                ensuredeliverGopay.setText("已退款");
                ensuredeliverGopay.setTextColor(getResources().getColor(R.color.fontgrey));
                ensuredeliverGopay.setClickable(false);
                ensuredeliverGopay.setBackground(getResources().getDrawable(R.drawable.button_grey));
                ensuredeiliverGocancle.setVisibility(View.GONE);
                ensuredeliverGopay.setVisibility(View.INVISIBLE);
                ensuredeliverMyExpandlistview.setVisibility(View.GONE);
                ensuredCommitArrow.setBackgroundResource(R.drawable.button_shrinkage_down_nor);
                tvOrderStateInfo.setText("请联系买家退款，如有疑问联系客服处理。");
                tvOrderState.setText("项目取消");
                ensuredeliverTime.setBackgroundResource(R.drawable.yp_projectcancle);
            }
        }
    }

    /**
     * Interrupting the previous thread first means only one countdown writes to the views.
     */
    private void startCountdown() {
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        // 倒计时
        countdownThread = new Thread() {
            // Computed when the thread object is built, on the calling thread. With createdAt 1000
            // and serverTime 1300 it starts at 300, and the first tick after one second shows
            // "04:59". A start value of zero or less skips the loop, leaving the "--:--" set by
            // updateStatusView.
            private int remaining = remainingSeconds(createdAt);

            @Override
            public void run() {
                super.run();
                while (remaining-- > 0) {
                    try {
                        sleep(1000);
                        // When the count reaches 0 the title shows "取消订单" and the activity
                        // finishes. An interrupt during sleep ends the thread without either step.
                        if (remaining == 0) {
                            showCountdown("取消订单");

                            if (ensuredeiliverGocancle != null) {
                                ensuredeiliverGocancle.setVisibility(View.GONE);
                            }
                            finish();
                        } else {
                            showCountdown(formatCountdown(remaining));
                        }

                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        countdownThread.start();
    }

    /**
     * Minutes get a single leading zero and seconds are padded to two digits, so 65 gives "01:05".
     * That fits every value the countdown passes while server time is not before createdAt, since
     * it then starts at 599 or less.
     */
    private String formatCountdown(int second) {
        String formatTime = null;
        int minute = second / 60;
        int s = second % 60;
        if (s < 10) {
            formatTime = "0" + minute + ":" + "0" + s;
        } else {
            formatTime = "0" + minute + ":" + s;
        }
        return formatTime;
    }

    /**
     * The countdown runs on a plain thread, so the text change is posted to the UI thread.
     */
    private void showCountdown(final String formatTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingPay(formatTime);
            }
        });
    }

    /**
     * The main button stays hidden while the buyer has not paid, so the seller cannot act on an
     * unpaid order.
     */
    private void showWaitingPay(String formatTime) {
        tvOrderState.setText(String.format("等待买家支付: %s", formatTime));
        ensuredeliverGopay.setVisibility(View.GONE);
    }

    // 下单后 10 分钟内的剩余支付秒数
    private int remainingSeconds(String createdAt) {
        // Both values are seconds timestamps as strings: createdAt 1000 and serverTime 1240 leave
        // 600 − 240 = 360 seconds. A value that is not a number throws NumberFormatException, and
        // a server time more than ten minutes past creation gives a negative result.
        return (int) (10 * 60 - (Long.parseLong(serverTime) - Long.parseLong(createdAt)));
    }

    /**
     * Buyer-side status display. It also builds the complaint-or-resell popup for the states that
     * allow it and gives the main button its buyer text; handleActionClick sends buyers to the
     * receipt dialog.
     */
    private void updateStatusActions(String info) {
        // The address can be changed only while the order is paid, not yet delivered, never edited
        // before ("0") and not in state "1". All four strings must be non-null.
        if (paidFlag.equals("1") && !deliveredFlag.equals("1") && addressModifiedCount.equals("0") && !orderState.equals("1")) {
            tvPostType.setVisibility(View.VISIBLE);
            tvPostType.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    openAddressEdit(v);

                }
            });
        }

        // A cancelled session with status "0" wins here too: the buyer is told to ask the seller
        // for a refund, and the method returns before the cancel button is touched or any status
        // label is applied.
        if (sessionCanceled.equals("1") && orderStatus.equals("0")) {

            ensuerdeliverMessagecount.setVisibility(View.INVISIBLE);
            ensuredeliverMessage.setVisibility(View.INVISIBLE);
            ensuredeliverPhone.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) ensuredeliverPhone.getLayoutParams();
            int leftMargin = CommonHelper.dpToPx(this, 8.0F);
            mLayoutParams.rightMargin = leftMargin;
            ensuredeliverPhone.setLayoutParams(mLayoutParams);
            ensuredeiliverGocancle.setVisibility(View.GONE);
            ensuredeliverGopay.setVisibility(View.INVISIBLE);
            ensuredeliverMyExpandlistview.setVisibility(View.GONE);
            ensuredCommitArrow.setBackgroundResource(R.drawable.button_shrinkage_down_nor);
            tvOrderStateInfo.setText("若收到票，请尽快联系卖家退款，若无，等待退款即可。");
            tvOrderState.setText("项目取消");
            ensuredeliverTime.setBackgroundResource(R.drawable.yp_projectcancle);
            return;
        }
        // The cancel button is hidden for every other buyer state, including a missing status
        // text.
        ensuredeiliverGocancle.setVisibility(View.GONE);
        if (info == null) {
            return;
        }
        // States that allow a complaint rebuild the popup on each call and attach their own
        // handlers; every handler gives index 0 to the complaint page and any other index to the
        // resale page.
        if (info.equals("未发货")) {
            ensuredeiliverGocomplain.setVisibility(View.VISIBLE);
            initComplainMenu();
            ensuredeiliverGocomplain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewOrderPager.this.onUnshippedComplainClick(view);
                }
            });
            complaintPopup.setOnItemClickListener((label, index) -> onUnshippedMenuClick(label, index));
            tvOrderState.setText("等待卖家发货");
            ensuredeliverGopay.setText("确认收货");
            tvOrderStateInfo.setText("请注意查收，演出后三天订单将自动完成");

        } else if (info.equals("已收货")) {
            TitlePopupWindow window = new TitlePopupWindow(this);
            window.addTitle("申述");
            window.addTitle("转卖");
            ensuredeiliverGocomplain.setVisibility(View.VISIBLE);
            Log.i("MSG", "commit" + Long.parseLong(serverTime) + "start" + Long.parseLong(startTime));
            initComplainMenu();

            ensuredeiliverGocomplain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewOrderPager.this.onReceivedComplainClick(view);
                }
            });
            complaintPopup.setOnItemClickListener((label, index) -> onReceivedMenuClick(label, index));
            tvOrderState.setText("已收货");
            tvOrderStateInfo.setText("请保持通信正常，如有疑问请及时联系卖家");
            ensuredeliverGopay.setVisibility(View.INVISIBLE);

        } else if (info.equals("现场取")) {
            ensuredeiliverGocomplain.setVisibility(View.VISIBLE);
            Log.i("MSG", "commit" + Long.parseLong(serverTime) + "start" + Long.parseLong(startTime));
            initComplainMenu();

            ensuredeiliverGocomplain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewOrderPager.this.onCounterComplainClick(view);
                }
            });
            complaintPopup.setOnItemClickListener((label, index) -> onCounterMenuClick(label, index));

            // On-site pickup: delivery type "2" shows the pickup code, "3" shows "电子票" without a
            // code, and any other type shows the code as an electronic pickup code.
            if (deliveryType.equals("2")) {
                tvOrderState.setText(String.format("取票码: %s", receivingCode));

            } else if (deliveryType.equals("3")) {
                tvOrderState.setText("电子票");
            } else {
                tvOrderState.setText(String.format("电子取票码：%s", receivingCode));
            }
            ensuredeliverGopay.setText("确认收货");
            tvOrderStateInfo.setText("请注意查收，演出后三天订单将自动完成");

        } else if (info.equals("已取消")) {
            ensuerdeliverMessagecount.setVisibility(View.INVISIBLE);
            ensuredeliverMessage.setVisibility(View.INVISIBLE);
            ensuredeliverPhone.setVisibility(View.GONE);
            ensureInforl.setVisibility(View.GONE);
            tvOrderState.setText("订单已取消");
            tvOrderStateInfo.setText(cancelNote);
            ensuredeliverMyExpandlistview.removeFooterView(footView);
            rlContact.setVisibility(View.GONE);
            ensurerlout.setVisibility(View.GONE);
            TextView cancleState = (TextView) findViewById(R.id.ensuredeiliver_cancle_sta);
            // The cancel reason comes from the order status: "2" buyer, "3" seller, "4" project,
            // anything else a plain "取消".
            cancleState.setText(cancelStatusText(info));
            ensuredeliverMyExpandlistview.setVisibility(View.GONE);
            ensuredCommitArrow.setBackgroundResource(R.drawable.button_shrinkage_down_nor);
            tvETicket.setVisibility(View.GONE);
            rlSelfInfo.setVisibility(View.GONE);

        } else if (info.equals("已发货")) {
            ensuredeiliverGocomplain.setVisibility(View.VISIBLE);
            Log.i("MSG", "commit" + Long.parseLong(serverTime) + "start" + Long.parseLong(startTime));
            initComplainMenu();

            ensuredeiliverGocomplain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewOrderPager.this.onShippedComplainClick(view);
                }
            });
            complaintPopup.setOnItemClickListener((label, index) -> onShippedMenuClick(label, index));
            ensuredeliverGopay.setText("确认收货");
            tvOrderState.setText("已发货");
            tvOrderStateInfo.setText("请保持通信顺畅，以便买家联系");

        } else if (info.equals("已完成")) {
            ensuerdeliverMessagecount.setVisibility(View.INVISIBLE);
            rlContact.setVisibility(View.GONE);
            ensuredeliverMessage.setVisibility(View.INVISIBLE);
            ensuredeliverPhone.setVisibility(View.GONE);
            ensuredeiliverGocancle.setVisibility(View.GONE);
            ensuredeliverGopay.setVisibility(View.INVISIBLE);
            ensuredeliverMyExpandlistview.setVisibility(View.GONE);
            ensuredCommitArrow.setBackgroundResource(R.drawable.button_shrinkage_down_nor);
            tvOrderStateInfo.setText("交易完成");
            tvOrderState.setText("已完成");
        } else if (orderStatus.equals("4")) {

            // Status "4" with an unknown label: same cancelled-project view as the seller side,
            // with the buyer told to ask for a refund if tickets arrived.
            ensuerdeliverMessagecount.setVisibility(View.INVISIBLE);
            ensuredeliverMessage.setVisibility(View.INVISIBLE);
            ensuredeliverPhone.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) ensuredeliverPhone.getLayoutParams();
            int leftMargin = CommonHelper.dpToPx(this, 8.0F);
            mLayoutParams.rightMargin = leftMargin;
            ensuredeliverPhone.setLayoutParams(mLayoutParams);
            ensuredeiliverGocancle.setVisibility(View.GONE);
            ensuredeliverGopay.setVisibility(View.INVISIBLE);
            ensuredeliverMyExpandlistview.setVisibility(View.GONE);
            ensuredCommitArrow.setBackgroundResource(R.drawable.button_shrinkage_down_nor);
            tvOrderStateInfo.setText("若收到票，请尽快联系卖家退款，若无，等待退款即可。");
            tvOrderState.setText("项目取消");
            ensuredeliverTime.setBackgroundResource(R.drawable.yp_projectcancle);
        }
    }

    /**
     * Opens address editing with the current contact, phone and address. UserResetAddress reports
     * back through onNewIntent, which reloads the order when reset_success is true.
     */
    private void openAddressEdit(View v) {
        Intent intent = new Intent(this, UserResetAddress.class);
        intent.putExtra("isEnsure", "0");
        intent.putExtra("name", contactPerson);
        intent.putExtra("phone", contactMobile);
        intent.putExtra("address", address);
        intent.putExtra("order_id", orderId);
        startActivity(intent);
    }

    private void onUnshippedComplainClick(View view) {
        complaintPopup.show(view);
    }

    /**
     * Index 0 is "申诉", the first action added in initComplainMenu, and any other index is "转卖".
     * The three handlers below repeat this split for the other states.
     */
    private void onUnshippedMenuClick(IconLabel label, final int index) {
        if (index == 0) {
            openComplaint();
        } else {
            openSellTicketCommit();
        }
    }

    private void onReceivedComplainClick(View view) {
        complaintPopup.show(view);
    }

    private void onReceivedMenuClick(IconLabel label, final int index) {
        if (index == 0) {
            openComplaint();
        } else {
            openSellTicketCommit();
        }
    }

    private void onCounterComplainClick(View view) {
        complaintPopup.show(view);
    }

    private void onCounterMenuClick(IconLabel label, final int index) {
        if (index == 0) {
            openComplaint();
        } else {
            openSellTicketCommit();
        }
    }

    private void onShippedComplainClick(View view) {
        complaintPopup.show(view);
    }

    private void onShippedMenuClick(IconLabel label, final int index) {
        if (index == 0) {
            openComplaint();
        } else {
            openSellTicketCommit();
        }
    }

    /**
     * Returns the cancel reason only for the "已取消" label and a non-null order status; every other
     * input gives null, which leaves the TextView empty.
     */
    private String cancelStatusText(String info) {
        if (orderStatus == null) {
            return null;
        }
        if (info == null) {
            return null;
        } else if (info == null) {
            return null;
        } else if (info.equals("已取消")) {
            switch (orderStatus) {
                case "2":
                    return "买家取消订单";
                case "3":
                    return "卖家已取消";
                case "4":
                    return "项目取消";
                default:
                    return "取消";
            }
        }
        return null;
    }


    private void openComplaint() {
        // An empty expiry flag counts as "0" and is written back to the field. The complaint page
        // opens when the flag is "1" or server time has reached the start time, both in seconds:
        // server 5000 with start 6000 and flag "0" shows the tips dialog instead.
        if (TextUtils.isEmpty(deliveryExpired)) {
            deliveryExpired = "0";
        }
        if (deliveryExpired.equals("1") || Long.parseLong(serverTime) >= Long.parseLong(startTime)) {
            Intent intent = new Intent(this, ComplaintClass.class);
            intent.putExtra("eventID", eventId);
            intent.putExtra("sessionID", sessionId);
            intent.putExtra("orderID", orderId);
            startActivity(intent);
        } else {
            showComplaintTips();
        }
    }

    /**
     * Resale form prefilled with this session's title, venue, event, session and start time.
     */
    private void openSellTicketCommit() {
        Intent intent = new Intent(NewOrderPager.this, SellTicketOnCommit.class);
        intent.putExtra("title", sessionTitle);
        intent.putExtra("venue", venueName);
        intent.putExtra("meventid", eventId);
        intent.putExtra("msessionid", sessionId);
        intent.putExtra("time", startTime);
        startActivity(intent);
    }

    private void showComplaintTips() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("申述功能将于项目开始后开启。如有疑问请与卖方直接联系处理，会更加方便快捷。");
        builder.setTitle("申述须知");
        // The "常见问题" button opens the FAQ page, shows a toast that it is not yet time to complain,
        // and closes the dialog.
        builder.setNegativeButton("常见问题", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(NewOrderPager.this, URLPager.class);
                intent.putExtra("URL", "http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=YOUR_MID&idx=1&sn=YOUR_SN#rd");
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                DialogUtils.showShortToast(NewOrderPager.this, "还未到申述时间");
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A new 100×80 dp popup on each call; the order of addAction fixes the indexes the menu
     * handlers test.
     */
    private void initComplainMenu() {
        complaintPopup = new ActionPopup(this, CommonHelper.dpToPx(this, 100.0F), CommonHelper.dpToPx(this, 80.0F));
        complaintPopup.addAction(new IconLabel(this, "申诉", R.drawable.complaints_icon));
        complaintPopup.addAction(new IconLabel(this, "转卖", R.drawable.resell_icon));
    }

    private void updateAmounts() {
        childNames = new ArrayList<>();
        // An empty compensate skips this block, so compensateText keeps "" or its value from an
        // earlier parse.
        if (!TextUtils.isEmpty(compensate)) {
            if (compensate.equals("0.00") || TextUtils.isEmpty(compensate)) {
                compensateText = "无赔付";
            } else {
                compensateText = CommonHelper.formatDecimal(Double.valueOf(Double.parseDouble(compensate)));
            }
        }

        // The array order is the order childNames receives; null values are appended as they are.
        String[] names = {unitPrice, price, seatInfo, quantity, deliveryType, ticketNote, compensateText};
        collectChildNames(names);
        // The price label falls back to the plain price when the order has no price name.
        if (!TextUtils.isEmpty(priceNameLower)) {
            tvTicketDetailPriceName.setText(priceNameLower);
        } else {
            tvTicketDetailPriceName.setText(price);
        }
        tvMticketDetailSeat.setText(seatInfo);
        // is_package "0" counts tickets ("张") and any other value counts sets ("套"); the getter's
        // value must be non-null.
        if (ticketOrder.order.getIs_package().equals("0")) {
            tvTicketDetailNumber.setText(String.format("%s张", quantity));
        } else {
            tvTicketDetailNumber.setText(String.format("%s套", quantity));
        }
        updateTicketTags();
    }

    /**
     * Tags for the notice dialog from the order's own fields, plus the ticket-level request
     * started first. Compensation above 0 sets the date flag with the amount; two or more tickets
     * set the price flag; "现票", "连座" and "发票" in the note each show their badge, and "连座" also
     * sets the price flag.
     */
    private void updateTicketTags() {
        String compensate = ticketOrder.order.getCompensate();
        String ticket_note = ticketOrder.order.getTicket_note();
        String premium = ticketOrder.order.getPremium();
        String quantity = ticketOrder.order.getQuantity();
        String ticketid = ticketOrder.order.getTicket_id();
        loadTicketDeliver(ticketid);
        if (!TextUtils.isEmpty(compensate)) {
            if (Double.parseDouble(compensate) > 0.00) {
                ticketTags.setDateFilter(true);
                ticketTags.setSelectedDate(CommonHelper.formatDecimalString(compensate));
            }
        }
        if (!TextUtils.isEmpty(quantity)) {
            if (Integer.parseInt(quantity) >= 2) {
                ticketTags.setPriceFilter(true);
            }
        }
        if (!TextUtils.isEmpty(ticket_note)) {
            if (ticket_note.contains("现票")) {
                ticketTags.setSeatFilter(true);
                ticketDetailXian.setVisibility(View.VISIBLE);
            }
            if (ticket_note.contains("连座")) {
                ticketDetailLian.setVisibility(View.VISIBLE);
                ticketTags.setPriceFilter(true);
            }
            if (ticket_note.contains("发票")) {
                ticketDetailFapiao.setVisibility(View.VISIBLE);
                ticketTags.setZoneFilter(true);
            }
        }
        if (!TextUtils.isEmpty(premium)) {
            if (premium.equals("1")) {
                ticketTags.setBrandFilter(true);
            }
        }

    }

    /**
     * Fetches the ticket's delivery data for its ticket_id. Only a "wenhui" key equal to "1"
     * changes anything: it sets the sort flag and shows the "文惠券" badge. Parse errors are printed
     * and a failed request is ignored.
     */
    private void loadTicketDeliver(String ticket_id) {
        String timestamp = SignUtil.currentTimestamp();
        RequestParams au = new RequestParams(new String[]{"ticket_id", ticket_id, "timestamp", timestamp});
        au.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "token",
                PrefsHelper.getToken(this), "ticket_id", ticket_id});
        com.lidroid.xutils.http.RequestParams login = au.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, login,
                apiInfo.getGETTICKETDELIVER(),
                t -> {
                    Log.i("MSG", "user_verfied" + t.result);
                    String result = (String) t.result;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("wenhui")) {
                                String wenhui = jsonObject.optString("wenhui");
                                if (!TextUtils.isEmpty(wenhui)) {
                                    if (wenhui.equals("1")) {
                                        ticketTags.setSortFilter(true);
                                        ticketDetailXiangou.setText("文惠券");
                                        ticketDetailXiangou.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, (String t) -> {

                }, this);
    }

    /**
     * Appends each value in order and logs it; nothing is filtered.
     */
    private void collectChildNames(String[] names) {
        for (String name : names) {
            Log.i("MSG", "child:" + name);
            childNames.add(name);
        }
    }

    /**
     * Fills the delivery section by type: "1" is shipping with address and tracking line, "3" an
     * electronic ticket with its view buttons, any other value on-site pickup with its code. Every
     * type then gets the order number, creation time and copy button.
     */
    private void bindFooter(String deliverWay) {
        if (deliverWay != null) {
            TextView footerName = (TextView) footView
                    .findViewById(R.id.footview_name);
            TextView footerPhone = (TextView) footView
                    .findViewById(R.id.ensurecommit_phonenumber);
            footerLayout = (RelativeLayout) footView
                    .findViewById(R.id.ensurecommit_llout);

            TextView footerPos = (TextView) footView
                    .findViewById(R.id.footview_pos);
            footerTicketIdView = (TextView) footView.findViewById(R.id.footview_ticket_id);
            TextView footerTime = (TextView) footView
                    .findViewById(R.id.footview_ticket_time);
            if (deliverWay.equals("1")) {
                rlSelfInfo.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(contactPerson) && !TextUtils.isEmpty(contactMobile)) {
                    tvSelfNamePhone.setText(String.format("%s  %s", contactPerson, contactMobile));
                }
                tvSelfAddress.setText(address);
                footerName.setText(contactPerson);
                footerPhone.setText(contactMobile);
                footerPos.setText(address);

                deliverTitle.setText("物流信息:");
                String string = null;
                // The tracking line: company and number both non-null give "company   number";
                // both empty give three spaces, which trim to "" and show "待发货"; either one null
                // shows "暂无".
                boolean c = expressCompany != null;
                boolean c2 = trackingNumber != null;
                if (c & c2) {
                    string = expressCompany + "   " + trackingNumber;
                    Log.d("MSG", "string" + string);
                }

                if (string != null) {
                    if (string.trim().isEmpty()) {
                        ensuredeliverName.setText("待发货");
                    } else {
                        ensuredeliverName.setText(string);
                    }
                } else {
                    ensuredeliverName.setText("暂无");
                }
                Log.i("MSG", "addfootview");
            } else if (deliverWay.equals("3")) {

                tvETicket.setVisibility(View.VISIBLE);
                viewETicket.setVisibility(View.VISIBLE);
                rlInWay.setVisibility(View.VISIBLE);
                tvInWayEdit.setText(pickupAddress);
                if (!TextUtils.isEmpty(contactPerson) && !TextUtils.isEmpty(contactMobile)) {
                    tvContactPersonEdit.setText(String.format("%s  %s", contactPerson, contactMobile));
                }

            } else {
                // For on-site pickup the seller page hides the info row. The pickup code shows as
                // is, or "暂无" when null or empty.
                if (viewPagerName.equals("SellTicketPager")) {
                    ensureInforl.setVisibility(View.GONE);
                }
                rightArrow.setVisibility(View.INVISIBLE);
                deliverTitle.setText("取票码:");
                if (receivingCode != null) {
                    if (receivingCode.isEmpty()) {
                        ensuredeliverName.setText("暂无");
                    } else {
                        ensuredeliverName.setText(receivingCode);
                    }
                } else {
                    ensuredeliverName.setText("暂无");
                }
                footerName.setText("取票地址");
                footerName.setCompoundDrawables(null, null, null, null);
                footerPhone.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(contactPerson) && !TextUtils.isEmpty(contactMobile)) {
                    tvInWayEdit.setText("现场取票");
                    tvContactPersonEdit.setText(String.format("%s  %s", contactPerson, contactMobile));
                }
                // A pickup address equal to the venue, or an empty one, is labelled as the venue
                // with "[自取]". Any other address shows without that tag and hides the self-pickup
                // line.
                if (!TextUtils.isEmpty(pickupAddress)) {
                    if (pickupAddress.equals(venueName)) {
                        footerPos.setText(String.format("自取地址：%s[自取]", venueName));
                        tvSelfPickAddress.setText(venueName);
                    } else {
                        footerPos.setText(String.format("自取地址：%s", pickupAddress));
                        tvSelfPickAddress.setText(pickupAddress);
                        tvSelfPickAddress.setVisibility(View.GONE);

                    }
                } else {
                    footerPos.setText(String.format("自取地址：%s[自取]", venueName));
                    tvSelfPickAddress.setText(venueName);
                }
            }
            // Order number and creation time appear for every delivery type; the creation time is
            // a seconds timestamp formatted by CommonHelper.
            tvTrackNumber.setText(String.format("订单编号: %s", orderNumber));
            String createdAtString = CommonHelper.formatSecondsTimestamp(createdAt);
            if (createdAt != null) {
                footerTime.setText(createdAtString);
            }
            tvCreateOrderTime.setText(String.format("下单时间: %s", createdAtString));
            // Copies the order number to the clipboard and shows "已复制"; a null order number does
            // nothing.
            tvCopyBtn.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (orderNumber != null) {
                        cmb.setPrimaryClip(ClipData.newPlainText(null, orderNumber));
                        if (cmb.hasPrimaryClip()) {
                            // 获取复制过的内容
                            ClipData data = cmb.getPrimaryClip();
                            ClipData.Item item = data.getItemAt(0);
                            item.getText();
                        }
                        DialogUtils.showShortToast(NewOrderPager.this, "已复制");
                    }
                }
            });
        }
    }


    /**
     * Adds the seller to friends and saves the same id, name and portrait URL through
     * PushClientProvider. Each reload appends again, and getUserInfo answers with the first entry
     * for an id.
     */
    private void addSellerFriend(String signString) {
        friends.add(new Friend(ticketOrder.order.getSeller_user_id(), ticketOrder.order.getSeller_user_name(), signString));
        Log.d("MSG", "cave" + signString + "uid" + ticketOrder.order.getSeller_user_id());
        addUserInfo(ticketOrder.order.getSeller_user_id(), ticketOrder.order.getSeller_user_name(), signString);
    }

    /**
     * Same as addSellerFriend for the buyer: user_id, user_name and the buyer's portrait URL.
     */
    private void addBuyerFriend(String signString) {
        friends.add(new Friend(ticketOrder.order.getUser_id(), ticketOrder.order.getUser_name(), signString));
        Log.d("MSG", "cave" + signString + "uid" + ticketOrder.order.getUser_id());
        addUserInfo(ticketOrder.order.getUser_id(), ticketOrder.order.getUser_name(), signString);
    }

    /**
     * Stores one user with the portrait URL as its url through saveOrUpdate on the push client's
     * database; a DbException is printed and otherwise ignored.
     */
    private void addUserInfo(String s, String userName, String image) {
        UserInfoDB user = new UserInfoDB();
        user.setId(s);
        user.setName(userName);
        user.setUrl(image);
        try {
            PushClientProvider.getPushClient(this).saveOrUpdate(user);
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开与指定用户的会话页面，并附带订单信息
     *
     * @param context            应用上下文。
     * @param conversationType   会话类型。
     * @param targetId           要与之聊天的用户 Id。
     * @param title              聊天的标题。
     */
    public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title) {
        // Throws IllegalArgumentException for a null context or conversation type or an empty
        // target id, and ExceptionInInitializerError when RongContext has no instance. The URI
        // adds the order context as query parameters, using the same keys readIntentExtras reads,
        // including "lantitude", so the chat screen can link back to this order.
        if (context == null || TextUtils.isEmpty(targetId) || conversationType == null) {
            throw new IllegalArgumentException();
        }

        if (RongContext.getInstance() == null) {
            throw new ExceptionInInitializerError("RongCloud SDK not init");
        }

        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName)
                .buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .appendQueryParameter("longitude", longitude)
                .appendQueryParameter("lantitude", latitude)
                .appendQueryParameter("post_user_id", postUserId)
                .appendQueryParameter("startTime", startTime)
                .appendQueryParameter("status_str", statusStr)
                .appendQueryParameter("order_id", orderId)
                .appendQueryParameter("mvenueString", venueName)
                .appendQueryParameter("mtitleString", sessionTitle)
                .appendQueryParameter("session_id", sessionId)
                .appendQueryParameter("price", unitPrice)
                .appendQueryParameter("event_id", eventId)
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens Login with ItemDetailJump "personal" and a slide-in transition.
     */
    private void openLogin() {
        Intent intent = new Intent(NewOrderPager.this, Login.class);
        intent.putExtra("ItemDetailJump", "personal");
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * True only when the stored LoginState is exactly "canEnterBuyticket"; a missing value counts
     * as logged out.
     */
    private boolean isLoginEnabled() {
        String temp = PrefsHelper.getString2(NewOrderPager.this, "LoginState");
        if (temp != null) {
            return temp.equals("canEnterBuyticket");
        } else {
            return false;
        }
    }

    /**
     * The event id is encoded with SignUtils.encode before it goes into the cover URL with
     * platform=2; Glide.with(this) ties the load to the activity's lifecycle.
     */
    private void loadCoverImage(String item_detail_event_id, RoundAngleImageView suregetOrderImage) {
        String url = "https://api.tickets.example/event/cover.json?event_code=" + SignUtils.encode(item_detail_event_id)
                + "&platform=2";
        Glide.with(NewOrderPager.this)
                .load(url)
                .into(suregetOrderImage);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Wires the header, contact, notice, subject, e-ticket and main-action clicks. It needs
     * launchFromChat from readIntentExtras, which onCreate runs first.
     */
    private void bindClickListeners() {
        ensuredeliverRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderPager.this.onBackClick(view);
            }
        });
        ensuredeliverPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderPager.this.onCallSellerClick(view);
            }
        });
        findViewById(R.id.rl_waring).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderPager.this.onTipsClick(view);
            }
        });
        // Opened from a chat: the message button and its label close this page instead of opening
        // another conversation with the same user.
        if (launchFromChat) {
            ensuredeliverMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewOrderPager.this.onCloseClick(view);
                }
            });
            tvEnsuredeliverMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewOrderPager.this.onCloseClick2(view);
                }
            });
        } else {
            ensuredeliverMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewOrderPager.this.onChatClick(view);
                }
            });
            tvEnsuredeliverMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewOrderPager.this.onChatClick2(view);
                }
            });
        }
        // A view holds one click listener, so this assignment replaces the one set on
        // ensuredeliverPhone above; both show the call dialog for contactPhone.
        ensuredeliverPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderPager.this.onCallClick(view);
            }
        });
        tvEnsuredeliverPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderPager.this.onCallClick2(view);
            }
        });

        rlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderPager.this.onNoticeClick(view);
            }
        });
        ensuredevierRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderPager.this.onSubjectClick(view);
            }
        });
        tvETicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderPager.this.onCodeClick(view);
            }
        });
        viewETicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderPager.this.onCodeClick2(view);
            }
        });
        ensuredeliverGopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOrderPager.this.onActionClick(view);
            }
        });
    }

    /**
     * The wrappers below only forward the click; several pairs (chat, call, code) reach the same
     * method from an icon and its label.
     */
    private void onCallSellerClick(View view) {
        showCallDialog(contactPhone);
    }

    private void onTipsClick(View view) {
        showTipsPage();
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onCloseClick2(View view) {
        finish();
    }

    private void onChatClick(View view) {
        openChat();
    }

    private void onChatClick2(View view) {
        openChat();
    }

    private void onCallClick(View view) {
        showCallDialog(contactPhone);
    }

    private void onCallClick2(View view) {
        showCallDialog(contactPhone);
    }

    private void onNoticeClick(View view) {
        showNoticeFragment(ticketTags);
    }

    private void onSubjectClick(View view) {
        openSubjectDetail();
    }

    private void onCodeClick(View view) {
        showCodeDialog();
    }

    private void onCodeClick2(View view) {
        showCodeDialog();
    }

    private void onActionClick(View view) {
        handleActionClick();
    }

    private void handleActionClick() {
        // Seller page: an empty session-cancel flag does nothing, "1" leads to the refund dialog,
        // and otherwise "未发货" opens the shipping form and "现场取" the pickup-code form; other states
        // do nothing. Any other page opens the receipt dialog. statusStr is the value from the
        // intent and is not changed by the actions here.
        if (viewPagerName.equals("SellTicketPager")) {
            if (!TextUtils.isEmpty(sessionCanceled)) {
                if (sessionCanceled.equals("1")) {
                    showRefundDialog();
                    return;
                }
                if (statusStr.equals("未发货")) {
                    showDeliverDialog(true);
                } else if (statusStr.equals("现场取")) {
                    showDeliverDialog(false);
                }
            }
        } else {
            showReceiptDialog();
        }
    }

    /**
     * Confirming closes this dialog and asks for the payment password with compensate "0", so the
     * refund carries no deposit payout.
     */
    private void showRefundDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("    确认退款后，订单中涉及的票款将退还给买家(无赔付)，请谨慎操作。");
        builder.setTitle("确认退款");
        builder.setNegativeButton("暂不确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showPasswordDialog("0");
            }
        });
        builder.create().show();
    }

    /**
     * true builds the shipping form with company and tracking number, false the pickup-code form.
     * Both forms share the company watcher, so expressInput holds whatever was typed in that first
     * field.
     */
    private void showDeliverDialog(boolean is_eticket) {
        inputDialog = new DeliverToastDialog.DeliverDialogBuilder(this);
        inputDialog.setActivity(this);
        if (!is_eticket) {

            inputDialog.setTitle("是否确认给票?");
            inputDialog.setMessage("请输入买家告知的取票码进行验证");
            inputDialog.enableHintMode();
            inputDialog.setPositiveButton("验证", new DialogInterface.OnClickListener() {
                @SuppressWarnings("deprecation")
                public void onClick(DialogInterface dialog, int which) {

                    // The code form checks only that something was typed. The dialog is left open
                    // here; requestCodeVerify closes it on success, so a rejected code can be
                    // corrected and sent again.
                    if (expressInput.isEmpty()) {
                        DialogUtils.showShortToast(NewOrderPager.this, "请填写取票码");
                    } else {
                        requestCodeVerify(dialog);
                    }

                }
            });
        } else {
            inputDialog.setTitle("是否确认发货?");
            inputDialog.setMessage("请输入快递公司及快递单号");
            inputDialog.setBottomMessage("请保证发货凭证的真实性，以防止交易纠纷");
            inputDialog.setNumberWatcher(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // The barcode-scan button shows only while the tracking field is empty; a scan
                    // result returns through onActivityResult.
                    trackingInput = s.toString();
                    if (TextUtils.isEmpty(trackingInput)) {
                        inputDialog.setBarcodeVisible(true);
                    } else {
                        inputDialog.setBarcodeVisible(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            inputDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Company is checked before number, so an empty form asks for the company
                    // first. The dialog closes right after the request is sent, without waiting
                    // for the reply.
                    if (expressInput.isEmpty()) {
                        DialogUtils.showShortToast(NewOrderPager.this, "请填写快递公司");
                    } else if (trackingInput.isEmpty()) {
                        DialogUtils.showShortToast(NewOrderPager.this, "请填写快递单号");
                    } else {
                        sendDeliverRequest();
                        dialog.dismiss();
                    }
                }
            });
        }

        inputDialog.setCompanyWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                expressInput = s.toString();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        inputDialog.create().show();
    }

    /**
     * Posts express and tracking_number with user id, order id and token. Result "1" marks the
     * order shipped on screen and updates expressCompany; any other result shows "发货失败"; a failed
     * request is only logged.
     */
    private void sendDeliverRequest() {
        String timestamp = SignUtil.currentTimestamp();
        RequestParams pams = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(NewOrderPager.this, "User_Id"), "order_id", orderId, "timestamp", timestamp});
        pams.addParams(new String[]{"user_id", PrefsHelper.getString2(NewOrderPager.this, "User_Id"), "order_id", orderId, "token", PrefsHelper.getToken(NewOrderPager.this),
                "express", expressInput, "tracking_number", trackingInput});
        com.lidroid.xutils.http.RequestParams login = pams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, login, apiInfo.confirmDELIVERED(),
                t -> {
                    String getCode = (String) t.result;
                    Log.i("MSG", "getTicket()" + getCode);
                    try {
                        JSONObject jsonObject = new JSONObject(getCode);
                        String result = jsonObject.optString("result");
                        if (result.equals("1")) {
                            ensuredeliverGopay.setVisibility(View.GONE);
                            tvOrderState.setText("已发货");
                            tvOrderStateInfo.setText("请保持通信顺畅，以便买家联系");
                            expressCompany = expressInput;
                            ensuredeliverName.setText(String.format("%s  %s", expressInput, trackingInput));
                            DialogUtils.showShortToast(NewOrderPager.this, "发货成功");
                        } else {
                            DialogUtils.showShortToast(NewOrderPager.this, "发货失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, (String t) -> {
                    Log.i("MSG", "getTicket()" + t);
                }, this);
    }

    /**
     * Posts the typed code as "code". Result "1" shows the buyer as having received and closes the
     * dialog; otherwise error code 3031 reports an invalid code, 3032 too many wrong attempts, and
     * any other code a failed handover.
     */
    private void requestCodeVerify(DialogInterface dialog) {
        String timestamp = SignUtil.currentTimestamp();
        RequestParams pams = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(NewOrderPager.this, "User_Id"), "order_id", orderId, "timestamp", timestamp});
        pams.addParams(new String[]{"user_id", PrefsHelper.getString2(NewOrderPager.this, "User_Id"), "order_id", orderId, "token", PrefsHelper.getToken(NewOrderPager.this),
                "code", expressInput});
        com.lidroid.xutils.http.RequestParams login = pams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, login, apiInfo.codeRECEIVING(),
                t -> {
                    String getCode = (String) t.result;
                    try {
                        JSONObject jsonObject = new JSONObject(getCode);
                        String result = jsonObject.optString("result");
                        int code = AccountService.getErrorCode(getCode);
                        if (result.equals("1")) {
                            ensuredeliverGopay.setVisibility(View.GONE);
                            tvOrderState.setText("买家已收货");
                            tvOrderStateInfo.setText("请保持通信顺畅，以确保买家正常观演");
                            ensuredeliverName.setText(expressInput);
                            DialogUtils.showShortToast(NewOrderPager.this, "发货成功");
                            dialog.dismiss();
                        } else if (code == 3031) {
                            DialogUtils.showShortToast(NewOrderPager.this, "收货码无效");
                        } else if (code == 3032) {
                            DialogUtils.showShortToast(NewOrderPager.this, "收货码错误次数太多，请买家确认收货");
                        } else {
                            DialogUtils.showShortToast(NewOrderPager.this, "发货失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, (String t) -> {
                    Log.i("MSG", "getTicket()" + t);
                }, this);
    }

    //确认收货
    private void showReceiptDialog() {
        // Confirming sends the request and closes the dialog at once; the reply updates the state
        // line on its own.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确认已签收商品?\n确认收货后依旧是看后结款给卖家。");
        builder.setTitle("确认收货");
        builder.setNegativeButton("暂不确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestReceiptConfirm();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Confirms receipt for this order. Result "1" changes the state to "已收货" and hides the button;
     * any other result shows a retry toast, and a failed request does nothing.
     */
    private void requestReceiptConfirm() {
        String timestamp = SignUtil.currentTimestamp();
        RequestParams pams = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(NewOrderPager.this, "User_Id"), "order_id", orderId, "timestamp", timestamp});
        pams.addParams(new String[]{"user_id", PrefsHelper.getString2(NewOrderPager.this, "User_Id"), "token", PrefsHelper.getToken(NewOrderPager.this),
                "order_id", orderId});
        com.lidroid.xutils.http.RequestParams login = pams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, login, apiInfo.alreadyGETTICKET(),
                msg -> {
                    String message = (String) msg.result;
                    Log.i("MSG", "cancle ticket" + message);
                    String getTicket = (String) msg.result;
                    Log.i("MSG", "getTicket()" + getTicket);
                    try {
                        JSONObject jsonObject = new JSONObject(getTicket);
                        String result = jsonObject.optString("result");
                        if (result.equals("1")) {
                            tvOrderStateInfo.setText("请保持通信正常，如有疑问请及时联系卖家");
                            tvOrderState.setText("已收货");
                            ensuredeliverGopay.setVisibility(View.INVISIBLE);
                            DialogUtils.showShortToast(NewOrderPager.this, "您已确定收货！");
                        } else {
                            DialogUtils.showShortToast(NewOrderPager.this, "取消失败，请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, (String err) -> {

                }, this);
    }

    /**
     * @param compensate 是否赔付保证金（"1" 赔付，"0" 不赔付）
     */
    private void showPasswordDialog(final String compensate) {
        // The keyboard is opened 300 ms later from a Timer task, which cancels its own timer
        // afterwards. When MyEditText reports through its listener, a non-empty number starts the
        // cancel request and an empty one shows a toast; the dialog closes in both cases.
        cancelDialog = new AlertDialog.Builder(this, 3).create();
        View content = View.inflate(this, R.layout.layout_confirm_cancle, null);
        ImageButton ib_close = (ImageButton) content.findViewById(R.id.ib_close_showinput);
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoadProgress(v);
            }
        });
        cancelDialog.setView(content, 0, 0, 0, 0);
        final MyEditText etPassword = (MyEditText) content.findViewById(R.id.myeditText);
        final Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etPassword.getFisrEditText().getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etPassword.getFisrEditText(), 0);
                keyboardTimer.cancel();
            }

        }, 300);
        etPassword.setOnEditTextListener((cursorPostion, edit) -> {
            String editNumber = etPassword.getEditNumber();
            if (!TextUtils.isEmpty(editNumber)) {
                setCancelNote(editNumber, compensate);
            } else {
                DialogUtils.showShortToast(NewOrderPager.this, "密码为空！不能取消");
            }
            if (cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }
        });


        if (!cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    /**
     * 隐藏密码输入dialog
     */
    private void hideLoadProgress(View view) {
        // Closes the password dialog if it is showing; the view argument is not used.
        if (cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }


    /**
     * "1" sets the note that says the deposit was paid out; with "0" cancelMessage keeps its
     * earlier value.
     */
    private void setCancelNote(String password, final String compensate) {
        if (compensate.equals("1")) {
            cancelMessage = "卖家已取消，并已赔付保证金。";
        }
        requestCancelOrder(compensate, password);
    }

    private void requestCancelOrder(String compensate, String password) {
        // The progress dialog is created once and shown only if it is not already showing, so a
        // second request does not stack dialogs.
        if (cancelingDialog == null) {
            cancelingDialog = new LoadingDialog(this, "正在取消...");
        }
        if (!cancelingDialog.isShowing()) {
            cancelingDialog.show();
        }
        String time = SignUtil.currentTimestamp();
        RequestParams au = new RequestParams(new String[]{"order_id", orderId, "timestamp", time});
        // The request marks the caller as seller ("is_seller" "1") and carries the note, the
        // compensate flag and the payment password.
        au.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
                "token", PrefsHelper.getToken(this),
                "order_id", orderId, "note", this.cancelMessage, "is_seller", "1", "compensate", compensate,
                "pay_password", password});
        com.lidroid.xutils.http.RequestParams login = au.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, login,
                apiInfo.getCANCLEBUYTICKET(),
                t -> {
                    String json = (String) t.result;
                    // The dialog is dismissed only while the activity is alive, so a reply after
                    // finish() does not touch a dead window.
                    if (!isFinishing() && !isDestroyed()) {
                        if (cancelingDialog != null && cancelingDialog.isShowing()) {
                            cancelingDialog.dismiss();
                        }
                    }
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String result = jsonObject.optString("result");
                            // On success a cancelled session greys the button as "已退款"; otherwise
                            // the order is shown as cancelled and a web page opens with the user
                            // code, token, order id and p=2.
                            if (result.equals("1")) {
                                if (sessionCanceled.equals("1")) {
                                    ensuredeliverGopay.setText("已退款");
                                    ensuredeliverGopay.setTextColor(getResources().getColor(R.color.fontgrey));
                                    ensuredeliverGopay.setClickable(false);
                                    ensuredeliverGopay.setBackground(getResources().getDrawable(R.drawable.button_grey));
                                } else {
                                    tvOrderState.setText("已取消");
                                    ensuredeliverGopay.setVisibility(View.INVISIBLE);
                                    if (ensuredeiliverGocancle != null) {
                                        ensuredeiliverGocancle.setVisibility(View.INVISIBLE);
                                    }
                                    tvOrderStateInfo.setVisibility(View.GONE);
                                    String user_code = PrefsHelper.getString2(this, "user_code");
                                    String token = PrefsHelper.getToken(this);
                                    Intent intent = new Intent(this, URLPager.class);
                                    String url = "https://m.tickets.example/order/cancle/?u=" + user_code + "&t=" + token + "&oid=" + orderId + "&p=2";
                                    Log.d("MSG", "cancle url oid=" + orderId);
                                    intent.putExtra("title", "取消订单");
                                    intent.putExtra("URL", url);
                                    startActivity(intent);
                                }
                            } else {
                                // Error code 2011 shows the server's error text in a long toast,
                                // 3002 reports a wrong password, and any other code shows the
                                // server's error text in a short toast.
                                int code = AccountService.getErrorCode(json);
                                if (code == 2011) {
                                    String error = jsonObject.optString("error");
                                    DialogUtils.showLongToast(this, error);
                                } else if (code == 3002) {
                                    DialogUtils.showLongToast(this, "密码不正确,请重试!");
                                } else {
                                    String error = jsonObject.optString("error");
                                    DialogUtils.showShortToast(this, "" + error);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, (String t) -> cancelFailed(t), this);
    }

    /**
     * Failure path of the cancel request: it only removes the progress dialog, with the same
     * liveness check as the success path.
     */
    private void cancelFailed(String info) {
        if (!isFinishing() && !isDestroyed()) {
            if (cancelingDialog != null && cancelingDialog.isShowing()) {
                cancelingDialog.dismiss();
            }
        }
    }

    private void showCodeDialog() {
        // The code dialog gets the order id and ticket quantity.
        CodeDialog dialog = new CodeDialog(orderId, quantity);
        dialog.show(getSupportFragmentManager(), "codedialog");
    }

    private void openSubjectDetail() {
        Intent intent = new Intent(this, SubjectDetailActivity.class);
        BottomListModel.ItemInfo info = new BottomListModel.ItemInfo();
        putSubjectExtras(intent, info, sessionTitle, venueName, eventId, sessionId, startTime, latitude, longitude);
        startActivity(intent);
    }

    /**
     * Only non-empty values are copied into the item, so the detail page receives unset fields
     * rather than empty strings, under the "item_info" key.
     */
    private void putSubjectExtras(Intent intent, BottomListModel.ItemInfo info, String name, String venue_name, String event_id,
                                  String session_id, String start_time, String latitude, String longitude) {
        if (isNotEmpty(name)) {
            info.setName(name);
        }
        if (isNotEmpty(venue_name)) {
            info.setVenue_name(venue_name);
        }
        if (isNotEmpty(event_id)) {
            info.setEvent_id(event_id);
        }
        if (isNotEmpty(session_id)) {
            info.setSession_id(session_id);
        }
        if (isNotEmpty(start_time)) {
            info.setStart_time(start_time);
        }
        if (isNotEmpty(latitude)) {
            info.setLatitude(latitude);
        }
        if (isNotEmpty(longitude)) {
            info.setLongitude(longitude);
        }
        Bundle trigger = new Bundle();
        trigger.putSerializable("item_info", info);
        intent.putExtras(trigger);
    }

    private boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    protected void showNoticeFragment(FilterFlags flags) {
        // The fragment is built once with the first flags it receives, and later calls show that
        // same instance. A null flags argument shows nothing.
        if (noticeFragment == null) {
            noticeFragment = new NoticeFragment(flags);
        }
        if (flags != null) {
            noticeFragment.show(getFragmentManager(), "toast");

        }
    }

    /**
     * An id containing any Latin letter takes the com.m7.imkfsdk.KfStartHelper branch, which needs the login
     * state. Any other id opens a private RongIM chat named after the contact.
     */
    private void openChat() {
        // postUserId must be non-null, because the pattern match throws on null.
        if (containsLetters(postUserId)) {
            Log.d("MSG", "MSG" + postUserId);
            if (isLoginEnabled()) {
                new com.m7.imkfsdk.KfStartHelper(this).initSdkChat(ApiInfo.getInstance().get7MKey(),
                        PrefsHelper.getString2(this, "user_name"),
                        PrefsHelper.getString2(this, "User_Id"));
            } else {
                openLogin();
            }
        } else {
            Log.d("MSG", "MSG" + postUserId);
            startConversation(NewOrderPager.this, Conversation.ConversationType.PRIVATE, postUserId,
                    contactName);

        }
    }

    private void showTipsPage() {
        // Shows the tips dialog for the parsed order; ticketOrder must already be set.
        TipsDialog dialog = new TipsDialog(ticketOrder.order);
        Log.i("abc", "toastTipsPage: " +ticketOrder.order);
        dialog.show(getSupportFragmentManager(), "tips");
    }

    private void readIntentExtras() {
        // "lantitude" is the key as written; startConversation passes the value back under the
        // same key.
        eventId = getIntent().getStringExtra("event_id");
        sessionId = getIntent().getStringExtra("session_id");
        sessionTitle = getIntent().getStringExtra("title");
        venueName = getIntent().getStringExtra("venue");
        launchFromChat = getIntent().getBooleanExtra("isLaunchFromChat", false);
        orderId = getIntent().getStringExtra("order_id");
        Log.d("MSG", "startTimeString" + orderId);
        statusStr = getIntent().getStringExtra("status_str");
        Log.d("MSG", "startTimeString" + statusStr);
        startTime = getIntent().getStringExtra("startTime");
        Log.d("MSG", "startTimeString" + startTime);
        postUserId = getIntent().getStringExtra("post_user_id");
        latitude = getIntent().getStringExtra("lantitude");
        longitude = getIntent().getStringExtra("longitude");
        // Unread counts are read before the detail reply, so parseTicketOrder can set the badge.
        loadUnreadCounts();
        // friends is created before the provider is registered, so getUserInfo has a list to
        // search as soon as RongIM calls it.
        friends = new ArrayList<>();
        RongIM.setUserInfoProvider(this, true);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        RongIM.setLocationProvider(this);
        pagerName = PrefsHelper.getString2(this, "ViewPagerName");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 6) {
            showCallDialog(contactPhone);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 6) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                PermissionUtils.showPermissionSettingsDialog(this, "应用需要通话权限", true);
            } else {
                PermissionUtils.checkCallPermission(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void loadUnreadCounts() {
        // With no IM client or no conversation list, the map stays as it is.
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            return;
        }
        List<Conversation> conversationList = RongIM.getInstance().getRongIMClient().getConversationList();

        if (conversationList == null) {
            return;
        }
        // Keys are each conversation's sender user id; a later conversation from the same sender
        // overwrites the earlier count.
        for (int i = 0; i < conversationList.size(); i++) {
            Conversation conversation = conversationList.get(i);
            unreadCounts.put(conversation.getSenderUserId(), "" + conversation.getUnreadMessageCount());
        }
    }

    public void showCallDialog(String phone) {
        // "呼叫" sits on the negative button and "取消" on the positive one.
        AlertDialog.Builder dia = new AlertDialog.Builder(this).setMessage(phone).setNegativeButton("呼叫", (DialogInterface dialog, int which) ->
                callSeller(phone, dialog, which)).setPositiveButton("取消", (DialogInterface dialog, int which) ->
                dialog.dismiss());
        dia.create().show();

    }

    /**
     * The call starts and the dialog closes only when checkCallPermission returns true; otherwise
     * the dialog stays open.
     */
    private void callSeller(String phone, DialogInterface dialog, int which) {
        if (PermissionUtils.checkCallPermission(NewOrderPager.this)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
            dialog.dismiss();
        }
    }

    /**
     * True when any ASCII letter appears anywhere: "u123" matches, "12345" does not.
     */
    private boolean containsLetters(String content) {
        Pattern pattern = Pattern.compile(".*[a-zA-Z]+.*");
        return pattern.matcher(content).matches();
    }

    /**
     * The seconds timestamp is multiplied by 1000 for Date and formatted in the default locale and
     * time zone; a non-numeric string throws NumberFormatException.
     */
    private String formatStartTime(String stime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
        long time = Long.parseLong(stime);
        String d = format.format(new Date(time * 1000));
        return d;
    }

    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
        GroupCache.getInstance().setLocationCallback(locationCallback);
        Intent intent = new Intent(context, AMAPLocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public UserInfo getUserInfo(String s) {
        for (Friend friend : friends) {
            if (friend.getUserId().equals(s)) {
                Log.d("MSG", "setTOSDK" + s);

                String name = friend.getUserName();
                Uri portraitUri = Uri.parse(friend.getPortraitUri());
                return new UserInfo(friend.getUserId(), name, portraitUri);
            }
        }
        return null;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("MSG", "onRestart");
        // Only states with an open chat refresh the badge. The map is cleared first so counts for
        // conversations that are gone disappear.
        if ("未发货".equals(statusStr) || "已发货".equals(statusStr) || "现场取".equals(statusStr)) {
            unreadCounts.clear();
            loadUnreadCounts();
            String count = unreadCounts.get(postUserId);
            if (count != null) {
                if (count.equals("0")) {
                    ensuerdeliverMessagecount.setVisibility(View.INVISIBLE);
                } else {
                    ensuerdeliverMessagecount.setText(count);
                    ensuerdeliverMessagecount.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // ResetAddress comes back here once the order's delivery address has been changed.
        if (intent.getBooleanExtra("reset_success", false)) {
            // Other new intents are ignored. A reload parses the order again, which appends both
            // parties to friends once more.
            loadOrderDetail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so MobclickAgent can measure time spent on this page.
        MobclickAgent.onResume(this);
        //统计时长
        Log.i("MSG", "onResume");

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        //统计时长
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes a sleeping countdown thread, which then returns without updating
        // views or finishing the activity.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_OK and result code 22 carry the scanned text in "result" and write it into
        // the tracking field of the open dialog.
        if (requestCode == SCAN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("result");
                inputDialog.setNumberText(result);
            } else if (resultCode == 22) {
                String result = data.getExtras().getString("result");
                inputDialog.setNumberText(result);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds the cancel popup once with a single action and reuses it on later taps.
     */
    public void goCancle(View view) {
        if (cancelPopup == null) {
            cancelPopup = new ActionPopup(this, CommonHelper.dpToPx(this, 100.0F), CommonHelper.dpToPx(this, 40.0F));
            cancelPopup.addAction(new IconLabel(this, "取消", R.drawable.complaints_icon));
            cancelPopup.setOnItemClickListener((label, index) -> onCancelMenuClick(label, index));
        }
        cancelPopup.show(view);
    }

    private void onCancelMenuClick(IconLabel label, final int index) {
        if (index == 0) {
            buyerCancel();
        }
    }

    /**
     * compensate must parse as a number. A positive deposit needs a balance check first; zero goes
     * straight to the penalty dialog.
     */
    private void buyerCancel() {
        Double compensateDouble = Double.parseDouble(compensate);
        Log.d("MSG", "" + compensateDouble);
        if (compensateDouble > 0) {
            requestAccountInfo();
        } else {
            showCancelPenaltyDialog();
        }
    }

    private void showCancelPenaltyDialog() {
        final String compensateValue = compensate;
        // Normalising through Double turns "50.00" into "50.0", so only deposits of 0, 50 and 200
        // show a dialog and any other value does nothing. refund_fee is a fraction shown as a
        // percentage: 0.5 becomes "50.0%".
        String compensateValue2 = "" + Double.parseDouble(compensateValue);

        switch (compensateValue2) {
            case "0.0":
                if (Double.parseDouble(this.refundFee) > 0.00) {
                    showCancelPenaltyMessage("    取消订单前，请先告知买家。取消订单时，为保证买家权益将会扣除0元/张保证金及" + Float.parseFloat(this.refundFee) * 100 + "%支付手续费，请谨慎处理。");
                } else {
                    showCancelPenaltyMessage("    取消订单前，请先告知买家。取消订单时，为保证买家权益将会扣除0元/张保证金，请谨慎处理。");
                }
                break;
            case "50.0":
                if (Double.parseDouble(this.refundFee) > 0.00) {
                    showCancelPenaltyMessage("    取消订单前，请先告知买家。取消订单时，为保证买家权益将会扣除50元/张保证金及" + Float.parseFloat(this.refundFee) * 100 + "%支付手续费，请谨慎处理。");
                } else {
                    showCancelPenaltyMessage("    取消订单前，请先告知买家。取消订单时，为保证买家权益将会扣除50元/张保证金,请谨慎处理。");
                }
                break;
            case "200.0":
                if (Double.parseDouble(this.refundFee) > 0.00) {
                    showCancelPenaltyMessage("    普通卖家售卖自取的门票或者临近演出开始48小时内，取消订单将扣除200元/张保证金及" + Float.parseFloat(this.refundFee) * 100 + "%支付手续费。请先和买家线下协商处理，避免临场取消订单，被严重投诉者将直接冻结账号。");
                } else {
                    showCancelPenaltyMessage("    临近演出开始48小时内，取消订单将扣除200元/张保证金。请先和买家线下协商处理，避免临场取消订单，被严重投诉者将直接冻结账号。");
                }
                break;
        }
    }

    private void showCancelPenaltyMessage(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("提示：");
        builder.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Going ahead opens the password dialog with compensate "1", which also sets the
                // payout note.
                showPasswordDialog("1");
            }
        });
        builder.create().show();

    }

    /**
     * Fetches the account for the deposit check; the reply goes to parseSellTicketModel, and a
     * failed request is ignored.
     */
    public void requestAccountInfo() {
        String timestamp = SignUtil.currentTimestamp();
        RequestParams au = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(NewOrderPager.this, "User_Id"),
                "timestamp", timestamp});
        au.addParams(new String[]{"user_id", PrefsHelper.getString2(NewOrderPager.this, "User_Id"),
                "token", PrefsHelper.getToken(NewOrderPager.this)});
        com.lidroid.xutils.http.RequestParams login = au.getParams();

        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, login,
                apiInfo.getGETINFOACCOUNT(),
                t -> {
                    String msg = (String) t.result;
                    Log.d("MSG", "msg" + msg);
                    if (msg != null) {
                        parseSellTicketModel(msg);
                    }
                }, (String t) -> {

                }, this);
    }

    private void parseSellTicketModel(String msg) {
        try {
            Gson gson = new Gson();
            // The reply is trimmed before Gson reads it.
            sellTicketModel = gson.fromJson(msg.trim(), SellTicketModel.class);
            userAccount = sellTicketModel.getUser_account();
            Double userAccountDouble = Double.parseDouble(userAccount);
            Double compensateDouble = Double.parseDouble(compensate);
            // The seller must hold the per-ticket deposit times the ticket count. A deposit of 50
            // on 2 tickets needs 100; a balance of 80 leads to a top-up prompt for the 20 missing.
            // Any parse failure is caught and logged, and a short toast asks the seller to retry.
            if (userAccountDouble >= compensateDouble * Integer.parseInt(quantity)) {
                showCancelPenaltyDialog();
            } else {
                showInsufficientBalance(userAccountDouble, compensateDouble);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showShortToast(NewOrderPager.this, "获取账户信息失败，请重试");
        }
    }

    //账户余额不足
    private void showInsufficientBalance(Double userAccountDouble, Double compensateDouble) {
        // The shortfall is deposit × quantity − balance, computed by CommonHelper.subtractBoxed.
        // The same number is shown in the message and passed to the top-up page.
        Double result = CommonHelper.subtractBoxed(Double.valueOf(compensateDouble * Integer.parseInt(quantity)).doubleValue(), userAccountDouble.doubleValue());
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("钱包余额不足,请充值 " + CommonHelper.formatDecimal(result) + "元再操作");
        builder.setNegativeButton("过一会", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goDeposit("" + result);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void goDeposit(String s) {
        // DepositPage receives the amount as the string extra "pay".
        Intent intent = new Intent(this, DepositPage.class);
        intent.putExtra("pay", s);
        startActivity(intent);
    }

}
