/*
 * Feeds an indexed, letter-grouped contact list. The IndexableAdapter base asks for title rows and
 * content rows separately. This adapter inflates a header layout for each index title and an item
 * layout for each UserEntity. Title rows show the index string the base hands in, and content rows
 * show the entity's city name in the tv_name view.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.client.R;
import com.zallavia.client.model.UserEntity;

import me.yokeyword.indexablerv.IndexableAdapter;

public class ContactIndexAdapter extends IndexableAdapter<UserEntity> {
    private LayoutInflater inflater;

    public ContactIndexAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        return new IndexViewHolder(inflater.inflate(R.layout.item_index_contact, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        return new ContactViewHolder(inflater.inflate(R.layout.item_contact, parent, false));
    }

    /**
     * The holder is always an IndexViewHolder, because onCreateTitleViewHolder is the only place
     * title holders are made here.
     */
    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((IndexViewHolder) holder).indexView.setText(indexTitle);
    }

    /**
     * Casts to ContactViewHolder, the type that onCreateContentViewHolder builds for content rows.
     */
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, UserEntity entity) {
        ((ContactViewHolder) holder).nameView.setText(entity.getCityName());
    }


    private class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
         ContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    private  class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView indexView;
         IndexViewHolder(View itemView) {
            super(itemView);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }

}
