package com.zallavia.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;
import com.amap.api.location.APSService;

import com.zallavia.client.config.PrivacyPrefs;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: what Android does when the user taps the icon, with the stand-in server as the
 * backend. The manifest's Application is created by Robolectric; this starts the manifest's
 * MAIN/LAUNCHER activity, agrees to the privacy dialog as a user would, follows the started intent
 * to the main screen, waits while its server calls run, prints the texts each of the four tabs
 * shows and saves a screenshot of each (start.png is the home tab, start-shows.png its list of
 * shows) in the build folder (system property start.out, else target/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    private static final int[] TABS = {R.id.rb_home, R.id.rb_news, R.id.rb_message, R.id.rb_smart};
    private static final String[] TAB_FILES = {"start.png", "start-sell.png", "start-message.png", "start-personal.png"};

    @Before
    public void startServer() throws IOException {
        // the consent flag's holder is process-wide: make it read this (fresh) install's settings
        ReflectionHelpers.setStaticField(PrivacyPrefs.class, "instance", null);
        PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication());
        StandInServer.start(serverPort());
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launcher);
        launch.setClassName(app, launcher.activityInfo.name);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("Launcher: " + launcher.activityInfo.name);
        Activity splash = build(launch);
        settle(splash, 2000);

        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("Consent dialog: " + visibleTexts(consent.getWindow().getDecorView()));
            View yes = consent.findViewById(R.id.yes);
            System.out.println("Clicking \"" + ((TextView) yes).getText() + "\"");
            yes.performClick();
        }

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the launcher started nothing", next);
        System.out.println("Started: " + next.getComponent().getClassName());
        Activity main = build(next);
        settle(main, 30000);

        for (int i = 0; i < TABS.length; i++) {
            RadioButton tab = (RadioButton) main.findViewById(TABS[i]);
            if (i > 0) {
                tab.performClick();
                settle(main, 15000);
            }
            System.out.println();
            System.out.println("== Main screen, tab \"" + tab.getText() + "\" ==");
            for (String text : visibleTexts(main)) {
                System.out.println(text);
            }
            File png = screenshot(main, TAB_FILES[i]);
            System.out.println("Screenshot: " + (png == null ? "(nothing drawn)" : png.getPath()));
            if (i == 0) {
                // The home header fills the screen: scroll to the list of shows, as a user would.
                ListView list = (ListView) main.findViewById(R.id.buyer_list);
                list.setSelection(list.getHeaderViewsCount());
                settle(main, 5000);
                System.out.println();
                System.out.println("== Main screen, tab \"" + tab.getText() + "\", scrolled to the shows ==");
                for (String text : visibleTexts(main)) {
                    System.out.println(text);
                }
                png = screenshot(main, "start-shows.png");
                System.out.println("Screenshot: " + (png == null ? "(nothing drawn)" : png.getPath()));
                list.setSelection(0);
            }
        }
        assertTrue(main.findViewById(R.id.vp_content).isShown());
    }

    /** The port in $ZALLAVIA_SERVER_URL (what the app's native config library answers), else 18080. */
    static int serverPort() {
        String url = System.getenv("ZALLAVIA_SERVER_URL");
        if (url != null && !url.trim().isEmpty()) {
            int port = URI.create(url.trim()).getPort();
            if (port > 0) {
                return port;
            }
        }
        return StandInServer.DEFAULT_PORT;
    }

    /** Builds the activity the intent names and takes it to resumed and visible, as Android would. */
    @SuppressWarnings("unchecked")
    static Activity build(Intent intent) throws ClassNotFoundException {
        // Android binds no service the manifest doesn't declare, as AMap's location service isn't.
        // Robolectric would connect it with an empty binder, and a location client that heard of
        // the connection before its first request would send every request there, unanswered.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, APSService.class));
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The screen as Android brings it back after a rotation or after its process was killed: a new
     * activity of the same intent, created from the state the old one saved, resumed and visible.
     */
    static Activity rebuilt(Activity old) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(old, state);
        return Robolectric.buildActivity(old.getClass(), old.getIntent()).setup(state).get();
    }

    /**
     * Runs the main looper (the xUtils stand-in answers there) while server calls are under way:
     * until the shown texts have stayed the same for a second and a half, or the time is up. The
     * two-digit fields of the home's flash-sale clock tick every second and don't count.
     */
    static void settle(Activity activity, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        long stableSince = System.currentTimeMillis();
        List<String> last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<String> now = visibleTexts(activity);
            now.removeIf(t -> t.matches("\\d\\d"));
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1500) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /**
     * The texts of the TextViews (and buttons) under a view that are not hidden, attached or not, also
     * those scrolled out of sight; of a ViewPager only the page it shows.
     */
    static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim().replace('\n', ' '));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
                out.addAll(visibleTexts(child));
            }
        }
        return out;
    }

    static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The first shown TextView (or button) whose text is the given one, else the first whose text contains it. */
    static View find(View root, String text) {
        View whole = find(root, text, true);
        return whole != null ? whole : find(root, text, false);
    }

    private static View find(View v, String text, boolean whole) {
        if (!v.isShown()) {
            return null;
        }
        String t = v instanceof TextView ? ((TextView) v).getText().toString().trim() : null;
        if (t != null && (whole ? t.equals(text) : t.contains(text))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, whole);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view of the given type. */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG in the build folder; null when nothing could be drawn. */
    static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File(System.getProperty("start.out", "target"));
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
