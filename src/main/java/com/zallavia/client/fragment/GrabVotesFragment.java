/*
 * Shows a dialog in which the user picks a price tier, a ticket count, a highest budget and a
 * mode, then either creates a new ticket grab (a session was passed in) or saves an existing one
 * (only a grab ticket was passed in). BuildWindow inflates and binds the view, fills the tier
 * names, and starts the free-price-list and permission requests. The replies to those requests,
 * and to the price-object, grab and default-address requests, arrive asynchronously and fill the
 * views and the shared GrabState. The commit button checks that state and sends the request
 * directly or after a pay password dialog, depending on the checked mode. The replies to the five
 * loading requests return early once getDialog() is null.
 */
package com.zallavia.client.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.adapter.FlowLayoutAdapter;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.dailog.CustomDialog2;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.bean.GridListPriceBean;
import com.zallavia.client.improve.ui.fragment.FreeSelectSessionFragment;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.model.GrabCheckPermissionModel;
import com.zallavia.client.model.GrabTicketModel;
import com.zallavia.client.model.GrabTicketOrderModel;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.model.UserAddressModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.processactivity.GrabTicketListActivity;
import com.zallavia.client.processactivity.WithDrawSetWD;
import com.zallavia.client.resetactivity.UserResetAddress;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.MyEditText;
import com.zallavia.client.view.NumberSelector;
import com.zallavia.client.view.ReboundScrollView;
import com.zallavia.client.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData, parseCheckPermission, onCommitClick and onEditClick look at session before grabTicket,
 * so a non-null session selects create mode even if a grab ticket is also passed.
 */
public class GrabVotesFragment extends DialogFragment {
    /**
     * Commit button; in edit mode initData changes its text to 保存.
     */
    @BindView(R.id.btn_bottomCommit)
    Button btnBottomCommit;
    @BindView(R.id.rl_cash)
    RelativeLayout rlCash;
    /**
     * Box for mode "1", whose request also carries delivery, address id and a pay password;
     * cbAlert stands for mode "0", which sends none of them.
     */
    @BindView(R.id.cb_autoCash)
    CheckBox cbAutoCash;
    @BindView(R.id.rl_alert)
    RelativeLayout rlAlert;
    @BindView(R.id.cb_alert)
    CheckBox cbAlert;
    /**
     * Pay password dialog built by showCashInputDialog; the commit replies and its close button
     * dismiss it, each after checking that it is showing.
     */
    private AlertDialog inputDialog;
    @BindView(R.id.et_offer_price)
    EditText etOfferPrice;
    /**
     * Ticket-count picker; its counter value is what the commit sends, and both
     * parseCheckPermission and applyPriceObjects set its start and range.
     */
    @BindView(R.id.numberselector)
    NumberSelector numberselector;
    @BindView(R.id.reboundscrollview)
    ReboundScrollView reboundscrollview;
    @BindView(R.id.tv_alert_dailoge)
    TextView tvAlertDailoge;
    private ApiInfo apiInfo;
    private String venueAddress;
    @BindView(R.id.iv_arrowright)
    ImageView ivArrowright;
    @BindView(R.id.tv_ticket_file)
    TextView tvTicketFile;
    /**
     * Shows the venue address when the permission's delivery is self pickup ("2").
     */
    @BindView(R.id.self_pickup)
    TextView selfPick;
    @BindView(R.id.rb_self_pick)
    RadioButton rbSelfPick;
    private static int defaultPosition = 1;
    @BindView(R.id.rb_post)
    RadioButton rbPost;
    @BindView(R.id.rg_bar)
    RadioGroup rgBar;
    @BindView(R.id.tv_modetitle)
    TextView tvModetitle;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_defaulttext)
    TextView tvDefaulttext;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_address_empty)
    TextView tvAddressEmpty;
    @BindView(R.id.rl_address_select)
    RelativeLayout rlAddressSelect;
    /**
     * Address taken from the default-address reply or from the address screen; onCommitClick
     * refuses to submit while it is null and the permission's delivery is "1".
     */
    private UserAddressModel.Address selectedAddress;
    @BindView(R.id.tv_postMethod)
    TextView tvPostMethod;
    @BindView(R.id.tv_self_pick_alert)
    TextView tvSelfPick;
    @BindView(R.id.tv_notice)
    TextView tvNotice;
    /**
     * Price objects from the last price-object reply, in ascending key order; priceObjectMap holds
     * the same objects by key, and parsePriceObjects empties both before each parse.
     */
    private List<JSONObject> priceObjects;
    @BindView(R.id.ll_editTextLayout)
    LinearLayout llEditTextLayout;
    /**
     * A TreeMap, so iteration follows key order; the keys are the single digits "1" to "6", whose
     * string order matches their numeric order, and the index search in applyPriceObjects counts
     * on that.
     */
    private Map<String, JSONObject> priceObjectMap;
    @BindView(R.id.tv_pivot)
    TextView tvPivot;
    @BindView(R.id.id_flowlayout)
    TagFlowLayout idFlowlayout;
    /**
     * Tiers of the session or of the edited grab, in flow-list order; a flow-list position indexes
     * this list and priceList alike.
     */
    private ArrayList<SessionSingleModel.SessionItem> sessionPrices;
    private static final int noValue = -1;
    /**
     * Tiers from the free-price-list reply, each with an id and a stock quantity; null until that
     * reply has been parsed.
     */
    private List<GridListPriceBean.ListBean> priceList;
    private String sessionId;
    private String eventId;
    private String pendingText;
    /**
     * Smallest and largest key found in the last price-object reply, -1 when there is none; they
     * become the bounds of the ticket-count picker.
     */
    private int firstKey;
    private int lastKey;
    /**
     * Place of the chosen price object in key order: reset to -1, set to 0 once a price_object
     * block is found, and moved by applyPriceObjects to the stored section.
     */
    private int selectedIndex;
    private List<String> priceKeys;
    private List<View> priceViews = new ArrayList<>();
    private SessionSingleModel session;
    private ArrayList<SessionSingleModel.SessionItemDetail> ticketList;
    private GrabTicketModel.GrabTicketInfoModel grabTicket;
    /**
     * Form values gathered for the commit; initData creates a new one, so it is null before
     * BuildWindow runs.
     */
    private GrabState state;
    private Unbinder binder;
    private UserAddressModel addressModel;
    /**
     * Parsed permission reply; null until it arrives, and onCommitClick requests it again while it
     * is null.
     */
    private GrabCheckPermissionModel permission;
    private FlowLayoutAdapter flowAdapter;
    @BindView(R.id.recycler_flows)
    RecyclerView recyclerFlows;
    private String[] priceNames;
    /**
     * Chosen flow-list position, -1 for none; set by clicks and by the automatic selection, and
     * handed to every new adapter.
     */
    private int selectedPosition;
    /**
     * 0 while the user cannot choose the delivery; once they can, 1 means post and 2 means self
     * pickup.
     */
    private int deliveryMode = 0;
    /**
     * Selection holder used by getGrabSession when the host is not BuyTicketSingleDetail.
     */
    private BuyTicketSingleDetail.GrabSession grabSession = new BuyTicketSingleDetail.GrabSession();

    /**
     * A non-null session selects create mode; with a null session, edit mode reads the grab
     * ticket's id, quantity and address id. The -1 values mark "nothing chosen" and "no key yet".
     */
    public GrabVotesFragment(String venueAddress, String eventId, String sessionId, SessionSingleModel session, GrabTicketModel.GrabTicketInfoModel grabTicketInfoModel) {
        this.apiInfo = ApiInfo.getInstance();
        priceObjects = new ArrayList<>();
        priceObjectMap = new TreeMap<>();
        firstKey = -1;
        lastKey = -1;
        selectedIndex = -1;
        priceKeys = new ArrayList<>();
        this.venueAddress = venueAddress;
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.session = session;
        this.grabTicket = grabTicketInfoModel;
        selectedPosition = -1;

    }

    /**
     * For Android, which recreates a shown dialog with it after a rotation or a restart.
     */
    public GrabVotesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by Android without the session it was opened for, so it closes.
        if (savedInstanceState != null && eventId == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return BuildWindow();
    }

    /**
     * The view is bound before initData, because initData and the reply handlers write to the
     * bound views. When the session has tiers, initData has already built the flow list, so the
     * call here builds it again from the same names; in edit mode it does nothing, because the
     * names arrive with the grab reply. The two requests start together, so their replies can come
     * back in either order.
     */
    private Dialog BuildWindow() {
        Dialog dialog = new CustomDialog2(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.fragment_grab_votes, null);
        binder = ButterKnife.bind(this, view);
        initData(inflater);
        initFlowLayout();
        requestFreePriceList(eventId, sessionId);
        requestCheckPermission(sessionId, eventId);
        // Create mode starts on auto-buy; registerListeners runs afterwards, so this check does
        // not reach CashCheckListener.
        if (session != null) {
            ticketList = session.getTicket_list();
            cbAutoCash.setChecked(true);

        }
        registerListeners();
        dialog.setContentView(view);
        return dialog;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public GrabState getState() {
        return state;
    }

    public void setState(GrabState state) {
        this.state = state;
    }

    /**
     * Tracks three choices (ticket count, delivery, address) and gives the commit button the
     * active background only while all three are marked; every mark or clear recomputes it. It
     * changes only the background, not whether the button takes clicks.
     */
    public class CommitButtonState {

        private boolean numberSelected;
        private Button commitButton;
        private boolean deliverySelected;
        private boolean addressSelected;

        public CommitButtonState(Button commitButton) {
            numberSelected = false;
            deliverySelected = false;
            addressSelected = false;
            this.commitButton = commitButton;
        }

        public void markNumberSelected() {

            numberSelected = true;
            updateCommitState();
        }

        public void markDeliverySelected() {
            deliverySelected = true;
            updateCommitState();
        }

        public void markAddressSelected() {
            addressSelected = true;
            updateCommitState();
        }

        public void clearAddressSelected() {
            addressSelected = false;
            updateCommitState();
        }

        /**
         * Example: after markNumberSelected and markDeliverySelected the button stays grey,
         * markAddressSelected turns it active, and clearAddressSelected greys it again.
         */
        void updateCommitState() {
            Log.d("MSG", "number" + numberSelected + "deliver" + deliverySelected + "address" + addressSelected);

            if (numberSelected && deliverySelected && addressSelected)
                enableCommit();
            else
                disableCommit();
        }

        void enableCommit() {

            commitButton.setBackground(getResources().getDrawable(R.drawable.drawable_btn_commit));
        }

        void disableCommit() {
            commitButton.setBackground(getResources().getDrawable(R.drawable.drawable_button_commit_grrey));
        }

    }

    /**
     * Runs only once priceNames holds at least one name, so in edit mode nothing is built until
     * the grab reply arrives. Each call creates a new layout manager and adapter, seeded with
     * selectedPosition so that an earlier automatic selection shows. priceList can still be null
     * here if the free price list has not come back yet.
     */
    private void initFlowLayout() {
        if (priceNames != null && priceNames.length > 0) {
            FlexboxLayoutManager flowlayout = new FlexboxLayoutManager(getActivity());
            flowlayout.setFlexDirection(FlexDirection.ROW);
            flowlayout.setFlexWrap(FlexWrap.WRAP);
            flowlayout.setAlignItems(AlignItems.STRETCH);
            recyclerFlows.setLayoutManager(flowlayout);
            flowAdapter = new FlowLayoutAdapter(getActivity(), priceNames, priceList, false);
            flowAdapter.setSelectedPosition(selectedPosition);

            recyclerFlows.setAdapter(flowAdapter);
            // Only views that carry a tag count as tier choices. The clicked position indexes
            // sessionPrices, whose id goes into the state as the price to submit, and priceList,
            // whose id is used for the price-object request. Both lists must therefore be in the
            // same order and long enough to cover the position.
            flowAdapter.setOnItemClickListener((position, view) -> {

                if (view.getTag() != null) {

                    updatePriceViewStates(priceViews, (Integer) view.getTag());
                    String priceId = sessionPrices.get(position).getId();
                    selectedPosition = position;
                    getState().setPriceId(priceId);
                    String priceIdSingle = priceList.get(position).getId();
                    if (!TextUtils.isEmpty(priceIdSingle))
                        requestPriceObject(priceIdSingle);

                    Log.d("msg", "initFlowLayout: " + priceIdSingle);
                }
                // Any click in the list hides the offer field's cursor; onEtClick shows it again.
                etOfferPrice.setCursorVisible(false);
            });


            if (flowAdapter != null) {
                flowAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With AlertCheckListener, keeps the two mode boxes from ending up both checked or both
     * unchecked after any change. Checking one unchecks the other, and unchecking one while the
     * other is unchecked checks it again. Example: with auto-buy checked and alert unchecked, the
     * user unchecks auto-buy, and it is checked back. In edit mode both can start unchecked, and
     * onCommitClick then asks for a mode.
     */
    class CashCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (cbAlert.isChecked()) {
                    cbAlert.setChecked(false);

                }
            } else {
                if (!cbAlert.isChecked()) {
                    cbAutoCash.setChecked(true);
                }
            }
            Log.d("MSG", "cb_Alert" + cbAlert.isChecked() + "cb_Cash" + cbAutoCash.isChecked());
        }
    }

    /**
     * Mirror of CashCheckListener. When checking alert unchecks auto-buy, CashCheckListener runs
     * with false, finds alert checked and does nothing, so the two listeners do not call each
     * other in a loop.
     */
    class AlertCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (cbAutoCash.isChecked()) {
                    cbAutoCash.setChecked(false);

                }
            } else {
                if (!cbAutoCash.isChecked()) {
                    cbAlert.setChecked(true);
                }
            }
            Log.d("MSG", "cb_Alert" + cbAlert.isChecked() + "cb_Cash" + cbAutoCash.isChecked());
        }
    }

    /**
     * Runs after the initial box state is set, so the listeners react only to user changes and to
     * later programmatic ones.
     */
    private void registerListeners() {
        CashCheckListener cashListener = new CashCheckListener();
        AlertCheckListener alertListener = new AlertCheckListener();
        cbAutoCash.setOnCheckedChangeListener(cashListener);
        cbAlert.setOnCheckedChangeListener(alertListener);
        etOfferPrice.setCursorVisible(false);
        etOfferPrice.setOnClickListener(v -> onEtClick(v));
        etOfferPrice.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {

            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            // Stores the offer on every change, empty text included; until the first change it
            // stays null, and onCommitClick treats both as missing.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                getState().setOffer(input);
            }

        });
        // Tapping a row checks that row's box and clears the other box; the box listeners would
        // clear it too.
        rlCash.setOnClickListener(v -> onCashClick(v));
        rlAlert.setOnClickListener(v -> onAlertClick(v));

        btnBottomCommit.setOnClickListener(v -> onCommitClick(v));
    }

    private void onEtClick(View v) {

        etOfferPrice.setCursorVisible(true);
    }

    private void onCashClick(View v) {


        cbAutoCash.setChecked(true);
        if (cbAlert.isChecked())
            cbAlert.setChecked(false);


    }

    private void onAlertClick(View v) {


        cbAlert.setChecked(true);
        if (cbAutoCash.isChecked())
            cbAutoCash.setChecked(false);

    }

    /**
     * Checks run in a fixed order and stop at the first failure: price, ticket count, budget,
     * address, then mode. The count is copied into state only here, and showCashInputDialog reads
     * it from state, so this step must stay before that call. If requestCheckPermission has not
     * loaded permission yet, it is requested again and the commit stops.
     */
    private void onCommitClick(View v) {
        if (TextUtils.isEmpty(getState().getPriceId())) {

            DialogUtils.showShortToast(getActivity(), "请选择原价！");

            return;
        }
        // The picker's counter value 0 means no count has been chosen.
        if (numberselector.counter.getValue() == 0) {

            DialogUtils.showShortToast(getActivity(), "请选择张数！");

            return;
        }
        else
            getState().setQuantity("" + numberselector.counter.getValue());

        if (TextUtils.isEmpty(getState().getOffer())) {

            DialogUtils.showShortToast(getActivity(), "请填写最高预算！");
            return;
        }
        // Checked after the form fields, so a missing permission reply only becomes visible once
        // they are filled.
        if (permission == null) {
            DialogUtils.showShortToast(getActivity(), "网络异常，请稍后重试！");
            requestCheckPermission(sessionId, eventId);
            return;
        }
        // Post delivery ("1") needs an address; self pickup does not.
        if ("1".equals(permission.getDelivery()) && selectedAddress == null) {
            DialogUtils.showShortToast(getActivity(), "请设置地址！");
            return;
        }
        // Auto-buy needs a pay password. When pay_password is "1", the password dialog opens and
        // its completion calls onEditClick; any other value opens the prompt that leads to setting
        // one up.
        if (cbAutoCash.isChecked()) {
            if (permission.getPay_password().equals("1")) {
                // The remaining-grab limit applies only to new grabs, not to edits.
                // grab_count_left must be a numeric string, or parseInt throws.
                int grab_count_left = Integer.parseInt(permission.getGrab_count_left());
                if (session != null) {
                    if (grab_count_left <= 0) {

                        DialogUtils.showShortToast(getActivity(), "您不能再求票,已到达求票上线!");
                        return;
                    }
                }
                showCashInputDialog();
            } else {
                showSetPasswordDialog();
                return;
            }

        } else if (cbAlert.isChecked()) {
            // Alert mode sends at once with an empty pay password: it creates a grab in create
            // mode and updates one in edit mode.
            int grab_count_left = Integer.parseInt(permission.getGrab_count_left());

            if (session != null) {
                if (grab_count_left <= 0) {

                    DialogUtils.showShortToast(getActivity(), "您不能再求票,已到达求票上限!");
                    return;
                }
                createGrab(sessionId, eventId, "");
            } else {
                updateGrab("");
            }

        } else
            DialogUtils.showShortToast(getActivity(), "请选择求票方式!");
    }

    /**
     * Saves the edited grab. The count is read from the picker again, not from state. Only the
     * exact text "0" is refused as an offer; any other text is sent as typed. Delivery comes from
     * the permission alone, so deliveryMode plays no part in updates. With delivery "1", the
     * address id is the state label set from the chosen address.
     */
    protected void updateGrab(String pay_password) {
        String priceId = state.getPriceId();
        int quantity = numberselector.counter.getValue();
        String offer = getState().getOffer();
        if (offer.equals("0")) {
            DialogUtils.showShortToast(getActivity(), "价格不能为0");
            return;
        }
        String delivery = permission.getDelivery();
        String address_id = "";
        if ("1".equals(delivery)) {
            address_id = getState().getLabel();
        } else if ("2".equals(delivery)) {
            address_id = "";
        }
        String grabTicketId = grabTicket.getId();
        String timestamp = SignUtil.currentTimestamp();
        // Both arrays are flat key/value pairs. The auto-buy set adds delivery, address id and pay
        // password; the alert set sends mode "0" without them.
        RequestParams params = new RequestParams(new String[]{"ticket_grab_id", grabTicketId, "quantity", quantity + "", "timestamp", timestamp});
        if (cbAutoCash.isChecked()) {
            params.addParams(new String[]{"user_id", PrefsHelper.getString2(getActivity(), "User_Id"), "token",
                    PrefsHelper.getToken(getActivity()), "ticket_grab_id", grabTicketId, "quantity", quantity + "",
                    "event_price_id", priceId, "offer", offer, "mode", "1", "delivery", delivery, "address_id", address_id, "pay_password", pay_password});
        } else if (cbAlert.isChecked()) {
            params.addParams(new String[]{"user_id", PrefsHelper.getString2(getActivity(), "User_Id"), "token",
                    PrefsHelper.getToken(getActivity()), "ticket_grab_id", grabTicketId, "quantity", quantity + "",
                    "event_price_id", priceId, "offer", offer, "mode", "0"});
        } else
            DialogUtils.showShortToast(getActivity(), "请选择求票方式!");
        // Code 0 with a result field counts as success: the password dialog closes, and the host
        // either pops and removes this dialog or replaces the grab list screen. Code 3002 reports
        // a wrong password and leaves the password dialog open. Other codes show the server's
        // message. A failed request only closes the password dialog.
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getGRABUPDATE(), response -> {
            String body = (String) response.result;
            Log.d("MSG", "grab Update" + body);
            int errorCode = AccountService.getErrorCode(body);
            switch (errorCode) {
                case 0:
                    try {
                        JSONObject json = new JSONObject(body);

                        if (json.has("result")) {
                            String result = json.getString("result");
                            if (inputDialog != null && inputDialog.isShowing()) {
                                inputDialog.dismiss();
                            }
                            if (getActivity() instanceof BuyTicketSingleDetail) {
                                ((BuyTicketSingleDetail) getActivity()).getSupportFragmentManager().popBackStack();
                                ((BuyTicketSingleDetail) getActivity()).removeGrabTicketFragment("grabticket");
                            } else if (getActivity() instanceof GrabTicketListActivity) {
                                // Starts a new grab list screen and finishes the current one.
                                getActivity().startActivity(new Intent(getActivity(), GrabTicketListActivity.class));
                                getActivity().finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3002:
                    DialogUtils.showShortToast(getActivity(), "密码错误!");
                    break;
                default:
                    String msg = AccountService.getErrorMessage(body);
                    DialogUtils.showShortToast(getActivity(), msg);

            }

        }, error -> {

            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
        }, getActivity());

    }

    private void showCashInputDialog() {
        // A new dialog is built on each call and replaces the field, so the replies always dismiss
        // the latest one.
        inputDialog = new AlertDialog.Builder(getActivity(), 3).create();
        View view = View.inflate(getActivity(), R.layout.inputwithdrawview, null);
        ImageButton ibClose = (ImageButton) view.findViewById(R.id.ib_close_showinput);
        ibClose.setOnClickListener(v -> onCloseClick(v));
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvAlertCash = (TextView) view.findViewById(R.id.tv_alertcash);
        tvContent.setText("授权金额: ");
        String cash = "0";
        // The authorised amount is offer × quantity in yuan, without trailing zeros: an offer of
        // 280 for 2 tickets shows 560元, and one of 12.5 for 2 tickets shows 25元.
        if (!TextUtils.isEmpty(state.getOffer()) && !TextUtils.isEmpty(state.getQuantity())) {
            double ticket_Price = Double.parseDouble(state.getOffer());
            int ticket_Count = Integer.parseInt(state.getQuantity());
            cash = CommonHelper.formatDecimalString(CommonHelper.multiply(ticket_Price, ticket_Count));
        }
        tvAlertCash.setText("" + cash + "元");
        inputDialog.setView(view, 0, 0, 0, 0);
        MyEditText editText = (MyEditText) view.findViewById(R.id.myeditText);
        // Open the soft keyboard once the dialog has been laid out
        editText.postDelayed(new Runnable() {

            @Override

            public void run() {
                // Runs once, 300 ms after scheduling, on the UI thread.
                InputMethodManager inputManager = (InputMethodManager) editText.getFisrEditText().getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText.getFisrEditText(), 0);
            }

        }, 300);
        // The callback's two arguments are ignored; onEditClick reads the typed password from the
        // field and submits.
        editText.setOnEditTextListener((int edit_Number, String edit_Type) -> {
            onEditClick(editText, edit_Number, edit_Type);
        });

        if (!inputDialog.isShowing()) {
            inputDialog.show();

        }


    }

    private void onCloseClick(View v) {
        if (inputDialog.isShowing())
            inputDialog.dismiss();

    }

    /**
     * Create mode takes precedence when a session is present; otherwise an existing grab is
     * updated, and with neither nothing is sent.
     */
    private void onEditClick(MyEditText editText, int edit_Number, String edit_Type) {
        String payPassword = editText.getEditNumber();

        if (session != null)
            createGrab(sessionId, eventId, payPassword);
        else if (grabTicket != null)
            updateGrab(payPassword);

    }

    /**
     * Creates a grab for the given session and event. As in updateGrab, the count comes from the
     * picker and only the exact offer text "0" is refused.
     */
    public void createGrab(String sessionId, String eventId, String payPassword) {
        String priceId = state.getPriceId();
        int quantity = numberselector.counter.getValue();
        String offer = getState().getOffer();
        if (offer.equals("0")) {
            DialogUtils.showShortToast(getActivity(), "价格不能为0");
            return;
        }
        // deliveryMode is the user's choice where the permission lets them switch, else 0.
        String delivery = deliveryMode != 0 ? deliveryMode + "" : permission.getDelivery();
        String address_id = "";
        if ("1".equals(delivery)) {
            address_id = getState().getLabel();
        } else if ("2".equals(delivery)) {
            address_id = "";
        }
        String timestamp = SignUtil.currentTimestamp();
        // Both arrays are flat key/value pairs; only the auto-buy set carries delivery, address id
        // and pay password.
        RequestParams params = new RequestParams(new String[]{"session_id", sessionId, "event_id", eventId, "quantity", quantity + "", "event_price_id", priceId, "timestamp", timestamp, "offer", offer});
        if (cbAutoCash.isChecked()) {
            params.addParams(new String[]{"user_id", PrefsHelper.getString2(getActivity(), "User_Id"), "token",
                    PrefsHelper.getToken(getActivity()), "session_id", sessionId, "event_id", eventId, "quantity", quantity + "",
                    "event_price_id", priceId, "offer", offer, "mode", "1", "delivery", delivery, "address_id", address_id, "pay_password", payPassword});
        } else if (cbAlert.isChecked()) {
            params.addParams(new String[]{"user_id", PrefsHelper.getString2(getActivity(), "User_Id"), "token",
                    PrefsHelper.getToken(getActivity()), "session_id", sessionId, "event_id", eventId, "quantity", quantity + "",
                    "event_price_id", priceId, "offer", offer, "mode", "0"});
        } else
            DialogUtils.showShortToast(getActivity(), "请选择求票方式!");
        Log.d("msg", "event_priceID: " + priceId);
        // Success needs code 0 and a ticket_grab_id in the reply. On BuyTicketSingleDetail the
        // grab list opens and this dialog is popped and removed; with other hosts only the
        // password dialog closes. Code 3002 reports a wrong password and leaves the password
        // dialog open; other codes show the server's message.
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getGRABCREATE(), response -> {
            String body = (String) response.result;
            Log.d("MSG", "grab Create" + body);
            int errorCode = AccountService.getErrorCode(body);
            switch (errorCode) {
                case 0:
                    try {
                        JSONObject json = new JSONObject(body);

                        if (json.has("ticket_grab_id")) {
                            String ticket_grab_id = json.getString("ticket_grab_id");
                            if (inputDialog != null && inputDialog.isShowing()) {
                                inputDialog.dismiss();
                            }
                            if (getActivity() instanceof BuyTicketSingleDetail) {
                                getActivity().startActivity(new Intent(getActivity(), GrabTicketListActivity.class));
                                ((BuyTicketSingleDetail) getActivity()).getSupportFragmentManager().popBackStack();
                                ((BuyTicketSingleDetail) getActivity()).removeGrabTicketFragment("grabticket");
                            } else if (getActivity() instanceof GrabTicketListActivity) {

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3002:
                    DialogUtils.showShortToast(getActivity(), "密码错误!");
                    break;
                default:
                    String msg = AccountService.getErrorMessage(body);
                    DialogUtils.showShortToast(getActivity(), msg);

            }

        }, error -> {

            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
            }

        }, getActivity());
    }

    /**
     * The button set as positive, labelled 取消, only dismisses; the one set as negative, labelled
     * 去设置, opens WithDrawSetWD and then dismisses.
     */
    private void showSetPasswordDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage("   您还未设置支付密码");
        builder.setPositiveButton("取消", (dialog, which) -> onNegativeClick(dialog, which));

        builder.setNegativeButton("去设置", (dialog, which) -> onPositiveClick(dialog, which));

        builder.create().show();

    }

    private static void onNegativeClick(DialogInterface dialog, int which) {

        dialog.dismiss();

    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        openPrivacyPassworActivity();
        dialog.dismiss();

    }

    private void openPrivacyPassworActivity() {
        Intent intent = new Intent(getActivity(), WithDrawSetWD.class);
        getActivity().startActivity(intent);
    }

    /**
     * Starts a new GrabState, then fills the tier names. In create mode they come straight from
     * the session, and a tier with an empty name shows its price instead: a nameless tier priced
     * 380 shows "380". With no tiers a toast appears and the flow list stays empty. In edit mode
     * the grab is fetched, and parseGrabTicket fills the same names from the reply.
     */
    private void initData(LayoutInflater inflater) {
        setState(new GrabState());
        if (session != null) {
            sessionPrices = session.getPrice_list();
            if (sessionPrices != null && sessionPrices.size() > 0) {
                priceNames = new String[sessionPrices.size()];
                for (int i = 0; i < sessionPrices.size(); i++) {
                    String priceName = sessionPrices.get(i).getName();
                    if (!TextUtils.isEmpty(priceName)) {
                        priceNames[i] = priceName;
                    } else {
                        String price = sessionPrices.get(i).getPrice();
                        priceNames[i] = price;

                    }

                }
                initFlowLayout();
            } else {
                DialogUtils.showShortToast(getActivity(), "该项目暂无官方原价！");
                return;
            }

        } else if (grabTicket != null) {
            btnBottomCommit.setText("保存");
            String grabTicketId = grabTicket.getId();
            RequestParams params = new RequestParams(new String[]{"ticket_grab_id", grabTicketId, "timestamp", SignUtil.currentTimestamp()});
            params.addParams(new String[]{"user_id", PrefsHelper.getString2(getActivity(), "User_Id"), "token",
                    PrefsHelper.getToken(getActivity()), "ticket_grab_id", grabTicketId});
            AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getGRABGET(), response -> {
                if (getDialog() == null)
                    return;
                String result = (String) response.result;
                Log.d("MSG", "get getInfo" + result);
                parseGrabTicket(result, inflater);


            }, error -> {


            }, getActivity());

        }

    }

    /**
     * Takes the venue address and the tiers from the grab reply, then builds the flow list. The
     * venue address only updates the field: if parseCheckPermission has already shown self pickup,
     * the text it set stays as it was. Names fall back to prices as in initData, and an empty tier
     * list leaves the flow list unbuilt.
     */
    protected void parseGrabTicket(String result, LayoutInflater inflater) {
        GrabTicketOrderModel model = new Gson().fromJson(result, GrabTicketOrderModel.class);
        if (model != null) {

            if (model.getEvent() != null) {
                venueAddress = model.getEvent().getAddress();
                if (model != null && model.getTicket_grab().getDelivery().equals("2")) {

                    Logger.d((Object) ("venueString:" + venueAddress));
                }
            }
            sessionPrices = model.getPrice_list();
            if (sessionPrices != null && sessionPrices.size() > 0) {
                priceNames = new String[sessionPrices.size()];
                for (int i = 0; i < sessionPrices.size(); i++) {
                    String priceName = sessionPrices.get(i).getName();
                    if (!TextUtils.isEmpty(priceName)) {
                        priceNames[i] = priceName;
                    } else {
                        String price = sessionPrices.get(i).getPrice();
                        priceNames[i] = price;

                    }
                }
                initFlowLayout();
            }
        }

    }

    /**
     * Restyles the tagged views: the one whose Integer tag equals tag gets the checked background
     * and white text, the rest the normal background and dark text. Untagged views are skipped,
     * and every view in the list must be a TextView.
     */
    private void updatePriceViewStates(List<View> priceViews, int tag) {
        for (View priceView1 : priceViews) {
            TextView priceView = (TextView) priceView1;
            if (priceView.getTag() == null) {
                continue;
            }
            int noVal = (int) priceView1.getTag();
            if (noVal != tag) {
                priceView.setBackgroundDrawable(getResources().getDrawable(R.drawable.natprice_normal_bg));
                priceView.setTextColor(Color.parseColor("#1E1E1E"));
            } else {
                priceView.setBackgroundDrawable(getResources().getDrawable(R.drawable.natprice_checked_bg));
                priceView.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }


    /**
     * A failed request is ignored and leaves permission null, and onCommitClick then asks again.
     * The reply is parsed only while the dialog still exists.
     */
    private void requestCheckPermission(String sessionId, String eventId) {
        RequestParams params = new RequestParams(new String[]{"session_id", sessionId, "event_id", eventId, "timestamp", SignUtil.currentTimestamp()});
        params.addParams(new String[]{"user_id", PrefsHelper.getString2(getActivity(), "User_Id"), "token",
                PrefsHelper.getToken(getActivity()), "session_id", sessionId, "event_id", eventId});
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getGRABCHECKPERMISSION(), response -> {
            if (getDialog() == null)
                return;
            String result = (String) response.result;

            parseCheckPermission(result);


        }, error -> {

        }, getActivity());


    }

    /**
     * Sets up the ticket-count picker and the delivery section from the permission. The picker is
     * set only when grab_count_max, grab_count_left and quantity_limit are all present. In create
     * mode it starts at 1, in edit mode at the grab's saved quantity, both with the range 1 to
     * quantity_limit. applyPriceObjects also sets this picker from the price-object keys, so the
     * range shown comes from whichever reply is handled last.
     */
    private void parseCheckPermission(String result) {
        permission = new Gson().fromJson(result, GrabCheckPermissionModel.class);
        Logger.d((Object) ("parseCheckPermission~~~~" + permission));
        if (permission != null) {
            int quantity_limit = 0;
            if (!TextUtils.isEmpty(permission.getQuantity_limit())) {
                quantity_limit = Integer.parseInt(permission.getQuantity_limit());
            }
            if (!TextUtils.isEmpty(permission.getGrab_count_max()) && !TextUtils
                    .isEmpty(permission.getGrab_count_left()) && !TextUtils.isEmpty(permission.getQuantity_limit())) {
                int grabMax = Integer.parseInt(permission.getGrab_count_max());
                int grabLeft = Integer.parseInt(permission.getGrab_count_left());
                if (session == null) {
                    if (grabTicket != null) {
                        // In edit mode, the grab's saved quantity must be a numeric string.
                        numberselector.initWithNumber(Integer.parseInt(grabTicket.getQuantity()));
                        numberselector.setMaxNumber(quantity_limit);
                        numberselector.setMinNumber(1);
                    }
                } else {
                    numberselector.initWithNumber(1);
                    numberselector.setMaxNumber(quantity_limit);
                    numberselector.setMinNumber(1);
                }
            }
            // Delivery "1" means post: the address row stays and the default address is fetched.
            // Delivery "2" means self pickup: the address row is hidden, and the venue address and
            // pickup notice are shown. Any other value leaves the section as laid out.
            if (session != null) {
                String delivery = permission.getDelivery();
                if (!TextUtils.isEmpty(delivery)) {
                    if (delivery.equals("1")) {
                        tvAlertDailoge.setText("(低于预算自动下单,演出前3天停止抢票)");
                        requestDefaultAddress();
                    } else if (delivery.equals("2")) {
                        rlAddressSelect.setVisibility(View.GONE);
                        tvAlertDailoge.setText("(低于预算自动下单,演出前1个小时停止抢票)");
                        tvDefaulttext.setVisibility(View.INVISIBLE);
                        tvPhone.setVisibility(View.INVISIBLE);
                        selfPick.setVisibility(View.VISIBLE);
                        selfPick.setText(venueAddress);
                        showSelfPickNotice();
                        ivArrowright.setVisibility(View.GONE);
                    }
                }
            } else if (grabTicket != null) {
                if (!TextUtils.isEmpty(permission.getDelivery())) {
                    String delivery = permission.getDelivery();
                    if (delivery.equals("1")) {
                        tvAlertDailoge.setText("(低于预算自动下单,演出前3天停止抢票)");
                        requestDefaultAddress();
                    } else if (delivery.equals("2")) {
                        rlAddressSelect.setVisibility(View.GONE);
                        tvAlertDailoge.setText("(低于预算自动下单,演出前1个小时停止抢票)");
                        tvDefaulttext.setVisibility(View.INVISIBLE);
                        tvPhone.setVisibility(View.INVISIBLE);
                        selfPick.setVisibility(View.VISIBLE);
                        selfPick.setText(venueAddress);
                        showSelfPickNotice();
                        ivArrowright.setVisibility(View.GONE);
                    }
                }
            }

            // Runs after the delivery views are set, for every parsed permission, including one
            // without delivery.
            updateDeliveryView();


        }

    }

    /**
     * Masks the stored phone number by replacing its characters 3 to 6 with four asterisks, so an
     * 11-digit number keeps its first three and last four digits. The masked number is then
     * highlighted in the notice. An empty number leaves the notice visible without new text.
     */
    private void showSelfPickNotice() {
        tvSelfPick.setVisibility(View.VISIBLE);
        String phoneNumber = PrefsHelper.getPhoneNumber(getActivity());
        if (!phoneNumber.isEmpty()) {
            StringBuilder sb = new StringBuilder(phoneNumber);
            sb.replace(3, 7, "****");
            String text = "支付成功后，系统会向您注册手机" + " " + sb.toString() + " 发送取票码，请注意查看并妥善保存，以便取票时向卖家出示";
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(phoneNumber)) {
                tvSelfPick.setText(highlightText(text, sb.toString()));
            }
        }
    }

    /**
     * Colours the first occurrence of highlightText with the theme colour; the text must contain
     * it. Example: for the text "ab 123 cd" and the highlight "123", start is 3 and end is 6.
     */
    private SpannableStringBuilder highlightText(String text, String highlightText) {
        int start = text.indexOf(highlightText);
        int highlightTextLength = highlightText.length();
        int end = highlightTextLength + start;
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.themecolor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Asks for the user's default address (is_default "1"); a failure is ignored and the address
     * views keep what they show.
     */
    protected void requestDefaultAddress() {
        String timestamp = SignUtil.currentTimestamp();
        RequestParams params = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(getActivity(), "User_Id"), "timestamp", timestamp});
        params.addParams(new String[]{"token", PrefsHelper.getToken(getActivity()), "user_id", PrefsHelper.getString2(getActivity(), "User_Id"), "is_default", "1"});
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getUSERRADDRESS(), response -> {
            if (getDialog() == null)
                return;
            String result = (String) response.result;
            parseDefaultAddress(result);
        }, error -> {

        }, getActivity());


    }

    /**
     * Shows the address row and takes the first address in the reply as the selected one. Its id
     * becomes the state label that is sent as address_id; both modes copy the same four fields. An
     * empty or missing list clears the views, leaves selectedAddress null and shows the
     * empty-address text, so a post-delivery commit is refused until an address is chosen; the
     * state label keeps its old value. The click handler is attached only once, however often this
     * runs.
     */
    protected void parseDefaultAddress(String result) {
        rlAddressSelect.setVisibility(View.VISIBLE);
        addressModel = new Gson().fromJson(result, UserAddressModel.class);
        if (addressModel.getList() == null || addressModel.getList().size() < 1) {

            selectedAddress = null;
            tvAddress.setText("");
            tvPhone.setText("");
            tvPostMethod.setText("");
            selectedAddress = null;
            tvDefaulttext.setVisibility(View.INVISIBLE);
            tvAddressEmpty.setVisibility(View.VISIBLE);
        } else {
            ArrayList<UserAddressModel.Address> addressList = addressModel.getList();
            selectedAddress = addressList.get(0);
            if (grabTicket != null) {
                Integer.parseInt(grabTicket.getAddress_id());
                getState().setLabel(selectedAddress.getId());
                getState().setAddressName(selectedAddress.getName());
                getState().setAddressMobile(selectedAddress.getMobile());
                getState().setAddress(selectedAddress.getAddress());
            } else {
                getState().setLabel(addressList.get(0).getId());
                getState().setAddressName(addressList.get(0).getName());
                getState().setAddressMobile(addressList.get(0).getMobile());
                getState().setAddress(addressList.get(0).getAddress());
            }


            tvAddress.setText(getState().getAddress());

            tvDefaulttext.setVisibility(View.VISIBLE);
            tvPhone.setText(String.format("%s %s", getState().getAddressName(), getState().getAddressMobile()));
            tvPostMethod.setText(getState().getAddressName());

        }
        if (!rlAddressSelect.hasOnClickListeners()) {
            rlAddressSelect.setOnClickListener(v -> onRlAddressClick(v));
        }
    }

    /**
     * Started from the host activity with request code 1989, so the result goes to the activity's
     * onActivityResult.
     */
    private void onRlAddressClick(View v) {

        Intent intent = new Intent(getActivity(), UserResetAddress.class);
        intent.putExtra("GrabTicketAddrassSelect", true);
        getActivity().startActivityForResult(intent, 1989);
    }

    /**
     * Takes the address from the "info" extra, whatever the request and result codes. A picked
     * address replaces the one shown and its id becomes the state label, while the state's name,
     * mobile and address fields keep their old values. With no data or no address in it, the
     * default address is fetched again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        selectedAddress = data != null ? (UserAddressModel.Address) data.getSerializableExtra("info") : null;
        tvAddress.setText("");
        tvPhone.setText("");
        tvPostMethod.setText("");
        if (selectedAddress != null) {
            tvDefaulttext.setVisibility(View.VISIBLE);
            tvAddressEmpty.setVisibility(View.INVISIBLE);
            tvAddress.setText(selectedAddress.getAddress());
            tvPhone.setText(String.format("%s %s", selectedAddress.getName(), selectedAddress.getMobile()));
            getState().setLabel(selectedAddress.getId());

        } else {
            requestDefaultAddress();

        }


    }


    /**
     * In create mode, permission delivery "1" or "2" fixes the radio choice and hides the other
     * option; with any other value both options stay and the user may switch. The listener is set
     * before the check, so checking post sets deliveryMode to 1 at once; otherwise deliveryMode
     * stays 0 and createGrab uses the permission's value. Edit mode always shows post only.
     */
    private void updateDeliveryView() {
        if (session != null) {
            if (permission != null) {
                String delivery = permission.getDelivery();
                if ("1".equals(delivery)) {
                    rgBar.check(R.id.rb_post);
                    rbSelfPick.setVisibility(View.GONE);
                } else if ("2".equals(delivery)) {
                    rgBar.check(R.id.rb_self_pick);
                    rbPost.setVisibility(View.GONE);
                } else {
                    rgBar.setOnCheckedChangeListener((group, checkedId) -> onSwitchOnCheckedChanged(group, checkedId));
                    rgBar.check(R.id.rb_post);
                }
            }
        } else {
            rgBar.check(R.id.rb_post);
            rbSelfPick.setVisibility(View.GONE);
        }
    }

    /**
     * Only the two radio buttons map to a mode; any other id leaves deliveryMode as it is.
     */
    private void onSwitchOnCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {

            case R.id.rb_post:
                deliveryMode = 1;
                Log.d("MSG", "dataselect" + deliveryMode);
                break;
            case R.id.rb_self_pick:
                deliveryMode = 2;
                Log.d("MSG", "dataselect" + deliveryMode);
                break;
        }
    }

    /**
     * Loads the tiers with their stock; without a login it sends user_id "0". An empty reply is
     * not parsed.
     */
    protected void requestFreePriceList(String eventId, String sessionId) {
        String timestamp = SignUtil.currentTimestamp();
        RequestParams params = new RequestParams(new String[]{"event_id", eventId, "session_id", sessionId, "timestamp", timestamp});
        String userId = PrefsHelper.getString2(getActivity(), "User_Id");
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        params.addParams(new String[]{"user_id", userId, "event_id", eventId, "session_id", sessionId});
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getFREEPRICELIST(), response -> {
            if (getDialog() == null)
                return;
            String result = (String) response.result;
            Log.i("MSG", "action4GridListData" + response.result);

            if (!TextUtils.isEmpty(result)) {
                parseFreePriceList(result);
            }
        }, error -> {
        }, getActivity());
    }

    /**
     * A price id already held by the grab session is selected again; otherwise the first tier with
     * stock is chosen. A null bean leaves priceList as it was.
     */
    private void parseFreePriceList(String result) {
        GridListPriceBean bean = JsonUtil.fromJson(result, GridListPriceBean.class);
        if (bean != null) {
            priceList = bean.getList();
        }
        if (!TextUtils.isEmpty(getGrabSession().getPriceId())) {
            if (priceList != null && priceList.size() > 0)
                selectByPriceId(priceList, getGrabSession().getPriceId());

            Log.d("MSG", "ismakeonrefresh" + getGrabSession().getPriceId());
        } else {
            if (priceList != null && priceList.size() > 0) {
                applyFirstAvailable(priceList);
                Log.d("MSG", "ismakeinit");
            }
        }

    }

    private void applyFirstAvailable(List<GridListPriceBean.ListBean> priceList) {
        FreeSelectSessionFragment.PriceSelection selection = findFirstAvailable(priceList);
        // -1 means no tier has stock, and the selection and state stay unchanged. A flow list
        // that is built later, as in edit mode, starts from selectedPosition.
        if (selection.getSelectedIndex() != -1) {
            selectedPosition = selection.getSelectedIndex();
            if (flowAdapter != null)
                flowAdapter.setSelectedPosition(selection.getSelectedIndex());
            if (!TextUtils.isEmpty(selection.getPriceId())) {
                getGrabSession().setPriceId(selection.getPriceId());
                getState().setPriceId(selection.getPriceId());
                requestPriceObject(selection.getPriceId());
            }
        }
    }

    /**
     * Returns the position and id of the first tier whose quantity is a positive number; tiers
     * with an empty quantity are skipped. Example: quantities "0", "", "3" and "5" give index 2.
     * With no such tier the index stays -1. The loop runs to the end, but later matches do not
     * replace the first.
     */
    private FreeSelectSessionFragment.PriceSelection findFirstAvailable(List<GridListPriceBean.ListBean> priceList) {
        FreeSelectSessionFragment.PriceSelection selection = new FreeSelectSessionFragment.PriceSelection();
        int position = -1;
        for (GridListPriceBean.ListBean item : priceList) {
            position++;
            if (!TextUtils.isEmpty(item.getQuantity()) && Integer.parseInt(item.getQuantity()) > 0) {
                if (selection.getSelectedIndex() == -1) {
                    Log.d("MSG", "message" + item.getName());
                    selection.setSelectedIndex(position);

                    selection.setPriceId(item.getId());
                }
            }
        }
        return selection;
    }

    /**
     * Finds the first tier whose id equals priceId; with no match nothing changes. On a match, the
     * position and price id are stored, the adapter's selection is updated on the UI thread, and
     * the price object for that id is requested.
     */
    private void selectByPriceId(List<GridListPriceBean.ListBean> priceList, String priceId) {
        int position = -1;
        String positionInt = "";
        if (priceList != null && priceList.size() > 0) {

            for (GridListPriceBean.ListBean item : priceList) {
                position++;
                String id = item.getId();
                if (id.equals(priceId)) {
                    positionInt = position + "";

                    Log.d("MSG", "equal" + id);

                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(positionInt)) {
            selectedPosition = Integer.parseInt(positionInt);
            getState().setPriceId(priceId);
            // runOnUiThread runs the update at once when already on the UI thread, and posts it
            // otherwise.
            getActivity().runOnUiThread(() -> {
                notifySelectionChanged();
            });
            if (!TextUtils.isEmpty(priceId))
                requestPriceObject(priceId);

        }
    }

    /**
     * Only passes selectedPosition to the current adapter, if there is one; an adapter built later
     * gets it in initFlowLayout.
     */
    private void notifySelectionChanged() {
        if (flowAdapter != null)
            flowAdapter.setSelectedPosition(selectedPosition);

    }

    /**
     * Unlike onRlAddressClick, starts from the fragment, so the result comes to this fragment's
     * onActivityResult.
     */
    private void openAddressActivity() {
        startActivityForResult(new Intent(getActivity(), UserResetAddress.class), 1989);
    }

    /**
     * Fetches the price object for one tier; without a login, user_id and token fall back to "0".
     * The tier id is passed on so that applyPriceObjects can find it in the reply.
     */
    private void requestPriceObject(String priceId) {


        String userId = PrefsHelper.getString2(getActivity(), "User_Id");
        String token = PrefsHelper.getToken(getActivity());
        if (TextUtils.isEmpty(userId))
            userId = "0";
        if (TextUtils.isEmpty(token))
            token = "0";
        String timestamp = SignUtil.currentTimestamp();
        RequestParams params = new RequestParams(new String[]{"event_id", eventId, "session_id", sessionId, "timestamp", timestamp});
        params.addParams(new String[]{"user_id", userId, "token", token, "event_id", eventId, "session_id", sessionId, "event_price_id", priceId, "v", "1"});
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getFREEPRICEOBJECT(), response -> {
            if (getDialog() == null)
                return;
            String body = (String) response.result;
            if (!TextUtils.isEmpty(body)) {
                applyPriceObjects(body, priceId);
            }

        }, error -> {

        }, getActivity());
    }

    /**
     * Resets all price-object state, then reads list.price_object and keeps entries under the keys
     * "1" to "6", checked in ascending order. firstKey therefore ends as the smallest key present
     * and lastKey as the largest. Example: keys "2", "3" and "5" give firstKey 2, lastKey 5 and
     * three objects. Other keys, and entries that are not objects, are ignored. A price_object
     * that is present sets selectedIndex to 0 even if none of its keys qualify. A parse error
     * leaves the state as reset.
     */
    private void parsePriceObjects(String priceSting) {
        if (priceObjects.size() > 0)
            priceObjects.clear();
        if (priceKeys.size() > 0)
            priceKeys.clear();
        if (priceObjectMap != null && priceObjectMap.size() > 0)
            priceObjectMap.clear();
        firstKey = -1;
        lastKey = -1;
        selectedIndex = -1;
        try {
            JSONObject json = new JSONObject(priceSting);
            if (json.has("list")) {

                JSONObject temlistJson = json.optJSONObject("list");
                if (temlistJson != null) {
                    if (temlistJson.has("price_object")) {
                        JSONObject priceObjectJson = temlistJson.optJSONObject("price_object");
                        if (priceObjectJson != null) {
                            if (priceObjectJson.has("1")) {
                                JSONObject priceObj = priceObjectJson.optJSONObject("1");

                                if (priceObj != null) {
                                    if (firstKey == -1)
                                        firstKey = 1;
                                    priceObjects.add(priceObj);
                                    priceObjectMap.put("1", priceObj);
                                    lastKey = 1;
                                    priceKeys.add("1");

                                }
                            }
                            if (priceObjectJson.has("2")) {
                                JSONObject priceObj = priceObjectJson.optJSONObject("2");

                                if (priceObj != null) {
                                    if (firstKey == -1)
                                        firstKey = 2;
                                    priceObjects.add(priceObj);
                                    priceObjectMap.put("2", priceObj);
                                    lastKey = 2;
                                    priceKeys.add("2");
                                }
                            }
                            if (priceObjectJson.has("3")) {
                                JSONObject priceObj = priceObjectJson.optJSONObject("3");
                                if (priceObj != null) {
                                    if (firstKey == -1)
                                        firstKey = 3;
                                    priceObjects.add(priceObj);
                                    priceObjectMap.put("3", priceObj);
                                    lastKey = 3;
                                    priceKeys.add("3");
                                }
                            }
                            if (priceObjectJson.has("4")) {
                                JSONObject priceObj = priceObjectJson.optJSONObject("4");
                                if (priceObj != null) {
                                    if (firstKey == -1)
                                        firstKey = 4;
                                    priceObjects.add(priceObj);
                                    priceObjectMap.put("4", priceObj);
                                    lastKey = 4;
                                    priceKeys.add("4");
                                }
                            }
                            if (priceObjectJson.has("5")) {
                                JSONObject priceObj = priceObjectJson.optJSONObject("5");
                                if (priceObj != null) {
                                    if (firstKey == -1)
                                        firstKey = 5;
                                    priceObjects.add(priceObj);
                                    priceObjectMap.put("5", priceObj);
                                    lastKey = 5;
                                    priceKeys.add("5");
                                }
                            }
                            if (priceObjectJson.has("6")) {
                                JSONObject priceObj = priceObjectJson.optJSONObject("6");
                                if (priceObj != null) {
                                    if (firstKey == -1)
                                        firstKey = 6;
                                    priceObjects.add(priceObj);
                                    priceObjectMap.put("6", priceObj);
                                    lastKey = 6;
                                    priceKeys.add("6");
                                }
                            }
                        }
                        selectedIndex = 0;

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a price-object reply for priceId. If the exact text {"<priceId>":{ is missing,
     * without spaces, nothing changes, the hint included. The keys double as ticket counts: the
     * picker's start, minimum and maximum are set from them.
     */
    private void applyPriceObjects(String priceSting, String priceId) {
        // The response keys the price object by the price id; rename it so it can be parsed generically
        String previous = "{" + "\"" + priceId + "\":{";
        if (priceSting.contains(previous)) {
            // Example: for price id 12, a reply {"list":{"12":{"1":{...}}}} is read as
            // {"list":{"price_object":{"1":{...}}}}. Every occurrence of the text is replaced.
            priceSting = priceSting.replace(previous, "{" + "\"price_object\":{");
            parsePriceObjects(priceSting);
            if (priceObjects != null) {
                if (priceObjects.size() > 0) {
                    // With no stored section, the first key is used: the hint shows its price, the
                    // section becomes firstKey, and the picker runs from firstKey to lastKey.
                    // Example: keys "2" to "4" start the picker at 2 with the range 2 to 4.
                    if (TextUtils.isEmpty(getGrabSession().getSectionId())) {
                        String price = priceObjects.get(0).optString("price");
                        if (!TextUtils.isEmpty(price)) {
                            String priceString = CommonHelper.formatDecimalString(price);
                            etOfferPrice.setHint("推荐出价:" + "￥" + priceString);
                        }
                        getGrabSession().setSectionId(firstKey + "");
                        setNumberRange(numberselector, firstKey, lastKey, firstKey);

                    } else {
                        // A stored section is reused only while the grab session also holds a
                        // price id. If the new reply has that key, its price and range are used,
                        // and selectedIndex becomes the key's place in key order; for example,
                        // section 3 among keys 1, 3 and 4 gives 1. Otherwise the first key is
                        // used, as above.
                        int sectionId = Integer.parseInt(getGrabSession().getSectionId());
                        if (!TextUtils.isEmpty(getGrabSession().getPriceId())) {
                            int index = 0;
                            if (priceObjectMap != null && priceObjectMap.size() > 0) {
                                JSONObject priceMap = priceObjectMap.get(sectionId + "");
                                if (priceMap != null) {
                                    String price = priceMap.optString("price");
                                    if (!TextUtils.isEmpty(price)) {
                                        etOfferPrice.setHint("推荐出价:" + "￥" + CommonHelper.formatDecimalString(price));
                                    }
                                    getGrabSession().setSectionId(sectionId + "");
                                    setNumberRange(numberselector, sectionId, lastKey, firstKey);

                                    // Walks the keys in TreeMap order, counting the entries before
                                    // the section key.
                                    for (String key : priceObjectMap.keySet()) {
                                        if (key.equals(sectionId + ""))
                                            break;
                                        index++;
                                    }
                                    selectedIndex = index;
                                } else {
                                    String price = priceObjects.get(0).optString("price");
                                    if (!TextUtils.isEmpty(price)) {
                                        etOfferPrice.setHint("推荐出价:" + "￥" + CommonHelper.formatDecimalString(price));
                                    }
                                    getGrabSession().setSectionId(firstKey + "");
                                    setNumberRange(numberselector, firstKey, lastKey, firstKey);

                                }
                            }
                        }

                    }
                } else {
                    // An empty price_object leaves only a generic budget hint.
                    etOfferPrice.setHint("输入您的最高预算");
                }
            }
        }
    }

    /**
     * The arguments are start, maximum and minimum, in that order; the start is set before the
     * bounds.
     */
    private void setNumberRange(NumberSelector numberselector, int init, int maxNumber, int minNumber) {
        numberselector.initWithNumber(init);
        numberselector.setMaxNumber(maxNumber);
        numberselector.setMinNumber(minNumber);
    }

    /**
     * Form values shared by the listeners, the reply handlers and the commit. priceId is the
     * session tier id to submit, offer is set on every keystroke, quantity only inside
     * onCommitClick, and label holds the selected address id that is sent as address_id.
     */
    class GrabState {
        private String priceId;
        private String offer;
        private String quantity;
        private String sessionId;
        private String label;
        private String addressName;
        private String addressMobile;
        private String address;

        String getPriceId() {
            return priceId;
        }

        void setPriceId(String priceId) {
            this.priceId = priceId;
            Log.d("MSG", "nativePrice" + priceId);
        }

        String getOffer() {
            return offer;
        }

        void setOffer(String offer) {
            this.offer = offer;
        }

        String getQuantity() {
            return quantity;
        }

        void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        String getLabel() {
            return label;
        }

        void setLabel(String label) {
            this.label = label;
        }

        public String getAddressName() {
            return addressName;
        }

        public void setAddressName(String addressName) {
            this.addressName = addressName;
        }

        String getAddressMobile() {
            return addressMobile;
        }

        void setAddressMobile(String addressMobile) {
            this.addressMobile = addressMobile;
        }

        String getAddress() {
            return address;
        }

        void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * The host's selection when the host is BuyTicketSingleDetail. With any other host, such as
     * GrabTicketListActivity, the dialog keeps its own.
     */
    public BuyTicketSingleDetail.GrabSession getGrabSession() {
        if (getActivity() instanceof BuyTicketSingleDetail)
            return ((BuyTicketSingleDetail) getActivity()).getSlideMenuHolder();
        return grabSession;
    }


    /**
     * Sizes the window each time the dialog resumes: full width and 550 dp tall.
     */
    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, CommonHelper.dpToPx(getActivity(), 550.0F));
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // The dialog is dismissed before super.onDestroyView, and the views are unbound only after
        // it. getDialog() is null from then on, so the replies to requests still under way return
        // without touching the views.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroyView();
        binder.unbind();
    }
}
