/*
 * Callback reporting a chosen type string together with its session title.
 */
package com.zallavia.client.listener;

public interface SelectionListener {
    void onSelected(String type, String sessionTitle);
}
