/*
 * Shows a web page titled "实名认证" whose address comes from the "URL" intent extra, with a back
 * control that closes the activity. It also finishes web file-chooser requests: when a pick made
 * with request code 1 returns, it turns the chosen content Uri into a file Uri and hands it to
 * whichever pending callback the chooser helper holds.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.base.BaseWebView;
import com.zallavia.client.utils.FileChooserHelper;
import com.zallavia.client.utils.UriUtils;

import java.io.File;

public class IdentyWebPager extends BaseWebView {
	public FileChooserHelper fileChooser = new FileChooserHelper(this);
	@Override
	public void onWebViewCreated(WebView arg) {
		
		
	}

	@Override
	public void handleAppUrl(String url) {

	}

	@Override
	public void initViews() {
		setHandleEmptyUrl(false);
		String url = getIntent().getStringExtra("URL");
		RelativeLayout rl_invitation_back = findViewById(R.id.invitation_rl);
		TextView tv_invi_title = findViewById(R.id.invitationlay_title);
		tv_invi_title.setText("实名认证");
		rl_invitation_back.setOnClickListener(v->{
			hideLoadProgress(v);
		});
		setUrl(url);
	}

	private void hideLoadProgress(View view) {
		finish();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 is the code this handler expects from the file chooser; other codes are
		// ignored.
		if (requestCode == 1) {
			if (fileChooser.uploadMessage != null) {
				Uri selectedUri = null;
				if (intent == null || resultCode != RESULT_OK) {
					selectedUri = null;
				}else {
					selectedUri = intent.getData();
				}
				// The content Uri is resolved to a filesystem path and wrapped as a file Uri
				// before it is delivered.
				if (selectedUri != null) {
					String filePath = UriUtils.getPath(getApplicationContext(), selectedUri);
					selectedUri = Uri.fromFile(new File(filePath));
					fileChooser.uploadMessage.onReceiveValue(selectedUri);
				}else {
					// A cancelled pick or a missing result still answers with null, so the web
					// page's pending file request is completed.
					fileChooser.uploadMessage.onReceiveValue(null);
				}
			}
			
			// The array form is the callback used by newer WebView file choosers; it receives a
			// one-element array.
			if (fileChooser.uploadMessageArray != null) {
				Uri selectedUri = null;
				if (intent == null || resultCode != RESULT_OK) {
					selectedUri = null;
				}else {
					selectedUri = intent.getData();
				}
				if (selectedUri != null) {
					String filePath = UriUtils.getPath(getApplicationContext(), selectedUri);
					selectedUri = Uri.fromFile(new File(filePath));
					fileChooser.uploadMessageArray.onReceiveValue(new Uri[]{selectedUri});
				}else {
					fileChooser.uploadMessageArray.onReceiveValue(null);
				}
			}
			
			// Both callbacks are cleared after every chooser result so that the next chooser
			// starts with nothing pending.
			fileChooser.uploadMessage = null;
			fileChooser.uploadMessageArray = null;
		}
		
	}
}
