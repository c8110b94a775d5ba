/*
 * Lists stored users with masked names and ID numbers, and deletes them on the server. getView
 * fills each row and, depending on mode, shows either a more button or a checkbox. deleteItem
 * sends a signed POST through AccountService. The reply callback removes the user and refreshes
 * the list only when the server returns a non-empty id, and it toasts the outcome.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.UserListBean;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUsersAdapter extends BaseAdapter{

    private Context context;
    /**
     * "1" shows the more button on each row; any other value, null included, shows the checkbox.
     */
    private String mode;
    private List<UserListBean.ListBean> users;


    public MyUsersAdapter(Context context, List<UserListBean.ListBean> users,String mode) {

        this.context = context;
        this.users = users;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return users != null ? users.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID.
        return users != null ? i : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.user_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        String name = users.get(position).getName();
        StringBuilder nameBuilder = new StringBuilder(name);
        // Only the first character becomes "*", so "Abc" shows as "*bc" and an empty name shows as
        // "*".
        nameBuilder.replace(0,1,"*");
        holder.tvUserName.setText(nameBuilder.toString());

        String idCard = users.get(position).getId_card();
        StringBuilder cardBuilder = new StringBuilder(idCard);
        // Keeps the first three and last four characters and puts 11 asterisks between them. For
        // an 18-character number, that replaces the 11 middle characters. A number shorter than 7
        // characters makes replace throw, because the end index falls below 3.
        cardBuilder.replace(3, idCard.length()-4,"***********");
        holder.userPhone.setText(cardBuilder.toString());

         if("1".equals(mode)){
             holder.btnMore.setVisibility(View.VISIBLE);
             holder.isSelect.setVisibility(View.GONE);
         }else{
             holder.btnMore.setVisibility(View.GONE);
             holder.isSelect.setVisibility(View.VISIBLE);
         }

        return convertView;
    }

    /**
     * The row stays in the list until the server confirms the deletion.
     */
    public void deleteItem(int position) {

        requestDelete(position);

    }

    private void requestDelete(final int position){

        // The bean's id is what the server deletes, so it must be read while position still points
        // at this user.
        UserListBean.ListBean bean = users.get(position);

        String timestamp = SignUtil.currentTimestamp();
        // The sign covers only user_id and timestamp. Token, user_id, the user's id and the sign
        // are then appended as further fields.
        String[] params2 = {"user_id", PrefsHelper.getString2(context, "User_Id"), "timestamp", timestamp};
        RequestParams passengerParams = new RequestParams(params2);
        String[] pArray = {"token", PrefsHelper.getToken(context), "user_id", PrefsHelper.getString2(context, "User_Id"), "id",bean.getId(),"sign", SignUtils.encode(SignUtil.sign(params2))};
        passengerParams.addParams(pArray);
        com.lidroid.xutils.http.RequestParams params = passengerParams.getParams();
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params, ApiInfo.getInstance().deleteUSERLIST(), response -> {
                String s = (String)response.result;
                try {
                    JSONObject obj = new JSONObject(s);
                    // optString returns "" for a missing key, never null, so only a reply with a
                    // non-empty id counts as success.
                    String id = obj.optString("id");
                    if(!id.isEmpty()){
                        DialogUtils.showShortToast(context,"删除成功");
                        // Removes the entry captured when the request was sent.
                        users.remove(bean);
                        notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON is only logged; the list is unchanged and no toast
                    // appears.
                    e.printStackTrace();
                }

        }, error -> {
            // A request failure shows the failure toast and leaves the list as it was.
            handleError(error);
            DialogUtils.showShortToast(context,"删除失败");
        });

    }

    static class ViewHolder {
        @BindView(R.id.tv_user_name)
        TextView tvUserName;
        @BindView(R.id.user_phone)
        TextView userPhone;
        @BindView(R.id.isSelect)
        CheckBox isSelect;
        @BindView(R.id.btn_more)
        Button btnMore;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private static void handleError(String error) {
    }

}
