package com.zallavia.client.model;

import java.util.List;

/**
 * The culture-benefit voucher setting (QQKEY): shown when enabled and both city and category are
 * listed.
 */
public class WenHuiBean {

    private WenhuiBean wenhui;

    public WenhuiBean getWenhui() {
        return wenhui;
    }

    public static class WenhuiBean {

        private int enabled;
        private List<Integer> city_ids;
        private List<Integer> enabled_cates;

        public int getEnabled() {
            return enabled;
        }

        public List<Integer> getCity_ids() {
            return city_ids;
        }

        public List<Integer> getEnabled_cates() {
            return enabled_cates;
        }
    }
}
