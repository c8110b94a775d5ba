/*
 * Drives the order page for buying one ticket listing: it collects the ticket from whichever
 * source the launching intent carries, fills the screen from several signed server requests, lets
 * the buyer choose a quantity, a delivery method, an address and real-name buyers, and then posts
 * the order. In onCreate, loadIntentExtras must run before initContactInfo, because the delivery
 * request that initContactInfo fires is keyed by ticketId. That delivery response then triggers
 * the default-address, buyer-list and event-session requests, and each of them writes into shared
 * fields and views. onCommit validates the choices against deliveryType, quantity and
 * realNameRequired, then submitOrder posts the order. A successful reply is parsed for the order
 * id and hands everything to EnsureCommit. The committing flag blocks a second submit while a
 * request is in flight, and the volatile leaving flag stops the background countdown thread that
 * rewrites the submit button text.
 */
package com.zallavia.client.processactivity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.http.ResponseInfo;
import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.adapter.DetailUsers;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.dailog.AgreementDialog;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.dailog.TipsDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.enteractivity.UserListActivity;
import com.zallavia.client.filter.FilterFlags;
import com.zallavia.client.fragment.FragmentSelector;
import com.zallavia.client.fragment.NoticeFragment;
import com.zallavia.client.improve.bean.PriceLevelBean;
import com.zallavia.client.improve.bean.SelfNotice;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.model.OrderMode;
import com.zallavia.client.model.PromotionModel;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.model.TicketofSession;
import com.zallavia.client.model.UserAddressModel;
import com.zallavia.client.model.UserListBean;
import com.zallavia.client.model.WenHuiBean;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.resetactivity.UserResetAddress;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.MyURLSpan;
import com.zallavia.client.utils.ScreenUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.ReboundScrollView;
import com.zallavia.client.view.RoundAngleImageView;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** 管理买票流程详情，门票的下单 */

public class NewTicketDetail extends BaseBackActvity implements DetailUsers.OnCheckChangeListener, DetailUsers.OnItemClickListener, FragmentSelector.OnDismissListener{
    /**
     * Views bound by ButterKnife.bind in onCreate; they are null until that call, so nothing in
     * this class may touch them earlier.
     */
    @BindView(R.id.buyticketoncommit_btn_back)
    ImageView buyticketoncommitBtnBack;
    @BindView(R.id.ticket_detail_rl)
    RelativeLayout ticketDetailRl;
    @BindView(R.id.ticket_detail_title_tv)
    TextView ticketDetailTitleTv;
    @BindView(R.id.mticket_detail_zone)
    TextView mticketDetailZone;
    @BindView(R.id.mticket_detail_colum)
    TextView mticketDetailColum;
    @BindView(R.id.mticket_detail_seat)
    TextView mticketDetailSeat;
    @BindView(R.id.ticket_detail_number)
    TextView ticketDetailNumber;
    @BindView(R.id.ticket_detail_kind)
    TextView ticketDetailKind;
    @BindView(R.id.ticket_detail_lian)
    TextView ticketDetailLian;
    @BindView(R.id.ticket_detail_xian)
    TextView ticketDetailXian;
    @BindView(R.id.ticket_detail_xiangou)
    TextView ticketDetailXiangou;
    @BindView(R.id.ticket_detail_pei)
    TextView ticketDetailPei;
    @BindView(R.id.ticket_detail_fapiao)
    TextView ticketDetailFapiao;
    @BindView(R.id.ticket_detail_price_name)
    TextView ticketDetailPriceName;
    @BindView(R.id.ticket_detail_price_neworign)
    TextView ticketDetailPriceNeworign;
    @BindView(R.id.ticket_detail_price_newvalue)
    TextView ticketDetailPriceNewvalue;
    @BindView(R.id.ticket_detail_nativeprice)
    TextView ticketDetailNativeprice;
    @BindView(R.id.ticket_detail_sellprice)
    TextView ticketDetailSellprice;
    @BindView(R.id.ticket_detail_my_btn_ensure)
    Button ticketDetailMyBtnEnsure;
    @BindView(R.id.scroll_root)
    ReboundScrollView scrollRoot;
    @BindView(R.id.ticket_detail_address)
    LinearLayout ticketDetailAddress;
    @BindView(R.id.tv_bey)
    TextView tvBey;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_time_text)
    TextView tvTimeText;
    @BindView(R.id.ticket_detail_venue_position)
    TextView ticketDetailVenuePosition;
    @BindView(R.id.tv_warning)
    TextView tvWarning;
    @BindView(R.id.relative_labels)
    RelativeLayout relativeLabels;
    @BindView(R.id.tv_bottom_value)
    TextView tvBottomValue;
    @BindView(R.id.pay_protral)
    TextView payProtral;
    @BindView(R.id.ll_bottomview)
    LinearLayout llBottomview;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.iv_arrow_bottome)
    TextView ivArrowBottome;
    @BindView(R.id.rl_expandview)
    RelativeLayout rlExpandview;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.tv_align_garanty)
    TextView tvAlignGaranty;
    @BindView(R.id.server_garanty)
    LinearLayout serverGaranty;
    @BindView(R.id.tv_in_way)
    TextView tvInWay;
    @BindView(R.id.frame_root)
    LinearLayout frameRoot;
    @BindView(R.id.person_list_tip)
    TextView personListTip;
    @BindView(R.id.list_deliverselector)
    GridView listDeliverselector;
    @BindView(R.id.ll_position_bar)
    LinearLayout llPositionBar;
    @BindView(R.id.tv_self_pick_alert)
    TextView tvSelfPickAlert;
    @BindView(R.id.tv_person_tip)
    TextView tvPersonTip;
    @BindView(R.id.tv_person_phone)
    TextView tvPersonPhone;
    @BindView(R.id.tv_person_name)
    TextView tvPersonName;
    @BindView(R.id.tv_btn_person)
    TextView tvBtnPerson;
    @BindView(R.id.ll1)
    LinearLayout ll1;
    @BindView(R.id.ll2)
    LinearLayout ll2;
    @BindView(R.id.ll3)
    LinearLayout ll3;
    @BindView(R.id.tv_person_name2)
    EditText tvPersonName2;
    @BindView(R.id.tv_person_phone2)
    EditText tvPersonPhone2;
    @BindView(R.id.person_list)
    RecyclerView personList;
    @BindView(R.id.rb_selfPick)
    RadioButton rbSelfPick;
    @BindView(R.id.rb_express_delivery)
    RadioButton rbExpressDelivery;
    @BindView(R.id.rb_e_ticket)
    RadioButton rbETicket;
    @BindView(R.id.self_pickup)
    TextView selfPickup;
    @BindView(R.id.rg_delivery)
    RadioGroup rgDelivery;
    @BindView(R.id.rl_quan)
    RelativeLayout rlQuan;
    @BindView(R.id.rl_notice)
    RelativeLayout rlNotice;
    @BindView(R.id.voucher)
    Button voucher;
    @BindView(R.id.iv_more)
    ImageView ivMore;
    @BindView(R.id.iv_face_img)
    RoundAngleImageView ivFaceImg;
    @BindView(R.id.iv_face_card)
    CardView ivFaceCard;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;
    @BindView(R.id.tv_shiming)
    TextView tvShiming;
    @BindView(R.id.floating_imageView)
    ImageButton floatingImageView;
    @BindView(R.id.commit_btn_share)
    ImageButton commitBtnShare;
    /**
     * Tracks quantity, delivery and address readiness and restyles the submit button whenever one
     * of them changes; onCommit does not read it and runs its own checks.
     */
    private SubmitButtonState submitState;
    private NoticeFragment noticeFragment = null;
    /**
     * Counts the feature badges found for this ticket; refreshTicketView chooses the badge layout
     * from the count (zero, one, or more).
     */
    private TipCounter tipCounter;
    //********************** 门票信息
    private String title;
    private String venue;
    private String startTime;
    private String isNotice = "";
    private String specialValue = ""; //特价标签
    private String price; //售价
    private String row;
    private String delivery;
    private String deposit;
    private String section;
    /**
     * Stock available in this listing, kept as a string; it caps the quantity picker and is the
     * number of real-name buyers required when realNameRequired is "2" outside the
     * special-supplier case.
     */
    private String quantity;  //当前门票总数量 quantity
    private String premium; //  优选门票
    /**
     * "2" limits the choices to even counts (2, 4, 6…); any other value or empty allows single
     * steps.
     */
    private String splitsNumber;  //拆单规则，2 只允许2的倍数
    private String ticketId;  //门票的id
    private String userName;
    private String leaveSingle;
    private String splits;
    private String ticketUserVerified;
    private String ticketDeposit;
    private String discountName;
    private String discountAmount;
    private String userVerified = "";
    private String compensateAmount;
    private String quantityUnit; //购买数量单位
    private DetailUsers userAdapter;
    private UserListBean userList;
    /**
     * Written on the UI thread and read by the countdown thread; it is volatile so that setting it
     * stops the loop at its next check.
     */
    private volatile boolean leaving;
    /**
     * Created once, on the first call to showQuantitySheet, and reused after that; its dismissal
     * calls back into onDismiss2.
     */
    private FragmentSelector quantitySheet;
    /**
     * A shared FilterFlags instance whose flags are set while badges are worked out and later
     * handed to NoticeFragment.
     */
    private FilterFlags deliverOptions;
    private SelfNotice selfNotice;
    //数据传递过来的
    private SessionSingleModel.SessionItem sessionItem;
    private SubjectDetailBean subjectDetail;
    private SessionSingleModel.SessionItemDetail sessionItemDetail;
    private PromotionModel.MyPromotionTicket promotionTicket;
    private TicketofSession ticketOfSession;
    private String typeFrom;
    private String startHaveOrderID;
    String eventId = "";
    private String sessionId = "";
    private String cateId;  //文惠券分类ID
    private String latitude = "";
    private String longitude = "";
    private String wenhui = "0";
    private String depositAmount = "";
    /**
     * Seconds left until the special sale opens; initCountdown sets it and the countdown thread
     * decrements it once per second.
     */
    private long countdownSeconds = 0L;
    /**
     * Reused buffer for joining the selected buyer ids; showUserList creates it and submitOrder
     * empties it before each use.
     */
    private StringBuilder selectedIdsBuilder;
    /**
     * Ids of the chosen real-name buyers; a set, so the same id checked twice counts once.
     * showUserList recreates it, which drops earlier picks.
     */
    private HashSet<String> selectedUserIds;
    private String specialStart;
    private String serverTime;
    /**
     * Number of tickets the buyer has picked; 0 means none yet, and onCommit rejects that case.
     */
    private int selectedCount = 0; // 选取数量，默认为0
    /**
     * Request code used to match the address editor's result in onActivityResult.
     */
    private static int addressRequestCode = 1;
    AgreementDialog serviceAgreementDialog = null;
    private String note; //票的类型
    private String pickupAddress;
    private String pickupAddressText;
    //配送方式：0未选，1快递，2当面自取，3电子票
    private int deliveryType = 0;
    private String addressId;
    private String addressName;
    private String addressPhone;
    private UserAddressModel.Address selectedAddress;
    private String commonCustomerIds;
    /**
     * Set first from the delivery response and overwritten by the session response when that one
     * carries the key.
     */
    private String realNameRequired;               //是否需要选择用户 0:不需要 1:需要 2:需要多个
    private String contactName;
    private String contactPhone;
    private String seat;
    private String supplier;
    private String realQuantity;
    private String createdAt;
    private String orderId;
    private String originalPrice;
    private Button confirmButton;
    /**
     * Present only when typeFrom is "isFromFreePager" and the intent holds the free-ticket extra;
     * when set, the quantity is fixed and no picker is shown.
     */
    private PriceLevelBean.ListBean.PriceObjectBean.Quntity1 freeTicket;
    private OrderMode orderMode;

    /**
     * Binds views, builds the helpers the later steps depend on, reads the intent, starts the
     * network chain and wires click handlers. tipCounter and submitState must exist before
     * loadIntentExtras and the responses call into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_ticket_detail);
        ButterKnife.bind(this);
        // Push start-up runs only after the user has accepted the privacy terms.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()){
            PushAgent.getInstance(this).onAppStart();
        }
        tipCounter = new TipCounter();
        deliverOptions = FilterFlags.getInstance();
        submitState = new SubmitButtonState(ticketDetailMyBtnEnsure);
        // The address card is inflated once here and later swapped into ticketDetailAddress
        // whenever an address is known.
        addressView = View.inflate(this, R.layout.yp_submit_address, null);
        addressNameView = (TextView) addressView.findViewById(R.id.myaddressselectitem_name);
        addressPhoneView = (TextView) addressView.findViewById(R.id.myaddressselectitem_phone);
        addressDetailView = (TextView) addressView.findViewById(R.id.myaddressselectitem_address);
        agreeCheckBox=(CheckBox)findViewById(R.id.tv_xieyi);
        loadIntentExtras();
        initContactInfo();
        requestWenhuiConfig();// 请求文惠券分类信息
        bindClickListeners();
    }

    /**
     * Pauses the analytics session for this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Copies ticket fields from the intent, and later sources overwrite earlier ones: sessionItem,
     * then sessionItemDetail, then ticketOfSession, then a free ticket, then a promotion ticket or
     * the special-price path. The extra keys, including "lantitude", must match the sender's keys
     * exactly. isNotice can come back null here; submitOrder turns it into "".
     */
    private void loadIntentExtras() {
        title = getIntent().getStringExtra("title");
        venue = getIntent().getStringExtra("venue");
        startTime = getIntent().getStringExtra("startTime");
        isNotice = getIntent().getStringExtra("isNotice");
        latitude = getIntent().getStringExtra("lantitude");
        longitude = getIntent().getStringExtra("longitude");
        specialStart = getIntent().getStringExtra("special_st");
        serverTime = getIntent().getStringExtra("server_time");
        String levelLimit = getIntent().getStringExtra("special_limit");
        ticketOfSession = (TicketofSession) getIntent().getSerializableExtra("MySessions");
        // The special_value extra is read only when special_limit is present; otherwise
        // specialValue keeps its initial "".
        if (levelLimit != null) {
            specialValue = getIntent().getStringExtra("special_value");
        }
        sessionItem = (SessionSingleModel.SessionItem) getIntent().getSerializableExtra("MyTicketSingleDetail");
        sessionItemDetail = (SessionSingleModel.SessionItemDetail) getIntent().getSerializableExtra("MyTicketListClass");
        promotionTicket = (PromotionModel.MyPromotionTicket) getIntent().getSerializableExtra("MyTicket");
        typeFrom = getIntent().getStringExtra("typeFrom");
        cateId = getIntent().getStringExtra("cate_id");
        if (sessionItem != null) {
            originalPrice = sessionItem.getPrice();
            sessionId = sessionItem.getSession_id();
            eventId = sessionItem.getEvent_id();
        }
        if (sessionItemDetail != null) {
            price = sessionItemDetail.getPrice();
            row = sessionItemDetail.getRow();
            delivery = sessionItemDetail.getDelivery();
            deposit = sessionItemDetail.getDeposit();
            section = sessionItemDetail.getSection();
            quantity = sessionItemDetail.getQuantity();
            premium = sessionItemDetail.getPremium();
            splitsNumber = sessionItemDetail.getSplits_number();
            ticketId = sessionItemDetail.id;
            userName = sessionItemDetail.getUser_name();
            note = sessionItemDetail.getNote();
            leaveSingle = sessionItemDetail.getLeave_single();
            splits = sessionItemDetail.getSplits();
            ticketUserVerified = sessionItemDetail.getUser_verified();
            ticketDeposit = sessionItemDetail.getDeposit();
            wenhui = sessionItemDetail.getWenhui();
        }
        if (ticketOfSession != null) {
            originalPrice = ticketOfSession.getOriginal_price();
            sessionId = ticketOfSession.getSession_id();
            eventId = ticketOfSession.getEvent_id();
            price = ticketOfSession.getPrice();
            row = ticketOfSession.getRow();
            delivery = ticketOfSession.getDelivery();
            deposit = ticketOfSession.getDeposit();
            section = ticketOfSession.getSection();
            quantity = ticketOfSession.getQuantity();
            premium = ticketOfSession.getPremium();
            splitsNumber = ticketOfSession.getSplits_number();
            ticketId = ticketOfSession.getId();
            userName = ticketOfSession.getUser_name();
            note = ticketOfSession.getNote();
            leaveSingle = ticketOfSession.getLeave_single();
            splits = ticketOfSession.getSplits();
            ticketUserVerified = ticketOfSession.getUser_verified();
            ticketDeposit = ticketOfSession.getDeposit();
        }
        // Free-ticket entry points override the title, venue and start time with their own extras,
        // and fill the ticket fields from the serialized free-ticket object.
        if (!TextUtils.isEmpty(typeFrom) && typeFrom.equals("isFromFreePager")) {
            title = getIntent().getStringExtra("FragmentTitle");
            venue = getIntent().getStringExtra("venue");
            startTime = getIntent().getStringExtra("startTime");
            freeTicket = (PriceLevelBean.ListBean.PriceObjectBean.Quntity1) getIntent().getSerializableExtra("MyFreeTicket");
            if (freeTicket != null) {
                originalPrice = freeTicket.getOriginal_price();
                price = freeTicket.getPrice();
                freeTicket.getRow();
                delivery = freeTicket.getDelivery();
                deposit = freeTicket.getDeposit();
                section = freeTicket.getSection();
                leaveSingle = freeTicket.getLeave_single();
                splits = freeTicket.getSplits();
                splitsNumber = freeTicket.getSplits_number();
                sessionId = freeTicket.getSessionID();
                quantity = freeTicket.getQuantity();
                row = freeTicket.getRow();
                note = freeTicket.getNote();
                ticketId = freeTicket.getId();
                eventId = freeTicket.getEvent_id();
                wenhui = freeTicket.getWenhui();
                premium = freeTicket.getPremium();
                realQuantity = getIntent().getStringExtra("real_quantity"); //真实购票数量
                supplier = getIntent().getStringExtra("supplier");
            }
        }
        // A promotion ticket replaces price, stock and ids. It does not touch wenhui, premium or
        // userName, so those keep the values from earlier sources.
        if (promotionTicket != null) {
            originalPrice = promotionTicket.getOriginal_price();
            price = promotionTicket.getPrice();
            promotionTicket.getRow();
            delivery = promotionTicket.getDelivery();
            deposit = promotionTicket.getDeposit();
            section = promotionTicket.getSection();
            leaveSingle = promotionTicket.getLeave_single();
            splits = promotionTicket.getSplits();
            splitsNumber = promotionTicket.getSplits_number();
            sessionId = promotionTicket.getSession_id();
            quantity = promotionTicket.getQuantity();
            // Caps the stock at the promotion's per-user limit unless that limit is "0". For
            // example, quantity "6" with special_limit "4" becomes "4"; with special_limit "0" it
            // stays "6".
            if (CommonHelper.parseInteger(quantity) > CommonHelper.parseInteger(promotionTicket.getSpecial_limit()) && !promotionTicket.getSpecial_limit().equals("0"))
                quantity = promotionTicket.getSpecial_limit();
            note = promotionTicket.getNote();
            ticketId = promotionTicket.getId();
            eventId = promotionTicket.getEvent_id();
        } else if (!specialValue.isEmpty() && specialValue.equals("1")) {
                if (levelLimit !=null && !levelLimit.isEmpty() && CommonHelper.parseInteger(quantity) > CommonHelper.parseInteger(levelLimit) && !levelLimit.equals("0")){
                    quantity = levelLimit;
                }
                tipCounter.addTip("限购张数"); //特价标签
                eventId = getIntent().getStringExtra("pro_eventid");
        }
        initCountdown();
    }

    /**
     * Works out the seconds until the special sale opens (special start minus server time, both in
     * seconds) and starts the countdown thread in every branch. Non-numeric strings make
     * Long.parseLong throw. With no special start the countdown is 0, so the thread leaves its
     * loop at once and the button text stays as it is.
     */
    private void initCountdown() {
        if (promotionTicket != null) {
            Long specialTime = Long.parseLong(promotionTicket.getSpecial_start_time());
            Long severTime = Long.parseLong(promotionTicket.getServer_time());
            countdownSeconds = specialTime - severTime;
            startCountdown();
        } else if (specialStart != null && serverTime != null) {
            Long specialTime = Long.parseLong(specialStart);
            Long severTime = Long.parseLong(serverTime);
            countdownSeconds = specialTime - severTime;
            startCountdown();
        } else {
            countdownSeconds = 0;
            startCountdown();
        }
    }

    /**
     * Pre-fills the contact fields from stored preferences, then starts the delivery request that
     * drives the rest of the page, then turns the agreement text into a link.
     */
    private void initContactInfo() {
        //先拿到sp里面存的信息
        tvPersonName2.setText(PrefsHelper.getString2(this, "user_name"));
        tvPersonPhone2.setText(PrefsHelper.getPhoneNumber(this));
        requestDeliverInfo();
        setAgreementLink(payProtral);
    }

    /**
     * Makes everything from character 7 to the end of the label's current text a tappable link to
     * the purchase agreement. The text must be at least 7 characters long for setSpan to accept
     * the range.
     */
    private void setAgreementLink(TextView target) {
        String message = target.getText().toString();
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(
                new MyURLSpan("https://m.tickets.example/article/purchase-agreenment/?p=2", this, ""),
                7,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(spannableString);
        target.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fills the buyer list. With more than two buyers only the first two appear and the "more"
     * toggle is shown; otherwise all appear. The adapter and the selection set are rebuilt on
     * every call, so each reload clears earlier picks. Mode "1" wires single-choice item clicks,
     * and mode "2" wires multi-choice checkboxes.
     */
    private void showUserList(UserListBean userList) {   //展示UserList的列表
        userItems.clear();
        if (userList.getList().size() > 2) {
            personListTip.setVisibility(View.VISIBLE);
            userItems.add(userList.getList().get(0));
            userItems.add(userList.getList().get(1));
        } else {
            personListTip.setVisibility(View.GONE);
            userItems.addAll(userList.getList());
        }
        personList.setLayoutManager(new LinearLayoutManager(this));
        userAdapter = new DetailUsers(NewTicketDetail.this, userItems);
        selectedIdsBuilder = new StringBuilder();
        selectedUserIds = new HashSet<String>();
        selectedIdsBuilder = new StringBuilder();
        personList.setAdapter(userAdapter);
        if (realNameRequired != null) {
            if (realNameRequired.equals("1"))
                userAdapter.setItemClickListener(this);
            if (realNameRequired.equals("2"))
                userAdapter.setCheckListener(this);
        }
    }

    /**
     * Requests the user's saved buyers, signing user_id with a timestamp. Failures are only
     * logged. onResume, the delivery response and a real-name session response all call this, so
     * it can run several times per visit.
     */
    private void requestUserList() {      //发起请求，获取userList
        String timestamp = SignUtil.currentTimestamp();
        String[] _signs = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp};
        RequestParams params = new RequestParams(timestamp, _signs);
        params.addParams(
                "token", PrefsHelper.getToken(this),
                "user_id", PrefsHelper.getString2(this, "User_Id")
        );
        AccountService.requestData(
                com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                params.getParams(),
                ApiInfo.getInstance().getUSERLIST(),
                this::onUserListLoaded,
                Logger::d
        );
    }

    /**
     * Backing list shared with DetailUsers; it is changed in place and then notifyDataSetChanged
     * is called, so the adapter must not be given a copy.
     */
    private List<UserListBean.ListBean> userItems = new ArrayList<>();

    private void onUserListLoaded(ResponseInfo response) {
        String json = (String) response.result;
        parseUserList(json);
    }

    /**
     * An empty or unparsable reply hides the list and labels the button "新增"; otherwise the button
     * reads "修改" and the list is shown. onEditUsersClick later branches on the same userList.
     */
    private void parseUserList(String body) {
        userList = JsonUtil.fromJson(body, UserListBean.class);
        if (userList != null && userList.getList() != null && userList.getList().size() > 0) {
            tvBtnPerson.setText("修改");
            personList.setVisibility(View.VISIBLE);  //超过两个时只显示前两个，此时显示为查看更多，否则显示全部
            showUserList(userList);
        } else {
            tvBtnPerson.setText("新增");
            personList.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for this ticket's delivery, fee and seat details; ticket_id and the
     * timestamp go into the signature. Failures are dropped.
     */
    private void requestDeliverInfo() {
        String timestamp = SignUtil.currentTimestamp();
        String[] _signs = new String[]{"ticket_id", ticketId, "timestamp", timestamp};
        RequestParams params = new RequestParams(_signs);
        params.addParams(
                "user_id", PrefsHelper.getString2(this, "User_Id"),
                "token", PrefsHelper.getToken(this),
                "ticket_id", ticketId
        );
        AccountService.requestWithTokenRetry(
                com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                params.getParams(),
                ApiInfo.getInstance().getGETTICKETDELIVER(),
                this::onDeliverInfoLoaded,
                NewTicketDetail::handleIgnoredStatus,
                this
        );
    }

    /**
     * Starts the address and buyer requests before anything else, whatever the reply is. Error
     * 2003 finishes the activity, but the parsing below still runs on the same body. Any exception
     * inside the try skips the rest of the parsing, yet refreshQuantity and refreshTicketView
     * still run whenever the body is non-empty.
     */
    private void onDeliverInfoLoaded(ResponseInfo response) {
        requestDefaultAddress();
        requestUserList();
        String body = (String) response.result;
        int errorCode = AccountService.getErrorCode(body);
        if (errorCode != 0) {
            switch (errorCode) {
                case 2003:
                    finish();
                    break;
            }
        }
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject json = new JSONObject(body);
                // Keys guarded by has() keep their earlier values when missing. The optString
                // reads below instead overwrite their fields with "" when a key is absent.
                if (json.has("seat")) seat = json.optString("seat");
                if (json.has("discount_amount")) discountAmount = json.optString("discount_amount");
                if (json.has("discount_name")) discountName = json.optString("discount_name");
                if (json.has("service_fee")) serviceFee = json.optString("service_fee");
                if (json.has("real_name_required")) realNameRequired = json.optString("real_name_required");
                if (json.has("pickup_address")) {
                    pickupAddressText = json.optString("pickup_address");
                    tvInWay.setText(pickupAddressText);
                }
                pickupAddress = json.optString("pickup_address");
                depositAmount = json.optString("deposit_amount");
                userVerified = json.optString("user_verified");
                compensateAmount = json.optString("compensate_amount");
                String priceName = "";
                if (json.has("price_name")) priceName = json.optString("price_name");
                // Shows price_name, or falls back to the raw price when price_name is missing or
                // empty.
                if (TextUtils.isEmpty(priceName)) if (json.has("price")) priceName = json.optString("price");
                ticketDetailPriceName.setText(priceName);
                StringBuilder stringBuilder = new StringBuilder();  //对于文案的拼接
                // Builds the seat line from whichever parts are present: section "A区", row "3",
                // seat "5" gives "A区 3排 5". With none present it shows "随机座号".
                if (json.has("section") && !json.optString("section").isEmpty()) {
                    stringBuilder.append(json.opt("section")).append(" ");
                }
                if (json.has("row") && !json.optString("row").isEmpty()) {
                    stringBuilder.append(json.opt("row")).append("排 ");
                }
                if (json.has("seat") && !json.optString("seat").isEmpty()) {
                    stringBuilder.append(json.opt("seat"));
                }
                if (stringBuilder.toString().trim().isEmpty()) {
                    mticketDetailSeat.setText("随机座号");
                } else
                    mticketDetailSeat.setText(stringBuilder.toString().trim());
                String phone = PrefsHelper.getPhoneNumber(this);   //获取自己的电话号码
                if (!phone.isEmpty()) {
                    StringBuilder firstPhone = new StringBuilder(phone);   //替换字符
                    // Masks characters 3 to 6 of the phone, so "13812345678" becomes
                    // "138****5678". The masked number is then highlighted inside the pickup
                    // notice.
                    firstPhone.replace(3, 7, "****");
                    String str = " 支付成功后，系统会向您注册手机 " + firstPhone.toString() + " 发送取票码，请注意查看并妥善保存，以便取票时向卖家出示";
                    if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(phone)) {
                        tvSelfPickAlert.setText(highlightText(str, firstPhone.toString()));
                    }
                }
                // The pickup address shown falls back to the venue when the server sends none.
                if (!TextUtils.isEmpty(pickupAddress)) {
                    if (pickupAddress.equals(venue)) {
                        selfPickup.setText(String.format("自取地址：%s", venue));
                    } else {
                        selfPickup.setText(String.format("自取地址：%s", pickupAddress));
                    }
                } else {
                    selfPickup.setText(String.format("自取地址：%s", venue));
                }
                String sessionID = json.optString("session_id");
                String eventID = json.optString("event_id");
                // The cover image and the event-session request need both ids; without them the
                // date line and subjectDetail are never filled.
                if (!TextUtils.isEmpty(sessionID) && !TextUtils.isEmpty(eventID)) {
                    loadCoverImage(eventID, ivFaceImg);
                    requestEventItemCount("0", eventID, sessionID);
                }
                // Chooses the unit suffix from is_package: "套" for packages, "张" otherwise. If
                // is_package is empty, quantityUnit stays unset.
                if (!json.optString("is_package").isEmpty()) {
                    if (json.optString("is_package").equals("1")) {
                        quantityUnit = "套";
                    } else {
                        quantityUnit = "张";
                    }
                }
            } catch (Exception exception) {
            }
            refreshQuantity();
            refreshTicketView();
        }
    }

    /**
     * Stores "1" under both keys so that the next page opens with the picker on its first option,
     * and sets leaving to stop the countdown thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrefsHelper.putString2(this, "MyDeliver", "1");
        PrefsHelper.putString2(this, "MyTicketCount", "1");
        leaving = true;
    }

    /**
     * Stock of "0" or "1" needs no picker. A lot that must be sold whole (leaveSingle "1", splits
     * "0") skips the picker too. Otherwise the picker opens and selectedCount defaults to 1. In
     * both non-early cases the quantity is marked ready.
     */
    private void refreshQuantity() {
        if (quantity.equals("1") || quantity.equals("0")) {
            return;
        }
        if (leaveSingle.equals("1") && splits.equals("0")) {
        } else {
            showQuantityPicker(Integer.parseInt(quantity));
            if (selectedCount == 0) {
                selectedCount = 1;
                ticketDetailNumber.setText(String.format("1%s", quantityUnit));
            }
        }
        submitState.markQuantityReady();
    }

    /**
     * Builds the quantity options allowed by the split rules and preselects the last stored
     * choice. The stored count maps to an index: with splitsNumber "2", a stored "4" gives index
     * 1; otherwise a stored "3" gives index 2. Free tickets build the list but show no sheet.
     */
    public void showQuantityPicker(int max) {  //按拆单规则生成可选数量
        String selectedQuantity = PrefsHelper.getString2(this, "MyTicketCount");
        int index = 0;
        if (!TextUtils.isEmpty(selectedQuantity)) {
            if (!TextUtils.isEmpty(splitsNumber)) {
                if (splitsNumber.equals("2")) {
                    index = Integer.parseInt(selectedQuantity) / 2 - 1;
                } else {
                    index = Integer.parseInt(selectedQuantity) - 1;
                }
            } else {
                index = Integer.parseInt(selectedQuantity) - 1;
            }
        }
        String[] array;
        if (!TextUtils.isEmpty(splitsNumber)) {
            if (splitsNumber.equals("2")) {
                // With even-only splitting there are max/2 options, so max 7 gives 2, 4, 6.
                array = new String[max / 2];
            } else {
                array = new String[max];
            }
        } else {
            array = new String[max];
        }
        // No single ticket may be left over but the lot may split: the option max-1 is left out.
        // For example, max 5 gives 1, 2, 3, 5. That way the seller is never left holding exactly
        // one ticket.
        if (leaveSingle.equals("0") && splits.equals("1")) {  // 不允许留单张、允许拆分
            if (splitsNumber.equals("2")) {
                for (int i = 1; i <= max / 2; i++) {
                    array[i - 1] = String.valueOf(i * 2);
                }
            } else {
                array = new String[max - 1];
                for (int i = 1; i <= array.length; i++) {
                    if (i == array.length)
                        array[i - 1] = Integer.toString(i + 1);
                    else
                        array[i - 1] = Integer.toString(i);
                }
            }
        } else {
            if (!TextUtils.isEmpty(splitsNumber)) {
                if (splitsNumber.equals("2")) {// 只能按2的倍数拆分
                    for (int i = 1; i <= max / 2; i++) {
                        array[i - 1] = String.valueOf(i * 2);
                    }
                } else {//随便拆分
                    for (int i = 1; i <= array.length; i++) {
                        array[i - 1] = Integer.toString(i);
                    }
                }
            } else {
                for (int i = 1; i <= array.length; i++) {
                    array[i - 1] = Integer.toString(i);
                }
            }
        }
        if (!isFromFreeTicket()) {
            showQuantitySheet(Arrays.asList(array), index);
        }
    }

    /**
     * The first call creates the sheet from numbers. Later calls only move its wheel to selected
     * and ignore numbers, so the options stay as they were first built.
     */
    public void showQuantitySheet(List<String> numbers, int selected) {
        if (quantitySheet == null) {
            quantitySheet = new FragmentSelector(numbers);
            quantitySheet.setOnDismissListener(this);
        } else {
            quantitySheet.getWheelView().setSeletion(selected);
        }
        quantitySheet.show(getSupportFragmentManager(), "bottomSheet");
    }

    /**
     * Fills the ticket summary, decides delivery handling and badges, and fixes the quantity when
     * no picker applies. It runs after the delivery response, so seat, realNameRequired and
     * quantityUnit are already set.
     */
    private void refreshTicketView() {
        if (title.length() > 30) {
            new StringBuilder(title);
            ticketDetailTitleTv.setText(title);
        } else {
            ticketDetailTitleTv.setText(title);
        }
        ticketDetailVenuePosition.setText(venue);
        ticketDetailPriceNewvalue.setText(CommonHelper.formatDecimalString(originalPrice));
        ticketDetailSellprice.setText(String.format("¥%s", CommonHelper.formatDecimalString(price)));
        // Shows row and section in separate views. It writes the suffixed text ("排  " or "  ")
        // back into row and section, so later reads of those fields see the suffixed form.
        if (row != null && section != null) {
            String str = section + row;
            if (str.isEmpty()) {
                mticketDetailZone.setText("座位随机  ");
            } else if (str.equals("择优选座  ")) {
                mticketDetailZone.setText(str);
            } else {
                if(row!=null){
                    if (!row.isEmpty()) {
                        row = row + "排  ";
                        mticketDetailZone.setText(row);
                    }
                    if (!section.isEmpty()) {
                        section = section + "  ";
                        mticketDetailColum.setText(section);
                    }
                }

            }
        }
        // A per-user limit of zero is shown as "不限购", and an empty note shows "- ".
        if (note.equals("每人限购0张")) {
            note = "不限购";
        }
        if (note.isEmpty()) {
            ticketDetailKind.setText("- ");//门票类型
        } else {
            ticketDetailKind.setText(note);//门票类型
        }
        // Maps the listing's delivery code to a case: "1" express, "2" in-person pickup, "3"
        // e-ticket, anything else -1, where the buyer picks.
        int deliveryToInt = -1;
        switch (delivery) {
            case "1":
                deliveryToInt = 0;
                break;
            case "2":
                deliveryToInt = 1;
                break;
            case "3":
                deliveryToInt = 2;
                break;
        }
        switch (deliveryToInt) {
            case 0: //快递
                deliverOptions.setCityFilter(true);
                submitState.markDeliveryReady();
                deliveryType = 1;
                ticketDetailAddress.setVisibility(View.VISIBLE);
                break;
            // Pickup needs no address, so both delivery and address are marked ready at once.
            case 1: //自提（当面交易）
                selfPickup.setVisibility(View.VISIBLE);
                ticketDetailAddress.setVisibility(View.GONE);
                tvSelfPickAlert.setVisibility(View.VISIBLE);
                submitState.markDeliveryReady();
                submitState.markAddressReady();
                deliveryType = 2;
                break;
            // E-tickets show contact fields (ll3) and, when real names are needed, the buyer list
            // (ll2). The tip states how many buyers to choose: one for "1", and for "2" either
            // realQuantity (special supplier) or the whole stock.
            case 2: //电子票
                deliveryType = 3;
                if (realNameRequired != null) {
                    switch (realNameRequired) {
                        case "0":
                            ll3.setVisibility(View.VISIBLE);
                            break;
                        case "1":
                            ll2.setVisibility(View.VISIBLE);
                            ll3.setVisibility(View.VISIBLE);
                            tvPersonTip.setText("仅需选择1位；入场需携带对应证件");
                            break;
                        case "2":
                            if (!TextUtils.isEmpty(supplier) && supplier.equals("maizuo")) {
                                if (!TextUtils.isEmpty(realQuantity)) {
                                    int realQuantityInt = Integer.parseInt(realQuantity);
                                    ll2.setVisibility(View.VISIBLE);
                                    ll3.setVisibility(View.VISIBLE);
                                    tvPersonTip.setText("需填" + realQuantityInt + "位(本场次需实名购票，入场需携带对应证件)");
                                }
                            } else {
                                ll2.setVisibility(View.VISIBLE);
                                ll3.setVisibility(View.VISIBLE);
                                tvPersonTip.setText("需填" + quantity + "位(本场次需实名购票，入场需携带对应证件)");
                            }
                            break;
                    }
                }
                break;
            case -1://默认
                deliverOptions.setCityFilter(true);
                ticketDetailAddress.setVisibility(View.VISIBLE);
                break;
        }
        initDeliveryRadio();
        // Single-ticket lots fix the count at 1, and whole-lot or free tickets fix it at the full
        // stock; in both cases the total is refreshed right away.
        if (quantity.equals("1")) {
            selectedCount = 1;
            ticketDetailNumber.setText("1" + quantityUnit);
            submitState.markQuantityReady();
            if (TextUtils.isEmpty(seat)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mticketDetailSeat.getLayoutParams();
                layoutParams.rightMargin = 0;
            }
            refreshBottomTotal();
        } else if ((leaveSingle.equals("1") && splits.equals("0")) || isFromFreeTicket()) {
            selectedCount = Integer.parseInt(quantity);
            if (isFromFreeTicket()) {
                selectedCount = Integer.parseInt(quantity);
            }
            ticketDetailNumber.setText(String.format("%s%s", quantity, quantityUnit));
            refreshSeatText(Integer.parseInt(quantity));
            submitState.markQuantityReady();
            refreshBottomTotal();
        }
        // Compensation label: "0.00" shows "无赔付", otherwise e.g. "50元/张". A premium ticket then
        // overrides it with "100%真票".
        if (!TextUtils.isEmpty(compensateAmount)) {
            if (compensateAmount.equals("0.00")) {
                tvBey.setText("无赔付");
            } else {
                tvBey.setText(String.format("%s元/%s", CommonHelper.formatDecimalString(compensateAmount), quantityUnit));
            }
        }
        if (!TextUtils.isEmpty(premium)) {
            if (premium.equals("1")) {
                tvBey.setText("100%真票");
            }
        }
        // Each matching feature adds one tip and sets one FilterFlags field for the notice sheet.
        // The count also includes the special-price tip added in loadIntentExtras.
        if (!TextUtils.isEmpty(compensateAmount)) {  //     对于是否赔付进行了判断
            if (Double.parseDouble(compensateAmount) > 0) {
                tipCounter.addTip("无票赔付");
                deliverOptions.setSelectedDate(CommonHelper.formatDecimalString(compensateAmount));
            }
        }
        if (note != null) {
            if (note.contains("现票")) {
                tipCounter.addTip("现票出售");
                deliverOptions.setSeatFilter(true);
                ticketDetailXian.setVisibility(View.VISIBLE);
            }
            if (note.contains("连座")) {
                tipCounter.addTip("保证连座");
                ticketDetailLian.setVisibility(View.VISIBLE);
                deliverOptions.setPriceFilter(true);
            }
            if (!TextUtils.isEmpty(wenhui) && wenhui.equals("1")) {
                tipCounter.addTip("文惠券");
                ticketDetailFapiao.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = ticketDetailFapiao.getLayoutParams();
                params.width = (int) (getResources().getDimension(R.dimen.x110));
                ticketDetailFapiao.setLayoutParams(params);
                ticketDetailFapiao.setText("文惠券");
                deliverOptions.setSortFilter(true);
            } else if (note.contains("可开发票")) {
                tipCounter.addTip("提供发票");
                ticketDetailFapiao.setVisibility(View.VISIBLE);
                deliverOptions.setZoneFilter(true);
            }
            if (note.contains("可开发票")) {
                deliverOptions.setZoneFilter(true);
            }
            if (specialValue != null) {
                if (specialValue.equals("1")) {
                    ticketDetailXiangou.setText("限购张数");
                    ticketDetailXiangou.setVisibility(View.VISIBLE);
                    deliverOptions.setQuantityFilter(true);
                }
            }
        }
        if (!TextUtils.isEmpty(premium)) {
            if (premium.equals("1")) {
                tipCounter.addTip("有票优选");
                ticketDetailXiangou.setText("有票优选");
                ticketDetailXiangou.setVisibility(View.VISIBLE);
                deliverOptions.setBrandFilter(true);
            }
        }
        // No tips: show the two default badges. Exactly one tip: hide the other badges and show
        // that tip's text, except that a lone compensation tip shows "担保交易". With two or more
        // tips, the badges set above stay as they are.
        if (tipCounter.getTipCount() == 0) {
            ticketDetailXian.setText("担保交易");
            ticketDetailPei.setText("100%真票");
            ticketDetailPei.setVisibility(View.VISIBLE);
            ticketDetailXian.setVisibility(View.VISIBLE);
        } else if (tipCounter.getTipCount() == 1) {
            ticketDetailFapiao.setVisibility(View.GONE);
            ticketDetailLian.setVisibility(View.GONE);
            ticketDetailXiangou.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(compensateAmount)) {
                if (Double.parseDouble(compensateAmount) == 0) {
                    ticketDetailPei.setText("100%真票");
                    ticketDetailPei.setVisibility(View.VISIBLE);
                }
            }
            ticketDetailXian.setVisibility(View.VISIBLE);
            if (tipCounter.getTipText().equals("无票赔付")) {
                ticketDetailXian.setText("担保交易");
            } else
                ticketDetailXian.setText(tipCounter.getTipText());
        }
    }

    /**
     * Builds the seat text for a chosen count dd. When fewer tickets are bought than seats are
     * listed, it adds "系统自动分配". More than six listed seats collapse to a first-last range: seats
     * "1,…,8" with dd 3 give "1-8号系统自动分配  ". Seats "1,2,3" with dd 3 give "1,2,3号  ".
     */
    private void refreshSeatText(int dd) {   //拼接座位信息
        if (!TextUtils.isEmpty(seat)) {
            StringBuilder seatBuilder = new StringBuilder();
            if (seat.contains(",")) {
                String[] simple = seat.split(",");
                int last = simple.length - 1;
                if (simple.length > 6) {
                    if (dd < simple.length) {
                        seatBuilder.append(simple[0]).append("-").append(simple[last]).append("号系统自动分配").append("  ");
                    } else {
                        seatBuilder.append(simple[0]).append("-").append(simple[last]).append("号").append("  ");
                    }
                } else if (dd < simple.length) {
                    seatBuilder.append(seat).append("号系统自动分配").append("  ");
                } else {
                    seatBuilder.append(seat).append("号").append("  ");
                }
            } else {
                if (seat.equals("随机座号")) {
                    seatBuilder.append(seat).append("  ");
                } else {
                    seatBuilder.append(seat).append("号").append("  ");
                }

            }
            mticketDetailSeat.setText(seatBuilder.toString());
        }
    }

    /**
     * Total = price × count + (service fee − discount) × count. For price 100, fee 5, discount 2
     * and count 3: 300 + 9 = ¥309. Nothing is shown until both fee and discount are known.
     */
    private void refreshBottomTotal() {  //关于服务费的加价刷新
        if (!TextUtils.isEmpty(serviceFee) && !TextUtils.isEmpty(discountAmount)) {
            String value = CommonHelper.subtractToString(Double.parseDouble(serviceFee) * selectedCount, Double.parseDouble(discountAmount) * selectedCount);
            String result = CommonHelper.formatDecimal(CommonHelper.addDouble(
                            Double.valueOf(CommonHelper.multiplyDouble(Double.parseDouble(price), Double.parseDouble("" + selectedCount))).doubleValue(),
                            Double.parseDouble(value)
                    )
            );
            tvBottomValue.setText(String.format("¥%s", result));
        }
    }

    /**
     * A fixed delivery code checks its radio and hides the others. Only the unknown-code case
     * attaches the change listener, and it does so before checking express, so onDeliveryChanged
     * runs immediately with express.
     */
    private void initDeliveryRadio() {  //配送方式
        int deliveryToInt = -1;
        switch (delivery) {
            case "1":
                deliveryToInt = 0;
                break;
            case "2":
                deliveryToInt = 1;
                break;
            case "3":
                deliveryToInt = 2;
                break;
        }
        switch (deliveryToInt) {
            case 0:
                rgDelivery.check(R.id.rb_express_delivery);
                rbExpressDelivery.setTextColor(getColor(R.color.themecolor));
                rbETicket.setVisibility(View.GONE);
                rbSelfPick.setVisibility(View.GONE);
                break;
            case 1:
                rbSelfPick.setTextColor(getColor(R.color.themecolor));
                rgDelivery.check(R.id.rb_selfPick);
                rbETicket.setVisibility(View.GONE);
                rbExpressDelivery.setVisibility(View.GONE);
                break;
            case 2:
                rbETicket.setTextColor(getColor(R.color.themecolor));
                rgDelivery.check(R.id.rb_e_ticket);
                rbSelfPick.setVisibility(View.GONE);
                rbExpressDelivery.setVisibility(View.GONE);
                ll1.setVisibility(View.VISIBLE);
                break;
            default:
                rgDelivery.setOnCheckedChangeListener(this::onDeliveryChanged);
                rgDelivery.check(R.id.rb_express_delivery);
                break;
        }
    }

    /**
     * Express requires a chosen address before the address counts as ready, while pickup marks the
     * address ready directly. The e-ticket radio is hidden in both branches.
     */
    private void onDeliveryChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.rb_express_delivery) {
            rbETicket.setTextColor(Color.parseColor("#666666"));
            rbSelfPick.setTextColor(Color.parseColor("#666666"));
            rbExpressDelivery.setTextColor(getResources().getColor(R.color.themecolor));
            rbETicket.setVisibility(View.GONE);
            deliveryType = 1;
            submitState.markDeliveryReady();
            ticketDetailAddress.setVisibility(View.VISIBLE);
            selfPickup.setVisibility(View.GONE);
            tvSelfPickAlert.setVisibility(View.GONE);
            if (selectedAddress == null) {
                submitState.clearAddressReady();
            } else
                submitState.markAddressReady();
        } else if (i == R.id.rb_selfPick) {
            rbETicket.setTextColor(Color.parseColor("#666666"));
            rbSelfPick.setTextColor(getResources().getColor(R.color.themecolor));
            rbExpressDelivery.setTextColor(Color.parseColor("#666666"));
            rbETicket.setVisibility(View.GONE);
            deliveryType = 2;
            ticketDetailAddress.setVisibility(View.GONE);
            selfPickup.setVisibility(View.VISIBLE);
            tvSelfPickAlert.setVisibility(View.VISIBLE);
            submitState.markAddressReady();
        }
    }

    /**
     * Colors the first occurrence of mActText in targStr. The caller builds targStr from mActText,
     * so indexOf does not return -1 there.
     */
    private SpannableStringBuilder highlightText(String targStr, String mActText) {//高亮文字
        int start = targStr.indexOf(mActText);
        int end = start + mActText.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(targStr);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.themecolor)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Requests the event's session list (first 20 items) for the user's city. The session id is
     * carried in the lambda so the reply can find this session's entry.
     */
    private void requestEventItemCount(String is_seller, String event_id, String ssssionid) {
        String timestamp = SignUtil.currentTimestamp();
        String[] _signs = new String[]{"event_id", event_id, "timestamp", timestamp};
        RequestParams params = new RequestParams(_signs);
        params.addParams(
                "user_id", PrefsHelper.getString2(this, "User_Id"),
                "event_id", event_id,
                "city_id", PrefsHelper.getString2(this, "cityId"),
                "is_seller", is_seller,
                "start", "0",
                "count", "20"
        );
        AccountService.requestWithTokenRetry(
                com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                params.getParams(),
                ApiInfo.getInstance().getGETITEMCOUNT(),
                response -> onSessionsLoaded(ssssionid, response),
                NewTicketDetail::handleIgnoredResult,
                this
        );
    }

    /**
     * Stores the reply as subjectDetail for the tips dialog. A real_name_required value here
     * replaces the one from the delivery response: "0" hides the buyer block, any other value
     * shows it and reloads buyers. For the matching session it writes the date line as
     * year.month.day weekday time. Parse errors are swallowed.
     */
    private void onSessionsLoaded(String ssssionid, ResponseInfo response) {
        subjectDetail = JsonUtil.fromJson((String) response.result, SubjectDetailBean.class);
        try {
            JSONObject json = new JSONObject((String) response.result);
            if (json.has("real_name_required")) {
                realNameRequired = json.optString("real_name_required");  //从后台拿
                Log.e("Tag", "real_name_required>>>>>" + realNameRequired);
                if (realNameRequired.equals("0")) {
                    findViewById(R.id.ll2).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll2).setVisibility(View.VISIBLE);
                    requestUserList();
                }
            }
            JSONArray array = json.optJSONArray("sessions");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject sessionJson = (JSONObject) array.opt(i);
                    String sessionId = "";
                    if (sessionJson != null) sessionId = sessionJson.optString("id");
                    if (ssssionid.equals(sessionId)) {
                        String result = formatSessionTime(startTime);
                        // The four parts come from the "yyyy-MM-dd-HH:mm" pattern: year, month,
                        // day and time.
                        String[] split = result.split("-");
                        String week = CommonHelper.getWeekdayOfDateString(result);
                        tvTimeText.setText(String.format("%s.%s.%s %s %s", split[0], split[1], split[2], week, split[3]));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * time is in seconds since the epoch, so it is multiplied by 1000 for Date and formatted in
     * the device's time zone and locale.
     */
    private String formatSessionTime(String time) {
        long startTime = Long.parseLong(time);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
        return sDateFormat.format(new Date(startTime * 1000));
    }

    /**
     * Asks only for the user's default address (is_default 1).
     */
    private void requestDefaultAddress() {     //这里是请求默认地址
        String timestamp = SignUtil.currentTimestamp();
        String[] _signs = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp};
        RequestParams params = new RequestParams(_signs);
        params.addParams(
                "token", PrefsHelper.getToken(this),
                "user_id", PrefsHelper.getString2(this, "User_Id"),
                "is_default", "1"
        );
        AccountService.requestWithTokenRetry(
                com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                params.getParams(),
                ApiInfo.getInstance().getUSERRADDRESS(),
                this::onAddressResponse,
                this::onAddressError,
                this
        );
    }

    private void onAddressResponse(ResponseInfo response) {
        String json = (String) response.result;
        applyAddressResponse(json);
    }

    private void onAddressError(String error) {
        DialogUtils.showShortToast(NewTicketDetail.this, "服务器开小差了");
    }

    /**
     * Exactly one address fills the address card and marks the address ready. Zero or several
     * addresses show a tappable placeholder and clear address readiness, except for pickup
     * listings (delivery "2"). The "tv" tag keeps the placeholder from being added twice.
     */
    private void applyAddressResponse(String json) {
        Gson gson = new Gson();
        UserAddressModel model = gson.fromJson(json, UserAddressModel.class);
        if (model.getList() != null && model.getList().size() == 1) {
            ArrayList<UserAddressModel.Address> addresses = model.getList();
            selectedAddress = addresses.get(0);
            addressId = addresses.get(0).getId();
            addressName = addresses.get(0).getName();
            addressPhone = addresses.get(0).getMobile();
            String addressDetail = addresses.get(0).getAddress();
            if (selectedAddress != null) {
                submitState.markAddressReady();
            }
            addressNameView.setText(addressName);
            addressPhoneView.setText(addressPhone);
            addressDetailView.setText(addressDetail);
            ticketDetailAddress.removeAllViews();
            ticketDetailAddress.addView(addressView);
        } else {
            TextView mTextView = new TextView(this);
            mTextView.setText("暂无地址，点击添加");
            selectedAddress = null;
            mTextView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.arrowxx), null);
            if (!delivery.equals("2")) {
                submitState.clearAddressReady();
            }
            mTextView.setTag("tv");
            ticketDetailAddress.setOrientation(LinearLayout.HORIZONTAL);
            ticketDetailAddress.setGravity(Gravity.CENTER);
            if (ticketDetailAddress.findViewWithTag("tv") == null) {
                ticketDetailAddress.removeAllViews();
                ticketDetailAddress.addView(mTextView);
            }
        }
    }

    /**
     * Loads the event cover from the encoded event id into the rounded image view.
     */
    private void loadCoverImage(String eventId, RoundAngleImageView target) {
        String eventUrl = "https://api.tickets.example/event/cover.json?event_code=" +
                SignUtils.encode(eventId) + "&platform=2";
        Glide.with(this)
                .load(eventUrl)
                .into(target);
    }

    /**
     * Turns the wheel position back into a ticket count, stores it for the next opening, updates
     * the labels, and refreshes the total and seat text. totals is the number of real options,
     * which is items minus the wheel's padding offset at both ends: 6 items with offset 1 gives 4.
     */
    @Override
    public void onDismiss2(DialogInterface dialogInterface) {
        if (quantitySheet.getWheelView().getItems() == null)
            return;
        int totals = quantitySheet.getWheelView().getItems().size() - quantitySheet.getWheelView().getOffset() * 2;    //总数量
        int selectedIndex = quantitySheet.getWheelView().getSeletedIndex();  //选中的位置
        if (leaveSingle.equals("0") && splits.equals("1")) {
            if (splitsNumber.equals("2")) {
                selectedCount = (selectedIndex + 1) * 2;
                PrefsHelper.putString2(this, "MyTicketCount", "" + selectedCount);
                ticketDetailNumber.setText(selectedCount + quantityUnit);
                Toast.makeText(NewTicketDetail.this, "您选择了" + selectedCount + quantityUnit, Toast.LENGTH_SHORT).show();
                dialogInterface.dismiss();
            } else {
                // The last option stands for max, not index+1. With options 1, 2, 3, 5, index 3
                // gives 5. It stores 4 so that showQuantityPicker's "count − 1" puts the wheel
                // back on index 3.
                if (selectedIndex == totals - 1) {
                    selectedCount = selectedIndex + 2;
                    PrefsHelper.putString2(this, "MyTicketCount", "" + (selectedCount - 1));
                    ticketDetailNumber.setText(selectedCount + quantityUnit);
                    Toast.makeText(NewTicketDetail.this, "您选择了" + selectedCount + quantityUnit, Toast.LENGTH_SHORT).show();
                    dialogInterface.dismiss();
                } else {
                    selectedCount = selectedIndex + 1;
                    PrefsHelper.putString2(this, "MyTicketCount", "" + selectedCount);
                    ticketDetailNumber.setText(selectedCount + quantityUnit);
                    Toast.makeText(NewTicketDetail.this, "您选择了" + selectedCount + quantityUnit, Toast.LENGTH_SHORT).show();
                    dialogInterface.dismiss();
                }
            }
        } else {
            if (!TextUtils.isEmpty(splitsNumber)) {
                if (splitsNumber.equals("2")) {
                    selectedCount = (selectedIndex + 1) * 2;
                    PrefsHelper.putString2(this, "MyTicketCount", "" + selectedCount);
                    ticketDetailNumber.setText(selectedCount + quantityUnit);
                    Toast.makeText(NewTicketDetail.this, "您选择了" + selectedCount + quantityUnit, Toast.LENGTH_SHORT).show();
                } else {//随便拆
                    selectedCount = selectedIndex + 1;
                    PrefsHelper.putString2(this, "MyTicketCount", "" + selectedCount);
                    ticketDetailNumber.setText(selectedCount + quantityUnit);
                    Toast.makeText(NewTicketDetail.this, "您选择了" + selectedCount + quantityUnit, Toast.LENGTH_SHORT).show();
                }
            } else {//随便拆
                selectedCount = selectedIndex + 1;
                PrefsHelper.putString2(this, "MyTicketCount", "" + selectedCount);
                ticketDetailNumber.setText(selectedCount + quantityUnit);
                Toast.makeText(NewTicketDetail.this, "您选择了" + selectedCount + quantityUnit, Toast.LENGTH_SHORT).show();
            }
            dialogInterface.dismiss();
        }
        refreshBottomTotal();
        refreshSeatText(selectedCount);
    }

    /**
     * Multi-choice mode: keeps the id set in step with the checkboxes, and a repeated add has no
     * effect.
     */
    @Override
    public void onCheckChanged(int position, boolean isChecked, String item) {
        if (isChecked) {
            selectedUserIds.add(item);
        } else {
            selectedUserIds.remove(item);
        }
    }

    /**
     * Single-choice mode: highlights the row and replaces the whole selection with that buyer's
     * id.
     */
    @Override
    public void onItemClick(View view, int item) {
        userAdapter.setSelectedPosition(item);
        selectedUserIds.clear();
        selectedUserIds.add(userItems.get(item).getId());
    }

    /**
     * Background ticker: the loop test uses the value before the decrement, then sleeps one second
     * and shows the new value. Starting at 2 it shows "00:00:01", then "完成", and exits when the
     * test sees 0. Setting leaving stops it within one second, and it resets countdownSeconds to 0
     * on exit.
     */
    private void startCountdown() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (!leaving && (countdownSeconds--) > 0) {
                    try {
                        Thread.sleep(1000);
                        if (countdownSeconds <= 0) {
                            showCountdownText("完成");
                        } else {
                            showCountdownText(formatCountdown(countdownSeconds));
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                countdownSeconds = 0;
            }
        }.start();
    }

    /**
     * Called from the countdown thread, so the view update is posted to the UI thread.
     */
    public void showCountdownText(final String s) {
        runOnUiThread(() -> setCountdownText(s));
    }

    /**
     * "完成" restores the normal submit label. Any other input must be "HH:MM:SS", which becomes
     * "还有HH小时MM分SS秒开抢".
     */
    private void setCountdownText(String s) {
        if (s.equals("完成")) {
            ticketDetailMyBtnEnsure.setText("提交订单");
            return;
        }
        String[] strings = s.split(":");
        String countdownText = "还有" + strings[0] + "小时" + strings[1] + "分" + strings[2] + "秒开抢";
        ticketDetailMyBtnEnsure.setText(countdownText);
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds: 3725 gives "01:02:05". Hours are
     * not wrapped at 24, so 360000 gives "100:00:00".
     */
    public String formatCountdown(long seconds) {
        long h = seconds / 3600;
        long m = h > 0 ? (seconds - h * 3600) / 60 : seconds / 60;
        long s = seconds % 60;
        return (h < 10 ? "0" + h : "" + h) + ":" + (m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : s + "");
    }

    private void bindClickListeners() {
        ticketDetailRl.setOnClickListener(this::onBackClick);
        tvBtnPerson.setOnClickListener(this::onEditUsersClick);
        personListTip.setOnClickListener(this::onTogglePersonList);
        rlExpandview.setOnClickListener(this::onExpandClick);
        rlNotice.setOnClickListener(this::onNoticeClick);
        ticketDetailAddress.setOnClickListener(this::onAddressClick);
        tvWarning.setOnClickListener(this::onWarningClick);
        ivMore.setOnClickListener(this::onMoreClick);
        voucher.setOnClickListener(this::onVoucherClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Buyers already exist: open the list in edit mode; none: open the add-buyer screen. onResume
     * reloads the list on return.
     */
    private void onEditUsersClick(View view) {
        if (userList != null && userList.getList().size() > 0) {
            Intent intent = new Intent(this, UserListActivity.class);
            intent.putExtra("isEdit", "1");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AddUser.class);
            startActivity(intent);
        }
    }

    /**
     * Switches between all buyers and the first two and updates the tip label to match. The tip is
     * only visible when there are more than two buyers, so indexes 0 and 1 exist.
     */
    private void onTogglePersonList(View view) {
        if ("查看更多".equals(personListTip.getText().toString())) {
            userItems.clear();
            userItems.addAll(userList.getList());
            userAdapter.notifyDataSetChanged();
            personListTip.setText("收起");
        } else {
            userItems.clear();
            userItems.add(userList.getList().get(0));
            userItems.add(userList.getList().get(1));
            userAdapter.notifyDataSetChanged();
            personListTip.setText("查看更多");
        }
    }

    /**
     * Rotates the arrow up and opens the price breakdown; the popup's dismiss listener rotates it
     * back.
     */
    private void onExpandClick(View view) {
        hideLoadProgress(ivArrow);
        showBottomTotalPopup(llBottomview);
    }

    private void onNoticeClick(View view) {
        showNotice(deliverOptions);
    }

    private void onAddressClick(View view) {
        openAddressEditor();
    }

    private void onWarningClick(View view) {
        showTipsDialog();
    }

    private void onMoreClick(View view) {
        showTipsDialog();
    }

    private void onVoucherClick(View view) {
        openWenhuiPage();
    }

    /**
     * Same rule as refreshQuantity in one condition: open the picker only when the stock is above
     * 1 and the lot is not whole-only, and default the count to 1.
     */
    private void refreshSelectedQuantity() {
        if (!quantity.equals("0") && !quantity.equals("1") && (!leaveSingle.equals("1") || !splits.equals("0"))) {
            showQuantityPicker(Integer.parseInt(quantity));
            if (selectedCount == 0) {
                selectedCount = 1;
                ticketDetailNumber.setText(String.format("1%s", quantityUnit));
            }
            submitState.markQuantityReady();
        }
    }

    /**
     * Fetches the coupon configuration; the version name is both sent and signed. Failures are
     * dropped.
     */
    private void requestWenhuiConfig() {
        String timestamp = SignUtil.currentTimestamp();
        String[] _signs = new String[]{"version", CommonHelper.getVersionName(this), "timestamp", timestamp};
        RequestParams params = new RequestParams(_signs);
        params.addParams(
                "version", CommonHelper.getVersionName(this)
        );
        AccountService.requestWithTokenRetry(
                com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                params.getParams(),
                ApiInfo.getInstance().getQQKEY(),
                this::onWenhuiConfigLoaded,
                NewTicketDetail::handleIgnoredMessage,
                this
        );
    }

    /**
     * Shows the coupon entry only when the feature is enabled (1), the stored city id is in
     * city_ids, and this event's cate_id is in enabled_cates. Integer elements are unboxed for the
     * == comparisons.
     */
    private void onWenhuiConfigLoaded(ResponseInfo response) {
        String json = (String) response.result;
        if (json != null) {
            WenHuiBean wenHuiBean = JsonUtil.fromJson(json, WenHuiBean.class);
            WenHuiBean.WenhuiBean wenhui = wenHuiBean.getWenhui();
            List<Integer> cateList = wenhui != null ? wenhui.getEnabled_cates() : null;
            String categoryId = cateId;
            int currentCity = Integer.parseInt(PrefsHelper.getString2(this, "cityId"));
            if (wenhui != null && wenhui.getEnabled() == 1) {
                List<Integer> cityList = wenhui.getCity_ids();
                for (int i = 0; i < cityList.size(); i++) {
                    if (cityList.get(i) == currentCity) {
                        if (categoryId != null) {
                            int categoryNumber = Integer.parseInt(categoryId);
                            for (int k = 0; k < cateList.size(); k++) {
                                if (categoryNumber == cateList.get(k)) {
                                    rlQuan.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the user code and token to the coupon page query only when both are stored.
     */
    private void openWenhuiPage() {
        String userId = PrefsHelper.getString2(this, "user_code");
        String token = PrefsHelper.getToken(this);
        String url;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            url = "https://m.tickets.example/article/wenhui-new/?u=" + userId + "&t=" + token + "&p=2";
        } else {
            url = "https://m.tickets.example/article/wenhui-new/";
        }
        Intent intent = new Intent(NewTicketDetail.this, URLPager.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    /**
     * Hands over whatever onSessionsLoaded last stored in subjectDetail.
     */
    private void showTipsDialog() {
        TipsDialog tipsDialog = new TipsDialog(subjectDetail);
        tipsDialog.show(getSupportFragmentManager(), "tips");
    }

    private void openAddressEditor() {
        Intent intent = new Intent(this, UserResetAddress.class);
        startActivityForResult(intent, addressRequestCode);
    }

    /**
     * The address editor returns result code 1 with the chosen address under "info". That marks
     * delivery and address ready and swaps the address card into place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == addressRequestCode) {
            if (resultCode == 1) {
                selectedAddress = (UserAddressModel.Address) data.getSerializableExtra("info");
                Log.d("MSG", "myAddress" + selectedAddress);
                if (selectedAddress != null) {
                    submitState.markDeliveryReady();
                    submitState.markAddressReady();
                    addressId = selectedAddress.getId();
                    addressName = selectedAddress.getName();
                    addressPhone = selectedAddress.getMobile();
                    addressNameView.setText(selectedAddress.getName());
                    addressPhoneView.setText(selectedAddress.getMobile());
                    this.addressDetailView.setText(selectedAddress.getAddress());
                    ticketDetailAddress.removeAllViews();
                    ticketDetailAddress.addView(addressView);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The notice sheet is created once with the first options given and reused after that; it
     * opens only when options is non-null.
     */
    private void showNotice(FilterFlags options) {
        if (noticeFragment == null) {
            noticeFragment = new NoticeFragment(options);
        }
        if (options != null) {
            noticeFragment.show(getFragmentManager(), "toast");
        }
    }


    /**
     * Builds the price breakdown popup, fills it, measures it and places it just above the bottom
     * bar. The delivery-fee row appears only for express. fillTotalPopup must run after the view
     * lookups it writes to, and the popup is only shown while the activity is alive.
     */
    private void showBottomTotalPopup(LinearLayout hint) {
        View popView = View.inflate(this, R.layout.bottom_totalview, null);
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        PopupWindow popWindow = new PopupWindow(popView, w, h, true);
        serviceFeeLayout = (RelativeLayout) popView.findViewById(R.id.rl_service_fee);
        discountLayout = (RelativeLayout) popView.findViewById(R.id.rl_discout_fee);
        ticketPriceTitle = (TextView) popView.findViewById(R.id.tv_ticketprice_title);
        ticketPriceValue = (TextView) popView.findViewById(R.id.tv_ticketprice_value);
        serviceValue = (TextView) popView.findViewById(R.id.tv_service_value);
        discountTitle = (TextView) popView.findViewById(R.id.tv_discount_title);
        discountValue = (TextView) popView.findViewById(R.id.tv_discount_value);
        peiSongLayout = (RelativeLayout) popView.findViewById(R.id.pei_song);
        int checkedId = rgDelivery.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_express_delivery) {
            peiSongLayout.setVisibility(View.VISIBLE);
        } else {
            peiSongLayout.setVisibility(View.GONE);
        }
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.setTouchable(true);
        popWindow.setAnimationStyle(R.style.noticedialogAnimation_bottomin);
        int[] location = new int[2];
        hint.getLocationOnScreen(location);
        fillTotalPopup();
        // measure(0, 0) uses unspecified specs, so the measured height is the content's natural
        // height that computePopupOffset needs.
        popView.measure(0, 0);
        popWindow.setContentView(popView);
        int[] loc = computePopupOffset(popWindow.getContentView().getMeasuredHeight(), hint);
        if (!isDestroyed() && !isFinishing()) {
            popWindow.showAtLocation(hint, Gravity.NO_GRAVITY, loc[0], loc[1]);
            popWindow.setOnDismissListener(this::onTotalPopupDismissed);
        }
    }

    private void onTotalPopupDismissed() {
        rotateArrowDown(ivArrow);
    }

    /**
     * x is 0 and y = screen height − popup height − bar height. For a 1920 px screen, a 400 px
     * popup and a 120 px bar, y is 1400.
     */
    private int[] computePopupOffset(int height, View component) {
        int[] loc = new int[2];
        int screenHeight = ScreenUtils.getScreenHeight(this);
        ScreenUtils.getStatusBarHeight(this);
        int h = component.getHeight();
        loc[0] = 0;
        loc[1] = screenHeight - height - h;
        return loc;
    }

    /**
     * The price row reads e.g. "门票价格(¥100 x 3)" with value ¥300, and the service fee is multiplied
     * by the count. The discount row shows the raw discount amount and is hidden when it is "0" or
     * empty.
     */
    private void fillTotalPopup() {
        if (!TextUtils.isEmpty(price)) {
            ticketPriceTitle.setText("门票价格(¥" + CommonHelper.formatDecimalString(price) + " x " + selectedCount + ")");
            ticketPriceValue.setText("¥" + CommonHelper.formatDecimalString(CommonHelper.multiplyToString(Double.parseDouble(price), Double.parseDouble("" + selectedCount))));
        }
        if (!TextUtils.isEmpty(serviceFee)) {
            serviceValue.setText("¥" + CommonHelper.formatDecimalString(CommonHelper.multiplyToString(Double.parseDouble(serviceFee), Double.parseDouble("" + selectedCount))));
        }
        if (!TextUtils.isEmpty(discountName)) {
            discountTitle.setText(discountName);
        }
        if (!TextUtils.isEmpty(discountAmount)) {
            if (discountAmount.equals("0")) {
                discountLayout.setVisibility(View.GONE);
            } else {
                discountValue.setText("-¥" + CommonHelper.formatDecimalString(discountAmount));
                discountLayout.setVisibility(View.VISIBLE);
            }
        } else {
            discountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rotates the view from 0° to −180° over 300 ms; rotateArrowDown reverses it.
     */
    private void hideLoadProgress(View v) {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(v, "rotation", 0f, -180f);
        oa1.setDuration(300).start();
    }

    private void rotateArrowDown(View v) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "rotation", -180f, 0f);
        oa.setDuration(300).start();
    }

    /**
     * With agreed true there is a single button that goes on to submit. With false there are two
     * buttons, and "暂不认证" closes the page.
     */
    private void showPickupDialog(String message, boolean agreed) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("自取提示");
        if (!agreed) {
            builder.setPositiveButton("暂不认证", this::onUnverifiedClick);
            builder.setNegativeButton("马上认证", this::onVerifyClick);
        } else {
            builder.setNeutralButton("知道了", this::onUnderstandClick);
        }
        builder.create().show();
    }

    private void onUnverifiedClick(DialogInterface dialog, int which) {
        finish();
    }

    private void onVerifyClick(DialogInterface dialog, int which) {
        String realNameUrl = "http://m.account.example/user/realname/?u=" + PrefsHelper.getString2(this, "user_code")
                + "&t=" + PrefsHelper.getToken(this) + "&p=2";
    }

    /**
     * onCommit only gets here while committing is false, so the flip sets it to true before
     * submitting.
     */
    private void onUnderstandClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        committing ^= true;
        submitOrder();
    }

    /**
     * Service fee per ticket, from the delivery response; used by the total and the popup.
     */
    private String serviceFee;
    /**
     * True while an order request is in flight; every error path resets it to false.
     */
    private boolean committing;

    /**
     * Gatekeeper for the submit button. The agreement must be ticked first, and the dialog's "同意"
     * only ticks it, so the user taps submit again. Then it checks count, delivery method and the
     * address or real-name buyers before submitting. Express without an address falls through to
     * the final "未填写收货地址" branch.
     */
    public void onCommit(View v) {
        if (!agreeCheckBox.isChecked()) {
            serviceAgreementDialog = new AgreementDialog(NewTicketDetail.this, R.style.MyDialog);
            serviceAgreementDialog.setTitleText("服务协议");
            serviceAgreementDialog.setMessageText("为了更好的保障您的合法权益，请您阅读并同意以下协议《第三方商品平台交易服务协议》");
            serviceAgreementDialog.setYesButton("同意", new AgreementDialog.YesListener() {
                @Override
                public void onYes() {
                    serviceAgreementDialog.dismiss();
                    agreeCheckBox.setChecked(true);
                }
            });
            serviceAgreementDialog.setNoButton("不同意", new AgreementDialog.NoListener() {
                @Override
                public void onNo() {
                    serviceAgreementDialog.dismiss();
                }
            });
            serviceAgreementDialog.show();
            return;
        }
        if (!committing) {
            if (selectedCount == 0) {
                DialogUtils.showShortToast(this, "请选择张数");
            } else if (deliveryType == 0) {
                DialogUtils.showShortToast(this, "请选择配送方式");
            } else if (selectedAddress != null && deliveryType == 1) {
                // Mode "2" needs exactly as many buyers as the stock: with quantity 3, two picks
                // give "需勾选3个购票人" and four give "仅需勾选3个购票人".
                if (realNameRequired.equals("2")) {
                    int max = Integer.parseInt(quantity);
                    if (selectedUserIds == null || selectedUserIds.size() < max || selectedUserIds.size() == 0) {
                        DialogUtils.showShortToast(this, "需勾选" + max + "个购票人");
                        return;
                    } else if (selectedUserIds.size() > max) {
                        DialogUtils.showShortToast(this, "仅需勾选" + max + "个购票人");
                        return;
                    }
                } else if (realNameRequired.equals("1")) {
                    if (selectedUserIds.size() == 0) {
                        DialogUtils.showShortToast(this, "需勾选 1个购票人");
                        return;
                    }
                }
                committing ^= true;
                submitOrder();
            } else if (deliveryType == 2) {
                // Pickup for a non-premium ticket waits for the buyer to confirm the pickup
                // notice, and "知道了" then submits.
                if (!TextUtils.isEmpty(premium)) {
                    if (!premium.equals("1")) {
                        String message = "   该票品将于活动当天，在举办地点卖家处取票，建议您购买带有优字标签的优选门票！";
                        showPickupDialog(message, true);
                    } else {
                        committing ^= true;
                        submitOrder();
                    }
                } else {
                    committing ^= true;
                    submitOrder();
                }
            } else if (deliveryType == 3) {  //电子票需要校验实名购票人
                if (realNameRequired.equals("2")) {
                    // For this supplier the buyer count must equal realQuantity unless
                    // realQuantity is 0 or empty.
                    if (!TextUtils.isEmpty(supplier) && supplier.equals("maizuo")) {
                        if (!realNameRequired.equals("0")) {
                            if (!TextUtils.isEmpty(realQuantity)) {
                                int maizuOQuntity = Integer.parseInt(realQuantity);
                                if (maizuOQuntity != 0 && selectedUserIds.size() != maizuOQuntity) {
                                    DialogUtils.showShortToast(NewTicketDetail.this, "需勾选" + maizuOQuntity + "个购票人");
                                    return;
                                }
                            }
                        }
                    } else {
                        int max = Integer.parseInt(quantity);
                        if (selectedUserIds == null || selectedUserIds.size() < max || selectedUserIds.size() == 0) {
                            DialogUtils.showShortToast(NewTicketDetail.this, "需勾选" + max + "个购票人");
                            return;
                        } else if (selectedUserIds.size() > max) {
                            DialogUtils.showShortToast(NewTicketDetail.this, "仅需勾选" + max + "个购票人");
                            return;
                        }
                    }
                }
                committing ^= true;
                submitOrder();
            } else {
                DialogUtils.showShortToast(this, "未填写收货地址");
            }
        }
    }

    /**
     * Takes the contact from the e-ticket fields when they are visible, otherwise from the chosen
     * address. It joins the buyer ids and posts the order, signing ticket_id, quantity, delivery
     * and the timestamp.
     */
    protected void submitOrder() {
        if (isNotice == null) isNotice = "";
        if (ll3.getVisibility() == View.VISIBLE) {
            contactName = tvPersonName2.getText().toString();
            contactPhone = tvPersonPhone2.getText().toString();
        } else if (ticketDetailAddress.getVisibility() == View.VISIBLE) {
            contactName = addressName;
            contactPhone = addressPhone;
        }
        if (selectedUserIds != null && selectedUserIds.size() > 0) {
            // Joins the ids and drops the trailing comma: {"a", "b"} gives "a,b". Set order is not
            // fixed, so the id order can vary.
            selectedIdsBuilder.setLength(0);
            for (String selectedUserId : selectedUserIds) selectedIdsBuilder.append(selectedUserId).append(",");
            commonCustomerIds = selectedIdsBuilder.substring(0, selectedIdsBuilder.length() - 1);
        }
        String timestamp = SignUtil.currentTimestamp();
        String[] _signs = new String[]{"ticket_id", ticketId, "quantity", Integer.toString(selectedCount), "delivery", Integer.toString(deliveryType), "timestamp", timestamp};
        RequestParams params = new RequestParams(timestamp, _signs);
        params.addParams(
                "token", PrefsHelper.getToken(this),
                "user_id", PrefsHelper.getString2(this, "User_Id"),
                "ticket_id", ticketId,
                "quantity", Integer.toString(selectedCount),
                "delivery", Integer.toString(deliveryType),
                "address_id", addressId,
                "version", "3.1.2",
                "contact", contactName,
                "mobile", contactPhone,
                "common_customer_ids", commonCustomerIds,
                "from", isNotice
        );
        AccountService.requestWithTokenRetry(
                com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                params.getParams(),
                ApiInfo.getInstance().getORDERCREATE(),
                this::onOrderResponse,
                this::onOrderError,
                this
        );
    }

    /**
     * Any positive error code shows its message and releases committing so the user can retry.
     * Code 0 goes on to parse the order.
     */
    private void onOrderResponse(ResponseInfo response) {
        String body = (String) response.result;
        Logger.d((Object) body);
        int error = AccountService.getErrorCode(body);
        if (error > 0) {
            switch (error) {
                case 2013:
                    DialogUtils.showShortToast(this, "您不能购买自己的售票！");
                    committing = false;
                    break;
                case 3012:
                    DialogUtils.showShortToast(this, "不能分开卖");
                    committing = false;
                    break;
                case 3013:
                    DialogUtils.showShortToast(this, "不能留单张");
                    committing = false;
                    break;
                case 3014:
                    DialogUtils.showShortToast(this, "库存数量不足");
                    committing = false;
                    break;
                case 3015:
                    DialogUtils.showShortToast(this, "该票无效或暂时不能购买");
                    committing = false;
                    break;
                case 3024:
                    DialogUtils.showLongToast(this, "您有待支付订单，请先处理后再下单！");
                    committing = false;
                    break;
                case 2017:
                    DialogUtils.showShortToast(this, "抢购时间还未到，请您耐心等待。");
                    committing = false;
                    break;
                case 2018:
                    DialogUtils.showShortToast(this, "您已达到最大限购张数");
                    committing = false;
                    break;
                default:
                    DialogUtils.showShortToast(this, "" + AccountService.getErrorMessage(body));
                    committing = false;
                    break;
            }
        } else {
            parseOrderId(body);
        }
    }

    /**
     * Transport failure: show a generic message and allow another attempt.
     */
    private void onOrderError(String error) {
        Logger.d((Object) error);
        DialogUtils.showShortToast(this, "服务器开小差了");
        committing = false;
    }

    /**
     * Finds the first "order_id" and starts parsing two characters earlier, at the brace of an
     * object whose first key it is. For {"data":{"order_id":…}} that is the inner object. Gson
     * reads only that one object, so the outer closing braces are never read.
     */
    private void parseOrderId(String body) {
        Pattern format = Pattern.compile("order_id");
        Matcher m = format.matcher(body);
        if (m.find()) {
            String json = body.substring(m.start() - 2);
            Gson gson = new Gson();
            orderMode = gson.fromJson(new JsonReader(new StringReader(json)), OrderMode.class);
            if (orderMode != null) {
                orderId = orderMode.getOrder_id();
                createdAt = orderMode.getCreated_at();
                openEnsureCommit();
            }
        }
    }

    /**
     * Failure callbacks for requests whose errors this page ignores.
     */
    private static void handleIgnoredMessage(String e) {
    }

    private static void handleIgnoredResult(String e) {
    }

    private static void handleIgnoredStatus(String e) {
    }

    /**
     * Hands the order and its context to the confirmation screen and closes this one. The address
     * goes into the bundle, but the bundle reaches the intent only when at least one ticket source
     * object is attached. Setting leaving stops the countdown thread.
     */
    public void openEnsureCommit() {
        Log.e("Tag", "BuyTicketOnCommit");
        Intent mintent = new Intent(this, EnsureCommit.class);
        Bundle bundle = new Bundle();
        if (selectedAddress != null) bundle.putSerializable("address", selectedAddress);
        if (sessionItem != null && sessionItemDetail != null) {
            bundle.putSerializable("info", sessionItem);
            bundle.putSerializable("ticket", sessionItemDetail);
            mintent.putExtras(bundle);
        }
        if (promotionTicket != null) {
            bundle.putSerializable("MyTicket", promotionTicket);
            mintent.putExtras(bundle);
        }
        if (ticketOfSession != null) {
            bundle.putSerializable("MySessions", ticketOfSession);
            mintent.putExtras(bundle);
        }
        if (freeTicket != null) {
            mintent.putExtra("eventid", freeTicket.getEvent_id());
            mintent.putExtra("sessionid", freeTicket.getSessionID());
        }
        mintent.putExtra("startTime", startTime);
        mintent.putExtra("myquantity", "" + selectedCount);
        mintent.putExtra("title", "" + title);
        mintent.putExtra("venue", "" + venue);
        mintent.putExtra("orderID", "" + orderId);
        mintent.putExtra("createAT", "" + createdAt);
        mintent.putExtra("user_name", userName);
        mintent.putExtra("devlier", "" + deliveryType);
        mintent.putExtra("lan", latitude);
        mintent.putExtra("lon", longitude);
        mintent.putExtra("typeFromFree", typeFrom);
        mintent.putExtra("deposit_amount", depositAmount);
        mintent.putExtra("real_name_required", realNameRequired);
        mintent.putExtra("user_verified", userVerified);
        startActivity(mintent);
        leaving = true;
        finish();
    }

    /**
     * Reloads buyers on every return, e.g. after adding or editing one; showUserList then clears
     * earlier picks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestUserList();
    }

    private boolean isFromFreeTicket() {
        return !TextUtils.isEmpty(typeFrom) && typeFrom.equals("isFromFreePager");
    }

    // 标签计数，记录最后一个标签文案
    class TipCounter {
        public int count = 0;
        public String text;

        void addTip(String text) {
            count++;
            this.text = text;
        }

        public int getTipCount() {
            return count;
        }

        String getTipText() {
            return text;
        }
    }
    ///-------------------------下面几个是对于是否可以提交订单的判断
    public class SubmitButtonState {
        private boolean quantityReady = false;
        private boolean deliveryReady = false;
        private boolean addressReady = false;
        private Button button;

        SubmitButtonState(Button button) {
            this.button = button;
        }

        void markQuantityReady() {
            quantityReady = true;
            refreshBackground();
        }

        void markDeliveryReady() {
            deliveryReady = true;
            refreshBackground();
        }

        void markAddressReady() {
            addressReady = true;
            refreshBackground();
        }

        void clearAddressReady() {
            addressReady = false;
            refreshBackground();
        }

        /**
         * The enabled style needs all three flags; any one missing applies the disabled style.
         */
        void refreshBackground() {
            if (quantityReady && deliveryReady && addressReady) {
                applyEnabledBackground();
            } else {
                applyDisabledBackground();
            }
        }

        void applyEnabledBackground() {
            button.setBackground(
                    getResources().getDrawable(R.drawable.shape_fade_btn_derict)
            );
        }

        void applyDisabledBackground() {
            button.setBackground(
                    getResources().getDrawable(R.drawable.shape_fade_btn_derict)
            );
        }

    }

    /**
     * Views inside the price popup; showBottomTotalPopup reassigns them each time it builds a new
     * popup.
     */
    private TextView ticketPriceTitle;
    private TextView ticketPriceValue;
    private TextView serviceValue;
    private TextView discountTitle;
    private TextView discountValue;
    private RelativeLayout serviceFeeLayout;
    private RelativeLayout discountLayout;
    private CheckBox agreeCheckBox;
    /**
     * Address card inflated once in onCreate; its three text views are refreshed from whichever
     * address is chosen.
     */
    private View addressView;
    private TextView addressNameView;
    private TextView addressPhoneView;
    private TextView addressDetailView;
    private RelativeLayout peiSongLayout;
}
