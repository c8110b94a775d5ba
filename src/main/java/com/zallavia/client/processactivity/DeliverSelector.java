/*
 * Lets the user choose delivery options (post, self pick-up and electronic) and returns them to
 * the caller. On create it reads venue names and a visibility flag from the intent, fills the
 * pick-up address field, restores the last saved choices from preferences and binds row clicks
 * that toggle the checkboxes. onEnsure packs the three choices and the cleaned address into the
 * result, saves the choices back to preferences, and returns 2 when post or self pick-up is
 * checked, else -2; the back key returns -2.
 */
package com.zallavia.client.processactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.view.ClearEditText;

public class DeliverSelector extends Activity{
	private CheckBox postCheck;
	private CheckBox selfPickCheck;
	private  CheckBox electronicCheck;

	private ClearEditText addressInput;
	private RelativeLayout pickLayout;
	private RelativeLayout postLayout;
	private RelativeLayout selfPickLayout;
	private RelativeLayout electronicLayout;
	/**
	 * When this equals "inVisualble", restoreChecks forces self pick-up on and hides the post row.
	 */
	private String defaultVisual = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deliverselector);

		if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
		    PushAgent.getInstance(this).onAppStart();
		}
		String actallName = getIntent().getStringExtra("VenueName");
		defaultVisual = getIntent().getStringExtra("defaultvisual");
		String actallNames = getIntent().getStringExtra("defaultVN");
		addressInput = (ClearEditText) findViewById(R.id.pick_info);
		((ImageView) findViewById(R.id.selloncommit_btn_back)).setOnClickListener(v -> finish());
		// When the two names match, the venue name goes in only as a hint, so getText stays empty
		// and onEnsure returns an empty address unless the user types one. Otherwise it is set as
		// text with the self pick-up suffix.
		if(actallNames.equals(actallName)){
			addressInput.setHint(actallName + "[现场取票]");
		}else {
			addressInput.setText(String.format("%s[自取地址]", actallName));
		}
		postCheck = (CheckBox) findViewById(R.id.deliverselector_post);
		selfPickCheck = (CheckBox) findViewById(R.id.deliverselector_selfpick);
		electronicLayout = (RelativeLayout) findViewById(R.id.electorinc_rl);
		electronicCheck = (CheckBox) findViewById(R.id.electorinc_box);


		pickLayout = (RelativeLayout) findViewById(R.id.pick_relay);
		postLayout = (RelativeLayout) findViewById(R.id.post_rl);
		selfPickLayout = (RelativeLayout) findViewById(R.id.selfpick_rl);

		// Slides pickLayout down from one layout height above its position to its position, using
		// values read during onCreate.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				pickLayout.getX(),
				pickLayout.getX(),
				pickLayout.getY() - pickLayout.getHeight(),
				pickLayout.getY()

		);

		pickLayout.setAnimation(translateAnimation);


		// 选择的历史记录仍保留
		restoreChecks();

		bindListeners();
	}

	/**
	 * Each checkbox takes its boolean saved under "post", "self_pick" or "electronic" by onEnsure.
	 * The defaultVisual check runs last, so it overrides the saved self pick-up choice.
	 */
	public void restoreChecks() {
		boolean post = PrefsHelper.getBoolean2(this,"post");
		boolean pick = PrefsHelper.getBoolean2(this,"self_pick");
		boolean electronic = PrefsHelper.getBoolean2(this,"electronic");
		if(post){
			postCheck.setChecked(true);
		}else{
			postCheck.setChecked(false);
		}
		if(pick){
			selfPickCheck.setChecked(true);
		}else {
			selfPickCheck.setChecked(false);
		}
		if(electronic){
			electronicCheck.setChecked(true);
		}else{
			electronicCheck.setChecked(false);
		}

		if(defaultVisual.equals("inVisualble")){
			selfPickCheck.setChecked(true);
			postLayout.setVisibility(View.GONE);
		}
	}

	//监听处理
	public void bindListeners() {
		postCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                } else {
                }
        });
		// Both branches hide pickLayout, so the pick layout stays hidden whatever the state.
		selfPickCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    pickLayout.setVisibility(View.GONE);
                } else {
                    pickLayout.setVisibility(View.GONE);
                }
        });
		
		// Clicking the row toggles its checkbox, which fires the checkbox's own listener.
		postLayout.setOnClickListener(v -> {
			if(postCheck.isChecked()){
				postCheck.setChecked(false);
			}else{
				postCheck.setChecked(true);
			}
		});
		
		// Checking self pick-up through its row also unchecks post; unchecking it leaves post
		// unchanged.
		selfPickLayout.setOnClickListener(v -> {
			if(selfPickCheck.isChecked()){
				selfPickCheck.setChecked(false);
				pickLayout.setVisibility(View.GONE);
			}else{
				postCheck.setChecked(false);
				selfPickCheck.setChecked(true);
				pickLayout.setVisibility(View.GONE);
			}
		});
		electronicCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                } else {
                }
        });
		electronicLayout.setOnClickListener(v -> {
			if(electronicCheck.isChecked()){
				electronicCheck.setChecked(false);
			}else{
				electronicCheck.setChecked(true);
			}
		});
	}

	/**
	 * 回传选取结果并关闭：处理自取地址清洗逻辑
	 */
	String address = "";
	public void onEnsure(View v) {
		address = addressInput.getText().toString();
		Intent intent = new Intent();

		intent.putExtra("post", postCheck.isChecked());
		intent.putExtra("selfPick", selfPickCheck.isChecked());
		intent.putExtra("ELC",electronicCheck.isChecked());

		// Strips the added suffix at the first "[", e.g. "Hall A[自取地址]" becomes "Hall A"; any
		// earlier "[" in the text cuts there instead.
		if(address.contains("[现场取票]")||address.contains("[自取地址]")){
			int s = address.indexOf("[");
			address = address.substring(0,s);
		}

		// The address is returned only with self pick-up checked; otherwise an empty string is
		// sent.
		if(selfPickCheck.isChecked()){
			intent.putExtra("selfpick_address", address);
		}else{
			intent.putExtra("selfpick_address", "");
		}
		Log.d("MSG","address"+address);
		//将是否选择邮寄存储
		PrefsHelper.putBoolean2(this,"post",postCheck.isChecked());
		PrefsHelper.putBoolean2(this,"self_pick",selfPickCheck.isChecked());
		PrefsHelper.putBoolean2(this,"electronic",electronicCheck.isChecked());

		// Electronic alone does not count, so only post or self pick-up yields code 2.
		if(postCheck.isChecked() || selfPickCheck.isChecked()){
			setResult(2, intent);
		}else{
			setResult(-2,intent);
		}
		finish();
		overridePendingTransition(R.anim.push_left_out, R.anim.push_out);

	}

	/**
	 * 返回键行为：不改变选择继续关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press, not key repeats, closing with -2 and an empty intent,
		// then returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();

			finish();
			setResult(-2, intent);
			finish();
			overridePendingTransition(R.anim.push_left_out, R.anim.push_out);
		}
		return false;
	}
}
