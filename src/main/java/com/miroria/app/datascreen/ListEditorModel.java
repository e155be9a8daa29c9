/*
 * Table model for the items of one named list. Each row holds the visible cells and, after them,
 * the ListItem itself, which getItem reads. The columns depend on the ListEditor's multiple,
 * helpText and hasDefault flags. Edits are written both to the ListItem and to the cell.
 * showHidden(false) moves deleted rows into the editor's items list, and saveModel sends the table
 * rows and those items to Lists.update.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.SortableTableModel;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.Text;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/** @exclude */
class ListEditorModel extends SortableTableModel {
    int columnCount;
    protected String listName;
    boolean hidden;

    final ListEditor outer;

    public ListEditorModel(ListEditor aListEditor, String listDna) {
        this.outer = aListEditor;
        listName = listDna;
        // The first two columns are always the item id and its text; toRow fills cells in the same
        // order as the columns added here.
        addColumn(DataFrame.getResource().getString(strings[3]));
        addColumn(DataFrame.getResource().getString(strings[4]));
        if (outer.multiple && outer.helpText != null)
            addColumn(outer.helpText);
        if (!outer.multiple)
            addColumn(DataFrame.getResource().getString(strings[1]));
        if (outer.hasDefault)
            addColumn(DataFrame.getResource().getString(strings[2]));
        // The count is taken after all headers are added, so getColumnCount leaves out the
        // ListItem that toRow appends after the last visible cell.
        columnCount = super.getColumnCount();
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Here min is the row index and max the column index.
     */
    public void setValueAt(Object object, int min, int max) {
        ListItem i = getItem(min);

        // In single mode, column 2 is the child list name.
        if (max == 2 && !outer.multiple) {
            // The value is trimmed. It is set to null if it is blank, matches this list's name, or
            // matches any name in outer.values, ignoring case. For example, " Colors " with
            // listName "colors" is cleared.
            String value = object.toString().trim();
            if (value.length() == 0)
                value = null;
            else if (value.equalsIgnoreCase(listName))
                value = null;
            else if (outer.values != null) {
                for (String cp : outer.values) {
                    if (cp.equalsIgnoreCase(value)) {
                        value = null;
                        break;
                    }
                }
            }
            i.setChild(value);
            // The submenu button is shown only when a non-empty child name remains.
            if (i.getChild() == null)
                outer.editSubmenuButton.setVisible(false);
            else if (i.getChild().length() > 0)
                outer.editSubmenuButton.setVisible(true);
            else
                outer.editSubmenuButton.setVisible(false);
            // The cell stores the cleaned value, not the raw input.
            super.setValueAt(value, min, max);
        } else if (max == 2 && outer.helpText != null) {
            i.setAssociatedValue(object.toString());
            super.setValueAt(object, min, max);
        }
        if (outer.hasDefault) {
            if (max == 3) {
                if (outer.helpText != null) {
                    i.setDepartmentId((String) object);
                    // The ListItem keeps the raw department ids, while the cell shows the names
                    // that resolveDepartments produces from them.
                    super.setValueAt(resolveDepartments(i.getDepartmentId()), min, max);
                }
            } else if (max == 2 && outer.helpText == null) {
                i.setDepartmentId((String) object);
                super.setValueAt(resolveDepartments(i.getDepartmentId()), min, max);
            }
        }
    }

    public boolean isCellEditable(int i, int j) {
        // Columns 0 and 1, the id and the text, are read-only.
        return (j >= 2);
    }

    public ListItem getItem(int i) {
        // Reads the slot one past the last visible column, which is where toRow put the ListItem.
        return (ListItem) super.getValueAt(i, columnCount);
    }

    public int loadModel() {
        // The list is refreshed first so the iterator sees current data. Rows are appended to any
        // rows already present, and those rows are included in the returned count.
        Lists.refresh(listName);
        Iterator iterator = Lists.iterator(listName);
        while (iterator.hasNext())
            addRow(toRow((ListItem) iterator.next()));
        return getRowCount();
    }

    private Vector<Object> toRow(ListItem li) {
        Vector<Object> vec = new Vector<Object>();
        vec.add(li.getItemId());
        vec.add(Text.get(li.getDna()));
        if (!outer.multiple)
            vec.add(li.getChild());
        if (outer.multiple && outer.helpText != null)
            vec.add(li.getAssociatedValue());
        if (outer.hasDefault) {
            String deptid = li.getDepartmentId();
            if (deptid == null)
                vec.add(null);
            else
                vec.add(resolveDepartments(deptid));
        }

        vec.add(li);
        return vec;
    }

    String resolveDepartments(String deptids) {
        String finalVal = "";
        if (deptids == null)
            return finalVal;
        StringBuilder value = new StringBuilder();
        StringTokenizer st = new StringTokenizer(deptids, "");
        while (st.hasMoreTokens()) {
            // Each token is parsed as an item id. Tokens that are not numbers add nothing, and an
            // id with no matching item adds nothing.
            String tk = st.nextToken();
            try {
                int k = Integer.parseInt(tk);

                Iterator iterator = Lists.iterator(strings[2]);
                while (iterator.hasNext()) {
                    ListItem item = (ListItem) iterator.next();
                    // Only the first item with a matching id is appended.
                    if (item.getItemId() == k) {
                        if (value.length() > 0)
                            value.append("");
                        value.append(item.toString());
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                // tokens that are not numbers are skipped
                continue;
            }
        }
        finalVal = value.toString();
        return finalVal;
    }

    public void move(int i, int j) {
        // Moves row i by offset j. The row is removed before it is reinserted, so i=1, j=1 moves
        // the row down one place and i=3, j=-1 moves it to index 2. No table event is fired here.
        Vector vector = this.getDataVector();
        vector.add(i + j, (Vector) vector.remove(i));

    }

    public void setDeleted(int i, boolean flag) {
        ListItem listitem = getItem(i);
        listitem.setDeleted(flag);
        if (flag) {
            // Deleting an item also clears its default and highlight flags. Restoring the item
            // does not bring them back.
            listitem.setDefaultItem(false);
            listitem.setAlertItem(false);
        }
        fireTableRowsUpdated(i, i);
    }

    public void setDefault(int i, boolean flag) {
        if (!flag) {
            getItem(i).setDefaultItem(false);
            return;
        }
        // Setting a default makes row i the only default row. Clearing affects only row i. No
        // table event is fired.
        for (int j = 0; j < getRowCount(); j++) {
            ListItem listitem = getItem(j);
            listitem.setDefaultItem(j == i);
        }
    }

    public void setHighlight(int i, boolean flag) {
        getItem(i).setAlertItem(flag);
    }

    public void setIncludeParentText(int i, boolean flag) {
        getItem(i).setIncludeParentText(flag);
    }

    public void editSubmenu(int i) {
        ListItem listitem = getItem(i);
        // Items without a child list name do nothing.
        if (listitem.getChild() == null || listitem.getChild().length() <= 0)
            return;
        ArrayList<String> namesList;
        // A copy is built so that appending this list's name leaves outer.values unchanged.
        if (outer.values != null)
            namesList = new ArrayList<String>(outer.values);
        else
            namesList = new ArrayList<String>();
        namesList.add(listName);
        ListEditor listeditor = new ListEditor((Frame) outer.getParent(), listitem.getChild(), namesList, false, true, outer.hasDefault, null);
        listeditor.setVisible(true);
    }

    public int insert() {
        ListEditorDialog listeditordialog = new ListEditorDialog(outer, (Frame) outer.getParent(), outer.helpText);
        listeditordialog.setVisible(true);
        // An empty name cancels the insert.
        if (listeditordialog.name.length() == 0)
            return -1;
        int dna = Text.update(0, strings[0], listeditordialog.name);
        // If the text cannot be stored, the insert is cancelled and -1 is returned.
        if (dna <= 0)
            return -1;
        int itemId = 0;
        // The new id is one more than the largest id among the rows in the table, with a floor of
        // 9999. Ids 3 and 7 give 10000, and a largest id of 10005 gives 10006.
        for (int j = 0; j < getRowCount(); j++) {
            ListItem item = getItem(j);
            if (item.getItemId() > itemId)
                itemId = item.getItemId();
        }
        if (itemId < 9999)
            itemId = 9999;
        ListItem listitem = new ListItem(++itemId, dna);
        if (outer.helpText != null)
            listitem.setAssociatedValue(listeditordialog.value);
        if (outer.hasDefault)
            listitem.setDepartmentId(listeditordialog.selectedItem);
        this.addRow(toRow(listitem));
        fireTableDataChanged();
        // Returns the index of the new row, which is the last row.
        return getRowCount()-1;
    }

    public boolean saveModel() {
        ArrayList<ListItem> iList = new ArrayList<ListItem>();
        // Table rows are sent first, followed by the deleted items held aside in outer.items.
        for (int i = 0; i < getRowCount(); i++) {
            iList.add(getItem(i));
        }
        iList.addAll(outer.items);
        boolean stat = Lists.update(listName, iList.iterator());
        return stat;
    }

    public void showHidden(boolean flag) {
        hidden = flag;
        if (!hidden) {
            int i = 0;
            // When a row is removed, the next row shifts into index i, so i advances only past
            // rows that are kept. With rows A and B deleted and C kept, A and B are removed at
            // index 0 and C stays.
            do {
                if (i >= getRowCount())
                    break;
                ListItem listitem = getItem(i);
                if (listitem.getDeleted()) {
                    outer.items.add(listitem);
                    removeRow(i);
                } else {
                    i++;
                }
            } while (true);
            return;
        }
        // Showing hidden items appends them at the end of the table and empties outer.items.
        for (ListItem li : outer.items) {
            addRow(toRow(li));
        }
        outer.items.clear();
        fireTableDataChanged();
    }

    private static final String[] strings;
    // the strings are stored XOR-encoded
    static {
        String as[] = { "", "", "", "", "" };
        for (int i = 0; i < as.length; i++) {
            char ac[] = as[i].toCharArray();
            for (int j1 = 0; j1 < ac.length; j1++) {
                int j;
                switch (j1 % 5) {
                    case 0:
                        j = 117;
                        break;

                    case 1:
                        j = 106;
                        break;

                    case 2:
                        j = 35;
                        break;

                    case 3:
                        j = 49;
                        break;

                    default:
                        j = 90;
                        break;
                }
                ac[j1] = (char) (ac[j1] ^ j);
            }
            as[i] = new String(ac).intern();
        }
        strings = as;
    }
}
