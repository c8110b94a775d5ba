/*
 * Keeps the app's small persistent settings in one private SharedPreferences file named by
 * PREFS_NAME, and collects the key strings that callers pass in. Every accessor opens that same
 * file through the Context it is given. A value written by one helper is therefore visible to any
 * other helper that uses the same key. Single values are written with commit(), which blocks until
 * the write finishes. Lists go through putList, which stores a JSON array string, and getList
 * rebuilds them with Gson for a class the caller supplies. Missing keys read back as null, false,
 * 0 or an empty list, depending on the getter.
 */
package com.zallavia.client.enteractivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance state, so callers pass a Context on every call and nothing is cached between
 * calls.
 */
public class PrefsHelper {


    /**
     * The single preferences file that every method here opens; clearAll wipes all of it at once,
     * not only the keys declared below.
     */
    public static final String PREFS_NAME = "com.zallavia.client"; // 文件存储标志
    public static final String VALUE_2 = "2";
    public static final String APP_VERSION = "3.1.2"; // 版本号
    public static final String CITY = "city"; // 选择城市的名字
    public static final String CITY_ID = "cityId"; // 城市的编号
    public static final String BUY_TICKET_PAGER = "BuyTicketPager"; // 点击买票标志
    public static final String SELL_TICKET_PAGER = "SellTicketPager"; // 定为卖票标志
    public static final String PERSONAL_PAGER = "PersonalPager";
    public static final String MESSAGE_PAGER = "MessagePager";
    public static final String VIEW_PAGER_NAME = "ViewPagerName";
    public static final String DEBUG_BUY01 = "DeBug_buy01";
    public static final String PAY_PASSWORD = "payPassWD";
    public static final String CAN_ENTER_BUY_TICKET = "canEnterBuyticket"; // 是否成功进入过购票界面
    public static final String POST_TYPE = "post";
    public static final String SELF_PICK = "self_pick"; // 自己提票
    public static final String ELECTRONIC = "electronic";

    public static final String FIRST_LOGO = "first_logo";
    public static final String HEAD_VISIBLE = "headvisibel";

    public final static boolean DEBUG_MODE = false;// 调试模式。
    public static final String ORDER_ID_A = "order_id";
    public static final String QQ_NUMBER = "qq_number"; // QQ号码
    public static final String QQ_KEY = "qq_key"; // QQ密匙
    public static final String CHAT_SERVER_ID = "chat_server_id"; // 客户端存储服务器ID
    public static final String BUY_SELECT_POSITION = "buy_select_position";
    public static final String PAY_HEAD_SHOW = "payheadshow";
    static public  final String SHARE_ACTIVITY_PACKAGE = "com.zallavia.client.shareactivity";
    public static final String VIP_LEVEL = "vip_level"; // 获取VIP登记
    public static final String LATITUDE = "latitude"; // 获取当前的纬度
    public static final String LONGITUDE = "longitude"; // 获取当前的经度
    public static final String MSA_ADID = "msa_adid";
    public static final String MSA_ODID = "msa_odid";


    public static final String AVATAR = "avatar"; // 用户的头像信息
    public static final String DEFAULT_CODE = "0222";// 默认的城市
    public static final String HISTORY_WORD = "HistoryWord";// 输入的历史搜索
    public static final String FIRST_SHOW = "firstshow";
    public static final String FIRST_SHOW_DETAIL = "firstshowdetail";
    public static final String FIRST_SORT = "firstsort";

    public static final String USERNAME = "username";
    public static final String ALIPAY_NAME = "alipayname";

    public static final String EVENT_NAME_A = "event_name";
    public static final String START_TIME_A = "start_time";
    public static final String VENUE_NAME_A = "venue_name";
    /**
     * The _A, _B and _C variants of event name, start time and venue name hold identical strings,
     * so writing through one name overwrites what is read through the others.
     */
    public static final String EVENT_NAME_B = "event_name";
    public static final String START_TIME_B = "start_time";
    public static final String VENUE_NAME_B = "venue_name";
    /**
     * ORDER_ID_A, ORDER_ID_B and ORDER_ID_C are all "order_id", and EVENT_ID_B, SESSION_ID_B and
     * TICKET_ID_B equal EVENT_ID, SESSION_ID_A and TICKET_ID_A; each group addresses one stored
     * entry.
     */
    public static final String ORDER_ID_C = "order_id";
    public static final String EVENT_ID = "event_id";

    // 新消息推送存储键
    public static final String MODULE = "module";
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    public static final String TITLE_A = "title";
    public static final String IMG = "img";
    public static final String KEYWORD = "keyword";
    public static final String URL = "url";

    // 信息列表主动点击信息项存储键
    public static final String INFO_KEY = "infokey";

    // 跳转详情页面推送存储键
    public static final String ORDER_ID_B = "order_id";

    // 跳转场次列表存储键
    public static final String SESSION_ID_A = "session_id";
    public static final String TICKET_ID_A = "ticket_id";

    // 跳转场次详情存储键
    public static final String EVENT_ID_B = "event_id";
    public static final String SESSION_ID_B = "session_id";

    // 跳转票详情存储键
    public static final String EVENT_NAME_C = "event_name";
    public static final String TITLE_B = "title";

    // 自定义提交订单存储键
    public static final String IS_SUBMIT_ORDER = "isSubmitOrder";

    //场次id详情
    public static final String TICKET_ID_B = "ticket_id";

    //协议地址存储
    public static final String PROTOCOL_URL = "https://m.ticketshop.example/article/protocol/";
    public static final String PRIVACY_URL = "https://m.ticketshop.example/article/privacy/";
    public static final String SAFEGUARD_URL = "http://m.ticketshop.example/article/safeguard/";


    public static final String TOKEN = "token"; // 存储的键
    public static final String PASSWORD = "password"; // 存储的键
    public static final String PHONE_NUMBER = "phonenumber"; // 存储的键
    public static final String IS_FIRST_USE = "isfirstuse";
    // 登录登出
    public static final String LOGIN_STATE = "LoginState";
    public static final String LOGIN_BUY = "LoginBuy"; // 确定是点击了买票的登录
    public static final String RESET_LOGIN = "ResetLogin";
    public static final String USER_ID = "User_Id";
    public static final String USER_CODE = "user_code";
    public static final String REST_CITY = "rest_city";
    public static final String CITY_CHANGE = "city_change";
    public static final String GPS_CITY = "gps_city";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String USER_NAME = "user_name";
    public static final String USER_GENDER = "user_gender";
    public static final String RESET_REG = "resetreg";
    public static final String MY_REG = "myreg"; // 我是否重新登陆登陆
    public static final String PHONE_STR = "phonestr"; // 关于注册登录之间的键值对
    public static final String PASSWD_STR = "passwdstr"; // 关于注册登录之间的键值对
    public static final String SHOW_SETTING = "showsetting"; // 返回我的是否显示“设置”

    // 融云 token
    public static final String RONGYUN_TOKEN = "rongyuntoken";

    public static final String TOKEN_EXPIRED = "token_expired"; // 获取Token是否过期
    public static final String EXPIRED = "expired"; // Token过期
    public static final String TOKEN_UNEXPIRED = "token_unexpired"; // 获取Token是否没有过期
    public static final String UNEXPIRED = "unexpired"; // token没没有过期
    /**
     * Built once when the class is initialised by concatenating the external storage root with a
     * folder name; it is only a path string, and nothing here creates the directory.
     */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/ypiaoCachedir";

    /**
     * Returns null when the key was never written; SharedPreferences throws ClassCastException if
     * the key holds a non-string value.
     */
    public static String getString2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public static boolean getBoolean2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        // An absent key reads as false, so "never set" and "set to false" cannot be told apart
        // here.
        return preferences.getBoolean(key, false); // false
    }

    public static void putString2(Context context, String key, String string) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread; its boolean result is dropped, so a
        // failed write goes unnoticed by the caller.
        preferences.edit().putString(key, string).commit();
    }

    public static void putBoolean2(Context context, String key, boolean bol) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, bol).commit();
    }

    public static void clearAll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Removes every entry in the file, including token, password, phone number and any list
        // stored by putList.
        preferences.edit().clear().commit();
    }

    public static void putInt2(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).commit();
    }

    public static int getInt2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // An absent key reads as 0, the same as a stored 0.
        return preferences.getInt(key, 0);
    }

    // 提取token
    public static String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Same lookup as getString2(context, TOKEN); null until saveToken has run.
        return preferences.getString(TOKEN, null);
    }

    // 缓存tokenId
    public static void saveToken(Context context, String TokenId) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(TOKEN, TokenId).commit();
        // Logs a fixed message only, never the token value.
        Log.i("MSG", "you have cache a token_access");
    }

    public static void savePassword(Context context, String password) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(PASSWORD, password).commit();
    }

    public static void savePhoneNumber(Context context, String PhoneNumber) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(PHONE_NUMBER, PhoneNumber).commit();
    }

    // 提取password
    public static String getPassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(PASSWORD, null);
    }

    // 提取 Phone
    public static String getPhoneNumber(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(PHONE_NUMBER, null);
    }

    // 如果是第一次使用则要返回false
    public static void setFirstUse(Context context, boolean isFirst) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(IS_FIRST_USE, isFirst).commit();
    }

    /**
     * Package-private; reads false until setFirstUse has stored a value, so a fresh install and an
     * explicit false look alike.
     */
    static boolean isFirstUse(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_FIRST_USE, false);
    }

    public static <T> void putList(Context context, String strkey,
                                   List<T> dataList) {

        // The runtime simple name of the first element picks the typed JsonArray.add overload
        // below, and an empty list gets "" and falls to the default branch, storing "[]". A null
        // first element makes getClass() throw here, outside the try.
        final String className = dataList.isEmpty() ? "" : dataList.get(0).getClass().getSimpleName();

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        JsonArray array = new JsonArray();
        try {
            // Each branch casts every element to the first element's type. In a mixed list such as
            // ["a", 1], the cast of 1 to String throws, the catch swallows it, and nothing is put,
            // so the key keeps its previous value.
            switch (className) {
                case "Boolean":
                    for (int i = 0; i < dataList.size(); i++) {
                        array.add((Boolean) dataList.get(i));
                    }
                    break;
                case "Long":
                    for (int i = 0; i < dataList.size(); i++) {
                        array.add((Long) dataList.get(i));
                    }
                    break;
                case "Float":
                    for (int i = 0; i < dataList.size(); i++) {
                        array.add((Float) dataList.get(i));
                    }
                    break;
                case "String":
                    for (int i = 0; i < dataList.size(); i++) {
                        array.add((String) dataList.get(i));
                    }
                    break;
                case "Integer":
                    for (int i = 0; i < dataList.size(); i++) {
                        array.add((Integer) dataList.get(i));
                    }
                    break;
                // Any other type, including Double or a model class, is converted field by field
                // with Gson. For example, a List<Integer> [1, 2] takes the Integer branch and is
                // stored as "[1,2]".
                default:
                    Gson gson = new Gson();
                    for (int i = 0; i < dataList.size(); i++) {
                        array.add(gson.toJsonTree(dataList.get(i)));
                    }
                    break;
            }
            editor.putString(strkey, array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply() updates memory at once but writes to disk in the background, unlike the commit()
        // used by the single-value setters.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static boolean removeKey(Context context, String strKey) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Works for a key of any stored type; returns commit()'s result, which is true once the
        // write succeeded, even if the key did not exist.
        return preferences.edit().remove(strKey).commit();

    }

    /**
     * Reads back what putList stored, converting each JSON element to itemClass with Gson. For
     * example, "[1,2]" read with Integer.class gives [1, 2].
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Context context, String strKey,
                                      Class<T> itemClass) {
        List<T> objList = new ArrayList<>();

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // A missing key defaults to "", which is trimmed and then caught by the empty check below,
        // so an unknown key yields a new empty list rather than null.
        String findStr = preferences.getString(strKey, "").trim();

        if (findStr.equals("") || findStr.length() <= 0) {
            return objList;
        }

        // A stored value that is not a JSON array, such as a plain string from putString2, makes
        // getAsJsonArray throw; nothing here catches it.
        JsonArray array = new JsonParser().parse(findStr).getAsJsonArray();

        Gson gson = new Gson();
        for (JsonElement element : array) {
            objList.add(gson.fromJson(element, itemClass));
        }
        return objList;
    }

}
