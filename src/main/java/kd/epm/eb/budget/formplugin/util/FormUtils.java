package kd.epm.eb.budget.formplugin.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

public class FormUtils {
    /**
     * Fills a drop-down list from rows of {caption, value, ...}; further columns are not shown.
     */
    public static void customDynamicEnum(List<String[]> rows, ComboEdit comboEdit) {
        // The caption comes from row[0] and the value from row[1]. A row with fewer than two
        // entries throws ArrayIndexOutOfBoundsException.
        List<ComboItem> items = new ArrayList<>(rows.size());
        for (String[] row : rows) {
            items.add(new ComboItem(row[0], row[1]));
        }
        comboEdit.setComboItems(items);
    }
}
