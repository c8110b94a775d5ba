/*
 * Holds the parsed address list, where each Address is a read-only record of recipient, phone,
 * address text, province, city and county as id and name pairs, and a default flag. Both the outer
 * model and Address implement Serializable, so a whole list can be written as one object graph.
 * The ArrayList type of the list keeps that graph serializable.
 */
package com.zallavia.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's delivery addresses (USERRADDRESS).
 */
public class UserAddressModel implements Serializable {

    /**
     * Fixed at 1 so serialized forms stay readable after compatible field changes; change it only
     * when older forms must be refused.
     */
    private static final long serialVersionUID = 1L;

    private ArrayList<Address> list;

    /**
     * Returns the held list itself, not a copy, so a caller's changes reach this model.
     */
    public ArrayList<Address> getList() {
        return list;
    }

    public static class Address implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        private String mobile;
        // area and street together
        private String address;
        /**
         * Kept apart from address, which already holds area and street together.
         */
        private String specific_address;
        private String province_id;
        private String province_name;
        private String city_id;
        private String city_name;
        private String county_id;
        private String county_name;
        // "1" or "0"
        private String is_default;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getSpecific_address() {
            return specific_address;
        }

        public String getProvince_id() {
            return province_id;
        }

        public String getProvince_name() {
            return province_name;
        }

        public String getCity_id() {
            return city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getCounty_id() {
            return county_id;
        }

        public String getCounty_name() {
            return county_name;
        }

        /**
         * The flag is text, so compare it as "1".equals(value), which also copes with a field that
         * was never set.
         */
        public String getIs_default() {
            return is_default;
        }
    }
}
