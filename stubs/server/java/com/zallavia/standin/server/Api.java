/*
 * Stand-in for the app's HTTP API (the real service can't be reached here): the routes and the
 * in-memory state behind StandInServer. Every answer is computed from the seed (seed.json) and
 * the calls before it: registering makes a user that can log in, a published listing can be
 * bought, paying moves money between wallets, and so on. Field names and types follow what the
 * app's code reads (see the notes on the API); ids, money and times are JSON strings, times are
 * Unix seconds, money has two decimals.
 */
package com.zallavia.standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallavia.standin.server.StandInServer.Raw;
import com.zallavia.standin.server.StandInServer.Req;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class Api {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The key and IV the app's Login passes to utils/DesCrypto for the ACCESSTOKENDES password. */
    private static final String DES_KEY = "DES_KEY_PLACEHOLDER";
    private static final String DES_IV = "12345678";

    private final SecureRandom random = new SecureRandom();
    private final String base;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    // ---- records --------------------------------------------------------------------------

    /** One record; keys starting with "_" are internal and never sent. */
    public static final class Rec extends LinkedHashMap<String, Object> {
        public String s(String k) {
            Object v = get(k);
            return v == null ? "" : v.toString();
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        long l(String k) {
            try {
                return Long.parseLong(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        BigDecimal m(String k) {
            return money(s(k));
        }

        Rec with(Object... kv) {
            for (int j = 0; j < kv.length; j += 2) {
                put((String) kv[j], kv[j + 1]);
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        List<Rec> list(String k) {
            Object v = get(k);
            return v instanceof List ? (List<Rec>) v : new ArrayList<>();
        }

        Rec rec(String k) {
            Object v = get(k);
            return v instanceof Rec ? (Rec) v : new Rec();
        }

        /** A copy without internal keys. */
        Rec out() {
            Rec o = new Rec();
            for (Map.Entry<String, Object> e : entrySet()) {
                if (!e.getKey().startsWith("_")) {
                    o.put(e.getKey(), e.getValue());
                }
            }
            return o;
        }
    }

    static Rec rec(Object... kv) {
        return new Rec().with(kv);
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final boolean resultOnError;
        final Handler h;

        Route(boolean resultOnError, Handler h) {
            this.resultOnError = resultOnError;
            this.h = h;
        }
    }

    // ---- state ------------------------------------------------------------------------------

    private Rec seed;
    private Rec settings;
    private long clockOffset;
    private final Map<String, Integer> seq = new HashMap<>();
    private final Map<String, Rec> users = new LinkedHashMap<>();
    private final Map<String, Rec> tokens = new HashMap<>();
    private final Map<String, Rec> codes = new HashMap<>();
    private final Map<String, Rec> venues = new LinkedHashMap<>();
    private final Map<String, Rec> events = new LinkedHashMap<>();
    private final Map<String, Rec> sessions = new LinkedHashMap<>();
    private final Map<String, Rec> prices = new LinkedHashMap<>();
    private final Map<String, Rec> listings = new LinkedHashMap<>();
    private final Map<String, Rec> orders = new LinkedHashMap<>();
    private final Map<String, Rec> grabs = new LinkedHashMap<>();
    private final Map<String, Rec> addresses = new LinkedHashMap<>();
    private final Map<String, Rec> holders = new LinkedHashMap<>();
    private final Map<String, Rec> coupons = new LinkedHashMap<>();
    private final Map<String, Rec> cards = new LinkedHashMap<>();
    private final Map<String, Rec> payments = new LinkedHashMap<>();
    private final Map<String, Rec> alerts = new HashMap<>();
    private final Set<String> favourites = new HashSet<>();
    private final Set<String> redeemed = new HashSet<>();
    /** Seats of seat-map shows (source "7") the seat supplier has made into tickets: session|tier|row|seat. */
    private final Set<String> seatsTaken = new HashSet<>();
    private final List<Rec> ledger = new ArrayList<>();
    private final List<Rec> appeals = new ArrayList<>();

    Api(String base) {
        this.base = base;
        routes();
        reset();
    }

    // ---- dispatch ---------------------------------------------------------------------------

    synchronized Object handle(Req r) throws Exception {
        Route rt = routes.get(r.path);
        if (rt == null && r.path.startsWith("/standin/img/")) {
            rt = routes.get("/standin/img");
        }
        if (rt == null && r.path.startsWith("/standin/page/")) {
            rt = routes.get("/standin/page");
        }
        if (rt == null) {
            System.out.println("[stand-in] " + r.method + " " + r.path + " -> unknown path");
            return rec("result", 0, "error_code", 2001, "error", "unknown path " + r.path);
        }
        sweep();
        try {
            Object out = rt.h.handle(r);
            if (!r.path.startsWith("/standin/img")) {
                System.out.println("[stand-in] " + r.path + " -> ok");
            }
            return out;
        } catch (ApiError e) {
            System.out.println("[stand-in] " + r.path + " -> error " + e.code + " " + e.getMessage());
            Rec m = new Rec();
            if (rt.resultOnError) {
                m.put("result", 0);
            }
            m.put("error_code", e.code);
            m.put("error", e.getMessage());
            return m;
        }
    }

    private void on(String path, Handler h) {
        routes.put(path, new Route(true, h));
    }

    /** Routes whose "result" carries data: errors leave it out. */
    private void onData(String path, Handler h) {
        routes.put(path, new Route(false, h));
    }

    private static ApiError err(int code, String msg) {
        return new ApiError(code, msg);
    }

    private static Rec ok() {
        return rec("result", 1);
    }

    // ---- seed -------------------------------------------------------------------------------

    /** Drops all state and loads the seed again. */
    public synchronized void reset() {
        for (Map<?, ?> m : new Map<?, ?>[]{seq, users, tokens, codes, venues, events, sessions, prices, listings,
                orders, grabs, addresses, holders, coupons, cards, payments, alerts}) {
            m.clear();
        }
        favourites.clear();
        seatsTaken.clear();
        redeemed.clear();
        ledger.clear();
        appeals.clear();
        clockOffset = 0;
        InputStream in = Api.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path");
        }
        seed = (Rec) convert(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        settings = seed.rec("settings");
        for (Rec v : seed.list("venues")) {
            venues.put(v.s("id"), v);
        }
        long now = now();
        ZoneId zone = ZoneId.systemDefault();
        for (Rec e : seed.list("events")) {
            Rec ev = new Rec();
            for (String k : new String[]{"id", "name", "title", "cate_id", "sub_cate_id", "venue_id", "status", "views",
                    "favourites", "desc", "notice"}) {
                ev.put(k, e.s(k));
            }
            ev.with("source", or(e.s("source"), "1"), "seat_enabled", or(e.s("seat_enabled"), "0"),
                    "section_enabled", or(e.s("section_enabled"), "0"), "section_selectable", or(e.s("section_selectable"), "0"), "real_name_required", or(e.s("real_name_required"), "0"),
                    "premium_rate_limit", "1.5", "created_at", String.valueOf(now - 30 * 86400L),
                    "buy_notice", e.list("buy_notice"), "love_notice", e.list("love_notice"));
            events.put(ev.s("id"), ev);
            for (Rec s : e.list("sessions")) {
                long start;
                if (s.containsKey("hours")) {
                    // Still today in the server's zone (the app's "today"), before midnight if that comes sooner.
                    start = Math.min((now + s.l("hours") * 3600L) / 300 * 300,
                            (now + LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toEpochSecond()) / 2);
                } else {
                    start = LocalDate.now(zone).plusDays(s.l("days")).atTime(LocalTime.parse(s.s("time")))
                            .atZone(zone).toEpochSecond();
                }
                Rec ss = rec("id", s.s("id"), "name", s.s("name"), "start_time", String.valueOf(start),
                        "end_time", String.valueOf(start + 3 * 3600), "created_at", ev.s("created_at"),
                        "updated_at", ev.s("created_at"), "event_id", ev.s("id"), "status", "0", "ticket_type", "1");
                sessions.put(ss.s("id"), ss);
                for (Rec p : s.list("prices")) {
                    prices.put(p.s("id"), rec("id", p.s("id"), "name", p.s("name"), "price", fmt(p.m("price")),
                            "session_id", ss.s("id"), "event_id", ev.s("id"), "is_package", or(p.s("is_package"), "0")));
                }
            }
        }
        for (Rec u : seed.list("users")) {
            Rec user = newUser(u.s("mobile"), u.s("password"), u.s("user_name"), u.s("gender"), "seed");
            user.with("_pay_password", u.s("pay_password"), "user_verified", or(u.s("user_verified"), "0"),
                    "vip_level", or(u.s("vip_level"), "0"));
            if (u.m("balance").signum() > 0) {
                credit(user, "充值", u.m("balance"));
            }
            for (Rec a : u.list("addresses")) {
                saveAddress(user, new Rec(), a);
            }
            for (Rec h : u.list("holders")) {
                String id = nid("holder", 70001);
                holders.put(id, rec("id", id, "name", h.s("name"), "id_card", h.s("id_card"), "_user", user.s("id")));
            }
            for (Object code : u.list("coupon_codes")) {
                redeemCoupon(user, code.toString());
            }
        }
        newUser("seat-supplier", hex(16), "选座票务", "1", "seed").put("user_verified", "1");
        for (Rec l : seed.list("listings")) {
            Rec seller = userByMobile(l.s("seller"));
            Rec p = prices.get(l.s("event_price_id"));
            Rec ls = newListing(seller, p, l);
            ls.put("special", or(l.s("special"), "0"));
            ls.put("special_limit", or(l.s("special_limit"), "0"));
            ls.with("status", "1", "checked", "1", "deposit", "0", "deposit_amount", "0.00");
        }
    }

    private static Object convert(JsonElement e) {
        if (e.isJsonObject()) {
            Rec r = new Rec();
            for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) {
                r.put(en.getKey(), convert(en.getValue()));
            }
            return r;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : (JsonArray) e) {
                l.add(convert(x));
            }
            return l;
        }
        if (e.isJsonNull()) {
            return "";
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            return e.getAsJsonPrimitive().getAsNumber();
        }
        return e.getAsString();
    }

    /** A seed string with {base} replaced by this server's base URL. */
    private String url(String s) {
        return s.replace("{base}", base);
    }

    private Object urls(Object o) {
        if (o instanceof Rec) {
            Rec r = new Rec();
            for (Map.Entry<String, Object> e : ((Rec) o).entrySet()) {
                r.put(e.getKey(), urls(e.getValue()));
            }
            return r;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) o) {
                l.add(urls(x));
            }
            return l;
        }
        return o instanceof String ? url((String) o) : o;
    }

    // ---- helpers ----------------------------------------------------------------------------

    long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private String nowS() {
        return String.valueOf(now());
    }

    private String nid(String kind, int first) {
        int n = seq.containsKey(kind) ? seq.get(kind) + 1 : first;
        seq.put(kind, n);
        return String.valueOf(n);
    }

    static String or(String s, String dflt) {
        return s == null || s.isEmpty() ? dflt : s;
    }

    static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    static String fmt(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int intOf(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int j = 0; j < n; j++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static <T> List<T> page(List<T> all, Req r, int dfltCount) {
        int start = Math.max(0, intOf(r.get("start"), 0));
        int count = intOf(r.get("count"), dfltCount);
        if (count <= 0) {
            count = dfltCount;
        }
        if (start >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + count)));
    }

    private Rec need(Map<String, Rec> m, String id, String what) {
        Rec x = m.get(id);
        if (x == null) {
            throw err(2001, what + "不存在");
        }
        return x;
    }

    private void require(Req r, String... keys) {
        for (String k : keys) {
            if (r.get(k).isEmpty()) {
                throw err(2001, "参数错误: " + k);
            }
        }
    }

    private static String day(long t) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(t * 1000));
    }

    private static String dayTime(long t) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(t * 1000));
    }

    // ---- users, codes, tokens ---------------------------------------------------------------

    private Rec newUser(String mobile, String password, String name, String gender, String device) {
        String id = nid("user", 10001);
        Rec u = rec("id", id, "mobile", mobile, "user_name", or(name, "用户" + mobile.substring(Math.max(0, mobile.length() - 4))),
                "gender", or(gender, "1"), "user_code", "u" + Integer.toString(Integer.parseInt(id) * 7919, 36),
                "vip_level", "0", "user_verified", "0", "locked", "0", "_password", password, "_pay_password", "",
                "_balance", "0.00", "_deposit", "0.00", "_withdrawn", "0.00", "_device", device, "_device_token", "",
                "created_at", nowS());
        users.put(id, u);
        return u;
    }

    private Rec userByMobile(String mobile) {
        for (Rec u : users.values()) {
            if (u.s("mobile").equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private String issueToken(Rec u) {
        String t = hex(16);
        tokens.put(t, rec("user_id", u.s("id"), "expires", now() + settings.l("token_ttl")));
        return t;
    }

    /** The signed-in user of a call: token must exist (2003), be fresh (2004) and belong to user_id. */
    private Rec auth(Req r) {
        Rec t = tokens.get(r.get("token"));
        if (t == null) {
            throw err(2003, "请先登录");
        }
        if (t.l("expires") <= now()) {
            throw err(2004, "登录已过期");
        }
        String uid = r.get("user_id");
        if (!uid.isEmpty() && !uid.equals(t.s("user_id"))) {
            throw err(2003, "用户与令牌不符");
        }
        Rec u = users.get(t.s("user_id"));
        if ("1".equals(u.s("locked"))) {
            throw err(3003, "账号已锁定");
        }
        return u;
    }

    /** The user of a call that guests may make too; null for guests or a stale token. */
    private Rec viewer(Req r) {
        Rec t = tokens.get(r.get("token"));
        if (t == null || t.l("expires") <= now()) {
            return null;
        }
        return users.get(t.s("user_id"));
    }

    private String sendCode(String mobile, String kind) {
        String key = kind + ":" + mobile;
        Rec old = codes.get(key);
        if (old != null && now() - old.l("sent_at") < settings.l("code_resend")) {
            throw err(2006, "验证码已在1分钟内发出");
        }
        String code = digits(6);
        codes.put(key, rec("mobile", mobile, "kind", kind, "code", code, "sent_at", now()));
        System.out.println("[stand-in] " + kind + " code for " + mobile + ": " + code);
        return code;
    }

    /** Checks and uses up a code sent to mobile (2015 when wrong or stale). */
    private void useCode(String mobile, String kind, String code) {
        Rec c = codes.get(kind + ":" + mobile);
        if (c == null || code.isEmpty() || !c.s("code").equals(code) || now() - c.l("sent_at") > settings.l("code_ttl")) {
            throw err(2015, "验证码错误");
        }
        codes.remove(kind + ":" + mobile);
    }

    /** The ACCESSTOKENDES password: URL-encoded Base64 of DES/CBC/PKCS5 as utils/DesCrypto writes it. */
    static String desDecrypt(String sent) {
        List<String> tries = new ArrayList<>();
        try {
            tries.add(URLDecoder.decode(sent, "UTF-8"));
        } catch (Exception ignored) {
            // not URL-encoded
        }
        tries.add(sent);
        tries.add(sent.replace(' ', '+'));
        for (String t : tries) {
            try {
                byte[] data = Base64.getMimeDecoder().decode(t.trim());
                Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE,
                        SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))),
                        new IvParameterSpec(DES_IV.getBytes(StandardCharsets.UTF_8)));
                return new String(c.doFinal(data), StandardCharsets.UTF_8);
            } catch (Exception ignored) {
                // try the next reading
            }
        }
        return null;
    }

    private Rec login(Req r, String password) {
        Rec u = userByMobile(r.get("mobile"));
        if (u == null) {
            throw err(3001, "该手机号未注册");
        }
        if ("1".equals(u.s("locked"))) {
            throw err(3003, "账号已锁定");
        }
        if (password == null || !password.equals(u.s("_password"))) {
            throw err(3002, "密码错误");
        }
        return rec("access_token", issueToken(u), "user_id", u.s("id"), "user_name", u.s("user_name"),
                "user_code", u.s("user_code"), "mobile", u.s("mobile"), "expires_in", settings.s("token_ttl"));
    }

    private void checkPayPassword(Rec u, String pw) {
        if (u.s("_pay_password").isEmpty()) {
            throw err(3002, "请先设置支付密码");
        }
        if (!u.s("_pay_password").equals(pw)) {
            throw err(3002, "支付密码错误");
        }
    }

    // ---- money ------------------------------------------------------------------------------

    private void book(Rec u, String type, BigDecimal amount) {
        ledger.add(rec("_user", u.s("id"), "type", type, "time", nowS(), "amount", fmt(amount)));
    }

    private void credit(Rec u, String type, BigDecimal amount) {
        u.put("_balance", fmt(u.m("_balance").add(amount)));
        book(u, type, amount);
    }

    private void debit(Rec u, String type, BigDecimal amount) {
        if (u.m("_balance").compareTo(amount) < 0) {
            throw err(2011, "余额不足");
        }
        u.put("_balance", fmt(u.m("_balance").subtract(amount)));
        book(u, type, amount.negate());
    }

    // ---- events, sessions, listings ---------------------------------------------------------

    private Rec venueOf(Rec ev) {
        Rec v = venues.get(ev.s("venue_id"));
        return v == null ? new Rec() : v;
    }

    private List<Rec> sessionsOf(Rec ev) {
        return sessions.values().stream().filter(s -> s.s("event_id").equals(ev.s("id")))
                .sorted(Comparator.comparingLong(s -> s.l("start_time"))).collect(Collectors.toList());
    }

    private boolean sessionOpen(Rec s) {
        return s != null && s.l("start_time") > now();
    }

    private boolean onSale(Rec l) {
        return "1".equals(l.s("status")) && l.i("quantity") > 0 && sessionOpen(sessions.get(l.s("session_id")))
                && l.l("expire") > now();
    }

    private List<Rec> saleListings(Predicate<Rec> p) {
        return listings.values().stream().filter(this::onSale).filter(p)
                .sorted(Comparator.comparing((Rec l) -> l.m("price")).thenComparing(l -> l.l("id")))
                .collect(Collectors.toList());
    }

    private BigDecimal ratio(Rec l) {
        BigDecimal face = l.m("original_price");
        return face.signum() == 0 ? BigDecimal.ONE : l.m("price").divide(face, 2, RoundingMode.HALF_UP);
    }

    /** Can a buyer take q tickets of this listing (0 = yes, else the error code)? */
    private int splitRule(Rec l, int q) {
        int n = l.i("quantity");
        if (q <= 0 || q > n) {
            return 3014;
        }
        String splits = l.s("splits");
        if ("0".equals(splits) && q != n) {
            return 3012;
        }
        if ("2".equals(splits) && q % 2 != 0) {
            return 3012;
        }
        if ("0".equals(l.s("leave_single")) && n - q == 1) {
            return 3013;
        }
        return 0;
    }

    private Rec newListing(Rec seller, Rec price, Rec in) {
        String id = nid("listing", 40001);
        Rec ev = events.get(price.s("event_id"));
        Rec s = sessions.get(price.s("session_id"));
        int q = intOf(in.s("quantity"), 0);
        Rec l = rec("id", id, "presale", "1".equals(ev.s("status")) ? "1" : "0", "status", "0", "status_str", "",
                "user_verified", seller.s("user_verified"), "checked", "", "deposit", "0", "deposit_amount", "0.00",
                "user_id", seller.s("id"), "user_name", seller.s("user_name"), "event_price_id", price.s("id"),
                "event_id", ev.s("id"), "session_id", s.s("id"), "price", "0.00", "original_price", price.s("price"),
                "settle", "0.00", "section", "", "section_id", "", "row", "", "seat", "", "splits", "1",
                "splits_number", "1", "leave_single", "1", "quantity", String.valueOf(q), "sale_quantity", "0",
                "quantity_initial", String.valueOf(q), "ready", "0", "delivery", "0", "note", "",
                "expire", "", "premium", "0", "start_time", s.s("start_time"), "special", "0", "special_limit", "0",
                "special_start_time", "0", "discount", "1.00", "supplier", "0", "updated_at", nowS(), "wenhui", "0",
                "price_name", price.s("name"), "is_package", price.s("is_package"), "pickup_address", "",
                "compensate_amount", "0.00", "_deposit_left", "0.00", "_expire_mode", "0", "_photo", "0");
        editListing(l, in);
        listings.put(id, l);
        return l;
    }

    /** Applies the editable fields of a publish/update call and derives the rest. */
    private void editListing(Rec l, Rec in) {
        for (String k : new String[]{"section", "section_id", "row", "seat", "splits", "leave_single", "note",
                "delivery", "pickup_address"}) {
            if (in.containsKey(k)) {
                l.put(k, in.s(k).trim());
            }
        }
        if (in.containsKey("price")) {
            l.put("price", fmt(money(in.s("price"))));
        }
        if (in.containsKey("expire_mode")) {
            l.put("_expire_mode", in.s("expire_mode"));
        }
        BigDecimal fee = BigDecimal.ONE.subtract(settings.m("fee_rate"));
        l.put("settle", fmt(l.m("price").multiply(fee)));
        l.put("discount", fmt(ratio(l)));
        l.put("premium", l.m("price").compareTo(l.m("original_price")) > 0 ? "1" : "0");
        l.put("ready", l.s("note").contains("现票") ? "1" : "0");
        l.put("splits_number", "2".equals(l.s("splits")) ? "2" : "1");
        long start = l.l("start_time");
        int mode = intOf(l.s("_expire_mode"), 0);
        l.put("expire", String.valueOf(mode == 1 ? start - 1800 : mode == 2 ? start - 3600 : start));
        long hoursLeft = (start - now()) / 3600;
        l.put("compensate_amount", hoursLeft < 48 || ("2".equals(l.s("delivery")) && !"1".equals(l.s("user_verified")))
                ? settings.s("compensate_near") : settings.s("compensate"));
        l.put("updated_at", nowS());
        l.put("status_str", listingState(l));
    }

    private String listingState(Rec l) {
        switch (l.s("status")) {
            case "1":
                return l.i("quantity") > 0 ? "出售中" : "已售完";
            case "2":
                return "已下架";
            default:
                if ("2".equals(l.s("deposit"))) {
                    return "2".equals(l.s("checked")) ? "未通过" : "1".equals(l.s("_photo")) ? "待审" : "待上传";
                }
                return "待发布";
        }
    }

    private Rec ticket(Rec l) {
        l.put("status_str", listingState(l));
        Rec o = l.out();
        Rec ev = events.get(l.s("event_id"));
        Rec v = venueOf(ev);
        o.with("name", ev.s("name"), "venue_name", v.s("name"), "latitude", v.s("lat"), "longitude", v.s("lng"),
                "real_quantity", l.s("quantity"), "server_time", nowS());
        return o;
    }

    private Rec item(Rec ev, Rec viewer) {
        Rec v = venueOf(ev);
        List<Rec> ss = sessionsOf(ev);
        Rec first = ss.stream().filter(this::sessionOpen).findFirst().orElse(ss.isEmpty() ? new Rec() : ss.get(0));
        List<Rec> ls = saleListings(l -> l.s("event_id").equals(ev.s("id")));
        BigDecimal min = ls.stream().map(l -> l.m("price")).min(Comparator.naturalOrder()).orElse(
                prices.values().stream().filter(p -> p.s("event_id").equals(ev.s("id"))).map(p -> p.m("price"))
                        .min(Comparator.naturalOrder()).orElse(BigDecimal.ZERO));
        BigDecimal disc = ls.stream().map(this::ratio).min(Comparator.naturalOrder()).orElse(BigDecimal.ONE);
        String show = ss.isEmpty() ? "" : ss.size() == 1 ? dayTime(ss.get(0).l("start_time"))
                : day(ss.get(0).l("start_time")) + "-" + day(ss.get(ss.size() - 1).l("start_time")).substring(5);
        return rec("id", ev.s("id"), "event_id", ev.s("id"), "session_id", first.s("id"), "name", ev.s("name"),
                "title", ev.s("title"), "venue_name", v.s("name"), "price_min", fmt(min), "discount", fmt(disc),
                "status", ev.s("status"), "show_time", show, "start_time", first.s("start_time"),
                "created_at", ev.s("created_at"), "session_count", String.valueOf(ss.size()),
                "seat_enabled", ev.s("seat_enabled"), "section_enabled", ev.s("section_enabled"),
                "premium_rate_limit", ev.s("premium_rate_limit"), "views", ev.s("views"),
                "number", String.valueOf(ls.size()), "latitude", v.s("lat"), "longitude", v.s("lng"),
                "cate_id", ev.s("cate_id"), "city_id", v.s("city_id"));
    }

    /** Events still showing (a session not yet started), in a city ("0" or empty = all). */
    private List<Rec> liveEvents(String city) {
        return events.values().stream().filter(e -> sessionsOf(e).stream().anyMatch(this::sessionOpen))
                .filter(e -> city.isEmpty() || "0".equals(city) || venueOf(e).s("city_id").equals(city))
                .sorted(Comparator.comparingLong(e -> firstStart(e)))
                .collect(Collectors.toList());
    }

    private long firstStart(Rec ev) {
        return sessionsOf(ev).stream().filter(this::sessionOpen).mapToLong(s -> s.l("start_time")).min().orElse(Long.MAX_VALUE);
    }

    private List<Rec> items(List<Rec> evs, Req r, int dflt) {
        Rec viewer = viewer(r);
        return page(evs, r, dflt).stream().map(e -> item(e, viewer)).collect(Collectors.toList());
    }

    private int favouriteCount(Rec ev) {
        int n = intOf(ev.s("favourites"), 0);
        for (String f : favourites) {
            if (f.split("\\|")[1].equals(ev.s("id"))) {
                n++;
            }
        }
        return n;
    }

    private static double distance(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a = Double.parseDouble(lat1) - Double.parseDouble(lat2);
            double b = Double.parseDouble(lng1) - Double.parseDouble(lng2);
            return a * a + b * b;
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    /** Does a time fall in the app's duration filter (1 today, 2 tomorrow, 3 this weekend, ...)? */
    private boolean inDuration(long t, String duration, String date) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone).plusDays(clockOffset / 86400);
        LocalDate d = new Date(t * 1000).toInstant().atZone(zone).toLocalDate();
        int dow = today.getDayOfWeek().getValue();
        LocalDate sat = today.plusDays(6 - dow);
        switch (duration) {
            case "1":
                return d.equals(today);
            case "2":
                return d.equals(today.plusDays(1));
            case "3":
                return !d.isBefore(sat.minusDays(dow == 7 ? 7 : 0)) && !d.isAfter(sat.plusDays(1)) && !d.isBefore(today);
            case "4":
                return !d.isBefore(sat.plusDays(7)) && !d.isAfter(sat.plusDays(8));
            case "5":
                return !d.isBefore(today) && d.isBefore(today.plusDays(7));
            case "6":
                return !d.isBefore(today) && d.isBefore(today.plusDays(3));
            case "7":
                return !d.isBefore(today) && d.isBefore(today.plusDays(30));
            case "8":
                return d.toString().equals(date);
            default:
                return true;
        }
    }

    // ---- orders -----------------------------------------------------------------------------

    private String orderState(Rec o) {
        switch (o.s("status")) {
            case "1":
                return "已完成";
            case "2":
            case "3":
            case "4":
                return "已取消";
            default:
                if (!"1".equals(o.s("paid"))) {
                    return "待支付";
                }
                if ("1".equals(o.s("delivery"))) {
                    return "1".equals(o.s("delivered")) ? "已发货" : "未发货";
                }
                return "2".equals(o.s("delivery")) ? "现场取" : "待取票";
        }
    }

    private Rec orderOut(Rec o) {
        o.put("status_str", orderState(o));
        Rec out = o.out();
        // The app reads delivery_expired as a flag: "1" once the seller's time to deliver is over.
        out.put("delivery_expired", now() >= o.l("delivery_expired") ? "1" : "0");
        return out;
    }

    private Rec orderRow(Rec o) {
        Rec ev = events.get(o.s("event_id"));
        Rec v = venueOf(ev);
        Rec row = new Rec();
        for (String k : new String[]{"id", "order_number", "name", "event_id", "session_id", "venue_name", "start_time",
                "created_at", "unit_price", "total_price", "original_price", "quantity", "price_name", "status",
                "paid", "delivered", "delivery", "receiving", "user_id", "seller_user_id", "seller_user_name",
                "user_name", "ticket_id"}) {
            row.put(k, o.s(k));
        }
        row.put("status_str", orderState(o));
        row.with("latitude", v.s("lat"), "longitude", v.s("lng"));
        return row;
    }

    /** Unpaid orders lapse after the pay timeout; their tickets go back on sale. */
    private void sweep() {
        long limit = settings.l("pay_timeout");
        for (Rec o : orders.values()) {
            if ("0".equals(o.s("status")) && !"1".equals(o.s("paid")) && now() - o.l("created_at") >= limit) {
                cancel(o, "4", "支付超时，订单自动取消");
            }
        }
    }

    private void cancel(Rec o, String status, String note) {
        o.with("status", status, "cancel_note", note, "completed_at", nowS());
        Rec l = listings.get(o.s("ticket_id"));
        if (l != null && !"3".equals(status)) {
            l.put("quantity", String.valueOf(l.i("quantity") + o.i("quantity")));
            l.put("sale_quantity", String.valueOf(l.i("sale_quantity") - o.i("quantity")));
            l.put("status_str", listingState(l));
            if (onSale(l)) {
                matchGrabs(l);
            }
        }
    }

    private Rec createOrder(Rec buyer, Rec l, int q, String delivery, Rec addr, Req r) {
        Rec seller = users.get(l.s("user_id"));
        Rec ev = events.get(l.s("event_id"));
        Rec s = sessions.get(l.s("session_id"));
        Rec v = venueOf(ev);
        BigDecimal sub = l.m("price").multiply(new BigDecimal(q));
        BigDecimal express = "1".equals(delivery) ? settings.m("express_fee") : BigDecimal.ZERO;
        BigDecimal service = settings.m("service_fee");
        String id = nid("order", 50001);
        Rec o = rec("order_id", id, "id", id, "order_number", new SimpleDateFormat("yyyyMMdd").format(new Date(now() * 1000)) + id,
                "status", "0", "status_str", "", "paid", "0", "delivered", "0", "delivery", delivery, "receiving", "0",
                "created_at", nowS(), "completed_at", "0", "cancel_note", "", "session_canceled", "0",
                "event_id", ev.s("id"), "session_id", s.s("id"), "ticket_id", l.s("id"), "name", ev.s("name"),
                "venue_name", v.s("name"), "start_time", s.s("start_time"), "price", fmt(sub),
                "price_name", l.s("price_name"), "unit_price", l.s("price"), "original_price", l.s("original_price"),
                "quantity", String.valueOf(q), "total_price", fmt(sub.add(express).add(service)), "pay_amount", "0.00",
                "service_fee", fmt(service), "express_fee", fmt(express), "discount_name", "", "discount_amount", "0.00",
                "coupon_amount", "0.00", "card_amount", "0.00", "premium", l.s("premium"),
                "compensate", l.s("compensate_amount"), "deposit_amount", l.s("deposit_amount"), "refund_fee", "0.00",
                "total_settle", fmt(l.m("settle").multiply(new BigDecimal(q))), "section", l.s("section"), "row", l.s("row"),
                "seat", l.s("seat"), "ticket_note", l.s("note"), "is_package", l.s("is_package"), "source", ev.s("source"),
                "from", r == null ? "grab" : r.get("from"), "contact", "", "mobile", "", "address", "",
                "address_modified_count", "0", "pickup_address", or(l.s("pickup_address"), v.s("name")), "express", "",
                "tracking_number", "", "receiving_code", "", "receiving_code_error_count", "0",
                "delivery_expired", String.valueOf(s.l("start_time") - 86400), "user_id", buyer.s("id"),
                "user_name", buyer.s("user_name"), "user_mobile", buyer.s("mobile"), "seller_user_id", seller.s("id"),
                "seller_user_name", seller.s("user_name"), "seller_mobile", seller.s("mobile"),
                "order_customers", new ArrayList<Rec>(), "buy_notice", ev.list("buy_notice"), "love_notice", ev.list("love_notice"),
                "_balance_paid", "0.00", "_coupon", "", "_cards", new ArrayList<Rec>());
        if (addr != null) {
            o.with("contact", addr.s("name"), "mobile", addr.s("mobile"), "address", addr.s("address"));
        }
        if (r != null) {
            if (!r.get("contact").isEmpty()) {
                o.put("contact", r.get("contact"));
            }
            if (!r.get("mobile").isEmpty()) {
                o.put("mobile", r.get("mobile"));
            }
            setCustomers(o, buyer, r.get("common_customer_ids"));
        }
        l.put("quantity", String.valueOf(l.i("quantity") - q));
        l.put("sale_quantity", String.valueOf(l.i("sale_quantity") + q));
        l.put("status_str", listingState(l));
        orders.put(id, o);
        return o;
    }

    private void setCustomers(Rec o, Rec buyer, String ids) {
        List<Rec> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            Rec h = holders.get(id.trim());
            if (h != null && h.s("_user").equals(buyer.s("id"))) {
                list.add(rec("customer_name", h.s("name"), "customer_card", h.s("id_card")));
            }
        }
        if (!list.isEmpty()) {
            o.put("order_customers", list);
        }
    }

    /** Marks an order paid: balance part, coupon and culture cards are taken, the rest came from outside. */
    private void markPaid(Rec o, Rec buyer, BigDecimal fromBalance, BigDecimal external, Rec coupon, List<Rec> usedCards) {
        if (fromBalance.signum() > 0) {
            debit(buyer, "购票支付", fromBalance);
        }
        if (external.signum() > 0) {
            book(buyer, "在线支付购票", external.negate());
            book(buyer, "在线支付", external);
        }
        BigDecimal couponAmount = BigDecimal.ZERO;
        if (coupon != null) {
            couponAmount = coupon.m("_used_amount");
            coupon.put("status", "1");
            o.with("discount_name", coupon.s("name"), "discount_amount", fmt(couponAmount), "_coupon", coupon.s("id"));
        }
        BigDecimal cardAmount = BigDecimal.ZERO;
        for (Rec c : usedCards) {
            cardAmount = cardAmount.add(c.m("_used_amount"));
            c.put("amount_left", fmt(c.m("amount_left").subtract(c.m("_used_amount"))));
        }
        o.with("paid", "1", "pay_amount", fmt(fromBalance.add(external)), "coupon_amount", fmt(couponAmount),
                "card_amount", fmt(cardAmount), "_balance_paid", fmt(fromBalance.add(external)), "_cards", usedCards,
                "paid_at", nowS());
        if (!"1".equals(o.s("delivery"))) {
            o.put("receiving_code", digits(6));
            System.out.println("[stand-in] receiving code of order " + o.s("id") + ": " + o.s("receiving_code"));
        }
    }

    /** What a payment of this order comes to: coupon and culture cards first, the rest is due. */
    private BigDecimal[] dueAfterDiscounts(Rec o, Rec buyer, String couponId, String cardIds, Rec[] couponOut, List<Rec> cardsOut) {
        BigDecimal total = o.m("total_price");
        BigDecimal due = total;
        if (!couponId.isEmpty()) {
            Rec c = coupons.get(couponId);
            if (c == null || !c.s("_user").equals(buyer.s("id")) || "1".equals(c.s("status")) || c.l("end_on") <= now()) {
                throw err(3016, "优惠券无效");
            }
            if (total.compareTo(c.m("limit")) < 0) {
                throw err(3016, "未达到优惠券使用门槛");
            }
            BigDecimal use = c.m("amount").min(due);
            c.put("_used_amount", fmt(use));
            due = due.subtract(use);
            couponOut[0] = c;
        }
        for (String id : cardIds.split(",")) {
            Rec c = cards.get(id.trim());
            if (id.trim().isEmpty()) {
                continue;
            }
            if (c == null || !c.s("_user").equals(buyer.s("id")) || c.l("expiry_on") <= now() || c.m("amount_left").signum() <= 0) {
                throw err(3030, "文化卡无效");
            }
            BigDecimal use = c.m("amount_left").min(due);
            c.put("_used_amount", fmt(use));
            due = due.subtract(use);
            cardsOut.add(c);
        }
        return new BigDecimal[]{due};
    }

    /** A finished order pays the seller and gives back the deposit held for its tickets. */
    private void complete(Rec o) {
        o.with("status", "1", "receiving", "1", "delivered", "1", "completed_at", nowS());
        Rec seller = users.get(o.s("seller_user_id"));
        credit(seller, "售票收入", o.m("total_settle"));
        Rec l = listings.get(o.s("ticket_id"));
        if (l != null) {
            BigDecimal back = l.m("compensate_amount").multiply(new BigDecimal(o.i("quantity"))).min(l.m("_deposit_left"));
            releaseDeposit(seller, l, back);
        }
    }

    private void releaseDeposit(Rec seller, Rec l, BigDecimal amount) {
        if (amount.signum() <= 0) {
            return;
        }
        l.put("_deposit_left", fmt(l.m("_deposit_left").subtract(amount)));
        seller.put("_deposit", fmt(seller.m("_deposit").subtract(amount)));
        credit(seller, "保证金退还", amount);
    }

    // ---- grabs ------------------------------------------------------------------------------

    /** A listing just went on sale: grabs of its price tier whose offer reaches the price are served. */
    private void matchGrabs(Rec l) {
        for (Rec g : new ArrayList<>(grabs.values())) {
            if (!"0".equals(g.s("status")) || !g.s("session_id").equals(l.s("session_id"))
                    || !g.s("event_price_id").equals(l.s("event_price_id")) || g.s("user_id").equals(l.s("user_id"))
                    || g.m("offer").compareTo(l.m("price")) < 0 || !onSale(l) || splitRule(l, g.i("quantity")) != 0) {
                continue;
            }
            Rec buyer = users.get(g.s("user_id"));
            if ("0".equals(g.s("mode"))) {
                g.put("status", "2");
                continue;
            }
            BigDecimal total = l.m("price").multiply(new BigDecimal(g.i("quantity")))
                    .add("1".equals(g.s("delivery")) ? settings.m("express_fee") : BigDecimal.ZERO).add(settings.m("service_fee"));
            if (buyer.m("_balance").compareTo(total) < 0) {
                continue;
            }
            Rec o = createOrder(buyer, l, g.i("quantity"), or(g.s("delivery"), "2"), addresses.get(g.s("address_id")), null);
            markPaid(o, buyer, o.m("total_price"), BigDecimal.ZERO, null, new ArrayList<>());
            g.with("status", "1", "order_id", o.s("id"));
        }
    }

    private Rec grabOut(Rec g) {
        Rec s = sessions.get(g.s("session_id"));
        Rec ev = events.get(g.s("event_id"));
        Rec p = prices.get(g.s("event_price_id"));
        Rec o = g.out();
        o.with("name", ev.s("name"), "session_name", s.s("name"), "start_time", s.s("start_time"),
                "venue_name", venueOf(ev).s("name"), "original_price", p == null ? "0.00" : p.s("price"));
        return o;
    }

    // ---- addresses, coupons, cards ----------------------------------------------------------

    private String areaName(String id) {
        for (Rec p : seed.list("areas")) {
            if (p.s("id").equals(id)) {
                return p.s("name");
            }
            for (Rec c : p.list("citys")) {
                if (c.s("id").equals(id)) {
                    return c.s("name");
                }
                for (Rec d : c.list("controys")) {
                    if (d.s("id").equals(id)) {
                        return d.s("name");
                    }
                }
            }
        }
        return "";
    }

    private Rec saveAddress(Rec u, Rec a, Rec in) {
        if (a.isEmpty()) {
            String id = nid("address", 60001);
            a.with("id", id, "_user", u.s("id"), "is_default", "0");
            addresses.put(id, a);
        }
        for (String k : new String[]{"name", "mobile", "specific_address", "province_id", "city_id", "county_id"}) {
            if (in.containsKey(k)) {
                a.put(k, in.s(k).trim());
            }
        }
        a.with("province_name", areaName(a.s("province_id")), "city_name", areaName(a.s("city_id")),
                "county_name", areaName(a.s("county_id")));
        String area = a.s("province_name") + a.s("city_name") + a.s("county_name");
        a.put("address", in.containsKey("address") && !in.s("address").trim().isEmpty() ? in.s("address").trim()
                : (area + " " + a.s("specific_address")).trim());
        List<Rec> mine = addressesOf(u);
        if ("1".equals(in.s("is_default")) || mine.size() == 1) {
            for (Rec x : mine) {
                x.put("is_default", "0");
            }
            a.put("is_default", "1");
        }
        return a;
    }

    private List<Rec> addressesOf(Rec u) {
        return addresses.values().stream().filter(a -> a.s("_user").equals(u.s("id"))).collect(Collectors.toList());
    }

    private Rec myAddress(Rec u, String id) {
        Rec a = addresses.get(id);
        if (a == null || !a.s("_user").equals(u.s("id"))) {
            throw err(2001, "地址不存在");
        }
        return a;
    }

    private void redeemCoupon(Rec u, String code) {
        Rec t = seed.rec("coupon_codes").rec(code.trim().toUpperCase());
        if (t.isEmpty()) {
            throw err(3030, "兑换码无效");
        }
        if (!redeemed.add(u.s("id") + "|" + code.trim().toUpperCase())) {
            throw err(3030, "兑换码已使用");
        }
        String id = nid("coupon", 80001);
        coupons.put(id, rec("id", id, "name", t.s("name"), "amount", fmt(t.m("amount")), "limit", fmt(t.m("limit")),
                "end_on", String.valueOf(now() + t.l("days") * 86400L), "status", "0", "type", t.s("type"),
                "description", t.s("description"), "_user", u.s("id")));
    }

    private List<Rec> couponsOf(Rec u) {
        return coupons.values().stream().filter(c -> c.s("_user").equals(u.s("id"))).collect(Collectors.toList());
    }

    private boolean couponUsable(Rec c) {
        return !"1".equals(c.s("status")) && c.l("end_on") > now();
    }

    // ---- payments from outside (WeChat / Alipay stand-ins) ----------------------------------

    private Rec newPayment(Rec u, String kind, String payType, BigDecimal amount, Rec extra) {
        String id = "P" + nid("payment", 90001);
        Rec p = rec("pay_id", id, "kind", kind, "pay_type", payType, "user_id", u.s("id"), "amount", fmt(amount),
                "status", "0", "created_at", nowS());
        p.putAll(extra);
        payments.put(id, p);
        return p;
    }

    private Rec payAnswer(Rec p) {
        Rec out = rec("result", "1");
        if ("1".equals(p.s("pay_type"))) {
            out.with("appid", System.getenv().getOrDefault("getAPPID", ""), "noncestr", hex(8), "package", "Sign=WXPay",
                    "partnerid", "1900000109", "prepayid", p.s("pay_id"), "timestamp", nowS(), "sign", hex(16));
        } else {
            out.with("order_str", "out_trade_no=\"" + p.s("pay_id") + "\"&total_fee=\"" + p.s("amount") + "\"&subject=\""
                    + ("charge".equals(p.s("kind")) ? "余额充值" : "购票") + "\"");
        }
        return out;
    }

    /** The payment provider reports a payment as paid (a test's own call). */
    private Rec notifyPaid(Rec p) {
        if (!"0".equals(p.s("status"))) {
            throw err(3031, "该支付已处理");
        }
        Rec u = users.get(p.s("user_id"));
        if ("charge".equals(p.s("kind"))) {
            credit(u, "充值", p.m("amount"));
        } else {
            Rec o = orders.get(p.s("order_id"));
            if (!"0".equals(o.s("status")) || "1".equals(o.s("paid"))) {
                p.put("status", "2");
                if (p.m("amount").signum() > 0) {
                    credit(u, "支付退回", p.m("amount"));
                }
                return rec("result", 0, "pay_id", p.s("pay_id"), "status", "refunded");
            }
            Rec[] coupon = new Rec[1];
            List<Rec> used = new ArrayList<>();
            BigDecimal due = dueAfterDiscounts(o, u, p.s("coupon_id"), p.s("card_ids"), coupon, used)[0];
            BigDecimal fromBalance = due.subtract(p.m("amount")).max(BigDecimal.ZERO);
            markPaid(o, u, fromBalance, p.m("amount"), coupon[0], used);
        }
        p.with("status", "1", "paid_at", nowS());
        return rec("result", 1, "pay_id", p.s("pay_id"), "kind", p.s("kind"), "amount", p.s("amount"));
    }

    // ---- routes -----------------------------------------------------------------------------

    private void routes() {
        accountRoutes();
        contentRoutes();
        eventRoutes();
        orderRoutes();
        sellRoutes();
        grabRoutes();
        walletRoutes();
        addressRoutes();
        mediaRoutes();
        testRoutes();
    }

    private void accountRoutes() {
        on("/getGETCODE", r -> {
            require(r, "mobile");
            Rec u = userByMobile(r.get("mobile"));
            boolean forgot = "1".equals(r.get("registered"));
            if (forgot && u == null) {
                throw err(3004, "该手机号未注册");
            }
            if (!forgot && u != null) {
                throw err(3004, "该手机号已注册");
            }
            sendCode(r.get("mobile"), "sms");
            return ok();
        });
        on("/getVOICECODE", r -> {
            require(r, "mobile");
            sendCode(r.get("mobile"), "voice");
            Rec u = users.get(r.get("user_id"));
            if (u != null) {
                u.put("_voice_mobile", r.get("mobile"));
            }
            return rec("result", "1");
        });
        on("/getREGIST", r -> {
            require(r, "mobile", "password");
            if (userByMobile(r.get("mobile")) != null) {
                throw err(3004, "该手机号已注册");
            }
            useCode(r.get("mobile"), "sms", r.get("code"));
            String device = r.get("device_id");
            long sameDevice = users.values().stream().filter(x -> !device.isEmpty() && device.equals(x.s("_device"))).count();
            if (sameDevice >= settings.l("device_register_limit")) {
                throw err(2005, "当前设备超过注册数");
            }
            if (r.raw("password").length() < 6) {
                throw err(2001, "密码长度不够");
            }
            Rec u = newUser(r.get("mobile"), r.raw("password"), r.get("user_name"), r.get("gender"), device);
            return rec("access_token", issueToken(u), "user_id", u.s("id"), "user_code", u.s("user_code"),
                    "user_name", u.s("user_name"));
        });
        on("/getRSETPASSWD", r -> {
            require(r, "mobile", "password");
            Rec u = userByMobile(r.get("mobile"));
            if (u == null) {
                throw err(3001, "该手机号未注册");
            }
            useCode(r.get("mobile"), "sms", r.get("code"));
            u.put("_password", r.raw("password"));
            tokens.values().removeIf(t -> t.s("user_id").equals(u.s("id")));
            return ok();
        });
        on("/getACCESSTOKEN", r -> login(r, r.raw("password")));
        on("/getACCESSTOKENDES", r -> login(r, desDecrypt(r.raw("password"))));
        on("/getRESETPASSWD", r -> {
            Rec u = auth(r);
            if (!u.s("_password").equals(r.raw("password"))) {
                throw err(3001, "当前密码错误");
            }
            if (r.raw("new_password").length() < 6) {
                throw err(2001, "密码长度不够");
            }
            u.put("_password", r.raw("new_password"));
            return rec("result", "1");
        });
        on("/getSETWITHDRAWPASSWD", r -> {
            Rec u = auth(r);
            if (!r.get("password").matches("\\d{6}")) {
                throw err(2001, "支付密码须为6位数字");
            }
            u.put("_pay_password", r.get("password"));
            return rec("result", "1");
        });
        on("/setDEVICETOKEN", r -> {
            Rec u = auth(r);
            u.put("_device_token", r.get("device_token"));
            return ok();
        });
        on("/getUSERINFO", r -> {
            Rec u = auth(r);
            return rec("user_id", u.s("id"), "user_name", u.s("user_name"), "gender", u.s("gender"), "mobile", u.s("mobile"),
                    "withdraw_password", u.s("_pay_password").isEmpty() ? "" : "1", "vip_level", u.s("vip_level"),
                    "user_code", u.s("user_code"), "user_verified", u.s("user_verified"),
                    "avatar", base + "/getRONGIMAGE?user_id=" + u.s("id"));
        });
        on("/user/user_info/statistics.json", r -> {
            Rec u = auth(r);
            long fav = favourites.stream().filter(f -> f.startsWith(u.s("id") + "|")).count();
            return rec("coupon_count", String.valueOf(couponsOf(u).stream().filter(this::couponUsable).count()),
                    "favourite_count", String.valueOf(fav), "account_amount", u.s("_balance"),
                    "server_time", (int) now(), "GET", new Rec(), "POST", new Rec());
        });
        onData("/getRONGTOKEN", r -> {
            Rec u = auth(r);
            return rec("result", "standin-" + u.s("id") + "-" + Integer.toHexString((u.s("id") + u.s("user_code")).hashCode()));
        });
        on("/getREDPACKETPARAMS", r -> {
            Rec u = viewer(r);
            return rec("partner", "standin", "timestamp", nowS(), "sign", hex(16), "user_id", u == null ? "0" : u.s("id"));
        });
    }

    private void contentRoutes() {
        on("/getUPDATE", r -> {
            Rec v = seed.rec("app_version");
            boolean newer = compareVersions(v.s("version"), or(r.get("version"), "0")) > 0;
            Rec content = rec("detail", v.s("detail"), "title", v.s("title"), "update_btn", v.s("update_btn"),
                    "close_btn_hidden", v.get("close_btn_hidden"), "update_btn_hidden", v.get("update_btn_hidden"),
                    "url", url(v.s("url")), "version", v.s("version"), "version_label_hidden", v.get("version_label_hidden"));
            return rec("update", newer ? 1 : 0, "system_notification", v.s("system_notification"), "content", content);
        });
        on("/getNOTEURL", r -> rec("list", seed.list("note_urls").stream()
                .map(n -> rec("id", n.s("id"), "url", base + "/standin/page/" + n.s("page"))).collect(Collectors.toList())));
        on("/getQQKEY", r -> {
            Rec q = seed.rec("qq");
            return rec("qq", q.s("qq"), "qq_key", q.s("qq_key"), "online_service_id", q.s("online_service_id"),
                    "wenhui", q.rec("wenhui"));
        });
        on("/getGETCITY", r -> rec("list", seed.list("cities")));
        on("/getArea", r -> rec("list", seed.list("areas")));
        on("/getVENUE", r -> {
            String city = r.get("city_id");
            List<Rec> out = new ArrayList<>();
            for (Rec v : venues.values()) {
                if (!city.isEmpty() && !"0".equals(city) && !v.s("city_id").equals(city)) {
                    continue;
                }
                long n = liveEvents("").stream().filter(e -> e.s("venue_id").equals(v.s("id"))).count();
                out.add(rec("id", v.s("id"), "name", v.s("name"), "address", v.s("address"), "count", String.valueOf(n),
                        "gd_lat", v.s("lat"), "gd_lng", v.s("lng"), "latitude", v.s("lat"), "longitude", v.s("lng")));
            }
            return rec("list", out);
        });
        on("/getLOOPBANNER", r -> {
            String city = r.get("city_id");
            List<Rec> out = new ArrayList<>();
            for (Rec b : seed.list("loop_banners")) {
                Rec o = (Rec) urls(b);
                Rec ev = events.get(b.rec("data").s("event_id"));
                if (ev != null) {
                    if (!city.isEmpty() && !"0".equals(city) && !venueOf(ev).s("city_id").equals(city)) {
                        continue;
                    }
                    Rec it = item(ev, null);
                    o.put("event", rec("name", ev.s("name"), "venue_name", it.s("venue_name"), "event_id", ev.s("id"),
                            "session_id", it.s("session_id"), "session_count", it.s("session_count"),
                            "start_time", it.s("start_time"), "latitude", it.s("latitude"), "longitude", it.s("longitude")));
                }
                out.add(o);
            }
            return rec("list", out);
        });
        on("/getQUICKBANNER", r -> {
            Rec q = seed.rec("quick_banners");
            Rec out = new Rec();
            String[] slots = "5".equals(r.get("page")) ? new String[]{"11"} : new String[]{"1", "2", "3", "4"};
            for (String k : slots) {
                Rec b = (Rec) urls(q.rec(k));
                Rec data = b.rec("data");
                long count = 0;
                if ("promotion".equals(data.s("module"))) {
                    count = saleListings(l -> "1".equals(l.s("special"))).size();
                    // The home's countdown runs to the next round of the sale, at the seed's clock time.
                    ZonedDateTime t = Instant.ofEpochSecond(now()).atZone(ZoneId.systemDefault());
                    ZonedDateTime at = t.with(LocalTime.parse(data.s("start_time")));
                    data.put("start_time", String.valueOf((at.isAfter(t) ? at : at.plusDays(1)).toEpochSecond()));
                } else if ("event".equals(data.s("module"))) {
                    count = saleListings(l -> l.s("event_id").equals(data.s("event_id"))).size();
                } else if ("category".equals(data.s("module"))) {
                    count = liveEvents(r.get("city_id")).stream().filter(e -> e.s("cate_id").equals(data.s("cate_id"))).count();
                } else if ("search".equals(data.s("module"))) {
                    count = search(data.s("search_key"), r.get("city_id")).size();
                }
                b.put("count", String.valueOf(count));
                out.put(k, rec("list", java.util.Collections.singletonList(b)));
            }
            out.put("server_time", nowS());
            return out;
        });
        on("/getMenu", r -> rec("list", urls(seed.list("menus"))));
        on("/getGETHOTWORD", r -> rec("list", ((List<?>) seed.get("hot_words")).stream().map(w -> rec("keywords", w))
                .collect(Collectors.toList())));
        on("/getGETCATEGORY", r -> rec("list", seed.list("categories")));
        on("/getNoticeMessage", r -> rec("list", seed.list("service_notices")));
        on("/getBOOTOMLIST", r -> rec("list", items(liveEvents(r.get("city_id")), r, 40)));
        on("/getHOTTICKET", r -> {
            List<Rec> evs = liveEvents(r.get("city_id"));
            evs.sort(Comparator.comparingInt((Rec e) -> -intOf(e.s("views"), 0)));
            return rec("list", items(evs, r, 10));
        });
        on("/getDISCOUNT", r -> {
            List<Rec> evs = liveEvents(r.get("city_id")).stream()
                    .filter(e -> money(item(e, null).s("discount")).compareTo(BigDecimal.ONE) < 0)
                    .sorted(Comparator.comparing(e -> money(item(e, null).s("discount")))).collect(Collectors.toList());
            return rec("list", items(evs, r, 10));
        });
        on("/getGETSERCHFROMSERVER", r -> rec("list", items(search(r.get("keywords"), r.get("city_id")), r, 20)));
        on("/getCATEGORYBUYLIST", r -> {
            String cate = r.get("cate_id");
            String sub = r.get("sub_cate_id");
            String duration = r.get("duration");
            List<Rec> evs = liveEvents(r.get("city_id")).stream()
                    .filter(e -> cate.isEmpty() || "0".equals(cate) || e.s("cate_id").equals(cate))
                    .filter(e -> sub.isEmpty() || "0".equals(sub) || e.s("sub_cate_id").equals(sub))
                    .filter(e -> sessionsOf(e).stream().filter(this::sessionOpen)
                            .anyMatch(s -> inDuration(s.l("start_time"), duration, r.get("date"))))
                    .collect(Collectors.toList());
            switch (r.get("order_by")) {
                case "1":
                    evs.sort(Comparator.comparingDouble(e -> distance(venueOf(e).s("lat"), venueOf(e).s("lng"),
                            r.get("lat"), r.get("lng"))));
                    break;
                case "2":
                    evs.sort(Comparator.comparingInt((Rec e) -> -intOf(e.s("views"), 0)));
                    break;
                default:
                    break;
            }
            return rec("list", items(evs, r, 20));
        });
        on("/getSPECIALLIST", r -> {
            String city = r.get("city_id");
            // The flash sale's duration is a day: 1 today, 2 tomorrow, 3 the day after.
            String day = LocalDate.now(ZoneId.systemDefault()).plusDays(clockOffset / 86400 + intOf(r.get("duration"), 1) - 1).toString();
            List<Rec> ls = saleListings(l -> "1".equals(l.s("special"))
                    && inDuration(l.l("start_time"), "8", day)
                    && (city.isEmpty() || "0".equals(city) || venueOf(events.get(l.s("event_id"))).s("city_id").equals(city)));
            return rec("ticket_list", page(ls, r, 20).stream().map(this::ticket).collect(Collectors.toList()),
                    "server_time", nowS());
        });
        on("/getPublishOrder", r -> {
            Rec u = auth(r);
            String kw = r.get("keywords");
            List<Rec> out = new ArrayList<>();
            for (Rec ev : events.values()) {
                List<Rec> mine = listings.values().stream().filter(l -> l.s("user_id").equals(u.s("id"))
                        && l.s("event_id").equals(ev.s("id")) && !"2".equals(l.s("status"))).collect(Collectors.toList());
                if (mine.isEmpty() || !kw.isEmpty() && !ev.s("name").contains(kw)) {
                    continue;
                }
                Rec it = item(ev, u);
                it.put("number", String.valueOf(mine.stream().filter(this::onSale).mapToInt(l -> l.i("quantity")).sum()));
                out.add(it);
            }
            return rec("list", page(out, r, 20));
        });
    }

    private List<Rec> search(String kw, String city) {
        String k = kw.trim();
        return liveEvents(city).stream().filter(e -> k.isEmpty() || e.s("name").contains(k) || e.s("title").contains(k)
                || venueOf(e).s("name").contains(k) || categoryName(e).contains(k)).collect(Collectors.toList());
    }

    private String categoryName(Rec ev) {
        for (Rec c : seed.list("categories")) {
            if (c.s("id").equals(ev.s("cate_id"))) {
                String n = c.s("name");
                for (Rec s : c.list("sub")) {
                    if (s.s("id").equals(ev.s("sub_cate_id"))) {
                        n += s.s("name");
                    }
                }
                return n;
            }
        }
        return "";
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int j = 0; j < Math.max(x.length, y.length); j++) {
            int d = intOf(j < x.length ? x[j] : "0", 0) - intOf(j < y.length ? y[j] : "0", 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private void eventRoutes() {
        on("/getGETITEMCOUNT", r -> {
            Rec ev = need(events, r.get("event_id"), "项目");
            boolean seller = "1".equals(r.get("is_seller"));
            // The seller's listing manager (ManagerListAdapter) sends its user_id without a token.
            Rec u = viewer(r) == null && seller ? users.get(r.get("user_id")) : viewer(r);
            Rec v = venueOf(ev);
            Rec it = item(ev, u);
            List<Rec> ss = new ArrayList<>();
            for (Rec s : sessionsOf(ev)) {
                Rec o = s.out();
                List<Rec> ls = seller
                        ? listings.values().stream().filter(l -> u != null && l.s("user_id").equals(u.s("id"))
                        && l.s("session_id").equals(s.s("id")) && onSale(l)).collect(Collectors.toList())
                        : saleListings(l -> l.s("session_id").equals(s.s("id")));
                BigDecimal min = ls.stream().map(l -> l.m("price")).min(Comparator.naturalOrder()).orElse(
                        prices.values().stream().filter(p -> p.s("session_id").equals(s.s("id"))).map(p -> p.m("price"))
                                .min(Comparator.naturalOrder()).orElse(BigDecimal.ZERO));
                o.with("status", sessionOpen(s) ? "0" : "1", "price_min", fmt(min), "number", String.valueOf(ls.size()),
                        "seat_url", "7".equals(ev.s("source")) ? base + "/standin/seats?session_id=" + s.s("id") : "");
                ss.add(o);
            }
            long purchased = orders.values().stream().filter(o -> o.s("event_id").equals(ev.s("id")) && "1".equals(o.s("paid")))
                    .mapToLong(o -> o.i("quantity")).sum();
            Rec out = rec("name", ev.s("name"), "title", ev.s("title"), "event_id", ev.s("id"), "id", ev.s("id"),
                    "venue_name", v.s("name"), "address", v.s("address"), "latitude", v.s("lat"), "longitude", v.s("lng"),
                    "cate_id", ev.s("cate_id"), "source", ev.s("source"), "status", ev.s("status"),
                    "price_min", it.s("price_min"), "show_time", it.s("show_time"), "purchased_count", String.valueOf(purchased),
                    "premium_rate_limit", ev.s("premium_rate_limit"), "favourites", String.valueOf(favouriteCount(ev)),
                    "seat_enabled", ev.s("seat_enabled"), "section_enabled", ev.s("section_enabled"),
                    "section_selectable", ev.s("section_selectable"), "real_name_required", ev.s("real_name_required"),
                    "desc", ev.s("desc"), "notice", ev.s("notice"), "buy_notice", ev.list("buy_notice"),
                    "love_notice", ev.list("love_notice"), "session_count", String.valueOf(ss.size()),
                    "sessions", page(ss, r, 20), "server_time", nowS());
            return out;
        });
        Handler single = r -> {
            Rec s = need(sessions, r.get("session_id"), "场次");
            Rec ev = events.get(s.s("event_id"));
            // The seller's own tickets of a session (ShowChoicePager) are asked for by user_id alone.
            Rec u = viewer(r) == null && "1".equals(r.get("is_seller")) ? users.get(r.get("user_id")) : viewer(r);
            List<Rec> priceList = prices.values().stream().filter(p -> p.s("session_id").equals(s.s("id")))
                    .collect(Collectors.toList());
            List<Rec> ls;
            if ("1".equals(r.get("is_seller"))) {
                if (u == null) {
                    auth(r);
                }
                ls = listings.values().stream().filter(l -> l.s("user_id").equals(u.s("id")) && l.s("session_id").equals(s.s("id"))
                        && !"2".equals(l.s("status"))).collect(Collectors.toList());
            } else {
                String pid = r.get("event_price_id");
                int q = intOf(r.get("quantity"), 0);
                BigDecimal lo = money(r.get("offer_min"));
                BigDecimal hi = r.get("offer_max").isEmpty() ? null : money(r.get("offer_max"));
                ls = saleListings(l -> l.s("session_id").equals(s.s("id")) && (pid.isEmpty() || pid.equals(l.s("event_price_id")))
                        && (q <= 0 || splitRule(l, q) == 0) && l.m("price").compareTo(lo) >= 0
                        && (hi == null || l.m("price").compareTo(hi) <= 0)
                        && (!"1".equals(r.get("ready")) || "1".equals(l.s("ready")))
                        && (r.get("section_id").isEmpty() || r.get("section_id").equals(l.s("section_id"))));
            }
            return rec("price_list", priceList, "ticket_list", ls.stream().map(this::ticket).collect(Collectors.toList()),
                    "seat_img", base + "/standin/img/seat-" + ev.s("venue_id") + ".png", "section_enabled", ev.s("section_enabled"),
                    "section_url", "", "server_time", nowS());
        };
        on("/getGETITEMSingleBuy", single);
        on("/getGETITEMSingle", single);
        on("/getFREEPRICELIST", r -> {
            Rec s = need(sessions, r.get("session_id"), "场次");
            List<Rec> out = new ArrayList<>();
            for (Rec p : prices.values()) {
                if (!p.s("session_id").equals(s.s("id"))) {
                    continue;
                }
                List<Rec> ls = saleListings(l -> l.s("event_price_id").equals(p.s("id")));
                int q = ls.stream().mapToInt(l -> l.i("quantity")).sum();
                BigDecimal disc = ls.stream().map(this::ratio).min(Comparator.naturalOrder()).orElse(BigDecimal.ONE);
                Rec o = p.out();
                o.with("quantity", String.valueOf(q), "discount", fmt(disc),
                        "price_min", ls.isEmpty() ? "" : ls.get(0).s("price"));
                out.add(o);
            }
            return rec("list", out);
        });
        on("/getFREEPRICEOBJECT", r -> {
            String pid = r.get("event_price_id");
            need(prices, pid, "票档");
            List<Rec> ls = saleListings(l -> l.s("event_price_id").equals(pid));
            Rec byQty = new Rec();
            for (int q = 1; q <= 6; q++) {
                final int qq = q;
                ls.stream().filter(l -> splitRule(l, qq) == 0).findFirst().ifPresent(l -> byQty.put(String.valueOf(qq), ticket(l)));
            }
            Rec list = new Rec();
            list.put(pid, byQty);
            return rec("list", list);
        });
        onData("/getReservationState", r -> {
            String uid = r.get("user_id");
            long n = grabs.values().stream().filter(g -> g.s("user_id").equals(uid) && g.s("event_id").equals(r.get("event_id"))
                    && "0".equals(g.s("mode")) && !"3".equals(g.s("status"))).count();
            return rec("result", (int) n);
        });
        on("/getFAVOURITE", r -> {
            Rec ev = need(events, r.get("event_id"), "项目");
            Rec u = viewer(r);
            boolean fav = u != null && favourites.contains(u.s("id") + "|" + ev.s("id"));
            return rec("result", fav ? 1 : 0, "favourites", String.valueOf(favouriteCount(ev)));
        });
        on("/setFAVOURITE", r -> {
            Rec u = auth(r);
            Rec ev = need(events, r.get("event_id"), "项目");
            String key = u.s("id") + "|" + ev.s("id");
            if ("0".equals(r.get("status"))) {
                favourites.remove(key);
            } else {
                favourites.add(key);
            }
            alerts.put("fav|" + key, rec("session_id", r.get("session_id")));
            return rec("result", 1, "favourites", String.valueOf(favouriteCount(ev)));
        });
        onData("/getWantList", r -> {
            Rec u = auth(r);
            List<Rec> out = new ArrayList<>();
            for (String f : favourites) {
                String[] k = f.split("\\|");
                if (!k[0].equals(u.s("id"))) {
                    continue;
                }
                Rec ev = events.get(k[1]);
                Rec it = item(ev, u);
                String sid = alerts.getOrDefault("fav|" + f, new Rec()).s("session_id");
                out.add(rec("event_id", ev.s("id"), "session_id", or(sid, it.s("session_id")), "name", ev.s("name"),
                        "title", ev.s("title"), "venue_name", it.s("venue_name"), "start_time", it.s("start_time"),
                        "price_min", it.s("price_min"), "latitude", it.s("latitude"), "longitude", it.s("longitude")));
            }
            return rec("result", out);
        });
        onData("/getNOTIFICATION", r -> {
            Rec u = auth(r);
            Rec a = alerts.get(u.s("id") + "|" + r.get("session_id"));
            return rec("result", rec("price", a == null ? "" : a.s("price"), "status", a == null ? "0" : a.s("status")));
        });
        on("/setNOTIFICATION", r -> {
            Rec u = auth(r);
            need(sessions, r.get("session_id"), "场次");
            alerts.put(u.s("id") + "|" + r.get("session_id"), rec("event_id", r.get("event_id"), "price", r.get("price"),
                    "status", or(r.get("status"), "1")));
            return ok();
        });
        // The seat supplier of seat-map shows (source "7"): its seat page links each free seat as
        // ?seatInfo=<tier>-<row>-<seat>&extendInfo=<session>, which the app's SeatFrag turns into
        // createMZTicket; that makes the seats a ticket of the supplier's at face value.
        routes.put("/standin/seats", new Route(true, r -> {
            Rec s = need(sessions, r.get("session_id"), "场次");
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>选座</title></head><body>");
            for (Rec p : prices.values()) {
                if (!p.s("session_id").equals(s.s("id"))) {
                    continue;
                }
                html.append("<h2>").append(p.s("name")).append("</h2>");
                for (int row = 1; row <= 2; row++) {
                    for (int seat = 1; seat <= 6; seat++) {
                        if (!seatsTaken.contains(s.s("id") + "|" + p.s("id") + "|" + row + "|" + seat)) {
                            html.append("<a href=\"").append(base).append("/standin/seats/pick?seatInfo=").append(p.s("id")).append('-')
                                    .append(row).append('-').append(seat).append("&extendInfo=").append(s.s("id")).append("\">")
                                    .append(row).append("排").append(seat).append("座</a> ");
                        }
                    }
                }
            }
            return new Raw("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        }));
        on("/createMZTicket", r -> {
            String[] info = r.get("third_seats_info").split("-");
            Rec p = info.length == 3 ? prices.get(info[0]) : null;
            Rec ev = p == null ? null : events.get(p.s("event_id"));
            if (ev == null || !"7".equals(ev.s("source")) || !"7".equals(r.get("source"))) {
                throw err(2001, "参数错误: third_seats_info");
            }
            List<String> seats = new ArrayList<>();
            for (String seat : info[2].split(",")) {
                if (!seatsTaken.add(p.s("session_id") + "|" + p.s("id") + "|" + info[1] + "|" + seat.trim())) {
                    throw err(3014, "座位已售出");
                }
                seats.add(seat.trim());
            }
            Rec supplier = userByMobile("seat-supplier");
            Rec l = newListing(supplier, p, rec("quantity", String.valueOf(seats.size()), "price", p.s("price"),
                    "row", info[1], "seat", String.join(",", seats), "delivery", "3", "splits", "0", "note", "连座"));
            l.with("status", "1", "checked", "1", "supplier", "maizuo");
            l.put("status_str", listingState(l));
            return rec("result", 1, "ticket_id", l.s("id"));
        });
        on("/happymh/get-drama", r -> {
            Rec ev = events.get(r.get("event_id"));
            return rec("result", rec("message", ev != null && "7".equals(ev.s("source")) ? "选座购买" : ""));
        });
    }

    private void orderRoutes() {
        on("/getGETTICKETDELIVER", r -> {
            auth(r);
            Rec l = need(listings, r.get("ticket_id"), "门票");
            Rec ev = events.get(l.s("event_id"));
            Rec o = ticket(l);
            o.with("service_fee", settings.s("service_fee"), "discount_amount", "0.00", "discount_name", "",
                    "real_name_required", ev.s("real_name_required"), "hongbao", "0", "hongbao_img", "", "hongbao_url", "",
                    "pickup_address", or(l.s("pickup_address"), venueOf(ev).s("name")),
                    "express_fee", settings.s("express_fee"), "address", venueOf(ev).s("address"));
            return o;
        });
        on("/getORDERCREATE", r -> {
            Rec u = auth(r);
            Rec l = listings.get(r.get("ticket_id"));
            if (l == null || !onSale(l)) {
                throw err(3015, "该票无效或暂时不能购买");
            }
            if (l.s("user_id").equals(u.s("id"))) {
                throw err(2013, "您不能购买自己的售票");
            }
            if (orders.values().stream().anyMatch(o -> o.s("user_id").equals(u.s("id")) && "0".equals(o.s("status"))
                    && !"1".equals(o.s("paid")))) {
                throw err(3024, "您有待支付订单，请先处理后再下单");
            }
            int q = intOf(r.get("quantity"), 0);
            int rule = splitRule(l, q);
            if (rule != 0) {
                throw err(rule, rule == 3012 ? "不能分开卖" : rule == 3013 ? "不能留单张" : "库存数量不足");
            }
            if ("1".equals(l.s("presale")) && l.l("special_start_time") > now()) {
                throw err(2017, "抢购时间还未到");
            }
            int limit = l.i("special_limit");
            if (limit > 0) {
                long had = orders.values().stream().filter(o -> o.s("user_id").equals(u.s("id")) && o.s("ticket_id").equals(l.s("id"))
                        && !o.s("status").matches("[234]")).mapToLong(o -> o.i("quantity")).sum();
                if (had + q > limit) {
                    throw err(2018, "您已达到最大限购张数");
                }
            }
            String delivery = or(r.get("delivery"), l.s("delivery"));
            if (!"0".equals(l.s("delivery")) && !delivery.equals(l.s("delivery"))) {
                throw err(2001, "该票不支持此配送方式");
            }
            Rec addr = null;
            if ("1".equals(delivery)) {
                addr = myAddress(u, r.get("address_id"));
            }
            Rec o = createOrder(u, l, q, delivery, addr, r);
            return rec("order_id", o.s("id"), "created_at", o.s("created_at"), "total_price", o.s("total_price"),
                    "server_time", nowS());
        });
        on("/getGETTICKETNODELIVER", r -> {
            Rec u = auth(r);
            Rec o = need(orders, r.get("order_id"), "订单");
            if (!u.s("id").equals(o.s("user_id")) && !u.s("id").equals(o.s("seller_user_id"))) {
                throw err(2009, "无权查看该订单");
            }
            Rec out = orderOut(o);
            if (u.s("id").equals(o.s("seller_user_id"))) {
                // The pick-up code is the buyer's to tell; the seller checks it with codeRECEIVING.
                out.put("receiving_code", "");
            }
            return rec("server_time", nowS(), "order", out);
        });
        on("/getPAYTICKET", r -> {
            Rec u = auth(r);
            Rec o = need(orders, r.get("order_id"), "订单");
            if (!o.s("user_id").equals(u.s("id"))) {
                throw err(2009, "无权支付该订单");
            }
            if (!"0".equals(o.s("status"))) {
                throw err(3020, "订单已取消或超时");
            }
            if ("1".equals(o.s("paid"))) {
                throw err(3031, "订单已支付");
            }
            String payType = or(r.get("pay_type"), "0");
            if ("0".equals(payType)) {
                if (!r.get("voice_code").isEmpty()) {
                    useCode(or(u.s("_voice_mobile"), u.s("mobile")), "voice", r.get("voice_code"));
                } else {
                    checkPayPassword(u, r.get("pay_password"));
                }
            }
            Rec[] coupon = new Rec[1];
            List<Rec> used = new ArrayList<>();
            BigDecimal due = dueAfterDiscounts(o, u, r.get("coupon_id"), r.get("card_ids"), coupon, used)[0];
            if ("0".equals(payType)) {
                if (u.m("_balance").compareTo(due) < 0) {
                    throw err(2011, "余额不足");
                }
                markPaid(o, u, due, BigDecimal.ZERO, coupon[0], used);
                return rec("result", 1, "pay_amount", o.s("pay_amount"));
            }
            BigDecimal fromBalance = "1".equals(r.get("pay_from_balance")) ? u.m("_balance").max(BigDecimal.ZERO).min(due) : BigDecimal.ZERO;
            Rec p = newPayment(u, "order", payType, due.subtract(fromBalance), rec("order_id", o.s("id"),
                    "coupon_id", r.get("coupon_id"), "card_ids", r.get("card_ids")));
            return payAnswer(p);
        });
        on("/getCANCLEBUYTICKET", r -> {
            Rec u = auth(r);
            Rec o = need(orders, r.get("order_id"), "订单");
            if ("4".equals(o.s("status")) && !"1".equals(r.get("is_seller")) && o.s("user_id").equals(u.s("id"))) {
                // The buyer's app cancels at the same pay timeout that lapsed the order here.
                return rec("result", "1");
            }
            if (!"0".equals(o.s("status"))) {
                throw err(2009, "订单已结束，不能取消");
            }
            if (!"1".equals(r.get("is_seller"))) {
                if (!o.s("user_id").equals(u.s("id"))) {
                    throw err(2009, "无权取消该订单");
                }
                if ("1".equals(o.s("paid"))) {
                    throw err(2009, "已支付的订单请联系卖家取消");
                }
                cancel(o, "2", or(r.get("note"), "买家取消订单"));
                return rec("result", "1");
            }
            if (!o.s("seller_user_id").equals(u.s("id"))) {
                throw err(2009, "无权取消该订单");
            }
            if (!"1".equals(o.s("paid")) || "1".equals(o.s("delivered"))) {
                throw err(2009, "当前订单状态不能取消");
            }
            checkPayPassword(u, r.get("pay_password"));
            Rec buyer = users.get(o.s("user_id"));
            Rec l = listings.get(o.s("ticket_id"));
            BigDecimal comp = "1".equals(r.get("compensate"))
                    ? o.m("compensate").multiply(new BigDecimal(o.i("quantity"))) : BigDecimal.ZERO;
            BigDecimal fromDeposit = l == null ? BigDecimal.ZERO : comp.min(l.m("_deposit_left"));
            BigDecimal fromBalance = comp.subtract(fromDeposit);
            if (u.m("_balance").compareTo(fromBalance) < 0) {
                throw err(2011, "余额不足，取消订单需赔付" + fmt(comp) + "元");
            }
            if (fromDeposit.signum() > 0) {
                l.put("_deposit_left", fmt(l.m("_deposit_left").subtract(fromDeposit)));
                u.put("_deposit", fmt(u.m("_deposit").subtract(fromDeposit)));
                book(u, "保证金赔付", fromDeposit.negate());
            }
            if (fromBalance.signum() > 0) {
                debit(u, "取消订单赔付", fromBalance);
            }
            credit(buyer, "订单退款", o.m("_balance_paid"));
            if (comp.signum() > 0) {
                credit(buyer, "卖家违约赔付", comp);
            }
            Rec c = coupons.get(o.s("_coupon"));
            if (c != null) {
                c.put("status", "0");
            }
            for (Rec card : o.list("_cards")) {
                card.put("amount_left", fmt(card.m("amount_left").add(card.m("_used_amount"))));
            }
            cancel(o, "3", or(r.get("note"), "卖家取消订单"));
            o.put("refund_fee", "0.00");
            return rec("result", "1");
        });
        on("/alreadyGETTICKET", r -> {
            Rec u = auth(r);
            Rec o = need(orders, r.get("order_id"), "订单");
            if (!o.s("user_id").equals(u.s("id")) || !"0".equals(o.s("status")) || !"1".equals(o.s("paid"))) {
                throw err(2009, "当前订单不能确认收货");
            }
            complete(o);
            return rec("result", "1");
        });
        on("/confirmDELIVERED", r -> {
            Rec u = auth(r);
            Rec o = need(orders, r.get("order_id"), "订单");
            if (!o.s("seller_user_id").equals(u.s("id")) || !"0".equals(o.s("status")) || !"1".equals(o.s("paid"))
                    || "1".equals(o.s("delivered"))) {
                throw err(2009, "当前订单不能发货");
            }
            require(r, "express", "tracking_number");
            o.with("delivered", "1", "express", r.get("express"), "tracking_number", r.get("tracking_number"),
                    "delivered_at", nowS());
            return rec("result", "1");
        });
        on("/codeRECEIVING", r -> {
            Rec u = auth(r);
            Rec o = need(orders, r.get("order_id"), "订单");
            if (!o.s("seller_user_id").equals(u.s("id")) || !"0".equals(o.s("status")) || !"1".equals(o.s("paid"))
                    || o.s("receiving_code").isEmpty()) {
                throw err(2009, "当前订单不能验证收货码");
            }
            int tries = settings.i("receiving_code_tries");
            if (o.i("receiving_code_error_count") >= tries) {
                throw err(3032, "收货码错误次数太多");
            }
            if (!o.s("receiving_code").equals(r.get("code"))) {
                o.put("receiving_code_error_count", String.valueOf(o.i("receiving_code_error_count") + 1));
                throw o.i("receiving_code_error_count") >= tries ? err(3032, "收货码错误次数太多") : err(3031, "收货码无效");
            }
            complete(o);
            return rec("result", "1");
        });
        on("/reSetAddress", r -> {
            Rec o = need(orders, r.get("order_id"), "订单");
            Rec buyer = users.get(o.s("user_id"));
            Rec a = myAddress(buyer, r.get("address_id"));
            if (!"0".equals(o.s("status")) || "1".equals(o.s("delivered"))) {
                throw err(2009, "当前订单不能修改地址");
            }
            o.with("contact", a.s("name"), "mobile", a.s("mobile"), "address", a.s("address"),
                    "address_modified_count", String.valueOf(o.i("address_modified_count") + 1));
            return rec("success", true, "result", 1);
        });
        on("/getGETSELLERBOTTOMLIST", r -> {
            Rec u = auth(r);
            boolean seller = "1".equals(r.get("is_seller"));
            String filter = or(r.get("filter"), "0");
            String kw = r.get("keywords");
            List<Rec> out = orders.values().stream()
                    .filter(o -> o.s(seller ? "seller_user_id" : "user_id").equals(u.s("id")))
                    .filter(o -> kw.isEmpty() || o.s("name").contains(kw) || o.s("order_number").contains(kw))
                    .filter(o -> orderFilter(o, filter))
                    .sorted(Comparator.comparingLong((Rec o) -> -o.l("id")))
                    .map(this::orderRow).collect(Collectors.toList());
            return rec("list", page(out, r, 20), "server_time", nowS());
        });
        on("/commitAPPEAL", r -> {
            Rec u = auth(r);
            Rec o = need(orders, r.get("order_id"), "订单");
            if (!u.s("id").equals(o.s("user_id")) && !u.s("id").equals(o.s("seller_user_id"))) {
                throw err(2009, "无权申诉该订单");
            }
            require(r, "reason");
            Rec a = rec("id", nid("appeal", 95001), "order_id", o.s("id"), "user_id", u.s("id"), "reason", r.get("reason"),
                    "type_str", r.get("type_str"), "photos", String.valueOf(r.files.size()), "time", nowS());
            appeals.add(a);
            return rec("result", 1, "appeal_id", a.s("id"));
        });
        on("/event/order/create_mahua_customer.json", r -> {
            Rec u = auth(r);
            Rec o = need(orders, r.get("order_id"), "订单");
            if (!o.s("user_id").equals(u.s("id"))) {
                throw err(2009, "无权修改该订单");
            }
            setCustomers(o, u, r.get("common_customer_ids"));
            return rec("result", 1, "order_customers", o.get("order_customers"));
        });
        on("/happymh/pay-notify", r -> {
            Rec o = orders.get(r.get("pay_order_no"));
            return rec("status", o != null && "1".equals(o.s("paid")) ? 200 : 404);
        });
    }

    /** The order list tabs: 1 in progress, 6 to pay, 4 to ship, 5 to pick up, 7 shipped, 2 done, 3 cancelled. */
    private boolean orderFilter(Rec o, String f) {
        boolean active = "0".equals(o.s("status"));
        boolean paid = "1".equals(o.s("paid"));
        switch (f) {
            case "1":
                return active;
            case "2":
                return "1".equals(o.s("status"));
            case "3":
                return o.s("status").matches("[234]");
            case "4":
                return active && paid && "1".equals(o.s("delivery")) && !"1".equals(o.s("delivered"));
            case "5":
                return active && paid && !"1".equals(o.s("delivery"));
            case "6":
                return active && !paid;
            case "7":
                return active && paid && "1".equals(o.s("delivered"));
            default:
                return true;
        }
    }

    private void sellRoutes() {
        on("/getCHECKPERMISSION", r -> {
            Rec u = auth(r);
            sellChecks(u, need(sessions, r.get("session_id"), "场次"));
            return ok();
        });
        on("/getSELLERSECTIONLIST", r -> {
            auth(r);
            Rec ev = need(events, r.get("event_id"), "项目");
            return rec("list", venueOf(ev).list("sections"), "min_row", "1", "max_row", "30",
                    "min_seat_number", "1", "max_seat_number", "40");
        });
        on("/getPUBLISHTICKET", r -> {
            Rec u = auth(r);
            Rec p = need(prices, r.get("event_price_id"), "票档");
            Rec s = sessions.get(p.s("session_id"));
            if (!s.s("id").equals(r.get("session_id")) && !r.get("session_id").isEmpty()) {
                throw err(2001, "参数错误: 票档与场次不符");
            }
            sellChecks(u, s);
            if (money(r.get("price")).signum() <= 0 || intOf(r.get("quantity"), 0) <= 0) {
                throw err(2001, "参数错误: 价格或数量");
            }
            premiumCheck(events.get(p.s("event_id")), p.m("price"), r.get("price"));
            Rec in = new Rec();
            for (String k : new String[]{"price", "quantity", "delivery", "section", "row", "seat", "section_id", "note",
                    "leave_single", "splits", "pickup_address", "expire_mode"}) {
                if (r.p.containsKey(k)) {
                    in.put(k, r.get(k));
                }
            }
            in.put("splits", or(r.get("splits"), "1"));
            Rec l = newListing(u, p, in);
            boolean verified = "1".equals(u.s("user_verified"));
            boolean first = listings.values().stream().noneMatch(x -> x.s("user_id").equals(u.s("id")) && x != l
                    && "1".equals(x.s("checked")));
            // The deposit per ticket, as the app reads it (it multiplies it by the quantity).
            BigDecimal deposit = verified ? BigDecimal.ZERO : l.m("compensate_amount");
            l.with("deposit", verified ? "0" : first ? "2" : "1", "deposit_amount", fmt(deposit), "checked", verified ? "1" : "");
            l.put("status_str", listingState(l));
            return rec("ticket_id", l.s("id"), "deposit", l.s("deposit"), "deposit_amount", l.s("deposit_amount"),
                    "user_account", u.s("_balance"), "deposit_account", u.s("_deposit"), "settle", l.s("settle"));
        });
        on("/getDEPOSITTICKET", r -> {
            Rec u = auth(r);
            Rec l = myListing(u, r.get("ticket_id"));
            if (!"0".equals(l.s("status"))) {
                throw err(2009, "该票已发布");
            }
            if ("2".equals(l.s("deposit")) && !"1".equals(l.s("_photo"))) {
                throw err(2009, "请先上传门票照片");
            }
            BigDecimal amount = l.m("deposit_amount").multiply(new BigDecimal(l.i("quantity")));
            if (amount.signum() > 0 && l.m("_deposit_left").signum() == 0) {
                debit(u, "冻结保证金", amount);
                u.put("_deposit", fmt(u.m("_deposit").add(amount)));
                l.put("_deposit_left", fmt(amount));
            }
            l.put("_confirmed", "1");
            if (!"2".equals(l.s("deposit")) || "1".equals(l.s("checked"))) {
                l.with("status", "1", "checked", "1");
                editListing(l, new Rec());
                matchGrabs(l);
            } else {
                l.put("checked", "0");
            }
            l.put("status_str", listingState(l));
            return rec("result", 1, "status_str", l.s("status_str"));
        });
        Handler photo = r -> {
            Rec u = auth(r);
            Rec l = myListing(u, r.get("ticket_id"));
            byte[] f = r.files.get("photo");
            if (f == null || f.length == 0) {
                throw err(2001, "请上传照片");
            }
            l.with("_photo", "1", "_photo_size", String.valueOf(f.length), "checked", "0");
            l.put("status_str", listingState(l));
            return rec("result", 1);
        };
        on("/getUPLOADIMAGE", photo);
        on("/getUPDATEIMAGE", photo);
        on("/getSAVEUPDATETICKET", r -> {
            Rec u = auth(r);
            Rec l = myListing(u, r.get("ticket_id"));
            if ("2".equals(l.s("status"))) {
                throw err(2009, "该票已下架");
            }
            if (!sessionOpen(sessions.get(l.s("session_id")))) {
                throw err(2014, "该场次已过期，不能卖票");
            }
            if (r.p.containsKey("price") && money(r.get("price")).signum() <= 0) {
                throw err(2001, "参数错误: 价格");
            }
            if (r.p.containsKey("price")) {
                premiumCheck(events.get(l.s("event_id")), l.m("original_price"), r.get("price"));
            }
            Rec in = new Rec();
            for (String k : new String[]{"price", "splits", "leave_single", "section", "row", "note", "section_id", "seat"}) {
                if (r.p.containsKey(k)) {
                    in.put(k, r.get(k));
                }
            }
            editListing(l, in);
            if (onSale(l)) {
                matchGrabs(l);
            }
            return ok();
        });
        on("/getDELETEONSALETICKET", r -> {
            Rec u = auth(r);
            Rec l = myListing(u, r.get("ticket_id"));
            if (orders.values().stream().anyMatch(o -> o.s("ticket_id").equals(l.s("id")) && "0".equals(o.s("status"))
                    && !"1".equals(o.s("paid")))) {
                throw err(3021, "有订单正在支付，不能删除");
            }
            boolean openOrders = orders.values().stream().anyMatch(o -> o.s("ticket_id").equals(l.s("id")) && "0".equals(o.s("status")));
            l.with("status", "2", "updated_at", nowS());
            BigDecimal keep = openOrders ? l.m("compensate_amount").multiply(new BigDecimal(l.i("sale_quantity"))) : BigDecimal.ZERO;
            releaseDeposit(u, l, l.m("_deposit_left").subtract(keep).max(BigDecimal.ZERO));
            l.put("status_str", listingState(l));
            return ok();
        });
    }

    private Rec myListing(Rec u, String id) {
        Rec l = listings.get(id);
        if (l == null || !l.s("user_id").equals(u.s("id"))) {
            throw err(2009, "无权操作该票");
        }
        return l;
    }

    /** A price above the face value times the event's premium_rate_limit is refused. */
    private void premiumCheck(Rec ev, BigDecimal face, String price) {
        BigDecimal limit = face.multiply(money(ev.s("premium_rate_limit")));
        if (limit.signum() > 0 && money(price).compareTo(limit) > 0) {
            throw err(2023, "售价不能超过原价的" + ev.s("premium_rate_limit") + "倍(" + fmt(limit) + "元)");
        }
    }

    private void sellChecks(Rec u, Rec s) {
        if (!sessionOpen(s) || s.l("start_time") - now() < 3600) {
            throw err(2014, "该场次已过期，不能卖票");
        }
        if (listings.values().stream().anyMatch(l -> l.s("user_id").equals(u.s("id")) && "0".equals(l.s("status"))
                && !"1".equals(l.s("_confirmed")))) {
            throw err(3011, "目前还有未完成发布的项目");
        }
        if (u.m("_balance").signum() < 0) {
            throw err(2010, "余额为负，请充值后发布票");
        }
    }

    private void grabRoutes() {
        on("/getGRABCHECKPERMISSION", r -> {
            Rec u = auth(r);
            Rec s = need(sessions, r.get("session_id"), "场次");
            if (!sessionOpen(s)) {
                throw err(2014, "该场次已过期");
            }
            long active = grabs.values().stream().filter(g -> g.s("user_id").equals(u.s("id")) && "0".equals(g.s("status"))).count();
            int max = settings.i("grab_count_max");
            return rec("result", "1", "cover", base + "/standin/img/cover-" + s.s("event_id") + ".png",
                    "delivery", s.l("start_time") - now() > 3 * 86400L ? "1" : "2",
                    "grab_count_left", String.valueOf(Math.max(0, max - active)), "grab_count_max", String.valueOf(max),
                    "quantity_limit", "6", "pay_password", u.s("_pay_password").isEmpty() ? "0" : "1", "server_time", nowS());
        });
        on("/getRAPIDLIST", r -> {
            String pid = r.get("event_price_id");
            List<Rec> ls = saleListings(l -> l.s("event_price_id").equals(pid));
            Rec inner = new Rec();
            if (!ls.isEmpty()) {
                inner.put("1", ticket(ls.get(0)));
            }
            Rec list = new Rec();
            list.put(pid, inner);
            return rec("list", list);
        });
        on("/getGRABCHECKPRICE", r -> {
            String pid = r.get("event_price_id");
            Rec p = need(prices, pid, "票档");
            BigDecimal offer = money(r.get("offer"));
            int q = Math.max(1, intOf(r.get("quantity"), 1));
            List<Rec> tier = saleListings(l -> l.s("event_price_id").equals(pid));
            boolean available = tier.stream().anyMatch(l -> l.m("price").compareTo(offer) <= 0 && splitRule(l, q) == 0);
            // too low: below every listing of the tier on sale, or below half the face price
            boolean low = !tier.isEmpty() && tier.stream().allMatch(l -> offer.compareTo(l.m("price")) < 0)
                    || offer.compareTo(p.m("price").multiply(new BigDecimal("0.5"))) < 0;
            return rec("result", 1, "ticket_available", available ? 1 : 0, "price_too_low", low ? 1 : 0);
        });
        on("/getGRABCREATE", r -> {
            Rec u = auth(r);
            Rec s = need(sessions, r.get("session_id"), "场次");
            if (!sessionOpen(s)) {
                throw err(2014, "该场次已过期");
            }
            String mode = or(r.get("mode"), "1");
            if ("1".equals(mode)) {
                need(prices, r.get("event_price_id"), "票档");
                checkPayPassword(u, r.get("pay_password"));
                if ("1".equals(r.get("delivery"))) {
                    myAddress(u, r.get("address_id"));
                }
            }
            long active = grabs.values().stream().filter(g -> g.s("user_id").equals(u.s("id")) && "0".equals(g.s("status"))).count();
            if (active >= settings.i("grab_count_max")) {
                throw err(2009, "求票数量已达上限");
            }
            String id = nid("grab", 30001);
            Rec g = rec("id", id, "ticket_grab_id", id, "user_id", u.s("id"), "event_id", s.s("event_id"),
                    "session_id", s.s("id"), "event_price_id", r.get("event_price_id"),
                    "quantity", String.valueOf(Math.max(1, intOf(r.get("quantity"), 1))), "offer", fmt(money(r.get("offer"))),
                    "mode", mode, "delivery", r.get("delivery"), "address_id", r.get("address_id"), "status", "0",
                    "order_id", "", "created_at", nowS());
            grabs.put(id, g);
            saleListings(l -> l.s("event_price_id").equals(g.s("event_price_id"))).forEach(this::matchGrabs);
            return rec("result", 1, "ticket_grab_id", id, "status", g.s("status"));
        });
        on("/getGRABUPDATE", r -> {
            Rec u = auth(r);
            Rec g = myGrab(u, r.get("ticket_grab_id"));
            String mode = or(r.get("mode"), g.s("mode"));
            if ("1".equals(mode)) {
                checkPayPassword(u, r.get("pay_password"));
            }
            for (String k : new String[]{"quantity", "event_price_id", "delivery", "address_id"}) {
                if (r.p.containsKey(k)) {
                    g.put(k, r.get(k));
                }
            }
            if (r.p.containsKey("offer")) {
                g.put("offer", fmt(money(r.get("offer"))));
            }
            g.put("mode", mode);
            saleListings(l -> l.s("event_price_id").equals(g.s("event_price_id"))).forEach(this::matchGrabs);
            return rec("result", 1, "status", g.s("status"));
        });
        on("/getGRABGET", r -> {
            Rec u = auth(r);
            Rec g = myGrab(u, r.get("ticket_grab_id"));
            Rec ev = events.get(g.s("event_id"));
            List<Rec> priceList = prices.values().stream().filter(p -> p.s("session_id").equals(g.s("session_id")))
                    .map(p -> rec("id", p.s("id"), "name", p.s("name"), "price", p.s("price"))).collect(Collectors.toList());
            Rec tg = grabOut(g);
            Rec out = rec("event", rec("name", ev.s("name"), "address", venueOf(ev).s("address"),
                    "venue_name", venueOf(ev).s("name")), "price_list", priceList, "ticket_grab", tg);
            out.putAll(tg);
            return out;
        });
        on("/getGRABGETLIST", r -> {
            Rec u = auth(r);
            // grabs of a price tier (mode 1 auto-buy, mode 0 notify); a show's reservation has none
            List<Rec> mine = grabs.values().stream().filter(g -> g.s("user_id").equals(u.s("id")) && !"3".equals(g.s("status"))
                    && prices.containsKey(g.s("event_price_id"))).sorted(Comparator.comparingLong((Rec g) -> -g.l("id"))).collect(Collectors.toList());
            BigDecimal amount = mine.stream().filter(g -> "0".equals(g.s("status")) && "1".equals(g.s("mode")))
                    .map(g -> g.m("offer").multiply(new BigDecimal(g.i("quantity")))).reduce(BigDecimal.ZERO, BigDecimal::add);
            return rec("ticket_grab_amount", fmt(amount), "ticket_grab_list",
                    page(mine, r, 20).stream().map(this::grabOut).collect(Collectors.toList()), "server_time", nowS());
        });
        on("/getGRABDEL", r -> {
            Rec u = auth(r);
            myGrab(u, r.get("ticket_grab_id")).put("status", "3");
            return ok();
        });
    }

    private Rec myGrab(Rec u, String id) {
        Rec g = grabs.get(id);
        if (g == null || !g.s("user_id").equals(u.s("id")) || "3".equals(g.s("status"))) {
            throw err(2009, "求票不存在");
        }
        return g;
    }

    private void walletRoutes() {
        on("/getGETINFOACCOUNT", r -> {
            Rec u = auth(r);
            List<Rec> sold = orders.values().stream().filter(o -> o.s("seller_user_id").equals(u.s("id")) && "1".equals(o.s("paid"))
                    && !o.s("status").matches("[234]")).collect(Collectors.toList());
            BigDecimal upcoming = sold.stream().filter(o -> "0".equals(o.s("status"))).map(o -> o.m("total_settle"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal income = sold.stream().filter(o -> "1".equals(o.s("status"))).map(o -> o.m("total_settle"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            long count = sold.stream().mapToLong(o -> o.i("quantity")).sum();
            return rec("user_account", u.s("_balance"), "deposit_account", u.s("_deposit"),
                    "amount_total", fmt(u.m("_balance").add(u.m("_deposit")).add(upcoming)), "income_total", fmt(income),
                    "withdraw_amount", u.s("_withdrawn"), "upcoming_income", fmt(upcoming), "sell_count", String.valueOf(count),
                    "server_time", nowS());
        });
        on("/getDETAIL", r -> {
            Rec u = auth(r);
            List<Rec> mine = new ArrayList<>();
            for (int j = ledger.size() - 1; j >= 0; j--) {
                if (ledger.get(j).s("_user").equals(u.s("id"))) {
                    mine.add(ledger.get(j).out());
                }
            }
            return rec("list", page(mine, r, 20));
        });
        on("/getCHARGE", r -> {
            Rec u = auth(r);
            BigDecimal amount = money(r.get("amount"));
            if (amount.signum() <= 0) {
                throw err(2001, "参数错误: 金额");
            }
            String payType = r.get("pay_type");
            if (!"1".equals(payType) && !"2".equals(payType)) {
                throw err(2001, "参数错误: 支付方式");
            }
            return payAnswer(newPayment(u, "charge", payType, amount, new Rec()));
        });
        on("/getALIPAY", r -> {
            Rec u = auth(r);
            BigDecimal amount = money(r.get("amount"));
            require(r, "account", "real_name");
            if (amount.signum() <= 0) {
                throw err(2001, "参数错误: 金额");
            }
            checkPayPassword(u, r.get("password"));
            if (u.m("_balance").signum() < 0) {
                throw err(2010, "余额为负");
            }
            debit(u, "提现", amount);
            u.put("_withdrawn", fmt(u.m("_withdrawn").add(amount)));
            return rec("result", "1");
        });
        Handler couponList = r -> {
            Rec u = auth(r);
            Rec o = r.get("order_id").isEmpty() ? null : orders.get(r.get("order_id"));
            List<Rec> ok = new ArrayList<>();
            List<Rec> off = new ArrayList<>();
            for (Rec c : couponsOf(u)) {
                boolean usable = couponUsable(c) && (o == null || o.m("total_price").compareTo(c.m("limit")) >= 0);
                (usable ? ok : off).add(c.out());
            }
            return rec("list", ok, "disable_list", off, "server_time", nowS());
        };
        on("/getGETCOUPON", couponList);
        on("/getCOUPONNEWLIST", couponList);
        on("/getEXCHANGECOUPON", r -> {
            Rec u = auth(r);
            redeemCoupon(u, r.get("code"));
            return rec("result", "1");
        });
        on("/getCultureCard", r -> {
            Rec u = auth(r);
            boolean onlyUsable = "1".equals(r.get("available"));
            List<Rec> out = cards.values().stream().filter(c -> c.s("_user").equals(u.s("id")))
                    .filter(c -> !onlyUsable || c.l("expiry_on") > now() && c.m("amount_left").signum() > 0)
                    .map(Rec::out).collect(Collectors.toList());
            return rec("list", out, "server_time", nowS());
        });
        on("/getEXCHANGECULTURE", r -> {
            Rec u = auth(r);
            String code = r.get("code").toUpperCase();
            Rec t = seed.rec("culture_codes").rec(code);
            if (t.isEmpty()) {
                throw err(3030, "兑换码无效");
            }
            if (!redeemed.add("card|" + code)) {
                throw err(3030, "兑换码已使用");
            }
            String id = nid("card", 85001);
            cards.put(id, rec("id", id, "amount", fmt(t.m("amount")), "amount_left", fmt(t.m("amount")),
                    "expiry_on", String.valueOf(now() + t.l("days") * 86400L), "_user", u.s("id")));
            return rec("result", "1");
        });
    }

    private void addressRoutes() {
        on("/getUSERRADDRESS", r -> {
            Rec u = auth(r);
            List<Rec> mine = addressesOf(u);
            if ("1".equals(r.get("is_default"))) {
                mine = mine.stream().filter(a -> "1".equals(a.s("is_default"))).collect(Collectors.toList());
            }
            return rec("list", mine.stream().map(Rec::out).collect(Collectors.toList()));
        });
        on("/getCREATEADDRESS", r -> {
            Rec u = auth(r);
            require(r, "name", "mobile");
            if (addressesOf(u).size() >= settings.i("address_limit")) {
                throw err(3005, "地址数量已达上限");
            }
            Rec a = saveAddress(u, new Rec(), params(r));
            return rec("result", 1, "address_id", a.s("id"));
        });
        on("/getUPDATAADDRESS", r -> {
            Rec u = auth(r);
            saveAddress(u, myAddress(u, r.get("address_id")), params(r));
            return rec("result", "1");
        });
        on("/getDELADDRESS", r -> {
            Rec u = auth(r);
            Rec a = myAddress(u, r.get("address_id"));
            addresses.remove(a.s("id"));
            List<Rec> rest = addressesOf(u);
            if ("1".equals(a.s("is_default")) && !rest.isEmpty()) {
                rest.get(0).put("is_default", "1");
            }
            return rec("result", "1");
        });
        on("/getUSERLIST", r -> {
            Rec u = auth(r);
            return rec("list", holders.values().stream().filter(h -> h.s("_user").equals(u.s("id"))).map(Rec::out)
                    .collect(Collectors.toList()));
        });
        on("/createUSERLIST", r -> {
            Rec u = auth(r);
            require(r, "name", "id_card");
            boolean exists = holders.values().stream().anyMatch(h -> h.s("_user").equals(u.s("id"))
                    && h.s("id_card").equalsIgnoreCase(r.get("id_card")));
            if (exists) {
                return rec("id", "", "error", "该观影人已存在");
            }
            String id = nid("holder", 70001);
            holders.put(id, rec("id", id, "name", r.get("name"), "id_card", r.get("id_card"), "_user", u.s("id")));
            return rec("id", id);
        });
        on("/updateUSERLIST", r -> {
            Rec u = auth(r);
            Rec h = myHolder(u, r.get("id"));
            h.with("name", or(r.get("name"), h.s("name")), "id_card", or(r.get("id_card"), h.s("id_card")));
            return rec("id", h.s("id"));
        });
        on("/deleteUSERLIST", r -> {
            Rec u = auth(r);
            holders.remove(myHolder(u, r.get("id")).s("id"));
            return rec("id", r.get("id"), "result", 1);
        });
    }

    private Rec myHolder(Rec u, String id) {
        Rec h = holders.get(id);
        if (h == null || !h.s("_user").equals(u.s("id"))) {
            throw err(2001, "观影人不存在");
        }
        return h;
    }

    private static Rec params(Req r) {
        Rec in = new Rec();
        in.putAll(r.p);
        return in;
    }

    private void mediaRoutes() {
        routes.put("/getRONGIMAGE", new Route(true, r -> image(r.get("user_id"), 0x4a7fd0)));
        routes.put("/event/cover.json", new Route(true, r -> image(r.get("event_code") + r.get("event_id"), 0xd04a6b)));
        routes.put("/standin/img", new Route(true, r -> image(r.path, 0x7a9a3c)));
        routes.put("/event/order/get_order_qrcode.json", new Route(true, r -> {
            Rec o = need(orders, r.get("order_id"), "订单");
            if (!o.s("user_id").equals(r.get("user_id")) || !"1".equals(o.s("paid")) || !"0".equals(o.s("status"))
                    && !"1".equals(o.s("status"))) {
                throw err(2009, "无权查看该电子票");
            }
            int sub = Math.max(1, Math.min(o.i("quantity"), intOf(r.get("sub_index"), 1)));
            String text = o.s("receiving_code") + "-" + o.s("id") + "-" + sub;
            int h = text.hashCode();
            return new Raw("image/png", StandInServer.png(25, 25, 8, 0x000000, (x, y) -> {
                boolean finder = (x < 7 && y < 7) || (x > 17 && y < 7) || (x < 7 && y > 17);
                if (finder) {
                    int fx = x > 17 ? x - 18 : x;
                    int fy = y > 17 ? y - 18 : y;
                    return fx == 0 || fy == 0 || fx == 6 || fy == 6 || (fx > 1 && fx < 5 && fy > 1 && fy < 5);
                }
                return ((h >>> ((x * 7 + y * 13) % 31)) & 1) == 1 ^ ((x * y + text.length()) % 3 == 0);
            }));
        }));
        routes.put("/standin/page", new Route(true, r -> page(r.path.substring("/standin/page/".length()))));
        routes.put("/getQuestionList", new Route(true, r -> page("faq")));
        routes.put("/standin/app.apk", new Route(true, r -> new Raw("application/vnd.android.package-archive",
                ("stand-in package " + seed.rec("app_version").s("version")).getBytes(StandardCharsets.UTF_8))));
    }

    private Raw image(String key, int rgb) {
        int h = key.hashCode();
        return new Raw("image/png", StandInServer.png(8, 8, 8, rgb ^ (h & 0x3f3f3f), (x, y) -> ((h >>> ((x + y * 8) % 31)) & 1) == 1));
    }

    private Raw page(String name) {
        Rec p = seed.rec("pages").rec(name);
        if (p.isEmpty()) {
            throw err(2001, "页面不存在");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.s("title") + "</title></head><body><h1>"
                + p.s("title") + "</h1><p>" + p.s("body") + "</p></body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Routes for tests and for running the jobs by hand; none of them is called by the app. */
    private void testRoutes() {
        on("/standin/lastCode", r -> {
            Rec c = codes.get(or(r.get("kind"), "sms") + ":" + r.get("mobile"));
            if (c == null) {
                throw err(2001, "no code sent to " + r.get("mobile"));
            }
            return rec("mobile", c.s("mobile"), "kind", c.s("kind"), "code", c.s("code"), "sent_at", c.s("sent_at"));
        });
        on("/standin/payments", r -> rec("list", payments.values().stream()
                .filter(p -> r.get("user_id").isEmpty() || p.s("user_id").equals(r.get("user_id"))).collect(Collectors.toList())));
        on("/standin/notify", r -> notifyPaid(need(payments, r.get("pay_id"), "支付")));
        on("/standin/review", r -> {
            Rec l = need(listings, r.get("ticket_id"), "门票");
            if ("1".equals(or(r.get("pass"), "1"))) {
                l.put("checked", "1");
                if ("1".equals(l.s("_confirmed"))) {
                    l.put("status", "1");
                    editListing(l, new Rec());
                    matchGrabs(l);
                }
            } else {
                l.put("checked", "2");
            }
            return rec("result", 1, "ticket", ticket(l));
        });
        on("/standin/expireTokens", r -> {
            Rec u = r.get("mobile").isEmpty() ? users.get(r.get("user_id")) : userByMobile(r.get("mobile"));
            if (u == null) {
                throw err(3001, "no such user");
            }
            int n = 0;
            for (Rec t : tokens.values()) {
                if (t.s("user_id").equals(u.s("id"))) {
                    t.put("expires", now() - 1);
                    n++;
                }
            }
            return rec("result", 1, "expired", n);
        });
        on("/standin/clock", r -> {
            clockOffset += intOf(r.get("advance"), 0);
            return rec("result", 1, "server_time", nowS(), "offset", clockOffset);
        });
        on("/standin/appeals", r -> rec("list", appeals.stream()
                .filter(a -> r.get("order_id").isEmpty() || a.s("order_id").equals(r.get("order_id"))).collect(Collectors.toList())));
        on("/standin/user", r -> {
            Rec u = userByMobile(r.get("mobile"));
            if (u == null) {
                throw err(3001, "no such user");
            }
            return rec("user_id", u.s("id"), "mobile", u.s("mobile"), "balance", u.s("_balance"), "deposit", u.s("_deposit"));
        });
    }

    // ---- for tests in-process ---------------------------------------------------------------

    /** The last code sent to a mobile ("sms" or "voice"), or null. */
    public synchronized String lastCode(String mobile, String kind) {
        Rec c = codes.get(kind + ":" + mobile);
        return c == null ? null : c.s("code");
    }

    /** Moves the server clock forward (pay timeout, token and code expiry). */
    public synchronized void advanceClock(long seconds) {
        clockOffset += seconds;
    }

    /** Publishes a new app version: getUPDATE offers it to apps of an older version. */
    public synchronized void publishVersion(String version) {
        seed.rec("app_version").put("version", version);
    }

    /** The list items of the events still showing in a city ("0" = all), as the lists send them. */
    public synchronized List<Map<String, Object>> eventItems(String city) {
        return liveEvents(city).stream().map(e -> (Map<String, Object>) item(e, null)).collect(Collectors.toList());
    }
}
