/*
 * Backs a two-column checklist: column 0 holds a Boolean check box and column 1 holds an item. The
 * constructor fills the rows either from the in-memory Lists entries for the key's list or from a
 * SQL query over that list, and the loading field records which kind of item is stored. checkIds
 * restores the checks from an OperatorCondition's id list, and getCheckedIds reads them back as
 * ids. setValueAt commits the owning panel after each change except while updating is set, so bulk
 * changes do not commit once per row.
 */
package com.miroria.app.query;

import com.miroria.api.data.Dictionary;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class CheckableListTableModel extends DefaultTableModel {

  final ListConditionPanel panel;
  // true when the rows hold NamedIdItem values read from the database
  boolean loading;
  /**
   * Set around bulk changes to the check column so that setValueAt skips panel.commit until the
   * whole batch is done.
   */
  boolean updating = false;

  {
    loading = false;
  }

  CheckableListTableModel(ListConditionPanel listPanel, String key) {
    final int finalZero = QueryFrame.flag;
    panel = listPanel;
    this.addColumn("");
    this.addColumn(QueryFrame.resources.getString(strings[2]));

    String type = Dictionary.getType(key);
    String list = Dictionary.getList(key);

    if (finalZero != 0 || list != null && list.length() > 0) {
      updating = true;
      // An empty dictionary type means the rows come from the in-memory list; any other type reads
      // id and name pairs from the database.
      if (finalZero != 0 || type.equals("")) {

        Iterator iterator = Lists.iterator(list);

        while (iterator.hasNext()) {
          ListItem listitem = (ListItem) iterator.next();
          Vector vector = new Vector();

          vector.add(new Boolean(false));
          vector.add(listitem);
          this.addRow(vector);
        }
        updating = false;
        return;
      }
      // Set before any row is read so that later lookups cast column 1 to NamedIdItem rather than
      // ListItem.
      loading = true;
      try {
        Statement statement = AGlobal.getConnection().createStatement();
        ResultSet resultset;

        // The list name is placed between two string constants to form the query, whose column 1
        // must be an int id and column 2 the display name.
        resultset = statement.executeQuery(strings[1] + list + strings[0]);

        while (resultset.next()) {
          int i = resultset.getInt(1);
          String name = resultset.getString(2);
          Vector vector = new Vector();

          vector.add(new Boolean(false));
          vector.add(new NamedIdItem(listPanel.owner, i, name));
          this.addRow(vector);
        }
        resultset.close();
        statement.close();
      } catch (SQLException sqlexception) {
        // On a SQL error the rows already added stay in the table and loading stays true.
        ErrorReport.process(sqlexception);
      }
      updating = false;
    }
  }

  /**
   * Clears every check, then walks the Integer ids from conditionPanel.getArg1() and checks the
   * first row whose item id matches each one. For example, ids [3, 7] over rows with ids 1, 3 and
   * 5 check only the row with id 3, and 7 is ignored. updating stays true for the whole pass, so
   * the panel is not committed once per cell.
   */
  void checkIds(OperatorCondition conditionPanel) {
    final int finalZero = QueryFrame.flag;
    updating = true;

    // The clearing pass is skipped when nothing is checked.
    if (finalZero != 0 || this.countChecked() > 0) {

      for (int i = 0; finalZero != 0 || i < this.getRowCount(); i++) {
        this.setValueAt(new Boolean(false), i, 0);
        if (finalZero != 0)
          break;
      }
    }

    Object object = null;

    // With no condition panel, all boxes are left cleared and the method returns.
    if (finalZero != 0 || conditionPanel != null) {
      object = conditionPanel.getArg1();

    } else {
      updating = false;
      return;
    }

    // getArg1 must return an ArrayList of Integer, or this cast and the one below throw
    // ClassCastException.
    ArrayList ids = (ArrayList) object;

    if (finalZero != 0 || ids != null) {
      Iterator iterator = ids.iterator();

      while (iterator.hasNext()) {
        Integer integer = (Integer) iterator.next();

        for (int i = 0; finalZero != 0 || i < this.getRowCount(); i++) {

          if (finalZero != 0 || this.loading) {
            NamedIdItem obj = (NamedIdItem) this.getValueAt(i, 1);

            if (finalZero != 0 || obj.id == integer.intValue()) {
              this.setValueAt(new Boolean(true), i, 0);
              // Stopping at the first match means that when two rows share an id, only the earlier
              // row gets checked.
              break;
            }
          } else {
            ListItem listitem = (ListItem) this.getValueAt(i, 1);

            if (finalZero != 0 || listitem.getItemId() == integer.intValue()) {
              this.setValueAt(new Boolean(true), i, 0);
              break;
            }
          }
        }
      }
    }
    updating = false;
  }

  /**
   * Counts the rows whose column 0 Boolean is true, and returns 0 for an empty table.
   */
  int countChecked() {
    final int finalZero = QueryFrame.flag;
    int i = 0;

    for (int j = 0; finalZero != 0 || j < this.getRowCount(); j++) {
      Boolean checked = (Boolean) this.getValueAt(j, 0);

      if (finalZero != 0 || checked.booleanValue())
        i++;
      if (finalZero != 0)
        break;
    }
    return i;
  }

  /**
   * Returns the ids of the checked rows in row order, read from NamedIdItem.id or
   * ListItem.getItemId depending on loading.
   */
  ArrayList<Integer> getCheckedIds() {
    final int finalZero = QueryFrame.flag;
    ArrayList<Integer> ids = new ArrayList<Integer>();

    for (int i = 0; finalZero != 0 || i < this.getRowCount(); i++) {
      Boolean checked = (Boolean) this.getValueAt(i, 0);

      if (finalZero != 0 || (checked.booleanValue())) {

        if (finalZero != 0 || this.loading) {
          NamedIdItem obj = (NamedIdItem) this.getValueAt(i, 1);

          ids.add(new Integer(obj.id));
        } else {
          ListItem listitem = (ListItem) this.getValueAt(i, 1);

          ids.add(new Integer(listitem.getItemId()));
        }
      }
      if (finalZero != 0)
        break;
    }
    return ids;
  }

  /**
   * Only the check box column can be edited, so users cannot change the items themselves.
   */
  public boolean isCellEditable(int row, int column) {
    final int finalZero = QueryFrame.flag;
    return finalZero != 0 || (finalZero == 0 && column == 0);
  }

  private static final String[] strings;

  /**
   * Each user edit of a check box commits the panel at once, while batch edits made under updating
   * do not.
   */
  public void setValueAt(Object object, int row, int column) {
    super.setValueAt(object, row, column);
    if (QueryFrame.flag != 0 || !updating)
      panel.commit();
  }

  static {
    // Decode the XOR-encoded string constants
    String[] decoded = new String[3];
    String[] encoded = { "", "", "" };

    // Each character is XORed with a key chosen by its position modulo 5, so positions 0 and 4
    // share the same key.
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int length = chars.length;
      int pos = 0;

      while (pos < length) {
        int offset;

        switch (pos % 5) {
        case 0:
          offset = 77;
          break;

        case 1:
          offset = 68;
          break;

        case 2:
          offset = 66;
          break;

        case 3:
          offset = 100;
          break;

        default:
          offset = 77;
          break;
        }
        chars[pos] = (char) (chars[pos] ^ offset);
        pos++;
      }
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}
