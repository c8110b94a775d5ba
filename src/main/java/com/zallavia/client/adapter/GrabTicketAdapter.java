/*
 * Shows a user's ticket-grab entries in a ListView and lets each one be deleted through the
 * server. getView fills a recycled row from the shared tickets list with a date line, a price
 * pair, a mode badge and a cover image. A tap on a row's delete area runs deleteTicket, which
 * posts a delete request. The reply reaches handleDeleteResult, which removes the entry by the
 * position captured when the row was bound, refreshes the list and shows a toast. One
 * LoadingDialog is created lazily and reused, and every outcome path dismisses it if it is
 * showing.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.json.RoundedCornersTransformation;
import com.zallavia.client.model.GrabTicketModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GrabTicketAdapter extends BaseAdapter {
    private ApiInfo apiInfo;
    private Context context;
    /**
     * Holds the same reference the caller passed in. getCount, getView and deletions read or
     * change it directly, and setTickets replaces it.
     */
    private List<GrabTicketModel.GrabTicketInfoModel> tickets;
    /**
     * Created on the first delete and reused afterwards. The result and error handlers assume it
     * is non-null, which holds because they are only reached after sendDeleteRequest has created
     * it.
     */
    private LoadingDialog deleteDialog;

    public GrabTicketAdapter(List<GrabTicketModel.GrabTicketInfoModel> tickets,
                             Context context) {
        super();
        apiInfo = ApiInfo.getInstance();
        this.tickets = tickets;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return getTicket(position);
    }

    public GrabTicketModel.GrabTicketInfoModel getTicket(int position) {
        return tickets.get(position);
    }

    /**
     * Uses the position as the id, so after a removal the later rows take new ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GrabTicketViewHolder viewHolder;
        // A new row is inflated and its views are looked up once, then kept in the tag. Recycled
        // rows reuse the stored holder and skip the findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.grab_ticket_item, null);
            viewHolder = new GrabTicketViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.grab_ticket_title);
            viewHolder.dataView = (TextView) convertView.findViewById(R.id.grab_ticket_data);
            viewHolder.selPriceView = (TextView) convertView.findViewById(R.id.grab_ticket_sel_price);
            viewHolder.noticePriceView = (TextView) convertView.findViewById(R.id.grab_ticket_natice_price);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.grab_ticket_right_state);
            viewHolder.selCountView = (TextView) convertView.findViewById(R.id.grab_ticket_sel_mount);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.grab_ticket_address);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.grab_ticket_img);
            viewHolder.deleteView = (TextView) convertView.findViewById(R.id.delete);
            viewHolder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GrabTicketViewHolder) convertView.getTag();
        }
        GrabTicketModel.GrabTicketInfoModel item = tickets.get(position);
        viewHolder.titleView.setText(item.getName());
        // A session name takes priority over the start time. It is cut at the first full-width or
        // ASCII opening parenthesis, so "Night (VIP)" shows as "Night " with the trailing space
        // kept.
        if (!TextUtils.isEmpty(item.getSession_name())) {
            String session_name = item.getSession_name();
            if (session_name.contains("（"))
                session_name = session_name.substring(0, session_name.indexOf("（"));
            else if (session_name.contains("(")) {
                session_name = session_name.substring(0, session_name.indexOf("("));
            }
            viewHolder.dataView.setText(session_name);
        }else if (!TextUtils.isEmpty(item.getStart_time())) {
            // The start time is read as Unix seconds. The formatted yyyy-MM-dd-HH:mm text splits
            // on '-' into [yyyy, MM, dd, HH:mm], and only the first three parts are shown: the
            // year, the weekday, then MM-dd, so the time of day is not displayed.
            String s = formatTimestamp(item.getStart_time()+"");
            Log.i("MSG","time"+s);
            String[] split = s.split("-");
            String weekday = CommonHelper.getWeekdayOfDateString(s);
            viewHolder.dataView.setText(String.format("%s %s %s-%s", split[0],weekday,split[1], split[2]));
        } else {
            viewHolder.dataView.setText("");
        }
        viewHolder.selPriceView.setText(String.format("¥%s", item.getOffer()));
        viewHolder.noticePriceView.setText(String.format("¥%s", item.getOriginal_price()));
        // Strikes through the original price so it reads as the crossed-out price next to the
        // offer. setFlags replaces any flags the paint already had rather than adding to them.
        viewHolder.noticePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        //mode为"1"表示抢票模式，否则为提醒模式
        if (item.getMode().equals("1")) {
            // Any mode other than exactly "1", including an empty string, gets the reminder badge.
            // A null mode throws NullPointerException at the equals call.
            viewHolder.stateView.setBackground(context.getDrawable(R.drawable.grab_itme_startbar));
            viewHolder.stateView.setText("抢票中");
        } else {
            viewHolder.stateView.setBackground(context.getDrawable(R.drawable.grab_item_statebar_alert));
            viewHolder.stateView.setText("提醒中");
        }
        viewHolder.selCountView.setText(String.format("x%s", item.getQuantity()));
        viewHolder.addressView.setText(item.getVenue_name());
        // The cover image is requested by the encoded event id and drawn with a 100 ms cross-fade,
        // rounded corners and a placeholder while it loads. Glide clears any earlier load into the
        // same ImageView, so a recycled row does not keep the previous ticket's image.
        String url = "https://api.tickets.example/event/cover.json?event_code=" + SignUtils.encode(item.getEvent_id()) + "&platform=2";
        //渲染圆角矩形
        Glide.with(context)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade(100)) //渐变
                .apply(new RequestOptions()
                        .transform(new RoundedCornersTransformation(context, 5))
                        .placeholder(R.drawable.vertical_buyer_default_img))
                .into(viewHolder.imageView);

        // A listener is set on every bind, so a recycled row deletes the ticket for its current
        // position.
        viewHolder.deleteLayout.setOnClickListener(v -> {
            //删除抢票
            onDeleteClick(position, v);

        });
        return convertView;
    }

    private void onDeleteClick(int position, View v) {
        deleteTicket(position);   //删除抢票
    }

    //将时间戳转为yyyy-MM-dd-HH:mm并返回
    private String formatTimestamp(String timestamp) {
        // Seconds are multiplied by 1000 for Date. A non-numeric string throws
        // NumberFormatException, and the output uses the device's default locale and time zone.
        long time = Long.parseLong(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    /**
     * Swaps in the new list and redraws. Later deletes act on this new list.
     */
    public void setTickets(ArrayList<GrabTicketModel.GrabTicketInfoModel> tickets) {
        this.tickets = tickets;
        notifyDataSetChanged();
    }

    public void deleteTicket(int position) {
        GrabTicketModel.GrabTicketInfoModel item = tickets.get(position);
        String id = item.getId();
        sendDeleteRequest(id,position);
    }

    private void sendDeleteRequest(String ticketId,int position) {
        // show is skipped if an earlier request left the dialog visible.
        if (deleteDialog==null)deleteDialog = new LoadingDialog(context, "正在删除...");
        if (!deleteDialog.isShowing())deleteDialog.show();
        // Carries the ticket id, a current timestamp, and the user id and token read from
        // preferences. getParams converts them to the HTTP library's parameter object.
        RequestParams requestParams = new RequestParams("ticket_grab_id", ticketId, "timestamp", SignUtil.currentTimestamp());
        requestParams.addParams(
                "user_id", PrefsHelper.getString2(context, "User_Id"),
                "token", PrefsHelper.getToken(context),
                "ticket_grab_id", ticketId
        );
        com.lidroid.xutils.http.RequestParams request = requestParams.getParams();
        // Success goes to handleDeleteResult with the position captured at request time; a failure
        // closes the dialog and shows the delete-failed toast.
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, request, apiInfo.getGRABDEL(),
                httpResponse -> handleDeleteResult(position,httpResponse),
                this::onDeleteError,
                context);
    }

    private void handleDeleteResult(int position,com.lidroid.xutils.http.ResponseInfo httpBack) {
        // The response body is read as a JSON string; a null body only closes the dialog.
        String result = (String) httpBack.result;
        Log.d("MSG", "delelte result" + result);
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The server sets the result field to 1 on success. optInt gives 0 when the field
                // is missing, which is treated as a failure.
                int val = jsonObject.optInt("result");
                int errorcode = AccountService.getErrorCode(result);
                if (val == 1) {  //删除成功
                    // Removes by the position captured at bind time, so the list must not have
                    // been reordered or shortened between the tap and the reply.
                    tickets.remove(position);
                    notifyDataSetChanged();
                    if (deleteDialog.isShowing())deleteDialog.dismiss();
                    DialogUtils.showShortToast(context, "您的抢票已删除");
                } else {
                    if (deleteDialog.isShowing())deleteDialog.dismiss();
                    // Error code 2011 gets its own toast. Any other failure appends the server's
                    // error message to the failure text.
                    if (errorcode == 2011) {
                        DialogUtils.showShortToast(context, "余额不足，请充值后继续");
                    } else {
                        String errormessae = AccountService.getErrorMessage(result);
                        DialogUtils.showShortToast(context, "删除失败" + errormessae);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON, or a failed removal inside the try, ends up here and is reported
                // as a generic delete failure.
                onDeleteError(e.toString());
            }
        } else {
            if (deleteDialog.isShowing())deleteDialog.dismiss();
        }
    }

    /**
     * Also serves as the network error callback. The message text is ignored and only a generic
     * toast is shown.
     */
    private void onDeleteError(String s) {
        if (deleteDialog.isShowing())deleteDialog.dismiss();
        DialogUtils.showShortToast(context, "删除失败");
    }

    /**
     * Row view cache stored in each convertView's tag. deleteView is looked up, but clicks are
     * handled on deleteLayout.
     */
    private static class GrabTicketViewHolder {
        TextView titleView, dataView, stateView, selPriceView, noticePriceView, selCountView, addressView, deleteView;
        LinearLayout deleteLayout;

        ImageView imageView;

    }
}
