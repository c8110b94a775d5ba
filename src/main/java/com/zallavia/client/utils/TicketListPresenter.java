/*
 * Fetches ticket items from a server endpoint and renders them as a horizontal row of cards inside
 * the root view. loadTicketList posts user, token, city, VIP and location parameters. A non-empty
 * reply is parsed and then cached in StorageHelper under the request URL, and a failed request
 * shows that cached reply instead. When the first reply holds between one and nine items,
 * loadTicketListWithCache fetches the hot or discount feed again from offset 0 and appends items
 * until the row holds ten. The displayMode field, set by each load, decides whether a card shows a
 * discount or a view count. Tapping a card image opens SubjectDetailActivity.
 */
package com.zallavia.client.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.http.client.HttpRequest;
import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.json.RoundedCornersTransformation;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.BuyTicketGetDetailCount;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.request.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Presenter 负责数据加载、列表构建和导航
 */
public class TicketListPresenter {
    private Context context;
    /**
     * Overwritten by every load call and read later by showSeriesList, so cards follow the mode of
     * the most recent load.
     */
    private int displayMode;
    private View rootView;
    ApiInfo apiInfo = ApiInfo.getInstance();

    /**
     * These values match the local DISCOUNTVIEW (1) and HOTVIEW (2) checks in showSeriesList,
     * which pick the badge each card shows.
     */
    public static final int MODE_DISCOUNT = 1;
    public static final int MODE_HOT = 2;

    public TicketListPresenter(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    /**
     * mTIcketText is sent as the start offset and count is fixed at 10. rl is the container that
     * showSeriesList shows or hides.
     */
    public void loadTicketList(String mTIcketText, final String url, final int type, final RelativeLayout rl) {
        displayMode = type;
        String user_id = PrefsHelper.getString2(context, "User_Id");
        String token = PrefsHelper.getToken(context);
        // A missing user id or token is sent as "0", so the request always carries both keys.
        if (user_id == null) {
            user_id = "0";
        }
        if (token == null) {
            token = "0";
        }
        // Keys and values alternate in each array.
        RequestParams requestParams = new RequestParams(new String[]{"user_id", user_id, "timestamp", SignUtil.currentTimestamp()});
        String cityID = PrefsHelper.getString2(context, "cityId");
        // city_id defaults to "852" when no cityId is stored. open_visiable_model is "1" only when
        // vip_level equals 1 and "0" otherwise.
        requestParams.addParams(new String[]{"user_id", user_id, "token", token,
                "start", mTIcketText, "count", "10", "city_id", TextUtils.isEmpty(cityID) ? "852" : cityID, "open_visiable_model",
                (PrefsHelper.getInt2(context, "vip_level") == 1 ? 1 + "" : 0 + ""), "lat", PrefsHelper.getString2(context, "latitude"),
                "lng", PrefsHelper.getString2(context, "longitude")});
        com.lidroid.xutils.http.RequestParams params = requestParams.getParams();
        // Keys the cache by url so that onRedirectResponse can replay this reply when a later
        // request fails.
        AccountService.requestData(HttpRequest.HttpMethod.POST, params,
                url, response -> {
                    String resp = (String) response.result;
                    if (!TextUtils.isEmpty(resp)) {
                        Log.d("MSG", "getHotTicket" + resp);
                        parseAndShowList(resp, rl, type);
                        // Runs after parsing; parseAndShowList catches its own exceptions, so even
                        // an unparsable reply is still cached.
                        StorageHelper.putPreference(context, url, resp);
                    }
                },
                code -> onRedirectResponse(url, rl, type, code));
    }

    /**
     * Shows the last cached reply for this url. If nothing is cached the view is left untouched. A
     * short cached list can itself trigger the top-up request.
     */
    private void onRedirectResponse(String url, RelativeLayout rl, int type, String code) {
        String respStr = resolveRedirectUrl(url);
        if (!TextUtils.isEmpty(respStr)) {
            parseAndShowList(respStr, rl, type);
        }
    }

    /**
     * Second-stage load that fills a short list. store holds the items already fetched, and new
     * items are appended to it in place.
     */
    private void loadTicketListWithCache(String mTIcketText, final String url, final int type, final RelativeLayout rl,
                                         ArrayList<BottomListModel.ItemInfo> store) {
        displayMode = type;
        String user_id = PrefsHelper.getString2(context, "User_Id");
        String token = PrefsHelper.getToken(context);
        if (user_id == null) {
            user_id = "0";
        }
        if (token == null) {
            token = "0";
        }
        int openVip = PrefsHelper.getInt2(context, "vip_level") == 1 ? 1 : 0;
        RequestParams requestParams = new RequestParams(new String[]{"user_id", user_id, "timestamp", SignUtil.currentTimestamp()});
        // Unlike loadTicketList, city_id is always "0" here, whatever city is stored.
        requestParams.addParams(new String[]{"user_id", user_id, "token", token,
                "start", mTIcketText, "count", "10", "city_id", "0", "open_visiable_model", openVip + "",
                "lat", PrefsHelper.getString2(context, "latitude"), "lng", PrefsHelper.getString2(context, "longitude")});
        com.lidroid.xutils.http.RequestParams params = requestParams.getParams();
        AccountService.requestData(HttpRequest.HttpMethod.POST, params,
                url, response -> {
                    String resp = (String) response.result;
                    if (!TextUtils.isEmpty(resp)) {
                        Log.d("MSG", "getHotTicket" + resp);
                        // Appends to the caller's list rather than replacing it, then caches the
                        // raw reply under the same url key.
                        appendAndShowList(resp, rl, store);
                        StorageHelper.putPreference(context, url, resp);
                    }
                },
                code -> onFallbackResponse(url, rl, code));
    }

    /**
     * A failure here shows up to 10 items of the cached reply directly, without starting another
     * top-up.
     */
    private void onFallbackResponse(final String url, final RelativeLayout rl, String code) {
        String respStr = resolveRedirectUrl(url);
        if (!TextUtils.isEmpty(respStr)) {
            // Passing a fresh empty list means the cached items replace the first-stage items
            // instead of extending them, and no further top-up is requested.
            appendAndShowList(respStr, rl, new ArrayList<BottomListModel.ItemInfo>());
        }
    }

    /**
     * Gson maps the reply onto BottomListModel. A null list leaves the view unchanged. An empty
     * list is passed on so that showSeriesList hides the container.
     */
    private void parseAndShowList(String response, RelativeLayout rl, int type) {
        try {
            BottomListModel model = new Gson().fromJson(response, BottomListModel.class);
            ArrayList<BottomListModel.ItemInfo> modelList = model.list;
            if (modelList != null) {
                if (modelList.size() > 0) {
                    // For example, 4 items with MODE_HOT trigger a second hot-feed request that
                    // appends up to 6 more. A type other than the two modes shows nothing for a
                    // short list.
                    if (modelList.size() < 10) {
                        if (type == MODE_HOT) {
                            loadTicketListWithCache("0", ApiInfo.getInstance()
                                    .getHOTTICKET(), MODE_HOT, rl, modelList);
                        } else if (type == MODE_DISCOUNT) {
                            loadTicketListWithCache("0", ApiInfo.getInstance()
                                    .getDISCOUNT(), MODE_DISCOUNT, rl, modelList);
                        }
                    } else {
                        showSeriesList(rootView, R.layout.item_face_card_layout, modelList, rl);
                    }
                } else {
                    showSeriesList(rootView, R.layout.item_face_card_layout, modelList, rl);
                }
            }
        } catch (Exception e) {
            Log.d("MSG", "Exception" + e.toString());
        }
    }

    /**
     * Caps the combined list at ten items and renders it. An exception inside is logged and the
     * view is left as it was.
     */
    private void appendAndShowList(String response, RelativeLayout rl, ArrayList<BottomListModel.ItemInfo> store) {
        try {
            BottomListModel model = new Gson().fromJson(response, BottomListModel.class);
            ArrayList<BottomListModel.ItemInfo> moreList = model.list;
            // Taken before appending so that the loop bound does not shrink as items are added.
            int count1 = store.size();
            if (moreList != null && moreList.size() > 0) {
                // With 4 stored and 8 fetched, i runs from 0 to 5 and adds 6 items, giving 10.
                // With 10 or more stored, nothing is added.
                for (int i = 0; i < 10 - count1 && i < moreList.size(); i++) {
                    store.add(moreList.get(i));
                }
            }
            // Both branches render the list; for an empty store, showSeriesList hides the
            // container.
            if (store != null) {
                if (store.size() > 0) {
                    showSeriesList(rootView, R.layout.item_face_card_layout, store, rl);
                } else {
                    showSeriesList(rootView, R.layout.item_face_card_layout, store, rl);
                }
            }
        } catch (Exception e) {
            Log.d("MSG", "Exception" + e.toString());
        }
    }

    /**
     * Rebuilds the card row from scratch on each call and returns early, with rl hidden, when the
     * list is null or empty.
     */
    private void showSeriesList(View view, int addView, List<BottomListModel.ItemInfo> list, RelativeLayout rl) {
        HorizontalScrollView hsv = (HorizontalScrollView) view.findViewById(R.id.hsv_series);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_series_content);
        // Removes earlier cards so that repeated loads do not stack duplicates.
        if (ll != null && ll.getChildCount() > 0) {
            ll.removeAllViews();
        }
        List<View> seriesView = new ArrayList();

        final int BASICVIEW = 0;
        final int DISCOUNTVIEW = 1;
        final int HOTVIEW = 2;

        // Shown first, then hidden again below when there is nothing to display.
        rl.setVisibility(View.VISIBLE);
        ll.setVisibility(View.VISIBLE);
        if (list == null) {
            rl.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            return;
        } else if (list != null && list.size() <= 0) {
            rl.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            return;
        } else if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Each card is inflated fresh from the layout id passed in as addView.
                View ticketItem = View.inflate(context, addView, null);
                ImageView ivFace = (ImageView) ticketItem.findViewById(R.id.iv_face);
                TextView tvName = (TextView) ticketItem.findViewById(R.id.tv_face_title);
                TextView tvSellPrice = (TextView) ticketItem.findViewById(R.id.tv_sellprice);
                TextView tvDiscount = (TextView) ticketItem.findViewById(R.id.tv_discount_name);
                LinearLayout llFavourateBlock = (LinearLayout) ticketItem.findViewById(R.id.ll_favourate_block);
                TextView tvFavourCount = (TextView) ticketItem.findViewById(R.id.tv_favour_count);
                BottomListModel.ItemInfo data = list.get(i);
                // The cover image URL is built from the encoded event id.
                String url = "https://api.eventcovers.example/event/cover.json?event_code=" +
                        SignUtils.encode(data.getEvent_id()) + "&platform=2";
                if (displayMode == DISCOUNTVIEW) {
                    String discount = data.getDiscount();
                    // A discount of "0.85" becomes 8.5 and is shown as 8.5 followed by 折, after
                    // formatDecimalString. A non-numeric discount throws and is caught by the
                    // calling method.
                    float zhekou = Float.parseFloat(discount) * 10;
                    tvDiscount.setVisibility(View.VISIBLE);
                    tvDiscount.setText(String.format("%s折", CommonHelper.formatDecimalString(zhekou + "")));
                } else if (displayMode == HOTVIEW) {
                    String views = data.getViews();
                    llFavourateBlock.setVisibility(View.VISIBLE);
                    tvFavourCount.setText(CommonHelper.formatWanOneDecimal(views));
                }
                if (data != null) {
                    tvName.setText(data.getName());
                    // An empty price or "0.00" leaves the price text from the layout as it is.
                    if (!TextUtils.isEmpty(data.getPrice_min()) && !data.getPrice_min().equals("0.00")) {
                        tvSellPrice.setText(CommonHelper.trimTrailingZeros(data.getPrice_min()));
                    }
                    // The first four cards (i from 0 to 3) load their images at HIGH priority and
                    // the rest at LOW.
                    Priority priority = i > 3 ? Priority.LOW : Priority.HIGH;
                    Log.d("MSG", "faceURL" + url);
                    loadImage(url, BASICVIEW, ivFace, priority);
                }
                // The image view id is set to its list index; ItemClickListener reads that id back
                // as the position in the data list.
                ivFace.setId(i);
                ll.addView(ticketItem);
                seriesView.add(ivFace);
            }
        }
        if (seriesView.size() > 0) {
            // Listeners are attached only after every card exists, so one shared listener covers
            // the whole row.
            setItemClickListeners(seriesView, list);
        }
    }

    private void loadImage(String imagePath, int circle, ImageView imageView, Priority priority) {
        // A centre-cropped image with a placeholder, passed through RoundedCornersTransformation
        // with the circle argument and faded in over 100 ms.
        Glide.with(context).load(imagePath).apply(RequestOptions.centerCropTransform().priority(priority).placeholder(R.drawable.vertical_buyer_default_img).transform(new RoundedCornersTransformation(context, circle))).transition(DrawableTransitionOptions.withCrossFade(100)).into(imageView);
    }

    private void setItemClickListeners(List<View> viewList, List<BottomListModel.ItemInfo> dateList) {
        // One listener instance is shared by all image views; it tells them apart by view id.
        ItemClickListener listener = new ItemClickListener(viewList, context, dateList);
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setOnClickListener(listener);
        }
    }

    /**
     * Maps a tapped image back to its item by the index stored in the view id, then opens the
     * subject detail screen.
     */
    public class ItemClickListener implements View.OnClickListener {
        private List<View> views;
        private List<BottomListModel.ItemInfo> dateList;

        /**
         * The context argument is not stored.
         */
        ItemClickListener(List<View> viewList, Context context, List<BottomListModel.ItemInfo> dbList) {
            this.views = viewList;
            this.dateList = dbList;
        }

        @Override
        public void onClick(View v) {
            if (views != null && views.size() > 0) {
                for (View view : views) {
                    // Because the id equals the index, the matching id is used directly as the
                    // position in dateList.
                    if (view.getId() == v.getId()) {
                        int localClickId = v.getId();
                        if (dateList != null && dateList.size() > 0) {
                            openSubjectDetail(dateList.get(localClickId));
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * A session_count of "1" opens BuyTicketSingleDetail with the item, its name and its start
     * time. Any other count opens BuyTicketGetDetailCount with only the item. The item is read
     * before the null checks below.
     */
    public void openTicketDetail(int position, BottomListModel.ItemInfo dataInfo) {
        Intent intent;
        if (dataInfo.session_count.equals("1")) {
            String ViewPagerNameString = PrefsHelper.getString2(context, "ViewPagerName");
            intent = new Intent(context, BuyTicketSingleDetail.class);
            Bundle bundle = new Bundle();
            if (dataInfo != null) {
                bundle.putSerializable("Date", dataInfo);
                intent.putExtras(bundle);
                intent.putExtra("mytitle", dataInfo.name);
                intent.putExtra("createdat", dataInfo.getStart_time());
            }
        } else {
            intent = new Intent(context, BuyTicketGetDetailCount.class);
            Bundle mBundle = new Bundle();
            if (dataInfo != null) {
                mBundle.putSerializable("Date", dataInfo);
                intent.putExtras(mBundle);
            }
        }
        context.startActivity(intent);
    }

    private void openSubjectDetail(BottomListModel.ItemInfo dataInfo) {
        Intent intent = buildSubjectIntent(dataInfo);
        context.startActivity(intent);
    }

    /**
     * The item is passed under the key "item_info", and SubjectDetailActivity reads it under that
     * key.
     */
    private Intent buildSubjectIntent(BottomListModel.ItemInfo item) {
        Intent intent = new Intent(context, SubjectDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item_info", item);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Returns the reply that a previous successful request cached under this url key, or whatever
     * StorageHelper gives when nothing is cached.
     */
    private String resolveRedirectUrl(String url) {
        return StorageHelper.getPreference(context, url);
    }

    /**
     * Returns null for layout 0 instead of inflating; the view is not attached to a parent.
     */
    public static View inflateView(LayoutInflater layoutInflater, int layout) {
        if (layout != 0) {
            return layoutInflater.inflate(layout, null);
        }
        return null;
    }

    public static class TitledPair {
        private String title;
        private String subtitle;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }
}
