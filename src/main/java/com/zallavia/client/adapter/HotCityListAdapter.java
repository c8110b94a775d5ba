/*
 * Lists city names and routes each row click through one shared click handler to a single
 * OnHotCityClickListener, passing the row's position. Each row gets this adapter as its click
 * listener when it is created. Each bind stores the row's position in its tag, which onClick reads
 * back.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallavia.client.R;
import com.zallavia.client.model.UserEntity;

import java.util.List;

public class HotCityListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Starts null, so onClick needs setOnItemClickListener to have been called first;
     * BannerHeaderAdapter does this right after creating the adapter.
     */
    private OnHotCityClickListener itemClickListener = null;

    private List<UserEntity> cities;
    private Context context;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HotCityListAdapter.HotCityListHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Package-private: it is created by the header adapter in this package, which passes its
     * cities list.
     */
    HotCityListAdapter(Context context, List<UserEntity> cities) {
        this.context = context;
        this.cities = cities;
        inflater = LayoutInflater.from(context);
    }

    public HotCityListHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_hot_city,
                parent, false);
        view.setOnClickListener(this);
        return new HotCityListHolder(view);
    }

    public void bindHolder(HotCityListHolder holder, int position) {
        holder.tvHotCity.setText(cities.get(position).getCityName());
        // The tag is rewritten on every bind because holders are recycled across positions.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set at the last bind, not from the holder.
        itemClickListener.onItemClickListener(v, (Integer) v.getTag());
    }

    void setOnItemClickListener(OnHotCityClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnHotCityClickListener {
        void onItemClickListener(View v, int position);
    }

    class HotCityListHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_hot_city)
        TextView tvHotCity;

        HotCityListHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);
        }

    }

}
