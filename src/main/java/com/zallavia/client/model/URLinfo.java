package com.zallavia.client.model;

/**
 * A rules page: its id (1 to 4) and url.
 */
public class URLinfo {

    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
