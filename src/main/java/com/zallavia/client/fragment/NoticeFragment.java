/*
 * Shows a dialog of notice rows, each a RelativeLayout, and makes rows visible or gone according
 * to booleans from the FilterFlags passed to the constructor. createDialog inflates the layout,
 * collects the rows and then calls updateViews, and the dismiss button closes the dialog. The
 * flags live only in a field, so an instance rebuilt through the no-argument constructor has none.
 * In that case updateViews returns early and the rows keep the visibility the layout gives them.
 */
package com.zallavia.client.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.dailog.CustomDialog2;
import com.zallavia.client.filter.FilterFlags;

public class NoticeFragment extends DialogFragment{
    /**
     * Row fields are filled in createDialog and read by updateViews, so they are only usable after
     * the dialog has been built.
     */
    private RelativeLayout cashLayout, stockLayout, continuousLayout, wenhuiLayout,billLayout,
            mergeLayout, bestLayout, postLayout,extraLayout;
    private FilterFlags noticeInfo;
    private TextView detailText;
    public NoticeFragment() {
        super();
    }

    public NoticeFragment(FilterFlags filterFlags) {
        super();
        noticeInfo = filterFlags;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    protected Dialog createDialog() {
        Dialog dialog = null;
        final CustomDialog2 dialog21 = new CustomDialog2(getActivity());
        final View view = View.inflate(getActivity(), R.layout.noticedialoge_fragement, null);
        Button btnOut = (Button) view.findViewById(R.id.btn_dismissdialoge);
        detailText=(TextView) view.findViewById(R.id.tv_beydetail);
        cashLayout = findLayout(R.id.rl_cash, view);
        stockLayout = findLayout(R.id.rl_stock_xian, view);
        continuousLayout = findLayout(R.id.rl_continus, view);
        billLayout = findLayout(R.id.rl_bill, view);
        mergeLayout = findLayout(R.id.rl_merge, view);
        bestLayout = findLayout(R.id.rl_best, view);
        postLayout = findLayout(R.id.rl_post, view);
        wenhuiLayout= findLayout(R.id.rl_wenhui, view);

        // Must come after the lookups, because setLayoutVisible calls setVisibility on these
        // fields and a row still null would throw.
        updateViews();
        btnOut.setOnClickListener(v -> {
            dismissDialog(dialog21, v);
        });
        dialog21.setContentView(view);
        dialog = dialog21;
        return dialog;
    }

    /**
     * Static and given the dialog explicitly. It dismisses only a showing dialog, so a second tap
     * after closing does nothing.
     */
    private static void dismissDialog(CustomDialog2 dialog21, View v) {
        if (null != dialog21 && dialog21.isShowing()) {
            dialog21.dismiss();
        }
    }

    private void updateViews() {
        if (noticeInfo == null) {
            return;
        }
        Log.d("MSG", noticeInfo.getDateFilter() + "");
        setLayoutVisible(noticeInfo.getDateFilter(), cashLayout);
        // The stock row is always updated first. The post row is shown only when the sort flag is
        // false and the city flag is true. For example, sort=false and city=true hides stock and
        // shows post, while sort=true hides post whatever the city flag is.
        if (!setLayoutVisible(noticeInfo.getSortFilter(), stockLayout) && noticeInfo.getCityFilter())
            setLayoutVisible(true, postLayout);
        else
            setLayoutVisible(false, postLayout);
        setLayoutVisible(noticeInfo.getSortFilterFlag(),wenhuiLayout);
        setLayoutVisible(noticeInfo.getPriceFilter(), continuousLayout);
        setLayoutVisible(noticeInfo.getZoneFilter(), billLayout);
        setLayoutVisible(noticeInfo.getQuantityFilter(), mergeLayout);
        setLayoutVisible(noticeInfo.getBrandFilter(), bestLayout);
    }

    private RelativeLayout findLayout(int layoutId, View view) {
        return (RelativeLayout) view.findViewById(layoutId);
    }

    /**
     * Returns the flag it was given, so a caller can use the update itself as a condition, as
     * updateViews does for the stock row.
     */
    private boolean setLayoutVisible(boolean visibility, RelativeLayout layoutView) {
        if (visibility) {
            layoutView.setVisibility(View.VISIBLE);
        } else {
            layoutView.setVisibility(View.GONE);
        }
        return visibility;
    }
}
