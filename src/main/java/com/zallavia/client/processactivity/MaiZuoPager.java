/*
 * Shows the seat map for the subject passed in as the "info" extra and lets the user switch
 * between its sessions. onCreate binds the views and reads the SubjectDetailBean. initTitle then
 * titles the page from the first session, loads that session's seat map into a SeatFrag and builds
 * the session picker. When there is more than one session, tapping the title toggles a drop-down
 * list whose arrow points up while open and down otherwise. Choosing an entry swaps in that
 * session's SeatFrag and updates the title, session id and start time. Start times arrive as
 * strings of Unix seconds and are formatted in the device's default locale and time zone.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallavia.client.R;
import com.zallavia.client.adapter.SubjectSessionAdapter;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.fragment.SeatFrag;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.improve.json.ViewHelper;
import com.zallavia.client.model.SessionCountModel;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.view.SortPopupWindow;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MaiZuoPager extends BaseBackActvity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private SubjectDetailBean subjectDetail;
    /**
     * Created once in setupSessionPicker and reused afterwards; its list shows one row per
     * session.
     */
    private SortPopupWindow sessionPopup;
    private ListView popupListView;
    private SubjectSessionAdapter sessionAdapter;
    /**
     * Both arrows get explicit bounds in initTitle, which setCompoundDrawables needs in order to
     * draw them.
     */
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;
    /**
     * Holds the month, day, weekday and time of the last formatted session; it is set in initTitle
     * and in onSessionSelected.
     */
    private String dateText;
    @BindView(R.id.buyticketoncommit_btn_back)
    ImageView buyticketoncommitBtnBack;
    @BindView(R.id.tv_titleDetil)
    TextView tvTitleDetil;
    /**
     * Filled from the first unnamed session the user picks and never overwritten afterwards.
     */
    private SessionCountModel.MySessions mySession;
    private String sessionStartTime;
    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maizuolay);
        // Must run right after setContentView, so the bound fields exist before initTitle uses
        // tvTitle.
        ButterKnife.bind(this);
        // Must come before initTitle, which reads subjectDetail without a null check and needs at
        // least one session in it.
        readIntentExtras();
        initTitle();
        bindListeners();
    }

    private void bindListeners() {
        rlBack.setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        subjectDetail = (SubjectDetailBean) intent.getSerializableExtra("info");

    }

    private void initTitle() {
        //设置箭头图片
        arrowUpDrawable = getResources().getDrawable(R.drawable.ic_up);
        arrowUpDrawable.setBounds(0, 0, (int) CommonHelper.getDimensionSize(this, R.dimen.x20),
                (int) CommonHelper.getDimensionSize(this, R.dimen.y14));
        arrowDownDrawable = getResources().getDrawable(R.drawable.ic_down);
        arrowDownDrawable.setBounds(0, 0, (int) CommonHelper.getDimensionSize(this, R.dimen.x20),
                (int) CommonHelper.getDimensionSize(this, R.dimen.y14));
        // The pattern yyyy-MM-dd-HH:mm gives four dash-separated pieces: strings[0] to strings[3]
        // hold the year, month, day and HH:mm.
        String startTime = formatDateKey(subjectDetail.getSessions().get(0).getStart_time());
        String[] strings = startTime.split("-");
        String weekdayOfDateString = CommonHelper.getWeekdayOfDateString(startTime);
        //计算出需要显示的日期
        dateText = strings[1] + "月" + strings[2] + "日 " + weekdayOfDateString + " " + strings[3];
        // A session name, when present, is shown instead of the formatted date.
        if (!TextUtils.isEmpty(subjectDetail.getSessions().get(0).getName())) {
            tvTitle.setText(subjectDetail.getSessions().get(0).getName());
        } else {
            tvTitle.setText(String.format("%s-%s-%s (%s)%s", strings[0], strings[1], strings[2], weekdayOfDateString, strings[3]));
        }
        // The first session's seat map is shown at index 0 before the user makes any choice.
        showSeatFragment(subjectDetail.getSessions().get(0).getSeat_url(), 0);
        setupSessionPicker(subjectDetail);

    }

    private void setupSessionPicker(final SubjectDetailBean subjectDetail) {
        // Later calls reuse the popup and only refresh the adapter and listeners.
        if (sessionPopup == null) {
            sessionPopup = new SortPopupWindow(this, R.layout.layout_sort_gridview_subject);
            popupListView = sessionPopup.getListView();
            // However the popup is closed, the arrow turns back down.
            sessionPopup.setOnDismissListener(() -> tvTitle.setCompoundDrawables(null, null, arrowDownDrawable, null));
        }
        if (subjectDetail != null) {
            // With a single session no arrow is shown and the title click is never wired, so the
            // list cannot open.
            if (subjectDetail.getSessions().size() > 1) {
                sessionAdapter = new SubjectSessionAdapter(subjectDetail.getSessions(), this);
                popupListView.setAdapter(sessionAdapter);
                ViewHelper.adjustListHeight(popupListView, sessionPopup.getSortListView(), this);
                tvTitle.setCompoundDrawables(null, null, arrowDownDrawable, null);
                tvTitle.setOnClickListener(v -> hideLoadProgress( v));
                popupListView.setOnItemClickListener((parent, view, position, id) -> onSessionSelected(subjectDetail, parent, view, position, id));
                sessionAdapter.notifyDataSetChanged();
            } else {
                tvTitle.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    
    /**
     * Toggles the session list. It is only reached from the title click, which is wired only when
     * there is more than one session, so sessionAdapter is already set.
     */
    private void hideLoadProgress(View v) {
        if (sessionPopup != null) {
            if (sessionPopup.isShowing()) {
                sessionPopup.dismiss();
            } else {
                tvTitle.setCompoundDrawables(null, null, arrowUpDrawable, null);
                // The highlighted row comes from the static
                // BuyTicketSingleDetail.SelectedSession.index, not from this page's last choice.
                sessionAdapter.setSelectedPosition(BuyTicketSingleDetail.SelectedSession.index);
                sessionPopup.showAsDropDown(tvTitle);
            }
        }
    }

    /**
     * position indexes getSessions() directly, because the adapter was built from that same list.
     */
    private void onSessionSelected(SubjectDetailBean subjectDetail, AdapterView parent, View view, int position, long id) {
        // Each choice replaces the seat fragment with a new one for that session.
        showSeatFragment(subjectDetail.getSessions().get(position).getSeat_url(), position);
        if (sessionPopup != null && sessionPopup.isShowing()) {
            sessionPopup.dismiss();
        }
        sessionId = subjectDetail.getSessions().get(position).getId();
        sessionStartTime = subjectDetail.getSessions().get(position).getStart_time();
        tvTitleDetil.setText(subjectDetail.getTitle());
        String sessionName = subjectDetail.getSessions().get(position).getName();
        if (!TextUtils.isEmpty(sessionName)) {
            tvTitle.setText(sessionName);
        } else {
            // The formatted value splits at the space into date and time. Dropping the last three
            // characters of the time turns HH:mm:ss into HH:mm.
            String startTime = formatStartTime(subjectDetail.getSessions().get(position).getStart_time());
            //yyyy-MM-dd HH:mm:ss
            String[] str = startTime.split(" ");
            String date = str[0];
            String day = CommonHelper.getWeekdayName( CommonHelper.parseDay(str[0]));
            String time = str[1].substring(0, str[1].length() - 3);
            tvTitle.setText(date + " " + day + " " + time);
            // Builds the same date text as initTitle, now for the chosen session.
            String startTime1 = formatDateKey(subjectDetail.getSessions().get(position).getStart_time());
            String[] strings = startTime1.split("-");
            String weekdayOfDateString = CommonHelper.getWeekdayOfDateString(startTime1);
            //计算出需要显示的日期
            dateText = strings[1] + "月" + strings[2] + "日 " + weekdayOfDateString + " " + strings[3];
            // Only unnamed sessions are cached; choosing a named session leaves mySession
            // untouched.
            cacheSession(subjectDetail.getSessions().get(position));
        }

    }
    /**
     * Copies the session into mySession only once; later calls keep the first copy. created_at and
     * updated_at must hold decimal numbers, or Long.parseLong throws NumberFormatException.
     */
    private void cacheSession(SubjectDetailBean.SessionsBean sessionsBean) {
        if (mySession == null){
            mySession = new  SessionCountModel.MySessions();
            mySession.setStart_time(sessionsBean.getStart_time());
            mySession.setCreated_at(Long.parseLong(sessionsBean.getCreated_at()));
            mySession.setEnd_time(sessionsBean.getEnd_time());
            mySession.setEvent_id(sessionsBean.getEvent_id());
            mySession.setId(sessionsBean.getId());
            mySession.setName(sessionsBean.getName());
            mySession.setPrice_min(sessionsBean.getPrice_min());
            mySession.setStatus(sessionsBean.getStatus());
            mySession.setTicket_type(sessionsBean.getTicket_type());
            mySession.setUpdated_at(Long.parseLong(sessionsBean.getUpdated_at()));
        }
    }
    /**
     * Converts Unix seconds to text: multiplying by 1000 gives milliseconds, so 1 becomes 1000 ms.
     */
    public String formatStartTime(String unixTime) {
        long time=Long.parseLong(unixTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        return format.format(new Date(time * 1000L));
    }
    /**
     * Same conversion as formatStartTime, but a dash joins the date and the time, so split("-")
     * yields exactly four fields.
     */
    private String formatDateKey(String unixTime) {
        long time = Long.parseLong(unixTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
        return format.format(new Date(time * 1000L));
    }

    /**
     * Each call creates a new SeatFrag and replaces whatever is in fl_seat_view.
     */
    private void showSeatFragment(String imgPath, int index) {
        SeatFrag frag = new SeatFrag(imgPath, subjectDetail, index);
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved, at the risk that it is lost if the activity is recreated.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_seat_view, frag)
                .commitAllowingStateLoss();
    }
}
