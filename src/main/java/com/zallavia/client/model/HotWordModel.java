/*
 * Holds a list of hot search words. The getters return the parsed list and strings as they are,
 * and each is null when its key is absent.
 */
package com.zallavia.client.model;

import java.util.ArrayList;

/**
 * Hot search words (GETHOTWORD): {"list":[{keywords}]}.
 */
public class HotWordModel {

    private ArrayList<HotWord> list;

    public ArrayList<HotWord> getList() {
        return list;
    }

    public static class HotWord {

        private String keywords;

        public String getKeywords() {
            return keywords;
        }
    }
}
