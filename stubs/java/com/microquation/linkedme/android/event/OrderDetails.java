/*
 * Stand-in for the LinkedME SDK's com.microquation.linkedme.android.event.OrderDetails, which is
 * not in the tree and no registry serves. Only passed through event.LinkedMeApi.pay; the app
 * never builds one.
 */
package com.microquation.linkedme.android.event;

public class OrderDetails {
}
