/*
 * Carries nine lists of display strings and a maximum quantity, each with a getter and setter and
 * no other logic. The class is Serializable, so it can be written with Java serialization when the
 * list objects it holds are serializable too.
 */
package com.zallavia.client.model;

import java.io.Serializable;
import java.util.List;

public class ScrollViewValue implements Serializable {

    /**
     * origePriceList : ["19元","80元"]
     * maxQuntity : 250
     * sellMethodStrList : []
     * deliverStrList : []
     * zoneStrList : []
     * cloumeStrList : []
     * siteStrList : []
     * cloumnStrList : []
     * numberStrList : ["1","2","3","4","5","不拆"]
     * downSaleStrList : ["二楼","一楼","紫区","黄区","红区","17排","49排","不标座位号"]
     */

    private int maxQuntity;
    /**
     * Each list stays null until it is set, and the example shows several lists that are empty, so
     * check for both null and size zero before reading entries.
     */
    private List<String> sellMethodStrList;
    private List<String> deliverStrList;
    private List<String> zoneStrList;
    /**
     * cloumeStrList and cloumnStrList are two separate fields with their own accessors; filling
     * one leaves the other untouched.
     */
    private List<String> cloumeStrList;
    private List<String> siteStrList;
    private List<String> cloumnStrList;
    /**
     * Price entries are text with a unit suffix, such as "19元", so strip the suffix before parsing
     * a number.
     */
    private List<String> origePriceList;
    /**
     * In the example, numberStrList mixes digit strings with a non-numeric entry, so parsing every
     * entry as an int would throw.
     */
    private List<String> numberStrList;
    private List<String> downSaleStrList;

    public List<String> getOrigePriceList() {
        return origePriceList;
    }

    public void setOrigePriceList(List<String> origePriceList) {
        this.origePriceList = origePriceList;
    }

    /**
     * maxQuntity is an int, so it is 0 until set, never null.
     */
    public int getMaxQuntity() {
        return maxQuntity;
    }

    public void setMaxQuntity(int maxQuntity) {
        this.maxQuntity = maxQuntity;
    }

    public List<String> getSellMethodStrList() {
        return sellMethodStrList;
    }

    public void setSellMethodStrList(List<String> sellMethodStrList) {
        this.sellMethodStrList = sellMethodStrList;
    }

    public List<String> getDeliverStrList() {
        return deliverStrList;
    }

    public void setDeliverStrList(List<String> deliverStrList) {
        this.deliverStrList = deliverStrList;
    }

    public List<String> getZoneStrList() {
        return zoneStrList;
    }

    public void setZoneStrList(List<String> zoneStrList) {
        this.zoneStrList = zoneStrList;
    }

    public List<String> getCloumeStrList() {
        return cloumeStrList;
    }

    public void setCloumeStrList(List<String> cloumeStrList) {
        this.cloumeStrList = cloumeStrList;
    }

    public List<String> getSiteStrList() {
        return siteStrList;
    }

    public void setSiteStrList(List<String> siteStrList) {
        this.siteStrList = siteStrList;
    }

    public List<String> getCloumnStrList() {
        return cloumnStrList;
    }

    public void setCloumnStrList(List<String> cloumnStrList) {
        this.cloumnStrList = cloumnStrList;
    }

    public List<String> getNumberStrList() {
        return numberStrList;
    }

    public void setNumberStrList(List<String> numberStrList) {
        this.numberStrList = numberStrList;
    }

    public List<String> getDownSaleStrList() {
        return downSaleStrList;
    }

    public void setDownSaleStrList(List<String> downSaleStrList) {
        this.downSaleStrList = downSaleStrList;
    }
}
