package client.utils;

import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

public class TableUtils {
    private TableUtils() {
    }

    /**
     * Selected rows converted from view to model indexes (sorting and filtering taken into account).
     */
    public static int @NotNull [] getSelectedModelRows(@NotNull JTable table) {
        int[] rows = table.getSelectedRows();
        // Rows keep view order, so after sorting the model indexes need not be ascending.
        for (int i = 0; i < rows.length; i++) {
            rows[i] = table.convertRowIndexToModel(rows[i]);
        }
        return rows;
    }
}
