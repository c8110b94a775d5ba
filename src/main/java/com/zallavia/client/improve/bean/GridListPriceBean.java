package com.zallavia.client.improve.bean;

import java.util.List;

/**
 * Price tiers of one session with their stock (FREEPRICELIST): {"list":[{id, name, price, quantity,
 * ...}]}.
 */
public class GridListPriceBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One price tier; id is the event_price_id.
     */
    public static class ListBean {

        private String id;
        private String name;
        private String price;
        // int text; a tier is selectable while it is above 0
        private String quantity;
        private String is_package;
        private String session_id;
        private String discount;
        private int overflow;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getIs_package() {
            return is_package;
        }

        public String getSession_id() {
            return session_id;
        }

        public String getDiscount() {
            return discount;
        }

        public int getOverflow() {
            return overflow;
        }
    }
}
