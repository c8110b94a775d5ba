/*
 * Feedback web page. The header row closes the screen, and the page URL carries the user code and
 * login token only when the stored LoginState is canEnterBuyticket. App URLs raised by the page
 * are ignored.
 */
package com.zallavia.client.processactivity;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallavia.client.R;
import com.zallavia.client.base.BaseWebView;
import com.zallavia.client.enteractivity.PrefsHelper;

public class TipResponse extends BaseWebView {

    @Override
    public void handleAppUrl(String appUrl) {
    }

    @Override
    public void initViews() {
        setPageTitle("意见反馈");

        setHandleEmptyUrl(false);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.invitation_rl);
        relativeLayout
                .setOnClickListener((View v) -> hideLoadProgress(v));

        String user_code = PrefsHelper.getString2(this,
                "user_code");
        String token = PrefsHelper.getToken(this);
        // Logged-out users get the same page with empty u and t values; p is 2 in both cases.
        if (initTitleView()) {
            setUrl("https://www.ticketsite.example/site/contact/?u=" + user_code
                    + "&t=" + token + "&p=" + 2);
            // The logged URL shows *** in place of the token.
            Log.i("MSG", "MyemptyURL" + "http://www.ticketsite.example/site/contact/?u=" + user_code
                    + "&t=" + "***" + "&p=" + 2);
        } else {
            setUrl("https://www.ticketsite.example/site/contact/?u=" + "&t=" + "&p=" + 2);
            Log.i("MSG", "MyemptyURL" + "http://www.ticketsite.example/site/contact/?u=" + "&t=" + ""
                    + "&p=" + 2);
        }
    }

    private void hideLoadProgress(View v) {
        finish();
    }

    /**
     * Returns true only when LoginState equals canEnterBuyticket; a missing value counts as logged
     * out.
     */
    private boolean initTitleView() {
        String loginState = PrefsHelper.getString2(
                TipResponse.this, "LoginState");
        if (loginState != null
                && loginState.equals("canEnterBuyticket")) {
            Log.i("MSG", "had been login");
            return true;
        } else {
            return false;
        }
    }
}
