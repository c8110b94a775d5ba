package com.zallavia.client.enteractivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallavia.client.R;
import com.zallavia.client.config.AppInitializer;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.dailog.AgreementDialog;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModel;

/**
 * The launcher. Until the user has agreed to the privacy terms it asks for consent; then it opens
 * the main tab screen BuyTicket, passing on the push extras BuyTicket reads (isPush, isSystem,
 * targetUserID, targetUserName), and with an event_id extra (a push for a show) the show's page
 * on top of it. Refusing still opens the app, without what waits for consent.
 */
public class SplashActivity extends Activity {

    private AgreementDialog agreementDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            openApp();
        } else {
            askConsent();
        }
    }

    private void askConsent() {
        agreementDialog = new AgreementDialog(this, R.style.MyDialog);
        agreementDialog.setTitleText("用户协议与隐私政策");
        agreementDialog.setMessageText("感谢您使用本应用！请您阅读并同意《用户服务协议》和《隐私协议》。"
                + "同意后我们才会开启消息推送、在线沟通等需要您授权的服务；不同意也可以继续浏览演出。");
        agreementDialog.setYesButton("同意", new AgreementDialog.YesListener() {
            @Override
            public void onYes() {
                PrivacyPrefs.getInstance(SplashActivity.this).setPrivacyAgreed(true);
                AppInitializer.getInstance().initAfterConsent();
                agreementDialog.dismiss();
                openApp();
            }
        });
        agreementDialog.setNoButton("不同意", new AgreementDialog.NoListener() {
            @Override
            public void onNo() {
                PrivacyPrefs.getInstance(SplashActivity.this).setPrivacyAgreed(false);
                agreementDialog.dismiss();
                openApp();
            }
        });
        // Back on the dialog leaves the app without an answer; the next start asks again.
        agreementDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        agreementDialog.show();
    }

    private void openApp() {
        Intent main = new Intent(this, BuyTicket.class);
        if (getIntent().getExtras() != null) {
            main.putExtras(getIntent().getExtras());
        }
        String eventId = getIntent().getStringExtra("event_id");
        if (TextUtils.isEmpty(eventId)) {
            startActivity(main);
        } else {
            // The show's page loads itself from the event id; back from it leads to the main
            // screen.
            Intent show = new Intent(this, SubjectDetailActivity.class);
            BottomListModel.ItemInfo itemInfo = new BottomListModel.ItemInfo();
            itemInfo.setEvent_id(eventId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("item_info", itemInfo);
            show.putExtras(bundle);
            startActivities(new Intent[]{main, show});
        }
        finish();
    }
}
