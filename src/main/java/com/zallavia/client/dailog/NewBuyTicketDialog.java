/*
 * Runs a ticket-purchase dialog for one subject: the user picks a session, then a price tier, then
 * a quantity, and the dialog either opens the ticket detail screen or hands the session and tier
 * to the host activity's grab-tickets flow. Control runs as a chain of requests: a session click
 * posts a single-buy query, its success fetches the tier list, and a tier click fetches that
 * tier's price object, whose per-quantity offers fill listJasonObj, maxList and mapCount. The
 * quantity selector then steps through those offers by position rather than by one, and each step
 * recomputes the total from that offer's own price. TicketSelection keeps the chosen tier id and
 * quantity across tier changes, so a quantity can carry over to a new tier.
 */
package com.zallavia.client.dailog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.zallavia.client.R;
import com.zallavia.client.adapter.FlowLayoutAdapter;
import com.zallavia.client.adapter.SessionsItem;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.bean.GridListPriceBean;
import com.zallavia.client.improve.bean.PriceLevelBean;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.NewTicketDetail;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.ToastHelper;
import com.zallavia.client.view.FullScreenDialog;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.NumberSelector;
import com.zallavia.client.view.PinchImageView;
import com.zallavia.client.view.flowlayout.TagFlowLayout;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All selection state lives in fields that each new session or tier response overwrites; the bound
 * views exist only between buildDialog and onDestroyView.
 */
public class NewBuyTicketDialog extends DialogFragment {
    /**
     * Id of the session last chosen in the session list; it goes into the single-buy, price-list
     * and price-object requests and onto the detail payload.
     */
    private String sessionId;
    /**
     * Tier id from the last tier click that had a non-empty id; btn_buying passes it to the
     * grab-tickets flow.
     */
    private String priceid;
    /**
     * is_package of the tier whose price object last arrived; "1" labels the unit price per set
     * (元/套), any other value or null labels it per ticket (元/张).
     */
    private String isPackage;
    /**
     * Offer objects for the quantities the current tier sells, in ascending quantity order as
     * parsePriceObject adds them; index walks this list, and maxList holds the matching counts at
     * the same positions.
     */
    private List<JSONObject> listJasonObj = new ArrayList<>();
    private Unbinder unbinder;
    /**
     * 当前选中的item 在list中的下标
     **/
    private int index = -1;
    /**
     * 票档信息
     **/
    private List<GridListPriceBean.ListBean> priceList;
    /**
     * Chip labels, one per priceList entry: the tier's name, or its formatted price followed by 票档
     * when the name is empty.
     */
    private String[] names;
    /**
     * 用于保存dialog中用户选择的信息
     **/
    private TicketSelection obj;
    /**
     * Copied from subjectDetail by initEventId and read only by the price-object request; the
     * single-buy and price-list requests read the event id from subjectDetail directly.
     */
    private String eventId;


    /**
     * 存储数量和其对应的价格
     */
    private Map<String, JSONObject> mapCount = new TreeMap<>();
    /**
     * Start time of the chosen session, forwarded to the detail screen.
     */
    private String startTime;
    /**
     * Smallest quantity the current tier offers, or -1 before any offer is parsed; it becomes the
     * selector's lower bound and the starting count.
     */
    private int defaultValue = -1;
    /**
     * Largest quantity the current tier offers, among the keys 1 to 6, or -1 when none is offered;
     * it becomes the selector's upper bound.
     */
    private int maxValue = -1;

    /**
     * Supplies sessions, event id, name, venue and coordinates; it must be set before buildDialog
     * runs, because initEventId and the session list read it.
     */
    private SubjectDetailBean subjectDetail;
    /**
     * Created on the first single-buy request and reused after that; the response and the error
     * handler both dismiss it.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Tier chip list, found by id instead of bound, so ButterKnife's unbind does not clear it.
     */
    RecyclerView recyclerFlows;

    /**
     * The constructor that supplies the subject; the dialog cannot be built without it.
     */
    public NewBuyTicketDialog(SubjectDetailBean subjectDetail) {
        this.subjectDetail = subjectDetail;
    }

    /**
     * For Android, which recreates a shown dialog with it after a rotation or a restart.
     */
    public NewBuyTicketDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by Android without the show it was opened for, so it closes.
        if (savedInstanceState != null && subjectDetail == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view is inflated and bound inside buildDialog, so every bound view exists
        // before Android shows the dialog.
        Dialog dialog = buildDialog();

        return dialog;
    }

    /**
     * The views below are bound by ButterKnife in buildDialog and set back to null by unbind in
     * onDestroyView; the response callbacks test tvNotice for null to detect that.
     */
    @BindView(R.id.tv_close)
    TextView tvClose;
    @BindView(R.id.tv_match_selection)
    TextView tvMatchSelection;
    @BindView(R.id.tv_notice1)
    TextView tvNotice1;
    @BindView(R.id.tv_notice)
    TextView tvNotice;
    @BindView(R.id.tv)
    TextView tv;
    @BindView(R.id.tv_price_total)
    TextView tvPriceTotal;
    @BindView(R.id.tv_yuan)
    TextView tvYuan;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_unit_price)
    TextView tvUnitPrice;
    /**
     * Holds the ticket count; the code treats a reading of -1 as no count chosen yet.
     */
    @BindView(R.id.numberselector)
    NumberSelector numberselector;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.tv_seat_img)
    TextView tvSeatImg;
    @BindView(R.id.tv_ticket_file)
    TextView tvTicketFile;
    @BindView(R.id.btn_buying)
    Button btnBuying;
    @BindView(R.id.segmentation_view)
    View segmentationView;
    @BindView(R.id.btn_next)
    Button btnNext;

    @BindView(R.id.id_flowlayout)
    TagFlowLayout idFlowlayout;


    @BindView(R.id.session_list)
    RecyclerView sessionList;
    @BindView(R.id.rl_seat)
    RelativeLayout rlSeat;

    /**
     * Marks an unset count, bound or index, and is also the view tag that makes dealSelectTicket
     * show llQiugou instead of the price panel.
     */
    private static final int NONE = -1;
    @BindView(R.id.rl_price)
    RelativeLayout rlPrice;
    @BindView(R.id.ll_qiugou)
    LinearLayout llQiugou;


    /**
     * Builds the dialog in a fixed order: inflate and bind, read the event id, wire and style the
     * selector, then fill the session list, which can start the first request.
     */
    private Dialog buildDialog() {
        CustomDialog2 dialog2 = new CustomDialog2(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.new_buy_tickets, null);
        // Binding must come first, because the selector listener, styleSelector and initSessions
        // all touch bound views.
        unbinder = ButterKnife.bind(this, rootView);

        recyclerFlows = rootView.findViewById(R.id.recycler_flows);
        // The event id is read here, before any session or tier can be picked, so the price-object
        // request finds it set.
        initEventId();
        // The flag is true for a step up and false for a step down; each press moves index by one
        // offer, so counts between offers are skipped, e.g. with offers for 2 and 4 tickets one
        // press goes from 2 to 4.
        numberselector.setOnButtonClickListener((inOutFlag) -> {
            // Until a tier's price object has been parsed there are no offers to step through, so
            // a press does nothing.
            if (maxList.isEmpty()) {
                return;
            }
            // The unit suffix reads is_package from the selected tier.
            String quantity = isPackage;
            if (inOutFlag) {
                // With maxList ["1","2","4"] and index 2 the last offer is reached, so the press
                // shows the maximum toast with count 4 instead of moving.
                if (index < listJasonObj.size() - 1) {
                    index++;
                    // The saved quantity and the selector text both take the count stored at the
                    // new position, not the old count plus one.
                    String currentValue = maxList.get(index);

                    setSelection(maxList.get(index));

                    numberselector.setCurrentETText(Integer.valueOf(currentValue));
                    //这里根据json数据判断
                    JSONObject jsonObject = listJasonObj.get(index);
                    // The previous offer is read so its price string can be compared with the new
                    // one.
                    JSONObject jsonObjectlast = listJasonObj.get(index - 1);
                    if (jsonObject != null) {
                        if (jsonObject.has("price")) {
                            String price = jsonObject.optString("price");
                            if (!TextUtils.isEmpty(price)) {
                                // The total is the new offer's unit price times the selector's
                                // current value, with trailing zeros trimmed by the helper, e.g.
                                // 180 × 2 gives 360.
                                double unitPrice = Double.parseDouble(CommonHelper.formatDecimalString(price));

                                String value = CommonHelper.multiplyToString(unitPrice, numberselector.getCurrentVaule());

                                String trimTrailingZeros = CommonHelper.trimTrailingZeros(value);
                                tvPriceTotal.setText(trimTrailingZeros);

                                //判断是否套票
                                if (quantity != null && quantity.equals("1")) {
                                    String priceUnity = CommonHelper.formatDecimalString(price);
                                    tvUnitPrice.setText(String.format("%s元/套", priceUnity));
                                } else {
                                    String priceUnity = CommonHelper.formatDecimalString(price);
                                    tvUnitPrice.setText(String.format("%s元/张", priceUnity));
                                }
                            }
                            // A different price string between neighbouring offers, e.g. "180" for
                            // 2 tickets and "200" for 4, shows the toast that the tickets come
                            // from different sellers.
                            if (jsonObjectlast != null && jsonObjectlast.has("price")) {
                                String priceLast = jsonObjectlast.optString("price");
                                if (priceLast != null && price != null && !priceLast.equals(price)) {
                                    //// 票源来自不同商家，价格有所波动
                                    ToastHelper.getInstance(getActivity()).showShort(getActivity(), "票源来自不同商家，价格有所波动");
                                }
                            }
                        }
                    }
                } else {
                    //// 已达到最大选择张数
                    ToastHelper.getInstance(getActivity()).showShort(getActivity(), "已达到最大选择张数" + maxList.get(index));
                }
            } else {
                // At index 0 the smallest offered count is already shown, so the press falls to
                // the minimum toast.
                if (index > 0) {
                    index--;
                    String value = maxList.get(index);
                    setSelection(value);
                    numberselector.setCurrentETText(Integer.valueOf(value));
                    JSONObject jsonObjectCur = listJasonObj.get(index);
                    // The next larger offer is read so a price change on the way down is reported
                    // the same way as on the way up.
                    JSONObject jsonObjNext = listJasonObj.get(index + 1);
                    Log.d("MSG", "value" + value);
                    if (jsonObjectCur != null) {
                        if (jsonObjectCur.has("price")) {
                            String price = jsonObjectCur.optString("price");
                            if (!TextUtils.isEmpty(price)) {
                                double unitPrice = Double.parseDouble(CommonHelper.formatDecimalString(price));

                                String trimTrailingZeros = CommonHelper.multiplyToString(unitPrice, numberselector.getCurrentVaule());
                                trimTrailingZeros = CommonHelper.trimTrailingZeros(trimTrailingZeros);
                                tvPriceTotal.setText(trimTrailingZeros);

                                //判断是否套票
                                if (quantity != null && quantity.equals("1")) {
                                    String priceUnity = CommonHelper.formatDecimalString(price);
                                    tvUnitPrice.setText(String.format("%s元/套", priceUnity));
                                } else {
                                    String priceUnity = CommonHelper.formatDecimalString(price);
                                    tvUnitPrice.setText(String.format("%s元/张", priceUnity));
                                }


                            }
                            if (jsonObjNext != null && jsonObjNext.has("price")) {
                                String priceNext = jsonObjNext.optString("price");
                                if (priceNext != null && price != null && !priceNext.equals(price)) {

                                    //// 票源来自不同商家，价格有所波动
                                    ToastHelper.getInstance(getActivity()).showShort(getActivity(), "票源来自不同商家，价格有所波动");
                                }
                            }
                        }
                    }
                } else {
                    // Index is 0 here whenever offers exist, so the toast names the smallest
                    // offered count.
                    String value = maxList.get(index);
                    //// 已达到最小选择张数
                    ToastHelper.getInstance(getActivity()).showShort(getActivity(), "已达到最小选择张数" + value);
                }
            }

        });

        // The selector is styled after its listener is attached and before the session list fills.
        styleSelector();
        initSessions();
        // The content view is set only after it has been fully wired up.
        dialog2.setContentView(rootView);
        return dialog2;
    }

    private void initSessions() {
        initSessionList();
    }

    /**
     * Lays out one chip per session in wrapping rows; with no subject or no sessions the list
     * stays empty and no request is made.
     */
    private void initSessionList() {
        if (subjectDetail != null && subjectDetail.getSessions().size() > 0) {
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            layoutManager.setAlignItems(AlignItems.STRETCH);
            sessionList.setLayoutManager(layoutManager);
            SessionsItem sessionsItem = new SessionsItem(getActivity(), subjectDetail);
            sessionList.setAdapter(sessionsItem);
            // A session click runs dealSelectSession with the clicked position.
            sessionsItem.setOnItemClickListener(position -> dealSelectSession(position));
            // Both calls are given 0, so the first session is the one marked as selected.
            sessionsItem.setSelectedPosition(0);

            sessionsItem.selectPosition(0);
        }
    }

    /**
     * Reads the field into a local and passes it on with the clicked position.
     */
    private void dealSelectSession(int position) {
        SubjectDetailBean subjectDetail = this.subjectDetail;
        selectSession(subjectDetail, position);
    }

    /**
     * Storing the session and hiding the buy panel before the request means a stale tier's total
     * and selector stay hidden until a new tier is picked.
     */
    private void selectSession(SubjectDetailBean subjectDetail, int position) {
        this.sessionId = subjectDetail.getSessions().get(position).getId();
        startTime = subjectDetail.getSessions().get(position).getStart_time();
        setBuyPanelVisible(false);

        // Shows the price panel and hides llQiugou, undoing any request layout left by an earlier
        // tier.
        changeLayout(false);

        // Starts the first request of the chain; its success leads on to the tier list.
        asyncSingleBuy(subjectDetail.getEvent_id(), sessionId);
    }

    /**
     * True shows llQiugou in place of the price panel; false does the reverse.
     */
    private void changeLayout(boolean isFlag) {
        if (isFlag) {
            rlPrice.setVisibility(View.GONE);
            llQiugou.setVisibility(View.VISIBLE);
        } else {
            rlPrice.setVisibility(View.VISIBLE);
            llQiugou.setVisibility(View.GONE);
        }

    }


    /**
     * Posts the single-buy query for a session while a loading dialog covers the screen; a
     * non-empty reply is parsed and leads to the tier-list request.
     */
    private void asyncSingleBuy(String eventId, String sessionId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity(), "加载中...");
            mLoadingDialog.show();
        } else {
            mLoadingDialog.show();
        }
        // The first parameter set carries event, session and a timestamp, and the second adds the
        // user, city and search fields, most of them sent empty.
        RequestParams requestParams = new RequestParams(new String[]{
                "event_id", eventId,
                "session_id", sessionId,
                "timestamp", SignUtil.currentTimestamp()
        });
        requestParams.addParams(new String[]{
                "user_id", PrefsHelper.getString2(getActivity(), "User_Id"),
                "event_id", eventId,
                "session_id", sessionId,
                "city_id", PrefsHelper.getString2(getActivity(), "cityId"),
                "is_seller", "0",
                "ready", "",
                "exact_section", "",
                "premium", "",
                "quantity", "",
                "offer_min", "",
                "offer_max", "",
                "event_price_id", null,
                "section_id", ""
        });
        com.lidroid.xutils.http.RequestParams para2 = requestParams.getParams();

        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, para2, ApiInfo.getInstance().getGETITEMSingleBuy(),
                (response) -> {
                    mLoadingDialog.dismiss();
                    // A reply that arrives after onDestroyView finds the views unbound and stops
                    // here, after the loading dialog has been dismissed.
                    if (tvNotice == null) {
                        return;
                    }
                    String result4SingleBuyQuery = (String) response.result;
                    // An empty reply leaves the dialog as it is and starts no tier-list request.
                    if (!TextUtils.isEmpty(result4SingleBuyQuery)) {
                        parseSessionData(result4SingleBuyQuery);
                    }
                }, (error) -> {
                    mLoadingDialog.dismiss();
                    logError(error);
                }, getActivity());
    }

    /**
     * 输出单次查询的错误信息
     *
     * @param error 错误信息
     */
    private static void logError(String error) {
        // Errors are only written to the debug log; the panel keeps its previous state.
        Log.d("msg", "error: " + error);
    }

    /**
     * If the reply does not parse into a SessionSingleModel, nothing is shown and the tier list is
     * never requested.
     */
    private void parseSessionData(String result) {
        SessionSingleModel model = JsonUtil.fromJson(result, SessionSingleModel.class);
        if (model != null) {
            // Seat-map access depends on the session model, so it is set up before the tier area
            // is revealed.
            setupSetImage(model);
            //ticket file
            tvTicketFile.setVisibility(View.VISIBLE);

            rlSeat.setVisibility(View.VISIBLE);
            recyclerFlows.setVisibility(View.VISIBLE);
            tvNotice.setText("请选择票档");
            // The tier list is fetched only after a session model has parsed, which keeps the
            // second request tied to the first one's success.
            asyncFreePriceList(subjectDetail.getEvent_id(), sessionId);
        }
    }

    /**
     * Fetches the price tiers for a session; a signed-out user is sent as user id "0".
     */
    private void asyncFreePriceList(String eventId, String sessionId) {
        RequestParams requestParams1 = new RequestParams(new String[]{
                "event_id", eventId,
                "session_id", sessionId,
                "timestamp", SignUtil.currentTimestamp()
        });
        String userId = PrefsHelper.getString2(getActivity(), "User_Id");


        requestParams1.addParams(new String[]{
                "user_id", TextUtils.isEmpty(userId) ? "0" : userId,
                "event_id", eventId,
                "session_id", sessionId
        });
        com.lidroid.xutils.http.RequestParams para4 = requestParams1.getParams();

        // Errors go to onFreeError, which changes nothing on screen.
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, para4, ApiInfo.getInstance().getFREEPRICELIST(),
                (response) -> {
                    // Same unbound-view check as the single-buy reply, so a late tier list is
                    // dropped.
                    if (tvNotice == null) {
                        return;
                    }
                    String result4GridListData = (String) response.result;

                    Log.i("MSG", "action4GridListData" + response.result);
                    if (!TextUtils.isEmpty(result4GridListData)) {
                        parsePriceList(result4GridListData);
                    }
                }, NewBuyTicketDialog::onFreeError, getActivity());
    }

    /**
     * Turns the tier list into chip labels; a reply that does not parse leaves the previous chips
     * in place.
     */
    private void parsePriceList(String result4GridListData) {
        GridListPriceBean bean = JsonUtil.fromJson(result4GridListData, GridListPriceBean.class);
        if (bean != null) {
            priceList = bean.getList();
            if (priceList != null && priceList.size() > 0) {
                // names has one slot per tier, so a chip position always equals its index in
                // priceList.
                names = new String[priceList.size()];
                for (int i = 0; i < priceList.size(); i++) {
                    String name = priceList.get(i).getName();
                    if (!TextUtils.isEmpty(name)) {
                        names[i] = name;
                    } else {
                        // With no name, a tier is labelled by its price, e.g. a price of 180 gives
                        // a label built from the helper's format of 180 followed by 票档.
                        String price = priceList.get(i).getPrice();
                        String priceUnity = CommonHelper.formatDecimalString(price);
                        names[i] = priceUnity + "票档";
                    }
                }
            } else {
                // An empty tier list clears the chip adapter, and setupTicket then has nothing to
                // show.
                names = null;
                recyclerFlows.setAdapter(null);
            }
            setupTicket(names);
        }
    }

    /**
     * Builds the tier chips and marks a default; with null or no names it leaves the list as it
     * is.
     */
    private void setupTicket(String[] names) {
        if (names != null && names.length > 0) {

            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            layoutManager.setAlignItems(AlignItems.STRETCH);
            recyclerFlows.setLayoutManager(layoutManager);
            FlowLayoutAdapter flowLayoutAdapter = new FlowLayoutAdapter(getActivity(), names, priceList, true);
            recyclerFlows.setAdapter(flowLayoutAdapter);

            // A chip click passes its position and view to dealSelectTicket.
            flowLayoutAdapter.setOnItemClickListener(this::dealSelectTicket);

            // 默认选中第一个有余票的票档
            int index = 0;
            // Picks the first tier whose quantity is not "0", e.g. quantities "0","0","5" select
            // position 2; if every tier reads "0" the default stays 0.
            for (int i = 0; i < priceList.size(); i++) {
                if (!priceList.get(i).getQuantity().equals("0")) {
                    index = i;
                    break;
                }
            }
            flowLayoutAdapter.setSelectedPosition(index);
            flowLayoutAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Handles a tier click; a view without a tag is ignored, so no request is made.
     */
    private void dealSelectTicket(int position, View view) {
        if (view.getTag() != null) {
            // A NONE tag ends with the price panel hidden and llQiugou shown; any other tag ends
            // with the price panel and the buy panel shown.
            if ((int) view.getTag() == NONE) {
                setBuyPanelVisible(false);
                changeLayout(false);
                changeLayout(true);

            } else {
                setBuyPanelVisible(false);
                changeLayout(false);
                setBuyPanelVisible(true);
            }
            // The tier id is saved on the selection before the request, because parseJsonObject
            // restores a quantity only when a tier id is present.
            String priceid1 = priceList.get(position).getId();
            if (!TextUtils.isEmpty(priceid1)) {
                getSelection().setPriceId(priceid1);

                this.priceid = priceid1;

                // The price object for the clicked tier fills the offers and the selector.
                asyncPriceObject(eventId, sessionId, priceid, position);
            }
        }
    }

    /**
     * Quantities offered by the current tier as strings, in the same order as listJasonObj, so
     * maxList.get(index) is the count of the offer at index.
     */
    private List<String> maxList = new ArrayList<>();

    /**
     * Requests the per-quantity offers of one tier; priceid1 and position are captured so the
     * reply is matched to the tier that asked for it.
     */
    private void asyncPriceObject(String eventId, String sessionId, final String priceid1, int position) {
        String userId = PrefsHelper.getString2(getActivity(), "User_Id");
        String token = PrefsHelper.getToken(getActivity());
        // A signed-out user is sent as user id "0" and token "0".
        String uid = "0";
        String tokenStr = "0";
        if (!TextUtils.isEmpty(userId)) {
            uid = userId;
        }
        if (!TextUtils.isEmpty(token)) {
            tokenStr = token;
        }

        RequestParams requestParams = new RequestParams(new String[]{
                "event_id", eventId,
                "session_id", sessionId,
                "timestamp", SignUtil.currentTimestamp()
        });
        requestParams.addParams(new String[]{
                "user_id", uid,
                "token", tokenStr,
                "event_id", eventId,
                "session_id", sessionId,
                "event_price_id", priceid1,
                "v", "1"
        });
        com.lidroid.xutils.http.RequestParams para5 = requestParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, para5, ApiInfo.getInstance().getFREEPRICEOBJECT(),
                (response) -> {
                    if (tvNotice == null) {
                        return;
                    }

                    String result4PriceObjectQuery = (String) response.result;
                    if (!TextUtils.isEmpty(result4PriceObjectQuery)) {
                        // Builds the marker that opens this tier's object in the reply, e.g. tier
                        // id 57 gives {"57":{.
                        String search = "{\"" + priceid1 + "\":{";

                        parseJsonObject(result4PriceObjectQuery, search, position);
                    }
                }, NewBuyTicketDialog::onFreeError, getActivity());
    }

    /**
     * Reads the tier's offers from the raw reply and sets the total, unit price, selector bounds
     * and index, restoring the saved quantity when the new tier offers it.
     */
    private void parseJsonObject(String result4PriceObjectQuery, String search, int position) {
        // is_package is read from the tier list entry, not from the reply.
        String quantity = priceList.get(position).getIs_package();
        // The marker is found only when the tier id is the first key after an opening brace;
        // otherwise nothing changes, and isPackage and the offers keep the previous tier's values.
        if (result4PriceObjectQuery.contains(search)) {
            isPackage = quantity;
            // The marker that opens the selected tier's object, {"<priceId>":{, is rewritten to
            // {"price_object":{ so parsePriceObject can read one fixed key whatever the tier id is.
            // String.replace swaps every occurrence of the marker.
            String replace = search.replace(search, "{\"" + "price_object" + "\":{");
            String result = result4PriceObjectQuery.replace(search, replace);
            parsePriceObject(result);
            if (listJasonObj != null && listJasonObj.size() > 0) {
                // The selector reports -1 when nothing is chosen yet, and the count is then 1.
                // When the saved quantity is restored, the total is computed from this count, not
                // from i.
                int currentValue = numberselector.getCurrentVaule();
                if (currentValue == -1) {
                    currentValue = 1;
                }
                // A saved quantity comes from an earlier tier or from selector presses and
                // survives tier changes.
                boolean textIsNull = TextUtils.isEmpty(getSelection().getQuantity());
                if (!textIsNull) {
                    int i = Integer.parseInt(getSelection().getQuantity());

                    //这里根据json数据判断
                    if (!TextUtils.isEmpty(getSelection().getPriceId())) {
                        if (mapCount != null && mapCount.size() > 0) {
                            // Looks for an offer of the same count in the new tier, e.g. a saved
                            // "4" is found only if the tier offers 4.
                            JSONObject jsonObject = mapCount.get((i + ""));
                            if (jsonObject != null) {
                                String price = jsonObject.optString("price");

                                if (!TextUtils.isEmpty(price)) {
                                    double unitPrice = Double.parseDouble(CommonHelper.formatDecimalString(price));

                                    // The total multiplies this offer's price by the selector's
                                    // current value, which can differ from the restored count
                                    // until configureSelectNumber runs below.
                                    String value = CommonHelper.multiplyToString(unitPrice, currentValue);

                                    String trimTrailingZeros = CommonHelper.trimTrailingZeros(value);
                                    tvPriceTotal.setText(trimTrailingZeros);

                                    //判断是否套票
                                    if (quantity != null && quantity.equals("1")) {
                                        String priceUnit = CommonHelper.formatDecimalString(price);
                                        tvUnitPrice.setText(String.format("%s元/套", priceUnit));
                                    } else {
                                        String priceUnit = CommonHelper.formatDecimalString(price);
                                        tvUnitPrice.setText(String.format("%s元/张", priceUnit));
                                    }
                                }
                                getSelection().setQuantity((i + ""));
                                // The selector starts at the restored count and is bounded by the
                                // smallest and largest offered counts.
                                configureSelectNumber(numberselector, i, maxValue, defaultValue);
                                int tag = 0;
                                // mapCount is a TreeMap with single-digit keys, so its iteration
                                // order matches maxList and the counter finds the position of the
                                // count, e.g. offers 2, 4, 6 and a saved 4 give index 1.
                                for (String key : mapCount.keySet()) {

                                    if (key.equals((i + ""))) {
                                        index = tag;
                                        break;
                                    }
                                    tag++;
                                }
                            } else {
                                // The saved count is not offered by this tier, so the selection
                                // falls back to the first offer, the smallest count, priced at
                                // defaultValue tickets.
                                String price = listJasonObj.get(0).optString("price");
                                if (!TextUtils.isEmpty(price)) {
                                    double unitPrice = Double.parseDouble(CommonHelper.formatDecimalString(price));

                                    // E.g. a first offer priced 180 with defaultValue 2 shows a
                                    // total of 360.
                                    String value = CommonHelper.multiplyToString(unitPrice, defaultValue);

                                    String trimTrailingZeros = CommonHelper.trimTrailingZeros(value);
                                    tvPriceTotal.setText(trimTrailingZeros);

                                    //判断是否套票
                                    if (quantity != null && quantity.equals("1")) {
                                        String priceUnit = CommonHelper.formatDecimalString(price);
                                        tvUnitPrice.setText(String.format("%s元/套", priceUnit));
                                    } else {
                                        String priceUnit = CommonHelper.formatDecimalString(price);
                                        tvUnitPrice.setText(String.format("%s元/张", priceUnit));
                                    }
                                }
                                // The saved quantity is replaced by the fallback count, so later
                                // tier changes restore that count instead.
                                getSelection().setQuantity(String.valueOf(defaultValue));
                                configureSelectNumber(numberselector, defaultValue, maxValue, defaultValue);
                            }
                        }
                    }


                } else {
                    //最小购买数量
                    String price = listJasonObj.get(0).optString("price");
                    if (!TextUtils.isEmpty(price)) {
                        double unitPrice = Double.parseDouble(CommonHelper.formatDecimalString(price));

                        String value = CommonHelper.multiplyToString(unitPrice, defaultValue);

                        String trimTrailingZeros = CommonHelper.trimTrailingZeros(value);
                        tvPriceTotal.setText(trimTrailingZeros);

                        //判断是否套票
                        if (quantity != null && quantity.equals("1")) {
                            String priceUnit = CommonHelper.formatDecimalString(price);
                            tvUnitPrice.setText(String.format("%s元/套", priceUnit));
                        } else {
                            String priceUnit = CommonHelper.formatDecimalString(price);
                            tvUnitPrice.setText(String.format("%s元/张", priceUnit));
                        }
                    }
                    // With no saved quantity the smallest offered count becomes both the selection
                    // and the selector's starting value.
                    getSelection().setQuantity(String.valueOf(defaultValue));
                    configureSelectNumber(numberselector, defaultValue, maxValue, defaultValue);
                }
            }
        }
    }

    /**
     * Rebuilds the offer state from the rewritten reply, reading list.price_object and keeping
     * only the keys "1" to "6" in ascending order.
     */
    private void parsePriceObject(String result4PriceObjectQuery) {
        // All offer state is cleared first, so nothing from the previous tier remains if this
        // reply has fewer offers or fails to parse.
        if (listJasonObj.size() > 0) {
            listJasonObj.clear();
        }
        if (maxList.size() > 0) {
            maxList.clear();
        }
        if (mapCount != null && mapCount.size() > 0) {
            mapCount.clear();
        }
        defaultValue = NONE;
        maxValue = NONE;
        // Index stays NONE unless list.price_object exists, which keeps the selector listener from
        // stepping through an empty list.
        index = NONE;

        JSONObject paranJsonObject = null;
        try {
            paranJsonObject = new JSONObject(result4PriceObjectQuery);
            if (paranJsonObject.has("list")) {
                JSONObject listJsonObject = paranJsonObject.optJSONObject("list");
                if (listJsonObject != null && listJsonObject.has("price_object")) {
                    JSONObject priceObjectParanJson = listJsonObject.optJSONObject("price_object");
                    if (priceObjectParanJson != null) {

                        // The keys are checked one by one in ascending order, so defaultValue ends
                        // as the first count found and maxValue as the last, e.g. keys "2" and "4"
                        // give 2 and 4.
                        if (priceObjectParanJson.has("1")) {
                            JSONObject priceObjectJson1 = priceObjectParanJson.optJSONObject("1");
                            if (priceObjectJson1 != null) {
                                // Only the first offer found sets defaultValue; later offers leave
                                // it alone.
                                if (defaultValue == NONE) {
                                    defaultValue = 1;
                                }
                                listJasonObj.add(priceObjectJson1);
                                mapCount.put(1 + "", priceObjectJson1);
                                maxValue = 1;
                                maxList.add(1 + "");
                            }
                        }
                        if (priceObjectParanJson.has("2")) {
                            JSONObject priceObjectJson2 = priceObjectParanJson.optJSONObject("2");
                            if (priceObjectJson2 != null) {
                                if (defaultValue == NONE) {
                                    defaultValue = 2;
                                }
                                listJasonObj.add(priceObjectJson2);
                                mapCount.put(2 + "", priceObjectJson2);
                                maxValue = 2;
                                maxList.add(2 + "");
                            }
                        }
                        if (priceObjectParanJson.has("3")) {
                            JSONObject priceObjectJson3 = priceObjectParanJson.optJSONObject("3");
                            if (priceObjectJson3 != null) {
                                if (defaultValue == NONE) {
                                    defaultValue = 3;
                                }
                                listJasonObj.add(priceObjectJson3);
                                mapCount.put(3 + "", priceObjectJson3);
                                maxValue = 3;
                                maxList.add(3 + "");
                            }
                        }
                        if (priceObjectParanJson.has("4")) {
                            JSONObject priceObjectJson4 = priceObjectParanJson.optJSONObject("4");
                            if (priceObjectJson4 != null) {
                                if (defaultValue == NONE) {
                                    defaultValue = 4;
                                }
                                listJasonObj.add(priceObjectJson4);
                                mapCount.put(4 + "", priceObjectJson4);
                                maxValue = 4;
                                maxList.add(4 + "");
                            }
                        }
                        if (priceObjectParanJson.has("5")) {
                            JSONObject priceObjectJson5 = priceObjectParanJson.optJSONObject("5");
                            if (priceObjectJson5 != null) {
                                if (defaultValue == NONE) {
                                    defaultValue = 5;
                                }
                                listJasonObj.add(priceObjectJson5);
                                mapCount.put(5 + "", priceObjectJson5);
                                maxValue = 5;
                                maxList.add(5 + "");
                            }
                        }
                        if (priceObjectParanJson.has("6")) {
                            JSONObject priceObjectJson6 = priceObjectParanJson.optJSONObject("6");
                            if (priceObjectJson6 != null) {
                                if (defaultValue == NONE) {
                                    defaultValue = 6;
                                }
                                listJasonObj.add(priceObjectJson6);
                                mapCount.put(6 + "", priceObjectJson6);
                                maxValue = 6;
                                maxList.add(6 + "");
                            }
                        }

                    }
                    // Index 0 is set whenever price_object exists, even when it holds no usable
                    // offer and the lists stay empty.
                    index = 0;
                }
            }
        } catch (JSONException e) {
            // A malformed reply leaves the cleared, empty state, and parseJsonObject then skips
            // the price display.
            e.printStackTrace();
        }


    }


    /**
     * Toggles the quantity and total controls against the notice text; the next button is dimmed
     * rather than disabled, and its click handler checks for offers itself.
     */
    private void setBuyPanelVisible(boolean isVisible) {
        if (isVisible) {
            tvNotice.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);

            tvTip.setVisibility(View.VISIBLE);
            tvPriceTotal.setVisibility(View.VISIBLE);
            tvYuan.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.VISIBLE);
            tvUnitPrice.setVisibility(View.VISIBLE);
            btnNext.setAlpha(1f);
            numberselector.setVisibility(View.VISIBLE);
            segmentationView.setVisibility(View.VISIBLE);
        } else {
            tvNotice.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);
            tvPriceTotal.setVisibility(View.GONE);
            tvYuan.setVisibility(View.GONE);
            tvAll.setVisibility(View.GONE);
            tvUnitPrice.setVisibility(View.GONE);
            btnNext.setAlpha(0.5f);
            numberselector.setVisibility(View.GONE);
            segmentationView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the seat-map link only when the session reports a non-empty section_enabled; otherwise
     * the link's visibility is left as it was.
     */
    private void setupSetImage(SessionSingleModel model) {
        if (!TextUtils.isEmpty(model.getSection_enabled())) {
            String link = model.getSeat_img();
            if (!TextUtils.isEmpty(link)) {
                tvSeatImg.setVisibility(View.VISIBLE);
                // The click reads the link from the model again, so it always opens the image of
                // the session whose reply set up the listener.
                tvSeatImg.setOnClickListener((view) -> {
                    String seatImageLink = model.getSeat_img();
                    showSeatImg(seatImageLink);
                });
            } else {
                tvSeatImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a full-screen, pinch-zoomable view of the seat map with a close button.
     */
    private void showSeatImg(String seatImageLink) {
        final FullScreenDialog fullDialog = new FullScreenDialog(getActivity());

        View contentView = View.inflate(getActivity(), R.layout.taostimageview, null);
        ImageButton button = (ImageButton) contentView.findViewById(R.id.ib_close);
        button.setOnClickListener((view) -> dealPopup(fullDialog, view));
        PinchImageView pinchImageView = (PinchImageView) contentView.findViewById(R.id.image_toast);
        fullDialog.setContentView(contentView);
        // The image loads into the view after the dialog's content is set, and the dialog is shown
        // only if it is not already showing.
        ImageLoader.getInstance().displayImage(seatImageLink, pinchImageView);
        if (!fullDialog.isShowing()) fullDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, so a second close tap does nothing.
     */
    private static void dealPopup(FullScreenDialog fullDialog, View view) {
        if (fullDialog != null && fullDialog.isShowing()) fullDialog.dismiss();
    }

    /**
     * Receives errors from the price-list and price-object requests and ignores them.
     */
    private static void onFreeError(String error) {

    }

    /**
     * subjectDetail must be non-null here; initEventId copies its event id into eventId for the
     * price-object request.
     */
    private void initEventId() {


        eventId = subjectDetail.getEvent_id();
    }


    /**
     * tv_all is listed but has no case, so its clicks fall to default.
     */
    @OnClick({R.id.tv_all, R.id.tv_close, R.id.btn_next, R.id.btn_buying})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_close:

                // Dismisses the dialog only when it is showing.
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }

                break;
            case R.id.btn_buying:

                //调用客户端一键抢票流程
                String sessionid = sessionId;
                String priceid1 = priceid;
                buyTicket(sessionid, priceid1);
                break;
            case R.id.btn_next:
                // A signed-in user goes on to the detail screen only when offers exist and a count
                // has been chosen; anyone else is sent to login.
                if (isLogin()) {
                    int i = numberselector.getCurrentVaule();
                    if (listJasonObj != null && listJasonObj.size() > 0) {
                        if (i != -1) {
                            goTicketFreeDetail(i);
                        }
                    }
                } else {
                    startLogin();
                    ToastHelper.getInstance(getActivity()).showShort(getActivity(), "请先登录账号!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the login screen with request code 2 and an extra that marks the jump as coming from
     * an item page.
     */
    private void startLogin() {
        Intent intent = new Intent(getActivity(), Login.class);
        intent.putExtra("ItemDetailJump", "ItemJump");
        startActivityForResult(intent, 2);
    }

    /**
     * Builds the payload for the detail screen from the offer matching the chosen count, then
     * starts it and closes this dialog.
     */
    private void goTicketFreeDetail(int priceNum) {
        Intent backFreeDetailIntent = new Intent(getActivity(), NewTicketDetail.class);
        JSONObject jsonObject = null;
        if (mapCount != null && mapCount.size() > 0) {
            // A count with no offer leaves jsonObject null, and the detail screen still starts,
            // but without the ticket extras.
            if (mapCount.containsKey(priceNum + "")) {
                jsonObject = mapCount.get((priceNum + ""));
            }
        }

        // Each offer field is copied only when present, so missing fields stay unset on the
        // payload.
        if (jsonObject != null) {
            backFreeDetailIntent.putExtra("typeFrom", "isFromFreePager");
            backFreeDetailIntent.putExtra("FragmentTitle", subjectDetail.getName());
            backFreeDetailIntent.putExtra("venue", subjectDetail.getVenue_name());
            backFreeDetailIntent.putExtra("cate_id", subjectDetail.getCate_id());
            backFreeDetailIntent.putExtra("startTime", startTime);

            Bundle extrasBundle = new Bundle();
            PriceLevelBean.ListBean.PriceObjectBean.Quntity1 quntity1 = new PriceLevelBean.ListBean.PriceObjectBean.Quntity1();

            if (jsonObject.has("original_price")) {
                quntity1.setOriginal_price(jsonObject.optString("original_price"));
            }
            if (jsonObject.has("price")) {
                quntity1.setPrice(jsonObject.optString("price"));
            }
            if (jsonObject.has("row")) {
                quntity1.setRow(jsonObject.optString("row"));
            }
            if (jsonObject.has("delivery")) {
                quntity1.setDelivery(jsonObject.optString("delivery"));
            }
            if (jsonObject.has("deposit")) {
                quntity1.setDeposit(jsonObject.optString("deposit"));
            }
            if (jsonObject.has("section")) {
                quntity1.setSection(jsonObject.optString("section"));
            }
            if (jsonObject.has("leave_single")) {
                quntity1.setLeave_single(jsonObject.optString("leave_single"));
            }
            if (jsonObject.has("splits")) {
                quntity1.setSplits(jsonObject.optString("splits"));
            }
            if (jsonObject.has("splits_number")) {
                quntity1.setSplits_number(jsonObject.optString("splits_number"));
            }
            // The quantity comes from the chosen count, not from the offer object.
            if (priceNum != NONE) {
                quntity1.setQuantity(priceNum + "");
            }
            if (jsonObject.has("note")) {
                quntity1.setNote(jsonObject.optString("note"));
            }
            if (jsonObject.has("id")) {
                quntity1.setId(jsonObject.optString("id"));
            }
            if (jsonObject.has("event_id")) {
                quntity1.setEvent_id(jsonObject.optString("event_id"));
            }
            if (jsonObject.has("wenhui")) {
                quntity1.setWenhui(jsonObject.optString("wenhui"));
            }

            if (jsonObject.has("premium")) {
                quntity1.setPremium(jsonObject.optString("premium"));
            }
            // The session id is added from this dialog's state, because the offer object does not
            // carry it.
            quntity1.setSessionID(sessionId);

            extrasBundle.putSerializable("MyFreeTicket", quntity1);

            backFreeDetailIntent.putExtra("lantitude", subjectDetail.getLatitude());
            backFreeDetailIntent.putExtra("longitude", subjectDetail.getLongitude());
            backFreeDetailIntent.putExtras(extrasBundle);
        }
        // The detail screen is started before the dialog is dismissed.
        getActivity().startActivity(backFreeDetailIntent);
        if (getDialog().isShowing()) {
            getDialog().dismiss();
        }

    }

    /**
     * Signed in means the stored LoginState is exactly "canEnterBuyticket"; an empty or missing
     * value means signed out.
     */
    private boolean isLogin() {
        String loginState = PrefsHelper.getString2(getActivity(), "LoginState");
        if (!TextUtils.isEmpty(loginState)) {
            return loginState.equals("canEnterBuyticket");
        } else {
            return false;
        }
    }


    /**
     * Requires the host activity to be SubjectDetailActivity, since it is cast without a check.
     */
    private void buyTicket(String sessionId, String priceid) {
        ((SubjectDetailActivity) getActivity()).openGrabVotes(subjectDetail, sessionId, priceid);
    }


    /**
     * Dismisses a showing dialog, then lets the fragment tear down its view before ButterKnife
     * clears the bound views.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
        // After unbind the bound fields are null, which is what the response callbacks check
        // through tvNotice.
        unbinder.unbind();
    }

    /**
     * Sizes the dialog window each time it resumes, after Android has created the window.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 通过下面的代码设置Dialog的大小
        Dialog dialog = getDialog();
        // Full activity width and four fifths of its height, e.g. a decor height of 1920 gives
        // 1536.
        dialog.getWindow().setLayout(getActivity().getWindow().getDecorView().getWidth(), getActivity().getWindow().getDecorView().getHeight() * 4 / 5);
    }

    /**
     * Created on first use and kept for the life of the fragment, so the chosen tier id and
     * quantity survive tier and session changes.
     */
    private TicketSelection getSelection() {
        if (obj == null) {
            obj = new TicketSelection();
        }
        return obj;
    }

    /**
     * Stores a count given as a string, e.g. "4", as the selected quantity.
     */
    private void setSelection(String integer) {
        getSelection().setQuantity(integer);
    }


    /**
     * 初始化数字选择器的数值和上下限
     *
     * @param increaseFlag
     * @param maxValue
     * @param minValue
     */
    private void configureSelectNumber(NumberSelector numberselector, int increaseFlag, int maxValue, int minValue) {
        //初始化选择器的数字
        numberselector.initWithNumber(increaseFlag);
        //设置上限
        numberselector.setMaxNumber(maxValue);
        //设置下限
        numberselector.setMinNumber(minValue);
    }

    /**
     * 初始化数字选择器的样式
     */

    private void styleSelector() {
        // The gray is applied to both selector buttons and the dark value to the count text.
        String COLOR_GRAY_AAA = "#969696";
        String text = "353535";
        numberselector.setSubButtonStyle(R.drawable.shape_select_number, COLOR_GRAY_AAA);
        numberselector.setAddButtonStyle(R.drawable.shape_select_number, COLOR_GRAY_AAA);
        numberselector.setTextColor("#" + text);
    }

    /**
     * 用于存储用户选择的票档信息
     */
    public class TicketSelection {
        /**
         * Id of the tier clicked last; parseJsonObject restores a quantity only while it is
         * non-empty.
         */
        private String priceId;
        /**
         * Count last chosen, kept as a string so it can be looked up directly in mapCount, e.g.
         * "2".
         */
        private String quantity;

        String getPriceId() {
            return priceId;
        }

        /**
         * Also writes the id to the debug log.
         */
        void setPriceId(String priceId) {
            this.priceId = priceId;
            Log.d("MSG", "setPriceID" + priceId);
        }

        String getQuantity() {
            return quantity;
        }

        /**
         * Written by the selector listener and by parseJsonObject when it restores or resets the
         * count.
         */
        void setQuantity(String quantity) {
            this.quantity = quantity;
        }
    }
}
