/*
 * Plain data holder for the result of a grab-permission check: eight String fields, each with a
 * getter and setter, plus a toString that prints them all. Every value, including the counts, the
 * limits and the server time, stays as text. Callers must parse values before doing arithmetic or
 * comparisons.
 */
package com.zallavia.client.model;

public class GrabCheckPermissionModel {

    /**
     * cover : 1
     * delivery : 用户今日已经抢过一次票
     * grab_count_left : 300
     * grab_count_max : 300
     * pay_password : 0
     * quantity_limit : 2
     * result : success
     * server_time : 1466147059
     */

    private String cover;
    private String delivery;
    /**
     * The counts are text, and "9".compareTo("10") is positive, so compare them only after
     * Integer.parseInt; a non-numeric value throws NumberFormatException there.
     */
    private String grab_count_left;
    private String grab_count_max;
    private String pay_password;
    private String quantity_limit;
    /**
     * Only the raw text is stored here; it is not checked against any set of allowed values.
     */
    private String result;
    /**
     * Kept as text; convert it with Long.parseLong before using it as a number.
     */
    private String server_time;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getGrab_count_left() {
        return grab_count_left;
    }

    public void setGrab_count_left(String grab_count_left) {
        this.grab_count_left = grab_count_left;
    }

    public String getGrab_count_max() {
        return grab_count_max;
    }

    public void setGrab_count_max(String grab_count_max) {
        this.grab_count_max = grab_count_max;
    }

    public String getPay_password() {
        return pay_password;
    }

    public void setPay_password(String pay_password) {
        this.pay_password = pay_password;
    }

    public String getQuantity_limit() {
        return quantity_limit;
    }

    public void setQuantity_limit(String quantity_limit) {
        this.quantity_limit = quantity_limit;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    @Override
    public String toString() {
        // A null field prints as null inside the quotes, for example cover='null', so the output
        // cannot tell a null from the string "null".
        return "GrabCheckPermissionModel{" +
                "cover='" + cover + '\'' +
                ", delivery='" + delivery + '\'' +
                ", grab_count_left='" + grab_count_left + '\'' +
                ", grab_count_max='" + grab_count_max + '\'' +
                ", pay_password='" + pay_password + '\'' +
                ", quantity_limit='" + quantity_limit + '\'' +
                ", result='" + result + '\'' +
                ", server_time='" + server_time + '\'' +
                '}';
    }
}
