/*
 * Edits a JTable cell that holds a minute count, using a DTimeField. When an edit starts, two
 * other cells at fixed row and column offsets from the edited cell supply the earliest and latest
 * allowed times. globalMin or globalMax is used when a cell is out of range or holds null. The
 * result comes back as an Integer of minutes, or null when the field has no time. Editing stops
 * from the field's action listener or when the field loses focus, and fireEditingStopped then
 * switches overwrite mode off.
 */
package com.miroria.app.diary;

import com.miroria.api.utils.ATime;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

class TimeCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 5701916164427027640L;
    /**
     * Minute value last loaded into or read from the field; getTableCellEditorComponent,
     * getCellEditorValue and TimeCellFocusListener update it.
     */
    int currentMinutes;
    DTimeField timeField;

    // detect the cell to borrow values from, for bounding the
    // range of values the field will accept
    protected int
            startColumnOffset, startRowOffset, endColumnOffset, endRowOffset, globalMin, globalMax;

    public TimeCellEditor(int startColumnOffset, int startRowOffset, int endColumnOffset, int endRowOffset, int globalMin, int globalMax) {
        // DefaultCellEditor needs one of its supported components, so a plain JTextField is passed
        // and editorComponent is swapped for timeField below.
        super(new JTextField());
        this.startColumnOffset = startColumnOffset;
        this.startRowOffset = startRowOffset;
        this.endColumnOffset = endColumnOffset;
        this.endRowOffset = endRowOffset;
        this.globalMin = globalMin;
        this.globalMax = globalMax;
        currentMinutes = 0;
        timeField = new DTimeField();
        timeField.setTime(new ATime(currentMinutes));
        editorComponent = timeField;
        timeField.addActionListener(new TimeEditStopListener(this));
        this.timeField.addFocusListener(new TimeCellFocusListener(this));
        // One click is enough, and isCellEditable below checks mouse events against this count.
        setClickCountToStart(1);
    }

    /**
     * Overwrite mode, switched on when an edit begins, is turned off before listeners are told.
     * Overriding here also lets TimeCellFocusListener in this package call the method.
     */
    @Override
    protected void fireEditingStopped() {
        ((DTimeField) editorComponent).setOverwriting(false);
        super.fireEditingStopped();
    }

    @Override
    public Object getCellEditorValue() {
        // The field is validated and applied before its time is read. A null time returns null and
        // leaves currentMinutes unchanged.
        timeField.validateAndApply();
        ATime t = timeField.getTime();
        if (t != null)
            currentMinutes = t.getMinutes();
        else
            return null;
        return new Integer(currentMinutes);
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // Mouse events need at least clickCountToStart clicks. Any other event, including null,
        // starts editing straight away.
        if (anEvent instanceof MouseEvent) {
            int cc = ((MouseEvent) anEvent).getClickCount();
            return cc >= clickCountToStart;
        }
        return true;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // A value that is not an Integer, including null, leaves the field showing its previous
        // time.
        if (value instanceof Integer) {
            currentMinutes = ((Integer) value).intValue();
            ATime t = new ATime(currentMinutes);
            ((DTimeField) editorComponent).setTime(t);
        }

        // test parent column/row exist
        AbstractTableModel dtm = (AbstractTableModel) table.getModel();
        if (dtm != null) {
            Integer beginBed = null, endBed = null;
            // Example: with start offsets of column -1 and row 0, editing row 2 column 3 reads
            // cell (2, 2). Editing column 0 gives column -1, which is out of range, so globalMin
            // is used.
            int newRow = row + startRowOffset, newColumn = column + startColumnOffset;
            if (
                    newColumn >= 0 &&
                            newColumn < dtm.getColumnCount() &&
                            newRow >= 0 &&
                            newRow < dtm.getRowCount()

            ) {
                // The bounding cell must hold an Integer or null; a null value also falls back to
                // the global limit.
                beginBed = (Integer)
                        dtm.getValueAt(newRow, newColumn);
            }
            newRow = row + endRowOffset;
            newColumn = column + endColumnOffset;
            if (
                    newColumn >= 0 &&
                            newColumn < dtm.getColumnCount() &&
                            newRow >= 0 &&
                            newRow < dtm.getRowCount()
            ) {
                endBed = (Integer) dtm.getValueAt(newRow, newColumn);
            }

            ATime b = null, e = null;
            if (beginBed == null) {
                beginBed = new Integer(globalMin);
            }
            if (endBed == null) {
                endBed = new Integer(globalMax);
            }
            // The bounds are recomputed on every edit start, so setGlobalMin and setGlobalMax take
            // effect from the next edit.
            b = new ATime(beginBed.intValue());
            e = new ATime(endBed.intValue());
            ((DTimeField) editorComponent).setEarliest(b);
            ((DTimeField) editorComponent).setLatest(e);
            ((DTimeField) editorComponent).setOverwriting(true);
            ((DTimeField) editorComponent).setCaretPosition(0);
        }

        return editorComponent;
    }

    /**
     * The new value applies only to edits started after this call.
     */
    public void setGlobalMin(int globalMin) {
        this.globalMin = globalMin;
    }

    public void setGlobalMax(int globalMax) {
        this.globalMax = globalMax;
    }
}
