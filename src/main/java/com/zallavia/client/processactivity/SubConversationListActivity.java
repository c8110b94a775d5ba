/*
 * Shows the conversation_list layout and nothing more; all visible content comes from what that
 * layout declares.
 */
package com.zallavia.client.processactivity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zallavia.client.R;

public class SubConversationListActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_list);

    }
}
