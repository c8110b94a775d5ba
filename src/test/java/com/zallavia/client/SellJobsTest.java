/*
 * Drives the seller's screens under Robolectric against the server that StandInServer starts, with
 * one login answer for the seller and one for the buyer. Tests mix screen steps with direct calls.
 * Orders that reach the seller are made and paid by call as the buyer, and results are checked on
 * screen and in the server's answers, including the /standin/ paths for accounts and reviews.
 * Navigation goes through next, which builds whatever activity the last tap started and settles
 * it. Dialogs are driven by text or id through inDialog, tap and type, which all search the
 * showing dialogs from the newest one down.
 */
package com.zallavia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.fragment.BottomSheetFragment;
import com.zallavia.client.fragment.TicketEditPosFragment;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.processactivity.PhotoToken;
import com.zallavia.client.processactivity.PublishTicket;
import com.zallavia.client.processactivity.SellTicketOnCommit;
import com.zallavia.client.processactivity.TicketAreadySell;
import com.zallavia.client.processactivity.URLPager;
import com.zallavia.client.view.DeliverToggleView;
import com.zallavia.client.view.MyEditText;
import com.zallavia.standin.server.StandInServer;

import java.util.ArrayList;
import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The seller's jobs, from the sell tab: publish a listing (and its deposit and ticket photo),
 * manage listings, and ship what was sold. Orders on the seller's side are made through the
 * server as the buyer would make them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellJobsTest {

    /**
     * Login answers whose user_id and access_token call sends for requests made as that user.
     */
    private JSONObject seller;
    private JSONObject buyer;

    @Before
    public void startServer() throws Exception {
        StandInServer.start(AppStart.serverPort());
        // The seller's answer comes from AccountJobsTest.login; the buyer's comes from a bare
        // getACCESSTOKEN call made with no user.
        seller = AccountJobsTest.login("13800000001", "seller123");
        buyer = call("/getACCESSTOKEN", null, "mobile", "13800000002", "password", "buyer123");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void publishAListingThatABuyerCanBuy() throws Exception {
        // The path to a new listing: sell tab, my listings, sell, a keyword search, and then
        // position 1 of the refreshable results list.
        Activity main = sellTab();
        main.findViewById(R.id.publisorder).performClick();
        Activity mine = next(main);
        mine.findViewById(R.id.publishorderpager_sell).performClick();
        Activity search = next(mine);
        ((EditText) search.findViewById(R.id.index_serch_serchText)).setText("篮球");
        search.findViewById(R.id.index_serch_serchbutton).performClick();
        Activity result = next(search);
        ListView found = ((PullToRefreshListView) result.findViewById(R.id.serchticket_listview)).getRefreshableView();
        found.performItemClick(null, 1, 1);
        Activity sell = next(result);
        // A dialog with this button has to be dismissed before the sheet can be used.
        tap("知道了");
        AppStart.settle(sell, 3000);
        // price tier 200元, 2 tickets, sold separately, pick-up, off sale at the start, zone 看台A区 row 1, seats at random
        BottomSheetFragment sheet = (BottomSheetFragment) ((FragmentActivity) sell).getSupportFragmentManager()
                .findFragmentByTag("bottomSheet");
        // One choice index per wheel item of the sheet, eight in all, applied in order. Each
        // choice is confirmed and settled before the next.
        int[] picks = {0, 1, 1, 0, 0, 2, 0, 0};
        for (int i = 0; i < picks.length; i++) {
            sheet.getItems().get(i).selectItem(picks[i]);
            tap("确定");
            AppStart.settle(sell, 2000);
        }
        // In the price dialog the field has the deliver_company id.
        type(R.id.deliver_company, "260");
        tap("确定");
        sell.findViewById(R.id.cb_tips).performClick();
        sell.findViewById(R.id.sell_ticket_detail_btn_ensure).performClick();
        AppStart.settle(sell, 3000);
        Activity confirm = next(sell);
        // 2 tickets at 260 give the total of 520, and the deposit line shows 0 against a balance
        // of 500. The DeliverToggleView check only needs a context.
        shows(confirm, "¥260", "2张", "¥520元", "0元(余额500)");
        // A delivery option made with the one-argument constructor is the grid's option cell.
        assertNotNull(new DeliverToggleView(confirm).findViewById(R.id.my_item_withhook));
        confirm.findViewById(R.id.publish_commit).performClick();
        AppStart.settle(confirm, 3000);
        inDialog(0, "您已发布成功!");

        // The new listing is the last one in the seller's session 2006. With seats at random its
        // seat field is empty, and a buyer order for one ticket with delivery 2 must be accepted.
        JSONArray held = call("/getGETITEMSingle", seller, "session_id", "2006", "is_seller", "1").getJSONArray("ticket_list");
        JSONObject listing = held.getJSONObject(held.length() - 1);
        assertEquals(Arrays.asList("260.00", "2", "出售中", "看台A区", ""), Arrays.asList(listing.getString("price"),
                listing.getString("quantity"), listing.getString("status_str"), listing.getString("section"), listing.getString("seat")));
        assertTrue(call("/getORDERCREATE", buyer, "ticket_id", listing.getString("id"), "quantity", "1", "delivery", "2")
                .has("order_id"));
    }

    @Test
    public void thePriceSheetOpensWithoutTheSessionsPrices() throws Exception {
        // The preferences are set as the sell tab leaves them, and then the server is stopped. The
        // sheet must therefore open from the Intent's extras alone.
        PrefsHelper.putBoolean2(app(), "firstInSell", true);
        PrefsHelper.putString2(app(), "ViewPagerName", "BuyTicketPager");
        StandInServer.stop();
        Activity sell = AppStart.build(new Intent(app(), SellTicketOnCommit.class).putExtra("title", "城市篮球联赛总决赛")
                .putExtra("venue", "城市体育馆").putExtra("meventid", "1004").putExtra("msessionid", "2006"));
        AppStart.settle(sell, 3000);
        sell.findViewById(R.id.sellticketoncommit_row_native).performClick();
        AppStart.settle(sell, 1000);
        BottomSheetFragment sheet = (BottomSheetFragment) ((FragmentActivity) sell).getSupportFragmentManager()
                .findFragmentByTag("bottomSheet");
        assertTrue(sheet.getDialog().isShowing());
        // Without the server's prices the sheet still holds its eight wheel items.
        assertEquals(8, sheet.getItems().size());
    }

    @Test
    public void aCommonSellerPaysTheDeposit() throws Exception {
        // A common-level seller: the draft is made on the server, and PublishTicket is opened with
        // the extras SellTicketOnCommit would send.
        JSONObject common = AccountJobsTest.login("13800000003", "seller456");
        JSONObject draft = call("/getPUBLISHTICKET", common, "event_price_id", "3004", "price", "380", "quantity", "2",
                "delivery", "1", "splits", "0", "leave_single", "1");
        Activity confirm = AppStart.build(publishIntent(PublishTicket.class, draft, "common", "380", "2"));
        AppStart.settle(confirm, 3000);
        // The deposit of 100 equals this account's whole balance. After publishing, the balance is
        // 0.00 and the deposit 100.00.
        shows(confirm, "100元(余额100)");
        confirm.findViewById(R.id.publish_commit).performClick();
        AppStart.settle(confirm, 3000);
        inDialog(0, "您已发布成功!");
        JSONObject account = call("/standin/user", null, "mobile", "13800000003");
        assertEquals("0.00", account.getString("balance"));
        assertEquals("100.00", account.getString("deposit"));
    }

    @Test
    public void aFirstListingWaitsForItsTicketPhoto() throws Exception {
        // The buyer account publishing for the first time: the draft's deposit is 2, and the
        // listing waits for a ticket photo.
        JSONObject first = AccountJobsTest.login("13800000002", "buyer123");
        JSONObject draft = call("/getPUBLISHTICKET", first, "event_price_id", "3008", "price", "300", "quantity", "2",
                "delivery", "2", "splits", "1", "leave_single", "1");
        assertEquals("2", draft.getString("deposit"));
        Activity photo = AppStart.build(publishIntent(PhotoToken.class, draft, "birde", "300", "2"));
        // Publishing before any photo is chosen is refused with a toast.
        photo.findViewById(R.id.phototoken_publish).performClick();
        AppStart.settle(photo, 3000);
        assertEquals("请您选择图片后再提交。", ShadowToast.getTextOfLatestToast());

        // the camera gets a content: URI to write to (a file: URI throws on Android 7+)
        photo.findViewById(R.id.phototoken_select).performClick();
        inDialog(R.id.photochoice_take, null).performClick();
        Uri shot = shadowOf(photo).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", shot.getScheme());
        photo.findViewById(R.id.phototoken_select).performClick();
        inDialog(R.id.photochoice_pick, null).performClick();
        // A generated PNG is written to a temp file and returned to the picker result as a file:
        // URI.
        File png = File.createTempFile("ticket", ".png");
        Files.write(png.toPath(), StandInServer.png(20, 12, 4, 0x202020, (x, y) -> (x + y) % 3 == 0));
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        photo.findViewById(R.id.phototoken_publish).performClick();
        AppStart.settle(photo, 3000);
        inDialog(0, "恭喜您！您已上传成功，照片正在\n审核中!");
        String id = draft.getString("ticket_id");
        // The listing stays under review until the /standin/review call approves it; after that it
        // is on sale.
        assertEquals("待审", listing(first, "2003", id).getString("status_str"));
        call("/standin/review", null, "ticket_id", id);
        assertEquals("出售中", listing(first, "2003", id).getString("status_str"));
    }

    @Test
    public void editAndDeleteAListing() throws Exception {
        Activity main = sellTab();
        main.findViewById(R.id.publisorder).performClick();
        Activity mine = next(main);
        shows(mine, "城市篮球联赛总决赛", "在售票2张  在售场次1场");
        // one session: my listings → the session page in the seller's mode → the listing
        Activity event = row(mine, "城市篮球联赛总决赛");
        assertTrue(event instanceof BuyTicketSingleDetail);
        // tv_pink_price shows the listings. Idling the main looper runs the posted work before the
        // texts are read.
        event.findViewById(R.id.tv_pink_price).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shows(event, "看台B区20排", "已售 0/库存 2");
        event.findViewById(R.id.rl_ticket).performClick();
        Activity edit = next(event);
        // seats: zone 内场, row 5; price 230
        edit.findViewById(R.id.rL_bar_zone).performClick();
        // Zone wheel index 1 and row wheel index 4 come out on the server as 内场 and 5.
        pick(edit, 0, 1);
        edit.findViewById(R.id.rl_cloumebar).performClick();
        pick(edit, 1, 4);
        edit.findViewById(R.id.selloncommit_edit_sellprice).performClick();
        type(R.id.deliver_company, "230");
        tap("确定");
        edit.findViewById(R.id.selloncommit_edit_btn_ensure).performClick();
        AppStart.settle(edit, 3000);
        inDialog(0, "您已修改成功!");
        JSONObject l = listing(seller, "2006", "40006");
        assertEquals(Arrays.asList("230.00", "内场", "5"), Arrays.asList(l.getString("price"), l.getString("section"), l.getString("row")));

        // A fresh edit screen built from the same Intent deletes the listing. Confirming finishes
        // it and leaves session 2006 with no listings.
        Activity again = AppStart.build(edit.getIntent());
        again.findViewById(R.id.selloncommit_edit_btn_delete).performClick();
        tap("确认删除");
        AppStart.settle(again, 3000);
        assertTrue(again.isFinishing());
        assertEquals(0, call("/getGETITEMSingle", seller, "session_id", "2006", "is_seller", "1").getJSONArray("ticket_list").length());
        // Restarting the listings screen reloads it, so only the other event remains.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(mine);
        AppStart.settle(mine, 5000);
        shows(mine, "夏夜星河巡回演唱会 北京站");
        assertFalse(AppStart.visibleTexts(mine).contains("城市篮球联赛总决赛"));

        // two sessions: my listings → the sessions → the session page → the listing
        Activity sessions = row(mine, "夏夜星河巡回演唱会 北京站");
        ((ListView) sessions.findViewById(R.id.session_listview)).performItemClick(null, 0, 0);
        Activity session = next(sessions);
        session.findViewById(R.id.tv_pink_price).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shows(session, "看台A区12排", "已售 0/库存 4");
        session.findViewById(R.id.rl_ticket).performClick();
        Activity other = next(session);
        assertTrue(other instanceof TicketAreadySell);
        assertEquals("420.00", other.getIntent().getStringExtra("price"));

        // Rotated or restarted, the session page comes back with the listing.
        Activity turned = AppStart.rebuilt(session);
        AppStart.settle(turned, 5000);
        turned.findViewById(R.id.tv_pink_price).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shows(turned, "看台A区12排", "已售 0/库存 4");
    }

    /** Opens the row of my listings that shows this event. */
    private static Activity row(Activity mine, String name) throws Exception {
        // Only BuyTicketSingleDetail-style rows of type BottomListModel.ItemInfo are compared by
        // name; items of other types are skipped.
        ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.publishorder_rflist)).getRefreshableView();
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            if (item instanceof BottomListModel.ItemInfo && name.equals(((BottomListModel.ItemInfo) item).name)) {
                // A null view is passed; the index counts every adapter position, the same one
                // getItemAtPosition used.
                rows.performItemClick(null, i, i);
                return next(mine);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aListingKeepsToThePremiumLimitAndItsOpenOrders() throws Exception {
        // The buyer's open order on listing 40006 blocks its deletion. The Intent carries the
        // listing's own extras, including the original price 200.00.
        call("/getORDERCREATE", buyer, "ticket_id", "40006", "quantity", "1", "delivery", "1", "address_id", "60001");
        Intent intent = new Intent(app(), TicketAreadySell.class).putExtra("title", "城市篮球联赛总决赛").putExtra("venue", "城市体育馆")
                .putExtra("ticket_id", "40006").putExtra("ticket_quntity", "1").putExtra("price", "240.00")
                .putExtra("nativeprice", "200.00").putExtra("zone", "看台B区").putExtra("row", "20").putExtra("leave", "1")
                .putExtra("splits", "1").putExtra("splits_number", "1").putExtra("deliver", "1").putExtra("note", "")
                .putExtra("sessionid", "2006").putExtra("eventid", "1004").putExtra("event_price_id", "3014")
                .putExtra("startTime", call("/getGETTICKETDELIVER", seller, "ticket_id", "40006").getString("start_time"));
        Activity edit = AppStart.build(intent);
        AppStart.settle(edit, 3000);
        edit.findViewById(R.id.selloncommit_edit_sellprice).performClick();
        // 301 is above 1.5 × 200 = 300, so the server's error text is toasted and the price stays
        // 240.00.
        type(R.id.deliver_company, "301");
        tap("确定");
        edit.findViewById(R.id.selloncommit_edit_btn_ensure).performClick();
        AppStart.settle(edit, 3000);
        assertEquals("error:售价不能超过原价的1.5倍(300.00元)", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.selloncommit_edit_btn_delete).performClick();
        tap("确认删除");
        AppStart.settle(edit, 3000);
        assertEquals("订单正在支付中，不能删除", ShadowToast.getTextOfLatestToast());
        assertEquals("240.00", listing(seller, "2006", "40006").getString("price"));
    }

    @Test
    public void shipAnExpressOrder() throws Exception {
        // Listing 40001 with delivery 1: the sold-list row opens a page that offers shipping and
        // shows the buyer's name and number.
        String order = paidOrder("40001", "1", "1");
        Activity main = sellTab();
        main.findViewById(R.id.sellticket_headview_jumpticketdetail).performClick();
        Activity sold = next(main);
        ListView list = sold.findViewById(R.id.buyercenter_alltickets);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity page = next(sold);
        shows(page, "要及时给买家发货", "阿木  13800000002", "确认发货");
        // The shipping dialog takes a courier and a tracking number. After success, both the page
        // and the buyer's order show them.
        page.findViewById(R.id.ensuredeliver_gopay).performClick();
        type(R.id.deliver_company, "顺丰速运");
        type(R.id.deliver_number, "SF1234567890");
        tap("确定");
        AppStart.settle(page, 3000);
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        shows(page, "顺丰速运  SF1234567890");
        JSONObject o = call("/getGETTICKETNODELIVER", buyer, "order_id", order).getJSONObject("order");
        assertEquals(Arrays.asList("已发货", "SF1234567890"), Arrays.asList(o.getString("status_str"), o.getString("tracking_number")));
    }

    @Test
    public void checkTheBuyersPickUpCode() throws Exception {
        // Listing 40002 with delivery 2: the seller's page must not reveal the buyer's receiving
        // code.
        String order = paidOrder("40002", "2", "2");
        String code = call("/getGETTICKETNODELIVER", buyer, "order_id", order).getJSONObject("order").getString("receiving_code");
        Activity main = sellTab();
        ListView list = main.findViewById(R.id.sellticket_listview);
        // The first order row comes after the list's header views.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity page = next(main);
        shows(page, "确认给票");
        assertFalse(AppStart.visibleTexts(page).contains(code));
        page.findViewById(R.id.ensuredeliver_gopay).performClick();
        // The same field takes the code. A wrong code is refused, while the real one completes the
        // order and credits the seller, bringing the balance to 1640.00.
        type(R.id.deliver_company, "000000");
        tap("验证");
        AppStart.settle(page, 3000);
        assertEquals("收货码无效", ShadowToast.getTextOfLatestToast());

        type(R.id.deliver_company, code);
        tap("验证");
        AppStart.settle(page, 3000);
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已完成", call("/getGETTICKETNODELIVER", buyer, "order_id", order).getJSONObject("order").getString("status_str"));
        assertEquals("1640.00", call("/standin/user", null, "mobile", "13800000001").getString("balance"));
    }

    @Test
    public void cancelASoldOrderWithCompensation() throws Exception {
        String order = paidOrder("40001", "1", "1");
        Activity main = sellTab();
        ListView list = main.findViewById(R.id.sellticket_listview);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity page = next(main);
        // Cancel opens a popup; its item with the cancel text is tapped, then the confirming
        // dialog, then the pay password.
        page.findViewById(R.id.ensuredeiliver_gocancle).performClick();
        AppStart.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "取消").performClick();
        AppStart.settle(page, 3000);
        tap("确定取消");
        ((MyEditText) inDialog(R.id.myeditText, null)).getFisrEditText().setText("123456");
        AppStart.settle(page, 3000);
        shows(page, "已取消");
        // The cancelled page starts URLPager. The buyer's order carries the compensation note, and
        // the buyer's balance becomes 2050.00.
        assertEquals(URLPager.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        JSONObject o = call("/getGETTICKETNODELIVER", buyer, "order_id", order).getJSONObject("order");
        assertEquals("卖家已取消，并已赔付保证金。", o.getString("cancel_note"));
        assertEquals("2050.00", call("/standin/user", null, "mobile", "13800000002").getString("balance"));
    }

    @Test
    public void theSellTabOfAGuestAndOfASeller() throws Exception {
        // With all preferences cleared the sell tab is a guest's: it is empty, and the publish
        // button starts Login.
        PrefsHelper.clearAll(app());
        Activity guest = sellTab();
        shows(guest, "我要卖票", "暂无票品");
        guest.findViewById(R.id.publisorder).performClick();
        assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // After the login, one pick-up order completed with its code and one paid express order
        // give the header figures and the row checked below.
        AccountJobsTest.login("13800000001", "seller123");
        String order = paidOrder("40002", "2", "2");
        call("/codeRECEIVING", seller, "order_id", order, "code",
                call("/getGETTICKETNODELIVER", buyer, "order_id", order).getJSONObject("order").getString("receiving_code"));
        paidOrder("40001", "1", "1");
        Activity main = sellTab();
        shows(main, "3", "¥1140.00", "未发货", "夏夜星河巡回演唱会 北京站");
    }

    // ---- helpers ----

    /** Picks the item at index on page of the listing's wheel sheet and confirms it. */
    private static void pick(Activity a, int page, int index) throws InterruptedException {
        // Idles first so the sheet fragment is attached before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((TicketEditPosFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("bottomSheet"))
                .getPages().get(page).selectItem(index);
        tap("确定");
        AppStart.settle(a, 1000);
    }

    /** The Intent SellTicketOnCommit sends with a fresh draft listing. */
    private static Intent publishIntent(Class<?> page, JSONObject draft, String verified, String price, String quantity)
            throws Exception {
        // The ticket id, account, deposit and settle value come from the getPUBLISHTICKET answer,
        // and isPub is set to no.
        return new Intent(app(), page).putExtra("verified", verified).putExtra("sellPriceString", price)
                .putExtra("quntityString", quantity).putExtra("ticketId", draft.getString("ticket_id"))
                .putExtra("user_account", draft.getString("user_account")).putExtra("deposit_amount", draft.getString("deposit_amount"))
                .putExtra(SellTicketOnCommit.PUBLISH_SETTLE, draft.getString("settle")).putExtra("isPub", "no");
    }

    /** A listing of the user's in a session, as the server holds it. */
    private static JSONObject listing(JSONObject user, String session, String id) throws Exception {
        // Fails the test when the id is not among the user's listings in that session.
        JSONArray all = call("/getGETITEMSingle", user, "session_id", session, "is_seller", "1").getJSONArray("ticket_list");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no listing " + id);
    }

    /** The main screen on the sell tab. */
    static Activity sellTab() throws Exception {
        // rb_news selects the sell tab; the two settles wait for the main screen and then for the
        // tab.
        Activity main = AppStart.build(new Intent(app(), BuyTicket.class));
        AppStart.settle(main, 10000);
        main.findViewById(R.id.rb_news).performClick();
        AppStart.settle(main, 10000);
        return main;
    }

    /** An order the buyer has made and paid from the wallet. */
    private String paidOrder(String ticket, String quantity, String delivery) throws Exception {
        String id = call("/getORDERCREATE", buyer, "ticket_id", ticket, "quantity", quantity, "delivery", delivery,
                "address_id", "60001").getString("order_id");
        // Payment must answer result 1 before the order can reach the seller's screens.
        assertEquals(1, call("/getPAYTICKET", buyer, "order_id", id, "pay_type", "0", "pay_password", "123456").getInt("result"));
        return id;
    }

    static Activity next(Activity from) throws Exception {
        // Taking the intent removes it from the activity's started queue, so a second next on the
        // same activity needs another tap first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        Activity a = AppStart.build(intent);
        AppStart.settle(a, 10000);
        return a;
    }

    /** Asserts that the screen shows these texts. */
    static void shows(Activity a, String... expected) {
        List<String> shown = AppStart.visibleTexts(a);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(expected)));
    }

    /** The dialog shown last that holds a view with this id or text. */
    private static View inDialog(int id, String text) {
        // Newest dialog first, skipping dismissed ones. With text null the id is searched,
        // otherwise the text, so callers pass 0 as the id when searching by text.
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (ds.get(i).isShowing()) {
                View root = ds.get(i).getWindow().getDecorView();
                View v = text == null ? root.findViewById(id) : AppStart.find(root, text);
                if (v != null) {
                    return v;
                }
            }
        }
        throw new AssertionError("no dialog shows " + (text == null ? "view " + id : "\"" + text + "\""));
    }

    /** Taps the view with this text in the dialog shown last. */
    static void tap(String text) {
        inDialog(0, text).performClick();
        // Idling runs the click's posted work, so the next step sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field with this id in the dialog shown last. */
    static void type(int id, String text) {
        ((TextView) inDialog(id, null)).setText(text);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A server call as the given user (a login answer, or null for none). */
    static JSONObject call(String path, JSONObject user, String... kv) throws Exception {
        // With a user, its user_id and token go first, followed by the kv pairs. No error_code
        // check is made, so callers assert on the fields they need.
        List<String> all = new ArrayList<>();
        if (user != null) {
            all.addAll(Arrays.asList("user_id", user.getString("user_id"), "token", user.getString("access_token")));
        }
        all.addAll(Arrays.asList(kv));
        return AccountJobsTest.post(path, all.toArray(new String[0]));
    }
}
