/*
 * Holds one quick entry of the home page as fourteen string fields. The caller creates an empty
 * object and fills it through the setters. Each setter stores its argument as given, with no
 * checks, so null or empty strings pass through and the getters return them unchanged. Nothing
 * here parses counts, times or the type code; start_time, server_time and duration stay text until
 * a caller converts them.
 */
package com.zallavia.client.model;

/**
 * One quick entry of the home page (QUICKBANNER), filled from the JSON by the caller.
 */
public class QuickBanner {

    private String atitle;
    private String code;
    private String count;
    private String img;
    private String url;
    private String type;
    private String order;
    private String module;
    private String start_time;
    private String server_time;
    private String event_id;
    private String orderby;
    private String duration;
    private String search_key;

    public void setAtitle(String atitle) {
        this.atitle = atitle;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * type is a code string; compare it with equals, not ==, because a String passed to a setter
     * can be a distinct object with the same text.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Stored as given with no trimming, so " rock" and "rock" remain different keys.
     */
    public String getSearch_key() {
        return search_key;
    }

    public void setSearch_key(String search_key) {
        this.search_key = search_key;
    }
}
