/*
 * Shows a dialog with a WheelView that lists the strings passed to the constructor, plus close and
 * confirm buttons. The items go into the instance state and are read back when a recreated
 * instance has none. The built dialog is cached, so later onCreateDialog calls return the same
 * object. When the dialog is dismissed, the event is forwarded to the listener set through
 * setOnDismissListener, and getWheelView exposes the wheel to callers.
 */
package com.zallavia.client.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.zallavia.client.R;
import com.zallavia.client.dailog.CustomDialog2;
import com.zallavia.client.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelector extends DialogFragment {
	private OnDismissListener dismissListener;
	private Dialog dialog;
	private WheelView wheelView;
	private List<String> items;
	public FragmentSelector(){
		
	}
	/**
	 * The system re-creates fragments through the no-argument constructor, which leaves items
	 * null until they are restored from the saved state.
	 */
	public FragmentSelector(List<String> items){
		this.items=items;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reads the saved list only when the field is empty, so an instance built with a list
		// keeps that list.
		if (items == null && savedInstanceState != null) {
			items = savedInstanceState.getStringArrayList("items");
		}
		// Building once keeps the wheel and button wiring tied to the single dialog that the click
		// handlers dismiss.
		if (null == dialog) {
			dialog = createDialog();
		}
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (items != null) {
			// Copied into an ArrayList because putStringArrayList takes that type, while items may
			// be any List.
			outState.putStringArrayList("items", new ArrayList<>(items));
		}
	}

	private Dialog createDialog() {
		CustomDialog2 dialog = new CustomDialog2(getActivity());
		final View view =View.inflate(getActivity(), R.layout.layout_bottome_fragment_selecotor, null);
		Button btn_close=(Button) view.findViewById(R.id.btn_close);
		Button btn_on=(Button) view.findViewById(R.id.btn_on);
		setWheelView((WheelView) view.findViewById(R.id.wview));
		getWheelView().setOffset(2);
		getWheelView().setSeletion(0);
		// The wheel receives the same list reference, with no copy, after its offset and starting
		// selection are set.
		getWheelView().setItems(items);
		// Neither handler reads the wheel's selection. Both only dismiss the dialog, which then
		// reaches onDismiss and the registered listener.
		btn_close.setOnClickListener(v->{onCloseClick(v);});
		btn_on.setOnClickListener(v->{onConfirmClick(v);});
		dialog.setContentView(view);
		return dialog;
	}
	private void onCloseClick(View view) {
		if(null!=dialog&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	private void onConfirmClick(View view) {
		if(null!=dialog&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}
	public interface OnDismissListener {
		public void onDismiss2(DialogInterface dialog);
	}
	public WheelView getWheelView() {
		return wheelView;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The registered listener, if any, is notified.
		if(dismissListener !=null){
			dismissListener.onDismiss2(dialog);
		}
	}
	public void setWheelView(WheelView wheelView) {
		this.wheelView = wheelView;
	}
}
