/*
 * Holds the user's grab requests: a total amount as text and a list of requests. Each request
 * names an event, session, venue and start time, with the offer, original price, mode, quantity,
 * delivery and address. The outer class is not Serializable but each request is, so a single
 * request can be passed on by itself while the wrapper cannot.
 */
package com.zallavia.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's grab requests (GRABGETLIST).
 */
public class GrabTicketModel {

    // money text
    private String ticket_grab_amount;
    /**
     * No initial value, so the list is null until filled.
     */
    private ArrayList<GrabTicketInfoModel> ticket_grab_list;

    public String getTicket_grab_amount() {
        return ticket_grab_amount;
    }

    public ArrayList<GrabTicketInfoModel> getTicket_grab_list() {
        return ticket_grab_list;
    }

    public static class GrabTicketInfoModel implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        private String event_id;
        private String session_id;
        private String session_name;
        private String start_time;
        private String venue_name;
        /**
         * offer and original_price are both text, and nothing here relates the one to the other.
         */
        private String offer;
        private String original_price;
        /**
         * mode and delivery are codes whose values are not checked here.
         */
        private String mode;
        private String quantity;
        private String delivery;
        /**
         * address_id and event_price_id hold ids only, not the address or the price tier
         * themselves. event_price_id is the same kind of id as a tier's id in GridListPriceBean.
         */
        private String address_id;
        private String event_price_id;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEvent_id() {
            return event_id;
        }

        public String getSession_id() {
            return session_id;
        }

        public String getSession_name() {
            return session_name;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getVenue_name() {
            return venue_name;
        }

        public String getOffer() {
            return offer;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public String getMode() {
            return mode;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getDelivery() {
            return delivery;
        }

        public String getAddress_id() {
            return address_id;
        }

        public String getEvent_price_id() {
            return event_price_id;
        }
    }
}
