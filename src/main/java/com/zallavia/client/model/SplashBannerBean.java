package com.zallavia.client.model;

import java.util.List;

/**
 * The wallet banners (QUICKBANNER with page 5): {"11":{"list":[{img, type, url, data:{module}}]}}, read
 * after MyWalletPage has renamed the "11" key to "bannerDate".
 */
public class SplashBannerBean {

    private BannerDate bannerDate;

    public BannerDate getBannerDate() {
        return bannerDate;
    }

    public static class BannerDate {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String img;
            // "1" opens a page of the app by data.module
            private String type;
            private String url;
            private DataBean data;

            public String getImg() {
                return img;
            }

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public DataBean getData() {
                return data;
            }

            public static class DataBean {

                private String module;

                public String getModule() {
                    return module;
                }
            }
        }
    }
}
