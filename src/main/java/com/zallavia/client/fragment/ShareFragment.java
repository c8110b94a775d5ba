package com.zallavia.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zallavia.client.R;
import com.zallavia.client.dailog.ShareDialog;
import com.zallavia.client.enteractivity.PrefsHelper;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

/**
 * 对话列表界面
 */
public class ShareFragment extends Fragment  {

    private static final String TAG = "ShareFragment";
    private FragmentManager fragmentManager;
    /**
     * Text shown in the share dialog; when null the dialog gets neither a recipient line nor a
     * message.
     */
    private String message;
    private FragmentActivity activity;
    private ShareDialog shareDialog;
    private String sessionId;
    private String eventId;
    private String isSubmitOrder;
    private String ticketId;
    private String eventName;
    private String orderId;
    private String shareUrl;
    private String shareContent;
    private String shareTitle;

    public ShareFragment() {
    }

    public ShareFragment(FragmentActivity activity, String message, String title, String sessionId, String eventId, String isSubmitOrder, String ticketId, String eventName, String orderId) {
        this.activity = activity;
        this.message = message;
        this.sessionId = sessionId;
        this.eventId = eventId;
        this.isSubmitOrder = isSubmitOrder;
        this.ticketId = ticketId;
        this.eventName = eventName;
        this.orderId = orderId;
        this.shareTitle = title;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }
        // Inflating first is needed, because the child list fragment looked up in
        // initConversationList is created while the layout is inflated.
        View mContentView = inflater.inflate(R.layout.fragment_sharelist_layout, null);
        initConversationList();
        setConversationListener();
        return mContentView;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The behaviour listener is global to RongIM, so clearing it keeps later list screens from
        // calling into this destroyed fragment.
        RongIM.setConversationListBehaviorListener(null);
        super.onDestroyView();
    }

    /**
     * 消息列表的初始化
     */
    private void initConversationList() {
        Uri uri = Uri.parse("rong://" + activity.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false").build();

        ((ConversationListFragment)getChildFragmentManager().findFragmentById(R.id.conversationlist)).setUri(uri);

        // Removes the SYSTEM conversation whose target is the current user id each time the list
        // is shown.
        RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.SYSTEM, PrefsHelper.getString2(activity, "User_Id"));
    }

    /**
     * 消息监听回调
     */
    private void setConversationListener() {
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {

                // Returning true marks portrait taps as handled, so RongIM's default action for
                // them does not run.
                return true;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
                return false;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                return false;
            }

            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                String name = uiConversation.getUIConversationTitle();
                String targetId = uiConversation.getConversationTargetId();
                if(!TextUtils.isEmpty(name)){


                    // The stored ViewPagerName must not be null, or equals throws. On the message
                    // pager the tap falls back to the default chat opening; elsewhere it opens the
                    // share confirmation, with an empty name when the title is empty.
                    if(PrefsHelper.getString2(activity, "ViewPagerName").equals("MessagePager")){
                        return false;
                    }else{
                        showShareConfirm(targetId, context, name);
                    }

                }else{
                    if(PrefsHelper.getString2(activity, "ViewPagerName").equals("MessagePager")){
                        return false;
                    }else{
                        showShareConfirm(targetId, context, "");
                    }
                }


                return true;
                //false使用融云默认事件 true不使用默认事件
            }
        });
    }

    /**
     * ConversationType跳转到生成的会话界面
     * @param context
     * @param targetId                 会话 Id
     * @param title                      会话的标题
     */
    private void launchConversation(Context context, String targetId, String title) {
        // A null context or empty target throws IllegalArgumentException, and an uninitialised
        // RongContext throws ExceptionInInitializerError before any URI is built.
        if (context == null || TextUtils.isEmpty(targetId) || Conversation.ConversationType.PRIVATE == null) {
            throw new IllegalArgumentException();
        } else {
            if (RongContext.getInstance() == null) {
                throw new ExceptionInInitializerError("RongCloud SDK not init");
            }
        }

        // Builds a private-conversation URI whose query carries the target, the title and each
        // share field, with share_isinner_share fixed to "yes"; appendQueryParameter encodes every
        // value.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                .appendPath("conversation").appendPath( Conversation.ConversationType.PRIVATE.getName().toLowerCase()).appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .appendQueryParameter("share_title", shareTitle)
                .appendQueryParameter("share_eventId", eventId)
                .appendQueryParameter("share_sessionId",sessionId)
                .appendQueryParameter("share_isSubmitOrder", isSubmitOrder)
                .appendQueryParameter("share_eventName", eventName)
                .appendQueryParameter("share_order_id", orderId)
                .appendQueryParameter("share_ticketId", ticketId)
                .appendQueryParameter("share_isinner_share", "yes")
                .build();
        context.startActivity(new Intent("android.intent.action.VIEW", uri));
        // The host activity is finished after the conversation screen is started, so Back does not
        // return to the share list.
        activity.finish();
    }

    private void showShareConfirm(String targetId, Context context, String tagetName) {
        ShareDialog.Builder builder = new ShareDialog.Builder(activity);

        if(message != null){
            // The recipient line is "发送到" followed by the conversation name, which may be empty.
            builder.setTo("发送到"+tagetName).setMessage(message);
        }
        builder.setNegativeListener(v -> {
            dismissShareDialog(v);
        });
        builder.setPositiveListener(v -> {
            shareAndDismiss(context, targetId, tagetName, v);
        });
        shareDialog = builder.build();
        // The dialog is shown only when the builder returned one and it is not already showing.
        if (shareDialog != null && !shareDialog.isShowing()) {
            shareDialog.show();
        }
    }
    private void dismissShareDialog(View v) {
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

    }

    private void shareAndDismiss(Context context, String targetId, String tagetName, View v) {
        // The conversation is opened before the dialog is dismissed. If launchConversation throws,
        // the dialog stays open.
        launchConversation(context, targetId, tagetName);
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }





}
