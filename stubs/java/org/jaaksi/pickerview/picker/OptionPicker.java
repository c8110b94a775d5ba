/*
 * Stand-in for jaaksi pickerview's org.jaaksi.pickerview.picker.OptionPicker, which no registry
 * serves. A cascading picker with one PickerView column per level (e.g. province, city, county):
 * column 0 lists the options given to setDataWithValues, each next column the subs of the option
 * selected in the column before, and changing a column resets the columns after it. On confirm the
 * listener gets the selected position and option of every column (null for an empty column).
 */
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.widget.LinearLayout;

import org.jaaksi.pickerview.dataset.OptionDataSet;
import org.jaaksi.pickerview.widget.PickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionPicker extends BasePicker {

    private final int hierarchy;
    private final OnOptionSelectListener listener;
    private final PickerView[] columns;
    private final int[] selected;
    private List<? extends OptionDataSet> options = Collections.emptyList();

    private OptionPicker(Context context, int hierarchy, OnOptionSelectListener listener) {
        super(context);
        this.hierarchy = hierarchy;
        this.listener = listener;
        columns = new PickerView[hierarchy];
        selected = new int[hierarchy];
        for (int i = 0; i < hierarchy; i++) {
            final int level = i;
            PickerView column = new PickerView(context);
            column.setOnSelectedListener(new PickerView.OnSelectedListener() {
                @Override
                public void onSelected(PickerView pickerView, int position) {
                    selected[level] = position;
                    for (int j = level + 1; j < OptionPicker.this.hierarchy; j++) {
                        selected[j] = 0;
                    }
                    refreshColumns(level + 1);
                }
            });
            columns[i] = column;
            pickerContainer.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Sets the options and selects, column by column, the option whose value is in values (else the first). */
    public void setDataWithValues(List<? extends OptionDataSet> options, String... values) {
        this.options = options == null ? Collections.<OptionDataSet>emptyList() : options;
        List<? extends OptionDataSet> level = this.options;
        for (int i = 0; i < hierarchy; i++) {
            selected[i] = 0;
            if (values != null && i < values.length && level != null) {
                for (int j = 0; j < level.size(); j++) {
                    if (values[i] != null && values[i].equals(level.get(j).getValue())) {
                        selected[i] = j;
                        break;
                    }
                }
            }
            level = level == null || level.isEmpty() ? null : level.get(selected[i]).getSubs();
        }
        refreshColumns(0);
    }

    /** The options column level shows, from the selections in the columns before it. */
    private List<? extends OptionDataSet> optionsAt(int level) {
        List<? extends OptionDataSet> list = options;
        for (int i = 0; i < level; i++) {
            if (list == null || list.isEmpty()) {
                return null;
            }
            list = list.get(Math.min(selected[i], list.size() - 1)).getSubs();
        }
        return list;
    }

    private void refreshColumns(int from) {
        for (int i = from; i < hierarchy; i++) {
            List<? extends OptionDataSet> list = optionsAt(i);
            List<CharSequence> labels = new ArrayList<>();
            if (list != null) {
                for (OptionDataSet option : list) {
                    labels.add(option.getCharSequence());
                }
            }
            selected[i] = labels.isEmpty() ? 0 : Math.min(selected[i], labels.size() - 1);
            columns[i].setItems(labels, selected[i]);
        }
    }

    @Override
    protected void onConfirm() {
        int[] positions = new int[hierarchy];
        OptionDataSet[] chosen = new OptionDataSet[hierarchy];
        for (int i = 0; i < hierarchy; i++) {
            List<? extends OptionDataSet> list = optionsAt(i);
            positions[i] = selected[i];
            chosen[i] = list == null || list.isEmpty() ? null : list.get(selected[i]);
        }
        if (listener != null) {
            listener.onOptionSelect(this, positions, chosen);
        }
    }

    public interface OnOptionSelectListener {
        void onOptionSelect(OptionPicker picker, int[] selectedPosition, OptionDataSet[] selectedOptions);
    }

    public static class Builder {
        private final Context context;
        private final int hierarchy;
        private final OnOptionSelectListener listener;

        public Builder(Context context, int hierarchy, OnOptionSelectListener listener) {
            this.context = context;
            this.hierarchy = hierarchy;
            this.listener = listener;
        }

        public OptionPicker create() {
            return new OptionPicker(context, hierarchy, listener);
        }
    }
}
