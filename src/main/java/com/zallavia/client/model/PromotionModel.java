/*
 * Holds one SPECIALLIST response: the special-price tickets and the server's clock at the time of
 * the answer. The outer class and each ticket implement Serializable, because Java serialization
 * of the outer object walks the ArrayList into every MyPromotionTicket and fails with
 * NotSerializableException on any element that is not serializable. Every value is a String, so
 * the caller must parse prices, quantities and times before doing arithmetic or comparing them.
 */
package com.zallavia.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Special-price tickets (SPECIALLIST): {"ticket_list":[...], "server_time"}.
 */
public class PromotionModel implements Serializable {

    /**
     * Fixed so that objects written by one build can be read by another while the fields stay
     * compatible; changing it makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private ArrayList<MyPromotionTicket> ticket_list;
    /**
     * The server time for the whole list; a ticket holds this value only after its own server_time
     * has been set from it.
     */
    private String server_time;

    public ArrayList<MyPromotionTicket> getTicket_list() {
        return ticket_list;
    }

    public String getServer_time() {
        return server_time;
    }

    /**
     * One ticket on offer. Fields are filled by name, so renaming a field breaks its mapping to
     * the JSON key of the same name.
     */
    public static class MyPromotionTicket implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String user_id;
        private String user_name;
        private String event_id;
        private String session_id;
        private String name;
        private String venue_name;
        private String start_time;
        private String latitude;
        private String longitude;
        /**
         * price, original_price and deposit are strings; parse them before comparing, because in
         * string order "9" sorts after "10".
         */
        private String price;
        private String original_price;
        private String deposit;
        private String delivery;
        private String leave_single;
        private String note;
        private String quantity;
        private String quantity_initial;
        private String row;
        private String section;
        private String splits;
        private String splits_number;
        private String special_limit;
        private String special_start_time;
        // copied in from the list by the app
        private String server_time;

        public String getId() {
            return id;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getEvent_id() {
            return event_id;
        }

        public String getSession_id() {
            return session_id;
        }

        public String getName() {
            return name;
        }

        public String getVenue_name() {
            return venue_name;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getPrice() {
            return price;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public String getDeposit() {
            return deposit;
        }

        public String getDelivery() {
            return delivery;
        }

        public String getLeave_single() {
            return leave_single;
        }

        public String getNote() {
            return note;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getQuantity_initial() {
            return quantity_initial;
        }

        public String getRow() {
            return row;
        }

        public String getSection() {
            return section;
        }

        public String getSplits() {
            return splits;
        }

        public String getSplits_number() {
            return splits_number;
        }

        public String getSpecial_limit() {
            return special_limit;
        }

        public String getSpecial_start_time() {
            return special_start_time;
        }

        public String getServer_time() {
            return server_time;
        }

        /**
         * The only setter of the ticket, so server_time is the only field a caller can change
         * after parsing.
         */
        public void setServer_time(String server_time) {
            this.server_time = server_time;
        }
    }
}
