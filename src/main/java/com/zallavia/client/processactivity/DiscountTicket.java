/*
 * Discount-ticket list built on HotTicketActivity: it pages a POST endpoint twenty items at a time
 * into the inherited items list and shows them through TicketAdapter. loadData requests offset "0"
 * and wires pull-to-refresh; refresh resets offset and hasMore, and load-more advances offset by
 * 20. A response for offset "0" clears the list before parseTickets appends the new page, and an
 * empty later page turns hasMore off. A failed load-more rolls its offset back so the same page is
 * fetched on the next pull. The share button fills the inherited ShareHelper with a city-specific
 * message and opens its share board.
 */
package com.zallavia.client.processactivity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.socialize.media.UMImage;
import com.zallavia.client.R;
import com.zallavia.client.application.Myapplication;
import com.zallavia.client.base.ShareHelper;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.json.RoundedCornersTransformation;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

public class DiscountTicket extends HotTicketActivity {
    public TicketAdapter ticketAdapter;
    @Override
    public void requestHotTickets(final String offset) {
        // Missing login values are sent as "0" rather than null.
        String user_id = PrefsHelper.getString2(context, "User_Id");
        String token = PrefsHelper.getToken(context);
        if (user_id == null) {
            user_id = "0";
        }
        if (token == null) {
            token = "0";
        }


        int open_visiable_model = PrefsHelper.getInt2(context, "vip_level");
        // Any vip_level other than 1, including an unset value, is sent as open_visiable_model 0.
        if (open_visiable_model == 1) {
            open_visiable_model = 1;
        } else {
            open_visiable_model = 0;
        }

        RequestParams params = new RequestParams("user_id", user_id,
                "timestamp", SignUtil.currentTimestamp());

        // The fixed count of 20 matches the step that onLoadMore adds and that the failure handler
        // subtracts.
        params.addParams(
                "user_id", user_id,
                "token", token,
                "start", offset,
                "count", "20",
                "city_id", PrefsHelper.getString2(this,"cityId"),
                "open_visiable_model", open_visiable_model + "",
                "lat", PrefsHelper.getString2(this,"latitude"),
                "lng", PrefsHelper.getString2(this,"longitude"));
        com.lidroid.xutils.http.RequestParams entity = params.getParams();
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, entity, apiInfo.getDISCOUNT(),
                response -> onHotTicketsResponse(offset, response),
                error -> {
                    // A failed load-more gives back its page so the next pull requests it again.
                    if (hasMore && this.offset > 0 && offset.equals(String.valueOf(this.offset))) {
                        // Example: if pulls take offset to 40 and the request for "40" fails,
                        // offset goes back to 20, so the next load-more asks for "40" again.
                        this.offset -= 20;
                    }
                    // getWeekday only ends the refresh animation; the error text is not shown.
                    getWeekday(error);
                });
    }

    /**
     * Here offset is the request's string offset, which shadows the numeric field.
     */
    private void onHotTicketsResponse(String offset, ResponseInfo response) {
        String text = (String) response.result;

        Log.i("MSG", "getHotTicket...." + text);
        // A first-page response replaces the list: items are cleared and the adapter is notified
        // before the new page is appended.
        if (offset.equals("0")) {
            items.clear();
            if (ticketAdapter != null) {
                ticketAdapter.notifyDataSetChanged();
            }
        }
        parseTickets(text);
        // Runs after parsing, so the pull indicator stops whether or not the page had items.
        finishRefresh();
    }

    private void getWeekday(String v) {

        finishRefresh();
    }

    @Override
    public void parseTickets(String text) {
        // Overwrites the inherited bottomListModel and newItems with this page.
        bottomListModel = new Gson().fromJson(text, BottomListModel.class);
        newItems = bottomListModel.list;
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
            // The adapter is created and attached on the first non-empty page; later pages only
            // notify it.
            if (ticketAdapter == null) {
                ticketAdapter = new TicketAdapter();
                listView.setAdapter(ticketAdapter);
            } else {
                ticketAdapter.notifyDataSetChanged();
            }
            Log.d("MSG", "couNumber" + offset);
        } else if (offset > 0) {
            hasMore = false;
            Log.d("MSG", "couNumber" + offset);
            DialogUtils.showShortToast(context, "无更多内容");
        }
    }

    @Override
    public void loadData() {
        // The inherited fields are filled here before the first request, which reads context.
        app = (Myapplication) getApplication();
        context = this;
        shareHelper = new ShareHelper(this);
        profile = app.getCallback();

        titleView.setText("折扣专享");
        shareLayout.setOnClickListener(v -> hideLoadProgress(v));
        // The first page is requested before the pull listeners are attached.
        requestHotTickets("0");
        initPullRefresh(pullToRefreshBase -> onRefresh(pullToRefreshBase), pullToRefreshBase -> onLoadMore(pullToRefreshBase));
        setListeners();
    }

    private void hideLoadProgress(View view) {
        Log.i("MSG", "click");
        // Title, description, link and logo thumbnail are all set before the board opens. The
        // description falls back to a fixed city when none is stored.
        shareHelper.getShareContent().setTitle("乐演,粉丝买票卖票必备工具");
        String city = PrefsHelper.getString2(context, "city");
        if (city == null)
            city = "北京";

        String content = "【" + city + "】近期超值看演出的机会，你来不来，别说我没告诉你哦。";
        shareHelper.getShareContent().setDescription(content);
        shareHelper.getShareContent().setUrl("http://m.ticketapp.example/zkp/?from=groupmessage&isappinstalled=0");

        Resources r = getResources();
        Bitmap bitmap = ((BitmapDrawable) r.getDrawable(R.drawable.yplogo)).getBitmap();
        shareHelper.getShareContent().setThumb(new UMImage(this, bitmap));
        shareHelper.showShareBoard();
    }

    private void onRefresh(PullToRefreshBase p) {
        // Refresh restarts paging from zero and re-enables load-more.
        offset = 0;
        hasMore = true;
        requestHotTickets("0");
    }

    private void onLoadMore(PullToRefreshBase p) {
        // Once hasMore is false the offset stops advancing, so each further pull requests the last
        // offset again, for example "60".
        if (hasMore) offset += 20;
        requestHotTickets(offset + "");
    }

    /**
     * Both flags must be non-empty, and either one equal to "1" shows the seat badge. Otherwise
     * this method hides it.
     */
    private void updateBadge(String str, String str1, TicketViewHolder holder) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str1)) {
            if (str.equals("1") || str1.equals("1")) {
                if (holder.seatEnabledText.getVisibility() == View.GONE) {
                    holder.seatEnabledText.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        // Hiding the badge on every other path keeps a recycled row from showing a previous row's
        // badge.
        holder.seatEnabledText.setVisibility(View.GONE);

    }
    /**
     * Resets both tags to hidden, blank and unstyled, so a recycled row starts clean and each
     * branch shows only its own tags. Status 0 and 1 show both tags, each with its own color and
     * border; status 2 shows only the first tag; any other value leaves both hidden.
     */
    private void updateStatusTags(int status, TicketViewHolder holder) {
        holder.proAbleText.setVisibility(View.GONE);
        holder.seatAbleText.setVisibility(View.GONE);
        holder.proAbleText.setTextColor(Color.parseColor("#FF6633"));
        holder.proAbleText.setText(" ");
        holder.seatAbleText.setText(" ");
        holder.proAbleText.setBackground(null);
        holder.seatAbleText.setBackground(null);
        // After the reset above both tags are GONE, so each visibility check below holds.
        if (status == 0) {
            //在售
            if (holder.proAbleText.getVisibility() == View.GONE) {
                holder.proAbleText.setVisibility(View.VISIBLE);
                holder.proAbleText.setTextColor(Color.parseColor("#FF6633"));
                holder.proAbleText.setText("售票中");
                holder.proAbleText.setBackground(getResources().getDrawable(R.drawable.text_sale_border));
            }
            if (holder.seatAbleText.getVisibility() == View.GONE) {
                holder.seatAbleText.setVisibility(View.VISIBLE);
                holder.seatAbleText.setText("购票");
                holder.seatAbleText.setBackground(getResources().getDrawable(R.drawable.shape_is_seat_bg_sale));
            }
        } else if (status == 1) {
            //预售
            if (holder.proAbleText.getVisibility() == View.GONE) {
                holder.proAbleText.setTextColor(Color.parseColor("#FF983A"));
                holder.proAbleText.setVisibility(View.VISIBLE);
                holder.proAbleText.setText("预售");
                holder.proAbleText.setBackground(getResources().getDrawable(R.drawable.text_prorder_border));
            }
            if (holder.seatAbleText.getVisibility() == View.GONE) {
                holder.seatAbleText.setVisibility(View.VISIBLE);
                holder.seatAbleText.setText("购票");
                holder.seatAbleText.setBackground(getResources().getDrawable(R.drawable.shape_is_seat_bg_sale));
            }
        } else if (status == 2) {
            //预约
            if (holder.proAbleText.getVisibility() == View.GONE) {
                holder.proAbleText.setVisibility(View.VISIBLE);
                holder.proAbleText.setTextColor(Color.parseColor("#FF983A"));
                holder.proAbleText.setText("预约");
                holder.proAbleText.setBackground(getResources().getDrawable(R.drawable.text_prorder_border));
            }
        } else {
            if (holder.proAbleText.getVisibility() == View.VISIBLE) {
                holder.proAbleText.setVisibility(View.GONE);
            }
            if (holder.seatAbleText.getVisibility() == View.VISIBLE) {
                holder.seatAbleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the cover with Glide, showing a placeholder until the image arrives, then a 100 ms
     * cross-fade.
     */
    private void loadCover(String url, ImageView v) {
        Log.d("MSG", "url" + url);
        Glide.with(this)
                .load(url)
                .apply(new RequestOptions()
                        .transform(new RoundedCornersTransformation(this, 0))
                        .placeholder(R.drawable.vertical_buyer_default_img))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .into(v);
    }

    /**
     * Adapter over the activity's items list. Positions map directly to list indices, so the list
     * should change only together with a notifyDataSetChanged call.
     */
    class TicketAdapter extends BaseAdapter {

        public Object getItem(int position) {
            return getTicketInfo(position);
        }

        public int getCount() {
            // A null list counts as zero rows.
            if (DiscountTicket.this.items != null) {
                return DiscountTicket.this.items.size();
            }
            return 0;
        }

        public BottomListModel.ItemInfo getTicketInfo(int position) {
            return DiscountTicket.this.items.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TicketViewHolder holder;
            // A new row inflates the layout and caches its views in a holder stored as the tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(DiscountTicket.this, R.layout.item_buyer_list_card, null);
                holder = new TicketViewHolder();

                holder.loveText = (TextView) convertView.findViewById(R.id.tv_lovetext);
                holder.lovePositionText = (TextView) convertView.findViewById(R.id.tv_loveposition);
                holder.priceMinText = (TextView) convertView.findViewById(R.id.tv_pricemin);
                holder.seatAbleText = (TextView) convertView.findViewById(R.id.tv_is_seat_able);
                holder.faceImage = (ImageView) convertView.findViewById(R.id.buyer_iv_face);
                holder.calendarTitleText = (TextView) convertView.findViewById(R.id.tv_canlender_title);
                holder.seatEnabledText = (TextView) convertView.findViewById(R.id.tv_seat_able);
                holder.proAbleText = (TextView) convertView.findViewById(R.id.tv_pro_able);
                holder.priceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_price);
                holder.footerText = (TextView) convertView.findViewById(R.id.tv_discount_name);
                convertView.setTag(holder);
            } else {
                holder = (TicketViewHolder) convertView.getTag();
            }
            BottomListModel.ItemInfo ticketInfo = getTicketInfo(position);
            // The name passes through CommonHelper.toHalfWidth and then stripBrackets before
            // display.
            String loveText = CommonHelper.stripBrackets(CommonHelper.toHalfWidth(ticketInfo.name));
            String lovePosition = ticketInfo.venue_name;
            String priceMin = ticketInfo.price_min;
            if (!TextUtils.isEmpty(loveText)) {
                holder.loveText.setText(loveText);
            } else {
                holder.loveText.setText("");
            }
            if (!TextUtils.isEmpty(lovePosition)) {
                holder.lovePositionText.setText(ticketInfo.venue_name);
            } else {
                holder.lovePositionText.setText("");
            }
            if (!TextUtils.isEmpty(priceMin)) {
                // A minimum price of exactly "0.00" hides the price block; other non-empty values
                // are shown through trimTrailingZeros. An empty value leaves the block as the
                // recycled row had it.
                if (priceMin.equals("0.00")) {
                    holder.priceLayout.setVisibility(View.GONE);
                } else {
                    holder.priceLayout.setVisibility(View.VISIBLE);
                    holder.priceMinText.setText(CommonHelper.trimTrailingZeros(ticketInfo.price_min));
                }
            }

            holder.calendarTitleText.setText(ticketInfo.getShow_time());
            String s = ticketInfo.getSeat_enabled();
            String price_visiable_model = ticketInfo.getSection_enabled();
            String status = ticketInfo.getStatus();
            CommonHelper.logDebug(status);
            updateBadge(s, price_visiable_model, holder);
            // The status arrives as a string and is parsed to choose the tags.
            updateStatusTags(Integer.parseInt(status), holder);

            // The cover URL carries the event id passed through SignUtils.encode, plus a fixed
            // platform=2 parameter.
            String imgUrl = "https://api.ticketapp.example/event/cover.json?event_code=" + SignUtils.encode(ticketInfo.getEvent_id()) + "&platform=2";
            loadCover(imgUrl, holder.faceImage);
            // The discount is multiplied by ten before formatting, so "0.8" becomes 8.0 and is
            // passed on as "8.0".
            float e = Float.parseFloat(ticketInfo.getDiscount()) * 10;
            holder.footerText.setVisibility(View.VISIBLE);
            holder.footerText.setText(String.format("%s折", CommonHelper.formatDecimalString(e + "")));
            return convertView;
        }
    }

}
