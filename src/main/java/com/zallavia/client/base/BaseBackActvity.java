/*
 * Swipe-back base activity that, in onCreate, sets a white navigation bar on API 21 and later,
 * applies optional immersion-bar styling and starts push only after privacy consent.
 * isImmersionBarEnabled and isStatusBarDarkFontEnabled decide which bar styling runs.
 * showLoadProgress and setProgressFinish work as a pair around one lazily built loading dialog.
 */
package com.zallavia.client.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.zallavia.client.R;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.swipe.SwipeBackActivity;
import com.zallavia.client.view.LoadingCircleDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public abstract class BaseBackActvity extends SwipeBackActivity {
	private boolean loadingShown = false;

	LoadingCircleDialog loadingDialog;

	protected ImmersionBar immersionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setNavigationBarColor(Color.WHITE);
		}
		initSwipeBack();

		if (isImmersionBarEnabled()) {
			initImmersionBar();
		}
		if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
			PushAgent.getInstance(this).onAppStart();
		}
	}

	@Override
	protected void onDestroy() {
		// Share resources are released before the activity is torn down. The dialog is dismissed
		// afterwards so it does not outlive its window.
		UMShareAPI.get(this).release();
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected void initImmersionBar() {
		immersionBar = ImmersionBar.with(this).navigationBarColor(R.color.black);
		immersionBar.init();

		if (isStatusBarDarkFontEnabled()) {
			initStatusBar();
		}

	}

	/**
	 * Depends on the immersionBar field set in initImmersionBar, so calling it before that method
	 * has run fails with a null reference.
	 */
	protected void initStatusBar() {
		ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
		immersionBar.barColor(R.color.colorFullScreenStatusbarColor).init();
	}

	public void showLoadProgress(View contentView) {
		if (contentView.getVisibility() == View.VISIBLE) {
			// INVISIBLE keeps the content's layout space, so the page does not jump when it is
			// shown again.
			contentView.setVisibility(View.INVISIBLE);
		}

		if (loadingDialog == null) {
			loadingDialog = new LoadingCircleDialog(this);
		}
		loadingDialog.show();
	}

	public void setProgressFinish(View contentView) {
		if (loadingDialog != null) {

			// The 300 ms delay keeps the dialog up briefly even when loading ends at once. If no
			// dialog was ever built, the content is left as it is.
			new Handler().postDelayed(() -> {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (contentView.getVisibility() == View.INVISIBLE) {
					contentView.setVisibility(View.VISIBLE);
				}
				contentView.setAnimation(AnimationUtils.loadAnimation(BaseBackActvity.this, R.anim.abc_fade_in));
			}, 300);

		}

	}

	public <T> ObservableTransformer<T, T> getSchedulerTransformer() {
		return upstream -> applySchedulers(upstream);
	}

	private static <T> ObservableSource<T> applySchedulers(Observable<T> upstream) {
		// Work runs on the IO pool and results arrive on the main thread; apply it with compose.
		return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
	}

	@Override
	public void onBackPressed() {
		if (!isFinishing()) {
			super.onBackPressed();

		}
	}

	/**
	 * Override and return false to skip the immersion bar setup in onCreate.
	 * Default true.
	 */
	protected boolean isImmersionBarEnabled() {
		return true;
	}

	/**
	 * Checked in {@link #initImmersionBar()}. Override and return false to
	 * skip the dark status bar font. Default true.
	 */
	protected boolean isStatusBarDarkFontEnabled() {
		return true;
	}
}
