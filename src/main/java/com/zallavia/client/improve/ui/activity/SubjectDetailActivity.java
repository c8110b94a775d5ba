/*
 * Shows the detail screen for one event passed in the launching intent: a cover header with a
 * blurred background, a collapsing app bar whose two icon sets cross-fade with scroll, a detail
 * list, and a bottom bar of purchase buttons. onCreate adds a placeholder fragment, reads the item
 * from the intent, binds views, starts the cover load and the favourite-state request, and then
 * asks the server for the event detail. That detail response fills the header text, decides which
 * purchase buttons show, and only then installs the list adapter and the header click handlers.
 * The liked flag and favourStatus are shared between the favourite-state response and the two
 * heart icons: each tap flips liked, sets favourStatus to 1 or 0, sends it, and then fetches the
 * favourite count again. The placeholder fragment is removed one second after the window gains
 * focus.
 */
package com.zallavia.client.improve.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.orhanobut.logger.Logger;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.base.ShareHelper;
import com.zallavia.client.dailog.NewBuyTicketDialog;
import com.zallavia.client.enteractivity.GrabVotesActivity;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.fragment.PlaceChartFrag;
import com.zallavia.client.improve.adapter.SubjectRecycleViewAdapter;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.improve.json.BlurHelper;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.BuyTicketGetDetailCount;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.processactivity.MaiZuoPager;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.MyToolbar;
import com.zallavia.client.view.RoundAngleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields because the screen is filled in stages by asynchronous responses.
 * Click handlers and later requests read those fields rather than receiving the values directly.
 */
public class SubjectDetailActivity extends BaseBackActvity{
    /**
     * Each header action has two icons, one for the expanded header and one for the collapsed
     * header. AppBarOffsetListener fades the pair in opposite directions, so their alphas always
     * add up to 1.
     */
    private ImageView expandBackIcon, collapsedBackIcon, expandBuyIcon, collapsedBuyIcon
            ,expandShareIcon, collapsedShareIcon, expandLoveIcon, collapsedLoveIcon;
    private TextView subjectNameText, seeCountText, priceText, reduceText,
            sellingStatusText, toolbarTitle;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayout bottomBar;
    private Button freeSelectionButton, seatSelectionButton;
    //保存封面图片
    private Bitmap coverBitmap;
    /**
     * Created only when the detail response arrives, so it stays null until then; onDestroy
     * releases its WebView if it exists.
     */
    private SubjectRecycleViewAdapter adapter;
    private FrameLayout saleLayout;

    //传递过来的item数据
    private BottomListModel.ItemInfo itemInfo;
    private FragmentManager fragmentManager;
    /**
     * Added over the layout in onCreate and removed by removePlaceChart once the window has had
     * focus for a second.
     */
    private PlaceChartFrag placeChartFrag;
    private NewBuyTicketDialog buyTicketDialog;

    //收藏，分享
    TextView favourCountText, makeActionText;
    FrameLayout chatLayout, preferenceLayout;
    private MyToolbar toolbar;
    ShareHelper shareHelper;
    /**
     * likeIcon and likeCheckedIcon are sized in initLikeIcons, while applyIconDrawable reads
     * checkedIcon and uncheckedIcon.
     */
    Drawable likeIcon, likeCheckedIcon, checkedIcon, uncheckedIcon;
    /**
     * Sent to the server by updateFavour as the status value: 1 after a tap that likes the event,
     * 0 after a tap that unlikes it.
     */
    int favourStatus;
    /**
     * Set from the server by applyFavourState, then flipped locally by each heart tap before the
     * update request is sent.
     */
    boolean liked;
    ApiInfo apiInfo = ApiInfo.getInstance();
    /**
     * Overwritten both by the favourite-state response and by the favourite-count response, so it
     * holds whichever arrived last.
     */
    private String favourites = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        placeChartFrag = new PlaceChartFrag();
        transaction.add(R.id.topCoordinatorLayout, placeChartFrag);
        transaction.show(placeChartFrag).commitAllowingStateLoss();
        setContentView(R.layout.yp_subject_detail_layout);
        initSaleLayout();
        loadItemInfo();
        bindViews();
        initToolbar();
        initLikeIcons();
        initHeader();
        bindFavourListeners();
        // Reads the event id field directly; the detail response is what later triggers
        // bindSubjectView and bindSubjectDetail.
        loadItemCount(itemInfo.event_id);
    }

    private void bindViews() {
        expandBackIcon = findViewById(R.id.iv_expand_back);
        collapsedBackIcon = findViewById(R.id.iv_collspand_back);
        expandBuyIcon = findViewById(R.id.iv_wang_buy);
        collapsedBuyIcon = findViewById(R.id.iv_wang_buy_collspand);
        expandShareIcon = findViewById(R.id.iv_expand_share);
        collapsedShareIcon = findViewById(R.id.iv_collspand_share);
        expandLoveIcon = findViewById(R.id.iv_expand_love);
        collapsedLoveIcon = findViewById(R.id.iv_collspand_love);

        subjectNameText = findViewById(R.id.tv_subject_name);
        seeCountText = findViewById(R.id.tv_see_count);
        priceText = findViewById(R.id.tv_sale_price);
        reduceText = findViewById(R.id.tv_reduce);
        sellingStatusText = findViewById(R.id.tv_selling);
        toolbarTitle = findViewById(R.id.toobal_title);
        recyclerView = findViewById(R.id.recyclerView);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        freeSelectionButton = findViewById(R.id.btn_free_selection);
        seatSelectionButton = findViewById(R.id.btn_seat_selection);

        favourCountText = findViewById(R.id.tv_favourcount);
        makeActionText = findViewById(R.id.tv_make_action);
        chatLayout = findViewById(R.id.fl_lauch_chat);
        preferenceLayout = findViewById(R.id.fl_btn_preference);
    }

    /**
     * Clears the toolbar's own title because the visible title is toolbarTitle, whose alpha
     * follows the scroll. Home/up is disabled because the custom back icons handle navigation.
     */
    private void initToolbar() {
        toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.getStatusBarHeight();

        if (null != toolbar) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Reads the event item under the key "item_info"; the result is null when the extra is absent.
     */
    private void loadItemInfo() {
        //活动信息
        itemInfo = (BottomListModel.ItemInfo) getIntent().getSerializableExtra("item_info");
    }

    /**
     * Only the event id is used here, to build the cover request. When there is no item, the
     * header images keep their layout defaults.
     */
    private void initHeader() {
        ImageView bgLayoutImg = findViewById(R.id.iv_book_bg);
        RoundAngleImageView bookImg = findViewById(R.id.iv_book_img);
        getResources();
        CollapsingToolbarLayout collapsedLayout = findViewById(R.id.collapsingToolbarLayout);

        if (itemInfo != null) {
            String event_id = itemInfo.getEvent_id();
            loadCoverImage(event_id, bookImg, bgLayoutImg);
        }
    }

    /**
     * Runs only from handleSubjectJson after a successful parse. Until that happens, the back,
     * buy, share and sale views have no click listeners and the list has no adapter.
     */
    private void bindSubjectDetail(final SubjectDetailBean bean) {
        setupLayoutManager();
        bindAppBarListeners((AppBarLayout) findViewById(R.id.appBarLayout), bean);
        adapter = new SubjectRecycleViewAdapter(bean, this);
        recyclerView.setAdapter(adapter);
        setProgressFinish(recyclerView);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The anonymous subclass handles only the state changes, swapping which heart icon is visible.
     * The continuous fading is done in the base class's onOffsetChanged. The bean is captured so
     * that both buy icons can pass it on.
     */
    private void bindAppBarListeners(AppBarLayout appBarLayout,
                                     SubjectDetailBean bean) {
        AppBarLayout.OnOffsetChangedListener changedListener = new AppBarOffsetListener() {

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, OffsetState newState, int verticalOffset) {
                switch (newState) {
                    case EXPANDED:
                        expandLoveIcon.setVisibility(View.VISIBLE);
                        collapsedLoveIcon.setVisibility(View.GONE);
                        break;
                    case COLLAPSED:
                        expandLoveIcon.setVisibility(View.GONE);
                        collapsedLoveIcon.setVisibility(View.VISIBLE);
                        break;
                    default:

                }
            }

        };

        appBarLayout.addOnOffsetChangedListener(changedListener);
        // The expanded and collapsed versions of each action do the same thing. Both buy icons
        // open GrabVotesActivity with a null session id and a null tag id.
        collapsedBackIcon.setOnClickListener(this::onCollapsedBackClick);
        expandBackIcon.setOnClickListener(this::onExpandBackClick);
        collapsedBuyIcon.setOnClickListener((v) -> onCollapsedBuyClick(bean, v));
        expandBuyIcon.setOnClickListener((v) -> onExpandBuyClick(bean, v));
        collapsedShareIcon.setOnClickListener(this::onCollapsedShareClick);
        expandShareIcon.setOnClickListener(this::onExpandShareClick);
        saleLayout.setOnClickListener(this::onSaleClick);
    }

    private void onExpandBackClick(View v) {
        finish();
    }

    private void onCollapsedBackClick(View v) {
        finish();
    }

    private void onCollapsedBuyClick(SubjectDetailBean bean, View v) {
        openGrabVotes(bean, null, null);
    }

    private void onExpandBuyClick(SubjectDetailBean bean, View v) {
        openGrabVotes(bean, null, null);
    }

    private void onCollapsedShareClick(View v) {
        share();
    }

    private void onExpandShareClick(View v) {
        share();
    }

    private void onSaleClick(View v) {
        openTicketDetail();
    }

    /**
     * A session_count of exactly "1" opens the single-session detail screen, marks the saved
     * ViewPagerName as the sell pager, and passes the title and start time. Any other count opens
     * the session-count screen, which receives only the serialized item and the shop flag.
     */
    private void openTicketDetail() {
        if ("1".equals(itemInfo.session_count)) {
            Intent intent = new Intent(SubjectDetailActivity.this, BuyTicketSingleDetail.class);
            PrefsHelper.putString2(this, "ViewPagerName", "SellTicketPager");
            Bundle bundle = new Bundle();
            if (null != itemInfo) {
                bundle.putSerializable("Date", itemInfo);
                intent.putExtras(bundle);
                intent.putExtra("mytitle", itemInfo.getName());
                intent.putExtra("createdat", itemInfo.getStart_time());
                intent.putExtra("isBuyerShop", "isBuyerShop");
            }
            startActivity(intent);
        }else {
            Intent intent = new Intent(SubjectDetailActivity.this, BuyTicketGetDetailCount.class);
            Bundle bundle = new Bundle();
            if (null != itemInfo) {
                bundle.putSerializable("Date", itemInfo);
                intent.putExtra("isBuyerShop", "isBuyerShop");
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }

    }

    /**
     * Passes the whole bean serialized under "post_param_subjectbean", plus its event id and venue
     * name. The session and tag ids are passed as given, and the buy icons pass null for both.
     */
    public void openGrabVotes(SubjectDetailBean bean, String session_id, String tag_id) {
        Intent intent = new Intent(this, GrabVotesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("post_param_subjectbean", bean);
        intent.putExtra("event_id", bean.getEvent_id());
        intent.putExtra("mvenue_name", bean.getVenue_name());
        intent.putExtra("session_id", session_id);
        intent.putExtra("tag_id", tag_id);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * The ShareHelper is created on the first share and reused after that, but its content is
     * rebuilt from itemInfo on every call. The thumbnail uses the same cover endpoint and encoded
     * event id as loadCoverImage.
     */
    private void share(){
        Log.d("MSG", "title"+itemInfo.getName());
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        //分享的标题
        shareHelper.getShareContent().setTitle(itemInfo.getName());
        // 活动id
        shareHelper.getShareContent().setEventId(itemInfo.getEvent_id());
        //演出场馆
        shareHelper.getShareContent().setVenue(itemInfo.getVenue_name());
        shareHelper.getShareContent().setTime(itemInfo.getShow_time());
        //分享的消息摘要
        shareHelper.getShareContent().setDescription("有票,粉丝买票卖票必备工具");
        //演出场次网页链接
        shareHelper.getShareContent().setUrl("https://m.showtickets.example/t_"+itemInfo.getEvent_id()+"/");
        // The event id goes through SignUtils.encode before it is placed in the query, matching
        // the header's cover request.
        String shareImgUrl = "https://api.showtickets.example/event/cover.json?event_code=" + SignUtils.encode(itemInfo.getEvent_id())
                + "&platform=2";
        //场次图片 使用网络图片
        shareHelper.getShareContent().setThumb(new UMImage(this, shareImgUrl));
        // The custom dialog reports the chosen channel to the listener below, and the listener
        // handles the system email, SMS and generic share channels itself.
        shareHelper.setUseCustomDialog(true);
        //拦截器
        shareHelper.setClickListener(new ShareHelper.ShareClickListener() {
            @Override
            public void onClick(String share_media) {
                // "innershare" is accepted with no action. Any value not matched in this chain
                // also does nothing in this listener.
                if (share_media.equals("innershare")) {
                    // 站内分享不做处理
                } else if (share_media.equals("sysEmail")) // 分享到邮箱
                    CommonHelper.sendEmail(itemInfo.getName(),
                            "https://m.showtickets.example/t_"+itemInfo.getEvent_id()+"/", "有票,粉丝买票卖票必备工具", SubjectDetailActivity.this);
                else if (share_media.equals("sysSms")) // 分享到短信
                    CommonHelper.sendSms("https://m.showtickets.example/t_"+itemInfo.getEvent_id()+"/", itemInfo.getName(), SubjectDetailActivity.this);
                else if (share_media.equals("sysmore")) // 系统分享
                    CommonHelper.shareText("分享", itemInfo.getName()+"-有票,粉丝买票卖票必备工具", "https://m.showtickets.example/t_"+itemInfo.getEvent_id()+"/",
                            SubjectDetailActivity.this);
            }
        });
//显示分享面板
        shareHelper.showShareBoard();
    }


    /**
     * The back key finishes the screen, and the event is still passed to the superclass
     * afterwards.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The collapse fraction is the absolute offset divided by the total scroll range. With a range
     * of 300, an offset of -150 gives 0.5: the title, the expanded icons and the collapsed icons
     * all sit at alpha 0.5. An offset of -300 gives 1.0, which makes the title fully opaque and
     * switches the status bar to dark text; 0 reverses this. Subclasses are told only about
     * transitions between the three states.
     */
    public abstract class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
        /**
         * Starts as IDLE, so the first callback at offset 0 still reports EXPANDED.
         */
        private OffsetState state = OffsetState.IDLE;

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // 总高度改变的进度
            float totalScrollRangeScale = (float)Math.abs(verticalOffset) / (float)appBarLayout.getTotalScrollRange();
            toolbarTitle.setAlpha(totalScrollRangeScale);
            if (totalScrollRangeScale>= 1.0F){
                toolbarTitle.setAlpha(1.0f);
//              完全折叠后状态栏使用深色字体
                immersionBar.statusBarDarkFont(true, 0.2f).init();

            }else if (totalScrollRangeScale == 0.0F){
                toolbarTitle.setAlpha(0.0f);
                immersionBar.statusBarDarkFont(false).init();
            }

            // 展开view，随totalScrollRangeScale进度改变透明度
            setExpandedAlpha(1 - totalScrollRangeScale);
            // 折叠view，随totalScrollRangeScale进度改变透明度
            setCollapsedAlpha(totalScrollRangeScale);

            // The stored state is compared before each call, so onStateChanged fires only when the
            // state changes, not on every scroll pixel.
            if (verticalOffset == 0) {
                if (state != OffsetState.EXPANDED) {
                    onStateChanged(appBarLayout, OffsetState.EXPANDED, verticalOffset);
                }
                state = OffsetState.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (state != OffsetState.COLLAPSED) {
                    onStateChanged(appBarLayout, OffsetState.COLLAPSED, verticalOffset);
                }
                state = OffsetState.COLLAPSED;
            } else {
                if (state != OffsetState.IDLE) {
                    onStateChanged(appBarLayout, OffsetState.IDLE, verticalOffset);
                }
                state = OffsetState.IDLE;
            }
        }

        /**
         * Receives the new state together with the raw offset that caused the change.
         */
        public abstract void onStateChanged(AppBarLayout appBarLayout, OffsetState newState, int verticalOffset);
    }

    /**
     * EXPANDED means offset 0, COLLAPSED means the full scroll range or more, and IDLE is anything
     * in between.
     */
    public enum OffsetState {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * The header starts expanded over the cover image, so the status bar begins with light text.
     * onOffsetChanged switches it to dark text only when the header is fully collapsed.
     */
    @Override
    protected boolean isStatusBarDarkFontEnabled(){
        return false;
    }

    /**
     * 开启或关闭状态栏半透明
     */
    protected void setTranslucentStatus(Activity activity, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR sets only the translucent-status bit, and AND with its complement clears only that
        // bit, so other window flags are left as they were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }



    /* 底部出售按钮 */
    private void initSaleLayout() {
        // Found before the rest of the views, and used only when bindAppBarListeners attaches its
        // click handler.
        saleLayout = (FrameLayout) findViewById(R.id.fl_btn_sale);
    }

    /*****
     * 吧topbannerview展开时候的自定义按钮设置为透明度为1 ，折叠时设置为透明度为0
     *
     */
    private void setExpandedAlpha(float alpha) {
        expandBackIcon.setAlpha(alpha);
        expandBuyIcon.setAlpha(alpha);
        expandShareIcon.setAlpha(alpha);
        expandLoveIcon.setAlpha(alpha);
    }
    /*****
     * 吧topbannerview 折叠时的自定义按钮设置为透明度为1 ，展开时设置为透明度为0
     *
     */
    private void setCollapsedAlpha(float alpha) {
        // Called with the collapse fraction itself, the mirror image of setExpandedAlpha.
        collapsedBackIcon.setAlpha(alpha);
        collapsedBuyIcon.setAlpha(alpha);
        collapsedShareIcon.setAlpha(alpha);
        collapsedLoveIcon.setAlpha(alpha);
    }
    /*****
     * 初始化封面：1.获取封面图片和高斯图片。2.高斯图片设置为黑色半透明。
     */
    private void loadCoverImage(String event_id, RoundAngleImageView imageView, ImageView imageView2) {
        String imageId = TextUtils.isEmpty(event_id) ? "" : event_id;

        try {
            String resourceUri = "https://api.showtickets.example/event/cover.json?event_code=" +
                    SignUtils.encode(imageId) + "&platform=2";
//        图片加载完成后再生成高斯模糊背景

            SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource,
                              Transition<? super Drawable> transition) {
                  BitmapDrawable bitmapDrawable = (BitmapDrawable)resource;
                    imageView.setImageDrawable(resource);
                    coverBitmap = bitmapDrawable.getBitmap();
//              设置高斯模糊背景
                    imageView2.setImageBitmap(BlurHelper.stackBlur(coverBitmap, 30));
//              背景叠加深色滤镜
                    imageView2.setColorFilter(Color.parseColor("#bf303030"), PorterDuff.Mode.DARKEN);
                }
            };
            Glide.with(this).load(resourceUri).into(target);
        } catch (Exception ignored) {

        }
    }
    /**
     * 获取活动详情
     */
    protected void loadItemCount(String eid) {

        String[] arrays = new String[]{"event_id", eid, "timestamp",
                SignUtil.currentTimestamp()};
        RequestParams params = new RequestParams(arrays);

        String[] array = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "event_id", eid,
                "city_id", PrefsHelper.getString2(this, "cityId"), "is_seller", "0",
                "start", "0", "count", "20"};
        params.addParams(array);

        com.lidroid.xutils.http.RequestParams httpRequest = params.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                httpRequest, apiInfo.getGETITEMCOUNT(), r -> {
                    String body = (String) r.result;
                    handleSubjectJson(body);

                    Log.d("MSG", "result" + body);
                }, error -> {
                }, this);
    }

    /**
     * An empty body is skipped without any message. Any exception thrown during parsing or binding
     * shows the data-error toast. bindSubjectView runs before bindSubjectDetail, so the bottom bar
     * is set up before the list and header listeners.
     */
    private void handleSubjectJson(String body) {
        if (!TextUtils.isEmpty(body)) {
            try {
                SubjectDetailBean detailBean = new Gson().fromJson(body, SubjectDetailBean.class);
                detailBean.getSection_selectable();

                if (detailBean != null ) {
                    bindSubjectView(detailBean);
                    bindSubjectDetail(detailBean);
                }
            } catch (Exception e) {
                DialogUtils.showShortToast(this, "数据错误！");
            }
        }

    }

    /**
     * Each field is applied only if it is non-empty, so a missing field leaves the layout default
     * in place. The steps run in order, and later steps can override the visibility set by earlier
     * ones.
     */
    private void bindSubjectView(final SubjectDetailBean record) {


        if (hasText(record.getName())) {
            subjectNameText.setText(record.getName());
        }

        // The purchase count is shown only when it is above 50. For example, "51" shows the count
        // and its label, while "50" or "0" hides both and keeps their space.
        if (hasText(record.getPurchased_count())) {
            String purchased_count = record.getPurchased_count();
            int see = Integer.parseInt(purchased_count);
            if (!purchased_count.equals("0") && see > 50 ) {
                seeCountText.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_people).setVisibility(View.VISIBLE);
                seeCountText.setText(purchased_count);
            }else {
                seeCountText.setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_people).setVisibility(View.INVISIBLE);
            }
        }

        // The value is parsed as a double and truncated, so both "1" and "1.9" hide the count, the
        // price and their labels. This step runs after the count step, so it overrides it.
        if (hasText(record.getPremium_rate_limit())) {
            if ((int)Double.parseDouble(record.getPremium_rate_limit()) == 1 ) {
                seeCountText.setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_people).setVisibility(View.INVISIBLE);
                priceText.setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_qian).setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_qi).setVisibility(View.INVISIBLE);
            }
        }

        if (hasText(record.getPrice_min())) {
            priceText.setText(CommonHelper.formatDecimalString(record.getPrice_min()));
        }

        // "0" and "1" each have their own label. Every other non-empty status, including "2", gets
        // the reservation label.
        if (hasText(record.getStatus())) {
            if (record.getStatus().equals("0")) {
                sellingStatusText.setText("售票中");
            }else if (record.getStatus().equals("1")) {
                sellingStatusText.setText("预售");
            }else {
                sellingStatusText.setText("预约");
            }
        }



        // Both section flags must be present for any button change. When neither seat nor section
        // selection is enabled, only the free-selection button stays. With status "2", a logged-in
        // user gets the reservation state fetched, while a logged-out user is sent to login and
        // this screen is closed.
        if (hasText(record.getSection_selectable()) && hasText(record.getSection_enabled())) {
            if (!"1".equals(record.getSeat_enabled()) && !record.getSection_enabled().equals("1")) {
                seatSelectionButton.setVisibility(View.GONE);
                freeSelectionButton.setVisibility(View.VISIBLE);
                if (record.getStatus().equals("2")) {
                    if (isLoggedIn()) {
                        applyReservationState(record.getStatus());
                    }else {
                        DialogUtils.showShortToast(this, "请先登录");
                        goToLogin();
                        this.finish();
                    }

                }
            }else {
                seatSelectionButton.setVisibility(View.VISIBLE);
                freeSelectionButton.setVisibility(View.VISIBLE);
            }
        }

        // Source "7" with seats enabled overrides the result above and leaves only the seat button
        // visible.
        if (record.getSource() != null && record.getSource().equals("7") && "1".equals(record.getSeat_enabled())) {
            seatSelectionButton.setVisibility(View.VISIBLE);
            freeSelectionButton.setVisibility(View.GONE);
        }

        seatSelectionButton.setOnClickListener(v -> onSeatSelectionClick(record, v));
        freeSelectionButton.setOnClickListener(v -> onFreeSelectionClick(record, v));

        // A favourites value of "1" hides the count. Any other value is formatted through
        // formatWanNoDecimal before it is shown.
        if (hasText(record.getFavourites())) {
            if (record.getFavourites().equals("1")) {
                favourCountText.setVisibility(View.INVISIBLE);
            } else {

                favourCountText.setText(CommonHelper.formatWanNoDecimal(record.getFavourites()));
            }
        }


        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * The saved ViewPagerName is switched from the sell pager to the buy pager before leaving.
     * Source "7" goes to MaiZuoPager; any other source, or no source, opens the first session with
     * isChoose "1".
     */
    private void onSeatSelectionClick(SubjectDetailBean record, View v) {
        if ("SellTicketPager".equals(PrefsHelper.getString2(this, "ViewPagerName"))) {
            PrefsHelper.putString2(this, "ViewPagerName", "BuyTicketPager");
        }
        if (record.getSource() != null) {
            if (record.getSource().equals("7")) {
                openMaiZuoPager(record);
            }else {
                openBuyTicket(record, "1");
            }
        }else {
            openBuyTicket(record, "1");
        }

    }

    /**
     * This depends on the visibility set in bindSubjectView. If the status is non-empty and not
     * "2", a hidden seat button opens the purchase dialog and otherwise the first session opens
     * with isChoose "0". An empty status or "2" places a reservation through grabTicket.
     */
    private void onFreeSelectionClick(final SubjectDetailBean record, View v) {
        if ("SellTicketPager".equals(PrefsHelper.getString2(this, "ViewPagerName"))) {
            PrefsHelper.putString2(this, "ViewPagerName", "BuyTicketPager");
        }
        if (!TextUtils.isEmpty(record.getStatus()) && !record.getStatus().equals("2")) {
            if (seatSelectionButton.getVisibility() == View.GONE) {
                openNewBuyDialog(record);
            }else {
                openBuyTicket(record, "0");
            }
        }else {
            grabTicket();
        }
    }

    /**
     * Sends the whole record as a serializable extra under "info".
     */
    private void openMaiZuoPager(final SubjectDetailBean record) {
        Intent intent = new Intent(this, MaiZuoPager.class);
        intent.putExtra("info", record);
        startActivity(intent);
    }

    /**
     * The dialog is kept in a field and shown with the tag "newBuy".
     */
    private void openNewBuyDialog(SubjectDetailBean record) {
        buyTicketDialog = new NewBuyTicketDialog(record);
        buyTicketDialog.show(getSupportFragmentManager(), "newBuy");
    }

    /**
     * The button is restyled and its text cleared before the request, and it stays blank until the
     * response arrives. A numeric result above 0 while the status is "2" shows the reserved text.
     * Any other parsed result shows the reserve-now text.
     */
    private void applyReservationState(final String status) {
        freeSelectionButton.setBackground(getResources().getDrawable(R.drawable.shape_fade_btn_reserver));
        freeSelectionButton.setText("");
        String timestamp = SignUtil.currentTimestamp();

        String[] argsArray = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
                "timestamp", timestamp};
        RequestParams args = new RequestParams(argsArray);

        String[] array = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
                "event_id",itemInfo.getEvent_id()};
        args.addParams(array);

        com.lidroid.xutils.http.RequestParams httpRequest = args.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getReservationState(),
                r -> {
                    String body = (String) r.result;
                    try {
                        JSONObject json = new JSONObject(body);
                        if (json.has("result")) {
                            String is_subscribed = json.getString("result");
                            if (is_subscribed != null) {
                                if (Integer.parseInt(is_subscribed) > 0 && status.equals("2")) {
                                    freeSelectionButton.setText("已预约");
                                }else {
                                    freeSelectionButton.setText("立即预约");
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                }, this);
    }

    /**
     * Uses the item's event and session ids together with the fixed price id, quantity, offer and
     * mode values written here. A response carrying a non-empty ticket_grab_id shows a toast, sets
     * the reserved text and stops further clicks. Failures are only logged.
     */
    private void grabTicket() {
        String timestamp = SignUtil.currentTimestamp();
        String[] argsArray = new String[]{"event_id", itemInfo.getEvent_id(), "session_id", itemInfo.getSession_id(), "event_price_id", "1",
                "quantity",
                "1", "offer", "100", "timestamp", timestamp};
        RequestParams args = new RequestParams(argsArray);

            String[] array = new String[]{"user_id",
                    PrefsHelper.getString2(this, "User_Id"), "event_id", itemInfo.getEvent_id(),
                    "session_id", itemInfo.getSession_id(), "event_price_id", "1", "quantity", "1", "mode", "0",
                    "offer", "100"};
            args.addParams(array);

        com.lidroid.xutils.http.RequestParams httpRequest = args.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getGRABCREATE(), r -> {
            Logger.d((Object) ("S:" + r.result));
            try {
                String body = (String) r.result;
                JSONObject json = new JSONObject(body);
                if (json.has("ticket_grab_id")) {
                    // Concatenating with an empty string turns the JSON value into a plain string
                    // before the emptiness check.
                    String ticketid = ""+json.getString("ticket_grab_id");
                    Logger.d((Object) ticketid);
                    if (!TextUtils.isEmpty(ticketid)) {
                        DialogUtils.showShortToast(SubjectDetailActivity.this, "预约成功");
                        freeSelectionButton.setText("已预约");
                        freeSelectionButton.setClickable(false);

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> Logger.d((Object) ("F:" + error)), this);
    }

    /**
     * Returns false for both null and "", which is why the binders can call getters that may
     * return null.
     */
    private boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Only the first session in the list is used. A null or empty session list shows the
     * no-tickets toast and does not navigate. isChoose is "1" from the seat button and "0" from
     * the free-selection button.
     */
    private void openBuyTicket(final SubjectDetailBean record, final String isChoose) {
        Intent intent = new Intent(this, BuyTicketSingleDetail.class);
        intent.putExtra("isChoose", isChoose);
        List<SubjectDetailBean.SessionsBean> bean = record.getSessions();

        if (null != bean && bean.size() > 0) {
            SubjectDetailBean.SessionsBean params = bean.get(0);
            Bundle bundle = new Bundle();
            if (null != record) {

                intent.putExtra("venueName", record.getVenue_name());
                if (null != params) {
                    intent.putExtra("session_id", params.getId());
                }

                intent.putExtra("title", record.getName());
                intent.putExtra("lan", record.getLatitude());
                intent.putExtra("lon", record.getLongitude());
                bundle.putSerializable("post_param_subjectbean", record);
            }
            if (null != params) {
                bundle.putSerializable("post_param_item_info", params);
                intent.putExtra("createTime", params.getCreated_at());
                intent.putExtra("sessionName", params.getName());
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }else {
            DialogUtils.showShortToast(this, "暂无售票");
        }




    }

    /**
     * The adapter exists only if the detail response arrived, so the null check covers a screen
     * that closed before loading. It is set to null after its WebView is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != adapter) {
            adapter.releaseWebView();
            adapter = null;
        }
    }


    /*****
     * 设置按钮顶部图标
     * @param checked
     * @param ticketAction
     */
    private void applyIconDrawable(boolean checked, TextView ticketAction) {
        if (checked) {
            ticketAction.setCompoundDrawables(null, checkedIcon, null, null);
        } else {
            ticketAction.setCompoundDrawables(null, uncheckedIcon, null, null);
        }
    }

    //    收藏，联系TA
    private void initLikeIcons() {
        likeIcon = getResources().getDrawable(R.drawable.ic_like);
        likeIcon.setBounds(0, 0, (int)(getResources().getDimension(R.dimen.x46)),
                (int)(getResources().getDimension(R.dimen.x46)));

        likeCheckedIcon = getResources().getDrawable(R.drawable.ic_like_checked);
        likeCheckedIcon.setBounds(0, 0, (int)(getResources().getDimension(R.dimen.x46)),
                (int)(getResources().getDimension(R.dimen.x46)));

        loadFavourState();
    }

    /**
     * Only the exact saved value "canEnterBuyticket" counts as logged in. A missing value or any
     * other value does not.
     */
    private boolean isLoggedIn() {
        String loginStatus = PrefsHelper.getString2(this,"LoginState" );
        if (loginStatus != null) {
            return loginStatus.equals("canEnterBuyticket");
        }
        return false;
    }

    /**
     * Bound in onCreate, unlike the other header icons, so the hearts and chat respond before the
     * detail data arrives.
     */
    private void bindFavourListeners() {
        chatLayout.setOnClickListener(v -> onChatClick(v));
        expandLoveIcon.setOnClickListener(v -> onExpandFavourClick(v));
        collapsedLoveIcon.setOnClickListener(v -> onCollapsedFavourClick(v));
    }

    /**
     * A logged-in user starts the chat SDK with the saved user name and id. Everyone else gets a
     * toast and the login screen.
     */
    private void onChatClick(View v) {
        if (isLoggedIn()) {
            new com.m7.imkfsdk.KfStartHelper(this).initSdkChat(apiInfo.get7MKey(), PrefsHelper.getString2(this, "user_name"),
                    PrefsHelper.getString2(this, "User_Id"));
        }else {
            DialogUtils.showShortToast(this, "请先登录");
            goToLogin();
        }
    }

    /**
     * The toggle is applied before the server confirms it. Both heart icons are changed together
     * so the expanded and collapsed headers stay in sync, then updateFavour sends the new
     * favourStatus. A user who is not logged in is sent to login and nothing changes.
     */
    private void onExpandFavourClick(View v) {
        String loginStatus = PrefsHelper.getString2(this,"LoginState" );
        if (loginStatus != null) {
            if (loginStatus.equals("canEnterBuyticket")) {
                liked = !liked;
//              如果用户点击收藏成功,图片
                if (liked) {
                    expandLoveIcon.setImageResource(R.drawable.ic_like_checked);
                    collapsedLoveIcon.setImageResource(R.drawable.ic_like_coll_checked);
                    // 为1的时候代表收藏
                    favourStatus = 1;
                    DialogUtils.showShortToast(this, "收藏成功");
                }else {
//                   取消收藏
                    expandLoveIcon.setImageResource(R.drawable.ic_like);
                    collapsedLoveIcon.setImageResource(R.drawable.ic_like_collspand);
                    favourStatus = 0;
                    DialogUtils.showShortToast(this, "取消收藏");
                }
                updateFavour();
            } else {
                DialogUtils.showShortToast(this, "请先登录");
                goToLogin();
            }
        } else {
            DialogUtils.showShortToast(this, "请先登录");
            goToLogin();
        }
    }

    /**
     * Mirrors onExpandFavourClick exactly, so any change to the favourite flow has to be made in
     * both handlers.
     */
    private void onCollapsedFavourClick(View v) {
        String loginStatus = PrefsHelper.getString2(this,"LoginState" );
        if (loginStatus != null) {
            if (loginStatus.equals("canEnterBuyticket")) {
                liked = !liked;
                if (liked) {
                    expandLoveIcon.setImageResource(R.drawable.ic_like_checked);
                    collapsedLoveIcon.setImageResource(R.drawable.ic_like_coll_checked);
                    favourStatus = 1;
                    DialogUtils.showShortToast(this, "收藏成功");
                }else {
                    collapsedLoveIcon.setImageResource(R.drawable.ic_like_collspand);
                    expandLoveIcon.setImageResource(R.drawable.ic_like);
                    favourStatus = 0;
                    DialogUtils.showShortToast(this, "取消收藏");
                }
                updateFavour();

            }else {
                DialogUtils.showShortToast(this, "请先登录");
                goToLogin();
            }
        }else {
            DialogUtils.showShortToast(this, "请先登录");
            goToLogin();
        }
    }

    /**
     * Opens login for result with request code 2. onActivityResult only forwards results to the
     * share SDK, so this screen does not refresh after login.
     */
    public void goToLogin() {
        Intent intent = new Intent(this, Login.class);
        intent.putExtra("ItemDetailJump", "ItemJump");
        startActivityForResult(intent, 2);
    }

    /****
     * favourStatus为0时取消收藏，为1时添加收藏
     */
    protected void updateFavour() {
        String timestamp = SignUtil.currentTimestamp();
        String[] argsArray = new String[]{"event_id", itemInfo.getEvent_id(),"session_id", itemInfo.getSession_id(),"timestamp", timestamp};
        RequestParams args = new RequestParams(argsArray);

        String[] array = new String[]{"token", PrefsHelper.getToken(this),
                "user_id", PrefsHelper.getString2(this, "User_Id"),
                "event_id", itemInfo.getEvent_id(),"session_id", itemInfo.getSession_id(),
                "status", favourStatus+""};

        args.addParams(array);
        Log.i("MSG", "status" + favourStatus);

        com.lidroid.xutils.http.RequestParams request = args.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, request,
                apiInfo.setFAVOURITE(), r -> {
                    Log.i("MSG", "setFavourite" + r.result);
                    loadFavourCount();
                }, error -> {
                }, this);
    }
    /**返回的格式形如{"result":1}，表示当前用户收藏了本项目*/
    protected void loadFavourState() {
        String timestamp = SignUtil.currentTimestamp();
        String[] argsArray = new String[]{"event_id", itemInfo.getEvent_id(),"session_id", itemInfo.getSession_id(), "timestamp", timestamp};
        RequestParams args = new RequestParams(argsArray);

        String[] array = new String[]{"token", PrefsHelper.getToken(this),
                "user_id", PrefsHelper.getString2(this, "User_Id"),
                "event_id", itemInfo.getEvent_id(),"session_id", itemInfo.getSession_id(),
        };
        args.addParams(array);

        com.lidroid.xutils.http.RequestParams arg2 = args.getParams();
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, arg2,
                apiInfo.getFAVOURITE(), r -> {
                    try {
                        JSONObject json = new JSONObject((String) r.result);
                        favourites = json.optString("favourites");
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty((String) r.result)) {
                        applyFavourState((String) r.result);
                    }
                }, e -> {
                });
    }

    /***
     * 根据返回结果设置收藏图标
     * @param jvalue
     */
    private void applyFavourState(String jvalue) {
        try {
            JSONObject json = new JSONObject(jvalue);
            if (json.optInt("result") == 1) {
                liked = true;
                expandLoveIcon.setImageResource(R.drawable.ic_like_checked);
                collapsedLoveIcon.setImageResource(R.drawable.ic_like_coll_checked);
            } else {
                liked = false;

                expandLoveIcon.setImageResource(R.drawable.ic_like);
                collapsedLoveIcon.setImageResource(R.drawable.ic_like_collspand);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Calls the same endpoint with the same parameters as loadItemCount but reads only
     * "favourites". The value is shown raw here, without the formatting bindSubjectView applies,
     * and errors are ignored.
     */
    protected void loadFavourCount() {

        String timestamp = SignUtil.currentTimestamp();
        String[] argsArray = new String[]{ "event_id", itemInfo.getEvent_id(), "timestamp",
                timestamp};
        RequestParams args = new RequestParams(argsArray);

        String[] array = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
                "event_id", itemInfo.getEvent_id(), "city_id", PrefsHelper.getString2(this, "cityId"),
                "is_seller", "0", "start", "0", "count", "20"};

        args.addParams(array);

        com.lidroid.xutils.http.RequestParams arg2 = args.getParams();
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, arg2,
                apiInfo.getGETITEMCOUNT(), r -> {
                    try {
                        JSONObject json = new JSONObject((String) r.result);
                        favourites =  json.optString("favourites");
                        favourCountText.setText(favourites);
                    } catch (Exception e) {
                    }
                }, error -> {
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            new Handler().postDelayed(() -> removePlaceChart(), 1000);
        }

    }

    /**
     * State loss is allowed because the delayed removal can run after the activity has saved its
     * state.
     */
    private void removePlaceChart() {
        if (null != placeChartFrag && placeChartFrag.isAdded()) {
            fragmentManager.beginTransaction().remove(placeChartFrag).commitAllowingStateLoss();
        }
    }

}
