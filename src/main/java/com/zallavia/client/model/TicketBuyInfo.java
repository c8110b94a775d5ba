/*
 * Holds one ticket purchase entry (a type, two price strings, ticket info text and an id), each
 * behind a plain getter and setter that does no checking.
 */
package com.zallavia.client.model;

/**
 * @desc 门票购买信息
 */
public class TicketBuyInfo {
    /**
     * Every value is a string, prices included, and each getter returns null until its setter has
     * been called.
     */
    private String type,oPrice,sPirce,ticektInfo,tid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getoPrice() {
        return oPrice;
    }

    public void setoPrice(String oPrice) {
        this.oPrice = oPrice;
    }

    public String getsPirce() {
        return sPirce;
    }

    public void setsPirce(String sPirce) {
        this.sPirce = sPirce;
    }

    public String getTicektInfo() {
        return ticektInfo;
    }

    public void setTicektInfo(String ticektInfo) {
        this.ticektInfo = ticektInfo;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
