package com.zallavia.client.model;

/**
 * The answer to ORDERCREATE: the new order's id and creation time.
 */
public class OrderMode {

    private String order_id;
    private String created_at;

    public String getOrder_id() {
        return order_id;
    }

    public String getCreated_at() {
        return created_at;
    }
}
