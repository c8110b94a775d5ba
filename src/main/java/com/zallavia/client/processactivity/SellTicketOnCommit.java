/*
 * Runs the seller's ticket-listing screen from first open to the publish request. onCreate reads
 * the launch intent into title, venue, ids and start time, binds the views and asks the server
 * whether this user may publish here. One BottomSheetFragment with eight wheels (original price,
 * quantity, sell method, delivery, take-down time, zone, row, seat) reports each pick through
 * onSelected. onSelected writes labels into TextViews and sets the request fields eventPriceId,
 * leaveSingle, splitString and deliverType. onCommit validates those labels, normalises the seat
 * text and publishes; a good reply leads to a delivery lookup and then to the next page chosen by
 * the returned deposit value.
 */
package com.zallavia.client.processactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.base.WheelPickerBase;
import com.zallavia.client.dailog.CenterButtonDialog;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.fragment.BottomSheetFragment;
import com.zallavia.client.model.BottomListModel.ItemInfo;
import com.zallavia.client.model.PublishTicketModel;
import com.zallavia.client.model.ScrollViewValue;
import com.zallavia.client.model.SectionListModel;
import com.zallavia.client.model.SectionListModel.ListBean;
import com.zallavia.client.model.SessionCountModel;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.model.SessionSingleModel.SessionItem;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.ClearEditText;
import com.zallavia.client.view.DeliverToastDialog;
import com.zallavia.client.view.DeliverToggleView;
import com.zallavia.client.view.LoadingDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SellTicketOnCommit extends BaseBackActvity implements BottomSheetFragment.OnSelectListener {

	/**
	 * The three VERIFIED_* values go out as the "verified" extra in launchPublishPage: common for
	 * user_verified "0", vip for "1", and birde whenever the deposit is neither 0 nor 1.
	 */
	private static final String VERIFIED_VIP = "vip";
	private static final String VERIFIED_COMMON = "common";
	private static final String VERIFIED_BIRDE = "birde";
	/**
	 * onCommit rejects any entered sell price that parses to this value or lower, so "0" and
	 * "0.00" both fail there.
	 */
	private static final float DEFAULT_PRICE = 0.0f;
	public static final String PUBLISH_SETTLE = "publish_settle";
	public static final int REQUEST_CODE = 1;
	/**
	 * onActivityResult compares the result code with the literal 2, which equals this constant.
	 */
	public static final int RESULT_CODE = 2;
	/**
	 * Filled by applySessionJson from the session-item reply; directSession instead arrives
	 * ready-made in the "DriectSell" extra and skips that request.
	 */
	private SessionSingleModel sessionDetail;
	private SessionSingleModel directSession;
	/**
	 * Index-aligned with nativePriceNames: position p on the price wheel reads the label from
	 * nativePriceNames and the ids from priceItems at the same p.
	 */
	private ArrayList<SessionItem> priceItems;//原价数组集合
	private ArrayList<String> nativePriceNames;//保存原价
	private TextView myTitlePager,myvenuePlace,myquntityNumer;
	public TextView mySellTicketPrice;

	private Long createdAt;
	 TextView lineView;
	 RelativeLayout notForSaleBar;
	 Button saleTime;
	private String eventId;
	private String sessionId;
	/**
	 * Set to wheel position + 1 by applyQuantitySelection; 0 means no quantity picked yet, which
	 * blocks the row wheel in onSelected and the seat button in numberfunction.
	 */
	private int sellCount; // 售卖数量
    private CommitButtonState commitButton;
	/**
	 * Only the length of this array decides how many grid cells exist; the note sent to the server
	 * uses the shorter labels in SaleOptionState instead.
	 */
	private String[] sellMethodOptions = new String[] { "保证连座", "现票在手", "可开发票", "不公开售" };
	private String latitude = "";
	private String longitude = "";
	private TextView myNativePrice; // 原价
    /**
     * One slot per wheel: onSelected stores the last picked position under the wheel's index, and
     * showSelectSheet and onSelected read it back to reselect that position when a wheel is shown
     * again.
     */
    private int[] quantityCounts = {0,0,0,0,0,0,0,0};
	/**
	 * Built lazily on the first showSelectSheet call, so it captures nativePriceNames as they
	 * stand at that moment.
	 */
	private ScrollViewValue sheetValue;
	private ApiInfo apiInfo = ApiInfo.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellticketoncommit);
		// The push agent is started only after the privacy agreement has been accepted.
		if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
			PushAgent.getInstance(this).onAppStart();
		}
		// Must exist before bindViews runs, because the price TextWatcher registered there calls
		// into commitButton on every edit.
		commitButton = new CommitButtonState((Button) findViewById(R.id.sell_ticket_detail_btn_ensure));
		// Runs before bindViews because bindViews reads buyerShopFlag, which only readIntentData
		// sets.
		readIntentData();
		bindViews();

		// On the first visit the notice dialog is shown and fillTicketInfo runs only from its
		// button (onSaleNoticeConfirmed); the stored flag makes later visits fill the page at
		// once.
		if (!PrefsHelper.getBoolean2(this, "firstInSell")) {
			showSaleNotice();

			PrefsHelper.putBoolean2(this, "firstInSell", true);
		} else {
			fillTicketInfo();
		}
		// Sent on every open, independent of the notice; a negative reply can show a dialog, and
		// the real-name dialog ends the activity when it is dismissed.
		checkPublishPermission();
	}

	/**
	 * Fills the header and date, builds the option grid, wires editor actions, then loads the
	 * price list either from directSession or from the server and opens the sheet on the price
	 * wheel.
	 */
	protected void fillTicketInfo() {
		myTitlePager.setText(title);
		myvenuePlace.setText(venue);
		pickInfoEdit.setHint(venue);
		pickupAddress = venue;
		TextView canlenderData = (TextView) findViewById(R.id.canlender_data);
		TextView canlenderWeek = (TextView) findViewById(R.id.canlender_week);
		TextView canlenderTime = (TextView) findViewById(R.id.canlender_time);
		if (!TextUtils.isEmpty(startTime)) {
			// formatStartTime yields "yyyy-MM-dd-HH:mm", so splitting on "-" leaves year, month,
			// day and HH:mm at indexes 0 to 3.
			String modifyStartTime = formatStartTime(startTime);

			String[] canlender = modifyStartTime.split("-");
			String day = CommonHelper.getWeekdayOfDateString(modifyStartTime);
			canlenderData.setText(String.format("%s月%s日", canlender[1],
					canlender[2]));
			canlenderWeek.setText(day);
			canlenderTime.setText(canlender[3]);
		}

		deliverGrid.setAdapter(new OptionGridAdapter(this, sellMethodOptions, sellMethodOptions.length, R.layout.gridedeliveritem_hook,
				R.id.my_item_withhook, R.id.image_hook_withhook));
		// Only the zone field passes true, so only it consumes the Enter key; the other two fields
		// let the default editor action run.
		bindEditorAction(nativeProperty, true);
		bindEditorAction(nativeProperty2, false);
		bindEditorAction(mySellTicketPrice, false);

		// The pager name saved by the calling screen decides where the original-price list comes
		// from.
		String pagerName = PrefsHelper.getString2(this, "ViewPagerName");

		if (pagerName != null) {
			// The sell-ticket pager or a direct-sell launch uses the price list carried in
			// directSession; any other source fetches it with loadSessionItem, whose reply opens
			// the sheet itself.
			if (pagerName.equals("SellTicketPager")||buyerSellFlag.equals("isBuyerSell")) {
				if (directSession != null) {
					priceItems = directSession.getPrice_list();
				}

				if (priceItems != null) {
					nativePriceNames = buildPriceNames(priceItems);
				}

				// If priceItems is still null here, nativePriceNames stays null and onSelected
				// ignores every wheel except for recording positions.
				showSelectSheet(0);

			} else {
				Log.d("MSG", "getItemServeralData serchticket");
				loadSessionItem();
			}
		}

		((RelativeLayout) findViewById(R.id.sellticketo_rl)).setOnClickListener(v -> finishPage(v));

		tv_tip1.setOnClickListener(v -> openAgreement(v));

		tv_tip2.setOnClickListener(v -> openSellerRules(v));
	}

	private void finishPage(View v) {
		finish();
	}

	private void openAgreement(View v) {
		Intent it = new Intent(this, URLPager.class);
		it.putExtra("URL", "https://m.tickets.example/article/agreenment/?p=2");
		it.putExtra("title", "卖票协议");
		startActivity(it);
	}

	private void openSellerRules(View v) {
		Intent it = new Intent(this, URLPager.class);
		it.putExtra(
				"URL",
				"https://m.tickets.example/article/seller-rule/?from=singlemessage&isappinstalled=0&scene=1&clicktime=1577934375&enterid=1577934375?p=2");
		it.putExtra("title", "高级卖家规则");
		startActivity(it);
	}

	/**
	 * Hides the soft keyboard on Enter for the given field; the home flag decides whether that
	 * Enter is reported as handled.
	 */
	protected void bindEditorAction(TextView view, boolean home) {
		view.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(home, v, actionId, event));
	}

	private boolean handleEditorAction(boolean home, TextView v, int actionId, KeyEvent event) {

		// A null event comes from an IME action button, which neither hides the keyboard nor
		// counts as handled.
		if (event != null &&
				 event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	    if (home)
	        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        return false;
    }

	private TextView nativeProperty;
	private RelativeLayout rl_zoneposition,rl_zone_entry,rl_cloume_entry,rl_number_entry;
	private Button btn_zone_fuction,btn_cloume_fuction,btn_number_fuction;
	private CheckBox cb_tips;
	private TextView tv_tip1;
	private TextView tv_tip2;
	/**
	 * Looks up every view field and shows the shop button when the caller was the search pager or
	 * a buyer-shop launch.
	 */
	protected void bindViews() {
		myTitlePager= (TextView) findViewById(R.id.selloncommit_detail_title_tv);
		myvenuePlace= (TextView) findViewById(R.id.selloncommit_detail_venue_position);
		myNativePrice= (TextView) findViewById(R.id.selloncommit_detail_nativesellprice);
		myquntityNumer= (TextView) findViewById(R.id.selloncommit_quntity);
		rl_zoneposition = (RelativeLayout) findViewById(R.id.rl_zoneposition);
		rl_zone_entry = (RelativeLayout) findViewById(R.id.rl_zone_entry);
		rl_cloume_entry = (RelativeLayout) findViewById(R.id.rl_cloume_entry);
		rl_number_entry = (RelativeLayout) findViewById(R.id.rl_number_entry);
		btn_zone_fuction = (Button) findViewById(R.id.btn_zone_fuction);
		btn_cloume_fuction = (Button) findViewById(R.id.btn_cloume_fuction);
		btn_number_fuction = (Button) findViewById(R.id.btn_number_fuction);
		saleTime = (Button) findViewById(R.id.ticket_detail_sale_time);
		lineView = (TextView) findViewById(R.id.line_wide2);
		notForSaleBar = (RelativeLayout) findViewById(R.id.rl_not_for_sale_bar);
		cb_tips = (CheckBox) findViewById(R.id.cb_tips);
		tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
		tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
		deliverGrid = (GridView) findViewById(R.id.selllist_deliverselector);
		pick_relay = (RelativeLayout) findViewById(R.id.pick_relay);
		pickInfoEdit = (ClearEditText) findViewById(R.id.pick_info);// 自取信息
		ImageButton noteIv = (ImageButton) findViewById(R.id.selloncommit_btn_note);
		ImageButton shop = (ImageButton) findViewById(R.id.sellticketon_shop);
		rl_root = (RelativeLayout) findViewById(R.id.sell_rl_root);
		final String fromPager = PrefsHelper.getString2(this, "ViewPagerName");
		if (fromPager.equals("SerchPager")) {
			shop.setVisibility(View.VISIBLE);
		}

		if (buyerShopFlag != null && buyerShopFlag.equals("isBuyerShop")) {
			shop.setVisibility(View.VISIBLE);
		}

		noteIv.setOnClickListener(v -> openRulesPage(v));

		shop.setOnClickListener(v -> openSingleDetail(v));

		ImageButton map = (ImageButton) findViewById(R.id.sellticket_map);
		map.setOnClickListener(v -> hideLoadProgress(v));
		nativeProperty = (TextView) findViewById(R.id.selloncommit_zone);
		nativeProperty2 = (TextView) findViewById(R.id.selloncommit_colume);
		mySellTicketPrice = (TextView) findViewById(R.id.selloncommit_sellprice);
		// Keeps CommitButtonState's priceEntered flag in step with whether the price field is
		// empty.
		mySellTicketPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s.toString()))
					commitButton.setPriceEntered();
				else
					commitButton.clearPriceEntered();
			}
		});

		sellMethod = (TextView) findViewById(R.id.sellticket_sellmethod);
		listDeliver = (TextView) findViewById(R.id.ticket_detail_deliver);
		listNote = (TextView) findViewById(R.id.ticket_detail_note);
	}

	private void openRulesPage(View v) {
		Intent it = new Intent(this, URLPager.class);
		it.putExtra("URL", PrefsHelper.getString2(this, "url1"));
		Log.d("MSG", "url" + PrefsHelper.getString2(this, "url1"));
		it.putExtra("title", "规则说明");
		startActivity(it);
	}

	private void openSingleDetail(View v) {
		Intent it = new Intent(this, BuyTicketSingleDetail.class);
		it.putExtra("title", title);
		it.putExtra("venueName", venue);
		it.putExtra("mevent_id", mEventId);
		it.putExtra("session_id", mSessionId);
		it.putExtra("lan", latitude);
		it.putExtra("lon", longitude);
		it.putExtra("startTime", startTime);
		it.putExtra("isSellerShop", true);
		startActivity(it);
	}

	/**
	 * Opens venue navigation with the event title as the venue name, the venue string as the
	 * address, and the stored coordinates.
	 */
	private void hideLoadProgress(View v) {
		Intent intent = new Intent(this, VenueNavigationActivity.class);
		intent.putExtra("venueName", title);
		intent.putExtra("address", venue);
		intent.putExtra("lan", latitude);
		intent.putExtra("lon", longitude);
		startActivity(intent);
	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure with a toast; "请选择" is the
	 * placeholder text that means the step was not chosen.
	 */
	public void onCommit(View v) {
		if (myNativePrice.getText().toString().equals("请选择")) {
			DialogUtils.showShortToast(this, "请选择原价");
			
		} else if (myquntityNumer.getText().toString().equals("请选择")) {
			DialogUtils.showShortToast(this, "请选择售票数量");
		} else if (mySellTicketPrice.getText().toString().isEmpty()) {
			DialogUtils.showShortToast(this, "请输入售价");
		} else if (Float.parseFloat(mySellTicketPrice.getText().toString()) <= DEFAULT_PRICE) {
			DialogUtils.showShortToast(this, "请输入合理的金额");
		} else if (sellMethod.getText().toString().equals("请选择")) {
			DialogUtils.showShortToast(this, "请选择出售方式");
		} else if (listDeliver.getText().toString().equals("请选择")||listDeliver.getText().toString().isEmpty()) {
			// A take-down time is required only once a delivery type exists and it is not express
			// ("1"), because choosing express hides that row and resets it.
			DialogUtils.showShortToast(this, "请选择配送方式");
		} else if (!TextUtils.isEmpty(deliverType) && !deliverType.equals("1")
				&& (saleTime.getText().toString().equals("请选择") || saleTime
						.getText().toString().isEmpty())) {
			DialogUtils.showShortToast(this, "请选择下架时间");
		} else if (!cb_tips.isChecked()) {
			DialogUtils.showShortToast(this, "请同意并勾选乐享协议");
		} else {
			// Copies the final texts into fields that preparePublish and launchPublishPage read
			// later.
			sellPrice = mySellTicketPrice.getText().toString();
			quntityString = myquntityNumer.getText().toString();
			sectionString = nativeProperty.getText().toString();

			rowString = btn_cloume_fuction.getText().toString();

			seat = btn_number_fuction.getText().toString();
			// The marker order matters. "(隔号)" and "(连号)" both contain "号", so they must be
			// expanded before the bare "号" is stripped below. Otherwise the markers would no
			// longer match. "座号随机" keeps its "号" for preparePublish.
			String seatStr;
			// Example: "3-7(隔号)" loses its marker to "3-7", and expandRange with step 2 turns it
			// into "3,5,7".
			if (seat.contains("(隔号)")) {
				seatStr = seat.replace("(隔号)", " ").trim();
				int type = 2;
				seat =  expandRange(seatStr,type);
			}

			// Example: "5-7(连号)" becomes "5-7" and then "5,6,7" with step 1.
			if (seat.contains("(连号)")) {
				seatStr = seat.replace("(连号)", " ").trim();
				int type = 1;
				seat =expandRange(seatStr,type);
			}

			// Example: "12号" becomes "12"; "座号随机" is left whole so preparePublish can recognise
			// it.
			if(seat.contains("号") && !seat.equals("座号随机")){
				seat = seat.replace("号", " ").trim();
			}

			preparePublish();
		}
	}

	/**
	 * Splits on "-", parses the first and last pieces as integers and walks from start to end in
	 * steps of type, joining with commas. Text without "-" returns "", as does a start above the
	 * end; non-numeric pieces throw NumberFormatException.
	 */
	private String expandRange(String seat, int type) {
		StringBuilder fullSeatStr = new StringBuilder();
		if (seat.contains("-")) {
			String[] startStr = seat.split("-");
			int startNum = Integer.parseInt(startStr[0]);
			int endNum = Integer.parseInt(startStr[startStr.length - 1]);
			for (int i = startNum; i <= endNum; i = i + type) {
				if(i == endNum){
					fullSeatStr.append(i);
					break;
				}
				fullSeatStr.append(i).append(",");
			}
		}
		return fullSeatStr.toString();
	}

	private String eventPriceId;
	private String startTime;
	/**
	 * Accepts four launch shapes, chosen by which extra is present: "Date" (an ItemInfo),
	 * "ItemCountDate", "DriectSell", or plain extras. Each shape uses its own key names. mEventId
	 * and mSessionId come from here, while eventId and sessionId are set later from the chosen
	 * price item.
	 */
	protected void readIntentData() {
		itemInfo = (ItemInfo) getIntent().getSerializableExtra("Date");
		if (itemInfo != null) {
			title = getIntent().getStringExtra("mytitle");
			venue = itemInfo.venue_name;
			mEventId = itemInfo.event_id;
			mSessionId = itemInfo.session_id;
			startTime = itemInfo.getStart_time();
			latitude = itemInfo.getLatitude();
			longitude = itemInfo.getLongitude();
			// Only the ItemInfo shape carries createdat as a string; Long.parseLong throws if that
			// extra is absent.
			createdAt = Long.parseLong(getIntent().getStringExtra("createdat"));

		} else if (getIntent().getSerializableExtra("ItemCountDate") != null) {
			mySession = (SessionCountModel.MySessions) getIntent().getSerializableExtra(
					"ItemCountDate");
			title = getIntent().getStringExtra("title");
			venue = getIntent().getStringExtra("venueName");
			mEventId = mySession.event_id;
			startTime = mySession.getStart_time();
			latitude = getIntent().getStringExtra("lan");
			longitude = getIntent().getStringExtra("lon");
			mSessionId = getIntent().getStringExtra("session_id");
			Log.d("MSG", "多");
			createdAt = mySession.created_at;
		} else if (getIntent().getSerializableExtra("DriectSell") != null) {
			buyerShopFlag = getIntent().getStringExtra("isBuyerShop");
			title = getIntent().getStringExtra("title");
			venue =  getIntent().getStringExtra("venue");
			startTime = getIntent().getStringExtra("startTime");
			mEventId = getIntent().getStringExtra("event_id");
			// The only place buyerSellFlag is read from the intent; other shapes keep its ""
			// default.
			buyerSellFlag = getIntent().getStringExtra("isBuyerSell");
			latitude = getIntent().getStringExtra("lan");
			longitude = getIntent().getStringExtra("lon");

			mSessionId = getIntent().getStringExtra("session_id");

			Log.i("MSG","DriectSell"+startTime);

			directSession = (SessionSingleModel) getIntent()
					.getSerializableExtra("DriectSell");
			Log.d("MSG", "jumpsell");
		} else {
			title = getIntent().getStringExtra("title");
			venue = getIntent().getStringExtra("venue");
			mEventId = getIntent().getStringExtra("meventid");
			mSessionId = getIntent().getStringExtra("msessionid");
			latitude = getIntent().getStringExtra("lan");
			longitude = getIntent().getStringExtra("lon");
			startTime = getIntent().getStringExtra("time");
			Log.d("MSG", "other");
		}

	}

	private TextView sellMethod;
	private ItemInfo itemInfo;
	private TextView listDeliver;
	private TextView listNote;

	/**
	 * 连号规则选择器
	 * 
	 * @param view
	 */
	public void choiceNote(View view) {
		// Restores the two checkboxes from the "first" and "second" preferences, stored as the
		// strings "true" and "false".
		String[] stringItems = new String[]{"连座", "现票"};
		boolean[] mchoice = new boolean[]{false, false};
		String first = PrefsHelper.getString2(this, "first");
		String second = PrefsHelper.getString2(this,"second");
		if (first != null && first.equals("true")) {
			mchoice[0] = true;
		}

		if (second != null && second.equals("true")) {
			mchoice[1] = true;
		}
		int deliverSelected = PrefsHelper.getInt2(this, "DeliverMethod");
		
		TextView tv = new TextView(this);
		tv.setText("提示: 请确保信息真实，如买家投诉将取消订单并赔付");
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources()
				.getColor(R.color.themecolor));
		tv.setTextSize(16);
		tv.setPadding(3, 3, 3, 3);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setCustomTitle(tv);

		// The dialog updates mchoice in place as boxes are ticked, which is what saveDeliverChoice
		// later reads.
		builder.setMultiChoiceItems(stringItems, mchoice,
				(dialog, which, sure) -> onDeliverChoiceChanged(dialog, which, sure));
		
		builder.setPositiveButton("确定", (dialog, which) -> saveDeliverChoice(mchoice, stringItems, dialog, which));
		
		builder.show();
	}

	private static void onDeliverChoiceChanged(DialogInterface dialog, int which, boolean isChecked) {
	}
	
	/**
	 * Joins the labels of ticked boxes with commas (both ticked gives "连座,现票", none gives "") and
	 * writes each box's state back to its preference.
	 */
	private void saveDeliverChoice(boolean[] mchoice, String[] stringItems, DialogInterface dialog, int which) {
		deliverText = "";
		Log.d("MSG", "line" + mchoice[0] + "new" + mchoice[1]);
		for (int i = 0; i < mchoice.length; i++) {
			if (mchoice[i]) {
				if (deliverText.isEmpty()) {
					deliverText = stringItems[i];
				} else {
					deliverText = String.format("%s,%s", deliverText,
							stringItems[i]);
				}
				if (i == 0) {
					PrefsHelper.putString2(this, "first", "true");
				} else {
					PrefsHelper.putString2(this,"second", "true");
				}
			} else {
				if (i == 0) {
					PrefsHelper.putString2(this, "first",
							"false");
				} else {
					PrefsHelper.putString2(this,
							"second", "false");
				}

			}

		}
		listNote.setText(deliverText);
	}

	/**
	 * From 70 hours before the event day's midnight onward only self pickup is offered; before
	 * that, express, pickup or both. Only w1 is used.
	 */
	public void fillDeliverOptions(int selectPos, WheelPickerBase w0,WheelPickerBase w1) {
		String deliverange[] = new  String[3];
		if(!isBeforeSaleStart(startTime)){
			deliverange = new String[]{"自取(售卖至活动开始后一小时)"};
		}else{
			deliverange = new String[] {
					"快递配送(售卖至活动前三天)",
					"自取(售卖至活动开始后一小时)",
					"都支持" };
		}
		w1.updateItems(Arrays.asList(deliverange));
	}
	/**
	 * 选择配送方式
	 * 
	 * @param view
	 */
	public void choiceDeliverMethod(View view) {
		showSelectSheet(3);
	}

	/**
	 * 选择出售方式
	 * 
	 * @param view
	 */
	public void choiceSellMethod(View view) {
		showSelectSheet(2);
	}

	/**
	 * 选择出售数量
	 * 
	 * @param view
	 */
	public void choiceSellQuntity(View view) {
		showSelectSheet(1);
	}

	/**
	 * 原价选择
	 * 
	 * @param view
	 */
	public void choiceNativePrice(View view) {
		showSelectSheet(0);
	}

	/**
	 * 获取项目出售详情(自售)
	 */
	protected void loadSessionItem() {
		String timestamp = SignUtil.currentTimestamp();
		String[] signStrings = new String[] { "event_id", mEventId,
				"session_id", mSessionId, "timestamp", timestamp };
		RequestParams signparams = new RequestParams(signStrings);
		String[] params = new String[] { "user_id",
				PrefsHelper.getString2(this, "User_Id"), "event_id",
				mEventId, "session_id", mSessionId, "city_id",
				PrefsHelper.getString2(this, "cityId"), "is_seller", "",
				"ready", "", "exact_section", "", "premium", "", "quantity",
				"", "offer_min", "", "offer_max", "", "event_price_id", "" };
		signparams.addParams(params);

		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, signparams.getParams(), apiInfo.getGETITEMSingle(), this::onSessionItemLoaded, SellTicketOnCommit:: onItemError, this);
	}

	private void onSessionItemLoaded(com.lidroid.xutils.http.ResponseInfo response) {
		Log.i("MSG", "getItemSeveralData" + response.result);
		applySessionJson((String) response.result);
	}

	private static void onItemError(String err) {
	}

	/**
	 * Parses the session reply, rebuilds the price labels and opens the sheet on the price wheel.
	 */
	protected void applySessionJson(String string) {
		Gson gson = new Gson();
		sessionDetail = gson.fromJson(string, SessionSingleModel.class);
		priceItems = sessionDetail.getPrice_list();
		if (priceItems != null) {
			nativePriceNames = buildPriceNames(priceItems);
		}
		showSelectSheet(0);
		Log.d("MSG", "myNativePriceList" + (nativePriceNames != null ? nativePriceNames.size() : 0));
	}

	/**
	 * Resets the shared preferences this screen and choiceNote read, so the next open starts with
	 * no picks.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PrefsHelper.putInt2(this, "NPriceID", 0);
		PrefsHelper.putInt2(this, "Sellquntity", 0);
		PrefsHelper.putInt2(this, "SellMethod", 0);
		PrefsHelper.putInt2(this, "DeliverMethod", 0);
		PrefsHelper.putString2(this,"first", "false");
		PrefsHelper.putString2(this,
				"second", "false");
		PrefsHelper.putBoolean2(this, "post", false);
		PrefsHelper.putBoolean2(this, "self_pick", false);
		PrefsHelper.putBoolean2(this, "electronic", false);
	}

	/**
	 * Gives one label per price item, using the name or the price when the name is empty, so
	 * positions match priceItems one to one.
	 */
	protected ArrayList<String> buildPriceNames(ArrayList<SessionItem> prices) {

		ArrayList<String> tempNames = new ArrayList<String>();
		for (SessionItem mylist : prices) {
			Log.d("MSG", "mylist" + mylist.getName() + "mylistprice"
					+ mylist.getPrice());
			String name = mylist.getName();
			if (!name.isEmpty()) {
				tempNames.add(name);
			} else {
				String price = mylist.getPrice();
				tempNames.add(price);
			}
		}

		return tempNames;
	}

	/**
	 * Takes the event's calendar day, goes to its midnight and subtracts 252000 s (70 h). Midnight
	 * minus 72 h plus 2 h means the cutoff is 02:00 three days before the event date. Returns true
	 * while the current epoch second is earlier than that.
	 */
	public boolean isBeforeSaleStart(String startTime){

		String start_time = CommonHelper.formatTimestamp(startTime,"yyyy-MM-dd HH:mm:ss");
		String shortTime = start_time.split(" ")[0];
		String newStartTime = shortTime+" 00:00:00";
		long timeStamp = Long.parseLong(CommonHelper.dateStringToTimestamp(newStartTime,
				"yyyy-MM-dd HH:mm:ss"));

		Long myTimeStamp =timeStamp- 252000L; // 活动当天零点前70小时（秒）

		long currentTime = Long.parseLong(currentTimeSeconds());
		if (currentTime < myTimeStamp) {
			return true;
		} else {

			return false;
		}
	}

	public static String currentTimeSeconds() {
		String currentTimeSeconds = Long.valueOf(System.currentTimeMillis()/1000).toString();
		return currentTimeSeconds;
	}

	/**
	 * startTime is in epoch seconds, so it is multiplied by 1000 for Date; formatting uses the
	 * default locale and time zone.
	 */
	private String formatStartTime(String timeStamp) {

		long myTimeStamp = Long.parseLong(timeStamp);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
		String startTime = simpleDateFormat.format(new Date(myTimeStamp * 1000));
		return startTime;
	}

	public String formatDateTime(String time) {
		long myTimeStamp = Long.parseLong(time);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String startTime = simpleDateFormat.format(new Date(myTimeStamp * 1000));
		return startTime;
	}

	/**
	 * Does nothing until deposit is set. A deposit of 0 or 1 opens PublishTicket and picks
	 * Verified from userVerified; any other value opens PhotoToken as birde. This screen then
	 * finishes.
	 */
	public void launchPublishPage(){
		Log.d("MSG", "depositString" + deposit + userVerified);
		if(deposit != null){
			Intent intent;
			if((Integer.parseInt(deposit) == 0)||(Integer.parseInt(deposit) == 1) ){
				intent = new Intent(this,PublishTicket.class);
				// A user_verified other than "0" or "1" leaves Verified at whatever it held
				// before.
				if (userVerified != null) {
					if (userVerified.equals("0")) {
						Verified = VERIFIED_COMMON;
					} else if (userVerified.equals("1"))
						Verified = VERIFIED_VIP;
				}

			}else{

				Verified = VERIFIED_BIRDE;
				intent  = new Intent(this,PhotoToken.class);
			}
			intent.putExtra("verified", Verified);
			intent.putExtra("sellPriceString", sellPrice);
			intent.putExtra("quntityString", quntityString);
			intent.putExtra("eventID", eventId);
			intent.putExtra("event_pirce_id", eventPriceId);
			intent.putExtra("sessionID", sessionId);
			intent.putExtra("deliver", deliverType);
			intent.putExtra("ticketId", ticketId);
			intent.putExtra("user_account", user_account);
			intent.putExtra(PUBLISH_SETTLE, settle);
			intent.putExtra("isPub", "no");
			intent.putExtra("title", title);
			intent.putExtra("venueName", venue);
			intent.putExtra("mevent_id", mEventId);
			intent.putExtra("session_id", mSessionId);
			intent.putExtra("lan", latitude);
			intent.putExtra("lon", longitude);
			intent.putExtra("startTime", startTime);
			intent.putExtra("deposit_amount", depositAmount);
			intent.putExtra("isSellerShop", true);
			startActivity(intent);
			finish();
		}

	}
	private LoadingDialog loadingDialog;
	/**
	 * Shows a loader, trims the quantity, resolves the zone into a section id and then sends the
	 * publish request.
	 */
	public void preparePublish() {
		loadingDialog = new LoadingDialog(SellTicketOnCommit.this,
				"正在加载...");
		loadingDialog.show();

		Log.d("MSG", "leavel" + leaveSingle +"splite"+splitString);
		Log.d("MSG", "qstring" + quntityString);

		// Drops the trailing "张" added by applyQuantitySelection, for example "3张" becomes "3"; an
		// empty value only toasts and the request still goes out.
		if (!quntityString.isEmpty())
			quntityString = quntityString.substring(0,
					quntityString.length() - 1);

		else
			DialogUtils.showShortToast(this, "请选择张数");

		String zoneText = btn_zone_fuction.getText().toString();
		// The zone wheel's selected index tells the "自定义" entry apart from a section that happens
		// to share its text.
		int lastPosition = frament.getItems().get(5).getSelectedIndex();
		String section_id = "";
		if (!TextUtils.isEmpty(zoneText)) {

			if (sections != null) {
				if (sections.size() > 0) {

					int listSize = sections.size();
					// "随机" never looks up an id, and neither does the trailing "自定义" entry
					// (index sections.size() + 1 of the zone wheel). In the latter case the button
					// text stands as the section.
					if (!zoneText.equals("随机")) {
						if (lastPosition !=  listSize + 1) {
							// Matches by exact name and stops at the first hit, so duplicate
							// section names always resolve to the earliest id.
							for (int i = 0; i < listSize; i++) {
								if (sections.get(i).getName().equals(zoneText)) {
									section_id = sections.get(i).getId();
									sectionString = zoneText;
									break;
								}
							}
						} else{
							sectionString = btn_zone_fuction.getText().toString();
						}
					}
				}
			}

			// A section id is found only for a listed zone name, which goes out as the section.
			// Without one, row and seat are cleared, so a free-text or random zone goes out with
			// zone text only. "座号随机" is sent as an empty seat.
			if (!TextUtils.isEmpty(section_id)) {
				if(seat.equals("座号随机")){
					seat = "";
				}
			} else {
				seat = "";
				rowString = "";
			}

		}

		publishTicket2Server(section_id);

	}

	/**
	 * Maps the take-down label to expireMode, formats the price, signs six fields and posts every
	 * listing field, including the note from rulesHolder.
	 */
	private void publishTicket2Server(String section_id) {
		String timestamp;

		String downSellTime = saleTime.getText().toString().trim();// 下架时间

		if(!deliverType.equals("1") && !TextUtils.isEmpty(downSellTime)){
			// The cases must equal the downSaleList labels exactly; for example "开演前30分钟" gives
			// "1". Any other text leaves expireMode unchanged.
			switch (downSellTime) {
				case "开演后1小时(默认)":
					expireMode = "0";
					Log.d("MSG", "expire_mode" + expireMode + "getDownTime"+downSellTime);
					break;
				case "开演前30分钟":
					expireMode = "1";
					break;
				case "开演前1小时":
					expireMode = "2";
					break;
				default:
					break;
			}
		}

		Log.d("MSG", "sectionString" + sectionString + "rowString" + rowString
				+ "seat" + seat);
		// "120.50" becomes "120.5" and "99.999" rounds to "100" under the "#.##" pattern.
		sellPrice = formatPrice(Double.valueOf(Double.parseDouble(sellPrice)));
		timestamp = SignUtil.currentTimestamp();
		String[] signStrings = new String[] { "event_id", eventId,
				"session_id", sessionId, "event_price_id", eventPriceId,
				"quantity", quntityString, "price", sellPrice, "timestamp",
				timestamp };
		RequestParams inValueSimature = new RequestParams(signStrings);
		String[] params = new String[] {
				"user_id",
				PrefsHelper.getString2(this, "User_Id"),
				"token",
				PrefsHelper.getToken(this),
				"event_id",
				eventId,
				"session_id",
				sessionId,
				"event_price_id",
				eventPriceId,
				"price",
				sellPrice,
				"delivery",
				deliverType,
				"section",
				sectionString,
				"row",
				rowString,
				"note",
				rulesHolder.selectedNames(),
				"quantity",
				quntityString,
				"leave_single",
				"" + leaveSingle,
				"splits",
				splitString,
				"pickup_address",
				pickupAddress,
				"seat",
				seat,
				"section_id",
				section_id,
				"expire_mode",
				expireMode //卖票下架时间 0 默认 1 开演前30分钟 2 开演前1小时
		};
		inValueSimature.addParams(params);

		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, inValueSimature.getParams(), apiInfo.getPUBLISHTICKET(), this::onPublishResponse, this::onPublishError, this);
	}

	/**
	 * Dismisses the loader first. A positive error code gets its own toast or dialog and stops the
	 * flow; otherwise the body is parsed into the publish model. Any exception is caught and
	 * nothing further happens.
	 */
	private  void onPublishResponse(com.lidroid.xutils.http.ResponseInfo response) {
		Log.i("MSG", "publishTicket2Server" + response.result);
		loadingDialog.dismiss();

		String string = (String) response.result;


		if (string != null) {
			JSONObject json;
			try {
				json = new JSONObject(string);

			int errCode = AccountService.getErrorCode(string);
			if (errCode > 0) {
				if (errCode == 3011) {
					DialogUtils.showLongToast(this,
							"目前还有未完成发布的项目，暂时不能发布新项目");
				} else {
					if (errCode == 2014) {
						DialogUtils.showLongToast(this, "该场次已过期，不能卖票");
					} else if (errCode == 2010) {
						DialogUtils.showLongToast(this, "余额为负，请充值后发布票");
					} else if (errCode == 2011) {
						DialogUtils.showLongToast(this, "余额不足，请充值后发布票");
					} else if (errCode == 2012) {
						DialogUtils.showLongToast(this, "间隔太短，请稍后发布票");
					} else if (errCode == 2009) {
						// This code gets a single-button dialog instead of a toast.
						showDepositDialog("当前状态不可售票,如有疑问,请联系平台客服处理。",true);

					} else if (errCode == 2021){
						DialogUtils.showLongToast(this, "用户未认证！");
					}
					else if(errCode == 2001){
						DialogUtils.showLongToast(this, "参数错误");
					}else if(errCode == 2022){
						showAlertDialog( "提示", "   您的卖票取消率已大于15%，目前只能发布现票!",true);
					}
					else {
						// A code not listed above shows the server's own "error" text.
						DialogUtils.showLongToast(this, "错误"+ json.optString("error"));
					}
				}
				return;
			}

			parsePublishModel(string.trim());
			
			}catch (Exception e){}
		}
		
	}
	private void onPublishError(String err) {
		loadingDialog.dismiss();
	}	
	public String formatPrice(Double orgPrice) {
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		return decimalFormat.format(orgPrice);
		
	}

	private String userVerified;
	private String deposit;
	private String depositAmount;
	private PublishTicketModel publishModel;
	
	private String user_account;
	private String ticketId;
	private String settle;
	/**
	 * Stores the deposit, account, ticket id, deposit amount and settle values, then chains to
	 * fetchTicketDelivery, whose reply opens the next page.
	 */
	protected void parsePublishModel(String string) {
		Gson publishvalue = new Gson();
		publishModel = publishvalue.fromJson(string,
				PublishTicketModel.class);
		PublishTicketModel ticketModel = publishModel;

		if (ticketModel != null) {
			deposit = ticketModel.getDeposit();
			user_account = publishModel.getUser_account();
			ticketId = publishModel.getTicket_id();
			depositAmount = publishModel.getDeposit_amount();
			settle = publishModel.getSettle();
			fetchTicketDelivery();
		}
		
	}
	private void showSaleNotice(){
        CenterButtonDialog.Builder builder = new CenterButtonDialog.Builder(this);
		builder.setTitle("卖票须知").setMessage("1.为保证买家利益，卖票需缴纳相应的保证金，用于违规时的赔偿\n\n2.保证金在删除门票或订单完成后自动退至乐享钱包\n\n3.快递配送订单，卖家需要在项目开票后3天内发货")
		.setCenterButton("知道了",(dialog, whichButton) -> onSaleNoticeConfirmed(dialog, whichButton)).create().show();

	}

	private void onSaleNoticeConfirmed(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		fillTicketInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * With ignore true only an acknowledge button shows; otherwise the user can wait or go to
	 * DepositPage.
	 */
	public void showDepositDialog(String message, boolean ignore) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
	    builder.setMessage(message);
	    if (!ignore) {
            builder.setPositiveButton("过一会", (dialog, which) -> dismissLaterDialog(dialog, which));
            builder.setNegativeButton("去充值", (dialog, which) -> openDepositPage(dialog, which));
	    } else
            builder.setNeutralButton("知道了", (dialog, which) -> dismissKnownDialog(dialog, which));
		builder.create().show();
	}

	private static void dismissLaterDialog(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

	private void openDepositPage(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		startActivity(new Intent(this, DepositPage.class));
	}

	private static void dismissKnownDialog(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}


	private String Verified;// 提交认证到下个界面区分认证类型


	/**
	 * Signs ticket_id and the timestamp; the reply's user_verified value is what launchPublishPage
	 * needs to pick Verified.
	 */
	public void fetchTicketDelivery() {

		String timestamp = SignUtil.currentTimestamp();
		String[] signStrings = new String[] { "ticket_id", ticketId,
				"timestamp", timestamp };
		RequestParams signParams = new RequestParams(signStrings);
		String[] params = new String[] { "user_id",
				PrefsHelper.getString2(this, "User_Id"), "token",
				PrefsHelper.getToken(this), "ticket_id", ticketId };
		signParams.addParams(params);

		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, signParams.getParams(), apiInfo.getGETTICKETDELIVER(), this::onTicketDeliverLoaded, SellTicketOnCommit:: onDeliverError, this);
	}

	private void onTicketDeliverLoaded(com.lidroid.xutils.http.ResponseInfo response) {
		Log.i("MSG", "user_verfied" + response.result);
		
		Log.d("MSG", "self_pick" + response);

		String string = (String) response.result;
		JSONObject json;
		try {
			json = new JSONObject(string);
			userVerified = json.optString("user_verified");
			launchPublishPage();
			
		} catch (Exception e) {
			
		}
	
	}
	

	private static void onDeliverError(String err) {
	}
	

	private String deliverText;
	private String deliverType;

	private RelativeLayout pick_relay;
	private ClearEditText pickInfoEdit;
	private String buyerShopFlag;
	private String buyerSellFlag = "";
	private SessionCountModel.MySessions mySession;
	private String mEventId;
	private String mSessionId;
	private String title;
	private String venue;
	private GridView deliverGrid;
	/**
	 * The grid cells toggle these flags; selectedNames turns them into the "note" parameter of the
	 * publish request.
	 */
	SaleOptionState rulesHolder = new SaleOptionState();
	class SaleOptionState{
        boolean seatTogether = false;
        boolean inHandTicket = false;
        boolean invoiceAvailable = false;
        boolean hiddenSale = false;
        public String[] optionLabels = { "连座", "现票", "可开发票", "不公开售", };
        Boolean[] optionFlags = new Boolean[] {false, false, false, false};
        /**
         * Copies the four booleans into optionFlags and joins the labels of the set ones in order.
         * Example: seatTogether and invoiceAvailable give "连座,可开发票"; no flags give "".
         */
        String selectedNames() {
            StringBuilder builder = new StringBuilder();
            optionFlags[0] = seatTogether;
            optionFlags[1] = inHandTicket;
            optionFlags[2] = invoiceAvailable;
            optionFlags[3] = hiddenSale;
            for (int index = 0; index < optionFlags.length; index++) {
                if (optionFlags[index]) {
                    if (0 == builder.length()) {
                        builder = new StringBuilder(optionLabels[index]);
                    } else {
						builder.append(",");
                        builder.append(optionLabels[index]);
                    }
                }
            }
            return builder.toString();
        }
    }

    /**
     * The grid adds cell 0 here when it first builds it, and secondChoice holds cell 1; the
     * quantity and delivery logic toggle these cells directly.
     */
    private ArrayList<DeliverToggleView> choiceItems = new ArrayList<>();
    private DeliverToggleView secondChoice;
	/**
	 * A result of 2 carries three booleans. All three, or post with self, give "0"; post and
	 * electronic give "1,3"; self and electronic give "2,3"; a single one gives "1", "2" or "3".
	 * With none, only the label resets and deliverType keeps its old value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (2 == resultCode) {

			commitButton.setDeliverChosen();
			boolean post = data.getBooleanExtra("post", false);

			boolean self = data.getBooleanExtra("selfPick", false);
			boolean ELC = data.getBooleanExtra("ELC", false);

			String selfpick = data.getStringExtra("selfpick_address");// 自取地址
			Log.d("MSG", "selfpickString"+ selfpick);
			// An empty pickup address falls back to the venue name.
			if(selfpick.isEmpty()){
				pickupAddress =venue;
			}else {
				pickupAddress = selfpick;
			}

			String text = "";
			if (post && self && ELC) {
				deliverType = "0";
				text = "都支持";
		
			} else if (post && self) {// 快递配送和自取
				deliverType = "0";
				text = "快递，自取";
			} else if (post && ELC) {
				deliverType = "1,3";
				text = "快递，电子票";
			} else if (self && ELC) {
				deliverType = "2,3";
				text = "自取，电子票";
			} else if (post) {
				deliverType = "1";
				text = "快递到付";

			} else if (self) {
				deliverType = "2";
				text = "自取";
			 
			} else if (ELC) {
				deliverType = "3";
				text = "电子票";
			} else {
				text = "请选择";
			}

			listDeliver.setText(text);

			// 选择自取选择，现票需要清空
			if (deliverType.equals("2") && rulesHolder.inHandTicket) {
				secondChoice.toggle();
				rulesHolder.inHandTicket =!rulesHolder.inHandTicket;
			}

		} else {
			commitButton.clearDeliverChosen();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * 提示对话框
     */
	CustomDialog mAlertDialog = null;

	/**
	 * With voide true only an acknowledge button shows. Otherwise "确定" keeps the in-hand choice
	 * and "取消" reverts it through cancelSecondSelection.
	 */
	private void showAlertDialog(String title, String message, boolean voide) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
	    builder.setMessage(message);
	    builder.setTitle(title);
	    if (!voide) {
            builder.setNegativeButton("确定", (dialog, which) -> dismissAndLog(dialog,which));
            builder.setPositiveButton("取消", (dialog, which) -> cancelSecondSelection(dialog, which));
	    } else
            builder.setNeutralButton("知道了", (dialog, which) -> dismissAcknowledged(dialog, which));
        mAlertDialog = builder.create();
		builder.hideHook();
		mAlertDialog.show();
	}

	private void dismissAndLog(DialogInterface dialog, int whichButton) {
		Log.d("MSG", "boolean" + rulesHolder.inHandTicket);
		dialog.dismiss();
	}

	/**
	 * Reverts both the cell and the flag, so the grid and the note parameter stay in step.
	 */
	private void cancelSecondSelection(DialogInterface dialog, int whichButton) {
		secondChoice.toggle();
		rulesHolder.inHandTicket = !rulesHolder.inHandTicket;
		Log.d("MSG", "boolean" + rulesHolder.inHandTicket);
		dialog.dismiss();
	}

	private static void dismissAcknowledged(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

	private PopupWindow tipPopup;
	/**
	 * 显示提示信息
	 *
	 * @param v
	 */
	private void showTipPopup(View v, String message) {
		View inflate = View.inflate(this, R.layout.addbtn_popup, null);
		TextView tv = (TextView) inflate.findViewById(R.id.tv_popcontent);
		tv.setText(message);
		tipPopup = new PopupWindow(inflate, CommonHelper.dpToPx(this, 120),
				CommonHelper.dpToPx(this, 50));

		if (!tipPopup.isShowing()) {
			tipPopup.setOutsideTouchable(true);
			tipPopup.setBackgroundDrawable(new BitmapDrawable());
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int xPos = location[0] + v.getWidth() / 3;
			int height = v.getHeight();
			int width = v.getWidth();
			int yPos = location[1] - (height + 15);

			// Showing a window for a finishing or destroyed activity would fail, so the popup is
			// skipped then.
			if (this.isDestroyed() || this.isFinishing()) {
				return ;
			}
			if (tipPopup != null) {
				tipPopup.showAtLocation(v, Gravity.NO_GRAVITY, xPos,
						yPos);
			}
			v.postDelayed(() -> hideTipPopup(), 2500);
		}

	}

	private void hideTipPopup() {
		if (tipPopup != null) {
			tipPopup.dismiss();
		}
	}


	private RelativeLayout rl_root;
	
	/**
	 * 检查出价
	 * 
	 * @param mSessionId
	 * @param mEventId
	 * @param mEventPriceId
	 * @param price
	 */
	public void checkGrabPrice(String mSessionId, String mEventId,
			String mEventPriceId, String price) {
		String timestamp = SignUtil.currentTimestamp();
		String[] signStrings = new String[] { "session_id", mSessionId,
				"event_id", mEventId, "quantity", "1", "event_price_id",
				mEventPriceId, "offer", price, "timestamp", timestamp };

		RequestParams signparams = new RequestParams(signStrings);
		String[] params = new String[] { "user_id",
				PrefsHelper.getString2(this, "User_Id"), "token",
				PrefsHelper.getToken(this), "session_id", mSessionId,
				"event_id", mEventId, "quantity", "1", "event_price_id",
				mEventPriceId, "offer", price };
		signparams.addParams(params);

		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, signparams.getParams(), apiInfo.getGRABCHECKPRICE(), SellTicketOnCommit:: onCheckPriceResponse, SellTicketOnCommit:: onGrabError, this);
	}

	private static void onCheckPriceResponse(com.lidroid.xutils.http.ResponseInfo response) {
		String result = (String) response.result;
		Log.d("MSG", "checkprice" + result);
		JSONObject json;
		try {
            json = new JSONObject(result);
			int ticketAvailable = json.has("ticket_available") ? json.getInt("ticket_available") : 0;
			int priceHighLow =  json.has("price_too_low") ? json.getInt("price_too_low") : 0;
			if (1 == priceHighLow) {
				return;
			}
			if (ticketAvailable == 1) {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void onGrabError(String err) {
	}

	private String sellPrice;
	private TextView nativeProperty2 ;
	String sectionString ;
	private String seat;
	
	private String quntityString = "";
	private String rowString;
    private String pickupAddress = "";

	/**
	 * Uses a fifth of the display height as the jump that counts as the keyboard opening or
	 * closing; on a 1920 px display that is 384 px.
	 */
	private void setupKeyboardListener() {

		int measuredHeight = getWindowManager().getDefaultDisplay().getHeight();
		int keyHeight = measuredHeight / 5;
		rl_root.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(keyHeight, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
	}

    private void onLayoutChanged(int keyHeight, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int subHeight = bottom - oldBottom;
        Log.d("MSG",
                "oldBottom - bottom" + subHeight + "keyheight" + keyHeight + "bottom" + bottom + "oldBottom" + oldBottom + "top" + top + "oldTOp" + oldTop);

        // 如果底部高度减小了，说明键盘弹出
        boolean up = false;
        // A bottom that shrinks by more than the threshold counts as the keyboard showing, and one
        // that grows by more counts as it hiding; layouts with a zero bottom are ignored.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
            up = true;

        }
        // 底部高度增大，说明键盘收起
        boolean down = false;
        if (oldBottom != 0 && bottom != 0 && subHeight > keyHeight) {
            down = true;
        }

        // 键盘收起时检查售价
        if (!up && down && mySellTicketPrice.isFocused()) {
            String finalPrice = mySellTicketPrice.getText().toString();
            Log.d("MSG", "sellPrice" + finalPrice);
            if (!TextUtils.isEmpty(finalPrice) && !TextUtils.isEmpty(eventPriceId)) {
                checkGrabPrice(grabSessionId, eventId, eventPriceId,
                        finalPrice);
            }

        }
    }

	private String expireMode = "";
	private  String grabSessionId = "";
	
	/**
	 * On ACTION_DOWN the keyboard may be hidden before normal dispatch; other events go to the
	 * window first and then to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (shouldHideKeyboard(view, ev)) {
				// 收起键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Both branches return true, so any press while an EditText holds focus hides the keyboard;
	 * any other focus returns false.
	 */
	public boolean shouldHideKeyboard(View view, MotionEvent event) {

		if (view instanceof EditText) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location和上下左右的值
			view.getLocationInWindow(leftTop);
			int top = leftTop[1];
			int bottom = top + view.getHeight();
			int left = leftTop[0];
			int right = left + view.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return true;
			} else {
				Log.d("MSG", "close board");
				return true;
			}
		}
		return false;
	}

	private BottomSheetFragment frament;

    private SectionListModel sectionData;

	private List<ListBean> sections;

	/**
	 * The first call builds the sheet data and fragment and shows it without choosing a wheel or
	 * title. Later calls pick the wheel and title, or for 7 show the tabs and refresh seats, and
	 * then restore that wheel's last position.
	 */
	public void showSelectSheet(int selectPos) {
		if(sheetValue == null){
			sheetValue = new ScrollViewValue();
			populateSheetValue(sheetValue);
		}

		if(frament == null){
			frament = BottomSheetFragment.newInstance(sheetValue);
			frament.setListener(SellTicketOnCommit.this);
		}else {
			if(selectPos == 7){
				frament.setTabsVisible(true);
				WheelPickerBase fourth = frament.getItems().get(7);
				String anInt = fourth.getSelectedItem();
				frament.updateSeats(anInt);
			}else {
				frament.setTabsVisible(false);
				switch (selectPos){
					case 0:
						frament.showTitle("选择原价");
						break;
					case 1:
						frament.showTitle("选择数量");
						break;
					case 2:
						frament.showTitle("选择出售方式");
						break;
					case 3:
						frament.showTitle("选择配送方式");
						break;
					case 4:
						frament.showTitle("选择下架时间");
						break;
					case 5:
						frament.showTitle("选择区域");
						break;
					case 6:
						frament.showTitle("选择排数");
						break;
					case 7:
						frament.showTitle(" ");
						break;
					default:
						break;
				}
			}

			frament.selectItem(selectPos,quantityCounts[selectPos]);
		}
		frament.show(getSupportFragmentManager(), "bottomSheet");

	}

    /**
     * Initializes the {@link ScrollViewValue} object for interactive sheet.
     */
    public void populateSheetValue(ScrollViewValue sheetValue) {

		sheetValue.setOrigePriceList(nativePriceNames);

		int maxValue = 30;
		sheetValue.setMaxQuntity(maxValue);

		List<String> sellMethodList =  Arrays.asList(new String[]{
				"双数出售",
				"可以分开卖",
				"必须一起卖",
				"不可留单张"});

		List<String> downSaleList =  Arrays.asList(new String[]{
				"开演后1小时(默认)",
				"开演前30分钟",
				"开演前1小时"});

		List<String> deliverList = Arrays.asList(new String[]{"快递到付(售卖至活动前三天)",
				" 自取(售卖至活动开始后一小时)",
				"都支持"});

		sheetValue.setSellMethodStrList(sellMethodList);
		sheetValue.setDeliverStrList(deliverList);
		sheetValue.setDownSaleStrList(downSaleList);
		sheetValue.setZoneStrList(Arrays.asList(new String[]{
				" ",
				" ",
				" ",
				" "}));

		sheetValue.setCloumeStrList(Arrays.asList(new String[]{
				"",
				"",
				"",
				"",
				"",
				"",
				""}));

		int max = 60;
		int min = 0;
		List<String> seatList= buildRange(max,min);
		seatList.add(0,"随机");
		sheetValue.setNumberStrList(seatList);
    }

    /**
     * Inclusive at both ends; buildRange(60, 0) gives 61 strings, and a min above the max gives an
     * empty list.
     */
    public List<String> buildRange(int max,int min){
		List<String> list = new ArrayList<>();
		for (int i = min;i<=max;i++){
			list.add(i+"");
		}
		return list;
	}

	/**
	 * Wheel position 0 means one ticket. One ticket forces "必须一起卖" with leaveSingle 1 and splits
	 * "0". More than one ticket ticks the seat-together cell. The label becomes "N张", the
	 * sell-method list is rebuilt and the seat wheel's text is cleared.
	 */
	private void applyQuantitySelection(int position, WheelPickerBase w0,
			WheelPickerBase w1, int index) {
		setSellCount(position + 1);
        if (1 == getSellCount()) {
            commitButton.setSellMethodChosen();
            sellMethod.setText("必须一起卖");
            w1.updateItems(Arrays.asList(new String[]{"必须一起卖"}));
            w1.selectItem(0);
        if (choiceItems.get(0) != null)
            choiceItems.get(0).reset();
            rulesHolder.seatTogether = false;
            leaveSingle = 1;
		    splitString = "0";
        } else if (getSellCount() > 1) {
			w1.selectItem(quantityCounts[index]);

			if (choiceItems.get(0) != null)
				choiceItems.get(0).selectChecked();
			rulesHolder.seatTogether = true;

			// 改变之前选中不可卖单的选项
			if(getSellCount()%2 != 0){
				if(splitString.equals("2")){
					splitString = "";
					sellMethod.setText("请选择");
					commitButton.clearSellMethodChosen();
				}
			}

			Log.d("MSG", "rbList" + rulesHolder.seatTogether);
		} else {
			commitButton.clearSellMethodChosen();
			sellMethod.setText("请选择");
		}
        myquntityNumer.setText(getSellCount() + "张");
        populateSellMethodOptions(w1);

	    WheelPickerBase fourth = frament.getItems().get(7);
	    fourth.setText("");
        commitButton.setQuantityChosen();
    }

	String splitString = " ";
	private int leaveSingle;
	/**
	 * Handles one pick on wheel 0 to 7; index is the next wheel, whose remembered position is
	 * restored on w1. Nothing but the position record happens while there are no price labels.
	 */
	@Override
	public void onSelected(int wheel, int position, WheelPickerBase w0, WheelPickerBase w1, boolean canSkip) {
		Log.d("MSG","selected and info"+ position);
		int index = wheel + 1;
		if (nativePriceNames != null && nativePriceNames.size() > 0) {
			if (wheel == 0) {
				myNativePrice.setText(nativePriceNames.get(position));
				// The ids come from priceItems at the same position; requestSectionList then
				// replaces the zone, row and seat lists for that price.
				eventId = priceItems.get(position).event_id;
				sessionId = priceItems.get(position).session_id;
				eventPriceId = priceItems.get(position).id;
				commitButton.setPriceChosen();
				frament.showTitle("选择数量");
				w1.selectItem(quantityCounts[index]);
				requestSectionList(eventId, eventPriceId);

			} else if (wheel == 1) {
				applyQuantitySelection(position, w0, w1, index);
				frament.showTitle("选择出售方式");
			} else if (wheel == 2) {
				applySellMethodChoice(position, w0);
				fillDeliverOptions(position,w0,w1);
				frament.showTitle("选择配送方式");
				w1.selectItem(quantityCounts[index]);
			} else if (wheel == 3) {
				commitButton.setDeliverChosen();
				// Inside the cutoff the delivery wheel held only the pickup entry, so pickup is
				// forced whatever the position.
				if(!isBeforeSaleStart(startTime)){
					deliverType = "2";
					listDeliver.setText("自取");
					setSaleTimeVisible(true);
				}else {
					if (position == 0) {// 快递
						deliverType = "1";
						listDeliver.setText("快递配送(售卖之活动前三天)");
						setSaleTimeVisible(false);
						// Express asks no take-down time, so this flag is set here; for other
						// deliveries it is set only when wheel 4 is picked.
						commitButton.setSaleTimeRequired(true);
					} else if (position == 1) {
						deliverType = "2";
						listDeliver.setText("自取");
						setSaleTimeVisible(true);
					} else if (position == 2) {// 都支持
						deliverType = "0";
						listDeliver.setText("都支持");
						setSaleTimeVisible(true);
					}
				}

				// 选择自取选择，现票需要清空
				if (deliverType.equals("2") && rulesHolder.inHandTicket) {
					secondChoice.toggle();
					rulesHolder.inHandTicket =!rulesHolder.inHandTicket;
				}

				// After express the flow goes to the zone: free text in a dialog when no section
				// list exists, otherwise the zone wheel.
				if(deliverType.equals("1")){
					if(rl_zone_entry.getVisibility() == View.GONE){
						showInputPositionDialog("请输入区域位置"," ", true);
						frament.dismiss();
						Log.d("MSG","value1");
					}else {
						frament.showTitle("选择区域");
						frament.markJump();
						Log.d("MSG","value2");
					}

				}else {
					frament.showTitle("选择下架时间");
					Log.d("MSG","value3");
				}

			} else if (wheel == 4){ //下架时间
				commitButton.setSaleTimeRequired(true);
				if(!canSkip){
					if(rl_zone_entry.getVisibility() == View.GONE){
						Log.d("MSG","4");
						frament.dismiss();
						showInputPositionDialog("请输入区域位置"," " ,true);

					}else {
						Log.d("MSG","5");
						frament.showTitle("选择区域");
					}
				}

				// The chosen label is written to the take-down button, where publishTicket2Server
				// later maps it to expireMode.
				String item = w0.getItems().get(position);
				if(!TextUtils.isEmpty(item)){
					saleTime.setText(item);
				}

			} else if (wheel == 5){
					// The last entry is "自定义" when a section list exists. Random, custom, or no
					// sections hide the row and seat entries; custom then asks for zone text and
					// random for a price. A listed zone reveals an empty row entry.
					int itemSize = w0.getItems().size()-1;
					boolean isLastItem = false;
					if (position == itemSize) {
					    isLastItem = true;
					}

					boolean hasSectionList = false;
				if (sections != null) {
						if (sections.size() > 0) {
						hasSectionList = true;
					}
				}

					btn_zone_fuction.setText((CharSequence) w0.getItems().get(position));
					frament.showTitle("选择排数");
					w1.selectItem(quantityCounts[index]);

				if (btn_zone_fuction.getText().toString().equals("随机") || isLastItem || !hasSectionList) {// 暂时没有区域列表
					// 处理隐藏逻辑
					if (rl_cloume_entry.getVisibility() == View.VISIBLE) {
						rl_cloume_entry.setVisibility(View.GONE);
					}
					if(rl_number_entry.getVisibility() == View.VISIBLE){
						rl_number_entry.setVisibility(View.GONE);
					}

					if (isLastItem) { // 自定义
						if (rl_cloume_entry.getVisibility() == View.GONE) {
							showInputPositionDialog("请输入区域位置", " ",true);
							frament.dismiss();
						}
					} else {// 随机
						if (rl_cloume_entry.getVisibility() == View.GONE) {
							if(canSkip == false){
								showInputPriceDialog("请输入售价"," ");
							}
							frament.dismiss();
						}
					}

				} else {// 从区域列表获取

					if (rl_cloume_entry.getVisibility() == View.GONE) {
						rl_cloume_entry.setVisibility(View.VISIBLE);
						btn_cloume_fuction.setText("");
					}
				}

			} else if (wheel == 6) {// 排数
				// Rows cannot be picked before a quantity, since the seat step depends on
				// sellCount.
				if (sellCount == 0) {
					frament.dismiss();
					DialogUtils.showShortToast(this,"请先选择售卖张数");
					return;
				}
				boolean hasSectionList = false;
				if (sections != null) {
					if (sections.size() > 0) {
						hasSectionList = true;
					}
				}
				btn_cloume_fuction.setText((CharSequence) w0.getItems().get(position));

				frament.showTitle("");
				// Passes the seat wheel's remembered item to the fragment's seat display before
				// the seat tab opens.
				frament.updateSeats(w1.getItems().get(quantityCounts[index]));
				w1.selectItem(quantityCounts[index]);

				if (!btn_zone_fuction.getText().toString().equals("随机")) {
					if (rl_cloume_entry.getVisibility() != View.GONE) {
						if (hasSectionList) {
							if (rl_number_entry.getVisibility() == View.GONE) {
								btn_number_fuction.setText("");
								rl_number_entry.setVisibility(View.VISIBLE);
							}
						}
					}
				}

			} else if (wheel == 7){

				// Takes the seat text composed in the fragment, which can carry "(连号)" or "(隔号)"
				// markers for onCommit to expand.
				String seatNumber = w0.getText();
				btn_number_fuction.setText(seatNumber);
				if(rl_number_entry.getVisibility() == View.VISIBLE){
					frament.dismiss();
					showInputPriceDialog("请输入售价", " ");
				}
			}

		}
        // Recorded for every wheel, even when the price list is missing.
        quantityCounts[wheel] = position;
	}

	/**
	 * Signs only the timestamp and event_id; event_price_id goes out unsigned. The reply reaches
	 * parseSectionList.
	 */
	private void requestSectionList(String eventId, String eventPriceId) {
		String timestamp;
		timestamp = SignUtil.currentTimestamp();
		String[] signStrings = new String[]{
				"timestamp",timestamp,
				"event_id", eventId};
		RequestParams signParams = new RequestParams(signStrings);
		String[] params = new String[]{
				"user_id",
				PrefsHelper.getString2(this, "User_Id"),
				"token",
				PrefsHelper.getToken(this),
				"event_id",
				eventId,
				"event_price_id",
				eventPriceId

		};

		signParams.addParams(params);

		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, signParams.getParams(), apiInfo.getSELLERSECTIONLIST(), this::onSectionListLoaded, SellTicketOnCommit:: onSectionError, this);
	}

	private void onSectionListLoaded(com.lidroid.xutils.http.ResponseInfo response) {

		String result = (String) response.result;
		if (!TextUtils.isEmpty(result)) {
			Log.d("MSG", "result" + result);
			parseSectionList(result);
		}
	}

	private static void onSectionError(String error) {
	}

	/**
	 * With sections, it shows the zone picker and hides free-text zone entry. Zones become "随机",
	 * the names, then "自定义"; rows run min_row to max_row, for example "1" and "3" give 1, 2, 3.
	 * Seats are "随机" plus min to max. Without sections, free-text zone entry is shown.
	 */
	private void parseSectionList(String result) {

		try {

			Gson gson = new Gson();
			sectionData = gson.fromJson(result, SectionListModel.class);
			sections = sectionData.getList();
			if (sections != null) {
				if (sections.size() > 0) {
					rl_zoneposition.setVisibility(View.GONE);
					rl_zone_entry.setVisibility(View.VISIBLE);

					rl_cloume_entry.setVisibility(View.GONE);
					rl_number_entry.setVisibility(View.GONE);

					List<String> zoneList =  new ArrayList<>();
					List<String> cloumeList =  new ArrayList<>();
					List<String> numberList =  new ArrayList<>();
					for (ListBean item : sections) {
						zoneList.add(item.getName());
					}

					int minRow = Integer.parseInt(sectionData.getMin_row());
					int maxRow = Integer.parseInt(sectionData
							.getMax_row());

					for (int i = minRow; i <= maxRow; i++) {
						cloumeList.add(i+"");
					}

					int min = Integer.parseInt(sectionData
							.getMin_seat_number());
					int max = Integer.parseInt(sectionData
							.getMax_seat_number());
					for (int i = min; i <= max; i++) {
						numberList.add(i + "");
					}

					btn_zone_fuction.setText("");
					btn_cloume_fuction.setText("");
					btn_number_fuction.setText("");
					zoneList.add(0,"随机");
					zoneList.add("自定义");
					numberList.add(0,"随机");
					frament.setListText(zoneList,cloumeList,numberList);

				} else {
					rl_zoneposition.setVisibility(View.VISIBLE);
					rl_zone_entry.setVisibility(View.GONE);

					rl_cloume_entry.setVisibility(View.GONE);
					rl_number_entry.setVisibility(View.GONE);

					btn_zone_fuction.setText("");
					btn_cloume_fuction.setText("");
					btn_number_fuction.setText("");

				}
			}

		} catch (Exception erra) {

		}
	}

	/**
	 * 处理卖法选择回调
	 * 
	 * @param position
	 *            选择所在位置
	 * @param w0
	 *            选择元素
	 */

	private void applySellMethodChoice(int position, WheelPickerBase w0) {
		// Blank items are dropped before the label lookup, so the label at position assumes no
		// blanks occur before it.
		List<String> itemList = new ArrayList<>();
		for (int i = 0; i < w0.getItems().size(); i++) {
			if (!TextUtils.isEmpty((CharSequence) w0.getItems().get(i))) {
				itemList.add(w0.getItems().get(i));
				Log.d("MSG", "msg"
								+ w0.getItems().get(i) + "selectPos" + position);
			}

		}

		if (w0.getItems() != null) {
            commitButton.setSellMethodChosen();
            int itemsCount = w0.getItems().size();
            // Sent values by list size. With 4 items: 0 gives leave 1 / splits "2"; 1 ("可以分开卖")
            // gives leave 1 / splits "1"; 2 gives leave 1 / splits "0"; 3 gives leave 0 / splits
            // "1". With 3 items: 0 gives leave 0 / splits "1"; 1 gives leave 1 / splits "1"; 2
            // gives leave 1 / splits "0".
            switch (itemsCount) {
			    case 1:
				    if (choiceItems.get(0) != null)
					    choiceItems.get(0).reset();
				    rulesHolder.seatTogether = false;
					leaveSingle = 1;
					splitString = "0";
				    break;
				case 3:
                    if (0 == position) {
                        leaveSingle = 0;
                        splitString = "1";
                    } else  if (1 == position) {
                        leaveSingle = 1;
                        splitString = "1";
                    } else if (2 == position) {
                        leaveSingle = 1;
                        splitString = "0";
                    }
				    break;
				case 4:
				    if (0 == position) {
                        leaveSingle = 1;
                        splitString = "2";
					} else if (1 == position) {
					    leaveSingle = 1;
					    splitString = "1";
					} else if (2 == position) {
                        leaveSingle = 1;
                        splitString = "0";
                    } else {
                        leaveSingle = 0;
						splitString = "1";
                    }
			}
			sellMethod.setText(itemList.get(position));
		}
	}
	
	/**
	 * One ticket or no quantity gives only "必须一起卖" and sets splits "0". An odd count gives three
	 * options starting with "不可留单张"; an even count adds "双数出售" in first place.
	 */
	private void populateSellMethodOptions(WheelPickerBase w1) {
        String[] stringArray;
        if (1 == getSellCount() || myquntityNumer.getText().toString().equals("请选择")) {
            sellMethod.setText("必须一起卖");
            commitButton.setSellMethodChosen();
			leaveSingle = 1;
			splitString = "0";
            stringArray = new String[] { "必须一起卖" }; // 张数为1的选择方式
        } else {
            if (getSellCount() % 2 != 0) {
                stringArray = new String[] { "不可留单张", "可以分开卖", "必须一起卖" };
            } else {// 偶数
                stringArray = new String[] { "双数出售", "可以分开卖", "必须一起卖", "不可留单张" };
            }
        }

        w1.updateItems(Arrays.asList(stringArray));
	}

	/**
	 * Signs the timestamp, event_id and session_id and asks whether this user may publish for the
	 * session.
	 */
	public void checkPublishPermission() {

		String timestamp;
		timestamp = SignUtil.currentTimestamp();
		String[] signStrings = new String[]{
				"timestamp",timestamp,
				"event_id", mEventId,
				"session_id", mSessionId, };
		RequestParams signParams = new RequestParams(signStrings);
		String[] params = new String[]{
		"user_id", PrefsHelper.getString2(this, "User_Id"),
		"token", PrefsHelper.getToken(this),"event_id", mEventId,
		"session_id", mSessionId, };
		signParams.addParams(params);

		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, signParams.getParams(), apiInfo.getCHECKPERMISSION(), this::onPermissionResponse, SellTicketOnCommit:: onPermissionError, this);
	}

	private void onPermissionResponse(com.lidroid.xutils.http.ResponseInfo response) {
		String checkResult = (String) response.result;
        Log.d("MSG", "result" + checkResult);

		JSONObject json;
		try {
            json = new JSONObject(checkResult);
            int result = json.optInt("result");
            int errCode = AccountService.getErrorCode(checkResult);
            // Only a result of 1 passes silently; otherwise each listed error code gets its own
            // toast or dialog, and any other code shows the server's "error" text.
            if (result != 1) {
                if (errCode == 3011) {
					showDepositDialog("您有待发布的门票，请先删除再发布新项目！",true);
                } else if (errCode == 2014) {
                    DialogUtils.showLongToast(this, "该场次已过期，不能卖票");
                }
                else if (errCode == 2010) {
                    showDepositDialog("    当前您的账号余额为负，处于欠款状态，请先充值将欠款补足后再发布！",false);
                }
                else if (errCode == 2011) {

					DialogUtils.showLongToast(this, "余额不足，请充值后发布票");
                }
                else if (errCode == 2012) {
                    DialogUtils.showLongToast(this, "间隔太短，请稍后发布票");
                }else if (errCode == 2021) {
                    showRealNameDialog("    为了提高卖家发布票品质量，即日起，高级卖家发布票品需实名认证，感谢您的理解与支持。",false);
                }else {
                    DialogUtils.showLongToast(this, json.optString("error"));
                }
            }

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The dismiss listener finishes the activity, and "暂不认证" finishes it directly; "马上认证" opens
	 * the real-name page in a browser with the user code and token in the query.
	 */
	public void showRealNameDialog(String message, boolean ignore) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
	    builder.setMessage(message);
		builder.setTitle("实名认证");
	    if (!ignore) {
            builder.setPositiveButton("暂不认证", (dialog, which) -> closeAndFinish(dialog, which));
            builder.setNegativeButton("马上认证", (dialog, which) -> openRealNameWeb(dialog, which));
	    } else
            builder.setNeutralButton("知道了", (dialog, which) -> dismissRealNameOk(dialog, which));
		CustomDialog dialog = builder.create();
		dialog.show();
		dialog.setOnDismissListener(d -> finishOnDismiss(d));
	}

	private void closeAndFinish(DialogInterface dialog, int whichButton) {
		finish();
	}

	private void openRealNameWeb(DialogInterface dialog, int whichButton) {

		String user_code = PrefsHelper.getString2(this, "user_code");
		String url = "https://m.tickets.example/user/realname/?u="
				+ user_code + "&t=" + PrefsHelper.getToken(this) + "&p=2";
		openUrl(url);
		Log.d("MSG", "open realname page");
	}

	private static void dismissRealNameOk(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

	private void finishOnDismiss(DialogInterface d) {
		finish();
	}

	private static void onPermissionError(String err) {
	}

	private void openUrl(String str) {
		Uri uri = Uri.parse(str);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	public int getSellCount() {
		return sellCount;
	}

	public void setSellCount(int sellCount) {
		this.sellCount = sellCount;
	}

	public void zonefunction(View v){
		showSelectSheet(5);
	}

	public void choiceNotSaleMethod(View v){
		showSelectSheet(4);
	}

	public void cloumefunction(View v){
		showSelectSheet(6);
	}

	/**
	 * Seats depend on the ticket count, so this waits until a quantity is picked.
	 */
	public void numberfunction(View v){
		if(sellCount == 0){
			DialogUtils.showShortToast(this, "请先选择售卖张数");
		}else {
			showSelectSheet(7);
		}
	}

	DeliverToastDialog.DeliverDialogBuilder inputDialog;
	CustomDialog positionDialog;

	/**
	 * Only the first call creates positionDialog; later calls reuse it and show it again if
	 * hidden. Typed text is tracked in positionInput.
	 */
	public void showInputPositionDialog(String title, String message,boolean isAutoSubmit){
		Log.d("MSG", "show alert");
		inputDialog = new DeliverToastDialog.DeliverDialogBuilder(this);
		inputDialog.setActivity(this);
		inputDialog.setTitle(title);
		inputDialog.setMessage(message);
		inputDialog.enableHintMode();
		inputDialog.setHint2("请输入区域位置");
		inputDialog.setNegativeButton("确定", (dialog, which) -> onPositionConfirmed(isAutoSubmit, dialog, which));
		inputDialog.setPositiveButton("取消", (dialog, which) -> dismissPositionDialog(dialog, which));

		/*
		 * 添加监听
		 */
		inputDialog.setCompanyWatcher(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				positionInput = s.toString().trim();
			}
		});
		if(positionDialog == null)
			positionDialog = inputDialog.create();

		if(!positionDialog.isShowing()){
			positionDialog.show();
		}
	}

	boolean superchenggong = false;
	String priceInput = "";
	String positionInput = "";

	/**
	 * Writes the typed zone to both the free-text zone view and the zone button; in auto mode it
	 * continues to the price dialog.
	 */
	private void onPositionConfirmed(boolean isAutoSubmit, DialogInterface dialog, int whichButton) {
		superchenggong = true;
		nativeProperty.setText(positionInput);
		btn_zone_fuction.setText(positionInput);
		if (isAutoSubmit) {
			showInputPriceDialog("请输入售价", "");
		}
		dialog.dismiss();
	}

	private static void dismissPositionDialog(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

	private CustomDialog priceDialog;
	/**
	 * Follows the same pattern as the position dialog: priceDialog is created once and reused, and
	 * typed text goes to priceInput.
	 */
	public void showInputPriceDialog(String title,String message){
		inputDialog = new DeliverToastDialog.DeliverDialogBuilder(
				this);
		inputDialog.setActivity(this);
		Log.d("MSG","");
		inputDialog.setTitle(title);
		inputDialog.setMessage(message);
		inputDialog.enableHintMode();
		inputDialog.setHint2("请输入售价");
		// 设置按钮
		inputDialog.setNegativeButton("确定", (dialog, which) -> onPriceConfirmed(dialog, which));
		inputDialog.setPositiveButton("取消", (dialog, which) -> dismissPriceDialog(dialog, which));

		/*
		 * 添加监听
		 */
		inputDialog.setCompanyWatcher(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				priceInput = s.toString().trim();
			}
		});
		if(priceDialog == null)
			priceDialog = inputDialog.create();

		if(!priceDialog.isShowing()){
			priceDialog.show();
		}
	}

	private void onPriceConfirmed(DialogInterface dialog, int whichButton) {
		// Rejects empty input and exactly "0"; "0.0" passes here, but onCommit later rejects any
		// value of 0 or less.
		if(priceInput.isEmpty()){
			DialogUtils.showShortToast(this, "请输入售价");
		}else if(priceInput.equals("0")){
			DialogUtils.showShortToast(this, "价格不能为0");
		}else {
			mySellTicketPrice.setText(priceInput);
		}
		dialog.dismiss();
	}

	private static void dismissPriceDialog(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

	public void onshowInputPrice(View v){
		showInputPriceDialog("请输入售价", " ");
	}

	public void onshowposition(View v){
		showInputPositionDialog("请输入区域位置", " ",false);
		Log.d("MSG","请输入区域位置");
	}


	/**
	 * Six flags set by the selection steps; the button turns red only when all six are true. Only
	 * its background changes, and onCommit still runs its own checks.
	 */
	public class CommitButtonState {
		private Button button;
		private boolean priceChosen = false;
		private boolean quantityChosen = false;
		private boolean priceEntered = false;
		private boolean sellMethodChosen = false;
		private boolean deliverChosen = false;
		private boolean saleTimeRequired = false;
		CommitButtonState(Button button) {
			this.button = button;

		}
		boolean isPriceChosen() {
			return priceChosen;
		}
		void setPriceChosen() {
			priceChosen = true;
			updateButtonState();
		}
		public void clearPriceChosen() {
			priceChosen = false;
			updateButtonState();
		}
		boolean isQuantityChosen() {
			return quantityChosen;
		}
		void setQuantityChosen() {
			quantityChosen = true;
			updateButtonState();
		}
		public void clearQuantityChosen() {
			quantityChosen = false;
			updateButtonState();
		}
		boolean isPriceEntered() {
			return priceEntered;
		}
		void setPriceEntered() {
			priceEntered = true;
			updateButtonState();
		}
		void clearPriceEntered() {
			priceEntered = false;
			updateButtonState();
		}
		boolean isSellMethodChosen() {
			return sellMethodChosen;
		}
		void setSellMethodChosen() {
			sellMethodChosen = true;
			updateButtonState();
		}
		void clearSellMethodChosen() {
			sellMethodChosen = false;
			updateButtonState();
		}
		boolean isDeliverChosen() {
			return deliverChosen;
		}
		void clearDeliverChosen() {
			deliverChosen = false;
			updateButtonState();
		}
		void setDeliverChosen() {
			deliverChosen = true;
			updateButtonState();
		}
		void updateButtonState() {
			if (isPriceChosen() && isQuantityChosen() &&  isDeliverChosen() && isSellMethodChosen()&& isPriceEntered() && isSaleTimeRequired()) {
				setEnabledStyle();
			} else {
				setDisabledStyle();
			}
		}
		void setEnabledStyle() {
			button.setBackground(getResources().getDrawable(R.drawable.button_red));
		}
		void setDisabledStyle() {
			button.setBackground(getResources().getDrawable(R.drawable.button_grey));
		}

		boolean isSaleTimeRequired() {
			return saleTimeRequired;
		}

		void setSaleTimeRequired(boolean saleTimeRequired) {
			this.saleTimeRequired = saleTimeRequired;
			updateButtonState();
		}
	}

	/**
	 * Hiding the take-down row also resets its label to "请选择" and empties expireMode, so express
	 * listings send an empty expire mode.
	 */
	protected void setSaleTimeVisible(boolean visible) {
		if(visible){
			if(lineView.getVisibility() == View.GONE){
				lineView.setVisibility(View.VISIBLE);
			}

			if(notForSaleBar.getVisibility() == View.GONE){
				notForSaleBar.setVisibility(View.VISIBLE);
			}
		}else {
			if(lineView.getVisibility() == View.VISIBLE){
				lineView.setVisibility(View.GONE);
			}

			saleTime.setText("请选择");
			expireMode = "";

			if(notForSaleBar.getVisibility() == View.VISIBLE){
				notForSaleBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds count DeliverToggleView cells. When first created, cell 0 goes into choiceItems and
	 * cell 1 into secondChoice; the click handler is bound again on each getView call.
	 */
	class OptionGridAdapter extends BaseAdapter {
		private String[] optionLabels;
		private int count;
		private int layoutId;
		private int textViewId;
		private int checkViewId;
		private Context mContext;

		private LayoutInflater mInflater;

		OptionGridAdapter(Context context,String[] options,
				int count, int layoutId, int textTagId,
				int checkViewId) {
			super();
			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
			this.count = count;
			optionLabels = options;
			this.layoutId = layoutId;
			textViewId = textTagId;
			this.checkViewId = checkViewId;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DeliverToggleView deliverItemHook;

			if (convertView == null) {

				deliverItemHook = new DeliverToggleView(
						mContext, null, optionLabels, layoutId,
						textViewId, checkViewId, true);

				if (position == 1)
					secondChoice = deliverItemHook;

				else if (position == 0)
					choiceItems.add(deliverItemHook);
			
			} else {
				deliverItemHook = (DeliverToggleView) convertView;
			}



			final int finalPosition = position;
			final DeliverToggleView finalItem = deliverItemHook;
			deliverItemHook.setOnClickListener(v -> onCellClick(finalPosition, finalItem, v));
			deliverItemHook.setText("" + position);
			return deliverItemHook;
		}

        /**
         * Cell 0 shows the seat-together notice for any count other than one. Cell 1, in hand, is
         * allowed only before the cutoff; with delivery chosen, pickup undoes it and other types
         * warn. Cells 2 and 3 toggle invoice and hidden sale, and turning on hidden sale shows its
         * notice.
         */
        private void onCellClick(int position, DeliverToggleView item, View v) {
            // 多张默认提示连座
            if (0 == position && getSellCount() != 1) {
				showAlertDialog("多张默认连座",
						"    发布多张门票，需保证3张以内为连座，3张以上尽量连座；若非连座，请单独发布。",
						true);
            }

            if (1 == position) {
            	if (SellTicketOnCommit.this.isBeforeSaleStart(startTime)) {
					item.toggle();
					rulesHolder.inHandTicket = !rulesHolder.inHandTicket;
					if (rulesHolder.inHandTicket && !TextUtils.isEmpty(deliverType)) {
						if (!deliverType.equals("2")) {
							SellTicketOnCommit.this.showAlertDialog("提示：",
									"    现票必须保证票在手里。如快递订单，则需在48小时内发货。如有违反，将受惩罚或冻结账号。",false);
						} else {
							SellTicketOnCommit.this.showAlertDialog("无法选择",
									"“自取”配送方式，暂不支持“现票在手”标签，请重新选择。",true);
							item.toggle();
							rulesHolder.inHandTicket = !rulesHolder.inHandTicket;
						}
					}
                } else {
					SellTicketOnCommit.this.showAlertDialog("无法选择",
							"“现场取票”配送方式，暂不支持“现票在手”标签，请重新选择。",true);
                }
            }

            if (2 == position) {
                item.toggle();
                rulesHolder.invoiceAvailable = !rulesHolder.invoiceAvailable;
            }

            if (3 == position) {
                item.toggle();
                rulesHolder.hiddenSale = !rulesHolder.hiddenSale;
				if (rulesHolder.hiddenSale) {
					SellTicketOnCommit.this.showAlertDialog("不公开售",
							"    不公开出售此门票，发布的门票将不在买家购买页中展示，您可单独分享给他人售卖。",true);
                }
            }
        }

        /**
         * Returns the length passed in, four for sellMethodOptions, whatever the label array
         * holds.
         */
        @Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
}
