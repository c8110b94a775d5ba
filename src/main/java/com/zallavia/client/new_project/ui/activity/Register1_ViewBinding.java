/*
 * Connects Register1's annotated fields to views found by id under a source view. It routes clicks
 * on the back, login, get-code and step views to onViewClicked through debounced listeners. Those
 * four views are kept so unbind can detach their listeners. unbind also clears every bound field
 * and the target, and a second call throws.
 */
package com.zallavia.client.new_project.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallavia.client.R;
import com.zallavia.client.view.ClearEditText;

public class Register1_ViewBinding implements Unbinder {
    private Register1 target;

    private View backView;
    private View loginView;
    private View getCodeView;
    private View stepView;

    public Register1_ViewBinding(Register1 target) {
        // The one-argument form searches the activity's decor view, so the content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public Register1_ViewBinding(final Register1 target, View source) {
        this.target = target;

        // Throws, quoting the description string, when the id is absent or the view has the wrong
        // type.
        target.regist1BtnBack = Utils.findRequiredViewAsType(source, R.id.regist1_btn_back, "field 'regist1BtnBack'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.regist1_back, "field 'regist1Back' and method 'onViewClicked'");
        target.regist1Back = Utils.castView(view, R.id.regist1_back, "field 'regist1Back'", RelativeLayout.class);
        backView = view;
        // The debouncing listener ignores a click that follows too closely on one already handled,
        // so a rapid double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });

        View view2 = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onViewClicked'");
        target.loginBtn = Utils.castView(view2, R.id.login_btn, "field 'loginBtn'", Button.class);
        loginView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });

        target.regist1PhoneCode = Utils.findRequiredViewAsType(source, R.id.regist1_phone_code, "field 'regist1PhoneCode'", ClearEditText.class);

        View view3 = Utils.findRequiredView(source, R.id.regist1_btn_getcode, "field 'getCodeButton' and method 'onViewClicked'");
        target.getCodeButton = Utils.castView(view3, R.id.regist1_btn_getcode, "field 'getCodeButton'", Button.class);
        getCodeView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });

        View view4 = Utils.findRequiredView(source, R.id.regist1_step, "field 'regist1Step' and method 'onViewClicked'");
        target.regist1Step = Utils.castView(view4, R.id.regist1_step, "field 'regist1Step'", Button.class);
        stepView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });

        target.tvXie = Utils.findRequiredViewAsType(source, R.id.tv_xie, "field 'tvXie'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is cleared first, so a repeat call hits the exception instead of clearing
        // fields twice.
        Register1 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.regist1BtnBack = null;
        target.regist1Back = null;
        target.loginBtn = null;
        target.regist1PhoneCode = null;
        target.getCodeButton = null;
        target.regist1Step = null;
        target.tvXie = null;

        // Detaching the listeners drops the anonymous classes' references to the activity, so the
        // views no longer hold it.
        backView.setOnClickListener(null);
        backView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        getCodeView.setOnClickListener(null);
        getCodeView = null;
        stepView.setOnClickListener(null);
        stepView = null;
    }
}
