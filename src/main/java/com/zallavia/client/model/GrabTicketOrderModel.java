/*
 * Holds one grab request read from one response in three parts: the event's name and address, the
 * price tiers, and the request's delivery mode. The price tiers reuse
 * SessionSingleModel.SessionItem. No setters exist, so values arrive only by deserialization by
 * field name, and absent keys leave fields null.
 */
package com.zallavia.client.model;

import java.util.ArrayList;

/**
 * One grab request (GRABGET): the event, its price tiers and the request itself.
 */
public class GrabTicketOrderModel {

    private EventBean event;
    private ArrayList<SessionSingleModel.SessionItem> price_list;
    private TicketGrabBean ticket_grab;

    public EventBean getEvent() {
        return event;
    }

    public ArrayList<SessionSingleModel.SessionItem> getPrice_list() {
        return price_list;
    }

    public TicketGrabBean getTicket_grab() {
        return ticket_grab;
    }

    public static class EventBean {

        private String name;
        private String address;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class TicketGrabBean {

        // "1" post, "2" pickup
        private String delivery;

        public String getDelivery() {
            return delivery;
        }
    }
}
