/*
 * Drives the buyer's order screens under Robolectric against a local server that StandInServer
 * starts on AppStart.serverPort() before each test and stops after it. Each test makes its orders
 * directly through server calls (create, and optionally pay from the balance). It then builds the
 * app's activities with AppStart.build, lets their requests finish with settle, and taps views.
 * Results are checked both in visibleTexts on screen and in the order as the server returns it.
 * The helpers read buyerId and buyerToken, which setUp fills, so they only work after it.
 * openOrder and openComplaint chain list, row tap and next screen through the intents each tap
 * records on the activity's shadow.
 */
package com.zallavia.client;

import static com.zallavia.client.AppStart.build;
import static com.zallavia.client.AppStart.settle;
import static com.zallavia.client.AppStart.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.enteractivity.NewOrderPager;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.BottomListModelOfSell.TicketStateModel;
import com.zallavia.client.processactivity.BuyerCenterTickets;
import com.zallavia.client.processactivity.EnsureCommit;
import com.zallavia.client.processactivity.MyOrderList;
import com.zallavia.client.view.MyEditText;
import com.zallavia.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

/** The buyer's orders: the list, the detail page's actions, the complaint and the status texts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobsTest {

    /**
     * Mobile number that serves as the login name; the same account is logged in as the buyer in
     * SellJobsTest.
     */
    private static final String BUYER = "13800000002";
    /**
     * Filled by setUp from the login answer and sent with every authenticated server call; as
     * instance fields they are fresh for each test.
     */
    private String buyerId;
    private String buyerToken;

    /** The buyer logged in. */
    @Before
    public void setUp() throws Exception {
        StandInServer.start(AppStart.serverPort());
        // Set before any activity is built, so every screen starts with the privacy agreement
        // already accepted.
        PrivacyPrefs.getInstance(app()).setPrivacyAgreed(true);
        // AccountJobsTest.login returns the server's login answer; its user_id and access_token
        // authenticate the direct calls made by the helpers below.
        JSONObject login = AccountJobsTest.login(BUYER, "buyer123");
        buyerId = login.getString("user_id");
        buyerToken = login.getString("access_token");
    }

    @After
    public void tearDown() {
        // Stopped after each test, so the next setUp starts the server again on the same port.
        StandInServer.stop();
    }

    @Test
    public void myOrdersListsOrdersByStateAndOpensThem() throws Exception {
        // One order paid and one left unpaid, so the list must show each of them with its own
        // status text.
        String paid = order("40001", 1, true);
        String unpaid = order("40004", 2, false);

        Activity main = build(new Intent(app(), BuyTicket.class));
        settle(main, 15000);
        // The settle after switching tabs lets the new tab finish loading before its my-orders
        // entry is tapped.
        main.findViewById(R.id.rb_smart).performClick();
        settle(main, 5000);
        main.findViewById(R.id.personalcenter_myorder).performClick();
        Activity list = build(shadowOf(main).getNextStartedActivity());
        settle(list, 10000);
        List<String> all = visibleTexts(list);
        assertTrue(all.toString(), all.containsAll(Arrays.asList("夏夜星河巡回演唱会 北京站", "待发货", "话剧《晚风里的灯塔》", "待支付")));

        // tv_w4pay opens a list of unpaid orders only. The paid order's title must be absent, and
        // tapping the unpaid row starts EnsureCommit with the order id in the orderID extra.
        main.findViewById(R.id.tv_w4pay).performClick();
        Activity toPay = build(shadowOf(main).getNextStartedActivity());
        settle(toPay, 10000);
        assertFalse(visibleTexts(toPay).contains("夏夜星河巡回演唱会 北京站"));
        Intent pay = click(toPay, unpaid);
        assertEquals(EnsureCommit.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid, pay.getStringExtra("orderID"));

        // The full list built earlier is reused; its paid row opens the detail page, whose status
        // line is checked.
        Activity detail = build(click(list, paid));
        settle(detail, 10000);
        assertTrue(visibleTexts(detail).contains("等待卖家发货"));
    }

    @Test
    public void buyerCenterListsOrdersInProgress() throws Exception {
        String paid = order("40001", 1, true);
        String cancelled = order("40004", 2, false);
        // Cancelling the unpaid order on the server as the buyer (is_seller 0) leaves only the
        // paid order in progress. The buyer center must therefore list that order and hide the
        // other one.
        call("/getCANCLEBUYTICKET", "user_id", buyerId, "token", buyerToken, "order_id", cancelled, "is_seller", "0");
        // BuyerCenterTickets reads the ViewPagerName preference, so it is set before the activity
        // is built.
        PrefsHelper.putString2(app(), "ViewPagerName", "PersonalPager");
        Activity list = build(new Intent(app(), BuyerCenterTickets.class));
        settle(list, 10000);
        assertTrue(visibleTexts(list).containsAll(Arrays.asList("夏夜星河巡回演唱会 北京站", "待发货")));
        assertFalse(visibleTexts(list).contains("话剧《晚风里的灯塔》"));

        Intent detail = click(list, paid);
        assertEquals(NewOrderPager.class.getName(), detail.getComponent().getClassName());
        // The row hands the order's status to NewOrderPager through the status_str extra instead
        // of the page fetching it.
        assertEquals("未发货", detail.getStringExtra("status_str"));
    }

    @Test
    public void payUnpaidOrderFromBalance() throws Exception {
        String id = order("40004", 2, false);
        // For an unpaid order, the row tap in openOrder lands on the payment screen, whose views
        // are used below.
        Activity pay = openOrder(id);

        // pennierelay selects balance payment; gopay then opens a dialog whose MyEditText takes
        // the pay password.
        pay.findViewById(R.id.pennierelay).performClick();
        pay.findViewById(R.id.ensurecommit_gopay).performClick();
        settle(pay, 2000);
        ((MyEditText) ShadowDialog.getLatestDialog().findViewById(R.id.myeditText)).getFisrEditText().setText("123456");
        // Filling the password field is enough to submit; no further tap is needed. The long
        // settle covers the payment request and the success dialog that follows.
        settle(pay, 10000);
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("支付成功"));
        Activity done = build(shadowOf(pay).getNextStartedActivity());
        settle(done, 3000);
        // Two tickets of listing 40004 paid from the balance come to 300, so the result screen
        // shows the balance method and ¥300. The same amount is checked as pay_amount on the
        // server below.
        assertTrue(visibleTexts(done).containsAll(Arrays.asList("余额支付", "¥300")));
        // 查看订单: the order page shows the order's own status, not a finished trade
        done.findViewById(R.id.btn_cheak_order).performClick();
        Activity detail = build(shadowOf(done).getNextStartedActivity());
        settle(detail, 3000);
        assertFalse(visibleTexts(detail).contains("交易完成"));

        // The server must agree with the screens: paid is 1 and pay_amount is 300.00.
        JSONObject o = serverOrder(id);
        assertEquals("1", o.getString("paid"));
        assertEquals("300.00", o.getString("pay_amount"));
    }

    @Test
    public void cancelUnpaidOrderGivesStockBack() throws Exception {
        // Creating an order reserves stock at once, so ordering 2 from a stock of, say, 10 leaves
        // 8. Cancelling must bring it back to 10.
        int stock = stock("40004");
        String id = order("40004", 2, false);
        assertEquals(stock - 2, stock("40004"));
        Activity pay = openOrder(id);

        pay.findViewById(R.id.ensurecommit_cancle_order).performClick();
        settle(pay, 5000);

        // A successful cancel finishes the payment screen instead of showing a result page.
        assertTrue(pay.isFinishing());
        assertEquals("已取消", serverOrder(id).getString("status_str"));
        assertEquals(stock, stock("40004"));
    }

    @Test
    public void cancelOfAnOrderPaidMeanwhileIsRefused() throws Exception {
        // The order is paid on the server only after the payment screen has loaded it. The screen
        // still offers cancel, but the server must refuse the cancel.
        String id = order("40004", 2, false);
        Activity pay = openOrder(id);
        call("/getPAYTICKET", "user_id", buyerId, "token", buyerToken, "order_id", id, "pay_type", "0",
                "pay_password", "123456");

        pay.findViewById(R.id.ensurecommit_cancle_order).performClick();
        settle(pay, 5000);

        // The refusal comes back as a toast, and the order stays paid with status 0.
        assertEquals("您的权限不足，取消失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("1", serverOrder(id).getString("paid"));
        assertEquals("0", serverOrder(id).getString("status"));
    }

    @Test
    public void confirmReceiptOfShippedOrderCompletesIt() throws Exception {
        String id = order("40001", 1, true);
        // Shipping is done as the seller straight through the server. The courier and tracking
        // number sent here are the ones the detail page must show.
        JSONObject seller = call("/getACCESSTOKEN", "mobile", "13800000001", "password", "seller123");
        call("/confirmDELIVERED", "user_id", seller.getString("user_id"), "token",
                seller.getString("access_token"), "order_id", id, "express", "顺丰", "tracking_number", "SF1001");
        Activity detail = openOrder(id);
        assertTrue(visibleTexts(detail).containsAll(Arrays.asList("已发货", "顺丰   SF1001")));

        // On a shipped order, ensuredeliver_gopay confirms receipt, and the dialog's positive
        // button sends it. After that, the page's state text and the server's status both change.
        detail.findViewById(R.id.ensuredeliver_gopay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        settle(detail, 5000);

        assertEquals("已收货", ((TextView) detail.findViewById(R.id.tv_order_state)).getText().toString());
        assertEquals("已完成", serverOrder(id).getString("status_str"));
    }

    @Test
    public void pickupCodeAndETicketCodesAreShown() throws Exception {
        // Listing 40002 is delivered by pick-up code: the page shows the receiving_code the server
        // generated and no button for electronic tickets.
        String pickup = order("40002", 2, true);
        Activity detail = openOrder(pickup);
        String code = serverOrder(pickup).getString("receiving_code");
        assertTrue(visibleTexts(detail).contains("取票码: " + code));
        assertFalse(visibleTexts(detail).contains("查看"));
        assertEquals("内场5排8,9号", ((TextView) detail.findViewById(R.id.tv_mticket_detail_seat)).getText().toString());

        // Listing 40004 has electronic tickets, one code per ticket, so with quantity 2 the codes
        // dialog counts 1/2.
        String eticket = order("40004", 2, true);
        detail = openOrder(eticket);
        assertTrue(visibleTexts(detail).contains("查看"));
        detail.findViewById(R.id.view_e_ticket).performClick();
        settle(detail, 10000);
        Dialog codes = ShadowDialog.getLatestDialog();
        assertEquals("1/2", ((TextView) codes.findViewById(R.id.tv_code_count)).getText().toString());
        // The right arrow goes to the last code; swiped back to the first, it can be tapped again.
        View right = codes.findViewById(R.id.ib_code_right);
        // On the last of the two pages the right arrow is made unclickable, and moving the pager
        // back to page 0 must make it clickable again.
        right.performClick();
        assertFalse(right.isClickable());
        ((ViewPager) codes.findViewById(R.id.vp_qr_code)).setCurrentItem(0);
        assertTrue(right.isClickable());
        ViewPager pages = (ViewPager) codes.findViewById(R.id.vp_qr_code);
        ImageView qr = (ImageView) pages.getChildAt(0);
        // Each pager page is an ImageView holding a generated bitmap rather than an image loaded
        // later.
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);

        // Rotated or restarted with the codes and the notices open, the page comes back without them.
        detail.findViewById(R.id.rl_waring).performClick();
        settle(detail, 3000);
        // Both dialog fragments are looked up by tag in the rebuilt activity's fragment manager,
        // and both must be absent.
        FragmentActivity again = (FragmentActivity) AppStart.rebuilt(detail);
        settle(again, 10000);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("codedialog"));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("tips"));
    }

    @Test
    public void changeDeliveryAddressOfUnshippedOrder() throws Exception {
        String id = order("40001", 1, true);
        // A second address is created, so the chooser holds a row at position 1 besides the
        // buyer's first address.
        call("/getCREATEADDRESS", "user_id", buyerId, "token", buyerToken, "name", "阿木", "mobile", "13800000002",
                "province_id", "110000", "city_id", "110100", "county_id", "110105", "specific_address", "月光街8号");
        Activity detail = openOrder(id);

        detail.findViewById(R.id.tv_post_type).performClick();
        Activity choose = build(shadowOf(detail).getNextStartedActivity());
        settle(choose, 5000);
        ListView addresses = (ListView) choose.findViewById(R.id.userrestaddress_listview);
        // Row 1 is picked, and the screen it starts must show the new street before save sends it
        // to the order.
        addresses.performItemClick(addresses.getChildAt(1), 1, 1);
        Activity reset = build(shadowOf(choose).getNextStartedActivity());
        assertTrue(visibleTexts(reset).toString(), visibleTexts(reset).stream().anyMatch(t -> t.contains("月光街8号")));
        reset.findViewById(R.id.save).performClick();
        settle(reset, 5000);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(serverOrder(id).getString("address").contains("月光街8号"));
        // Saving starts NewOrderPager again. The test delivers that intent to the existing detail
        // activity through onNewIntent, and the activity must then redisplay the address with
        // province and city in front.
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(NewOrderPager.class.getName(), back.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(detail, back);
        settle(detail, 5000);
        assertTrue(visibleTexts(detail).contains("北京市北京市朝阳区 月光街8号"));
    }

    @Test
    public void complaintWithPhotosIsFiled() throws Exception {
        String id = order("40007", 1, true);
        // The complaint screen sees external storage as mounted for the photo steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity complain = openComplaint(id);

        // Reason box cb2 and a typed reason are still not enough: the first commit only toasts
        // because no photo is chosen.
        complain.findViewById(R.id.complain_rl_cb2).performClick();
        settle(complain, 2000);
        ((EditText) complain.findViewById(R.id.complain_edit)).setText("入场时门票无法验证");
        complain.findViewById(R.id.complainlay_commit).performClick();
        assertEquals("请您选择照片", ShadowToast.getTextOfLatestToast());
        // the camera gets a content: URI to write to (a file: URI throws on Android 7+)
        complain.findViewById(R.id.complain_image_but).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photochoice_take).performClick();
        Uri shot = shadowOf(complain).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", shot.getScheme());
        // Two rounds of gallery picking: each registers a generated PNG under a content URI and
        // returns that URI as the picker's result.
        for (int i = 1; i <= 2; i++) {
            complain.findViewById(R.id.complain_image_but).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.photochoice_pick).performClick();
            Uri photo = Uri.parse("content://media/external/images/media/" + i);
            shadowOf(app().getContentResolver()).registerInputStream(photo,
                    new ByteArrayInputStream(StandInServer.png(40, 30, 4, 0x3366cc, (x, y) -> x > y)));
            shadowOf(complain).receiveResult(shadowOf(complain).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(photo));
            settle(complain, 1000);
        }
        complain.findViewById(R.id.complainlay_commit).performClick();
        settle(complain, 5000);

        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提交成功"));
        // The server's appeal record must hold the chosen box's type, the typed reason and a photo
        // count of 2.
        JSONObject appeal = call("/standin/appeals", "order_id", id).getJSONArray("list").getJSONObject(0);
        assertEquals("门票无法使用", appeal.getString("type_str"));
        assertEquals("入场时门票无法验证", appeal.getString("reason"));
        assertEquals("2", appeal.getString("photos"));
    }

    @Test
    public void complaintWithoutReasonSendsNothing() throws Exception {
        String id = order("40007", 1, true);
        Activity complain = openComplaint(id);

        // With box cb1 chosen but no reason typed, commit leaves the screen open and no appeal
        // reaches the server.
        complain.findViewById(R.id.complain_rl_cb1).performClick();
        complain.findViewById(R.id.complainlay_commit).performClick();
        settle(complain, 2000);

        assertFalse(complain.isFinishing());
        assertEquals(0, call("/standin/appeals", "order_id", id).getJSONArray("list").length());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** My orders (as the personal tab opens it), then a tap on the order's row; the started screen. */
    private Activity openOrder(String id) throws Exception {
        // MyOrderList lists all of the buyer's orders; the row tap starts the screen that fits the
        // order's state.
        Activity list = build(new Intent(app(), MyOrderList.class));
        settle(list, 10000);
        Activity next = build(click(list, id));
        settle(next, 10000);
        return next;
    }

    /** Taps the order's row in the list the user sees; returns the intent it starts. */
    private static Intent click(Activity list, String id) {
        // Only the list actually on screen is searched, because the view tree can also hold
        // ListViews that are hidden or out of view.
        ListView rows = shownList(list.getWindow().getDecorView());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by the order id of the adapter's TicketStateModel, not by their
            // texts. Position i is passed as both position and id.
            if (id.equals(((TicketStateModel) rows.getAdapter().getItem(i)).getId())) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                return shadowOf(list).getNextStartedActivity();
            }
        }
        // With no match, the test fails showing the texts the list did hold.
        throw new AssertionError("no row of order " + id + " in " + visibleTexts(rows));
    }

    private static ListView shownList(View view) {
        // Depth-first in child order: the first ListView that is shown and has a visible rectangle
        // wins, and the method returns null if there is none.
        if (view instanceof ListView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The order's page, its complaint button and the menu's first item ("申诉"). */
    private Activity openComplaint(String id) throws Exception {
        Activity detail = openOrder(id);
        detail.findViewById(R.id.ensuredeiliver_gocomplain).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        return build(shadowOf(detail).getNextStartedActivity());
    }

    private JSONObject serverOrder(String id) throws Exception {
        // The order as the server holds it; fields such as paid, status, status_str,
        // receiving_code and address are compared with what the screens did.
        return call("/getGETTICKETNODELIVER", "user_id", buyerId, "token", buyerToken, "order_id", id).getJSONObject("order");
    }

    private int stock(String ticketId) throws Exception {
        // The listing's remaining quantity, which orders and cancels move.
        return call("/getGETTICKETDELIVER", "user_id", buyerId, "token", buyerToken, "ticket_id", ticketId).getInt("quantity");
    }

    /** An order of the buyer's, made as ORDERCREATE (and PAYTICKET from the balance) would. */
    private String order(String ticketId, int quantity, boolean pay) throws Exception {
        // Every order uses the buyer's first saved address.
        JSONObject address = call("/getUSERRADDRESS", "user_id", buyerId, "token", buyerToken)
                .getJSONArray("list").getJSONObject(0);
        String id = call("/getORDERCREATE", "user_id", buyerId, "token", buyerToken, "ticket_id", ticketId,
                "quantity", "" + quantity, "address_id", address.getString("id")).getString("order_id");
        // pay_type 0 with the pay password pays from the balance, the same way the balance payment
        // test does it through the screens.
        if (pay) {
            call("/getPAYTICKET", "user_id", buyerId, "token", buyerToken, "order_id", id, "pay_type", "0",
                    "pay_password", "123456");
        }
        return id;
    }

    /** A form POST to the stand-in server; fails on an error answer. */
    private static JSONObject call(String path, String... kv) throws Exception {
        JSONObject json = AccountJobsTest.post(path, kv);
        // An answer that has error_code fails the test with the path and the answer, so callers
        // can read fields without checking for errors.
        assertTrue(path + ": " + json, !json.has("error_code"));
        return json;
    }
}
