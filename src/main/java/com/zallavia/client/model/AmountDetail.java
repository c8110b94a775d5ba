package com.zallavia.client.model;

import java.util.ArrayList;

/**
 * The wallet ledger (DETAIL): {"list":[{type, time, amount}]}.
 */
public class AmountDetail {

    private ArrayList<Detail> list;

    public ArrayList<Detail> getList() {
        return list;
    }

    public static class Detail {

        // label text
        private String type;
        // unix seconds
        private String time;
        // signed decimal text, e.g. "-5.00"
        private String amount;

        public String getType() {
            return type;
        }

        public String getTime() {
            return time;
        }

        public String getAmount() {
            return amount;
        }
    }
}
