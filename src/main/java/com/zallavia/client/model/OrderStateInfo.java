/*
 * Holds an order's progress as eight display strings, each reached through a getter and setter. In
 * the example, most *_str fields combine a status word with a time, so they are shown as is rather
 * than parsed.
 */
package com.zallavia.client.model;

public class OrderStateInfo {

    /**
     * createdTime : 2016-07-18 19:18:16
     * delivered_str : 已回票 2016-07-18 20:31:54
     * delivery_str : 直接取票
     * paid_str : 已付款 2016-07-18 19:18:59
     * receiving_str : 已收款
     * serverTime : 1468854252
     * status_showing : 买家已确认
     * status_str : 买家已确认 2016-07-18 20:46:25
     */

    private String createdTime;
    private String delivered_str;
    private String delivery_str;
    private String paid_str;
    private String receiving_str;
    /**
     * serverTime is numeric text in the example, unlike createdTime, which is formatted.
     */
    private String serverTime;
    /**
     * This field is read and written only through getStatus_font and setStatus_font; no accessor
     * uses the status_showing name.
     */
    private String status_showing;
    private String status_str;

    /**
     * No accessor converts or validates anything; a getter returns null for any field that was
     * never set.
     */
    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getDelivery_str() {
        return delivery_str;
    }

    public void setDelivery_str(String delivery_str) {
        this.delivery_str = delivery_str;
    }

    /**
     * Returns status_showing, so callers see that value under the status_font name.
     */
    public String getStatus_font() {
        return status_showing;
    }

    public void setStatus_font(String status_font) {
        this.status_showing = status_font;
    }

    public String getStatus_str() {
        return status_str;
    }

    public void setStatus_str(String status_str) {
        this.status_str = status_str;
    }

    public String getPaid_str() {
        return paid_str;
    }

    public void setPaid_str(String paid_str) {
        this.paid_str = paid_str;
    }

    public String getReceiving_str() {
        return receiving_str;
    }

    public void setReceiving_str(String receiving_str) {
        this.receiving_str = receiving_str;
    }

    public String getDelivered_str() {
        return delivered_str;
    }

    public void setDelivered_str(String delivered_str) {
        this.delivered_str = delivered_str;
    }
}
