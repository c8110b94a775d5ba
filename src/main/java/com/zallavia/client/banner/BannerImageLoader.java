/*
 * Loads banner images into image views with Glide for BannerLayout, and also holds an xUtils
 * BitmapUtils built on the app cache directory.
 */
package com.zallavia.client.banner;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zallavia.client.R;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.view.BannerLayout;

public class BannerImageLoader implements BannerLayout.ImageLoader {
	private boolean vCenterCrop = false;
	/**
	 * The flag chooses the branch in loadImage. The BitmapUtils is created here, once per loader.
	 */
	public BannerImageLoader(Context context,boolean centerCrop) {
		this.vCenterCrop = centerCrop;
		setImageLoader(new com.lidroid.xutils.BitmapUtils(context, PrefsHelper.CACHE_DIR));
	}

	@Override
	public void loadImage(Context context, String path, ImageView iv) {
		// Both branches ask Glide for a center-cropped image with the same placeholder and
		// cross-fade, showing a thumbnail at 0.2 of full size while the full image loads.
		if(vCenterCrop){
			Glide.with(context).load(path).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(0.2f).apply(RequestOptions.centerCropTransform().placeholder(R.drawable.defaultimg)).into(iv);
		}else{
			Glide.with(context).load(path).apply(RequestOptions.centerCropTransform().centerCrop().placeholder(R.drawable.defaultimg)).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(0.2f).into(iv);
		}
	}
	private com.lidroid.xutils.BitmapUtils imageLoader;

	public com.lidroid.xutils.BitmapUtils getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(com.lidroid.xutils.BitmapUtils imageLoader) {
		this.imageLoader = imageLoader;
		Log.d("MSG", "init " + imageLoader);
	}
}
