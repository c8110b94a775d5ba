/*
 * Static entry points that report user events such as registration, login, payments, cart changes
 * and custom events. Each method checks its required arguments in a fixed order. On the first
 * failed check it logs a rejection and returns early. Otherwise it logs the values and hands them,
 * with the stored application context, to the matching ApiRequests call. setContext should run
 * before any event method, because every call forwards whatever context is stored at that moment.
 * Optional arguments such as pay_account, pay_type and item_category are never checked and are
 * forwarded as given, including null.
 */
package com.microquation.linkedme.android.event;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import com.microquation.linkedme.android.LinkedMe;
import com.microquation.linkedme.android.core.LinkedMeConfig;

/**
 * 推送事件api类
 */
public class LinkedMeApi {

    /**
     * Shared by every event method and passed through unchanged. It stays null until setContext
     * runs, and each later setContext call replaces it for all subsequent events.
     */
    private static Context appContext; // app的上下文

    /**
     * 私有构造函数
     */
    private LinkedMeApi() {
    }

    /**
     * 设置上下文
     *
     * @param context app的上下文
     */
    public static void setContext(Context context) {
        // Stores the reference as given with no null check, so passing null clears the context for
        // later events.
        appContext = context;
    }

    /**
     * 查看购物车事件
     *
     * @param shoppingCart 购物车对象
     */
    public static void viewShoppingCart(ShoppingCart shoppingCart) {
        // A null cart is the only rejected case; the cart's contents are not inspected here.
        if (shoppingCart == null) {
            LinkedMeConfig.log(LinkedMe.TAG, "onViewShoppingCart called --> ShoppingCart不能为null");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onViewShoppingCart called");
        ApiRequests.viewShoppingCart(shoppingCart, appContext);
    }

    /**
     * 注册事件
     *
     * @param account 账号
     */
    public static void register(String account) {
        // TextUtils.isEmpty rejects both null and "", but a string of spaces such as " " passes.
        if (TextUtils.isEmpty(account)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onRegister called --> 账号不能为null或者空字符串");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onRegister called --> 账号为:" + account);
        ApiRequests.register(account, appContext);
    }

    /**
     * 支付事件
     *
     * @param pay_account 账号
     * @param order_id    订单id
     * @param amount      支付金额
     * @param currency    币种
     */
    public static void pay(String pay_account, String order_id, int amount, String currency) {
        // The four pay overloads apply the same two checks in the same order, order_id first and
        // then currency. amount is not range-checked, so zero or negative values are forwarded.
        if (TextUtils.isEmpty(order_id)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onPay called --> 订单id不能为null或者空字符串");
            return;
        }
        // The length test runs on the trimmed value, but the original string is forwarded. So "
        // CNY " passes (trimmed length 3) and is sent with its spaces, while "CNYX" (length 4) or
        // null is rejected.
        if (currency == null || currency.trim().length() != 3) {
            LinkedMeConfig.log(LinkedMe.TAG, "onPay called --> 币种必须为3位，例如：CNY");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onPay() called with: pay_account = [" + pay_account + "], order_id = [" + order_id + "], amount = [" + amount + "], currency = [" + currency + "]");
        // This overload fills in the fixed pay type "default" and a null order object.
        ApiRequests.pay(pay_account, order_id, amount, currency, "default", null, appContext);
    }

    /**
     * 支付事件
     *
     * @param pay_account 账号
     * @param order_id    订单id
     * @param amount      支付金额
     * @param currency    币种
     * @param pay_type    支付方式
     */
    public static void pay(String pay_account, String order_id, int amount, String currency, String pay_type) {
        if (TextUtils.isEmpty(order_id)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onPay called --> 订单id不能为null或者空字符串");
            return;
        }
        if (currency == null || currency.trim().length() != 3) {
            LinkedMeConfig.log(LinkedMe.TAG, "onPay called --> 币种必须为3位，例如：CNY");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onPay() called with: pay_account = [" + pay_account + "], order_id = [" + order_id + "], amount = [" + amount + "], currency = [" + currency + "], pay_type = [" + pay_type + "]");
        // Same as the shorter overload, except that the caller's pay_type, even null, replaces
        // "default".
        ApiRequests.pay(pay_account, order_id, amount, currency, pay_type, null, appContext);

    }

    /**
     * 支付事件
     *
     * @param pay_account 账号
     * @param order_id    订单id
     * @param amount      支付金额
     * @param currency    币种
     * @param pay_type    支付方式
     * @param order       订单对象
     */
    public static void pay(String pay_account, String order_id, int amount, String currency, String pay_type, OrderDetails order) {

        if (TextUtils.isEmpty(order_id)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onPay called --> 订单id不能为null或者空字符串");
            return;
        }
        if (currency == null || currency.trim().length() != 3) {
            LinkedMeConfig.log(LinkedMe.TAG, "onPay called --> 币种必须为3位，例如：CNY");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onPay() called with: pay_account = [" + pay_account + "], order_id = [" + order_id + "], amount = [" + amount + "], currency = [" + currency + "], pay_type = [" + pay_type + "], order = [" + order + "]");
        // The order object is forwarded without any check, so null is allowed here.
        ApiRequests.pay(pay_account, order_id, amount, currency, pay_type, order, appContext);
    }

    /**
     * 支付事件
     *
     * @param pay_account 账号
     * @param order_id    订单id
     * @param amount      支付金额
     * @param currency    币种
     * @param pay_type    支付方式
     * @param item        物品id
     * @param item_num    物品数量
     */
    public static void pay(String pay_account, String order_id, int amount, String currency, String pay_type, String item,
                           int item_num) {
        if (TextUtils.isEmpty(order_id)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onPay called --> 订单id不能为null或者空字符串");
            return;
        }
        if (currency == null || currency.trim().length() != 3) {
            LinkedMeConfig.log(LinkedMe.TAG, "onPay called --> 币种必须为3位，例如：CNY");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onPay() called with: pay_account = [" + pay_account + "], order_id = [" + order_id + "], amount = [" + amount + "], currency = [" + currency + "], pay_type = [" + pay_type + "], item_id = [" + item + "], item_num = [" + item_num + "]");
        // This overload routes to a different ApiRequests.pay signature that takes an item id and
        // count instead of an order object. Neither item nor item_num is validated, unlike in the
        // cart methods.
        ApiRequests.pay(pay_account, order_id, amount, currency, pay_type, item, item_num, appContext);
    }

    /**
     * 查看某个物品事件
     *
     * @param item_id       物品id
     * @param item_category 物品类型
     * @param item_name     物品名称
     * @param item_price    物品单价
     */
    public static void viewItem(String item_id, String item_category, String item_name, int item_price) {
        // item_id and item_name are both required and are checked in that order. item_price is not
        // checked, so 0 or a negative price passes.
        if (TextUtils.isEmpty(item_id)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onViewItem called --> 物品编号不能为null或者空字符串");
            return;
        }
        if (TextUtils.isEmpty(item_name)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onViewItem called --> 物品名称不能为null或者空字符串");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onViewItem() called with: item_id = [" + item_id + "], item_category = [" + item_category + "], item_name = [" + item_name + "], item_price = [" + item_price + "]");
        ApiRequests.viewItem(item_id, item_category, item_name, item_price, appContext);
    }

    /**
     * 添加物品到购物车事件
     *
     * @param item_id       物品id
     * @param item_category 物品类型
     * @param item_name     物品名称
     * @param item_price    物品单价
     * @param item_num      物品数量
     */
    public static void addItemToShoppingCart(String item_id, String item_category, String item_name, int item_price,
                                             int item_num) {
        if (TextUtils.isEmpty(item_id)) {
            LinkedMeConfig.log(LinkedMe.TAG, "addItemToShoppingCart called --> 物品编号不能为null或者空字符串");
            return;
        }
        if (TextUtils.isEmpty(item_name)) {
            LinkedMeConfig.log(LinkedMe.TAG, "addItemToShoppingCart called --> 物品名称不能为null或者空字符串");
            return;
        }
        // Rejects zero and negative counts: item_num 0 stops here, while 1 continues. item_price
        // is still not checked.
        if (item_num <= 0) {
            LinkedMeConfig.log(LinkedMe.TAG, "addItemToShoppingCart called --> 物品购买数量正能为正数");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onViewItem() called with: item_id = [" + item_id + "], item_category = [" + item_category + "], item_name = [" + item_name + "], item_price = [" + item_price + "], item_num = [" + item_num + "]");
        ApiRequests.addItemToShoppingCart(item_id, item_category, item_name, item_price, item_num, appContext);
    }

    /**
     * 订单支付成功事件
     *
     * @param pay_account 账号
     * @param order_id    订单id
     * @param amount      支付金额
     * @param currency    币种
     * @param pay_type    支付方式
     */
    public static void orderPaySuccess(String pay_account, String order_id, String amount, String currency, String
            pay_type) {
        if (TextUtils.isEmpty(order_id)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onOrderPay called --> 订单id不能为null或者空字符串");
            return;
        }
        // Here amount is a String, so the only check is that it is non-empty; a non-numeric value
        // such as "abc" still passes.
        if (TextUtils.isEmpty(amount)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onOrderPay called --> 支付金额不能为null或者空字符串");
            return;
        }
        if (currency == null || currency.trim().length() != 3) {
            LinkedMeConfig.log(LinkedMe.TAG, "onOrderPay called --> 币种必须为3位，例如：CNY");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onOrderPaySucc() called with: pay_account = [" + pay_account + "], order_id = [" + order_id + "], amount = [" + amount + "], currency = [" + currency + "], pay_type = [" + pay_type + "]");
        // Unlike pay, this forwards a fixed "0" as an extra argument before the context.
        ApiRequests.orderPaySuccess(pay_account, order_id, amount, currency, pay_type, "0", appContext);
    }

    /**
     * 下单事件
     *
     * @param account      账号
     * @param orderDetails 订单
     */
    public static void placeOrder(String account, JSONObject orderDetails) {
        if (TextUtils.isEmpty(account)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onPlaceOrder called --> 账号不能为null或者空字符串");
            return;
        }
        // The order must contain at least one key. Null and an empty object {} are both rejected,
        // while {"id":1} passes. The full contents are then logged via toString.
        if (orderDetails == null || orderDetails.length() == 0) {
            LinkedMeConfig.log(LinkedMe.TAG, "onPlaceOrder called --> 订单不能为null或者订单不能为空");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onPlaceOrder called --> 账号为:" + account + ", 订单为：" + orderDetails.toString());
        ApiRequests.placeOrder(account, orderDetails, appContext);
    }

    /**
     * 登录事件
     *
     * @param account 账号
     */
    public static void login(String account) {
        // Same account rule as register: null or "" is rejected, and the account is written to the
        // log when accepted.
        if (TextUtils.isEmpty(account)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onLogin called --> 账号不能为null或者空字符串");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onLogin called --> 账号为:" + account);
        ApiRequests.login(account, appContext);
    }

    /**
     * 从购物车中删除事件
     *
     * @param item_id       物品id
     * @param item_category 物品类型
     * @param item_name     物品名称
     * @param item_price    物品单价
     * @param item_num      物品数量
     */
    public static void removeItemFromShoppingCart(String item_id, String item_category, String item_name, int
            item_price, int item_num) {
        if (TextUtils.isEmpty(item_id)) {
            LinkedMeConfig.log(LinkedMe.TAG, "removeItemFromShoppingCart called --> 物品编号不能为null或者空字符串");
            return;
        }
        if (TextUtils.isEmpty(item_name)) {
            LinkedMeConfig.log(LinkedMe.TAG, "removeItemFromShoppingCart called --> 物品名称不能为null或者空字符串");
            return;
        }
        // Same positive-count rule as addItemToShoppingCart: 0 and negatives are rejected before
        // any request is made.
        if (item_num <= 0) {
            LinkedMeConfig.log(LinkedMe.TAG, "removeItemFromShoppingCart called --> 物品购买数量正能为正数");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "removeItemFromShoppingCart() called with: item_id = [" + item_id + "], item_category = [" + item_category + "], item_name = [" + item_name + "], item_price = [" + item_price + "], item_num = [" + item_num + "]");
        ApiRequests.removeItemFromShoppingCart(item_id, item_category, item_name, item_price, item_num, appContext);
    }


    /**
     * 登出事件
     *
     * @param user_account 账号
     */
    public static void logout(String user_account) {
        // logout applies the same single account check as login and register.
        if (TextUtils.isEmpty(user_account)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onLogout called --> 账号不能为null或者空字符串");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onLogout called --> 账号为:" + user_account);
        ApiRequests.logout(user_account, appContext);
    }

    /**
     * 创建角色事件
     *
     * @param role_name 角色名称
     */
    public static void createRole(String role_name) {
        // Only the role name is validated and sent; deleteRole below applies the identical rule.
        if (TextUtils.isEmpty(role_name)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onCreateRole called --> 角色名不能为null或者空字符串");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onCreateRole called --> 角色名为:" + role_name);
        ApiRequests.createRole(role_name, appContext);
    }

    /**
     * 删除角色事件
     *
     * @param role_name 角色名称
     */
    public static void deleteRole(String role_name) {
        if (TextUtils.isEmpty(role_name)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onDeleteRole called --> 角色名不能为null或者空字符串");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onDeleteRole called --> 角色名为:" + role_name);
        ApiRequests.deleteRole(role_name, appContext);
    }

    /**
     * 签到事件
     *
     * @param user_name 用户名
     */
    public static void sign(String user_name) {
        // The user name must be non-empty; it is the only value sign forwards besides the context.
        if (TextUtils.isEmpty(user_name)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onSign called --> 用户名不能为null或者空字符串");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onSign called --> 用户名为:" + user_name);
        ApiRequests.sign(user_name, appContext);
    }


    /**
     * 自定义事件
     *
     * @param event_name 事件名称
     */
    public static void custEvent(String event_name) {
        // This method takes only the event name, so no extra properties can be attached through
        // it.
        if (TextUtils.isEmpty(event_name)) {
            LinkedMeConfig.log(LinkedMe.TAG, "onCustEvent called --> 自定义效果名称不能为null或者空字符串");
            return;
        }
        LinkedMeConfig.log(LinkedMe.TAG, "onCustEvent called --> 自定义效果名称为:" + event_name);
        ApiRequests.custEvent(event_name, appContext);
    }

}
