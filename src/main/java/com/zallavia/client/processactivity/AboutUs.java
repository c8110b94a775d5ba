/*
 * Shows the about page, filling its version line by formatting the installed version name into a
 * string resource; the back control just finishes the activity.
 */
package com.zallavia.client.processactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.utils.CommonHelper;

/**
 * 关于我们: the app's logo, name and version.
 */
public class AboutUs extends BaseBackActvity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        findViewById(R.id.about_us_back).setOnClickListener(v -> onBackClick(v));
        TextView versionView = (TextView) findViewById(R.id.about_us_version);
        // The version name fills the resource's format placeholder; a resource without a
        // placeholder shows its text unchanged.
        versionView.setText(getString(R.string.about_us_version, CommonHelper.getVersionName(this)));
    }

    private void onBackClick(View v) {
        finish();
    }
}
