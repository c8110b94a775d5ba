/*
 * Shows ticket events in swipeable rows and fetches a per-row session count from the server.
 * getView inflates or recycles a row, fills title, time, venue and a Glide cover image, then calls
 * loadSessionCount. That request's reply reaches showSessionCount, which writes a highlighted
 * summary only if the count view still belongs to the same item. Taps on the row body and on the
 * delete view are forwarded to the ItemActionListener given to setListener, and the delete path
 * closes the swipe menu first.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.net.ParseException;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.json.RoundedCornersTransformation;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.model.SessionCountModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.SwipeMenuLayout;
import com.zallavia.client.utils.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ManagerListAdapter extends BaseAdapter{

    private Context context;
    /**
     * Backing list, held as passed in. A null list makes getCount report zero rows, but getInfo
     * and getView index it directly.
     */
    private ArrayList<BottomListModel.ItemInfo > items;
    /**
     * Receives edit and delete taps. It must be set through setListener before any row is tapped,
     * because notifyEdit and notifyDelete call it without a null check.
     */
    private ItemActionListener listener;

    @Override
    public Object getItem(int i) {
        return getInfo(i);
    }
    /**
     * p is the adapter position the row showed when it was last bound.
     */
    public interface ItemActionListener{

        void onEdit(View view, int p);

        void onDelete(View view, int p);
    }

    public ManagerListAdapter(Context context, ArrayList<BottomListModel.ItemInfo > items){

        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {

        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs shift whenever items are inserted or removed.
        return i;
    }


    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public BottomListModel.ItemInfo getInfo(int position) {

        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

          ViewHolder  holder;

          // A null convertView means no recycled row is available, so a new row is inflated and
          // its holder stored as the view's tag. Otherwise the holder is read back from that tag.
          if (convertView == null) {
              convertView = View.inflate(context, R.layout.ticket_manager_item, null);
              holder = new ViewHolder(convertView);
              convertView.setTag(holder);
          } else {
              holder = (ViewHolder)convertView.getTag();
          }

          BottomListModel.ItemInfo info = items.get(position);

          // Each bind, including a recycled view, clears the count view, tags it with this row and
          // sends one count request; the reply writes into the count view only while it still
          // carries this row's tag. If the reply has no sessions, the view stays empty.
          holder.tvManagerCount.setText("");
          holder.tvManagerCount.setTag(info);
          loadSessionCount(info,holder.tvManagerCount);

          holder.tvManagerTitle.setText(info.name);
          holder.tvManagerTime.setText(info.getShow_time());
          holder.tvManagerAddress.setText(info.venue_name);
        // The cover URL is built from the encoded event id and a fixed platform parameter. The
        // placeholder shows until the image arrives, and corners are rounded with radius 8.
        String event_code = "https://api.tickets.example/event/cover.json?"+"event_code="
                + SignUtils.encode(info.getEvent_id())+ "&platform=2";
        Glide.with(context).load(event_code).transition(DrawableTransitionOptions.withCrossFade(100)).apply(new RequestOptions().transform(new RoundedCornersTransformation(context, 8)).placeholder(R.drawable.vertical_buyer_default_img)).into(holder.ivManagerItem);

          // Both listeners are replaced on every bind, so a recycled row reports the position it
          // shows now, not the one it was created for.
          holder.managerItem.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  notifyEdit( position,view);
              }
          });

          holder.click.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  notifyDelete(holder,position,view);
              }
          });

          return convertView;
    }

    private void notifyEdit(int position,View v){
        listener.onEdit(v, position);
    }

    /**
     * The holder is the one captured when the row was bound, so the menu closed is that row's own.
     */
    private void notifyDelete(ViewHolder holder ,int position,View v){
        // close the swipe menu before handing the delete over to the listener
        holder.swipeMenuLayout.quickClose();
        listener.onDelete(v, position);
    }

    public void setListener(ItemActionListener itemListener) {

          listener = itemListener;
    }

    class ViewHolder {

        @BindView(R.id.iv_manager_item)
        ImageView ivManagerItem;
        @BindView(R.id.tv_manager_title)
        TextView tvManagerTitle;
        @BindView(R.id.tv_manager_time)
        TextView tvManagerTime;
        @BindView(R.id.tv_manager_address)
        TextView tvManagerAddress;
        @BindView(R.id.tv_manager_count)
        TextView tvManagerCount;
        @BindView(R.id.click)
        TextView click;
        @BindView(R.id.manager_item)
        RelativeLayout managerItem;
        @BindView(R.id.swipe_menu_lay)
        SwipeMenuLayout  swipeMenuLayout;

        ViewHolder(View view) {

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Posts one request per bind, carrying the event id, the stored user and city IDs, a seller
     * flag, and a paging window of start 0 and count 20. The raw reply text goes to
     * showSessionCount. On failure, handleError receives the error and the count view stays empty.
     */
    private void loadSessionCount(final  BottomListModel.ItemInfo info, final TextView tv) {

        String timestamp = SignUtil.currentTimestamp();
        String[] params = {"event_id", info.getEvent_id(), "timestamp", timestamp};
        RequestParams requestParams = new RequestParams(params);
        requestParams.addParams(new String[]{"user_id",PrefsHelper.getString2(context,"User_Id")
                ,"event_id",info.getEvent_id()
                ,"city_id",PrefsHelper.getString2(context,"cityId")
                ,"is_seller", "1"
                ,"start","0"
                ,"count","20"});
        com.lidroid.xutils.http.RequestParams params1 = requestParams.getParams();
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params1, ApiInfo.getInstance().getGETITEMCOUNT(), response -> {
                Log.i("MSG","getDataFromServer"+response.result);
                showSessionCount((String)response.result,info,tv);
        }, error -> handleError(error));
    }

    /**
     * Parses the reply into a SessionCountModel. When parsing gives null, the method returns and
     * the count view keeps the empty text set in getView.
     */
    private void showSessionCount(String json,final BottomListModel.ItemInfo info, TextView tv){
        SessionCountModel model = JsonUtil.fromJsonOrNull(json, SessionCountModel.class);
        if (model == null) return;

        ArrayList<SessionCountModel.MySessions> m = model.getSessions();

        // The identity check drops a reply whose row has since been rebound to another item. An
        // absent or empty session list also leaves the view empty.
        if(tv.getTag() == info && m !=null && m.size()>0){

            // Counts sessions whose number is present and not "0". For example, numbers "5", "0",
            // null and "2" give 2.
            int conut = 0;
            for( int i = 0;i<m.size();i++){
                String number = m.get(i).getNumber();
                if(number !=null && !number.equals("0")){
                    conut ++;
                }
            }

            // Example: info.number "12" and a count of 3 give "在售票12张  在售场次3场", which is 14
            // characters long.
            String text = "在售票"+info.number+"张"+"  在售场次"+conut+"场";
            SpannableString spanText = new SpannableString(text);
            // highlight the ticket count and the session count
            spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.themecolor)),3,3+info.number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The first span starts at 3, just after the three fixed leading characters, and runs
            // for the length of info.number, so "12" covers 3 to 5. This second span ends before
            // the final "场" and starts as many characters earlier as the count has digits. In the
            // example it covers 12 to 13, the "3".
            spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.themecolor)), text.length()-1-(""+conut).length(), text.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
           tv.setText(spanText);
        }
    }

    /**
     * Reads time as seconds since the epoch and multiplies by 1000 for Date. It formats in the
     * default locale and time zone. A non-numeric string throws NumberFormatException.
     */
    private String formatTime(String time){
        long longTime = Long.parseLong(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
        String utimeStr = sdf.format(new Date(longTime*1000));

        return  utimeStr;
    }

    /**
     * Parses a yyyy-MM-dd string and maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is
     * Saturday, to a Chinese weekday name. If parsing fails, the calendar keeps the current time,
     * so the result is today's weekday.
     */
    private String getWeekday(String time){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        Calendar calendar = Calendar.getInstance();
        try {
            date = simpleDateFormat.parse(time);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        String weekDay = null;
        // Each line replaces weekDay only when its number matches, so exactly one of the seven
        // lines sets it.
        weekDay= calendar.get(Calendar.DAY_OF_WEEK)==1?"周日":weekDay;
        weekDay= calendar.get(Calendar.DAY_OF_WEEK)==2?"周一":weekDay;
        weekDay= calendar.get(Calendar.DAY_OF_WEEK)==3?"周二":weekDay;
        weekDay= calendar.get(Calendar.DAY_OF_WEEK)==4?"周三":weekDay;
        weekDay= calendar.get(Calendar.DAY_OF_WEEK)==5?"周四":weekDay;
        weekDay= calendar.get(Calendar.DAY_OF_WEEK)==6?"周五":weekDay;
        weekDay= calendar.get(Calendar.DAY_OF_WEEK)==7?"周六":weekDay;
        return weekDay;
    }

    private static void handleError(String error) {
    }

}
