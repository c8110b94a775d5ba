/*
 * Holds the user's culture cards and the server's time, which a caller can set against each card's
 * expiry_on. Each card gives its amount, the amount left and its expiry date, all as text.
 */
package com.zallavia.client.model;

import java.util.ArrayList;

/**
 * The user's culture cards (getCultureCard): {"list":[{id, amount, amount_left, expiry_on}],
 * "server_time"}.
 */
public class CultureCard {

    private ArrayList<CardInfo> list;
    private String server_time;

    public ArrayList<CardInfo> getList() {
        return list;
    }

    public String getServer_time() {
        return server_time;
    }

    public static class CardInfo {

        private String id;
        private String amount;
        /**
         * amount_left is kept apart from amount, so a partly spent card can show both. Neither
         * value is parsed here.
         */
        private String amount_left;
        private String expiry_on;

        public String getId() {
            return id;
        }

        public String getAmount() {
            return amount;
        }

        public String getAmount_left() {
            return amount_left;
        }

        public String getExpiry_on() {
            return expiry_on;
        }
    }
}
