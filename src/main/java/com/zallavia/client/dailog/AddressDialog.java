package com.zallavia.client.dailog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallavia.client.R;

public class AddressDialog extends DialogFragment {
    private Unbinder unbinder;
    @BindView(R.id.view_bg1)
    View viewBg1;
    @BindView(R.id.tv_tip1)
    TextView tvTip1;
    @BindView(R.id.view_bg2)
    View viewBg2;
    @BindView(R.id.tv_tip2)
    TextView tvTip2;
    @BindView(R.id.ll_tips)
    LinearLayout llTips;
    @BindView(R.id.btn_I_know)
    Button btnIKnow;
    @BindView(R.id.fl_tip1)
    FrameLayout flTip1;
    @BindView(R.id.fl_tip2)
    FrameLayout flTip2;
    /**
     * The tip layout currently inside llTips; replaced by a fresh inflation on every tab switch.
     */
    private View tipView;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    private Dialog createDialog() {
        CustomDialog2 customDialog = new CustomDialog2(getActivity());
        View view = View.inflate(getActivity(), R.layout.ticket_detail_fragment, null);
        // Binding must come before the listener and setupTabs below, since both use the bound
        // fields.
        unbinder = ButterKnife.bind(this, view);
        btnIKnow.setOnClickListener(v -> dismissDialog(customDialog, v));
        setupTabs();
        customDialog.setContentView(view);
        return customDialog;
    }

    /**
     * The clicked view is ignored; the isShowing check makes a tap while already dismissed do
     * nothing.
     */
    private static void dismissDialog(CustomDialog2 customDialog, View v) {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    /**
     * Same selection as showTip1 except that text colors are left as the layout sets them until a
     * tab is tapped.
     */
    private void setupTabs() {
        tvTip1.getPaint().setFakeBoldText(true);
        viewBg1.setVisibility(View.VISIBLE);
        tvTip2.getPaint().setFakeBoldText(false);
        viewBg2.setVisibility(View.GONE);
        // Clearing first keeps exactly one tip layout in llTips.
        llTips.removeAllViews();
        tipView = View.inflate(getActivity(), R.layout.frag_tip1, null);
        llTips.addView(tipView);

        flTip1.setOnClickListener(v -> showTip1(v));
        flTip2.setOnClickListener(v2 -> showTip2(v2));
    }

    private void showTip1(View v2) {
        tvTip1.getPaint().setFakeBoldText(true);
        viewBg1.setVisibility(View.VISIBLE);
        tvTip1.setTextColor(Color.parseColor("#353535"));
        tvTip2.getPaint().setFakeBoldText(false);
        viewBg2.setVisibility(View.GONE);
        tvTip2.setTextColor(Color.parseColor("#666666"));
        llTips.removeAllViews();
        tipView = View.inflate(getActivity(), R.layout.frag_tip1, null);
        llTips.addView(tipView);
    }

    private void showTip2(View v2) {
        tvTip1.getPaint().setFakeBoldText(false);
        viewBg1.setVisibility(View.GONE);
        tvTip2.getPaint().setFakeBoldText(true);
        viewBg2.setVisibility(View.VISIBLE);
        tvTip1.setTextColor(Color.parseColor("#666666"));
        tvTip2.setTextColor(Color.parseColor("#353535"));
        llTips.removeAllViews();

        tipView = View.inflate(getActivity(), R.layout.frag_tip2, null);
        llTips.addView(tipView);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Full activity width and three fifths of its height, in integer math; for example a
        // 1080x1920 decor view gives 1920 * 3 = 5760, / 5 = 1152, so a 1080x1152 window.
        this.getDialog().getWindow().setLayout(this.getActivity().getWindow().getDecorView().getWidth(), this.getActivity().getWindow().getDecorView().getHeight() * 3 / 5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the bound fields; a second unbind would throw because the binding is
        // already cleared.
        unbinder.unbind();
    }

}
