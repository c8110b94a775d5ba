/*
 * Lists the sessions of one SubjectDetailBean as selectable items. Each item shows the session's
 * name or, when it has none, its formatted start time with the weekday. selectedPosition is shared
 * by binding and clicks: a tap records the new index, rebinds the old and new rows so only the
 * chosen one gets the checked style, and then tells the listener. selectPosition and
 * setSelectedPosition change the index without rebinding.
 */
package com.zallavia.client.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.zallavia.client.R;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.utils.CommonHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SessionsItem extends RecyclerView.Adapter<SessionsItem.SessionHolder> {

    private Activity activity;
    private SubjectDetailBean subject;
    private List<SubjectDetailBean.SessionsBean> sessions;
    /**
     * Index of the highlighted session; -1 means none is selected, so no row matches it in
     * onBindViewHolder.
     */
    private int selectedPosition = -1;

    public SessionsItem(Activity activity, SubjectDetailBean listSubjectBean) {
        this.activity = activity;
        this.subject = listSubjectBean;
        if (subject != null) {
            // Stays null when no subject is given, and getItemCount then reports an empty list.
            sessions = subject.getSessions();
        }

    }

    @Override
    public SessionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.session_item, parent, false);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // The layout params have this type only under a FlexboxLayoutManager; a grow factor of 1
        // on every item lets the items in a row share its spare width.
        if (lp instanceof FlexboxLayoutManager.LayoutParams) {
            FlexboxLayoutManager.LayoutParams flexboxLp = (FlexboxLayoutManager.LayoutParams) lp;
            flexboxLp.setFlexGrow(1.0F);
        }
        return new SessionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SessionHolder holder, final int position) {

        if (sessions != null && sessions.size() > 0) {
            // Selected and unselected rows set the same four properties, so a recycled holder
            // never keeps the previous row's highlight.
            holder.itemView.setSelected(selectedPosition == position);
            if (selectedPosition == position) {
                holder.llMySession.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.newprice_checked_bg));
                holder.sessionTime.setTextColor(Color.parseColor("#FF5913"));
                holder.sessionTime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.sessionTime.getPaint().setFakeBoldText(true);
            } else {
                holder.llMySession.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.newprice_normal_bg));
                holder.sessionTime.setTextColor(Color.parseColor("#666666"));
                holder.sessionTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.sessionTime.getPaint().setFakeBoldText(false);
            }
            SubjectDetailBean.SessionsBean sessionsBean = sessions.get(position);
            if (!TextUtils.isEmpty(sessionsBean.getName())) {
                holder.sessionTime.setText(sessionsBean.getName());
            } else {
                // Builds "date(weekday)HH:mm". The formatted time is split at its single space,
                // and the last three characters ":ss" are cut from the time part, so "20:30:00"
                // becomes "20:30".
                String timeFormat = formatTime(sessionsBean.getStart_time());
                String[] days = timeFormat.split(" ");
                String time = days[0];
                String day = CommonHelper.getWeekdayName(CommonHelper.parseDay(days[0]));
                String timeHour = days[1];
                String timehour = timeHour.substring(0, timeHour.length() - 3);
                StringBuilder stringBuffer = new StringBuilder();
                stringBuffer.append(time).append("(").append(day).append(")").append(timehour);
                holder.sessionTime.setText(stringBuffer.toString());
            }
            // subject is non-null here because sessions was only ever filled from it. A status of
            // "1" makes the state label visible with the presale text, and other statuses leave
            // the label as it is.
            if (subject.getStatus().equals("1")) {
                holder.sessionState.setVisibility(View.VISIBLE);
                holder.sessionState.setText("预售");
            }

        }

        // A row bound while no listener is set gets no click handler, so taps on it do nothing.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick2(position, v);
                }
            });
        }
    }


    private void onItemClick2(int position, View view) {
        // Rebinds the previously selected row before moving the index and the new row after it, so
        // the old highlight is cleared and the new one drawn.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        listener.onItemClick(position);
    }

    /**
     * Records the index and notifies the listener without rebinding any row, and does nothing at
     * all when no listener is set.
     */
    public void selectPosition(int position) {
        if (listener != null) {
            selectedPosition = position;
            listener.onItemClick(selectedPosition);
        }
    }


    class SessionHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.session_time)
        TextView sessionTime;
        @BindView(R.id.session_state)
        TextView sessionState;
        @BindView(R.id.ll_my_session)
        LinearLayout llMySession;
        @BindView(R.id.ll_session)
        LinearLayout ll_session;

        SessionHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface OnSessionClickListener {
        void onItemClick(int position);
    }

    private OnSessionClickListener listener;

    public void setOnItemClickListener(OnSessionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return sessions == null ? 0 : sessions.size();
    }


    private String formatTime(String originTime) {
        String format = "yyyy-MM-dd HH:mm:ss";
        // originTime holds whole seconds since the epoch, hence the factor of 1000 for Date's
        // milliseconds; a non-numeric value throws NumberFormatException. The formatter uses the
        // device's default locale and time zone.
        long pastTime = Long.parseLong(originTime);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        String formattedDate = sdf.format(new Date(pastTime * 1000L));
        return formattedDate;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


}
