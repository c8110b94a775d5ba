/*
 * Holds the parsed price bands; each band keeps its min, max and rate as strings, set by no code
 * here and read only through the getters.
 */
package com.zallavia.client.model;

import java.util.List;

/**
 * Price bands with their rate: {"result":[{min, max, rate}]}.
 */
public class TicketPreferenceRateModel {

    private List<TicketPreference> result;

    public List<TicketPreference> getResult() {
        return result;
    }

    public static class TicketPreference {

        /**
         * Bounds and rate stay text, so a caller that needs numbers must parse them and handle a
         * null or malformed value itself.
         */
        private String min;
        private String max;
        private String rate;

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }

        public String getRate() {
            return rate;
        }
    }
}
