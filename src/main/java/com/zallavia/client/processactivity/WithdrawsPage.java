/*
 * Collects a payout account, payee name and amount, checks them, asks for the withdrawal password
 * and posts the withdrawal through NetUtils.getDataFromServerTwice. If the launching Intent
 * carries an empty isPassWD extra, a dialog first offers to open WithDrawSetWD. That dialog
 * appears again each time the setup screen returns without result code 1. judgePassWD copies the
 * form values into fields, the MyEditText listener stores the password, and withdraw_Cash sends
 * them all. A result of "1" closes the screen.
 */
package com.zallavia.client.processactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.zalvabex.client.utils.CommonUtils;
import com.zalvabex.client.utils.ToastUtils;
import com.zalvabex.client.utils.Utils;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.Config;
import com.zallavia.client.httpprams.BaseRequestParams;
import com.zallavia.client.net.NetUtils;
import com.zallavia.client.view.MyEditText;

import org.json.JSONObject;

public class WithdrawsPage extends Activity {
	/**
	 * This is the result code WithDrawSetWD must return for the password to count as set; it
	 * matches MYREQUEST only by value. Android's RESULT_OK is -1, so a plain RESULT_OK also brings
	 * the prompt back.
	 */
	private static final int SUCCESS = 1;
	private EditText accountEditText,realNameEditText,amountEditText;
	private String account,realName,amount;
	private ApiInfo jniApiInfo=ApiInfo.getInstance();
	private String mountString,accountString,real_nameString;
	private String isPassWD;
	private static final int MYREQUEST=1;
	private AlertDialog backDialog;
	private AlertDialog showInput;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawpage);
		isPassWD=getIntent().getStringExtra("isPassWD");
		Log.i("MSG", "getData"+isPassWD);
		accountEditText=(EditText)findViewById(R.id.alpay_account);
		realNameEditText=(EditText)findViewById(R.id.withdraw_useraccount);
		amountEditText=(EditText)findViewById(R.id.withdraw_mount);
		ImageButton backButton=(ImageButton) findViewById(R.id.withdraw_btn_back);
		Utils.backButton(this, backButton);
		setEnterAction(accountEditText, true);
		setEnterAction(realNameEditText, true);
		setEnterAction(amountEditText, false);
		Log.i("MSG", "isPassWD"+isPassWD);
		// A missing extra skips the prompt; only an empty string is taken to mean no payment
		// password is set.
		if (isPassWD!=null&&isPassWD.isEmpty()) {
			showSetPasswd();
		}
		
	}
 
	
	private void showSetPasswd() {
		 // 自定义提示dialog
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 backDialog=builder.create();
		 View view = View.inflate(this, R.layout.canclepublish, null);
		 backDialog.setView(view, 0, 0, 0, 0);
		 TextView textView_title=(TextView)view.findViewById(R.id.titletoshow);
		 textView_title.setText("提示您还未设置支付密码");
		 Button goOn=(Button)view.findViewById(R.id.canclepublish_go);
		 Button cancle=(Button)view.findViewById(R.id.canclepublish_exit);
		 // The go button becomes 取消 and only dismisses the dialog; the exit button becomes 去设置 and
		 // opens the setup screen.
		 goOn.setText("取消");
		 cancle.setText("去设置");
		 goOn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backDialog.dismiss();
			}
		});
		 cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumptoSetPasswd();
				backDialog.dismiss();
			}
		});
		 backDialog.show();
	}

	private void jumptoSetPasswd() {
		Intent intent=new Intent(this,WithDrawSetWD.class);
		startActivityForResult(intent, MYREQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==MYREQUEST) {
			// Any result other than SUCCESS, including backing out of the setup screen, shows the
			// prompt again.
			if (resultCode!=SUCCESS) {
				showSetPasswd();
			}
		}
	}
	/**
	 * The raw field text is stored here; trimming happens only in the arguments passed to
	 * judgePassWD.
	 */
	public void onDraw(View view){
		account=accountEditText.getText().toString();
		realName=realNameEditText.getText().toString();
		amount=amountEditText.getText().toString();
		Log.i("MSG", amount);
		judgePassWD(account.trim(),realName.trim(),amount.trim());
	}
	//回车键处理：result为false时按回车隐藏键盘
	protected void setEnterAction(EditText editText,boolean result) {
       final boolean Freeze=result;

	   editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	     @Override
	     public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

	           // With Freeze false, Enter hides the keyboard and the event is not consumed. With
	           // Freeze true, an Enter key event returns true, so it is consumed and the keyboard
	           // stays open. So the account and name fields swallow Enter and the amount field
	           // hides the keyboard. An action with a null event returns false in both modes.
	           if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !Freeze) {
				   InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				    in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				   }

	            return Freeze ? (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) : Freeze;
			   
	         }

	      });		
	}

	private String withdrawPassWD;
	private void showInputPasswd() {
		 // 输入提现密码dialog
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 showInput=builder.create();
		 View view = View.inflate(this, R.layout.inputwithdrawview, null);
		 showInput.setView(view, 0, 0, 0, 0);
		 final MyEditText editText=(MyEditText) view.findViewById(R.id.myeditText);

		 editText.setOnEditTextListener(new MyEditText.OnEditTextListener() {
			@Override
			public void inputComplete(int state, String password) {
				Log.i("MSG", "inputcomplate");
				// The password is read from the view rather than from the callback's password
				// argument. The request is then sent at once, so each completed entry sends one
				// withdrawal.
				withdrawPassWD=editText.getEditNumber().toString();
				withdraw_Cash();
			}
		});
		 
		 Log.i("MSG", "number"+editText.getEditNumber());
		 showInput.show();
	}
	private void judgePassWD(String account,String realName,String amount) {
		//只要条件不满足 就弹出toast
		//判断支付宝
		if (account.isEmpty()) {
			ToastUtils.showToast(this, "请填写支付宝账号");
			
		}else if(realName.isEmpty()){
			ToastUtils.showToast(this, "请填写收款人姓名");
			
		}else if (amount.isEmpty()) {
			ToastUtils.showToast(this, "请填写提现金额");
			
		}else if(Integer.parseInt(amount)<200){
			ToastUtils.showToast(this, "提现金额必须200元起");
			
		}else {
			// These trimmed values are the ones withdraw_Cash sends once the password is entered.
			accountString=account;
			real_nameString=realName;
			mountString=amount;
			showInputPasswd();
		}
		
	}
	//提现规则
	public void withdrawPri(View view){
		Intent intent=new Intent(this,URLPager.class);
		intent.putExtra("URL", Config.getString(this, "url2"));
		intent.putExtra("title", "规则说明");
		startActivity(intent);
	}

	private void withdraw_Cash() {
		String timString=CommonUtils.getTimeStamps();
		// user_id and the token are read from Config on each attempt, so values saved by a
		// NetUtils token refresh are used by the next withdrawal.
		String []Param={"user_id",Config.getString(this, "User_Id"),"timestamp",timString};				   							 
		BaseRequestParams bParams=new BaseRequestParams(Param);

		bParams.addOtherParams(new String[]{"user_id",Config.getString(this, "User_Id"),"amount",mountString,"account",accountString,"real_name",real_nameString,
									   "password",withdrawPassWD,"token",Config.getToken(this)});
		RequestParams prams=bParams.getRequestParams();
		NetUtils.getDataFromServerTwice(HttpRequest.HttpMethod.POST, prams, jniApiInfo.getALIPAY(),new NetUtils.onSuccessHandler() {
			@Override
			public void onSuccess(ResponseInfo responString) {
				String result=(String) responString.result;
				Log.i("MSG", "result_withdraw"+result);
				int errorCode=NetUtils.getErrorCode(result);
				// These literals equal NetUtils.PASSWORD_ERROR, NOT_SUFFICIENT_FUNDS and
				// ACCOUNT_NAGATIVE. Their toasts run before parsing, so the catch below skips its
				// generic message for them and leaves the password dialog open for another try.
				if (errorCode==3002) {
					ToastUtils.showToast(WithdrawsPage.this, "提现密码错误");
				}else if (errorCode==2011){
					ToastUtils.showToast(WithdrawsPage.this, "余额不足");
				}else if (errorCode==2010) {
					ToastUtils.showToast(WithdrawsPage.this, "余额为负");
				}
				try {
					JSONObject jObject=new JSONObject(result);
					// Only a result of "1" closes the dialog and the screen; any other value that
					// parses does nothing more. A reply without a result field throws into the
					// catch.
					if ((jObject.getString("result")).equals("1")) {
						ToastUtils.showToast(WithdrawsPage.this, "提现成功");
						showInput.dismiss();
						finish();
					}
				} catch (Exception e) {
					Log.e("MSG", "withdraw result parse failed", e);
					if (errorCode!=3002 && errorCode!=2011 && errorCode!=2010) {
						ToastUtils.showToast(WithdrawsPage.this, "提现失败，请稍后重试");
						showInput.dismiss();
					}
				}
				Log.i("MSG", "ALIPAY"+result);
			}
		}, new NetUtils.onFailureHander() {
			@Override
			public void onFaile(String responString) {
				
			}
		},this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can time the visit to this
		// page.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
