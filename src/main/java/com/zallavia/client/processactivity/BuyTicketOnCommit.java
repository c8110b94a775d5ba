/*
 * Runs the order-confirmation screen for one ticket listing. It reads the listing from whichever
 * intent extra the caller sent, asks the server for seat, fee, delivery and red-packet details,
 * and lets the user pick a ticket count, a delivery mode and an address before creating the order.
 * readIntentExtras fills the listing fields, then requestTicketDeliver adds server values and
 * calls refreshCountSelector and refreshView, while the pickers write ticketCount and deliverMode.
 * CommitButtonController recolors the submit button as the conditions are met, and onCommit leads
 * to submitOrder and then to EnsureCommit. A sale countdown thread and a red-packet shake loop run
 * until the finished flag is set.
 */
package com.zallavia.client.processactivity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zallavia.client.R;
import com.zallavia.client.adapter.UserListAdapter;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.base.ShareHelper;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.enteractivity.UserListActivity;
import com.zallavia.client.filter.FilterFlags;
import com.zallavia.client.fragment.FragmentSelector;
import com.zallavia.client.fragment.NoticeFragment;
import com.zallavia.client.improve.bean.PriceLevelBean;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.model.Item1Bean;
import com.zallavia.client.model.OrderMode;
import com.zallavia.client.model.PromotionModel;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.model.TicketofSession;
import com.zallavia.client.model.UserAddressModel;
import com.zallavia.client.model.UserInfoModel;
import com.zallavia.client.model.WenHuiBean;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.resetactivity.UserResetAddress;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.CustomDecoration;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.MyURLSpan;
import com.zallavia.client.utils.ScreenUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.DeliverToggleView;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.ReboundScrollView;
import com.zallavia.client.view.RoundAngleImageView;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements click, touch and selector-dismiss callbacks itself: onClick serves the add-user and
 * voucher buttons, onTouch drags the floating red-packet button, and onDismiss2 turns the count
 * wheel's final position into ticketCount.
 */
public class BuyTicketOnCommit extends BaseBackActvity implements View.OnClickListener, View.OnTouchListener,FragmentSelector.OnDismissListener {
    TextView seatDetailText;
    TextView priceNameText;
    TextView selfPickAlertText;
    RadioGroup deliverRadioGroup;
    RadioButton postRadio;
    RadioButton selfPickRadio;
    LinearLayout frameRoot;
    DeliverToggleView deliverSelectorView;
    FragmentSelector fragmentSelector;
    /**
     * Set by onDestroy and goToEnsureCommit. The countdown thread and the red-packet loop both
     * poll it, and it is the only thing that ends the red-packet loop.
     */
    boolean finished;
    /**
     * Distance between the finger and the dragged button's left and top margins, taken on
     * ACTION_DOWN so the button keeps the same grip point while it follows the finger.
     */
    int touchOffsetX;
    int touchOffsetY;
    /**
     * Replaced in refreshView by a one-entry array when the listing allows only one delivery type.
     */
    private String[] deliverChoices = {"快递配送", "自取"};
    /**
     * FilterFlags singleton shared with the notice dialog: refreshView sets badge-related flags on
     * it and showNotice passes the same object to NoticeFragment.
     */
    private FilterFlags priceHelper;
    private boolean unusedFlag;
    private String cateId;
    private Button voucherButton;
    private RelativeLayout quanLayout;
    private RelativeLayout peiSongLayout;
    private NoticeFragment noticeFragment = null;
    private String pickupAddress;
    private String title;
    private String venue;
    /**
     * Filled from the delivery response and passed to EnsureCommit as deposit_amount.
     */
    private String depositAmount = "";
    private String depositFlag;
    private String userVerifiedValue = "";
    /**
     * Link opened by a tap on the red-packet button; parseRedPacket writes it and onRedPacketClick
     * reads it, so taps do nothing until a non-empty link has arrived.
     */
    String redPacketUrl = "";
    String eventId = "";
    private String specialStart;
    private String serverTime;
    private String compensateAmount;
    private String discountName;
    private String discountAmount;
    private String serviceFee;
    private String seat;
    private String latitude = "";
    private String longitude = "";
    /**
     * Stays empty unless the intent carries special_limit; a value of "1" marks a limited-purchase
     * listing in readIntentExtras and refreshView.
     */
    private String specialValue = "";
    private String sessionId = "";
    private LoadingDialog loadingDialog;
    private String typeFrom;
    private String premium;
    private String splitsNumber;
    private String[] deliverOptions = null;
    /**
     * Must exist before readIntentExtras runs, because that method can already add the
     * limited-purchase tag.
     */
    protected ServiceTagTracker tagTracker;
    private View addressView;
    private TextView addressNameText;
    private TextView addressPhoneText;
    private TextView addressDetailText;
    private UserAddressModel.Address address;
    private String addressId;
    private TextView countdownView;
    private String startTime;
    private String isNotice = "";
    /**
     * Blocks a second order while one is in flight; onCommit sets it and every failure path of
     * submitOrder clears it.
     */
    private boolean submitting;
    /**
     * Seconds left before a timed sale opens. initCountdown writes it and the countdown thread
     * decrements it once per second.
     */
    private long countdownSeconds = 0L;
    public UMShareListener shareListener = null;
    public ShareHelper shareDialog = null;
    private ShareHelper.ShareContent shareContent;
    private Button commitButton;
    private LinearLayout bottomLayout;
    private LinearLayout rootLayout;
    private ReboundScrollView scrollRoot;
    private RelativeLayout serviceFeeLayout;
    private RelativeLayout discountLayout;
    private TextView ticketPriceTitle;
    private TextView ticketPriceValue;
    private TextView serviceValueText;
    private TextView discountTitle;
    private TextView discountValueText;
    private TextView bottomValueText;
    private TextView priceNewValueText;
    private ImageView arrowImage;
    private ImageButton floatingButton;
    private RoundAngleImageView eventCover;
    private RelativeLayout buyTicketLayout;
    private RelativeLayout commitLayout;
    private TextView selfPickupText;
    private TextView lianText;
    private TextView xianText;
    private TextView peiText;
    private TextView fapiaoText;
    private TextView xiangouText;
    private View maskView;
    private boolean redPacketShown;
    /**
     * Set in showRedPacket and used by onTouch to keep the dragged button inside the screen.
     */
    private int screenWidth;
    private int screenHeight;
    private ObjectAnimator redPacketAnimator;
    /**
     * Number of shake messages the red-packet loop has sent; it is compared with the loop's limit
     * when that limit is below 100.
     */
    int redCount = 0;
    /**
     * Main-thread handler that receives message 1 from the red-packet loop thread and restarts the
     * shake animation there, since the background thread cannot animate views.
     */
    private Handler messageHandler;
    private TextView protocolText;
    private TextView timeText;
    private PromotionModel.MyPromotionTicket promotionTicket;
    /**
     * Tracks the count, delivery and address conditions and recolors the submit button; created in
     * onCreate right after the button is found.
     */
    private CommitButtonController commitController;
    private String userVerifiedFlag;
    /**
     * Becomes true on the first ACTION_MOVE after ACTION_DOWN; onTouch returns it so that a drag
     * is not also delivered as a click.
     */
    boolean dragged = false;
    private long lastTickMillis = 0L;
    private long lastClickMillis = 0L;
    public static final String USER_VERIFIED = "user_verified";
    private TextView titleText;
    private TextView venuePositionText;
    private TextView nativePriceText;
    private TextView zoneText;
    private TextView kindText;
    private TextView extraText;
    private TextView sectionText;
    private LinearLayout addressLayout;
    private SessionSingleModel.SessionItem sessionItem;
    private SessionSingleModel.SessionItemDetail sessionItemDetail;
    private String originalPrice;
    private String price;
    private String row;
    private String deliveryType;
    private String deposit;
    private String section;
    private String quantity;
    private String selectedDeliverName;
    private String createdAt;
    private String note;
    private TextView sellPriceText;
    private Button numberButton;
    private Button deliverButton;
    private TextView depositText;
    private TextView beyBarTitle;
    private ImageView guaranteeLogo;
    private String ticketId;
    private OrderMode orderMode;
    private String userName;
    private TextView seatText;
    private LinearLayout addPersonLayout;
    private RecyclerView userRecycler;
    private Button addUserButton;
    private UserInfoModel userInfo;
    /**
     * Differs from addressRequestCode (1), so onActivityResult does not read a user-list result as
     * an address.
     */
    private static final int USER_LIST_REQUEST_CODE = 3;
    private PriceLevelBean.ListBean.PriceObjectBean.Quntity1 freeTicket;
    private String specialStart2;
    private String unit;
    private String orderId;
    private GridView deliverGrid;
    private String leaveSingle;
    private String splits;
    /**
     * A value of "1" shows the voucher badge in the shared invoice view in refreshView. Only the
     * session detail and free-pager sources overwrite it.
     */
    private String wenhui = "0";
    private TicketofSession ticketOfSession;
    /**
     * Number of tickets chosen; 0 means none yet, which onCommit rejects. It is sent in the order
     * request and to EnsureCommit.
     */
    private int ticketCount = 0;
    /**
     * Delivery choice: 0 none yet, 1 courier with address, 2 self pickup, 3 any further grid
     * option. It is sent as the order's delivery value and reset to 0 after a successful order.
     */
    private int deliverMode = 0;
    private ApiInfo apiInfo = ApiInfo.getInstance();

    /**
     * Binds views, reads the listing and wires listeners before requestTicketDeliver starts, so
     * everything its callback touches is in place when the response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_detail);
        ButterKnife.bind(this);
        // Runs before the other lookups; it also wires the attendee list and starts the voucher
        // configuration request.
        initViews();
        PrivacyPrefs privacyAgreedPrefs = PrivacyPrefs.getInstance(this);

        // Push start-up is reported only after the user has accepted the privacy terms.
        if (privacyAgreedPrefs.isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        tagTracker = new ServiceTagTracker();
        priceHelper = FilterFlags.getInstance();
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottomview);
        // Fills the listing fields and starts the countdown thread. That thread posts its first
        // text after a one-second sleep through runOnUiThread, which cannot run before onCreate
        // returns, so commitButton is bound by then.
        readIntentExtras();
        if (eventId != null && !eventId.isEmpty()) {
        }
        frameRoot = (LinearLayout) findViewById(R.id.frame_root);

        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        scrollRoot = (ReboundScrollView) findViewById(R.id.scroll_root);
        titleText = (TextView) findViewById(R.id.ticket_detail_title_tv);
        venuePositionText = (TextView) findViewById(R.id.ticket_detail_venue_position);
        nativePriceText = (TextView) findViewById(R.id.ticket_detail_nativeprice);
        zoneText = (TextView) findViewById(R.id.mticket_detail_zone);
        seatText = (TextView) findViewById(R.id.mticket_detail_seat);
        kindText = (TextView) findViewById(R.id.ticket_detail_kind);
        selfPickupText = (TextView) findViewById(R.id.self_pickup);
        selfPickAlertText = (TextView) findViewById(R.id.tv_self_pick_alert);
        lianText = (TextView) findViewById(R.id.ticket_detail_lian);
        xianText = (TextView) findViewById(R.id.ticket_detail_xian);
        peiText = (TextView) findViewById(R.id.ticket_detail_pei);
        fapiaoText = (TextView) findViewById(R.id.ticket_detail_fapiao);
        xiangouText = (TextView) findViewById(R.id.ticket_detail_xiangou);
        priceNewValueText = (TextView) findViewById(R.id.ticket_detail_price_newvalue);
        bottomValueText = (TextView) findViewById(R.id.tv_bottom_value);
        floatingButton = (ImageButton) findViewById(R.id.floating_imageView);


        arrowImage = (ImageView) findViewById(R.id.iv_arrow_bottome);

        RelativeLayout noticeLayout = (RelativeLayout) findViewById(R.id.rl_notice);
        RelativeLayout expandLayout = (RelativeLayout) findViewById(R.id.rl_expandview);
        protocolText = (TextView) findViewById(R.id.pay_protral);
        // Reads the text that the layout inflated into the view and links part of it, so it has to
        // run after findViewById.
        setProtocolLink(protocolText);
        timeText = (TextView) findViewById(R.id.tv_time_text);
        eventCover = (RoundAngleImageView) findViewById(R.id.iv_face_img);
        priceNameText = (TextView) findViewById(R.id.ticket_detail_price_name);
        seatDetailText =(TextView) findViewById(R.id.mticket_detail_seat);
        // The expand bar flips the arrow down and opens the price breakdown popup over the bottom
        // bar; the popup's dismiss listener flips the arrow back.
        expandLayout.setOnClickListener((View v) -> {
            rotateDown(arrowImage);
            showPopUpItems(bottomLayout);
        });
        deliverGrid = (GridView) findViewById(R.id.list_deliverselector);
        deliverRadioGroup = (RadioGroup) findViewById(R.id.rg_bar);
        postRadio = (RadioButton) findViewById(R.id.rb_post);
        selfPickRadio = (RadioButton) findViewById(R.id.rb_self_pick);
        ImageButton locationButton = (ImageButton) findViewById(R.id.ticket_detail_location);

        noticeLayout.setOnClickListener((View v) -> {

            showNotice(priceHelper);

        });
        // Passes venue name, address and the coordinates read from the lantitude and longitude
        // extras to the navigation screen.
        locationButton.setOnClickListener((View v) -> {

            Intent intent = new Intent(BuyTicketOnCommit.this ,VenueNavigationActivity.class);
            intent.putExtra("venueName",title);
            intent.putExtra("address",venue);
            intent.putExtra("lan",latitude);
            intent.putExtra("lon",longitude);
            startActivity(intent);

        });
        commitButton = (Button) findViewById(R.id.ticket_detail_my_btn_ensure);
        // The controller starts with all three conditions unset; the button background only
        // changes when a setter is first called.
        commitController = new CommitButtonController(commitButton);
        addressLayout = (LinearLayout) findViewById(R.id.ticket_detail_address);
        sectionText = (TextView) findViewById(R.id.mticket_detail_colum);
        sellPriceText = (TextView) findViewById(R.id.ticket_detail_sellprice);
        numberButton = (Button) findViewById(R.id.ticket_detail_number);
        depositText = (TextView) findViewById(R.id.ticket_detail_bey);
        beyBarTitle = (TextView) findViewById(R.id.tv_bey_bar_title);
        guaranteeLogo = (ImageView) findViewById(R.id.iv_baozhang_logo);


        // The address card is inflated once and kept; showAddress swaps it into addressLayout when
        // a single default address comes back.
        addressView = View.inflate(this, R.layout.yp_submit_address, null);
        addressNameText = (TextView) addressView.findViewById(R.id.myaddressselectitem_name);
        addressPhoneText = (TextView) addressView.findViewById(R.id.myaddressselectitem_phone);
        addressDetailText = (TextView) addressView.findViewById(R.id.myaddressselectitem_address);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.ticket_detail_rl);

        backLayout.setOnClickListener((View v) -> {
            finish();
        });
        // Tapping the address area opens the address picker, whose result arrives in
        // onActivityResult.
        addressLayout.setOnClickListener((View v) -> {
            openAddressPicker();

        });
        // Sent last, after every view its callback writes has been bound.
        requestTicketDeliver();

        // Message 1 comes from the red-packet loop thread. The shake restarts only when the
        // previous run has ended, so messages that arrive mid-animation are ignored.
        messageHandler = new Handler((msg) -> {
            if (msg.what==1) {

                if (redPacketAnimator!=null&&!redPacketAnimator.isRunning()) {
                    redPacketAnimator.start();
                }
            }
            return false ;
        });
    }

    /**
     * Runs after the delivery response has set unit. For listings of more than one ticket that may
     * be split, it opens the count picker at once and labels the button with one ticket as a
     * default.
     */
    private void refreshCountSelector() {
        Log.d("MSG", "initFragmentSelector");
        // Quantities 0 and 1 need no picker; refreshView fixes the count for a single ticket.
        if(quantity.equals("1")||quantity.equals("0")) {
            return;
        }
        // With leaveSingle "1" and splits "0" the picker is skipped and refreshView takes the
        // whole quantity instead.
        if (!(leaveSingle.equals("1") && splits.equals("0"))) {
            showTicketCountPicker(Integer.parseInt(quantity));
            if (ticketCount == 0) {
                ticketCount = 1;
                numberButton.setText(String.format("1%s", unit));
            }
        }
        // The count is marked settled even when the picker was skipped, since refreshView then
        // supplies the full quantity.
        commitController.setNumberSelected();
    }


    /**
     * Creates NoticeFragment once with the shared flags and reuses it on later taps; nothing is
     * shown when the flags object is null.
     */
    protected void showNotice(FilterFlags priceHelper) {

        if (noticeFragment == null) {

            noticeFragment = new NoticeFragment(priceHelper);
        }
        if (priceHelper != null) {
            noticeFragment.show(getFragmentManager(), "toast");

        }
    }

    /**
     * Asks the server for the listing's delivery details and, in the success callback, copies
     * seat, fees, pickup address, compensation and red-packet values into fields before refreshing
     * the count selector and the whole view.
     */
    public void requestTicketDeliver() {

        String timestamp = SignUtil.currentTimestamp();
        // The timestamp goes only into the constructor array while the user id and token go
        // through addParams; getParams then yields the xUtils request object.
        RequestParams params = new RequestParams(new String[]{"ticket_id", ticketId, "timestamp", timestamp});
        params.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id")
                , "token", PrefsHelper.getToken(this), "ticket_id", ticketId});
        com.lidroid.xutils.http.RequestParams request = params.getParams();

        // requestWithTokenRetry posts to the delivery endpoint; the error callback is empty, so a
        // failed request leaves only the intent data on screen.
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, request, apiInfo.getGETTICKETDELIVER(),

                (httpResponse) -> {
                    Log.i("MSG", "user_verfied" + httpResponse.result);
                    Log.d("MSG", "self_pick" + httpResponse);
                    // Opening the loading dialog also sends the default-address request, so the
                    // address is fetched only once this response arrives.
                    showLoadingDialog();
                    String responseJson = (String) httpResponse.result;
                    int errorCode = AccountService.getErrorCode(responseJson);
                    // Error code 2003 closes the screen; other non-zero codes fall through to the
                    // parsing below.
                    if (errorCode != 0) {
                        if (errorCode == 2003) {

                            finish();
                        }
                    }
                    if (!TextUtils.isEmpty(responseJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseJson);

                            if (jsonObject.has("seat")) {
                                seat = jsonObject.optString("seat");
                            }
                            if (jsonObject.has("discount_amount")) {

                                discountAmount = jsonObject.optString("discount_amount");
                            }
                            if (jsonObject.has("discount_name")) {
                                discountName = jsonObject.optString("discount_name");
                            }
                            if (jsonObject.has("service_fee")) {
                                serviceFee = jsonObject.optString("service_fee");
                            }
                            // optString gives an empty string for a missing key, so these fields
                            // are overwritten on every response, while the has-guarded fields
                            // above keep their earlier value when the key is absent.
                            pickupAddress = jsonObject.optString("pickup_address");
                            depositAmount = jsonObject.optString("deposit_amount");

                            userVerifiedValue = jsonObject.optString("user_verified");
                            compensateAmount = jsonObject.optString("compensate_amount");
                            String priceName = "";
                            if (jsonObject.has("price_name")) {
                                priceName = jsonObject.optString("price_name");
                            }
                            // Falls back to the raw price when price_name is missing or empty.
                            if (TextUtils.isEmpty(priceName)) {
                                if (jsonObject.has("price")) {
                                    priceName = jsonObject.optString("price");
                                }
                            }
                            priceNameText.setText(priceName);

                            // Joins the non-empty parts of the seat: section A, row 5 and seat 12
                            // give "A 5排 12". When all three are empty, the random-seat text is
                            // shown.
                            StringBuilder stringBuffer = new StringBuilder();
                            if (jsonObject.has("section") && !(jsonObject.optString("section").isEmpty())) {

                                stringBuffer.append(jsonObject.opt("section"));
                                stringBuffer.append(" ");
                            }
                            if (jsonObject.has("row") && !(jsonObject.optString("row").isEmpty())) {
                                stringBuffer.append(jsonObject.opt("row"));
                                stringBuffer.append("排 ");
                            }
                            if (jsonObject.has("seat") && !(jsonObject.optString("seat").isEmpty())) {
                                stringBuffer.append(jsonObject.opt("seat"));

                            }
                            if(stringBuffer.toString().trim().isEmpty()){
                                seatDetailText.setText("随机座号");
                            }else {
                                seatDetailText.setText(stringBuffer.toString().trim());
                            }
                            // The stored phone is masked by replacing characters 3 to 6, so
                            // 12345678901 becomes 123****8901, and that masked form is highlighted
                            // inside the pickup notice.
                            String phoneNumber = PrefsHelper.getPhoneNumber(this);
                            if (!phoneNumber.isEmpty()) {
                                StringBuilder userPhone = new StringBuilder(phoneNumber);
                                userPhone.replace(3, 7, "****");
                                String warningInfo = " 支付成功后，系统会向您注册手机 " + userPhone.toString() + " 发送取票码，请注意查看并妥善保存，以便取票时向卖家出示";
                                if (!TextUtils.isEmpty(warningInfo) && !TextUtils.isEmpty(phoneNumber)) {
                                    selfPickAlertText.setText(highlightSpan(warningInfo, userPhone.toString()));
                                }
                            }
                            Log.d("MSG", "MSG" + priceName+"name"+jsonObject.optString("price_name")+"stringBuffer.toString().trim()"+stringBuffer.toString().trim());
                            // Reads the hongbao keys and may show the floating red-packet button.
                            parseRedPacket(jsonObject);
                            // The self-pickup line uses the venue whenever the response has no
                            // pickup address or repeats the venue.
                            if (!TextUtils.isEmpty(pickupAddress)) {
                                if (pickupAddress.equals(venue)) {
                                    selfPickupText.setText(String.format("自取地址：%s", venue));
                                } else {
                                    selfPickupText.setText(String.format("自取地址：%s", pickupAddress));
                                }
                            } else {
                                selfPickupText.setText(String.format("自取地址：%s", venue));
                            }
                            String sessionId = jsonObject.optString("session_id");
                            String eventId = jsonObject.optString("event_id");
                            // Cover image and session start time are fetched only when the
                            // response carries both ids.
                            if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(eventId)) {
                                loadEventCover(eventId, eventCover);
                                requestEventItemCount("0", eventId, sessionId);
                            }
                            // Picks the unit word, "套" when is_package is "1" and "张" otherwise;
                            // without the key, unit keeps its earlier value.
                            String packageCheck =jsonObject.optString("is_package");
                            if (!packageCheck.isEmpty()) {
                                if (jsonObject.optString("is_package").equals("1")) {
                                    unit = "套";
                                } else {
                                    unit = "张";
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Both refreshes run even when parsing threw, because the catch above
                        // swallows the error; they read unit, seat, fees and compensation from
                        // this response.
                        refreshCountSelector();
                        refreshView();
                    }
                },
                (responseError) -> {
                }, this);
    }

    /**
     * Returns a builder over the whole message with a theme-color span from indexOf(userPhone) to
     * that index plus the phone's length, so the phone text must occur in the message.
     */
    private SpannableStringBuilder highlightSpan(String warningInfo, String userPhone) {
        final int start = warningInfo.indexOf(userPhone);
        final int end = start + userPhone.length();
        final SpannableStringBuilder style = new SpannableStringBuilder(warningInfo);

        // 将手机号文字设为主题色
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.themecolor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return style;
    }

    /**
     * Builds the cover address from the event id encoded by SignUtils.encode and lets Glide load
     * it into the rounded image, with the request bound to this activity.
     */
    private void loadEventCover(String eventId, RoundAngleImageView eventCoverImg) {
        String url = "https://api.tickets.example/event/cover.json?event_code=" + SignUtils.encode(eventId) + "&platform=2";
        Glide.with(BuyTicketOnCommit.this).load(url).into(eventCoverImg);

    }

    /**
     * Acts only when the response has a hongbao key, and the button is shown only when its value
     * is "1". The link is stored in redPacketUrl before showRedPacket runs so the click handler
     * can read it.
     */
    private void parseRedPacket(JSONObject jsonObject) {

        if (jsonObject.has("hongbao")) {
            String showRedPacket = jsonObject.optString("hongbao");
            boolean isHongbaoShow = false;
            if (!TextUtils.isEmpty(showRedPacket) ) {
                isHongbaoShow = showRedPacket.equals("1");
            }

            String redPacketImgUrl = "";
            if (jsonObject.has("hongbao_img")) {
                redPacketImgUrl = jsonObject.optString("hongbao_img");

            }
            if (jsonObject.has("hongbao_url")) {
                redPacketUrl = jsonObject.optString("hongbao_url");
            }
            showRedPacket(isHongbaoShow, redPacketImgUrl, redPacketUrl);
        }
    }

    /**
     * Treats the input as Unix seconds, multiplies by 1000 for Date and formats it in the default
     * locale and time zone as year-month-day-hour:minute, a four-part string that
     * requestEventItemCount splits on dashes. Non-numeric input throws NumberFormatException.
     */
    private String formatTimestamp(String timestamp) {
        long seconds = Long.parseLong(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
        return formatter.format(new Date(seconds * 1000));

    }

    /**
     * The picker is started for a result; onActivityResult matches it by addressRequestCode.
     */
    private void openAddressPicker() {
        Intent intent = new Intent(this, UserResetAddress.class);
        startActivityForResult(intent, addressRequestCode);
    }

    /**
     * Request code 1 for the address picker; onActivityResult also expects result code 1 from it,
     * not RESULT_OK.
     */
    private static int addressRequestCode = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwarded first so the share SDK's callbacks still receive share results routed through
        // this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // The picker reports a choice with result code 1; any other code leaves the current
        // address as it is.
        if (requestCode == addressRequestCode && resultCode == 1) {

            address = (UserAddressModel.Address) data.getSerializableExtra("info");
            Log.d("MSG", "myAddress" + address);
            if (address != null) {
                // A picked address meets both the delivery and the address condition of the submit
                // button.
                commitController.setDeliverSelected();
                commitController.setAddressSelected();
                addressId = address.getId();

                addressNameText.setText(address.getName());
                addressPhoneText.setText(address.getMobile());
                addressDetailText.setText(address.getAddress());
                addressChosen = true;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean addressChosen = false;

    /**
     * Paints the listing and sets delivery, count and badge state. requestTicketDeliver calls it
     * after parsing, because it reads seat, compensateAmount, unit and the fee fields from that
     * response.
     */
    protected void refreshView() {
        if (title.length() > 30) {
            StringBuilder stringBuilder = new StringBuilder(title);

            titleText.setText(title);
        } else {
            titleText.setText(title);
        }
        venuePositionText.setText(venue);
        // Shows the original price next to the selling price, both passed through
        // formatDecimalString.
        priceNewValueText.setText(CommonHelper.formatDecimalString(originalPrice));

        sellPriceText.setText(String.format("¥%s", CommonHelper.formatDecimalString(price)));
        Log.d("MSG", "message" + section);
        // The zone text is only touched when both row and section are known; an empty
        // concatenation shows the random-seat label.
        if (row != null && section != null) {
            String zoneString = section + row;
            if (zoneString.isEmpty()) {

                zoneText.setText("座位随机  ");
            } else {
                if (zoneString.equals("择优选座  ")) {
                    zoneText.setText(zoneString);
                } else {
                    // Writes the row suffix into the row field itself and the spacing into
                    // section, so later readers of these fields get the decorated text.
                    if (row != null) {
                        if (!row.isEmpty()) {
                            row = row + "排  ";
                            zoneText.setText(row);
                        }
                        if (!section.isEmpty()) {
                            section = section + "  ";
                            sectionText.setText(section);
                        }
                        Log.i("MSG", "zoneString" + row);
                    }
                }
            }
        }
        // A per-person limit of 0 is shown as no limit, and an empty note as a dash.
        if (note.equals("每人限购0张")) {
            note = "不限购";
        }
        if (note.isEmpty()) {

            kindText.setText("- ");
        } else {
            kindText.setText(note);
        }
        // Delivery type "1" allows courier only and "2" self pickup only; each presets deliverMode
        // and marks delivery as settled, and pickup also counts as having an address. Any other
        // value leaves the choice to initDeliverRadio, which starts on courier.
        if (deliveryType.equals("1")) {
            priceHelper.setCityFilter(true);
            deliverChoices = new String[]{
                    "快递配送"

            };
            Log.d("MSG", "setbool");
            commitController.setDeliverSelected();
            deliverMode = 1;
            addressLayout.setVisibility(View.VISIBLE);
        } else if (deliveryType.equals("2")) {
            addressLayout.setVisibility(View.GONE);
            selfPickupText.setVisibility(View.VISIBLE);
            selfPickAlertText.setVisibility(View.VISIBLE);
            commitController.setDeliverSelected();
            commitController.setAddressSelected();
            deliverChoices = new String[]{
                    "自取"
            };
            deliverMode = 2;
        } else {
            priceHelper.setCityFilter(true);
            addressLayout.setVisibility(View.VISIBLE);
        }
        initDeliverRadio();

        // A single-ticket listing fixes the count at 1 and updates the total right away.
        if (quantity.equals("1")) {
            ticketCount = 1;
            numberButton.setText(1 + unit);
            commitController.setNumberSelected();
            if (!TextUtils.isEmpty(seat)) {
                seat.equals("随机座号");
            } else {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) seatText.getLayoutParams();
                param.rightMargin = 0;
            }
            refreshTotalPrice();
        }
        else if ((leaveSingle.equals("1") && splits.equals("0"))||isFromFreeTicket()) {
            ticketCount = Integer.parseInt(quantity);
            if(isFromFreeTicket()){
                ticketCount = Integer.parseInt(quantity);
            }
            numberButton.setText(String.format("%s%s", quantity, unit));
            buildSeatLabel(Integer.parseInt(quantity));
            commitController.setNumberSelected();
            refreshTotalPrice();
        }

        // Compensation "0.00" is shown as no compensation; any other value is shown as the amount
        // per unit.
        if (!TextUtils.isEmpty(compensateAmount)) {
            if (compensateAmount.equals("0.00")) {
                depositText.setText("无赔付");
            } else {
                depositText.setText(String.format("%s元/%s", CommonHelper.formatDecimalString(compensateAmount), unit));
            }
        }
        // Premium listings replace the compensation text with the seller-guarantee wording, show
        // the guarantee logo and retitle the bar.
        if (!TextUtils.isEmpty(premium) && premium.equals("1")) {

            depositText.setText("卖家承诺100%付票");
            guaranteeLogo.setVisibility(View.VISIBLE);
            beyBarTitle.setText("乐享优选");
        }

        // Each condition from here on adds one badge tag, shows its badge view and sets a matching
        // flag on the shared FilterFlags.
        if (!TextUtils.isEmpty(compensateAmount) && Double.parseDouble(compensateAmount) > 0) {
            tagTracker.addTag("无票赔付");
            priceHelper.setDateFilter(true);
            priceHelper.setSelectedDate(CommonHelper.formatDecimalString(compensateAmount));
            peiText.setVisibility(View.VISIBLE);

        }
        if (note != null) {

            Log.d("MSG", "noteString" + note);
            if (note.contains("现票")) {
                tagTracker.addTag("现票出售");
                priceHelper.setSeatFilter(true);
                xianText.setVisibility(View.VISIBLE);
            }
            if (note.contains("连座")) {
                tagTracker.addTag("保证连座");
                Log.d("MSG", "noteString" + note);
                lianText.setVisibility(View.VISIBLE);
                priceHelper.setPriceFilter(true);
            }

            // The voucher badge reuses the invoice view, widened to the x110 dimension and
            // relabelled, so the invoice badge is shown only when the voucher value is not "1".
            if (!TextUtils.isEmpty(wenhui) && wenhui.equals("1")) {
                tagTracker.addTag("文惠券");
                fapiaoText.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = fapiaoText.getLayoutParams();
                layoutParams.width = (int) getResources().getDimension(R.dimen.x110);
                fapiaoText.setLayoutParams(layoutParams);
                fapiaoText.setText("文惠券");
                priceHelper.setSortFilter(true);
            } else {
                if (note.contains("可开发票")) {
                    tagTracker.addTag("提供发票");
                    fapiaoText.setVisibility(View.VISIBLE);
                    priceHelper.setZoneFilter(true);
                }
            }

            // The zone flag is set for any invoice note, even when the voucher badge has taken the
            // shared view.
            if (note.contains("可开发票")) {
                priceHelper.setZoneFilter(true);
            }
            if (specialValue!=null && specialValue.equals("1")) {
                xiangouText.setText("限购张数");
                xiangouText.setVisibility(View.VISIBLE);
                priceHelper.setQuantityFilter(true);
            }
        }
        if (!TextUtils.isEmpty(premium) && premium.equals("1")) {
            tagTracker.addTag("乐享优选");
            xiangouText.setText("乐享优选");
            xiangouText.setVisibility(View.VISIBLE);
            priceHelper.setBrandFilter(true);

        }
        // No tags shows two default badges. Exactly one tag hides the other badge views and puts
        // that tag on xianText, except the compensation tag, which shows the
        // guaranteed-transaction text. With two or more tags the badges stay as set above.
        if (tagTracker.getTagCount() == 0) {
            xianText.setText("担保交易");
            peiText.setText("100%真票");
            peiText.setVisibility(View.VISIBLE);
            xianText.setVisibility(View.VISIBLE);
        } else if (tagTracker.getTagCount() == 1) {
            fapiaoText.setVisibility(View.GONE);
            lianText.setVisibility(View.GONE);
            xiangouText.setVisibility(View.GONE);
            // A zero compensation adds the genuine-ticket badge next to the single tag.
            if (!TextUtils.isEmpty(compensateAmount) && Double.parseDouble(compensateAmount) == 0) {
                peiText.setText("100%真票");
                peiText.setVisibility(View.VISIBLE);
            }
            xianText.setVisibility(View.VISIBLE);
            Log.d("MSG", "pei" + tagTracker.getTag());
            String tag = tagTracker.getTag();
            if (tag.equals("无票赔付")) {
                xianText.setText("担保交易");
            } else {
                xianText.setText(tagTracker.getTag());
                switch (tagTracker.getTag()) {
                    case "保证连座":
                        break;
                    case "100%真票":
                        break;
                    case "乐享优选":
                        break;
                    case "现票出售":
                        break;
                    case "文惠券":
                        break;
                    case "提供发票":
                        break;
                    case "担保交易":
                        break;

                }
            }
        }
    }

    /**
     * More than six comma-separated seats collapse to a first-last range, and fewer tickets than
     * listed seats adds an auto-assignment suffix: seats 1 to 8 with count 2 give "1-8号系统自动分配",
     * while "5,6" with count 2 gives "5,6号". A single seat gets the number suffix, the random-seat
     * text is kept as is, and an empty seat leaves the label alone.
     */
    private void buildSeatLabel(int ticketCount) {
        if (!TextUtils.isEmpty(seat)) {
            StringBuilder stringBuilder = new StringBuilder();
            if (seat.contains(",")) {
                String[] splitStr = seat.split(",");
                int length = splitStr.length - 1;
                if (splitStr.length > 6) {
                    if (ticketCount < splitStr.length) {
                        stringBuilder.append(splitStr[0]).append("-")
                                .append(splitStr[length]).append("号系统自动分配").append("  ");
                    } else {
                        stringBuilder.append(splitStr[0]).append("-")
                                .append(splitStr[length]).append("号").append("  ");
                    }
                } else {
                    if (ticketCount < splitStr.length) {

                        stringBuilder.append(seat).append("号系统自动分配").append("  ");
                    } else {
                        stringBuilder.append(seat).append("号").append("  ");
                    }
                }
            } else if (seat.equals("随机座号")) {
                stringBuilder.append(seat).append("  ");
            } else {
                stringBuilder.append(seat).append("号").append("  ");

            }
            seatText.setText(stringBuilder.toString());
        }
    }

    /**
     * Bounds the drawable to a 12 dp square before attaching it, because setCompoundDrawables
     * draws with the drawable's own bounds.
     */
    private void setLeftIcon(int id, TextView seat) {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, CommonHelper.dpToPx(this, 12.0F), CommonHelper.dpToPx(this, 12.0F));
        seat.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Sources are applied in this order: session item with detail, then MySessions, then the
     * free-pager ticket, then the promotion ticket. A later source overwrites fields an earlier
     * one set, and the method ends by starting the countdown.
     */
    protected void readIntentExtras() {
        title = getIntent().getStringExtra("title");
        venue = getIntent().getStringExtra("venue");
        startTime = getIntent().getStringExtra("startTime");
        isNotice = getIntent().getStringExtra("isNotice");
        latitude = getIntent().getStringExtra("lantitude");
        longitude = getIntent().getStringExtra("longitude");
        specialStart = getIntent().getStringExtra("special_st");
        serverTime = getIntent().getStringExtra("server_time");
        String specialLimint = getIntent().getStringExtra("special_limit");
        ticketOfSession =(TicketofSession)getIntent().getSerializableExtra("MySessions");

        // special_value is read only when special_limit is present; otherwise specialValue keeps
        // its empty default.
        if (specialLimint!=null) {
            specialValue = getIntent().getStringExtra("special_value");
        }
        Log.d("MSG", "special_limit"+specialLimint);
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
            deliveryType = sessionItemDetail.getDelivery();
            deposit = sessionItemDetail.getDeposit();

            section = sessionItemDetail.getSection();
            quantity = sessionItemDetail.getQuantity();

            premium = sessionItemDetail.getPremium();
            splitsNumber = sessionItemDetail.getSplits_number();

            Log.i("MSG", "ingo" + quantity);
            ticketId = sessionItemDetail.id;
            userName = sessionItemDetail.getUser_name();
            note = sessionItemDetail.getNote();
            leaveSingle = sessionItemDetail.getLeave_single();
            splits = sessionItemDetail.getSplits();
            userVerifiedFlag = sessionItemDetail.getUser_verified();
            depositFlag = sessionItemDetail.getDeposit();
            wenhui = sessionItemDetail.getWenhui();
        }

        if(ticketOfSession!=null){
            originalPrice = ticketOfSession.getOriginal_price();

            sessionId = ticketOfSession.getSession_id();
            eventId = ticketOfSession.getEvent_id();
            price = ticketOfSession.getPrice();

            row = ticketOfSession.getRow();
            deliveryType = ticketOfSession.getDelivery();
            deposit = ticketOfSession.getDeposit();

            section = ticketOfSession.getSection();
            quantity = ticketOfSession.getQuantity();

            premium = ticketOfSession.getPremium();
            splitsNumber = ticketOfSession.getSplits_number();

            ticketId = ticketOfSession.getId();
            userName = ticketOfSession.getUser_name();
            note = ticketOfSession.getNote();
            Log.d("MSG","note"+note+userName);
            leaveSingle = ticketOfSession.getLeave_single();
            splits = ticketOfSession.getSplits();
            userVerifiedFlag = ticketOfSession.getUser_verified();
            depositFlag = ticketOfSession.getDeposit();
        }
        // Free-pager callers also send the title under FragmentTitle.
        if (!TextUtils.isEmpty(typeFrom) && typeFrom.equals("isFromFreePager")) {
            title = getIntent().getStringExtra("FragmentTitle");
            venue = getIntent().getStringExtra("venue");
            startTime = getIntent().getStringExtra("startTime");
            freeTicket = (PriceLevelBean.ListBean.PriceObjectBean.Quntity1) getIntent().getSerializableExtra("MyFreeTicket");
            if (freeTicket != null) {
                originalPrice = freeTicket.getOriginal_price();
                price = freeTicket.getPrice();

                freeTicket.getRow();
                deliveryType = freeTicket.getDelivery();
                deposit = freeTicket.getDeposit();

                section = freeTicket.getSection();
                leaveSingle = freeTicket.getLeave_single();
                splits = freeTicket.getSplits();

                splitsNumber = freeTicket.getSplits_number();

                sessionId = freeTicket.getSessionID();
                quantity = freeTicket.getQuantity();
                row = freeTicket.getRow();
                Log.i("MSG", "ingo" + quantity);
                note = freeTicket.getNote();

                ticketId = freeTicket.getId();
                eventId = freeTicket.getEvent_id();
                wenhui = freeTicket.getWenhui();
                premium = freeTicket.getPremium();
            }
        }
        // A promotion ticket supplies its own price, delivery, split rules, ids and note; fields
        // it does not set keep values from earlier sources.
        if (promotionTicket != null) {
            originalPrice = promotionTicket.getOriginal_price();
            price = promotionTicket.getPrice();

            promotionTicket.getRow();
            deliveryType = promotionTicket.getDelivery();
            deposit = promotionTicket.getDeposit();

            section = promotionTicket.getSection();
            leaveSingle = promotionTicket.getLeave_single();
            splits = promotionTicket.getSplits();

            splitsNumber = promotionTicket.getSplits_number();

            sessionId = promotionTicket.getSession_id();
            quantity = promotionTicket.getQuantity();

            Log.i("MSG", "ingo" + quantity);
            // Caps the count at the promotion limit unless that limit is "0": quantity 6 with
            // limit 4 becomes 4, and quantity 3 with limit 4 stays 3.
            int purchaseQuntity = CommonHelper.parseInteger(quantity);
            int promotionQuntity = CommonHelper.parseInteger(promotionTicket.getSpecial_limit());
            if (purchaseQuntity > promotionQuntity && !promotionTicket.getSpecial_limit().equals("0")) {
                quantity = promotionTicket.getSpecial_limit();
            }
            note = promotionTicket.getNote();

            ticketId = promotionTicket.getId();
            eventId = promotionTicket.getEvent_id();

        } else {
            // Without a promotion ticket, a limited listing takes the same cap from special_limit,
            // adds the limited-purchase tag and reads its event id from pro_eventid.
            if (!specialValue.isEmpty() && specialValue.equals("1")) {
                if (specialLimint != null && !specialLimint.isEmpty()
                        && CommonHelper.parseInteger(quantity) > CommonHelper.parseInteger(specialLimint)
                        && !specialLimint.equals("0")) {
                    quantity = specialLimint;
                }
                tagTracker.addTag("限购张数");
                eventId = getIntent().getStringExtra("pro_eventid");
                Log.d("MSG","meventId"+eventId);
            }

        }

        Log.d("MSG", "level_singleString" + leaveSingle + "splitString" + splits);
        // Runs last so the countdown sees the promotion ticket or the special start and server
        // times read above.
        initCountdown();
    }

    /**
     * Hands the listing, chosen count, delivery mode and order result to EnsureCommit, then sets
     * finished and closes this screen so both background loops stop.
     */
    public void goToEnsureCommit() {
        Log.e("Tag", "BuyTicketOnCommit");
        Intent intent = new Intent(this, EnsureCommit.class);
        Bundle bundle = new Bundle();
        // The bundle, address included, reaches the intent only through the putExtras calls in the
        // source branches below.
        if (address != null) {
            bundle.putSerializable("address", address);
        }
        if (sessionItem != null && sessionItemDetail != null) {
            bundle.putSerializable("info", sessionItem);
            bundle.putSerializable("ticket", sessionItemDetail);
            intent.putExtras(bundle);
        }
        if (promotionTicket != null) {
            bundle.putSerializable("MyTicket", promotionTicket);
            intent.putExtras(bundle);
        }
        if (ticketOfSession != null) {
            bundle.putSerializable("MySessions", ticketOfSession);
            intent.putExtras(bundle);
        }
        // Free-pager tickets are passed by event and session id instead of as a serialized object.
        if (freeTicket != null) {
            intent.putExtra("eventid", freeTicket.getEvent_id());
            intent.putExtra("sessionid", freeTicket.getSessionID());
        }
        intent.putExtra("startTime", startTime);
        // Numbers and possibly null fields are joined with an empty string so they travel as
        // String extras.
        intent.putExtra("myquantity", "" + ticketCount);
        intent.putExtra("title", "" + title);
        intent.putExtra("venue", "" + venue);
        intent.putExtra("orderID", "" + orderId);
        intent.putExtra("createAT", "" + createdAt);
        intent.putExtra("user_name", userName);
        intent.putExtra("devlier", "" + deliverMode);
        intent.putExtra("lan", latitude);
        intent.putExtra("lon", longitude);
        intent.putExtra("typeFromFree", typeFrom);
        intent.putExtra("deposit_amount", depositAmount);
        intent.putExtra("user_verified", userVerifiedValue);
        startActivity(intent);
        finished = true;
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler. It reopens the count picker for
     * multi-ticket listings that may be split; quantities 0 and 1 and unsplittable listings do
     * nothing.
     */
    public void dataSelector(View view) {
        Log.d("MSG", "level_singleString" + leaveSingle + "splitString" + splits + "quntity" + quantity);
        if (!quantity.equals("0") && !quantity.equals("1")) {
            Log.d("MSG", "level_singleString" + leaveSingle + "splitString" + splits);
            if (!(leaveSingle.equals("1") && splits.equals("0"))) {
                Log.d("MSG", "count" + quantity);
                showTicketCountPicker(Integer.parseInt(quantity));
                if (ticketCount == 0) {
                    ticketCount = 1;
                    numberButton.setText(String.format("1%s", unit));
                }
                commitController.setNumberSelected();
            }
        }
    }

    /**
     * Checks count, delivery mode and address in that order and toasts the first one missing.
     * Courier needs an address; self pickup on a non-premium listing first shows a pickup notice
     * whose button submits. Any other case, such as courier without an address or mode 3, reports
     * a missing address.
     */
    public void onCommit(View view) {
        if (!submitting) {
            // The placeholder label also counts as no choice, alongside a zero count.
            if (ticketCount != 0 && !numberButton.getText().toString().trim().equals("请选择")) {
                int mode = deliverMode;
                if (mode == 0) {
                    DialogUtils.showShortToast(this, "请选择配送方式");
                } else {
                    if (address != null && mode == 1) {
                        // The toggle sets the flag to true here, because the outer check already
                        // saw it false.
                        submitting = !submitting;
                        submitOrder();
                        Log.d("MSG", "myAddress" + (address == null));
                    } else if (deliverMode == 2) {
                        if (!TextUtils.isEmpty(premium)) {
                            if (!premium.equals("1")) {
                                showPickupTip("   该票品将于活动当天，在举办地点卖家处取票，建议您购买带有优字标签的优选门票！", true);
                            } else {
                                submitting = !submitting;
                                submitOrder();
                            }
                        } else {
                            submitting = !submitting;
                            submitOrder();
                        }
                    } else {
                        DialogUtils.showShortToast(this, "未填写收货地址");
                    }
                }
            } else {
                DialogUtils.showShortToast(this, "请选择张数");
            }
        }
    }

    /**
     * Resets the saved delivery and count choices to 1, so the next order screen starts on its
     * first option, and sets finished so the background loops exit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrefsHelper.putString2(this, "MyDeliver", "1");
        PrefsHelper.putString2(this, "MyTicketCount", "1");
        finished = true;
    }

    /**
     * Builds the count options for count tickets and preselects the last saved choice. Pair-only
     * listings (splitsNumber "2") offer even counts, so 6 gives 2, 4, 6. When a single ticket may
     * not be left over (leaveSingle "0", splits "1") and pairs are not required, the option one
     * below the total is dropped, so 5 gives 1, 2, 3, 5. Free-pager tickets build the list but
     * show no picker.
     */
    public void showTicketCountPicker(int count) {
        String savedCount = PrefsHelper.getString2(this, "MyTicketCount");
        Log.d("MSG", "num" + savedCount + "splits" + splitsNumber);
        int selectedIndex;
        if (!TextUtils.isEmpty(savedCount)) {
            // The saved count becomes a list index again: a saved 4 with pairs gives index 1, the
            // option 4, and a saved 3 otherwise gives index 2.
            if (!TextUtils.isEmpty(splitsNumber) && splitsNumber.equals("2")) {
                selectedIndex = Integer.parseInt(savedCount) / 2 - 1;
            } else {
                selectedIndex = Integer.parseInt(savedCount) - 1;
            }
        } else {
            selectedIndex = 0;
        }
        String[] items;
        if (!TextUtils.isEmpty(splitsNumber) && splitsNumber.equals("2")) {
            items = new String[count / 2];
        } else {
            items = new String[count];
        }
        if (leaveSingle.equals("0") && splits.equals("1")) {
            if (splitsNumber.equals("2")) {
                for (int i = 1; i <= count / 2; i++) {
                    items[i - 1] = String.valueOf(i * 2);
                }
            } else {
                // 不能留单张时跳过“总数减一”的选项
                items = new String[count - 1];
                for (int i = 1; i <= items.length; i++) {
                    // The last slot holds the full total, one more than its position; onDismiss2
                    // reverses this mapping for the last entry.
                    if (i == items.length) {
                        items[i - 1] = Integer.toString(i + 1);
                    } else {
                        items[i - 1] = Integer.toString(i);
                    }
                }
            }
            Log.d("MSG", "num" + savedCount + "splits" + splitsNumber);
        } else if (!TextUtils.isEmpty(splitsNumber) && splitsNumber.equals("2")) {
            for (int i = 1; i <= count / 2; i++) {
                items[i - 1] = String.valueOf(i * 2);
            }
        } else {
            for (int i = 1; i <= items.length; i++) {
                items[i - 1] = Integer.toString(i);
            }
        }
        if (!isFromFreeTicket()) {
            showFragmentSelector(Arrays.asList(items), selectedIndex);
        }
    }

    /**
     * True only for callers that set typeFrom to isFromFreePager.
     */
    private boolean isFromFreeTicket() {
        return !TextUtils.isEmpty(typeFrom) && typeFrom.equals("isFromFreePager");
    }

    /**
     * Option mode 0 offers both delivery types, 1 courier only and any other value self pickup
     * only. The saved MyDeliver value minus one preselects an entry. A pick sets deliverMode to
     * its position plus one, saves it, shows the address area only for the first entry and closes
     * the dialog.
     */
    public void showDeliverDialog(int optionMode) {

        String s = PrefsHelper.getString2(this, "MyDeliver");
        int selected = 0;
        if (null != s) {
            selected = Integer.parseInt(s) - 1;

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        String stringArray2[] = {"快递配送", "自取"};
        if (optionMode == 0) {
            deliverOptions = new String[2];
            for (int i = 0; i < deliverOptions.length; i++) {
                deliverOptions[i] = stringArray2[i];
            }
        } else if (optionMode == 1) {

            deliverOptions = new String[1];
            deliverOptions[0] = stringArray2[0];
        } else {
            deliverOptions = new String[1];
            deliverOptions[0] = stringArray2[1];

        }

        builder.setSingleChoiceItems(deliverOptions, selected, (dialog,  which) -> {

            if (which == 0) {
                addressLayout.setVisibility(View.VISIBLE);
            } else {
                addressLayout.setVisibility(View.GONE);
            }
            deliverMode = which + 1;
            selectedDeliverName = deliverOptions[which];
            PrefsHelper.putString2(this, "MyDeliver", "" + deliverMode);
            deliverButton.setText(selectedDeliverName);
            Toast.makeText(this, "您选择了" + selectedDeliverName, Toast.LENGTH_SHORT).show();
            dialog.dismiss();

        });
        builder.show();
    }

    // 显示进度框并请求默认地址
    protected void showLoadingDialog() {

        // The request sets is_default to 1; success closes the dialog and passes the raw JSON to
        // showAddress, failure closes it and toasts a server-error message.
        loadingDialog = new LoadingDialog(this, "正在加载...");


        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        String timestamp = SignUtil.currentTimestamp();
        RequestParams params2 = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp});

        params2.addParams(new String[]{"token", PrefsHelper.getToken(this), "user_id", PrefsHelper.getString2(this, "User_Id"), "is_default", "1"});
        com.lidroid.xutils.http.RequestParams request = params2.getParams();

        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, request, apiInfo.getUSERRADDRESS(),

                (response) -> {
                    Log.i("DeBug_buy01", "UserAddress" + response.result);
                    loadingDialog.dismiss();

                    showAddress((String) response.result);

                },
                (responseError) -> {

                    loadingDialog.dismiss();
                    DialogUtils.showShortToast(this, "服务器开小差了");

                }, this);

    }

    /**
     * Posts the order with ticket id, count, delivery mode, address id, a fixed version string and
     * the from value. Known error codes map to their own toasts and unknown ones show the server's
     * message; each failure clears submitting so the user can retry. On success deliverMode is
     * reset and handleOrderResponse reads the order.
     */
    protected void submitOrder() {
        // isNotice comes from an intent extra and may be absent; an empty string is sent then.
        if(isNotice==null){
            isNotice="";
        }
        String timestamp = SignUtil.currentTimestamp();

        RequestParams params = new RequestParams(new String[]{"ticket_id", ticketId, "quantity", Integer.toString(ticketCount), "delivery", Integer.toString(deliverMode), "timestamp", timestamp});
        Log.i("MSG", "addr" + addressId);
        params.addParams(new String[]{"token", PrefsHelper.getToken(this), "user_id", PrefsHelper.getString2(this, "User_Id")
                , "ticket_id", ticketId, "quantity", Integer.toString(ticketCount), "delivery"
                , Integer.toString(deliverMode), "address_id", addressId, "version", "3.1.2","from",isNotice});
        com.lidroid.xutils.http.RequestParams request = params.getParams();

        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, request, apiInfo.getORDERCREATE(),

                (response) -> {

                    Log.i("MSG", "CreateOrder" + response.result);

                    String msg = (String) response.result;
                    int errorCode = AccountService.getErrorCode(msg);

                    // Error codes above 0 are failures; 0 and anything lower go to the success
                    // path.
                    if (errorCode > 0) {
                        switch (errorCode) {
                            case 3024:
                                DialogUtils.showLongToast(this, "您有待支付订单，请先处理后再下单！");

                                submitting = false;
                                break;
                            case 3014:
                                DialogUtils.showShortToast(this, "库存数量不足");
                                submitting =false;
                                break;
                            case 3015:
                                DialogUtils.showShortToast(this, "该票无效或暂时不能购买");
                                submitting = false;
                                break;
                            case 2013:
                                DialogUtils.showShortToast(this, "您不能购买自己的售票！");
                                submitting = false;
                                break;
                            case 3012:
                                DialogUtils.showShortToast(this, "不能分开卖");
                                submitting = false;
                                break;
                            case 2018:
                                DialogUtils.showShortToast(this, "您已达到最大限购张数");

                                submitting = false;

                                break;
                            case 2017:
                                DialogUtils.showShortToast(this, "抢购时间还未到，请您耐心等待。");
                                submitting = false;

                                break;

                            case 3013:
                                DialogUtils.showShortToast(this, "不能留单张");
                                submitting = false;
                                break;
                            default:
                                DialogUtils.showShortToast(this, "" + AccountService.getErrorMessage(msg));
                                submitting = false;
                                break;
                        }
                    } else {


                        deliverMode = 0;
                        handleOrderResponse(msg);


                    }
                },
                (responseError) -> {

                    DialogUtils.showShortToast(this, "服务器开小差了");
                    submitting = false;


                }, this);
    }


    /**
     * Reads the order object out of the raw response and, when Gson yields one, stores its id and
     * creation time and moves on to EnsureCommit.
     */
    protected void handleOrderResponse(String msg) {
        Pattern order_id = Pattern.compile("order_id");
        Matcher matcher = order_id.matcher(msg);
        if (matcher.find()) {

            // 从 order_id 前的 "{\"" 处截取订单对象
            int start = matcher.start();
            String substring1 = msg.substring(start - 2);
            Gson gson = new Gson();

            // fromJson on a JsonReader reads a single value and ignores what follows it, so in
            // {"code":0,"data":{"order_id":"9"}} the trailing brace of the outer object causes no
            // error.
            orderMode = gson.fromJson(new JsonReader(new StringReader(substring1)), OrderMode.class);
            if (orderMode != null) {
                orderId = orderMode.getOrder_id();
                Log.i("MSG", "用户创建了订单");
                createdAt = orderMode.getCreated_at();
                goToEnsureCommit();
            }
            new JSONObject();
        }
    }

    /**
     * Exactly one default address fills the card and swaps it into addressLayout. Any other list,
     * empty or larger, clears address and shows a tap-to-add prompt. The address condition is
     * cleared unless the listing is self pickup only.
     */
    protected void showAddress(String responseDetail) {
        Gson gson = new Gson();

        UserAddressModel model = gson.fromJson(responseDetail, UserAddressModel.class);
        Log.i("MSG", "address" + responseDetail);
        if (model.getList() != null && model.getList().size() == 1) {

            ArrayList<UserAddressModel.Address> list = model.getList();

            address = list.get(0);

            addressId = list.get(0).getId();
            Log.i("MSG", "addressID" + addressId);
            String name = list.get(0).getName();
            String mobile = list.get(0).getMobile();
            String addressText = list.get(0).getAddress();

            if (address != null) {
                commitController.setAddressSelected();
            }
            addressNameText.setText(name);
            addressPhoneText.setText(mobile);
            addressDetailText.setText(addressText);

            addressLayout.removeAllViews();
            addressLayout.addView(addressView);
        } else {

            TextView textView = new TextView(this);
            textView.setText("暂无地址，点击添加");
            address = null;
            Drawable drawableRight = getResources().getDrawable(R.drawable.arrowxx);
            textView.setCompoundDrawables(null, null, drawableRight, null);
            if(!deliveryType.equals("2")) {
                commitController.clearAddressSelected();
            }
            // The tag lets a repeated call find the prompt already in place and skip adding a
            // second one.
            textView.setTag("tv");
            addressLayout.setOrientation(LinearLayout.HORIZONTAL);
            addressLayout.setGravity(Gravity.CENTER);
            View myView = addressLayout.findViewWithTag("tv");
            if (myView == null) {
                addressLayout.removeAllViews();
                addressLayout.addView(textView);
            }
        }
    }

    /**
     * Reports the page session to Umeng analytics, paired with onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }



    @Override
    protected void onRestart() {
        super.onRestart();


    }


    /**
     * Counts down on a background thread, one tick per second, until finished is set or time runs
     * out. The test uses post-decrement: starting at 3 it posts 00:00:02, 00:00:01 and then the
     * done text; starting at 0 or below it posts nothing, and the button keeps its layout text.
     */
    private void startCountdown() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                while (!finished && countdownSeconds-- > 0) {
                    Log.i("MSG", "timecount" + countdownSeconds);
                    try {
                        Thread.sleep(1000);

                        if (countdownSeconds <= 0) {
                            postCountdownText("完成");
                        } else {
                            postCountdownText(formatCountdown(countdownSeconds));
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Resets the counter, which the last failed test left at -1.
                countdownSeconds = 0;
            }
        }.start();
    }

    /**
     * Seconds to the sale are the special start minus the server time, both in seconds, so a start
     * 3600 after server time gives a one-hour countdown. Promotion tickets supply both values;
     * otherwise the special_st and server_time extras are used, and without them the count is 0.
     * The thread starts in every case.
     */
    private void initCountdown() {


        if (promotionTicket != null) {
            Long countdownSeconds2 = Long.parseLong(promotionTicket.getSpecial_start_time());
            Long serverTime = Long.parseLong(promotionTicket.getServer_time());
            countdownSeconds = countdownSeconds2 - serverTime;
            Log.i("MSG", "" + countdownSeconds);
            startCountdown();

        } else {
            if (specialStart != null && serverTime != null) {
                Long countdownSeconds2 = Long.parseLong(specialStart);
                Long serverTime2 = Long.parseLong(serverTime);
                countdownSeconds = countdownSeconds2 - serverTime2;
                Log.i("MSG", "" + countdownSeconds);
                startCountdown();

            } else {
                countdownSeconds = 0;
                startCountdown();

            }
        }
    }

    /**
     * Formats seconds as HH:MM:SS with zero padding; hours are not wrapped, so 3725 gives 01:02:05
     * and 90000 gives 25:00:00.
     */
    public String formatCountdown(long countdownSeconds2) {
        long hours = countdownSeconds2 / 3600;
        long minutes;
        if (hours > 0) {
             minutes = (countdownSeconds2 - hours * 3600) / 60;
        } else {
             minutes = countdownSeconds2 / 60;
        }
        long seconds = countdownSeconds2 % 60;
        String hoursString = hours < 10 ? ("0" + hours) : ("" + hours);
        String minutesString = minutes < 10 ? ("0" + minutes) : ("" + minutes);
        String secondsString = seconds < 10 ? ("0" + seconds) : ("" + seconds);
        return hoursString + ":" + minutesString + ":" + secondsString;
    }

    /**
     * Moves to the main thread, because the countdown thread cannot touch views.
     */
    public void postCountdownText(String countdownText) {
        runOnUiThread(() -> setCountdownText(countdownText));
    }

    /**
     * The done text restores the submit label; any other value must have three colon-separated
     * parts, which become an hours, minutes and seconds until-sale message on the submit button.
     */
    private void setCountdownText(String countdownText) {
        if(countdownText.equals("完成")){
            commitButton.setText("提交订单");
            return;
        }
        String[] split = countdownText.split(":");
        String countdownTime = "还有" + split[0] + "小时" + split[1] + "分" + split[2] + "秒开抢";
        commitButton.setText(countdownTime);
    }

    /**
     * Adds a translucent overlay with a back button and two share buttons to frameRoot.
     * prepareShare runs before the overlay is added, so shareContent and shareListener are ready
     * when a button is tapped; a successful share removes the overlay.
     */
    public void showShareMask() {
        frameRoot = (LinearLayout) findViewById(R.id.frame_root);
        maskView = View.inflate(getApplicationContext(), R.layout.mask_layout, null);
        ImageButton button = (ImageButton) maskView.findViewById(R.id.mask_layout_btn_back);
        CommonHelper.bindFinishOnClick(this, button);
        maskView.setBackgroundColor(Color.parseColor("#88222222"));
        // A clickable overlay takes the taps, so the views below it do not react.
        maskView.setClickable(true);
        ShareClickListener clickListener = new ShareClickListener();
        maskView.findViewById(R.id.my_circle).setOnClickListener(clickListener);
        maskView.findViewById(R.id.my_share).setOnClickListener(clickListener);
        prepareShare();
        frameRoot.addView(maskView);
    }

    /**
     * The circle button shares the title and the other button the description, both with the logo
     * thumbnail, through the WEIXIN_CIRCLE and WEIXIN platforms of the Umeng share SDK.
     */
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.my_circle:
                    new ShareAction(BuyTicketOnCommit.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener).withText(shareContent.getTitle())
                            .withMedia(shareContent.getThumb())
                            .share();
                    break;

                case R.id.my_share:
                    new ShareAction(BuyTicketOnCommit.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(shareListener).withText(shareContent.getDescription())
                            .withMedia(shareContent.getThumb())
                            .share();
                    break;
            }
        }
    }


    /**
     * Ends the analytics page session opened in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    /**
     * Counts badge tags and keeps only the last one added; refreshView uses the count to choose
     * the badge layout and, for a single tag, its text.
     */
    class ServiceTagTracker {
        public int tagCount = 0;
        public String tag;

        void addTag(String appendString) {
            tagCount += 1;

            tag = appendString;
        }

        public int getTagCount() {
            return tagCount;
        }

        String getTag() {
            return tag;
        }
    }

    /**
     * Sets up the attendee list with a vertical layout, a 20-unit divider decoration and three
     * generated sample entries, wires the add-user and voucher buttons and starts the voucher
     * configuration request.
     */
    private void initViews() {
        addPersonLayout = (LinearLayout) findViewById(R.id.ll_add_person);
        userRecycler = (RecyclerView) findViewById(R.id.user_list);
        addUserButton = (Button) findViewById(R.id.btn_add_user);
        addUserButton.setOnClickListener(this);
        RecyclerView.ItemAnimator itemAnimator = userRecycler.getItemAnimator();
        // Change animations are turned off only when the animator is a SimpleItemAnimator, so
        // updated rows do not cross-fade; the 300 ms durations are set on whatever animator is
        // present.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        userRecycler.getItemAnimator().setChangeDuration(300);
        userRecycler.getItemAnimator().setMoveDuration(300);
        ArrayList<Item1Bean> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Item1Bean item1 = new Item1Bean();
            item1.setName("zhangsan" + i);
            list.add(item1);
        }
        UserListAdapter adapter = new UserListAdapter(list, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        userRecycler.setLayoutManager(layoutManager);
        userRecycler.addItemDecoration(new CustomDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_my, 20));
        userRecycler.setAdapter(adapter);

        voucherButton = (Button) findViewById(R.id.voucher);
        voucherButton.setOnClickListener(this);
        quanLayout = (RelativeLayout) findViewById(R.id.rl_quan);
        loadWenhuiConfig();
    }

    /**
     * Fetches the voucher configuration and reveals the voucher row only when the feature is
     * enabled (1), the saved city id is in city_ids and the cate_id extra is in enabled_cates:
     * city 2 in [1, 2] with category 5 in [5] shows it. Failures and a null cate_id leave the row
     * as it is.
     */
    private void loadWenhuiConfig() {
        String timestamp = SignUtil.currentTimestamp();
        RequestParams requestParams = new RequestParams(new String[]{"version", CommonHelper.getVersionName(this), "timestamp", timestamp});
        requestParams.addParams(new String[]{"version", CommonHelper.getVersionName(this)});
        com.lidroid.xutils.http.RequestParams request = requestParams.getParams();
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, request, ApiInfo.getInstance().getQQKEY(),
                (response) -> {
                    String responseString = (String) response.result;
                    if (responseString != null) {
                        WenHuiBean bean = JsonUtil.fromJson(responseString, WenHuiBean.class);
                        WenHuiBean.WenhuiBean wenhui = bean.getWenhui();
                        List<Integer> enabledCates = wenhui != null ? wenhui.getEnabled_cates() : null;
                        String tempCateId = this.cateId;
                        String cityId = PrefsHelper.getString2(this, "cityId");
                        // The stored cityId is parsed as an integer before the enabled check, so
                        // it must be numeric.
                        int cityCode = Integer.parseInt(cityId);
                        if(wenhui!=null&&wenhui.getEnabled()==1) {
                            List<Integer> citys = wenhui.getCity_ids();
                            for (int i = 0; i < citys.size(); i++) {
                                int city = citys.get(i);
                                if (city == cityCode) {
                                    if (tempCateId != null) {
                                        int cate_id = Integer.parseInt(tempCateId);
                                        for (int j = 0; j < enabledCates.size(); j++) {
                                            int cate = enabledCates.get(j);
                                            if (cate_id == cate) {
                                                quanLayout.setVisibility(View.VISIBLE);
                                                break;
                                            }
                                        }
                                    }
                                }


                            }
                        }

                    }
                },
                (responseError) -> {
                },
                this);
    }

    /**
     * The add-user button opens UserListActivity for a result under USER_LIST_REQUEST_CODE with
     * isEdit 2; the voucher button opens the voucher page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_user:
                Intent userInfoAddIntent = new Intent(this, UserListActivity.class);
                userInfoAddIntent.putExtra("isEdit", 2);
                startActivityForResult(userInfoAddIntent, USER_LIST_REQUEST_CODE);
                break;
            case R.id.voucher:
                openWenhuiPage();
                break;
        }
    }

    /**
     * Opens the voucher page in URLPager, appending the user code and token as query parameters
     * only when both are stored.
     */
    private void openWenhuiPage() {
        String userCode = PrefsHelper.getString2(this, "user_code");
        String token = PrefsHelper.getToken(this);
        String url = "https://m.tickets.example/article/wenhui-new/";

        if (!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(token)) {
            url += ("?u=" + userCode + "&t=" + token + "&p=2");
        }
        Intent intent = new Intent(this, URLPager.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    /**
     * Fills share content for the overlay buttons: a title with the price, trailing zeros trimmed,
     * a fixed description, an order link built from event, session and ticket ids, and the bundled
     * logo as thumbnail. Its listener removes the overlay on success and toasts on error or
     * cancel.
     */
    public void prepareShare() {
        shareDialog = new ShareHelper(this);
        shareDialog.getShareContent().setTitle(title +  ",来乐享," + CommonHelper.trimTrailingZeros(price) + "元起购票");
        shareDialog.getShareContent().setDescription("乐享,粉丝买票卖票必备工具");
        shareDialog.getShareContent().setUrl("https://m.tickets.example/order/?e_id=" + eventId +
                "&s_id=" + sessionId + "&t_id=" + ticketId);
        Log.d("MSG", "https://m.tickets.example/order.html?e_id=" + eventId + "&s_id=" + sessionId + "&t_id=" + ticketId);
        Bitmap thumb = ((BitmapDrawable) getResources().getDrawable(R.drawable.yplogo)).getBitmap();
        shareDialog.getShareContent().setThumb(new UMImage(this, thumb));
        shareContent = shareDialog.getShareContent();
        shareListener = new UMShareListener() {

            @Override
            public void onResult(SHARE_MEDIA platform) {
                CommonHelper.logInfo("msg" + platform + " 分享成功啦");
                frameRoot.removeView(maskView);
                Toast.makeText(BuyTicketOnCommit.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                CommonHelper.logInfo("msg" + platform + " 分享失败啦");
                Toast.makeText(BuyTicketOnCommit.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(BuyTicketOnCommit.this, " 分享取消了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }
        };

    }

    /**
     * Feeds DeliverToggleView cells to the delivery grid. The item count comes from the
     * constructor, and getItem and getItemId return fixed placeholders.
     */
    class DeliverGridAdapter extends BaseAdapter {
        private Context context;
        private int count;
        private int columnsNum;
        private int itemHeight;
        private int textSize;
        private String[] items;
        private LayoutInflater inflater;

        public DeliverGridAdapter(Context context, String[] items, int count,
                                  int columnsNum, int textSize, int itemHeight) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.count = count;
            this.items = items;
            this.columnsNum = columnsNum;
            this.textSize = textSize;
            this.itemHeight = itemHeight;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeliverToggleView deliverToggleView;
            // A recycled cell is reused as it is; a new one is built from the options, column
            // count, text size and item height.
            if (convertView == null) {

                deliverToggleView = new DeliverToggleView(context, null, items, columnsNum, textSize, itemHeight, false);
            } else {
                deliverToggleView = (DeliverToggleView) convertView;

            }
            // For a fixed delivery type the first rendered cell is toggled once, tracked by the
            // shared firstRender flag, and no click handling is attached.
            if (deliveryType.equals("1")) {
                if (firstRender) {
                    deliverToggleView.toggle();
                    Log.d("MSG", "delliverChageImage()1");
                    firstRender = false;
                }
            } else if (deliveryType.equals("2")) {

                if (firstRender) {
                    deliverToggleView.toggle();
                    Log.d("MSG", "delliverChageImage()2");
                    firstRender = false;
                }
            } else {

                // Keeps a single selection: the previously selected cell is toggled off before
                // this one is toggled on. Position 0 picks courier, 1 self pickup, and anything
                // else mode 3 with neither address nor pickup text.
                deliverToggleView.setOnClickListener((v) -> {
                    if (deliverSelectorView != null) {
                        deliverSelectorView.toggle();
                    }
                    deliverSelectorView = deliverToggleView;
                    deliverToggleView.toggle();
                    if(position==0) {
                        deliverMode=1;
                        commitController.setDeliverSelected();
                        Log.d("MSG","dataselect"+deliverMode);
                        addressLayout.setVisibility(View.VISIBLE);
                        selfPickupText.setVisibility(View.GONE);
                        selfPickAlertText.setVisibility(View.GONE);
                        if(address ==null){
                            commitController.clearAddressSelected();
                        }else {
                            commitController.setAddressSelected();
                        }
                    }else if(position==1){
                        deliverMode=2;
                        Log.d("MSG","dataselect"+deliverMode);
                        addressLayout.setVisibility(View.GONE);
                        selfPickupText.setVisibility(View.VISIBLE);
                        selfPickAlertText.setVisibility(View.VISIBLE);
                        commitController.setAddressSelected();


                    }else {
                        deliverMode=3;
                        Log.d("MSG","dataselect"+deliverMode);
                        addressLayout.setVisibility(View.GONE);
                        selfPickupText.setVisibility(View.GONE);
                        selfPickAlertText.setVisibility(View.GONE);

                    }
                    if(deliverMode!=0){
                        commitController.setDeliverSelected();
                    }
                });
            }
            // Cells are labelled with their position number.
            deliverToggleView.setText("" + (position));
            return deliverToggleView;
        }
    }

    /**
     * Shared by every grid cell, so only the first cell rendered for a fixed delivery type gets
     * the automatic toggle.
     */
    boolean firstRender = true;

    /**
     * Fixed types check their own radio and hide the other. For an open choice the listener is
     * attached before rb_post is checked, so that check runs the listener and the screen starts on
     * courier with deliverMode 1.
     */
    private void initDeliverRadio() {
        if (deliveryType.equals("1")) {
            deliverRadioGroup.check(R.id.rb_post);
            selfPickRadio.setVisibility(View.GONE);
        } else if (deliveryType.equals("2")) {
            deliverRadioGroup.check(R.id.rb_self_pick);
            postRadio.setVisibility(View.GONE);
        } else {
            deliverRadioGroup.setOnCheckedChangeListener((group,  checkedId) -> {

                switch (checkedId) {
                    case R.id.rb_post:

                        deliverMode=1;
                        commitController.setDeliverSelected();
                        Log.d("MSG","dataselect"+deliverMode);
                        addressLayout.setVisibility(View.VISIBLE);
                        selfPickupText.setVisibility(View.GONE);
                        selfPickAlertText.setVisibility(View.GONE);
                        // Courier needs an address, so the address condition follows whether one
                        // is held.
                        if(address ==null){
                            commitController.clearAddressSelected();
                        }else {
                            commitController.setAddressSelected();
                        }
                        break;
                    case R.id.rb_self_pick:
                        deliverMode=2;
                        Log.d("MSG","dataselect"+deliverMode);
                        addressLayout.setVisibility(View.GONE);
                        selfPickupText.setVisibility(View.VISIBLE);
                        selfPickAlertText.setVisibility(View.VISIBLE);
                        // Self pickup needs no address, so the condition is marked met.
                        commitController.setAddressSelected();

                        break;
                }
            });
            deliverRadioGroup.check(R.id.rb_post);
        }
    }

    /**
     * Drags the red-packet button. ACTION_DOWN records the finger's offset and dims the button,
     * ACTION_MOVE moves it within the screen size recorded by showRedPacket, and ACTION_UP
     * restores opacity. Returning dragged lets a drag consume its release, so only a tap without
     * movement reaches the click listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        int x = (int) motionEvent.getRawX();
        int y = (int) motionEvent.getRawY();
        int i = motionEvent.getAction();

        // Masking removes the pointer index bits so the switch compares the bare action code.
        switch (i & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                CommonHelper.logDebug("down");
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                touchOffsetX = x - params.leftMargin;
                touchOffsetY = y - params.topMargin;
                dragged = false;

                Log.d("MSG","ACTION_DOWN"+"click"+dragged);
                view.setAlpha(0.300f);
                break;

            case MotionEvent.ACTION_MOVE:
                dragged = true;
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) view.getLayoutParams();
                int containViewWidth = screenWidth - view.getWidth();
                int containViewHeight = screenHeight - view.getHeight();
                // Clamps the left margin to 0 through screen width minus button width: width 1080
                // with a 150-pixel button keeps it between 0 and 930. The top margin is clamped
                // the same way below.
                if (x - touchOffsetX >= containViewWidth) {
                    params2.leftMargin = containViewWidth;

                } else {
                    if (x - touchOffsetX <= 0) {
                        params2.leftMargin = 0;

                    } else {
                        params2.leftMargin = x - touchOffsetX;

                    }
                }
                if (y - touchOffsetY >= containViewHeight) {

                    params2.topMargin = containViewHeight;
                } else {
                    if (y - touchOffsetY <= 0) {
                        params2.topMargin = 0;
                    } else {
                        params2.topMargin = y - touchOffsetY;
                    }
                }
                view.setLayoutParams(params2);
                break;

            case MotionEvent.ACTION_UP:
                view.setAlpha(1f);

                Log.d("MSG","ACTION_UPclick"+dragged);


                break;
        }
        Log.d("MSG","return"+dragged);


        frameRoot.invalidate();
        return dragged;
    }

    /**
     * Swaps the submit button's background to the active drawable only when count, delivery and
     * address are all met. It changes appearance only, and onCommit checks the same things itself.
     * Each setter re-evaluates at once, so the order of calls does not matter.
     */
    public class CommitButtonController {
        private boolean numberSelected = false;
        private boolean deliverSelected = false;
        private boolean addressSelected = false;
        private Button commitButton;

        CommitButtonController(Button commitButton) {
            this.commitButton = commitButton;
        }

        void setNumberSelected() {
            numberSelected = true;
            refreshState();
        }

        void setDeliverSelected() {
            deliverSelected = true;
            refreshState();
        }

        void setAddressSelected() {
            addressSelected = true;
            refreshState();
        }

        void clearAddressSelected() {
            addressSelected = false;
            refreshState();
        }

        void refreshState() {
            Log.d("MSG","number"+ numberSelected+"deliver"+deliverSelected+"address"+addressSelected);
            if (numberSelected && deliverSelected && addressSelected) {
                enableCommit();
            } else {
                disableCommit();
            }
        }

        void enableCommit() {
            commitButton.setBackground(getResources().getDrawable(R.drawable.drawable_btn_commit));
        }

        void disableCommit() {
            commitButton.setBackground(getResources().getDrawable(R.drawable.drawable_button_commit_grrey));
        }
    }

    /**
     * Opens the custom share board with its own title. Its keys lead to in-app sharing, SMS, email
     * or the system share sheet, the last three sending a short event link.
     */
    public void OnShare(View view) {
        shareDialog = new ShareHelper(this);
        shareDialog.getShareContent().setTitle("这里有“" + title+"”门票，超划算，来看看！");
        shareDialog.getShareContent().setDescription("乐享,粉丝买票卖票必备工具");
        shareDialog.getShareContent().setUrl("https://m.tickets.example/order/?e_id=" + eventId +
                "&s_id=" + sessionId + "&t_id=" + ticketId);
        Bitmap thumb = ((BitmapDrawable) getResources().getDrawable(R.drawable.yplogo)).getBitmap();
        shareDialog.getShareContent().setThumb(new UMImage(this, thumb));
        shareDialog.setUseCustomDialog(true);
        shareDialog.setClickListener((String s) -> {
            switch (s) {

                case "innershare":
                    shareToApp();
                    break;

                case "sysSms":

                    CommonHelper.sendSms("https://m.tickets.example/t_" + eventId + "/", title, this);

                    break;

                case "sysEmail":

                    CommonHelper.sendEmail(title, "https://m.tickets.example/t_" + eventId + "/", "乐享,粉丝买票卖票必备工具", this);

                    break;

                case "sysmore":
                    CommonHelper.shareText("分享", title + "-" + "乐享,粉丝买票卖票必备工具", "https://m.tickets.example/t_" + eventId + "/", this);

                    break;
            }
        });
        shareDialog.showShareBoard();

    }

    /**
     * Starts the in-app share screen through an implicit intent with a custom action, passing
     * listing ids and titles and an empty order id.
     */
    protected void shareToApp() {
        Intent intent = new Intent();
        intent.setAction("com.zallavia.client.shareactivity");
        intent.putExtra("shareValue", title);
        intent.putExtra("share_sessionId", sessionId);
        intent.putExtra("share_eventId", eventId);
        intent.putExtra("share_title", "我这个票不错推荐你购买");
        intent.putExtra("share_isSubmitOrder", "1");
        intent.putExtra("share_ticketId", ticketId);
        intent.putExtra("share_eventName", title);
        intent.putExtra("share_order_id", "");
        startActivity(intent);

    }

    /**
     * Shows the price breakdown in a focusable bottom popup. Its views are looked up from the new
     * layout before refreshPriceDetail writes into them, and the delivery-fee row shows only for
     * courier. The layout is measured with unspecified specs to learn its height for
     * computePopupPosition, and it is shown only while the activity is alive.
     */
    public void showPopUpItems(View view) {
        View rootView = View.inflate(this, R.layout.bottom_totalview, null);
        PopupWindow window = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        serviceFeeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_service_fee);
        discountLayout = (RelativeLayout) rootView.findViewById(R.id.rl_discout_fee);
        ticketPriceTitle = (TextView) rootView.findViewById(R.id.tv_ticketprice_title);
        ticketPriceValue = (TextView) rootView.findViewById(R.id.tv_ticketprice_value);
        serviceValueText = (TextView) rootView.findViewById(R.id.tv_service_value);
        discountTitle = (TextView) rootView.findViewById(R.id.tv_discount_title);
        discountValueText = (TextView) rootView.findViewById(R.id.tv_discount_value);
        peiSongLayout = (RelativeLayout) rootView.findViewById(R.id.pei_song);
        if (deliverRadioGroup.getCheckedRadioButtonId() == R.id.rb_post) {
            peiSongLayout.setVisibility(View.VISIBLE);
        } else {
            peiSongLayout.setVisibility(View.GONE);
        }
        window.setFocusable(true);
        // On older Android versions a PopupWindow dismisses on outside touches only when it has a
        // background drawable.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setAnimationStyle(R.style.noticedialogAnimation_bottomin);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        refreshPriceDetail();
        rootView.measure(0, 0);

        window.setContentView(rootView);
        int locationY[] = computePopupPosition(window.getContentView().getMeasuredHeight(), view);
        if (!BuyTicketOnCommit.this.isDestroyed() && !BuyTicketOnCommit.this.isFinishing()) {
            window.showAtLocation(view, Gravity.NO_GRAVITY, locationY[0], locationY[1]);
            window.setOnDismissListener(() -> {
                rotateUp(arrowImage);
            });
        }
    }

    /**
     * Sets the window's alpha attribute, 1 for fully opaque and lower values for more
     * transparency.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * 显示票张数选择
     *
     * @param items      选项
     * @param selectedIndex          上次选择的结果
     */
    public void showFragmentSelector(List<String> items, int selectedIndex) {



        // The selector is built once with the first item list; later calls only move the wheel to
        // selectedIndex, so the options stay those of the first call.
        if (fragmentSelector == null) {
            fragmentSelector = new FragmentSelector(items);
            fragmentSelector.setOnDismissListener(this);

        } else {
            fragmentSelector.getWheelView().setSeletion(selectedIndex);
        }
        fragmentSelector.show(getSupportFragmentManager(), "bottomSheet");



    }

    /**
     * Turns the wheel's index back into a ticket count, saves it as MyTicketCount, updates the
     * label and toasts it, then refreshes the total and seat label. Pair listings give (index + 1)
     * × 2. With the leftover rule the last entry stands for the full total: options 1, 2, 3, 5
     * with index 3 give 5, and 4 is saved so the next picker reopens on that last entry.
     */
    @Override
    public void onDismiss2(DialogInterface dialog) {
        if(fragmentSelector.getWheelView().getItems()==null){
            return ;
        }
        // Length is the wheel's item count minus twice its offset; the last selectable index is
        // this length minus one.
        int length=fragmentSelector.getWheelView().getItems().size()-fragmentSelector.getWheelView().getOffset()*2;
        int w = fragmentSelector.getWheelView().getSeletedIndex();
        Log.d("MSG","w"+w+"mylength"+length);
        if (leaveSingle.equals("0") && splits.equals("1")) {
            if (splitsNumber.equals("2")) {
                ticketCount = (w + 1)*2;
                PrefsHelper.putString2(this, "MyTicketCount", "" + ticketCount);
                numberButton.setText(ticketCount + unit);
                Toast.makeText(this, "您选择了" + ticketCount + unit, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } else {
                if (w==length-1) {
                    ticketCount = w+2;
                    PrefsHelper.putString2(this, "MyTicketCount", "" + (ticketCount-1));
                    numberButton.setText(ticketCount + unit);
                    Toast.makeText(this, "您选择了" + ticketCount + unit, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                } else {
                    ticketCount = w + 1;
                    PrefsHelper.putString2(this, "MyTicketCount", "" + ticketCount);
                    numberButton.setText(ticketCount + unit);
                    Toast.makeText(this, "您选择了" + ticketCount + unit, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        } else {
            if (!TextUtils.isEmpty(splitsNumber)) {
                if (splitsNumber.equals("2")) {
                    ticketCount = (w + 1)*2;
                    PrefsHelper.putString2(this, "MyTicketCount", "" + ticketCount);
                    numberButton.setText(ticketCount + unit);
                    Toast.makeText(this, "您选择了" + ticketCount + unit, Toast.LENGTH_SHORT).show();
                } else {
                    ticketCount = w + 1;
                    PrefsHelper.putString2(this, "MyTicketCount", "" + ticketCount);
                    numberButton.setText(ticketCount + unit);
                    Toast.makeText(this, "您选择了" + ticketCount + unit, Toast.LENGTH_SHORT).show();
                }
            } else {
                ticketCount = w + 1;
                PrefsHelper.putString2(this, "MyTicketCount", "" + ticketCount);
                numberButton.setText(ticketCount + unit);
                Toast.makeText(this, "您选择了" + ticketCount + unit, Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }

        refreshTotalPrice();
        buildSeatLabel(ticketCount);
    }

    /**
     * Computes price × count plus service fee × count minus discount × count with the CommonHelper
     * helpers: price 100, fee 5, discount 10 and count 2 give 200 + (10 − 20) = 190 before
     * formatting. It runs only once both fee and discount are known from the delivery response.
     */
    private void refreshTotalPrice() {
        if (!TextUtils.isEmpty(serviceFee) && !TextUtils.isEmpty(discountAmount)) {
            String otherFee = CommonHelper.subtractAmount(Double.parseDouble(serviceFee) * ticketCount,
                    Double.parseDouble(discountAmount) * ticketCount);
            Double total = CommonHelper.multiply(Double.parseDouble(price), Double.parseDouble("" + ticketCount));
            Log.d("MSG", "otherfee" + otherFee + "total" + total);
            String totalPrice = CommonHelper.formatPrice(CommonHelper.add(total.doubleValue(), Double.parseDouble(otherFee)));
            bottomValueText.setText(String.format("¥%s", totalPrice));
        }
    }

    /**
     * Fills the popup rows: unit price times count and the product, the fee times count, the
     * discount name, and the discount amount, whose row is hidden when the amount is empty or
     * exactly "0".
     */
    private void refreshPriceDetail() {
        if (!TextUtils.isEmpty(price)) {
            ticketPriceTitle.setText("门票价格(¥" + CommonHelper.formatDecimalString(price) + " x " + ticketCount + ")");
            ticketPriceValue.setText("¥" + CommonHelper.formatDecimalString(
                    CommonHelper.multiplyAmount(Double.parseDouble(price), Double.parseDouble("" + ticketCount))));
        }
        if (!TextUtils.isEmpty(serviceFee)) {
            serviceValueText.setText("¥" + CommonHelper.formatDecimalString(
                    CommonHelper.multiplyAmount(Double.parseDouble(serviceFee), Double.parseDouble("" + ticketCount))));
        }
        if (!TextUtils.isEmpty(discountName)) {
            discountTitle.setText(discountName);
        }
        Log.d("MSG", "discountAmount" + discountAmount);
        if (!TextUtils.isEmpty(discountAmount)) {
            if (discountAmount.equals("0")) {
                discountLayout.setVisibility(View.GONE);
            } else {
                discountValueText.setText("-¥" + CommonHelper.formatDecimalString(discountAmount));
                discountLayout.setVisibility(View.VISIBLE);
            }
        } else {
            discountLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Turns the arrow from -180 back to 0 degrees over 300 ms; rotateDown is the reverse.
     */
    public void rotateUp(View view) {
        ObjectAnimator.ofFloat(view, "rotation", -180f, 0f).setDuration(300).start()
        ;
    }

    public void rotateDown(View view) {
        ObjectAnimator.ofFloat(view, "rotation", 0f, -180f).setDuration(300).start()
        ;
    }


    /**
     * Sleeps l milliseconds and then sends message 1 to messageHandler, which restarts the shake.
     * A count of 100 or more repeats until finished is set; a smaller count sends no more after
     * count messages.
     */
    private void startRedPacketLoop(long l,int count) {
        new Thread(){
            @Override
            public void run() {

                while (!finished){
                    try {
                       if(count>=100){
                           Thread.sleep(l);
                           messageHandler.sendEmptyMessage(1);
                           redCount++;
                           Log.d("MSG", "red send message loop for destory" + redCount);

                       }else if(redCount<count){
                           Thread.sleep(l);
                           messageHandler.sendEmptyMessage(1);
                           redCount++;
                           Log.d("MSG", "red send message loop for count" + redCount);

                       }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
    }

    /**
     * Records the screen size for onTouch, then hides the button or shows it draggable and
     * tappable. Its left margin is half the screen width minus half of 50 dp and its top margin
     * half the height minus 100 dp, so 1080 × 1920 at 150 pixels per 50 dp gives 465 and 660. It
     * loads its image with a default placeholder, shakes it and reshakes it every 6 seconds.
     */
    public void showRedPacket(boolean isHongbaoShow, String redPacketImgUrl, String redPacketUrl2) {
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        int dpToPx = CommonHelper.dpToPx(BuyTicketOnCommit.this, 50.0F);
        Log.d("MSG", "screenWidth" + screenWidth + "screenHeight" + screenHeight);

        if (isHongbaoShow) {
            FrameLayout.LayoutParams floatingLayoutParams = (FrameLayout.LayoutParams) floatingButton.getLayoutParams();
            floatingLayoutParams.leftMargin = screenWidth / 2 - dpToPx / 2;
            floatingLayoutParams.topMargin = screenHeight / 2 - dpToPx * 2;
            floatingButton.setVisibility(View.VISIBLE);
            floatingButton.setOnTouchListener(this);
            floatingButton.setOnClickListener((view) -> {
                onRedPacketClick(view);

            });

            BitmapUtils cImageLoader = new BitmapUtils(this);
            cImageLoader.configDefaultLoadingImage(R.drawable.redpacket_img);
            cImageLoader.display(floatingButton, redPacketImgUrl);
            // Keyframes swing to ±45 and then ±25 degrees; 800 ms with one repeat gives two
            // passes.
            redPacketAnimator = ObjectAnimator.ofFloat(floatingButton, "rotation", 0f, 45f, 0f, -45f, 0f, 25f, 0f, -25f, 0f);
            redPacketAnimator.setDuration(800);
            redPacketAnimator.setRepeatCount(1);
            if (redPacketAnimator!=null&&!redPacketAnimator.isRunning()) {

                redPacketAnimator.start();
            }
            startRedPacketLoop(6000,100);

        } else {
            floatingButton.setVisibility(View.GONE);
        }
    }



    /**
     * Does nothing until parseRedPacket has stored a non-empty link.
     */
    private void onRedPacketClick(View v) {
        if (!TextUtils.isEmpty(redPacketUrl)) {
            openRedPacketPage(redPacketUrl);
        }
    }

    /**
     * The user code and token are appended only to https links; other links open as given.
     */
    private void openRedPacketPage(String url) {
        String userCode = PrefsHelper.getString2(this, "user_code");
        String token = PrefsHelper.getToken(this);

        if (!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(token) && isHttpsUrl(url)) {
            url += ("?u=" + userCode + "&t=" + token + "&p=2");
        }
        Intent intent = new Intent(this, URLPager.class);
        intent.putExtra("URL", url);
        intent.putExtra("title", "红包活动");
        startActivity(intent);
    }

    private boolean isHttpsUrl(String url) {
        return url != null && url.regionMatches(true, 0, "https://", 0, 8);
    }

    /**
     * Requests the first 20 sessions of the event and, for the entry whose id equals sessionId,
     * writes the start time as year.month.day, weekday and HH:mm into timeText from the four parts
     * of formatTimestamp. Parse failures and request errors are ignored.
     */
    protected void requestEventItemCount(String isSell, String eventId, String sessionId) {
        RequestParams params = new RequestParams(new String[]{"event_id", eventId, "timestamp", SignUtil.currentTimestamp()});
        params.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
                "event_id", eventId, "city_id", PrefsHelper.getString2(this, "cityId"),
                "is_seller", isSell, "start", "0", "count", "20"});

        com.lidroid.xutils.http.RequestParams request = params.getParams();

        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, request, apiInfo.getGETITEMCOUNT(),

                (response) -> {

                    Log.i("MSG", "getstartTime" + response.result);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject((String) response.result);
                        JSONArray optJSONArray = jsonObject.optJSONArray("sessions");
                        if (optJSONArray != null) {
                            if (optJSONArray.length() > 0) {
                                for (int i = 0; i < optJSONArray.length(); i++) {
                                    JSONObject opt = (JSONObject) optJSONArray.opt(i);
                                    String mySessionId = "";
                                    if (opt != null) {
                                        mySessionId = opt.optString("id");
                                    }
                                    if (sessionId.equals(mySessionId)) {
                                        String timestamp2 = formatTimestamp(startTime);
                                        String[] splitTime = timestamp2.split("-");
                                        String formatCreateTime = CommonHelper.getWeekdayOfDateString(timestamp2);
                                        timeText.setText(String.format("%s.%s.%s %s %s", splitTime[0], splitTime[1], splitTime[2], formatCreateTime, splitTime[3]));

                                    }
                                }
                            }
                        }


                    } catch (Exception e) {
                    }

                },
                (responseError) -> {

                }, this);

    }

    /**
     * isVerified false offers leave and verify buttons; true offers a single acknowledge button
     * that submits the order.
     */
    public void showPickupTip(String tipInfo, boolean isVerified) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(tipInfo);
        builder.setTitle("自取提示");

        if (!isVerified) {
            builder.setPositiveButton("暂不认证", this::onRealnameCancel);
            builder.setNegativeButton("马上认证", this::onRealnameVerify);
        } else {
            builder.setNeutralButton("知道了", this::onPickupConfirm);
        }


        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Leaving closes the order screen.
     */
    private void onRealnameCancel(DialogInterface dialog, int  which) {
        finish();
    }

    private void onRealnameVerify(DialogInterface dialog, int which) {
        String userVerifiedSafeUrl = "http://m.realname.example/user/realname/?u=" + PrefsHelper.getString2(this, "user_code") + "&t=***&p=2";
        Log.d("MSG","" +userVerifiedSafeUrl);
    }

    /**
     * submitting is still false here, since onCommit does not set it before showing the tip, so
     * the toggle sets it to true before the order is sent.
     */
    private void onPickupConfirm(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

        submitting = !submitting;
        submitOrder();

    }

    /**
     * Returns x 0 and y equal to screen height minus popup height minus anchor height: screen
     * 1920, popup 600 and anchor 150 give y 1170, so the popup ends 150 pixels above the bottom,
     * where an anchor at the bottom edge begins.
     */
    private int[] computePopupPosition(int height, View view) {
        int[] locationY = new int[2];
        int screenHeight = ScreenUtils.getScreenHeight(this);
        ScreenUtils.getScreenWidth(this);
        int viewHeight = view.getHeight();
        locationY[0] = 0;
        locationY[1] = screenHeight - height - viewHeight;
        return locationY;
    }

    /**
     * Turns the text from index 7 to its end into a link to the purchase agreement. The text must
     * be at least 7 characters long, and LinkMovementMethod is what lets the span receive taps.
     */
    public  void setProtocolLink(TextView testView) {
        String noticeText = testView.getText().toString();
        int start = 7;
        int end = noticeText.length();
        SpannableString schemeSpan = new SpannableString(noticeText);
        String link = "https://m.tickets.example/article/purchase-agreenment/?p=2";
        MyURLSpan myURLSpanLogin = new MyURLSpan(link, this, "");
        schemeSpan.setSpan(myURLSpanLogin, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        testView.setText(schemeSpan);
        testView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
