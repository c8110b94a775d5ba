/*
 * Holds one ArrayList of MarkInfo entries, which stays null until setList is called.
 */
package com.zallavia.client.model;

import java.util.ArrayList;

public class MarkBean {
    private ArrayList<MarkInfo> list;

    public ArrayList<MarkInfo> getList() {
        return list;
    }

    public void setList(ArrayList<MarkInfo> list) {
        this.list = list;
    }
}
