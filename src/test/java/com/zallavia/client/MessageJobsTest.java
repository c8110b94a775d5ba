package com.zallavia.client;

import static com.zallavia.client.AppStart.build;
import static com.zallavia.client.AppStart.settle;
import static com.zallavia.client.AppStart.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.zallavia.client.config.AppInitializer;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.config.PushInitializer;
import com.zallavia.client.customemessage.ShareMsg;
import com.zallavia.client.customemessage.SystemMsg;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.enteractivity.PaySuccessPage;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.enteractivity.SplashActivity;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModelOfSell.TicketStateModel;
import com.zallavia.client.processactivity.AMAPLocationActivity;
import com.zallavia.client.processactivity.BuyTicketGetDetailCount;
import com.zallavia.client.processactivity.ConversationActivity;
import com.zallavia.client.processactivity.EmptyNotice;
import com.zallavia.client.processactivity.LocationShareActivity;
import com.zallavia.standin.server.StandInServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalStore;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Messages, notices and chat: the message tab's notices and conversations, chat with a
 * seller, the app's own messages and what they open, locations in a chat, and push notifications.
 * The buyer is 10002 (13800000002), the seller of listing 40001 is 10001 (小星).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MessageJobsTest {

    private static final String ME = "10002";
    private static final String SELLER = "10001";
    private static final String SHOW = "夏夜星河巡回演唱会 北京站";

    @Before
    public void setUp() throws Exception {
        StandInServer.start(AppStart.serverPort());
        // a fresh install whose user agrees on the splash's consent dialog: the flag, then what waits for it
        ReflectionHelpers.setStaticField(PrivacyPrefs.class, "instance", null);
        PrivacyPrefs.getInstance(app()).setPrivacyAgreed(true);
        AppInitializer.getInstance().initAfterConsent();
        // the chat stand-in keeps its store in the process: each test starts with none
        RongIM.getInstance().logout();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(LocalStore.class, "CONVERSATIONS")).clear();
        ReflectionHelpers.setStaticField(RongIM.class, "locationProvider", null);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void systemNoticeOnTheTabOpensItsConversationAndTheShow() throws Exception {
        ActivityController<BuyTicket> main = loggedInMain();
        receive(Conversation.ConversationType.SYSTEM, "360001", systemMsg("演出开票提醒", "event", "\"event_id\":\"1001\""));
        settle(main.get(), 3000);
        assertTrue(AppStart.visibleTexts(main.get()).containsAll(Arrays.asList("通知", "演出开票提醒")));

        main.get().findViewById(R.id.rl_systemitem).performClick();
        Activity chat = open(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(AppStart.visibleTexts(chat).containsAll(Arrays.asList("通知", "演出开票提醒")));
        assertFalse("a notice takes no answer", AppStart.visibleTexts(chat).contains("发送"));

        Intent show = tapMessage(chat, 0);
        assertEquals(SubjectDetailActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(SHOW, show.getStringExtra("title"));
        // the show's page, and its service notes (getNoticeMessage)
        Activity page = open(show);
        page.findViewById(R.id.rl_bao).performClick();
        settle(page, 5000);
        assertTrue(dialogTexts().containsAll(Arrays.asList("真票保障", "平台担保交易，假票全额赔付。")));
    }

    @Test
    public void noticeRowWithoutMessagesAndANoticeOfAnUnknownModule() throws Exception {
        ActivityController<BuyTicket> main = loggedInMain();
        main.get().findViewById(R.id.rl_systemitem).performClick();
        Activity empty = open(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(EmptyNotice.class, empty.getClass());
        assertEquals("通知", ((TextView) empty.findViewById(R.id.empty_conversationTitle)).getText().toString());

        receive(Conversation.ConversationType.SYSTEM, "360002", systemMsg("新年抽奖", "lottery", ""));
        settle(main.get(), 3000);
        assertTrue(AppStart.visibleTexts(main.get()).contains("新年抽奖"));
        main.get().findViewById(R.id.rl_systemitem_activity).performClick();
        Activity chat = open(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("活动", ((TextView) chat.findViewById(R.id.conversationTitle)).getText().toString());
        assertNull(tapMessage(chat, 0));
    }

    @Test
    public void webPageNoticesTakeTheLoginOnlyToTheAppsServer() throws Exception {
        ActivityController<BuyTicket> main = loggedInMain();
        String server = "http://127.0.0.1:" + AppStart.serverPort();
        receive(Conversation.ConversationType.SYSTEM, "360001", webMsg("会员活动", server + "/promo/?id=7"));
        receive(Conversation.ConversationType.SYSTEM, "360001", webMsg("合作方活动", "https://partner.example/promo/"));
        settle(main.get(), 3000);
        main.get().findViewById(R.id.rl_systemitem).performClick();
        Activity chat = open(shadowOf(main.get()).getNextStartedActivity());

        String own = tapMessage(chat, 0).getStringExtra("URL");
        assertTrue(own, own.startsWith(server + "/promo/?id=7&u=") && own.contains("&t=" + PrefsHelper.getToken(app())));
        String other = tapMessage(chat, 1).getStringExtra("URL");
        assertEquals("another site's page gets no user code or token", "https://partner.example/promo/", other);
    }

    @Test
    public void chatWithTheSellerFromAnOrder() throws Exception {
        ActivityController<BuyTicket> main = loggedInMain();
        String orderId = paidOrder("40001");
        // the personal tab, my orders, a tap on the order's row
        main.get().findViewById(R.id.rb_smart).performClick();
        main.get().findViewById(R.id.personalcenter_myorder).performClick();
        Activity orders = open(shadowOf(main.get()).getNextStartedActivity());
        ListView rows = list(orders);
        int row = 0;
        while (!orderId.equals(((TicketStateModel) rows.getAdapter().getItem(row)).getId())) {
            row++;
        }
        rows.performItemClick(rows.getChildAt(row), row, row);
        Activity order = open(shadowOf(orders).getNextStartedActivity());
        // the order's notices: its options, then the show's buying and watching notes
        order.findViewById(R.id.rl_notice).performClick();
        settle(order, 1000);
        assertTrue(dialogTexts().contains("余额支付"));
        ShadowDialog.getLatestDialog().dismiss();
        order.findViewById(R.id.rl_waring).performClick();
        settle(order, 2000);
        assertTrue(dialogTexts().containsAll(Arrays.asList("入场须知", "1.2米以下儿童谢绝入场。")));
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_tip2).performClick();
        settle(order, 1000);
        assertTrue(dialogTexts().containsAll(Arrays.asList("温馨提示", "请提前60分钟到场安检。")));
        ShadowDialog.getLatestDialog().dismiss();

        order.findViewById(R.id.ensuredeliver_message).performClick();
        Activity chat = open(shadowOf(order).getNextStartedActivity());
        assertEquals("小星", ((TextView) chat.findViewById(R.id.conversationTitle)).getText().toString());
        assertEquals("no messages yet", 0, list(chat).getCount());
        chat.findViewById(R.id.tv_sendTicket).performClick();
        say(chat, "请尽快发货");
        // a place from the location plugin (the order page offers it): AMap's fix, then send
        byText(chat, "位置").performClick();
        Activity map = open(shadowOf(chat).getNextStartedActivity());
        ((AMapLocationListener) map).onLocationChanged(fix());
        map.findViewById(R.id.btn_deliver).performClick();
        receive(Conversation.ConversationType.PRIVATE, SELLER, TextMessage.obtain("明天发货"));
        settle(chat, 3000);
        assertTrue(AppStart.visibleTexts(chat).containsAll(Arrays.asList(SHOW, "城市体育馆", "请尽快发货", "[位置] 城市体育馆", "小星", "明天发货")));
        // what the seller got: the order card, the text, the place
        List<Message> got = LocalStore.getMessages(SELLER, Conversation.ConversationType.PRIVATE, ME);
        assertEquals(3, got.size());
        assertEquals("请尽快发货", ((TextMessage) got.get(1).getContent()).getContent());
        assertEquals(39.9, ((LocationMessage) got.get(2).getContent()).getLat(), 1e-6);

        Intent card = tapMessage(chat, 0);
        assertEquals(PaySuccessPage.class.getName(), card.getComponent().getClassName());
        assertEquals(orderId, card.getStringExtra("order_id"));
    }

    @Test
    public void sharedShowInAConversationFromTheList() throws Exception {
        ActivityController<BuyTicket> main = loggedInMain();
        receive(Conversation.ConversationType.PRIVATE, SELLER,
                ShareMsg.obtain("2003", "1002", "话剧《晚风里的灯塔》", "0", "", "话剧《晚风里的灯塔》", ""));
        receive(Conversation.ConversationType.PRIVATE, SELLER, LocationMessage.obtain(39.929, 116.447, "城市体育馆", null));
        settle(main.get(), 3000);
        assertTrue(AppStart.visibleTexts(main.get()).contains("小星"));

        // the same list as RongIM's aggregated conversation list
        Activity all = open(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.zallavia.client/subconversationlist?type=private")));
        assertTrue(AppStart.visibleTexts(all).contains("小星"));

        ListView conversations = list(main.get().findViewById(R.id.rl_conversationlist));
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        Activity chat = open(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(AppStart.visibleTexts(chat).containsAll(Arrays.asList("我这个票不错,推荐你购买", "话剧《晚风里的灯塔》")));
        Intent show = tapMessage(chat, 0);
        assertEquals(BuyTicketGetDetailCount.class.getName(), show.getComponent().getClassName());
        assertEquals("1002", show.getStringExtra("mevent_id"));
        // the seller's place opens on the map; 位置 (offered after the login in the running app) sends the buyer's
        Intent place = tapMessage(chat, 1);
        assertEquals(AMAPLocationActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("城市体育馆", ((LocationMessage) place.getParcelableExtra("location")).getPoi());
        byText(chat, "位置").performClick();
        Activity map = open(shadowOf(chat).getNextStartedActivity());
        ((AMapLocationListener) map).onLocationChanged(fix());
        map.findViewById(R.id.btn_deliver).performClick();
        assertEquals(39.9, ((LocationMessage) LocalStore.getMessages(SELLER, Conversation.ConversationType.PRIVATE, ME).get(0).getContent()).getLat(), 1e-6);
    }

    @Test
    public void liveLocationSharedInAConversation() throws Exception {
        loggedInMain();
        // sharing started in the chat with the seller; the screen takes the conversation from its extras
        RongIMClient.getInstance().startRealTimeLocation(Conversation.ConversationType.PRIVATE, SELLER);
        Activity share = build(new Intent(app(), LocationShareActivity.class)
                .putExtra("conversationType", Conversation.ConversationType.PRIVATE.getValue()).putExtra("targetId", SELLER));
        ((AMapLocationListener) share).onLocationChanged(fix());
        // the stand-in's record of the positions shared in that conversation
        Map<?, ?> shared = (Map<?, ?>) ((Map<?, ?>) ReflectionHelpers.getField(RongIMClient.getInstance(), "realTimeLocations"))
                .get(Conversation.ConversationType.PRIVATE + "/" + SELLER);
        assertEquals(116.4, ((double[]) shared.get(ME))[1], 1e-6);
    }

    @Test
    public void pushNotificationsOpenTheSplashWithWhatTheyName() throws Exception {
        ActivityController<BuyTicket> main = loggedInMain();
        main.pause().stop();
        receive(Conversation.ConversationType.SYSTEM, "360001", systemMsg("您的订单已发货", "order", "\"order_id\":\"1\""));
        settle(main.get(), 2000);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertTrue(shadowOf(notification).getContentTitle().toString().endsWith("通知"));
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        Activity splash = build(tapped);
        Activity again = open(shadowOf(splash).getNextStartedActivity());
        // connected again, the main screen opens the conversation the push named
        Intent conversation = shadowOf(again).getNextStartedActivity();
        Activity chat = open(conversation);
        assertEquals(ConversationActivity.class, chat.getClass());
        assertTrue(AppStart.visibleTexts(chat).containsAll(Arrays.asList("通知", "您的订单已发货")));

        // Umeng, as set up by the consent in this session (setUp): the same handlers as at later starts
        UmengNotificationClickHandler click = ReflectionHelpers.getField(PushAgent.getInstance(app()), "notificationClickHandler");
        click.launchApp(app(), new UMessage(new JSONObject("{\"extra\":{\"module\":\"event\",\"event_id\":\"1002\"}}")));
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1002", opened.getStringExtra("event_id"));
        click.launchApp(app(), new UMessage(new JSONObject("{\"extra\":{\"module\":\"lottery\"}}")));
        assertNull("a module the app doesn't know opens nothing", shadowOf(app()).getNextStartedActivity());
        click.launchApp(app(), new UMessage(new JSONObject("{\"body\":{\"title\":\"hello\"}}")));
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushIsSetUpInThePushSdksOwnProcess() throws Exception {
        // the app started again in a process of its own (the push SDK's), consent given (setUp)
        String main = Application.getProcessName();
        ShadowApplication.setProcessName(app().getPackageName() + ":channel");
        try {
            ShadowLog.clear();
            PushInitializer.preInit(app());
            // Umeng set up there too: it registers with the push server, whose answer is logged
            assertFalse(ShadowLog.getLogsForTag("PushInitializer").isEmpty());
        } finally {
            ShadowApplication.setProcessName(main);
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<String> dialogTexts() {
        return visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * The buyer logged in, and the main screen as it comes back when the Login screen closes: it
     * fetches the chat token (RONGTOKEN) and connects with it; then the message tab.
     */
    private static ActivityController<BuyTicket> loggedInMain() throws Exception {
        AccountJobsTest.login("13800000002", "buyer123");
        ActivityController<BuyTicket> main = Robolectric.buildActivity(BuyTicket.class).setup();
        settle(main.get(), 3000);
        main.pause().stop().restart().resume();
        settle(main.get(), 5000);
        assertTrue(PrefsHelper.getString2(app(), "rongyuntoken").startsWith("standin-" + ME + "-"));
        assertEquals(ME, RongIMClient.getInstance().getCurrentUserId());
        main.get().findViewById(R.id.rb_message).performClick();
        settle(main.get(), 3000);
        return main;
    }

    /** A message to the buyer from a system account or another user (whose app attaches its user info). */
    private static void receive(Conversation.ConversationType type, String from, MessageContent content) {
        if (SELLER.equals(from)) {
            content.setUserInfo(new UserInfo(SELLER, "小星", null));
        }
        RongIMClient.getInstance().deliverMessage(ME, type, from, content, null);
    }

    /** A system account's message as it comes over the wire (the JSON SystemMsg decodes): type 1, a module of the app. */
    private static SystemMsg systemMsg(String title, String module, String more) {
        String json = "{\"content\":{\"title\":\"" + title + "\",\"type\":\"1\",\"module\":\"" + module + "\""
                + (more.isEmpty() ? "" : "," + more) + "}}";
        return new SystemMsg(json.getBytes(StandardCharsets.UTF_8));
    }

    /** A system account's notice of a web page (type 2), which opens in the app. */
    private static SystemMsg webMsg(String title, String url) {
        String json = "{\"content\":{\"title\":\"" + title + "\",\"type\":\"2\",\"module\":\"web\",\"url\":\"" + url + "\"}}";
        return new SystemMsg(json.getBytes(StandardCharsets.UTF_8));
    }

    /** Types into the conversation's input and sends. */
    private static void say(Activity chat, String text) throws Exception {
        AppStart.find(chat.getWindow().getDecorView(), EditText.class).setText(text);
        byText(chat, "发送").performClick();
        settle(chat, 3000);
    }

    /** Taps the conversation's message at this position; what it starts (null: nothing). */
    private static Intent tapMessage(Activity chat, int position) throws Exception {
        ListView messages = list(chat);
        messages.performItemClick(messages.getChildAt(position), position, position);
        settle(chat, 5000);
        return shadowOf(chat).getNextStartedActivity();
    }

    /** A location fix as AMap's location service reports it. */
    private static AMapLocation fix() {
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setPoiName("城市体育馆");
        return fix;
    }

    /** Builds the screen an intent names, or (an implicit one, as RongIM sends) the app's screen that takes it. */
    private static Activity open(Intent intent) throws Exception {
        assertNotNull("nothing started", intent);
        if (intent.getComponent() == null) {
            ResolveInfo to = app().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no screen takes " + intent, to);
            intent.setClassName(app(), to.activityInfo.name);
        }
        Activity a = build(intent);
        settle(a, 5000);
        return a;
    }

    private static ListView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    /** The first list shown under the view. */
    private static ListView list(View v) {
        return AppStart.find(v, ListView.class);
    }

    /** The shown view with this text. */
    private static View byText(Activity a, String text) {
        View v = byText(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        return v;
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An order of the buyer's for one ticket of the listing, made and paid from the balance as the app's calls do. */
    private static String paidOrder(String ticketId) throws Exception {
        String token = PrefsHelper.getToken(app());
        String address = AccountJobsTest.post("/getUSERRADDRESS", "user_id", ME, "token", token).getJSONArray("list").getJSONObject(0).getString("id");
        String id = AccountJobsTest.post("/getORDERCREATE", "user_id", ME, "token", token, "ticket_id", ticketId, "quantity", "1",
                "address_id", address).getString("order_id");
        AccountJobsTest.post("/getPAYTICKET", "user_id", ME, "token", token, "order_id", id, "pay_type", "0", "pay_password", "123456");
        return id;
    }
}
