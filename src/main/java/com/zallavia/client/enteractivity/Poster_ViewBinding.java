/*
 * Assigns each of Poster's 24 bound view fields from its layout and clears them again on unbind.
 * Both constructors resolve every id against one source view, the activity's decor view by
 * default. Binding fails on the first id that is missing or has the wrong type. Unlike the payment
 * page binding it attaches no listeners, because Poster wires its own click and scroll listeners
 * after binding, so unbind only has to null the fields.
 */
package com.zallavia.client.enteractivity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallavia.client.R;

public class Poster_ViewBinding implements Unbinder {
    /**
     * This is held only so unbind can reach the activity. unbind nulls it, which makes a second
     * unbind throw.
     */
    private Poster poster;

    public Poster_ViewBinding(Poster poster) {
        // The decor view holds the content set by setContentView, so binding must come after that
        // call, as it does in Poster.onCreate.
        this(poster, poster.getWindow().getDecorView());
    }

    public Poster_ViewBinding(Poster poster, View source) {
        this.poster = poster;

        // Each lookup fails at once with the quoted field name if the layout lacks the id or the
        // view has a different type. So once binding succeeds, Poster's fields are never null.
        poster.tvPosterTitle = Utils.findRequiredViewAsType(source, R.id.tv_poster_title, "field 'tvPosterTitle'", TextView.class);
        poster.tvPosterAddress = Utils.findRequiredViewAsType(source, R.id.tv_poster_address, "field 'tvPosterAddress'", TextView.class);
        poster.tvPosterTime = Utils.findRequiredViewAsType(source, R.id.tv_poster_time, "field 'tvPosterTime'", TextView.class);
        poster.ivPosterCode = Utils.findRequiredViewAsType(source, R.id.iv_poster_code, "field 'ivPosterCode'", ImageView.class);
        poster.ivPosterBg = Utils.findRequiredViewAsType(source, R.id.iv_poster_bg, "field 'ivPosterBg'", ImageView.class);
        poster.ivPosterPic = Utils.findRequiredViewAsType(source, R.id.iv_poster_pic, "field 'ivPosterPic'", ImageView.class);
        // This is the view later drawn into a bitmap for saving and sharing, and its scroll offset
        // decides whether flToolbar shows.
        poster.posterScroll = Utils.findRequiredViewAsType(source, R.id.poster_scroll, "field 'posterScroll'", NestedScrollView.class);
        poster.viewShareSave = Utils.findRequiredViewAsType(source, R.id.view_share_save, "field 'viewShareSave'", RelativeLayout.class);
        poster.viewShareWeixin = Utils.findRequiredViewAsType(source, R.id.view_share_weixin, "field 'viewShareWeixin'", RelativeLayout.class);
        poster.viewShareWxcircle = Utils.findRequiredViewAsType(source, R.id.view_share_wxcircle, "field 'viewShareWxcircle'", RelativeLayout.class);
        poster.viewShareSina = Utils.findRequiredViewAsType(source, R.id.view_share_sina, "field 'viewShareSina'", RelativeLayout.class);
        poster.viewShareQq = Utils.findRequiredViewAsType(source, R.id.view_share_qq, "field 'viewShareQq'", RelativeLayout.class);
        poster.viewShareQzone = Utils.findRequiredViewAsType(source, R.id.view_share_qzone, "field 'viewShareQzone'", RelativeLayout.class);
        poster.tvPosterTip = Utils.findRequiredViewAsType(source, R.id.tv_poster_tip, "field 'tvPosterTip'", TextView.class);
        poster.myCard = Utils.findRequiredViewAsType(source, R.id.my_card, "field 'myCard'", CardView.class);
        poster.shareIcon = Utils.findRequiredViewAsType(source, R.id.share_icon, "field 'shareIcon'", ImageView.class);
        poster.shareIcon2 = Utils.findRequiredViewAsType(source, R.id.share_icon2, "field 'shareIcon2'", ImageView.class);
        poster.shareIcon3 = Utils.findRequiredViewAsType(source, R.id.share_icon3, "field 'shareIcon3'", ImageView.class);
        poster.shareIcon4 = Utils.findRequiredViewAsType(source, R.id.share_icon4, "field 'shareIcon4'", ImageView.class);
        poster.shareIcon5 = Utils.findRequiredViewAsType(source, R.id.share_icon5, "field 'shareIcon5'", ImageView.class);
        poster.shareIcon6 = Utils.findRequiredViewAsType(source, R.id.share_icon6, "field 'shareIcon6'", ImageView.class);
        poster.ivPosterBackg = Utils.findRequiredViewAsType(source, R.id.iv_poster_backg, "field 'ivPosterBackg'", ImageView.class);
        poster.ivCollspandBack = Utils.findRequiredViewAsType(source, R.id.iv_collspand_back, "field 'ivCollspandBack'", ImageView.class);
        // Poster's scroll listener switches this view between visible and gone.
        poster.flToolbar = Utils.findRequiredViewAsType(source, R.id.fl_toolbar, "field 'flToolbar'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local before the field is cleared, so the rest of the method
        // still works on it after this binding is marked cleared.
        Poster target = this.poster;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.poster = null;

        // Poster's listeners and helpers read these fields, so none of them may run after unbind.
        target.tvPosterTitle = null;
        target.tvPosterAddress = null;
        target.tvPosterTime = null;
        target.ivPosterCode = null;
        target.ivPosterBg = null;
        target.ivPosterPic = null;
        target.posterScroll = null;
        target.viewShareSave = null;
        target.viewShareWeixin = null;
        target.viewShareWxcircle = null;
        target.viewShareSina = null;
        target.viewShareQq = null;
        target.viewShareQzone = null;
        target.tvPosterTip = null;
        target.myCard = null;
        target.shareIcon = null;
        target.shareIcon2 = null;
        target.shareIcon3 = null;
        target.shareIcon4 = null;
        target.shareIcon5 = null;
        target.shareIcon6 = null;
        target.ivPosterBackg = null;
        target.ivCollspandBack = null;
        target.flToolbar = null;
    }
}
