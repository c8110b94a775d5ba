/*
 * Shows a pull-to-refresh list of popular shows fetched twenty at a time, and lets the user share
 * the page or open an item's detail screen. loadData sets the shared context, wires the share
 * button and the pull handlers, and requests the first page. Each pull calls requestHotTickets
 * with a start offset, and a successful response goes through parseTickets into the items list
 * that TicketAdapter reads. A start of "0" empties items first, so a refresh replaces the list
 * while a load-more appends to it. The offset and hasMore fields carry the paging position between
 * pulls.
 */
package com.zallavia.client.processactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.application.Myapplication;
import com.zallavia.client.base.BasePullDownRefreshActivity;
import com.zallavia.client.base.LocationHelper;
import com.zallavia.client.base.ShareHelper;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.model.BottomListModel.ItemInfo;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HotTicketActivity extends BasePullDownRefreshActivity {
    public Context context;
    public LocationHelper.LocationInfo profile = null;
    public Myapplication app = null;
    /**
     * Start index of the page most recently asked for by a load-more; it moves in steps of 20 to
     * match the "count" parameter.
     */
    public int offset = 0;
    /**
     * Cleared only when a load-more page comes back empty, and set again by a pull-down refresh.
     */
    public boolean hasMore = true;
    TicketAdapter adapter;
    public ShareHelper shareHelper = null;
    public BottomListModel bottomListModel;
    /**
     * Backing list for TicketAdapter; pages are appended here, and it is emptied only when a
     * start-"0" response arrives.
     */
    public ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    public ApiInfo apiInfo = ApiInfo.getInstance();
    /**
     * Holds just the most recently parsed page, not the whole list.
     */
    public ArrayList<ItemInfo> newItems = new ArrayList<ItemInfo>();

    /**
     * Reads straight from the outer items list, so callers must call notifyDataSetChanged after
     * every change to that list.
     */
    class TicketAdapter extends BaseAdapter {
        @Override
        public Object getItem(int arg0) {
            return getItemAt(arg0);
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        public ItemInfo getItemAt(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            TicketViewHolder holder = null;
            if (view == null) {
                view = View.inflate(HotTicketActivity.this, R.layout.item_buyer_list_card, null);
                holder = new TicketViewHolder();
                holder.loveText = view.findViewById(R.id.tv_lovetext);
                holder.lovePositionText = view.findViewById(R.id.tv_loveposition);
                holder.priceMinText = view.findViewById(R.id.tv_pricemin);
                holder.seatAbleText = view.findViewById(R.id.tv_is_seat_able);
                holder.faceImage = view.findViewById(R.id.buyer_iv_face);
                holder.calendarTitleText = view.findViewById(R.id.tv_canlender_title);
                holder.seatEnabledText = view.findViewById(R.id.tv_seat_able);
                holder.proAbleText = view.findViewById(R.id.tv_pro_able);
                holder.priceLayout = view.findViewById(R.id.rl_price);
                view.setTag(holder);
            } else {
                holder = (TicketViewHolder) view.getTag();
            }
            ItemInfo info = getItemAt(index);
            String itemName = CommonHelper.stripBrackets(CommonHelper.toHalfWidth(info.name));
            String venue_name = info.venue_name;
            String price_min = info.price_min;
            if (!TextUtils.isEmpty(itemName)) {
                holder.loveText.setText(itemName);
            } else {
                holder.loveText.setText("");
            }
            if (!TextUtils.isEmpty(venue_name)) {
                holder.lovePositionText.setText(info.venue_name);
            } else {
                holder.lovePositionText.setText("");
            }
            // When price_min is empty neither branch runs, so the price layout keeps whatever
            // visibility the recycled row last had. A price of "0.00" hides it, and any other
            // value is shown with trailing zeros trimmed.
            if (!TextUtils.isEmpty(price_min)){
                if (price_min.equals("0.00")){
                    holder.priceLayout.setVisibility(View.GONE);
                }else {
                    holder.priceLayout.setVisibility(View.VISIBLE);
                    holder.priceMinText.setText(CommonHelper.trimTrailingZeros(info.price_min));
                }
            }
            holder.calendarTitleText.setText(info.getShow_time());
            String seatEnabled = info.getSeat_enabled();
            String sectionEnabled = info.getSection_enabled();
            String itemStatus = info.getStatus();
            //设置标志
            CommonHelper.logDebug(itemStatus);
            updateBadge(seatEnabled, sectionEnabled, holder);
            // The status string is parsed as an int here, so it must hold a decimal number.
            updateStatusTags(Integer.parseInt(itemStatus), holder);

            // 设置封面图
            String coverUrl = "https://api.showtickets.example/event/cover.json?event_code="
                    + SignUtils.encode(info.getEvent_id()) + "&platform=2";

            // The Priority argument is passed along but the Glide request in loadCover does not
            // read it.
            loadCover(coverUrl, holder.faceImage, Priority.NORMAL);

            return view;
        }


    }

    class TicketViewHolder {
        TextView subtitleText;
        TextView venueText;
        TextView timeText;
        TextView dateText;
        TextView cityText;
        TextView titleText;
        TextView countText;
        TextView categoryText;
        TextView discountText;
        TextView priceText;
        TextView ratingText;
        TextView footerText;

        RelativeLayout statusLayout;

        //各种text
        TextView seatEnabledText;
        TextView seatAbleText; //购票标签
        TextView proAbleText;//售票中、预售或预约标签

        //演出名称
        TextView loveText;

        //场馆名称
        TextView lovePositionText;

        //最低价
        TextView priceMinText;

        TextView calendarTitleText;

        //封面图
        ImageView faceImage;

        RelativeLayout priceLayout;
    }

    @Override
    public void loadData() {
        // context is set before requestHotTickets runs, because that method reads preferences
        // through it.
        app = (Myapplication) getApplication();
        context = this;
        profile = app.getCallback();
        titleView.setText("热门演出");
        shareHelper = new ShareHelper(this);
        shareLayout.setOnClickListener(v -> {
            Log.i("MSG", "click");
            shareHelper.getShareContent().setTitle("乐演,粉丝买票卖票必备工具");
            String city = PrefsHelper.getString2(context, "city");
            // Falls back to a default city when no city has been stored.
            if (city == null) {
                city = "北京";
            }
            shareHelper.getShareContent()
                    .setDescription(city + "近期热门的演出赛事，你不看看，会后悔的哦！");
            shareHelper.getShareContent().setUrl("http://m.showtickets.example/qsp/?from="
                    + "groupmessage&isappinstalled=0");
            Drawable drawable = HotTicketActivity.this.getResources().getDrawable(
                    R.drawable.yplogo);
            // This cast needs yplogo to be a bitmap drawable; a vector or shape drawable would
            // throw ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            UMImage image = new UMImage(HotTicketActivity.this, bitmap);
            shareHelper.getShareContent().setThumb(image);
            shareHelper.showShareBoard();
        });
        //请求的网络数据及资源
        requestHotTickets("0");

        // 实现下拉刷新和加载更多
        initPullRefresh(this::onRefresh, this::onLoadMore);
        //bind the click Event

        setListeners();
    }

    /*实现下拉刷新*/
    private void onRefresh(PullToRefreshBase base) {
        // Resets paging so the next load-more asks for start 20 again.
        offset = 0;
        hasMore = true;
        requestHotTickets("0");
    }


    /*加载更多*/
    private void onLoadMore(PullToRefreshBase base) {
        // Once hasMore is false the offset stays put, so each further pull asks for the same page
        // again and gets the same "no more" toast.
        if (hasMore) {
            offset += 20;
        }
        String offsetString = offset + "";
        requestHotTickets(offsetString);
    }

    /**
     * Returns null if no branch matches; a parse failure leaves the calendar at the current time,
     * so the weekday of today is returned.
     */
    private String getWeekday(String timeOri) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(timeOri));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        String weekday = null;
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            weekday = "周日";
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
            weekday = "周一";
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
            weekday = "周二";
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
            weekday = "周三";
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
            weekday = "周四";
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
            weekday = "周五";
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
            weekday = "周六";
        return weekday;
    }

    /*时间戳转时间*/
    public String formatTime(String time) {
        // The input is in seconds and is multiplied by 1000 for Date, which expects milliseconds;
        // for example "90" becomes 90000 ms.
        long lt = Long.parseLong(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
        String intervalTime = sdf.format(new Date(lt * 1000));
        return intervalTime;
    }

    /***
     * 获取热门演出
     */
    public void requestHotTickets(final String countNumber) {
        String userid = PrefsHelper.getString2(context, "User_Id");
        String token = PrefsHelper.getToken(context);
        if (userid == null) {
            userid = "0";
        }
        if (token == null) {
            token = "0";
        }
        // Only a stored vip_level of exactly 1 sends open_visiable_model=1; any other value,
        // including a missing one, sends 0.
        boolean canOpen = PrefsHelper.getInt2(this, "vip_level") == 1;
        int vip_level = 0;
        if (canOpen) {
            vip_level = 1;
        }

        RequestParams params = new RequestParams(new String[]{"user_id", userid, "timestamp",
                SignUtil.currentTimestamp()});

        // start is the caller's offset and count is fixed at 20, which must stay equal to the step
        // used in onLoadMore and the error handler.
        params.addParams(new String[]{"user_id", userid, "token", token,
                "start", countNumber, "count", "20", "city_id",
                PrefsHelper.getString2(HotTicketActivity.this, "cityId"), "open_visiable_model",
                vip_level + "", "lat", PrefsHelper.getString2(HotTicketActivity.this, "latitude"),
                "lng", PrefsHelper.getString2(HotTicketActivity.this, "longitude")});
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getHOTTICKET(),
                response -> {
                    String responseString = (String) response.result;
                    Log.i("MSG", "getHotTicket...." + responseString);
                    // Items are cleared only when the response arrives, so a refresh keeps showing
                    // the old rows until then.
                    if (countNumber.equals("0")) {
                        items.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    parseTickets(responseString);
                    finishRefresh();
                }, errorMessage -> {
                    // A failed load-more gives back its page so the next pull requests it again.
                    if (hasMore && offset > 0 && countNumber.equals(String.valueOf(offset))) {
                        offset -= 20;
                    }
                    finishRefresh();
                });

    }

    /*解析请求的数据*/
    public void parseTickets(String responseString) {

        // Gson maps the whole response; only its list field is used here.
        bottomListModel = new Gson().fromJson(responseString, BottomListModel.class);
        newItems = bottomListModel.list;

        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
            // The adapter is created on the first non-empty page. Until then the list view has no
            // adapter, so an empty first response shows nothing.
            if (adapter == null) {
                adapter = new TicketAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty page with offset 0 is a refresh that found nothing, so it leaves hasMore
            // unchanged and shows no toast.
            if (offset > 0) {
                Log.d("MSG", "couNumber" + offset);
                hasMore = false;
                DialogUtils.showShortToast(context, "无更多内容");
            }
        }
    }

    public void openDetail(int position) {
        // position需减1对应items下标
        context.startActivity(new Intent(
                context,
                SubjectDetailActivity.class)
                .putExtra("item_info", items.get(position - 1)));
    }

    public void setListeners() {
        // The list view's click position is passed to openDetail as it is.
        listView.setOnItemClickListener((adapterView, view, i, l) -> openDetail(i));
    }


    /*更新角标*/
    private void updateBadge(String seatEnabled, String sectionEnabled, TicketViewHolder
            holder) {
        // Hidden first so a recycled row never keeps a badge from its previous item.
        holder.seatEnabledText.setVisibility(View.GONE);
        // Both flags must be non-empty. For example, seat "0" and section "1" shows the badge,
        // while seat "" and section "1" leaves it hidden.
        if (!TextUtils.isEmpty(seatEnabled) && !TextUtils.isEmpty(sectionEnabled)) { //不为空
            // seat_enabled或者section_enabled任意一项为1，则显示角标
            if (seatEnabled.equals("1") || sectionEnabled.equals("1")) {
                if (holder.seatEnabledText.getVisibility() == View.GONE) {//如果角标不显示 则显示
                    holder.seatEnabledText.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /*更新状态标签，预约，预售*/
    private void updateStatusTags(int status, TicketViewHolder holder) {
        //默认隐藏标签
        holder.proAbleText.setVisibility(View.GONE);
        // Both tags are reset before the switch, so the GONE checks inside each case always pass
        // and every case starts from a blank tag.
        holder.seatAbleText.setVisibility(View.GONE);
        holder.proAbleText.setTextColor(Color.parseColor("#FF6633"));
        holder.proAbleText.setText(" ");
        holder.seatAbleText.setText(" ");
        holder.proAbleText.setBackground(null);
        holder.seatAbleText.setBackground(null);
        switch (status) {
            //售票中
            case 0:
                if (holder.proAbleText.getVisibility() == View.GONE) {
                    holder.proAbleText.setVisibility(View.VISIBLE);
                    holder.proAbleText.setTextColor(Color.parseColor("#FF6633"));
                    holder.proAbleText.setText("售票中");
                    holder.proAbleText.setBackground(getResources().getDrawable(R.drawable.text_sale_border));
                }
                if (holder.seatAbleText.getVisibility() == View.GONE) {//如果是不是已经显示了购票就显示购票的条目
                    holder.seatAbleText.setVisibility(View.VISIBLE);
                    holder.seatAbleText.setText("购票");
                    holder.seatAbleText.setBackground(getResources().getDrawable(R.drawable.shape_is_seat_bg_sale));

                }
                break;
            //预售中
            case 1:
                if (holder.proAbleText.getVisibility() == View.GONE) {
                    holder.proAbleText.setTextColor(Color.parseColor("#FF983A"));
                    holder.proAbleText.setVisibility(View.VISIBLE);
                    holder.proAbleText.setText("预售");
                    holder.proAbleText.setBackground(getResources().getDrawable(R.drawable.text_prorder_border));
                }
                if (holder.seatAbleText.getVisibility() == View.GONE) {//如果是不是已经显示了购票就显示购票的条目
                    holder.seatAbleText.setVisibility(View.VISIBLE);
                    holder.seatAbleText.setText("购票");
                    holder.seatAbleText.setBackground(getResources().getDrawable(R.drawable.shape_is_seat_bg_sale));

                }
                break;
            //预约的状态
            case 2:
                if (holder.proAbleText.getVisibility() == View.GONE) {
                    holder.proAbleText.setVisibility(View.VISIBLE);
                    holder.proAbleText.setTextColor(Color.parseColor("#FF983A"));
                    holder.proAbleText.setText("预约");
                    holder.proAbleText.setBackground(getResources().getDrawable(R.drawable.text_prorder_border));
                }
                break;
            // Any status other than 0, 1 or 2 leaves both tags hidden.
            default:
                if (holder.proAbleText.getVisibility() == View.VISIBLE) {
                    holder.proAbleText.setVisibility(View.GONE);
                }
                if (holder.seatAbleText.getVisibility() == View.VISIBLE) {
                    holder.seatAbleText.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void loadCover(String cover, ImageView ivCover, Priority scaleType) {
        Log.d("MSG", "url" + cover);
        // Shows the default image while loading, then fades the cover in over 100 ms.
        Glide.with(this)
                .load(cover)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.vertical_buyer_default_img))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(100))
                .into(ivCover);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so that a share started from the share board can
        // report back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initViews() {

    }
}
