/*
 * Holds one page of orders together with the server's time, which callers can use in place of the
 * device clock when comparing against the rows' times. Each TicketStateModel gives an order's
 * number, event, session, prices, quantity, state flags and both parties, all as text. A few
 * fields are public for direct access, and the rest have getters only. Nothing is parsed or
 * validated here.
 */
package com.zallavia.client.model;

import java.util.ArrayList;

/**
 * A list of orders (GETSELLERBOTTOMLIST), for the buyer or the seller, with the server's clock.
 */
public class BottomListModelOfSell {

    /**
     * Public, with no getter and no initial value, so it is null until filled.
     */
    public ArrayList<TicketStateModel> list;
    /**
     * Text, in a format this class does not fix.
     */
    private String server_time;

    public String getServer_time() {
        return server_time;
    }

    /**
     * One order row; status_str is the state to display.
     */
    public static class TicketStateModel {

        private String id;
        private String order_number;
        public String name;
        private String event_id;
        private String session_id;
        public String venue_name;
        private String start_time;
        private String created_at;
        /**
         * The unit, total and original prices are all text. Nothing here checks that the total
         * equals the unit price times the quantity.
         */
        private String unit_price;
        public String total_price;
        private String original_price;
        private String quantity;
        private String price_name;
        /**
         * State comes in two forms: the raw code in status and the display text in the public
         * status_str.
         */
        private String status;
        public String status_str;
        /**
         * paid, delivered, delivery and receiving are text flags or modes, and their values are
         * not checked here.
         */
        private String paid;
        private String delivered;
        private String delivery;
        private String receiving;
        /**
         * user_id and seller_user_id name the two sides of the order, so the same row can be read
         * from the buyer's or the seller's view.
         */
        private String user_id;
        private String seller_user_id;
        private String seller_user_name;
        private String latitude;
        private String longitude;

        public String getId() {
            return id;
        }

        public String getOrder_number() {
            return order_number;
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

        public String getVenue_name() {
            return venue_name;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getUnit_price() {
            return unit_price;
        }

        public String getTotal_price() {
            return total_price;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getPrice_name() {
            return price_name;
        }

        public String getStatus() {
            return status;
        }

        public String getStatus_str() {
            return status_str;
        }

        public String getPaid() {
            return paid;
        }

        public String getDelivered() {
            return delivered;
        }

        public String getDelivery() {
            return delivery;
        }

        public String getReceiving() {
            return receiving;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getSeller_user_id() {
            return seller_user_id;
        }

        public String getSeller_user_name() {
            return seller_user_name;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
