package com.zallavia.client;

import static com.zallavia.client.AppStart.build;
import static com.zallavia.client.AppStart.settle;
import static com.zallavia.client.AppStart.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.microquation.linkedme.android.util.LinkProperties;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.enteractivity.CityChoicePager;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.enteractivity.WantPage;
import com.zallavia.client.improve.ui.activity.SubjectDetailActivity;
import com.zallavia.client.model.BottomListModel;
import com.zallavia.client.processactivity.BuyTicketGetDetailCount;
import com.zallavia.client.processactivity.BuyTicketSerchTicket;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.processactivity.CateWebPager;
import com.zallavia.client.processactivity.DiscountTicket;
import com.zallavia.client.processactivity.EmptyActivity;
import com.zallavia.client.processactivity.HotTicketActivity;
import com.zallavia.client.processactivity.NewTicketDetail;
import com.zallavia.client.processactivity.PromotionClass;
import com.zallavia.client.processactivity.SerchTikcetPager;
import com.zallavia.client.processactivity.TipResponse;
import com.zallavia.client.processactivity.URLPager;
import com.zallavia.standin.server.StandInServer;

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

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/** Browsing: home feed, city, search, lists, show detail, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class BrowseJobsTest {

    private static final String BASKETBALL = "城市篮球联赛总决赛";
    private static final String PLAY = "话剧《晚风里的灯塔》";
    private static final String CONCERT = "夏夜星河巡回演唱会 北京站";
    private static final String MUSICAL = "音乐剧《雨巷》";

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StandInServer.start(AppStart.serverPort());
        // What the main screen leaves in the preferences on its home tab (first-run city), which
        // the later screens read.
        PrefsHelper.putString2(app, "city", "北京");
        PrefsHelper.putString2(app, "cityId", "852");
        PrefsHelper.putString2(app, "ViewPagerName", "BuyTicketPager");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void homeFeedShowsTheCitysShowsAndOpensWhatEachItemNames() throws Exception {
        Activity main = home();
        View home = homeRoot(main);
        ListView list = (ListView) home.findViewById(R.id.buyer_list);
        assertTrue(visibleTexts(home).containsAll(Arrays.asList("演唱会", "话剧歌剧", "抢票攻略", "限时抢购", "热门演出")));
        // The Beijing shows, soonest first, with date, venue, state and lowest price.
        assertEquals(Arrays.asList(BASKETBALL, PLAY, CONCERT, MUSICAL), titles(list));
        assertTrue(rows(list).get(1).contains("星河剧场 售票中 购票 150 起 8.3折"));
        assertTrue(rows(list).get(3).contains("预约"));
        List<String> hot = AppStart.visibleTexts(home.findViewById(R.id.hsv_series));
        assertEquals(BASKETBALL, hot.get(2));
        assertTrue(AppStart.visibleTexts(home.findViewById(R.id.fl_sale_content)).containsAll(Arrays.asList("8.3折", PLAY)));
        // The flash sale's clock counts down to its next round.
        List<String> clock = visibleTexts(home.findViewById(R.id.quickbanner_clock));
        settle(main, 1500);
        assertNotEquals(clock, visibleTexts(home.findViewById(R.id.quickbanner_clock)));

        // Scrolled down to the shows, a row opens its show.
        list.setSelection(list.getHeaderViewsCount());
        settle(main, 2000);
        tap(list, BASKETBALL);
        assertEquals("1004", item(next(main, SubjectDetailActivity.class)).event_id);
        list.setSelection(0);
        settle(main, 2000);
        firstImage(home.findViewById(R.id.ll_series_content)).performClick();
        assertEquals("1004", item(next(main, SubjectDetailActivity.class)).event_id);
        // The loop banners: a show, a keyword search, a web page.
        tapBanner(main, 0);
        assertEquals("1001", item(next(main, SubjectDetailActivity.class)).event_id);
        tapBanner(main, 1);
        assertEquals("话剧", next(main, SerchTikcetPager.class).getStringExtra("keyword"));
        tapBanner(main, 2);
        assertTrue(next(main, URLPager.class).getStringExtra("URL").contains("/standin/page/grab-guide"));
        // The category menu: type 1 searches the category, type 2 is a web page.
        tap(home, "演唱会");
        assertEquals("演唱会", next(main, SerchTikcetPager.class).getStringExtra("category"));
        tap(home, "抢票攻略");
        assertTrue(next(main, CateWebPager.class).getStringExtra("url").contains("grab-guide"));
        // The quick banners: flash sale, a show (after its sessions are fetched), hot, a search.
        home.findViewById(R.id.quickbanner_1).performClick();
        next(main, PromotionClass.class);
        home.findViewById(R.id.quickbanner_2).performClick();
        settle(main, 3000);
        assertEquals("1004", item(next(main, SubjectDetailActivity.class)).event_id);
        home.findViewById(R.id.quickbanner_3).performClick();
        assertEquals("2", next(main, SerchTikcetPager.class).getStringExtra("sort"));
        home.findViewById(R.id.quickbanner_4).performClick();
        assertEquals("演唱会", next(main, SerchTikcetPager.class).getStringExtra("keyword"));
        home.findViewById(R.id.rl_hot_event_bar).performClick();
        next(main, HotTicketActivity.class);
        home.findViewById(R.id.rl_Sale_bar).performClick();
        next(main, DiscountTicket.class);
        home.findViewById(R.id.fragment_imageBack).performClick();
        next(main, BuyTicketSerchTicket.class);
    }

    @Test
    public void aChosenCityReloadsTheHomeAndSellTabs() throws Exception {
        ActivityController<BuyTicket> controller = Robolectric.buildActivity(BuyTicket.class).setup();
        Activity main = controller.get();
        settle(main, 20000);
        View home = homeRoot(main);
        home.findViewById(R.id.fragment_txt_actCity_choice).performClick();
        Activity cities = build(next(main, CityChoicePager.class));
        settle(cities, 5000);
        List<String> shown = visibleTexts(cities.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("热门城市", "S", "上海", "杭州")));
        tap(cities.getWindow().getDecorView(), "上海");
        assertTrue(cities.isFinishing());
        // Back on the main screen, which reloads its tabs for the new city.
        controller.pause().stop().restart().resume();
        settle(main, 10000);
        assertEquals("上海", ((TextView) home.findViewById(R.id.fragment_txt_actCity_choice)).getText().toString());
        ListView list = (ListView) home.findViewById(R.id.buyer_list);
        assertEquals(Arrays.asList("新年古典音乐会"), titles(list));

        // A city with no shows: an empty list, and the hot and discount strips hidden.
        home.findViewById(R.id.fragment_txt_actCity_choice).performClick();
        cities = build(next(main, CityChoicePager.class));
        settle(cities, 5000);
        // This time from the indexed list (the first 杭州 is in the hot-city grid).
        List<View> hangzhou = matches(cities.getWindow().getDecorView(), "杭州");
        tap(hangzhou.get(hangzhou.size() - 1));
        controller.pause().stop().restart().resume();
        settle(main, 10000);
        assertEquals("571", PrefsHelper.getString2(app, "cityId"));
        assertEquals(0, titles(list).size());
        assertFalse(home.findViewById(R.id.rl_hot_event_bar).isShown());
        assertFalse(home.findViewById(R.id.rl_Sale_bar).isShown());
        // One title bar, the home tab's own: no second city label, and no search box over the tabs.
        assertEquals(1, matches(main.getWindow().getDecorView(), "杭州").size());
        ((RadioButton) main.findViewById(R.id.rb_news)).performClick();
        settle(main, 10000);
        assertFalse(visibleTexts(main.getWindow().getDecorView()).contains("搜索演出、艺人或场馆"));
    }

    @Test
    public void searchByHotWordHistoryOrKeyword() throws Exception {
        ActivityController<BuyTicketSerchTicket> controller = Robolectric.buildActivity(BuyTicketSerchTicket.class,
                new Intent(app, BuyTicketSerchTicket.class)).setup();
        Activity search = controller.get();
        settle(search, 5000);
        View screen = search.getWindow().getDecorView();
        assertTrue(visibleTexts(screen).containsAll(Arrays.asList("夏夜星河", "话剧", "篮球")));
        search.findViewById(R.id.index_serch_serchbutton).performClick();
        assertEquals("请填写查找信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // A keyword finds the shows whose name or venue holds it.
        ((EditText) search.findViewById(R.id.index_serch_serchText)).setText("星河");
        search.findViewById(R.id.index_serch_serchbutton).performClick();
        Activity results = build(next(search, SerchTikcetPager.class));
        settle(results, 5000);
        ListView list = list(results, R.id.serchticket_listview);
        assertEquals(Arrays.asList(PLAY, CONCERT, MUSICAL), titles(list));
        tap(results.getWindow().getDecorView(), CONCERT);
        assertEquals("1001", item(next(results, SubjectDetailActivity.class)).event_id);

        // Nothing found: a toast and the row that asks for the show.
        ((EditText) results.findViewById(R.id.serchticke_serchText)).setText("没有这场");
        settle(results, 3000);
        assertEquals("没有搜索到您指定的关键词", ShadowToast.getTextOfLatestToast());
        tap(results.getWindow().getDecorView(), "找不到项目？点击此处添加");
        next(results, TipResponse.class);
        // A word with matches after it shows them again.
        ((EditText) results.findViewById(R.id.serchticke_serchText)).setText("星河");
        settle(results, 3000);
        assertEquals(Arrays.asList(PLAY, CONCERT, MUSICAL), titles(list));

        // Back on the search screen the word is in the history, and a hot word searches too.
        controller.pause().stop().restart().resume();
        settle(search, 2000);
        assertTrue(AppStart.visibleTexts(search.findViewById(R.id.index_serch_listview)).contains("星河"));
        tap(screen, "篮球");
        assertEquals("篮球", next(search, SerchTikcetPager.class).getStringExtra("keyword"));
        tap(screen, "清除");
        assertTrue(AppStart.visibleTexts(search.findViewById(R.id.index_serch_listview)).isEmpty());
    }

    @Test
    public void searchFiltersBySortTimeAndCategory() throws Exception {
        Activity main = home();
        tap(homeRoot(main), "全部");
        Activity results = build(next(main, SerchTikcetPager.class));
        settle(results, 5000);
        ListView list = list(results, R.id.serchticket_listview);
        // Opened sorted by popularity.
        assertEquals(Arrays.asList(BASKETBALL, CONCERT, PLAY, MUSICAL), titles(list));
        results.findViewById(R.id.number_btn).performClick();
        tap(topWindow(), "时间最近");
        settle(results, 3000);
        assertEquals(Arrays.asList(BASKETBALL, PLAY, CONCERT, MUSICAL), titles(list));
        results.findViewById(R.id.price_btn).performClick();
        tap(topWindow(), "最近30天");
        settle(results, 3000);
        assertEquals(Arrays.asList(BASKETBALL, PLAY, CONCERT), titles(list));
        results.findViewById(R.id.serch_native_price_btn).performClick();
        tap(topWindow(), "话剧歌剧");
        tap(topWindow(), "话剧");
        settle(results, 3000);
        assertEquals(Arrays.asList(PLAY), titles(list));
        assertTrue(visibleTexts(results.getWindow().getDecorView()).containsAll(Arrays.asList("话剧", "时间最近", "最近30天")));

        // A day without a play (the calendar's first cell): the play goes, the row that asks for
        // the show comes.
        results.findViewById(R.id.price_btn).performClick();
        GridView days = topWindow().findViewById(R.id.calendar_grid);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((Date) days.getItemAtPosition(0));
        tap(days.getChildAt(0));
        settle(results, 3000);
        assertEquals(day, ((TextView) results.findViewById(R.id.price_btn)).getText().toString());
        assertEquals(Arrays.asList("找不到项目？点击此处添加"), titles(list));
    }

    @Test
    public void hotDiscountAndFlashSaleLists() throws Exception {
        Activity hot = build(new Intent(app, HotTicketActivity.class));
        settle(hot, 5000);
        ListView list = list(hot, R.id.hotticket_pull_refresh_scrollview);
        assertEquals(Arrays.asList(BASKETBALL, CONCERT, PLAY, MUSICAL), titles(list));
        tap(hot.getWindow().getDecorView(), CONCERT);
        assertEquals("1001", item(next(hot, SubjectDetailActivity.class)).event_id);

        Activity discount = build(new Intent(app, DiscountTicket.class));
        settle(discount, 5000);
        list = list(discount, R.id.hotticket_pull_refresh_scrollview);
        assertEquals(Arrays.asList(PLAY, CONCERT), titles(list));
        assertTrue(rows(list).get(0).endsWith("8.3折"));

        // The flash sale of Guangzhou, by day: the seed's special ticket is today's, in any zone.
        PrefsHelper.putString2(app, "city", "广州");
        PrefsHelper.putString2(app, "cityId", "440");
        Activity promotion = build(new Intent(app, PromotionClass.class));
        settle(promotion, 5000);
        View screen = promotion.getWindow().getDecorView();
        ListView day = list(promotion, R.id.buyercenter_tikcets_listview_all);
        assertEquals(Arrays.asList("亲子儿童剧《森林里的小邮差》"), titles(day));
        assertTrue(rows(day).get(0).contains("去抢购 99 ¥120"));
        // Buying needs a login; logged in, the row opens the ticket.
        tap(day, "亲子儿童剧《森林里的小邮差》");
        next(promotion, Login.class);
        AccountJobsTest.login("13800000002", "buyer123");
        tap(day, "亲子儿童剧《森林里的小邮差》");
        next(promotion, NewTicketDetail.class);
        tap(screen, "后天");
        settle(promotion, 3000);
        assertEquals(0, titles(list(promotion, R.id.buyercenter_tikcets_listview_cancle)).size());
    }

    @Test
    public void showDetailSessionsAndDeepLink() throws Exception {
        Activity show = show("1001");
        List<String> shown = visibleTexts(show.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList(CONCERT, "售票中", "城市体育馆", "立即购买")));
        // Its dates: the first and the last session.
        assertTrue(shown.stream().anyMatch(t -> t.matches("\\d{4}\\.\\d\\d\\.\\d\\d-\\d\\d\\.\\d\\d")));

        // The service bar shows the platform's guarantees.
        tap(show.getWindow().getDecorView(), "平台保障：假一赔四，无票全额退款");
        settle(show, 3000);
        assertTrue(visibleTexts(topWindow()).containsAll(Arrays.asList("真票保障", "无票全额退款")));
        // Rotated or restarted meanwhile, the page comes back without the notices.
        Activity again = AppStart.rebuilt(show);
        settle(again, 3000);
        assertNull(again.getFragmentManager().findFragmentByTag("service"));
        // A deep link to a show with two sessions lists them with their lowest prices.
        Activity link = build(new Intent(app, EmptyActivity.class).putExtra("lmLinkProperties",
                new LinkProperties().addControlParameter("mudle", "event").addControlParameter("event_id", "1001")));
        settle(link, 3000);
        assertTrue(link.isFinishing());
        Activity sessions = build(next(link, BuyTicketGetDetailCount.class));
        settle(sessions, 5000);
        shown = visibleTexts(sessions.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(CONCERT, "第一场", "¥400起", "第二场")));
        tap(sessions.getWindow().getDecorView(), "第二场");
        assertEquals("2002", next(sessions, BuyTicketSingleDetail.class).getStringExtra("session_id"));
        // One session opens its page at once; an unknown show leaves the landing screen open.
        link = build(new Intent(app, EmptyActivity.class).putExtra("lmLinkProperties",
                new LinkProperties().addControlParameter("mudle", "event").addControlParameter("event_id", "1004")));
        settle(link, 3000);
        assertEquals("2006", next(link, BuyTicketSingleDetail.class).getStringExtra("session_id"));
        link = build(new Intent(app, EmptyActivity.class).putExtra("lmLinkProperties",
                new LinkProperties().addControlParameter("mudle", "event").addControlParameter("event_id", "999")));
        settle(link, 3000);
        assertFalse(link.isFinishing());
        assertNull(shadowOf(link).getNextStartedActivity());
    }

    @Test
    public void favouriteAShowThenRemoveItFromTheWantedList() throws Exception {
        Activity show = show("1001");
        show.findViewById(R.id.iv_expand_love).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        next(show, Login.class);

        AccountJobsTest.login("13800000002", "buyer123");
        show = show("1001");
        show.findViewById(R.id.iv_expand_love).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        settle(show, 3000);
        assertEquals("321", ((TextView) show.findViewById(R.id.tv_favourcount)).getText().toString());

        Activity want = build(new Intent(app, WantPage.class));
        settle(want, 3000);
        View screen = want.getWindow().getDecorView();
        assertTrue(visibleTexts(screen).containsAll(Arrays.asList(CONCERT, "城市体育馆", "￥400")));
        tap(screen, CONCERT);
        assertEquals("1001", item(next(want, SubjectDetailActivity.class)).event_id);
        tap(screen, "删除");
        settle(want, 3000);
        assertTrue(visibleTexts(screen).contains("还没有想看的演出"));
        assertFalse(visibleTexts(screen).contains(CONCERT));
    }

    @Test
    public void reserveAShowBeforeItsSale() throws Exception {
        // Logged out, a show in reservation state sends the user to log in.
        Activity show = show("1007");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        next(show, Login.class);
        assertTrue(show.isFinishing());

        AccountJobsTest.login("13800000002", "buyer123");
        show = show("1007");
        TextView button = (TextView) show.findViewById(R.id.btn_free_selection);
        assertEquals("立即预约", button.getText().toString());
        button.performClick();
        settle(show, 3000);
        for (int i = 0; i < 50 && !"已预约".equals(button.getText().toString()); i++) {
            settle(show, 200);
        }
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已预约", button.getText().toString());
        // The server keeps the reservation: the page shows it when opened again.
        show = show("1007");
        assertEquals("已预约", ((TextView) show.findViewById(R.id.btn_free_selection)).getText().toString());
    }

    /** The main screen on its home tab, as the start leaves it. */
    private Activity home() throws Exception {
        Activity main = build(new Intent(app, BuyTicket.class));
        settle(main, 20000);
        return main;
    }

    /** The home tab's own views (the main screen's title bar has views with the same ids). */
    private static View homeRoot(Activity main) {
        return (View) main.findViewById(R.id.buyer_list).getParent().getParent();
    }

    /** The show's page, opened with the item a list sends. */
    private Activity show(String eventId) throws Exception {
        Map<String, Object> item = StandInServer.api().eventItems("0").stream()
                .filter(e -> eventId.equals(e.get("event_id"))).findFirst().get();
        Gson gson = new Gson();
        BottomListModel.ItemInfo info = gson.fromJson(gson.toJson(item), BottomListModel.ItemInfo.class);
        Activity a = build(new Intent(app, SubjectDetailActivity.class).putExtra("item_info", info));
        settle(a, 8000);
        return a;
    }

    /** The list inside a pull-to-refresh list. */
    private static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The activity the screen started last, checked to be of the given type. */
    private static Intent next(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static BottomListModel.ItemInfo item(Intent intent) {
        return (BottomListModel.ItemInfo) intent.getSerializableExtra("item_info");
    }

    /** Shows banner page i and taps it. */
    private static void tapBanner(Activity main, int i) {
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int k = 0; k < pager.getChildCount(); k++) {
            if (pager.getChildAt(k).getLeft() == pager.getScrollX()) {
                pager.getChildAt(k).performClick();
                return;
            }
        }
        throw new AssertionError("banner page " + i + " not shown");
    }

    /** Taps the first view showing the text, as a user would. */
    private static void tap(View root, String text) {
        List<View> found = matches(root, text);
        assertFalse("no \"" + text + "\" shown", found.isEmpty());
        tap(found.get(0));
    }

    /** Taps a view: the clickable view or the list row holding it. */
    private static void tap(View v) {
        while (!v.isClickable()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The shown TextViews with this text, in layout order. */
    private static List<View> matches(View view, String text) {
        List<View> out = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            out.add(view);
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(matches(((ViewGroup) view).getChildAt(i), text));
        }
        return out;
    }

    private static View firstImage(View view) {
        if (view instanceof ImageView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The window shown last (a popup over the screen). */
    private static View topWindow() {
        shadowOf(Looper.getMainLooper()).idle();
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
    }

    /** The texts of each row of a list, as the user sees them when scrolling. */
    private static List<List<String>> cells(ListView list) {
        ListAdapter a = list.getAdapter();
        a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(AppStart.visibleTexts(a.getView(i, null, list)));
        }
        return out;
    }

    private static List<String> rows(ListView list) {
        return cells(list).stream().map(row -> String.join(" ", row)).collect(Collectors.toList());
    }

    /** The first text (the show's name) of each row. */
    private static List<String> titles(ListView list) {
        return cells(list).stream().map(row -> row.get(0)).collect(Collectors.toList());
    }
}
