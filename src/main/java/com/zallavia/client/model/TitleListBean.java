package com.zallavia.client.model;

/**
 * One entry of the home category menu: its name, icon, type ("1" category search, "2" web page),
 * category id and page url.
 */
public class TitleListBean {

    private String name;
    private String img;
    public String type;
    private String cateId;
    private String url;

    public TitleListBean(String name, String img, String type, String cateId, String url) {
        this.name = name;
        this.img = img;
        this.type = type;
        this.cateId = cateId;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
