package com.zallavia.client.model;

import java.util.ArrayList;

/**
 * The home banners (LOOPBANNER). type "1" opens a page of the app by data.module, "2" a web page,
 * else the browser.
 */
public class BannerLoopModel {

    public ArrayList<ImageInstance> list;

    public ArrayList<ImageInstance> getList() {
        return list;
    }

    public static class ImageInstance {

        public String img;
        private String type;
        private String url;
        private BannerDataObject data;

        public String getImg() {
            return img;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public BannerDataObject getData() {
            return data;
        }

        public static class BannerDataObject {

            // "event" or "search"
            private String module;
            private String search_key;

            public String getModule() {
                return module;
            }

            public String getSearch_key() {
                return search_key;
            }
        }
    }
}
