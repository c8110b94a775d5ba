/*
 * Holds the search categories as a two-level list, where each packet has an id, a name and its
 * sub-categories. The top list is public with no initial value, so it is null until filled.
 */
package com.zallavia.client.model;

import java.util.ArrayList;

/**
 * Search categories (GETCATEGORY): {"list":[{id, name, sub:[{id, name}]}]}.
 */
public class CategoryModel {

    public ArrayList<CategoryPacket> list;

    public static class CategoryPacket {

        private String id;
        private String name;
        private ArrayList<SearchCateSub> sub;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ArrayList<SearchCateSub> getSub() {
            return sub;
        }
    }
}
