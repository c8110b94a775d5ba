package com.zallavia.client.model;

import java.util.List;

/**
 * The home category menu (getMenu): type "1" opens a category search, "2" the web page at url.
 */
public class MenuBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        public String title;
        public String icon_android;
        public String type;
        public String cate_id;
        public String url;
    }
}
