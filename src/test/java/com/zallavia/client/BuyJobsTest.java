/*
 * Drives the buying screens under Robolectric against a server that is started before each test
 * and stopped after it, so each test begins from the server's starting stock, balances and orders.
 * UI steps go through helpers: openShow and openPicker open a show page and its picker dialog,
 * next clicks and builds whatever activity the click started, and commit ticks the agreement and
 * submits. Server checks (order, stock, balance, placeOrder) post with the userId and token that
 * logIn last stored, so a test that switches users must log in again before it reads that user's
 * data. Results of screens started for a result are handed back with receiveResult by hand.
 */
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zallavia.client.adapter.FlowLayoutAdapter;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.processactivity.EnsureCommit;
import com.zallavia.client.view.MyEditText;
import com.zallavia.standin.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Buying: from a show's page pick session, tier and quantity, confirm the listing and
 * order, then pay from the balance, by Alipay or WeChat (billing stand-ins: unpaid), or cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class BuyJobsTest {

    /**
     * The buyer's mobile number, used to log in and to read the balance through the server's user
     * endpoint.
     */
    private static final String BUYER = "13800000002";
    /**
     * Set by logIn and read by every helper that posts as the logged-in user; a later logIn
     * replaces them, which payErrorsLeaveOrderUnpaid relies on when it switches to the seller and
     * back.
     */
    private String userId;
    private String token;

    @Before
    public void setUp() throws Exception {
        // The server must be up before logIn, because logIn posts the credentials to it.
        StandInServer.start(AppStart.serverPort());
        logIn(BUYER, "buyer123");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void choosesTierAndQuantityThenOrders() throws Exception {
        // With the default quantity of one, the cheapest listing of show 1001 prices the ticket at
        // 420, among tiers of 380 and 680.
        Dialog picker = openPicker("1001");
        shows(picker, "第一场", "380元", "680元", "420元/张");
        // Raising the quantity to two reprices the choice: the toast says the listings come from
        // different sellers, and the pair totals 800, which is 400 a ticket.
        picker.findViewById(R.id.ib_add).performClick();
        settle(picker.getOwnerActivity(), 500);
        assertEquals("票源来自不同商家，价格有所波动", toast());
        shows(picker, "800", "400元/张");

        // openPicker set the show page as the dialog's owner, so the intent started by the next
        // button is read from that page.
        Activity detail = next(picker.getOwnerActivity(), picker.findViewById(R.id.btn_next));
        shows(detail, "¥400", "2张", "快递配送", "北京市北京市朝阳区 星光路12号");
        Activity pay = commit(detail);
        shows(pay, "等待付款");
        JSONObject order = order(pay.getIntent().getStringExtra("orderID"));
        assertEquals("待支付", order.getString("status_str"));
        assertEquals("2", order.getString("quantity"));
        // Listing 40003 is empty as soon as the order exists and before any payment, so the two
        // tickets came from it and are held by the unpaid order.
        assertEquals(0, stock("40003"));
    }

    @Test
    public void aTappedTierIsReportedOnce() throws Exception {
        Dialog picker = openPicker("1001");
        RecyclerView tiers = picker.findViewById(R.id.recycler_flows);
        FlowLayoutAdapter adapter = (FlowLayoutAdapter) tiers.getAdapter();
        List<Integer> reported = new ArrayList<>();
        // The adapter's listener is replaced so that the test records each position the adapter
        // reports.
        adapter.setOnItemClickListener((position, itemView) -> reported.add(position));
        tiers.getChildAt(1).performClick();
        settle(picker.getOwnerActivity(), 500);
        // Rebinding the rows after the tap must not report the selected row again, so only the tap
        // is recorded and the list stays [1].
        adapter.notifyDataSetChanged();
        settle(picker.getOwnerActivity(), 500);
        assertEquals(List.of(1), reported);
        // Without a listener, the chosen row is drawn all the same.
        adapter.setOnItemClickListener(null);
        adapter.setSelectedPosition(0);
        adapter.notifyDataSetChanged();
        settle(picker.getOwnerActivity(), 500);
        assertTrue(tiers.getChildAt(0).isSelected());
    }

    @Test
    public void anotherAddressFromTheListIsTheOrdersContact() throws Exception {
        // A second address is created first, so that the address list has a row at position 1 to
        // pick.
        AccountJobsTest.post("/getCREATEADDRESS", "user_id", userId, "token", token, "name", "林溪", "mobile", "13900000009",
                "province_id", "110000", "city_id", "110100", "county_id", "110101", "specific_address", "东四街1号");
        Dialog picker = openPicker("1001");
        Activity detail = next(picker.getOwnerActivity(), picker.findViewById(R.id.btn_next));
        IntentForResult toAddresses = startForResult(detail, R.id.ticket_detail_address);
        Activity addresses = build(toAddresses.intent);
        settle(addresses, 3000);
        shadowOf((ListView) addresses.findViewById(R.id.userrestaddress_listview)).performItemClick(1);
        settle(addresses, 3000);
        // The address screen was built on its own, so its result code and intent are delivered to
        // the detail screen by hand before the order is committed.
        shadowOf(detail).receiveResult(toAddresses.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        JSONObject order = order(commit(detail).getIntent().getStringExtra("orderID"));
        assertEquals("林溪", order.getString("contact"));
        assertEquals("13900000009", order.getString("mobile"));
    }

    @Test
    public void couponOrCultureCardLowersWhatTheBalancePays() throws Exception {
        // One ticket of listing 40004 with delivery 3; placeOrder looks up an address only for
        // delivery 1.
        Activity pay = payPage(placeOrder("40004", 1, "3"));
        IntentForResult toCoupons = startForResult(pay, R.id.ensurecommit_layout_coupone_rl);
        Activity coupons = build(toCoupons.intent);
        settle(coupons, 3000);
        ((EditText) coupons.findViewById(R.id.ticketuse_code)).setText("BIG50");
        coupons.findViewById(R.id.ticketuse_exchangeCoupe).performClick();
        settle(coupons, 3000);
        assertEquals("兑换成功", toast());
        ListView list = coupons.findViewById(R.id.ticketuse_coupelist);
        shadowOf(list).performItemClick(1);
        assertEquals("该优惠券不可使用", toast());
        shadowOf(list).performItemClick(0);
        shadowOf(pay).receiveResult(toCoupons.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        shows(pay, "20.00元");
        payFromBalance(pay, "123456");
        // The buyer starts at 2000.00 (see payErrorsLeaveOrderUnpaid), so 1870.00 means the
        // balance paid 130, the ticket's 150 less the 20.00 coupon.
        assertEquals("1870.00", balance(BUYER));
        shows(pay, "确认收货", "等待卖家发货");
        // A payment made in full from the balance hides both third-party pay rows.
        assertEquals(View.GONE, pay.findViewById(R.id.wechatrelay).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.alipaylayout).getVisibility());

        // A second order on the same listing, this time lowered by a culture card instead of a
        // coupon.
        pay = payPage(placeOrder("40004", 1, "3"));
        IntentForResult toCards = startForResult(pay, R.id.ensurecommit_layout_culture_rl);
        Activity cards = build(toCards.intent);
        ((EditText) cards.findViewById(R.id.culture_mywalletculture_code)).setText("culture100");
        cards.findViewById(R.id.culture_mywalletculture_exchangeCoupe).performClick();
        settle(cards, 3000);
        assertEquals("兑换成功", toast());
        ListView cardList = cards.findViewById(R.id.culture_ticketuse_coupelist);
        ((CheckBox) cardList.getChildAt(0).findViewById(R.id.culturcard_cb)).setChecked(true);
        cards.findViewById(R.id.culturecard_ensure).performClick();
        shadowOf(pay).receiveResult(toCards.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        shows(pay, "100.0元");
        payFromBalance(pay, "123456");
        // 1870.00 − 1820.00 = 50 paid, so the 100.0 card took 100 off the same 150 that the coupon
        // had cut to 130.
        assertEquals("1820.00", balance(BUYER));
    }

    @Test
    public void payErrorsLeaveOrderUnpaid() throws Exception {
        String id = placeOrder("40004", 1, "3");
        // A wrong pay password only toasts; that the order stays unpaid is checked after the buyer
        // logs back in.
        payFromBalance(payPage(id), "111111");
        assertEquals("支付密码错误!", toast());

        // As the seller, a two-ticket order on listing 40003 (800, as the first test shows) meets
        // a balance of 500.00, so payment fails and neither the order nor the balance changes.
        logIn("13800000001", "seller123");
        String big = placeOrder("40003", 2, "2");
        payFromBalance(payPage(big), "123456");
        assertEquals("支付失败", toast());
        assertEquals("0", order(big).getString("paid"));
        assertEquals("500.00", balance("13800000001"));
        // order() reads as the stored user, so the buyer must log back in before the buyer's first
        // order can be checked.
        logIn(BUYER, "buyer123");
        assertEquals("0", order(id).getString("paid"));
        assertEquals("2000.00", balance(BUYER));
    }

    @Test
    public void theBuyDialogClosesWhenItsShowIsRebuilt() throws Exception {
        Dialog picker = openPicker("1001");
        // The show page is recreated as after a rotation; the picker fragment tagged newBuy must
        // not come back, yet the buy button still opens a new picker.
        FragmentActivity again = (FragmentActivity) AppStart.rebuilt(picker.getOwnerActivity());
        settle(again, 8000);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("newBuy"));
        again.findViewById(R.id.btn_free_selection).performClick();
        settle(again, 8000);
        shows(ShadowDialog.getLatestDialog(), "第一场", "380元");
    }

    @Test
    public void sessionPageOfAShowWithSections() throws Exception {
        Activity show = openShow("1003");
        // Show 1003 has sections, so its free-seating button opens a session page instead of the
        // picker dialog.
        Activity session = next(show, show.findViewById(R.id.btn_free_selection));
        shows(session, "江畔音乐厅  新年场", "280元", "580元", "260元/张");
        Activity detail = next(session, session.findViewById(R.id.btn_ongopay));
        shows(detail, "新年古典音乐会", "一层 3排", "¥260", "1张");

        // With the server stopped, rebuilding the session page from its intent must toast the load
        // failure and leave its loading dialog closed.
        StandInServer.stop();
        Activity offline = build(session.getIntent());
        settle(offline, 3000);
        assertEquals("加载失败！", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void seatOnTheSeatMapBecomesTheTicketOrdered() throws Exception {
        Activity show = openShow("1008");
        // Show 1008 can be bought only from the seat map, so its free-seating button is hidden.
        assertEquals(View.GONE, show.findViewById(R.id.btn_free_selection).getVisibility());
        Activity seats = next(show, show.findViewById(R.id.btn_seat_selection));
        WebView map = seats.findViewById(R.id.mz_web);
        // The map's HTML is fetched again from the URL the WebView last loaded, and its first link
        // is taken as a seat.
        String html = read(new URL(shadowOf(map).getLastLoadedUrl()).openStream());
        // Adding 6 skips the six characters of href=" so the substring runs from the link's start
        // to the next quote.
        int link = html.indexOf("href=\"") + 6;
        String seat = html.substring(link, html.indexOf('"', link));
        // Handing the link to the page's WebViewClient is how a tap on a seat reaches the app,
        // which then opens the ticket detail.
        shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, seat);
        settle(seats, 3000);
        Activity detail = build(shadowOf(seats).getNextStartedActivity());
        settle(detail, 5000);
        shows(detail, "1排 1", "¥180", "电子票");
        shows(commit(detail), "等待付款");
        // Once the seat is ordered, the map served at the same URL no longer links to it.
        assertFalse(read(new URL(shadowOf(map).getLastLoadedUrl()).openStream()).contains(seat));
        // Rotated or restarted, the screen shows the seat map again.
        Activity again = AppStart.rebuilt(seats);
        settle(again, 3000);
        assertNotNull(shadowOf((WebView) again.findViewById(R.id.mz_web)).getLastLoadedUrl());
    }

    @Test
    public void orderAboveWhatIsLeftIsRefused() throws Exception {
        Dialog picker = openPicker("1001");
        picker.findViewById(R.id.ib_add).performClick();
        // Two taps take the quantity from one to three, each at 420.
        picker.findViewById(R.id.ib_add).performClick();
        Activity detail = next(picker.getOwnerActivity(), picker.findViewById(R.id.btn_next));
        shows(detail, "¥420", "3张");
        // Another buyer takes 2 tickets of listing 40001 after the picking; with 2 left
        // afterwards, 4 were listed when three were picked.
        otherBuyerTakes("40001", 2);
        submit(detail);
        assertEquals("库存数量不足", toast());
        // The refused order opens no pay screen and takes nothing from the remaining stock.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(2, stock("40001"));
    }

    @Test
    public void realNameShowNeedsATicketHolder() throws Exception {
        Dialog picker = openPicker("1004");
        Activity detail = next(picker.getOwnerActivity(), picker.findViewById(R.id.btn_next));
        // Show 1004 asks for one ticked ticket holder, so submitting with none only toasts.
        submit(detail);
        assertEquals("需勾选 1个购票人", toast());

        // The detail screen is paused by hand so that resuming it later runs its reload of the
        // holder list, as coming back from the holder screens would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
        Activity holders = next(detail, detail.findViewById(R.id.tv_btn_person));
        Activity add = next(holders, holders.findViewById(R.id.btn_user_add));
        ((EditText) add.findViewById(R.id.name)).setText("林溪");
        ((EditText) add.findViewById(R.id.id_num)).setText("110101198505050024");
        add.findViewById(R.id.btn_yes).performClick();
        settle(add, 2000);
        assertEquals("添加成功", toast());
        holders.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        settle(detail, 3000);
        RecyclerView list = detail.findViewById(R.id.person_list);
        // Two rows: the holder the buyer already had and the one just added.
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the new holder, and the order's first customer proves it was the one ticked.
        list.getChildAt(1).performClick();
        Activity pay = commit(detail);
        JSONObject holder = order(pay.getIntent().getStringExtra("orderID")).getJSONArray("order_customers").getJSONObject(0);
        assertEquals("林溪", holder.getString("customer_name"));
    }

    @Test
    public void aShortDocumentNumberIsMaskedInTheHolderList() throws Exception {
        // A nine-character document number; the holder list shows its first three characters
        // followed by the run of asterisks asserted.
        AccountJobsTest.post("/createUSERLIST", "user_id", userId, "token", token, "name", "林溪", "id_card", "E12345678");
        Dialog picker = openPicker("1004");
        Activity detail = next(picker.getOwnerActivity(), picker.findViewById(R.id.btn_next));
        shows(detail, "E12***********");
    }

    @Test
    public void alipayAndWeChatLeaveOrderUnpaid() throws Exception {
        String id = placeOrder("40004", 1, "3");
        Activity pay = payPage(id);
        pay.findViewById(R.id.alipaylayout).performClick();
        pay.findViewById(R.id.ensurecommit_gopay).performClick();
        IntentForResult toAlipay = shadowOf(pay).getNextStartedActivityForResult();
        Activity alipay = build(toAlipay.intent);
        settle(alipay, 2000);
        // The Alipay screen finishes on its own, and its result is delivered with no data.
        assertTrue(alipay.isFinishing());
        shadowOf(pay).receiveResult(toAlipay.intent, shadowOf(alipay).getResultCode(), null);

        pay.findViewById(R.id.wechatrelay).performClick();
        pay.findViewById(R.id.ensurecommit_gopay).performClick();
        IntentForResult toWeChat = shadowOf(pay).getNextStartedActivityForResult();
        Activity weChat = build(toWeChat.intent);
        settle(weChat, 2000);
        // The WeChat screen waits for confirmation until the user backs out, which returns to the
        // pay screen.
        shows(weChat, "正在确认支付结果…");
        weChat.onBackPressed();
        shadowOf(pay).receiveResult(toWeChat.intent, shadowOf(weChat).getResultCode(), null);
        settle(pay, 1000);

        shows(pay, "等待付款", "立即支付");
        assertEquals("0", order(id).getString("paid"));
        // The server logged one payment per channel, two in total, with the pay types in that
        // order, while the order stays unpaid and the balance untouched.
        JSONArray payments = AccountJobsTest.post("/standin/payments", "user_id", userId).getJSONArray("list");
        assertEquals(2, payments.length());
        assertEquals("2", payments.getJSONObject(0).getString("pay_type"));
        assertEquals("1", payments.getJSONObject(1).getString("pay_type"));
        assertEquals("2000.00", balance(BUYER));
    }

    @Test
    public void cancelsBeforePaying() throws Exception {
        String id = placeOrder("40004", 2, "3");
        // Two tickets of listing 40004 take its stock from 6 to 4 while the order is unpaid.
        assertEquals(4, stock("40004"));
        Activity pay = payPage(id);
        pay.onBackPressed();
        settle(pay, 500);
        Dialog ask = ShadowDialog.getLatestDialog();
        shows(ask, "是否放弃支付？");
        // The negative button of the give-up dialog abandons payment: the page finishes, the order
        // is cancelled and the two tickets return, so stock is 6 again.
        ask.findViewById(R.id.negativeButton).performClick();
        settle(pay, 2000);
        assertTrue(pay.isFinishing());
        assertEquals("已取消", order(id).getString("status_str"));
        assertEquals(6, stock("40004"));
    }

    @Test
    public void unpaidOrderTimesOutAfterTenMinutes() throws Exception {
        String id = placeOrder("40004", 2, "3");
        // Advances the server clock so that only seconds of the ten-minute window are left: the
        // countdown starts with 0:0, the 8 s settle runs it out, and the order is cancelled with
        // stock back at 6.
        StandInServer.api().advanceClock(594);
        Activity pay = payPage(id);
        TextView countdown = pay.findViewById(R.id.tv_left_seconds);
        assertTrue(countdown.getText().toString().startsWith("0:0"));
        settle(pay, 8000);
        assertTrue(pay.isFinishing());
        assertEquals("已取消", order(id).getString("status_str"));
        assertEquals(6, stock("40004"));
    }

    /** Logs in at the server and stores what enteractivity/Login stores after ACCESSTOKENDES. */
    private void logIn(String mobile, String password) throws Exception {
        // The reply's user_id and access_token are kept for every later post made as this user.
        JSONObject json = AccountJobsTest.login(mobile, password);
        userId = json.getString("user_id");
        token = json.getString("access_token");
        Context c = RuntimeEnvironment.getApplication();
        // What the splash's consent and the tab host BuyTicket store before any show is opened.
        PrivacyPrefs.getInstance(c).setPrivacyAgreed(true);
        PrefsHelper.putString2(c, "city", "北京");
        PrefsHelper.putString2(c, "cityId", "852");
        PrefsHelper.putString2(c, "ViewPagerName", "BuyTicketPager");
    }

    /** The show's page as the home list opens it. */
    private static Activity openShow(String eventId) throws Exception {
        // Only the event id is set; the show page loads everything else from the server.
        BottomListModel.ItemInfo info = new BottomListModel.ItemInfo();
        info.setEvent_id(eventId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item_info", info);
        Activity show = build(new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class).putExtras(bundle));
        settle(show, 8000);
        return show;
    }

    /** The free-seating buy button of a show's page opens the picker. */
    private static Dialog openPicker(String eventId) throws Exception {
        Activity show = openShow(eventId);
        show.findViewById(R.id.btn_free_selection).performClick();
        settle(show, 8000);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Setting the show page as owner lets tests reach it through getOwnerActivity() to read
        // the intents its buttons start.
        picker.setOwnerActivity(show);
        return picker;
    }

    /** Clicks and opens the screen the click started. */
    private static Activity next(Activity from, View button) throws Exception {
        button.performClick();
        settle(from, 3000);
        // A null intent means the click opened nothing, which fails the test with that message.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", started);
        Activity a = build(started);
        settle(a, 5000);
        return a;
    }

    /** Ticks the agreement and submits the order; the pay screen it opens. */
    private static Activity commit(Activity detail) throws Exception {
        ((CheckBox) detail.findViewById(R.id.tv_xieyi)).setChecked(true);
        return next(detail, detail.findViewById(R.id.ticket_detail_my_btn_ensure));
    }

    /**
     * Like commit but without expecting a new screen, for orders the app refuses with a toast.
     */
    private static void submit(Activity detail) throws Exception {
        ((CheckBox) detail.findViewById(R.id.tv_xieyi)).setChecked(true);
        detail.findViewById(R.id.ticket_detail_my_btn_ensure).performClick();
        settle(detail, 3000);
    }

    /** Another user (with an address of his own) buys from the listing meanwhile. */
    private static void otherBuyerTakes(String ticketId, int quantity) throws Exception {
        // Logs in straight at the server, so the app's prefs and this test's userId and token stay
        // the buyer's.
        JSONObject other = AccountJobsTest.post("/getACCESSTOKEN", "mobile", "13800000003", "password", "seller456");
        String uid = other.getString("user_id");
        String tok = other.getString("access_token");
        String address = AccountJobsTest.post("/getCREATEADDRESS", "user_id", uid, "token", tok, "name", "老周", "mobile", "13800000003",
                "province_id", "110000", "city_id", "110100", "county_id", "110101", "specific_address", "东四街1号")
                .getString("address_id");
        // Delivery 1 is sent with the address just created for this user.
        AccountJobsTest.post("/getORDERCREATE", "user_id", uid, "token", tok, "ticket_id", ticketId, "quantity", "" + quantity,
                "delivery", "1", "address_id", address);
    }

    /** The pay screen of an order, with the extras NewTicketDetail gives it. */
    private Activity payPage(String orderId) throws Exception {
        JSONObject o = order(orderId);
        // Builds the pay screen from the server's order record, with fixed deposit, real-name and
        // verification extras.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EnsureCommit.class)
                .putExtra("eventid", o.getString("event_id")).putExtra("sessionid", o.getString("session_id"))
                .putExtra("startTime", o.getString("start_time")).putExtra("myquantity", o.getString("quantity"))
                .putExtra("title", o.getString("name")).putExtra("venue", o.getString("venue_name"))
                .putExtra("orderID", orderId).putExtra("createAT", o.getString("created_at"))
                .putExtra("devlier", o.getString("delivery")).putExtra("typeFromFree", "isFromFreePager")
                .putExtra("deposit_amount", "0.00").putExtra("real_name_required", "0").putExtra("user_verified", "1");
        Activity pay = build(i);
        settle(pay, 3000);
        return pay;
    }

    private static IntentForResult startForResult(Activity from, int button) {
        from.findViewById(button).performClick();
        // The intent started for a result, used to build that screen and later to deliver its
        // result back.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Chooses the balance, taps pay and types the pay password. */
    private static void payFromBalance(Activity pay, String password) throws Exception {
        // The balance row is chosen first, so that tapping pay opens the password dialog.
        pay.findViewById(R.id.pennierelay).performClick();
        pay.findViewById(R.id.ensurecommit_gopay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MyEditText) dialog.findViewById(R.id.myeditText)).getFisrEditText().setText(password);
        settle(pay, 3000);
    }

    private String placeOrder(String ticketId, int quantity, String delivery) throws Exception {
        // Delivery 1 sends the id of the first address in the buyer's list; any other mode sends
        // an empty address id.
        String address = "1".equals(delivery) ? AccountJobsTest.post("/getUSERRADDRESS", "user_id", userId, "token", token)
                .getJSONArray("list").getJSONObject(0).getString("id") : "";
        return AccountJobsTest.post("/getORDERCREATE", "user_id", userId, "token", token, "ticket_id", ticketId, "quantity", "" + quantity,
                "delivery", delivery, "address_id", address).getString("order_id");
    }

    private JSONObject order(String id) throws Exception {
        return AccountJobsTest.post("/getGETTICKETNODELIVER", "user_id", userId, "token", token, "order_id", id).getJSONObject("order");
    }

    private int stock(String ticketId) throws Exception {
        // The remaining quantity of a listing, as the server reports it for the logged-in user.
        return AccountJobsTest.post("/getGETTICKETDELIVER", "user_id", userId, "token", token, "ticket_id", ticketId).getInt("quantity");
    }

    private static String balance(String mobile) throws Exception {
        // Looked up by mobile with no token, so any user's balance can be read whoever is logged
        // in.
        return AccountJobsTest.post("/standin/user", "mobile", mobile).getString("balance");
    }

    /** Asserts that the screen (an Activity or a Dialog) shows all these texts. */
    private static void shows(Object screen, String... expected) {
        // Anything that is not an Activity is cast to Dialog, so other objects fail here.
        List<String> shown = visibleTexts(screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : ((Dialog) screen).getWindow().getDecorView());
        assertTrue(List.of(expected) + " not all in " + shown, shown.containsAll(List.of(expected)));
    }

    /** The latest toast's text, also of the app's own toasts with a custom view (ToastHelper). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // No toast, or a toast without a custom view: ShadowToast's own text is used.
        if (t == null || t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView message = t.getView().findViewById(R.id.tv_message);
        // A custom view without tv_message falls back to ShadowToast's text too.
        return message == null ? ShadowToast.getTextOfLatestToast() : message.getText().toString();
    }

    private static String read(InputStream in) throws Exception {
        try (Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the input's start, so next() returns the whole
            // stream; an empty stream makes next() throw.
            return s.useDelimiter("\\A").next();
        }
    }
}
