/*
 * Stand-in for jaaksi pickerview's org.jaaksi.pickerview.dataset.OptionDataSet, which no
 * registry serves. One option of an OptionPicker column: its label, its value, and the options of
 * the next column that belong to it (null or empty for a leaf).
 */
package org.jaaksi.pickerview.dataset;

import java.util.List;

public interface OptionDataSet {
    CharSequence getCharSequence();

    String getValue();

    List<? extends OptionDataSet> getSubs();
}
