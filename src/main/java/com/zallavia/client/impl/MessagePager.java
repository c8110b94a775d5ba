package com.zallavia.client.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lidroid.xutils.exception.DbException;
import com.orhanobut.logger.Logger;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BasePager;
import com.zallavia.client.customemessage.SystemMsg;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.UserInfoDB;
import com.zallavia.client.processactivity.EmptyNotice;
import com.zallavia.client.push.PushClientProvider;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Messages tab: two fixed system rows (notice and activity) above the RongIM conversation list,
 * with a login panel shown instead when disconnected.
 */
public class MessagePager extends BasePager
{
    private TextView messageText;
    private TextView updateTimeText;
    private LinearLayout noLoginLayout;
    private RelativeLayout conversationListLayout;
    private RelativeLayout systemItem;
    private RelativeLayout activityItem;
    private List<Conversation> conversations;
    private TextView messageCountText;
    private TextView activityMessageText;
    private TextView activityUpdateTimeText;
    private TextView activityMessageCountText;
    private Conversation noticeConversation;
    private Conversation activityConversation;
    private ApiInfo apiInfo = ApiInfo.getInstance();
    /**
     * Target ids of the two fixed rows; findSystemConversation matches them against the sender
     * user id, refreshConversations against the target id.
     */
    private static final String SYSTEM_NOTICE_ID = "360001";
    private static final String SYSTEM_ACTIVITY_ID = "360002";
    private static final int NOTIFICATION_ID = 1;

    Conversation conversation;
    NotificationManager notificationManager;
    Notification notification;

    public MessagePager(FragmentActivity activity)
    {
        super(activity);
    }

    /**
     * Every call inflates a fresh message_pager layout and appends it to mainLayout.
     */
    @Override
    public void onStatusBarChanged(boolean isCreate)
    {
        initViews();
        // Logs the list cached by the synchronous lookups in initViews, since the asynchronous
        // refresh started there has usually not returned yet.
        logConversations();
    }

    /**
     * Returns the first SYSTEM conversation whose sender user id equals targetId. Returns null
     * when RongIM or its client is not ready, the list is empty, or nothing matches. It also
     * overwrites the cached conversations field.
     */
    private Conversation findSystemConversation(String targetId)
    {
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null)
        {
            conversations = RongIM.getInstance().getRongIMClient().getConversationList();
            if(conversations != null && conversations.size()>0)
            {
                for(Conversation conversation: conversations)
                {
                    if(conversation.getConversationType().equals(Conversation.ConversationType.SYSTEM) && conversation.getSenderUserId().equals(targetId))
                    {
                        return conversation;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Asynchronous: the list arrives in the callback, and the loop below may remove conversations
     * or refresh cached user info for them.
     */
    private void refreshConversations()
    {
        if(RongIM.getInstance() != null)
        {
            RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback()
            {
                @Override
                public void onSuccess(Object result)
                {
                    List<Conversation> rongConversations = ((List<Conversation>) result);
                    handleConversations(rongConversations);
                }

                public void handleConversations(List<Conversation> rongConversations)
                {
                    // Replaces the shared cache that logConversations and findSystemConversation
                    // also write.
                    conversations = rongConversations;
                    if(conversations != null && conversations.size()>0)
                    {
                        for(Conversation conversation: conversations)
                        {
                            String senderUserName = conversation.getSenderUserName();
                            String portraitUrl = conversation.getPortraitUrl();
                            String targetId = conversation.getTargetId();
                            // Each system row found gets a signed avatar URL, and the scan then
                            // moves on to the next conversation.
                            if(targetId.equals(SYSTEM_NOTICE_ID) || targetId.equals(SYSTEM_ACTIVITY_ID))
                            {
                                String timeStamp = SignUtil.currentTimestamp();
                                // The signature covers the user_id and timestamp pairs in this
                                // order, and the URL must carry the same timestamp value;
                                // requireNonNull throws if no signature comes back.
                                String[] strings = {"user_id", targetId, "timestamp", timeStamp};
                                String sign = SignUtils.encode(Objects.requireNonNull(SignUtil.sign(strings)));

                                String Url =  "http://api.example" +  apiInfo.getRONGIMAGE() + "?user_id=" + targetId + "&platform=2"
                                        + "&sign=" + sign + "&timestamp=" + timeStamp;
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, "", Uri.parse(Url)));
                                continue;
                            }
                            // A private conversation whose target equals the stored User_Id is
                            // removed, and the scan stops there.
                            String User_User_Id = PrefsHelper.getString2(activity, "User_Id");
                            if(User_User_Id != null)
                            {
                                if(User_User_Id.equals(targetId))
                                {
                                    RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>()
                                    {
                                        @Override
                                        public void onSuccess(Boolean aBoolean)
                                        {
                                            handleRemoveResult(aBoolean);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode)
                                        {

                                        }

                                        public void handleRemoveResult(Boolean aBoolean)
                                        {

                                        }
                                    });
                                    Log.d("MSG", "removeConversation" +targetId);
                                    break;
                                }
                            }
                            if(!TextUtils.isEmpty(targetId))
                            {
                                // Any target id with at least one ASCII letter is removed as a
                                // customer-service conversation. Removal is asynchronous, and the
                                // loop continues with the same entry.
                                if(containsLetter(targetId))
                                {
                                    RongIM.getInstance().removeConversation(Conversation.ConversationType.CUSTOMER_SERVICE, targetId, new RongIMClient.ResultCallback<Boolean>()
                                    {
                                        @Override
                                        public void onSuccess(Boolean aBoolean)
                                        {
                                            handleRemoveResult(aBoolean);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode)
                                        {

                                        }

                                        public void handleRemoveResult(Boolean aBoolean)
                                        {

                                        }
                                    });
                                }
                                // Separately, the customer-service conversation with the stored
                                // chat_server_id is removed; an id that also contains a letter
                                // gets a second removal request.
                                String productPartnerId = PrefsHelper.getString2(activity, "chat_server_id");
                                if (!TextUtils.isEmpty(productPartnerId))
                                {
                                    if(targetId.equals(productPartnerId))
                                    {
                                        RongIM.getInstance().removeConversation(Conversation.ConversationType.CUSTOMER_SERVICE,
                                                targetId, new RongIMClient.ResultCallback<Boolean>()
                                                {
                                                    @Override
                                                    public void onSuccess(Boolean aBoolean)
                                                    {
                                                        handleRemoveResult(aBoolean);
                                                    }

                                                    @Override
                                                    public void onError(RongIMClient.ErrorCode errorCode)
                                                    {

                                                    }

                                                    public void handleRemoveResult(Boolean aBoolean)
                                                    {

                                                    }
                                                });
                                    }
                                }
                            }
                            // When name, portrait or id is missing, the cache is filled from the
                            // locally stored UserInfoDB row for this target, if one exists.
                            if(TextUtils.isEmpty(senderUserName) || TextUtils.isEmpty(portraitUrl) || TextUtils.isEmpty(targetId))
                            {
                                Log.d("MSG", "msg" + portraitUrl +senderUserName+targetId);
                                // Any exception is caught so one bad entry does not stop the loop
                                // over the remaining conversations.
                                try
                                {
                                    UserInfoDB userInfoDB = findUserInfo(targetId);
                                    if (userInfoDB != null)
                                    {
                                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, userInfoDB.getName(), Uri.parse(userInfoDB.getUrl())));
                                        Log.d("MSG", "name.... "+userInfoDB.getName()+"url"+userInfoDB.getUrl());
                                    }
                                } catch (Exception e)
                                {
                                    Logger.d(e.getMessage());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode)
                {

                }
            });
        }
    }
    /**
     * True when s holds at least one ASCII letter: "360001" gives false, "kf01" gives true.
     * Callers pass only non-empty ids.
     */
    private boolean containsLetter(String s)
    {
        Pattern p = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * Linear scan of every stored UserInfoDB row. Returns the first with a non-empty id equal to
     * targetId, or null on no match or when loading throws DbException.
     */
    private UserInfoDB findUserInfo(String targetId)
    {
        try
        {
            List<UserInfoDB> userInfoDBList = PushClientProvider.getPushClient(activity).findAll(UserInfoDB.class);
            if(userInfoDBList != null && userInfoDBList.size()>0)
            {
                for(UserInfoDB userInfoDB : userInfoDBList)
                {
                    String id = userInfoDB.getId();
                    Log.d("MSG", "userid" + id+ "username"+userInfoDB.getName());
                    if(!TextUtils.isEmpty(id) && id.equals(targetId))
                    {
                        return userInfoDB;
                    }
                }
            }
        } catch (DbException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private void logConversations()
    {
        if(conversations != null && conversations.size()>0)
        {
            for(Conversation conversation : conversations)
            {
                Log.d("MSG","conversation:"+ conversation.getConversationTitle()+ "conversation:getSenderUserName" + conversation.getSenderUserName()
                    +"getPortraitUrl" + conversation.getPortraitUrl());
            }
        }
    }

    /**
     * The views must be bound before updateConnectionState, which changes their visibility; the
     * inflated view is attached last.
     */
    private void initViews()
    {
        View view = View.inflate(activity, R.layout.message_pager, null);
        systemItem = (RelativeLayout) view.findViewById(R.id.rl_systemitem);
        activityItem = (RelativeLayout) view.findViewById(R.id.rl_systemitem_activity);
        messageText = (TextView) view.findViewById(R.id.tv_message);
        activityMessageText = (TextView) view.findViewById(R.id.tv_messag_activity);
        updateTimeText = (TextView) view.findViewById(R.id.tv_updateTime);
        activityUpdateTimeText = (TextView) view.findViewById(R.id.tv_updateTime_activity);
        noLoginLayout = (LinearLayout) view.findViewById(R.id.tv_nologin);
        conversationListLayout = (RelativeLayout) view.findViewById(R.id.rl_conversationlist);
        messageCountText = (TextView) view.findViewById(R.id.tv_mp_messagecount);
        activityMessageCountText = (TextView) view.findViewById(R.id.tv_mp_messagecount_activity);
        noticeConversation = findSystemConversation(SYSTEM_NOTICE_ID);
        activityConversation = findSystemConversation(SYSTEM_ACTIVITY_ID);
        updateConnectionState();
        mainLayout.addView(view);
    }

    //显示：暂无消息内容
    public void showNoMessages()
    {
        messageText.setText("暂无消息内容");
        activityMessageText.setText("暂无消息内容");
        updateTimeText.setText("");
        activityUpdateTimeText.setText("");
        messageCountText.setVisibility(View.INVISIBLE);
        activityMessageCountText.setVisibility(View.INVISIBLE);
    }

    //更新消息
    public void updateMessages(int count)
    {
        noticeConversation = findSystemConversation(SYSTEM_NOTICE_ID);
        activityConversation = findSystemConversation(SYSTEM_ACTIVITY_ID);
        if(activityConversation != null)
        {
            // The received time in milliseconds goes through its string form, is formatted, then
            // shown as relative time.
            String time = CommonHelper.formatMillisTimestamp(activityConversation.getReceivedTime() + "");
            activityUpdateTimeText.setText(CommonHelper.getRelativeTime(time));
            int unreadCount = activityConversation.getUnreadMessageCount();
            try
            {
                // The latest content is expected to be SystemMsg; another type throws on the cast,
                // is caught, and the previous title text stays.
                SystemMsg systemMessage = (SystemMsg)activityConversation.getLatestMessage();
                if (systemMessage != null)
                {
                    activityMessageText.setText(String.format("%s", systemMessage.getTitle()));
                }
            } catch (Exception e)
            {

            }
            if(unreadCount>0)
            {
                activityMessageCountText.setText(String.valueOf(unreadCount));
                activityMessageCountText.setVisibility(View.VISIBLE);
            }
            else
            {
                activityMessageCountText.setVisibility(View.INVISIBLE);
            }

            // With a conversation present, a click opens it in RongIM; without one, the
            // empty-notice screen opens.
            activityItem.setOnClickListener(v -> openActivityConversation(v));
        }
            else
            {
                activityItem.setOnClickListener(v -> openActivityNotice(v));
            }

        if(noticeConversation != null)
        {
            String time = CommonHelper.formatMillisTimestamp(noticeConversation.getReceivedTime() + "");
            updateTimeText.setText(CommonHelper.getRelativeTime(time));
            int unreadCount = noticeConversation.getUnreadMessageCount();
            try
            {
                SystemMsg systemMessage = (SystemMsg)noticeConversation.getLatestMessage();
                if (systemMessage != null)
                {
                    messageText.setText(String.format("%s", systemMessage.getTitle()));
                }
            } catch (Exception e)
            {

            }
            if(unreadCount>0)
            {
                messageCountText.setText(String.valueOf(unreadCount));
                messageCountText.setVisibility(View.VISIBLE);
            }
            else
            {
                messageCountText.setVisibility(View.INVISIBLE);
            }

            systemItem.setOnClickListener(v -> openNoticeConversation(v));
        }
            else
            {
                systemItem.setOnClickListener(v -> openNoticeList(v));
            }
    }

    /**
     * Looked up again on click because the conversation may have been removed since the listener
     * was set; does nothing if it is gone.
     */
    private void openActivityConversation(View v)
    {
        activityConversation = findSystemConversation(SYSTEM_ACTIVITY_ID);
        if(activityConversation != null)
        {
            // Opens by sender user id, the same field findSystemConversation matched on, titled
            // "活动".
            RongIM.getInstance().startConversation(activity, Conversation.ConversationType.SYSTEM
                    , activityConversation.getSenderUserId(), "活动");
        }
    }

    private void openActivityNotice(View v)
    {
        Intent intent = new Intent(activity, EmptyNotice.class);
        intent.putExtra("title", "活动");
        activity.startActivity(intent);
        Log.d("MSG", "1");
    }

    private void openNoticeConversation(View v)
    {
        noticeConversation = findSystemConversation(SYSTEM_NOTICE_ID);
        if(noticeConversation != null)
        {
            RongIM.getInstance().startConversation(activity, Conversation.ConversationType.SYSTEM
                    , noticeConversation.getSenderUserId(), "通知");
        }
    }

    private void openNoticeList(View v)
    {
        Intent intent = new Intent(activity, EmptyNotice.class);
        intent.putExtra("title", "通知");
        activity.startActivity(intent);
        Log.d("MSG", "2");
    }

    /**
     * Acts only when there is no RongIM instance at all; otherwise the panels are left as they
     * are.
     */
    public void showLoggedOut()
    {
        if(RongIM.getInstance() == null)
        {
            conversationListLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
            Log.d("MSG", "SetmessageLoginStateINVISIBLE");
        }
    }

    /**
     * List adapter whose views and bindings come from ConversationListAdapter.
     */
    public class SystemConversationAdapter extends ConversationListAdapter
    {

        public SystemConversationAdapter(Context context)
        {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup group)
        {
            return super.newView(context, position, group);
        }

        @Override
        protected void bindView(View v, int position, UIConversation data)
        {
            if (data.getConversationType().equals(Conversation.ConversationType.SYSTEM))
            {
            }
            super.bindView(v, position, data);
        }
    }

    /**
     * refreshConversations only starts an asynchronous load, so the visibility switch below runs
     * without waiting for it.
     */
    public void updateConnectionState()
    {
        refreshConversations();
        // Only DISCONNECTED shows the login panel; every other status, including connecting, shows
        // the list.
        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED))
        {
            conversationListLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
            Log.d("MSG", "SetmessageLoginStateINVISIBLE");
        }
        else
        {
            systemItem.setVisibility(View.VISIBLE);
            activityItem.setVisibility(View.VISIBLE);
            conversationListLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
            ConversationListFragment mConversationListFragment;
            // The activity must host a ConversationListFragment with id conversationlist, or
            // setUri below fails.
            mConversationListFragment = (ConversationListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.conversationlist);
            Uri uri = Uri.parse("rong://" + activity.getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                    .build();
            mConversationListFragment.setUri(uri);
            // Drops any SYSTEM conversation whose target is the current user's own stored User_Id.
            RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.SYSTEM
                    , PrefsHelper.getString2(activity, "User_Id"));
        }
    }

    /**
     * Posts a custom-layout download notification under the fixed NOTIFICATION_ID, so repeat calls
     * replace one notification instead of stacking.
     */
    public void showDownloadNotification()
    {
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence tickerText = "正在下载";
        long when = System.currentTimeMillis();
        notification = new Notification(R.drawable.ic_yp_icon, tickerText, when);

        //自定义Notification
        RemoteViews rv = new RemoteViews(activity.getPackageName(), R.layout.umeng_common_download_notification);
        rv.setTextViewText(R.id.umeng_common_title, "示例应用.apk" + " 正在下载...");
        rv.setImageViewResource(R.id.umeng_common_icon_view, R.drawable.ic_yp_icon);
        notification.contentView = rv;

        //PendingIntent
        Intent intent = new Intent(activity, BuyTicket.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pendingIntent;

        //发出通知
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    //设置当前用户信息：名称和头像
    public void updateCurrentUserInfo()
    {
        String userName = PrefsHelper.getString2(activity, "user_name");
        String gender = PrefsHelper.getString2(activity, "user_gender");
        String userIds = PrefsHelper.getString2(activity, "User_Id");
        Log.d("MSG", "name"+userName+"gender"+gender+"userID"+userIds);

        // All three stored values must be non-empty, or the RongIM current user is left unchanged.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(gender) && !TextUtils.isEmpty(userIds))
        {
            // Gender "1" appends 先生 and "2" appends 女士 to the name; any other value sends an empty
            // name.
            if (gender.equals("1"))
            {
                userName = userName + "先生";
            } else if (gender.equals("2"))
            {
                userName = userName + "女士";
            } else
            {
                userName = "";
            }

            String timeStamp = SignUtil.currentTimestamp();
            String[] strings = {"user_id", userIds, "timestamp", timeStamp};
            // Same signing scheme as the avatar URLs in refreshConversations: user_id, then
            // timestamp, with the timestamp repeated in the URL.
            String sign = SignUtils.encode(SignUtil.sign(strings));

            String urlparam = "http://api.example" +  apiInfo.getRONGIMAGE() + "?user_id=" + userIds + "&platform=2"
                    + "&sign=" + sign + "&timestamp=" + timeStamp;
            Log.d("MSG","urlparam" + urlparam);
            UserInfo  currentUserInfo = new UserInfo(userIds, userName, Uri.parse(urlparam));
            RongIM.getInstance().setCurrentUserInfo(currentUserInfo);
            // Outgoing messages then carry the user info just set, so receivers see this name and
            // avatar.
            RongIM.getInstance().setMessageAttachedUserInfo(true);
        }
    }


}
