package com.zallavia.client.model;

import java.util.ArrayList;

/**
 * The rules pages (NOTEURL): {"list":[{id, url}]}.
 */
public class UrlModel {

    private ArrayList<URLinfo> list;

    public ArrayList<URLinfo> getList() {
        return list;
    }
}
