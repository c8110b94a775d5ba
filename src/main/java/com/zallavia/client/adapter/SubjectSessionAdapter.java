/*
 * Shows a subject's sessions, one row per SessionsBean. Each row has either the session name or
 * the start time as date, weekday and HH:mm, plus a price-from label or a no-tickets label. The
 * row at selectedPosition is drawn in orange with the time icon. Calling setSelectedPosition moves
 * the highlight and rebinds every visible row.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.utils.CommonHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubjectSessionAdapter extends BaseAdapter {
    private List<SubjectDetailBean.SessionsBean> sessions;
    private Context context;
    /**
     * Starts at 0, so the first session is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public SubjectSessionAdapter(List<SubjectDetailBean.SessionsBean> sessions, Context context) {
        this.sessions = sessions;
        this.context = context;
        // The constructor calls sessions.size(), so the list must be non-null.
        Log.d("MSG", "sessionSize" + sessions.size());
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return getSession(position);
    }

    public SubjectDetailBean.SessionsBean getSession(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SessionItemHolder item;
        View dateView;
        if (convertView == null) {
            dateView = View.inflate(context, R.layout.countdetail_subject, null);
            item = new SessionItemHolder();
            item.dateText = (TextView) dateView.findViewById(R.id.countdetail_date);
            item.stateText = (TextView) dateView.findViewById(R.id.count_state);
            item.icon = (ImageView) dateView.findViewById(R.id.countdetail_iv);
            dateView.setTag(item);

        } else {
            dateView = convertView;
            item = (SessionItemHolder) dateView.getTag();
        }
        // Both texts are reset to the default grey on every bind, because a recycled row may still
        // carry the orange highlight.
        item.dateText.setTextColor(Color.parseColor("#404040"));
        item.stateText.setTextColor(Color.parseColor("#404040"));
        final SubjectDetailBean.SessionsBean session = getSession(position);
        if (session != null) {
            if (session.getName() != null && !session.getName().isEmpty()) {
                item.dateText.setText(session.getName());
            } else {
                // formatTime yields "yyyy-MM-dd HH:mm:ss". Splitting on the single space gives the
                // date in strs[0] and the time in strs[1].
                String time = formatTime(session.getStart_time());
                String[] strs = time.split(" ");
                Log.d("MSG", "time" + time);
                String date = strs[0] ;
                // The weekday label is computed by CommonHelper from the date part.
                String week = CommonHelper.getWeekdayName(CommonHelper.parseDay(strs[0]));
                String dateTime = strs[1] ;

                // Dropping the last three characters removes ":ss", turning "19:30:00" into
                // "19:30".
                String nTime = strs[1].substring(0, dateTime.length() - 3);
                item.dateText.setText(date + " (" + week + ") " + nTime);
            }

            // Only status "0" together with a minimum price of exactly "0.00" shows the grey
            // no-tickets label. Every other case shows "¥" plus the price, passed through
            // trimTrailingZeros, with the 起 suffix.
            if (session.getStatus().equals("0") && session.getPrice_min().equals("0.00")) {
                item.stateText.setTextColor(context.getResources().getColor(R.color.fontgrey));
                item.stateText.setText("暂无售票");
            }else{
                item.stateText.setText(String.format("%s起", CommonHelper.trimTrailingZeros("¥" + session.getPrice_min())));
            }


            // The highlighted row overrides the colours set above; other rows get the unselected
            // icon.
            if (getSelectedPosition() == position) {
                item.dateText.setTextColor(Color.parseColor("#FF6633"));
                item.stateText.setTextColor(Color.parseColor("#FF6633"));
                item.icon.setImageResource(R.drawable.time);
            } else {
                item.icon.setImageResource(R.drawable.time_nor);
            }

        }

        return dateView;
    }

    class SessionItemHolder {
        TextView dateText;
        TextView stateText;
        ImageView icon;
    }

    private int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Refreshing the list rebinds all rows, so the old highlight is cleared and the new one
        // drawn.
        notifyDataSetChanged();
    }

    private String formatTime(String timeStamp) {
        // start_time is a seconds value in a string; Long.parseLong throws NumberFormatException
        // for non-numeric text. Formatting uses the default locale and time zone.
        long timeMillis = Long.parseLong(timeStamp)*1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(timeMillis));
    }
}
