package com.zallavia.client.model;

/**
 * One named row of a list.
 */
public class Item1Bean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
