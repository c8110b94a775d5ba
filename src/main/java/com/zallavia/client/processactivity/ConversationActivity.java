/*
 * Shows a chat screen for one conversation whose settings all come as query parameters on the
 * launching Intent's data Uri. onCreate loads a conversation or system fragment chosen by the Uri
 * path and fills a ticket header overlay (mFl_root) from the Uri. Stored preferences and Uri flags
 * decide whether that overlay is visible. It also reconnects the messaging client when it is
 * disconnected. While the activity lives it installs its own conversation behavior listener, and
 * onDestroy puts the application's handler back. Order and share messages are built from the same
 * Uri parameters and sent as private messages to mTargetId.
 */
package com.zallavia.client.processactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.orhanobut.logger.Logger;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.application.Myapplication;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.customemessage.OrderMsg;
import com.zallavia.client.customemessage.ShareMsg;
import com.zallavia.client.customemessage.SystemMessageHandler;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.fragment.SystemFragment;
import com.zallavia.client.model.TicketBean;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.ImageViewer;
import com.zallavia.client.utils.SignUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

public class ConversationActivity extends BaseBackActvity{
    /**
     * 会话界面。
     */
    private TextView mTitle;
    /**
     * Recipient id read from the Uri "targetId" parameter; both send methods address their
     * messages to it, so it must be set before either runs.
     */
    private String mTargetId;
    private String lastText;
    private Context mcontext;
    ApiInfo apiInfo = ApiInfo.getInstance();
    private TicketBean ticketBean;
    private FrameLayout mFl_root;
    private boolean isDetailShown;
    private RelativeLayout rl;
    /**
     * Filled only when a portrait is clicked, then passed to ImageViewer as the display size.
     */
    private int screenHeight;
    private int screenWidth;
    private ImageView mConversationClose;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.conversation);
        if (PrivacyPrefs.getInstance(ConversationActivity.this)
                .isPrivacyAgreed()) {
            PushAgent.getInstance(ConversationActivity.this).onAppStart();
        }
        mFl_root = (FrameLayout) findViewById(R.id.fl_root);

        // The ticket header overlay is drawn half-transparent whatever its visibility becomes
        // below.
        mFl_root.setAlpha(0.5f);
        mcontext = this;
        mTitle = (TextView) findViewById(R.id.conversationTitle);
        mConversationClose = (ImageView) findViewById(R.id.conversation_close);
        rl = (RelativeLayout) findViewById(R.id.conversation_detail_rl);
        mConversationClose.setOnClickListener(v->{
            onCloseClick(v);
        });

        // The overlay is forced visible only when the stored ViewPagerName is one of these three
        // pagers and headvisibel is not set. Otherwise it keeps the visibility the layout gives it
        // until the share or payheadshow checks below may hide it.
        if (PrefsHelper.getString2(this,"ViewPagerName").equals("SellTicketPager")||PrefsHelper.getString2(this,"ViewPagerName").equals("PersonalPager")||PrefsHelper.getString2(this,"ViewPagerName").equals("BuyTicketPager")){
            if (!PrefsHelper.getString2(this,"headvisibel").equals("headvisibel")){
                mFl_root.setVisibility(View.VISIBLE);
            }
        }
        showFragment(getIntent());
        initHeader();

        rl.setOnClickListener(v->{
            onBackClick(v);
        });
        String titleString = getIntent().getData().getQueryParameter("title");

        // Read before sendShareMessage runs further down, so a share sent on open already has its
        // recipient.
        mTargetId = getIntent().getData().getQueryParameter("targetId");
        Log.d("MSG", "targetId" + mTargetId + "titleString" + titleString);
        TicketBean.getBeanInstance().initContext(this);

        SystemMessageHandler.getInstance().setContext(this);

        mTitle.setText(titleString);

        String rongToken = PrefsHelper.getString2(this, "rongyuntoken");
        // Reconnects only from the DISCONNECTED state. A connected or connecting client is left
        // alone, so repeated openings do not start parallel connects.
        if (rongToken != null) {
            if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                reconnectRongIM(rongToken);
            }
        }

        String shareFlagString = getIntent().getData().getQueryParameter("share_isinner_share");
        // Only the exact value "yes" counts. The header is then hidden and the share message is
        // sent at once, with no user action.
        if (!TextUtils.isEmpty(shareFlagString) && shareFlagString.equals("yes")) {
            mFl_root.setVisibility(View.GONE);
            sendShareMessage();
        }
        // The listener is global to the messaging library, so it replaces the application's
        // handler until onDestroy restores it.
        RongIM.setConversationBehaviorListener(new ConversationBehaviorListenerImpl());

        // 已支付进入会话款式
        String isOrderPayEnd = PrefsHelper.getString2(this, "payheadshow");
        // A stored "invisible" hides the header. The key is cleared right after, so the flag
        // affects only this one opening of the screen.
        if (!TextUtils.isEmpty(isOrderPayEnd) && isOrderPayEnd.equals("invisible")) {
            mFl_root.setVisibility(View.GONE);
        }
        PrefsHelper.putString2(this, "payheadshow", "");

    }

    @Override
    protected void onDestroy() {
        // Restores the application-wide handler so other screens stop routing clicks into this
        // finished activity.
        RongIM.setConversationBehaviorListener(Myapplication.getInstance().new ConversationBehaviorHandler());
        super.onDestroy();
    }

    /**
     * Returning true consumes an event; returning false lets the library do its default handling.
     * Here only portrait clicks are always consumed, and message clicks defer to the application
     * handler's own answer.
     */
    private class ConversationBehaviorListenerImpl implements RongIM.ConversationBehaviorListener {
        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
            WindowManager wm = getWindowManager();

            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();

            ImageViewer imageViewer = new ImageViewer(ConversationActivity.this);
            imageViewer.loadRongImage(user.getUserId(), screenWidth, screenHeight);
            return true;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, Message message) {
            // A new application handler is made per click; its boolean result decides whether the
            // library still handles the click.
            return Myapplication.getInstance().new ConversationBehaviorHandler().onMessageClick(context, view, message);
        }

        @Override
        public boolean onMessageLinkClick(Context context, String s) {
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }

    }

    /**
     * Close only hides the header overlay; the chat stays open. Clicking the detail row instead
     * finishes the activity.
     */
    private void onCloseClick(View view){
       mFl_root.setVisibility(View.GONE);
    }
    private void onBackClick(View view){
        finish();
    }
    private void reconnectRongIM(String rongToken) {
        connectRongIM(rongToken);
        Log.d("MSG", "reconnect rongyong client");
    }

    private void connectRongIM(String token) {
        // The connect runs only when the current process name equals the package name, which is
        // the main process. In any other process of the app the call does nothing.
        if (getApplicationInfo().packageName.equals(Myapplication.getCurrentProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onSuccess(String userId) {
                    String MSG = "--onSuccess"+ " you have connect rong service"+" with login userid:"+userId;
                    Log.d("MSG", MSG);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    Log.d("MSG", "--onError"+e);
                }

                @Override
                public void onTokenIncorrect() {

                }
            });
        }

    }

    /**
     * With no stored token, both user id and token are sent as "0". The success response goes to
     * handleRedPacketResponse, and errors are passed to ignoreError, which discards them.
     */
    private void requestRedPacket() {
        String mUserId;
        String mToken;
        if (PrefsHelper.getToken(this) != null) {
            mToken = PrefsHelper.getToken(this);
            mUserId = PrefsHelper.getString2(this, "User_Id");
        } else {
            mToken = "0";
            mUserId = "0";
        }

        // The parameter set starts with user_id and a current timestamp, then user_id again and
        // the token are added.
        RequestParams params = new RequestParams(new String[]{"user_id", mUserId, "timestamp", SignUtil.currentTimestamp()});
        params.addParams(new String[]{"user_id", mUserId, "token", mToken});

        AccountService.requestData(HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getREDPACKETPARAMS(), response -> {
            handleRedPacketResponse(response);
        }, error -> {
            ignoreError(error);
        });
    }


    private void handleRedPacketResponse(ResponseInfo response) {

        // The raw result is read as a JSON string. Any parse exception is caught and dropped, so a
        // malformed body has no visible effect.
        String responseString = (String) response.result;
        if (responseString != null) {

            Log.i("MSG", "RULPacket" + responseString);

            try {
                JSONObject responseJsonObject = new JSONObject(responseString);

                String errorcode = responseJsonObject.optString("partner");
                // A missing stored User_Id shows a toast asking the user to log in again.
                if (PrefsHelper.getString2(this, "User_Id") == null) {
                    DialogUtils.showShortToast(this, "请您重新登录");
                } else {
                    String timestamp = responseJsonObject.optString("timestamp");
                    String sign = responseJsonObject.optString("sign");
                }

            } catch (Exception e) {

            }


        }

    }

    /**
     * 发送订单消息
     */
    public void sendOrderMessage() {
        String userName = PrefsHelper.getString2(this, "user_name");
        // A null name becomes empty, so the notification text then reads only "给您发来一条订单消息".
        if (userName == null) {
            userName = "";
        }
        // The order card takes title, start time, venue and order id from the Uri. The same text
        // is passed as both push content and push data.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, mTargetId, OrderMsg.obtain(getQueryParam("mtitleString"),getQueryParam("startTime"),getQueryParam("mvenueString"),getQueryParam("order_id")), userName + "给您发来一条订单消息", userName + "给您发来一条订单消息", new RongIMClient.SendMessageCallback() {

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                Logger.d((Object) ("ErrorCode:" + e));

            }

            @Override
            public void onSuccess(Integer integer) {
                //消息发送成功
                Logger.d((Object) ("Integer:" + integer));
            }
        });


    }
    /**
     * 发送分享消息
     */
    public void sendShareMessage() {
        String userName = PrefsHelper.getString2(this, "user_name");
        if (userName == null) {
            userName = "";
        }
        Log.d("MSG","SHARE_SESSIONID"
                +getQueryParam("share_sessionId")
                +getQueryParam("share_eventId")
                +getQueryParam("share_title")
                +getQueryParam("share_isSubmitOrder")
                +getQueryParam("share_ticketId")
                +getQueryParam("share_eventName")
                +getQueryParam("share_order_id"));
        // The share card carries seven share_ parameters from the Uri; any that are absent are
        // passed as null. Both callbacks are empty, so a failed send is not reported.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, mTargetId, ShareMsg.obtain(getQueryParam("share_sessionId"),getQueryParam("share_eventId"),getQueryParam("share_title"),getQueryParam("share_isSubmitOrder"),getQueryParam("share_ticketId"),getQueryParam("share_eventName"),getQueryParam("share_order_id")), userName + "给您发来一条订单消息", userName + "给您发来一条订单消息", new RongIMClient.SendMessageCallback() {

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode e) {

            }

            @Override
            public void onSuccess(Integer integer) {
                //消息发送成功
            }
        });


    }

    /**
     * Copies Uri parameters into the shared TicketBean singleton, so any other reader of that bean
     * sees this conversation's values. The latitude key is read as "lantitude".
     */
    public void storeTicketInfo() {
        TicketBean.getBeanInstance().setLongString(getQueryParam("longitude"));
        TicketBean.getBeanInstance().setLanString(getQueryParam("lantitude"));
        TicketBean.getBeanInstance().setBuyer_idString(getQueryParam("post_user_id"));

        TicketBean.getBeanInstance().setStatusString(getQueryParam("status_str"));

        TicketBean.getBeanInstance().setStartTimeString(getQueryParam("startTime"));
        TicketBean.getBeanInstance().setmOrder_id(getQueryParam("order_id"));
        TicketBean.getBeanInstance().setMvenueString(getQueryParam("mvenueString"));
        TicketBean.getBeanInstance().setMtitleString(getQueryParam("mtitleString"));
        TicketBean.getBeanInstance().setMysession_id(getQueryParam("session_id"));
        TicketBean.getBeanInstance().setMyevent_id(getQueryParam("event_id"));

    }

    public void initHeader() {
        TextView tv_headTitle = (TextView) mFl_root.findViewById(R.id.tv_headTitle);
        TextView tv_headPrice = (TextView) mFl_root.findViewById(R.id.tv_headPrice);
        TextView tv_sendTicket = (TextView) mFl_root.findViewById(R.id.tv_sendTicket);

        tv_headTitle.setText(getQueryParam("mtitleString"));
        // For example, price=120 shows "¥120". A missing price parameter formats as "¥null".
        tv_headPrice.setText(String.format("¥%s",getQueryParam("price")));

        // The send-ticket button sends the order card through hideLoadProgress, which only calls
        // sendOrderMessage.
        tv_sendTicket.setOnClickListener(v->{
            hideLoadProgress(v);
        });

    }

    private void hideLoadProgress(View view) {
        sendOrderMessage();
    }

    public String getQueryParam(String key) {
        // Returns null when the Uri lacks the key, and every caller passes that null on.
        String targetSid = getIntent().getData().getQueryParameter(key);
        return targetSid;
    }

    public void registerReceiveListener() {
        // Installs a process-wide receive listener. Its onReceived only logs and returns false.
        RongIM.setOnReceiveMessageListener(new ReceiveMessageListener());
    }

    private class ReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        @Override
        public boolean onReceived(Message message, int i) {
            Log.d("MSG", "message" + message.getExtra().getBytes());
            return false;
        }
    }

    /**
     * 根据 Intent 的 Uri 加载对应的 Fragment
     */
    private void showFragment(Intent intent) {
        // Without a data Uri nothing is loaded, and the content container stays empty.
        if (intent == null || intent.getData() == null)
            return;

        // For example, "/conversation/system" loads SystemFragment, and "/conversation/private"
        // loads the library's ConversationFragment. Any other first segment loads nothing. The
        // first segment also becomes the fragment tag.
        String tag = intent.getData().getPathSegments().get(0);
        Fragment fragment = null;

        if (tag.equals("conversation")) {
            // 会话
            String lastTag = intent.getData().getLastPathSegment();
            if (lastTag.equals("system")) {
                // 系统会话
                fragment = new SystemFragment();
            } else {
                // 其他会话
                fragment = Fragment.instantiate(this, ConversationFragment.class.getCanonicalName());
            }
        } else {
            fragment = null;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // 动态加载Fragment
            transaction.replace(R.id.fl_contentconversation, fragment, tag);

            // 提交事务
            transaction.commit();
        }
    }

    private static void ignoreError(String error) {

    }

}
