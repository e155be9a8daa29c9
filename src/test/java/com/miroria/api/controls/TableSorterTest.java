/*
 * Wraps a four-row DefaultTableModel in a TableSorter and checks the view order it gives.
 * setSortingStatus takes a column and a direction; the assertions show that 1 means ascending and
 * -1 means descending. Earlier calls make earlier keys, and clearing all states brings back the
 * model order. Values are read through the sorter, so model edits show without any resorting call.
 */
package com.miroria.api.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TableSorterTest {

    private static DefaultTableModel model() {
        return new DefaultTableModel(new Object[][] { { "b", 2 }, { "c", 3 }, { "a", 1 }, { "b", 1 } },
                new Object[] { "name", "n" }) {
            private static final long serialVersionUID = 1L;

            @Override
            public Class<?> getColumnClass(int c) {
                // DefaultTableModel on its own reports Object for every column, so this override
                // declares column 0 as String and column 1 as Integer.
                return c == 0 ? String.class : Integer.class;
            }
        };
    }

    @Test
    public void rowsAreShownSortedByTheSortKeysInOrder() {
        TableSorter sorter = new TableSorter(model());
        // Name ascending first, then n descending among equal names: "a", then the two "b" rows as
        // n 2 and n 1, then "c".
        sorter.setSortingStatus(0, 1);
        sorter.setSortingStatus(1, -1);
        assertEquals("a", sorter.getValueAt(0, 0));
        // "b" rows: the second key sorts them descending by n
        assertEquals(2, sorter.getValueAt(1, 1));
        assertEquals(1, sorter.getValueAt(2, 1));
        assertEquals("c", sorter.getValueAt(3, 0));
        // model row 2 ("a") is shown first
        assertEquals(0, sorter.getModelToView()[2]);
    }

    @Test
    public void cancellingTheSortingShowsTheModelOrder() {
        DefaultTableModel m = model();
        TableSorter sorter = new TableSorter(m);
        sorter.setSortingStatus(1, 1);
        assertEquals("a", sorter.getValueAt(0, 0));
        sorter.clearSortingStates();
        assertFalse(sorter.isSorting());
        // With no sort key left, view row 0 is model row 0 again, the first "b" row.
        assertEquals("b", sorter.getValueAt(0, 0));
        // a change of the model is seen through the sorter
        m.setValueAt("z", 0, 0);
        assertEquals("z", sorter.getValueAt(0, 0));
    }
}
