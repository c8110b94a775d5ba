/*
 * Holds one event and its sessions as read from a GETITEMCOUNT response. The outer object carries
 * the event's names, venue and coordinates as strings, and each MySessions carries one session.
 * Both classes implement Serializable, because serializing the outer object walks the ArrayList
 * into every session.
 */
package com.zallavia.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An event with its sessions (GETITEMCOUNT).
 */
public class SessionCountModel implements Serializable {

    /**
     * Fixed so that serialized forms stay readable across builds while the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String event_id;
    private String name;
    private String title;
    private String venue_name;
    /**
     * The coordinates are text; parse both before using them as numbers, and expect null when they
     * are absent.
     */
    private String latitude;
    private String longitude;
    private ArrayList<MySessions> sessions;

    public String getEvent_id() {
        return event_id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getVenue_name() {
        return venue_name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public ArrayList<MySessions> getSessions() {
        return sessions;
    }

    /**
     * One session; number is the count of listings on sale.
     */
    public static class MySessions implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Several fields are public and also have accessors; a direct write and a setter reach the
         * same field.
         */
        public String id;
        public String event_id;
        public String name;
        /**
         * number is a count held as a String; parse it before testing for zero, because "0" is
         * still a non-empty string.
         */
        public String number;
        private String start_time;
        private String end_time;
        public String price_min;
        public String status;
        private String ticket_type;
        // unix seconds
        public Long created_at;
        /**
         * updated_at is a boxed Long like created_at, so it is null when the key is absent, and
         * unboxing null to long throws NullPointerException.
         */
        private Long updated_at;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEvent_id() {
            return event_id;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setPrice_min(String price_min) {
            this.price_min = price_min;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTicket_type(String ticket_type) {
            this.ticket_type = ticket_type;
        }

        public void setCreated_at(Long created_at) {
            this.created_at = created_at;
        }

        public void setUpdated_at(Long updated_at) {
            this.updated_at = updated_at;
        }
    }
}
