/*
 * Changes the signed-in user's password. onUpdate reads the three input fields and validates them,
 * and only then calls sendUpdatePassword, which posts the current and new password with the stored
 * token through AccountService. onUpdateResult reads the reply. The current and new password stay
 * in fields between the click and the response, and the new one is written to preferences only
 * after a successful reply.
 */
package com.zallavia.client.resetactivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResetPassWD extends BaseBackActvity {
    private ApiInfo apiInfo = ApiInfo.getInstance();
    private String newPassword;//新密码
    private String currentPassword;// 当前密码
    private EditText currentPasswordEdit,newPasswordEdit,confirmPasswordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userresetpasswd);

        currentPasswordEdit = (EditText) findViewById(R.id.resetnew_current);
        newPasswordEdit = (EditText) findViewById(R.id.resetnew);
        confirmPasswordEdit = (EditText) findViewById(R.id.resetnew_cofirm);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.userresetpasswd_rl);
        rl.setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Checks run in order and only the first failure is shown: empty current, empty new, empty
     * confirmation, then a mismatch. For example "abc", "abc", "abd" gives the mismatch toast.
     * Inputs are not trimmed, so a single space counts as filled.
     */
    public void onUpdate(View view){
        currentPassword = currentPasswordEdit.getText().toString();
        newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        if(currentPassword.isEmpty()){
            DialogUtils.showShortToast(this, "请填写当前密码");
        } else if(newPassword.isEmpty()){
            DialogUtils.showShortToast(this, "请填写新密码");
        } else if(confirmPassword.isEmpty()){
            DialogUtils.showShortToast(this, "请再次填写密码");
        } else if(!newPassword.equals(confirmPassword)){
            DialogUtils.showShortToast(this, "两次密码填写不一致");
        } else{
            sendUpdatePassword();
        }
    }

    public void sendUpdatePassword() {

        String timestamp = SignUtil.currentTimestamp();
        RequestParams params = new RequestParams(new String[]{"password", currentPassword,"new_password", newPassword,"timestamp", timestamp});
        params.addParams(new String[]{"token", PrefsHelper.getToken(this),
                "user_id", PrefsHelper.getString2(UserResetPassWD.this, "User_Id"),"password", currentPassword,"new_password", newPassword});
        com.lidroid.xutils.http.RequestParams httpRequest = params.getParams();

        // The failure callback does nothing, so a network error leaves the screen as it is without
        // a message.
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getRESETPASSWD(),
                res -> onUpdateResult(res),
                (String errorMsg) -> ignoreError(errorMsg),this);
    }

    /**
     * A null body is ignored. Error code 3001 shows the wrong-password toast. Otherwise the body
     * is parsed and a "result" of "1" saves the new password, shows success and closes the screen;
     * any other result shows nothing; a body that cannot be parsed shows the failure toast.
     */
    private void onUpdateResult(ResponseInfo res) {
        String result=(String)res.result;
        if (res.result!=null) {
            Log.d("MSG", "result" + result);
            String resultStrString=(String)res.result;
            int code= AccountService.getErrorCode(resultStrString);
            if (code == 3001) {
                String message = "密码错误";
                DialogUtils.showShortToast(UserResetPassWD.this,message);
            }else {
                try {
                    JSONObject json = new JSONObject(resultStrString);
                    String result1 = json.getString("result");
                    if (result1.equals("1")) {
                        // The stored password is updated only after the server accepts the change.
                        PrefsHelper.savePassword(UserResetPassWD.this, newPassword);
                        String message = "修改成功";
                        DialogUtils.showShortToast(UserResetPassWD.this,message);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showShortToast(UserResetPassWD.this, "修改失败");
                }

            }
        }
    }

    /**
     * Intentionally empty, so failed requests pass silently.
     */
    private static void ignoreError(String errorMsg) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
