/*
 * Holds the detail of one event as the server sends it: the event's own fields, two lists of
 * titled notices and a list of sessions. Every nested type is also Serializable, so the whole tree
 * can be passed between screens as one object. All values are text or lists, and the class offers
 * only getters. Nothing here parses, checks or converts a value. Callers compare codes such as
 * source and status as strings, and they must allow for null lists and for fields the response
 * left out.
 */
package com.zallavia.client.improve.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An event with its notices and sessions (GETITEMCOUNT). source "7" means the seats are picked on a
 * seat map page; status "0" on sale, "1" presale, "2" reservation.
 */
public class SubjectDetailBean implements Serializable {

    /**
     * Fixed serialization version for this class. Each nested type declares its own, because each
     * is serialized as a separate class.
     */
    private static final long serialVersionUID = 1L;

    private String event_id;
    private String name;
    private String title;
    private String venue_name;
    private String address;
    /**
     * The coordinates are kept as text, so a caller must parse them before any map use and must
     * cope with empty or missing values.
     */
    private String latitude;
    private String longitude;
    private String cate_id;
    private String source;
    private String status;
    /**
     * The lowest price is text, not a number, so compare it numerically only after parsing.
     */
    private String price_min;
    private String show_time;
    private String purchased_count;
    private String premium_rate_limit;
    private String favourites;
    /**
     * The three seat and section switches are text flags, and their values are not checked here.
     */
    private String seat_enabled;
    private String section_enabled;
    private String section_selectable;
    // HTML
    private String desc;
    private String notice;
    /**
     * These are not ShowBean's notice types of the same names. They are filled from the response
     * and have no constructor that takes values.
     */
    private List<BuyNoticeBean> buy_notice;
    private List<LoveNoticeBean> love_notice;
    private List<SessionsBean> sessions;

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

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCate_id() {
        return cate_id;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getPrice_min() {
        return price_min;
    }

    public String getShow_time() {
        return show_time;
    }

    public String getPurchased_count() {
        return purchased_count;
    }

    public String getPremium_rate_limit() {
        return premium_rate_limit;
    }

    public String getFavourites() {
        return favourites;
    }

    public String getSeat_enabled() {
        return seat_enabled;
    }

    public String getSection_enabled() {
        return section_enabled;
    }

    public String getSection_selectable() {
        return section_selectable;
    }

    public String getDesc() {
        return desc;
    }

    public String getNotice() {
        return notice;
    }

    public List<BuyNoticeBean> getBuy_notice() {
        return buy_notice;
    }

    public List<LoveNoticeBean> getLove_notice() {
        return love_notice;
    }

    public List<SessionsBean> getSessions() {
        return sessions;
    }

    public static class BuyNoticeBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    public static class LoveNoticeBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * One dated session of the event. Its ids, times and lowest price are all text. Its seat_url
     * is the page used when the event's source means seats are picked on a map.
     */
    public static class SessionsBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        private String event_id;
        /**
         * The start, end, created and updated times are text in a format this class does not fix.
         */
        private String start_time;
        private String end_time;
        private String created_at;
        private String updated_at;
        private String price_min;
        /**
         * This status belongs to the session and is a separate field from the event's own status.
         */
        private String status;
        private String ticket_type;
        // the seat map page of the session
        private String seat_url;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEvent_id() {
            return event_id;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getPrice_min() {
            return price_min;
        }

        public String getStatus() {
            return status;
        }

        public String getTicket_type() {
            return ticket_type;
        }

        public String getSeat_url() {
            return seat_url;
        }
    }
}
