/*
 * Holds the two relative JSON endpoint paths used for ticket list requests.
 */
package com.zallavia.client.improve.network.constants;

public interface ApiPaths {

    String BUY_LIST_PATH="/event/ticket/get_buy_list.json";
    String LIST_PATH="/event/ticket/get_list.json";
}
