/*
 * Lists the seats picked on the seat map, each as a pair of strings, tid and drama_id. The list is
 * null when its key is absent.
 */
package com.zallavia.client.model;

import java.util.List;

/**
 * Seats picked on the seat map page: {seats_list:[{tid, drama_id}]}.
 */
public class SeatsModel {

    private List<SeatsListBean> seats_list;

    public List<SeatsListBean> getSeats_list() {
        return seats_list;
    }

    public static class SeatsListBean {

        private String tid;
        private String drama_id;

        public String getTid() {
            return tid;
        }

        public String getDrama_id() {
            return drama_id;
        }
    }
}
