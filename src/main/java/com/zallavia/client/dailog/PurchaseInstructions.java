/*
 * Follows the pre-sell notice flow, but on the androidx fragment classes: a CustomDialog2 carrying
 * the purchase_ins layout, closed by its btn_I_know button. show commits a removal of this
 * fragment, then calls super.show. Exceptions there are printed and dropped, so the caller is
 * never told that nothing appeared.
 */
package com.zallavia.client.dailog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zallavia.client.R;

public class PurchaseInstructions extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return createDialog();
	}

	private Dialog createDialog() {

		final CustomDialog2 dialog1 = new CustomDialog2(getActivity());
		View view = View.inflate(getActivity(),
				R.layout.purchase_ins, null);
		view.findViewById(R.id.btn_I_know).setOnClickListener(v -> {
			dismissDialog(dialog1, v);
		});
		dialog1.setContentView(view);
		return dialog1;
	}

	/**
	 * Does nothing when the dialog is null or already hidden, so a repeated tap has no effect.
	 */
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
	public void show(FragmentManager manager, String tag)  {

		try {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.remove(this).commit();
			super.show(manager, tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
