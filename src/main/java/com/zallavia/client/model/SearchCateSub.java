/*
 * Holds a sub-category's id and name. id is also public, so a direct write and setId change the
 * same field.
 */
package com.zallavia.client.model;

/**
 * A sub-category of a search category.
 */
public class SearchCateSub {

    public String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
