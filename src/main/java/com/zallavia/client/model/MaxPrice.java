/*
 * Data holder for one ticket listing, made of 34 String fields with a getter and setter each and
 * no other logic. Every value, whether an id, a flag, an amount or a time, is a String, so
 * conversion and validation are left to callers. The class is Serializable and every field is a
 * String, so the whole object can be written with Java serialization.
 */
package com.zallavia.client.model;

import java.io.Serializable;

public class MaxPrice implements Serializable {

    /**
     * id : 2
     * presale : 0
     * status : online
     * user_verified : 1
     * checked :
     * deposit : 29726
     * deposit_amount : 206
     * event_price_id : 19
     * event_id : 248
     * price : 1.07
     * original_price : 0.00
     * settle : 0
     * section : 内部
     * row : 内部
     * splits : single
     * splits_number : 1
     * leave_single : 0
     * quantity : 1
     * delivery : immediate
     * note :
     * expire : 2016-08-02 10:10:05
     * special : normal
     * special_limit : 0
     * special_start_time : 0
     * start_time : 0
     * premium : 0
     * ready : 0
     * discount : 字样以实物为准！
     * updated_at : 1470106039
     * section_id : 5
     * supplier : 3
     * wenhui : 54
     */

    private String id;
    /**
     * presale and user_verified hold numeric text in the example above, and
     * Boolean.parseBoolean("1") returns false, so test such values with equals.
     */
    private String presale;
    /**
     * status holds a word such as "online" in the example; equals on it is case-sensitive and
     * needs the exact text.
     */
    private String status;
    private String user_verified;
    private String checked;
    /**
     * deposit and deposit_amount are separate text values; nothing here derives one from the
     * other.
     */
    private String deposit;
    private String deposit_amount;
    /**
     * user_id and user_name are absent from the example above; if they are never set they stay
     * null, so check them before use.
     */
    private String user_id;
    private String user_name;
    /**
     * event_price_id, event_id and section_id are ids kept as text; compare them with equals,
     * because == on Strings tests identity.
     */
    private String event_price_id;
    private String event_id;
    /**
     * Prices are decimal text such as "1.07". new BigDecimal("1.07") keeps the value exact, while
     * Double.parseDouble gives the nearest binary value, which matters when sums are compared.
     */
    private String price;
    private String original_price;
    private String settle;
    private String section;
    /**
     * section and row are free text, and the example carries the same word in both, so neither is
     * a number.
     */
    private String row;
    /**
     * splits holds a word ("single" in the example), while splits_number and leave_single hold
     * numeric text; these three fields are independent and nothing checks them against each other.
     */
    private String splits;
    private String splits_number;
    private String leave_single;

    /**
     * quantity is numeric text, and Integer.parseInt throws NumberFormatException on an empty or
     * non-numeric value.
     */
    private String quantity;
    private String delivery;
    private String note;
    /**
     * expire is a formatted date-time string, while start_time, special_start_time and updated_at
     * are plain numeric strings in the example, so the two kinds need different parsing.
     */
    private String expire;
    private String special;
    private String special_limit;
    private String special_start_time;
    private String start_time;
    //活动票代售费率
    private String premium;
    /**
     * In the example, discount holds free text rather than a rate, so it must not be parsed as a
     * number.
     */
    private String ready;
    private String discount;
    private String updated_at;
    //票档id
    private String section_id;
    //供应商id
    private String supplier;
    //文汇id
    private String wenhui;

    /**
     * The accessors read and write the fields directly, with no trimming, defaulting or
     * conversion; a getter returns null for any field that was never set.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPresale() {
        return presale;
    }

    public void setPresale(String presale) {
        this.presale = presale;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser_verified() {
        return user_verified;
    }

    public void setUser_verified(String user_verified) {
        this.user_verified = user_verified;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getDeposit_amount() {
        return deposit_amount;
    }

    public void setDeposit_amount(String deposit_amount) {
        this.deposit_amount = deposit_amount;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getEvent_price_id() {
        return event_price_id;
    }

    public void setEvent_price_id(String event_price_id) {
        this.event_price_id = event_price_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getSettle() {
        return settle;
    }

    public void setSettle(String settle) {
        this.settle = settle;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getSplits() {
        return splits;
    }

    public void setSplits(String splits) {
        this.splits = splits;
    }

    public String getSplits_number() {
        return splits_number;
    }

    public void setSplits_number(String splits_number) {
        this.splits_number = splits_number;
    }

    public String getLeave_single() {
        return leave_single;
    }

    public void setLeave_single(String leave_single) {
        this.leave_single = leave_single;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public String getSpecial_limit() {
        return special_limit;
    }

    public void setSpecial_limit(String special_limit) {
        this.special_limit = special_limit;
    }

    public String getSpecial_start_time() {
        return special_start_time;
    }

    public void setSpecial_start_time(String special_start_time) {
        this.special_start_time = special_start_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getReady() {
        return ready;
    }

    public void setReady(String ready) {
        this.ready = ready;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getWenhui() {
        return wenhui;
    }

    public void setWenhui(String wenhui) {
        this.wenhui = wenhui;
    }
}
