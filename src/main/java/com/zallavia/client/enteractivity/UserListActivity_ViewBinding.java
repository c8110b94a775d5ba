/*
 * Wires the views of the UserListActivity layout into the activity's fields and routes clicks on
 * three of them to the activity's onViewClicked, then undoes both in unbind. The constructor must
 * run after the layout is set, because each lookup throws when its id is absent. unbind may run
 * only once; afterwards the activity's view fields are null again.
 */
package com.zallavia.client.enteractivity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zallavia.client.R;

public class UserListActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind runs. A null value here marks the bindings as cleared, which
     * is how a second unbind is detected.
     */
    private UserListActivity target;

    /**
     * These views are kept apart from the activity's typed fields so that unbind can still detach
     * their click listeners after those fields are nulled.
     */
    private View viewBtnBack;

    private View viewBtnYes;

    private View viewBtnUserAdd;

    public UserListActivity_ViewBinding(UserListActivity target) {
        // Searches the whole window starting from its decor view, so the activity's content view
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public UserListActivity_ViewBinding(final UserListActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing, and this description string names the
        // field and method in that error. castView then checks that the view really is an
        // ImageView.
        view = Utils.findRequiredView(source, R.id.buyticketoncommit_btn_back, "field 'buyticketoncommitBtnBack' and method 'onViewClicked'");
        target.buyticketoncommitBtnBack = Utils.castView(view, R.id.buyticketoncommit_btn_back, "field 'buyticketoncommitBtnBack'", ImageView.class);
        viewBtnBack = view;
        // A click that arrives before the previous click's re-enable message has run on the main
        // thread is dropped. As a result, a rapid double tap reaches onViewClicked once, and every
        // button passes its own view in.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.ticketDetailRl = Utils.findRequiredViewAsType(source, R.id.ticket_detail_rl, "field 'ticketDetailRl'", RelativeLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_yes, "field 'btnYes' and method 'onViewClicked'");
        target.btnYes = Utils.castView(view, R.id.btn_yes, "field 'btnYes'", TextView.class);
        viewBtnYes = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.userList = Utils.findRequiredViewAsType(source, R.id.user_list, "field 'userList'", SwipeMenuListView.class);
        target.userCount = Utils.findRequiredViewAsType(source, R.id.user_count, "field 'userCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_user_add, "field 'btnUserAdd' and method 'onViewClicked'");
        target.btnUserAdd = Utils.castView(view, R.id.btn_user_add, "field 'btnUserAdd'", Button.class);
        viewBtnUserAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.rlUserList = Utils.findRequiredViewAsType(source, R.id.rl_user_list, "field 'rlUserList'", RelativeLayout.class);
        target.flNoUser = Utils.findRequiredViewAsType(source, R.id.fl_no_user, "field 'flNoUser'", TextView.class);
    }

    @Override
    public void unbind() {
        UserListActivity target = this.target;
        // Calling unbind a second time fails here instead of dereferencing the nulled views below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buyticketoncommitBtnBack = null;
        target.ticketDetailRl = null;
        target.tvTitle = null;
        target.btnYes = null;
        target.userList = null;
        target.userCount = null;
        target.btnUserAdd = null;
        target.rlUserList = null;
        target.flNoUser = null;

        // Clearing the listeners breaks the path from each view back to the activity through the
        // anonymous listeners, which capture target.
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnYes.setOnClickListener(null);
        viewBtnYes = null;
        viewBtnUserAdd.setOnClickListener(null);
        viewBtnUserAdd = null;
    }
}
