/*
 * Builds one grid cell by inflating sort_grid_item into this RelativeLayout. setSelectedState
 * switches the title color and the icon between the selected and plain looks, and setTitleText
 * fills the label.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.client.R;

public class GirdViewItem extends RelativeLayout{

    private TextView titleView;
    private ImageView iconView;
    private View lineView;

    private int colorState = 0;
    private int flagState = 0;

    public GirdViewItem(Context context) {
        super(context);
        initViews();
    }

    public GirdViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GirdViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Every constructor calls this, so the child views exist before any setter runs.
     */
    public void initViews() {
        View.inflate(getContext(), R.layout.sort_grid_item, this);
        titleView = (TextView) findViewById(R.id.sort_item_tv);
        iconView = (ImageView) findViewById(R.id.sort_item_iv);
        lineView = findViewById(R.id.sort_item_line);

    }

    /**
     * The selected state shows the icon with the red title color; both branches keep the line view
     * invisible.
     */
    public void setSelectedState(boolean isSelected){

       if(isSelected){
            titleView.setTextColor(getResources().getColor(R.color.sort_title_color_common_red));
            iconView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.INVISIBLE);
        }else{
            titleView.setTextColor(getResources().getColor(R.color.sort_item_text_black));
            iconView.setVisibility(View.INVISIBLE);
            lineView.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitleText(String name){
        // A null or empty name clears the title to an empty string instead of leaving the earlier
        // text.
        if (!TextUtils.isEmpty(name)) {
            titleView.setText(name);
        }else {
            titleView.setText("");
        }
    }

}
