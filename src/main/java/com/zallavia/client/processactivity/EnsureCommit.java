package com.zallavia.client.processactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.adapter.DetailUsers;
import com.zallavia.client.alipay.PayDemoActivity;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.dailog.PaySuccessDialog;
import com.zallavia.client.push.PushClientProvider;
import com.zallavia.client.enteractivity.NewOrderPager;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.enteractivity.UserListActivity;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.model.Friend;
import com.zallavia.client.model.PromotionModel;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.model.TicketBean;
import com.zallavia.client.model.TicketOrder;
import com.zallavia.client.model.TicketofSession;
import com.zallavia.client.model.UserAddressModel;
import com.zallavia.client.model.UserInfoDB;
import com.zallavia.client.model.UserListBean;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.GroupCache;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.ActionPopup;
import com.zallavia.client.view.IconLabel;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.MyEditText;
import com.zallavia.client.view.MyPayCommitItemView;
import com.zallavia.client.view.MyScollListView;
import com.zallavia.client.view.RoundProgressBar;
import com.zallavia.client.wxapi.WXPayEntryActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//支付页面
public class EnsureCommit extends BaseBackActvity implements DetailUsers.OnCheckChangeListener, DetailUsers.OnItemClickListener, RongIM.LocationProvider, RongIM.UserInfoProvider {
    /**
     * Preference key for the order total, written by applyTotals as a Float string such as 100.0
     * and read by onGoPay, the balance handler and both discount selectors.
     */
    private static final String TOTAL_KEY = "total";
    /**
     * Preference key for the amount left after the account balance, written by
     * onAccountBalanceLoaded when the total is at least the balance, e.g. 70.0 for a total of 100
     * and a balance of 30.
     */
    private static final String REDUCED_KEY = "reduced";
    /**
     * intent for start WXPayActivity,verify the payinfo
     **/
    private static final int WX_PAY_REQUEST_CODE = 2;
    // intent for start AliPayActivity, verify the payinfo
    private static final int ALI_PAY_REQUEST_CODE = 3;
    /**
     * intent for start WXPayActivity,when the result is ok
     **/
    private static final int WX_PAY_RESULT_CODE = 1193046;
    /**
     * Intent key that carries the cash amount to the WeChat Pay and Alipay screens; the value is
     * empty when the balance is not part of the payment.
     */
    public static final String ARG_PAYCASH = "arg_paycash";
    public static final String IS_LAUNCH_FROM_PAY_SUCCESS = "isLaunchFromPaySuccess";
    public static final int CANCEL_REQUEST_CODE = 3;
    public static final int UNUSED_REQUEST_CODE = 4;
    /**
     * onActivityResult compares the culture-card request with the literal 5, which equals this
     * constant.
     */
    public static final int CULTURE_CARD_REQUEST_CODE = 5;
    public static final int CULTURE_CARD_RESULT_CODE = 5;
    /**
     * Intent key for the order id handed to the coupon selector.
     */
    public static final String ARG_ORDER_ID = "arg_order_id";
    /**
     * Boolean extra in the coupon selector's result, stored as isWenHuiTicket.
     */
    public static final String TICKET_TYPE = "ticket_type";
    private TextView titleView;
    private TextView venuePositionView;
    private TextView totalView;
    private TextView countdownView;
    private TextView sellerNameView;
    private TextView balanceView;
    private AlertDialog secondaryDialog;
    private AlertDialog pendingDialog;
    private TextView ticketTimeView;
    private TextView ticketIdView;
    private String venueName;
    private String eventTitle;
    private String startTime;
    private String createdAt;
    /**
     * Balance text from the server; null until onAccountBalanceLoaded succeeds, which is what
     * isBalanceMissing checks before any balance arithmetic.
     */
    private String accountBalance;
    // inject the views for click event listener
    private ImageButton phoneButton;
    private ImageButton messageButton;
    private Button payButton;
    private Button getVoiceCodeButton;
    private ImageButton voiceCloseButton;
    private Button freeTicketButton;
    private Button cultureCardButton;
    private RelativeLayout pennyLayout;
    private RelativeLayout complainLayout;
    private RelativeLayout alipayLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout needToPayLayout;
    private RelativeLayout couponLayout;
    private RelativeLayout cultureLayout;
    private RelativeLayout headLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout ticketLayout;
    private RelativeLayout extraLayout;
    private LinearLayout addressInfoLayout;
    private CheckBox balanceCheck;
    private CheckBox wechatCheck;
    private CheckBox alipayCheck;
    private TextView needToPayView;
    private TextView hintView;
    /**
     * Ticket count as text; it must parse as an integer for the holder check in onGoPay, for
     * fillHeaderViews and for the seat summary.
     */
    private String quantity;
    private String userName;
    private String voiceCode;
    private String section;
    private String note;
    private String serverTime;
    private String deliveryName;
    private String deliveryAddress;
    private String deliveryMobile;
    private String row;
    private ExpandableListView expandList;
    private AlertDialog voiceDialog;
    private MyScollListView detailList;
    private View expandLine;
    private String deposit;
    private LinearLayout visibleLine;
    private String compensate;
    /**
     * Route code sent with a payment: 0 balance, 1 WeChat Pay, 2 Alipay. onGoPay sets it, and it
     * is cleared after each launch or payment reply.
     */
    private String payType;
    /**
     * Order id from the orderID extra; the detail, payment, cancel, receipt and holder requests
     * all send it.
     */
    private String orderId;
    private String orderNumber;
    /**
     * Delivery code from the devlier extra: 1 courier, 2 self pickup, 3 electronic ticket,
     * matching the labels SummaryAdapter shows.
     */
    private String deliveryType;
    private RelativeLayout expandBar;
    private String seat;
    private ImageView expandArrow;
    // display the  delivery info
    private TextView infoLabelView;
    // display the delivery info
    private TextView deliveryInfoView;
    // delivery name
    private TextView deliveryNameView;
    /**
     * 1 when part or all of the payment comes from the account balance, 0 otherwise; set alongside
     * payType.
     */
    private String payFromBalance;
    private TextView payStatusNoteView;
    // hide the divide line above the unused ticket
    private TextView lineView;
    // the address
    private UserAddressModel.Address address;
    // the delivery address
    private TextView deliveryAddressView;
    // the delivery phone
    private TextView deliveryPhoneView;
    private TextView payStatusTitleView;
    private String venuePosition;
    /**
     * Starts empty so markPaid's isEmpty check has a value before the order detail arrives.
     */
    private String receivingCode = "";
    /**
     * Express company and tracking number start empty so their concatenation in markPaid trims to
     * nothing and shows the placeholder.
     */
    private String expressCompany = "";
    private String trackingNumber = "";
    private AlertDialog inputDialog;
    /**
     * Set from the coupon result's TICKET_TYPE flag and cleared when the selector returns without
     * a coupon.
     */
    private boolean isWenHuiTicket = false;
    private ActionPopup popupMenu;
    private LoadingDialog loadingDialog;
    private RadioGroup paymentGroup;
    private RadioButton paymentRadio;
    private int pendingCount;
    private CustomDialog backConfirmDialog;
    View payBarView;
    private RoundProgressBar countdownProgress;
    /**
     * Steps of the progress ring shared with CountdownRunnable: progressMax is the full 600 and
     * progressCount the steps already drawn.
     */
    private int progressMax;
    private int progressCount;
    private int measuredListHeight;
    private int measuredListWidth;
    /**
     * Seconds left to pay, read and written by both the UI thread and the pay timer thread;
     * markPaid sets it to -1.
     */
    protected int leftSeconds = 600;
    /**
     * Set by markPaid and onDestroy so the pay timer loop ends at its next check.
     */
    private boolean timerStopped = false;
    /**
     * Voice-code resend countdown in seconds, decremented by onVoiceCountdownTick and reset to 60
     * by the Handler and closeVoiceDialog.
     */
    private int voiceCountdownSeconds = 60;
    /**
     * True while a voice code is pending; the pay timer thread ticks the resend countdown only in
     * that state.
     */
    private boolean voiceCodeSent = false;
    /**
     * Set when the server confirms a cancellation.
     */
    private boolean cancelDone;
    private String sellerMobile;
    private String latitude;
    private String longitude;
    private String userVerified;
    private String fromSource;
    private String expressFee;
    private PromotionModel.MyPromotionTicket promotionTicket;
    /**
     * Set by every successful payment route; it switches the pay button to receipt confirmation
     * and unlocks the phone and chat buttons.
     */
    private boolean isPaid = false;
    private boolean isFirstShow = true;
    private boolean backFlag;
    private String payNow;
    private String payDetail;
    private String price;
    /**
     * Id of the chosen coupon or culture card, sent under coupon_id or card_ids depending on
     * cultureCardUsed; submitPayment turns null into an empty string.
     */
    private String couponId;
    /**
     * Reduction amount text from the last coupon or culture-card result; both selectors write it.
     */
    private String reduceAmount;
    private String fromFreeType;
    /**
     * Order source from the detail; source 3 orders go through the real-name holder checks in
     * onGoPay.
     */
    private String orderSource;
    private String eventId;
    private String sessionId;
    private TextView messageCountView;
    private PaySuccessDialog paySuccessDialog;
    private ApiInfo apiInfo = ApiInfo.getInstance();
    /**
     * Buyer and seller entries that answer RongIM's user info requests; created in initRongIm and
     * filled by parseOrderDetail.
     */
    private List<Friend> friendList;
    private List<Conversation> conversationList;
    /**
     * Unread message count per sender id, kept as text.
     */
    private HashMap<String, String> unreadCounts = new HashMap<>();
    private String discountName;
    private String discountAmount;
    private String serviceFee;
    private String sellerUserName;
    private String sellerDisplayName;
    private String sellerUserId;
    private String postUserId;
    private String sellerNameCopy;
    private boolean isRefreshing = false;
    private boolean isLoading = false;
    private boolean isSubmitting = false;
    // request code of the coupon selector
    int couponRequestCode = 1;
    /**
     * True after a coupon result that carries an id, false after a cancelled selector.
     */
    private boolean couponUsed;
    /**
     * True after a culture-card result with a non-zero amount.
     */
    private boolean cultureCardUsed;
    /**
     * Id of the coupon applied last, used to tell a new choice from a repeated one; empty before
     * the first coupon.
     */
    private String tempCouponId = "";
    private boolean canCancel = true;
    private UserListBean userListBean;
    /**
     * Holders currently listed: the first two, or all of them after see more.
     */
    private List<UserListBean.ListBean> displayedUsers = new ArrayList<>();
    /**
     * Real-name level: 0 none, 1 one holder chosen by click, 2 one holder per ticket chosen by
     * checkbox. It comes from the Intent and then from the event request.
     */
    private String realNameRequired = "0";
    private DetailUsers detailUsersAdapter;
    /**
     * Reused buffer for joining the selected holder ids; created in showUserList, which
     * submitCommonCustomers relies on.
     */
    private StringBuilder selectedIdsBuilder;
    /**
     * Ids of the ticked holders; showUserList replaces it with an empty set.
     */
    private HashSet<String> selectedUserIds = new HashSet<>();
    private boolean isBalanceSufficient = true;
    // for notifyDataSetChanged
    private ArrayList<String> summaryItems;
    /**
     * ButterKnife injects these four real-name views in onCreate, right after setContentView.
     */
    @BindView(R.id.person_list)
    RecyclerView personList;
    @BindView(R.id.person_list_tip)
    TextView personListTip;
    @BindView(R.id.tv_btn_person)
    TextView tvBtnPerson;
    @BindView(R.id.tv_person_tip)
    TextView tvPersonTip;
    /**
     * Resolved route flags inside onGoPay, distinct from the checkbox flags below; cleared when a
     * third-party screen is launched.
     */
    private boolean wechatPending = false;
    private boolean alipayPending = false;
    private boolean otherDiscountUsed = false;
    /**
     * Mirror of the balance checkbox, written by onBalanceCheckChanged.
     */
    private boolean balanceUsed = false;
    /**
     * Mirrors of the WeChat and Alipay checkboxes; ticking one unticks the other, so once the
     * listeners are registered at most one is true.
     */
    private boolean wechatSelected = false;
    private boolean alipaySelected = false;
    /**
     * Working amount: the order total from applyTotals, then reduced by the balance, coupon or
     * culture-card handlers as they run.
     */
    private Float totalPrice;
    private Float reducedPrice;
    private MyPayCommitItemView serviceFeeItem;
    private MyPayCommitItemView discountItem;
    private MyPayCommitItemView freeTicketItem;
    private MyPayCommitItemView balanceItem;
    private MyPayCommitItemView expressFeeItem;
    private LinearLayout payBoxGroup;
    /**
     * Last parsed order detail; applyTotals reads its total, unit price and quantity.
     */
    TicketOrder order;
    private SessionSingleModel.SessionItem sessionItem;
    private SessionSingleModel.SessionItemDetail sessionItemDetail;
    private String unitPrice;
    private TicketofSession ticketofSession;
    private Button cancelOrderButton;
    private View footerView;

    /**
     * Builds the screen in a fixed order. The footer is inflated and ButterKnife bound first,
     * bindViews runs before messageButton and the payment rows are touched, and loadIntentData
     * sets orderId before any request is built. The ViewPagerName preference decides what is
     * fetched: BuyTicketPager starts the timers at once and fetches the order only for free-ticket
     * or mahua entries, while PersonalPager fetches the order and starts its timers from
     * parseOrderDetail.
     */
    @Override
    protected void onCreate(Bundle e) {
        super.onCreate(e);
        // The footer is inflated before setContentView because bindViews and loadIntentData look
        // up the ticket-number and delivery views inside it rather than in the activity layout.
        footerView = View.inflate(this, R.layout.ensurecommitfootview, null);
        setContentView(R.layout.yp_payment_layout);
        // Binding must precede bindClickListeners, which attaches listeners to the injected
        // tvBtnPerson and personListTip; before bind they are null.
        ButterKnife.bind(this);
        bindClickListeners();
        // The push agent starts only after the user has agreed to the privacy terms stored in
        // PrivacyPrefs.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        // Scrolls the page to the top so the header is in view when the screen opens.
        ScrollView mysv = (ScrollView) findViewById(R.id.mysv);
        mysv.smoothScrollTo(0, 0);
        detailList = (MyScollListView) findViewById(R.id.myExpandlistview);
        headLayout = (RelativeLayout) this.findViewById(R.id.ensurecommit_head);
        expandArrow = (ImageView) this.findViewById(R.id.ensure_commit_arrow);
        expandBar = (RelativeLayout) findViewById(R.id.ensure_layout_expandbar);
        complainLayout = (RelativeLayout) this.findViewById(R.id.ensurecommit_gocomplain);
        infoLabelView = (TextView) this.findViewById(R.id.ensurecommit_kindInfo);
        deliveryInfoView = (TextView) this.findViewById(R.id.ensurecommit_deliverInfo);
        ticketLayout = (RelativeLayout) findViewById(R.id.ensure_ticket);
        lineView = (TextView) this.findViewById(R.id.line_widenew2);
        payBoxGroup = (LinearLayout) this.findViewById(R.id.ll_payboxgroup);
        serviceFeeItem = (MyPayCommitItemView) findViewById(R.id.fpi_service);
        discountItem = (MyPayCommitItemView) findViewById(R.id.fpi_discount);
        freeTicketItem = (MyPayCommitItemView) findViewById(R.id.fpi_free_ticket);
        balanceItem = (MyPayCommitItemView) findViewById(R.id.fpi_levcashpay);
        expressFeeItem = (MyPayCommitItemView) findViewById(R.id.fpi_express_fee_cashpay);
        freeTicketItem.setVisible(false);
        balanceItem.setVisible(false);
        // The ViewPagerName preference records which pager opened this screen; PersonalPager
        // entries get a visible cancel-order button that cancels with the forced flag.
        String name = PrefsHelper.getString2(this, "ViewPagerName");
        if (!TextUtils.isEmpty(name)) {
            if (name.equals("PersonalPager")) {
                cancelOrderButton = (Button) this.findViewById(R.id.ensurecommit_cancle_order);
                cancelOrderButton.setVisibility(View.VISIBLE);
                cancelOrderButton.setOnClickListener(v -> cancelOrderByBuyer(v));
            }
        }
        expandLine = findViewById(R.id.expandbar_line);
        visibleLine = (LinearLayout) findViewById(R.id.visble_line);
        //屏蔽点击事件
        NoOpClickListener noOpClickListener = new NoOpClickListener();
        expandBar.setOnClickListener(noOpClickListener);
        headLayout.setOnClickListener(noOpClickListener);
        RelativeLayout rlLayout = (RelativeLayout) findViewById(R.id.ensurecommit_rl);
        // Tapping the header's back area goes through onBackClick, which asks for confirmation
        // while the order is unpaid.
        rlLayout.setOnClickListener(EnsureCommit.this::onBackClick);
        addressLayout = (RelativeLayout) footerView.findViewById(R.id.ensurecommit_llout);
        addressInfoLayout = (LinearLayout) footerView.findViewById(R.id.ensurecommit_lloutaddress);
        // The footer with the address and ticket-number rows is added here, ahead of the adapter
        // that parseOrderDetail sets, because older ListView versions reject footers added after
        // setAdapter.
        detailList.addFooterView(footerView);
        // bindViews must run before the BuyTicketPager branch below, which uses messageButton, and
        // before the payment-row listeners, whose layouts it assigns.
        bindViews();
        // Reads the Intent and may already start fetchOrderDetail; orderId and eventId are set
        // here for the requests that follow.
        loadIntentData();
        final View llLayout = findViewById(R.id.detail);
        llLayout.setOnClickListener((EnsureCommit.this::onDetailClick));
        String viewPagerName = PrefsHelper.getString2(EnsureCommit.this, "ViewPagerName");
        phoneButton = (ImageButton) findViewById(R.id.buyticket_btn_phone);
        // viewpage come from BuyTicketPager and activity EnsureCommit.class is create,
        // need to show phone and messag
        if (viewPagerName.equals("BuyTicketPager")) {
            // Entering from the purchase pager starts the 600-second payment timer and the
            // progress ring immediately; parseOrderDetail later overwrites leftSeconds with the
            // time actually left, and the running loop reads that value on its next check.
            startPayTimer();
            startCountdown();
            phoneButton.setVisibility(View.VISIBLE);
            messageButton.setVisibility(View.VISIBLE);
            // Phone and chat buttons are shown at 35% opacity until payment; the success handlers
            // restore full opacity.
            messageButton.setAlpha(0.35F);
            phoneButton.setAlpha(0.35F);
        }
        // Free-ticket entries from the purchase pager fetch the order detail here, in addition to
        // any fetch loadIntentData started.
        if (viewPagerName.equals("BuyTicketPager")) {
            if (isFreeTicketFrom(fromFreeType)) {
                fetchOrderDetail();
            }
        }
        // Orders opened from the personal pager are fetched here; parseOrderDetail's PersonalPager
        // branch then starts the timer and ring from the server-derived remaining time.
        if (viewPagerName.equals("PersonalPager")) {
            fetchOrderDetail();
        }
        // A mahua source also triggers the detail fetch for purchase-pager entries; fromSource is
        // the Intent's from extra at this point and is replaced by the order's own value in
        // parseOrderDetail.
        if (!TextUtils.isEmpty(fromSource) && viewPagerName.equals("BuyTicketPager")) {
            if (fromSource.equals("mahua")) {
                fetchOrderDetail();
            }
        }
        // Attached after bindViews and loadIntentData; the call is still guarded by isPaid when
        // tapped.
        phoneButton.setOnClickListener(EnsureCommit.this::onPhoneClick);

        // These listeners can be attached only now, because bindViews assigned the layouts they
        // sit on.
        cultureLayout.setOnClickListener(EnsureCommit.this::onCultureLayoutClick);
        // 优惠券
        couponLayout.setOnClickListener(EnsureCommit.this::onCouponLayoutClick);
        pennyLayout.setOnClickListener((EnsureCommit.this::onBalanceLayoutClick));
        wechatLayout.setOnClickListener(EnsureCommit.this::onWechatLayoutClick);
        alipayLayout.setOnClickListener(EnsureCommit.this::onAlipayLayoutClick);
        final RelativeLayout rlFee = (RelativeLayout) findViewById(R.id.rl_fee_total);
        final LinearLayout llChildrenFee = (LinearLayout) findViewById(R.id.ll_total_fee_children);
        rlFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//这里监听无做什么操作，意为了屏蔽点击事件
            }
        });
        // Decides whether the real-name holder section is shown; it reads eventId, which
        // loadIntentData set above.
        fetchEventVerified();
    }

    /**
     * Buyer-initiated cancellation from the personal-pager button; forced is true, so the request
     * carries forced=1.
     */
    private void cancelOrderByBuyer(View v) {
        cancelOrder("买家已取消", true);
    }

    /**
     * Leaving an unpaid order goes through the abandon dialog, whose negative button cancels the
     * order; after payment the activity just closes.
     */
    private void onBackClick(View v) {

        if (!isPaid) {
            Log.i("MSG", "isback" + backFlag);
            showAbandonDialog();
        } else {
            finish();//关闭Activity
        }
    }

    private void onDetailClick(View v) {
        openPendingOrder();
    }

    /**
     * Calling the seller stays locked until the order is paid.
     */
    private void onPhoneClick(View v) {
        if (!isPaid) {
            DialogUtils.showShortToast(this, "请先支付订单！");
        } else {
            // ACTION_CALL places the call directly rather than opening the dialer, which Android
            // allows only with the CALL_PHONE permission; sellerMobile comes from the order
            // detail.
            Intent phoneIn = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sellerMobile));//跳转到拨号界面
            startActivity(phoneIn);
        }
    }

    private void onCultureLayoutClick(View v) {
        openCultureCard();
    }

    private void onCouponLayoutClick(View v) {
        openCouponSelector();
    }

    /**
     * Tapping the balance row toggles the checkbox, and onBalanceCheckChanged reacts once
     * fillHeaderViews has registered it. A balance whose text is exactly 0.00, or a negative one,
     * forces the box off with a top-up hint instead.
     */
    private void onBalanceLayoutClick(View v) {
        if (isBalanceMissing()) {
            return;
        }
        if (accountBalance.equals("0.00") || Double.parseDouble(accountBalance) < 0) {
            balanceCheck.setChecked(false);
            DialogUtils.showShortToast(this, "账户余额不足，请充值后使用");
        } else {
            if (balanceCheck.isChecked()) {
                balanceCheck.setChecked(false);
            } else {
                balanceCheck.setChecked(true);
            }
        }
    }

    /**
     * Toggles the WeChat checkbox; once the listeners are registered, onWechatCheckChanged unticks
     * Alipay so at most one third-party route stays ticked.
     */
    private void onWechatLayoutClick(View v) {
        if (wechatCheck.isChecked()) {
            wechatCheck.setChecked(false);
        } else {
            wechatCheck.setChecked(true);
        }
    }

    /**
     * Alipay counterpart of the WeChat row toggle; onAlipayCheckChanged unticks WeChat.
     */
    private void onAlipayLayoutClick(View v) {
        if (alipayCheck.isChecked()) {
            alipayCheck.setChecked(false);
        } else {
            alipayCheck.setChecked(true);
        }
    }

    /**
     * Opens NewOrderPager for the same order in its pending-payment state, passing the event,
     * session, seller and venue coordinates taken from the Intent.
     */
    protected void openPendingOrder() {
        Intent intent = new Intent(this, NewOrderPager.class);
        intent.putExtra("status_str", "待付款");
        intent.putExtra("event_id", eventId);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("title", eventTitle);
        intent.putExtra("venue", venueName);
        intent.putExtra("order_id", orderId);
        intent.putExtra("startTime", startTime);
        intent.putExtra("post_user_id", postUserId);
        intent.putExtra("lantitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivity(intent);
    }

    /**
     * True only when the typeFromFree extra is exactly isFromFreePager; a null or empty extra
     * gives false.
     */
    private boolean isFreeTicketFrom(String typeFromFree) {
        return !TextUtils.isEmpty(typeFromFree) && typeFromFree.equals("isFromFreePager");
    }

    /**
     * Measures with UNSPECIFIED specs so the button reports its natural width for its current
     * text, independent of its parent; requestVoiceCode uses it to pin the width before the text
     * changes to the countdown.
     */
    public int measureButtonWidth(Button button) {
        int l = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        button.measure(l, w);
        int width = button.getMeasuredWidth();
        return width;
    }

    /**
     * Starts the ring from zero toward 600 steps; CountdownRunnable advances it once per second on
     * its own thread, so a full run lasts about ten minutes, matching leftSeconds' initial 600.
     */
    public void startCountdown() {
        progressMax = 600;
        progressCount = 0;
        countdownProgress = (RoundProgressBar) findViewById(R.id.rp_process);
        new Thread(new CountdownRunnable()).start();
    }

    /**
     * Copies order and ticket data from the launching Intent. startTime must be a numeric Unix
     * timestamp in seconds, since it is parsed and split without a check. Ticket details can come
     * from three extras, MySessions, ticket and MyTicket; each one present overwrites the price,
     * row, section, seller and note fields set before it and triggers its own fetchOrderDetail.
     * deliveryType must be non-null whenever one of them is present, because it is compared with
     * equals.
     */
    protected void loadIntentData() {
        Intent intent = getIntent();
        eventTitle = intent.getStringExtra("title");
        venueName = intent.getStringExtra("venue");
        startTime = intent.getStringExtra("startTime");
        Log.i("MSG", "data" + startTime);
        orderId = intent.getStringExtra("orderID");
        Log.i("MSG", "orderID" + orderId);
        createdAt = intent.getStringExtra("createAT");
        latitude = getIntent().getStringExtra("lan");
        longitude = getIntent().getStringExtra("lon");
        fromSource = getIntent().getStringExtra("from");
        expressFee = getIntent().getStringExtra("express_fee");
        userVerified = getIntent().getStringExtra("user_verified");
        ImageButton loaction = (ImageButton) findViewById(R.id.ensurecommit_location);
        loaction.setOnClickListener(view3 -> openVenueNavigation(view3));
        eventId = getIntent().getStringExtra("eventid");
        sessionId = getIntent().getStringExtra("sessionid");
        fromFreeType = getIntent().getStringExtra("typeFromFree");
        // id of the seller,used to connect to seller in rong IM
        postUserId = intent.getStringExtra("post_user_id");
        // realNameRequired keeps its default 0 unless the caller passes a value;
        // fetchEventVerified may replace it again from the server.
        if (intent.hasExtra("real_name_required")) {
            realNameRequired = intent.getStringExtra("real_name_required");
        }
        Log.d("MSG", "msellerIdString" + postUserId + "msellerName" + sellerNameCopy);
        TextView data = (TextView) findViewById(R.id.canlender_data);
        TextView week = (TextView) findViewById(R.id.canlender_week);
        TextView time = (TextView) findViewById(R.id.canlender_time);
        // formatStartTime yields yyyy-MM-dd-HH:mm, so splitting on the hyphen gives four parts,
        // year, month, day and HH:mm; indices 1 to 3 fill the calendar badge.
        String s1 = formatStartTime(startTime);
        Log.i("MSG", "time" + s1);
        String[] dataTime = s1.split("-");
        // The weekday label is derived from the same formatted string by CommonHelper.
        String s2 = CommonHelper.getWeekdayOfDateString(s1);
        data.setText(String.format("%s月%s日", dataTime[1], dataTime[2]));
        week.setText(s2);
        time.setText(dataTime[3]);
        quantity = intent.getStringExtra("myquantity");
        userName = intent.getStringExtra("user_name");
        address = (UserAddressModel.Address) intent.getSerializableExtra("address");
        sessionItem = (SessionSingleModel.SessionItem) intent.getSerializableExtra("info");
        sessionItemDetail = (SessionSingleModel.SessionItemDetail) intent.getSerializableExtra("ticket");
        ticketofSession = (TicketofSession) intent.getSerializableExtra("MySessions");
        promotionTicket = (PromotionModel.MyPromotionTicket) getIntent().getSerializableExtra("MyTicket");
        // 1 is courier delivery, 2 self pickup and 3 electronic ticket, as SummaryAdapter labels
        // them.
        deliveryType = intent.getStringExtra("devlier");
        deliveryNameView = (TextView) footerView.findViewById(R.id.footview_name);
        deliveryAddressView = (TextView) EnsureCommit.this.footerView.findViewById(R.id.footview_pos);
        deliveryPhoneView = (TextView) footerView.findViewById(R.id.ensurecommit_phonenumber);
        Log.i("MSG", "deliver" + deliveryType);
        // sessionItem's price is the original price shown as the second summary row; a promotion
        // ticket below replaces it with its own original price.
        if (sessionItem != null) {
            price = sessionItem.getPrice();
        }
        if (ticketofSession != null) {
            unitPrice = ticketofSession.getPrice();
            row = ticketofSession.getRow();
            deposit = ticketofSession.getDeposit();
            section = ticketofSession.getSection();
            sellerUserName = ticketofSession.getUser_name();
            note = ticketofSession.getNote();
            sellerUserId = ticketofSession.getUser_id();
            sellerDisplayName = ticketofSession.getUser_name();
            // For self pickup the address rows are shown but left for parseOrderDetail to fill
            // with the pickup address; for other types the delivery address passed in the Intent
            // fills them when present.
            if (deliveryType.equals("2")) {
                addressLayout.setVisibility(View.VISIBLE);
                addressInfoLayout.setVisibility(View.VISIBLE);
            } else {
                if (address != null) {
                    deliveryName = address.getName();
                    deliveryAddress = address.getAddress();
                    deliveryMobile = address.getMobile();
                    addressLayout.setVisibility(View.VISIBLE);
                    addressInfoLayout.setVisibility(View.VISIBLE);
                    deliveryNameView.setText(deliveryName);
                    deliveryAddressView.setText(deliveryAddress);
                    deliveryPhoneView.setText(deliveryMobile);
                }
            }
            // Each ticket source requests the order detail, so with more than one present the
            // request is sent more than once and parseOrderDetail runs for each reply.
            fetchOrderDetail();
        }
        if (sessionItemDetail != null) {
            unitPrice = sessionItemDetail.getPrice();
            row = sessionItemDetail.getRow();
            deposit = sessionItemDetail.getDeposit();
            section = sessionItemDetail.getSection();
            sellerUserName = sessionItemDetail.getUser_name();
            note = sessionItemDetail.getNote();
            sellerUserId = sessionItemDetail.getUser_id();
            sellerDisplayName = sessionItemDetail.getUser_name();
            if (deliveryType.equals("2")) {
                addressLayout.setVisibility(View.VISIBLE);
                addressInfoLayout.setVisibility(View.VISIBLE);
            } else {
                if (address != null) {
                    deliveryName = address.getName();
                    deliveryAddress = address.getAddress();
                    deliveryMobile = address.getMobile();
                    addressLayout.setVisibility(View.VISIBLE);
                    addressInfoLayout.setVisibility(View.VISIBLE);
                    deliveryNameView.setText(deliveryName);
                    deliveryAddressView.setText(deliveryAddress);
                    deliveryPhoneView.setText(deliveryMobile);
                }
            }
            fetchOrderDetail();
        }
        if (promotionTicket != null) {
            price = promotionTicket.getOriginal_price();
            unitPrice = promotionTicket.getPrice();
            row = promotionTicket.getRow();
            deposit = promotionTicket.getDeposit();
            section = promotionTicket.getSection();
            sellerUserName = promotionTicket.getUser_name();
            note = promotionTicket.getNote();
            sellerUserId = promotionTicket.getUser_id();
            sellerDisplayName = promotionTicket.getUser_name();
            // Unlike the two branches above, a promotion ticket shows the address rows even when
            // no address was passed.
            if (address != null && !deliveryType.equals("2")) {
                deliveryName = address.getName();
                deliveryAddress = address.getAddress();
                deliveryMobile = address.getMobile();
                addressLayout.setVisibility(View.VISIBLE);
                addressInfoLayout.setVisibility(View.VISIBLE);
                deliveryNameView.setText(deliveryName);
                deliveryAddressView.setText(deliveryAddress);
                deliveryPhoneView.setText(deliveryMobile);
            } else {
                addressLayout.setVisibility(View.VISIBLE);
                addressInfoLayout.setVisibility(View.VISIBLE);
            }
            fetchOrderDetail();
        }
        // Creates friendList, which parseOrderDetail appends to, so it must have run before a
        // detail reply is handled.
        initRongIm();
    }

    /**
     * Opens VenueNavigationActivity with the stored title, venue name and the lan and lon
     * coordinates from the Intent.
     */
    private void openVenueNavigation(View view3) {
        Intent intent3 = new Intent(this, VenueNavigationActivity.class);
        intent3.putExtra("venueName", eventTitle);
        intent3.putExtra("address", venueName);
        intent3.putExtra("lan", latitude);
        intent3.putExtra("lon", longitude);
        startActivity(intent3);
    }

    /**
     * Starts the resale screen; sessionItem must be non-null because its event and session ids are
     * read without a check.
     */
    private void openSellTicket() {
        Intent intent4 = new Intent(this, SellTicketOnCommit.class);
        intent4.putExtra("title", eventTitle);
        intent4.putExtra("venue", venueName);
        intent4.putExtra("meventid", sessionItem.getEvent_id());
        intent4.putExtra("msessionid", sessionItem.getSession_id());
        intent4.putExtra("time", startTime);
        intent4.putExtra("lan", latitude);
        intent4.putExtra("lon", longitude);
        startActivity(intent4);
    }

    /**
     * Float.parseFloat throws NumberFormatException for non-numeric text and NullPointerException
     * for null, so callers must pass preference or server strings that already hold numbers.
     */
    private Float parseAmount(String v) {
        return Float.parseFloat(v);
    }

    /**
     * Starts WeChat Pay for a result under WX_PAY_REQUEST_CODE. The payfree extra names the key
     * the discount id belongs under, card_ids after a culture card and coupon_id otherwise, while
     * the id itself travels under coupon_id in both cases, as an empty string when none was
     * chosen.
     */
    private void launchWxPay(String payVal) {
        final String paymentMode = "coupon_id";
        String paymentValue = this.cultureCardUsed ? "card_ids" : paymentMode;
        Intent wxIntent = new Intent(this, WXPayEntryActivity.class);
        wxIntent.putExtra("pay_from_balance", payFromBalance);
        wxIntent.putExtra("pay_type", payType);
        wxIntent.putExtra("payfree", paymentValue);
        wxIntent.putExtra(ARG_PAYCASH, payVal);
        if (couponId != null) {
            wxIntent.putExtra(paymentMode, couponId);
        } else {
            wxIntent.putExtra(paymentMode, "");
        }
        wxIntent.putExtra("order_id", orderId);
        startActivityForResult(wxIntent, WX_PAY_REQUEST_CODE);
    }

    /**
     * Alipay counterpart of launchWxPay with the same extras, returning under
     * ALI_PAY_REQUEST_CODE; onActivityResult treats result code 1 as success.
     */
    private void launchAliPay(String payVal) {
        final String paymentMode = "coupon_id";
        String paymentValue = this.cultureCardUsed ? "card_ids" : paymentMode;
        Intent aliIntent = new Intent(this, PayDemoActivity.class);
        aliIntent.putExtra("pay_from_balance", payFromBalance);
        aliIntent.putExtra("pay_type", payType);
        aliIntent.putExtra("payfree", paymentValue);
        aliIntent.putExtra(ARG_PAYCASH, payVal);
        if (couponId != null) {
            aliIntent.putExtra(paymentMode, couponId);
        } else {
            aliIntent.putExtra(paymentMode, "");
        }
        aliIntent.putExtra("order_id", orderId);
        Log.d("MSG", "alipay start");
        startActivityForResult(aliIntent, ALI_PAY_REQUEST_CODE);
    }

    /**
     * Before payment it resolves the payment route; after payment it confirms receipt. The account
     * balance must have loaded and TOTAL_KEY must hold the total stored by applyTotals, since both
     * are parsed as floats. The route logic runs first, and the launching branches act only while
     * isPaid is false; when it is true, the last step posts confirmReceipt.
     */
    public void onGoPay(View view) {
        if (isBalanceMissing()) {
            return;
        }
        if (orderSource != null) {
            if (orderSource.equals("3")) {
                //mahua
                if (realNameRequired.equals("2")) {
                    // For source 3 orders at real-name level 2, exactly quantity holders must be
                    // ticked: with quantity 2, one ticked holder shows the need-two toast, three
                    // show the only-two toast, and two submit the holders while payment continues
                    // without waiting for that reply.
                    int mQuantity = Integer.parseInt(quantity);
                    if (selectedUserIds.size() < mQuantity || selectedUserIds.size() == 0) {
                        DialogUtils.showShortToast(this, "需勾选" + mQuantity + "个购票人");
                        return;
                    } else if (selectedUserIds.size() > mQuantity) {
                        DialogUtils.showShortToast(this, "仅需勾选" + mQuantity + "个购票人");
                        return;
                    } else {
                        submitCommonCustomers();
                    }
                } else if (realNameRequired.equals("1")) {
                    if (selectedUserIds.size() == 0) {
                        DialogUtils.showShortToast(this, "需勾选 1个购票人");
                        return;
                    } else {
                        submitCommonCustomers();
                    }
                }
            }
        }
        // 获取订单总金额和用户的余额
        String totalString = PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY);
        // The balance text is parsed as a float here, so isBalanceMissing above must have passed.
        String accountString = accountBalance;
        Float totalFloat = parseAmount(totalString);
        Float accountFloat = parseAmount(accountString);
        // When the balance covers the total, ticking balance selects payType 0 with payFromBalance
        // 1, but a ticked WeChat or Alipay box then overrides it with a pure third-party payment
        // and payFromBalance 0.
        if (totalFloat <= accountFloat) {
            if (balanceUsed) {
                payType = "0";
                payFromBalance = "1";
                wechatPending = false;
                alipayPending = false;
            }
            if (wechatSelected && alipaySelected) {
                DialogUtils.showShortToast(EnsureCommit.this, "请选择其中一种支付方式");
                return;
            } else if (wechatSelected) {
                payType = "1";
                payFromBalance = "0";
                wechatPending = true;
            }
            if (alipaySelected) {
                payType = "2";
                payFromBalance = "0";
                alipayPending = true;
            }
            // With nothing ticked, a coupon whose reduceAmount is at least the total turns the
            // payment into a balance-type one, e.g. a 100 total with a 100 coupon. Without a
            // coupon the method stops with a prompt, asking for balance first when a culture card
            // is in use.
            if (!balanceUsed && !wechatSelected && !alipaySelected) {
                if (couponUsed) {
                    if (reduceAmount != null) {
                        if (Float.parseFloat(reduceAmount) >= totalFloat) {
                            payType = "0";
                            payFromBalance = "1";
                            wechatPending = false;
                            alipayPending = false;
                        } else {
                            DialogUtils.showShortToast(EnsureCommit.this, "您的余额不足");
                        }
                    }
                } else {
                    if (cultureCardUsed) {
                        DialogUtils.showShortToast(EnsureCommit.this, "请选择余额支付后使用");
                    } else {
                        DialogUtils.showShortToast(EnsureCommit.this, "请选择支付方式");
                    }
                    return;
                }
            }
        } else {
            // When the total exceeds the balance, balance can be combined with a third-party
            // route: balance plus WeChat gives payType 1 with payFromBalance 1, balance plus
            // Alipay gives 2 with 1, and WeChat or Alipay alone gives payFromBalance 0.
            if (balanceUsed) {
                payType = "0";
                payFromBalance = "1";
                wechatPending = false;
                alipayPending = false;
            }
            if (wechatSelected && alipaySelected) {
                DialogUtils.showShortToast(EnsureCommit.this, "请选择其中一种支付方式");
                return;
            }
            if (balanceUsed && wechatSelected) {
                payType = "1";
                payFromBalance = "1";
                wechatPending = true;
            }
            if (balanceUsed && alipaySelected) {
                payType = "2";
                payFromBalance = "1";
                alipayPending = true;
            }
            if (!balanceUsed && wechatSelected) {
                wechatPending = true;
                payType = "1";
                payFromBalance = "0";
            }
            if (!balanceUsed && alipaySelected) {
                alipayPending = true;
                payType = "2";
                payFromBalance = "0";
            }
            // Same no-route handling as in the covered-total branch above.
            if (!balanceUsed && !wechatSelected && !alipaySelected) {
                if (couponUsed) {
                    if (reduceAmount != null) {
                        if (Float.parseFloat(reduceAmount) >= totalFloat) {
                            payType = "0";
                            payFromBalance = "1";
                            wechatPending = false;
                            alipayPending = false;
                        } else {
                            DialogUtils.showShortToast(EnsureCommit.this, "您的余额不足");
                        }
                    }
                } else {
                    if (cultureCardUsed) {
                        DialogUtils.showShortToast(EnsureCommit.this, "请选择余额支付后使用");
                    } else {
                        DialogUtils.showShortToast(EnsureCommit.this, "请选择支付方式");
                    }
                    return;
                }
            }
        }
        // The pending flags are the outcome of the route choice above. The launch copies payType
        // and payFromBalance into the Intent before they are cleared, so the next press starts
        // from empty values.
        if (wechatPending) {
            if (!isPaid) {
                if (balanceUsed) {
                    // The cash amount passed on depends on the balance: a positive balance of 30
                    // is passed as 30.0, while a zero or negative balance such as -5 passes
                    // CommonHelper.addDouble of 5.0 and the total.
                    if (accountFloat <= 0.0f) {
                        String pay = CommonHelper.addDouble(Double.parseDouble("" + Math.abs(accountFloat)),
                                Double.parseDouble("" + totalFloat)) + "";
                        launchWxPay(pay);
                    } else {
                        launchWxPay(accountFloat + "");
                    }
                } else {
                    // Without balance the cash extra is an empty string.
                    launchWxPay("");
                }
                wechatPending = false;
                alipayPending = false;
                payType = "";
                payFromBalance = "";
            }
        } else if (alipayPending) {
            // Unlike the WeChat branch, the pending flags are cleared before the launch rather
            // than after it.
            if (!isPaid) {
                wechatPending = false;
                alipayPending = false;
                if (balanceUsed) {
                    if (accountFloat <= 0.0f) {
                        String pay = CommonHelper.addDouble(Double.parseDouble("" + Math.abs(accountFloat)),
                                Double.parseDouble("" + totalFloat)) + "";
                        launchAliPay(pay);
                    } else {
                        launchAliPay(accountFloat + "");
                    }
                } else {
                    launchAliPay("");
                }
                payType = "";
                payFromBalance = "";
            }
        } else {
            if (!isPaid) {
                // The balance-only route reads the amount due back from the on-screen label and
                // strips the ¥ sign: ¥70.00 becomes 70.00 and then a Double for the password
                // dialog; an empty label gives 0.0.
                String payStr = needToPayView.getText().toString();
                Double payD = 0.0;
                if (!TextUtils.isEmpty(payStr)) {
                    if (payStr.contains("¥")) {
                        payStr = payStr.replace("¥", "");
                        payStr = payStr.trim();
                    }
                    payD = Double.parseDouble(payStr);
                }
                String pay = CommonHelper.formatDecimal(payD) + "";
                showPasswordDialog(pay);
            }
        }
        // After markPaid the same button reads confirm receipt, and this step posts it.
        if (isPaid) {
            confirmReceipt();
        }
    }

    /**
     * Looks up the header, payment-row and footer views; ticketIdView and ticketTimeView live in
     * the list footer, so footerView must be inflated first. messageButton gets its chat listener
     * here rather than in onCreate.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.ensurecommit_title_tv);
        venuePositionView = (TextView) findViewById(R.id.ensurecommit_venue_position);
        freeTicketButton = (Button) findViewById(R.id.ensurecommit_freeticket);
        wechatLayout = (RelativeLayout) findViewById(R.id.wechatrelay);
        payBarView = findViewById(R.id.view_bar_pay);
        cultureCardButton = (Button) findViewById(R.id.ensurecommit_culturecard);
        cultureLayout = (RelativeLayout) findViewById(R.id.ensurecommit_layout_culture_rl);
        alipayLayout = (RelativeLayout) findViewById(R.id.alipaylayout);
        needToPayLayout = (RelativeLayout) findViewById(R.id.needtopayrelay);
        needToPayView = (TextView) findViewById(R.id.ensurecommit_neettopay);
        balanceCheck = (CheckBox) findViewById(R.id.ensurecommit_leftfee);
        wechatCheck = (CheckBox) findViewById(R.id.ensurecommit_weixing);
        alipayCheck = (CheckBox) findViewById(R.id.ensurecommit_alpay);
        payStatusTitleView = (TextView) findViewById(R.id.ensurecommit_title);
        payStatusNoteView = (TextView) findViewById(R.id.ensurecommit_notstr);
        couponLayout = (RelativeLayout) findViewById(R.id.ensurecommit_layout_coupone_rl);
        pennyLayout = (RelativeLayout) findViewById(R.id.pennierelay);
        payButton = (Button) findViewById(R.id.ensurecommit_gopay);
        ticketIdView = (TextView) footerView.findViewById(R.id.footview_ticket_id);
        ticketTimeView = (TextView) footerView.findViewById(R.id.footview_ticket_time);
        totalView = (TextView) findViewById(R.id.ensurecommit_total);
        sellerNameView = (TextView) findViewById(R.id.ensurecommit_Mr);
        messageButton = (ImageButton) findViewById(R.id.ensurecommit_message);
        messageButton.setOnClickListener(EnsureCommit.this::onChatClick);
        messageCountView = (TextView) findViewById(R.id.ensurecommit_messagecount);
        balanceView = (TextView) findViewById(R.id.ensurecommit_layout_user_amount);
        countdownView = (TextView) findViewById(R.id.tv_left_seconds);
    }

    /**
     * connect to the seller
     *
     * @param v messageButton
     */
    private void onChatClick(View v) {
        // Chat, like calling, stays locked until payment.
        if (!isPaid) {
            DialogUtils.showShortToast(this, "请先支付订单");
        } else {
            // With both the post_user_id extra and a seller name present, an id containing a Latin
            // letter opens a customer-service conversation and a purely numeric one a private
            // chat. Otherwise the seller id and name from the ticket data are used; containsLetter
            // needs a non-null id, so sellerUserId must be set on that path.
            if (postUserId != null && sellerUserName != null) {
                if (containsLetter(postUserId)) {
                    RongIM.getInstance().startConversation(this, Conversation.ConversationType.CUSTOMER_SERVICE, postUserId, sellerUserName);
                } else {
                    RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, postUserId, sellerUserName);
                }
            } else {
                Log.d("MSG", "sellerID" + sellerUserId + "sellerUSerName" + sellerDisplayName);
                if (containsLetter(sellerUserId)) {
                    RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, sellerUserId, sellerDisplayName);
                } else {
                    RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, sellerUserId, sellerDisplayName);
                }
            }
            // Records payheadshow as invisible in the shared preferences when a chat opens.
            PrefsHelper.putString2(this, "payheadshow", "invisible");
        }
    }


    /**
     * bind the pay check boxes and fill the header texts
     */
    public void fillHeaderViews() {
        // The checkbox listeners are registered only here, after the order detail has loaded, so
        // toggling the boxes before then changes the boxes but none of the payment flags;
        // registering again replaces the earlier listeners.
        balanceCheck.setOnCheckedChangeListener(EnsureCommit.this::onBalanceCheckChanged);
        wechatCheck.setOnCheckedChangeListener(EnsureCommit.this::onWechatCheckChanged);
        alipayCheck.setOnCheckedChangeListener(EnsureCommit.this::onAlipayCheckChanged);
        String nameString = sellerUserName;
        if (nameString != null) {
            sellerNameView.setText(nameString);
        }
        titleView.setText(eventTitle);
        venuePositionView.setText(venueName);
        if (createdAt != null) {
            ticketTimeView.setText(formatCreateTime(createdAt));
        }
        // quantity and unitPrice must be numeric strings; parseOrderDetail sets both from the
        // order before calling this.
        int quantityInt = Integer.parseInt(quantity);
        Float totalPrice = Float.parseFloat(unitPrice) * quantityInt;
        DecimalFormat df = new DecimalFormat("#0.00");
        String totalStr = df.format(totalPrice);
    }

    /**
     * 账户余额支付选中与否
     *
     * @param buttonView   the use of balance button
     * @param isCheckedBal whether the balance is used
     */
    private void onBalanceCheckChanged(CompoundButton buttonView, boolean isCheckedBal) {
        // Without a loaded balance a fresh tick is undone; setChecked(false) re-enters this
        // listener with false, which returns through the same guard.
        if (isBalanceMissing()) {
            if (isCheckedBal) {
                balanceCheck.setChecked(false);
            }
            return;
        }
        // A balance whose text is exactly 0.00, or a negative one, unticks the box and shows the
        // top-up hint.
        if (accountBalance.equals("0.00") || Double.parseDouble(accountBalance) < 0) {
            balanceCheck.setChecked(false);
            DialogUtils.showShortToast(EnsureCommit.this, "账户余额不足，请充值后使用");
        } else {
            // TOTAL_KEY holds the order total from applyTotals and REDUCED_KEY the remainder after
            // balance from onAccountBalanceLoaded; both are Float strings such as 100.0.
            String totalPrice1 = PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY);
            String reduceString = PrefsHelper.getString2(EnsureCommit.this, REDUCED_KEY);
            if (isCheckedBal) {
                balanceUsed = isCheckedBal;
                String total = needToPayView.getText().toString();
                if (!TextUtils.isEmpty(total)) {
                    if (total.contains("¥")) {
                        total.replace("¥", " ").trim();
                    }
                }
                // Expands the balance line with the smaller of the total and the balance, e.g.
                // -¥30 for a 100 total and a 30 balance.
                updateBalanceLine(true, totalPrice1);
                // Without discounts, a balance that covers the total unticks both third-party
                // boxes and hides their rows and the amount due; otherwise those rows are shown
                // for the remainder.
                if (!cultureCardUsed && !otherDiscountUsed) {
                    if (parseAmount(totalPrice1) <= Float.parseFloat(accountBalance)) {
                        wechatCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                        wechatLayout.setVisibility(View.GONE);
                        alipayLayout.setVisibility(View.GONE);
                        needToPayLayout.setVisibility(View.GONE);
                        payBarView.setVisibility(View.GONE);
                    } else {
                        needToPayLayout.setVisibility(View.VISIBLE);
                        wechatLayout.setVisibility(View.VISIBLE);
                        payBarView.setVisibility(View.VISIBLE);
                        alipayLayout.setVisibility(View.VISIBLE);
                    }
                }
                // With a discount, the balance and the discount together are compared with the
                // total: a 100 total, 30 balance and 20 culture card fall short by 50, and the
                // amount due becomes ¥50 as formatted by CommonHelper.formatFloat.
                if (reduceString != null) {
                    if (cultureCardUsed) {
                        Float total_culture = parseAmount(accountBalance) + parseAmount(reduceAmount);
                        if (total_culture >= parseAmount(totalPrice1)) {
                            wechatCheck.setChecked(false);
                            alipayCheck.setChecked(false);
                            wechatLayout.setVisibility(View.GONE);
                            payBarView.setVisibility(View.GONE);
                            alipayLayout.setVisibility(View.GONE);
                            needToPayLayout.setVisibility(View.GONE);
                        } else {
                            String usertotal = parseAmount(totalPrice1) - total_culture + "";
                            needToPayView.setText(String.format("¥%s", CommonHelper.formatFloat(Float.valueOf(Float.parseFloat(usertotal)))));
                            Log.i("MSG", "total" + usertotal);
                        }
                    } else {
                        // The coupon case uses the same sum: a 30 balance plus a 20 coupon against
                        // 100 leaves 50 due, while a 90 balance plus a 20 coupon hides the
                        // third-party rows.
                        if (couponUsed) {
                            Float totalFloat = parseAmount(accountBalance) + parseAmount(reduceAmount);
                            if (totalFloat >= parseAmount(totalPrice1)) {
                                wechatCheck.setChecked(false);
                                alipayCheck.setChecked(false);
                                wechatLayout.setVisibility(View.GONE);
                                payBarView.setVisibility(View.GONE);
                                alipayLayout.setVisibility(View.GONE);
                                needToPayLayout.setVisibility(View.GONE);
                            } else {
                                needToPayView.setText(String.format("¥%s", CommonHelper.formatFloat(Float.valueOf(parseAmount(totalPrice1) - totalFloat))));
                            }
                        } else {
                            // Plain balance: a 100 total and a 30 balance leave 70 due; a balance
                            // of 100 or more hides the third-party rows.
                            if (parseAmount(accountBalance) >= parseAmount(totalPrice1)) {
                                wechatCheck.setChecked(false);
                                alipayCheck.setChecked(false);
                                wechatLayout.setVisibility(View.GONE);
                                payBarView.setVisibility(View.GONE);
                                alipayLayout.setVisibility(View.GONE);
                                needToPayLayout.setVisibility(View.GONE);
                            } else {
                                needToPayView.setText(String.format("¥%s", CommonHelper.formatFloat(Float.valueOf(parseAmount(totalPrice1) - parseAmount(accountBalance)))));
                            }
                        }
                    }
                }
            } else {
                // Unticking restores the amount due without balance: the total minus the
                // culture-card or coupon reduction, or the plain total, and shows the third-party
                // rows again. The coupon line runs after the culture-card branch, so its text wins
                // when both flags are set.
                balanceUsed = false;
                if (cultureCardUsed) {
                    Float reduce = Float.valueOf(parseAmount(reduceAmount));
                    if (reduce >= parseAmount(totalPrice1)) {
                        wechatCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                    } else {
                        needToPayView.setText(String.format("¥%s", CommonHelper.formatFloat(Float.valueOf(parseAmount(totalPrice1) - parseAmount(reduceAmount)))));
                        wechatLayout.setVisibility(View.VISIBLE);
                        payBarView.setVisibility(View.VISIBLE);
                        alipayLayout.setVisibility(View.VISIBLE);
                        needToPayLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    needToPayView.setText(String.format("¥%s", CommonHelper.formatFloat(parseAmount(totalPrice1))));
                    wechatLayout.setVisibility(View.VISIBLE);
                    payBarView.setVisibility(View.VISIBLE);
                    alipayLayout.setVisibility(View.VISIBLE);
                    needToPayLayout.setVisibility(View.VISIBLE);
                }
                if (couponUsed) {
                    needToPayView.setText(String.format("¥%s", CommonHelper.formatFloat(Float.valueOf(parseAmount(totalPrice1) - parseAmount(reduceAmount)))));
                }
                // Collapses the balance line and blanks its value.
                updateBalanceLine(false, "");
            }
        }
    }

    /**
     * Ticking WeChat unticks Alipay, whose own listener then clears alipaySelected.
     */
    private void onWechatCheckChanged(CompoundButton buttonView, boolean isCheckedWX) {
        if (isCheckedWX) {
            wechatSelected = isCheckedWX;
            alipayCheck.setChecked(false);
        } else {
            wechatSelected = false;
            Log.i("MSG", "wechatPayState" + wechatSelected);
        }
    }

    private void onAlipayCheckChanged(CompoundButton buttonView, boolean isCheckedAli) {//这种写法只能保证选中支付宝按钮时的微信按钮不被选中
        if (isCheckedAli) {
            alipaySelected = isCheckedAli;
            // Unticking WeChat fires onWechatCheckChanged with false, which clears wechatSelected.
            wechatCheck.setChecked(false);
        } else {
            alipaySelected = false;
            Log.i("MSG", "wechatPayState" + alipaySelected);
        }
    }

    /**
     * Delegates to openCultureCard; the View parameter is not read.
     */
    public void excCultureCard(View view) {
        openCultureCard();
    }

    /**
     * the method to open the culture card activity
     */
    public void openCultureCard() {
        // The free-ticket button is disabled while a culture card is chosen and re-enabled when
        // the card screen returns without a result or with a zero amount.
        freeTicketButton.setClickable(false);
        Intent intent = new Intent(EnsureCommit.this, CultureCardUse.class);
        // The payment extra is the amount still to cover: with balance used and a total at least
        // the balance, the REDUCED_KEY remainder, e.g. 70 for 100 and 30; otherwise the full
        // TOTAL_KEY value. totalPrice must be non-null on the balance path, since it is unboxed.
        if (balanceUsed) {
            if (totalPrice >= parseAmount(accountBalance)) {
                String unPaidamount = PrefsHelper.getString2(EnsureCommit.this, REDUCED_KEY);
                intent.putExtra("payment", parseAmount(unPaidamount));
            } else {
                String unPaidamount = PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY);
                intent.putExtra("payment", parseAmount(unPaidamount));
            }
        } else {
            String unPaidamount = PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY);
            intent.putExtra("payment", parseAmount(unPaidamount));
        }
        startActivityForResult(intent, CULTURE_CARD_REQUEST_CODE);
    }

    /**
     * 动态设置listView的高度
     *
     * @param listView
     */
    public static void setListViewHeight(ListView listView) {
        // A missing list or adapter leaves the layout untouched.
        if (listView == null) {
            return;
        }
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, since MeasureSpec value 0 means UNSPECIFIED
            // with size 0, so each row reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the dividers between them: three 40-pixel rows with a 1-pixel divider give
        // 122.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Builds the seven strings SummaryAdapter shows, in the order its positions depend on: sale
     * price, original price, location, quantity, delivery type, compensation and note. seat and
     * row are rewritten in place; parseOrderDetail reloads both from the order before each call,
     * so the suffixes are added once per load.
     */
    private void buildSummaryItems() {
        // set all the item in the list view
        summaryItems = new ArrayList<>();
        // An empty seat is shown as a dash.
        if (TextUtils.isEmpty(seat)) {
            seat = "-";
        } else if (seat.contains(",")) {
            String[] seatArray = seat.split(",");
            int seat_number = seatArray.length;
            // More listed seats than tickets means the system picks among them: seats 3,4,5 with
            // quantity 2 keep the full list plus the auto-assign suffix. Lists longer than six
            // shrink to first and last, so eight seats 1 to 8 with quantity 8 read 1-8 with the
            // seat suffix.
            if (Integer.parseInt(quantity) < seat_number) {
                if (seat_number > 6) {
                    seat = seatArray[0] + "-" + seatArray[seat_number - 1] + "号系统自动分配";
                } else {
                    seat = seat + "号系统自动分配";
                }
            } else {
                if (seat_number > 6) {
                    seat = seatArray[0] + "-" + seatArray[seat_number - 1] + "号";
                } else {
                    seat = seat + "号";
                }
            }
        } else {
            // A single seat only gets the seat suffix.
            seat = seat + "号";
        }
        // A non-empty row gets the row suffix and two spaces, so section, row and seat read as one
        // location string.
        if (!TextUtils.isEmpty(row)) {
            row = row + "排  ";
        }
        // The array order fixes SummaryAdapter's positions 0 to 6.
        addSummaryItems(new String[]{unitPrice, price, section + "  "
                + row + seat, quantity, deliveryType, compensate,
                note});
    }

    /*
    *展示详情数据
    */
    public void addSummaryItems(String[] pItems) {
        // Appends to summaryItems, which buildSummaryItems has just replaced with a new list.
        for (String summaryItem : pItems) {
            summaryItems.add(summaryItem);
        }
    }

    /**
     * 格式化单价
     *
     * @param p
     * @return
     */
    public String formatPrice(Double p) {
        // #.## keeps up to two decimals and drops trailing zeros: 12.0 formats as 12 and 12.5 as
        // 12.5.
        DecimalFormat df = new DecimalFormat("#.##");
        String price = df.format(p);
        return price;
    }

    /*
    *格式化已传入的时间戳（时间戳(精确到秒)unix时间戳 ）
    */
    private String formatStartTime(String data) {
        // data is Unix time in seconds, multiplied by 1000 for Date; the result uses the device's
        // default time zone and the yyyy-MM-dd-HH:mm pattern that loadIntentData splits on
        // hyphens.
        long seconds = Long.parseLong(data);
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy" + "-" + "MM" + "-" + "dd" + "-" + "HH" + ":" + "mm", Locale.getDefault());
        String d = originalFormat.format(new Date(seconds * 1000L));
        return d;
    }

    /*
    *格式化订单创建的时间戳（时间戳(精确到秒)unix时间戳 ）
    */
    public String formatCreateTime(String data) {
        // Same conversion with a yyyy-MM-dd HH:mm:ss pattern; null yields an empty string, while a
        // non-numeric value throws NumberFormatException.
        if (data != null) {
            Log.i("MSG", "createdtimecreatedtime" + data);
            long timestamp = Long.parseLong(data);
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy" + "-" + "MM" + "-" + "dd" + " " + "HH" + ":" + "mm" + ":" + "ss", Locale.getDefault());
            String d = originalFormat.format(new Date(timestamp * 1000L));
            return d;
        } else {
            return "";
        }
    }

    /**
     * Requests the user's account balance; the reply lands in onAccountBalanceLoaded. Failures go
     * to ignoreAccountError, so accountBalance keeps its earlier value, null before the first
     * success, which isBalanceMissing then reports.
     */
    private void fetchAccountBalance() {
        String createAt = SignUtil.currentTimestamp();
        String[] params = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", createAt};
        RequestParams buyTicketParams = new RequestParams(params);
        buyTicketParams.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "token", PrefsHelper.getToken(this)});
        com.lidroid.xutils.http.RequestParams params1 = buyTicketParams.getParams();

        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params1, apiInfo.getGETINFOACCOUNT(), info -> onAccountBalanceLoaded(info), EnsureCommit::ignoreAccountError, this);
    }

    private static void ignoreAccountError(String response) {
    }

    /**
     * Guard used before balance arithmetic: null means the balance request has not succeeded yet,
     * so it shows a network hint and returns true.
     */
    private boolean isBalanceMissing() {
        if (accountBalance == null) {
            DialogUtils.showShortToast(this, "网络加载失败，请检查网络");
            return true;
        }
        return false;
    }

    /**
     * Stores user_account as accountBalance and, once totalPrice is known, records how much
     * remains after the balance. For a total of 100 and a balance of 30, REDUCED_KEY becomes 70.0
     * and totalPrice 70, which the coupon, culture-card and selector code treat as the remainder
     * when balance is used. The amount-due label still shows the full TOTAL_KEY value until the
     * balance box is ticked, and a balance of 150 leaves totalPrice at 100.
     */
    private void onAccountBalanceLoaded(ResponseInfo info) {
        Log.i("JSON", "userInfo" + info.result);
        String result = (String) info.result;
        if (result != null) {
            try {
                final JSONObject json = new JSONObject(result);
                accountBalance = json.getString("user_account");
                Log.i("MSG", "user" + accountBalance);
                if (totalPrice != null) {
                    if (totalPrice >= parseAmount(accountBalance)) {//总费用大于当前余额
                        PrefsHelper.putString2(EnsureCommit.this, REDUCED_KEY, totalPrice - parseAmount(accountBalance) + "");

                        // applyTotals resets totalPrice from the order before each balance
                        // request, so this subtraction starts from the full total rather than
                        // compounding.
                        totalPrice = totalPrice - parseAmount(accountBalance);
                        if (parseAmount(accountBalance) <= 0) {
                            needToPayView.setText(String.format("¥%s", CommonHelper.formatDecimalString(PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY))));
                        } else {
                            Log.d("MSG", "user修改余额足");
                            String usertotal = PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY);
                            needToPayView.setText(String.format("¥%s", CommonHelper.formatDecimalString(PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY))));
                        }
                    } else {
                        String usertotal = PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY);
                        needToPayView.setText(String.format("¥%s", CommonHelper.formatDecimalString(PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY))));
                    }
                }
                // The balance text is shown as received, without formatting.
                balanceView.setText(accountBalance);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the balance-side payment with the password and verification code. payFromBalance and
     * payType must already be set by onGoPay; the discount id goes under card_ids after a culture
     * card and under coupon_id otherwise. The loading dialog opened here is closed by both
     * response handlers.
     */
    protected void submitPayment(String pwd, String verify_code) {
        loadingDialog = new LoadingDialog(this, "正在加载...");
        loadingDialog.show();
        String paymentMode = "coupon_id";
        String couponType = cultureCardUsed ? "card_ids" : paymentMode;
        if (couponId == null) {
            couponId = "";
        }
        String createAt = SignUtil.currentTimestamp();
        // The constructor receives order_id and a timestamp, and addParams adds the full field set
        // including the password and code.
        String[] vals = new String[]{"order_id", orderId, "timestamp", SignUtil.currentTimestamp()};
        RequestParams paymentParams = new RequestParams(vals);
        paymentParams.addParams(new String[]{
                "user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id"),
                "token", PrefsHelper.getToken(EnsureCommit.this),
                "order_id", orderId,
                "pay_from_balance", payFromBalance,
                "pay_type", payType,
                couponType, couponId,
                "pay_password", pwd,
                "voice_code", verify_code});
        com.lidroid.xutils.http.RequestParams paramsCommonRequest = paymentParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, paramsCommonRequest, apiInfo.getPAYTICKET(), info -> onPayTicketResponse(info), errorMsg -> onPayTicketError(errorMsg), this);
    }

    /**
     * A non-null body goes to onPaymentResult before the loading dialog closes; a null body only
     * closes the dialog.
     */
    private void onPayTicketResponse(ResponseInfo info) {
        Log.i("MSG", "payTicket" + info.result);
        if (info.result != null) {
            String str = (String) info.result;
            onPaymentResult(str);
        }
        loadingDialog.dismiss();
    }

    /**
     * Network failure shows a hint and closes the loading dialog, leaving payType and
     * payFromBalance as they were.
     */
    private void onPayTicketError(String errorMsg) {
        DialogUtils.showShortToast(this, "网络加载失败，请检查网络");
        loadingDialog.dismiss();
    }

    /*
     *支付倒计时，超时未支付则取消订单
     */
    public void startPayTimer() {
        // Runs the payment window on a plain background thread. The loop condition decrements
        // after testing, so from 600 the first sleep ends with leftSeconds at 599, shown as 9:59;
        // the pass that starts at 1 ends at 0, cancels the unpaid order and shows the cancelled
        // text. timerStopped, or leftSeconds already at or below zero, ends the loop, which then
        // resets leftSeconds to 600.
        new Thread() {
            @Override
            public void run() {
                super.run();
                //倒数600秒
                while (leftSeconds-- > 0 && !timerStopped) {
                    try {
                        //毫秒值
                        Thread.sleep(1000);
                        // View changes go through handler because this thread may not touch views;
                        // what 1 redraws the countdown from leftSeconds as it stands when the
                        // message is handled.
                        handler.sendEmptyMessage(1);
                        // Also drives the voice-code resend countdown; voiceCodeSent becomes true
                        // only from the voice dialog, so voiceDialog already exists when the
                        // second check runs.
                        if (voiceCodeSent && voiceDialog.isShowing()) {
                            onVoiceCountdownTick();
                        }
                        // cancelOrder is called from this background thread, which is why it shows
                        // and hides its loading dialog through footerView.post; forced is false
                        // here, so no forced flag is sent.
                        if (leftSeconds == 0) {//倒计时结束仍未支付则取消订单
                            if (!isPaid && !timerStopped) {
                                cancelOrder("支付超时，订单自动取消", false);
                            }
                            handler.sendEmptyMessage(0);
                        } else if (leftSeconds == -1) {
                            // markPaid sets leftSeconds to -1 together with timerStopped; when
                            // that lands while this thread sleeps, this branch replaces the
                            // countdown text with the shipped-state image.
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                leftSeconds = 600;
            }
        }.start();
    }

    /**
     * Called once per pay-timer tick while a voice code is pending: decrements from 60 and has the
     * Handler show the remaining seconds; at 0 the Handler restores the button, clears
     * voiceCodeSent and resets the counter to 60.
     */
    public void onVoiceCountdownTick() {
        voiceCountdownSeconds--;
        handler.sendEmptyMessage(3);
        Log.d("MSG", "voiceTimeCount" + voiceCountdownSeconds);
        if (voiceCountdownSeconds == 0) {
            handler.sendEmptyMessage(5);
        } else if (voiceCountdownSeconds == -1) {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Handle the UI change,send message to this Handler to hand
     *
     * @param msg The Message to handled
     */
    Handler handler = new Handler() {

        // Applies the UI changes the timer thread requests: what 1 shows the countdown, 0 the
        // cancelled text, -1 clears it for the paid image, 3 updates the resend label, and 5
        // restores the get-code button with voiceCodeSent false and the counter back at 60.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                countdownView.setText(formatCountdown(leftSeconds));
            } else if (msg.what == 0) {
                countdownView.setText("取消");
            } else if (msg.what == -1) {
                countdownView.setText("");
                countdownView.setBackgroundResource(R.drawable.tobeshippedxx);
            } else if (msg.what == 3) {
                // MessageFormat inserts the remaining seconds, so 45 shows as 45s followed by the
                // resend text.
                getVoiceCodeButton.setText(MessageFormat.format("{0}s后重发", voiceCountdownSeconds));
                if (!voiceCodeSent) {
                    voiceCodeSent = true;
                }
            } else if (msg.what == 4) {

            } else if (msg.what == 5) {
                getVoiceCodeButton.setText("获取验证码");
                getVoiceCodeButton.setTextColor(getResources().getColor(R.color.fontgrey));
                voiceCodeSent = false;
                voiceCountdownSeconds = 60;
            }
        }
    };

    /**
     * transform the seconds to the format of m:ss
     *
     * @param seconds the seconds left
     * @return the String of the transformed time
     */
    public String formatCountdown(int seconds) {
        // 125 seconds give 2 minutes and 5 seconds, padded to 2:05; 600 gives 10:00.
        int min = seconds / 60;
        int sec = seconds % 60;
        if (sec < 10) {
            return min + ":" + "0" + sec;
        }
        return min + ":" + sec;
    }

    /**
     * Interprets the balance payment reply. result 1 marks the order paid, runs markPaid, restores
     * the dimmed phone and chat buttons and shows the success dialog. Otherwise the other outcomes
     * set messages; a body that is not JSON only logs, leaving payType and the password dialog as
     * they were.
     */
    public void onPaymentResult(String result) {
        JSONObject resultValue;
        try {
            resultValue = new JSONObject(result);
            int resultCode = resultValue.optInt("result");
            // Error codes are checked before the plain result 0, so a failed reply carrying 3002
            // shows the wrong-password toast and 2015 the wrong-code toast rather than the generic
            // failure; any other shape shows the server's own error text.
            int errorcode = AccountService.getErrorCode(result);
            if (resultCode == 1) {
                isPaid = true;
                canCancel = false;
                markPaid();
                messageButton.setVisibility(View.VISIBLE);
                phoneButton.setVisibility(View.VISIBLE);
                phoneButton.setAlpha(1.0f);
                messageButton.setAlpha(1.0f);
                showPaySuccess("self");
                Log.i("MSG", "paidmsg3");
            } else if (errorcode == 3002) {
                DialogUtils.showShortToast(this, "支付密码错误!");
            } else if (errorcode == 2015) {
                DialogUtils.showShortToast(this, "验证码不正确!");
            } else if (resultCode == 0) {
                DialogUtils.showShortToast(this, "支付失败");
            } else {
                String error = AccountService.getErrorMessage(result);
                DialogUtils.showShortToast(this, error);
            }
            // The route codes are cleared after success and failure alike so a retry recomputes
            // them in onGoPay.
            payFromBalance = "";
            payType = "";
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*
     *显示放弃支付的确认框
     */
    public void showAbandonDialog() {
        // The positive button keeps the buyer on the screen; the negative one cancels the order
        // with forced set, and onCancelOrderResponse closes the activity when the server replies.
        backConfirmDialog = new CustomDialog.Builder(EnsureCommit.this).setTitle("是否放弃支付？")
                .setMessage("放弃支付后订单自动取消，库存释放，其他人均可购买该门票，为避免再次购买时库存不足，请谨慎操作").setPositiveButton("再想想", (dialog, which) -> {
                    dialog.dismiss();
                }).setNegativeButton("狠心离开", (dialog, which) -> {
                    cancelOrder("买家取消订单", true);
                }).create();
        backConfirmDialog.show();
    }

    /**
     * Requests the user's saved addresses; onUserAddressLoaded logs the reply, and failures go to
     * an empty handler.
     */
    protected void fetchUserAddress() {
        String createAt = SignUtil.currentTimestamp();
        String[] params = new String[]{"user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id"), "timestamp", createAt};
        RequestParams buyTicketParams = new RequestParams(params);
        buyTicketParams.addParams(new String[]{"token", PrefsHelper.getToken(EnsureCommit.this), "user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id")});
        com.lidroid.xutils.http.RequestParams params1 = buyTicketParams.getParams();

        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params1, apiInfo.getUSERRADDRESS(), info -> onUserAddressLoaded(info), EnsureCommit::ignoreAddressError);
    }

    private static void ignoreAddressError(String result) {

    }

    private static void onUserAddressLoaded(ResponseInfo info) {
        Log.i("MSG", "UserAddress" + info.result);
        String result = (String) info.result;
        if (result != null) {
            JSONObject resulto;
            resulto = new JSONObject();
        }
    }

    /**
     * Cancels the order as the buyer, with is_seller 0 and the note text. It is called from the UI
     * with forced true, adding forced=1, and from the pay timer thread with forced false when time
     * runs out, which is why its loading dialog is posted to the UI thread.
     */
    private void cancelOrder(String note, boolean forced) {
        showCancelLoading();
        String createAt = SignUtil.currentTimestamp();
        String[] params = new String[]{"order_id", orderId, "timestamp", createAt};
        RequestParams buyTicketParams = new RequestParams(params);
        if (!forced) {
            buyTicketParams.addParams(new String[]{"user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id"), "token", PrefsHelper.getToken(EnsureCommit.this), "order_id", orderId, "is_seller", "0", "note", note});
        } else {
            buyTicketParams.addParams(new String[]{"user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id"), "token", PrefsHelper.getToken(EnsureCommit.this), "order_id", orderId, "is_seller", "0", "note", note, "forced", "1"});
        }
        com.lidroid.xutils.http.RequestParams params1 = buyTicketParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params1, apiInfo.getCANCLEBUYTICKET(), info -> onCancelOrderResponse(info), this::onCancelOrderError, EnsureCommit.this);
    }

    /**
     * A parsed reply closes the activity whatever the result: 1 also sets cancelDone, and error
     * 2009 adds a permission toast first.
     */
    private void onCancelOrderResponse(ResponseInfo info) {
        String result = (String) info.result;
        hideCancelLoading();
        String gethomes = (String) info.result;
        Log.d("MSG", "用户取消票了" + gethomes);
        String gethomeser = gethomes;
        JSONObject object;
        try {
            object = new JSONObject(gethomeser);
            String result1 = object.optString("result");
            int errorCode = AccountService.getErrorCode(gethomeser);
            if (result1.equals("1")) {
                cancelDone = true;
                Log.i("MSG", "dissmissLoading");
                finish();
            } else {
                if (errorCode == 2009) {
                    DialogUtils.showShortToast(this, "您的权限不足，取消失败，请重试");
                    finish();
                } else {
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("MSG", "cancle ticket" + result);
    }

    /**
     * Failure only closes the loading dialog; the order and the screen stay as they were.
     */
    private void onCancelOrderError(String result) {
        hideCancelLoading();
    }

    /*
     *加载框关闭与否
     */
    public void showOrHideDialog(Dialog pDialog, boolean isShow) {
        // Null dialogs are ignored; the show or dismiss is moved to the UI thread so worker
        // threads can call this.
        if (pDialog != null) {
            runOnUiThread(() -> applyDialogState(isShow, pDialog));
        }
    }

    private static void applyDialogState(boolean isShow, Dialog pDialog) {
        if (isShow) {
            pDialog.show();
        } else {
            pDialog.dismiss();
        }
    }

    /*
     *获取订单详情
     *
     */
    public void fetchOrderDetail() {
        // Requests the full order by orderId; a non-empty body goes to parseOrderDetail, and
        // failures are only logged by ignoreFailure.
        String createAt = SignUtil.currentTimestamp();

        String[] params = new String[]{"order_id", orderId, "timestamp", createAt};
        RequestParams buyTicketParams = new RequestParams(params);
        buyTicketParams.addParams(new String[]{"user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id"), "token", PrefsHelper.getToken(EnsureCommit.this), "order_id", orderId});
        com.lidroid.xutils.http.RequestParams params1 = buyTicketParams.getParams();

        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params1, apiInfo.getGETTICKETNODELIVER(), info -> onOrderDetailResponse(info), EnsureCommit::ignoreFailure);
    }

    private void onOrderDetailResponse(ResponseInfo info) {
        String order = (String) info.result;
        if (!TextUtils.isEmpty(order)) {
            Log.i("MSG", "getOrderNumber" + order);
            parseOrderDetail(order);
        }
    }

    private static void ignoreFailure(String info) {
        String response = info;
        Log.i("MSG", "getUserAccount()" + response);

    }

    /**
     * Parses the order with Gson and refreshes everything derived from it: fee lines, delivery and
     * pickup text, RongIM friend entries, and, for the two known pagers, the copied order fields,
     * remaining time, totals and summary. Nothing changes when the order object is absent.
     * deliveryType must be non-null, and the ViewPagerName preference must be non-null for the
     * pager checks.
     */
    protected void parseOrderDetail(String orderJson) {
        Gson gson1 = new Gson();
        order = gson1.fromJson(orderJson, TicketOrder.class);
        if (order.order != null) {
            serverTime = order.getServer_time();
            orderNumber = order.order.getOrder_number();
            orderSource = order.order.getSource();
            ticketIdView.setText(orderNumber);
            sellerMobile = order.order.getSeller_mobile();
            receivingCode = order.order.getReceiving_code();
            expressCompany = order.order.getExpress();
            trackingNumber = order.order.getTracking_number();
            serviceFee = order.order.getService_fee();
            discountAmount = order.order.getDiscount_amount();
            discountName = order.order.getDiscount_name();
            seat = order.order.getSeat();
            fromSource = order.order.getFrom();
            expressFee = order.order.getExpress_fee();
            // Fee and discount lines are hidden when empty or exactly 0.00; a non-zero service fee
            // shows as +¥ and a discount as -¥ under the discount's own name.
            if (!TextUtils.isEmpty(serviceFee)) {
                if (serviceFee.equals("0.00")) {
                    serviceFeeItem.setVisible(false);
                } else {
                    serviceFeeItem.setValue("+¥" + CommonHelper.formatDecimalString(serviceFee));
                    serviceFeeItem.setVisible(true);
                }
            } else {
                serviceFeeItem.setVisible(false);
            }
            if (!TextUtils.isEmpty(discountName) && !TextUtils.isEmpty(discountAmount)) {
                if (discountAmount.equals("0.00")) {
                    discountItem.setVisible(false);
                } else {
                    discountItem.setTitle(discountName);
                    discountItem.setValue("-¥" + CommonHelper.formatDecimalString(discountAmount));
                    discountItem.setVisible(true);
                }
            } else {
                discountItem.setVisible(false);
            }
            // The express fee line is considered only for courier delivery; both 0 and 0.00 hide
            // it.
            if (deliveryType.equals("1")) {
                if (!TextUtils.isEmpty(expressFee)) {
                    if (expressFee.equals("0") || expressFee.equals("0.00")) {
                        expressFeeItem.setVisible(false);
                    } else {
                        expressFeeItem.setVisible(true);
                        expressFeeItem.setValue("+¥" + expressFee);
                    }
                } else {
                    expressFeeItem.setVisible(false);
                }
            }
            compensate = order.order.getCompensate();
            String name = PrefsHelper.getString2(EnsureCommit.this, "ViewPagerName");
            userName = order.order.getUser_name();
            // For self pickup the name row becomes a pickup-address label without an icon. A
            // pickup address equal to the venue name gets the self-pickup tag, an empty one falls
            // back to the venue with the on-site-pickup tag, and the phone row is hidden but keeps
            // its space.
            if (deliveryType.equals("2")) {
                deliveryNameView.setCompoundDrawables(null, null, null, null);
                deliveryNameView.setText("取票地址");
                String add = order.order.getPickup_address();
                String venue = order.order.getVenue_name();
                if (!TextUtils.isEmpty(add)) {
                    if (add.equals(venue)) {
                        deliveryAddressView.setText(String.format("%s[自取]", venue));
                    } else {
                        deliveryAddressView.setText(add);
                    }
                } else {
                    deliveryAddressView.setText(String.format("%s[现场取票]", order.order.getVenue_name()));
                }
                deliveryPhoneView.setVisibility(View.INVISIBLE);
            }
            // Electronic tickets use the same pickup presentation.
            if (deliveryType.equals("3")) {
                deliveryNameView.setCompoundDrawables(null, null, null, null);
                deliveryNameView.setText("取票地址");
                String add = order.order.getPickup_address();
                String venue = order.order.getVenue_name();
                if (!TextUtils.isEmpty(add)) {
                    if (add.equals(venue)) {
                        deliveryAddressView.setText(String.format("%s[自取]", venue));
                    } else {
                        deliveryAddressView.setText(add);
                    }
                } else {
                    deliveryAddressView.setText(String.format("%s[现场取票]", order.order.getVenue_name()));
                }
                deliveryPhoneView.setVisibility(View.INVISIBLE);
            }
            // Adds the buyer and the seller to friendList with signed avatar URLs so getUserInfo
            // can answer RongIM lookups; repeated detail loads append the same ids again, and
            // getUserInfo returns the first match.
            if (userName != null) {
                /* Set the rong cloud avatar and userName */
                String userIDString = PrefsHelper.getString2(EnsureCommit.this, "User_Id");
                String timestamp = SignUtil.currentTimestamp();
                String[] params = new String[]{"user_id", userIDString, "timestamp", timestamp};
                // Only user_id and timestamp are signed; platform=2 is appended outside the
                // signature.
                String url = "http://api.ticketapp.example" + apiInfo.getRONGIMAGE() + "?user_id=" + userIDString + "&platform=2" + "&sign=" + SignUtils.encode(SignUtil.sign(params)) + "&timestamp=" + timestamp;
                String[] params2 = new String[]{"user_id", order.order.getSeller_user_id(), "timestamp", timestamp};
                String url2 = "http://api.ticketapp.example" + apiInfo.getRONGIMAGE() + "?user_id=" + order.order.getSeller_user_id() + "&platform=2" + "&sign=" + SignUtils.encode(SignUtil.sign(params2)) + "&timestamp=" + timestamp;
                friendList.add(new Friend(order.order.getUser_id(), order.order.getUser_name(), url));
                friendList.add(new Friend(order.order.getSeller_user_id(), order.order.getSeller_user_name(), url2));
                Log.d("MSG", "userID" + url);
            }
            // Purchase-pager path: the order overrides the Intent values, leftSeconds comes from
            // the server clock, and applyTotals runs before fillHeaderViews so TOTAL_KEY and
            // totalPrice are in place before the balance box can act. The timers were already
            // started in onCreate.
            if (name.equals("BuyTicketPager")) {
                Log.d("MSG", "buyTicket");
                eventTitle = order.order.getName();
                venueName = order.order.getVenue_name();
                createdAt = order.order.getCreated_at();
                quantity = order.order.getQuantity();
                userName = order.order.getUser_name();
                deliveryName = order.order.getContact();
                deliveryAddress = order.order.getAddress();
                deliveryMobile = order.order.getMobile();
                serverTime = order.getServer_time();
                price = order.order.getPrice();
                unitPrice = order.order.getUnit_price();
                row = order.order.getRow();
                deposit = "";
                section = order.order.getSection();
                sellerUserName = order.order.getSeller_user_name();
                note = order.order.getTicket_note();
                // The running timer loop reads this new value on its next pass.
                leftSeconds = computeLeftSeconds(createdAt);
                applyTotals(serviceFee, discountAmount);
                fillHeaderViews();
                buildSummaryItems();
                updateDeliveryViews();
            }
            // Personal-pager path: the same fields, but the pay timer and progress ring start
            // here, the ring jumping ahead by the seconds already used.
            if (name.equals("PersonalPager")) {
                eventTitle = order.order.getName();
                venueName = order.order.getVenue_name();
                createdAt = order.order.getCreated_at();
                quantity = order.order.getQuantity();
                userName = order.order.getUser_name();
                deliveryName = order.order.getContact();
                deliveryAddress = order.order.getAddress();
                deliveryMobile = order.order.getMobile();
                serverTime = order.getServer_time();
                price = order.order.getPrice();
                unitPrice = order.order.getUnit_price();
                row = order.order.getRow();
                deposit = "";
                section = order.order.getSection();
                sellerUserName = order.order.getSeller_user_name();
                note = order.order.getTicket_note();
                leftSeconds = computeLeftSeconds(createdAt);
                buildSummaryItems();
                startPayTimer();
                restartCountdown(leftSeconds);
                updateDeliveryViews();
                if (deliveryType.equals("3")) {
                    deliveryNameView.setCompoundDrawables(null, null, null, null);
                    deliveryNameView.setText("取票地址");
                    String add = order.order.getPickup_address();
                    String venue = order.order.getVenue_name();
                    if (!TextUtils.isEmpty(add)) {
                        if (add.equals(venue)) {
                            deliveryAddressView.setText(String.format("%s[自取]", venue));
                        } else {
                            deliveryAddressView.setText(add);
                        }
                    } else {
                        deliveryAddressView.setText(String.format("%s[现场取票]", order.order.getVenue_name()));
                    }
                    deliveryPhoneView.setVisibility(View.INVISIBLE);
                }
                applyTotals(serviceFee, discountAmount);
                fillHeaderViews();
            }
            // A fresh adapter over the summary list; the list starts collapsed with the down
            // arrow.
            detailList.setAdapter(new SummaryAdapter());
            expandArrow.setBackgroundResource(R.drawable.button_shrinkage_down_nor);
            detailList.setVisibility(View.GONE);
        }
    }

    /**
     * store the order total, show the ticket subtotal and refresh the balance
     *
     * @param serFee      the service fee
     * @param disCountFee the disCount fee
     */
    public void applyTotals(String serFee, String disCountFee) {

        // The server total is the base for the later calculations, stored as a Float string, so
        // 100 is saved under TOTAL_KEY as 100.0. Resetting totalPrice here also undoes earlier
        // coupon or balance reductions.
        totalPrice = Float.parseFloat(order.order.getTotal_price());
        PrefsHelper.putString2(this, TOTAL_KEY, totalPrice + "");

        // The ticket subtotal shown is unit price times quantity; MessageFormat formats the Double
        // with the default locale's number format, so 50 times 2 shows 100 and 1234.5 shows
        // 1,234.5 in an English locale.
        if (!TextUtils.isEmpty(serviceFee)) {
            String unitPrice = order.order.getUnit_price();
            String quantity = order.order.getQuantity();
            Double total = CommonHelper.multiplyDouble(Double.parseDouble(unitPrice), Double.parseDouble(quantity));
            totalView.setText(MessageFormat.format("{0}", total));
        }
        // The balance request comes last because onAccountBalanceLoaded reads the totalPrice and
        // TOTAL_KEY set just above.
        fetchAccountBalance();
    }

    /**
     * Restarts the ring with the elapsed part already filled: countTime 300 means progressCount
     * starts at 300 and 300 one-second steps remain.
     */
    public void restartCountdown(int countTime) {
        progressMax = 600;
        progressCount = 600 - countTime;
        countdownProgress = (RoundProgressBar) findViewById(R.id.rp_process);
        new Thread(new CountdownRunnable()).start();
    }

    /**
     * Courier orders show the contact, address and phone from the order, pickup orders hide the
     * address block, and electronic tickets leave it as it is.
     */
    private void updateDeliveryViews() {
        if (deliveryType.equals("2")) {
            addressLayout.setVisibility(View.GONE);
            addressInfoLayout.setVisibility(View.GONE);
        } else if (deliveryType.equals("1")) {
            addressLayout.setVisibility(View.VISIBLE);
            addressInfoLayout.setVisibility(View.VISIBLE);
            deliveryNameView.setText(deliveryName);
            deliveryAddressView.setText(deliveryAddress);
            deliveryPhoneView.setText(deliveryMobile);
        }

        Log.d("MSG", "deli" + deliveryType);
    }

    /**
     * Delegates to openCouponSelector; the View is not read.
     */
    public void coupeSelector(View view) {
        openCouponSelector();
    }

    /**
     * open the coupon selector
     */
    public void openCouponSelector() {
        // The culture-card button is disabled while a coupon is being chosen and re-enabled by a
        // cancelled coupon result.
        cultureCardButton.setClickable(false);
        Intent intent = new Intent(EnsureCommit.this, FreeTicketUse.class);
        // 为所传入的支付剩余金额赋值
        // 当订单总额不小于余额且使用了余额时，则传余额支付后剩余的钱
        if (balanceUsed) {
            // Same remaining-amount rule as openCultureCard; totalPrice must be non-null on this
            // path.
            if (totalPrice >= parseAmount(accountBalance)) {
                String unPaidamount = PrefsHelper.getString2(EnsureCommit.this, REDUCED_KEY);
                intent.putExtra("payment", parseAmount(unPaidamount));
            } else {
                String unPaidamount = PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY);
                intent.putExtra("payment", parseAmount(unPaidamount));
            }
        } else {
            String unPaidamount = PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY);
            intent.putExtra("payment", parseAmount(unPaidamount));
        }
        // The selector also receives the order id and, as totalPay, the full TOTAL_KEY amount.
        intent.putExtra(ARG_ORDER_ID, orderId);
        // 随intent传入订单总金额
        intent.putExtra("totalPay", parseAmount(PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY)));
        // couponRequestCode is 1, so the result is matched by onActivityResult's first branch.
        startActivityForResult(intent, couponRequestCode);
    }

    // finish back to this activity from FreeTicketUse activity, CultureCardUse activity or the pay activities
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles four returns: the coupon selector, the culture-card screen under the literal 5,
        // WeChat Pay and Alipay. Both discount screens report the amount under reduce and the id
        // under coupe_id and share reduceAmount and couponId, so whichever returned last defines
        // them.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == couponRequestCode) {
            // finish back from coupon activity, fill the coupon amount text and update the amount to pay
            if (resultCode == 1) {
                // A coupon result code of 1 carries the reduction, the coupon id and the
                // TICKET_TYPE flag.
                reduceAmount = data.getStringExtra("reduce");
                Log.i("MSG", "reduce value" + reduceAmount);
                couponId = data.getStringExtra("coupe_id");
                isWenHuiTicket = data.getBooleanExtra(TICKET_TYPE, false);
                Log.i("MSG", "isWenHui" + isWenHuiTicket);
                if (couponId != null) {
                    couponUsed = true;
                    // First coupon: with balance used, totalPrice already holds the remainder
                    // after balance when the total exceeded it, so a 100 total, 30 balance and 20
                    // coupon give 50. Without balance the reduction is taken from the total and
                    // floored at zero, so a 120 coupon on 100 gives 0.
                    if (tempCouponId.isEmpty()) {
                        if (balanceUsed) {
                            totalPrice = totalPrice - Float.parseFloat(reduceAmount);
                        } else {
                            if (parseAmount(reduceAmount) >= parseAmount(PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY))) {
                                totalPrice = 0f;
                            } else {
                                totalPrice = parseAmount(PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY)) - Float.parseFloat(reduceAmount);
                            }
                        }
                        tempCouponId = couponId;
                        needToPayView.setText(String.format("¥%s", CommonHelper.formatFloat(totalPrice)));
                    } else if (!tempCouponId.equals(couponId)) {
                        // A different coupon replaces the previous one by recomputing from the
                        // stored remainder or total rather than from totalPrice, so reductions do
                        // not stack: REDUCED_KEY 70 and a new 15 coupon give 55.
                        if (balanceUsed) {
                            String reduceString = PrefsHelper.getString2(EnsureCommit.this, REDUCED_KEY);
                            if (reduceString != null) {
                                totalPrice = Float.parseFloat(reduceString) - Float.parseFloat(reduceAmount);
                            }
                        } else {
                            totalPrice = parseAmount(PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY)) - Float.parseFloat(reduceAmount);
                        }
                        needToPayView.setText(String.format("¥%s", CommonHelper.formatFloat(totalPrice)));
                        tempCouponId = couponId;
                        Log.i("MSG", "temp" + tempCouponId + "getcoupe" + couponId);
                    } else {
                        // Choosing the same coupon again leaves the totals as they are.
                        Log.i("MSG", "requestcodereduce1");
                    }
                }
                Log.i("MSG", "requestcodereduce2");
                // The chosen amount is shown on the coupon button and as a negative line in the
                // fee breakdown.
                freeTicketButton.setText(String.format("%s元", reduceAmount));

                freeTicketItem.setValue("-¥" + CommonHelper.formatDecimalString(reduceAmount));
                freeTicketItem.setVisibility(View.VISIBLE);
            } else {
                // Any other result clears the coupon flag and the TICKET_TYPE flag and re-enables
                // the culture-card button.
                couponUsed = false;
                cultureCardButton.setClickable(true);
                isWenHuiTicket = false;
            }
        }

        // Culture-card result; 5 equals CULTURE_CARD_REQUEST_CODE.
        if (requestCode == 5) {//文化卡返回值
            if (resultCode == 1) {
                reduceAmount = data.getStringExtra("reduce");
                Log.i("MSG", "reduce value" + reduceAmount);
                couponId = data.getStringExtra("coupe_id");
                Log.i("MSG", "requestcodeget" + couponId);
                Log.i("MSG", "requestcodetemp" + tempCouponId);
                cultureCardButton.setText(String.format("%s元", reduceAmount));
                // A zero amount means no card: the flag and the free-ticket button are reset,
                // totalPrice returns to the total, and the third-party rows show only when the
                // balance does not exceed the total.
                if (parseAmount(reduceAmount) == 0.00F) {
                    cultureCardButton.setText("请选择");
                    cultureCardUsed = false;
                    freeTicketButton.setClickable(true);
                    totalPrice = parseAmount(PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY));
                    if (parseAmount(accountBalance) <= parseAmount(PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY))) {
                        needToPayView.setText(String.format("¥%s", CommonHelper.formatFloat(totalPrice)));
                        wechatLayout.setVisibility(View.VISIBLE);
                        alipayLayout.setVisibility(View.VISIBLE);
                        needToPayLayout.setVisibility(View.VISIBLE);
                    } else {
                        wechatCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                        wechatLayout.setVisibility(View.GONE);
                        alipayLayout.setVisibility(View.GONE);
                        needToPayLayout.setVisibility(View.GONE);
                        Log.i("MSG", "isinvisible");
                    }
                } else {
                    // A non-zero card that covers the total hides the third-party rows; otherwise
                    // the remainder is the total, or REDUCED_KEY with balance, minus the card, so
                    // 100 with a 30 card leaves 70, and with balance a remainder of 70 and a 30
                    // card leaves 40.
                    String TOTAL_PAY = PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY);
                    PrefsHelper.getString2(EnsureCommit.this, REDUCED_KEY);
                    cultureCardUsed = true;
                    if (parseAmount(TOTAL_PAY) <= parseAmount(reduceAmount)) {
                        wechatCheck.setChecked(false);
                        alipayCheck.setChecked(false);
                        wechatLayout.setVisibility(View.GONE);
                        alipayLayout.setVisibility(View.GONE);
                        needToPayLayout.setVisibility(View.GONE);
                        Log.i("MSG", "isinvisible");
                    } else {
                        wechatLayout.setVisibility(View.VISIBLE);
                        alipayLayout.setVisibility(View.VISIBLE);
                        needToPayLayout.setVisibility(View.VISIBLE);
                        if (balanceUsed) {
                            totalPrice = parseAmount(PrefsHelper.getString2(EnsureCommit.this, REDUCED_KEY)) - Float.parseFloat(reduceAmount);
                            needToPayView.setText(String.format("¥%s", CommonHelper.formatFloat(totalPrice)));
                        } else {
                            totalPrice = parseAmount(PrefsHelper.getString2(EnsureCommit.this, TOTAL_KEY)) - Float.parseFloat(reduceAmount);
                            needToPayView.setText(String.format("¥%s", CommonHelper.formatFloat(totalPrice)));
                        }
                        Log.i("MSG", "isvisible");
                    }
                }
            } else {
                // A cancelled card screen clears the card flag and re-enables the free-ticket
                // button.
                cultureCardUsed = false;
                freeTicketButton.setClickable(true);
            }
        }

        // WeChat Pay reports success with WX_PAY_RESULT_CODE; other codes leave the order unpaid.
        if (requestCode == WX_PAY_REQUEST_CODE) {//WXPayEntry支付成功的返回值
            if (resultCode == WX_PAY_RESULT_CODE) {
                isPaid = true;
                markPaid();
                showPaySuccess("wx");
                messageButton.setVisibility(View.VISIBLE);
                phoneButton.setVisibility(View.VISIBLE);
                phoneButton.setAlpha(1.0f);
                messageButton.setAlpha(1.0f);
                Log.i("MSG", "paidmsg1");
            }
        }

        if (requestCode == ALI_PAY_REQUEST_CODE) {//ali支付成功返回码
            // Alipay reports success with 1; success in either route runs markPaid and the success
            // dialog just like a balance payment.
            if (resultCode == 1) {
                isPaid = true;
                markPaid();
                showPaySuccess("ali");
                messageButton.setVisibility(View.VISIBLE);
                phoneButton.setVisibility(View.VISIBLE);
                phoneButton.setAlpha(1.0f);
                messageButton.setAlpha(1.0f);
                Log.i("MSG", "paidmsg2");
                DialogUtils.showShortToast(EnsureCommit.this, "支付完成");
            }
        }

    }

    /**
     * 保存用户信息到数据库里面
     *
     * @param userId
     * @param userName
     * @param url
     */
    public void saveUserInfo(String userId, String userName, String url) {
        // Stores or replaces the user's id, name and avatar URL through the xUtils database from
        // PushClientProvider; a DbException is only printed.
        UserInfoDB userInfoDB = new UserInfoDB();
        userInfoDB.setId(userId);
        userInfoDB.setName(userName);
        userInfoDB.setUrl(url);
        try {
            PushClientProvider.getPushClient(this).saveOrUpdate(userInfoDB);
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * get one user information from data base
     *
     * @param userId who are you looking for
     * @return the user'information
     */
    public UserInfoDB findUserInfo(String userId) {
        try {
            // Scans the stored UserInfoDB rows in order and skips empty ids; returns null when
            // nothing matches or the read fails.
            for (UserInfoDB userInfoDB : PushClientProvider.getPushClient(this).findAll(UserInfoDB.class)) {
                String userIdDB = userInfoDB.getId();
                if (!TextUtils.isEmpty(userIdDB)) {
                    if (userIdDB.equals(userId)) {
                        return userInfoDB;
                    }
                }
            }
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a signed avatar URL for a user: only user_id and timestamp enter the signature,
     * platform=2 is appended unsigned, and the timestamp is taken fresh on each call.
     */
    public String buildAvatarUrl(String userIDString) {
        String timestamp = SignUtil.currentTimestamp();
        String[] signParams = new String[]{"user_id", userIDString, "timestamp", timestamp};
        return "http://api.ticketapp.example" + apiInfo.getRONGIMAGE() + "?user_id=" + userIDString + "&platform=2" + "&sign=" + SignUtils.encode(SignUtil.sign(signParams)) + "&timestamp=" + timestamp;
    }

    /**
     * Switches the screen to the paid state; its callers set isPaid first. It notifies the server,
     * stops the pay timer through timerStopped and a leftSeconds of -1, hides the payment rows,
     * relabels the pay button for receipt confirmation, and shows the delivery details and the
     * complaint menu.
     */
    private void markPaid() {
        // The pay notification fetches the receiving code when the server accepts it, overwriting
        // the pickup info text set below.
        requestPayNotify();
        payStatusTitleView.setText("等待卖家发货");
        payStatusNoteView.setText("支付后不可退单，可一键转卖");
        timerStopped = true;
        leftSeconds = -1;
        countdownProgress.setVisibility(View.GONE);
        cultureLayout.setVisibility(View.GONE);
        needToPayLayout.setVisibility(View.GONE);
        wechatLayout.setVisibility(View.GONE);
        payBarView.setVisibility(View.GONE);
        alipayLayout.setVisibility(View.GONE);
        couponLayout.setVisibility(View.GONE);
        pennyLayout.setVisibility(View.GONE);
        payButton.setText("确认收货");
        // The chat badge is preset to 1 after payment; onRestart may replace it with the seller's
        // unread count.
        messageCountView.setText("1");
        messageCountView.setVisibility(View.VISIBLE);
        ticketLayout.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        // Courier orders show the express company and tracking number, with a placeholder when
        // both are blank, and the row opens a web search for them; pickup and electronic orders
        // show the receiving code or a placeholder.
        if (deliveryType.equals("1")) {
            infoLabelView.setText("物流信息：");
            String expression = expressCompany + "  " + trackingNumber;
            if (expression.trim().isEmpty()) {
                expression = "暂无信息";
            }
            deliveryInfoView.setText(expression);
            ticketLayout.setOnClickListener(this::openExpressTracking);
        } else if (deliveryType.equals("2") || deliveryType.equals("3")) {
            infoLabelView.setText("取票码");
            if (receivingCode.isEmpty()) {
                deliveryInfoView.setText("暂无");
            } else {
                deliveryInfoView.setText(receivingCode);
            }
        }
        // The popup must exist before its listener is attached at the end of this method.
        setupPopupMenu();

        complainLayout.setVisibility(View.VISIBLE);
        if (cancelOrderButton != null) {
            cancelOrderButton.setVisibility(View.GONE);
        }
        complainLayout.setOnClickListener(this::onComplaintClick);
        popupMenu.setOnItemSelectedListener(this::onPopupItemSelected);
    }

    /**
     * Opens URLPager on a web search for the express company and tracking number joined with a
     * space.
     */
    private void openExpressTracking(View view) {
        Intent intent = new Intent(this, URLPager.class);
        intent.putExtra("title", "快递查询");
        intent.putExtra("URL", "https://www.baidu.com/s?wd=" + expressCompany + " " + trackingNumber);
        startActivity(intent);
    }

    /**
     * Shows the complaint and resale popup anchored to the tapped row.
     */
    private void onComplaintClick(View view1) {
        popupMenu.show(view1);
    }

    /**
     * Item 0 is the complaint entry added first in setupPopupMenu; any other id is treated as
     * resale.
     */
    private void onPopupItemSelected(IconLabel iconLabel, int id) {
        if (id == 0) {
            openComplaintOrCheck();
        } else
            openSellTicket();
    }

    /**
     * Complaints open once the server time has reached the event start, both in Unix seconds;
     * before that the complaint notice explains the wait. sessionItem must be non-null for the
     * complaint screen.
     */
    private void openComplaintOrCheck() {
        if (Long.parseLong(serverTime) >= Long.parseLong(startTime)) {
            Intent intent = new Intent(this, ComplaintClass.class);
            intent.putExtra("eventID", sessionItem.getEvent_id());
            intent.putExtra("sessionID", sessionItem.getSession_id());
            intent.putExtra("orderID", orderId);
            startActivity(intent);
        } else {
            showComplaintTip();
        }
    }

    /**
     * Item order fixes the ids that onPopupItemSelected tests: complaint first, then resale.
     */
    private void setupPopupMenu() {
        popupMenu = new ActionPopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.addItem(new IconLabel(this, "申述", R.drawable.complaints_icon));
        popupMenu.addItem(new IconLabel(this, "转卖", R.drawable.resell_icon));
    }

    /*
     *显示申诉须知
     */
    private void showComplaintTip() {
        // Notice shown before the event starts; its positive button opens the FAQ page in URLPager
        // and adds a toast that complaints are not open yet.
        final CustomDialog.Builder sessionDetailDialog = new CustomDialog.Builder(this);
        sessionDetailDialog.setMessage("申诉功能将于项目开始后开启。如有疑问请与卖方直接联系处理，会更加方便快捷。");
        sessionDetailDialog.setTitle("申诉须知");
        sessionDetailDialog.setPositiveButton("常见问题", (dialog, which) -> {
            Intent intent = new Intent(this, URLPager.class);
            intent.putExtra("URL", "https://faq.ticketapp.example/common-questions");
            intent.putExtra("title", "常见问题");
            startActivity(intent);
            DialogUtils.showShortToast(this, "还未到申述时间");
            dialog.dismiss();
        });
        // confirm, cancel the dialog
        sessionDetailDialog.setNegativeButton("我知道了", (dialog, which) -> dialog.dismiss());
        // create the dialog and show it
        sessionDetailDialog.create().show();
    }

    /**
     * save the seller info and show the pay success dialog
     */
    private void showPaySuccess(String typeString) {
        // Saves the seller, from the ticket data's sellerUserId, for later chat display, then
        // shows the success dialog tagged with the payment route: self, wx or ali.
        String idString = sellerUserId;
        saveUserInfo(idString, sellerUserName, buildAvatarUrl(idString));

        showPaySuccessDialog(typeString);
    }

    /**
     * show the dialog of pay success
     */
    private void showPaySuccessDialog(String typeString) {
        // A new dialog is built on each call; its success listener gives TicketBean this activity
        // as context and passes orderId and the route tag.
        paySuccessDialog = new PaySuccessDialog(EnsureCommit.this, "");
        // show the dialog if the dialog is not showing
        if (paySuccessDialog != null && !paySuccessDialog.isShowing()) {
            paySuccessDialog.show();
        }
        // set the dialog's listener
        paySuccessDialog.getSuccessView().setPaySuccessListener(() -> {
            TicketBean.getBeanInstance().initContext(EnsureCommit.this);
            TicketBean.getBeanInstance().initActivity(EnsureCommit.this);
            TicketBean.getBeanInstance().getUserAccountOfPaySuccess(orderId, typeString);
        });
    }

    /**
     * the seconds left to pay, counted from the order creation time
     */
    private int computeLeftSeconds(String createTime) {
        // Seconds left in the 600-second window by the server clock: a server time 300 seconds
        // after creation leaves 300, shown as 5:00. More than 600 elapsed gives a negative value,
        // and startPayTimer's loop then ends at once. serverTime and createTime must be numeric.
        return (int) (600L - (Long.parseLong(serverTime) - Long.parseLong(createTime)));
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads the saved ticket holders on every resume, so returning from the holder editor
        // refreshes the list and resets the current selection through showUserList.
        fetchUserList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Stops both timer threads: timerStopped ends the pay loop at its next check, and
     * progressCount at progressMax ends CountdownRunnable. Pending Handler messages are removed so
     * no queued countdown update reaches the views after destruction.
     */
    @Override
    protected void onDestroy() {
        timerStopped = true;
        progressCount = progressMax;
        handler.removeCallbacksAndMessages(null);
        if (backConfirmDialog != null) {
            backConfirmDialog.dismiss();
        }
        if (paySuccessDialog != null) {
            paySuccessDialog.dismiss();
        }
        super.onDestroy();
        if (!cancelDone) {
            if (isPaid) {

            } else {

            }
        }
    }

    /**
     * RongIM asks for display data by user id; the answer comes from friendList, filled by
     * parseOrderDetail, and is null for unknown ids or before the order has loaded.
     */
    @Override
    public UserInfo getUserInfo(String s) {// 设置用户信息提供者。
        Log.d("MSG", "setTOSDK" + s);
        for (Friend friend : friendList) {
            if (friend.getUserId().equals(s)) {
                return new UserInfo(friend.getUserId(), friend.getUserName(), Uri.parse(friend.getPortraitUri()));
            }
        }
        return null;
    }

    /**
     * init the rong im
     */
    private void initRongIm() {
        // refreshConversations only fills unreadCounts, so it can run before friendList is
        // created.
        refreshConversations();
        friendList = new ArrayList<>();
        RongIM.setUserInfoProvider(this, true);//设置用户信息提供者。
        RongIM.getInstance().setMessageAttachedUserInfo(true);//因为默认为false，故添加用户信息时要调用不然拿不到，
        RongIM.setLocationProvider(this);
    }

    /**
     * collect the unread count of each conversation
     */
    public void refreshConversations() {
        // Rebuilds unreadCounts from RongIM's conversation list, keyed by the conversation's
        // sender id; when two conversations share a sender the later one wins. Without a RongIM
        // client the map stays empty.
        unreadCounts.clear();
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            conversationList = RongIM.getInstance().getRongIMClient().getConversationList();

            if (conversationList != null) {
                for (int i = 0; i < conversationList.size(); i++) {
                    Conversation conversation = conversationList.get(i);
                    unreadCounts.put(conversation.getSenderUserId(), conversation.getUnreadMessageCount() + "");
                }
            }
        }
    }

    /**
     * Refreshes the seller's unread count when the activity comes back: 0 hides the badge, any
     * other count is shown, and a seller with no conversation leaves the badge as it was.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshConversations();
        String isRead = unreadCounts.get(sellerUserId);
        if (isRead != null) {
            if (isRead.equals("0")) {
                messageCountView.setVisibility(View.INVISIBLE);
            } else {
                messageCountView.setText(isRead);
                messageCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * the interface to hand the location callback
     */
    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
        // Keeps the RongIM location callback in the GroupCache singleton, then starts
        // AMAPLocationActivity from the given context.
        GroupCache.getInstance().setLocationCallback(locationCallback);
        Intent intent = new Intent(context, AMAPLocationActivity.class);
        //here need set the flag,otherwise can not startActivity(intent)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*
     *确认收货
     */
    private void confirmReceipt() {
        // Tells the server the tickets were received; user_id, order_id and timestamp go to the
        // constructor, and the token is added as a field.
        String createAt = SignUtil.currentTimestamp();
        String[] params = new String[]{"user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id"), "order_id", orderId, "timestamp", createAt};
        RequestParams buyTicketParams = new RequestParams(params);
        buyTicketParams.addParams(new String[]{"user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id"), "token", PrefsHelper.getToken(EnsureCommit.this), "order_id", orderId});
        com.lidroid.xutils.http.RequestParams params1 = buyTicketParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params1, apiInfo.alreadyGETTICKET(), info -> onConfirmReceiptResponse(info), EnsureCommit::ignoreReceiptError, this);
    }

    private void onConfirmReceiptResponse(ResponseInfo info) {
        String result = (String) info.result;
        String response = (String) info.result;
        Log.i("MSG", "getTicket()" + response);
        try {
            // result 1 marks the order received, updates the status texts and hides the button;
            // any other result shows a retry toast.
            String sTatus = new JSONObject(response).optString("result");
            if (sTatus.equals("1")) {
                payStatusTitleView.setText("已收货");
                payStatusNoteView.setText("请保持通信正常，如有疑问请及时联系卖家");
                payButton.setVisibility(View.INVISIBLE);
                DialogUtils.showShortToast(this, "您已确定收货！");
            } else {
                DialogUtils.showShortToast(this, "取消失败，请重试");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void ignoreReceiptError(String response) {

    }

    /**
     * Shows the balance payment password dialog with the amount formatted by onGoPay. The soft
     * keyboard is requested at once and again after 500 ms from a Timer thread. When MyEditText
     * reports input, a non-empty number is submitted with a blank verification code, and an empty
     * one shows a toast.
     */
    private void showPasswordDialog(String cash) {
        inputDialog = new AlertDialog.Builder(this, 3).create();
        View view = View.inflate(this, R.layout.inputwithdrawview, null);
        ImageButton show = (ImageButton) view.findViewById(R.id.ib_close_showinput);
        show.setOnClickListener(v -> closePasswordDialog(v));
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        TextView alert = (TextView) view.findViewById(R.id.tv_cashalert);
        TextView title = (TextView) view.findViewById(R.id.tv_passwdtoasttitle);
        TextView showcash = (TextView) view.findViewById(R.id.tv_alertcash);
        title.setText("余额支付");
        content.setText("支付金额: ");
        alert.setText("请输入支付密码，验证并支付");
        showcash.setText(String.format("%s元", cash));
        inputDialog.setView(view, 0, 0, 0, 0);
        final MyEditText editText = (MyEditText) view.findViewById(R.id.myeditText);
        showKeyboard(editText.getFisrEditText(), this);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getFisrEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText.getFisrEditText(), 0);
            }
        }, 500);

        editText.setOnEditTextListener((which, editstring) -> {
            String number = editText.getEditNumber();
            if (!TextUtils.isEmpty(number)) {
                if (isWenHuiTicket) {
                    submitPayment(number, " ");
                } else
                    submitPayment(number, " ");
            } else {
                DialogUtils.showShortToast(this, "密码不正确");
            }
        });
        if (!inputDialog.isShowing()) {
            inputDialog.show();
        }
    }

    /**
     * Closes the password dialog if it is showing; nothing is submitted.
     */
    private void closePasswordDialog(View v1) {
        if (inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
    }

    /**
     * Asks the InputMethodManager to show the keyboard for v and then toggles it with SHOW_FORCED.
     */
    public void showKeyboard(final EditText v, Context c) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Posts to footerView's UI queue because its caller cancelOrder can run on the pay timer
     * thread; the dialog replaces loadingDialog, the same field submitPayment uses.
     */
    public void showCancelLoading() {
        footerView.post(this::showCancelLoadingNow);
    }

    private void showCancelLoadingNow() {
        loadingDialog = new LoadingDialog(this, "正在为您取消");
        loadingDialog.show();
    }

    /**
     * Posted to the UI thread like the show; a null or hidden dialog is ignored.
     */
    public void hideCancelLoading() {
        footerView.post(this::hideCancelLoadingNow);
    }

    private void hideCancelLoadingNow() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Adapter over summaryItems for the collapsed detail list; positions follow buildSummaryItems'
     * order, and a fresh row is inflated on each getView call.
     */
    class SummaryAdapter extends BaseAdapter {
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getSummaryItem(position);
        }

        public String getSummaryItem(int position) {
            return summaryItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(EnsureCommit.this, R.layout.ticketitem, null);
            TextView first = (TextView) convertView.findViewById(R.id.ticketitem_name);
            TextView second = (TextView) convertView.findViewById(R.id.ticketitem_info);
            String getString = summaryItems.get(position);
            // Position 0 is the sale price in the theme colour, with trailing zeros removed by
            // CommonHelper.
            if (position == 0) {
                first.setText("售价");
                second.setTextColor(getResources().getColor(R.color.themecolor));
                second.setText(String.format("¥%s", CommonHelper.trimTrailingZeros(getString)));
            } else if (position == 1) {
                first.setText("原价");
                second.setText(CommonHelper.trimTrailingZeros(getString));
            } else if (position == 2) {
                first.setText("位置");
                if (!TextUtils.isEmpty(getString)) {
                    second.setText(getString);
                } else {
                    second.setText("-");
                }
            } else if (position == 3) {
                first.setText("票数");
                second.setText(String.format("%s张", getString));
                // mahua orders count in sets instead of sheets.
                if (!TextUtils.isEmpty(fromSource)) {
                    if (fromSource.equals("mahua")) {
                        second.setText(String.format("%s套", getString));
                    }
                }
            } else if (position == 4) {
                first.setText("配送");
                // Delivery codes map to courier, self pickup and electronic ticket; other values
                // are shown raw.
                switch (summaryItems.get(position)) {
                    case "1":
                        second.setText("快递到付");
                        break;
                    case "2":
                        second.setText("自取");
                        break;
                    case "3":
                        second.setText("电子票");
                        break;
                    default:
                        second.setText(getString);
                        break;
                }
            } else if (position == 5) {
                first.setText("无票赔付");
                // 0.00 or 0 mean no compensation; other amounts use formatPrice, so 50.00 shows as
                // 50 per ticket, or per set for mahua.
                if (summaryItems.get(position).equals("0.00") || summaryItems.get(position).equals("0")) {
                    second.setText("无赔付");
                } else {
                    final Double getCompensateCash = Double.parseDouble(summaryItems.get(position));
                    second.setText(String.format("%s元/张", formatPrice(getCompensateCash)));
                    if (!TextUtils.isEmpty(fromSource)) {
                        if (fromSource.equals("mahua")) {
                            second.setText(String.format("%s元/套", formatPrice(getCompensateCash)));
                        }
                    }
                }
            } else {
                // Position 6 is the note: a null note leaves the row's layout text, an empty one
                // shows a dash.
                if (summaryItems.get(position) != null) {
                    first.setText("说明");
                    if (summaryItems.get(position).isEmpty()) {
                        second.setText("-");
                    } else {
                        second.setText(getString);
                    }
                }
            }
            return convertView;
        }

        /**
         * summaryItems must have been built; in the two pager paths the adapter is set only after
         * buildSummaryItems.
         */
        @Override
        public int getCount() {
            return summaryItems.size();
        }
    }

    /**
     * matches() needs the whole string to fit, and the surrounding .* allow anything around a
     * Latin letter, so abc123 gives true and 12345 false; a null id throws.
     */
    public boolean containsLetter(String postUserId) {
        return Pattern.compile(".*[a-zA-Z]+.*").matcher(postUserId).matches();
    }

    /**
     * Expands v from height 0 to its measured natural height with an animation, making it visible
     * first.
     */
    private void hideLoadProgress(final View v) {
        float density = getResources().getDisplayMetrics().density;
        int height = measureViewHeight(v);
        v.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = createHeightAnimator(v, 0, height);
        valueAnimator.start();
    }

    /**
     * Animates v from its measured height down to 0 and marks it GONE when the animation ends; the
     * layout height stays 0, which is where the next expansion starts.
     */
    private void animateCollapse(final View v) {
        ValueAnimator v1 = createHeightAnimator(v, measureViewHeight(v), 0);
        v1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
            }
        });

        v1.start();
    }

    /**
     * Each frame writes the animated integer into v's layout height and reapplies the params so
     * the parent lays it out again.
     */
    private ValueAnimator createHeightAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(animation -> applyAnimatedHeight(v, animation));

        return animator;
    }

    private static void applyAnimatedHeight(View v, ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = value;
        v.setLayoutParams(params);
    }

    private int measureViewHeight(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Width unspecified and height bounded by a very large AT_MOST value, so the view reports
        // its full wrapped height.
        int h = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        v.measure(w, h);
        return v.getMeasuredHeight();
    }

    /**
     * Shows or hides the balance deduction line. When shown, the value is the smaller of
     * useraccount and the balance: 100 against a 30 balance shows -¥30, 20 against 30 shows -¥20.
     * Empty amounts leave the previous text.
     */
    public void updateBalanceLine(boolean showOrHide, String useraccount) {
        if (showOrHide) {
            hideLoadProgress(balanceItem);
            Log.d("MSG", "show user_account" + useraccount + "show " + accountBalance);
            if (!TextUtils.isEmpty(useraccount) && !TextUtils.isEmpty(accountBalance)) {
                if (Double.parseDouble(useraccount) <= Double.parseDouble(accountBalance)) {
                    balanceItem.setValue("-¥" + CommonHelper.formatDecimalString(useraccount));
                } else {
                    balanceItem.setValue("-¥" + CommonHelper.formatDecimalString(accountBalance));
                    Log.d("MSG", "show user_account");
                }
            }
        } else {
            animateCollapse(balanceItem);
            balanceItem.setValue(" ");
        }
    }

    /**
     * Saturation 0 turns the button image grey through a colour filter.
     */
    private void grayscaleButton(ImageButton buyticketBtnPhone) {
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.setSaturation(0);//灰度
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(cMatrix);//过滤器
        buyticketBtnPhone.setColorFilter(colorMatrixFilter);//设置过滤

    }

    /**
     * 语音验证码弹框的初始化显示
     *
     * @param seller_mibile
     */
    private void showVoiceCodeDialog(String seller_mibile) {
        // Builds the voice verification dialog: the get-code button requests a call to the entered
        // number and the confirm button submits the code. The dialog is kept in voiceDialog so the
        // pay timer can tick the resend countdown while it shows.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomeDialog);
        View view = View.inflate(this, R.layout.layout_voice_input, null);
        getVoiceCodeButton = (Button) view.findViewById(R.id.btn_getVoiceCode);
        voiceCloseButton = (ImageButton) view.findViewById(R.id.ib_close_showinput);
        EditText phone = (EditText) view.findViewById(R.id.et_phone);
        EditText code = (EditText) view.findViewById(R.id.et_code);
        Button ok = (Button) view.findViewById(R.id.btn_ok);
        voiceCloseButton.setOnClickListener(v -> closeVoiceDialog(v));
        getVoiceCodeButton.setOnClickListener(v -> requestVoiceCode(phone, v));
        ok.setOnClickListener(v -> verifyVoiceCode(code, seller_mibile, v));
        builder.setView(view);
        voiceDialog = builder.create();
        if (!voiceDialog.isShowing()) {
            voiceDialog.show();
        }
    }

    /**
     * Closing resets the resend state, so the next dialog starts with a usable get-code button and
     * 60 seconds.
     */
    private void closeVoiceDialog(View v) {
        if (voiceDialog.isShowing()) {
            voiceDialog.dismiss();
        }
        voiceCodeSent = false;
        voiceCountdownSeconds = 60;
    }

    private void requestVoiceCode(EditText phone, View v1) {
        // A new code can be requested only when none is pending; the resend countdown clears
        // voiceCodeSent after 60 ticks of the pay timer.
        if (!voiceCodeSent) {
            if (validatePhone(phone.getText().toString())) {
                //发送语音验证码
                sendVoiceCode(phone.getText().toString());
                // disable the voice get button
                voiceButtonWidth = measureButtonWidth(getVoiceCodeButton);
                // Pinning the measured width keeps the button from resizing when its text changes
                // to the countdown, and voiceCodeSent lets the pay timer thread start ticking.
                voiceCodeSent = true;
                getVoiceCodeButton.setWidth(voiceButtonWidth);
                getVoiceCodeButton.setTextColor(getResources().getColor(R.color.black));
                getVoiceCodeButton.setText("60s后重发");
            }
        }
    }

    private void verifyVoiceCode(EditText code, String seller_mibile, View v2) {
        String codeString = code.getText().toString();
        // An empty code shows a toast and keeps the dialog open; otherwise the payment is
        // submitted and the dialog closed.
        if (!TextUtils.isEmpty(codeString)) {
            Log.d("MSG", "code received");
            submitPayment(seller_mibile, codeString);
            if (voiceDialog.isShowing()) {
                voiceDialog.dismiss();
            }
        } else {
            DialogUtils.showShortToast(EnsureCommit.this, "验证码不能为空");
        }
    }

    /**
     * Empty and malformed numbers each show their own toast and return false.
     */
    private boolean validatePhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (matchesPhone(phone)) {
                return true;
            } else {
                DialogUtils.showShortToast(EnsureCommit.this, "手机号码填写不正确");
                return false;
            }
        }
        DialogUtils.showShortToast(EnsureCommit.this, "手机号码未填写");
        return false;
    }

    private boolean matchesPhone(String phone) {
        // Eleven digits starting with 1 and a second digit from 3 to 8; a number beginning 12
        // fails.
        String regExp = "^1[3-8]\\d{9}$";
        return phone.matches(regExp);
    }

    /**
     * Width fixed on the get-code button, measured in requestVoiceCode.
     */
    private int voiceButtonWidth = 0;

    /**
     * Notifies the server that the order is paid with a signed GET whose signature covers user_id,
     * pay_order_no, timestamp and platform. A JSON reply with status 200 triggers
     * fetchReceivingCode; failures are only logged.
     */
    protected void requestPayNotify() {
        String urlString = apiInfo.getServerurlHttp() + "/happymh/pay-notify/";
        String userIDString = PrefsHelper.getString2(this, "User_Id");
        StringBuilder stringBuffer = new StringBuilder();
        String timestamp = SignUtil.currentTimestamp();
        String signString = SignUtils.encode(SignUtil.sign(new String[]{
                "user_id", userIDString,
                "pay_order_no", orderId,
                "timestamp", timestamp,
                "platform", "2"
        }));
        // to add the platform
        stringBuffer.append(urlString).append("?").append("user_id=").
                append(userIDString).append("&pay_order_no=").
                append(orderId).append("&timestamp=").append(timestamp).append("&sign=").append(signString).append("&platform=").append("2");
        Log.d("MSG", "stringBuffer" + stringBuffer.toString());
        new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, stringBuffer.toString(),
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        String str = info.result;
                        Log.d("MSG", "on sucess ensure" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            if (jsonObject.has("status")) {
                                if (jsonObject.optInt("status") == 200) {
                                    // fetch the order info to get the receiving code
                                    fetchReceivingCode();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {
                        Log.d("MSG", "on error" + msg);
                    }
                });
    }

    /**
     * fetch the receiving code
     */
    public void fetchReceivingCode() {
        // Fetches the order again only to read order.receiving_code into the delivery info row;
        // failures go to an empty handler.
        String createAt = SignUtil.currentTimestamp();
        String[] params = new String[]{"order_id", orderId, "timestamp", createAt};
        RequestParams buyTicketParams = new RequestParams(params);
        buyTicketParams.addParams(new String[]{"user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id"), "token", PrefsHelper.getToken(EnsureCommit.this), "order_id", orderId});
        com.lidroid.xutils.http.RequestParams params1 = buyTicketParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params1, apiInfo.getGETTICKETNODELIVER(), info -> onReceivingCodeLoaded(info), EnsureCommit::ignoreResponse, this);
    }

    private static void ignoreResponse(String response) {

    }

    private void onReceivingCodeLoaded(ResponseInfo info) {
        String order = (String) info.result;
        JSONObject objectRece;
        try {
            objectRece = new JSONObject(order);
            String code = objectRece.optJSONObject("order").optString("receiving_code");
            deliveryInfoView.setText(code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * get the Voice  code from the server
     */
    protected void sendVoiceCode(String phone) {
        // Asks the server to place a voice call with a verification code to phone; only mobile and
        // timestamp go to the constructor, while user_id, mobile and a fixed version string are
        // added as fields.
        String timestamp = SignUtil.currentTimestamp();
        String mobile = phone;
        String[] signParams = new String[]{"mobile", mobile, "timestamp", timestamp};
        RequestParams paramsCommon = new RequestParams(signParams);
        paramsCommon.addParams(new String[]{"user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id"), "mobile", phone, "version", "3.1.2"});
        com.lidroid.xutils.http.RequestParams paramsCommonRequest = paramsCommon.getParams();
        Log.d("MSG", "onGetCode" + apiInfo.getVOICECODE());
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, paramsCommonRequest, apiInfo.getVOICECODE(), info -> onVoiceCodeSent(info), info -> logVoiceCodeError(info), this);
    }

    private void onVoiceCodeSent(ResponseInfo info) {
        JSONObject order = null;
        String voiceResponse = (String) info.result;
        try {
            order = new JSONObject(voiceResponse);
            // A result of 1 confirms the call was placed; other replies produce no message.
            if (order.has("result")) {
                String resultString = order.optString("result");
                if (!TextUtils.isEmpty(resultString)) {
                    if (resultString.equals("1")) {
                        DialogUtils.showShortToast(EnsureCommit.this, "验证码发送成功，请注意接听。");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void logVoiceCodeError(String msg) {
        String error = msg;
        Log.d("MSG", "onGetCode" + error);
    }

    /**
     * The system back key follows the same rule as the header back area.
     */
    @Override
    public void onBackPressed() {
        if (!isPaid) {
            showAbandonDialog();
        } else {
            finish();
        }
    }

    /**
     * Fetches the user's saved ticket holders; parseUserList updates the section from the reply.
     */
    private void fetchUserList() {
        final String createAt = SignUtil.currentTimestamp();
        String[] params = new String[]{"user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id"), "timestamp", createAt};
        RequestParams buyTicketParams = new RequestParams(params);
        buyTicketParams.addParams(new String[]{"token", PrefsHelper.getToken(EnsureCommit.this), "user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id")});
        com.lidroid.xutils.http.RequestParams paramsCommonRequest = buyTicketParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, paramsCommonRequest, ApiInfo.getInstance().getUSERLIST(), info -> onUserListLoaded(info), com.orhanobut.logger.Logger::d, this);
    }

    private void onUserListLoaded(ResponseInfo info) {
        parseUserList((String) info.result);
    }

    private void parseUserList(String userListJson) {
        // A null or empty list sets the button to the add label and hides the list; a non-empty
        // one sets the edit label and shows the holders.
        userListBean = JsonUtil.fromJson(userListJson, UserListBean.class);
        if (userListBean != null && userListBean.getList() != null && userListBean.getList().size() > 0) {
            tvBtnPerson.setText("修改");
            personList.setVisibility(View.VISIBLE);
            showUserList(userListBean);
        } else {
            tvBtnPerson.setText("新增");
            personList.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the event's real_name_required level with an unsigned GET. 0 hides the real-name
     * section; other values show it only for source 3 orders and reload the holder list.
     * orderSource is set by parseOrderDetail, so a reply that arrives before the order detail
     * leaves the section hidden.
     */
    public void fetchEventVerified() {
        final String userIDString = PrefsHelper.getString2(EnsureCommit.this, "User_Id");
        StringBuilder stringBuffer = new StringBuilder();
        String timestamp = SignUtil.currentTimestamp();
        // to add the platform
        stringBuffer.append("http://api.ticketapp.example/event/show.json").append("?").append("user_id=").
                append(userIDString).append("&event_id=").
                append(eventId).append("&timestamp=").append(timestamp).append("&platform=").append("2");
        Log.d("MSG", "stringBuffer" + stringBuffer.toString());
        new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, stringBuffer.toString(),
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        String result = info.result;
                        Log.d("MSG", "getUser_verfied " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("real_name_required")) {
                                realNameRequired = jsonObject.optString("real_name_required");
                                Log.e("Tag", "real_name_required>>>>>" + realNameRequired);
                                if (realNameRequired.equals("0")) {
                                    findViewById(R.id.ll2).setVisibility(View.GONE);
                                } else {
                                    if (orderSource != null) {
                                        if (orderSource.equals("3")) {
                                            findViewById(R.id.ll2).setVisibility(View.VISIBLE);
                                        } else {
                                            findViewById(R.id.ll2).setVisibility(View.GONE);
                                        }
                                    } else {
                                        findViewById(R.id.ll2).setVisibility(View.GONE);
                                    }
                                    fetchUserList();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {
                        Log.d("MSG", "on error" + msg);
                    }
                });
    }

    /**
     * Shows the first two holders with a see-more tip when there are more than two, otherwise the
     * whole list. A new adapter, id buffer and selection set are created on each call, so earlier
     * ticks are dropped. Level 1 uses item clicks for a single choice, level 2 checkboxes for
     * several.
     */
    private void showUserList(UserListBean userListBean) {
        displayedUsers.clear();
        if (userListBean.getList().size() > 2) {
            // 个数大于2时只显示前2个，并显示查看更多
            personListTip.setVisibility(View.VISIBLE);
            displayedUsers.add(userListBean.getList().get(0));
            displayedUsers.add(userListBean.getList().get(1));

        } else {
            personListTip.setVisibility(View.GONE);
            displayedUsers.addAll(userListBean.getList());
        }
        personList.setLayoutManager(new LinearLayoutManager(this));
        detailUsersAdapter = new DetailUsers(this, displayedUsers);
        selectedIdsBuilder = new StringBuilder();
        selectedUserIds = new HashSet<>();
        personList.setAdapter(detailUsersAdapter);
        if (realNameRequired != null) {
            if (realNameRequired.equals("1")) {
                detailUsersAdapter.setItemClickListener(this);
            }
            if (realNameRequired.equals("2")) {
                detailUsersAdapter.setCheckListener(this);
            }
        }
    }

    @Override
    public void onCheckChanged(int pos, boolean isChecked, String id) {
        // Level 2: ticking adds the holder id and unticking removes it; the set ignores
        // duplicates.
        if (isChecked) {
            selectedUserIds.add(id);
        } else {
            selectedUserIds.remove(id);
        }
    }


    @Override
    public void onItemClick(View itemView, int pos) {
        // 刷新
        detailUsersAdapter.setSelectedPosition(pos);
        // Level 1: the clicked holder becomes the only selection after the adapter highlights its
        // position.
        selectedUserIds.clear();
        selectedUserIds.add(displayedUsers.get(pos).getId());
    }

    /**
     * Called right after ButterKnife.bind, since both views are injected.
     */
    private void bindClickListeners() {
        tvBtnPerson.setOnClickListener(v -> onEditPersonClick(v));
        personListTip.setOnClickListener(v -> onTogglePersonList(v));
    }

    /**
     * With saved holders the list editor opens in edit mode, otherwise the add-holder screen;
     * onResume reloads the list on return.
     */
    private void onEditPersonClick(View v) {
        if (userListBean != null && userListBean.getList().size() > 0) {
            Intent intent = new Intent(this, UserListActivity.class);
            intent.putExtra("isEdit", "1");
            startActivity(intent);
        } else {
            startActivity(new Intent(this, AddUser.class));
        }
    }

    /**
     * The tip's text doubles as the state: see more expands to the full list and switches the text
     * to collapse, anything else collapses back to the first two. The tip is visible only when
     * showUserList found more than two holders, so indices 0 and 1 exist.
     */
    private void onTogglePersonList(View view) {// 点击 查看更多/收起
        if ("查看更多".equals(personListTip.getText().toString())) {
            displayedUsers.clear();
            displayedUsers.addAll(userListBean.getList());
            detailUsersAdapter.notifyDataSetChanged();
            personListTip.setText("收起");
        } else {
            displayedUsers.clear();
            displayedUsers.add(userListBean.getList().get(0));
            displayedUsers.add(userListBean.getList().get(1));
            detailUsersAdapter.notifyDataSetChanged();
            personListTip.setText("查看更多");
        }
    }


    /**
     * Sends the selected holder ids for the order as a comma-separated list, e.g. ids 7 and 9
     * become 7,9 in the set's iteration order with the trailing comma cut off. The reply and
     * errors are only logged, and onGoPay goes on to pay without waiting. selectedIdsBuilder must
     * already exist from showUserList.
     */
    public void submitCommonCustomers() {
        String createAt = SignUtil.currentTimestamp();
        String[] params = new String[]{"order_id", orderId, "timestamp", createAt};
        RequestParams buyTicketParams = new RequestParams(params);
        String selectedIds = "";
        if (selectedUserIds != null && selectedUserIds.size() > 0) {
            selectedIdsBuilder.setLength(0);
            for (String key : selectedUserIds) {
                selectedIdsBuilder.append(key).append(",");
            }
            selectedIds = selectedIdsBuilder.substring(0, selectedIdsBuilder.length() - 1);
        } else {
            selectedIds = "";
        }

        buyTicketParams.addParams(new String[]{"user_id", PrefsHelper.getString2(EnsureCommit.this, "User_Id"), "token", PrefsHelper.getToken(EnsureCommit.this), "order_id", orderId, "common_customer_ids", selectedIds});
        com.lidroid.xutils.http.RequestParams params1 = buyTicketParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params1, "/event/order/create_mahua_customer.json", info -> logRealNameResponse(info), info -> logRealNameError(info), this);
    }

    private static void logRealNameResponse(ResponseInfo response) {
        Log.i("MSG", "setRealNameRequest()" + (String) response.result);
    }

    private static void logRealNameError(String errorMSg) {
        Log.i("MSG", "setRealNameRequest()" + errorMSg);
    }


    /**
     * Advances the progress ring once per second until progressCount reaches progressMax;
     * onDestroy sets progressCount to progressMax to end it. setProgress is called from this
     * worker thread.
     */
    class CountdownRunnable implements Runnable {

        @Override
        public void run() {
            while (progressCount < progressMax) {
                progressCount++;
                countdownProgress.setProgress(progressCount);

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Attaching any click listener makes a view clickable, so taps on the expand bar and head are
     * consumed there instead of reaching the views behind them.
     */
    class NoOpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
