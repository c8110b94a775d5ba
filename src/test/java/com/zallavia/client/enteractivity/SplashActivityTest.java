/*
 * Robolectric tests of the launch path, each begun as a fresh install: startServer clears the
 * PrivacyPrefs singleton and starts StandInServer, and stopServer stops it. A test builds
 * SplashActivity, then either answers its consent dialog or presets the flag, and reads the
 * intents the splash fired. openNext builds BuyTicket from the first of those intents. waitForText
 * then pumps the main looper and scrolls buyer_list until shows finds SEED_SHOW.
 */
package com.zallavia.client.enteractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.standin.server.StandInServer;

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
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The start as a user meets it: the launcher asks for privacy consent, then opens the main screen,
 * whose home tab lists the shows of the stand-in server's seed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SplashActivityTest {

    /**
     * shows compares whole texts, so this must equal a show title the server returns, not just
     * part of one.
     */
    private static final String SEED_SHOW = "夏夜星河巡回演唱会 北京站";

    @Before
    public void startServer() throws Exception {
        // the consent flag's holder is process-wide; each test is a fresh install
        ReflectionHelpers.setStaticField(PrivacyPrefs.class, "instance", null);
        PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication());
        String url = System.getenv("ZALLAVIA_SERVER_URL");
        // Only the port of ZALLAVIA_SERVER_URL is used and its host is ignored. Unset or blank
        // gives DEFAULT_PORT, a URL ending in :8080 gives 8080, and one without a port gives -1
        // from URI.getPort.
        int port = url == null || url.trim().isEmpty() ? StandInServer.DEFAULT_PORT : URI.create(url.trim()).getPort();
        StandInServer.start(port);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void consentOpensTheMainScreenWithTheShows() throws Exception {
        // setup() runs create, start and resume, so the consent dialog is already up when
        // getLatestDialog is read.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(PrivacyPrefs.getInstance(splash).isPrivacyAgreed());

        Activity main = openNext(splash);
        ListView shows = (ListView) main.findViewById(R.id.buyer_list);
        assertTrue("the home tab shows the seed's shows", waitForText(main, shows, SEED_SHOW));
    }

    @Test
    public void refusedConsentStillOpensTheApp() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();

        assertFalse(PrivacyPrefs.getInstance(splash).isPrivacyAgreed());
        Activity main = openNext(splash);
        ListView shows = (ListView) main.findViewById(R.id.buyer_list);
        assertTrue(waitForText(main, shows, SEED_SHOW));

        // the next start asks again
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With the flag still false, the second splash shows a new dialog, which getLatestDialog
        // now returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushForAShowOpensItOverTheMainScreen() throws Exception {
        PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication()).setPrivacyAgreed(true);
        // This is the show id that the detail intent's item_info must carry back.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("event_id", "1001");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();

        // both at once: the show's page, and under it the main screen
        Set<String> started = new HashSet<>();
        // getNextStartedActivity yields each recorded start once and then null, so the loop drains
        // them all. A set is used because the order of the two starts is not checked.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
            if (next.getComponent().getClassName().endsWith("SubjectDetailActivity")) {
                BottomListModel.ItemInfo show = (BottomListModel.ItemInfo) next.getSerializableExtra("item_info");
                assertEquals("1001", show.getEvent_id());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(BuyTicket.class.getName(),
                "com.zallavia.client.improve.ui.activity.SubjectDetailActivity")), started);
        assertTrue(splash.isFinishing());
    }

    private static Activity openNext(Activity splash) {
        // The first start the splash recorded must be BuyTicket; that intent, extras included,
        // builds the main screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BuyTicket.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(BuyTicket.class, next).setup().get();
    }

    /**
     * Runs the main looper while the server answers; once the list is filled, scrolls through it
     * as a user would until a row shows the text.
     */
    private static boolean waitForText(Activity activity, ListView list, String text) throws InterruptedException {
        // This is a 20 second wall-clock limit. idleFor advances Robolectric's clock by 50 ms to
        // run posted work, and Thread.sleep gives the server's own thread real time to answer.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // getCount includes headers and footers, so one header, ten shows and one footer gives
            // rows 1 to 10. Selecting a row and idling lays it out in the window, where shows can
            // reach it.
            for (int row = list.getHeaderViewsCount(); row < list.getCount() - list.getFooterViewsCount(); row++) {
                list.setSelection(row);
                shadowOf(Looper.getMainLooper()).idle();
                if (shows(activity.getWindow().getDecorView(), text)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        // isShown is false if this view or any ancestor is hidden or detached, so scrapped or
        // invisible rows never match.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
