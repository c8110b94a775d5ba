/*
 * Shows the user's listed events in a list fetched from the server, with an empty-state panel when
 * there are none. onCreate binds the views and calls loadWantList, whose POST result goes to
 * onWantListLoaded. That method parses the JSON, switches between the list and the empty panel,
 * and installs a new WantAdapter on every non-empty load. Each row either opens a detail screen
 * through openSubjectDetail or deletes its entry through removeWant, which reloads the list on
 * success. onResume also reloads, but only once an adapter exists.
 */
package com.zallavia.client.enteractivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.orhanobut.logger.Logger;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.improve.bean.WantBean;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.improve.json.RoundedCornersTransformation;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WantPage extends BaseBackActvity {


    @BindView(R.id.buyticketoncommit_btn_back)
    ImageView buyticketoncommitBtnBack;
    @BindView(R.id.ticket_detail_rl)
    RelativeLayout ticketDetailRl;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.recycler_want_list)
    RecyclerView recyclerWantList;
    @BindView(R.id.title)
    RelativeLayout title;
    @BindView(R.id.ll_want_empty)
    LinearLayout llWantEmpty;
    @BindView(R.id.btn_to_see)
    Button btnToSee;

    private WantAdapter wantAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.want);

        // Binding must follow setContentView because the lookup searches the window's views. Every
        // @BindView field is null until this call.
        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {
        buyticketoncommitBtnBack.setOnClickListener(this::onBackClicked);
        loadWantList();
        // The empty-state button closes the page with result code 101 through closeWithResult.
        btnToSee.setOnClickListener(this::hideLoadProgress);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void hideLoadProgress(View view) {
        closeWithResult();
    }

    private void loadWantList() {
        String stamp = SignUtil.currentTimestamp();
        // Only these two pairs are signed. The token and the sign value itself are added to the
        // request afterwards.
        String[] fields = {"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", stamp};
        RequestParams reqParam = new RequestParams(fields);
        String sign = SignUtils.encode(SignUtil.sign(fields));
        reqParam.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
                "token", PrefsHelper.getToken(this), "sign", sign});
        // On success the response goes to onWantListLoaded, and on failure to onLoadError; this
        // activity is passed as the last argument.
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, reqParam.getParams(), ApiInfo.getInstance().getWantList(),
                this::onWantListLoaded, WantPage::onLoadError, this);
    }

    private void onWantListLoaded(ResponseInfo data) {
        Object dat = data.result;
        Logger.d(dat);
        JSONObject jsondata;
        try {
            // The cast assumes the response body arrives as a String. A malformed body raises
            // JSONException, which is only printed, leaving the views as they were.
            jsondata = new JSONObject((String) dat);
            // When the key result is missing entirely, neither branch runs, and the list and empty
            // panel keep their current visibility.
            if (jsondata.has("result")) {
                if (!jsondata.isNull("result")) {
                    WantBean wantBean = JsonUtil.fromJson((String) dat,WantBean.class);
                    // A new layout manager and adapter are set on every non-empty load. Assigning
                    // wantAdapter here is also what enables the reload in onResume.
                    if (wantBean.getResult().size() > 0) {
                        recyclerWantList.setVisibility(View.VISIBLE);
                        llWantEmpty.setVisibility(View.GONE);
                        recyclerWantList.setLayoutManager(new LinearLayoutManager(this));
                        wantAdapter = new WantAdapter(wantBean.getResult());
                        recyclerWantList.setAdapter(wantAdapter);
                    } else {
                        llWantEmpty.setVisibility(View.VISIBLE);
                        recyclerWantList.setVisibility(View.GONE);
                    }

                } else {
                    // An explicit null result is handled the same way as an empty list.
                    llWantEmpty.setVisibility(View.VISIBLE);
                    recyclerWantList.setVisibility(View.GONE);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void closeWithResult() {
        // Result code 101 is returned to whichever activity started this one for a result.
        setResult(101);
        finish();
    }

    private void openSubjectDetail(WantBean.ResultBean item) {
        Intent sintent = new Intent(this, SubjectDetailActivity.class);

        BottomListModel.ItemInfo itemInfo = new BottomListModel.ItemInfo();
        // Copies the item's fields into a new ItemInfo. The detail screen reads that ItemInfo from
        // the extras under the key item_info.
        putItemInfoExtras(sintent, itemInfo, item.getTitle(), item.getVenue_name(), item.getEvent_id(), item.getSession_id(),
                item.getStart_time(), item.getLatitude(), item.getLongitude());
        startActivity(sintent);
    }

    private boolean hasText(String params) {
        return !TextUtils.isEmpty(params);
    }

    private void putItemInfoExtras(Intent mIntent, BottomListModel.ItemInfo itemInfo, String eventName, String venueName, String eventId,
                                   String sessionId, String itemStartTime, String itemLatitude, String itemLongitude) {
        // Null or empty strings are skipped, so those ItemInfo fields keep whatever a newly
        // constructed object holds.
        if (hasText(eventName)) {
            itemInfo.setName(eventName);
        }
        if (hasText(venueName)) {
            itemInfo.setVenue_name(venueName);
        }
        if (hasText(eventId)) {
            itemInfo.setEvent_id(eventId);
        }
        if (hasText(sessionId)) {
            itemInfo.setSession_id(sessionId);
        }
        if (hasText(itemStartTime)) {
            itemInfo.setStart_time(itemStartTime);
        }
        if (hasText(itemLatitude)) {
            itemInfo.setLatitude(itemLatitude);
        }
        if (hasText(itemLongitude)) {
            itemInfo.setLongitude(itemLongitude);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("item_info",
                itemInfo);
        // 传递对象
        mIntent.putExtras(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load happens in initViews; this reload runs only after a non-empty list has
        // been shown. Returning to a page that loaded empty therefore does not fetch again.
        if (wantAdapter != null) {
            loadWantList();
        }
    }

    private void removeWant(WantBean.ResultBean item) {
        String time = SignUtil.currentTimestamp();

        // Unlike loadWantList, this request adds no sign parameter, and event_id and session_id
        // appear in both arrays.
        RequestParams reqParam = new RequestParams(new String[]{"event_id", item.getEvent_id(),
                "session_id", item.getSession_id(), "timestamp", time});
        String token = PrefsHelper.getToken(this);
        reqParam.addParams(new String[]{"token", token, "user_id", PrefsHelper.getString2(this, "User_Id"),
                "event_id", item.getEvent_id(), "session_id", item.getSession_id(), "status", "0"
        });
        // On success the whole list is fetched again; the row is not removed locally.
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, reqParam.getParams(), ApiInfo.getInstance().setFAVOURITE(),
                this::onWantRemoved, WantPage::onLoadError, this);
    }

    private static void onLoadError(String message) {

    }

    private void onWantRemoved(ResponseInfo data) {
        // Reloading builds a new adapter, so a removed row disappears only after the server
        // returns the updated list.
        loadWantList();
    }


    class WantAdapter extends RecyclerView.Adapter<WantAdapter.WantHolder> {
        /**
         * Stored by reference; a reload replaces the whole adapter rather than changing this list.
         */
        private List<WantBean.ResultBean> items;

        public WantAdapter(List<WantBean.ResultBean> items) {
            this.items = items;
        }


        public WantHolder createHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot set to false gives the row its layout
            // params and leaves attaching it to the RecyclerView.
            View itemView = LayoutInflater.from(WantPage.this).inflate(R.layout.want_item, parent, false);
            return new WantHolder(itemView);
        }

        public void bindHolder(WantHolder holder, int position) {
            holder.tvWantTitle.setText(items.get(position).getName());
            holder.tvWantAddress.setText(items.get(position).getVenue_name());
            String starttime = formatDate(items.get(position).getStart_time());
            // formatDate returns yyyy-MM-dd-HH:mm, so splitting on dashes gives four parts: year,
            // month, day and the HH:mm time. The date text then rearranges these as
            // year.month.day, weekday, time.
            String[] split = starttime.split("-");
            String weekday = CommonHelper.getWeekdayOfDateString(starttime);
            holder.tvWantDate.setText(String.format("%s.%s.%s %s %s", split[0], split[1], split[2], weekday,
                    split[3]));
            loadCover(items.get(position).getEvent_id(), holder.ivWantIcon);
            holder.tvWantPrice.setText(String.format("￥%s", CommonHelper.formatDecimalString(items.get(position).getPrice_min())));

            // Listeners are set again on every bind and capture this bind's position. A click
            // therefore acts on whichever item was at that index when the row was bound.
            holder.rlWant.setOnClickListener(v -> onItemClick(position, v));
            holder.delete.setOnClickListener(v -> onDeleteClick(position, v));
        }

        private void onItemClick(int position, View view) {
            openSubjectDetail(items.get(position));
        }

        private void onDeleteClick(int position, View view) {
            removeWant(items.get(position));
        }

        private void loadCover(String eventId, ImageView imageView) {
            // The event id passes through SignUtils.encode before it goes into the query string.
            String cover_url = "https://api.tickets.example/event/cover.json?event_code=" + SignUtils.encode(eventId) + "&platform=2";
            // Requests the cover at 142 by 202 pixels, shows a placeholder until it arrives, and
            // fades it in over 100 ms. The rounded-corner transform receives the argument 0.
            Glide.with(WantPage.this).load(cover_url)
                    .apply(new RequestOptions().override(142, 202)
                            .priority(Priority.NORMAL).transform(new RoundedCornersTransformation(WantPage.this, 0))
                            .placeholder(R.drawable.vertical_buyer_default_img))
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(imageView);
        }


        // start_time is given in seconds
        private String formatDate(String times) {
            // parseLong throws NumberFormatException for a null or non-numeric start_time, and
            // that exception propagates out of the row's bind.
            long time = Long.parseLong(times);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
            // Seconds are converted to milliseconds for Date, so 60 becomes 60000. The text is
            // formatted in the device's default time zone.
            String date = format.format(new Date(time * 1000L));
            return date;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The fields are filled by ButterKnife.bind in the constructor, through the matching
         * view-binding class.
         */
        class WantHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_want_icon)
            ImageView ivWantIcon;
            @BindView(R.id.tv_want_title)
            TextView tvWantTitle;
            @BindView(R.id.tv_want_date)
            TextView tvWantDate;
            @BindView(R.id.tv_want_address)
            TextView tvWantAddress;
            @BindView(R.id.tv_want_price)
            TextView tvWantPrice;
            @BindView(R.id.iv_want_change)
            ImageView ivWantChange;
            @BindView(R.id.delete)
            TextView delete;
            @BindView(R.id.rl_want) RelativeLayout rlWant;

            public WantHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        @Override
        public void onBindViewHolder(WantHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public WantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

    }


}
