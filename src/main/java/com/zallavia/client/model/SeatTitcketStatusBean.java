package com.zallavia.client.model;

import java.util.List;

/**
 * The seat status of a show on the seat system (/happymh/get-seat-status): {"data":[...]}.
 */
public class SeatTitcketStatusBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
    }
}
