/*
 * Robolectric tests drive a logged-in buyer's wallet, top-up, withdrawal, ledger, address and
 * ticket-holder screens against a local StandInServer that is started and logged into before each
 * test. Each test starts from personal(), moves through screens with open() and next(), and
 * presses views through click() or tap(), which advance the main looper so clicks and server
 * replies take effect. Checks read on-screen texts, the latest toast or dialog, and the server's
 * own records fetched through call(). Activities built by next() are kept in CONTROLLERS so back()
 * can replay a return to the screen below. The map is cleared and the server stopped after every
 * test, and several tests stop the server early to reach the failure toasts.
 */
package com.zallavia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.processactivity.WithDrawSetWD;
import com.zallavia.client.processactivity.WithdrawsPage;
import com.zallavia.client.view.MyEditText;
import com.zallavia.standin.server.StandInServer;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Wallet, coupons, culture cards, addresses and ticket holders of a logged-in buyer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class WalletJobsTest {

    /**
     * Maps each activity built by next() to its controller, so back() can drive that activity's
     * lifecycle; it is static, so stopServer() must clear it or controllers would leak between
     * tests.
     */
    private static final Map<Activity, ActivityController<Activity>> CONTROLLERS = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Login must follow the server start, because it talks to that server; every test
        // therefore begins logged in as the same buyer account.
        StandInServer.start(AppStart.serverPort());
        AccountJobsTest.login("13800000002", "buyer123");
    }

    @After
    public void stopServer() {
        // Tests that already stopped the server mid-run reach this stop again.
        StandInServer.stop();
        CONTROLLERS.clear();
    }

    @Test
    public void walletShowsBalanceAndExchangesCouponAndCultureCodes() throws Exception {
        // The wallet balance shown here is the fixed starting balance that later tests also rely
        // on (2000.00).
        Activity wallet = open(personal(), R.id.personalcenter_mywallet_rl);
        shows(wallet, "2000.00");
        assertNotNull(((ImageView) wallet.findViewById(R.id.iv_banner)).getDrawable());
        click(wallet, wallet.findViewById(R.id.iv_banner));
        // getNextStartedActivity consumes the intent, so the web page started by the banner is
        // never built; only its URL, with the user query from me() and p=2, is checked.
        assertTrue(shadowOf(wallet).getNextStartedActivity().getStringExtra("URL").endsWith("/wallet-rules?" + me() + "&p=2"));

        tap(wallet, "优惠券");
        shows(wallet, "新人立减券");
        exchange(wallet, R.id.mywalletcoupon_code, R.id.exchangeCoupe, "big50", "兑换成功");
        shows(wallet, "大额立减券");
        // The same code is tried a second time in upper case and refused; the test fixes only the
        // toast, not the reason.
        exchange(wallet, R.id.mywalletcoupon_code, R.id.exchangeCoupe, "BIG50", "兑换码无效");

        tap(wallet, "文化卡");
        exchange(wallet, R.id.mywalletculture_code, R.id.mywalletculture_exchangeCoupe, "culture100", "兑换成功");
        // The culture card's title is split across text, so only its start and end are matched.
        assertTrue(AppStart.visibleTexts(wallet).stream().anyMatch(t -> t.startsWith("100元") && t.endsWith("文化卡")));
        exchange(wallet, R.id.mywalletculture_code, R.id.mywalletculture_exchangeCoupe, "CULTURE100", "兑换码无效");
    }

    @Test
    public void topUpThroughTheAlipayStandInStaysUnpaid() throws Exception {
        // R.id.personalcenter_login on the wallet screen leads to the deposit form, which is
        // opened from the wallet and not from the personal tab.
        Activity deposit = open(open(personal(), R.id.personalcenter_mywallet_rl), R.id.personalcenter_login);
        ((EditText) deposit.findViewById(R.id.deposit_pay_edit)).setText("100");
        deposit.findViewById(R.id.deposit_alpay).performClick();
        deposit.findViewById(R.id.ticket_detail_btn_ensure).performClick();
        // peek keeps the intent queued, so next() can still take and build the payment activity,
        // while this copy is kept to return the result.
        Intent payIntent = shadowOf(deposit).peekNextStartedActivity();
        Activity pay = next(deposit);
        // The payment screen finishes as soon as it is set up, so its result code is all the
        // deposit screen gets back.
        assertTrue(pay.isFinishing());
        // The null data intent plus that result code make the deposit screen show the
        // cancelled-top-up toast.
        shadowOf(deposit).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        assertEquals("充值取消", ShadowToast.getTextOfLatestToast());

        JSONObject charge = call("/standin/payments").getJSONArray("list").getJSONObject(0);
        // The server keeps a charge record of 100.00 with status 0, and the balance in the next
        // check stays at 2000.00, so an unfinished charge must not credit the account.
        assertEquals("100.00 0", charge.getString("amount") + " " + charge.getString("status"));
        assertEquals("2000.00", call("/getGETINFOACCOUNT").getString("user_account"));
    }

    @Test
    public void withdrawPagesAndTheLedger() throws Exception {
        Activity wallet = open(personal(), R.id.personalcenter_mywallet_rl);
        Activity web = open(wallet, R.id.mywalletaccount_getcash);
        shows(web, "提现");
        String me = me();
        WebView page = (WebView) web.findViewById(R.id.webview);
        // The withdraw page loads in a WebView, and its URL carries the same user query as the
        // wallet's web links.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/user/withdraw/?" + me + "&p=2"));
        web.findViewById(R.id.btn_withdrawdetail).performClick();
        assertTrue(shadowOf(web).getNextStartedActivity().getStringExtra("URL").contains("/withdraw-list/?" + me));
        // Calling the page's WebViewClient directly with the app's own URL scheme stands in for a
        // link on the page; the client answers by starting the withdraw-password screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ypiao://settingcipher");
        assertEquals(WithDrawSetWD.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // The native form: nothing in the app opens it any more, so it is built as the wallet once did.
        Activity form = AppStart.build(new Intent(RuntimeEnvironment.getApplication(), WithdrawsPage.class).putExtra("isPassWD", "1"));
        ((EditText) form.findViewById(R.id.alpay_account)).setText("amu@example.com");
        ((EditText) form.findViewById(R.id.withdraw_useraccount)).setText("阿木");
        ((EditText) form.findViewById(R.id.withdraw_mount)).setText("150");
        form.findViewById(R.id.withdrawpage_commit).performClick();
        // 150 is below the 200 minimum, so the form stops at a toast and sends nothing.
        assertEquals("提现金额必须200元起", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.withdraw_mount)).setText("300");
        form.findViewById(R.id.withdrawpage_commit).performClick();
        // A valid amount of 300 opens a password dialog; the password is typed into the first
        // inner field of its MyEditText.
        MyEditText password = (MyEditText) ShadowDialog.getLatestDialog().findViewById(R.id.myeditText);
        password.getFisrEditText().setText("123456");
        // No confirm button is pressed: between typing the password and the success toast there is
        // only settling.
        AppStart.settle(form, 10000);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // Twenty small withdrawals made through the server push the 300 withdrawal and the
        // starting top-up off the ledger's first page.
        for (int i = 0; i < 20; i++) {
            call("/getALIPAY", "amount", "1", "account", "amu@example.com", "real_name", "阿木", "password", "123456");
        }
        Activity ledger = open(wallet, R.id.personalcenter_mywallete);
        // The first page holds 20 rows although 22 records exist: 20 withdrawals of 1, the 300 one
        // and the top-up of 2000.
        assertEquals(20, ledgerRows(ledger).getCount());
        shows(ledger, "提现", "-1.00元");
        pullUp(ledger, R.id.pull_refresh_scrollview);
        ListAdapter rows = ledgerRows(ledger);
        // Pulling up loads the rest, so positions 20 and 21 are the 300 withdrawal and then the
        // oldest record, the top-up.
        assertEquals(22, rows.getCount());
        assertEquals("-300.00元", rowText(rows, 20, R.id.mywallet_detail_myrecord));
        assertEquals("充值 +2000.00元", rowText(rows, 21, R.id.mywallet_detail_state) + " "
                + rowText(rows, 21, R.id.mywallet_detail_myrecord));
    }

    @Test
    public void addressesAddSetDefaultEditAndDelete() throws Exception {
        Activity list = open(open(personal(), R.id.personalcenter_rlout), R.id.myaccountreset_rl_address);
        // The buyer starts with one address, which is the default.
        shows(list, "阿木", "北京市北京市朝阳区 星光路12号", "默认地址");
        tap(list, "新增收货地址");
        Activity edit = next(list);
        shows(edit, "添加地址");
        saveAddress(edit, "小周", "13900000009", "长安街1号");
        assertEquals("地址添加成功", ShadowToast.getTextOfLatestToast());
        back(edit, list);
        // A new address is added as non-default, and its area is written with spaces, unlike the
        // first address.
        shows(list, "小周", "北京市 北京市 东城区 长安街1号", "设为默认");

        // Pressing the second row's radio area moves the default, so the two rows' bottom labels
        // swap.
        click(list, row(list, 1).findViewById(R.id.rg_layout));
        assertEquals("设为默认", rowText(list, 0, R.id.tv_bottomstate));
        assertEquals("默认地址", rowText(list, 1, R.id.tv_bottomstate));

        ListView rows = (ListView) list.findViewById(R.id.userrestaddress_listview);
        // The position and id passed are both 1; the screen opens the editor for that row.
        rows.performItemClick(row(list, 1), 1, 1);
        edit = next(list);
        // A null name keeps name, mobile and area, so only the street changes and the save counts
        // as an edit.
        saveAddress(edit, null, null, "长安街2号");
        assertEquals("地址修改成功", ShadowToast.getTextOfLatestToast());
        back(edit, list);
        assertEquals("北京市 北京市 东城区 长安街2号", rowText(list, 1, R.id.addressitem_address));

        // Row 0 is no longer the default after the swap, so its delete is allowed once the dialog
        // is confirmed.
        click(list, row(list, 0).findViewById(R.id.addressitem_del_rl));
        tap(list, ShadowDialog.getLatestDialog(), "确定");
        // One address is left, the one added in this test.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("小周", rowText(list, 0, R.id.addressitem_name));
    }

    @Test
    public void theDefaultAddressStaysAndTheTenthIsTheLast() throws Exception {
        Activity list = open(open(personal(), R.id.personalcenter_rlout), R.id.myaccountreset_rl_address);
        // Row 0 is the only address and the default, so deleting it is refused even after
        // confirmation.
        click(list, row(list, 0).findViewById(R.id.addressitem_del_rl));
        tap(list, ShadowDialog.getLatestDialog(), "确定");
        assertEquals("不能删除默认地址", ShadowToast.getTextOfLatestToast());
        // Nor from its edit screen.
        ((ListView) list.findViewById(R.id.userrestaddress_listview)).performItemClick(row(list, 0), 0, 0);
        Activity defaultEdit = next(list);
        // The edit screen reached from that row refuses deletion with its own toast.
        click(defaultEdit, defaultEdit.findViewById(R.id.userrestaedit_delrl));
        assertEquals("不能删除默认使用的地址", ShadowToast.getTextOfLatestToast());
        // The server still holds the single address after both refusals.
        assertEquals(1, call("/getUSERRADDRESS").getJSONArray("list").length());

        // With i from 2 to 10 the server gets 9 more addresses, 10 in all, so the next one added
        // is over the limit.
        for (int i = 2; i <= 10; i++) {
            call("/getCREATEADDRESS", "name", "小周", "mobile", "13900000009", "specific_address", "长安街" + i + "号",
                    "province_id", "110000", "city_id", "110100", "county_id", "110101");
        }
        tap(list, "新增收货地址");
        Activity edit = next(list);
        saveAddress(edit, "小周", "13900000009", "长安街11号");
        // The refusal keeps the edit screen open, so the entries are not lost.
        assertEquals("添加地址的数量超过最大限制", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void ticketHoldersAddEditAndDelete() throws Exception {
        Activity users = open(open(personal(), R.id.personalcenter_rlout), R.id.myaccountreset_rl_users);
        // Holder names show with their first character masked, and ID numbers keep the first 3 and
        // last 4 digits around 11 stars.
        shows(users, "*木", "110***********1232");
        Activity add = open(users, R.id.btn_user_add);
        ((EditText) add.findViewById(R.id.name)).setText("李雷");
        ((EditText) add.findViewById(R.id.id_num)).setText("310104198505052345");
        // This ID number is refused by the app's check; the next one differs only in its last
        // digit and is accepted.
        click(add, add.findViewById(R.id.btn_yes));
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.id_num)).setText("310104198505052341");
        click(add, add.findViewById(R.id.btn_yes));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        back(add, users);
        // The list now shows both holders, each masked the same way.
        shows(users, "*木", "*雷", "310***********2341");

        SwipeMenuListView rows = (SwipeMenuListView) users.findViewById(R.id.user_list);
        // Row 1 is the holder just added; clicking it opens the editor.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity edit = next(users);
        shows(edit, "编辑联系人");
        ((EditText) edit.findViewById(R.id.name)).setText("韩梅梅");
        click(edit, edit.findViewById(R.id.btn_yes));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        back(edit, users);
        shows(users, "*梅梅");

        // The row's swipe menu button.
        click(users, ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(0));
        // The first child of the row's second child is the swipe menu's delete button; clicking it
        // deletes row 0, the original holder.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Only the renamed holder stays on screen, and the server agrees with a list of one.
        shows(users, "*梅梅");
        assertEquals(1, call("/getUSERLIST").getJSONArray("list").length());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        edit = next(users);
        // Stopping the server before saving makes the edit fail with a retry toast, and the editor
        // stays in use.
        StandInServer.stop();
        click(edit, edit.findViewById(R.id.btn_yes));
        assertEquals("修改失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketHoldersWithTheServerOutOfReach() throws Exception {
        Activity account = open(personal(), R.id.personalcenter_rlout);
        // The server is stopped after the account screen loads, so it is the holder list's own
        // request that fails.
        StandInServer.stop();
        Activity users = open(account, R.id.myaccountreset_rl_users);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The loading dialog is dismissed on failure and not left showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        Activity add = open(users, R.id.btn_user_add);
        ((EditText) add.findViewById(R.id.name)).setText("李雷");
        ((EditText) add.findViewById(R.id.id_num)).setText("310104198505052341");
        click(add, add.findViewById(R.id.btn_yes));
        assertEquals("添加失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aHolderDeletedElsewhereIsNotDeletedAgain() throws Exception {
        Activity users = open(open(personal(), R.id.personalcenter_rlout), R.id.myaccountreset_rl_users);
        // The first holder is deleted straight on the server, so the list on screen still shows
        // it.
        call("/deleteUSERLIST", "id", call("/getUSERLIST").getJSONArray("list").getJSONObject(0).getString("id"));
        SwipeMenuListView rows = (SwipeMenuListView) users.findViewById(R.id.user_list);
        click(users, ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(0));
        // Deleting the same holder again from the swipe menu must not report success.
        assertTrue(!"删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stale row stays, since the failed delete does not refresh the list.
        shows(users, "*木", "110***********1232");
    }

    /** Fills the address form (null keeps a field), picks the picker's first area on a new address, saves. */
    private static void saveAddress(Activity edit, String name, String mobile, String street) throws Exception {
        // When name is given, mobile is filled and the area picker's first choice is taken; this
        // path is for new addresses.
        if (name != null) {
            ((EditText) edit.findViewById(R.id.userrestaedit_name)).setText(name);
            ((EditText) edit.findViewById(R.id.userrestaedit_mobile)).setText(mobile);
            click(edit, edit.findViewById(R.id.rl_area));
            tap(edit, ShadowDialog.getLatestDialog(), "确定");
            // Confirming the picker unchanged gives the first province, city and district, written
            // with spaces.
            assertEquals("北京市 北京市 东城区", ((TextView) edit.findViewById(R.id.area)).getText().toString());
        }
        ((EditText) edit.findViewById(R.id.userrestaedit_address)).setText(street);
        click(edit, edit.findViewById(R.id.userrestaedit_create));
    }

    /**
     * Returns the ListView's child view, so the index counts visible rows and not adapter
     * positions.
     */
    private static View row(Activity list, int position) {
        return ((ListView) list.findViewById(R.id.userrestaddress_listview)).getChildAt(position);
    }

    private static String rowText(Activity list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Fills a code field, presses its exchange button, waits up to 10000 for the server reply and
     * checks the toast.
     */
    private static void exchange(Activity a, int input, int button, String code, String toast) throws Exception {
        ((EditText) a.findViewById(input)).setText(code);
        a.findViewById(button).performClick();
        AppStart.settle(a, 10000);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The user part of the web pages' query, as the app writes it. */
    static String me() {
        // Built from the saved user code and token, so it changes with whoever is logged in.
        Context c = RuntimeEnvironment.getApplication();
        return "u=" + PrefsHelper.getString2(c, "user_code") + "&t=" + PrefsHelper.getToken(c);
    }

    /** A form POST to the stand-in server with the logged-in user's id and token added. */
    static JSONObject call(String path, String... kv) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Adds the logged-in user's id and token to the body and passes the key-value pairs on to
        // SellJobsTest.call, which sends the request.
        return SellJobsTest.call(path, new JSONObject().put("user_id", PrefsHelper.getString2(c, "User_Id"))
                .put("access_token", PrefsHelper.getToken(c)), kv);
    }

    /** The main screen on its personal tab. */
    @SuppressWarnings("unchecked")
    static Activity personal() throws Exception {
        // The double cast lets BuyTicket be built as a plain Activity; this controller is not
        // stored in CONTROLLERS.
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) (Class<?>) BuyTicket.class).setup();
        Activity main = c.get();
        AppStart.settle(main, 20000);
        // The first settle gives the main screen up to 20000 for its start-up loads before the tab
        // is switched.
        main.findViewById(R.id.rb_smart).performClick();
        AppStart.settle(main, 10000);
        return main;
    }

    /** Clicks a view and builds the activity that click starts. */
    static Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return next(from);
    }

    /** Builds, as Android would, the activity the last one started. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so each started activity can be built only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        @SuppressWarnings("unchecked")
        ActivityController<Activity> c = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        // Only activities built here can later be the target of back(), which looks up their
        // controller in CONTROLLERS.
        CONTROLLERS.put(c.get(), c);
        AppStart.settle(c.get(), 10000);
        return c.get();
    }

    /** The finished activity's result goes back to the one below it, which comes to the front again. */
    static void back(Activity finished, Activity to) throws Exception {
        assertTrue(finished.isFinishing());
        // Hands the finished screen's result code and data to the screen below through
        // onActivityResult.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Pausing, stopping, restarting and resuming mirror a screen coming back to the front,
        // which is when these screens reload their lists.
        CONTROLLERS.get(to).pause().stop().restart().start().resume();
        AppStart.settle(to, 10000);
    }

    /** Clicks the shown view whose text is exactly text (a tab, a dialog's button). */
    static void tap(Activity a, String text) throws Exception {
        tap(a, null, text);
    }

    static void tap(Activity a, Dialog dialog, String text) throws Exception {
        // With a dialog the search runs over that dialog's window; otherwise it runs over the
        // activity's window, but the frames are always drawn on the activity.
        View v = AppStart.find((dialog == null ? a.getWindow() : dialog.getWindow()).getDecorView(), text);
        assertNotNull("no \"" + text + "\" shown", v);
        click(a, v);
    }

    /** Clicks a view, then lets the screen draw and its server calls run. */
    static void click(Activity a, View v) throws Exception {
        v.performClick();
        // Frames, as the screen would draw them: a ViewPager page change scrolls while drawn.
        View decor = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so each draw covers the whole screen.
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 rounds of 50 ms move the main looper on by 1 second, with the screen drawn after each
        // step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(frame);
        }
        AppStart.settle(a, 10000);
    }

    private static ListAdapter ledgerRows(Activity ledger) {
        // PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
        ListView list = ((PullToRefreshListView) ledger.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        ListAdapter rows = list.getAdapter();
        // Unwrapping a HeaderViewListAdapter keeps row positions free of the header and footer, so
        // position 0 is the first record.
        return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
    }

    static String rowText(ListAdapter rows, int position, int id) {
        // A null convertView and parent make the adapter inflate a fresh view for each position,
        // whether or not it is on screen.
        return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
    }

    /** Scrolls a pull-to-refresh list to its end and drags it further up, as a user loads more. */
    static void pullUp(Activity a, int id) throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(id);
        ListView list = ptr.getRefreshableView();
        // Scrolls by half a screen up to 50 times, stopping once the last row is visible.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        AppStart.settle(a, 2000);
        // The drag starts 10 px above the widget's bottom edge, in the middle of its width.
        float x = ptr.getWidth() / 2f;
        float y = ptr.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px every 20 ms drag the finger 600 px upward.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        // The finger lifts 220 ms after it went down, 600 px above where it started, which starts
        // the load of the next page.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 600, 0));
        AppStart.settle(a, 10000);
    }

    /** Asserts that the screen shows each of the texts. */
    static void shows(Activity a, String... wanted) {
        // Texts are read once, so every wanted text must already be on screen; a miss prints the
        // full list.
        List<String> now = AppStart.visibleTexts(a);
        for (String w : wanted) {
            assertTrue("\"" + w + "\" not in " + now, now.contains(w));
        }
    }
}
