/*
 * Arguments from newInstance fix the layout and the tab title, and the title picks the server
 * filter. Once the view exists, onRefresh asks for the page at start 0, and onLoad asks for the
 * page at nextStart. onOrdersLoaded replaces or extends the orders list, which OrderAdapter reads
 * directly. getStatusText serves both the row labels and the click handler, so a row's state text
 * and the page it opens always agree. onDestroyView drops the views, and a reply that arrives
 * later is then ignored.
 */
package com.zallavia.client.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.NewOrderPager;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.BottomListModelOfSell;
import com.zallavia.client.model.BottomListModelOfSell.TicketStateModel;
import com.zallavia.client.model.OrderStateInfo;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.EnsureCommit;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.OrderStatusFormatter;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.MySwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One status tab of 我的订单 (MyOrderList). It lists the user's orders as a buyer
 * (getGETSELLERBOTTOMLIST with is_seller 0) filtered by the status its title names, 20 at a time:
 * pulling down reloads, scrolling past the end loads the next page. An unpaid order opens the
 * payment page, any other order its detail page.
 */
public class OrderListFrag extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {

    /**
     * Keys under which newInstance stores the layout and title in the arguments Bundle, which the
     * framework gives back when it recreates the fragment.
     */
    private static final String ARG_LAYOUT = "layout_id";
    private static final String ARG_TITLE = "title";
    /**
     * Sent as the count of each request and compared with the length of each reply to detect the
     * last page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Set in onCreate from the arguments; the title also feeds getFilter and the log lines.
     */
    private int layoutId;
    private String title;

    private MySwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;

    /**
     * The adapter's only data: cleared when a page with start 0 arrives and appended to for later
     * pages.
     */
    private final ArrayList<TicketStateModel> orders = new ArrayList<>();
    private OrderAdapter adapter;
    /**
     * Server time of the latest reply, handed to the status formatter for every row, so all rows
     * are judged against the same reply's time.
     */
    private String serverTime;
    /**
     * Index of the first order of the next page.
     */
    private int nextStart = 0;

    /**
     * Supplies the URL of the list request.
     */
    private ApiInfo apiInfo = ApiInfo.getInstance();

    /**
     * The layout must hold the refresh layout tickets_center_swipe_ly around the list
     * buyercenter_alltickets, and the empty label buy1_noTickets.
     */
    public static OrderListFrag newInstance(int layoutId, String title) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutId);
        args.putString(ARG_TITLE, title);
        OrderListFrag fragment = new OrderListFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without a layout argument the default list layout is used.
            layoutId = args.getInt(ARG_LAYOUT, R.layout.buyercenter_alltickets);
            title = args.getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        refreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.tickets_center_swipe_ly);
        listView = (ListView) view.findViewById(R.id.buyercenter_alltickets);
        emptyView = (TextView) view.findViewById(R.id.buy1_noTickets);

        // The fragment answers both the pull-down gesture (onRefresh) and the scroll past the end
        // (onLoad).
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.themecolor));
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> onOrderClick(parent, itemView, position, id));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page loads as soon as the view exists, with the refresh spinner showing.
        onRefresh();
    }

    /**
     * Reloads the first page. Before the view exists this does nothing; the list loads once the
     * view is made.
     */
    @Override
    public void onRefresh() {
        // refreshLayout is null before onCreateView and after onDestroyView, and loadOrders reads
        // preferences through getActivity, so both must be present.
        if (refreshLayout == null || getActivity() == null) {
            return;
        }
        // A pull-down gesture has already set the spinner on, so it is only switched on for calls
        // made from code.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        // Resets the layout's paging state before the first page is asked for again.
        refreshLayout.resetLoadState();
        loadOrders(0);
    }

    @Override
    public void onLoad() {
        // nextStart equals the number of orders held; after pages of 20 and 20 it asks from start
        // 40.
        loadOrders(nextStart);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With refreshLayout null, onOrdersLoaded and onRequestError drop replies that come in
        // after the view is gone.
        refreshLayout = null;
        listView = null;
        emptyView = null;
    }

    /**
     * The tab titles of MyOrderList name the server's order filters.
     */
    private int getFilter() {
        // A null title and any title not listed both give filter 0; for example "待发货" gives 4.
        if (title == null) {
            return 0;
        }
        switch (title) {
            case "进行中":
                return 1;
            case "待付款":
                return 6;
            case "待发货":
                return 4;
            case "待取票":
                return 5;
            case "已发货":
                return 7;
            case "已完成":
                return 2;
            case "已取消":
                return 3;
            default:
                return 0;
        }
    }

    private void loadOrders(final int start) {
        // The first RequestParams holds user_id and timestamp, and the fields added next join it
        // in getParams.
        String timestamp = SignUtil.currentTimestamp();
        RequestParams requestParams = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(getActivity(), "User_Id"), "timestamp", timestamp});
        requestParams.addParams(new String[]{
                "user_id", PrefsHelper.getString2(getActivity(), "User_Id"),
                "city_id", PrefsHelper.getString2(getActivity(), "cityId"),
                "is_seller", "0",
                "token", PrefsHelper.getToken(getActivity()),
                "filter", "" + getFilter(),
                "start", "" + start,
                "count", "" + PAGE_SIZE});

        // The callbacks carry start so the reply knows whether to replace the list or extend it.
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, requestParams.getParams(), apiInfo.getGETSELLERBOTTOMLIST(),
                response -> onOrdersLoaded(start, response), error -> onRequestError(error), getActivity());
    }

    private void onOrdersLoaded(int start, ResponseInfo response) {
        // The reply may come back after the tab's view is gone.
        if (refreshLayout == null) {
            return;
        }
        // Both indicators are cleared whichever of refresh or load-more started this request.
        stopRefreshing();
        String result = (String) response.result;
        Log.i("MSG", "order list " + title + ": " + result);
        BottomListModelOfSell model = null;
        // An unparsable reply leaves model null, and the return below keeps the list and nextStart
        // as they were.
        try {
            model = new Gson().fromJson(result, BottomListModelOfSell.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (model == null) {
            return;
        }
        serverTime = model.getServer_time();
        // A missing list counts as an empty page; at start 0 this empties the tab and shows the
        // empty label.
        ArrayList<TicketStateModel> list = model.list != null ? model.list : new ArrayList<TicketStateModel>();
        if (start == 0) {
            orders.clear();
        }
        orders.addAll(list);
        // Example: 20 rows at start 0 give nextStart 20; a next page of 7 rows gives 27, and since
        // 7 < 20 the end footer is added.
        nextStart = orders.size();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        // A page shorter than PAGE_SIZE is the last one.
        if (list.size() < PAGE_SIZE && !orders.isEmpty() && !refreshLayout.isComplete()) {
            // The isComplete check keeps the footer from being added twice, and an empty tab gets
            // the empty label instead of the footer.
            refreshLayout.setOnLoadComplate(View.inflate(getActivity(), R.layout.complate_footview, null));
        }
    }

    /**
     * Only the indicators stop; orders and nextStart keep their values, so the next load asks for
     * the same start again.
     */
    private void onRequestError(String error) {
        Log.d("MSG", "order list error " + error);
        if (refreshLayout != null) {
            stopRefreshing();
        }
    }

    private void stopRefreshing() {
        // Each indicator is switched off only if it is on.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (refreshLayout.isLoading()) {
            refreshLayout.setLoading(false);
        }
    }

    private String getStatusText(TicketStateModel order) {
        // The formatter gets the order's time and status fields together with serverTime; a new
        // one is built for each call, once per bound row and once per click.
        OrderStateInfo info = new OrderStateInfo();
        info.setCreatedTime(order.getCreated_at());
        info.setDelivered_str(order.getDelivered());
        info.setDelivery_str(order.getDelivery());
        info.setPaid_str(order.getPaid());
        info.setReceiving_str(order.getReceiving());
        info.setServerTime(serverTime);
        info.setStatus_font(order.getStatus_str());
        info.setStatus_str(order.getStatus());
        return new OrderStatusFormatter().getStatusText(info);
    }

    private void onOrderClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Footer rows lie past the orders.
        if (position < 0 || position >= orders.size()) {
            return;
        }
        // Positions past the last order were already returned from, so this index is in range.
        TicketStateModel order = orders.get(position);
        String statusText = getStatusText(order);
        // The order detail page shows the buyer's side unless the pager name says sell.
        PrefsHelper.putString2(getActivity(), "ViewPagerName", "PersonalPager");
        // Only the exact text "待支付" opens the payment page; any other text, empty included, opens
        // the detail page.
        if ("待支付".equals(statusText)) {
            // The two pages take different extra keys for the same data (lan and lon here,
            // lantitude and longitude below), kept letter for letter.
            Intent intent = new Intent(getActivity(), EnsureCommit.class);
            intent.putExtra("orderID", order.getId());
            intent.putExtra("devlier", order.getDelivery());
            intent.putExtra("startTime", order.getStart_time());
            intent.putExtra("post_user_id", order.getSeller_user_id());
            intent.putExtra("post_user_name", order.getSeller_user_name());
            intent.putExtra("lan", order.getLatitude());
            intent.putExtra("lon", order.getLongitude());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), NewOrderPager.class);
            intent.putExtra("status_str", statusText);
            intent.putExtra("event_id", order.getEvent_id());
            intent.putExtra("session_id", order.getSession_id());
            intent.putExtra("title", order.getName());
            intent.putExtra("venue", order.getVenue_name());
            intent.putExtra("order_id", order.getId());
            intent.putExtra("startTime", order.getStart_time());
            intent.putExtra("post_user_id", order.getSeller_user_id());
            intent.putExtra("lantitude", order.getLatitude());
            intent.putExtra("longitude", order.getLongitude());
            startActivity(intent);
        }
    }

    private static String formatPrice(String price) {
        try {
            // Any runtime failure of the formatter falls back to the raw text as the server sent
            // it.
            return CommonHelper.formatDecimalString(price);
        } catch (RuntimeException e) {
            return price;
        }
    }

    /**
     * "yyyy年MM月dd日 周x HH:mm" from a start time in Unix seconds; "" when it does not parse.
     */
    private static String formatStartTime(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        try {
            // Seconds become milliseconds, e.g. "60" gives 60000; a non-numeric value throws
            // NumberFormatException and yields "".
            Date date = new Date(Long.parseLong(seconds) * 1000L);
            // The yyyy-MM-dd string is the form handed to getWeekdayOfDateString; all three
            // formats use the default locale and time zone.
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date) + " "
                    + CommonHelper.getWeekdayOfDateString(day) + " "
                    + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Caches a row's eight text views so a recycled row skips findViewById.
     */
    static class OrderViewHolder {
        TextView titleView;
        TextView dateView;
        TextView venueView;
        TextView priceView;
        TextView stateView;
        TextView totalPriceView;
        TextView originalPriceView;
        TextView orderNumberView;
    }

    /**
     * Reads orders directly, so notifyDataSetChanged must follow every change to that list.
     */
    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public TicketStateModel getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderViewHolder holder;
            // A new row is inflated only when no recycled view is offered.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_seller_list_card_buyer_center, null);
                holder = new OrderViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.sell_tv_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.sell_ticket_sel_price);
                holder.stateView = (TextView) convertView.findViewById(R.id.grab_ticket_right_state);
                holder.dateView = (TextView) convertView.findViewById(R.id.sell_canlender_data);
                holder.totalPriceView = (TextView) convertView.findViewById(R.id.sell_tv_totalprice);
                holder.venueView = (TextView) convertView.findViewById(R.id.tv_loveposition);
                holder.originalPriceView = (TextView) convertView.findViewById(R.id.sell_ticket_natice_price);
                holder.orderNumberView = (TextView) convertView.findViewById(R.id.tv_order_number);
                convertView.setTag(holder);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
            }

            TicketStateModel order = getItem(position);
            holder.titleView.setText(order.getName());
            holder.venueView.setText(order.getVenue_name());
            holder.dateView.setText(formatStartTime(order.getStart_time()));

            String priceName = order.getPrice_name();
            String quantity = order.getQuantity();
            // The price name wins over the unit price; name "VIP" with quantity "2" reads "VIP
            // x2张".
            if (!TextUtils.isEmpty(priceName)) {
                holder.priceView.setText(String.format("%s x%s张", priceName, quantity));
            } else {
                holder.priceView.setText(String.format("%s x%s张", formatPrice(order.getUnit_price()), quantity));
            }
            // An empty total shows nothing rather than a bare "¥".
            holder.totalPriceView.setText(TextUtils.isEmpty(order.getTotal_price()) ? "" : String.format("¥%s", formatPrice(order.getTotal_price())));
            if (!TextUtils.isEmpty(order.getOriginal_price())) {
                // The original price is drawn struck through beside the sale price.
                holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.originalPriceView.setText(formatPrice(order.getOriginal_price()));
            } else {
                holder.originalPriceView.setText("");
            }
            holder.orderNumberView.setText(TextUtils.isEmpty(order.getOrder_number()) ? "" : String.format("订单编号: %s", order.getOrder_number()));

            // Some states read differently on the buyer's side.
            String state = getStatusText(order);
            // When the formatter gives no text, the server's status_str is shown as it is.
            if (TextUtils.isEmpty(state)) {
                state = order.getStatus_str();
            }
            // Example: a formatted state of "现场取" is shown to the buyer as "待取票".
            if ("未发货".equals(state)) {
                state = "待发货";
            } else if ("现场取".equals(state)) {
                state = "待取票";
            }
            // Cancelled, completed and received orders are drawn in the grey state colour; all
            // others use the theme colour.
            boolean closed = "已取消".equals(state) || "已完成".equals(state) || "已收货".equals(state);
            holder.stateView.setTextColor(getResources().getColor(closed ? R.color.state_text_cancle : R.color.themecolor));
            holder.stateView.setText(state);
            return convertView;
        }
    }
}
