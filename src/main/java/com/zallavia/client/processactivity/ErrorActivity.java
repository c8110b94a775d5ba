/*
 * Crash screen that shows a message passed through launch; both the restart button and Back lead
 * to BuyTicket.
 */
package com.zallavia.client.processactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.improve.ui.activity.BaseActivity;

public class ErrorActivity extends BaseActivity {
    /**
     * A null message launches nothing. NEW_TASK allows starting from a non-activity context, and
     * CLEAR_TOP removes any activities above an existing instance.
     */
    public static void launch(Context context, String str) {
        if (str != null) {
            Intent intent = new Intent(context, ErrorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("message", str);
            context.startActivity(intent);
        }
    }

    Button restartButton;
    TextView messageView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_error);
        messageView = (TextView) findViewById(R.id.tv_crash_info);
        restartButton = (Button) findViewById(R.id.btn_restart);
        messageView.setText(getIntent().getStringExtra("message"));
        restartButton.setOnClickListener(v -> hideLoadProgress(v));
    }

    private void hideLoadProgress(View view) {
        hideLoading();
    }

    @Override
    protected void initView() {
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK, so releasing Back restarts into BuyTicket instead of only
        // closing this screen.
        if (i == 4) {
            hideLoading();
        }
        return super.onKeyUp(i, keyEvent);
    }

    /**
     * Opens BuyTicket and then closes the error screen; the restart button and Back both end here.
     */
    public void hideLoading() {
        startActivity(new Intent(this, BuyTicket.class));
        finish();
    }
}
