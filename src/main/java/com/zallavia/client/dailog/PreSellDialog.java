/*
 * A framework DialogFragment that shows the pre_sell_frag layout inside a CustomDialog2 and closes
 * it when btn_I_know is tapped. show first commits a removal of this fragment and then shows it.
 * Any exception on that path is printed and swallowed, so a failed show leaves nothing on screen
 * and the caller is not told.
 */
package com.zallavia.client.dailog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.zallavia.client.R;

public class PreSellDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return createDialog();
	}

	private Dialog createDialog() {

		final CustomDialog2 dialog1 = new CustomDialog2(getActivity());
		View view = View.inflate(getActivity(),
				R.layout.pre_sell_frag, null);
		view.findViewById(R.id.btn_I_know).setOnClickListener(v -> {
			dismissDialog(dialog1, v);
		});
		dialog1.setContentView(view);
		return dialog1;
	}

	private static void dismissDialog(CustomDialog2 dialog, View v) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void show(FragmentManager manager, String tag) {

		try {
			FragmentTransaction transaction = manager.beginTransaction();
			// Committed asynchronously, before super.show adds the fragment in its own
			// transaction.
			transaction.remove(this).commit();
			super.show(manager, tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
