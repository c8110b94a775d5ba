/*
 * Activity that only inflates the userresetlayout layout and adds no behaviour of its own.
 */
package com.zallavia.client.resetactivity;

import android.app.Activity;
import android.os.Bundle;

import com.zallavia.client.R;

public class UserReset extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userresetlayout);

    }
}
