/*
 * Lets the user find ticketed events either by typing a keyword or by choosing category, sort and
 * time filters, and shows the results twenty at a time in a pull-to-refresh list. Two request
 * paths, searchTickets for keywords and requestTickets for filters, both hand their JSON to
 * handleListResponse, which replaces or extends the shared items list that TicketListAdapter2
 * reads directly. The isKeywordSearch flag records which path ran last so pull-down and pull-up
 * repeat it, while startIndex, hasNoMore and emptyFlag carry paging state that the handlers
 * starting a new query reset. Categories are fetched once during onCreate; when they arrive the
 * popup adapters are built and the first request implied by the launching intent's extras is sent.
 * Tapping a result opens a detail or selling screen chosen by a stored page-name preference and
 * the item's session count.
 */
package com.zallavia.client.processactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.application.Myapplication;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.base.LocationHelper;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.model.CategoryModel;
import com.zallavia.client.model.SearchCateSub;
import com.zallavia.client.model.SerchInfoModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.SearchPopupWindow;
import com.zallavia.client.view.YpCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SerchTikcetPager extends BaseBackActvity {
    /**
     * Offset of the page being requested, moved in steps of 20 to match the count of 20 that both
     * requests send; handleListResponse puts it back to 0 when a page comes back empty.
     */
    private int startIndex = 0;
    private PullToRefreshListView resultListView;

    /**
     * Which request path pull-to-refresh repeats: searchTickets and any edit of the search field
     * set it true, requestTickets and loadCategories set it false, and loadCategories already
     * clears it during onCreate.
     */
    private boolean isKeywordSearch = true;
    private EditText searchEditText;
    private String keyword;
    private BottomListModel listModel;
    /**
     * Rows shown by TicketListAdapter2, which reads this field on every call; a first page
     * replaces it, later pages are appended to it, and clearing the search field sets it to null.
     */
    private ArrayList<BottomListModel.ItemInfo> items;
    private LoadingDialog loadingDialog;

    /**
     * Popup mode plus the chosen category, sort and time values; requestTickets builds its filter
     * parameters from it.
     */
    private SelectionState selection = new SelectionState();
    private TicketListAdapter2 listAdapter;
    private EmptyViewAdapter emptyAdapter = new EmptyViewAdapter();
    /**
     * Set once a page comes back empty; while it is set, pull-up keeps startIndex where it is
     * instead of adding 20.
     */
    private boolean hasNoMore = false;
    /**
     * Also set on an empty page; while it is set, handleListResponse leaves items and the adapter
     * untouched, so responses are not shown until a handler starting a new query clears it.
     */
    private boolean emptyFlag = false;
    private LinearLayout contentLayout;
    private TextView defaultTextView;
    /**
     * Category name from the launching intent; it preselects a left-column row and the button
     * label, and onSubCategoryItemClick sets it to an empty string once the user picks from the
     * popup.
     */
    private String category;
    private SearchPopupWindow popupList;

    private Drawable upArrow;
    private Drawable belowArrow;
    private TextView emptyTextView;
    private ArrayList<String> categoryNames;
    /**
     * List the shared popup's left column draws: categoryNames in category mode, sortItems in sort
     * mode.
     */
    private ArrayList<String> currentItems;
    private ArrayList<String> sortItems;
    private ArrayList<String> timeItems;
    private ListView categoryListView;
    private ListView subCategoryListView;
    /**
     * Ids sent as cate_id and sub_cate_id, recomputed from selection.categoryIndex on each
     * requestTickets call; "0" leaves that level unrestricted.
     */
    String categoryId = "0";
    String subCategoryId = "0";
    private String cityId;

    private ArrayList<View> emptyViews;
    private View emptyView;
    private Button categoryButton;
    private Button sortButton;
    private Button timeButton;
    private ArrayList<CategoryModel.CategoryPacket> categoryPackets;
    /**
     * Sub-category lists keyed by parent category id as the server returns them. These list
     * objects are the ones the right column displays, so the entry prependAllOption inserts stays
     * in the stored list.
     */
    private HashMap<String, ArrayList<SearchCateSub>> subCategoryMap = new HashMap<>();
    /**
     * Left-column row drawn with a white background in category mode; drawing that row also loads
     * its sub-categories into the right column.
     */
    private int selectedCategoryIndex = 0;
    private int spareIndex = 0;
    private ArrayList<String> tempList;
    private LinearLayout searchLayout;
    /**
     * Day picked in the calendar, as yyyy-MM-dd; sent as the date parameter only while
     * selection.timeIndex is 8.
     */
    private String selectedDate;
    private String requestId;
    private PopListAdapter popAdapter;
    private SubCategoryAdapter subAdapter;
    private FrameLayout popupContainer;
    /**
     * Sort position from the intent's sort extra; parseCategories parses it into
     * selection.sortIndex and uses it to index sortItems.
     */
    private String sortParam;
    /**
     * From the intent's from extra, default 0; a value of 1 labels on-sale and presale rows with
     * the selling action instead of the buying one.
     */
    private int fromType;
    private ArrayList<View> popupViews;
    /**
     * Right-column data shared with SubCategoryAdapter, which replaces this reference in its
     * constructor and in setSubCategories; onSubCategoryItemClick reads the clicked entry from
     * here.
     */
    private ArrayList<SearchCateSub> currentSubCategories = new ArrayList<>();
    private HashMap<String, LinearLayout> layoutMap = new HashMap<>();
    private ArrayList<String> pendingList;
    private SerchInfoModel searchInfo;
    public static final String ITEM_INFO_KEY = "item_info";
    public static final String ITEM_INFO_FACE_BITMAP_KEY = "item_info_face_Bitmap";
    private Myapplication app = null;
    private LocationHelper.LocationInfo locationInfo = null;
    private ApiInfo apiInfo = ApiInfo.getInstance();

    /**
     * Time choice carried by a hot word from the launching intent, converted to a duration value
     * in parseCategories.
     */
    private String hotWordOrder;

    /**
     * Order matters here: parseIntentExtras looks up searchEditText, which setupEditorAction and
     * setupKeywordWatcher then use, and the intent's keyword is written into the field before the
     * watcher is attached, so writing it starts no search. initFilterData starts the category
     * request whose handler uses the popup lists and the sort and time buttons that
     * initFilterButtons assigns further down.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serchticket);
        this.app = ((Myapplication) getApplication());
        this.locationInfo = this.app.getCallback();

        // The push SDK is started only when PrivacyPrefs records that the user accepted the
        // privacy terms.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }

        parseIntentExtras();
        //获取分类名称
        initFilterData();
        setupEditorAction(this.searchEditText, true);
        this.defaultTextView = (TextView) findViewById(R.id.serchticke_defulttext);
        this.searchLayout = (LinearLayout) findViewById(R.id.ll_serch);
        this.resultListView = (PullToRefreshListView) findViewById(R.id.serchticket_listview);
        this.contentLayout = (LinearLayout) findViewById(R.id.serchticket_framelayout);
        this.emptyTextView = (TextView) findViewById(R.id.serchticket_noTickets);
        setupPullToRefresh(this.resultListView);
        CommonHelper.bindFinishOnClick(this, (ImageButton) findViewById(R.id.serchticket_back_btn));
        this.defaultTextView.setText("");

        // A stored SellTicketPager page name is rewritten to SerchPager. onItemClicked sends only
        // BuyTicketPager and PersonalPager to the subject detail screen, so either of these two
        // names leads to the selling path.
        String viewPagerName = PrefsHelper.getString2(this, "ViewPagerName");
        if (viewPagerName != null && viewPagerName.equals("SellTicketPager")) {
            PrefsHelper.putString2(this, "ViewPagerName", "SerchPager");
            Log.i("MSG", "setSerchTicket");
        }

        setupKeywordWatcher();
        initFilterButtons();
        setupItemClick();
        initEmptyView();
    }

    /**
     * Pull-down reloads page 0 of whichever query ran last, and pull-up asks for the next 20 of
     * it. In keyword mode with an empty keyword, neither direction sends a request.
     */
    private void setupPullToRefresh(final PullToRefreshListView listView) {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label shows the local time of this refresh, formatted from the seconds
                // timestamp SignUtil supplies.
                String currentTime = SerchTikcetPager.this.formatTimestamp(SignUtil.currentTimestamp());
                listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + currentTime);
                SerchTikcetPager.this.startIndex = 0;
                Log.i("MSG", "isEditSerch" + SerchTikcetPager.this.isKeywordSearch);
                if (SerchTikcetPager.this.isKeywordSearch) {
                    Log.i("MSG", "2");
                    if (!TextUtils.isEmpty(SerchTikcetPager.this.keyword)) {
                        SerchTikcetPager.this.startIndex = 0;
                        SerchTikcetPager.this.searchTickets(SerchTikcetPager.this.keyword, "0");
                    }
                } else {
                    SerchTikcetPager.this.requestTickets(0);
                }
                // Clears the end-of-list state an earlier empty page left, so paging can start
                // again from the top.
                SerchTikcetPager.this.hasNoMore = false;
                SerchTikcetPager.this.emptyFlag = false;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after pages at 0 and 20 have loaded, a pull-up sends start 40. While
                // hasNoMore is set the offset is not advanced, and after an empty page
                // handleListResponse has already put it back to 0.
                if (!SerchTikcetPager.this.hasNoMore) {
                    SerchTikcetPager.this.startIndex += 20;
                }
                if (SerchTikcetPager.this.isKeywordSearch) {
                    Log.i("MSG", "3");
                    if (!SerchTikcetPager.this.keyword.isEmpty()) {
                        SerchTikcetPager.this.searchTickets(SerchTikcetPager.this.keyword, SerchTikcetPager.this.startIndex + "");
                        return;
                    }
                    return;
                }
                SerchTikcetPager.this.requestTickets(SerchTikcetPager.this.startIndex);
            }
        });
    }

    /**
     * Converts a seconds-since-epoch string to yyyy-MM-dd-HH:mm in the device's time zone by
     * multiplying by 1000 for milliseconds; "60", for instance, is one minute past the epoch. A
     * non-numeric string throws NumberFormatException from Long.parseLong.
     */
    private String formatTimestamp(String timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(timestamp) * 1000));
    }

    /**
     * 加载分类并初始化时间和排序选项;
     */
    private void initFilterData() {
        // Starts the category request, whose response handler parseCategories builds the popups;
        // the label lists below are filled in right away and do not depend on it.
        loadCategories();

        this.timeItems = new ArrayList<>();
        this.sortItems = new ArrayList<>();

        // Seven time labels: all time, today, tomorrow, last 3 days, this weekend, next weekend,
        // last 30 days. Their positions are not sent as they are; parseCategories and
        // onPopupItemClick convert them to the duration value.
        this.timeItems.add("全部时间");
        this.timeItems.add("今天");
        this.timeItems.add("明天");
        this.timeItems.add("最近3天");
        this.timeItems.add("本周末");
        this.timeItems.add("下周末");
        this.timeItems.add("最近30天");
        // Four sort labels: default, nearest, most popular, soonest. A position here is sent
        // unchanged as order_by, so reordering them changes what the server is asked for.
        this.sortItems.add("默认排序");
        this.sortItems.add("距离最近");
        this.sortItems.add("人气最高");
        this.sortItems.add("时间最近");
    }


    /**
     * Wires the three filter buttons. Category and sort share one SearchPopupWindow whose left
     * list draws currentItems and whose right list draws sub-categories, while the time button
     * builds its own PopupWindow on each click. An open popup dims the content area and list, and
     * a dismiss restores them and clears the popup modes.
     */
    public void initFilterButtons() {
        this.pendingList = new ArrayList<>();
        // setCompoundDrawables draws a drawable only within its bounds, so both arrows get fixed
        // 10 by 4 dp bounds first; the up arrow marks an open popup, the down arrow a closed one.
        this.upArrow = getResources().getDrawable(R.drawable.upperxxx);
        this.upArrow.setBounds(0, 0, CommonHelper.dpToPx(this, 10.0f), CommonHelper.dpToPx(this, 4.0f));
        this.belowArrow = getResources().getDrawable(R.drawable.belowxxx);
        this.belowArrow.setBounds(0, 0, CommonHelper.dpToPx(this, 10.0f), CommonHelper.dpToPx(this, 4.0f));
        this.categoryButton = (Button) findViewById(R.id.serch_native_price_btn);
        // A category name from the intent becomes the button label before the categories arrive.
        if (this.category != null) {
            this.categoryButton.setText(this.category);
        }
        this.sortButton = (Button) findViewById(R.id.number_btn);
        this.timeButton = (Button) findViewById(R.id.price_btn);
        this.categoryButton.setCompoundDrawables(null, null, this.belowArrow, null);
        this.sortButton.setCompoundDrawables(null, null, this.belowArrow, null);
        this.timeButton.setCompoundDrawables(null, null, this.belowArrow, null);
        this.popupList = new SearchPopupWindow(this, R.layout.search_pop_list);
        this.categoryListView = this.popupList.getListView();
        this.popupContainer = this.popupList.getSearchLayout();
        this.subCategoryListView = this.popupList.getRightListView();

        this.categoryButton.setOnClickListener(this::onCategoryClick);
        this.sortButton.setOnClickListener(this::hideLoadProgress);
        // This anonymous listener keeps the time popup's views in its own fields; they are
        // replaced on every click, because a new layout and window are created each time.
        this.timeButton.setOnClickListener(new View.OnClickListener() {
            private View timePopView;
            private YpCalendar calendarView;
            private RadioButton lastMonthBtn;
            private RadioButton nextWeekendBtn;
            private RadioButton allTimeButton;
            private RadioButton compareTimeButton;
            private PopupWindow timePopupWindow;
            private RadioGroup radioGroup;

            @Override
            public void onClick(View anchorView) {


                // A fresh layout on each click, so bindViews rebuilds the radio state from the
                // time button's current text.
                timePopView = View.inflate(SerchTikcetPager.this, R.layout.time_pop, null);

                timePopupWindow = new PopupWindow(timePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                timePopupWindow.setAnimationStyle(R.style.PopupWindowAnimation_sort);
                timePopupWindow.setFocusable(true);

                bindViews();

                if (timePopupWindow != null) {
                    if (timePopupWindow.isShowing()) {
                        SerchTikcetPager.this.timeButton.setCompoundDrawables(null, null, SerchTikcetPager.this.belowArrow, null);
                        Log.i("MSG", "below");
                        timePopupWindow.dismiss();
                    } else {
                        // Dims the content and fades the result list while the popup is open;
                        // resetFilters undoes both on dismiss.
                        SerchTikcetPager.this.contentLayout.setBackgroundColor(Color.parseColor("#88222222"));
                        SerchTikcetPager.this.resultListView.setAlpha(0.5f);
                        timePopupWindow.showAsDropDown(anchorView);
                    }
                }
                // Closing the popup, including after a choice, goes through resetFilters.
                timePopupWindow.setOnDismissListener(() -> resetFilters());
            }

            /**
             * 重置排序和弹框的状态
             */
            private void resetFilters() {
                SerchTikcetPager.this.categoryButton.setCompoundDrawables(null, null, SerchTikcetPager.this.belowArrow, null);
                SerchTikcetPager.this.sortButton.setCompoundDrawables(null, null, SerchTikcetPager.this.belowArrow, null);
                SerchTikcetPager.this.timeButton.setCompoundDrawables(null, null, SerchTikcetPager.this.belowArrow, null);
                SerchTikcetPager.this.contentLayout.setBackgroundColor(Color.WHITE);
                SerchTikcetPager.this.resultListView.setAlpha(1.0f);
                // Only the mode flags are cleared; the chosen category, sort and time values stay
                // in selection and are reused by the next request.
                SerchTikcetPager.this.selection.reset();
                Log.i("MSG", "below");
            }

            private void bindViews() {
                // Looks up the four preset radio buttons, their group and the calendar in the
                // newly inflated layout; onTimeChecked copies the radios' labels onto the time
                // button.
                calendarView = timePopView.findViewById(R.id.calendar);
                lastMonthBtn = timePopView.findViewById(R.id.tv_last_30_days);
                nextWeekendBtn = timePopView.findViewById(R.id.tv_this_weekend);
                compareTimeButton = timePopView.findViewById(R.id.tv_current_time);
                allTimeButton = timePopView.findViewById(R.id.tv_all_time);

                radioGroup = timePopView.findViewById(R.id.rg_time);

                //根据时间按钮的文字选中对应的选项
                checkMatchingRadio(SerchTikcetPager.this.timeButton.getText().toString());
                // The listener is attached after the initial check, so restoring the current
                // choice is not treated as a new selection and sends no request.
                radioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                    onTimeChecked(radioGroup, checkedId);
                });

                // A calendar day replaces the preset ranges with a single date.
                calendarView.setCalendarItemListener((date) -> {
                    onCalendarDateSelected(date);
                });

            }

            // Maps the checked radio to the duration value sent to the server: all time 0, the
            // current-time radio 3, last 30 days 7, this weekend 5, and the button takes the
            // radio's label. Any choice then resets paging, requests page 0 in filter mode and
            // closes the popup, which runs resetFilters. An id outside the switch keeps timeIndex
            // but still reloads.
            private void onTimeChecked(RadioGroup group, int checkId) {
                switch (checkId) {
                    case R.id.tv_all_time:
                        SerchTikcetPager.this.selection.timeIndex = 0;
                        SerchTikcetPager.this.timeButton.setText(allTimeButton.getText().toString());
                        break;
                    case R.id.tv_current_time:
                        SerchTikcetPager.this.selection.timeIndex = 3;
                        SerchTikcetPager.this.timeButton.setText(compareTimeButton.getText().toString());
                        break;
                    case R.id.tv_last_30_days:
                        SerchTikcetPager.this.selection.timeIndex = 7;
                        SerchTikcetPager.this.timeButton.setText(lastMonthBtn.getText().toString());
                        break;
                    case R.id.tv_this_weekend:
                        SerchTikcetPager.this.selection.timeIndex = 5;
                        SerchTikcetPager.this.timeButton.setText(nextWeekendBtn.getText().toString());
                        break;
                }
                SerchTikcetPager.this.hasNoMore = false;
                SerchTikcetPager.this.emptyFlag = false;
                SerchTikcetPager.this.startIndex = 0;
                SerchTikcetPager.this.isKeywordSearch = false;
                SerchTikcetPager.this.requestTickets(0);
                timePopupWindow.dismiss();
            }

            // Duration 8 tells requestTickets to add the picked day, formatted yyyy-MM-dd in the
            // default locale, as the date parameter; the button shows that same text. Paging is
            // reset and page 0 requested in filter mode, as for the preset radios.
            private void onCalendarDateSelected(Date date) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SerchTikcetPager.this.selectedDate = sdf.format(date);

                SerchTikcetPager.this.selection.timeIndex = 8;
                SerchTikcetPager.this.timeButton.setText(SerchTikcetPager.this.selectedDate);
                timePopupWindow.dismiss();

                SerchTikcetPager.this.hasNoMore = false;
                SerchTikcetPager.this.emptyFlag = false;
                SerchTikcetPager.this.startIndex = 0;
                SerchTikcetPager.this.isKeywordSearch = false;
                SerchTikcetPager.this.requestTickets(0);
                timePopupWindow.dismiss();
            }

            // Checks the radio whose label equals the time button's text; any other text, such as
            // a calendar date, leaves no radio checked.
            private void checkMatchingRadio(String timeText) {
                switch (timeText) {
                    case "全部时间":
                        allTimeButton.setChecked(true);
                        return;
                    case "最近三天":
                        compareTimeButton.setChecked(true);
                        return;
                    case "本周末":
                        nextWeekendBtn.setChecked(true);
                        return;
                    case "最近30天":
                        lastMonthBtn.setChecked(true);
                        return;
                    default:
                        return;
                }
            }
        });
        // Closing the shared popup, after a button toggle or a choice, restores arrows and dimming
        // and clears the modes.
        this.popupList.setOnDismissListener(() -> resetFilterUi());
    }

    /**
     * Toggles the shared popup in category mode. Before opening, when a sub-category is already
     * chosen, it searches every parent's list in subCategoryMap for that id to reselect the parent
     * row and its right-column row, then shows category names on the left and the sub-category
     * list on the right.
     */
    private void onCategoryClick(View v) {
        if (this.popupList != null) {
            if (this.popupList.isShowing()) {
                this.categoryButton.setCompoundDrawables(null, null, this.belowArrow, null);
                this.popupList.dismiss();
                return;
            }
            if (this.category != "" && this.subCategoryId != "0") {
                // Category row positions double as category ids in this screen, so the parent key
                // of the matching list is parsed as the left-column row to select.
                Iterator<Map.Entry<String, ArrayList<SearchCateSub>>> iterator = this.subCategoryMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ArrayList<SearchCateSub>> next = iterator.next();
                    ArrayList<SearchCateSub> value = next.getValue();
                    int i = 0;
                    while (true) {
                        if (i >= value.size()) {
                            break;
                        }
                        if (value.get(i).id.equals(this.subCategoryId)) {
                            this.selectedCategoryIndex = Integer.valueOf(next.getKey()).intValue();
                            this.selection.categoryIndex = this.selectedCategoryIndex;
                            this.subAdapter.setSelectedIndex(i + 1);
                            break;
                        }
                        i++;
                    }
                }
            }
            // Switching the left column to category names and redrawing it also reloads the right
            // column, because PopListAdapter.getView pushes the selected row's sub-categories to
            // subAdapter.
            this.selection.categoryMode = true;
            this.categoryButton.setCompoundDrawables(null, null, this.upArrow, null);
            this.currentItems = this.categoryNames;
            if (this.popAdapter != null) {
                this.popAdapter.notifyDataSetChanged();
            }
            this.categoryListView.setBackground(getDrawable(R.color.app_custom_popup_bottom_item_bg));

            this.popupList.showAsDropDown(v);
            this.contentLayout.setBackgroundColor(Color.parseColor("#88222222"));
            this.resultListView.setAlpha(0.5f);
            // Sizes the left list and the popup container to fit all rows; see adjustListHeight.
            adjustListHeight(this.categoryListView);
            this.subCategoryListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens or closes the shared popup in sort mode: the left column shows the four sort labels
     * with the current one checked, and the right column is made invisible rather than gone, so it
     * still takes its space.
     */
    private void hideLoadProgress(View v) {
        if (this.popupList != null) {
            if (this.popupList.isShowing()) {
                this.sortButton.setCompoundDrawables(null, null, this.belowArrow, null);
                Log.i("MSG", "below");
                this.popupList.dismiss();
                return;
            }
            this.selection.sortMode = true;
            this.sortButton.setCompoundDrawables(null, null, this.upArrow, null);
            this.currentItems = this.sortItems;
            if (this.popAdapter != null) {
                this.popAdapter.notifyDataSetChanged();
            }
            this.contentLayout.setBackgroundColor(Color.parseColor("#88222222"));
            adjustListHeight(this.categoryListView);
            this.resultListView.setAlpha(0.5f);
            this.categoryListView.setBackground(getDrawable(R.color.white));
            this.popupList.showAsDropDown(v);
            this.subCategoryListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 重置排序和弹框的状态
     */
    private void resetFilterUi() {
        this.categoryButton.setCompoundDrawables(null, null, this.belowArrow, null);
        this.sortButton.setCompoundDrawables(null, null, this.belowArrow, null);
        this.timeButton.setCompoundDrawables(null, null, this.belowArrow, null);
        this.contentLayout.setBackgroundColor(Color.WHITE);
        this.resultListView.setAlpha(1.0f);
        // Once the modes are cleared, a left-column click in onPopupItemClick matches no branch
        // and does nothing.
        selection.reset();
        Log.i("MSG", "below");
    }

    /**
     * 绑定搜索结果点击事件;
     */
    public void setupItemClick() {
        this.resultListView.setOnItemClickListener(this::onResultItemClick);

    }

    /**
     * The pull-to-refresh list counts its refresh header as row 0, so one is subtracted to get the
     * index into items.
     */
    private void onResultItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(position - 1);
    }

    /**
     * 获取传递过来的字段;
     */
    public void parseIntentExtras() {
        // Reads the launch extras; each one is optional and stays null when absent, except from,
        // which defaults to 0.
        Intent intent = getIntent();
        this.keyword = intent.getStringExtra("keyword");
        this.category = intent.getStringExtra("category");
        this.sortParam = intent.getStringExtra("sort");

        this.requestId = intent.getStringExtra("id");
        this.hotWordOrder = intent.getStringExtra("hotWordOrder");
        this.cityId = intent.getStringExtra("city_id");
        this.fromType = intent.getIntExtra("from", 0);
        Log.i("MSG", "category" + this.sortParam);
        this.searchEditText = (EditText) findViewById(R.id.serchticke_serchText);
        // The keyword is shown only when no category came with it, the same condition under which
        // parseCategories searches that keyword; the cursor is placed after the last character.
        if (this.keyword != null && this.category == null) {
            this.searchEditText.setText(this.keyword);
            this.searchEditText.setSelection(this.keyword.length());
        }
    }

    /**
     * 根据状态绑定不同的标签;
     */
    private void bindStatusTag(int status, TicketViewHolder viewHolder) {
        // Rows are recycled, so both labels are first hidden and blanked; each visibility check
        // below therefore finds GONE and applies the state for this row's status.
        viewHolder.proTag.setVisibility(View.GONE);
        viewHolder.statusText.setVisibility(View.GONE);
        viewHolder.proTag.setTextColor(Color.parseColor("#FF6633"));
        viewHolder.proTag.setText(" ");
        viewHolder.statusText.setText(" ");
        viewHolder.proTag.setBackground(null);
        viewHolder.statusText.setBackground(null);

        // Status 0 is on sale and 1 is presale, each with a buy action or, when fromType is 1, a
        // sell action; status 2 is reservation with a reservation action; any other value keeps
        // both labels hidden.
        if (status == 0) {
            if (viewHolder.proTag.getVisibility() == View.GONE) {
                viewHolder.proTag.setVisibility(View.VISIBLE);
                viewHolder.proTag.setTextColor(Color.parseColor("#FF6633"));
                viewHolder.proTag.setText("售票中");
                viewHolder.proTag.setBackground(getResources().getDrawable(R.drawable.text_sale_border));
            }
            if (viewHolder.statusText.getVisibility() == View.GONE) {
                viewHolder.statusText.setVisibility(View.VISIBLE);
                if (this.fromType == 1) {
                    viewHolder.statusText.setText("我要卖票");
                } else {
                    viewHolder.statusText.setText("购票");
                }
                viewHolder.statusText.setBackground(getResources().getDrawable(R.drawable.shape_is_seat_bg_sale));
            }
        } else if (status == 1) {
            if (viewHolder.proTag.getVisibility() == View.GONE) {
                viewHolder.proTag.setTextColor(Color.parseColor("#FF983A"));
                viewHolder.proTag.setVisibility(View.VISIBLE);
                viewHolder.proTag.setText("预售");
                viewHolder.proTag.setBackground(getResources().getDrawable(R.drawable.text_prorder_border));
            }
            if (viewHolder.statusText.getVisibility() == View.GONE) {
                viewHolder.statusText.setVisibility(View.VISIBLE);
                if (this.fromType == 1) {
                    viewHolder.statusText.setText("我要卖票");
                } else {
                    viewHolder.statusText.setText("购票");
                }
                viewHolder.statusText.setBackground(getResources().getDrawable(R.drawable.shape_is_seat_bg_sale));
            }

        } else if (status == 2) {
            if (viewHolder.proTag.getVisibility() == View.GONE) {
                viewHolder.proTag.setVisibility(View.VISIBLE);
                viewHolder.proTag.setTextColor(Color.parseColor("#B465DA"));
                viewHolder.proTag.setText("预约");
                viewHolder.proTag.setBackground(getResources().getDrawable(R.drawable.text_prorder_reserver));
                viewHolder.statusText.setVisibility(View.VISIBLE);
                viewHolder.statusText.setText("预约");
                viewHolder.statusText.setBackground(getResources().getDrawable(R.drawable.shape_is_seat_bg_reserver));
            }


        } else {
            if (viewHolder.proTag.getVisibility() == View.VISIBLE) {
                viewHolder.proTag.setVisibility(View.GONE);
            }
            if (viewHolder.statusText.getVisibility() == View.VISIBLE) {
                viewHolder.statusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Glide.with(this) ties the load to this activity's lifecycle; the placeholder shows until the
     * image arrives, and the image then cross-fades in.
     */
    private void loadCoverImage(String coverUrl, ImageView faceView) {
        Log.d("MSG", "url" + coverUrl);
        Glide.with(this).load(coverUrl).apply(new RequestOptions().placeholder(R.drawable.vertical_buyer_default_img)).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(faceView);
    }

    /**
     * Returns the Chinese weekday name for a yyyy-MM-dd string. Field 7 is Calendar.DAY_OF_WEEK,
     * which counts 1 for Sunday up to 7 for Saturday; a Monday, for instance, gives 2 and so 周一.
     * If parsing fails, the calendar keeps the current time, so today's weekday is returned.
     */
    private String getWeekday(String vTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(formatter.parse(vTime));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e2) {
            e2.printStackTrace();
        }
        String weekday = null;
        if (cal.get(7) == 1) {
            weekday = "周日";
        }
        if (cal.get(7) == 2) {
            weekday = "周一";
        }
        if (cal.get(7) == 3) {
            weekday = "周二";
        }
        if (cal.get(7) == 4) {
            weekday = "周三";
        }
        if (cal.get(7) == 5) {
            weekday = "周四";
        }
        if (cal.get(7) == 6) {
            weekday = "周五";
        }
        if (cal.get(7) == 7) {
            return "周六";
        }
        return weekday;
    }

    /**
     * Shows the seat tag when either flag is "1" and hides it when both hold something else; when
     * either flag is null or empty, the tag keeps the visibility the recycled row already had.
     */
    private void updateSeatTag(String seatEnabled, String standEnabled, TicketViewHolder viewHolder) {
        if (!TextUtils.isEmpty(seatEnabled) && !TextUtils.isEmpty(standEnabled)) {
            if (seatEnabled.equals("1") || standEnabled.equals("1")) {
                viewHolder.seatTag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.seatTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same conversion as formatTimestamp, seconds to yyyy-MM-dd-HH:mm, but with the formatter's
     * default locale taken implicitly.
     */
    private String formatTimestampMinute(String timestamp) {

        return new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new Date(Long.parseLong(timestamp) * 1000));
    }

    /**
     * Turns the search field into a live search: any edit switches to keyword mode before the
     * change, and every non-empty text then requests page 0 for the whole text. Clearing the field
     * drops the results and puts the result adapter back in place of the empty-state adapter.
     */
    public void setupKeywordWatcher() {
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SerchTikcetPager.this.keyword = s.toString();
                if (s.toString() != null) {
                    Log.i("MSG", "4");
                    if (SerchTikcetPager.this.isKeywordSearch) {
                        SerchTikcetPager.this.hasNoMore = false;
                        SerchTikcetPager.this.emptyFlag = false;
                        if (!s.toString().isEmpty()) {
                            SerchTikcetPager.this.startIndex = 0;
                            SerchTikcetPager.this.searchTickets(s.toString(), "0");
                        } else if (SerchTikcetPager.this.listAdapter != null) {
                            SerchTikcetPager.this.items = null;
                            SerchTikcetPager.this.listAdapter.notifyDataSetChanged();
                            SerchTikcetPager.this.resultListView.setAdapter(SerchTikcetPager.this.listAdapter);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change, including the setText calls made by the filter
                // handlers, which switch back to filter mode themselves afterwards.
                if (!SerchTikcetPager.this.isKeywordSearch) {
                    SerchTikcetPager.this.isKeywordSearch = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Requests one page of 20 matches for keyword2 from offset start. The user id falls back to
     * "0" when not logged in, the visibility flag is "1" only for vip_level exactly 1, and city
     * and coordinates come from stored preferences. onSearchSuccess hands the field startIndex,
     * not start, to handleListResponse.
     */
    private void searchTickets(String keyword2, String start) {
        this.isKeywordSearch = true;
        String userId = PrefsHelper.getString2(this, "User_Id");
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        String userId2 = userId;
        Log.i("MSG", "start" + start + "keyword" + keyword2);
        String vipStatus = PrefsHelper.getInt2(this, "vip_level") == 1 ? "1" : "0";
        RequestParams requestParams = new RequestParams(new String[]{"keywords", keyword2, "timestamp", SignUtil.currentTimestamp()});
        requestParams.addParams(new String[]{"user_id", userId2, "keywords", keyword2, "start", start, "count", "20", "city_id", PrefsHelper.getString2(this, "cityId"), "lat", PrefsHelper.getString2(this, "latitude"), "lng", PrefsHelper.getString2(this, "longitude"), "open_visiable_model", vipStatus + ""});
        com.lidroid.xutils.http.RequestParams params = requestParams.getParams();
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params, this.apiInfo.getGETSERCHFROMSERVER(), response -> onSearchSuccess(response), error -> onSearchError(error));
    }

    /**
     * Success and error both end the pull-to-refresh animation; only success updates the list.
     */
    private void onSearchSuccess(com.lidroid.xutils.http.ResponseInfo response) {
        String responseText = (String) response.result;
        Log.i("MSG", "senderToServerGetResponse...." + responseText);
        handleListResponse(responseText, this.startIndex);
        Log.i("MSG", "startNum" + this.startIndex);
        this.resultListView.onRefreshComplete();
    }

    private void onSearchError(String error) {
        this.resultListView.onRefreshComplete();
    }

    /**
     * Turns a page response into list state. An empty or missing list shows a no-more toast on a
     * later page, or on the first page swaps in the empty-state adapter with a no-match toast in
     * keyword mode, then resets startIndex to 0 and sets hasNoMore and emptyFlag. Otherwise a
     * first page replaces items and a later page is appended. Example: start 0 returns 20 rows, so
     * items has 20; start 20 returns 7, giving 27; start 40 returns none, items stays at 27 and
     * both flags are set.
     */
    protected void handleListResponse(String responseText, int startIndex2) {
        this.listModel = new Gson().fromJson(responseText, BottomListModel.class);
        ArrayList<BottomListModel.ItemInfo> refreshList = this.listModel.list;
        if (refreshList == null || refreshList.size() <= 0) {
            if (this.startIndex != 0) {
                DialogUtils.showShortToast(this, "无更多内容");
            }
            if (this.startIndex == 0) {
                this.resultListView.setAdapter(this.emptyAdapter);
                if (this.isKeywordSearch)
                    DialogUtils.showShortToast(this, "没有搜索到您指定的关键词");
            }
            this.startIndex = 0;
            this.hasNoMore = true;
            Log.i("MSG", "isNono" + this.emptyFlag);
            if (!this.emptyFlag) {
                this.emptyFlag = true;
            }
            Log.i("MSG", "至0");
        }
        // Once emptyFlag is set, each later response is skipped here until a handler starting a
        // new query clears it.
        if (!this.emptyFlag) {
            if (startIndex2 == 0) {
                this.items = refreshList;
                Log.i("MSG", "清空");
            } else {
                if (refreshList != null) {
                    this.items.addAll(refreshList);
                }
                Log.i("MSG", "添加");
            }
            if (this.items != null) {
                // The adapter is created once, on the first non-null result. A first page sets it
                // back on the list, where a search or filter with no match left emptyAdapter;
                // later pages only notify, because the adapter reads items directly.
                if (this.listAdapter == null) {
                    this.listAdapter = new TicketListAdapter2();
                    this.resultListView.setAdapter(this.listAdapter);
                    return;
                }
                if (startIndex2 == 0) {
                    this.resultListView.setAdapter(this.listAdapter);
                }
                this.listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the screen for a row at a list position that still counts the header row, hence the
     * minus one. A single-session item (session_count "1") opens BuyTicketSingleDetail when the
     * stored page name is BuyTicketPager or PersonalPager and SellTicketOnCommit otherwise, with
     * title and start time added; other items open BuyTicketGetDetailCount. The item goes along as
     * a serializable extra under "Date".
     */
    private void openItemAt(int position) {
        int adjustPosition = position - 1;
        if (adjustPosition >= this.items.size()) {
            return;
        }
        BottomListModel.ItemInfo itemInfo = this.items.get(adjustPosition);
        Intent intent;
        if (itemInfo.session_count.equals("1")) {
            String viewpagerName = PrefsHelper.getString2(this, "ViewPagerName");
            if (viewpagerName.equals("BuyTicketPager")) {
                intent = new Intent(this, BuyTicketSingleDetail.class);
                Log.i("MSG", "jump to BuyTicketPager");
            } else if (viewpagerName.equals("PersonalPager")) {
                intent = new Intent(this, BuyTicketSingleDetail.class);
                Log.i("MSG", "jump to PERSONCNTER");
            } else {
                intent = new Intent(this, SellTicketOnCommit.class);
                Log.i("MSG", "jump to SellTicketPager");
            }
            Bundle bundle = new Bundle();
            if (itemInfo != null) {
                bundle.putSerializable("Date", itemInfo);
                intent.putExtras(bundle);
                intent.putExtra("mytitle", itemInfo.name);
                intent.putExtra("createdat", itemInfo.getStart_time());
            }
        } else {
            intent = new Intent(this, BuyTicketGetDetailCount.class);
            Bundle bundle2 = new Bundle();
            if (itemInfo != null) {
                bundle2.putSerializable("Date", itemInfo);
                intent.putExtras(bundle2);
            }
        }
        startActivity(intent);
    }

    /**
     * Takes a position already shifted past the header. With the stored page name BuyTicketPager
     * or PersonalPager, any item opens SubjectDetailActivity whatever its session count; otherwise
     * single-session items go to SellTicketOnCommit and the rest to BuyTicketGetDetailCount, both
     * marked with pageName "sell". A position past the end of items is ignored.
     */
    private void onItemClicked(int position) {
        if (position >= this.items.size()) {
            return;
        }
        BottomListModel.ItemInfo itemInfo = this.items.get(position);
        String currentString = PrefsHelper.getString2(this, "ViewPagerName");
        if (itemInfo.session_count.equals("1")) {
            if (currentString.equals("BuyTicketPager")) {
                openSubjectDetail(itemInfo);
                Log.i("MSG", "jump to BuyTicketPager");
            } else if (currentString.equals("PersonalPager")) {
                openSubjectDetail(itemInfo);
                Log.i("MSG", "jump to PERSONCNTER");
            } else {
                Intent intent = new Intent(this, SellTicketOnCommit.class);
                Bundle bundle = new Bundle();
                if (itemInfo != null) {
                    bundle.putSerializable("Date", itemInfo);
                    intent.putExtras(bundle);
                    intent.putExtra("mytitle", itemInfo.name);
                    intent.putExtra("createdat", itemInfo.getStart_time());
                }
                intent.putExtra("pageName", "sell");
                startActivity(intent);
            }
        } else if (currentString.equals("BuyTicketPager")) {
            openSubjectDetail(itemInfo);
        } else if (currentString.equals("PersonalPager")) {
            openSubjectDetail(itemInfo);
        } else {
            Intent intent2 = new Intent(this, BuyTicketGetDetailCount.class);
            Bundle bundle2 = new Bundle();
            if (itemInfo != null) {
                bundle2.putSerializable("Date", itemInfo);
                intent2.putExtras(bundle2);
            }
            intent2.putExtra("pageName", "sell");
            startActivity(intent2);
        }
    }

    private void openSubjectDetail(BottomListModel.ItemInfo itemInfo) {
        Intent intent = new Intent(this, SubjectDetailActivity.class);
        Bundle bundle = new Bundle();
        if (itemInfo != null) {
            bundle.putSerializable("Date", itemInfo);
            intent.putExtras(bundle);
            intent.putExtra("mytitle", itemInfo.name);
            intent.putExtra("createdat", itemInfo.getStart_time());
        }
        startActivity(buildSubjectIntent(itemInfo));
    }

    /**
     * SubjectDetailActivity receives the item under "item_info", the same text as ITEM_INFO_KEY.
     */
    private Intent buildSubjectIntent(BottomListModel.ItemInfo itemInfo) {
        Intent intent = new Intent(this, SubjectDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item_info", itemInfo);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * With intercept true, as onCreate passes, the listener reports Enter key events as handled;
     * any other action returns false and gets the default handling.
     */
    protected void setupEditorAction(EditText editText, boolean intercept) {

        editText.setOnEditorActionListener((v, actionId, keyEvent) -> {
            return SerchTikcetPager.this.onEditorAction(intercept, v, actionId, keyEvent);
        });
    }

    /**
     * On Enter, HIDE_NOT_ALWAYS hides the keyboard only if it was not shown forcibly. A
     * search fires only when not already in keyword mode, because typing has already searched.
     * With intercept, Enter is consumed.
     */
    private boolean onEditorAction(boolean intercept, TextView v, int actionId, KeyEvent keyEvent) {
        // keyEvent is null when the keyboard's action button fires the listener, so only an Enter
        // key event reaches this branch.
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (this.keyword != null && !this.keyword.isEmpty()) {
                this.startIndex = 0;
            }
            this.hasNoMore = false;
            this.emptyFlag = false;
            Log.i("MSG", "4");
            if (!this.isKeywordSearch) {
                searchTickets(this.keyword, "0");
            }
        }
        if (intercept) {
            return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        }
        return intercept;
    }

    /**
     * Fetches the category list with the user id ("0" when not logged in) and the stored token;
     * success goes to parseCategories and failure to onCategoryError. It also puts the screen into
     * filter mode before any results exist.
     */
    private void loadCategories() {
        this.isKeywordSearch = false;
        String userId = PrefsHelper.getString2(this, "User_Id");
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        RequestParams requestParams = new RequestParams(new String[]{"user_id", userId, "timestamp", SignUtil.currentTimestamp()});
        requestParams.addParams(new String[]{"user_id", userId, "token", PrefsHelper.getToken(this)});
        com.lidroid.xutils.http.RequestParams params = requestParams.getParams();
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params, this.apiInfo.getGETCATEGORY(), response -> onCategoriesSuccess(response), error -> onCategoryError(error), this);
    }

    private void onCategoriesSuccess(com.lidroid.xutils.http.ResponseInfo response) {
        String text = (String) response.result;
        parseCategories(text);
    }

    /**
     * Without categories the popups stay empty, but a keyword passed by the intent without a
     * category is still searched, under the same condition parseCategories uses.
     */
    private void onCategoryError(String error) {
        DialogUtils.showShortToast(this, "分类加载失败");
        if (this.keyword != null && this.category == null) {
            searchTickets(this.keyword, "0");
        }
    }

    /**
     * Requests one page of 20 events for the current filters from offset startIndex2, with a
     * loading dialog until the response. It sends the stored city, location from the application's
     * callback, category and sub-category ids, the sort index as order_by and the time index as
     * duration, plus the picked date for duration 8.
     */
    private void requestTickets(int startIndex2) {
        this.isKeywordSearch = false;
        // The dialog is created once and reused; it is not shown while the activity is finishing
        // or destroyed, since a dialog window needs a live activity.
        if (loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this, "正在加载...");
        }
        if (!isDestroyed() && !isFinishing()) {
            this.loadingDialog.show();
        }
        String loginUserId = PrefsHelper.getString2(this, "User_Id");
        String sentUserId = TextUtils.isEmpty(loginUserId) ? "0" : loginUserId;
        // Values of categoryIndex above 8 are sent as sub_cate_id with cate_id "0"; others are
        // sent as cate_id with sub_cate_id "0". Example: 3 sends cate_id 3 and sub_cate_id 0,
        // while 24 sends cate_id 0 and sub_cate_id 24.
        if (selection.categoryIndex > 8) {
            this.subCategoryId = selection.categoryIndex + "";
            this.categoryId = "0";
        } else {
            this.categoryId = selection.categoryIndex + "";
            this.subCategoryId = "0";
        }
        // An intent category name still in effect overrides sub_cate_id for two names;
        // onSubCategoryItemClick sets category to "", so a popup choice is not overridden.
        if (this.category != null) {
            if (this.category.equals("儿童亲子")) {
                this.subCategoryId = "23";
            }
            if (this.category.equals("LiveHouse")) {
                this.subCategoryId = "56";
            }
        }
        // Coordinates are read again from the application's location callback on each call and
        // sent as empty strings when the callback or its value is null.
        String longitude = this.app.getCallback() != null && this.app.getCallback().getLongitude() != null ? this.app.getCallback().getLongitude() + "" : "";
        String latitude = this.app.getCallback() != null && this.app.getCallback().getLatitude() != null ? this.app.getCallback().getLatitude() + "" : "";
        String vipStatus = PrefsHelper.getInt2(this, "vip_level") == 1 ? "1" : "0";
        RequestParams requestParams = new RequestParams(new String[]{"user_id", sentUserId, "timestamp", SignUtil.currentTimestamp()});
        requestParams.addParams(new String[]{"user_id", sentUserId, "city_id", PrefsHelper.getString2(this, "cityId"), "cate_id", this.categoryId + "", "order_by", selection.sortIndex + "", "duration", selection.timeIndex + "", "lng", longitude, "lat", latitude, "start", startIndex2 + "", "count", "20", "sub_cate_id", this.subCategoryId + "", "open_visiable_model", vipStatus + ""});
        if (selection.timeIndex == 8) {
            requestParams.addParams(new String[]{"date", this.selectedDate});
        }
        Log.d("MSG", "order_by" + selection.sortIndex + "duration" + selection.timeIndex + "cate_id" + this.categoryId + "sub_cateID" + this.subCategoryId);
        com.lidroid.xutils.http.RequestParams params = requestParams.getParams();
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params, this.apiInfo.getCATEGORYBUYLIST(), response -> onTicketsSuccess(response), error -> onTicketsError(error));
    }

    private void onTicketsSuccess(com.lidroid.xutils.http.ResponseInfo response) {
        String text = (String) response.result;
        Log.i("MSG", "listitem" + text);
        // The dialog is dismissed before the list update; both outcomes also end the
        // pull-to-refresh animation.
        this.loadingDialog.dismiss();
        handleListResponse(text, this.startIndex);
        Log.i("MSG", "startNum" + this.startIndex);
        this.resultListView.onRefreshComplete();
    }

    private void onTicketsError(String error) {

        this.loadingDialog.dismiss();
        this.resultListView.onRefreshComplete();
    }

    /**
     * Maps each parent id to its sub-category list; a repeated id keeps the last list.
     */
    private void fillSubCategoryMap(List<CategoryModel.CategoryPacket> categoryList) {
        for (CategoryModel.CategoryPacket category : categoryList) {
            this.subCategoryMap.put(category.getId(), category.getSub());
        }
    }

    /**
     * Returns the sub-categories for a parent id. For "0", the all-categories row, it builds a new
     * one-entry list holding 全部 (all) with id "0"; for an id not in the map, or for a null map, it
     * returns null.
     */
    private ArrayList<SearchCateSub> findSubCategories(HashMap<String, ArrayList<SearchCateSub>> categoryMap, String categoryId2) {
        if (categoryMap == null) {
            return null;
        }
        if (categoryId2.equals("0")) {
            ArrayList<SearchCateSub> allSubCategory = new ArrayList<>();
            SearchCateSub tempSearchCateSub = new SearchCateSub();
            tempSearchCateSub.setId("0");
            tempSearchCateSub.setName("全部");
            allSubCategory.add(tempSearchCateSub);
            return allSubCategory;
        }
        for (Map.Entry<String, ArrayList<SearchCateSub>> entry : categoryMap.entrySet()) {
            String key = entry.getKey();
            ArrayList<SearchCateSub> value = entry.getValue();
            if (categoryId2.equals(key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Puts a 全部 entry carrying the parent's own id at the front, so picking it filters by the
     * whole parent. The list is the one stored in subCategoryMap and is changed in place, so the
     * first-name check stops repeated calls from adding it again. Example: parent "3" with [A, B]
     * becomes [全部 (id 3), A, B]; picking 全部 then sets categoryIndex 3 and sends cate_id 3.
     */
    private ArrayList<SearchCateSub> prependAllOption(ArrayList<SearchCateSub> subCategoryList, String categoryId2) {
        if (categoryId2.equals("0") || subCategoryList.get(0).getName().equals("全部")) {
            Log.d("MSG", "return");
            return subCategoryList;
        }
        Integer.parseInt(categoryId2);
        SearchCateSub allOption = new SearchCateSub();
        allOption.setName("全部");
        allOption.setId(categoryId2);
        subCategoryList.add(0, allOption);
        return subCategoryList;
    }

    /**
     * Builds the category popup from the response. Left-column names start with 全部项目 (all items),
     * followed by the server's names in order, and sub-category lists are stored by parent id. It
     * then selects the row matching the intent's category, attaches both popup adapters and click
     * listeners, and starts the first request the intent asks for.
     */
    private void parseCategories(String categoryResponse) {
        CategoryModel categoryModel = new Gson().fromJson(categoryResponse, CategoryModel.class);
        categoryPackets = categoryModel.list;
        if (this.categoryPackets != null) {
            this.categoryNames = new ArrayList<>();
            this.currentItems = new ArrayList<>();

            this.categoryNames.add("全部项目");

            for (CategoryModel.CategoryPacket category : categoryPackets) {
                this.categoryNames.add(category.getName());
            }

            fillSubCategoryMap(categoryPackets);

            this.currentItems = this.categoryNames;
            // Picks the row whose name equals the intent's category; if none matches, the last
            // comparison leaves categoryIndex at 0. With no category the index is left as it was.
            for (int i = 0; i < this.currentItems.size(); i++) {
                if (this.category != null) {
                    if (this.category.equals(this.currentItems.get(i))) {
                        this.selection.categoryIndex = i;
                        Log.d("MSG", "category" + this.category + this.selection.categoryIndex);
                        break;
                    } else {
                        this.selection.categoryIndex = 0;
                        Log.d("MSG", "categorycategoryInComingelselse" + this.selection.categoryIndex);
                    }
                }
            }
            if (this.currentItems != null && this.currentItems.size() > 0) {

                this.selectedCategoryIndex = this.selection.categoryIndex;
                this.popAdapter = new PopListAdapter(this);
                this.categoryListView.setAdapter(this.popAdapter);

                // The right column starts with the single 全部 entry that belongs to the
                // all-categories row.
                this.subAdapter = new SubCategoryAdapter(this, findSubCategories(this.subCategoryMap, "0"));
                this.subCategoryListView.setAdapter(this.subAdapter);
            }
            this.categoryListView.setOnItemClickListener(this::onPopupItemClick);

            this.subCategoryListView.setOnItemClickListener((parent, view, position, id) -> {
                onSubCategoryItemClick(parent, view, position, id);
            });
            // Each block below can start a request for page 0, so an intent carrying several of
            // these extras sends more than one request.
            if (this.keyword != null && this.category == null) {
                Log.i("MSG", "1");
                // A keyword without a category hides the searchLayout view and searches that
                // keyword right away.
                this.searchLayout.setVisibility(View.GONE);
                searchTickets(this.keyword, "0");
            }
            if (this.sortParam != null) {
                // The sort extra is used directly as the index into sortItems and as order_by, so
                // a value outside 0 to 3 makes sortItems.get throw.
                this.selection.sortIndex = Integer.parseInt(this.sortParam);
                this.sortButton.setText(this.sortItems.get(this.selection.sortIndex));
                Log.i("MSG", "cate1" + this.sortParam);
                requestTickets(0);
            }
            if (this.hotWordOrder != null && !this.hotWordOrder.isEmpty()) {
                // 热词携带的时间序号换算为请求用的时间下标
                int order = Integer.parseInt(this.hotWordOrder);
                // Example: order 4 gives timeIndex 5, labelled 下周末 (next weekend); order 7 gives
                // 3; order 9 is clamped to 6. Order 6 keeps timeIndex 6 but takes its label from
                // position 3, 最近3天 (last 3 days).
                if (order == 6) {
                    this.selection.timeIndex = 6;
                } else if (order == 4) {
                    this.selection.timeIndex = 5;
                } else if (order == 3) {
                    this.selection.timeIndex = 5;
                } else if (order == 7) {
                    this.selection.timeIndex = 3;
                } else {
                    this.selection.timeIndex = order;
                }
                if (this.selection.timeIndex >= 7) {
                    this.selection.timeIndex = 6;
                }

                if (order == 6) {
                    this.timeButton.setText(this.timeItems.get(3));
                } else {
                    this.timeButton.setText(this.timeItems.get(this.selection.timeIndex));
                }
                Log.i("MSG", "timevalue" + this.timeItems.get(this.selection.timeIndex) + this.selection.timeIndex);
                Log.i("MSG", "cate2");
                // Requested here only when no keyword came with the intent.
                if (this.keyword == null) {
                    requestTickets(0);
                }
            }
            // A category name from the intent loads that category's results.
            if (this.category != null) {
                Log.i("MSG", "getCat");
                Log.i("MSG", "cate3");
                requestTickets(0);
            }
        }
    }

    /**
     * Handles a left-column row according to the open mode. In category mode it only selects the
     * parent and fills the right column, and no request is sent until a sub-category is picked. In
     * sort mode the row position becomes order_by, the keyword field is cleared, and page 0 is
     * requested in filter mode before the popup closes.
     */
    private void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.selection.categoryMode) {
            this.categoryListView.setBackground(getDrawable(R.color.app_custom_popup_bottom_item_bg));
            Log.d("MSG", "selectHolder.all" + this.selection.categoryMode);
            Log.d("MSG", "selectHolder.all" + this.selection.sortMode);
            this.selectedCategoryIndex = position;
            this.subAdapter.setSelectedIndex(0);
            // The row position is used as the parent id for the sub-category lookup.
            this.subAdapter.setSubCategories(prependAllOption(findSubCategories(this.subCategoryMap, position + ""), position + ""));
        } else if (this.selection.sortMode) {
            this.categoryListView.setBackground(getDrawable(R.color.white));
            this.popAdapter.setSelectedIndex(position);
            this.selection.sortIndex = position;
            // Clearing the field runs the text watcher, which switches to keyword mode and empties
            // the list; the lines that follow return to filter mode before the request.
            this.searchEditText.setText("");
            this.sortButton.setText(this.sortItems.get(position));
            this.sortButton.setCompoundDrawables(null, null, this.belowArrow, null);
            this.hasNoMore = false;
            this.emptyFlag = false;
            this.startIndex = 0;
            this.isKeywordSearch = false;
            requestTickets(0);
            this.popupList.dismiss();
        } else if (this.selection.timeMode) {
            // Converts a time-label position to the duration value: 3 becomes 6, 4 becomes 3, 5
            // becomes 4, 6 becomes 7, and others stay unchanged.
            if (position == 3) {
                this.selection.timeIndex = 6;
            } else if (position == 5) {
                this.selection.timeIndex = 4;
            } else if (position == 4) {
                this.selection.timeIndex = 3;
            } else if (position == 6) {
                this.selection.timeIndex = 7;
            } else {
                this.selection.timeIndex = position;
            }
            Log.i("MSG", "timevalue" + this.timeItems.get(position) + this.selection.timeIndex);
            this.searchEditText.setText("");
            this.timeButton.setText(this.timeItems.get(position));
            this.timeButton.setCompoundDrawables(null, null, this.belowArrow, null);
            this.hasNoMore = false;
            this.emptyFlag = false;
            this.startIndex = 0;
            this.isKeywordSearch = false;
            this.selection.reset();
            requestTickets(0);
            this.popupList.dismiss();
        }
    }

    /**
     * Applies a right-column pick. The entry's id becomes selection.categoryIndex, so a real
     * sub-category goes through requestTickets' id split, and the 全部 entry, which carries its
     * parent's id, filters by that parent. The button shows the sub-category name, or for 全部 the
     * parent's name at that id's position in categoryNames.
     */
    private void onSubCategoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.selection.categoryIndex = Integer.parseInt(this.currentSubCategories.get(position).getId());
        this.category = "";
        String subCategoryName = this.currentSubCategories.get(position).getName();
        // As in sort mode, clearing the field runs the watcher, and isKeywordSearch is set back to
        // false below before the request.
        this.searchEditText.setText("");
        if (subCategoryName.equals("全部")) {
            this.categoryButton.setText(this.categoryNames.get(Integer.parseInt(this.currentSubCategories.get(position).getId())));
        } else {
            this.categoryButton.setText(subCategoryName);
        }
        this.categoryButton.setCompoundDrawables(null, null, this.belowArrow, null);
        this.hasNoMore = false;
        this.emptyFlag = false;
        this.startIndex = 0;
        this.isKeywordSearch = false;
        requestTickets(0);
        this.popupList.dismiss();
        // The first right-column entry carries the parent id when 全部 was prepended, so this keeps
        // the parent row selected for the next opening.
        this.selectedCategoryIndex = Integer.parseInt(this.currentSubCategories.get(0).getId());
        this.subAdapter.setSelectedIndex(position);
    }

    /**
     * Sets a white background on each layout whose key is not index2 and leaves the matching one
     * as it is.
     */
    private void highlightLayout(HashMap<String, LinearLayout> layoutMap2, int index2) {
        for (Map.Entry<String, LinearLayout> entry : layoutMap2.entrySet()) {
            String key = entry.getKey();
            LinearLayout value = entry.getValue();
            if (!key.equals(String.valueOf(index2))) {
                value.setBackgroundColor(getResources().getColor(R.color.white));
                Log.d("MSG", "set invisble" + value.getBackground());
            }
        }
    }

    /**
     * Left column of the shared popup, drawing currentItems. getItem and getItemId return only the
     * position.
     */
    public class PopListAdapter extends BaseAdapter {
        private Context context;
        private int selectedIndex = 0;
        private LayoutInflater inflater;

        PopListAdapter(Context ctx) {
            this.context = ctx;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return currentItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated anew without reusing convertView, so each call starts from the
            // layout's defaults.
            View pop_convertView = this.inflater.inflate(R.layout.pop_list_item, null);
            TextView tv2 = (TextView) pop_convertView.findViewById(R.id.grid_item_tv);
            LinearLayout root = (LinearLayout) pop_convertView.findViewById(R.id.ll_root_poplist);
            ImageView subArrow = (ImageView) pop_convertView.findViewById(R.id.iv_rightarrow);
            ImageView selectedIcon = (ImageView) pop_convertView.findViewById(R.id.poplist_image);
            int icons = -1;
            // In category mode each row gets a right arrow, and drawing the selected row also
            // loads its sub-categories into subAdapter, so redrawing this list keeps the right
            // column in step.
            if (SerchTikcetPager.this.selection.categoryMode) {
                subArrow.setVisibility(View.VISIBLE);
                if (position == selectedCategoryIndex) {
                    pop_convertView.setBackgroundColor(Color.WHITE);
                    subAdapter.setSubCategories(prependAllOption(findSubCategories(SerchTikcetPager.this.subCategoryMap, position + ""), position + ""));
                }
            } else {
                if (SerchTikcetPager.this.selection.sortMode) {
                    // In sort mode the selected sort shows the check icon and the theme colour.
                    if (this.selectedIndex == position) {
                        selectedIcon.setVisibility(View.VISIBLE);
                        tv2.setTextColor(getColor(R.color.themecolor));
                    } else {
                        selectedIcon.setVisibility(View.GONE);
                        tv2.setTextColor(getColor(R.color.black));
                    }
                }
                subArrow.setVisibility(View.INVISIBLE);
            }
            ImageView imageView = (ImageView) pop_convertView.findViewById(R.id.poplist_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (SerchTikcetPager.this.currentItems != null && SerchTikcetPager.this.currentItems.size() > 0) {
                tv2.setText(SerchTikcetPager.this.currentItems.get(position));
                String condition = category;
                // Known category names get a fixed icon; any other label leaves the icon view as
                // set above or as the layout defines it.
                switch (SerchTikcetPager.this.currentItems.get(position)) {
                    case "演唱会":
                        icons = 1;
                        break;
                    case "音乐会":
                        icons = 2;
                        break;
                    case "体育赛事":
                        icons = 6;
                        break;
                    case "全部项目":
                        icons = 0;
                        break;
                    case "度假休闲":
                        icons = 7;
                        break;
                    case "曲苑杂坛":
                        icons = 5;
                        break;
                    case "舞蹈芭蕾":
                        icons = 4;
                        break;
                    case "话剧歌剧":
                        icons = 3;
                        break;
                    default:
                        break;
                }
                if (icons == 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.iconwholenor);
                } else if (icons == 1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.iconmusicconcertnor);
                } else if (icons == 2) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.iconconcertnor);
                } else if (icons == 3) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.iconoperanor);
                } else if (icons == 4) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.icondancenor);
                } else if (icons == 5) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.iconquyinor);
                } else if (icons == 6) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.iconeventsnor);
                } else if (icons == 7) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.list_arder_icon_nor);
                }
            }
            return pop_convertView;
        }

        /**
         * Records the checked sort row and redraws the list.
         */
        void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    /**
     * Right column of the shared popup. It keeps no list of its own and reads and replaces the
     * outer currentSubCategories field.
     */
    public class SubCategoryAdapter extends BaseAdapter {
        private Context context;
        private int selectedIndex = 0;
        private LayoutInflater inflater;

        void setSubCategories(ArrayList<SearchCateSub> newSubCategories) {
            currentSubCategories = newSubCategories;
            notifyDataSetChanged();
        }

        SubCategoryAdapter(Context ctx, ArrayList<SearchCateSub> subCategories) {
            this.context = ctx;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentSubCategories = subCategories;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return currentSubCategories.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View subConvertView = this.inflater.inflate(R.layout.lv_item_right, null);
            TextView subTextView = (TextView) subConvertView.findViewById(R.id.tv_item_righttitle);
            ImageView imageView = (ImageView) subConvertView.findViewById(R.id.poplist_image);
            if (currentSubCategories != null && currentItems.size() > 0) {
                subTextView.setText(currentSubCategories.get(position).getName());
            }
            // The selected entry is drawn in the theme colour with its check icon.
            if (this.selectedIndex == position) {
                subTextView.setTextColor(getColor(R.color.themecolor));
                imageView.setVisibility(View.VISIBLE);
            } else {
                subTextView.setTextColor(getColor(R.color.black));
                imageView.setVisibility(View.GONE);
            }
            return subConvertView;
        }

        /**
         * Does not redraw; the new highlight appears on the next getView, for example when the
         * popup is next shown.
         */
        void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed so its window does not outlive the activity.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        super.onDestroy();
        this.searchEditText.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to the MobclickAgent analytics SDK in matching pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Sets the opacity of the whole window, from 0 (transparent) to 1 (opaque).
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Inflates the single empty-state row once; its text invites the user to tap it to add an
     * event that could not be found.
     */
    public void initEmptyView() {
        this.emptyViews = new ArrayList<>();
        this.emptyView = View.inflate(this, R.layout.emptyticketview, null);
        ((TextView) this.emptyView.findViewById(R.id.title_of_empty)).setText("找不到项目？点击此处添加");
        this.emptyViews.add(this.emptyView);
    }

    /**
     * A single row that opens TipResponse when clicked. It is used when a keyword search or a
     * filter finds nothing on its first page.
     */
    private class EmptyViewAdapter extends BaseAdapter {
        private EmptyViewAdapter() {
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getEmptyView(position);
        }

        @Override
        public int getCount() {
            return emptyViews.size();
        }

        public View getEmptyView(int position) {
            return emptyViews.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The same view object is returned on every call in place of convertView, and its
            // click listener is set again each time.
            emptyViews.get(position).setOnClickListener(this::onEmptyViewClick);
            return emptyViews.get(position);
        }

        private void onEmptyViewClick(View v) {
            SerchTikcetPager.this.startActivity(new Intent(SerchTikcetPager.this, TipResponse.class));
        }
    }


    // 当前弹框模式及选中的分类、排序、时间
    private class SelectionState {
        /**
         * Either a left-column category row or, after a sub-category pick, that entry's id;
         * requestTickets splits it into cate_id and sub_cate_id.
         */
        int categoryIndex;
        /**
         * Set by the button that opened the shared popup and cleared on dismiss; onPopupItemClick
         * and PopListAdapter read them to know what the left column holds.
         */
        public boolean categoryMode;
        boolean sortMode;
        /**
         * Position in sortItems, sent as order_by.
         */
        int sortIndex;
        /**
         * Duration value sent to the server: 0 for all time, 3, 5 or 7 from the time radios, 8 for
         * a calendar date, or a value from the hot-word conversion.
         */
        int timeIndex;
        public boolean timeMode;

        private SelectionState() {
            this.categoryIndex = 0;
            this.sortIndex = 0;
            this.timeIndex = 0;
        }

        /**
         * Clears only the modes; the chosen indexes survive a popup dismissal.
         */
        public void reset() {
            this.categoryMode = false;
            this.sortMode = false;
            this.timeMode = false;
        }
    }

    /**
     * Sizes a list to show all its rows without scrolling. Each row is built through getView and
     * measured unconstrained, the heights are summed, and the dividers between rows are added.
     * Example: five rows of 48 px with 1 px dividers give 5 × 48 + 4 × 1 = 244 px. The popup
     * container gets the row total without dividers, and on PopListAdapter in category mode the
     * getView calls also push the selected row's sub-categories to subAdapter.
     */
    public void adjustListHeight(ListView listView) {
        int totalHeight = 0;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (listView.getDividerHeight() * (adapter.getCount() - 1)) + totalHeight;
        if (this.popupContainer != null) {
            this.popupContainer.getLayoutParams().height = totalHeight;
        }
    }

    /**
     * Holds a row's views in the row's tag so recycled rows skip the lookups.
     */
    class TicketViewHolder {
        TextView discountText;
        ImageView faceImage;
        TextView priceText;
        RelativeLayout priceLayout;
        TextView proTag;
        TextView seatTag;
        TextView showTimeText;
        TextView statusText;
        RelativeLayout statusLayout;
        TextView titleText;
        TextView venueText;

        TicketViewHolder() {
        }
    }

    /**
     * Result-list adapter over the outer items field; it holds no data itself, so replacing or
     * extending items and calling notifyDataSetChanged updates it.
     */
    class TicketListAdapter2 extends BaseAdapter {
        TicketListAdapter2() {
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getTicketItem(position);
        }

        @Override
        public int getCount() {
            // A null items, as after clearing the search field, shows zero rows.
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        public BottomListModel.ItemInfo getTicketItem(int index) {
            return items.get(index);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TicketViewHolder viewHolder;
            // A row is inflated and its views cached in the tag only when no recycled row is
            // offered.
            if (convertView == null) {
                convertView = View.inflate(SerchTikcetPager.this, R.layout.item_buyer_list_card, null);
                viewHolder = new TicketViewHolder();
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_lovetext);
                viewHolder.venueText = (TextView) convertView.findViewById(R.id.tv_loveposition);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_pricemin);
                viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_is_seat_able);
                viewHolder.faceImage = (ImageView) convertView.findViewById(R.id.buyer_iv_face);
                viewHolder.showTimeText = (TextView) convertView.findViewById(R.id.tv_canlender_title);
                viewHolder.seatTag = (TextView) convertView.findViewById(R.id.tv_seat_able);
                viewHolder.proTag = (TextView) convertView.findViewById(R.id.tv_pro_able);
                viewHolder.priceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_price);
                viewHolder.discountText = (TextView) convertView.findViewById(R.id.tv_discount_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TicketViewHolder) convertView.getTag();
            }
            BottomListModel.ItemInfo ticketItem = getTicketItem(position);
            // The title is the item name passed through CommonHelper.toHalfWidth and then
            // stripBrackets.
            String sectionName = CommonHelper.toHalfWidth(ticketItem.name);
            sectionName = CommonHelper.stripBrackets(sectionName);
            String venueName = ticketItem.venue_name;
            String faceImageUrl = ticketItem.price_min;
            String status = ticketItem.getStatus();
            if (!TextUtils.isEmpty(sectionName)) {
                viewHolder.titleText.setText(sectionName);
            } else {
                viewHolder.titleText.setText("");
            }
            if (!TextUtils.isEmpty(venueName)) {
                viewHolder.venueText.setText(ticketItem.venue_name);
            } else {
                viewHolder.venueText.setText("");
            }
            Log.i("MSG", "getView: " + sectionName + faceImageUrl);
            // A price_min of "0.0" or "0.00" hides the price block; any other non-empty value is
            // shown through CommonHelper.trimTrailingZeros. An empty value leaves the block as the
            // recycled row had it.
            if (!TextUtils.isEmpty(faceImageUrl)) {
                if (faceImageUrl.equals("0.0") || faceImageUrl.equals("0.00")) {
                    viewHolder.priceLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.priceLayout.setVisibility(View.VISIBLE);
                    viewHolder.priceText.setText(CommonHelper.trimTrailingZeros(ticketItem.price_min));
                }
            }
            viewHolder.showTimeText.setText(ticketItem.getShow_time());
            // The discount is a fraction multiplied by ten for display; only results strictly
            // between 0 and 10 are shown, followed by 折. Example: "0.85" becomes about 8.5 and is
            // shown, while "1" becomes 10 and is hidden.
            if (ticketItem.getDiscount() != null) {
                float discountFloat = Float.parseFloat(ticketItem.getDiscount()) * 10.0f;
                if (discountFloat >= 10.0f || discountFloat <= 0.0f) {
                    viewHolder.discountText.setVisibility(View.GONE);
                } else {
                    viewHolder.discountText.setVisibility(View.VISIBLE);
                    String discountOneDigit = CommonHelper.formatDecimalString(discountFloat + "");
                    String discountArr = String.format("%s折", discountOneDigit);
                    viewHolder.discountText.setText(discountArr);
                }
            }
            String seatTag2 = ticketItem.getSeat_enabled();
            String standTag = ticketItem.getSection_enabled();
            String status2 = ticketItem.getStatus();
            CommonHelper.logDebug(status2);
            // updateSeatTag runs first, then bindStatusTag sets the sale-state tag and action
            // label from the status parsed as an integer.
            updateSeatTag(seatTag2, standTag, viewHolder);
            bindStatusTag(Integer.parseInt(status2), viewHolder);
            // The cover image address is built from the event id passed through SignUtils.encode
            // and loaded with Glide.
            String faceUrl = "https://api.ticket-service.example/event/cover.json?event_code=" + SignUtils.encode(ticketItem.getEvent_id()) + "&platform=2";
            loadCoverImage(faceUrl, viewHolder.faceImage);
            // Runs last, so a premium-rate item hides the action, price, discount, seat and
            // sale-state labels whatever the earlier steps set.
            String hasPremiumPrice = ticketItem.getPremium_rate_limit();
            if (!TextUtils.isEmpty(hasPremiumPrice)) {
                if (hasPremiumPrice.equals("1")) {
                    viewHolder.statusText.setVisibility(View.GONE);
                    viewHolder.priceLayout.setVisibility(View.GONE);
                    viewHolder.discountText.setVisibility(View.GONE);
                    viewHolder.seatTag.setVisibility(View.GONE);
                    viewHolder.proTag.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
