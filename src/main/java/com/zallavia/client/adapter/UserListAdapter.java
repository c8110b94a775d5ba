/*
 * Shows a list of users that starts collapsed to the first user and expands to all users when the
 * check box on the first row is ticked. userList is the visible subset, rebuilt from allUserList
 * on each toggle. getItemCount follows userList, so notifyDataSetChanged redraws the longer or
 * shorter list.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallavia.client.R;
import com.zallavia.client.model.Item1Bean;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {
    private List<Item1Bean> userList=new ArrayList<>();
    private List<Item1Bean> allUserList;
    private Context context;

    public UserListAdapter(List<Item1Bean> allUserList, Context context) {
        this.allUserList = allUserList;
        this.context = context;
        // Needs a non-empty allUserList, because an empty one throws IndexOutOfBoundsException
        // here.
        userList.add(allUserList.get(0));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateUserHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindUserHolder((UserListHolder) holder, i);
    }

    public UserListHolder inflateUserHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.user_item, viewGroup, false);
        return new UserListHolder(v);
    }

    public void bindUserHolder(UserListHolder holder, int i) {
        holder.userName.setText(userList.get(i).getName());
        // Only row 0 shows the check box and carries the toggle listener. Other rows hide the box.
        if (i == 0) {
            holder.userCount.setVisibility(View.VISIBLE);
            holder.userCount.setOnCheckedChangeListener((compoundButton, b) -> {
                onSelectAllChanged(holder, compoundButton, b);
            });
        } else {
            holder.userCount.setVisibility(View.GONE);
        }

    }

    //勾选时显示全部用户，否则只显示第一个
    private void onSelectAllChanged(UserListHolder holder, CompoundButton compoundButton, boolean b) {
        // Both branches rebuild userList from allUserList before notifyDataSetChanged. The box
        // label becomes "up" when the list is expanded, and the count text when it is collapsed;
        // with five users, the count text contains 5.
        if (b) {  //选
            userList.clear();
            userList.addAll(allUserList);
            holder.userCount.setText("up");
            notifyDataSetChanged();
        } else {  //不选
            userList.clear();
            userList.add(allUserList.get(0));
            holder.userCount.setText(MessageFormat.format("等{0}人", allUserList.size()));
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class UserListHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.user_name)
        TextView userName;
        @BindView(R.id.user_count)
        CheckBox userCount;
        @BindView(R.id.user_phone)
        TextView userPhone;

        UserListHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // replace(3, 14, ...) overwrites the eleven characters at indices 3 through 13 with
            // asterisks, so an 18-character number keeps its first 3 and last 4 characters.
            String phone = "123456789012345678";
            StringBuilder phoneSb = new StringBuilder(phone);
            phoneSb.replace(3, 14, "***********");
            userPhone.setText(phoneSb.toString());
            // As an inner class, the holder reads the adapter's allUserList, so each new row
            // starts with the total count as its label.
            userCount.setText(MessageFormat.format("等{0}人", allUserList.size()));
        }
    }
}
