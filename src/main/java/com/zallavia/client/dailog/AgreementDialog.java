/*
 * Shows a modal two-button dialog whose title, message and button texts are held by setters and
 * pushed into the inflated layout only in onCreate, so they must be set before the dialog is first
 * shown. onCreate finds the views, applies the stored text, then wires the two buttons to the
 * caller's YesListener and NoListener. When a message is present it is rebuilt as a
 * SpannableString whose agreement phrases become MyURLSpan links, and the message view gets a link
 * movement method so taps on those spans are handled.
 */
package com.zallavia.client.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.utils.MyURLSpan;

/**
 * 功能描述:
 * 可添加取消和确认按钮的对话框
 */
public class AgreementDialog extends Dialog {
    /**
     * Handed to every MyURLSpan built in applyAgreementLinks.
     */
    Context context;
    private String title;
    private String message;
    private String yesText;
    private String noText;
    private YesListener yesListener;
    private NoListener noListener;
    private Button yesButton;
    private Button noButton;
    private TextView titleView;
    private TextView messageView;

    public AgreementDialog(Context context, int defStyle) {
        super(context, defStyle);
        this.context = context;
    }

    /**
     * A null text keeps the current button text, but the listener is always replaced, so passing
     * null for it removes click handling.
     */
    public void setNoButton(String noText, NoListener noListener) {
        if (null != noText) {
            this.noText = noText;
        }
        this.noListener = noListener;
    }

    /**
     * Same rules as setNoButton: a null text is ignored, while the listener is stored even when
     * null.
     */
    public void setYesButton(String yesText, YesListener yesListener) {
        if (null != yesText) {
            this.yesText = yesText;
        }
        this.yesListener = yesListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        // Touches outside the window do not close the dialog, so the buttons carry the user's
        // choice.
        setCanceledOnTouchOutside(false);
        // Views must be found before applyText and bindListeners use them.
        bindViews();
        applyText();
        bindListeners();
    }

    private void bindViews() {
        this.yesButton = (Button) findViewById(R.id.yes);
        this.noButton = (Button) findViewById(R.id.no);
        this.titleView = (TextView) findViewById(R.id.title);
        this.messageView = (TextView) findViewById(R.id.message);
    }

    private void applyText() {
        if (null != title) {
            titleView.setText(title);
        }
        if (null != message) {
            // This plain text is replaced right after by the spanned copy that applyAgreementLinks
            // sets.
            messageView.setText(message);
            //根据message内容添加用户协议与隐私链接
            applyAgreementLinks(messageView, message);
        }
        if (null != yesText) {
            yesButton.setText(yesText);
        }
        if (null != noText) {
            noButton.setText(noText);
        }
    }

    private void bindListeners() {
        // Clicks only forward to the listener; the dialog stays open unless the listener dismisses
        // it.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so calling setYesButton after show still
                // changes the handler, though not the button text.
                if (null != yesListener) {
                    yesListener.onYes();
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != noListener) {
                    noListener.onNo();
                }
            }
        });
    }

    /**
     * Only stored; the title view picks it up in onCreate.
     */
    public void setTitleText(String title) {
        this.title = title;
    }

    public void setMessageText(String message) {
        this.message = message;
    }

    /**
     * Each span runs from indexOf(phrase) to that index plus the phrase length, for example a
     * six-character phrase found at index 10 covers characters 10 through 15.
     */
    private void applyAgreementLinks(TextView mTv, String message) {
        SpannableString styledText = new SpannableString(message);

        // Only the first occurrence of each phrase is linked.
        if (message.indexOf("《第三方商品平台交易服务协议》") >= 0) {
            styledText.setSpan(new MyURLSpan("https://m.company.example/article/purchase-agreenment/?p=2", context,
                            "《第三方商品平台交易服务协议》"), message
                            .indexOf("《第三方商品平台交易服务协议》"), message.indexOf("《第三方商品平台交易服务协议》")
                            + "《第三方商品平台交易服务协议》".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Reached when the purchase-agreement phrase is absent; the user-service and privacy
            // phrases are then both linked, so the message is expected to contain both.
            styledText.setSpan(new MyURLSpan("https://m.company.example/article/protocol/", context,
                            "《用户服务协议》"), message
                            .indexOf("《用户服务协议》"), message.indexOf("《用户服务协议》") + "《用户服务协议》".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            styledText.setSpan(new MyURLSpan("https://m.company.example/article/privacy/", context,
                            "《隐私协议》"), message
                            .indexOf("《隐私协议》"), message.indexOf("《隐私协议》") + "《隐私协议》".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mTv.setText(styledText);
        // Without LinkMovementMethod taps on the spans would not reach them.
        mTv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    //yes按钮的监听
    public interface YesListener {
        public void onYes();
    }

    //no按钮的的监听
    public interface NoListener {
        public void onNo();
    }
}
