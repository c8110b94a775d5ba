/*
 * Holds the sections of a price tier, each with an id and a name, plus the row and seat-number
 * bounds as strings.
 */
package com.zallavia.client.model;

import java.util.List;

/**
 * The sections of a price tier (SELLERSECTIONLIST) and the bounds of row and seat numbers.
 */
public class SectionListModel {

    private List<ListBean> list;
    /**
     * Parse these four bounds before comparing them, since in string order "9" comes after "10".
     */
    private String min_row;
    private String max_row;
    private String min_seat_number;
    private String max_seat_number;

    public List<ListBean> getList() {
        return list;
    }

    public String getMin_row() {
        return min_row;
    }

    public String getMax_row() {
        return max_row;
    }

    public String getMin_seat_number() {
        return min_seat_number;
    }

    public String getMax_seat_number() {
        return max_seat_number;
    }

    /**
     * Has no setters, so id and name change only through deserialization.
     */
    public static class ListBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
