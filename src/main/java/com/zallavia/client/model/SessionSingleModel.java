/*
 * Holds one session's price tiers, its listings on sale and its seat-map settings. A listing
 * points to its tier through event_price_id, which matches the tier's id, so a caller groups
 * listings by comparing those strings. Every nested class implements Serializable, because
 * serializing the outer object walks both ArrayLists into each element. There are no setters, so
 * values come only from deserialization, and absent keys stay null.
 */
package com.zallavia.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The price tiers and the listings of one session (GETITEMSingleBuy, GETITEMSingle).
 */
public class SessionSingleModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<SessionItem> price_list;
    private ArrayList<SessionItemDetail> ticket_list;
    /**
     * seat_img, section_enabled and section_url are kept as strings; section_enabled is not a
     * boolean, so callers compare its text.
     */
    private String seat_img;
    private String section_enabled;
    private String section_url;

    public ArrayList<SessionItem> getPrice_list() {
        return price_list;
    }

    public ArrayList<SessionItemDetail> getTicket_list() {
        return ticket_list;
    }

    public String getSeat_img() {
        return seat_img;
    }

    public String getSection_enabled() {
        return section_enabled;
    }

    public String getSection_url() {
        return section_url;
    }

    /**
     * A price tier; id is the event_price_id.
     */
    public static class SessionItem implements Serializable {

        /**
         * Each nested class fixes its own serialVersionUID, because Java serialization checks it
         * separately for every class.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Public fields that also have getters; a direct write and the getter see the same value.
         */
        public String id;
        public String event_id;
        public String session_id;
        private String name;
        public String price;

        public String getId() {
            return id;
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

        public String getPrice() {
            return price;
        }
    }

    /**
     * A listing on sale.
     */
    public static class SessionItemDetail implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        private String status;
        private String status_str;
        private String user_id;
        private String user_name;
        private String user_verified;
        private String checked;
        /**
         * deposit, price, settle and premium are money values held as strings; parse them before
         * arithmetic, since "120.00" plus "30" gives 150 only after conversion.
         */
        private String deposit;
        /**
         * The listing's tier id, equal to the SessionItem id of its price tier; a listing with
         * event_price_id "7" belongs under the tier whose id is "7".
         */
        public String event_price_id;
        public String price;
        private String settle;
        public String section;
        public String row;
        public String splits;
        private String splits_number;
        public String leave_single;
        /**
         * quantity and sale_quantity arrive as separate strings and nothing here relates them, so
         * any count derived from both must parse each one.
         */
        public String quantity;
        private String sale_quantity;
        public String delivery;
        public String note;
        private String premium;
        private String special;
        private String wenhui;

        /**
         * The getters return the stored string itself, so a missing key reads as null, not as "".
         */
        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getStatus_str() {
            return status_str;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_verified() {
            return user_verified;
        }

        public String getChecked() {
            return checked;
        }

        public String getDeposit() {
            return deposit;
        }

        public String getEvent_price_id() {
            return event_price_id;
        }

        public String getPrice() {
            return price;
        }

        public String getSettle() {
            return settle;
        }

        public String getSection() {
            return section;
        }

        public String getRow() {
            return row;
        }

        public String getSplits() {
            return splits;
        }

        public String getSplits_number() {
            return splits_number;
        }

        public String getLeave_single() {
            return leave_single;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getSale_quantity() {
            return sale_quantity;
        }

        public String getDelivery() {
            return delivery;
        }

        public String getNote() {
            return note;
        }

        public String getPremium() {
            return premium;
        }

        public String getSpecial() {
            return special;
        }

        public String getWenhui() {
            return wenhui;
        }
    }
}
