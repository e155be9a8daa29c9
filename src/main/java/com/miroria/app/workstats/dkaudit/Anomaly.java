/*
 * Writes two report sections into a spreadsheet for a date range. search1 and search2 each write a
 * title and header row, run an SQL query bounded by the two dates, build a text of the notable
 * values in each result row, and add a sheet row only when that text is non-empty. Both methods
 * move the shared row cursor, so search2 called after search1 starts its section two rows below
 * where search1 stopped. Each written row gets three more cells from lookupText, lookupListText
 * and lookupFirstText, which run their own queries. SQL text, titles and list type names come from
 * the string table, which decode fills when the class is loaded.
 */
package com.miroria.app.workstats.dkaudit;

import com.miroria.api.data.Dictionary;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;

import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;

public class Anomaly
{
  /**
   * Bound as parameters 1 and 2 of both search queries, so they limit which records are reported;
   * the sheet receives every cell written.
   */
  private Date fromDate, toDate;
  private WritableSheet sheet;

  Anomaly (Date fromDate, Date toDate, WritableSheet sheet)
  {
    this.fromDate = fromDate;
    this.toDate = toDate;
    this.sheet = sheet;
  }

 /**
  * Writes a title, nine column headers and then one row per query record whose columns 8 to 15
  * hold at least one value that appendItem keeps.
  */
 public void search1 () throws Exception
  {
    String title = strings [38];
    Label label = new Label (0, row + 1, title, DanishAudit.titleFormat);
    sheet.addCell (label);

    String header = strings [27];
    label = new Label (0, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [21];
    label = new Label (1, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [17];
    label = new Label (2, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [39];
    label = new Label (3, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [43];
    label = new Label (4, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [22];
    label = new Label (5, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [28];
    label = new Label (6, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [10];
    label = new Label (7, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [24];
    label = new Label (8, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    sheet.setColumnView (5, 60);
    sheet.setColumnView (6, 20);
    sheet.setColumnView (8, 20);

    // The title went to row+1 and the headers to row+3, so the first data row is the old row+4.
    row += 4;

    try {
// Create the query

      StringBuffer buffer = new StringBuffer (strings [33]);
      // The query is six string-table fragments joined in this order; its first two parameters
      // take the dates bound below.
      buffer.append (strings [35]);
      buffer.append (strings [34]);
      buffer.append (strings [46]);
      buffer.append (strings [41]);
      buffer.append (strings [47]);

      // A wrapped copy of the cell format for the long description columns, so the shared
      // DanishAudit.cellFormat stays unchanged.
      WritableCellFormat textFormat = new WritableCellFormat (DanishAudit.cellFormat);
      textFormat.setWrap (true);

// Execute the query

      Connection conn = AGlobal.getConnection ();
      PreparedStatement find = conn.prepareStatement (buffer.toString());

      find.setDate (1, fromDate);
      find.setDate (2, toDate);

      ResultSet result = find.executeQuery ();
      result.getMetaData ();

// Step through the matching records

      while (result.next()) {
        // A fresh buffer per record; each appendItem call tests one column against its own list
        // type.
        buffer = new StringBuffer ();

        appendItem (result.getString (8), strings [42], buffer);
        appendItem (result.getString (9), strings [48], buffer);
        appendItem (result.getString (10), strings [44], buffer);
        appendItem (result.getString (11), strings [45], buffer);
        appendItem (result.getString (12), strings [49], buffer);
        appendItem (result.getString (13), strings [37], buffer);
        appendItem (result.getString (14), strings [40], buffer);
        appendItem (result.getString (15), strings [36], buffer);

        // Records where appendItem kept nothing produce no row and leave row unchanged.
        if (buffer.length () > 0) {
          label = new Label (0, row, result.getString (1), DanishAudit.cellFormat);
          sheet.addCell (label);

          // Column 1 shows the quotient and then the remainder of column 3 divided by 7, for
          // example 23 gives 3 and 2.
          int t45 = result.getInt (2), t46 = result.getInt (3);
          label = new Label (1, row, t46 / 7 + "" + t46 % 7, DanishAudit.cellFormat);
          sheet.addCell (label);

          // t46 now holds column 4, so column 2 of the sheet and both list lookups use column 4,
          // not column 3.
          t46 = result.getInt (4);
          int t9 = result.getInt (5);
          label = new Label (2, row, "" + t46, DanishAudit.cellFormat);
          sheet.addCell (label);

          // Columns 6 and 7 are written as numeric cells rather than text.
          jxl.write.Number number = new jxl.write.Number (3, row, result.getFloat (6), DanishAudit.cellFormat);
          sheet.addCell (number);

          number = new jxl.write.Number (4, row, result.getFloat (7), DanishAudit.cellFormat);
          sheet.addCell (number);

          label = new Label (5, row, buffer.toString (), textFormat);
          sheet.addCell (label);
          label = new Label (6, row, lookupText (t9), textFormat);
          sheet.addCell (label);

          label = new Label (7, row, lookupListText (t45, t46), DanishAudit.cellFormat);
          sheet.addCell (label);
          label = new Label (8, row, lookupFirstText (t45, t46), DanishAudit.cellFormat);
          sheet.addCell (label);

          row++;
        }
      }

// Close the query

      result.close();
      find.close();
    } catch (SQLException e) {
      // Any SQLException, including one thrown by a lookup inside the loop, ends the search; rows
      // already added stay on the sheet.
      ErrorReport.process (e, strings [11]);
    }
  }

// Appends the value unless it is a known list item that does not count as an anomaly for the type

  void appendItem (String value, String type, StringBuffer buffer) {
    // Null or empty values add nothing to the buffer.
    if (value != null && value.length () > 0) {
      Iterator items = Lists.iterator (type);

      while (items.hasNext ()) {
        ListItem listItem = (ListItem) items.next ();

        // The value is matched against the item names of the list for this type, ignoring case.
        if (listItem.toString ().equalsIgnoreCase (value)) {
          int number = listItem.getItemId ();
          boolean decode = false;

          // Whether a matched item is kept depends on the type and the item id. For the strings[2]
          // type, id 3 is dropped and id 4 is kept; for the strings[6] type, id 5 is dropped but
          // id 3 is kept. A type not in this chain drops every matched item.
          if (type.equalsIgnoreCase (strings [8]))
            decode = true;
          else if (type.equalsIgnoreCase (strings [2]))
            decode = number > 3;
          else if (type.equalsIgnoreCase (strings [6]))
            decode = number > 2 && number != 5;
          else if (type.equalsIgnoreCase (strings [4]))
            decode = number > 2;
          else if (type.equalsIgnoreCase (strings [3]))
            decode = number > 3;
          else if (type.equalsIgnoreCase (strings [7]))
            decode = number > 3;
          else if (type.equalsIgnoreCase (strings [1]))
            decode = number > 2;
          else if (type.equalsIgnoreCase (strings [5]))
            decode = number > 2;

          // A dropped item returns without appending, while a kept item stops the search and falls
          // through to the append.
          if (!decode)
            return;
          break;
        }
      }

      // A value that matches no list item is also appended, with strings[0] as the separator
      // between values.
      if (buffer.length () > 0)
        buffer.append (strings [0]);
      buffer.append (value);
    }
  }

  /**
   * Works like search1 but finds its value columns at run time and has no numeric columns 3 and 4;
   * it leaves two blank rows after whatever row already holds.
   */
  public void search2 () throws Exception
  {
    row += 2;

    String title = strings [26];
    Label label = new Label (0, row + 1, title, DanishAudit.titleFormat);
    sheet.addCell (label);

    String header = strings [27];
    label = new Label (0, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [21];
    label = new Label (1, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [17];
    label = new Label (2, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [22];
    label = new Label (5, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [28];
    label = new Label (6, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [10];
    label = new Label (7, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    header = strings [24];
    label = new Label (8, row + 3, header, DanishAudit.headerFormat);
    sheet.addCell (label);

    sheet.setColumnView (5, 60);
    sheet.setColumnView (6, 20);
    sheet.setColumnView (8, 20);

    row += 4;

    // idList collects table.column selections, and parents collects the table names; the set
    // removes duplicates.
    StringBuffer idList = new StringBuffer ();
    HashSet <String> parents = new HashSet <String> ();
    RecordTree tree = new RecordTree ();

    try {
// Create the list of tables to include

      Connection conn = AGlobal.getConnection ();
      Statement stmt = conn.createStatement();
      // Each row of this query gives a table name and a column name to select from that table.
      ResultSet query = stmt.executeQuery (strings [14]);

      while (query.next()) {
        String table = query.getString (1), root = table;

        // A table is kept if it is the strings[9] table itself or if RecordTree reports that table
        // as its parent.
        if (!root.equalsIgnoreCase (strings [9])) {
// Skip tables whose parent table is not the expected one

          root = tree.getParent (table);

          if (!root.equalsIgnoreCase (strings [9]))
            continue;
        }

        root = query.getString (2);

// Add the table to the list

        if (idList.length () > 0)
          idList.append ("");

        idList.append (table).append ('.').append (root);

        // Every kept table except strings[19] is added to the query once through the fragments
        // appended in the loop below.
        if (!table.equalsIgnoreCase (strings [19]))
          parents.add (table);
      }

      query.close ();
      stmt.close ();

// Create the query given the list of included tables

      StringBuffer buffer = new StringBuffer (strings [16]);

      buffer.append (idList);
      buffer.append (strings [12]);
      buffer.append (strings [23]);

      // Iteration order of the HashSet is not fixed, so the order of these fragments in the SQL
      // can differ between runs.
      for (String table : parents) {
        buffer.append (strings [18]);
        buffer.append (table);
        buffer.append (strings [15]);
        buffer.append (table);
        buffer.append (strings [25]);
      }
      buffer.append (strings [13]);

      WritableCellFormat textFormat = new WritableCellFormat (DanishAudit.cellFormat);
      textFormat.setWrap (true);

// Execute the query

      conn = AGlobal.getConnection ();
      PreparedStatement find = conn.prepareStatement (buffer.toString());

      find.setDate (1, fromDate);
      find.setDate (2, toDate);

      ResultSet result = find.executeQuery ();
      ResultSetMetaData meta = result.getMetaData ();

// Step through the matching records

      while (result.next()) {
        buffer = new StringBuffer ();

        // Columns from 6 on are the selected table.column values; the first five have the same
        // meaning as in search1.
        for (int i=6, n=meta.getColumnCount(); i <= n; ++i) {
          Object value = result.getObject (i);

          if (value != null) {
            String table = meta.getTableName (i);
            String column = meta.getColumnName (i);
            String key = table + "" + column;
            String type = Dictionary.getType (key);
            int text = Dictionary.getDNA (key);

            // A non-null value is described only if the dictionary gives its table and column key
            // a non-empty type and a non-zero text id, whose text is appended.
            if (type.length() > 0 && text != 0) {
              if (buffer.length () > 0)
                buffer.append (strings [0]);

              buffer.append (Text.get (text));

              boolean decode = type.equals ("");

              if (decode) {
                buffer.append (strings [20]);
                buffer.append (value.toString ());
              }
              else {
                decode = type.equals ("");

                if (decode) {
                    buffer.append (strings [20]);
                    type = Dictionary.getList (key);
                    buffer.append (Lists.getItem (type, ((Number) value).intValue ()));
                }
              }
            }
          }
        }

        // As in search1, a record adds a row only if at least one of its columns was described.
        if (buffer.length () > 0) {
          label = new Label (0, row, result.getString (1), DanishAudit.cellFormat);
          sheet.addCell (label);

          int t45 = result.getInt (2), t46 = result.getInt (3);
          label = new Label (1, row, t46 / 7 + "" + t46 % 7, DanishAudit.cellFormat);
          sheet.addCell (label);

          t46 = result.getInt (4);
          int t9 = result.getInt (5);
          label = new Label (2, row, "" + t46, DanishAudit.cellFormat);
          sheet.addCell (label);

          label = new Label (5, row, buffer.toString (), textFormat);
          sheet.addCell (label);
          label = new Label (6, row, lookupText (t9), textFormat);
          sheet.addCell (label);

          label = new Label (7, row, lookupListText (t45, t46), DanishAudit.cellFormat);
          sheet.addCell (label);
          label = new Label (8, row, lookupFirstText (t45, t46), DanishAudit.cellFormat);
          sheet.addCell (label);

          row++;
        }
      }

// Close the query

      result.close();
      find.close();
    } catch (SQLException e) {
      ErrorReport.process (e, strings [11]);
    }
  }

  /**
   * Joins the first column of every row returned for t9 with strings[0] between them; it returns
   * an empty string when no rows match.
   */
  String lookupText (int t9) throws Exception {
    Connection conn = AGlobal.getConnection ();
    PreparedStatement find = conn.prepareStatement (strings [29]);

    find.setInt (1, t9);

    ResultSet result = find.executeQuery ();
    StringBuffer buffer = new StringBuffer ();

    while (result.next()) {

      if (buffer.length () > 0)
        buffer.append (strings [0]);
      buffer.append (result.getString (1));
    }

    result.close ();
    find.close ();

    return buffer.toString();
  }

  /**
   * Returns list text for the last returned row that has a positive id, taking the id in column 2
   * from the strings[31] list before the id in column 1 from the strings[10] list.
   */
  String lookupListText (int t45, int t46) throws Exception {
    Connection conn = AGlobal.getConnection ();
    PreparedStatement find = conn.prepareStatement (strings [30]);

    find.setInt (1, t45);
    find.setInt (2, t46);

    ResultSet result = find.executeQuery ();
    String listText = "";

    while (result.next()) {
      int t4 = result.getInt (1), t9 = result.getInt (2);

      // For example, rows (4, 0) and then (0, 7) give the text of item 7 from the strings[31]
      // list, because the later row overwrites the earlier one.
      if (t9 > 0)
        listText = Lists.getListText (strings [31], t9);
      else if (t4 > 0)
        listText = Lists.getListText (strings [10], t4);
    }

    result.close ();
    find.close ();

    return listText;
  }

  /**
   * Reads only the first returned row; a missing row or an id of zero or below gives an empty
   * string.
   */
  String lookupFirstText (int t45, int t46) throws Exception {
    Connection conn = AGlobal.getConnection ();
    PreparedStatement find = conn.prepareStatement (strings [32]);

    find.setInt (1, t45);
    find.setInt (2, t46);

    ResultSet result = find.executeQuery ();
    String label = "";

    if (result.next()) {
      int t9 = result.getInt (1);

      if (t9 > 0)
        label = Lists.getListText (strings [24], t9);
    }

    result.close ();
    find.close ();

    return label;
  }

  /**
   * Starts at zero for each instance, so the first title goes to sheet row 1.
   */
  private int row = 0;

  /**
   * Static, so it is filled before any instance exists; every entry passes through decode once,
   * and the index of each entry is what the methods above refer to.
   */
  private static final String [] strings = new String [] {
    decode (""), decode (""), decode (""), decode (""), decode (""),
    decode (""), decode (""), decode (""), decode (""), decode (""),
    decode (""), decode (""), decode (""), decode (""), decode (""),
    decode (""), decode (""), decode (""), decode (""), decode (""),
    decode (""), decode (""), decode (""), decode (""), decode (""),
    decode (""), decode (""), decode (""), decode (""), decode (""),
    decode (""), decode (""), decode (""), decode (""), decode (""),
    decode (""), decode (""), decode (""), decode (""), decode (""),
    decode (""), decode (""), decode (""), decode (""), decode (""),
    decode (""), decode (""), decode (""), decode (""), decode (""),
  };

// Undoes the XOR masking of the string table

  private static String decode (String masked) {
    // Each character is combined by XOR with a key picked by its position modulo 5, so applying
    // the same steps twice gives back the input.
    char[] chars = masked.toCharArray ();

    for (int i = 0; i < chars.length; i++) {
      int key;

      // For example, index 7 gives 7 % 5 = 2 and so key 76, and index 10 starts the cycle again at
      // key 8.
      switch (i % 5) {
        case 0:
          key = 8;
          break;
        case 1:
          key = 32;
          break;
        case 2:
          key = 76;
          break;
        case 3:
          key = 73;
          break;
        default:
          key = 124;
          break;
      }
      chars [i] = (char) (chars [i] ^ key);
    }

    // intern makes equal table entries share one String instance.
    return new String (chars).intern ();
  }
}
