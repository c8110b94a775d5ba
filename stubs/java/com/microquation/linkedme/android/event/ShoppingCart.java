/*
 * Stand-in for the LinkedME SDK's com.microquation.linkedme.android.event.ShoppingCart, which is
 * not in the tree and no registry serves. Only passed through event.LinkedMeApi.viewShoppingCart;
 * the app never builds one.
 */
package com.microquation.linkedme.android.event;

public class ShoppingCart {
}
