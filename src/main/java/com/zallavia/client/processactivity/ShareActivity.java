/*
 * Hosts the share sheet. When the launching intent carries a non-empty share value, it adds a
 * ShareFragment built from that value, a fixed recommendation text, and the session, event,
 * submit-order, ticket, event-name and order extras. With no share value the activity shows only
 * its layout.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zallavia.client.R;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.fragment.ShareFragment;

public class ShareActivity extends BaseBackActvity {
    private static final String TAG = "ShareActivity";

    private Intent intent;
    private String shareValue;
    /**
     * Intent extra keys that callers use to pass share data; this class reads only the first
     * seven.
     */
    public static final String EXTRA_SHARE_VALUE = "shareValue";
    public static final String EXTRA_SESSION_ID = "share_sessionId";
    public static final String EXTRA_EVENT_ID = "share_eventId";
    public static final String EXTRA_IS_SUBMIT_ORDER = "share_isSubmitOrder";
    public static final String EXTRA_TICKET_ID = "share_ticketId";
    public static final String EXTRA_EVENT_NAME = "share_eventName";
    public static final String EXTRA_ORDER_ID = "share_order_id";
    public static final String EXTRA_TITLE = "share_title";
    public static final String EXTRA_IS_INNER_SHARE = "share_isinner_share";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharepager);
        // Kept in a field because getExtra reads every other extra from it.
        intent = getIntent();
        shareValue = intent.getStringExtra(EXTRA_SHARE_VALUE);
        Log.d(TAG, "value" + shareValue);
        if (!TextUtils.isEmpty(shareValue)) {
            showShareFragment(
                    getExtra(EXTRA_SESSION_ID),
                    getExtra(EXTRA_EVENT_ID),
                    getExtra(EXTRA_IS_SUBMIT_ORDER),
                    getExtra(EXTRA_TICKET_ID),
                    getExtra(EXTRA_EVENT_NAME),
                    getExtra(EXTRA_ORDER_ID)
            );
        }
    }

    /**
     * Any argument is null when the caller left out that extra. The fragment is added under the
     * tag shareFragment only if no fragment with that tag exists yet, so repeated calls do not
     * stack copies, although a new fragment object is built each time.
     */
    protected void showShareFragment(String sessionId, String eventId, String isSubmit, String ticketId, String eventName, String orderId) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The animations are set before add so that they apply to this transaction.
        transaction.setCustomAnimations(R.anim.dialoge_push_in,
                R.anim.dialoge_push_out);
        ShareFragment shareFragment = new ShareFragment(this,
                shareValue, "我这个票不错推荐你购买", sessionId, eventId, isSubmit, ticketId, eventName, orderId);
        if (manager.findFragmentByTag("shareFragment") == null) {
            transaction.add(R.id.fl_content, shareFragment, "shareFragment");
            transaction.commit();
        }
    }

    private String getExtra(String key) {
        return intent.getStringExtra(key);
    }
}
