/*
 * Lists users with their name, a masked id number and a check box, and checks the row at
 * selectedPosition on each bind. Each bind also attaches a row click handler. With a check
 * listener, the click toggles the box and reports the position, the new state and the user's id.
 * With an item-click listener, that handler replaces the first one and reports the row's current
 * adapter position. setSelectedPosition redraws every row.
 */
package com.zallavia.client.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallavia.client.R;
import com.zallavia.client.model.UserListBean;

import java.util.List;

public class DetailUsers extends RecyclerView.Adapter {

    private OnCheckChangeListener checkListener;
    private OnItemClickListener itemClickListener;

    private Activity activity;
    private List<UserListBean.ListBean> users;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DetailUserHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * -1 matches no position, so no row starts checked.
     */
    private int selectedPosition = -1;

    public DetailUsers(Activity activity, List<UserListBean.ListBean> users) {

        this.activity = activity;
        this.users = users;

    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public DetailUserHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.detail_user_item,
                parent, false);
        return new DetailUserHolder(view);
    }

    public void bindHolder(DetailUserHolder holder, int position) {

        holder.detailUserName.setText(users.get(position).getName());

        // Keeps the first 3 characters and everything from index 14 on, with 11 asterisks in
        // between. An 18-character value shows 3 + 11 + 4 = 18 characters. A value shorter than 14
        // characters shows at most its first 3 characters, followed by 11 asterisks.
        String userId = users.get(position).getId_card();
        String id;
        if (userId.length() >= 14) {
            id = userId.substring(0, 3) + "***********" + userId.substring(14);
        } else {
            id = userId.substring(0, Math.min(3, userId.length())) + "***********";
        }
        holder.detailUserId.setText(id);

        // Both branches matter because holders are recycled, and a reused box would otherwise keep
        // another row's state.
        if (selectedPosition == position) {
            holder.cbUserIscheck.setChecked(true);
        } else {
            holder.cbUserIscheck.setChecked(false);
        }

        if (checkListener != null) {
            holder.itemView.setOnClickListener(v -> onCheckClick(holder, position, v));
        }

        // Set after the check handler, so when both listeners exist only the item click runs.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        }
    }

    /**
     * The box toggles only on screen and selectedPosition is unchanged, so the next bind restores
     * the checked state from it. position is the one captured at bind time.
     */
    private void onCheckClick(DetailUserHolder holder, int position, View v) {

        if (holder.cbUserIscheck.isChecked()) {
            holder.cbUserIscheck.setChecked(false);
            checkListener.onCheckChanged(position, false, users.get(position).getId());
        } else {
            holder.cbUserIscheck.setChecked(true);
            checkListener.onCheckChanged(position, true, users.get(position).getId());
        }

    }

    private void onItemClick(DetailUserHolder holder, View v) {
        // getAdapterPosition gives the row's position now, which can differ from the bound
        // position after inserts or removals.
        itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
    }

    public void setCheckListener(OnCheckChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // The result equals users.size(), and a null list throws.
        return users.size() > 0 ? users.size() : 0;
    }

    /**
     * Receives the toggled row, its new checked state and that user's id.
     */
    public interface OnCheckChangeListener {
        public void onCheckChanged(int position, boolean isChecked, String id);
    }

    public interface OnItemClickListener {
        public void onItemClick(View itemView, int position);
    }


    /**
     * Row holder whose three views ButterKnife fills from detail_user_item at construction.
     */
    class DetailUserHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.detail_user_name)
        TextView detailUserName;
        @BindView(R.id.detail_user_id)
        TextView detailUserId;
        @BindView(R.id.cb_user_ischeck)
        CheckBox cbUserIscheck;

        DetailUserHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
