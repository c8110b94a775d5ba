/*
 * Shows a month as a grid of day cells with previous and next buttons and a formatted title, and
 * reports the date of a clicked cell to a registered listener. Every constructor inflates the
 * layout, wires the buttons, reads the title format and fills the grid. The shared calendar field
 * holds the displayed month: the buttons shift it by one month and call refreshDays. refreshDays
 * rebuilds the title and a new adapter from that field.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.client.R;

import java.util.ArrayList;
import java.util.Date;

public class YpCalendar extends LinearLayout  {

    private GridView gridView;
    private Calendar calendar = Calendar.getInstance();
    private String dateFormat;
    private TextView titleText;
    private ImageView nextButton, prevButton;
    /**
     * Public, so it can be set directly as well as through setCalendarItemListener; it may stay
     * null.
     */
    public OnDateSelectListener itemListener;

    public YpCalendar(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public YpCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public YpCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Inflation must come first, because bindClicks and refreshDays use the views it looks up.
        initViews(context);
        bindClicks();

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NewCalendar);
        try {
            // When no format attribute is supplied, including when attrs is null, this is null and
            // the default pattern is used.
            dateFormat = a.getString(0);
            if (dateFormat == null)
                dateFormat = "yyyy年MM月";
        } finally {
            a.recycle();
        }

        // Runs only after dateFormat is set, because the title is formatted with it.
        refreshDays();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.calendar_view, this);
        prevButton =  findViewById(R.id.btnPre);
        nextButton =  findViewById(R.id.btnNext);
        titleText =  findViewById(R.id.txtData);
        gridView =  findViewById(R.id.calendar_grid);
        gridView.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(parent,view,position,id));



    }
    private void onGridItemClick(AdapterView parent, View view, int position, long id) {
        if (itemListener != null){
            // Items are the Date objects supplied by DayAdapter, so the cast holds; clicks are
            // simply dropped while no listener is set.
            itemListener.onItemLongPress((Date) parent.getItemAtPosition(position));
        }
    }
    private void bindClicks() {
        prevButton.setOnClickListener(view -> onPrevClick(view));
        nextButton.setOnClickListener(view -> onNextClick(view));
    }

    private void onPrevClick(View view) {
        calendar.add(Calendar.MONTH, -1);
        refreshDays();
    }

    private void onNextClick(View view) {
        calendar.add(Calendar.MONTH, 1);
        refreshDays();
    }

    private void refreshDays() {
        // update title
        String s = new SimpleDateFormat(dateFormat).format(calendar.getTime());
        titleText.setText(s);
        ArrayList<Date> cells = new ArrayList<>();
        // Works on a clone so stepping through the cells does not move the displayed month.
        Calendar calendar2 = (Calendar) calendar.clone();
        // determine the cell for current month's beginning
        calendar2.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts Sunday as 1, so this is how many days of the previous month come
        // before the 1st, e.g. a month starting on Wednesday (4) gives 3.
        int monthBeginningCell = calendar2.get(Calendar.DAY_OF_WEEK) - 1;
        // move calendar backwards to the beginning of the week
        calendar2.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);
        // fill cells
        while (cells.size() < 42) {
            cells.add(calendar2.getTime());
            calendar2.add(Calendar.DAY_OF_MONTH, 1);
        }
        // A fresh adapter is built on each refresh instead of updating the old list.
        gridView.setAdapter(new DayAdapter(getContext(), cells));
    }
    public void setCalendarItemListener(OnDateSelectListener calendarItemListener) {
        this.itemListener = calendarItemListener;
    }
    private class DayAdapter extends ArrayAdapter<Date> {
        LayoutInflater inflater;
        DayAdapter(Context context, ArrayList<Date> days) {
            super(context, R.layout.calendar_text_day,days);
            inflater = LayoutInflater.from(context);

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Date date = getItem(position);
            if (convertView == null) convertView = inflater.inflate(R.layout.calendar_text_day, parent, false);
            int day = date.getDate();
            // Assumes the root of the calendar_text_day layout is this view type.
            Calendar_day_textView dayText = (Calendar_day_textView) convertView;
            dayText.setText(String.valueOf(day));
            // days before now are greyed out; today is highlighted with a circle
            Date todayDate = new Date();
            if (todayDate.getTime()<=date.getTime()){
                dayText.setTextColor(Color.parseColor("#FF5E5E5E")); }else {

                dayText.setTextColor(Color.parseColor("#FFDCDCDC")); }
            if (todayDate.getDate()==date.getDate() && todayDate.getMonth() == date.getMonth()&&todayDate.getYear()==date.getYear()){
                dayText.setTextColor(Color.parseColor("#FFFFFFFF"));
                convertView.setBackground(getResources().getDrawable(R.drawable.circle_shape));
                dayText.isToday = true;
            } else {
                // Recycled views keep the earlier background and flag, so the non-today branch
                // must reset both.
                convertView.setBackground(null);
                dayText.isToday = false;
            }

            return convertView;
        }
    }
    public interface OnDateSelectListener {
        void onItemLongPress(Date day);
    }

}
