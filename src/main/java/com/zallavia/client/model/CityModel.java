/*
 * Holds the cities on offer as a flat list of id, name and pinyin text, with getters only. Keeping
 * the pinyin alongside each name lets a screen sort or index the cities by it.
 */
package com.zallavia.client.model;

import java.util.ArrayList;

/**
 * The cities served (GETCITY): {"list":[{id, name, pinyin}]}.
 */
public class CityModel {

    private ArrayList<CityInfo> list;

    public ArrayList<CityInfo> getList() {
        return list;
    }

    public static class CityInfo {

        private String id;
        private String name;
        private String pinyin;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPinyin() {
            return pinyin;
        }
    }
}
