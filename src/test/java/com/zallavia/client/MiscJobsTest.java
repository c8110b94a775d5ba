/*
 * Robolectric tests that drive the app's sharing, invitation, map, help, web-page, update,
 * price-alert and crash screens, with the local StandInServer answering every API call. Each test
 * starts a fresh server on AppStart's port and seeds Beijing ("852") as the stored city, so item()
 * and the screens read the same event list. Screens are built with start(), or reached through the
 * intent the previous screen fired with next() or open(), and then settled before any assertion.
 * Toasts are read through toastAfter(), which waits for the toast count to rise, so a result is
 * never taken from an earlier toast. Other apps such as WeChat exist only once install() has
 * registered them with the shadow package manager.
 */
package com.zallavia.client;

import static com.zallavia.client.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.application.Myapplication;
import com.zallavia.client.base.BaserMapObject;
import com.zallavia.client.config.AppInitializer;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.customemessage.ShareMsg;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.enteractivity.HelpAndCustomerService;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.enteractivity.Poster;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.processactivity.AMAPLocationActivity;
import com.zallavia.client.processactivity.AlertSetting;
import com.zallavia.client.processactivity.DepositPage;
import com.zallavia.client.processactivity.ErrorActivity;
import com.zallavia.client.processactivity.InvitationPager;
import com.zallavia.client.processactivity.NavigationActivity;
import com.zallavia.client.processactivity.SerchTikcetPager;
import com.zallavia.client.processactivity.URLPagerCode;
import com.zallavia.client.processactivity.VenueNavigationActivity;
import com.zallavia.client.utils.GroupCache;
import com.zallavia.client.wxapi.WXEntryActivity;
import com.zallavia.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalStore;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

/**
 * Share (board, WeChat's answer, poster, in-app share), invitation, maps (nearby venues,
 * one venue, the current place), help and customer service, web pages with the user's code, the
 * update card, price alerts and the crash screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MiscJobsTest {

    /**
     * Phone number of the buyer account passed to AccountJobsTest.login; every logged-in test uses
     * it with the password "buyer123".
     */
    private static final String BUYER = "13800000002";
    /**
     * Package name both install() registers and the WeChat answer intent claims as its sender, so
     * the two must match.
     */
    private static final String WECHAT = "com.tencent.mm";

    @Before
    public void startServer() throws Exception {
        // The server is restarted for each test and stopped in stopServer, so state a test writes
        // (published versions, saved alerts) does not reach the next one.
        StandInServer.start(AppStart.serverPort());
        // what the main screen stores on its first start: the default city
        PrefsHelper.putString2(app(), "city", "北京");
        // The city id matches the key item() reads, so item() returns a show from the list the
        // home screen loads.
        PrefsHelper.putString2(app(), "cityId", "852");
    }

    @After
    public void stopServer() {
        // Runs even when a test fails, so the port is free for the next test.
        StandInServer.stop();
    }

    // ---- share ------------------------------------------------------------------------------

    @Test
    public void shareAShowToWeChat() throws Exception {
        // The show page is built from the first Beijing item, and the expected link embeds that
        // item's event_id.
        Activity show = showPage();
        String url = "https://m.showtickets.example/t_" + item().get("event_id") + "/";
        // no QQ on the phone: the share SDK's error 2008
        assertEquals("分享失败,您未安装相关应用", toastOf(shareBoard(show).findViewById(R.id.share_qq)));

        // Done only after the QQ check, because that check relies on the phone having no share
        // targets installed.
        install(WECHAT);
        // The share board is opened afresh through shareBoard for each share target.
        shareBoard(show).findViewById(R.id.view_share_weixin).performClick();
        // The WeChat share leaves the app as an ACTION_SEND intent aimed at WeChat's package,
        // carrying the show link in its text.
        Intent send = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(WECHAT, send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
        // Error code 0 is WeChat's success answer, and -2 below is its cancel answer; each maps to
        // its own toast.
        assertEquals("分享成功啦", wechatAnswers(0));
        shareBoard(show).findViewById(R.id.view_share_weixinfriend).performClick();
        assertEquals("分享取消了", wechatAnswers(-2));

        // WeChat's refresh broadcast: AppRegister registers the app id (the SDK refuses a WeChat not signed by Tencent)
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The first receiver for the refresh action must be the app's AppRegister, which proves
        // the manifest declares it.
        assertEquals("com.zallavia.client.wechat.AppRegister",
                app().getPackageManager().queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
        app().sendBroadcast(refresh);
        // Nothing is asserted after the broadcast, so the test only requires that the receiver
        // runs without throwing while the screen settles.
        settle(show, 500);
    }

    @Test
    public void posterOfAShowSavedAndShared() throws Exception {
        Activity show = showPage();
        // The picture share target leads to the Poster screen instead of another app.
        shareBoard(show).findViewById(R.id.share_pic).performClick();
        Activity poster = next(show);
        assertEquals(Poster.class, poster.getClass());
        // The poster has to show the name, venue and start time taken from the same item that
        // opened the show page.
        assertTrue(AppStart.visibleTexts(poster).containsAll(Arrays.asList((String) item().get("name"), (String) item().get("venue_name"),
                (String) item().get("show_time"))));
        // the mini-program code image is asked for with a timestamp and the sign of it
        String codeUrl = ReflectionHelpers.getField(poster.findViewById(R.id.iv_poster_code).getTag(R.id.glide_custom_view_target_tag), "model");
        // The model is read from the tag of the image loader's view target. The pattern requires a
        // numeric timestamp followed by a 32-character uppercase hex sign, with more query
        // parameters on both sides.
        assertTrue(codeUrl, codeUrl.matches(".*&timestamp=\\d+&sign=[0-9A-F]{32}&.*"));

        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns true only if the folder did not already exist, so the folder is known to
        // be empty before saving.
        assertTrue(camera.mkdirs());
        assertEquals("图片保存图库成功", toastOf(poster.findViewById(R.id.view_share_save)));
        File[] saved = camera.listFiles();
        // Exactly one file is expected, which means a single save writes a single image.
        assertEquals(1, saved.length);
        byte[] png = java.nio.file.Files.readAllBytes(saved[0].toPath());
        // The saved PNG is as wide as the poster's scroll view, so the whole scrolled poster is
        // captured at its on-screen width.
        assertEquals(poster.findViewById(R.id.poster_scroll).getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // No Weibo app is installed either, so the Sina target gives the same "not installed"
        // toast as QQ.
        assertEquals("分享失败,您未安装相关应用", toastOf(poster.findViewById(R.id.view_share_sina)));
    }

    @Test
    public void shareAShowIntoAChat() throws Exception {
        // a user who agreed on the splash's consent dialog: the chat kit starts
        ReflectionHelpers.setStaticField(PrivacyPrefs.class, "instance", null);
        // The singleton is cleared on the line above, so this flag goes into a fresh PrivacyPrefs
        // instance that initAfterConsent then reads.
        PrivacyPrefs.getInstance(app()).setPrivacyAgreed(true);
        AppInitializer.getInstance().initAfterConsent();
        Activity main = loggedInMain();
        String me = PrefsHelper.getString2(app(), "User_Id");
        TextMessage hello = TextMessage.obtain("你好");
        hello.setUserInfo(new UserInfo("10001", "小星", null));
        // A message delivered from user 10001 creates that private conversation, so it becomes the
        // first row in the share picker.
        RongIMClient.getInstance().deliverMessage(me, Conversation.ConversationType.PRIVATE, "10001", hello, null);
        // back on the home tab, to a show; the in-app share its session list sends (BuyTicketGetDetailCount.startInnerShare)
        main.findViewById(R.id.rb_home).performClick();
        // An implicit intent with the action and extras the in-app share sends. open() resolves it
        // to the app's own screen that handles this action.
        Intent inner = new Intent("com.zallavia.client.shareactivity").putExtra("shareValue", "话剧《晚风里的灯塔》")
                .putExtra("share_sessionId", "").putExtra("share_eventId", "1002").putExtra("share_title", "我这个票不错推荐你购买")
                .putExtra("share_isSubmitOrder", "0").putExtra("share_ticketId", "").putExtra("share_eventName", "话剧《晚风里的灯塔》")
                .putExtra("share_order_id", "");
        Activity picker = open(inner);
        ListView chats = AppStart.find(picker.getWindow().getDecorView(), ListView.class);
        // Tapping row 0 picks the conversation with 10001 and opens a confirm dialog that names
        // the recipient and the shared text.
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("发送到小星", ((TextView) confirm.findViewById(R.id.tv_sendto)).getText().toString());
        assertEquals("话剧《晚风里的灯塔》", ((TextView) confirm.findViewById(R.id.tv_sendtomessage)).getText().toString());
        confirm.findViewById(R.id.btn_positiveButton).performClick();
        // Confirming finishes the picker and starts another screen, which is opened next.
        assertTrue(picker.isFinishing());

        open(shadowOf(picker).getNextStartedActivity());
        // The newest stored message of the conversation with 10001 must be a ShareMsg card
        // carrying event 1002 from the intent's extras.
        List<Message> got = LocalStore.getMessages("10001", Conversation.ConversationType.PRIVATE, me);
        ShareMsg card = (ShareMsg) got.get(got.size() - 1).getContent();
        assertEquals("1002", card.getEvent_id());
    }

    @Test
    public void inviteFriends() throws Exception {
        AccountJobsTest.login(BUYER, "buyer123");
        // InvitationPager loads its page with the user's code and token from prefs and the fixed
        // p=2, so it must be logged in first.
        InvitationPager invite = (InvitationPager) start(new Intent(app(), InvitationPager.class));
        assertTrue(AppStart.visibleTexts(invite).contains("推荐有奖"));
        assertEquals("https://m.ticketshop.example/share/recommend/?u=" + PrefsHelper.getString2(app(), "user_code")
                + "&t=" + PrefsHelper.getToken(app()) + "&p=2", shadowOf(web(invite)).getLastLoadedUrl());

        // the page's buttons call the app through its own URLs
        page(invite, "ypiao://inviteFriend");
        // The invite link shows a toast and starts a contacts pick for a result; the recharge link
        // below opens DepositPage.
        assertEquals("通信录", ShadowToast.getTextOfLatestToast());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, shadowOf(invite).getNextStartedActivityForResult().intent.getData());
        page(invite, "ypiao://recharge");
        assertEquals(DepositPage.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());

        // the page offers its own share (androidShare.show); it has no show, so no poster
        Object bridge = shadowOf(web(invite)).getJavascriptInterface("androidShare");
        // The bridge registered as "androidShare" is called by reflection with five strings, just
        // as page script would call show().
        Method showShare = bridge.getClass().getMethod("show", String.class, String.class, String.class, String.class, String.class);
        // setAccessible lets the reflective call work even when the bridge class is not public.
        showShare.setAccessible(true);
        showShare.invoke(bridge, "1", "推荐有奖", "邀请好友得奖励", "https://m.ticketshop.example/r/1", "");
        settle(invite, 500);
        // After the bridge call, the page's share button opens the share board. Its picture target
        // only toasts here, because there is no show to draw a poster from.
        invite.findViewById(R.id.commit_btn_share).performClick();
        assertEquals("暂不支持此功能", toastOf(ShadowDialog.getLatestDialog().findViewById(R.id.share_pic)));

        // the page's WeChat share link: title, description and URL go to WeChat, its answer shows
        install(WECHAT);
        // The link's query gives title, url, descript and an empty imageUrl. The text sent to
        // WeChat joins title, description and URL with newlines.
        page(invite, "ypiao://shareToWechatSession/?title=推荐有奖&url=https://m.ticketshop.example/r/1&descript=邀请好友得奖励&imageUrl=");
        assertEquals("推荐有奖\n邀请好友得奖励\nhttps://m.ticketshop.example/r/1",
                shadowOf(invite).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT));
        // This answer uses "分享成功!", not "分享成功啦" as on the show page, so the toast depends on which
        // screen started the share.
        assertEquals("分享成功!", wechatAnswers(0));
        // a hyphen in the link is part of the URL
        page(invite, "ypiao://shareToWechatSession/?title=推荐有奖&url=https://m.ticket-shop.example/r/1&descript=邀请好友得奖励&imageUrl=");
        // With a hyphen in the host, the full URL must still come through, proving the link parser
        // doesn't stop at "-".
        assertEquals("推荐有奖\n邀请好友得奖励\nhttps://m.ticket-shop.example/r/1",
                shadowOf(invite).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- maps -------------------------------------------------------------------------------

    @Test
    public void nearbyVenuesOnTheMap() throws Exception {
        // homeWithGpsFix sets the GPS fix at 39.93 / 116.41, and the app callback must report a
        // latitude within 0.01 of it.
        Activity main = homeWithGpsFix();
        assertEquals(39.93, Myapplication.getInstance().getCallback().getLatitude(), 0.01);

        ((BuyTicket) main).getBuyFragment().view.findViewById(R.id.fragment_btn_location).performClick();
        // The location button on the buy fragment opens NavigationActivity on the map of nearby
        // venues.
        NavigationActivity map = (NavigationActivity) next(main);
        // the city's venues, and the phone's own place (AMap's last fix, in AMap's coordinates)
        List<Marker> markers = map.aMap.getMapScreenMarkers();
        // The two venues come first with their titles, and the phone's own marker is last with a
        // null title.
        assertEquals(Arrays.asList("星河剧场", "城市体育馆", null), titles(markers));
        // The own marker sits near 39.931 rather than the 39.93 fed in, because AMap reports the
        // fix in its own coordinates.
        assertEquals(39.931, markers.get(2).getPosition().latitude, 0.001);
        // the map opens on the phone's place, zoomed out; the user zooms in on a venue and taps it
        map.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(1).getPosition(), 16));
        settle(map, 500);
        // The tap point is the marker's screen position, worked out from the map projection after
        // the zoom, so the tap lands on the venue.
        tapMap(map, map.aMap.getProjection().toScreenLocation(markers.get(1).getPosition()));
        assertTrue(AppStart.visibleTexts(map).containsAll(Arrays.asList("城市体育馆", "北京市朝阳区体育大道8号")));

        // navigate: neither Baidu Map nor Amap is on the phone, so the chooser only cancels
        map.findViewById(R.id.badge).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Both app choices are hidden, which leaves only the cancel button to close the chooser.
        assertEquals(View.GONE, chooser.findViewById(R.id.photochoice_take).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.photochoice_pick).getVisibility());
        chooser.findViewById(R.id.photochoice_cancle).performClick();
        assertFalse(chooser.isShowing());
        // Baidu Map's hand-off (its button, hidden here, pressed all the same) carries the venue's place
        map.findViewById(R.id.badge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photochoice_take).performClick();
        // The hidden button still hands off, with the venue place written to four decimals as
        // "location=lat,lng".
        assertTrue(shadowOf(map).getNextStartedActivity().getDataString().contains("location=39.9290,116.4470"));

        // the info window leads to the venue's shows
        tapMap(map, centreOf(map, map.findViewById(R.id.title)));
        Intent shows = shadowOf(map).getNextStartedActivity();
        assertEquals(SerchTikcetPager.class.getName(), shows.getComponent().getClassName());
        // The venue's shows open as a search, using the venue name as the keyword.
        assertEquals("城市体育馆", shows.getStringExtra("keyword"));
    }

    @Test
    public void theVenueOfAShow() throws Exception {
        Activity show = showPage();
        String name = (String) item().get("venue_name");
        // Tapping the venue name on the show page leads to VenueNavigationActivity with one marker
        // for it.
        clickText(show, name);
        VenueNavigationActivity venue = (VenueNavigationActivity) next(show);
        Marker marker = venue.aMap.getMapScreenMarkers().get(0);
        assertEquals(name, marker.getTitle());
        // the venue's coordinates are read as Baidu ones and shown on AMap's, some 700 m away
        double lat = Double.parseDouble((String) item().get("latitude"));
        // The item's latitude is shifted by about -0.006. For example, a latitude of 39.935 must
        // come out between 39.927 and 39.931.
        assertEquals(lat - 0.006, marker.getPosition().latitude, 0.002);
        assertTrue(AppStart.visibleTexts(venue).toString(), AppStart.visibleTexts(venue).contains(name));
        tapMap(venue, centreOf(venue, venue.findViewById(R.id.title)));
        // Tapping the info window title opens the venue's shows, searched by the venue name.
        assertEquals(name, shadowOf(venue).getNextStartedActivity().getStringExtra("keyword"));
    }

    @Test
    public void currentPlaceScreen() throws Exception {
        // the chat's location plugin parks its callback and opens the screen (onStartLocation)
        List<String> told = new ArrayList<>();
        // The callback records either "lat,lng" or the failure text, in the order the screen
        // reports them.
        RongIM.LocationProvider.LocationCallback chat = new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                told.add(message.getLat() + "," + message.getLng());
            }

            @Override
            public void onFailure(String message) {
                told.add(message);
            }
        };
        // The callback is parked in GroupCache before each screen starts, because that is where
        // the screen looks it up.
        GroupCache.getInstance().setLocationCallback(chat);
        // NEW_TASK is set on the intent because it is started from the application context.
        Intent place = new Intent(app(), AMAPLocationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity send = start(place);
        // AMap's battery-saving mode locates by cell and Wi-Fi through AMap's servers: no fix here
        send.findViewById(R.id.btn_deliver).performClick();
        // With no fix, pressing send reports only the failure text and keeps the screen open.
        assertEquals(Arrays.asList("定位失败"), told);
        assertFalse(send.isFinishing());

        // once the phone has a GPS fix, AMap answers with it
        homeWithGpsFix();
        // The callback is parked again before the second screen, which then reports into the same
        // list.
        GroupCache.getInstance().setLocationCallback(chat);
        BaserMapObject here = (BaserMapObject) start(place);
        // The test waits until the map has a marker, meaning AMap has delivered the GPS fix,
        // before pressing send.
        AccountJobsTest.await(() -> !here.aMap.getMapScreenMarkers().isEmpty());
        here.findViewById(R.id.btn_deliver).performClick();
        // Entry 1 is this second screen's answer, after the failure at entry 0. AMap's coordinates
        // 39.9314 / 116.4163 differ from the 39.93 / 116.41 fed in.
        String[] at = told.get(1).split(",");
        assertEquals(39.9314, Double.parseDouble(at[0]), 1e-4);
        assertEquals(116.4163, Double.parseDouble(at[1]), 1e-4);
        // A successful send finishes the screen, whereas the failed send above left it open.
        assertTrue(here.isFinishing());

        // a place received in a chat, opened from the message: its marker, nothing to send
        Activity seen = start(new Intent(app(), AMAPLocationActivity.class)
                .putExtra("location", LocationMessage.obtain(39.929, 116.447, "城市体育馆", null)));
        // A location extra switches the screen to viewing: the send button is gone, and the marker
        // shows the message's title and a "lat,lng" snippet.
        assertEquals(View.GONE, seen.findViewById(R.id.btn_deliver).getVisibility());
        Marker marker = ((BaserMapObject) seen).aMap.getMapScreenMarkers().get(0);
        assertEquals("城市体育馆", marker.getTitle());
        assertEquals("39.929,116.447", marker.getSnippet());
    }

    // ---- help, web pages --------------------------------------------------------------------

    @Test
    public void helpAndCustomerService() throws Exception {
        Activity help = start(new Intent(app(), HelpAndCustomerService.class));
        String faq = shadowOf((WebView) help.findViewById(R.id.kefu_web)).getLastLoadedUrl();
        // The FAQ page URL is the API server URL plus "/getQuestionList", which the local server
        // answers.
        assertEquals(ApiInfo.getInstance().getServerurl() + "/getQuestionList", faq);
        try (Scanner page = new Scanner(new URL(faq).openStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole page body in one token.
            assertTrue(page.useDelimiter("\\A").next().contains("常见问题"));
        }

        // the hotline: the call needs the phone permission, asked for first
        help.findViewById(R.id.tv_to_phone).performClick();
        settle(help, 300);
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(AppStart.visibleTexts(call.getWindow().getDecorView()).contains("4001234567"));
        // The first tap on call has no permission yet, so the screen asks for CALL_PHONE through
        // the system request screen.
        clickText(call.getWindow().getDecorView(), "呼叫");
        settle(help, 300);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(help).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is made in the shadow app and then reported to the screen with request code 6
        // and a granted result.
        help.onRequestPermissionsResult(6, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle(help, 300);
        // A second tap on call, now with the permission, starts ACTION_CALL to the hotline number.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
        settle(help, 300);
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        // online service: logged out it asks to log in; logged in the 7moor chat can't reach its server
        help.findViewById(R.id.tv_to_kefu).performClick();
        // While logged out, online service goes to Login; after logging in, the same button only
        // toasts a message starting with "客服".
        assertEquals(Login.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        AccountJobsTest.login(BUYER, "buyer123");
        settle(help, 300);
        assertTrue(toastOf(help.findViewById(R.id.tv_to_kefu)).startsWith("客服"));
    }

    @Test
    public void agreementLinkOpensThePageWithTheUserCode() throws Exception {
        AccountJobsTest.login(BUYER, "buyer123");
        // The extra "personal" is what the Login screen is opened with here; its terms text
        // carries clickable spans.
        Activity login = start(new Intent(app(), Login.class).putExtra("ItemDetailJump", "personal"));
        TextView terms = (TextView) AppStart.find(login.getWindow().getDecorView(), "《隐私权专项条款》");
        android.text.Spanned text = (android.text.Spanned) terms.getText();
        // Span index 1 is the second clickable span in the terms text, the one this test expects
        // to open the privacy page.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[1].onClick(terms);
        URLPagerCode page = (URLPagerCode) next(login);
        // The null check proves the single tap started exactly one screen.
        assertNull("one tap opens one page", shadowOf(login).getNextStartedActivity());
        assertTrue(AppStart.visibleTexts(page).contains("隐私权专项条款"));
        // Like the invitation page, the URL carries the user code, token and p=2 from prefs.
        assertEquals("https://m.shop.example/article/privacy/?u=" + PrefsHelper.getString2(app(), "user_code")
                + "&t=" + PrefsHelper.getToken(app()) + "&p=2", shadowOf(web(page)).getLastLoadedUrl());
        page(page, "ypiao://inviteFriend");
        // The same invite link that toasts on InvitationPager opens InvitationPager from this
        // page.
        assertEquals(InvitationPager.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- update, alerts, crash screen -------------------------------------------------------

    @Test
    public void updateCardWhenTheServerHasANewerVersion() throws Exception {
        Activity main = start(new Intent(app(), BuyTicket.class));
        // Before a newer version is published, the main screen shows no update card.
        assertNull(main.findViewById(R.id.update_id_ok));
        StandInServer.api().publishVersion("3.4.0");
        main = start(new Intent(app(), BuyTicket.class));
        assertTrue(AppStart.visibleTexts(main).containsAll(Arrays.asList("发现新版本", "3.4.0", "1.修复已知问题 2.优化购票体验", "立即升级")));
        // Closing the card removes its button. A fresh main screen shows the card again, so
        // closing it is not remembered.
        main.findViewById(R.id.ib_closewin).performClick();
        assertNull(main.findViewById(R.id.update_id_ok));

        main = start(new Intent(app(), BuyTicket.class));
        // External storage is not mounted yet, so the first tap only toasts.
        assertEquals("没有找到sdcard!", toastOf(main.findViewById(R.id.update_id_ok)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.findViewById(R.id.update_id_ok).performClick();
        Activity from = main;
        // The download runs in the background, so the test waits until an install intent has been
        // started.
        AccountJobsTest.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        // The intent carries the APK MIME type and a content URI with read permission granted.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // kept in the app's own folder, where no other app can swap it
        assertTrue(new File(app().getCacheDir(), "update.apk").isFile());
        // handed over as a content: URI the installer may read (a file: URI throws on Android 7+)
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream apk = app().getContentResolver().openInputStream(install.getData())) {
            // Reading through the content resolver returns exactly the bytes the server published
            // for version 3.4.0.
            assertEquals("stand-in package 3.4.0", new String(apk.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void priceAlertForASession() throws Exception {
        AccountJobsTest.login(BUYER, "buyer123");
        Map<String, Object> show = item();
        // nothing in the app opens this screen; these are the extras it reads
        Intent intent = new Intent(app(), AlertSetting.class).putExtra("session_id", (String) show.get("session_id"))
                .putExtra("event_id", (String) show.get("event_id")).putExtra("startTimeString", (String) show.get("start_time"))
                .putExtra("title", (String) show.get("name")).putExtra("venueName", (String) show.get("venue_name"));
        // On the first opening a notice dialog is shown, and it is dismissed before the form is
        // used.
        Activity alert = start(intent);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(AppStart.visibleTexts(alert).containsAll(Arrays.asList((String) show.get("name"), (String) show.get("venue_name"))));
        alert.findViewById(R.id.userrestaedit_togglebutton).performClick();
        ((TextView) alert.findViewById(R.id.alert_detail_colum)).setText("280");
        // Switching on, entering 280 and committing saves the alert, toasts and finishes the
        // screen. The server then reports price "280".
        assertEquals("提交成功", toastOf(alert.findViewById(R.id.alertsetting_commit)));
        assertTrue(alert.isFinishing());
        assertEquals("280", alertOnServer(show).optString("price"));

        // opened again: no notice dialog, the alert as saved; switched off
        ShadowDialog.reset();
        alert = start(intent);
        assertNull(ShadowDialog.getLatestDialog());
        // The screen reloads the saved alert from the server: the toggle is on and 280 is filled
        // in.
        assertTrue(((ToggleButton) alert.findViewById(R.id.userrestaedit_togglebutton)).isChecked());
        assertEquals("280", ((TextView) alert.findViewById(R.id.alert_detail_colum)).getText().toString());
        alert.findViewById(R.id.userrestaedit_togglebutton).performClick();
        assertEquals("提交成功", toastOf(alert.findViewById(R.id.alertsetting_commit)));
        // Switching off and committing again stores status "0" for the session.
        assertEquals("0", alertOnServer(show).optString("status"));
    }

    @Test
    public void crashScreenRestartsTheApp() throws Exception {
        // launch starts the crash screen from the application context, so the started intent is
        // taken from the shadow app.
        ErrorActivity.launch(app(), "java.lang.IllegalStateException: boom");
        Intent intent = shadowOf(app()).getNextStartedActivity();
        Activity crash = start(intent);
        assertTrue(AppStart.visibleTexts(crash).contains("java.lang.IllegalStateException: boom"));
        crash.findViewById(R.id.btn_restart).performClick();
        // Restart starts BuyTicket and finishes the crash screen.
        assertEquals(BuyTicket.class.getName(), shadowOf(crash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crash.isFinishing());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /**
     * The main screen, with the location permission granted in the system settings (the app never
     * asks) and a GPS fix on the phone, which the home's AMap client (high accuracy) takes; a fix
     * without satellites and altitude AMap drops as mocked.
     */
    private static Activity homeWithGpsFix() throws Exception {
        // The permissions are granted directly in the shadow app, because the app never asks for
        // them.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = start(new Intent(app(), BuyTicket.class));
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(39.93);
        gps.setLongitude(116.41);
        gps.setAltitude(44);
        gps.setAccuracy(5);
        // The fix gets current wall-clock and elapsed-realtime stamps from the device clocks.
        gps.setTime(System.currentTimeMillis());
        gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle satellites = new Bundle();
        satellites.putInt("satellites", 8);
        gps.setExtras(satellites);
        // The fix is pushed through the shadow LocationManager; the main screen's AMap client
        // picks it up from there.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(gps);
        // Returns only once the application holds a location callback, which the map tests then
        // read.
        AccountJobsTest.await(() -> Myapplication.getInstance().getCallback() != null);
        return main;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A Beijing show as the home list sends it. */
    private static Map<String, Object> item() {
        // Returns the first event for city "852", the same city stored in startServer.
        return StandInServer.api().eventItems("852").get(0);
    }

    private static Activity showPage() throws Exception {
        Gson gson = new Gson();
        // The map is turned into BottomListModel.ItemInfo with a Gson round trip, which maps
        // matching field names onto the class.
        return start(new Intent(app(), SubjectDetailActivity.class)
                .putExtra("item_info", gson.fromJson(gson.toJson(item()), BottomListModel.ItemInfo.class)));
    }

    /** The show page's share icon: the share board it opens. */
    private static Dialog shareBoard(Activity show) {
        show.findViewById(R.id.iv_expand_share).performClick();
        // Returns the latest dialog, the board the click just opened.
        return ShadowDialog.getLatestDialog();
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The package is registered with its name and one signature so that package lookups for it
        // succeed.
        info.signatures = new Signature[]{new Signature("0a0b0c0d")};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** WeChat returns to the app's wxapi.WXEntryActivity with its answer to a share; the toast it leads to. */
    private static String wechatAnswers(int errCode) throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // The answer's fields go into a bundle of extras the way the WeChat SDK serialises a
        // response.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdk = 0x27000D00;
        Intent answer = new Intent(app(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, WECHAT))
                .putExtra("_wxapi_command_type", resp.getType());
        // The entry screen must finish after handling the answer; the toast it posts is what gets
        // returned.
        return toastAfter(() -> assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing()));
    }

    /** The web page asks for a URL, as a tapped link does. */
    private static void page(Activity activity, String url) {
        WebView web = web(activity);
        // Calls the page's WebViewClient directly, so app links are handled without loading
        // anything.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static WebView web(Activity activity) {
        // All web screens used here keep their page in a view with the id webview.
        return (WebView) activity.findViewById(R.id.webview);
    }

    /** A finger on the map at a point of the map view. */
    private static void tapMap(BaserMapObject map, Point at) throws Exception {
        long t = SystemClock.uptimeMillis();
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        // The down and up events share the same position and are 50 ms apart, which counts as a
        // short tap. The map then settles for 2000 before the caller checks the result.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        settle(map, 2000);
    }

    /** The centre of a view shown on the map, in the map view's coordinates. */
    private static Point centreOf(BaserMapObject map, View v) {
        int[] at = new int[2];
        int[] origin = new int[2];
        v.getLocationInWindow(at);
        map.mapView.getLocationInWindow(origin);
        // The view's window position minus the map view's window position, plus half its size. For
        // example, a view at (200, 900) of size 120×40 over a map at (0, 100) gives (260, 820).
        return new Point(at[0] - origin[0] + v.getWidth() / 2, at[1] - origin[1] + v.getHeight() / 2);
    }

    private static List<String> titles(List<Marker> markers) {
        List<String> out = new ArrayList<>();
        for (Marker m : markers) {
            // Titles keep their marker order, and a marker without a title adds a null.
            out.add(m.getTitle());
        }
        return out;
    }

    private static JSONObject alertOnServer(Map<String, Object> show) throws Exception {
        // Posts the user id, token and session id to the notification API and returns the "result"
        // object with the alert's saved fields.
        return AccountJobsTest.post(ApiInfo.getInstance().getNOTIFICATION(), "user_id", PrefsHelper.getString2(app(), "User_Id"),
                "token", PrefsHelper.getToken(app()), "session_id", (String) show.get("session_id")).getJSONObject("result");
    }

    /** Logged in, the main screen comes back to the front (RongIM connects), as MessageJobsTest does. */
    private static Activity loggedInMain() throws Exception {
        AccountJobsTest.login(BUYER, "buyer123");
        org.robolectric.android.controller.ActivityController<BuyTicket> main = Robolectric.buildActivity(BuyTicket.class).setup();
        settle(main.get(), 3000);
        // The controller goes through pause, stop, restart and resume to send the screen back to
        // the front after login.
        main.pause().stop().restart().resume();
        settle(main.get(), 5000);
        // Ends on the message tab; callers that need another tab click it themselves.
        main.get().findViewById(R.id.rb_message).performClick();
        return main.get();
    }

    private static Activity start(Intent intent) throws Exception {
        Activity a = AppStart.build(intent);
        // Every screen is settled with 3000 before callers see it, giving its first loads time to
        // finish.
        settle(a, 3000);
        return a;
    }

    /** The screen an intent names, or the app's screen that takes an implicit one. */
    private static Activity open(Intent intent) throws Exception {
        // The intent must exist: a screen that started nothing fails here with "nothing started".
        assertNotNull("nothing started", intent);
        if (intent.getComponent() == null) {
            // An implicit intent gets the class name of the app activity the package manager
            // resolves it to, so it must resolve to one.
            intent.setClassName(app(), app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        return start(intent);
    }

    private static Activity next(Activity from) throws Exception {
        // Takes and removes the next intent the screen started, so each started screen is opened
        // only once.
        return open(shadowOf(from).getNextStartedActivity());
    }

    private static String toastOf(View v) throws Exception {
        return toastAfter(v::performClick);
    }

    /** Does something and waits (idling the main looper) for the toast it leads to; its text, trimmed. */
    private static String toastAfter(Runnable action) throws Exception {
        int before = ShadowToast.shownToastCount();
        action.run();
        // Waits until the count passes the value taken before the action. With 3 toasts shown, it
        // returns once a fourth appears.
        AccountJobsTest.await(() -> ShadowToast.shownToastCount() > before);
        // The text is trimmed, so leading or trailing spaces in a toast do not affect the
        // comparisons.
        return ShadowToast.getTextOfLatestToast().trim();
    }

    private static void clickText(Activity a, String text) {
        clickText(a.getWindow().getDecorView(), text);
    }

    private static void clickText(View root, String text) {
        View v = AppStart.find(root, text);
        assertNotNull(text, v);
        // Climbs from the view holding the text to the first clickable one, which may be the view
        // itself, and clicks that.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
