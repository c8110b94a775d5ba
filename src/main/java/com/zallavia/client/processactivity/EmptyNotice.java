/*
 * Minimal notice screen that shows the "title" extra as its heading and closes when the back area
 * is tapped.
 */
package com.zallavia.client.processactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallavia.client.R;

public class EmptyNotice extends Activity {


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_emptynotice_activity);

        findViewById(R.id.empty_detail_rl).setOnClickListener(v -> onBackClick(v));

        // When the extra is missing, the value is null and the heading shows empty.
        String title = getIntent().getStringExtra("title");
        TextView empty_conversationTitle = (TextView) findViewById(R.id.empty_conversationTitle);
        empty_conversationTitle.setText(title);//设置标题

    }
    private void onBackClick(View view) {
        finish();
    }
}
