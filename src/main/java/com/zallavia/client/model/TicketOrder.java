/*
 * Holds one order from a GETTICKETNODELIVER response together with the server's clock. TicketGet
 * carries the order's identity, state, amounts, seat, delivery, buyer and seller, plus three
 * nested lists. Every field has a getter and a plain setter that stores the argument unchanged. So
 * a fastjson reader can fill the object through the setters, and a Gson reader through the fields
 * by name. Some fields are also public, and a direct write and the setter reach the same storage.
 * Values stay strings, so callers do all parsing and status checks.
 */
package com.zallavia.client.model;

import java.util.List;

/**
 * One order (GETTICKETNODELIVER) with the server's clock. Read by Gson and by fastjson, so every
 * field has a setter.
 */
public class TicketOrder {

    /**
     * The nested order; it is null when the response has no order key, so check it before reading
     * any of its fields.
     */
    public TicketGet order;
    /**
     * Kept as text beside the order; parse it before comparing it with the order's times, because
     * string comparison orders by character, not by value.
     */
    private String server_time;

    public TicketGet getOrder() {
        return order;
    }

    /**
     * Replaces the whole nested order; the previous TicketGet is dropped, not merged.
     */
    public void setOrder(TicketGet order) {
        this.order = order;
    }

    public String getServer_time() {
        return server_time;
    }

    /**
     * Stores the text as given; nothing here checks that it parses.
     */
    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    /**
     * The order. status "0" active, "1" completed, "2"/"3"/"4" cancelled; source "3" needs real-
     * name customers.
     */
    public static class TicketGet {

        /**
         * Field names equal the JSON keys, so renaming one breaks its mapping for both readers.
         */
        public String id;
        private String order_number;
        /**
         * status, paid and delivered are codes kept as strings; compare them with equals, so
         * "1".equals(status) is true only for a completed order.
         */
        public String status;
        private String paid;
        public String delivered;
        // "1" express, "2" pickup, "3" e-ticket
        public String delivery;
        /**
         * created_at and completed_at are text; parse both before comparing or formatting them.
         */
        private String created_at;
        private String completed_at;
        public String cancel_note;
        /**
         * session_canceled is separate from status, and nothing here derives one from the other.
         */
        private String session_canceled;
        public String event_id;
        public String session_id;
        private String ticket_id;
        public String name;
        public String venue_name;
        public String start_time;
        /**
         * price, unit_price, total_price and pay_amount are separate strings, and this class
         * computes none of them from the others. A total built from parts must parse each one:
         * unit_price "100" times quantity "2" gives 200 only after both are parsed.
         */
        private String price;
        public String price_name;
        public String unit_price;
        private String quantity;
        public String total_price;
        private String pay_amount;
        /**
         * service_fee, express_fee and the discount, coupon and card amounts are text with no sign
         * or sum applied. A caller combining them parses each one, and a null value means the key
         * was absent, not a written zero.
         */
        private String service_fee;
        private String express_fee;
        private String discount_name;
        private String discount_amount;
        private String coupon_amount;
        private String card_amount;
        /**
         * premium, compensate, deposit_amount, refund_fee and total_settle are money strings like
         * those above; no setter checks their format.
         */
        private String premium;
        private String compensate;
        private String deposit_amount;
        private String refund_fee;
        private String total_settle;
        private String section;
        private String row;
        /**
         * section, row and seat are three separate strings; a caller building a label such as
         * section "A", row "3", seat "12" joins them itself.
         */
        private String seat;
        private String ticket_note;
        private String is_package;
        private String source;
        /**
         * from is a legal Java identifier because it is not a reserved word, so this field maps
         * directly to the JSON key "from".
         */
        private String from;
        /**
         * contact, mobile and address are held as given; address_modified_count is a count kept as
         * text, so parse it before doing arithmetic on it.
         */
        private String contact;
        private String mobile;
        private String address;
        private String address_modified_count;
        /**
         * pickup_address is a separate field from address; nothing here chooses between them, so
         * callers pick one according to delivery.
         */
        private String pickup_address;
        private String express;
        private String tracking_number;
        /**
         * receiving_code_error_count is a count kept as text, like the other counts here, and
         * needs parsing before it is incremented or compared.
         */
        private String receiving_code;
        private String receiving_code_error_count;
        private String delivery_expired;
        /**
         * The buyer and the seller each have an id, a name and a mobile; the two sets are separate
         * fields and nothing here links them.
         */
        private String user_id;
        public String user_name;
        private String user_mobile;
        public String seller_user_id;
        private String seller_user_name;
        private String seller_mobile;
        /**
         * The three lists are null, not empty, when their keys are missing; check for null before
         * iterating.
         */
        private List<OrderCustomersBean> order_customers;
        private List<BuyNoticeBean> buy_notice;
        private List<LoveNoticeBean> love_notice;

        public String getId() {
            return id;
        }

        /**
         * Each setter stores its argument as it is, including null, with no trimming or
         * validation, and the getter returns the same reference.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getOrder_number() {
            return order_number;
        }

        public void setOrder_number(String order_number) {
            this.order_number = order_number;
        }

        /**
         * Returns status as stored; "0".equals(getStatus()) yields false on a null status, while
         * getStatus().equals("0") throws.
         */
        public String getStatus() {
            return status;
        }

        /**
         * Writing status changes only this object; this class sends nothing anywhere.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getPaid() {
            return paid;
        }

        public void setPaid(String paid) {
            this.paid = paid;
        }

        public String getDelivered() {
            return delivered;
        }

        public void setDelivered(String delivered) {
            this.delivered = delivered;
        }

        public String getDelivery() {
            return delivery;
        }

        public void setDelivery(String delivery) {
            this.delivery = delivery;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getCompleted_at() {
            return completed_at;
        }

        public void setCompleted_at(String completed_at) {
            this.completed_at = completed_at;
        }

        public String getCancel_note() {
            return cancel_note;
        }

        public void setCancel_note(String cancel_note) {
            this.cancel_note = cancel_note;
        }

        public String getSession_canceled() {
            return session_canceled;
        }

        public void setSession_canceled(String session_canceled) {
            this.session_canceled = session_canceled;
        }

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

        public String getTicket_id() {
            return ticket_id;
        }

        public void setTicket_id(String ticket_id) {
            this.ticket_id = ticket_id;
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

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice_name() {
            return price_name;
        }

        public void setPrice_name(String price_name) {
            this.price_name = price_name;
        }

        public String getUnit_price() {
            return unit_price;
        }

        public void setUnit_price(String unit_price) {
            this.unit_price = unit_price;
        }

        /**
         * A count held as text; Integer.parseInt throws NumberFormatException on null, on "" and
         * on "2.0", so guard the value before parsing.
         */
        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getTotal_price() {
            return total_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }

        /**
         * Money held as text; for decimal values such as "99.50", BigDecimal keeps the cents exact
         * where double may not.
         */
        public String getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
        }

        public String getService_fee() {
            return service_fee;
        }

        public void setService_fee(String service_fee) {
            this.service_fee = service_fee;
        }

        public String getExpress_fee() {
            return express_fee;
        }

        public void setExpress_fee(String express_fee) {
            this.express_fee = express_fee;
        }

        public String getDiscount_name() {
            return discount_name;
        }

        public void setDiscount_name(String discount_name) {
            this.discount_name = discount_name;
        }

        public String getDiscount_amount() {
            return discount_amount;
        }

        public void setDiscount_amount(String discount_amount) {
            this.discount_amount = discount_amount;
        }

        public String getCoupon_amount() {
            return coupon_amount;
        }

        public void setCoupon_amount(String coupon_amount) {
            this.coupon_amount = coupon_amount;
        }

        public String getCard_amount() {
            return card_amount;
        }

        public void setCard_amount(String card_amount) {
            this.card_amount = card_amount;
        }

        public String getPremium() {
            return premium;
        }

        public void setPremium(String premium) {
            this.premium = premium;
        }

        public String getCompensate() {
            return compensate;
        }

        public void setCompensate(String compensate) {
            this.compensate = compensate;
        }

        public String getDeposit_amount() {
            return deposit_amount;
        }

        public void setDeposit_amount(String deposit_amount) {
            this.deposit_amount = deposit_amount;
        }

        public String getRefund_fee() {
            return refund_fee;
        }

        public void setRefund_fee(String refund_fee) {
            this.refund_fee = refund_fee;
        }

        public String getTotal_settle() {
            return total_settle;
        }

        public void setTotal_settle(String total_settle) {
            this.total_settle = total_settle;
        }

        public String getSection() {
            return section;
        }

        public void setSection(String section) {
            this.section = section;
        }

        public String getRow() {
            return row;
        }

        public void setRow(String row) {
            this.row = row;
        }

        public String getSeat() {
            return seat;
        }

        public void setSeat(String seat) {
            this.seat = seat;
        }

        public String getTicket_note() {
            return ticket_note;
        }

        public void setTicket_note(String ticket_note) {
            this.ticket_note = ticket_note;
        }

        public String getIs_package() {
            return is_package;
        }

        public void setIs_package(String is_package) {
            this.is_package = is_package;
        }

        /**
         * Returns the raw code; "3".equals(getSource()) yields false instead of throwing when
         * source is null.
         */
        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress_modified_count() {
            return address_modified_count;
        }

        public void setAddress_modified_count(String address_modified_count) {
            this.address_modified_count = address_modified_count;
        }

        public String getPickup_address() {
            return pickup_address;
        }

        public void setPickup_address(String pickup_address) {
            this.pickup_address = pickup_address;
        }

        public String getExpress() {
            return express;
        }

        public void setExpress(String express) {
            this.express = express;
        }

        public String getTracking_number() {
            return tracking_number;
        }

        public void setTracking_number(String tracking_number) {
            this.tracking_number = tracking_number;
        }

        public String getReceiving_code() {
            return receiving_code;
        }

        public void setReceiving_code(String receiving_code) {
            this.receiving_code = receiving_code;
        }

        public String getReceiving_code_error_count() {
            return receiving_code_error_count;
        }

        public void setReceiving_code_error_count(String receiving_code_error_count) {
            this.receiving_code_error_count = receiving_code_error_count;
        }

        public String getDelivery_expired() {
            return delivery_expired;
        }

        public void setDelivery_expired(String delivery_expired) {
            this.delivery_expired = delivery_expired;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_mobile() {
            return user_mobile;
        }

        public void setUser_mobile(String user_mobile) {
            this.user_mobile = user_mobile;
        }

        public String getSeller_user_id() {
            return seller_user_id;
        }

        public void setSeller_user_id(String seller_user_id) {
            this.seller_user_id = seller_user_id;
        }

        public String getSeller_user_name() {
            return seller_user_name;
        }

        public void setSeller_user_name(String seller_user_name) {
            this.seller_user_name = seller_user_name;
        }

        public String getSeller_mobile() {
            return seller_mobile;
        }

        public void setSeller_mobile(String seller_mobile) {
            this.seller_mobile = seller_mobile;
        }

        /**
         * Returns the stored list itself, not a copy, so edits by the caller change this order's
         * list.
         */
        public List<OrderCustomersBean> getOrder_customers() {
            return order_customers;
        }

        /**
         * Keeps the caller's list itself, so later changes to that list show through
         * getOrder_customers.
         */
        public void setOrder_customers(List<OrderCustomersBean> order_customers) {
            this.order_customers = order_customers;
        }

        public List<BuyNoticeBean> getBuy_notice() {
            return buy_notice;
        }

        public void setBuy_notice(List<BuyNoticeBean> buy_notice) {
            this.buy_notice = buy_notice;
        }

        public List<LoveNoticeBean> getLove_notice() {
            return love_notice;
        }

        public void setLove_notice(List<LoveNoticeBean> love_notice) {
            this.love_notice = love_notice;
        }

        /**
         * One real-name customer, with a name and a card number held as strings exactly as given.
         */
        public static class OrderCustomersBean {

            private String customer_name;
            private String customer_card;

            public String getCustomer_name() {
                return customer_name;
            }

            public void setCustomer_name(String customer_name) {
                this.customer_name = customer_name;
            }

            public String getCustomer_card() {
                return customer_card;
            }

            public void setCustomer_card(String customer_card) {
                this.customer_card = customer_card;
            }
        }

        /**
         * BuyNoticeBean and LoveNoticeBean share the same title and content shape but are separate
         * types, so a list of one cannot be assigned to a field of the other.
         */
        public static class BuyNoticeBean {

            private String title;
            private String content;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        public static class LoveNoticeBean {

            private String title;
            private String content;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
