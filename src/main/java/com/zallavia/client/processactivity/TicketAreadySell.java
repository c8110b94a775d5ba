/*
 * Lets a seller edit or delete a ticket listing that is already on sale, and share it. onCreate
 * reads the listing from Intent extras, fills the form, and starts two POST requests: one for the
 * ticket's seat, expiry and section id, and one for the venue section list. The section list fills
 * the zone, row and seat wheel lists that a bottom-sheet picker shows, and the picker's confirm
 * callback writes the chosen values back into the form's text views. On save, submitEdit reads
 * those text views back, normalises zone, row and seat, and posts them with the price, sell mode
 * and note flags.
 */
package com.zallavia.client.processactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.UMImage;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.base.ShareHelper;
import com.zallavia.client.base.WheelPickerBase;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.fragment.TicketEditPosFragment;
import com.zallavia.client.model.ScrollViewValue;
import com.zallavia.client.model.SectionListModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.DeliverToastDialog;
import com.zallavia.client.view.DeliverToggleView;
import com.zallavia.client.view.LoadingDialog;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the picker's PosSelectListener, so onSelectionConfirmed receives every wheel
 * confirmation made in posFragment.
 */
public class TicketAreadySell extends BaseBackActvity implements TicketEditPosFragment.PosSelectListener {

	private TextView titleText;
	private TextView venueText;
	private TextView seatsText;
	private TextView nativePriceText;
	private TextView quantityText;
	private TextView ticketTypeText;
	private TextView zoneText;
	private TextView columnText;
	private TextView priceText;
	private TextView sellMethodText;
	private TextView deliverText;
	private String eventTitle;
	private String venueName;
	private String ticketQuantity;
	private String ticketId;
	private String price;
	private String leaveMode;
	private String splits;
	private String deliver;
	private String note;
	private String zone;
	private String row;
	private String eventId;
	private String sessionId;
	private String eventPriceId;
	private String startTime;
	private String splitsNumber;
	/**
	 * Holds the four note checkboxes. It is created in onCreate before initViews, so it exists
	 * before the grid adapter first reads or sets it.
	 */
	private SellOptionState noteState;

	private String nativePrice;
	private String expireTime;
	private String extraInfo;
	private RelativeLayout columnLine;
	private RelativeLayout columnBar;
	private RelativeLayout zoneBar;
	private RelativeLayout seatBar;
	private RelativeLayout sellMethodBar;
	private LinearLayout rootLayout;
	RelativeLayout downtimeBar;
	TextView downtimeText;
	TextView wideDowntimeText;
	private LoadingDialog loadingDialog;
	private CustomDialog priceDialog;
	private AlertDialog deleteDialog;
	private AlertDialog confirmDialog;
	/**
	 * True only when the "isfrombuyerpager" extra equals "yes". onRestart then leaves the stored
	 * pager name unchanged.
	 */
	private boolean fromBuyerPage;

	/** 区域列表、列数列表、座位列表 */
	List<String> zoneList;
	/**
	 * columnList and numberList are rebuilt in parseSectionList from the server's min and max row
	 * and seat numbers. fillPickerValues adds a single "" entry to any list that is still null or
	 * empty.
	 */
	List<String> columnList;
	List<String> numberList;
	/**
	 * Sell-mode labels for picker page 3, chosen by ticket quantity in parseSectionList. The
	 * position picked here is mapped to leaveMode and splits in onSelectionConfirmed.
	 */
	private String[] sellMethodArray;
	/**
	 * Labels for the four grid toggles. The note string stores shorter names (see
	 * SellOptionState.optionNames), so the order here must match positions 0 to 3 in the adapter.
	 */
	private String[] sellMethodNames = { "保证连座", "现票在手", "可开发票", "不公开售" };

	public ShareHelper shareDialog = null;
	public UMShareListener shareListener = null;
	private ApiInfo apiInfo = ApiInfo.getInstance();
	private List<SectionListModel.ListBean> sections;
	/**
	 * Section id sent on save. "" means no known section. parseSectionList and submitEdit set it
	 * to a single space when the zone text matches no section name, which counts as non-empty for
	 * TextUtils.isEmpty.
	 */
	private String sectionId = "";
	CustomDialog successDialog = null;
	CustomDialog alertDialog = null;
	TicketEditPosFragment posFragment;
	ScrollViewValue scrollValue;
	/**
	 * Last confirmed wheel position for each picker page (zone, row, seat, sell mode). showPicker
	 * uses it to reopen a page on the previous choice.
	 */
	private int[] selectedIndexes = { 0, 0, 0, 0 };
	/**
	 * inputPrice and inputPosition are updated on every keystroke by the dialog TextWatchers. The
	 * confirm handlers read them rather than the dialog's own field.
	 */
	String inputPrice = "";
	String inputPosition = "";
	private String seatValue;
	CustomDialog positionDialog;
	DeliverToastDialog.DeliverDialogBuilder alertBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. Extras must be read before initViews, which formats startTime.
		// initViews must run before bindTicketInfo, which writes into the views. Both requests
		// need the ticket and event ids read from the extras.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellticketareadysellist);
		readIntentExtras();
		noteState = new SellOptionState();
		initViews();
		loadTicketDeliver();
		loadSectionList(eventId, eventPriceId);
		bindTicketInfo();
		// The push agent is started only after the user has agreed to the privacy terms.
		if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
			PushAgent.getInstance(this).onAppStart();
		}
	}

	public String getTicketQuantity() {
		return ticketQuantity;
	}

	private void readIntentExtras() {
		// Every field is filled only when a "title" extra exists. Otherwise the fields stay null,
		// and bindTicketInfo and initViews would dereference them.
		if (getIntent().getStringExtra("title") != null) {
			String buyPageMark = getIntent().getStringExtra("isfrombuyerpager");
			if (!TextUtils.isEmpty(buyPageMark)) {
				// Any non-empty value other than "yes" sets the flag to false.
				fromBuyerPage = buyPageMark.equals("yes");
				Log.d("MSG", "isFromBuyPager");

			}

			eventTitle = getIntent().getStringExtra("title");
			venueName = getIntent().getStringExtra("venue");
			ticketId = getIntent().getStringExtra("ticket_id");
			// The extra keys must match the sender exactly, including the spelling
			// "ticket_quntity". ticketQuantity is later parsed as an int in several places.
			ticketQuantity = getIntent().getStringExtra("ticket_quntity");
			price = getIntent().getStringExtra("price");
			nativePrice = getIntent().getStringExtra("nativeprice");
			zone = getIntent().getStringExtra("zone");
			leaveMode = getIntent().getStringExtra("leave");
			splits = getIntent().getStringExtra("splits");
			splitsNumber = getIntent().getStringExtra("splits_number");
			Log.i("MSG", "卖票类型" + leaveMode + ":::" + splits);
			row = getIntent().getStringExtra("row");
			note = getIntent().getStringExtra("note");
			deliver = getIntent().getStringExtra("deliver");
			sessionId = getIntent().getStringExtra("sessionid");
			eventId = getIntent().getStringExtra("eventid");
			eventPriceId = getIntent().getStringExtra("event_price_id");
			startTime = getIntent().getStringExtra("startTime");
			Log.i("MSG", "time" + startTime);
		}
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.selloncommit_edit_title_tv);
		venueText = (TextView) findViewById(R.id.selloncommit_edit_venue_position);
		seatsText = (TextView) findViewById(R.id.tv_seats);
		nativePriceText = (TextView) findViewById(R.id.selloncommit_edit_nativesellprice);
		quantityText = (TextView) findViewById(R.id.selloncommit_edit_quntity);
		columnLine = (RelativeLayout) findViewById(R.id.rl_line_cloume);
		columnBar = (RelativeLayout) findViewById(R.id.rl_cloumebar);
		sellMethodBar = (RelativeLayout) findViewById(R.id.rL_bar_sellmethod);
		seatBar = (RelativeLayout) findViewById(R.id.rl_seatbar);
		RelativeLayout ticketDetailButton = ((RelativeLayout) findViewById(R.id.rl_headlaunchdetail));
		zoneBar = (RelativeLayout) findViewById(R.id.rL_bar_zone);
		downtimeBar = (RelativeLayout) findViewById(R.id.rL_bar_downtime);
		downtimeText = (TextView) findViewById(R.id.selloncommit_edit_downtime);
		wideDowntimeText = (TextView) findViewById(R.id.line_wide_donwtime);
		bindSellMethodClicks();
		ticketDetailButton.setOnClickListener(this::onDetailClick);
		ImageView shareButton = ((ImageView) findViewById(R.id.ib_shareticket));
		shareButton.setOnClickListener(this::onShareClick);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root_alreadysell);
		// Shows the root layout 100 ms after creation instead of at once.
		new Handler().postDelayed(this::showRootLayout, 100);
		Button ensureButton = (Button) findViewById(R.id.selloncommit_edit_btn_ensure);
		Button deleteButton = (Button) findViewById(R.id.selloncommit_edit_btn_delete);
		// Both action buttons are forced visible. Their handlers are the public View-taking
		// methods onDelete and saveEdit.
		ensureButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		zoneText = (TextView) findViewById(R.id.selloncommit_edit_zone);
		columnText = (TextView) findViewById(R.id.selloncommit_edit_colume);
		priceText = (TextView) findViewById(R.id.selloncommit_edit_sellprice);
		GridView listView = (GridView) findViewById(R.id.selllist_alreadyview);
		ImageButton locationButton = (ImageButton) findViewById(R.id.sellticketaready_location);
		// The grid always has four cells, one per sellMethodNames entry. The adapter preselects
		// each cell from the note extra.
		SellOptionAdapter adapter = new TicketAreadySell.SellOptionAdapter(this, sellMethodNames, sellMethodNames.length, R.layout.gridedeliveritem_hook,
				R.id.my_item_withhook, R.id.image_hook_withhook);
		listView.setAdapter(adapter);
		RelativeLayout toolbarLayout = (RelativeLayout) findViewById(R.id.sellticketaready_rl);
		toolbarLayout.setOnClickListener(this::onBackClick);
		locationButton.setOnClickListener(this::onUnderDevelopmentClick);
		sellMethodText = (TextView) findViewById(R.id.selloncommit_edit_sellmethod);
		deliverText = (TextView) findViewById(R.id.selloncommit_edit_detail_deliver);
		TextView launchDate = ((TextView) findViewById(R.id.canlender_data));
		TextView launch =  ((TextView) findViewById(R.id.canlender_week));
		TextView launchTime = ((TextView) findViewById(R.id.canlender_time));
		// formatTimestamp gives "yyyy-MM-dd-HH:mm ", so splitting on "-" gives year, month, day
		// and "HH:mm ". Indices 1 to 3 fill the month/day label and the time label.
		String venue = formatTimestamp(startTime);
		String[] dateItems = venue.split("-");
		String dayOfWeek = CommonHelper.getWeekdayOfDateString(venue);
		launchDate.setText(String.format("%s月%s日", dateItems[1], dateItems[2]));
		launch.setText(dayOfWeek);
		launchTime.setText(dateItems[3]);
	}

	private void onDetailClick(View view) {
		openBuyPage();
	}

	private void onShareClick(View view) {
		Log.d("MSG", "onclick");
		shareTicket();
	}

	private void showRootLayout() {
		rootLayout.setVisibility(View.VISIBLE);
		rootLayout.setVisibility(View.VISIBLE);

	}

	private void onBackClick(View view) {
		finish();
	}

	private void onUnderDevelopmentClick(View view) {
		DialogUtils.showShortToast(this, "该功能正在开发中...敬请期待！");
	}

	/** 分享门票 */
	public void shareTicket() {
		// The user code is added to each shared link, so the order page can tell who shared it.
		String userCode = PrefsHelper.getString2(this, "user_code");
		shareDialog = new ShareHelper(this);
		shareDialog.getShareContent().setTitle("这里有“" + eventTitle + "”门票，超划算，来看看！");
		shareDialog.getShareContent().setDescription("有票,粉丝买票卖票必备工具");
		shareDialog.getShareContent().setUrl(
				"https://m.shop.example/order/?e_id=" + eventId + "&s_id="
						+ sessionId + "&t_id=" + ticketId + "&u=" + userCode);
		Bitmap bt = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.yplogo)).getBitmap();
		shareDialog.getShareContent().setThumb(new UMImage(this, bt));
		shareDialog.setUseCustomDialog(true);
		// The custom board reports the chosen channel as a string key, which
		// onShareChannelSelected turns into an action.
		shareDialog.setClickListener(card -> onShareChannelSelected(userCode, card));
		shareDialog.showShareBoard();
	}

	private void onShareChannelSelected(String userCode, String card) {
		// Maps the channel key to an index first. Unknown keys leave -1, and the second switch
		// then does nothing.
		int chooseItem = -1;
		switch (card) {
			case "innershare":
				chooseItem = 0;
				break;
			case "sysEmail":// 邮箱
				chooseItem = 1;
				break;
			case "sysSms":// 短信
				chooseItem = 2;
				break;
			case "sysmore":// 更多
				chooseItem = 3;
				break;
		}
		switch (chooseItem) {
			case 0:// 应用内
				// In-app sharing opens a screen by intent action and passes ids rather than a
				// link.
				shareInApp();
				break;
			case 1://邮箱
				// The email, SMS and "more" paths each rebuild the same order link from event,
				// session, ticket id and user code.
				CommonHelper.sendEmail(eventTitle, "https://m.shop.example/order/?e_id=" + eventId + "&s_id=" +
						sessionId + "&t_id=" + ticketId + "&u=" + userCode, "有票,粉丝买票卖票必备工具", this);
				break;
			case 2:// 短信
				CommonHelper.sendSms("https://m.shop.example/order/?e_id=" + eventId
						+ "&s_id=" + sessionId + "&t_id=" + ticketId + "&u=" + userCode , eventTitle, this);
				break;
			case 3:// 更多
				CommonHelper.shareText("分享", eventTitle + "-" + "有票,粉丝买票卖票必备工具",
						"https://m.shop.example/order/?e_id=" + eventId + "&s_id=" + sessionId
								+ "&t_id=" + ticketId + "&u=" + userCode, this);
				break;
		}
	}
	/**
	 * Sends an implicit intent with the share action. The extras carry the event, session and
	 * ticket ids. "share_isSubmitOrder" is "1" and the order id is empty.
	 */
	protected void shareInApp() {
		Intent intent = new Intent();
		intent.setAction("com.zallavia.client.shareactivity");
		intent.putExtra("shareValue", eventTitle);
		intent.putExtra("share_sessionId", sessionId);
		intent.putExtra("share_eventId", eventId);
		intent.putExtra("share_title", "我这个票不错推荐你购买");
		intent.putExtra("share_isSubmitOrder", "1");
		intent.putExtra("share_ticketId", ticketId);
		intent.putExtra("share_eventName", eventTitle);
		intent.putExtra("share_order_id", "");
		startActivity(intent);
	}

	private void bindTicketInfo() {
		titleText.setText(eventTitle);
		venueText.setText(venueName);
		// The original price is reformatted by CommonHelper.formatDecimalString with no currency
		// sign. The selling price below gets a "¥" prefix, which saveEdit strips again.
		nativePriceText.setText(MessageFormat.format("{0}",
				CommonHelper.formatDecimalString(nativePrice)));
		quantityText.setText(MessageFormat.format("{0}张", ticketQuantity));
		zoneText.setText(zone);
		// "择优选座" means the zone has no row or seat, so those bars are hidden from the start. A
		// null zone extra would throw here.
		if (zone.equals("择优选座")) {
			columnBar.setVisibility(View.GONE);
			columnLine.setVisibility(View.GONE);
			seatBar.setVisibility(View.GONE);
		}
		columnText.setText(row);
		priceText.setText(String.format("¥%s",
				CommonHelper.formatDecimalString(price)));
		deliverText.setText(deliver);
		// The deliver code is shown as text: "0" shows both options, "1" shows cash-on-delivery
		// express, and any other value shows on-site delivery. onOptionClick treats "2" as on-site
		// and refuses the in-hand option.
		if (deliver.equals("0")) {
			deliverText.setText("快递到付|自取");
		} else if (deliver.equals("1")) {
			deliverText.setText("快递到付");
		} else {
			deliverText.setText("现场配送");
		}

		Log.d("MSG", "splits" + splits + "---leavel" + leaveMode);
		// Reverses the picker's mapping in onSelectionConfirmed. splits_number "2" wins first. For
		// example, leave "1" with splits "1" shows "可以分开卖", or "不可留单张" when only one ticket is
		// listed. leave "0" with splits "1" shows "不可留单张".
		if (splitsNumber.equals("2")) {
			sellMethodText.setText("双数出售");
			// Copies "2" into splits so that a save without reopening the sell-mode picker still
			// sends even-number selling.
			splits = splitsNumber;
		} else {
			if (leaveMode.equals("1") && splits.equals("0")) {
				sellMethodText.setText("必须一起卖");
			}  else if (leaveMode.equals("1") && splits.equals("1")) {
				if (ticketQuantity.equals("1")) {
					sellMethodText.setText("不可留单张");
				} else {
					sellMethodText.setText("可以分开卖");
				}
			} else if (leaveMode.equals("0") && splits.equals("1")) {
				sellMethodText.setText("不可留单张");
			} else if (leaveMode.equals("1") && splits.equals("2")) {
				sellMethodText.setText("双数出售");
			}else{
                sellMethodText.setText("可以分开卖");
            }

		}
		Log.i("MSG", "note" + note);
	}

	public void onDelete(View v) {
		showDeleteConfirm();
	}

	private void deleteTicket() {
		String timestamp = SignUtil.currentTimestamp();
		// The constructor pairs and the added pairs both carry ticket_id. The RequestParams helper
		// builds the final xUtils params, which include user id and token.
		RequestParams requestParams = new RequestParams("ticket_id",ticketId, "timestamp", timestamp);
		requestParams.addParams(
				"user_id",PrefsHelper.getString2(this, "User_Id"),
				"token",PrefsHelper.getToken(this),
				"ticket_id", ticketId);
		com.lidroid.xutils.http.RequestParams request = requestParams.getParams();
		// requestWithTokenRetry reports the raw response string on success, or an error string on
		// failure.
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, request, apiInfo.getDELETEONSALETICKET(),
				result -> onDeleteResponse(result),
				error -> onDeleteError(error),
				this);
	}

	private void onDeleteResponse(ResponseInfo result) {
		String response = (String) result.result;
		if (response != null) {
			int code = AccountService.getErrorCode(response);
			// Error code 3021 gets its own toast and skips the generic code handling in
			// handleResultCode.
			if (3021 == code) {
				DialogUtils.showShortToast(this, "订单正在支付中，不能删除");
			} else {
				// Success means handleResultCode returned a "result" of 1. The screen then closes.
				// Any other outcome shows the failure toast.
				if (1 == handleResultCode(response)) {
					finish();
				} else {
					if (deleteDialog != null) {
						deleteDialog.dismiss();
					}
					DialogUtils.showShortToast(this, "删除失败");
				}
			}
		}
		Log.i("MSG", "del" + response);
	}

	private void onDeleteError(String error) {
		DialogUtils.showShortToast(this, "删除失败");
	}

	private void submitEdit(String submitPrice) {
		// A new loading dialog is created for each save. onUpdateResponse or onSaveError must
		// dismiss it.
		loadingDialog = new LoadingDialog(this, "正在加载...");
		loadingDialog.show();

		String section = zoneText.getText().toString().trim();
		String column = columnText.getText().toString().trim();
		seatValue = seatsText.getText().toString().trim();
		// Seat text from the picker may end in a "(隔号)" or "(连号)" marker and hold a range. It
		// becomes an explicit list: "3-9(隔号)" becomes "3,5,7,9", and "5-7(连号)" becomes "5,6,7".
		if (seatValue.contains("(隔号)")) {
			seatValue = seatValue.replace("(隔号)", " ").trim();
			seatValue = buildSeatRange(seatValue, 2);
		}
		if (seatValue.contains("(连号)")) {
			seatValue = seatValue.replace("(连号)", " ").trim();
			seatValue = buildSeatRange(seatValue, 1);
		}

		// Text containing "座号", such as "座号随机", is kept whole. Otherwise a trailing "号" is
		// removed, so "12号" becomes "12".
		if (seatValue.contains("座号")) {

		} else {
			if (seatValue.contains("号")) {
				seatValue = seatValue.replace("号", " ").trim();
			}
		}
		String text = zoneText.getText().toString();
		int seletedPost = 0;
		if (posFragment != null) {
			if (posFragment.getPages().get(2) != null) {
				// Reads the zone wheel position (page 0). Only then can the custom entry be
				// detected.
				seletedPost = posFragment.getPages().get(0).getSelectedIndex();
				Log.d("MSG", "last seclet" + seletedPost);

			}
		}
		int size = 0;
		if (!TextUtils.isEmpty(text)) {
			if (sections != null) {
				if (sections.size() > 0) {

					size = sections.size();
					Log.d("MSG", "size" + size);
					boolean isExist = false;
					// 包括随机
					if (text.equals("随机") || text.equals("择优选座")) {
						section = "";
						seatValue = "";
						sectionId = "";
						column = "";
					} else {
						// The zone wheel holds "随机" at 0, the section names at 1 to size, and
						// "自定义" at size+1. For example, with 5 sections, position 6 is the custom
						// entry. That keeps the typed zone name and clears id, row and seat.
						if (seletedPost == size + 1) {
							section = zoneText.getText().toString();
							sectionId = "";
							column = "";
							seatValue = "";
							Log.d("MSG", "last seclet");
						} else {
							for (int i = 0; i < size; i++) {
								if (sections.get(i).getName().equals(text)) {
									String sectionSt = sections.get(i).getId();
									sectionId = sectionSt;
									break;
								}
							}
						}
					}

					// A zone text that matches no section name is sent as a free-text section,
					// with sectionId set to a single space.
					for (int i = 0; i < size; i++) {
						if (sections.get(i).getName().equals(text)) {
							isExist = true;
						}

					}
					if (!isExist) {
						sectionId = " ";
						section = zoneText.getText().toString();

					}
				}

			}
		}



		// Without a section id, row and seat mean nothing, so they are cleared. With one, the
		// random-seat label becomes an empty seat value.
		if (TextUtils.isEmpty(sectionId)) {
			seatValue = "";
			column = "";
			Log.d("MSG", "debug");
		} else {
			if (seatValue.equals("座号随机")) {
				seatValue = "";
			}
		}
		if (section.equals("随机") || text.equals("择优选座")) {
			section = "";
		}


		Log.d("MSG", "sectionString" + section + "clounme" + column + "note"
				+ noteState.joinSelectedOptions());

		String timestamp = SignUtil.currentTimestamp();
		RequestParams requestParams = new RequestParams("ticket_id",ticketId, "timestamp",timestamp);
		// The note is rebuilt from the toggle flags at send time, so the original note extra
		// itself is never posted.
		requestParams.addParams("user_id",PrefsHelper.getString2(this, "User_Id"),
				"token",PrefsHelper.getToken(this),
				"ticket_id", ticketId, "price", submitPrice,
				"splits",splits, "leave_single",leaveMode,
				"section",  section, "row",column,
				"note",noteState.joinSelectedOptions(), "section_id",
				sectionId,"seat",seatValue);

		com.lidroid.xutils.http.RequestParams request = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, request, apiInfo.getSAVEUPDATETICKET(),
				result -> onUpdateResponse(result),
				error -> onSaveError(error),
				this);
	}

	private void onUpdateResponse(ResponseInfo result) {
		String response = (String) result.result;
		if (response != null) {
			// The loading dialog is closed on both branches. The success dialog appears only when
			// handleResultCode returns 1.
			if (1 == handleResultCode(response)) {
				loadingDialog.dismiss();
				showEditSuccess();
			} else {
				loadingDialog.dismiss();
			}
		}
		Log.i("MSG", "update" + response);
	}

	private void onSaveError(String error) {
		loadingDialog.dismiss();
	}

	/**
	 * Expands "start-end" into a comma list, stepping by r. The first and last parts of the split
	 * are the bounds. Input without "-" gives "". Non-numeric bounds make parseInt throw.
	 */
	private String buildSeatRange(String string, int r) {
		int start;
		int end;
		StringBuilder stringBuilder = new StringBuilder();
		if (string.contains("-")) {
			String starS;
			String endS;
			String[] range = string.split("-");
			starS = range[0];
			endS = range[range.length - 1];
			start = Integer.parseInt(starS);
			end = Integer.parseInt(endS);
			// When i reaches end exactly, it is written without a trailing comma.
			for (int i = start; i <= end; i += r) {
				if (i == end) {
					stringBuilder.append(i);
					break;
				}
				stringBuilder.append(i);
				stringBuilder.append(",");
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * Returns the JSON "result" int only when getErrorCode reports a code of 0 or less. Any
	 * positive code shows a toast and returns 0, and so does a null response. For unlisted codes
	 * the toast shows the response's "error" field.
	 */
	private int handleResultCode(String response) {
		JSONObject object = null;
		if (response != null) {
			int code = AccountService.getErrorCode(response);
			if (code > 0) {
				if (3011 == code) {// 目前还有未完成发布的项目，暂时不能发布新项目
					DialogUtils.showLongToast(TicketAreadySell.this,
							"目前还有未完成发布的项目，暂时不能发布新项目");
				} else if (2014 == code) {// 该场次已过期，不能卖票
					DialogUtils.showLongToast(TicketAreadySell.this, "该场次已过期，不能卖票");
				} else if (2010 == code) {// 余额为负，请充值后发布票
					DialogUtils
							.showLongToast(TicketAreadySell.this, "余额为负，请充值后发布票");
				} else if (2011 == code) {// 余额不足，请充值后发布票
					DialogUtils.showLongToast(TicketAreadySell.this,
							"余额不足，请充值后发布票");
				} else if (2012 == code) {// 间隔太短，请稍后发布票
					DialogUtils
							.showLongToast(TicketAreadySell.this, "间隔太短，请稍后发布票");
				} else if (2009 == code) {
					DialogUtils.showLongToast(TicketAreadySell.this,
							" 当前状态不可售票,如有疑问,请联系平台客服处理。");
				} else if (2021 == code) {
					DialogUtils.showLongToast(TicketAreadySell.this, "用户未认证！");
				} else if (2001 == code) {
					DialogUtils.showLongToast(TicketAreadySell.this, "参数错误");
				} else if (2022 == code) {
					DialogUtils.showLongToast(TicketAreadySell.this,
							" 您的卖票取消率已大于15%，目前只能发布现票！");
				} else {
					try {
						object = new JSONObject(response);
						String errorStr = object.optString("error");
						DialogUtils.showLongToast(TicketAreadySell.this, "error:"
								+ errorStr);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			} else {
				try {
					object = new JSONObject(response);
					return object.optInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return 0;
	}

	private void showDeleteConfirm() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("是否确认删除");
		builder.setMessage("删除后，保证金将会在10分钟内退还至您的有票钱包");
		// Both buttons are labelled in reverse: the positive button cancels and the negative
		// button deletes.
		builder.setPositiveButton("再想想", TicketAreadySell::onCancelDialog);
		builder.setNegativeButton("确认删除", this::onConfirmDelete);
		builder.create().show();
	}

	private static void onCancelDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private void onConfirmDelete(DialogInterface dialog, int which) {
		deleteTicket();
		dialog.dismiss();
	}

	public void getSellMethod(View view) {
		// A single ticket's sell mode is fixed, so the picker is not opened. onSellMethodBarClick
		// repeats this check.
		if (Integer.parseInt(ticketQuantity) == 1) {
			DialogUtils.showShortToast(TicketAreadySell.this, "单张出售，不可修改");
		} else {
			showPicker(3);
		}
	}

	public void saveEdit(View v) {
		Log.i("MSG", "this saveEdit");
		String num = priceText.getText().toString();
		// num is never null here, because TextView text converts to a string. Only an empty field
		// stops the save.
		if (num == null || num.isEmpty()) {
			return;
		}
		// The price may be "¥"-prefixed (as set by bindTicketInfo) or bare (as set by
		// onPriceConfirm). The prefix is removed before sending.
		if (num.startsWith("¥")) {
			submitEdit(num.substring(1));
		} else {
			submitEdit(num);
		}

	}

	private void showEditSuccess() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("");
		builder.setTitle("您已修改成功!");
		builder.showHook();
		builder.setNeutralButton("确定", this::onEditSuccessConfirm);
		successDialog = builder.create();
		successDialog.show();
	}

	private void onEditSuccessConfirm(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Closes the edit screen after the user acknowledges success.
		finish();
	}

	public void onBuyPage(View v) {
		openBuyPage();
	}

	/** 进入购票页面 */
	private void openBuyPage() {
		Intent intent = new Intent(this, BuyTicketSingleDetail.class);
		// Stores "BuyTicketPager" before opening the buy page. onRestart may then set it back to
		// the seller pager when this screen returns.
		setViewPagerName("BuyTicketPager");
		intent.putExtra("title", eventTitle);
		intent.putExtra("venueName", venueName);
		intent.putExtra("mevent_id", eventId);
		intent.putExtra("session_id", sessionId);
		intent.putExtra("startTime", startTime);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("MSG", "onRestart");
		if (!fromBuyerPage) {
			setViewPagerName("SellTicketPager");
			Log.d("MSG", "issetseller" + PrefsHelper.getString2(this, "ViewPagerName"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void setViewPagerName(String buyTicketPager) {
		PrefsHelper.putString2(this, "ViewPagerName", buyTicketPager);
	}

	/** 转换时间 */
	private String formatTimestamp(String startTime) {
		// startTime is epoch seconds, converted to milliseconds for Date. The pattern ends in a
		// space, which stays in the last "-" field.
		long time = Long.parseLong(startTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm ",
				Locale.getDefault());
		return format.format(new Date(time * 1000L));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 判断当前时间是否早于演出当天零点前70小时
	 */
	public boolean isBeforeStartTime(String startTime) {
		// current and the cutoff are both epoch seconds. The cutoff is midnight at the start of
		// the show day minus 60*60*2*35 = 252000 seconds, which is 70 hours.
		Long current = Long.parseLong(TicketAreadySell.currentTimeSeconds());
		String mStrtime = CommonHelper.formatTimestamp(startTime,"yyyy-MM-dd HH:mm:ss");
		String[] time = mStrtime.split(" ");
		String timeString = time[0];
		timeString += " 00:00:00";
		Long dateTimeStamp = Long.parseLong(CommonHelper.dateStringToTimestamp(timeString,"yyyy-MM-dd HH:mm:ss"));

		long scope = dateTimeStamp - 60 * 60 * 2 * 35;
		return current < scope;
	}

	public static String currentTimeSeconds() {
		return Long.valueOf(System.currentTimeMillis() / 1000).toString();
	}

	public boolean hasNoteOption(String option) {
		// Plain substring matching against the note extra, for example "连座" inside "连座,现票".
		return note.contains(option);
	}

	/**
	 * The booleans are the live state. selectedFlags is refreshed from them on every
	 * joinSelectedOptions call.
	 */
	class SellOptionState {
		boolean connectedSeats;// 保证连座
		boolean inHand;// 现票在手
		boolean invoiceable;// 可开发票
		boolean hidden;// 不公开售
		public String[] optionNames = { "连座", "现票", "可开发票", "不公开售" };
		Boolean[] selectedFlags = { false, false, false, false };

		/**
		 * Joins the names of the set flags with commas in fixed order. For example, connected
		 * seats plus invoice gives "连座,可开发票", and none set gives "".
		 */
		String joinSelectedOptions() {
			selectedFlags[0] = connectedSeats;
			selectedFlags[1] = inHand;
			selectedFlags[2] = invoiceable;
			selectedFlags[3] = hidden;
			String selectedText = "";
			for (int i = 0; i < selectedFlags.length; i++) {
				if (selectedFlags[i]) {
					if (selectedText.isEmpty()) {
						selectedText = optionNames[i];
					} else {
						selectedText += "," + optionNames[i];
					}
				}
			}
			return selectedText;
		}

	}

	/**
	 * The four grid toggles. Each click flips both the view and the matching SellOptionState flag,
	 * so the two stay in step.
	 */
	class SellOptionAdapter extends BaseAdapter {

		private Context context;
		private int count;
		private String[] items;
		private int itemLayoutRes;
		private int itemTextId;
		private int itemImageId;

		SellOptionAdapter(Context context, String[] items, int count,
				int itemLayoutRes, int itemTextId, int itemImageId) {
			super();
			this.context = context;
			this.count = count;
			this.items = items;
			this.itemLayoutRes = itemLayoutRes;
			this.itemTextId = itemTextId;
			this.itemImageId = itemImageId;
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DeliverToggleView toggleView;
			// Initial selection from the note extra happens only when a new cell is inflated. A
			// recycled convertView keeps its current toggle state.
			if (convertView == null) {
				toggleView = new DeliverToggleView(context, null, items,
						itemLayoutRes, itemTextId, itemImageId, true);
				if (position == 0) {// 保证连座
					if (hasNoteOption("连座")) {
						toggleView.toggle();
						noteState.connectedSeats = true;
						Log.i("MSG", "现票连坐" + noteState.invoiceable
								+ noteState.connectedSeats
								+ noteState.inHand);
					}
				} else if (position == 1) {// 现票在手
					if (hasNoteOption("现票")) {
						toggleView.toggle();
						noteState.inHand = true;
						Log.i("MSG", "现票现票" + noteState.invoiceable
								+ noteState.connectedSeats
								+ noteState.inHand);
					}
				} else if (position == 2) {// 可开发票
					if (hasNoteOption("可开发票")) {
						toggleView.toggle();
						noteState.invoiceable = true;
						Log.i("MSG", "可开发票可开发票" + noteState.invoiceable
								+ noteState.connectedSeats
								+ noteState.inHand);
					}
				} else {// 不公开售
					if (hasNoteOption("不公开售")) {
						toggleView.toggle();
						noteState.hidden = true;
						Log.i("MSG", "可开发票可开发票" + noteState.invoiceable
								+ noteState.connectedSeats
								+ noteState.inHand
								+ noteState.hidden);
					}
				}
			} else {
				toggleView = (DeliverToggleView) convertView;
			}
			// The listener is reattached on each bind, so a recycled view reacts for its current
			// position.
			toggleView.setOnClickListener(view -> onOptionClick(position, toggleView, view));
			toggleView.setText("" + position);
			return toggleView;
		}
		/**
		 * 出售字段选择
		 * @param position
		 * @param toggleView
		 * @param v
		 */
		private void onOptionClick(int position, DeliverToggleView toggleView, View v) {
			if (position == 0) {
				int qut = Integer.parseInt(ticketQuantity);
				noteState.connectedSeats = !noteState.connectedSeats;
				toggleView.toggle();
			}
			if (position == 1) {
				Log.d("MSG", "getDeliverMethod(startTime) " + isBeforeStartTime(startTime));
				// "现票" may be turned on only while now is before the 70-hour cutoff and the
				// delivery code is not "2". Otherwise a toast is shown and nothing changes.
				if (!isBeforeStartTime(startTime) || deliver.equals("2")) {// 判断自提，距离现场时间
					DialogUtils.showShortToast(TicketAreadySell.this, "自取,不能选择现票!");
					return;
				}
				noteState.inHand = !noteState.inHand;
				toggleView.toggle();
				Log.i("MSG", "现票现票" + noteState.invoiceable + noteState.connectedSeats
								+ noteState.inHand);
			}
			if (position == 2) {
				noteState.invoiceable = !noteState.invoiceable;
				toggleView.toggle();
			}
			if (position == 3) {
				noteState.hidden = !noteState.hidden;
				toggleView.toggle();
				// An info dialog appears only when hiding is switched on, not when it is switched
				// off.
				if (noteState.hidden) {
					showInfoDialog(
							"不公开售",
							"    不公开出售此门票，发布的门票将不在买家购买页中展示，您可单独分享给他人售卖。",
							true);
				}
			}

		}

	}

	public void tvCloumeFun(View v) {
		showPicker(1);

	}

	public void tvShowSeat(View v) {
		showPicker(2);

	}

	public void tvShowPosition(View v) {

		// Without a loaded section list nothing happens. An empty list falls back to typing a
		// zone.
		if (sections != null) {
			if (sections.size() > 0) {
				showPicker(0);

			} else {
				showPositionInput("请输入区域位置", " ", true);
			}
		}

	}

	public void showPicker(int i) {
		// The picker values are built once. If the section response has not arrived yet, the
		// wheels keep the single "" placeholders.
		if (scrollValue == null) {
			scrollValue = new ScrollViewValue();
			fillPickerValues(scrollValue);
		}
		if (posFragment == null) {
			posFragment = TicketEditPosFragment.newInstance(scrollValue);
			// The first open creates the fragment on page i. Later opens switch page and restore
			// that page's last confirmed position. Only the seat page shows tabs.
			posFragment.setSelectedIndex(i);
			posFragment
					.setListener(this);
		} else {
			if (i == 2) {
				posFragment.setTabsVisible(true);
			} else {
				posFragment.setTabsVisible(false);
			}
			posFragment.selectPage(i, selectedIndexes[i]);
		}
		posFragment.show(getSupportFragmentManager(), "bottomSheet");
	}

	private void setPickerTitle(int selectedIndex) {
		switch (selectedIndex) {
			case 0:
				posFragment.setTitle("选择区域");
				break;
			case 1:
				posFragment.setTitle("选择排数");
				break;
			case 2:
				posFragment.setTitle("");
				break;
			case 3:
				posFragment.setTitle("选择出售方式");
				break;
		}
	}

	public void fillPickerValues(ScrollViewValue value) {
		if (sellMethodArray != null && sellMethodArray.length > 0) {
			value.setSellMethodStrList(Arrays.asList(sellMethodArray));
		}else {
			sellMethodArray = new String[] { "" };
			value.setSellMethodStrList(Arrays.asList(sellMethodArray));
		}
		if (zoneList != null && zoneList.size() > 0) {
			value.setZoneStrList(zoneList);
		} else {
			if (zoneList == null) {
				zoneList = new ArrayList<>();
			}
			zoneList.add("");
			value.setZoneStrList(zoneList);
		}
		if (columnList != null && columnList.size() > 0) {
			value.setCloumeStrList(columnList);

		} else {
			if (columnList == null) {
				columnList = new ArrayList<>();
			}
			columnList.add("");
			value.setCloumeStrList(columnList);
		}
		if (numberList != null && numberList.size() > 0) {
			value.setNumberStrList(numberList);

		} else {
			if (numberList == null) {
				numberList = new ArrayList<>();
			}
			numberList.add("");
			value.setNumberStrList(numberList);
		}

	}

	/**
	 * Returns j to i inclusive as strings. For example, (5, 2) gives "2","3","4","5", and j
	 * greater than i gives an empty list.
	 */
	public List<String> buildNumberRange(int i, int j) {
		List<String> range = new ArrayList<>();
		for (int n = j; n <= i; n++) {
			range.add(n + "");
		}
		return range;
	}

	public void setPickerItems(List<String> pickerValues1,
			List<String> pickerValues2, List<String> pickerValues3,
			List<String> pickerValues4) {
		// Expects the fragment to expose four pages in the order zone, row, seat, sell mode. Every
		// wheel is reset to its first item.
		WheelPickerBase pickerPage1 = posFragment.getPages().get(0);
		WheelPickerBase pickerPage2 = posFragment.getPages().get(1);
		WheelPickerBase pickerPage3 = posFragment.getPages().get(2);
		WheelPickerBase pickerPage4 = posFragment.getPages().get(3);
		pickerPage1.updateItems(pickerValues1);
		pickerPage2.updateItems(pickerValues2);
		pickerPage3.updateItems(pickerValues3);
		pickerPage4.updateItems(pickerValues4);
		pickerPage1.selectItem(0);
		pickerPage2.selectItem(0);
		pickerPage3.selectItem(0);
		pickerPage4.selectItem(0);
	}

	/** 选择器确认回调 */
	@Override
	public void onSelectionConfirmed(int index, int position, WheelPickerBase wheelPickerBase, WheelPickerBase rightPicker) {
		if (index == 0) {
			// The last zone item is "自定义". Choosing it, or "随机", or having no section list, hides
			// the row and seat bars.
			boolean isLastSelected = wheelPickerBase.getItems().size() - 1 == position;
			boolean hasSectionList = sections != null && sections.size() > 0;
			zoneText.setText((CharSequence) wheelPickerBase.getItems().get(position));
			if (zoneText.getText().toString().equals("随机") || isLastSelected || !hasSectionList) {
				if (columnBar.getVisibility() == View.VISIBLE) {
					columnBar.setVisibility(View.GONE);
					columnLine.setVisibility(View.GONE);
				}
				if (seatBar.getVisibility() == View.VISIBLE) {
					seatBar.setVisibility(View.GONE);
				}
				// For the custom entry, the text dialog replaces the picker so the user can type a
				// zone name.
				if (isLastSelected) {
					if (columnBar.getVisibility() == View.GONE) {
						showPositionInput("请输入区域位置", " ", true);
						posFragment.dismiss();
					}
				}
			} else {
				if (columnBar.getVisibility() == View.GONE) {
					columnBar.setVisibility(View.VISIBLE);
					columnLine.setVisibility(View.VISIBLE);
				}
				if (seatBar.getVisibility() == View.GONE) {
					seatBar.setVisibility(View.VISIBLE);
				}
			}
		} else if (index == 1) {
			if (sections != null) {
				if (sections.size() > 0) {
					int size = sections.size();

				}
			}
			columnText.setText((CharSequence) wheelPickerBase.getItems().get(position));
		} else if (index == 2) {
			String text = wheelPickerBase.getText();
			seatsText.setText(text);
		} else if (index == 3) {
			// leaveMode starts as the position, and the parity branch below decides the final
			// values. Odd counts: 0 gives leave 0/splits 1, 1 gives 1/1, and 2 gives 1/0. Even
			// counts: 0 gives 1/2, 1 gives 1/1, 2 gives 1/0, and 3 gives 0/1. These match the
			// labels in sellMethodArray.
			leaveMode = "" + position;// 设置leaveMode
			int qut = Integer.parseInt(ticketQuantity);
			if (position == 0) {
				splits = "1";
			} else if (position == 1) {
				splits = "1";
			} else if (position == 3) {
				leaveMode = "1";
				splits = "2";
			} else {
				leaveMode = "1";
				splits = "0";
			}
			if (qut % 2 != 0) {// 表示奇数
				if (position == 0) {
					leaveMode = "0";
					splits = "1";
				} else if (position == 1) {
					splits = "1";
				} else if (position == 2) {
					leaveMode = "1";
					splits = "0";
				}
			} else {
				if (position == 0) {
					leaveMode = "1";
					splits = "2";
				} else if (position == 1) {
					splits = "1";
				} else if (position == 2) {
					leaveMode = "1";
					splits = "0";
				} else {
					leaveMode = "0";
					splits = "1";
				}

			}
			// Relies on sellMethodArray having an entry at this position. parseSectionList sets
			// its length from the same ticket count.
			sellMethodText.setText(sellMethodArray[position]);
		}
		// Saved so that showPicker reopens this page on the same item.
		selectedIndexes[index] = position;

	}

	public void showPriceInput(String title, String message) {
		alertBuilder = new DeliverToastDialog.DeliverDialogBuilder(this);
		alertBuilder.setActivity(this);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		alertBuilder.enableHintMode();
		alertBuilder.setHint2("请输入售价");
		alertBuilder.setNegativeButton("确定", this::onPriceConfirm);
		alertBuilder.setPositiveButton("取消",TicketAreadySell::dismissPriceDialog);
		alertBuilder.setCompanyWatcher(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						inputPrice = s.toString().trim();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		// The dialog is created only on the first call. Later calls build a new builder but show
		// the existing dialog.
		if (priceDialog == null) {
			priceDialog = alertBuilder.create();
		}
		if (!priceDialog.isShowing()) {
			priceDialog.show();
		}
	}

	private void onPriceConfirm(DialogInterface dialog, int which) {
		// Only an empty entry or the literal "0" is refused. The dialog is closed in every case,
		// and priceText is updated only for accepted input.
		if (inputPrice.isEmpty()) {
			DialogUtils
					.showShortToast(TicketAreadySell.this, "请输入售价");
		} else if (inputPrice.equals("0")) {
			DialogUtils
					.showShortToast(TicketAreadySell.this, "价格不能为0");
		} else {
			priceText.setText(inputPrice);
		}
		dialog.dismiss();
	}
	private static void dismissPriceDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	public void showPositionInput(String title, String message,
			final boolean isvalid) {
		Log.d("MSG", "show alert");
		alertBuilder = new DeliverToastDialog.DeliverDialogBuilder(this);
		alertBuilder.setActivity(this);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		alertBuilder.enableHintMode();
		alertBuilder.setHint2("请输入区域位置");
		alertBuilder.setNegativeButton("确定", (inputText, which) -> onPositionConfirm(isvalid, inputText, which));
		alertBuilder.setPositiveButton("取消", (inputText, which) -> onPositionCancel(inputText, which));
		alertBuilder.setCompanyWatcher(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					inputPosition = s.toString().trim();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		// As with the price dialog, the first created dialog is reused. The typed zone reaches
		// zoneText through inputPosition.
		if (positionDialog == null) {
			positionDialog = alertBuilder.create();
		}
		if (!positionDialog.isShowing()) {
			positionDialog.show();
		}

	}



	private void onPositionConfirm(boolean isValid, DialogInterface dialog, int which) {
		zoneText.setText(inputPosition);
		dialog.dismiss();
	}

	private static void onPositionCancel(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	public void showPriceInputBox(View v) {
		showPriceInput("请输入售价", "");
	}

	/** 弹出信息框 */
	private void showInfoDialog(String title, String message, boolean singleBtn) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		// singleBtn picks a single acknowledge button instead of a confirm/cancel pair. Every
		// button just dismisses.
		if (!singleBtn) {
			builder.setNegativeButton("确定", TicketAreadySell::onInfoConfirm);
			builder.setPositiveButton("取消", TicketAreadySell::onInfoCancel);
		} else {
			builder.setNeutralButton("知道了", TicketAreadySell::onInfoKnow);
		}
		alertDialog = builder.create();
		builder.hideHook();
		alertDialog.show();
	}

	private static void onInfoConfirm(DialogInterface dialog, int item) {
		dialog.dismiss();

	}

	private static void onInfoCancel(DialogInterface dialog, int item) {
		dialog.dismiss();

	}

	private static void onInfoKnow(DialogInterface dialog, int which) {
		dialog.dismiss();

	}

	public void loadTicketDeliver() {
		String timestamp = SignUtil.currentTimestamp();
		RequestParams requestParams = new RequestParams("ticket_id",ticketId,"timestamp",timestamp);
		requestParams.addParams("user_id",PrefsHelper.getString2(this, "User_Id"),
				"token",PrefsHelper.getToken(this),
				"ticket_id", ticketId);

		com.lidroid.xutils.http.RequestParams request = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, request, apiInfo.getGETTICKETDELIVER(),
				result -> onTicketDeliverResponse(result),
				error -> onTicketDeliverError(error),
				this);
	}

	private void onTicketDeliverResponse(ResponseInfo result) {
		JSONObject object;
		Log.i("MSG", "ticket get" + (String) result.result);
		String response = (String) result.result;
		if (!TextUtils.isEmpty(response)) {
			try {
				object = new JSONObject(response);
				// Each key is applied only if present. An empty seat shows the random-seat label,
				// which submitEdit later turns into an empty seat value.
				if (object.has("seat")) {
					seatValue = object.optString("seat");
					if (!TextUtils.isEmpty(seatValue)) {
						seatsText.setText(String.format("%s号", seatValue));
					} else {
						seatsText.setText("座号随机");
					}
				}
				if (object.has("expire")) {
					expireTime = object.optString("expire");
					String predata;
					if (!TextUtils.isEmpty(expireTime)) {
						predata = formatTimestamp(expireTime);
						Log.d("MSG", "mdata" + predata);
						// The expiry epoch seconds are turned into year, month and day labels
						// followed by the time.
						String[] splits = predata.split("-");
						StringBuffer buffer = new StringBuffer();
						buffer.append(splits[0] + "年");
						buffer.append(splits[1] + "月");
						buffer.append(splits[2] + "日");
						buffer.append(splits[3]);
						if (!TextUtils.isEmpty(expireTime)) {
							downtimeText.setText(buffer.toString());
						}
					} else {
						downtimeText.setText("-");
					}
				}
				if (object.has("section_id")) {
					sectionId = object.optString("section_id");
					// A section id of "0" or "" means no mapped section, so the row and seat bars
					// are hidden.
					if (sectionId.equals("0") || sectionId.isEmpty()) {
					    columnBar.setVisibility(View.GONE);
					    seatBar.setVisibility(View.GONE);
                        columnLine.setVisibility(View.GONE);
                    }

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private String formatDateTime(String timeStampString) {
		Long timestamp = Long.parseLong(timeStampString);
		String date = new SimpleDateFormat("yyyy-MM-dd-HH:mm",
				Locale.getDefault()).format(new Date(timestamp * 1000L));
		return date;
	}

	private void bindSellMethodClicks() {
		sellMethodBar.setOnClickListener(this::onSellMethodBarClick);
		zoneBar.setOnClickListener(this::onZoneBarClick);
		columnBar.setOnClickListener(this::onColumnBarClick);
		seatBar.setOnClickListener(this::onSeatBarClick);
	}

	private void onSellMethodBarClick(View view) {
		if (Integer.parseInt(ticketQuantity) == 1) {
			DialogUtils.showShortToast(this, "单张出售，不可修改");
		} else {
			showPicker(3);
		}
	}

	private void onZoneBarClick(View view) {
		if (sections != null) {
			if (sections.size() > 0) {
				showPicker(0);
			} else {
				showPositionInput("请输入区域位置", " ", true);
			}
		}
	}

	private void onColumnBarClick(View view) {
		showPicker(1);
	}

	private void onSeatBarClick(View view) {
		showPicker(2);
	}

	private static void onTicketDeliverError(String error) {
	}

	/** 加载场馆区域列表 */
	private void loadSectionList(String eventId, String sessionId) {
		String timestamp = SignUtil.currentTimestamp();
		RequestParams requestParams = new RequestParams("timestamp",timestamp, "event_id",eventId);
		requestParams.addParams("user_id",PrefsHelper.getString2(this, "User_Id"),
				"token",PrefsHelper.getToken(this),
				"event_id", eventId, "event_price_id", sessionId);
		com.lidroid.xutils.http.RequestParams request = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, request, apiInfo.getSELLERSECTIONLIST(),
				result -> onSectionListResponse(result),
				error -> onSectionListError(error),
				this);
	}

	private void onSectionListResponse(ResponseInfo result) {
		String response = (String) result.result;
		if (!TextUtils.isEmpty(response)) {
			Log.d("MSG", "result" + response);
			parseSectionList( response);
		}
	}

	private static void onSectionListError(String error) {
	}



	private void parseSectionList(String response) {

		zoneList = new ArrayList<>();
		columnList = new ArrayList<>();
		numberList = new ArrayList<>();

		// Parsed outside the try block, so a non-numeric ticket quantity throws here.
		int qut = Integer.parseInt(ticketQuantity);
		if (qut == 1) {
			// The number of sell-mode labels depends on the ticket count: 1 label for a single
			// ticket, 3 for odd counts and 4 for even counts.
			sellMethodArray = new String[] { "必须一起卖" };
		} else {
			if (qut % 2 != 0) {// 表示奇数可以出售 不可留单张，必须一起卖
				sellMethodArray = new String[] { "不可留单张", "可以分开卖", "必须一起卖" };
			} else {
				// 可以出售 双数出售，必须一起卖
				sellMethodArray = new String[] {
						"双数出售", "可以分开卖", "必须一起卖",
						"不可留单张" };

			}
		}
		try {
			SectionListModel model = new Gson().fromJson(response, SectionListModel.class);
			sections = model.getList();
			if (sections != null) {
				if (sections.size() > 0) {
					for (SectionListModel.ListBean sectionBean : sections) {
						zoneList.add(sectionBean.getName());
					}
					// Row and seat wheels cover min to max inclusive, taken from the model's
					// string bounds.
					int min_row = Integer.parseInt(model.getMin_row());
					int max_row = Integer.parseInt(model.getMax_row());
					for (int i = min_row; i <= max_row; i++) {
						columnList.add(i + "");
					}
					int min_seat = Integer.parseInt(model.getMin_seat_number());
					int max_seat = Integer.parseInt(model.getMax_seat_number());
					for (int i = min_seat; i <= max_seat; i++) {
						numberList.add(i + "");
					}
					// The zone wheel gets "随机" at the front and "自定义" at the end. submitEdit and
					// onSelectionConfirmed rely on these positions. The seat wheel gets "随机" at
					// the front only.
					zoneList.add(0, "随机");
					zoneList.add("自定义");
					numberList.add(0, "随机");

					String zoneStr = zoneText.getText().toString().trim();
					if (!TextUtils.isEmpty(zoneStr)) {
						boolean isExist = false;
						for (int i = 0; i < sections.size(); i++) {
							if (sections.get(i).getName().equals(zoneStr)) {
								isExist = true;
							}

						}
						// A current zone that is not in the loaded list is a free-text zone. Its
						// row and seat bars are hidden.
						if (!isExist) {
							sectionId = " ";
							columnBar.setVisibility(View.GONE);
							seatBar.setVisibility(View.GONE);
							columnLine.setVisibility(View.GONE);
						}
					}

				} else {
					// An empty section list makes the row and seat texts non-clickable. Parse
					// failures are silently ignored below.
					columnText.setClickable(false);
					seatsText.setClickable(false);
				}

			}

		} catch (Exception e) {
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so that its share callbacks run.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
