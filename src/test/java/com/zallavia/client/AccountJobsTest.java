/*
 * Drives the account screens under Robolectric against StandInServer. Each test starts the server
 * on the port the app is configured for and stops it afterwards. Tests open screens with start,
 * follow the intents they send with next, and bring a lower screen back to the front with backTo.
 * Each of these runs the main looper through AppStart.settle or await, so server answers can
 * arrive. Form checks are read from toasts through toastOf, and the server's state is checked
 * directly with post. login signs in by calling the server and writing the preferences itself, so
 * a test can begin logged in without going through the Login screen.
 */
package com.zallavia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.enteractivity.HelpAndCustomerService;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.enteractivity.RegistSetp2;
import com.zallavia.client.enteractivity.WantPage;
import com.zallavia.client.processactivity.AboutUs;
import com.zallavia.client.processactivity.GrabTicketListActivity;
import com.zallavia.client.processactivity.InvitationPager;
import com.zallavia.client.processactivity.MyOrderList;
import com.zallavia.client.processactivity.MyWalletPage;
import com.zallavia.client.processactivity.ResetUserInfo;
import com.zallavia.client.processactivity.TipResponse;
import com.zallavia.client.utils.DesCrypto;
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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The account jobs: register, log in, forgotten password, profile and settings, the personal tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AccountJobsTest {

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, so codes, accounts and tokens changed by one test do not
        // carry into the next.
        StandInServer.start(AppStart.serverPort());
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void registerFromLoginThenLoggedIn() throws Exception {
        ActivityController<? extends Activity> main = start(new Intent(app(), BuyTicket.class));
        ActivityController<? extends Activity> login = openLoginFromPersonalTab(main);
        login.get().findViewById(R.id.login_btn_regist).performClick();
        Activity step1 = next(login.get()).get();
        View getCode = step1.findViewById(R.id.regist1_btn_getcode);
        // Getting a code is checked field by field: an empty number first, then a number the
        // server refuses, then a new one.
        assertEquals("手机号未填写", toastOf(getCode));
        type(step1, R.id.regist1_phone_num, "13800000002");
        // This number is the one the login tests sign in with, so it already has an account. The
        // toast shows the server's answer as it is.
        assertEquals("3004", toastOf(getCode));
        type(step1, R.id.regist1_phone_num, "13900000009");
        assertEquals("验证码已发送", toastOf(getCode));
        type(step1, R.id.regist1_passwd_code, "123");
        assertEquals("验证码长度不够", toastOf(byText(step1, R.string.regist1_lay_t2)));
        // lastCode returns the code the server recorded as sent by SMS to this number, so the test
        // types the real one.
        type(step1, R.id.regist1_passwd_code, StandInServer.api().lastCode("13900000009", "sms"));
        byText(step1, R.string.regist1_lay_t2).performClick();

        Activity step2 = next(step1).get();
        // The phone number is carried from step 1 into step 2.
        assertTrue(AppStart.visibleTexts(step2).contains("13900000009"));
        View regist = byText(step2, R.string.regist2_lay_t6);
        type(step2, R.id.regist2_passwd_num, "abc12");
        assertEquals("密码长度不够", toastOf(regist));
        type(step2, R.id.regist2_passwd_num, "newpass1");
        assertEquals("称呼不能为空", toastOf(regist));
        type(step2, R.id.regist2_name, "小王");
        step2.findViewById(R.id.rb2).performClick();
        assertEquals("注册成功", toastOf(regist));
        // A successful registration finishes step 2 by itself; the test only waits for it.
        await(step2::isFinishing);

        backTo(login);
        // Login then finishes on its own once the user is registered and signed in.
        await(login.get()::isFinishing);
        backTo(main);
        // The personal tab now greets the new user by name and shows the phone number with only
        // its first three and last four digits visible.
        assertTrue(AppStart.visibleTexts(main.get()).toString(), AppStart.visibleTexts(main.get()).containsAll(Arrays.asList("小王女士", "139****0009")));
    }

    @Test
    public void registerWithAWrongCode() throws Exception {
        // Asks the server for a registration code directly, so step 2 can be opened without going
        // through step 1.
        post(ApiInfo.getInstance().getGETCODE(), "mobile", "13900000008", "registered", "0");
        // The code passed in the intent is not the one just sent, so the register button must
        // fail.
        Activity step2 = start(new Intent(app(), RegistSetp2.class).putExtra("code", "000000")
                .putExtra("phone_num", "13900000008")).get();
        type(step2, R.id.regist2_passwd_num, "newpass1");
        type(step2, R.id.regist2_name, "小王");
        assertEquals("验证码错误", toastOf(byText(step2, R.string.regist2_lay_t6)));
        assertFalse(step2.isFinishing());
        // A login with the new number and password gets error_code 3001 instead of a token.
        assertEquals(3001, post(ApiInfo.getInstance().getACCESSTOKEN(), "mobile", "13900000008", "password", "newpass1")
                .optInt("error_code"));
    }

    @Test
    public void logInFromThePersonalTab() throws Exception {
        ActivityController<? extends Activity> main = start(new Intent(app(), BuyTicket.class));
        ActivityController<? extends Activity> login = openLoginFromPersonalTab(main);
        // A correct phone and password with the agreement ticked; the login button is clicked at
        // once, not through toastOf.
        fillLogin(login.get(), "13800000002", "buyer123", true).performClick();
        await(login.get()::isFinishing);
        backTo(main);
        List<String> texts = AppStart.visibleTexts(main.get());
        // The tab shows the name with its honorific, the masked phone number and the balance.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("阿木先生", "138****0002", "2000.00")));
        // Once the user is logged in, the login button is no longer shown.
        assertFalse(main.get().findViewById(R.id.personalcenter_login).isShown());
    }

    @Test
    public void loginErrors() throws Exception {
        Activity login = start(new Intent(app(), Login.class).putExtra("ItemDetailJump", "personal")).get();
        // Each row holds phone, password, agreement flag ("1" means ticked) and the expected
        // toast. Each row breaks exactly one rule, so the rows also show the order in which the
        // screen checks them.
        String[][] cases = {
                {"", "buyer123", "1", "信息未填写"},
                {"13800000002", "", "1", "密码不能为空"},
                {"13800000002", "buyer", "1", "密码长度不够"},
                {"13800000002", "buyer123", "0", "请勾选下方协议"},
                {"13800000002", "wrongpass", "1", "密码错误"},
                {"13800000099", "buyer123", "1", "未注册"},
        };
        // One Login screen serves all rows, because none of them logs in and so the screen never
        // finishes.
        for (String[] c : cases) {
            assertEquals(c[3], toastOf(fillLogin(login, c[0], c[1], c[2].equals("1"))));
        }
        // a space typed after the first digit is dropped, and the cursor stays after the digit
        EditText phone = login.findViewById(R.id.login_phone_num);
        phone.setText("1");
        phone.getText().insert(1, " ");
        assertEquals("1", phone.getText().toString());
        assertEquals(1, phone.getSelectionStart());
        assertFalse(login.isFinishing());
        // None of the failed attempts saved a token.
        assertEquals(null, PrefsHelper.getToken(login));
    }

    @Test
    public void staleTokensAreRenewedSilently() throws Exception {
        login("13800000002", "buyer123");
        // Replaces the valid token with one the server does not know, while the saved phone number
        // and password stay in place.
        PrefsHelper.saveToken(app(), "not-a-token");
        ActivityController<? extends Activity> main = start(new Intent(app(), BuyTicket.class));
        main.get().findViewById(R.id.rb_smart).performClick();
        // Opening the personal tab makes server calls with the bad token. The tab must still show
        // the user, and by then the stored token has been replaced.
        AppStart.settle(main.get(), 5000);
        assertTrue(AppStart.visibleTexts(main.get()).contains("阿木先生"));
        String renewed = PrefsHelper.getToken(app());
        assertFalse(renewed.equals("not-a-token"));

        // Makes the server drop this number's tokens, so the token the app renewed a moment ago is
        // now stale too.
        post("/standin/expireTokens", "mobile", "13800000002");
        // Leaving the personal tab and coming back makes it load again with the expired token.
        main.get().findViewById(R.id.rb_home).performClick();
        main.get().findViewById(R.id.rb_smart).performClick();
        await(() -> !PrefsHelper.getToken(app()).equals(renewed));
        // The token the app stored last is accepted by the server for this user.
        assertEquals("阿木", post(ApiInfo.getInstance().getUSERINFO(), "user_id", PrefsHelper.getString2(app(), "User_Id"),
                "token", PrefsHelper.getToken(app())).optString("user_name"));
    }

    @Test
    public void forgottenPasswordThenLoggedInWithTheNewOne() throws Exception {
        ActivityController<? extends Activity> main = start(new Intent(app(), BuyTicket.class));
        // The wallet row opens the Login screen while nobody is logged in.
        main.get().findViewById(R.id.rb_smart).performClick();
        main.get().findViewById(R.id.personalcenter_mywallet_rl).performClick();
        ActivityController<? extends Activity> login = next(main.get());
        byText(login.get(), R.string.login_lay_t2).performClick();
        Activity find1 = next(login.get()).get();
        View getCode = find1.findViewById(R.id.findpasswd_getcode);
        View nextStep = byText(find1, R.string.findpasswd1_t2);
        type(find1, R.id.findpasswd_phone_num, "13800000099");
        // An unregistered number is refused before any code is sent.
        assertEquals("该手机号未注册", toastOf(getCode));
        type(find1, R.id.findpasswd_phone_num, "13800000002");
        type(find1, R.id.findpasswd_code, "123456");
        // A wrong code is refused even before any code has been requested; only after that does
        // the test ask for one.
        assertEquals("验证码不正确", toastOf(nextStep));
        assertEquals("验证码已发送", toastOf(getCode));
        type(find1, R.id.findpasswd_code, StandInServer.api().lastCode("13800000002", "sms"));
        nextStep.performClick();

        Activity find2 = next(find1).get();
        type(find2, R.id.findpasswd1_passwd1, "newpass2");
        type(find2, R.id.findpasswd1_passwd2, "newpass3");
        assertEquals("两次密码不一致", toastOf(byText(find2, R.string.findpasswd2_t2)));
        type(find2, R.id.findpasswd1_passwd2, "newpass2");
        byText(find2, R.string.findpasswd2_t2).performClick();
        // Step 2 finishes itself once the new password is accepted.
        await(find2::isFinishing);

        backTo(login);
        await(login.get()::isFinishing);
        // The reset leaves the app logged in, and the Login screen under it finishes by itself.
        assertEquals("canEnterBuyticket", PrefsHelper.getString2(app(), "LoginState"));
        // The old password is now answered with error_code 3002 instead of a token.
        assertEquals(3002, post(ApiInfo.getInstance().getACCESSTOKEN(), "mobile", "13800000002", "password", "buyer123")
                .optInt("error_code"));
    }

    @Test
    public void personalTabCountsAndEntries() throws Exception {
        login("13800000002", "buyer123");
        ActivityController<? extends Activity> main = start(new Intent(app(), BuyTicket.class));
        main.get().findViewById(R.id.rb_smart).performClick();
        AppStart.settle(main.get(), 5000);
        List<String> texts = AppStart.visibleTexts(main.get());
        // The balance and two counts shown on the personal tab.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2000.00", "1", "0")));
        // Each row holds a view id and the activity a click on it must start.
        Object[][] entries = {
                {R.id.personalcenter_rlout, ResetUserInfo.class},
                {R.id.personalcenter_myorder, MyOrderList.class},
                {R.id.tv_w4pay, MyOrderList.class},
                {R.id.personalcenter_mywallet_rl, MyWalletPage.class},
                {R.id.quan, MyWalletPage.class},
                {R.id.ll_want, WantPage.class},
                {R.id.personalcenter_invitation_jumpGrabTicketList, GrabTicketListActivity.class},
                {R.id.personcenter_kefu, HelpAndCustomerService.class},
                {R.id.peronalcenter_tips, TipResponse.class},
                {R.id.personalcenter_invitation_rl, InvitationPager.class},
                {R.id.personcenter_aboutus, AboutUs.class},
        };
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent and not against an earlier one.
        for (Object[] e : entries) {
            main.get().findViewById((Integer) e[0]).performClick();
            Intent started = shadowOf(main.get()).getNextStartedActivity();
            assertNotNull(e[1].toString(), started);
            assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
        }
        // Tips is clicked again, and this time its screen is built to check what it shows.
        main.get().findViewById(R.id.peronalcenter_tips).performClick();
        assertTrue(AppStart.visibleTexts(next(main.get()).get()).contains("意见反馈"));
        // 加入QQ群 hands the group's key to the QQ app.
        main.get().findViewById(R.id.peronalcenter_joinqqGroup).performClick();
        // The intent's data is a URL whose query ends with the key, URL-encoded, so "=" appears as
        // %3D.
        assertTrue(shadowOf(main.get()).getNextStartedActivity().getDataString().endsWith("k%3Dstandin-group-key"));
    }

    @Test
    public void profileAndChangePassword() throws Exception {
        login("13800000002", "buyer123");
        // A 1536-byte file in the cache folder makes the cache size the profile shows more than
        // zero.
        java.nio.file.Files.write(new java.io.File(app().getCacheDir(), "page.html").toPath(), new byte[1536]);
        Activity profile = openProfile(start(new Intent(app(), BuyTicket.class))).get();
        assertTrue(AppStart.visibleTexts(profile).toString(), AppStart.visibleTexts(profile).containsAll(Arrays.asList("阿木先生", "138****0002", "已设置")));
        // 清除缓存 shows the size with its unit
        String cacheSize = ((TextView) profile.findViewById(R.id.btn_cachesize)).getText().toString();
        // Digits, a dot, two decimals and a K, M or G unit followed by B: "1.50KB" matches, a bare
        // "1536B" does not.
        assertTrue(cacheSize, cacheSize.matches("\\d+\\.\\d\\d[KMG]B"));
        assertEquals("提现密码不可修改", toastOf(profile.findViewById(R.id.myaccountreset_rl_withdraw_passwd)));
        profile.findViewById(R.id.myaccountreset_rl_passwd).performClick();
        Activity reset = next(profile).get();
        View update = byText(reset, R.string.userresetpasswd_t2);
        assertEquals("请填写当前密码", toastOf(update));
        type(reset, R.id.resetnew_current, "wrongpass");
        type(reset, R.id.resetnew, "newpass4");
        type(reset, R.id.resetnew_cofirm, "newpass5");
        // The wrong current password is still in the form, yet the mismatch is reported first, so
        // the two new passwords are compared before the current one is checked with the server.
        assertEquals("两次密码填写不一致", toastOf(update));
        type(reset, R.id.resetnew_cofirm, "newpass4");
        assertEquals("密码错误", toastOf(update));
        type(reset, R.id.resetnew_current, "buyer123");
        assertEquals("修改成功", toastOf(update));
        assertTrue(reset.isFinishing());
        // login asserts that an access token comes back, so this checks that the new password
        // works.
        login("13800000002", "newpass4");
    }

    @Test
    public void setThePayPassword() throws Exception {
        // A second account, so this test can set a pay password on it.
        login("13800000003", "seller456");
        Activity profile = openProfile(start(new Intent(app(), BuyTicket.class))).get();
        profile.findViewById(R.id.myaccountreset_rl_withdraw_passwd).performClick();
        Activity set = next(profile).get();
        View commit = set.findViewById(R.id.withdraw_passwd_commit);
        type(set, R.id.withdraw_passwd, "12345");
        assertEquals("请输入6位数密码", toastOf(commit));
        type(set, R.id.withdraw_passwd, "654321");
        type(set, R.id.withdraw_passwd_reset, "654320");
        assertEquals("两次密码不一致", toastOf(commit));
        type(set, R.id.withdraw_passwd_reset, "654321");
        assertEquals("设置成功请牢记密码", toastOf(commit));
        // A result code of 1 goes back to the profile screen along with the finish.
        assertEquals(1, shadowOf(set).getResultCode());
        assertTrue(set.isFinishing());
        // The server reports withdraw_password as "1" for this user afterwards.
        assertEquals("1", post(ApiInfo.getInstance().getUSERINFO(), "user_id", PrefsHelper.getString2(app(), "User_Id"),
                "token", PrefsHelper.getToken(app())).optString("withdraw_password"));
    }

    @Test
    public void logOutFromTheProfile() throws Exception {
        login("13800000002", "buyer123");
        ActivityController<? extends Activity> main = start(new Intent(app(), BuyTicket.class));
        Activity profile = openProfile(main).get();
        profile.findViewById(R.id.myaccountreset_logout).performClick();
        // Logging out finishes the profile screen at once.
        assertTrue(profile.isFinishing());
        backTo(main);
        // Back on the personal tab, the login button shows again and the user's name is gone.
        assertTrue(main.get().findViewById(R.id.personalcenter_login).isShown());
        assertFalse(AppStart.visibleTexts(main.get()).contains("阿木先生"));
        // Logging out also clears the stored token.
        assertEquals(null, PrefsHelper.getToken(app()));
    }

    // ---- helpers ----------------------------------------------------------------------------

    /**
     * Logs in as enteractivity/Login does: the ACCESSTOKENDES call with the DES-encrypted password,
     * then the preferences Login writes on success.
     */
    static JSONObject login(String mobile, String password) throws Exception {
        Context c = app();
        // The password is DES-encrypted with the same key string the app uses, then URL-encoded,
        // and sent on the ACCESSTOKENDES call.
        String des = URLEncoder.encode(DesCrypto.encryptText("DES_KEY_PLACEHOLDER", password), "UTF-8");
        JSONObject json = post(ApiInfo.getInstance().getACCESSTOKENDES(), "mobile", mobile, "password", des, "version", "3.1.2");
        // A refused login fails here, with the server's answer as the message, rather than writing
        // empty preferences.
        assertTrue(json.toString(), json.has("access_token"));
        // These are the same preference keys, with the same values, that Login writes on success;
        // screens read them to decide whether someone is logged in.
        PrefsHelper.putString2(c, "user_name", json.optString("user_name"));
        PrefsHelper.savePhoneNumber(c, mobile);
        PrefsHelper.savePassword(c, password);
        PrefsHelper.putString2(c, "LoginState", "canEnterBuyticket");
        PrefsHelper.putString2(c, "User_Id", json.optString("user_id"));
        PrefsHelper.putString2(c, "LoginBuy", "ResetLogin");
        PrefsHelper.saveToken(c, json.optString("access_token"));
        PrefsHelper.putString2(c, "user_code", json.optString("user_code"));
        return json;
    }

    /** A form POST to the stand-in server under the path ApiInfo gives; the JSON answer. */
    static JSONObject post(String path, String... kv) throws Exception {
        // The path comes after the server URL from ApiInfo, so it can be an API path or a
        // server-only one such as /standin/expireTokens.
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiInfo.getInstance().getServerurl() + path).openConnection();
        conn.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // kv holds alternating names and values; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name. For example, ("mobile", "1", "a", "x
        // y") gives "mobile=1&a=x+y".
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // Closing the output stream ends the request body before the answer is read.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // HttpURLConnection throws an IOException here when the server answers with an error
        // status.
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        // The body must be one JSON object; anything else makes JSONObject throw.
        return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    /** The personal tab of the main screen, then its login button; the Login screen it opens. */
    private static ActivityController<? extends Activity> openLoginFromPersonalTab(ActivityController<? extends Activity> main)
            throws Exception {
        // The login button is clicked right after switching tabs, with no settle in between.
        main.get().findViewById(R.id.rb_smart).performClick();
        main.get().findViewById(R.id.personalcenter_login).performClick();
        return next(main.get());
    }

    /** The personal tab of the main screen, then the user row: the profile screen. */
    private static ActivityController<? extends Activity> openProfile(ActivityController<? extends Activity> main) throws Exception {
        main.get().findViewById(R.id.rb_smart).performClick();
        // Waits for the personal tab's server calls, so the user row is filled in before it is
        // clicked.
        AppStart.settle(main.get(), 5000);
        main.get().findViewById(R.id.personalcenter_rlout).performClick();
        return next(main.get());
    }

    /** Types phone and password into the Login screen and ticks the agreement or not; the login button. */
    private static View fillLogin(Activity login, String phone, String password, boolean agree) {
        type(login, R.id.login_phone_num, phone);
        type(login, R.id.login_passwd_num, password);
        ((CheckBox) login.findViewById(R.id.tv_xie)).setChecked(agree);
        // Returns the button without clicking it, so callers can click it through toastOf or
        // directly.
        return login.findViewById(R.id.login_btn_button);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The intent must name its component, because the activity class is loaded from that name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        // setup takes the activity to resumed and visible; the settle then lets the first server
        // calls answer.
        AppStart.settle(c.get(), 3000);
        return c;
    }

    /** The activity "from" started last, built with the Intent it sent. */
    private static ActivityController<? extends Activity> next(Activity from) throws Exception {
        // Takes the recorded intent off the shadow's queue, so the same intent is never followed
        // twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        return start(intent);
    }

    /** The screen below comes back to the front, as Android does when the one above finishes. */
    private static void backTo(ActivityController<? extends Activity> below) throws Exception {
        // Runs the lifecycle Android runs when the screen above finishes, then settles for up to
        // 10 s so anything reloaded on restart or resume can arrive.
        below.pause().stop().restart().resume();
        AppStart.settle(below.get(), 10000);
    }

    /** The view showing the given text (buttons the layouts give no id). */
    private static View byText(Activity a, int textId) {
        // AppStart.find prefers a view whose whole text matches and falls back to one whose text
        // only contains it. The view must be shown, so hidden copies are skipped.
        View v = AppStart.find(a.getWindow().getDecorView(), a.getString(textId));
        assertNotNull(a.getString(textId), v);
        return v;
    }

    /** Taps a view and waits (idling the main looper) for the toast it leads to; its text. */
    private static String toastOf(View v) throws Exception {
        // Counting toasts before the click means an older toast cannot satisfy the wait. A click
        // that shows no toast fails with "timed out".
        int before = ShadowToast.shownToastCount();
        v.performClick();
        await(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls for up to 30 s, each time advancing the main looper by 50 ms and sleeping 20 ms of
     * real time so background server calls can progress. The final assert fails the test if the
     * condition never became true.
     */
    static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Sets the text directly rather than through key events; the phone field's dropped space in
     * loginErrors shows the field's own handling still runs.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * The Application Robolectric created from the manifest, used for intents and preferences.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
