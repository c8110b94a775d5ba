/*
 * Web page activity that loads a subclass-supplied URL into a WebView with an extra request
 * header, animates a progress bar from page progress and hands app-scheme links to the subclass.
 * Pages talk back through JavaScript bridges: androidShare stores share text and reveals the share
 * button, which OnShare turns into a share board. Subclasses must set the URL and title by the end
 * of initViews, since onCreate loads and titles the page right after that hook.
 */
package com.zallavia.client.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.socialize.media.UMImage;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.view.WebViewProgressBar;

import java.net.URLDecoder;
import java.util.HashMap;

public abstract class BaseWebView extends BaseBackActvity {

	private String pageTitle;
	private boolean handleEmptyUrl = true;
	private WebView webView;
	private ImageButton shareButton;

	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	private String shareImageUrl;
	private Button detailButton;

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public interface PageFinishListener {
		void onPageFinished2(WebView view, String url);
	}

	private PageFinishListener pageFinishListener;
	protected Context context;
	private TextView titleView;
	private WebViewProgressBar progressBar;
	private int lastProgress;
	public ApiInfo apiInfo = ApiInfo.getInstance();
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invitationlay);

		initTitleView();

		context = this;
		if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
			PushAgent.getInstance(this).onAppStart();
		}

		// Views are bound, and the detail button hidden, before initViews, so a subclass can use
		// or reveal them there.
		setWebView((WebView) findViewById(R.id.webview));
		shareButton = (ImageButton) findViewById(R.id.commit_btn_share);

		setDetailButton((Button) findViewById(R.id.btn_withdrawdetail));
		getDetailButton().setVisibility(View.INVISIBLE);
		initViews();

		progressBar = (WebViewProgressBar) findViewById(R.id.myProgressBar);
		// The hook runs before the settings below, so any of these settings a subclass changes in
		// it are overwritten.
		onWebViewCreated(getWebView());
		getWebView().getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// 开启JavaScript支持
		getWebView().getSettings().setJavaScriptEnabled(true);
		getWebView().getSettings().setDomStorageEnabled(true);
		getWebView().getSettings().setBlockNetworkImage(false);

		getWebView().setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		getWebView().setHorizontalScrollBarEnabled(false);
		// 设置可以支持缩放
		getWebView().getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		getWebView().getSettings().setBuiltInZoomControls(true);
		// 扩大比例的缩放
		getWebView().getSettings().setUseWideViewPort(true);
		// 自适应屏幕
		getWebView().getSettings().setLoadWithOverviewMode(true);

		/* 设置缓存模式 */
		getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Page scripts reach the objects below as window.androidShare and window.androidWeb.
		getWebView().addJavascriptInterface(new ShareJsInterface(), "androidShare");
		getWebView().addJavascriptInterface(new WebJsInterface(), "androidWeb");

		HashMap<String, String> map = new HashMap<String, String>();
		// Sent as a header on this first load only; links the page follows do not carry it.
		map.put("HTTP_CALLER", "ypandroid");

		getWebView().setVerticalScrollBarEnabled(true);
		getWebView().setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar's current value becomes the start of the next animation step.
				lastProgress = progressBar.getProgress();

				// The finish animation starts once progress reaches 100. The flag set here keeps
				// later reports of 100 from starting it again.
				if (newProgress >= 100 && !progressBar.isAnimStart()) {
					progressBar.setAnimStart(true);
					progressBar.startFinishAnimation(newProgress);
				} else {
					progressBar.startProgressAnimation(lastProgress, newProgress);
				}
			}
		});
		getWebView().setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setAlpha(1.0f);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (pageFinishListener != null) {
					pageFinishListener.onPageFinished2(view, url);
				}
				// Only the first finished page is asked to show its share button, so navigation
				// inside the WebView does not repeat the call.
				if (!pageLoaded) {
					pageLoaded = true;
					view.loadUrl("javascript:showShareBtn()");
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String url2 = URLDecoder.decode(url);
				if (!TextUtils.isEmpty(url2)) {
					if (url2.contains("ypiao://")) {
						handleAppUrl(url2);
						return true;
					}
				} else {
					return handleEmptyUrl;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});

		getWebView().loadUrl(url, map);

		titleView.setText(pageTitle);

	}

	private void initTitleView() {
		titleView = (TextView) findViewById(R.id.invitationlay_title);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back steps through the page history first and leaves the activity only when there is
			// none.
			if (getWebView().canGoBack()) {
				getWebView().goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * True swallows empty URLs in shouldOverrideUrlLoading; false lets the WebView handle them.
	 */
	public void setHandleEmptyUrl(boolean handleEmptyUrl) {
		this.handleEmptyUrl = handleEmptyUrl;
	}

	public PageFinishListener getPageFinishListener() {
		return pageFinishListener;
	}

	public void setPageFinishListener(PageFinishListener pageFinishListener) {
		this.pageFinishListener = pageFinishListener;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	ShareHelper shareHelper;
	private boolean pageLoaded;

	/**
	 * Builds a fresh share helper on each call from the fields the page last set. Without an image
	 * URL, the bundled logo bitmap becomes the thumbnail.
	 */
	public void OnShare(View v) {

		shareHelper = new ShareHelper(this);
		shareHelper.getShareContent().setTitle(shareTitle);
		shareHelper.getShareContent().setDescription(shareContent);
		shareHelper.getShareContent().setUrl(shareUrl);
		if (!TextUtils.isEmpty(shareImageUrl)) {
			shareHelper.getShareContent().setThumb(shareHelper.buildImage(shareImageUrl));
		} else {

			Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.yplogo)).getBitmap();

			shareHelper.getShareContent().setThumb(new UMImage(this, bitmap));
		}

		shareHelper.setUseCustomDialog(true);
		shareHelper.setClickListener(channel -> {
			shareToChannel(channel);

		});
		shareHelper.showShareBoard();
	}

	private void shareToChannel(String channel) {
		// Channel keys not listed here are ignored. The system share joins title and content with
		// no separator.
		switch (channel) {
		case "innershare":
			DialogUtils.showShortToast(BaseWebView.this, "该网页无法分享到应用内部");
			break;
		case "sysmore":
			CommonHelper.shareText("分享", shareTitle + shareContent, shareUrl, BaseWebView.this);
			break;
		case "sysSms":
			CommonHelper.sendSms(shareUrl, shareTitle, BaseWebView.this);
			break;
		case "sysEmail":
			CommonHelper.sendEmail(shareTitle, shareUrl, shareContent, BaseWebView.this);

			break;
		default:
			break;
		}
	}

	private class WebJsInterface {
		@JavascriptInterface
		public void selectFuntion(int index) {
			runOnUiThread(() -> {
				handleSelection();
			});
		}

		private void handleSelection() {

		}
	}

	private class ShareJsInterface {
		@JavascriptInterface
		public void show(String mode, String title, String content, String url, String imgUrl) {
			// Runs on a WebView background thread, so the button is shown via runOnUiThread. A
			// call with any mode other than 1 changes nothing.
			if (mode.equals("1")) {
				shareTitle = title;
				shareContent = content;
				shareUrl = url;
				shareImageUrl = imgUrl;

				runOnUiThread(() -> {
					showShareButton();
				});
			}

		}

		private void showShareButton() {
			shareButton.setVisibility(View.VISIBLE);
		}
	}

	public Button getDetailButton() {
		return detailButton;
	}

	public void setDetailButton(Button detailButton) {
		this.detailButton = detailButton;
	}

	public void onWebViewCreated(WebView wv) {

	}

	public abstract void handleAppUrl(String url);

	public abstract void initViews();
}
