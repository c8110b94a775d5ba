/*
 * Shows a single static screen that starts push messaging only after privacy consent and closes
 * itself when its root layout is tapped.
 */
package com.zallavia.client.enteractivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.utils.UiUtil;

public class EnsurePager extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        setContentView(R.layout.ensure_pager);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.ensure_pager_rl);


        UiUtil.setStatusBarColor(this, R.color.themecolor);

        // Any tap on the whole layout finishes the activity; the screen offers no other action.
        rl.setOnClickListener(view -> {
            this.onLayoutClicked(view);
        });
    }

    private void onLayoutClicked(View view) {
        finish();
    }

}
