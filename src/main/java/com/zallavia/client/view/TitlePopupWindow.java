/*
 * A menu of titles shown as a drop-down list with an icon per row. The class extends PopupWindow
 * but shows and dismisses an inner PopupWindow that is 100 dp wide and holds the list. Titles are
 * kept in a list that the adapter reads on each layout pass. Callers add titles, set an item click
 * listener on the list, then call showAsDropDown and dismiss, which both act only on the inner
 * popup.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.utils.CommonHelper;

import java.util.ArrayList;
import java.util.Collections;

public class TitlePopupWindow extends PopupWindow {

    private Context context;
    private ArrayList<String> titles;
    private ListView listView;
    private PopupWindow popup;

    /**
     * The superclass is built with its default constructor and is never shown itself; all display
     * goes through popup.
     */
    public TitlePopupWindow(Context context) {

        this.context = context;
        // The initial capacity of 5 only sizes storage; more titles can be added.
        this.titles = new ArrayList<String>(5);
        View contentLayout = LayoutInflater.from(context).inflate(
                R.layout.title_popup, null);
        listView = (ListView) contentLayout.findViewById(R.id.title_list);
        // The adapter reads the titles field directly, so titles added later appear the next time
        // the list lays out its rows.
        listView.setAdapter(new TitleAdapter());
        popup = new PopupWindow(contentLayout, CommonHelper.dpToPx(context,100), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable lets the inner popup close on an outside tap once
        // setOutsideTouchable is on.
        popup.setBackgroundDrawable(new BitmapDrawable());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listView.setOnItemClickListener(listener);
    }

    public void addTitles(String[] titles) {
        Collections.addAll(this.titles, titles);
    }

    public void addTitle(String title) {
        this.titles.add(title);
    }

    @Override
    public void showAsDropDown(View parent) {
        // xoff is measured from the anchor's left edge, so no offset keeps the popup aligned with the anchor.
        this.popup.showAsDropDown(parent, 0, 0);
        // Focus and outside touch are set after showing, so update() is needed to apply them to
        // the popup already on screen.
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        this.popup.update();
    }

    @Override
    public void dismiss() {
        // Closes only the inner popup, the one that was actually shown.
        this.popup.dismiss();
    }

    private final class TitleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TitleViewHolder holder = null;

            // New rows are inflated and get a holder stored as their tag; recycled rows reuse that
            // holder and skip findViewById.
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.pop_list_item, null);
                holder = new TitleViewHolder();
                convertView.setTag(holder);

                holder.titleText = (TextView) convertView
                        .findViewById(R.id.grid_item_tv);
                holder.icon=(ImageView)convertView.findViewById(R.id.poplist_image);

            } else {
                holder = (TitleViewHolder) convertView.getTag();
            }

            holder.titleText.setText(titles.get(position));
            // Visibility is reset on every bind because a recycled row may have been hidden at a
            // later position.
            holder.icon.setVisibility(View.VISIBLE);
            // Only positions 0 and 1 get an icon drawable here; other rows hide the icon.
            if(position==0){
                holder.icon.setBackgroundResource(R.drawable.complaints_icon);
            }
            else if(position==1){
                holder.icon.setBackgroundResource(R.drawable.resell_icon);
            }
            else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Caches a row's two child views so repeated binds avoid lookups.
         */
        private final class TitleViewHolder {
            TextView titleText;
            ImageView icon;
        }

    }

}
