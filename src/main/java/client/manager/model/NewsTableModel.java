/*
 * Table model that holds one row per addressee, each with an editable tick, a read-only id and a
 * read-only name. The id and name come from the two functions that a subclass passes in. The ticks
 * live in a boolean array that runs parallel to the element list, so every change to the list must
 * also rebuild that array. setData replaces both the list and the array. checkAll, invertSelection
 * and cell edits change only the ticks and then fire row updates so that views repaint.
 */
package client.manager.model;

import client.manager.Env;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;

/**
 * Rows of addressees of a news item: column 0 the tick (editable), 1 the id, 2 the name.
 */
abstract class NewsTableModel<T> extends AbstractTableModel {
    /**
     * The classes are indexed by column, so column 0 shows as a checkbox and column 1 sorts as a
     * number.
     */
    private static final Class<?>[] columnClasses = {Boolean.class, Long.class, String.class};
    private final String[] columnNames;
    private final ToLongFunction<T> idOf;
    private final Function<T, String> nameOf;
    private final List<T> list = new ArrayList<>();
    /**
     * The invariant is checked.length == list.size(), and row i of the array is the tick of list
     * element i.
     */
    private boolean[] checked = new boolean[0];

    NewsTableModel(@NotNull String nameColumn, @NotNull ToLongFunction<T> idOf, @NotNull Function<T, String> nameOf) {
        columnNames = new String[]{"", Env.bundle.getString("NewsTableModel.column.id"), nameColumn};
        this.idOf = idOf;
        this.nameOf = nameOf;
    }

    public void setData(@NotNull List<T> dataList) {
        list.clear();
        list.addAll(dataList);
        // A fresh array clears every tick, so after new data all rows start unticked.
        checked = new boolean[list.size()];
        fireTableDataChanged();
    }

    public void checkAll(boolean check) {
        // With no rows the update range would be 0..-1, so the method returns before firing
        // anything.
        if (list.isEmpty()) return;
        Arrays.fill(checked, check);
        fireTableRowsUpdated(0, list.size() - 1);
    }

    /**
     * The indices are model rows, so a caller with a sorted or filtered view must convert view
     * indices first. Each listed row flips, and a row listed twice flips back.
     */
    public void invertSelection(@NotNull int[] modelRows) {
        for (int row : modelRows) {
            checked[row] = !checked[row];
            fireTableRowsUpdated(row, row);
        }
    }

    @Override
    public int getRowCount() {
        return list.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the tick column is editable, so setValueAt is only reached for column 0.
        return column == 0;
    }

    @Override
    public Object getValueAt(int row, int column) {
        T element = list.get(row);
        return switch (column) {
            case 0 -> checked[row];
            case 1 -> idOf.applyAsLong(element);
            // Every column other than 0 and 1 falls to the name here, which covers column 2.
            default -> nameOf.apply(element);
        };
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // The edited value is unboxed into the tick array; the column itself is used only for the
        // update event.
        checked[row] = (Boolean) value;
        fireTableCellUpdated(row, column);
    }
}
