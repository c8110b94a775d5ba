/*
 * Renders a session's on-sell ticket listings as rows showing seat, price and sold/stock counts,
 * and handles the two row actions. Tapping a row works out the ticket's status from its
 * seller-verification, deposit, check and status flags. It then opens the publish screen, the
 * photo screen or the already-selling detail screen, or sends the user to login when no login
 * state is stored. Tapping delete asks for confirmation, posts a delete request, and finishes the
 * host activity when the response's result is 1. getTicketStatus writes verifiedType and
 * openTicketEditor writes stateText, and both writes must happen before putPublishExtras reads
 * them.
 */
package com.zallavia.client.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.PhotoToken;
import com.zallavia.client.processactivity.PublishTicket;
import com.zallavia.client.processactivity.TicketAreadySell;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnSellListAdapter extends RecyclerView.Adapter<OnSellListAdapter.OnSellListHolder> {
    /**
     * Written to verifiedType for a non-verified seller whose ticket is awaiting or has failed
     * first-time review.
     */
    private static final String firstTimeTag = "birde";
    private static final String vipTag = "vip";
    private static final String commonTag = "common";
    private Activity activity;
    /**
     * Rows in display order; each adapter position indexes this list, and getItemCount returns its
     * size.
     */
    private List<SessionSingleModel.SessionItemDetail> details;
    /**
     * Keyed by a detail's event price id; the matching session item supplies the session id, event
     * id and original price. If no entry matches, tapping that row opens nothing.
     */
    private HashMap<String, SessionSingleModel.SessionItem> itemsByPriceId;
    private String startTime;
    private String title;
    private String venue;
    /**
     * Set only inside getTicketStatus and kept between taps; when no status branch matches, it
     * keeps whatever an earlier tap wrote.
     */
    private String verifiedType;
    /**
     * Status of the most recently tapped row, sent by putPublishExtras as "stateStr".
     */
    private String stateText;

    /**
     * Title, venue and start time are not shown in rows; they are only forwarded as extras to the
     * detail screen.
     */
    OnSellListAdapter(Activity activity,
                      List<SessionSingleModel.SessionItemDetail> details,
                      HashMap<String, SessionSingleModel.SessionItem> itemsByPriceId,String title,String venue,String StartTime) {
        this.activity = activity;
        this.details = details;
        this.itemsByPriceId = itemsByPriceId;
        this.title=title;
        this.venue=venue;
        this.startTime=StartTime;
    }

    @Override
    public OnSellListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new OnSellListHolder(LayoutInflater.from(activity).inflate(R.layout.ticket_onsell_item_child, parent, false));
    }

    @Override
    public void onBindViewHolder(OnSellListHolder holder, final int position) {
        final SessionSingleModel.SessionItemDetail sessionItemDetail = details.get(position);

        bindSeatType(holder, sessionItemDetail);

        if (sessionItemDetail != null) {
            // For example, sale quantity 3 and quantity 10 display as "已售 3/库存 10".
            holder.tvCount.setText(String.format("已售 %s/库存 %s",sessionItemDetail.getSale_quantity(),sessionItemDetail.quantity));
            holder.tvPrice.setText(CommonHelper.trimTrailingZeros("¥" + sessionItemDetail.price));
        }

        // Both listeners capture the position passed to this bind, and the handlers index details
        // with it.
        holder.rlTicket.setOnClickListener(v -> onTicketClick(position, v));

        holder.delete.setOnClickListener(v -> onDeleteClick(position, v));
    }

    /**
     * 点击票
     */
    private void onTicketClick(int position, View v) {
        openTicketEditor(position);
    }

    /**
     * 点击删除
     */
    private void onDeleteClick(int position, View v) {
        showDeleteDialog(position);
    }

    /**
     * 展示删除弹窗
     */
    private void showDeleteDialog(int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle("是否确认删除");
        builder.setMessage("删除后，保证金将会在10分钟内退还至您的有票钱包");
        // The negative button only closes the dialog; only the positive button leads to a delete
        // request.
        builder.setNegativeButton("再想想", OnSellListAdapter::dismissDialog);
        builder.setPositiveButton("确认删除", (dialog, which) -> confirmDelete(position, dialog, which));
        builder.create().show();
    }

    /**
     * 关闭弹窗
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 确认删除
     */
    private void confirmDelete(int position, DialogInterface dialog, int which) {
        // The dialog closes after deleteTicket returns; the outcome is reported by
        // handleDeleteResponse or by the failure toast.
        deleteTicket(position);
        dialog.dismiss();
    }

    /**
     * 删除票
     */
    private void deleteTicket(int position) {
        final String time = SignUtil.currentTimestamp();

        // Parameters are laid out as alternating key and value entries; ticket_id appears both
        // here and in the added array below.
        RequestParams params = new RequestParams(new String[]{"ticket_id", details.get(position).getId(),
                "timestamp", time});

        params.addParams(new String[]{"user_id", PrefsHelper.getString2(activity,
                "User_Id"), "token", PrefsHelper.getToken(activity), "ticket_id", details.get
                (position).getId()});
        // The request call takes this xutils form of the parameters, not the RequestParams
        // wrapper.
        com.lidroid.xutils.http.RequestParams requestParams = params.getParams();

        // The failure callback discards its argument and shows a generic failure message.
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, requestParams, ApiInfo
                .getInstance().getDELETEONSALETICKET(), this::handleDeleteResponse,
                s -> DialogUtils.showShortToast(activity, "删除失败"), activity);
    }

    /**
     * 处理删除票的响应
     */
    private void handleDeleteResponse(com.lidroid.xutils.http.ResponseInfo response) {

        // A null result skips every toast, but the response is still logged below.
        String res = (String) response.result;
        if (res != null) {
            int errorCode = AccountService.getErrorCode(res);
            // 3021 is tested before checkResponse, so it shows only its own message and never
            // reaches checkResponse's toasts.
            if (errorCode == 3021) {
                DialogUtils.showShortToast(activity, "订单正在支付中，不能删除");
            } else if (checkResponse(res) == 1) {
                activity.finish();
            } else {
                DialogUtils.showShortToast(activity, "删除失败");
            }
        }

        Log.i("MSG", "del" + res);
    }

    /**
     * 无错误码时返回响应中的result，有错误码时弹出提示并返回0
     */
    private int checkResponse(String res) {
        int result = 0;
        String error;
        int errorCode;
        if (res != null) {
            errorCode = AccountService.getErrorCode(res);
            // An error code of zero or below counts as no error. optInt yields 0 when "result" is
            // absent or not numeric, and a JSON parse failure leaves result at 0.
            if (errorCode <= 0) {
                try {
                    JSONObject obj = new JSONObject(res);
                    result = obj.optInt("result");

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else {
                // Each known code gets a fixed long toast, and result stays 0, so callers treat
                // all of them as failure.
                if (errorCode == 3011) {
                    DialogUtils.showLongToast(activity, "目前还有未完成发布的项目，暂时不能发布新项目");
                } else if (errorCode == 2014) {
                    DialogUtils.showLongToast(activity, "该场次已过期，不能卖票");
                } else if (errorCode == 2010) {
                    DialogUtils.showLongToast(activity, "余额为负，请充值后发布票");
                } else if (errorCode == 2011) {
                    DialogUtils.showLongToast(activity, "余额不足，请充值后发布票");
                } else if (errorCode == 2012) {
                    DialogUtils.showLongToast(activity, "间隔太短，请稍后发布票");
                } else if (errorCode == 2009) {
                    DialogUtils.showLongToast(activity, " 当前状态不可售票,如有疑问,请联系平台客服处理。");
                } else if (errorCode == 2021) {
                    DialogUtils.showLongToast(activity, "用户未认证！");
                } else if (errorCode == 2001) {
                    DialogUtils.showLongToast(activity, "参数错误");
                } else if (errorCode == 2022) {
                    DialogUtils.showLongToast(activity, " 您的卖票取消率已大于15%，目前只能发布现票！");
                } else {

                    // For an unrecognised code, the server's "error" text is shown. For example,
                    // {"error":"x"} produces the toast "error:x". The optInt value here is
                    // discarded.
                    try {
                        JSONObject obj = new JSONObject(res);
                        obj.optInt("result");
                        error = obj.optString("error");
                        DialogUtils.showLongToast(activity, "error:" + error);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 打开票编辑
     */
    private void openTicketEditor(int position) {
        // These two preference values decide below whether any screen opens at all.
        String name = PrefsHelper.getString2(activity, "ViewPagerName");
        String state = PrefsHelper.getString2(activity, "LoginState");

        if (details != null) {
            if (details.size() <= 0) {
                return;
            }

            SessionSingleModel.SessionItemDetail sessionItemDetail = details.get(position);
            // A detail whose event price id has no entry yields a null sessionItem, and the whole
            // navigation block is skipped.
            SessionSingleModel.SessionItem sessionItem = itemsByPriceId.get(sessionItemDetail
                    .getEvent_price_id());

            // getTicketStatus must run before putPublishExtras because it sets verifiedType.
            // stateText is assigned here for the same reason.
            String ticketStatus = getTicketStatus(position);
            stateText=ticketStatus;
            // All three intents are built up front, but at most one of them is started.
            Intent intent = new Intent(activity, TicketAreadySell.class);
            Intent publishIntent = new Intent(activity, PublishTicket.class);
            Intent photoIntent = new Intent(activity, PhotoToken.class);
            Bundle bundle = new Bundle();

            if (sessionItem != null) {
                bundle.putSerializable("MyTicketSingleDetail", sessionItem);
                bundle.putSerializable("MyTicketListClass", sessionItemDetail);

                intent.putExtra("isfrombuyerpager", "yes");
                intent.putExtra("title",title);
                intent.putExtra("venue",venue);
                intent.putExtra("ticket_id", sessionItemDetail.getId());
                intent.putExtra("ticket_quntity", sessionItemDetail.getQuantity());
                intent.putExtra("price", sessionItemDetail.getPrice());
                intent.putExtra("nativeprice", sessionItem.price);

                intent.putExtra("zone", sessionItemDetail.section);
                intent.putExtra("row", sessionItemDetail.row);
                intent.putExtra("leave", sessionItemDetail.leave_single);
                intent.putExtra("splits", sessionItemDetail.splits);
                intent.putExtra("splits_number", sessionItemDetail.getSplits_number());
                Log.i("MSG", "leave:" + sessionItemDetail.note);
                intent.putExtra("deliver", sessionItemDetail.delivery);
                intent.putExtra("note", sessionItemDetail.note);
                intent.putExtra("sessionid", sessionItem.session_id);
                intent.putExtra("eventid", sessionItem.event_id);
                intent.putExtra("startTime",startTime);
                intent.putExtra("event_price_id", sessionItem.getId());

                // A null login state opens Login for request code 1. A non-null state other than
                // "canEnterBuyticket", or a page name other than "SellTicketPager", opens nothing.
                if (state != null) {
                    if (state.equals("canEnterBuyticket")) {
                        if (name != null && name.equals("SellTicketPager")) {
                            // "待发布" goes to PublishTicket, "待审" and "未通过" go to PhotoToken, and
                            // any other status, including the empty default, opens the
                            // TicketAreadySell detail intent.
                            switch (ticketStatus) {
                                case "待发布":
                                    putPublishExtras(publishIntent, sessionItemDetail, sessionItem);
                                    activity.startActivity(publishIntent);
                                    break;
                                case "待审":
                                case "未通过":
                                    putPublishExtras(photoIntent, sessionItemDetail, sessionItem);
                                    activity.startActivity(photoIntent);
                                    break;
                                default:
                                    activity.startActivity(intent);
                                    break;
                            }
                        }
                    }
                } else {
                    Intent i = new Intent(activity, Login.class);
                    i.putExtra("ItemDetailJump", "ItemJump");
                    activity.startActivityForResult(i, 1);
                }
            }
        }
    }

    /**
     * 把票的详情存到intent.extra中
     */
    private void putPublishExtras(Intent intent, SessionSingleModel.SessionItemDetail sessionItemDetail, SessionSingleModel.SessionItem sessionItem) {
        // When sessionItem is null, the intent is left without any of these extras.
        if (sessionItem != null) {
            Log.i("MSG", "ver" + verifiedType);
            // verifiedType and stateText come from the last tap's getTicketStatus and
            // openTicketEditor, not from the arguments passed here.
            intent.putExtra("verified", verifiedType);
            intent.putExtra("sellPriceString", sessionItemDetail.price);
            intent.putExtra("quntityString", sessionItemDetail.quantity);
            intent.putExtra("eventID", sessionItem.event_id);
            intent.putExtra("event_pirce_id", sessionItemDetail.event_price_id);

            intent.putExtra("sessionID", sessionItem.session_id);
            intent.putExtra("deliver", sessionItemDetail.delivery);
            intent.putExtra("ticketId", sessionItemDetail.id);
            intent.putExtra("stateStr", stateText);
            intent.putExtra("settle", sessionItemDetail.getSettle());
            intent.putExtra("isPub", "yes");
        }
    }

    /**
     * 获取票状态
     */
    private String getTicketStatus(int position) {
        // Stays empty when no branch below matches, and the empty status routes the tap to the
        // detail screen.
        String statusStr = "";

        if (details != null) {

            String status = details.get(position).getStatus();
            String deposit = details.get(position).getDeposit();
            String user_verified = details.get(position).getUser_verified();
            String checked = details.get(position).getChecked();
            String status_str = details.get(position).getStatus_str();

            Log.i("MSG", "status" + status);
            Log.i("MSG", "deposit" + deposit);
            Log.i("MSG", "user_verified" + user_verified);
            Log.i("MSG", "checked" + checked);
            Log.i("MSG", "status_str" + status_str);

            // Flags are compared as strings. With user_verified "0": deposit "1" and status "0"
            // gives "待发布" with commonTag; deposit "2" with checked "0" gives "待审", and with
            // checked "2" gives "未通过", both with firstTimeTag. With user_verified "1", status "0"
            // gives "待发布" with vipTag. For example, user_verified "1" with status "2" returns "".
            if (user_verified.equals("0")) {
                if (deposit.equals("1")) {
                    if (status.equals("0")) {
                        statusStr = "待发布";
                        Log.i("MSG", "普通卖家待发布");
                        verifiedType = commonTag;
                    }
                } else if (deposit.equals("2")) {
                    if (checked.equals("0")) {
                        statusStr = "待审";
                        Log.i("MSG", "普通卖家首次发票待审");
                        verifiedType = firstTimeTag;
                    } else if (checked.equals("2")) {
                        statusStr = "未通过";
                        Log.i("MSG", "普通卖家首次发票未通过");
                        verifiedType = firstTimeTag;
                    }
                }
            } else if (user_verified.equals("1")) {
                Log.i("MSG", "user_verified_vip" + user_verified);
                if (status.equals("0")) {
                    statusStr = "待发布";
                    verifiedType = vipTag;
                    Log.i("MSG", "vip卖家待发布" + user_verified);
                }
            }
        }

        return statusStr;
    }

    private void bindSeatType(OnSellListHolder holder, SessionSingleModel.SessionItemDetail sessionItemDetail) {
        // The concatenation is empty only when section and row are both empty strings, which shows
        // "座位随机".
        String roleString = sessionItemDetail.getSection() + sessionItemDetail.getRow();

        if (roleString.isEmpty()) {
            holder.tvSeatType.setText("座位随机");
        } else {
            String row = sessionItemDetail.getRow();
            String section = sessionItemDetail.getSection();
            // "排" is appended to a non-empty row unless the combined text equals "择优选座". For
            // example, section "A区" and row "5" display "A区5排".
            if (!roleString.equals("择优选座")) {
                if (row != null && !row.isEmpty()) {
                    row += "排";
                }
            }
            holder.tvSeatType.setText(String.format("%s%s", section, row));
        }
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    /**
     * Inner, non-static holder. ButterKnife.bind fills the annotated fields through the matching
     * _ViewBinding class, which throws if any id is absent from the row layout.
     */
    class OnSellListHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.delete)
        TextView delete;
        @BindView(R.id.rl_ticket)
        RelativeLayout rlTicket;
        @BindView(R.id.tv_count)
        TextView tvCount;
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_seat_type)
        TextView tvSeatType;

        OnSellListHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
