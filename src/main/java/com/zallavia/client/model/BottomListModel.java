/*
 * Carries one page of events for the list screens. Each ItemInfo gives an event and one session,
 * with name, venue, price, discount, status, times and coordinates. Both types are Serializable,
 * so a list or a single row can be passed along as one object. Some fields are public and some
 * have setters, so the app can build or edit rows as well as read them from the response. All
 * values stay text and are neither parsed nor checked here.
 */
package com.zallavia.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of events (home feed, hot and discount lists, searches, the seller's store):
 * {"list":[ItemInfo]}.
 */
public class BottomListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public and without a getter, so callers read it directly. It has no initial value, so it
     * stays null until filled.
     */
    public ArrayList<ItemInfo> list;

    /**
     * One event with its first or only session. session_count "1" means a single-session event.
     */
    public static class ItemInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * These fields are public and also have getters and setters, so a change through either
         * route reaches the same field.
         */
        public String event_id;
        public String session_id;
        public String name;
        public String venue_name;
        /**
         * The price is text and, unlike the identity fields above it, has no setter.
         */
        public String price_min;
        // e.g. "0.85" for 15% off
        private String discount;
        // "0" on sale, "1" presale, "2" reservation
        private String status;
        // display text
        private String show_time;
        /**
         * start_time has a setter, while show_time, the display text, can only be read.
         */
        private String start_time;
        /**
         * Public with no accessor, so it is read directly as text.
         */
        public String session_count;
        // listings on sale
        public String number;
        private String seat_enabled;
        private String section_enabled;
        private String premium_rate_limit;
        private String views;
        /**
         * The coordinates are text, and their setters let the app overwrite what the response
         * gave.
         */
        private String latitude;
        private String longitude;

        public String getEvent_id() {
            return event_id;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public String getSession_id() {
            return session_id;
        }

        public void setSession_id(String session_id) {
            this.session_id = session_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVenue_name() {
            return venue_name;
        }

        public void setVenue_name(String venue_name) {
            this.venue_name = venue_name;
        }

        public String getPrice_min() {
            return price_min;
        }

        public String getDiscount() {
            return discount;
        }

        public String getStatus() {
            return status;
        }

        public String getShow_time() {
            return show_time;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getSeat_enabled() {
            return seat_enabled;
        }

        public String getSection_enabled() {
            return section_enabled;
        }

        public String getPremium_rate_limit() {
            return premium_rate_limit;
        }

        public String getViews() {
            return views;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }
}
