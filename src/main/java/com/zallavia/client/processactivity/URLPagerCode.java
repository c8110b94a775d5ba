/*
 * Web screen that loads a page whose address is the intent's URL extra, followed directly by its
 * sign extra and a query holding the stored user code, the login token and p=2. Links containing
 * inviteFriend open InvitationPager; all other app URLs are ignored.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.base.BaseWebView;
import com.zallavia.client.enteractivity.PrefsHelper;

public class URLPagerCode extends BaseWebView {
    private String url3;
    private String sign;

    @Override
    public void initViews() {

        // Has to run before setUrl below, because it fills url3 and sign from the intent.
        initTitleView();
        String user_code = PrefsHelper.getString2(this,
                "user_code");
        String token = PrefsHelper.getToken(this);

        String titleString = getIntent().getStringExtra("title");
        TextView titleText = (TextView) findViewById(R.id.invitationlay_title);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.invitation_rl);
        relativeLayout
                .setOnClickListener((View v) -> hideLoadProgress(v));

        setPageTitle(titleString);

        // sign is placed directly before u=, so URL a/b with sign ? gives a/b?u=7&t=<token>&p=2. A
        // missing extra becomes the text null through string concatenation.
        setUrl(url3 + sign + "u=" + user_code + "&t=" + token
                + "&p=" + 2);
        Log.i("MSG", url3 + sign + "u=" + user_code
                + "&t=" + "***" + "&p=" + 2);
    }

    private void hideLoadProgress(View v) {
        finish();
    }

    @Override
    public void handleAppUrl(String appUrl) {
        Log.d("MSG", "overLoadURL" + appUrl);
        // The check for an empty value guards the contains call against a null or empty URL.
        if (!TextUtils.isEmpty(appUrl) && appUrl.contains("inviteFriend")) {
            startActivity(new Intent(URLPagerCode.this,
                    InvitationPager.class));
        }
    }

    private void initTitleView() {
        sign = getIntent().getStringExtra("sign");
        url3 = getIntent().getStringExtra("URL");

    }
}
