/*
 * Stand-in for the LinkedME SDK's com.microquation.linkedme.android.event.ApiRequests, which is
 * not in the tree and no registry serves. The real class posts each event to LinkedME's servers,
 * which cannot be reached from here; this one records the event in the debug log only.
 */
package com.microquation.linkedme.android.event;

import android.content.Context;

import com.microquation.linkedme.android.LinkedMe;
import com.microquation.linkedme.android.core.LinkedMeConfig;

import org.json.JSONObject;

import java.util.Arrays;

final class ApiRequests {

    private ApiRequests() {
    }

    /**
     * The SDK posts each event to its server; here LinkedMeConfig.log prints only once
     * LinkedMeConfig.getInstance has run in a debuggable app, and otherwise nothing is recorded.
     */
    private static void record(String event, Object... fields) {
        LinkedMeConfig.log(LinkedMe.TAG, "event " + event + " " + Arrays.toString(fields) + " not sent: no LinkedME server");
    }

    /**
     * Each method here ignores its Context and hands record the other values in declared order.
     */
    static void viewShoppingCart(ShoppingCart cart, Context context) {
        record("view_shopping_cart", cart);
    }

    static void register(String account, Context context) {
        record("register", account);
    }

    static void pay(String payAccount, String orderId, int amount, String currency, String payType,
                    OrderDetails order, Context context) {
        record("pay", payAccount, orderId, amount, currency, payType, order);
    }

    static void pay(String payAccount, String orderId, int amount, String currency, String payType,
                    String item, int itemNum, Context context) {
        record("pay", payAccount, orderId, amount, currency, payType, item, itemNum);
    }

    static void viewItem(String itemId, String itemCategory, String itemName, int itemPrice, Context context) {
        record("view_item", itemId, itemCategory, itemName, itemPrice);
    }

    static void addItemToShoppingCart(String itemId, String itemCategory, String itemName, int itemPrice,
                                      int itemNum, Context context) {
        record("add_to_cart", itemId, itemCategory, itemName, itemPrice, itemNum);
    }

    static void orderPaySuccess(String payAccount, String orderId, String amount, String currency,
                                String payType, String status, Context context) {
        record("order_pay_success", payAccount, orderId, amount, currency, payType, status);
    }

    static void placeOrder(String account, JSONObject orderDetails, Context context) {
        record("place_order", account, orderDetails);
    }

    static void login(String account, Context context) {
        record("login", account);
    }

    static void removeItemFromShoppingCart(String itemId, String itemCategory, String itemName, int itemPrice,
                                           int itemNum, Context context) {
        record("remove_from_cart", itemId, itemCategory, itemName, itemPrice, itemNum);
    }

    static void logout(String account, Context context) {
        record("logout", account);
    }

    static void createRole(String roleName, Context context) {
        record("create_role", roleName);
    }

    static void deleteRole(String roleName, Context context) {
        record("delete_role", roleName);
    }

    static void sign(String userName, Context context) {
        record("sign", userName);
    }

    static void custEvent(String eventName, Context context) {
        record("custom", eventName);
    }
}
