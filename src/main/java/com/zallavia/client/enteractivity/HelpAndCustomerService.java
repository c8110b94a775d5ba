/*
 * Shows a help screen that loads a question list into a web view and offers two contact actions:
 * dialing a phone number and opening an in-app chat. The phone action goes through a reused
 * confirmation dialog, and its Call button places the call only when
 * PermissionUtils.checkCallPermission returns true. Permission results are forwarded to
 * EasyPermissions, which calls back onPermissionsGranted or onPermissionsDenied; for request code
 * 6 a grant reopens the dialog, and a denial either shows a settings prompt or checks the
 * permission again. The chat action needs the stored login state and otherwise opens the login
 * page.
 */
package com.zallavia.client.enteractivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.m7.imkfsdk.KfStartHelper;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.utils.PermissionUtils;
import com.zallavia.client.view.NoHorizontalScrollWebView;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class HelpAndCustomerService extends BaseBackActvity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.kefu_web)
    NoHorizontalScrollWebView kefuWeb;
    @BindView(R.id.tv_to_phone)
    TextView tvToPhone;
    @BindView(R.id.tv_to_kefu)
    TextView tvToKefu;
    @BindView(R.id.ticket_detail_rl)
    RelativeLayout ticketDetailRl;

    private AlertDialog callDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_customer_service);
        // Must follow setContentView, because binding looks up views in the decor view and throws
        // if they are not there yet.
        ButterKnife.bind(this);
        initWebView();
    }

    /**
     * All settings are applied before loadUrl so the first page already loads with JavaScript on,
     * zoom off and the single-column layout.
     */
    private void initWebView() {
        WebSettings webSettings = kefuWeb.getSettings();
        webSettings.setJavaScriptEnabled(true); // 设置能够解析Javascript
        webSettings.setSupportZoom(false);//不支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        kefuWeb.setHorizontalScrollBarEnabled(false);//滚动条相关的设置
        kefuWeb.setVerticalScrollBarEnabled(false);
        // setMixedContentMode exists only from API 21, so older devices skip it and keep their
        // default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        kefuWeb.loadUrl(ApiInfo.getInstance().getQuestionList());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls this activity's onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 6 is acted on; any other code falls through and does nothing.
        switch (requestCode) {
            case 6:
                showCallDialog();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {  //用户拒绝权限时回调；若已永久拒绝，则提示用户去设置中手动打开权限。
            case 6:
                // If the user has blocked the permission permanently, the settings prompt is
                // shown; otherwise the permission check runs again.
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    PermissionUtils.showPermissionSettingsDialog(this, "应用需要通话权限", true);
                } else {
                    PermissionUtils.checkCallPermission(this);
                }
                break;
        }
    }

    @OnClick({R.id.tv_to_phone, R.id.tv_to_kefu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_to_phone:
                showCallDialog();
                break;
            case R.id.tv_to_kefu:
                startCustomerService();
                break;
        }
    }

    /**
     * Builds the dialog on first use and shows the same instance on later calls, so repeated taps
     * or permission grants never stack extra dialogs.
     */
    private void showCallDialog() {
        if (callDialog != null) {
            callDialog.show();
        } else {
            callDialog = new AlertDialog.Builder(this)
                    .setMessage("4001234567")
                    .setPositiveButton("呼叫", (dialog, which) -> callPhone(dialog, which))
                    .setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which))
                    .create();
            callDialog.show();
        }
    }

    private void callPhone(DialogInterface dialog, int which) {
        // When the check returns false, no call is made and the dialog stays open.
        if (PermissionUtils.checkCallPermission(this)) {
            startActivity(new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + "4001234567")));//直接拨打电话,发出拨打电话的动作
            dialog.dismiss();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void startCustomerService() {
        // A logged-in user gets the chat SDK started with the key from ApiInfo plus the stored
        // user name and user id; anyone else is sent to login.
        if (isLoggedIn()) {
            KfStartHelper mKfStartHelper = new KfStartHelper(this);
            mKfStartHelper.initSdkChat(ApiInfo.getInstance().get7MKey(), PrefsHelper.getString2(this, "user_name"), PrefsHelper.getString2(this, "User_Id"));
        } else {//否则登录
            openLoginPage();
        }
    }

    private boolean isLoggedIn() {
        // Logged in only when the stored value is exactly "canEnterBuyticket"; a missing value
        // (null) or any other string counts as logged out.
        String state = PrefsHelper.getString2(this, String.valueOf("LoginState"));
        if (state != null) {
            return state.equals("canEnterBuyticket");
        }
        return false;
    }

    public void openLoginPage() {
        Intent intent = new Intent(this, Login.class);
        // Passes ItemDetailJump with the value "personal" for the Login screen to read.
        intent.putExtra("ItemDetailJump", "personal");
        startActivity(intent);
        // Called right after startActivity so the slide animation applies to this transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @OnClick(R.id.ticket_detail_rl)
    public void onViewClicked() {
        finish();
    }
}
