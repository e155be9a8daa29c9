/*
 * Builds a study picker: the constructor turns a list of study maps into a read-only,
 * single-selection table with one row per map, and sizes the view to about five rows. Column
 * headers, the title and map keys all come from stringTable, which the static block fills once at
 * class load, before any constructor runs. Enter or F10 on the table reaches onOK through
 * StudyListKeyAdapter, and onOK records the selected row index. Callers read that index back with
 * getSelectedRow, where -1 means nothing was confirmed.
 */
package com.miroria.app.interfaces.msh;

import com.miroria.api.controls.ATable;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.DataMap;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DateParser;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

/**
 * onOK is overridden so that BasicDialog's onOK only runs when a row is selected.
 */
class StudyListDialog extends BasicDialog {
    /**
     * The table shown to the user; its rows follow the order of studies.
     */
    ATable table = new ATable();
    /**
     * Caller's list, kept by reference and read once by fillTable, so later changes to the list
     * don't reach the table.
     */
    ArrayList<DataMap<Comparable<? extends Object>>> studies;
    /**
     * Thirteen texts: the dialog title, six column headers and six map keys; indexes 0 to 12 are
     * all used below.
     */
    private static final String[] stringTable;

    static {
        // Runs once when the class loads; the array has exactly as many slots as the blocks below
        // fill.
        final String[] vals = new String[13];
        {
            String[] _s = vals;
            int _i = 0;
            // Source text for slot 0; each of the thirteen blocks repeats the same steps with its
            // own text and slot index.
            String _e = "";
            char[] _t = _e.toCharArray();
            // Transforms in place: character x is XORed with one of five fixed values chosen by x
            // % 5, so the pattern repeats every five characters; e.g. position 7 falls in case 2
            // and uses 75.
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                // Writes the changed character back so the String built below holds the
                // transformed text.
                _t[_x] = _v;
            }
            // Interning makes equal texts share one instance; slot 0 is set before the next block
            // reuses _s, _i, _e and _t.
            _s[_i] = new String(_t).intern();
            // Same transform for slot 1; only _i and the source text differ between blocks, so a
            // new entry needs a new block and a larger array.
            _s = vals;
            _i = 1;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 2;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 3;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 4;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 5;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 6;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 7;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 8;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 9;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 10;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 11;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 12;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 59;
                        break;
                    case 1:
                        _v ^= 119;
                        break;

                    case 2:
                        _v ^= 75;
                        break;

                    case 3:
                        _v ^= 100;
                        break;
                    default:
                        _v ^= 84;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
        }
        // Publishes the array to the final field only after every slot is filled.
        stringTable = vals;
    }

    /**
     * Builds model, columns and rows, selects the first row and packs; the list must hold at least
     * one study, since selecting row 0 of an empty table throws IllegalArgumentException, and a
     * null list fails in fillTable.
     */
    StudyListDialog(ArrayList<DataMap<Comparable<? extends Object>>> studies) {
        // Owner is the frame from AGlobal; the title is table entry 4.
        super(AGlobal.getFrame(), stringTable[4]);
        this.studies = studies;
        // Whole-row, single selection, so the index read in onOK identifies one row, never a cell
        // or a range.
        table.setCellSelectionEnabled(false);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The model is a ReadOnlyTableModel built with a reference to this dialog; columns and
        // rows are still added through the DefaultTableModel methods below.
        final DefaultTableModel tm = new ReadOnlyTableModel(this);
        // Key handling only fires while the table has focus: Enter or F10 confirms, Escape
        // cancels.
        table.addKeyListener(new StudyListKeyAdapter(this));
        table.setModel(tm);
        // Any width change is spread over all columns, keeping the six columns inside the viewport
        // width set below.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Header order must match the value order in fillTable: header 3 sits over key 7, header 6
        // over the date from key 10, 5 over key 11, 0 over key 9, 2 over key 8 and 1 over key 12.
        tm.addColumn(stringTable[3]);
        tm.addColumn(stringTable[6]);
        tm.addColumn(stringTable[5]);
        tm.addColumn(stringTable[0]);
        tm.addColumn(stringTable[2]);
        tm.addColumn(stringTable[1]);
        // Rows must exist before the selection below, which is checked against the row count.
        fillTable(tm);

        // Preselects the first row so Enter confirms it without a click.
        table.setRowSelectionInterval(0, 0);

        // Viewport is 500 pixels wide and five rows high; e.g. a row height of 16 gives 80 pixels.
        final Dimension size = new Dimension(500, table.getRowHeight()*5);
        table.setPreferredScrollableViewportSize(size);
        // With both scrollbars disabled the pane shows only what fits the viewport size above.
        final JScrollPane pane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        getMainPanel().add(pane, 1, 1);
        // Sizes the dialog to the preferred sizes of its contents, including that viewport.
        pack();
    }

    /**
     * Adds one row per study map, in list order, each with six values in the order of the columns
     * added in the constructor.
     */
    private void fillTable(DefaultTableModel tm) {
        final DateParser parser = new DateParser();
        for (DataMap<Comparable<? extends Object>> map : studies) {
            // Raw Vector as DefaultTableModel.addRow takes it; each add fills the next column,
            // left to right.
            final Vector v = new Vector();
            v.add(map.get(stringTable[7]));
            // A Date is turned into text by DateParser, any other Comparable is shown as it is,
            // and a missing date gives a blank cell.
            final Comparable date = map.get(stringTable[10]);
            if (date == null) {
                // Keeps the slot so the later values stay in their own columns.
                v.add(null);
            } else if (date instanceof Date) {
                v.add(parser.format((Date)date, false));
            } else {
                v.add(date);
            }
            // The remaining four values follow in column order: keys 11, 9, 8, then 12.
            v.add(map.get(stringTable[11]));
            v.add(map.get(stringTable[9]));
            v.add(map.get(stringTable[8]));
            v.add(map.get(stringTable[12]));
            tm.addRow(v);
        }
    }

    /**
     * Stays -1 unless onOK ran while a row was selected.
     */
    int selectedRow = -1;

    /**
     * Stores the current selection first; with no row selected the index is -1 and BasicDialog's
     * onOK is not called.
     */
    @Override
    public void onOK() {
        selectedRow = table.getSelectedRow();
        // The index is a view row; rows were added in studies order, so in an unsorted table it is
        // also the index into studies.
        if (selectedRow >= 0) super.onOK();
    }

    /**
     * Index saved by the last onOK, or -1; use it to pick the study from the same list that was
     * passed in.
     */
    int getSelectedRow() {
        return selectedRow;
    }
}
