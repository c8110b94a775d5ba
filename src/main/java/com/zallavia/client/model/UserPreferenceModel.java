/*
 * Stores per-user counts for coupons and favourites, an account amount, a server time and two
 * nested POST and GET holders, each behind a plain getter and setter.
 */
package com.zallavia.client.model;

/**
 * 用户偏好存储模型
 */

public class UserPreferenceModel {

    /**
     * Counts and the amount are strings and read as null until set.
     */
    private String coupon_count;
    private String favourite_count;
    private String account_amount;
    private POSTBean POST;
    private GETBean GET;
    /**
     * A Java int, so it holds values up to 2147483647; getServer_time returns 0 until it is set.
     */
    private int server_time;

    public String getFavourite_count() {
        return favourite_count;
    }

    public void setFavourite_count(String favourite_count) {
        this.favourite_count = favourite_count;
    }

    public String getCoupon_count() {
        return coupon_count;
    }

    public void setCoupon_count(String coupon_count) {
        this.coupon_count = coupon_count;
    }

    public String getAccount_amount() {
        return account_amount;
    }

    public void setAccount_amount(String account_amount) {
        this.account_amount = account_amount;
    }

    public POSTBean getPOST() {
        return POST;
    }

    public void setPOST(POSTBean POST) {
        this.POST = POST;
    }

    public GETBean getGET() {
        return GET;
    }

    public void setGET(GETBean GET) {
        this.GET = GET;
    }

    public int getServer_time() {
        return server_time;
    }

    public void setServer_time(int server_time) {
        this.server_time = server_time;
    }

    /**
     * GETBean and POSTBean declare no members, so their instances carry no data.
     */
    public static class GETBean {
    }

    public static class POSTBean {
    }
}
