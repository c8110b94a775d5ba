/*
 * Supplies the header row of an indexed city list: a current-city label read from stored
 * preferences and a three-column grid of hot cities. Binding the row builds a HotCityListAdapter
 * over the cities list, which must be set with setCities before binding, and stores a city id
 * preference from the located city. A click on a hot city or on the current city writes the chosen
 * city, its id and a change marker into preferences. It then finishes the host activity with a
 * slide animation.
 */
package com.zallavia.client.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallavia.client.R;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.UserEntity;

import java.util.List;

public class BannerHeaderAdapter extends me.yokeyword.indexablerv.IndexableHeaderAdapter {

    private static final int TYPE_HEADER = 1;

    private Activity activity;

    private List<UserEntity> cities;

    public List<UserEntity> getCities() {
        return cities;
    }

    public void setCities(List<UserEntity> cities) {
        this.cities = cities;
    }

    public BannerHeaderAdapter(String index, String target, List items, Activity activity) {
        super(index, target, items);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(activity).inflate(R.layout.item_city_header, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, Object entity) {

        VH vh = (VH) holder;

        // Vertical scrolling is turned off for the three-column grid, so it does not scroll on its
        // own inside the header row.
        vh.rvHotCity.setLayoutManager(new GridLayoutManager(activity, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        HotCityListAdapter adapter = new HotCityListAdapter(activity, cities);
        vh.rvHotCity.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onHotCityClick);

        // currentCity is captured here, so the click handler uses the value read at bind time, not
        // one stored later.
        String currentCity = PrefsHelper.getString2(activity, "gps_city");

        vh.currentCity.setOnClickListener(v -> onCurrentCityClick(currentCity, v));

        if (currentCity == null) {
            vh.currentCity.setText("暂无");
            vh.currentCity.setClickable(false);
            //如果定位失败设置默认的城市ID
            PrefsHelper.putString2(activity, "cityId", "852");
        } else {
            //如果定位成功获取相应的城市的ID
            for (int i = 0; i < cities.size(); i++) {
                if (currentCity.equals(cities.get(i).getCityName())) {
                    PrefsHelper.putString2(activity, "cityId", cities.get(i).getId());
                }
            }
            vh.currentCity.setText(currentCity);
            vh.currentCity.setClickable(true);
        }

    }

    /**
     * index comes from the clicked hot-city row's tag. A null city name skips the preference
     * writes, but the activity still finishes.
     */
    private void onHotCityClick(View v, int index) {

        String cityName = cities.get(index).getCityName();
        String cityId = cities.get(index).getId();
        if (cityName != null) {
            PrefsHelper.putString2(activity, "city", cityName);
            PrefsHelper.putString2(activity, "cityId", cityId);
            PrefsHelper.putString2(activity, "rest_city", "city_change");
        }

        activity.finish();
        activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_outx);

    }

    private void onCurrentCityClick(String currentCity, View v) {

        if (currentCity != null) {
            PrefsHelper.putString2(activity, "city", currentCity);
            // cityId is rewritten with its own current value, so the id stored during binding is
            // kept.
            PrefsHelper.putString2(activity, "cityId", PrefsHelper.getString2(activity, "cityId"));
            PrefsHelper.putString2(activity, "rest_city", "city_change");
        } else {
            PrefsHelper.putString2(activity, "city", "北京");
            PrefsHelper.putString2(activity, "cityId", PrefsHelper.getString2(activity, "cityId"));
            PrefsHelper.putString2(activity, "rest_city", "city_change");
        }

        activity.finish();
        activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_outx);
    }

    @Override
    public int getItemViewType() {
        return TYPE_HEADER;
    }

    class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.current_city)
        TextView currentCity;
        @BindView(R.id.rv_hot_city)
        RecyclerView rvHotCity;

        VH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
