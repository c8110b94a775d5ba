package com.zallavia.client;

import static com.zallavia.client.AppStart.build;
import static com.zallavia.client.AppStart.settle;
import static com.zallavia.client.AppStart.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The buyer's orders: the list, the detail page's actions, the complaint and the status texts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class OrderJobsTest {

    private static final String BUYER = "13800000002";
    private String buyerId;
    private String buyerToken;

    /** The buyer logged in: the prefs Login writes after its ACCESSTOKENDES call. */
    @Before
    public void setUp() throws IOException {
        StandInServer.start(AppStart.serverPort());
        JsonObject login = call("/getACCESSTOKEN", "mobile", BUYER, "password", "buyer123");
        buyerId = login.get("user_id").getAsString();
        buyerToken = login.get("access_token").getAsString();
        Context app = app();
        PrivacyPrefs.getInstance(app).setPrivacyAgreed(true);
        PrefsHelper.savePhoneNumber(app, BUYER);
        PrefsHelper.savePassword(app, "buyer123");
        PrefsHelper.putString2(app, "LoginState", "canEnterBuyticket");
        PrefsHelper.putString2(app, "User_Id", buyerId);
        PrefsHelper.putString2(app, "user_name", login.get("user_name").getAsString());
        PrefsHelper.saveToken(app, buyerToken);
        PrefsHelper.putString2(app, "user_code", login.get("user_code").getAsString());
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void myOrdersListsOrdersByStateAndOpensThem() throws Exception {
        String paid = order("40001", 1, true);
        String unpaid = order("40004", 2, false);

        Activity main = build(new Intent(app(), BuyTicket.class));
        settle(main, 15000);
        main.findViewById(R.id.rb_smart).performClick();
        settle(main, 5000);
        main.findViewById(R.id.personalcenter_myorder).performClick();
        Activity list = build(shadowOf(main).getNextStartedActivity());
        settle(list, 10000);
        List<String> all = texts(list);
        assertTrue(all.toString(), all.containsAll(Arrays.asList("夏夜星河巡回演唱会 北京站", "待发货", "话剧《晚风里的灯塔》", "待支付")));

        main.findViewById(R.id.tv_w4pay).performClick();
        Activity toPay = build(shadowOf(main).getNextStartedActivity());
        settle(toPay, 10000);
        assertFalse(texts(toPay).contains("夏夜星河巡回演唱会 北京站"));
        Intent pay = click(toPay, unpaid);
        assertEquals(EnsureCommit.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid, pay.getStringExtra("orderID"));

        Activity detail = build(click(list, paid));
        settle(detail, 10000);
        assertTrue(texts(detail).contains("等待卖家发货"));
    }

    @Test
    public void buyerCenterListsOrdersInProgress() throws Exception {
        String paid = order("40001", 1, true);
        String cancelled = order("40004", 2, false);
        call("/getCANCLEBUYTICKET", "user_id", buyerId, "token", buyerToken, "order_id", cancelled, "is_seller", "0");
        PrefsHelper.putString2(app(), "ViewPagerName", "PersonalPager");
        Activity list = build(new Intent(app(), BuyerCenterTickets.class));
        settle(list, 10000);
        assertTrue(texts(list).containsAll(Arrays.asList("夏夜星河巡回演唱会 北京站", "待发货")));
        assertFalse(texts(list).contains("话剧《晚风里的灯塔》"));

        Intent detail = click(list, paid);
        assertEquals(NewOrderPager.class.getName(), detail.getComponent().getClassName());
        assertEquals("未发货", detail.getStringExtra("status_str"));
    }

    @Test
    public void payUnpaidOrderFromBalance() throws Exception {
        String id = order("40004", 2, false);
        Activity pay = openOrder(id);

        pay.findViewById(R.id.pennierelay).performClick();
        pay.findViewById(R.id.ensurecommit_gopay).performClick();
        settle(pay, 2000);
        ((MyEditText) ShadowDialog.getLatestDialog().findViewById(R.id.myeditText)).getFisrEditText().setText("123456");
        settle(pay, 10000);

        JsonObject o = serverOrder(id);
        assertEquals("1", o.get("paid").getAsString());
        assertEquals("300.00", o.get("pay_amount").getAsString());
    }

    @Test
    public void cancelUnpaidOrderGivesStockBack() throws Exception {
        int stock = stock("40004");
        String id = order("40004", 2, false);
        assertEquals(stock - 2, stock("40004"));
        Activity pay = openOrder(id);

        pay.findViewById(R.id.ensurecommit_cancle_order).performClick();
        settle(pay, 5000);

        assertTrue(pay.isFinishing());
        assertEquals("已取消", serverOrder(id).get("status_str").getAsString());
        assertEquals(stock, stock("40004"));
    }

    @Test
    public void cancelOfAnOrderPaidMeanwhileIsRefused() throws Exception {
        String id = order("40004", 2, false);
        Activity pay = openOrder(id);
        call("/getPAYTICKET", "user_id", buyerId, "token", buyerToken, "order_id", id, "pay_type", "0",
                "pay_password", "123456");

        pay.findViewById(R.id.ensurecommit_cancle_order).performClick();
        settle(pay, 5000);

        assertEquals("您的权限不足，取消失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("1", serverOrder(id).get("paid").getAsString());
        assertEquals("0", serverOrder(id).get("status").getAsString());
    }

    @Test
    public void confirmReceiptOfShippedOrderCompletesIt() throws Exception {
        String id = order("40001", 1, true);
        JsonObject seller = call("/getACCESSTOKEN", "mobile", "13800000001", "password", "seller123");
        call("/confirmDELIVERED", "user_id", seller.get("user_id").getAsString(), "token",
                seller.get("access_token").getAsString(), "order_id", id, "express", "顺丰", "tracking_number", "SF1001");
        Activity detail = openOrder(id);
        assertTrue(texts(detail).containsAll(Arrays.asList("已发货", "顺丰   SF1001")));

        detail.findViewById(R.id.ensuredeliver_gopay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        settle(detail, 5000);

        assertEquals("已收货", ((TextView) detail.findViewById(R.id.tv_order_state)).getText().toString());
        assertEquals("已完成", serverOrder(id).get("status_str").getAsString());
    }

    @Test
    public void pickupCodeAndETicketCodesAreShown() throws Exception {
        String pickup = order("40002", 2, true);
        Activity detail = openOrder(pickup);
        String code = serverOrder(pickup).get("receiving_code").getAsString();
        assertTrue(texts(detail).contains("取票码: " + code));

        String eticket = order("40004", 2, true);
        detail = openOrder(eticket);
        assertTrue(texts(detail).contains("电子票"));
        detail.findViewById(R.id.tv_e_ticket).performClick();
        settle(detail, 10000);
        Dialog codes = ShadowDialog.getLatestDialog();
        assertEquals("1/2", ((TextView) codes.findViewById(R.id.tv_code_count)).getText().toString());
        ViewPager pages = (ViewPager) codes.findViewById(R.id.vp_qr_code);
        ImageView qr = (ImageView) pages.getChildAt(0);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void changeDeliveryAddressOfUnshippedOrder() throws Exception {
        String id = order("40001", 1, true);
        call("/getCREATEADDRESS", "user_id", buyerId, "token", buyerToken, "name", "阿木", "mobile", "13800000002",
                "province_id", "110000", "city_id", "110100", "county_id", "110105", "specific_address", "月光街8号");
        Activity detail = openOrder(id);

        detail.findViewById(R.id.tv_post_type).performClick();
        Activity choose = build(shadowOf(detail).getNextStartedActivity());
        settle(choose, 5000);
        ListView addresses = (ListView) choose.findViewById(R.id.userrestaddress_listview);
        addresses.performItemClick(addresses.getChildAt(1), 1, 1);
        Activity reset = build(shadowOf(choose).getNextStartedActivity());
        assertTrue(texts(reset).toString(), texts(reset).stream().anyMatch(t -> t.contains("月光街8号")));
        reset.findViewById(R.id.save).performClick();
        settle(reset, 5000);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(serverOrder(id).get("address").getAsString().contains("月光街8号"));
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(NewOrderPager.class.getName(), back.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(detail, back);
        settle(detail, 5000);
        assertTrue(texts(detail).contains("北京市北京市朝阳区 月光街8号"));
    }

    @Test
    public void complaintWithPhotosIsFiled() throws Exception {
        String id = order("40007", 1, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity complain = openComplaint(id);

        complain.findViewById(R.id.complain_rl_cb2).performClick();
        settle(complain, 2000);
        ((EditText) complain.findViewById(R.id.complain_edit)).setText("入场时门票无法验证");
        complain.findViewById(R.id.complainlay_commit).performClick();
        assertEquals("请您选择照片", ShadowToast.getTextOfLatestToast());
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
        JsonObject appeal = call("/standin/appeals", "order_id", id).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("门票无法使用", appeal.get("type_str").getAsString());
        assertEquals("入场时门票无法验证", appeal.get("reason").getAsString());
        assertEquals("2", appeal.get("photos").getAsString());
    }

    @Test
    public void complaintWithoutReasonSendsNothing() throws Exception {
        String id = order("40007", 1, true);
        Activity complain = openComplaint(id);

        complain.findViewById(R.id.complain_rl_cb1).performClick();
        complain.findViewById(R.id.complainlay_commit).performClick();
        settle(complain, 2000);

        assertFalse(complain.isFinishing());
        assertEquals(0, call("/standin/appeals", "order_id", id).getAsJsonArray("list").size());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<String> texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** My orders (as the personal tab opens it), then a tap on the order's row; the started screen. */
    private Activity openOrder(String id) throws Exception {
        Activity list = build(new Intent(app(), MyOrderList.class));
        settle(list, 10000);
        Activity next = build(click(list, id));
        settle(next, 10000);
        return next;
    }

    /** Taps the order's row in the list the user sees; returns the intent it starts. */
    private static Intent click(Activity list, String id) {
        ListView rows = shownList(list.getWindow().getDecorView());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (id.equals(((TicketStateModel) rows.getAdapter().getItem(i)).getId())) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                return shadowOf(list).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row of order " + id + " in " + visibleTexts(rows));
    }

    private static ListView shownList(View view) {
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

    private JsonObject serverOrder(String id) throws IOException {
        return call("/getGETTICKETNODELIVER", "user_id", buyerId, "token", buyerToken, "order_id", id).getAsJsonObject("order");
    }

    private int stock(String ticketId) throws IOException {
        return call("/getGETTICKETDELIVER", "user_id", buyerId, "token", buyerToken, "ticket_id", ticketId).get("quantity").getAsInt();
    }

    /** An order of the buyer's, made as ORDERCREATE (and PAYTICKET from the balance) would. */
    private String order(String ticketId, int quantity, boolean pay) throws IOException {
        JsonObject address = call("/getUSERRADDRESS", "user_id", buyerId, "token", buyerToken)
                .getAsJsonArray("list").get(0).getAsJsonObject();
        String id = call("/getORDERCREATE", "user_id", buyerId, "token", buyerToken, "ticket_id", ticketId,
                "quantity", "" + quantity, "address_id", address.get("id").getAsString()).get("order_id").getAsString();
        if (pay) {
            call("/getPAYTICKET", "user_id", buyerId, "token", buyerToken, "order_id", id, "pay_type", "0",
                    "pay_password", "123456");
        }
        return id;
    }

    /** A form POST to the stand-in server; fails on an error answer. */
    private static JsonObject call(String path, String... kv) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        JsonObject json = JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(path + ": " + json, !json.has("error_code"));
        return json;
    }
}
