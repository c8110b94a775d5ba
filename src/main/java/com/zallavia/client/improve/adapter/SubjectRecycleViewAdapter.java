/*
 * Drives a fixed four-row subject detail list: row 0 shows show time, venue and action bars, row 1
 * renders the HTML description in a collapsible WebView, row 2 shows the notice text and row 3 a
 * logo layout. getItemViewType maps each position to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it from the single SubjectDetailBean passed to the
 * constructor. Binding row 0 also starts a network request whose response decides whether the
 * voucher bar appears. Its click handlers open venue navigation, a web page, a pre-sell dialog or
 * a server-fetched service notice dialog, and the last bound WebView is kept so the host can
 * destroy it through releaseWebView.
 */
package com.zallavia.client.improve.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.dailog.PreSellDialog;
import com.zallavia.client.filter.FilterFlags;
import com.zallavia.client.fragment.ServiceFragment;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.improve.ui.widget.WebViewMod;
import com.zallavia.client.model.ServiceNoticeBean;
import com.zallavia.client.model.WenHuiBean;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.URLPager;
import com.zallavia.client.processactivity.VenueNavigationActivity;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.enteractivity.PrefsHelper;

import java.util.List;

public class SubjectRecycleViewAdapter extends RecyclerView.Adapter {

    /**
     * View type constants double as row positions: getItemViewType returns type N for position N.
     */
    private static final int TYPE_SUBJECT_INFO = 0;

    private static final int TYPE_WEB = 1;

    private static final int TYPE_NOTICE = 2;
    private static final int TYPE_LOGO = 3;
    private SubjectDetailBean subjectDetail;
    private FilterFlags userSession;
    private Activity activity;
    /**
     * Last WebView bound in row 1; releaseWebView destroys it and clears this reference.
     */
    private WebView webView;

    /**
     * Created on the first service notice response and reused afterwards, so later lists are not
     * passed to it.
     */
    private ServiceFragment serviceFragment;

    /**
     * Created lazily on first use and reused for every later pre-sell click.
     */
    private PreSellDialog preSellDialog;

    /**
     * Pixel height last computed for the expanded description, written by the toggle runnable.
     */
    float contentHeight = 0;
    /**
     * Alternates on each toggle click: true after a click schedules the expansion, so the next
     * click only clears it and does nothing else.
     */
    boolean suppressClick = false;

    public SubjectRecycleViewAdapter(SubjectDetailBean subjectDetail, Activity activity) {
        this.subjectDetail = subjectDetail;
        this.activity = activity;
        this.userSession = FilterFlags.getInstance();
    }

    @Override
    public int getItemCount() {
        // The row count is constant, so all four rows are created even when subjectDetail is null;
        // binding then leaves them unfilled.
        return 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SUBJECT_INFO) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view, parent, false);
            SubjectViewHolder vh = new SubjectViewHolder(layout);

            return vh;
        }

        if (viewType == TYPE_WEB) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.yp_item_web_layout, parent, false);
            WebViewHolder vh = new WebViewHolder(layout);

            return vh;
        }

        if (viewType == TYPE_NOTICE) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.yp_subjectdetail_notice, parent, false);
            NoticeViewHolder vh = new NoticeViewHolder(layout);

            return vh;
        }
        if (viewType == TYPE_LOGO) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.yp_subjectdetail_notice_logo, parent, false);
            LogoViewHolder vh = new LogoViewHolder(layout);

            return vh;
        }
        // Only reached for a view type outside 0 to 3, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { // 填充视图内容
        if (holder instanceof SubjectViewHolder) {
            final SubjectViewHolder subjectViewHolder = (SubjectViewHolder) holder;
            // Each row returns early on a null bean, leaving the inflated layout with its default
            // contents.
            if (subjectDetail == null) {
                return;
            }


            // Status "1" shows the pre-sell notice; any other value, including null, hides it.
            if ("1".equals(subjectDetail.getStatus())) {
                subjectViewHolder.preSellToast.setVisibility(View.VISIBLE);
            } else {
                subjectViewHolder.preSellToast.setVisibility(View.GONE);
            }


            if (hasText(subjectDetail.getShow_time())) {
                subjectViewHolder.timeText.setText(subjectDetail.getShow_time());
                // The pre-sell click handler is attached only when a show time is present, so
                // without it the notice shows but does not react to taps.
                subjectViewHolder.preSellToast.setOnClickListener(this::onPreSellToastClick);
            }

            if (hasText(subjectDetail.getVenue_name())) {
                subjectViewHolder.positionText.setText(subjectDetail.getVenue_name());
            }
            // Venue navigation needs both coordinates; with either missing the bar gets no click
            // listener.
            if (hasText(subjectDetail.getLongitude()) && hasText(subjectDetail.getLatitude())) {
                subjectViewHolder.venueBar.setOnClickListener(this::onVenueBarClick);
            }

            subjectViewHolder.baoBar.setOnClickListener(this::onServiceClick);

            // Builds request parameters with app version and current timestamp before handing them
            // to the token-retrying request.
            RequestParams paramsSign = new RequestParams("version", CommonHelper.getVersionName(activity), "timestamp", SignUtil.currentTimestamp());
            paramsSign.addParams("version", CommonHelper.getVersionName(activity));

            com.lidroid.xutils.http.RequestParams params = paramsSign.getParams();
            // Fires on every bind of row 0, so rebinding that row sends the voucher configuration
            // request again.
            AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                    params,
                    ApiInfo.getInstance().getQQKEY(),

                    response -> {

                        // Runs when the response arrives, possibly after the holder was rebound;
                        // it only ever makes the voucher bar visible.
                        updateVoucherVisibility(subjectViewHolder, response);
                    },
                    error -> onRequestError(error),
                    activity

            );

            subjectViewHolder.voucherButton.setOnClickListener(this::openWenhuiPage);
        } else if (holder instanceof WebViewHolder) {

            WebViewHolder webHolder = (WebViewHolder) holder;

            if (subjectDetail == null) {
                return;
            }


            // A non-empty description is loaded into the WebView and remembered for later release;
            // an empty one clears the container so no web content shows.
            if (!TextUtils.isEmpty(subjectDetail.getDesc())) {
                configureWebView(webHolder.webView, subjectDetail.getDesc());
                webView = webHolder.webView;
                bindToggleListener(webHolder);
            } else {
                webHolder.webContainer.removeAllViews();
            }
        } else if (holder instanceof NoticeViewHolder) {
            NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;

            if (subjectDetail == null) {
                return;
            }


            if (!TextUtils.isEmpty(subjectDetail.getNotice())) {
                noticeViewHolder.titleText.setText(subjectDetail.getNotice());
            }
        } else if (holder instanceof LogoViewHolder) {
            // The logo layout has no bound views, so binding this row only casts the holder.
            LogoViewHolder logoViewHolder = (LogoViewHolder) holder;


        }
    }




    private void onPreSellToastClick(View view) {
        showPreSellDialog();
    }

    private void onVenueBarClick(View view) {
        // Passes venue name, address and coordinates as extras, with latitude under "lan" and
        // longitude under "lon".
        Intent intent = new Intent(activity, VenueNavigationActivity.class);
        intent.putExtra("venueName", subjectDetail.getVenue_name());
        intent.putExtra("address", subjectDetail.getAddress());
        intent.putExtra("lan", subjectDetail.getLatitude());
        intent.putExtra("lon", subjectDetail.getLongitude());

        activity.startActivity(intent);
    }
    private void onServiceClick(View view) {
        showServiceNotice();
    }
    private void updateVoucherVisibility(SubjectViewHolder holder, com.lidroid.xutils.http.ResponseInfo response) {
        // Shows the voucher bar only when the response parses, enabled equals 1, the stored city
        // id is in city_ids and the subject's cate id is in enabled_cates. Example: stored city
        // "12", city_ids [3, 12], cate id "5", enabled_cates [5] shows the bar; any failed check
        // leaves visibility unchanged.
        String json = (String) response.result;
        if (json != null) {

            WenHuiBean wenHuiBean = JsonUtil.fromJson(json, WenHuiBean.class);
            if (wenHuiBean != null) {

                WenHuiBean.WenhuiBean wenhui = wenHuiBean.getWenhui();
                if (wenhui != null) {

                    List<Integer> enabled_cates = wenhui.getEnabled_cates();
                    String cateId = subjectDetail.getCate_id();
                    String cityString = PrefsHelper.getString2(activity, "cityId");
                    // The stored city id must be numeric text, since Integer.parseInt throws on
                    // anything else, including null.
                    int cityId = Integer.parseInt(cityString);

                    if (wenhui != null) {
                        if (wenhui.getEnabled() == 1) {
                            List<Integer> cities = wenhui.getCity_ids();

                            for (int i = 0; i < cities.size(); i++) {
                                int citymode = cities.get(i);

                                if (citymode == cityId) {
                                    if (cateId != null) {
                                        // The subject's cate id is parsed the same way and
                                        // compared against each enabled category until the first
                                        // match.
                                        int cateIdInt = Integer.parseInt(cateId);

                                        for (int j = 0; j < enabled_cates.size(); j++) {
                                            int enabledCateId = enabled_cates.get(j);
                                            if (cateIdInt == enabledCateId) {
                                                holder.voucherBar.setVisibility(View.VISIBLE);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Opens the voucher page in URLPager, adding user code, token and p=2 as query parameters only
     * when both stored values are non-empty; otherwise the bare page address is used.
     */
    private void openWenhuiPage(View view) {
        String userId = PrefsHelper.getString2(activity, "user_code");
        String token = PrefsHelper.getToken(activity);

        String url;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            url = "https://m.showtickets.example/article/wenhui-new/?u=" + userId + "&t=" + token + "&p=2";
        } else {
            url = "https://m.showtickets.example/article/wenhui-new/";
        }
        Intent intent = new Intent(activity, URLPager.class);
        intent.putExtra("URL", url);
        activity.startActivity(intent);
    }
    private void showPreSellDialog() {
        if (preSellDialog == null) {
            preSellDialog = new PreSellDialog();
        }

        // Shown through the activity's platform fragment manager under the tag "preSell".
        preSellDialog.show(activity.getFragmentManager(), "preSell");
    }

    /**
     * The fragment keeps the list given when it was first built; a null session skips showing but
     * still creates the fragment.
     */
    private void showServiceNoticeFragment(FilterFlags usersession, List<ServiceNoticeBean.ListBean> list) {
        if (serviceFragment == null) {
            serviceFragment = new ServiceFragment(usersession, list);
        }
        if (usersession != null) {
            serviceFragment.show(activity.getFragmentManager(), "service");
        }
    }
    private void showServiceNotice() {
        // Sends timestamp, fixed version "3.1.2", stored user id and token to the notice endpoint.
        RequestParams paramsSign = new RequestParams("timestamp", SignUtil.currentTimestamp(), "version", "3.1.2");
        paramsSign.addParams("user_id", PrefsHelper.getString2(activity, "User_Id"), "version", "3.1.2", "token", PrefsHelper.getToken(activity));

        com.lidroid.xutils.http.RequestParams params = paramsSign.getParams();
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                params,
                ApiInfo.getInstance().getNoticeMessage(),

                response -> {
                    // Parses the response into ServiceNoticeBean and passes its list to the
                    // dialog; a failed request is only logged.
                    String json = (String) response.result;
                    ServiceNoticeBean bean;
                    bean = JsonUtil.fromJson(json, ServiceNoticeBean.class);
                    List<ServiceNoticeBean.ListBean> list = bean.getList();
                    showServiceNoticeFragment(userSession, list);


                },
                error -> logDebug("~~~~~~~~~~~~" + error));
    }

    /**
     * Ignores voucher request errors, so a failure leaves the voucher bar in its current state.
     */
    private static void onRequestError(String error) {
    }



    private static void logDebug(String message) {
        // The cast makes the message go to the Logger overload that takes a single Object.
        Logger.d((Object) message);
    }

    @Override
    public int getItemViewType(int position) {
        if (0 == position) {
            return TYPE_SUBJECT_INFO;
        }
        if (1 == position) {
            return TYPE_WEB;
        }
        if (2 == position) {
            return TYPE_NOTICE;
        }
        if (3 == position) {
            return TYPE_LOGO;
        }
        // Fallback for positions beyond 3, unreachable while getItemCount returns 4.
        return TYPE_SUBJECT_INFO;
    }

    /**
     * Host code should call this when the screen goes away; removing children before destroy tears
     * down the WebView, and clearing the field makes repeated calls do nothing.
     */
    public void releaseWebView() {
        if (null != webView) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            Log.d("MSG", "clear mwebview");
        }
    }

    /**
     * True for non-null, non-empty strings.
     */
    private boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Holds row 0's text fields, the three tappable bars and the pre-sell notice, looked up once
     * when the row is inflated.
     */
    class SubjectViewHolder extends RecyclerView.ViewHolder {
        private TextView subtitleText;
        private TextView positionText;
        private TextView timeText;

        private RelativeLayout venueBar;

        private RelativeLayout baoBar;
        private RelativeLayout voucherBar;
        private Button voucherButton;

        private TextView preSellToast;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            positionText = (TextView) itemView.findViewById(R.id.tv_title_position);
            timeText = (TextView) itemView.findViewById(R.id.tv_title_time);
            venueBar = (RelativeLayout) itemView.findViewById(R.id.rl_venue_bar);

            baoBar = (RelativeLayout) itemView.findViewById(R.id.rl_bao);
            voucherBar = (RelativeLayout) itemView.findViewById(R.id.rl_voucher);
            voucherButton = (Button) itemView.findViewById(R.id.voucher);
            preSellToast = (TextView) itemView.findViewById(R.id.tv_toast_pre_sell);
        }
    }

    /**
     * Holds the description WebView plus the toggle, arrow and the two layouts whose heights are
     * set when the description expands.
     */
    class WebViewHolder extends RecyclerView.ViewHolder {
        private WebViewMod webView;
        private LinearLayout toggleView;
        private LinearLayout webContent;
        private ImageView arrowImage;
        private FrameLayout rootLayout;
        private ProgressBar progressBar;
        private LinearLayout webContainer;
        public WebViewHolder(View itemView) {
            super(itemView);

            webView = (WebViewMod) itemView.findViewById(R.id.wb_detail);
            toggleView = (LinearLayout) itemView.findViewById(R.id.textView);
            webContent = (LinearLayout) itemView.findViewById(R.id.ll_web_content);
            rootLayout = (FrameLayout) itemView.findViewById(R.id.fl_root);
            arrowImage = (ImageView) itemView.findViewById(R.id.iv_trangle);
            webContainer = (LinearLayout) itemView.findViewById(R.id.ll_web_contentview);
        }
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Binds no views; logoText is never looked up.
     */
    class LogoViewHolder extends RecyclerView.ViewHolder {
        private TextView logoText;

        public LogoViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sets up the description WebView with JavaScript on, wide viewport, overview mode,
     * single-column layout and no caching, then loads the wrapped HTML.
     */
    private void configureWebView(WebViewMod webView, String description) {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Mixed content mode exists only from API 21, hence the version check before allowing it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Loads the HTML with an empty base URL, so relative links in the description have no base
        // to resolve against.
        webView.loadDataWithBaseURL("", buildHtml(description), "text/html", "utf-8", "");
        // The client only calls the superclass methods and adds no page start or finish behaviour.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

        });

    }

    /**
     * Injects a script that caps every img element's max width at 100 percent of its container.
     */
    private void scaleImages(WebView webView) {
        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];    img.style.maxWidth = '100%';}})()");
    }

    /**
     * Wraps the description in a page with a 30px grey body font and side padding, plus an onload
     * script that sets each image to full width and automatic height so pictures fit the column.
     */
    private String buildHtml(String data) {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<meta charset=\"UTF-8\">");
        sb.append("</head>");
        sb.append("<body style=\"font-size: 30px;" + "font-weight:normal;" + "color: #666666;" + "margin:30;" + "padding: 0px 30px 30px 30px;\">");
        sb.append("<script type='text/javascript'>");
        sb.append("window.onload = function(){");
        sb.append("var $img = document.getElementsByTagName('img');");
        sb.append("for(var p in  $img){");
        sb.append(" $img[p].style.width = '100%';");
        sb.append("$img[p].style.height ='auto'");
        sb.append("}");
        sb.append("}");
        sb.append("</script>");
        sb.append(data);
        sb.append("</body>");
        sb.append("</html>");
        // Logs the complete generated page, including the whole description.
        Log.d("MSG", "url" + sb.toString());
        return sb.toString();
    }

    /**
     * Every other click on the toggle expands the description: the first schedules the expansion
     * 200 ms later and sets suppressClick, the second only clears the flag.
     */
    private void bindToggleListener(WebViewHolder holder) {
        holder.toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SubjectRecycleViewAdapter.this.suppressClick) {
                    SubjectRecycleViewAdapter.this.suppressClick = false;
                } else {
                    // The delay gives the WebView time to lay out its content before its height is
                    // read.
                    holder.toggleView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rotateArrowUp(holder);
                            ViewGroup.LayoutParams layoutParams = holder.webContent.getLayoutParams();
                            // Content height times scale gives the pixel height; for example 800
                            // content units at scale 2.0 gives 1600, applied to both web content
                            // and root layouts.
                            SubjectRecycleViewAdapter.this.contentHeight = holder.webView.getContentHeight() * holder.webView.getScale();
                            layoutParams.height = (int) SubjectRecycleViewAdapter.this.contentHeight;
                            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
                            layoutParams1.height = (int) SubjectRecycleViewAdapter.this.contentHeight;
                            holder.webContent.setLayoutParams(layoutParams);
                            holder.rootLayout.setLayoutParams(layoutParams1);
                            // Rebinds the notice row so it is laid out again below the resized
                            // description.
                            notifyItemChanged(2);
                        }
                    }, 200);
                    SubjectRecycleViewAdapter.this.suppressClick = true;
                }
            }
        });
    }

    /**
     * Converts dp to pixels with rounding; for example 10 dp at density 2.75 gives 27.5 plus 0.5,
     * truncated to 28.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }


    /**
     * Animates the arrow from 0 to 180 degrees, used when the description expands.
     */
    private void rotateArrowUp(WebViewHolder holder) {
        ObjectAnimator rotationUpAnim = ObjectAnimator.ofFloat(holder.arrowImage, "rotation", 0f, 180f);
        rotationUpAnim.start();
    }

    /**
     * Animates the arrow back from 180 to 0 degrees.
     */
    private void rotateArrowDown(WebViewHolder holder) {
        ObjectAnimator rotationDownAnim = ObjectAnimator.ofFloat(holder.arrowImage, "rotation", 180f, 0f);
        rotationDownAnim.start();
    }


}
