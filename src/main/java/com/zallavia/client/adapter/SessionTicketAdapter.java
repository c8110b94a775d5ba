/*
 * Binds a list of SessionItemDetail entries to swipeable rows, one row per entry in details. Each
 * row's minimum price comes from the SessionItem that sessionItemsById maps to the entry's
 * event_price_id. Each row is a SwipeItemView wrapping the inflated history_listview_items layout.
 * The slide listener remembers the last opened row in openItem and closes it when another row
 * slides. Tapping a row's holder view removes the entry from details, refreshes the list and posts
 * a delete request. The entry stays removed locally whatever the server answers; a failure only
 * shows a toast.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.CustomSwipeListView;
import com.zallavia.client.view.SwipeItemView;
import com.zallavia.client.utils.DialogUtils;

import java.util.HashMap;
import java.util.List;

public class SessionTicketAdapter extends BaseAdapter {
    /**
     * Backing list for getCount and getView; the click handler removes entries from it by index.
     */
    private List<SessionSingleModel.SessionItemDetail> details;
    private List<SessionSingleModel.SessionItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Keyed by SessionItemDetail.event_price_id; getView reads the row's minimum price from the
     * matching SessionItem.
     */
    private HashMap<String, SessionSingleModel.SessionItem> sessionItemsById;
    /**
     * The row most recently reported as slid open (status 2); shared by every row's slide
     * listener.
     */
    private SwipeItemView openItem;
    /**
     * Singleton that supplies the delete endpoint used by deleteTicket.
     */
    private ApiInfo apiInfo = ApiInfo.getInstance();

    /**
     * Stores the given lists and map by reference, so the click handler's removals change the
     * caller's details list.
     */
    public SessionTicketAdapter(Context context, List<SessionSingleModel.SessionItemDetail> details, List<SessionSingleModel.SessionItem> items, HashMap<String, SessionSingleModel.SessionItem> sessionItemsById) {
        inflater = LayoutInflater.from(context);
        this.details = details;
        this.items = items;
        this.sessionItemsById = sessionItemsById;
        this.context = context;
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
        // Returns null only when the list is empty; otherwise List.get throws for a position
        // outside 0..size-1.
        return details.size() > 0 ? details.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TicketItemHolder holder;
        // The list only hands back views this method returned earlier, so a non-null convertView
        // is always a SwipeItemView.
        SwipeItemView swipeItemView = (SwipeItemView) convertView;

        if (swipeItemView == null) {
            // Inflated with no parent because the view becomes the SwipeItemView's content rather
            // than a direct list child.
            View view = inflater.inflate(R.layout.history_listview_items, null);
            swipeItemView = new SwipeItemView(context);
            swipeItemView.setContentView(view);
            holder = new TicketItemHolder(swipeItemView);
            swipeItemView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
                @Override
                public void onSlide(View view, int status) {
                    // Sliding any row other than the remembered one closes the remembered one, so
                    // opening a second row collapses the first.
                    if (openItem != null && openItem != view) {
                        openItem.close();
                    }

                    // 2: the item has been slid open
                    if (status == 2) {
                        openItem = (SwipeItemView) view;
                    }
                }
            });


            // The holder is tagged on the outer SwipeItemView, which is the view that comes back
            // as convertView.
            swipeItemView.setTag(holder);
        } else {
            holder = (TicketItemHolder) swipeItemView.getTag();
        }

        final SessionSingleModel.SessionItemDetail detail = getDetail(position);
        SessionSingleModel.SessionItem item = sessionItemsById.get(detail.event_price_id);

        // Every bind closes the row held in CustomSwipeListView's static focusedItem field, if one
        // is set.
        if (CustomSwipeListView.focusedItem != null) {
            CustomSwipeListView.focusedItem.close();
        }

        holder.priceMin.setText(item.price);
        if (detail != null) {
            // Appending an empty string turns quantity into text whatever its type.
            holder.count.setText(detail.quantity + "");
            holder.priceCustomer.setText(detail.price);

            // delivery "0" gets the two-option label, "1" gets the courier-only label, and any
            // other value gets the pickup label.
            if (detail.delivery.equals("0")) {
                holder.delivery.setText("快递到付|自取");
            } else if (detail.delivery.equals("1")) {
                holder.delivery.setText("快递到付");
            } else {
                holder.delivery.setText("自取");
            }

            // Status text appears only when the stored ViewPagerName preference is
            // "SellTicketPager". Otherwise it is cleared, so a recycled row shows no stale status.
            if (PrefsHelper.getString2(context, "ViewPagerName").equals("SellTicketPager")) {
                holder.status.setText(getStatusText(position));
            } else {
                holder.status.setText("");
            }
        }

        //座位：区 排
        String zoom = detail.getSection() + detail.getRow();
        // Section and row both empty gives the random-seat label. With section "A" and row "3",
        // zoom is "A3" and the row gets the 排 suffix, giving "A3排".
        if (zoom.isEmpty()) {
            holder.zone.setText("座位随机");
        } else {
            String zone_txt = detail.getRow();
            String section = detail.getSection();

            // A combined value equal to the best-seat phrase, or a null row, is shown without the
            // row suffix.
            if (zoom.equals("择优选座") || zone_txt == null) {
                // 择优选座或无排号时不加“排”
            } else {
                if (!zone_txt.isEmpty())
                    zone_txt += "排";
                if (!section.isEmpty()) {
                }
            }

            holder.zone.setText(section + zone_txt);
        }

        // The listener captures this bind's position and detail. The removal index and the deleted
        // id therefore belong to the same entry at bind time.
        holder.holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is removed before the request is sent, and notifyDataSetChanged then
                // rebinds the remaining rows with shifted positions.
                details.remove(position);
                deleteTicket(detail.id + "");
                notifyDataSetChanged();
            }
        });

        return swipeItemView;
    }

    /**
     * With user_verified "0", deposit "0" or "1" yields status_str when status is "0", otherwise
     * "". With deposit "2", checked "0" or "2" yields status_str, or "-" when empty; other checked
     * values yield "". User_verified "1" with status "0" yields status_str or "-"; for example, an
     * empty status_str gives "-". Any other user_verified or deposit value leaves the result null.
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
                switch (deposit) {
                    case "0":
                        if (status.equals("0")) {
                            statusText = status_str;
                        } else {
                            statusText = "";
                        }
                        break;
                    case "1":
                        if (status.equals("0")) {
                            statusText = status_str;
                        } else {
                            statusText = "";
                        }
                        break;
                    case "2":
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


    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups.
     */
    private static class TicketItemHolder {
        ViewGroup holder;
        public TextView priceMin;
        public TextView count;
        public TextView priceCustomer;
        public TextView delivery;
        public TextView zone;
        public TextView status;

        /**
         * The view passed in is the SwipeItemView, and findViewById searches down into its content
         * view.
         */
        TicketItemHolder(View view) {
            priceMin = (TextView) view.findViewById(R.id.detail_pricemin);
            count = (TextView) view.findViewById(R.id.detail_count);
            priceCustomer = (TextView) view.findViewById(R.id.detail_pricecustome);
            delivery = (TextView) view.findViewById(R.id.detail_post);
            zone = (TextView) view.findViewById(R.id.detail_zone);
            status = (TextView) view.findViewById(R.id.detail_status);
            holder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    private void deleteTicket(String id) {
        // ticket_id and a fresh timestamp go to the RequestParams constructor. user_id and token
        // from PrefsHelper are then added with addParams, so ticket_id appears in both arrays.
        String[] sortedParams = new String[]{"ticket_id", id, "timestamp", SignUtil.currentTimestamp()};
        RequestParams requestParams = new RequestParams(sortedParams);
        String[] unSortedParams = new String[]{"user_id", PrefsHelper.getString2(context, "User_Id"),
                "token", PrefsHelper.getToken(context)
                , "ticket_id", id};
        requestParams.addParams(unSortedParams);
        com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();

        // Sends a POST to the delete-on-sale endpoint. A response whose error code is 0 is silent,
        // and any other code or a request failure shows the delete-failed toast.
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                httpRequest,
                apiInfo.getDELETEONSALETICKET(),
                new AccountService.SuccessListener(){
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo result) {
                        // The xUtils ResponseInfo result is cast to String before its error code
                        // is read.
                        String response = (String) result.result;
                        if (AccountService.getErrorCode(response) != 0) {
                            DialogUtils.showShortToast(context, "删除失败");
                        }
                    }
                },
                new AccountService.ErrorListener(){
                    @Override
                    public void onFaile(String error) {
                        DialogUtils.showShortToast(context, "删除失败");
                    }
                });
    }
}
