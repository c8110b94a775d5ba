package com.zallavia.client.model;

import java.util.ArrayList;
import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

/**
 * A province in the three-level area picker; its options are its cities.
 */
public class Province implements OptionDataSet {

    public String id;
    public String name;
    public List<City> citys;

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
        return citys == null ? null : new ArrayList<OptionDataSet>(citys);
    }
}
