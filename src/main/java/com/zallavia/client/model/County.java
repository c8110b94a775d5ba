/*
 * Picker option with no child level: its label is name and its value is id as text.
 */
package com.zallavia.client.model;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

public class County implements OptionDataSet {

    public String id;
    public String name;

    @Override
    public CharSequence getCharSequence() {
        return name;
    }

    @Override
    public String getValue() {
        // A null id yields the text "null".
        return String.valueOf(id);
    }

    @Override
    public List<OptionDataSet> getSubs() {
        return null;
    }
}
