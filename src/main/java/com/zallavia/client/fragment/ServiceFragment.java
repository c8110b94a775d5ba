/*
 * Shows a dialog with three notices, each a title and its content, taken from the list given to
 * the constructor, plus a button that closes the dialog. When Android recreates it without that
 * list, it dismisses itself in onCreate. show first removes any earlier instance of this fragment
 * from the manager. An exception while showing is only printed.
 */
package com.zallavia.client.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.dailog.CustomDialog2;
import com.zallavia.client.filter.FilterFlags;
import com.zallavia.client.model.ServiceNoticeBean;

import java.util.List;

public class ServiceFragment extends DialogFragment {
    /**
     * Stored from the constructor but not read anywhere in this class.
     */
    private FilterFlags listener;
    private List<ServiceNoticeBean.ListBean> notices;
    private View contentView;
    private Button knowButton;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView content1;
    private TextView content2;
    private TextView content3;
    private View divider1;
    private View divider2;

    public ServiceFragment(FilterFlags listener, List<ServiceNoticeBean.ListBean> notices) {
        this.listener = listener;
        this.notices = notices;
    }

    /**
     * For Android, which recreates a shown dialog with it after a rotation or a restart.
     */
    public ServiceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by Android without the notices it was shown with, so it closes.
        if (savedInstanceState != null && notices == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createNoticeDialog();
    }

    /**
     * Needs at least three notices, because entries 0, 1 and 2 are read and fewer throws
     * IndexOutOfBoundsException; extra notices are not shown. The title and content fields are set
     * from the locally inflated view.
     */
    protected Dialog createNoticeDialog() {
        CustomDialog2 dialog = new CustomDialog2(getActivity());
         View contentView = View.inflate(getActivity(), R.layout.service_frag, null);

         title1 = (TextView) contentView.findViewById(R.id.tv1);
         title2 = (TextView) contentView.findViewById(R.id.tv2);
         title3 = (TextView) contentView.findViewById(R.id.tv3);
         content1= (TextView) contentView.findViewById(R.id.tv_notice_1);
         content2 = (TextView) contentView.findViewById(R.id.tv_notice_2);
         content3 = (TextView) contentView.findViewById(R.id.tv_notice_3);

        Button knowButton = (Button) contentView.findViewById(R.id.btn_I_know);
        title1.setText(notices.get(0).getTitle());
        title2.setText(notices.get(1).getTitle());
        title3.setText(notices.get(2).getTitle());
        content1.setText(notices.get(0).getContent());
        content2.setText(notices.get(1).getContent());
        content3.setText(notices.get(2).getContent());
        knowButton.setOnClickListener(v -> {
            dismissDialog(dialog, v);
        });
        dialog.setContentView(contentView);
        return dialog;
    }
    /**
     * The isShowing check lets repeated taps on the button dismiss the dialog only once.
     */
    private static void dismissDialog(CustomDialog2 providerInfoDialog, View contentView) {
        if (providerInfoDialog != null && providerInfoDialog.isShowing()) {
            providerInfoDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is closed before the view is torn down.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removing this fragment first lets show add it again when it is already attached. An
            // exception from either transaction, such as a commit after the state has been saved,
            // is printed and the dialog is simply not shown.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
