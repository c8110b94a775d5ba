/*
 * Wraps the favourites list as one array of entries. Each entry is a session of an event with its
 * name, venue, start time, lowest price and coordinates, all as text. Only getters exist, and
 * nothing here guards against a missing list.
 */
package com.zallavia.client.improve.bean;

import java.util.List;

/**
 * The favourites list (getWantList): the entries sit in an array under "result".
 */
public class WantBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * An entry carries both event_id and session_id, so it names a single session and not only an
     * event.
     */
    public static class ResultBean {

        private String event_id;
        private String session_id;
        private String name;
        private String title;
        private String venue_name;
        private String start_time;
        private String price_min;
        private String latitude;
        private String longitude;

        public String getEvent_id() {
            return event_id;
        }

        public String getSession_id() {
            return session_id;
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

        public String getStart_time() {
            return start_time;
        }

        public String getPrice_min() {
            return price_min;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
