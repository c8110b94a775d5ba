package com.zallavia.client.model;

import java.util.ArrayList;
import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

/**
 * A city in the three-level area picker; its options are its counties.
 */
public class City implements OptionDataSet {

    public String id;
    public String name;
    public List<County> counties;

    @Override
    public CharSequence getCharSequence() {
        return name;
    }

    @Override
    public String getValue() {
        return String.valueOf(id);
    }

    @Override
    public List<OptionDataSet> getSubs() {
        // null when the counties were never filled in, as for the placeholder city.
        return counties == null ? null : new ArrayList<OptionDataSet>(counties);
    }
}
