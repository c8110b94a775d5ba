/*
 * Fills RecyclerView rows of TitleListBean items through the CommonAdapter base, which inflates
 * layoutId and calls convert for each row. Each row shows the bean's name and an image loaded by
 * Glide into a square view.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zallavia.client.R;
import com.zallavia.client.model.TitleListBean;
import com.zallavia.client.utils.CommonHelper;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MyRecyclerAdapter extends CommonAdapter<TitleListBean> {

    private Context context;

    public MyRecyclerAdapter(Context context, int layoutId, List<TitleListBean> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, TitleListBean t, int position) {

        holder.setText(R.id.tv_item,t.getName());
        ImageView iv = (ImageView)holder.getView(R.id.iv_item);
        CommonHelper.dpToPx(context,50f);
        Resources resources = context.getResources();
        // getDimension returns pixels for the y100 resource, and the cast drops any fraction.
        // Width and height both take this value, so the image view is square whatever the layout
        // declares.
        int falgHeight = (int)resources.getDimension(R.dimen.y100);
        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        layoutParams.height = falgHeight;
        layoutParams.width = falgHeight;
        iv.setLayoutParams(layoutParams);
        // dontAnimate shows the loaded image at once, without a fade. The placeholder appears
        // until loading finishes.
        Glide.with(context).load(t.getImg()).dontAnimate().placeholder(R.drawable.vertical_buyer_default_img).into(iv);

    }
}
