package com.zallavia.client.model;

/**
 * One listing (GETTICKETDELIVER), passed between pages as a Serializable extra. It is a MaxPrice
 * that also carries the session id.
 */
public class TicketofSession extends MaxPrice {

    private static final long serialVersionUID = 1L;

    private String session_id;

    public String getSession_id() {
        return session_id;
    }
}
