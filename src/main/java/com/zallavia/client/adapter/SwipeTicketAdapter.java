/*
 * Binds SessionItemDetail entries to plain history_listview_items rows. Each row shows the minimum
 * price from itemsById, the quantity, the customer price, the delivery label, the seat, and badges
 * drawn from note, special, premium and deposit. On the sell-ticket pager each bind also shows
 * status text and updates sellTicketSelected and selectedPosition through markSellTicket. Deletion
 * goes confirmDelete, then deleteAfterConfirm, then deleteTicket through
 * AccountService.requestWithTokenRetry, and finally onDeleteResult. The entry is removed locally
 * only after a successful response. setDetails swaps in a new list and refreshes.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SwipeTicketAdapter extends BaseAdapter {
    private List<SessionSingleModel.SessionItemDetail> details;
    private List<SessionSingleModel.SessionItem> items;
    private Context context;
    private HashMap<String, SessionSingleModel.SessionItem> itemsById;
    /**
     * Written by markSellTicket on each bind and cleared by onDeleteResult when the selected entry
     * is deleted.
     */
    private boolean sellTicketSelected = false;
    /**
     * A value of -1 means no row is marked; the last bound row that passes markSellTicket's test
     * overwrites it.
     */
    private int selectedPosition = -1;
    private ApiInfo apiInfo = ApiInfo.getInstance();

    public SwipeTicketAdapter(Context context, List<SessionSingleModel.SessionItemDetail> details, List<SessionSingleModel.SessionItem> items, HashMap<String, SessionSingleModel.SessionItem> itemsById) {

        this.details = details;
        this.items = items;
        this.itemsById = itemsById;
        this.context = context;
        Log.d("MSG", "set myswipAdapter");
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    public SessionSingleModel.SessionItemDetail getDetail(int position) {
        // Returns null only for an empty list; List.get throws for an out-of-range position.
        return details.size() > 0 ?
                details.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With user_verified "0", status "0" marks this position and any other status clears the mark
     * to -1. Any other user_verified value leaves both fields unchanged.
     */
    private void markSellTicket(int position) {
        if (details != null) {
            String user_verified = details.get(position).getUser_verified();
            String status = details.get(position).getStatus();
            if (user_verified.equals("0")) {
                if (status.equals("0")) {
                    sellTicketSelected = true;
                    selectedPosition = position;
                    Log.d("MSG", "isSellTickettrue");
                } else {
                    sellTicketSelected = false;
                    selectedPosition = -1;
                    Log.d("MSG", "isSellTicketfalse");
                }

            }
        }
    }

    /**
     * Produces the same results as the other adapter's status rule, with deposit first mapped to a
     * case number.
     */
    private String getStatusText(int itemPosition) {
        String statusText = null;
        if (details != null) {
            String status = details.get(itemPosition).getStatus();
            String deposit = details.get(itemPosition).getDeposit();
            String user_verified = details.get(itemPosition).getUser_verified();
            String checked = details.get(itemPosition).getChecked();
            String status_str = details.get(itemPosition).getStatus_str();

            if (user_verified.equals("0")) {
                // Deposit "1" maps to case 0, "0" to case 1 and "2" to case 2. Any other value
                // stays -1, matches no case, and leaves the result null.
                int intDeposit = -1;
                switch (deposit) {
                    case "1":
                        intDeposit = 0;
                        break;
                    case "0":
                        intDeposit = 1;
                        break;
                    case "2":
                        intDeposit = 2;
                        break;
                }
                // Cases 0 and 1 behave the same: status_str when status is "0", otherwise "".
                switch (intDeposit) {
                    case 0:
                        if (status.equals("0")) {
                            statusText = status_str;
                        } else {
                            statusText = "";
                        }
                        break;
                    case 1:
                        if (status.equals("0")) {
                            statusText = status_str;
                        } else {
                            statusText = "";
                        }
                        break;
                    case 2:
                        // Checked "0" or "2" shows status_str, or "-" when status_str is empty.
                        if (checked.equals("0")) {
                            statusText = status_str.isEmpty() ? "-" : status_str;
                        } else if (checked.equals("2")) {
                            statusText = status_str.isEmpty() ? "-" : status_str;
                        } else {
                            statusText = "";
                        }
                        break;
                }

            } else if (user_verified.equals("1")) {
                if (status.equals("0")) {
                    statusText = status_str.isEmpty() ? "-" : status_str;
                } else {
                    statusText = "";
                }
            }
        }
        return statusText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        SwipeTicketHolder holder;
        if (convertView == null) {
            view = View.inflate(context, R.layout.history_listview_items, null);
            holder = new SwipeTicketHolder();

            holder.priceMin = (TextView) (view
                    .findViewById(R.id.detail_pricemin));
            holder.count = (TextView) view.findViewById(R.id.detail_count);
            holder.priceCustomer = (TextView) (view
                    .findViewById(R.id.detail_pricecustome));
            holder.delivery = (TextView) (view.findViewById(R.id.detail_post));
            holder.zone = (TextView) (view.findViewById(R.id.detail_zone));
            holder.status = (TextView) (view.findViewById(R.id.detail_status));

            holder.holder = (ViewGroup) view.findViewById(R.id.holder);

            holder.onHandTag = (TextView) view.findViewById(R.id.ticket_xian);
            holder.consecutiveTag = (TextView) view.findViewById(R.id.ticket_lian);
            holder.grabTag = (TextView) view.findViewById(R.id.ticket_qiang);
            holder.matchTag = (TextView) view.findViewById(R.id.ticket_pei);
            holder.issueTag = (TextView) view.findViewById(R.id.ticket_fa);
            holder.betterTag = (TextView) view.findViewById(R.id.ticket_better);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SwipeTicketHolder) view.getTag();
        }

        // Status is hidden on every bind and shown again only below, so a recycled row never keeps
        // an earlier status.
        holder.status.setVisibility(View.INVISIBLE);

        final SessionSingleModel.SessionItemDetail detail = getDetail(position);
        SessionSingleModel.SessionItem item = itemsById.get(detail.event_price_id);

        // With no SessionItem for the event_price_id, priceMin is cleared so a recycled row shows
        // no stale price.
        if (item != null) {
            // A present but empty price is still passed through trimTrailingZeros, as an empty
            // string.
            if (!TextUtils.isEmpty(item.price)) {
                holder.priceMin.setText(CommonHelper.trimTrailingZeros(item.price));
            } else {
                holder.priceMin.setText(CommonHelper.trimTrailingZeros(""));
            }
        } else {
            holder.priceMin.setText("");
        }


        if (detail != null) {
            holder.count.setText(String.format("%s", detail.quantity));
            // The "¥" sign is prepended before trimTrailingZeros runs on the whole string.
            holder.priceCustomer.setText(CommonHelper.trimTrailingZeros("¥" + detail.price));

            // delivery "0" gets the two-option label, "1" gets the courier-delivery label, and any
            // other value gets the pickup label.
            if (detail.delivery.equals("0")) {
                holder.delivery.setText("快递|自取");
            } else if (detail.delivery.equals("1")) {
                holder.delivery.setText("快递配送");
            } else {
                holder.delivery.setText("自取");
            }

            // Only the sell-ticket pager marks the row and shows non-empty status text;
            // getStatusText runs twice for a visible status.
            if (PrefsHelper.getString2(context, "ViewPagerName").equals("SellTicketPager")) {
                markSellTicket(position);
                if (!TextUtils.isEmpty(getStatusText(position))) {
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setText(getStatusText(position));
                }

            }


        }

        //座位：区 排
        String zoom = detail.getSection() + detail.getRow();
        if (zoom.isEmpty()) {
            holder.zone.setText("座位随机");
        } else {
            String zone_txt = detail.getRow();
            String section = detail.getSection();

            // A combined section and row equal to the best-seat phrase, or a null row, is shown
            // without the row suffix. For example, row "5" with section "B" shows "B5排".
            if (!zoom.equals("择优选座") && zone_txt != null) {
                if (!zone_txt.isEmpty())
                    zone_txt += "排";
                if (!section.isEmpty()) {
                }
            }

            holder.zone.setText(String.format("%s%s", section, zone_txt));
        }


        // All six badges are hidden first, so each recycled row shows only the badges its own
        // entry earns.
        holder.issueTag.setVisibility(View.GONE);
        holder.onHandTag.setVisibility(View.GONE);
        holder.consecutiveTag.setVisibility(View.GONE);
        holder.matchTag.setVisibility(View.GONE);
        holder.grabTag.setVisibility(View.GONE);
        holder.betterTag.setVisibility(View.GONE);
        String special = detail.getSpecial();
        String note = detail.getNote();
        String premium = detail.getPremium();

        // Badges come from substring matches in note, so note must be non-null here; several
        // badges can show together.
        if (note.contains("现票")) {
            holder.onHandTag.setVisibility(View.VISIBLE);
        }

        if (note.contains("连座")) {
            Log.d("MSG", "连座" + note);

            holder.consecutiveTag.setVisibility(View.VISIBLE);
        }
        if (note.contains("发票")) {
            Log.d("MSG", "连座" + note);

            holder.issueTag.setVisibility(View.VISIBLE);
        }

        // special must equal "1" exactly; the grab badge's text is set each time it is shown.
        if (special != null && special.equals("1")) {
            holder.grabTag.setText("抢");
            holder.grabTag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(premium) && premium.equals("1")) {
            holder.betterTag.setVisibility(View.VISIBLE);
        }
        String user_verified = detail.getUser_verified();
        String deposit = detail.getDeposit();

        // The match badge needs both fields non-null and deposit other than "2". The value of
        // user_verified is not checked.
        if (user_verified != null && deposit != null) {
            if (!deposit.equals("2")) {
                holder.matchTag.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Caches the row's child views, including the six badge views, for reuse through the view tag.
     */
    private static class SwipeTicketHolder {
        ViewGroup holder;
        TextView priceMin;
        private TextView count;
        TextView priceCustomer;
        TextView delivery;
        TextView zone;
        TextView consecutiveTag;
        TextView onHandTag;
        TextView matchTag;
        TextView grabTag;
        TextView issueTag;
        TextView betterTag;
        public TextView status;
    }

    /**
     * A failed request shows the delete-failed toast.
     */
    private void deleteTicket(final String id, final int position) {
        // The parameters are built the same way as in the other adapter. The POST goes through
        // requestWithTokenRetry, which also receives the context. Success is handed to
        // onDeleteResult with the position captured here.
        String[] sortedParams = new String[]{"ticket_id", id, "timestamp", SignUtil.currentTimestamp()};
        RequestParams requestParams = new RequestParams(sortedParams);
        String[] unSortedParams = new String[]{"user_id", PrefsHelper.getString2(context, "User_Id"),
                "token", PrefsHelper.getToken(context)
                , "ticket_id", id};
        requestParams.addParams(unSortedParams);
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();


        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                httpRequest,
                apiInfo.getDELETEONSALETICKET(),
                result -> onDeleteResult(position, result),
                message -> DialogUtils.showShortToast(context, "删除失败"),
                context);
    }

    /**
     * The entry is removed only when "result" is 1. Error code 2011 shows the low-balance toast.
     * A response that fails to parse or to apply shows the delete-failed toast. position is the
     * index at the time the delete was confirmed.
     */
    private void onDeleteResult(final int position, com.lidroid.xutils.http.ResponseInfo result) {
        // A null response body does nothing at all, with no toast and no removal.
        String response = (String) result.result;
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optInt returns 0 when "result" is missing or not numeric, which counts as a
                // failure.
                int result1 = jsonObject.optInt("result");
                int errorCode = AccountService.getErrorCode(response);
                if (result1 == 1) {
                    // Removes by the captured index. The flag is cleared only when that index
                    // equals selectedPosition, and selectedPosition itself is left unchanged.
                    details.remove(position);
                    if (selectedPosition == position) {
                        sellTicketSelected = false;
                    }
                    notifyDataSetChanged();
                    Log.d("MSG", "isSellTicket" + sellTicketSelected);

                    DialogUtils.showShortToast(context, "您的票已删除");
                } else {
                    if (errorCode == 2011) {
                        DialogUtils.showShortToast(context, "余额不足，请充值后继续");
                    } else {
                        DialogUtils.showShortToast(context, "删除失败");
                    }
                }
            } catch (Exception e) {
                // Malformed responses show the delete-failed toast.
                DialogUtils.showShortToast(context, "删除失败");
            }


        }
    }

    /**
     * The positive button only dismisses the dialog; the negative button runs the deletion.
     */
    public void confirmDelete(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("是否确认删除");
        builder.setMessage("删除后，保证金将会在10分钟内退还至您的蓝鲸钱包");
        builder.setPositiveButton("再想想", (dialog, which) -> dismissDialog(dialog, which));
        builder.setNegativeButton("确认删除", (dialog, which) -> deleteAfterConfirm(position, dialog, which));
        builder.create().show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void deleteAfterConfirm(int position, DialogInterface dialog, int which) {
        // The entry's id is read at confirm time, and the same position is carried through to
        // onDeleteResult for removal.
        SessionSingleModel.SessionItemDetail detail = details.get(position);
        deleteTicket(detail.id, position);
        dialog.dismiss();
    }

    public void setDetails(ArrayList<SessionSingleModel.SessionItemDetail> details) {
        // Replaces the list reference without resetting sellTicketSelected or selectedPosition.
        this.details = details;
        notifyDataSetChanged();
    }
}
