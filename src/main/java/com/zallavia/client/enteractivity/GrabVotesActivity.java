/*
 * Builds the screen where a user sets up a ticket-grab request for one event: a session, an
 * official price tier, a ticket count, a maximum budget, and a delivery mode and address,
 * submitted either as an automatic purchase or as an alert-only request. onCreate reads the intent
 * extras and loads the chosen session. The session response (setupTicketFile) then fires two
 * independent requests, one for grab permission and one for the official price list, and their
 * responses can arrive in either order. The price list response builds the tier chips and fetches
 * the price_object table for the selected tier, which sets the ticket-count selector's range. The
 * permission response sets the quantity limit and the delivery UI, and may fetch the default
 * address. The fields orderInfo, grabPermission, sessionSingleModel and priceList are the shared
 * state that the commit path reads; a non-null sessionSingleModel selects "create" and a null one
 * selects "edit".
 */
package com.zallavia.client.enteractivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.adapter.FlowLayoutAdapter;
import com.zallavia.client.adapter.SessionsItem;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.dailog.PurchaseInstructions;
import com.zallavia.client.improve.bean.GridListPriceBean;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.model.GrabCheckPermissionModel;
import com.zallavia.client.model.GrabTicketModel;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.model.UserAddressModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.GrabTicketListActivity;
import com.zallavia.client.processactivity.WithDrawSetWD;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.resetactivity.UserResetAddress;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.FullScreenDialog;
import com.zallavia.client.view.MyEditText;
import com.zallavia.client.view.NumberSelector;
import com.zallavia.client.view.PinchImageView;
import com.zallavia.client.view.flowlayout.TagFlowLayout;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabVotesActivity extends BaseBackActvity {
	@BindView(R.id.buyticketoncommit_btn_back)
	ImageView buyticketoncommitBtnBack;
	@BindView(R.id.cb_autoCash)
	CheckBox cbAutoCash;
	@BindView(R.id.cb_alert)
	CheckBox cbAlert;
	@BindView(R.id.et_offer_price)
	EditText etOfferPrice;
	@BindView(R.id.btn_bottomCommit)
	Button btnBottomCommit;
	@BindView(R.id.numberselector)
	NumberSelector numberselector;
	@BindView(R.id.iv_help)
	AppCompatImageView ivHelp;
	@BindView(R.id.rl_cash)
	RelativeLayout rlCash;
	@BindView(R.id.rl_alert)
	RelativeLayout rlAlert;
	@BindView(R.id.ticket_detail_rl)
	RelativeLayout ticketDetailRl;
	@BindView(R.id.reboundscrollview)
	NestedScrollView reboundscrollview;
	@BindView(R.id.id_flowlayout)
	TagFlowLayout idFlowlayout;
	@BindView(R.id.tv_seat_img)
	TextView tvSeatImg;
	@BindView(R.id.tv_phone)
	TextView tvPhone;
	@BindView(R.id.tv_notice)
	TextView tvNotice;
	@BindView(R.id.tv_modetitle)
	TextView tvModetitle;
	@BindView(R.id.ll_editTextLayout)
	LinearLayout llEditTextLayout;
	@BindView(R.id.rl_address_select)
	RelativeLayout rlAddressSelect;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.tv_match_selection)
	TextView tvMatchSelection;
	@BindView(R.id.tv_address)
	TextView tvAddress;
	@BindView(R.id.tv_defaulttext)
	TextView tvDefaulttext;
	@BindView(R.id.tv_postMethod)
	TextView tvPostMethod;
	@BindView(R.id.title)
	RelativeLayout title;
	@BindView(R.id.session_list)
	RecyclerView sessionList;
	@BindView(R.id.recycler_flows)
	RecyclerView recyclerFlows;
	@BindView(R.id.rb_post)
	RadioButton rbPost;
	@BindView(R.id.rb_self_pick)
	RadioButton rbSelfPick;
	@BindView(R.id.rg_bar)
	RadioGroup rgBar;
	@BindView(R.id.iv_arrowright)
	ImageView ivArrowright;
	@BindView(R.id.tv_alert_dailoge)
	TextView tvAlertDailoge;
	@BindView(R.id.self_pickup)
	TextView selfPickup;
	@BindView(R.id.tv_ticket_file)
	TextView tvTicketFile;
	@BindView(R.id.tv_self_pick_alert)
	TextView tvSelfPickAlert;
	@BindView(R.id.tv_address_empty)
	TextView tvAddressEmpty;
	@BindView(R.id.tv_pivot)
	TextView tvPivot;
	/**
	 * Extra key passed to UserResetAddress so that screen is opened for choosing an address, not
	 * for editing one.
	 */
	private static final String addressSelectKey = "GrabTicketAddrassSelect";
	/**
	 * Address currently shown; when delivery is "1", onCommitClick refuses to submit while this is
	 * null.
	 */
	private UserAddressModel.Address address;
	/**
	 * Session whose data is loaded and submitted; it changes on every session tap.
	 */
	private String sessionId;
	private FlowLayoutAdapter flowAdapter;
	private SubjectDetailBean subjectBean;
	/**
	 * Chip labels, one per session price item, index-aligned with priceList.
	 */
	private String[] priceNames;
	private String eventId;
	private String venueName;
	//默认 priceid
	private String selectedPriceId = "";
	/**
	 * Price tier id from the intent; setupFlowLayout preselects the tier in priceList with this
	 * id.
	 */
	private String tagId;
	/**
	 * Index of the selected tier chip; it starts at -1 in readIntentExtras.
	 */
	private int selectedIndex;
	/**
	 * Created in readIntentExtras before any listener or response can call getOrderInfo, which
	 * assumes it is non-null.
	 */
	private GrabOrderInfo orderInfo;
	private PriceState priceState;
	private PurchaseInstructions instructionsDialog;
	private AlertDialog dialog;
	/**
	 * Official price tiers from the free price list response, looked up by the same positions as
	 * the chips.
	 */
	private List<GridListPriceBean.ListBean> priceList;
	// 邮寄方式： 1 为邮寄 2 为自取
	private int deliveryMode = 0;
	/**
	 * Non-null once a session response has parsed; the commit, permission and delivery code treat
	 * non-null as "creating a new grab".
	 */
	private SessionSingleModel sessionSingleModel;
	/**
	 * Grab being edited; the edit branches read its quantity and id.
	 */
	private GrabTicketModel.GrabTicketInfoModel grabTicketInfo;
	private ArrayList<SessionSingleModel.SessionItem> sessionItems;
	private ArrayList<SessionSingleModel.SessionItemDetail> sessionItemDetails;
	private GrabCheckPermissionModel grabPermission;
	private FullScreenDialog imageDialog;
	private String sessionIdParam;
	private List<View> flowViews = new ArrayList<>();
	/**
	 * Lowest and highest price_object key (1 to 6) found by parsePriceObjects, or -1 when none;
	 * setUpFreePrice uses them as the selector's minimum and maximum.
	 */
	private int firstPriceKey = -1;
	private int lastPriceKey = -1;
	private List<JSONObject> priceObjects = new ArrayList<>() ;
	/**
	 * A TreeMap, so keys iterate in string order, which matches numeric order for the single-digit
	 * keys "1" to "6".
	 */
	private Map<String, JSONObject> priceMap = new TreeMap<>() ;
	private List<String> priceKeys = new ArrayList<>() ;


	/**
	 * ButterKnife must bind before any view is touched, and readIntentExtras must run before
	 * setupSessions because it creates orderInfo and sets subjectBean and eventId, which the
	 * session request needs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grab_votes_activity);
		ButterKnife.bind(this);
		readIntentExtras();
		setupSessions();
		setupListeners();
	}
	/**
	 * The grab permission is requested once the session data has arrived (setupTicketFile), since
	 * setgrabPermission branches on whether sessionSingleModel has been filled.
	 */
	private void setupSessions() {
		// Without a subject passed in the intent nothing is requested and the form stays empty.
		if (subjectBean != null) {
			if (subjectBean.getSessions().size() > 0) {
				FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
				manager.setFlexDirection(FlexDirection.ROW);
				manager.setFlexWrap(FlexWrap.WRAP);
				manager.setAlignItems(AlignItems.STRETCH);
				sessionList.setLayoutManager(manager);
				SessionsItem adatper = new SessionsItem(this, subjectBean);
				// With a session id from the intent, the matching chip is highlighted; if none
				// matches, no chip is highlighted, but that id is still loaded below.
				if (sessionIdParam != null) {
					for (int i = 0; i < subjectBean.getSessions().size(); i++) {
						if (sessionIdParam.equals(subjectBean.getSessions().get(i).getId())) {
							adatper.setSelectedPosition(i);
							break;
						}
					}
				} else {
					adatper.setSelectedPosition(0);
				}
				sessionList.setAdapter(adatper);
				adatper.setOnItemClickListener(position -> selectSession(position));

			}
			if (sessionIdParam != null) {
				sessionId = sessionIdParam;
			} else {
				sessionId = subjectBean.getSessions().get(0).getId();
			}
			requestSessionData(eventId, sessionId);
		}
	}

	/**
	 * Tapping a session chip reloads that session, which re-runs the permission and price list
	 * requests through setupTicketFile.
	 */
	private void selectSession(int position) {
		selectSessionAt(subjectBean, position);
	}

	/**
	 * Posts the session and event ids with the user's id and token; the response goes to
	 * setgrabPermission, and errors go to an empty handler, so a failed call leaves grabPermission
	 * as it was.
	 */
	private void requestGrabPermission(String sessionId, String eventId) {
		RequestParams requestParams = new RequestParams(new String[]{
				"session_id", sessionId,
				"event_id", eventId,
				"timestamp", SignUtil.currentTimestamp()
		});
		requestParams.addParams(new String[]{
				"user_id", PrefsHelper.getString2(this, "User_Id"),
				"token", PrefsHelper.getToken(this),
				"session_id", sessionId,
				"event_id", eventId
				});
				com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, ApiInfo.getInstance().getGRABCHECKPERMISSION(),
				httpResponse -> OnResponseGrabPeriss(httpResponse),GrabVotesActivity::onGrabPerResponseError,
				this);
			}
	private void OnResponseGrabPeriss(com.lidroid.xutils.http.ResponseInfo httpResponse) {
		String jsonGrabPermission = (String) httpResponse.result;
		setgrabPermission(jsonGrabPermission);
	}

	private static void onGrabPerResponseError(String err) {
	}

	/**
	 * Parses the permission, sets the ticket-count selector's limits and shows either the post or
	 * the self-pickup layout according to the delivery value, then updates the delivery radio
	 * buttons.
	 */
	private void setgrabPermission(String jsonGrabPermission) {
		Gson gson = new Gson();
		grabPermission = gson.fromJson(jsonGrabPermission, GrabCheckPermissionModel.class);
		if (grabPermission != null) {
			// quantity_limit defaults to 0 when absent; an absent value also skips the selector
			// setup below, because that block requires all three count fields.
			int quantityLimit = 0;
			if (!TextUtils.isEmpty(grabPermission.getQuantity_limit()))
				quantityLimit = Integer.parseInt(grabPermission.getQuantity_limit());
			if (!TextUtils.isEmpty(grabPermission.getGrab_count_max()) && !TextUtils.isEmpty(grabPermission.getGrab_count_left()) && !TextUtils.isEmpty(grabPermission.getQuantity_limit())) {
				if (sessionSingleModel == null) {
					//编辑详情页面
					//初始化数量设置器
					if (sessionSingleModel != null) {
						if (numberselector != null) {
							numberselector.initWithNumber(Integer.parseInt(grabTicketInfo.getQuantity()));
							numberselector.setMaxNumber(quantityLimit);
							numberselector.setMinNumber(1);
						}
					}
				} else {
					if (numberselector != null) {
						numberselector.initWithNumber(1);
						numberselector.setMaxNumber(quantityLimit);
						numberselector.setMinNumber(1);
					}
				}
			}
			if (sessionSingleModel != null) {
				String isDelivery = grabPermission.getDelivery();
				if (!TextUtils.isEmpty(isDelivery)) {
					// Delivery "1" (post) shows the three-days-before stop notice and fetches the
					// default address to fill the address row.
					if (isDelivery.equals("1")) {
						tvAlertDailoge.setText("(低于预算自动下单,演出前3天停止抢票)");
						requestDefaultAddress();
					} else if (isDelivery.equals("2")) {
						rlAddressSelect.setVisibility(View.GONE);
						tvAlertDailoge.setText("(低于预算自动下单,演出前1个小时停止抢票)");
						tvDefaulttext.setVisibility(View.INVISIBLE);
						tvPhone.setVisibility(View.INVISIBLE);
						selfPickup.setVisibility(View.VISIBLE);
						selfPickup.setText(venueName);
						showSelfPickupHint();
						ivArrowright.setVisibility(View.GONE);
					}
				}
			} else if (grabTicketInfo != null && !TextUtils.isEmpty(grabPermission.getDelivery())) {
				String data = grabPermission.getDelivery();
				if (data.equals("1")) {
					tvAlertDailoge.setText("(低于预算自动下单,演出前3天停止抢票)");
					requestDefaultAddress();
				} else if (data.equals("2")) {
					rlAddressSelect.setVisibility(View.GONE);
					tvAlertDailoge.setText("(低于预算自动下单,演出前1个小时停止抢票)");
					tvDefaulttext.setVisibility(View.INVISIBLE);
					tvPhone.setVisibility(View.INVISIBLE);
					selfPickup.setVisibility(View.VISIBLE);
					selfPickup.setText(venueName);
					showSelfPickupHint();
					ivArrowright.setVisibility(View.GONE);
				}

			}
				// Runs even when the delivery value is empty, so the radio buttons always reflect
				// the latest permission.
				updateDeliveryMode();
		}
	}

	/**
	 * With no session loaded only post is offered. "1" and "2" show only the matching option and
	 * leave deliveryMode unchanged. Any other value shows both options, and the listener is
	 * registered before check(rb_post) so that this default check already sets deliveryMode to 1.
	 */
	private void updateDeliveryMode() {
		if (sessionSingleModel == null) {
			// 默认选中邮寄
			rgBar.check(R.id.rb_post);
			rbSelfPick.setVisibility(View.GONE);
			return;
		}

		if (grabPermission == null) {
			return;
		}

		String delivery = grabPermission.getDelivery();
		if ("1".equals(delivery)) {
			rbPost.setVisibility(View.VISIBLE);
			tvPhone.setVisibility(View.VISIBLE);
			ivArrowright.setVisibility(View.VISIBLE);
			rgBar.check(R.id.rb_post);
			rbSelfPick.setVisibility(View.GONE);
		} else if ("2".equals(delivery)) {
			rbSelfPick.setVisibility(View.VISIBLE);
			rgBar.check(R.id.rb_self_pick);
			rbPost.setVisibility(View.GONE);
		} else {
			rbPost.setVisibility(View.VISIBLE);
			rbSelfPick.setVisibility(View.VISIBLE);
			rgBar.setOnCheckedChangeListener(this::onDeliveryChanged);
			// 默认选中邮寄
			rgBar.check(R.id.rb_post);
		}
	}

	/**
	 * Records the user's choice in deliveryMode, which submitGrabCreate prefers over the
	 * permission's delivery value.
	 */
	private void onDeliveryChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rb_post:
				// 邮寄
				deliveryMode = 1;
				Log.d("MSG", "dataselect" + deliveryMode);
				break;
			case R.id.rb_self_pick:
				// 自取
				deliveryMode = 2;
				Log.d("MSG", "dataselect" + deliveryMode);
				break;
			default:
				break;
		}
	}

	/**
	 * 自取模式下显示提示信息
	 * 格式：支付成功后，系统会向您注册手机XXX发送取票码，请注意查看并妥善保存，以便取票时向卖家出示
	 */
	private void showSelfPickupHint() {
		tvSelfPickAlert.setVisibility(View.VISIBLE);
		String mobile = PrefsHelper.getPhoneNumber(this);
		// Replaces characters 3 to 6 with four asterisks, so an 11-digit number 12345678901 shows
		// as 123****8901; replace clamps the end index, so a 5-character number ends in ****.
		if (!mobile.isEmpty()) {
			StringBuilder stringBuilder = new StringBuilder(mobile);
			stringBuilder.replace(3, 7, "****");
			String message = "支付成功后，系统会向您注册手机 " + stringBuilder.toString() + " 发送取票码，请注意查看并妥善保存，以便取票时向卖家出示";
			if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(mobile)) {
				SpannableStringBuilder spannableStrBuilder = highlightText(message,stringBuilder.toString());
				tvSelfPickAlert.setText(spannableStrBuilder);
			}
		}
	}

	/**
	 * Colours the first occurrence of str inside string with the theme colour and returns the
	 * styled copy.
	 */
	private SpannableStringBuilder highlightText(String string, String str) {
		int start = string.indexOf(str);
		int end = start + str.length();
		int mColor = getResources().getColor(R.color.themecolor);
		SpannableStringBuilder spanStr = new SpannableStringBuilder(string);
		ForegroundColorSpan span = new ForegroundColorSpan(mColor);
		spanStr.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanStr;
	}

	/**
	 * Requests only the user's default address (is_default "1"); the response goes to
	 * setAddressList, and errors go to an empty handler.
	 */
	private void requestDefaultAddress() {
		String timestamp = SignUtil.currentTimestamp();
		RequestParams requestParams = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
				"timestamp", timestamp
		});
		requestParams.addParams(new String[]{"token", PrefsHelper.getToken(this),
				"user_id", PrefsHelper.getString2(this, "User_Id"),
				"is_default", "1"
		});
		com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest,
				ApiInfo.getInstance().getUSERRADDRESS(),
				httpResponse -> OnResponseGrabRequestAddress(httpResponse), GrabVotesActivity::onUserAddressError,
				this);
	}

	private static void onUserAddressError(String err){
	}

	private void OnResponseGrabRequestAddress(com.lidroid.xutils.http.ResponseInfo httpResponse) {
		String jsonAddressList = (String) httpResponse.result;
		setAddressList(jsonAddressList);
	}

	/**
	 * Takes the first address in the response as the current one and copies its id, name, mobile
	 * and address text into orderInfo; both branches copy the same entry.
	 */
	private void setAddressList(String jsonAddressList) {
		rlAddressSelect.setVisibility(View.VISIBLE);
		Gson gson = new Gson();
		UserAddressModel bean = gson.fromJson(jsonAddressList, UserAddressModel.class);

		if (bean.getList() != null && bean.getList().size() >= 1) {
			ArrayList<UserAddressModel.Address> list = bean.getList();
			address = list.get(0);
			if (grabTicketInfo != null) {
				getOrderInfo().setAddressId(address.getId());
				getOrderInfo().setName(address.getName());
				getOrderInfo().setMobile(address.getMobile());
				getOrderInfo().setAddress(address.getAddress());

			} else {
				getOrderInfo().setAddressId(list.get(0).getId());
				getOrderInfo().setName(list.get(0).getName());
				getOrderInfo().setMobile(list.get(0).getMobile());
				getOrderInfo().setAddress(list.get(0).getAddress());
			}
			tvAddress.setText(getOrderInfo().getAddress());
			tvDefaulttext.setVisibility(View.VISIBLE);
			tvAddressEmpty.setVisibility(View.INVISIBLE);
			tvPhone.setText(String.format("%s %s", getOrderInfo().getName(), getOrderInfo().getMobile()));
			tvPostMethod.setText(getOrderInfo().getName());
		} else {
			address = null;
			tvAddress.setText("");
			tvPhone.setText("");
			tvPostMethod.setText("");
			address = null;
			tvDefaulttext.setVisibility(View.INVISIBLE);
			tvAddressEmpty.setVisibility(View.VISIBLE);
		}
		// The click listener is attached only on the first call; later calls reuse it.
		if (!rlAddressSelect.hasOnClickListeners()) {
			rlAddressSelect.setOnClickListener(v -> openAddressSelect(v));
		}
	}

	/**
	 * Opens the address picker; the result comes back through onActivityResult.
	 */
	private void openAddressSelect(View v) {
		Intent intent = new Intent(this, UserResetAddress.class);
		intent.putExtra(addressSelectKey, true);
		startActivityForResult(intent, 1989);
	}

	/**
	 * Runs for every result returned to this activity, whatever its request or result code. An
	 * "info" extra replaces address; without one, the previous address is kept. Only the address
	 * id is copied into orderInfo here, and tvPostMethod stays blank.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getSerializableExtra("info") != null) {
			address = (UserAddressModel.Address) data.getSerializableExtra("info");
		}

		tvAddress.setText("");
		tvPhone.setText("");
		tvPostMethod.setText("");
		if (address != null) {
			tvDefaulttext.setVisibility(View.VISIBLE);
			tvAddressEmpty.setVisibility(View.INVISIBLE);
			tvAddress.setText(address.getAddress());
			tvPhone.setText(String.format("%s %s", address.getName(), address.getMobile()));
			getOrderInfo().setAddressId(address.getId());
		} else {
			//选择了无地址
			requestDefaultAddress();
		}
	}

	/**
	 * Stores the tapped session's id before requesting, so later responses and the commit use the
	 * new session.
	 */
	private void selectSessionAt(SubjectDetailBean sessionsBean, int pos) {
		sessionId = sessionsBean.getSessions().get(pos).getId();
		requestSessionData(eventId, sessionId);
	}

	/**
	 * 加载 场次 信息
	 */
	private void requestSessionData(String eventId, String sessionId) {
		RequestParams requestParams = new RequestParams(new String[]{
				"event_id", eventId,
				"session_id", sessionId,
				"timestamp", SignUtil.currentTimestamp()
		});

		requestParams.addParams(new String[]{
				"user_id", PrefsHelper.getString2(this, "User_Id"),
				"event_id", eventId,
				"session_id", sessionId,
				"city_id", PrefsHelper.getString2(this, "cityId"),
				"is_seller", "0",
				"ready", "",
				"exact_section", "",
				"premium", "",
				"quantity", "",
				"offer_min", "",
				"offer_max", "",
				"event_price_id", selectedPriceId,
				"section_id", ""
				});
				com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, ApiInfo.getInstance().getGETITEMSingleBuy(),
				httpResponse -> OnResponseTicketFile(httpResponse), GrabVotesActivity::onTicketError,
				this);
	}

	private void OnResponseTicketFile(com.lidroid.xutils.http.ResponseInfo httpResponse) {
		String jsonTicket = (String) httpResponse.result;
		Log.i("MSG", "getTicketFile:" + httpResponse.result);
		// An empty body is ignored, which leaves the previous session's data in place.
		if (!TextUtils.isEmpty(jsonTicket)) {
			setupTicketFile((String) httpResponse.result);
		}
	}

	private static void onTicketError(String err) {
		Log.d("msg", "error: " + err);
	}

	public GrabOrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(GrabOrderInfo order) {
		this.orderInfo = order;
	}

	/**
	 * 解析 json
	 */
	private void setupTicketFile(String jsonTicketInfo) {
		sessionSingleModel = JsonUtil.fromJson(jsonTicketInfo, SessionSingleModel.class);
		if (sessionSingleModel != null) {
			//填充场次 池
			sessionItems = sessionSingleModel.getPrice_list();
			//存放 每条抢票信息
			sessionItemDetails = sessionSingleModel.getTicket_list();
			setupSeatImage(sessionSingleModel);
			// The permission is requested only at this point, so setgrabPermission sees
			// sessionSingleModel already filled and takes the new-grab branches.
			requestGrabPermission(sessionId, eventId);
			//填充 原价布局
			requestFreePriceList(eventId, sessionId);
		}
	}

	/**
	 * The seat map link is shown only when the session has sections enabled and a seat image URL;
	 * when sections are disabled, the link's visibility is left as it was.
	 */
	private void setupSeatImage(SessionSingleModel sessionItem) {
		if (!TextUtils.isEmpty(sessionItem.getSection_enabled())) {
			//座位图
			if (!TextUtils.isEmpty(sessionItem.getSeat_img())) {
				tvSeatImg.setVisibility(View.VISIBLE);
				tvSeatImg.setOnClickListener(v -> onSeatImageClick(sessionItem, v));
			} else tvSeatImg.setVisibility(View.GONE);
		}
	}

	private void onSeatImageClick(SessionSingleModel sessionItem, View v) {
		showSeatImageDialog(sessionItem.getSeat_img());
	}

	/**
	 * Builds a new full-screen dialog on each tap; imageDialog keeps the latest one so the close
	 * button dismisses that one.
	 */
	private void showSeatImageDialog(String url) {
		//加载图片
		imageDialog = new FullScreenDialog(this);
		View view = View.inflate(this, R.layout.taostimageview, null);
		ImageButton imageButton = view.findViewById(R.id.ib_close);
		imageButton.setOnClickListener(close -> onSeatImageCloseClick(close));
		PinchImageView seatImage = view.findViewById(R.id.image_toast);
		imageDialog.setContentView(view);
		ImageLoader.getInstance().displayImage(url, seatImage);

		if (!imageDialog.isShowing()) {
			imageDialog.show();
		}

	}

	private void onSeatImageCloseClick(View v) {
		if (imageDialog != null && imageDialog.isShowing()) {
			imageDialog.dismiss();
		}
	}

	/**
	 * The parameter shadows the field: chip labels and the chosen price id come from the session's
	 * price_list, while tier lookups and offer requests use this.priceList, so the two lists must
	 * line up by index. A tier without a name is labelled with its price.
	 */
	private void setupFlowLayout(ArrayList<SessionSingleModel.SessionItem> priceList) {
		if (priceList != null && priceList.size() > 0) {
			//先获取与list长度一致的 priceName
			priceNames = new String[priceList.size()];
			for (int i = 0; i < priceList.size(); i++) {
				String price = priceList.get(i).getName();
				if (!TextUtils.isEmpty(price)) {
					priceNames[i] = price;
				} else {
					String priceid = priceList.get(i).getPrice();
					priceNames[i] = priceid;
				}
			}

		} else {
			/**
			 * 如果没有的话则 不用设置价格
			 * */
			priceNames = null;
			recyclerFlows.setAdapter(null);
			DialogUtils.showShortToast(this, "该项目暂无官方原价！");
		}

		if (priceNames != null && priceNames.length > 0) {
			FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
			manager.setFlexDirection(FlexDirection.ROW);
			manager.setFlexWrap(FlexWrap.WRAP);
			manager.setAlignItems(AlignItems.STRETCH);

			recyclerFlows.setLayoutManager(manager);
			flowAdapter = new FlowLayoutAdapter(this, priceNames, this.priceList, false);
			//选中第一个item
			//如果 信息没有选择 则默认选中第一个
			Integer position = 0;
			// Example: tagId "B" with this.priceList ids [A, B] selects position 1 and requests
			// offers for B; when no id matches, position stays 0 but no chip is marked selected.
			if (tagId != null) {
				//填充上一次选中记录
				if (this.priceList != null) {
					for (int i = 0; i < this.priceList.size(); i++) {
						if (tagId.equals(this.priceList.get(i).getId())) {
							flowAdapter.setSelectedPosition(i);
							position = i;
							break;
						}
					}
				}
			} else {
				flowAdapter.setSelectedPosition(0);
			}
			// The preselected tier's id becomes orderInfo's price, which onCommitClick requires
			// before submitting.
			String pricName = priceList.get(position).getId();
			if (!TextUtils.isEmpty(pricName))
				getOrderInfo().setPrice(pricName);
			String priceId = this.priceList.get(position).getId();
			final Integer p = position;
			if (!TextUtils.isEmpty(priceId)) {
				requestFreePrice(priceId, this.priceList.get(position).getSession_id(), eventId, p);
			}

			recyclerFlows.setAdapter(flowAdapter);
			flowAdapter.setOnItemClickListener(
					(int pos, View view) -> this.onFlowItemClick(pos, view)
			);
			if (flowAdapter != null)
				flowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only clicks on views with a tag change the selection: the price id comes from sessionItems
	 * and the offer request uses priceList at the same position. Every click hides the budget
	 * cursor.
	 */
	private void onFlowItemClick(int position, View view) {
		if (view.getTag() != null) {
			String priceId = sessionItems.get(position).getId();
			selectedIndex = position;
			getOrderInfo().setPrice(priceId);
			//根据id 编号 查询历史 价格list
			String pricId2 = priceList.get(position).getId();
			if (!TextUtils.isEmpty(pricId2)) {
				requestFreePrice(pricId2, priceList.get(position).getSession_id(),
						eventId, position);
			}
		}
		etOfferPrice.setCursorVisible(false);
	}

	/**
	 * 服务端 生成报价表
	 */
	private void requestFreePrice(String eventPriceId, String sessionId, String eventId, int position) {
		String userId = PrefsHelper.getString2(this, "User_Id");
		String token = PrefsHelper.getToken(this);
		if (TextUtils.isEmpty(userId)) {
			userId = "0";
		}
		if (TextUtils.isEmpty(token)) {
			token = "0";
		}
		RequestParams requestParams = new RequestParams(new String[]{
				"event_id", eventId,
				"session_id", sessionId,
				"timestamp", SignUtil.currentTimestamp()
		});
		requestParams.addParams(new String[]{"user_id", userId,
					"token", token,
					"event_id", eventId,
					"session_id", sessionId,
					"event_price_id", eventPriceId,
					"v","1"
					});
		com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, ApiInfo.getInstance().getFREEPRICEOBJECT(),
				httpResponse -> OnResponseFreePrice(eventPriceId, position, httpResponse),
				GrabVotesActivity::onFREEPrice,
				this);
	}

	private static void onFREEPrice(String err) {
	}

	private void OnResponseFreePrice(String eventPriceId, int position, com.lidroid.xutils.http.ResponseInfo httpResponse) {
		String jsonPrice = (String) httpResponse.result;
		Logger.d((Object) jsonPrice);
		if (!TextUtils.isEmpty(jsonPrice)) {
			setUpFreePrice(jsonPrice, eventPriceId, position);
		}
	}

	/**
	 * The budget hint shows the tier's listed price, and the unit label switches to per-set when
	 * is_package is "1" and to per-ticket otherwise.
	 */
	private void setUpFreePrice(String json, String eventPriceId, int position) {
		// /list/price_object
		String str = priceList.get(position).getIs_package();
		String price_name = priceList.get(position).getPrice();
		etOfferPrice.setHint("推荐出价:￥" + CommonHelper.formatDecimalString(price_name));
		if (str != null && str.equals("1")) {
			tvPivot.setText("元/套");
		} else {
			tvPivot.setText("元/张");
		}
		// The response keys its table by the tier id. Rewriting that key to price_object lets
		// parsePriceObjects read it under a fixed name; for id 57, {"57":{ becomes
		// {"price_object":{. When the key is absent, the selector keeps its previous range.
		String targetStr = "{\"" + eventPriceId + "\":{";
		if (json.contains(targetStr)) {
			String jsonStr = json.replace(targetStr, "{\"price_object\":{");
			parsePriceObjects(jsonStr);
			if(priceObjects != null && priceObjects.size() > 0){
				 // A remembered offer is kept only when priceState also holds a price id and the
				 // key exists in the new table; otherwise the selector resets to the first key.
				 // For example, with keys {2, 3, 5} and a remembered "4", the offer becomes "2"
				 // and the range 2..5.
				 if(!TextUtils.isEmpty(getPriceState().getOffer())){
					int offeset = Integer.parseInt(getPriceState().getOffer());
					 if(!TextUtils.isEmpty(getPriceState().getPriceId())){
					 	 //软件的历史引用
						 if(priceMap != null && priceMap.size() > 0){
							 JSONObject jsonObject = priceMap.get(""+ offeset);
							 if(jsonObject != null){
							 	 String name = jsonObject.optString("price");
							 	 getPriceState().setOffer(""+ offeset);
								 setSelectorValues(numberselector, offeset, lastPriceKey, firstPriceKey);
							 	 int i = 0;
								 Set<String> stringSet = priceMap.keySet();
								 for(Iterator<String> it = stringSet.iterator();it.hasNext();){
									 if(it.next().equals(""+ offeset)){
										 i = i + 1;
										 break;
									 }
								 }
							 }else {
								 JSONObject object = priceObjects.get(0);
								 String name = object.optString("price");
								 getPriceState().setOffer(""+ firstPriceKey);
								 setSelectorValues(numberselector, firstPriceKey, lastPriceKey, firstPriceKey);
							 }

						 }
					 }
					}else{
					 JSONObject object = priceObjects.get(0);
					 String name = object.optString("price");
					 getPriceState().setOffer(""+ firstPriceKey);
					 setSelectorValues(numberselector, firstPriceKey, lastPriceKey, firstPriceKey);
				 }
			 }
		}
	}

	/**
	 * Clears the three collections and both bounds first, so a parse failure or a missing
	 * list.price_object leaves everything empty at -1. Only the keys "1" to "6" are checked, in
	 * order, and non-object values are skipped; for example, keys "2" and "5" give first 2, last 5
	 * and priceKeys [2, 5].
	 */
	private void parsePriceObjects(String jsonStr) {
		if(priceObjects.size() > 0)
		priceObjects.clear();
		if(priceKeys.size() > 0)
		priceKeys.clear();
		if(priceMap != null && priceMap.size() > 0)
		priceMap.clear();
		firstPriceKey = -1;
		lastPriceKey = -1;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if(jsonObject.has("list")){
				JSONObject jsonListObject = jsonObject.optJSONObject("list");
				if (jsonListObject != null && jsonListObject.has("price_object")) {
					JSONObject jsonPriceObject = jsonListObject.optJSONObject("price_object");
					if (jsonPriceObject != null ) {
						if(jsonPriceObject.has("1")){
							JSONObject jsonOne = jsonPriceObject.optJSONObject("1");
							if(jsonOne != null){
								if(firstPriceKey == -1) firstPriceKey = 1;
								priceObjects.add(jsonOne);
								priceMap.put("1", jsonOne);
								lastPriceKey = 1;
								priceKeys.add("1");
							}
						}
						if(jsonPriceObject.has("2")){
							JSONObject jsonOne = jsonPriceObject.optJSONObject("2");
							if(jsonOne != null){
								if(firstPriceKey == -1) firstPriceKey = 2;
								priceObjects.add(jsonOne);
								priceMap.put("2", jsonOne);
								lastPriceKey = 2;
								priceKeys.add("2");
							}
						}
						if(jsonPriceObject.has("3")){
							JSONObject jsonOne = jsonPriceObject.optJSONObject("3");
							if(jsonOne != null){
								if(firstPriceKey == -1) firstPriceKey = 3;
								priceObjects.add(jsonOne);
								priceMap.put("3", jsonOne);
								lastPriceKey = 3;
								priceKeys.add("3");
							}
						}
						if(jsonPriceObject.has("4")){
							JSONObject jsonOne = jsonPriceObject.optJSONObject("4");
							if(jsonOne != null){
								if(firstPriceKey == -1) firstPriceKey = 4;
								priceObjects.add(jsonOne);
								priceMap.put("4", jsonOne);
								lastPriceKey = 4;
								priceKeys.add("4");
							}
						}
						if(jsonPriceObject.has("5")){
							JSONObject jsonOne = jsonPriceObject.optJSONObject("5");
							if(jsonOne != null){
								if(firstPriceKey == -1) firstPriceKey = 5;
								priceObjects.add(jsonOne);
								priceMap.put("5", jsonOne);
								lastPriceKey = 5;
								priceKeys.add("5");
							}
						}
						if(jsonPriceObject.has("6")){
							JSONObject jsonOne = jsonPriceObject.optJSONObject("6");
							if(jsonOne != null){
								if(firstPriceKey == -1) firstPriceKey = 6;
								priceObjects.add(jsonOne);
								priceMap.put("6", jsonOne);
								lastPriceKey = 6;
								priceKeys.add("6");
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The budget field hides its cursor until it is tapped. The text watcher copies every edit
	 * into maxBudget, so clearing the field also clears the budget and blocks the commit.
	 */
	private void setupListeners() {
		CashCheckListener cashCheckListener = new CashCheckListener();
		AlertCheckListener alertCheckListener = new AlertCheckListener();
		cbAutoCash.setOnCheckedChangeListener(cashCheckListener);
		cbAlert.setOnCheckedChangeListener(alertCheckListener);
		etOfferPrice.setCursorVisible(false);
		etOfferPrice.setOnClickListener(v -> onPriceClick(v));
		etOfferPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				getOrderInfo().setMaxBudget(str);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		rlCash.setOnClickListener(v -> onCashRowClick(v));
		rlAlert.setOnClickListener(v -> onAlertRowClick(v));
		ticketDetailRl.setOnClickListener(v -> onBackClick(v));
		ivHelp.setOnClickListener(v -> showInstructions(v));
		btnBottomCommit.setOnClickListener(v -> onCommitClick(v));
	}

	private void onPriceClick(View v) {
		etOfferPrice.setCursorVisible(true);

	}

	/**
	 * Tapping either row checks that box and unchecks the other, so the rows behave like a radio
	 * pair.
	 */
	private void onCashRowClick(View v) {
		cbAutoCash.setChecked(true);
		if (cbAlert.isChecked())
			cbAlert.setChecked(false);
	}

	private void onAlertRowClick(View v) {
		cbAlert.setChecked(true);
		if (cbAutoCash.isChecked()) {
			cbAutoCash.setChecked(false);
		}
	}

	private void onBackClick(View v) {
		this.finish();
	}

	/**
	 * The instructions fragment is created once and shown again on later taps.
	 */
	private void showInstructions(View v) {
		if (instructionsDialog == null)
			instructionsDialog = new PurchaseInstructions();
		instructionsDialog.show(getSupportFragmentManager(), "ins_service");

	}

	/**
	 * Checks run in this order: original price, quantity, budget, address (only for delivery "1"),
	 * then mode. If grabPermission has not arrived yet, it is requested again and the commit
	 * stops.
	 */
	private void onCommitClick(View v) {
		if (TextUtils.isEmpty(getOrderInfo().getPrice())) {
			DialogUtils.showShortToast(this, "请选择原价！");
			return;
		}
		// A count of 0 is refused; any other value is stored as a string in orderInfo.
		if (numberselector.counter.getValue() != 0) {
			getOrderInfo().setQuantity("" + numberselector.counter.getValue());
		} else {
			DialogUtils.showShortToast(this, "请选择张数！");
			return;
		}
		if (TextUtils.isEmpty(getOrderInfo().getMaxBudget())) {
			DialogUtils.showShortToast(this, "请填写最高预算！");
			return;
		}
		if (grabPermission == null) {
			DialogUtils.showShortToast(this, "网络异常，请稍后重试！");
			requestGrabPermission(sessionId, eventId);
			return;
		}
		if (!TextUtils.isEmpty(grabPermission.getDelivery())) {
			if (grabPermission.getDelivery().equals("1") && address == null) {
				DialogUtils.showShortToast(this, "请设置地址！");
				return;
			}
		}
		// Automatic purchase needs pay_password "1" from the permission; otherwise the user is
		// sent to set a password. With a password set, a new grab is refused when grab_count_left
		// is 0 or less, and the password dialog then performs the submit.
		if (cbAutoCash.isChecked()) {
			//自动求票
			if (TextUtils.isEmpty(grabPermission.getPay_password()) || !grabPermission.getPay_password().equals("1")) {
				//未设置支付密码
				showSetPasswordDialog();
			} else {
				//到达求票上限
				int grabLeft = Integer.parseInt(grabPermission.getGrab_count_left());
				if (sessionSingleModel != null) {
					if (grabLeft <= 0) {
						DialogUtils.showShortToast(this, "您不能再求票,已到达求票上线!");
						return;
					}
				}
				showInputDialog();
			}
		} else if (cbAlert.isChecked()) {

			//到达求票上限
			int grabLeft = Integer.parseInt(grabPermission.getGrab_count_left());
			if (sessionSingleModel != null) {
				if (grabLeft <= 0) {
					DialogUtils.showShortToast(this, "您不能再求票,已到达求票上限!");
					return;
				}
			}
			if (sessionSingleModel != null) {
				//创建抢票请求
				submitGrabCreate(sessionId, eventId, "");
			} else {
				//编辑抢票请求
				submitGrabUpdate("");
			}
		} else {
			DialogUtils.showShortToast(this, "请选择求票方式!");
		}


	}


	/**
	 * Together with AlertCheckListener it keeps the two boxes exclusive: checking one unchecks the
	 * other, and unchecking the only checked box checks it again. Trace: checking alert while cash
	 * is checked makes this listener see cash unchecked with alert checked, so it does nothing
	 * more.
	 */
	class CashCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (cbAlert.isChecked())
					cbAlert.setChecked(false);
			} else {
				if (!cbAlert.isChecked()) {
					cbAutoCash.setChecked(true);
				}
			}
			Log.d("MSG", "cb_Alert" + cbAlert.isChecked() + "cb_Cash" + cbAutoCash.isChecked());
		}
	}

	/**
	 * Mirror of CashCheckListener with the two boxes swapped.
	 */
	class AlertCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (cbAutoCash.isChecked())
					cbAutoCash.setChecked(false);
			} else {
				if (!cbAutoCash.isChecked()) {
					cbAlert.setChecked(true);
				}
			}
			Log.d("MSG", "cb_Alert" + cbAlert.isChecked() + "cb_Cash" + cbAutoCash.isChecked());
		}
	}

	/**
	 * Creates orderInfo first, then reads the subject, venue name, event id, session id and tier
	 * id from the intent; any of these may be null when the caller omits it.
	 */
	private void readIntentExtras() {
		setOrderInfo(new GrabOrderInfo());
		Intent intent = getIntent();
		if (intent.getSerializableExtra("post_param_subjectbean") != null) {
			subjectBean = (SubjectDetailBean) intent.getSerializableExtra("post_param_subjectbean");
		}
		venueName = intent.getStringExtra("mvenue_name");
		eventId = intent.getStringExtra("event_id");
		selectedIndex = -1;
		sessionIdParam = intent.getStringExtra("session_id");
		tagId = intent.getStringExtra("tag_id");
	}

	/**
	 * Holds the form's choices until submission; price holds a tier id, not an amount, and
	 * maxBudget holds the raw budget text.
	 */
	class GrabOrderInfo {
		private String price;
		private String maxBudget;
		private String quantity;
		private String payMode;
		private String ticketId;
		private String addressId;
		private String name;
		private String mobile;
		private String address;

		String getPrice() {
			return price;
		}

		void setPrice(String price) {
			this.price = price;
			Log.d("MSG", "nativePrice" + price);
		}

		String getMaxBudget() {
			return maxBudget;
		}

		void setMaxBudget(String maxBudget) {
			this.maxBudget = maxBudget;
		}

		String getQuantity() {
			return quantity;
		}

		void setQuantity(String quantity) {
			this.quantity = quantity;
		}

		public String getTicketId() {
			return ticketId;
		}

		public void setTicketId(String ticketId) {
			this.ticketId = ticketId;
		}

		String getAddressId() {
			return addressId;
		}

		void setAddressId(String addressId) {
			this.addressId = addressId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		String getMobile() {
			return mobile;
		}

		void setMobile(String mobile) {
			this.mobile = mobile;
		}

		String getAddress() {
			return address;
		}

		void setAddress(String address) {
			this.address = address;
		}
	}

	/**
	 * priceId is set by selectAvailablePrice; offer is the price_object key that setUpFreePrice
	 * last put into the selector.
	 */
	class PriceState {
		private String priceId;
		private String offer;

		String getPriceId() {
			return priceId;
		}

		public void setPriceId(String id) {
			priceId = id;
			Log.d("MSG", "setPriceID" + id);
		}

		String getOffer() {
			return offer;
		}

		void setOffer(String offer) {
			this.offer = offer;
		}
	}

	public PriceState getPriceState() {
		if(priceState == null ) priceState = new PriceState();
		return priceState;
	}

	/**
	 * Result holder for selectAvailablePrice; an index of -1 means no tier has tickets left.
	 */
	public static class PriceSelection{
		private int index = -1; //初始化
		private int quantity = -1;
		private List<GridListPriceBean.ListBean> items = new ArrayList<>() ;
		private int selectedIndex = 0;
		private int lastIndex = -1;
		private String id ;

		public int getIndex(){
			return index;
		}

		public void setIndex(int index){
			this.index = index;
		}

		public int getQuantity(){
			return quantity;
		}

		public void setQuantity(int quantity){
			this.quantity = quantity;
		}

		public List<GridListPriceBean.ListBean> getItems() {
			return items;
		}

		public void setItems(List<GridListPriceBean.ListBean> items){
			this.items = items;
		}

		public int getSelectedIndex(){
			return selectedIndex;
		}

		public void setSelectedIndex(int selectedIndex){
			 this.selectedIndex = selectedIndex;
		}

		public int getLastIndex(){
			return lastIndex;
		}

		public void setLastIndex(int lastIndex){
			this.lastIndex = lastIndex;
		}

		public String getId(){
			return id;
		}

		public void setId(String id){
			this.id = id;
		}
	}

	/**
	 * Does nothing when the selector is absent; the arguments are in the order current, maximum,
	 * minimum.
	 */
	private void setSelectorValues(NumberSelector selector, int current, int maxi, int min) {
		if(selector != null) {
			selector.initWithNumber(current);
			selector.setMaxNumber(maxi);
			selector.setMinNumber(min);
		}
	}

	/**
	 * Shows the payment password dialog with the authorised amount and brings up the keyboard
	 * shortly after it opens.
	 */
	private void showInputDialog() {
		dialog = new AlertDialog.Builder(this, 3).create();
		View view = View.inflate(this, R.layout.inputwithdrawview, null);
		ImageButton close = view.findViewById(R.id.ib_close_showinput);
		close.setOnClickListener(v -> hideLoadProgress(v));
		TextView content = view.findViewById(R.id.tv_content);
		TextView tv_alertcash = view.findViewById(R.id.tv_alertcash);
		content.setText("授权金额: ");
		String alertCash = "0";
		// Authorised amount = max budget × quantity, without trailing zeros. For example, 350 × 2
		// gives 700 and 350.5 × 2 gives 701.
		if (!TextUtils.isEmpty(orderInfo.getMaxBudget()) && !TextUtils.isEmpty(orderInfo.getQuantity())) {
			alertCash = CommonHelper.formatDecimalString(CommonHelper.multiply(Double.parseDouble(orderInfo.getMaxBudget()), Integer.parseInt(orderInfo.getQuantity())));
		}
		tv_alertcash.setText(alertCash + "元");
		dialog.setView(view, 0, 0, 0, 0);
		MyEditText myEditText = view.findViewById(R.id.myeditText);
		//输入框 获取焦点

		Timer timer = new Timer();
		// Runs once, 300 ms later, after dialog.show() below has been called. The keyboard call is
		// posted to the UI thread, and the timer is then cancelled so its thread ends.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(() -> {
					InputMethodManager inputMethodManager = (InputMethodManager) myEditText.getFisrEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(myEditText.getFisrEditText(), 0);
				});
				timer.cancel();
			}
		}, 300);
		// Each time the custom input reports entry, the full entered password is passed on and
		// submitted.
		myEditText.setOnEditTextListener((int position, String text) -> onPasswordEntered(myEditText, position, text));

		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * Closes the password dialog from its close button.
	 */
	private void hideLoadProgress(View v) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Creates when a session is loaded and edits when an existing grab is present; with neither,
	 * nothing is sent.
	 */
	private void onPasswordEntered(MyEditText myEditText, int position, String text) {
		String payPassno = myEditText.getEditNumber();
		//创建抢票
		if (sessionSingleModel != null) {
			//创建抢票请求
			submitGrabCreate(sessionId, eventId, payPassno);

		} else if (grabTicketInfo != null) {
			//编辑抢票请求
			submitGrabUpdate(payPassno);
		}
	}

	/**
	 * 创建抢票
	 * */
	public void submitGrabCreate(String sessionId, String eventId, String PayPassno) {
		String eventPriceId = orderInfo.getPrice();
		int quantity = numberselector.counter.getValue();
		//最高预算
		String offer = getOrderInfo().getMaxBudget();
		if (offer.equals("0")) {
			DialogUtils.showShortToast(this, "价格不能为0");
			return;
		}
		// deliveryMode is the user's choice where the permission lets them switch, else 0.
		String delivery = deliveryMode != 0 ? deliveryMode + "" : grabPermission.getDelivery();
		String address_id = "";
		if ("1".equals(delivery)) {
			address_id = orderInfo.getAddressId();
		}
		String timestamp = SignUtil.currentTimestamp();
		RequestParams requestParams = new RequestParams(new String[]{
				"session_id",sessionId,
				"event_id", eventId,
				"quantity",""+ quantity,
				"event_price_id",eventPriceId,
				"timestamp",timestamp,
				"offer",offer
				});
				if (cbAutoCash.isChecked()) {
					requestParams.addParams(new String[]{
							"user_id", PrefsHelper.getString2(this, "User_Id"),
							"token", PrefsHelper.getToken(this),
							"session_id", sessionId,
							"event_id", eventId,
							"quantity",""+ quantity,
							"event_price_id",eventPriceId,
							"offer",offer,
							"mode", "1",
							"delivery", delivery,
							"address_id", address_id,
							"pay_password", PayPassno
							});
						} else if (cbAlert.isChecked()) {
					requestParams.addParams(new String[]{
							"user_id", PrefsHelper.getString2(this, "User_Id"),
							"token", PrefsHelper.getToken(this),
							"session_id", sessionId,
							"event_id", eventId,
							"quantity",""+ quantity,
							"event_price_id",eventPriceId,
							"offer",offer,
							"mode", "0"
							});
						} else {
					DialogUtils.showShortToast(this, "请选择求票方式!");
				}
				com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, ApiInfo.getInstance().getGRABCREATE(),
				httpResponse -> this.OnResponseCreate(httpResponse), this::OnCreateError,
				this);
	}
	/**
	 * A non-zero code shows a wrong-password message for 3002 and the server's message otherwise.
	 * On success, a ticket_grab_id closes the password dialog and opens the grab list, and this
	 * screen stays open underneath.
	 */
	private void OnResponseCreate(com.lidroid.xutils.http.ResponseInfo httpResponse) {
		String jsonCreateGrab = (String) httpResponse.result;
		Log.d("MSG", "grab Create" + jsonCreateGrab);
		int ret = AccountService.getErrorCode(jsonCreateGrab);
		if (ret != 0) {
			if (ret == 3002) {
				DialogUtils.showShortToast(this, "密码错误!");
			} else {
				String errMsg = AccountService.getErrorMessage(jsonCreateGrab);
				DialogUtils.showShortToast(this, errMsg);
			}

		} else {
			//解析
			JSONObject root = null;
			try {
				root = new JSONObject(jsonCreateGrab);
				if (root.has("ticket_grab_id")) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					startActivity(new Intent(this, GrabTicketListActivity.class));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A failed request only closes the password dialog so the user can try again.
	 */
	private void OnCreateError(String err) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}


	/**
	 * The positive button only dismisses the dialog; the negative button opens the
	 * withdrawal-password settings.
	 */
	private void showSetPasswordDialog() {
		CustomDialog.Builder dialogSmsBuilder = new CustomDialog.Builder(this);
		dialogSmsBuilder.setMessage("   您还未设置支付密码");
		dialogSmsBuilder.setPositiveButton("取消", (dialog, which) -> onCancelDialog(dialog, which));
		dialogSmsBuilder.setNegativeButton("去设置", (dialog, which) -> onSetPasswordClick(dialog, which));
		CustomDialog customDialog = dialogSmsBuilder.create();
		customDialog.show();
	}

	private static void onCancelDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private void onSetPasswordClick(DialogInterface dialog, int mWhichButtonClicked) {
		openWithdrawSettings();
		dialog.dismiss();
	}

	/**
	 * 编辑抢票 (抢票金额、张数、购买方式)
	 */
	protected void submitGrabUpdate(String PayPassno) {
		String eventPriceId = orderInfo.getPrice();
		int quantity = numberselector.counter.getValue();
		//最高预算
		String offer = getOrderInfo().getMaxBudget();
		if (offer.equals("0")) {
			DialogUtils.showShortToast(this, "价格不能为0");
			return;
		}
		String delivery = grabPermission.getDelivery();
		String address_id = "";
		if (delivery.equals("1")) {
			address_id = orderInfo.getAddressId();
		}
		String ticketId = grabTicketInfo.getId();
		String timestamp = SignUtil.currentTimestamp();
		RequestParams requestParams = new RequestParams(new String[]{
				"ticket_grab_id",ticketId,
				"quantity",""+ quantity,
				"timestamp",timestamp
				});
				if (cbAutoCash.isChecked()) {
					requestParams.addParams(new String[]{
							"user_id", PrefsHelper.getString2(this, "User_Id"),
							"token", PrefsHelper.getToken(this),
							"ticket_grab_id", ticketId,
							"quantity",""+ quantity,
							"event_price_id", eventPriceId,
							"offer",offer,
							"mode","1",
							"delivery", delivery,
							"address_id", address_id,
							"pay_password", PayPassno
							});
						} else if (cbAlert.isChecked()) {
					requestParams.addParams(new String[]{
							"user_id", PrefsHelper.getString2(this, "User_Id"),
							"token", PrefsHelper.getToken(this),
							"ticket_grab_id", ticketId,
							"quantity",""+ quantity,
							"event_price_id", eventPriceId,
							"offer",offer,
							"mode","0"
							});
						} else {
					DialogUtils.showShortToast(this, "请选择求票方式!");
				}
				com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest,
				ApiInfo.getInstance().getGRABUPDATE(),
				httpResponse -> this.OnResponseEdit(httpResponse),this::OnEditError,
				this);
	}

	/**
	 * Same error handling as OnResponseCreate; on success with a result field, only the password
	 * dialog is closed and the user stays on this screen.
	 */
	private void OnResponseEdit(com.lidroid.xutils.http.ResponseInfo httpResponse) {
		String jsonEditGrab = (String) httpResponse.result;
		Log.d("MSG", "grab Update" + jsonEditGrab);
		int ret = AccountService.getErrorCode(jsonEditGrab);
		if (ret != 0) {
			if (ret == 3002) {
				DialogUtils.showShortToast(this, "密码错误!");
			} else {
				String errMsg = AccountService.getErrorMessage(jsonEditGrab);
				DialogUtils.showShortToast(this, errMsg);
			}
		} else {
			//解析
			JSONObject root = null;
			try {
				root = new JSONObject(jsonEditGrab);
				if (root.has("result")) {
					String result = root.getString("result");

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void OnEditError(String err) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();

		}

	}

	private void openWithdrawSettings() {
		Intent intent = new Intent(this, WithDrawSetWD.class);
		startActivity(intent);
	}


	/**
	 * Sends the user id, or "0" when not logged in, without a token; the response goes to
	 * OnResponseFreePriceList, and errors go to an empty handler.
	 */
	protected void requestFreePriceList(String eventId, String sessionId) {
		RequestParams requestParams = new RequestParams(new String[]{
				"event_id", eventId,
				"session_id", sessionId,
				"timestamp", SignUtil.currentTimestamp()
		});
		String user_id = PrefsHelper.getString2(this, "User_Id");
		if (TextUtils.isEmpty(user_id)) {
			user_id = "0";
		}
		requestParams.addParams(new String[]{"user_id", user_id,
				"event_id", eventId,
				"session_id", sessionId});
				com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest,
				ApiInfo.getInstance().getFREEPRICELIST(),
				httpResponse -> this.OnResponseFreePriceList(httpResponse),
				GrabVotesActivity::onFREEError,
				this);
			}

	private static void onFREEError(String err){
	}


	private void OnResponseFreePriceList(com.lidroid.xutils.http.ResponseInfo httpResponse) {
		String jsonStr = (String)httpResponse.result;
		Log.i("MSG", "action4GridListData" + httpResponse.result);
		if (!TextUtils.isEmpty(jsonStr)) {
			setUpPriceList(jsonStr);
		}
	}

	/**
	 * Stores the tiers, then builds the chips from sessionItems, which setupTicketFile set before
	 * this request was sent.
	 */
	private void setUpPriceList(String json) {
		//重新解析 bean 类
		//设置价格池
		//填充 价格视图
		GridListPriceBean bean = JsonUtil.fromJson(json, GridListPriceBean.class);
		if (bean != null) {
			this.priceList = bean.getList();
			setupFlowLayout(sessionItems);
		}

	}


	/**
	 * Linear search for the tier with this id; when found, its position becomes selectedIndex and
	 * the chip refresh is posted to the UI thread.
	 */
	private void findPriceIndex(List<GridListPriceBean.ListBean> list, String priceId) {
		String quantity = "";
		if (list != null && list.size() > 0) {
			int i = -1;
			for (GridListPriceBean.ListBean bean : list) {
				i++;
				String index = bean.getId();
				if (index.equals(priceId)) {
					quantity = "" + i;
					Log.d("MSG", "equal" + index);
					break;
				}
			}
		}
			if (!TextUtils.isEmpty(quantity)) {
				selectedIndex = Integer.parseInt(quantity);
				runOnUiThread(() -> refreshFlowAdapter()) ;
				TextUtils.isEmpty(priceId);
			}
	}

	/**
	 * Marks selectedIndex in the chip adapter and redraws; before the adapter exists it does
	 * nothing.
	 */
	private void refreshFlowAdapter() {
		if (flowAdapter!= null) {
			flowAdapter.setSelectedPosition(selectedIndex);
			flowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 找到 priceList 匹配 item
	 * 为null》自动分配
	 * 有>》选中
	 */
	private void selectAvailablePrice(List<GridListPriceBean.ListBean> list) {
		PriceSelection  selection = new PriceSelection() ;
		int i = -1;//默认index
		for (GridListPriceBean.ListBean bean : list) {
			i++;
			String quantity = bean.getQuantity();
			if (!TextUtils.isEmpty(quantity) && Integer.parseInt(quantity) > 0) {
				//有可售
				if (selection.getIndex() == -1) {
					Log.d("MSG", "message" + bean.getName());
					selection.setIndex(i);
					selection.setId(bean.getId());
				}
			}
		}
		if(selection.getIndex() == -1){
		}else {
			//更新列表
			selectedIndex = selection.getIndex();

			if (flowAdapter != null) {
				//刷新list
				flowAdapter.setSelectedPosition(selectedIndex);
				flowAdapter.notifyDataSetChanged();
			}
			//设置需要提交code_id
			if (!TextUtils.isEmpty(selection.getId())) {
				getPriceState().setPriceId(selection.getId());
			}
		}


	}


}
