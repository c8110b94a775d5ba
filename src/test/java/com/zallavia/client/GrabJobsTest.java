/*
 * Exercises grab requests under Robolectric against a server restarted for each test, with the
 * buyer logged in: posting them from a show page or a session page, listing, deleting and editing
 * them, and the form's limits. Grabs are seeded straight at the server through createGrab, and
 * results are checked both on screen (visibleTexts, and windowTexts for popups in windows of their
 * own) and at the server through grabCall, which posts with the login reply held in the field.
 * restartWith21Grabs renews the server and the login together, because a restarted server starts
 * again from its initial data.
 */
package com.zallavia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.processactivity.DepositPage;
import com.zallavia.client.processactivity.GrabTicketListActivity;
import com.zallavia.client.view.MyEditText;
import com.zallavia.client.view.MySwipeRefreshLayout;
import com.zallavia.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Grab requests for sold-out shows: post, see, cancel, edit; the form's limits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class GrabJobsTest {

    /**
     * The login reply that grabCall posts with; replaced whenever the server is restarted.
     */
    private JSONObject login;

    @Before
    public void startServer() throws Exception {
        StandInServer.start(AppStart.serverPort());
        login = logIn("13800000002", "buyer123");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Show page → grab form: sold-out second session, 680 tier, 2 tickets at most 700 each, auto-buy, pay password. */
    @Test
    public void postGrabFromShowPage() throws Exception {
        // Five grabs are allowed on session 2002 at first, and one post leaves four.
        assertEquals("5", grabsLeft());
        Activity show = openShow("1001");
        show.findViewById(R.id.iv_wang_buy).performClick();
        Activity form = AppStart.build(shadowOf(show).getNextStartedActivity());
        AppStart.settle(form, 8000);
        ((RecyclerView) form.findViewById(R.id.session_list)).getChildAt(1).performClick();
        AppStart.settle(form, 8000);
        ((RecyclerView) form.findViewById(R.id.recycler_flows)).getChildAt(1).performClick();
        AppStart.settle(form, 3000);
        // quantityField picks the visible row of the number selector, which stacks rows.
        quantityField(form).setText("2");
        ((EditText) form.findViewById(R.id.et_offer_price)).setText("350.5");
        form.findViewById(R.id.rl_cash).performClick();
        form.findViewById(R.id.btn_bottomCommit).performClick();
        // At 350.5 a dialog shows the total of 2 × 350.5 = 701; it is dismissed so the budget can
        // be changed to 700.
        assertTrue(AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("701元"));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) form.findViewById(R.id.et_offer_price)).setText("700");
        assertTrue(AppStart.visibleTexts(form).contains("北京市北京市朝阳区 星光路12号"));
        form.findViewById(R.id.btn_bottomCommit).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        // With 2 tickets at 700, the password dialog shows 1400.
        assertTrue(AppStart.visibleTexts(password.getWindow().getDecorView()).contains("1400元"));
        enterPassword(password, form);

        // After the password, the form starts the grab list, which shows the new grab with its
        // budget, tier price and quantity.
        Activity list = AppStart.build(shadowOf(form).getNextStartedActivity());
        AppStart.settle(list, 8000);
        assertTrue(AppStart.visibleTexts(list).containsAll(Arrays.asList("夏夜星河巡回演唱会 北京站", "第二场", "抢票中", "¥700.00", "¥680.00", "x2")));
        assertEquals("4", grabsLeft());
    }

    /** Session page (BuyTicketSingleDetail) → grab dialog: logged out it asks for a login; logged in it posts the grab. */
    @Test
    public void postGrabFromSessionPage() throws Exception {
        Activity page = AppStart.build(new Intent(RuntimeEnvironment.getApplication(), BuyTicketSingleDetail.class)
                .putExtra("mevent_id", "1001").putExtra("session_id", "2002").putExtra("isChoose", "0"));
        AppStart.settle(page, 8000);
        // An empty LoginState counts as logged out, so the grab button starts Login instead of
        // opening the form.
        PrefsHelper.putString2(page, "LoginState", "");
        page.findViewById(R.id.btn_grab).performClick();
        assertEquals(Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        PrefsHelper.putString2(page, "LoginState", "canEnterBuyticket");
        page.findViewById(R.id.btn_grab).performClick();
        AppStart.settle(page, 8000);
        Dialog form = ShadowDialog.getLatestDialog();
        // the tier shown selected when the form opens is taken without a tap, and a budget with cents
        ((EditText) form.findViewById(R.id.et_offer_price)).setText("350.5");
        form.findViewById(R.id.btn_bottomCommit).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        // With quantity one, the budget of 350.5 is shown unrounded; closing the password dialog
        // leaves the form open to change the tier.
        assertTrue(AppStart.visibleTexts(password.getWindow().getDecorView()).contains("350.5元"));
        password.findViewById(R.id.ib_close_showinput).performClick();
        ((RecyclerView) form.findViewById(R.id.recycler_flows)).getChildAt(1).performClick();
        AppStart.settle(page, 3000);
        ((EditText) form.findViewById(R.id.et_offer_price)).setText("700");
        form.findViewById(R.id.rl_cash).performClick();
        form.findViewById(R.id.btn_bottomCommit).performClick();
        enterPassword(ShadowDialog.getLatestDialog(), page);
        assertFalse(form.isShowing());
        assertEquals(GrabTicketListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        JSONObject grab = grabCall("/getGRABGETLIST", "start", "0").getJSONArray("ticket_grab_list").getJSONObject(0);
        // The server's record carries tier 3005 (row 1) and the offer with two decimals.
        assertEquals("3005", grab.getString("event_price_id"));
        assertEquals("700.00", grab.getString("offer"));

        // Closed before the server replies, the form lets them go.
        page.findViewById(R.id.btn_grab).performClick();
        // Pending transactions are run so the dialog fragment exists before it is dismissed and
        // the dismissal is applied before the reply; the settle then lets the reply arrive with
        // the form already gone.
        page.getFragmentManager().executePendingTransactions();
        ((DialogFragment) page.getFragmentManager().findFragmentByTag(BuyTicketSingleDetail.FRAGMENT_TAG_GRAB_TICKET)).dismiss();
        page.getFragmentManager().executePendingTransactions();
        AppStart.settle(page, 5000);

        // Rotated or restarted with the form open, the page comes back without the form.
        page.findViewById(R.id.btn_grab).performClick();
        AppStart.settle(page, 8000);
        Activity again = AppStart.rebuilt(page);
        AppStart.settle(again, 8000);
        assertNull(again.getFragmentManager().findFragmentByTag(BuyTicketSingleDetail.FRAGMENT_TAG_GRAB_TICKET));
    }

    /** Personal tab → my grabs: a total above the balance shows the top-up banner; a row is deleted. */
    @Test
    public void seeAndCancelGrabs() throws Exception {
        // Three tickets at 980 in mode 1, and one ticket at 300 in mode 0.
        createGrab("2001", "3003", "3", "980", "1");
        createGrab("2003", "3009", "1", "300", "0");
        Activity main = AppStart.build(new Intent(RuntimeEnvironment.getApplication(), BuyTicket.class));
        AppStart.settle(main, 10000);
        main.findViewById(R.id.rb_smart).performClick();
        AppStart.settle(main, 5000);
        main.findViewById(R.id.personalcenter_invitation_jumpGrabTicketList).performClick();
        Activity list = AppStart.build(shadowOf(main).getNextStartedActivity());
        AppStart.settle(list, 8000);
        assertTrue(AppStart.visibleTexts(list).containsAll(Arrays.asList("话剧《晚风里的灯塔》", "提醒中", "¥300.00", "抢票中", "¥980.00", "x3")));
        // 3 × 980 waits on a balance of 2000: top up the difference
        assertTrue(list.findViewById(R.id.rl_grab_headalert).isShown());
        list.findViewById(R.id.layout_grabticket_list_chargein).performClick();
        Intent topUp = shadowOf(list).getNextStartedActivity();
        assertEquals(DepositPage.class.getName(), topUp.getComponent().getClassName());
        // 3 × 980 = 2940 against 2000 leaves 940, passed to the top-up page as its pay extra.
        assertEquals(940.0, Double.parseDouble(topUp.getStringExtra("pay")), 0.001);

        ListView rows = list.findViewById(R.id.id_listview);
        // Row 0 is the reminder grab (its status text vanishes), so one grab remains at the
        // server.
        rows.getChildAt(0).findViewById(R.id.ll_delete).performClick();
        AppStart.settle(list, 5000);
        assertEquals("您的抢票已删除", ShadowToast.getTextOfLatestToast());
        assertFalse(AppStart.visibleTexts(list).contains("提醒中"));
        assertEquals(1, grabCall("/getGRABGETLIST", "start", "0").getJSONArray("ticket_grab_list").length());
    }

    /** My grabs → a row opens the edit form: a budget below the tier's listings is called too low; the saved offer shows. */
    @Test
    public void editGrab() throws Exception {
        createGrab("2001", "3001", "2", "300", "1");
        // another address has become the default since the grab was posted
        String saved = grabCall("/getUSERRADDRESS", "is_default", "1").getJSONArray("list").getJSONObject(0).getString("id");
        grabCall("/getCREATEADDRESS", "name", "阿木", "mobile", "13800000002", "province_id", "110000", "city_id", "110100",
                "county_id", "110105", "specific_address", "月光路8号", "is_default", "1");
        Activity list = AppStart.build(new Intent(RuntimeEnvironment.getApplication(), GrabTicketListActivity.class));
        AppStart.settle(list, 8000);
        ListView rows = list.findViewById(R.id.id_listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppStart.settle(list, 8000);
        EditText offer = list.findViewById(R.id.et_offer_price);
        // The form opens with the grab's saved offer of 300.
        assertEquals("300", offer.getText().toString());
        assertTrue(AppStart.visibleTexts(list).contains("北京市北京市朝阳区 星光路12号"));

        // typing the budget, then the keyboard closing, checks the price (listings of the tier: 400, 420)
        offer.requestFocus();
        offer.setText("350");
        View form = ((GrabTicketListActivity) list).grabTicketFragment.getView();
        int bottom = form.getBottom();
        // Shrinking the form by 600 px and restoring it is taken as the keyboard opening and
        // closing, which starts the budget check against the tier's listings.
        form.layout(form.getLeft(), form.getTop(), form.getRight(), bottom - 600);
        form.layout(form.getLeft(), form.getTop(), form.getRight(), bottom);
        AppStart.settle(list, 3000);
        // 350 is below both listings, so the too-low warning shows in a popup window, read through
        // windowTexts.
        assertTrue(windowTexts(list).contains("当前预算过低,提高预算可提高抢票成功率"));

        offer.setText("350.5");
        list.findViewById(R.id.btn_bottomCommit).performClick();
        // 2 × 350.5 = 701 again, shown in a dialog that is dismissed before the budget goes back
        // to 350.
        assertTrue(AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("701元"));
        ShadowDialog.getLatestDialog().dismiss();
        offer.setText("350");
        list.findViewById(R.id.btn_bottomCommit).performClick();
        enterPassword(ShadowDialog.getLatestDialog(), list);
        // Saving finishes the edit screen and starts the grab list again, which now shows the new
        // offer instead of 300.
        assertTrue(list.isFinishing());
        Activity again = AppStart.build(shadowOf(list).getNextStartedActivity());
        AppStart.settle(again, 8000);
        assertTrue(AppStart.visibleTexts(again).containsAll(Arrays.asList("¥350.00", "x2")));
        assertFalse(AppStart.visibleTexts(again).contains("¥300.00"));
        assertEquals(saved, grabCall("/getGRABGETLIST", "start", "0").getJSONArray("ticket_grab_list").getJSONObject(0).getString("address_id"));
    }

    /** My grabs with the server out of reach: a pull-down refresh still ends; a failed load-more is asked for again. */
    @Test
    public void refreshGrabsWithTheServerOutOfReach() throws Exception {
        createGrab("2001", "3001", "2", "300", "1");
        Activity list = AppStart.build(new Intent(RuntimeEnvironment.getApplication(), GrabTicketListActivity.class));
        AppStart.settle(list, 8000);
        SwipeRefreshLayout swipe = list.findViewById(R.id.id_swipe_ly);
        assertFalse(swipe.isRefreshing());
        StandInServer.stop();
        ((GrabTicketListActivity) list).onRefresh();
        AppStart.settle(list, 5000);
        assertFalse(swipe.isRefreshing());

        // With 21 grabs, a load-more (as the list's layout starts it) that fails is asked for again: the 21st shows.
        restartWith21Grabs();
        ((GrabTicketListActivity) list).onRefresh();
        AppStart.settle(list, 5000);
        StandInServer.stop();
        ((MySwipeRefreshLayout) swipe).setLoading(true);
        ((GrabTicketListActivity) list).onLoad();
        // This load-more fails because the server is stopped.
        AppStart.settle(list, 5000);
        // The restarted server holds 21 new grabs, so the repeated load-more succeeds.
        restartWith21Grabs();
        ((MySwipeRefreshLayout) swipe).setLoading(true);
        ((GrabTicketListActivity) list).onLoad();
        AppStart.settle(list, 5000);
        ListView rows = list.findViewById(R.id.id_listview);
        // The wrapped adapter counts only data rows, without the list's header and footer views.
        assertEquals(21, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
    }

    /** A fresh server, logged in again, with 21 notify-only grabs that a listing at 400 met at once (so none holds a place). */
    private void restartWith21Grabs() throws Exception {
        // A restarted server starts from its initial data, so the login is renewed and the grabs
        // created again.
        StandInServer.start(AppStart.serverPort());
        login = logIn("13800000002", "buyer123");
        for (int i = 0; i < 21; i++) {
            // Each of the 21 is one ticket at 500 in mode 0 on tier 3001.
            createGrab("2001", "3001", "1", "500", "0");
        }
    }

    /** The grab form's checks: at most quantity_limit (6) tickets; no new grab once grab_count_max (5) are open. */
    @Test
    public void grabFormLimits() throws Exception {
        // 1 + 3 + 1 = 5 open grabs across sessions 2001, 2002 and 2004 fill the limit of five.
        createGrab("2001", "3003", "1", "100", "0");
        for (String tier : new String[]{"3004", "3005", "3006"}) {
            createGrab("2002", tier, "1", "100", "0");
        }
        createGrab("2004", "3010", "1", "100", "0");
        Activity show = openShow("1002");
        show.findViewById(R.id.iv_wang_buy).performClick();
        Activity form = AppStart.build(shadowOf(show).getNextStartedActivity());
        AppStart.settle(form, 8000);
        quantityField(form).setText("9");
        // Typing 9 leaves 6 in the field, and a popup names the limit of six.
        assertEquals("6", quantityField(form).getText().toString());
        assertTrue(windowTexts(form).contains("最多购买6张"));

        ((EditText) form.findViewById(R.id.et_offer_price)).setText("200");
        form.findViewById(R.id.rl_alert).performClick();
        form.findViewById(R.id.btn_bottomCommit).performClick();
        AppStart.settle(form, 2000);
        // With five grabs open, the commit is refused with a toast, no screen starts and no grabs
        // are left.
        assertEquals("您不能再求票,已到达求票上限!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        assertEquals("0", grabsLeft());
    }

    /** The quantity field the user sees: NumberSelector stacks a new row on each initWithNumber. */
    private static EditText quantityField(Activity a) {
        ViewGroup selector = a.findViewById(R.id.numberselector);
        // The last child is the row stacked most recently, which is the one on screen.
        return selector.getChildAt(selector.getChildCount() - 1).findViewById(R.id.et_number);
    }

    private static void enterPassword(Dialog password, Activity host) throws Exception {
        ((MyEditText) password.findViewById(R.id.myeditText)).getFisrEditText().setText("123456");
        // Filling the first field submits the password; settling the host lets the post and the
        // following navigation finish.
        AppStart.settle(host, 5000);
    }

    private String grabsLeft() throws Exception {
        // The number of grabs the buyer may still post, asked for session 2002.
        return grabCall("/getGRABCHECKPERMISSION", "session_id", "2002").getString("grab_count_left");
    }

    /** Posts a grab at the server as the buyer (mode 1 delivers to the default address). */
    private void createGrab(String session, String tier, String quantity, String offer, String mode) throws Exception {
        // Grabs go to the buyer's current default address.
        String address = grabCall("/getUSERRADDRESS", "is_default", "1").getJSONArray("list").getJSONObject(0).getString("id");
        // Reading ticket_grab_id makes a failed create throw here instead of in a later assertion.
        grabCall("/getGRABCREATE", "session_id", session, "event_price_id", tier, "quantity", quantity, "offer", offer,
                "mode", mode, "delivery", "1", "address_id", address, "pay_password", "123456").getString("ticket_grab_id");
    }

    /** A call to the server as the logged-in buyer. */
    private JSONObject grabCall(String path, String... kv) throws Exception {
        // Posts through SellJobsTest.call with the stored login reply.
        return SellJobsTest.call(path, login, kv);
    }

    /** The texts of every window shown, popups included. */
    private static List<String> windowTexts(Activity a) {
        List<String> out = new ArrayList<>();
        // Each view root held by the window manager, including popups outside the activity's own
        // window.
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            out.addAll(AppStart.visibleTexts(w));
        }
        return out;
    }

    private static Activity openShow(String eventId) throws Exception {
        BottomListModel.ItemInfo info = new BottomListModel.ItemInfo();
        info.setEvent_id(eventId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item_info", info);
        Activity a = AppStart.build(new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class).putExtras(bundle));
        AppStart.settle(a, 8000);
        return a;
    }

    /** Logs in, after the splash's consent and with the tab host's city. */
    private static JSONObject logIn(String mobile, String password) throws Exception {
        // Unlike BuyJobsTest's logIn it stores only the consent and the city id, and returns the
        // reply instead of keeping it.
        Context c = RuntimeEnvironment.getApplication();
        PrivacyPrefs.getInstance(c).setPrivacyAgreed(true);
        PrefsHelper.putString2(c, "cityId", "852");
        return AccountJobsTest.login(mobile, password);
    }
}
