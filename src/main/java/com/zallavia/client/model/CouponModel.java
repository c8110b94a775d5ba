/*
 * Keeps the coupons in the two lists the response gives, usable and not usable. Each entry gives
 * id, name, amount, minimum spend, end date, status, type and description as text. The boolean
 * disabled is the only value the app writes: setDisabled is the only setter. This lets a screen
 * mark a coupon unusable without moving it between lists.
 */
package com.zallavia.client.model;

import java.util.ArrayList;

/**
 * The user's coupons (GETCOUPON, COUPONNEWLIST): usable ones in "list", the others in
 * "disable_list".
 */
public class CouponModel {

    private ArrayList<Coupe> list;
    private ArrayList<Coupe> disable_list;

    public ArrayList<Coupe> getList() {
        return list;
    }

    public ArrayList<Coupe> getDisable_list() {
        return disable_list;
    }

    public static class Coupe {

        private String id;
        private String name;
        /**
         * The amount and the limit are text, so comparing an order total with the limit needs
         * parsing first.
         */
        private String amount;
        // minimum spend
        private String limit;
        private String end_on;
        // "1" = used
        private String status;
        // "1" = ticket coupon
        private String type;
        /**
         * Public as well as reachable through a getter.
         */
        public String description;
        // set by the app, not sent by the server
        private boolean disabled;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAmount() {
            return amount;
        }

        public String getLimit() {
            return limit;
        }

        public String getEnd_on() {
            return end_on;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }
    }
}
