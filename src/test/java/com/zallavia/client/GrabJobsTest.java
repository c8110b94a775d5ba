package com.zallavia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import com.zallavia.standin.server.StandInServer;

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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Issue 16: grab requests for sold-out shows: post, see, cancel, edit; the form's limits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class GrabJobsTest {

    private JsonObject login;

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
        assertEquals("5", grabsLeft());
        Activity show = openShow("1001");
        show.findViewById(R.id.iv_wang_buy).performClick();
        Activity form = AppStart.build(shadowOf(show).getNextStartedActivity());
        AppStart.settle(form, 8000);
        ((RecyclerView) form.findViewById(R.id.session_list)).getChildAt(1).performClick();
        AppStart.settle(form, 8000);
        ((RecyclerView) form.findViewById(R.id.recycler_flows)).getChildAt(1).performClick();
        AppStart.settle(form, 3000);
        quantityField(form).setText("2");
        ((EditText) form.findViewById(R.id.et_offer_price)).setText("700");
        form.findViewById(R.id.rl_cash).performClick();
        assertTrue(texts(form).contains("北京市北京市朝阳区 星光路12号"));
        form.findViewById(R.id.btn_bottomCommit).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(texts(password.getWindow().getDecorView()).contains("1400元"));
        enterPassword(password, form);

        Activity list = AppStart.build(shadowOf(form).getNextStartedActivity());
        AppStart.settle(list, 8000);
        assertTrue(texts(list).containsAll(Arrays.asList("夏夜星河巡回演唱会 北京站", "第二场", "抢票中", "¥700.00", "¥680.00", "x2")));
        assertEquals("4", grabsLeft());
    }

    /** Session page (BuyTicketSingleDetail) → grab dialog: logged out it asks for a login; logged in it posts the grab. */
    @Test
    public void postGrabFromSessionPage() throws Exception {
        Activity page = AppStart.build(new Intent(RuntimeEnvironment.getApplication(), BuyTicketSingleDetail.class)
                .putExtra("mevent_id", "1001").putExtra("session_id", "2002").putExtra("isChoose", "0"));
        AppStart.settle(page, 8000);
        PrefsHelper.putString2(page, "LoginState", "");
        page.findViewById(R.id.btn_grab).performClick();
        assertEquals(Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        PrefsHelper.putString2(page, "LoginState", "canEnterBuyticket");
        page.findViewById(R.id.btn_grab).performClick();
        AppStart.settle(page, 8000);
        Dialog form = ShadowDialog.getLatestDialog();
        ((RecyclerView) form.findViewById(R.id.recycler_flows)).getChildAt(1).performClick();
        AppStart.settle(page, 3000);
        ((EditText) form.findViewById(R.id.et_offer_price)).setText("700");
        form.findViewById(R.id.rl_cash).performClick();
        form.findViewById(R.id.btn_bottomCommit).performClick();
        enterPassword(ShadowDialog.getLatestDialog(), page);
        assertFalse(form.isShowing());
        assertEquals(GrabTicketListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        JsonObject grab = grabCall("/getGRABGETLIST", "start=0").getAsJsonArray("ticket_grab_list").get(0).getAsJsonObject();
        assertEquals("3005", grab.get("event_price_id").getAsString());
        assertEquals("700.00", grab.get("offer").getAsString());
    }

    /** Personal tab → my grabs: a total above the balance shows the top-up banner; a row is deleted. */
    @Test
    public void seeAndCancelGrabs() throws Exception {
        createGrab("2001", "3003", "3", "980", "1");
        createGrab("2003", "3009", "1", "300", "0");
        Activity main = AppStart.build(new Intent(RuntimeEnvironment.getApplication(), BuyTicket.class));
        AppStart.settle(main, 10000);
        main.findViewById(R.id.rb_smart).performClick();
        AppStart.settle(main, 5000);
        main.findViewById(R.id.personalcenter_invitation_jumpGrabTicketList).performClick();
        Activity list = AppStart.build(shadowOf(main).getNextStartedActivity());
        AppStart.settle(list, 8000);
        assertTrue(texts(list).containsAll(Arrays.asList("话剧《晚风里的灯塔》", "提醒中", "¥300.00", "抢票中", "¥980.00", "x3")));
        // 3 × 980 waits on a balance of 2000: top up the difference
        assertTrue(list.findViewById(R.id.rl_grab_headalert).isShown());
        list.findViewById(R.id.layout_grabticket_list_chargein).performClick();
        Intent topUp = shadowOf(list).getNextStartedActivity();
        assertEquals(DepositPage.class.getName(), topUp.getComponent().getClassName());
        assertEquals(940.0, Double.parseDouble(topUp.getStringExtra("pay")), 0.001);

        ListView rows = list.findViewById(R.id.id_listview);
        rows.getChildAt(0).findViewById(R.id.ll_delete).performClick();
        AppStart.settle(list, 5000);
        assertEquals("您的抢票已删除", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(list).contains("提醒中"));
        assertEquals(1, grabCall("/getGRABGETLIST", "start=0").getAsJsonArray("ticket_grab_list").size());
    }

    /** My grabs → a row opens the edit form: a budget below the tier's listings is called too low; the saved offer shows. */
    @Test
    public void editGrab() throws Exception {
        createGrab("2001", "3001", "2", "300", "1");
        Activity list = AppStart.build(new Intent(RuntimeEnvironment.getApplication(), GrabTicketListActivity.class));
        AppStart.settle(list, 8000);
        ListView rows = list.findViewById(R.id.id_listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppStart.settle(list, 8000);
        EditText offer = list.findViewById(R.id.et_offer_price);
        assertEquals("300", offer.getText().toString());

        // typing the budget, then the keyboard closing, checks the price (listings of the tier: 400, 420)
        offer.requestFocus();
        offer.setText("350");
        View form = ((GrabTicketListActivity) list).grabTicketFragment.getView();
        int bottom = form.getBottom();
        form.layout(form.getLeft(), form.getTop(), form.getRight(), bottom - 600);
        form.layout(form.getLeft(), form.getTop(), form.getRight(), bottom);
        AppStart.settle(list, 3000);
        assertTrue(windowTexts(list).contains("当前预算过低,提高预算可提高抢票成功率"));

        list.findViewById(R.id.btn_bottomCommit).performClick();
        enterPassword(ShadowDialog.getLatestDialog(), list);
        assertTrue(list.isFinishing());
        Activity again = AppStart.build(shadowOf(list).getNextStartedActivity());
        AppStart.settle(again, 8000);
        assertTrue(texts(again).containsAll(Arrays.asList("¥350.00", "x2")));
        assertFalse(texts(again).contains("¥300.00"));
    }

    /** The grab form's checks: at most quantity_limit (6) tickets; no new grab once grab_count_max (5) are open. */
    @Test
    public void grabFormLimits() throws Exception {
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
        assertEquals("6", quantityField(form).getText().toString());
        assertTrue(windowTexts(form).contains("最多购买6张"));

        ((EditText) form.findViewById(R.id.et_offer_price)).setText("200");
        form.findViewById(R.id.rl_alert).performClick();
        form.findViewById(R.id.btn_bottomCommit).performClick();
        AppStart.settle(form, 2000);
        assertEquals("您不能再求票,已到达求票上限!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        assertEquals("0", grabsLeft());
    }

    /** The quantity field the user sees: NumberSelector stacks a new row on each initWithNumber. */
    private static EditText quantityField(Activity a) {
        ViewGroup selector = a.findViewById(R.id.numberselector);
        return selector.getChildAt(selector.getChildCount() - 1).findViewById(R.id.et_number);
    }

    private static void enterPassword(Dialog password, Activity host) throws Exception {
        ((MyEditText) password.findViewById(R.id.myeditText)).getFisrEditText().setText("123456");
        AppStart.settle(host, 5000);
    }

    private String grabsLeft() throws Exception {
        return grabCall("/getGRABCHECKPERMISSION", "session_id=2002").get("grab_count_left").getAsString();
    }

    /** Posts a grab at the server as the buyer (mode 1 delivers to the default address). */
    private void createGrab(String session, String tier, String quantity, String offer, String mode) throws Exception {
        String address = grabCall("/getUSERRADDRESS", "is_default=1").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
        grabCall("/getGRABCREATE", "session_id=" + session + "&event_price_id=" + tier + "&quantity=" + quantity + "&offer=" + offer
                + "&mode=" + mode + "&delivery=1&address_id=" + address + "&pay_password=123456").get("ticket_grab_id").getAsString();
    }

    /** A call to the server as the logged-in buyer. */
    private JsonObject grabCall(String path, String form) throws Exception {
        return post(path, "user_id=" + login.get("user_id").getAsString() + "&token=" + login.get("access_token").getAsString() + "&" + form);
    }

    /** The texts (or hints) of the shown TextViews, also those scrolled out of sight. */
    private static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.isShown() && v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.length() > 0 || t.getHint() != null) {
                out.add(t.length() > 0 ? t.getText().toString().trim() : "hint:" + t.getHint());
            }
        }
        if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of every window shown, popups included. */
    private static List<String> windowTexts(Activity a) {
        List<String> out = new ArrayList<>();
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            out.addAll(texts(w));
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

    /** Logs in at the server and stores the prefs enteractivity/Login writes after ACCESSTOKENDES. */
    private static JsonObject logIn(String mobile, String password) throws Exception {
        JsonObject json = post("/getACCESSTOKEN", "mobile=" + mobile + "&password=" + password);
        Context c = RuntimeEnvironment.getApplication();
        PrivacyPrefs.getInstance(c).setPrivacyAgreed(true);
        PrefsHelper.putString2(c, "cityId", "852");
        PrefsHelper.putString2(c, "user_name", json.get("user_name").getAsString());
        PrefsHelper.savePhoneNumber(c, mobile);
        PrefsHelper.savePassword(c, password);
        PrefsHelper.putString2(c, "LoginState", "canEnterBuyticket");
        PrefsHelper.putString2(c, "User_Id", json.get("user_id").getAsString());
        PrefsHelper.putString2(c, "LoginBuy", "ResetLogin");
        PrefsHelper.saveToken(c, json.get("access_token").getAsString());
        PrefsHelper.putString2(c, "user_code", json.get("user_code").getAsString());
        return json;
    }

    private static JsonObject post(String path, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(StandInServer.baseUrl() + path).openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
