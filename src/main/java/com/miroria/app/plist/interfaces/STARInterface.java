/*
 * Searches a STAR database for patients and serves the matches through a forward-only cursor. A
 * static initialiser first fills a 46-entry string table, and every SQL fragment, label and map
 * key in the class is read from it by index. search() builds and runs a query and keeps up to 41
 * rows as column-to-value maps. next(), getObject(), lookupPatient() and getData() then read those
 * rows. clear(), which search() also calls, resets the row list and the cursor shared by all of
 * these methods.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.db.DBClass;
import com.miroria.api.utils.db.SqlString;
import com.miroria.app.plist.resource.Resource;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * HIS interface that looks patients up in a STAR database.
 */

public class STARInterface implements HISInterface {

  // <editor-fold defaultstate="collapsed" desc="StringXOR">
  private static final String[] strings;

  static {
    // Builds the table in passes: each pass turns buffer into characters, changes each one in
    // place, interns the result and stores it at index, then the state switch picks the next slot.
    String[] result = new String[46];
    String[] current = result;
    int index = 0;
    String buffer = "";
    int state = -1;

    // Each continue to this label starts the next pass, with prevState recording which slot the
    // pass will fill.
    l1:
    while (true) {
      int prevState = state;
      char[] chars = buffer.toCharArray();
      int len = chars.length;
      int pos = 0;
      int end = len;
      char[] work = chars;
      // For a one-character buffer this starts false, so its only character is changed at once;
      // otherwise the end check below runs first and hands control to the change step one
      // character at a time.
      boolean pending = end != 1;
      while (true) {
        if (!pending) {
          char[] chars2 = work;
          int idx = pos;
          while (true) {
            char ch = chars2[idx];
            int mask;
            // The mask repeats every five positions; for example the character at position 7 uses
            // 7 % 5 = 2, so it is XORed with 107.
            switch (pos % 5) {
            case 0:
              mask = 25;
              break;
            case 1:
              mask = 31;
              break;
            case 2:
              mask = 107;
              break;
            case 3:
              mask = 8;
              break;
            case 4:
              mask = 67;break;
            default:
              mask = 67;
            }
            chars2[idx] = (char) (ch ^ mask);
            pos++;
            // With a non-empty buffer this always breaks after one character, so each position is
            // changed exactly once before the end check runs again.
            if (end != 0) {
              break;
            }
            chars2 = work;
            idx = end;
          }
          pending = true;
          continue;
        }
        // The pass is finished once every position has been processed; an empty buffer reaches
        // here at once, with no characters changed.
        if (end <= pos) {
          String decoded = new String(work).intern();
          int idx = end;
          // The first pass has prevState -1 and takes the default branch, which fills slot 0.
          // After that, the case for state k fills slot k + 1 and moves on to slot k + 2.
          switch (prevState) {

          case 0:
            current[index] = decoded;
            current = result;
            index = 2;
            buffer = "";
            state = 1;
            continue l1;

          case 1:
            current[index] = decoded;
            current = result;
            index = 3;
            buffer = "";
            state = 2;
            continue l1;

          case 2:
            current[index] = decoded;
            current = result;
            index = 4;
            buffer = "";
            state = 3;
            continue l1;

          case 3:
            current[index] = decoded;
            current = result;
            index = 5;
            buffer = "";
            state = 4;
            continue l1;

          case 4:
            current[index] = decoded;
            current = result;
            index = 6;
            buffer = "";
            state = 5;
            continue l1;

          case 5:
            current[index] = decoded;
            current = result;
            index = 7;
            buffer = "";
            state = 6;
            continue l1;

          case 6:
            current[index] = decoded;
            current = result;
            index = 8;
            buffer = "";
            state = 7;
            continue l1;

          case 7:
            current[index] = decoded;
            current = result;
            index = 9;
            buffer = "";
            state = 8;
            continue l1;

          case 8:
            current[index] = decoded;
            current = result;
            index = 10;
            buffer = "";
            state = 9;
            continue l1;

          case 9:
            current[index] = decoded;
            current = result;
            index = 11;
            buffer = "";
            state = 10;
            continue l1;

          case 10:
            current[index] = decoded;
            current = result;
            index = 12;
            buffer = "";
            state = 11;
            continue l1;

          case 11:
            current[index] = decoded;
            current = result;
            index = 13;
            buffer = "";
            state = 12;
            continue l1;

          case 12:
            current[index] = decoded;
            current = result;
            index = 14;
            buffer = "";
            state = 13;
            continue l1;

          case 13:
            current[index] = decoded;
            current = result;
            index = 15;
            buffer = "";
            state = 14;
            continue l1;

          case 14:
            current[index] = decoded;
            current = result;
            index = 16;
            buffer = "";
            state = 15;
            continue l1;

          case 15:
            current[index] = decoded;
            current = result;
            index = 17;
            buffer = "";
            state = 16;
            continue l1;

          case 16:
            current[index] = decoded;
            current = result;
            index = 18;
            buffer = "";
            state = 17;
            continue l1;

          case 17:
            current[index] = decoded;
            current = result;
            index = 19;
            buffer = "";
            state = 18;
            continue l1;

          case 18:
            current[index] = decoded;
            current = result;
            index = 20;
            buffer = "";
            state = 19;
            continue l1;

          case 19:
            current[index] = decoded;
            current = result;
            index = 21;
            buffer = "";
            state = 20;
            continue l1;

          case 20:
            current[index] = decoded;
            current = result;
            index = 22;
            buffer = "";
            state = 21;
            continue l1;

          case 21:
            current[index] = decoded;
            current = result;
            index = 23;
            buffer = "";
            state = 22;
            continue l1;

          case 22:
            current[index] = decoded;
            current = result;
            index = 24;
            buffer = "";
            state = 23;
            continue l1;

          case 23:
            current[index] = decoded;
            current = result;
            index = 25;
            buffer = "";
            state = 24;
            continue l1;

          case 24:
            current[index] = decoded;
            current = result;
            index = 26;
            buffer = "";
            state = 25;
            continue l1;

          case 25:
            current[index] = decoded;
            current = result;
            index = 27;
            buffer = "";
            state = 26;
            continue l1;

          case 26:
            current[index] = decoded;
            current = result;
            index = 28;
            buffer = "";
            state = 27;
            continue l1;

          case 27:
            current[index] = decoded;
            current = result;
            index = 29;
            buffer = "";
            state = 28;
            continue l1;

          case 28:
            current[index] = decoded;
            current = result;
            index = 30;
            buffer = "";
            state = 29;
            continue l1;

          case 29:
            current[index] = decoded;
            current = result;
            index = 31;
            buffer = "";
            state = 30;
            continue l1;

          case 30:
            current[index] = decoded;
            current = result;
            index = 32;
            buffer = "";
            state = 31;
            continue l1;

          case 31:
            current[index] = decoded;
            current = result;
            index = 33;
            buffer = "";
            state = 32;
            continue l1;

          case 32:
            current[index] = decoded;
            current = result;
            index = 34;
            buffer = "";
            state = 33;
            continue l1;

          case 33:
            current[index] = decoded;
            current = result;
            index = 35;
            buffer = "";
            state = 34;
            continue l1;

          case 34:
            current[index] = decoded;
            current = result;
            index = 36;
            buffer = "";
            state = 35;
            continue l1;

          case 35:
            current[index] = decoded;
            current = result;
            index = 37;
            buffer = "";
            state = 36;
            continue l1;

          case 36:
            current[index] = decoded;
            current = result;
            index = 38;
            buffer = "";
            state = 37;
            continue l1;

          case 37:
            current[index] = decoded;
            current = result;
            index = 39;
            buffer = "";
            state = 38;
            continue l1;

          case 38:
            current[index] = decoded;
            current = result;
            index = 40;
            buffer = "";
            state = 39;
            continue l1;

          case 39:
            current[index] = decoded;
            current = result;
            index = 41;
            buffer = "";
            state = 40;
            continue l1;

          case 40:
            current[index] = decoded;
            current = result;
            index = 42;
            buffer = "";
            state = 41;
            continue l1;

          case 41:
            current[index] = decoded;
            current = result;
            index = 43;
            buffer = "";
            state = 42;
            continue l1;

          case 42:
            current[index] = decoded;
            current = result;
            index = 44;
            buffer = "";
            state = 43;
            continue l1;

          case 43:
            current[index] = decoded;
            current = result;
            index = 45;
            buffer = "";
            state = 44;
            continue l1;

          // The last pass fills slot 45 and leaves the outer loop, so all 46 slots, 0 to 45, have
          // been assigned.
          case 44:
            current[index] = decoded;
            break l1;
          // The default branch is reached only on the first pass, because every later pass sets
          // state to a value from 0 to 44.
          default:
            current[index] = decoded;
            current = result;
            index = 1;
            buffer = "";
            state = 0;
            continue l1;
          }
        }
        pending = false;
      }
    }
    // Published only after every slot has been filled, so instance code never sees a partly filled
    // table.
    strings = result;
  }

  // </editor-fold>

  @Override
  public String toString() {
    return strings[31];
  }

  @Override
  public boolean isHISInitialised() {
    return true;
  }

  @Override
  public boolean canSearch(String surname, String forename, Date dob, String hospno, String nhsno) {
    // The NHS number plays no part here. A search is allowed when the surname, forename or
    // hospital number is non-empty, or when a birth date is given.
    return surname.length() > 0 || forename.length() > 0 || dob != null || hospno.length() > 0;
  }

  @Override
  public boolean isHospNoKey() {
    return false;
  }

  @Override
  public boolean configure() {
    return false;
  }

  @Override
  public boolean initHISInterface() {
    // Used only as a probe: the query result is never read, and the method returns true as long as
    // executeQuery throws no SQLException.
    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = AGlobal.getConnection().createStatement();
      rs = stmt.executeQuery(strings[32]);
      return true;
    } catch (SQLException e) {
      return false;
    } finally {
      try {
        rs.close();
        stmt.close();
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public PatientListButton getButton() {
    PatientListButton b = new PatientListButton();
    // The button text and its mnemonic both come from the same resource key, in the current
    // locale's bundle.
    AResource r = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
    b.setText(r.getString(strings[30]));
    b.setMnemonic(r.getMnemonic(strings[30]));
    return b;
  }

  /**
   * Holds one HashMap per accepted result row, keyed by each column's mapKey. It is filled by
   * search() and emptied by clear().
   */
  ArrayList rows = new ArrayList();
  /**
   * The cursor into rows. It stays at -1 until next() is first called, so no row is current
   * straight after a search.
   */
  int position = -1;

  @Override
  public void clear() {
    rows.clear();
    position = -1;
  }

  /**
   * Each entry pairs a database column with the map key its value is stored under. The order of
   * entries is the order of the select list, which search() relies on when it reads result columns
   * by position. Several entries share a map key, and their values are merged.
   */
  STARColumnMapping[] columns = {
      new STARColumnMapping(this, strings[12], strings[16]),
      new STARColumnMapping(this, strings[5], strings[10]),
      new STARColumnMapping(this, strings[20], strings[1]),
      new STARColumnMapping(this, strings[15], strings[1]),
      new STARColumnMapping(this, strings[24], strings[18]),
      new STARColumnMapping(this, strings[11], strings[0]),
      new STARColumnMapping(this, strings[23], strings[19]),
      new STARColumnMapping(this, strings[6], strings[2]),
      new STARColumnMapping(this, strings[27], strings[2]),
      new STARColumnMapping(this, strings[7], strings[17]),
      new STARColumnMapping(this, strings[4], strings[14]),
      new STARColumnMapping(this, strings[26], strings[25]),
      new STARColumnMapping(this, strings[21], strings[8]),
      new STARColumnMapping(this, strings[3], strings[13]),
      new STARColumnMapping(this, strings[22], strings[9])
  };

  @Override
  public int search(String surname, String forename, Date dob, String hospno, String nhsno2)
      throws HISInterfaceException {
    int n = 0;
    clear();
    // The select list is made of the column names joined with commas, in array order, between two
    // table fragments.
    StringBuffer query = new StringBuffer(strings[43]);
    for (int i = 0; i < columns.length; i++) {
      if (i > 0)query.append(',');
      query.append(columns[i].columnName);
    }
    query.append(strings[37]);

    // Each search value is escaped with SqlString.format before it is spliced into the SQL text.
    if (surname != null && surname.length() > 0) {
      query.append(strings[45]).append(SqlString.format(surname)).append(strings[40]);
    }
    // The forename is inserted twice, into two different fragment pairs.
    if (forename != null && forename.length() > 0) {
      query
          .append(strings[34]).append(SqlString.format(forename)).append(strings[40])
          .append(strings[41]).append(SqlString.format(forename)).append(strings[38]);
    }
    // The birth date goes in through DBClass.dateLiteral as a date literal, not as an escaped
    // string.
    if (dob != null) {
      query.append(strings[42]).append(strings[36]).append(DBClass.dateLiteral(1, dob.toString()));
    }
    if (hospno != null && hospno.length() > 0) {
      query.append(strings[42]).append(strings[44])
          .append(SqlString.format(hospno)).append(strings[40]);
    }
    System.out.println(query);
    try {
      // The statement and result set are closed only on the normal path and on the too-many-rows
      // path. If an exception occurs, the catch reports it and returns 0 without closing them.
      Statement s = AGlobal.getConnection().createStatement();
      ResultSet rs = s.executeQuery(query.toString());

      while (rs.next()) {
        // The check runs before a row is added. So 41 rows are accepted, and a 42nd row shows the
        // message, discards everything and makes the method return 0 instead of a count.
        if (rows.size() > 40) {
          JOptionPane.showMessageDialog(
              AGlobal.getFrame(), strings[39], strings[33], JOptionPane.INFORMATION_MESSAGE);
          rs.close();
          s.close();
          clear();
          return 0;
        }
        // Only non-null values are put in the map, so a key is absent whenever all of its columns
        // are null.
        HashMap hm = new HashMap();
        for (int i = 0; i < columns.length; i++) {
          // JDBC columns are numbered from 1, so array entry i reads result column i + 1.
          Object o = rs.getObject(i + 1);
          if (o != null) {
            // When a second non-null column maps to the same key, an existing String value gets
            // the new value appended after a space, so "A" and "B" become "A B". An existing
            // non-String value is kept and the new value is dropped.
            Object old = hm.get(columns[i].mapKey);
            if (old == null)hm.put(columns[i].mapKey, o);
            else {
              if (old instanceof String)
                hm.put(columns[i].mapKey, old + " " + o);
            }
          }
        }
        // A row whose columns are all null gives an empty map and is not added.
        n = hm.size();
        if (n > 0)rows.add(hm);
      }
      rs.close();
      s.close();
    } catch (Exception e) {
      // Any failure while running or reading the query is reported, and the method returns 0. Rows
      // added before the failure stay in the list.
      ErrorReport.process(e, strings[35]);
      return 0;
    }

    // Returns the number of rows kept, which can be lower than the number the database returned
    // when some rows were all null.
    return rows.size();
  }

  @Override
  public boolean next() {
    // Advances first and tests afterwards. After a search, the first call moves from -1 to row 0
    // and returns true only if there is at least one row.
    position++;
    if (position < rows.size())return true;
    return false;
  }

  @Override
  public Object getObject(String name) {
    // Returns null both before the first next() and after the cursor has passed the last row.
    if (position < 0)return null;
    if (position >= rows.size())return null;
    HashMap hm = (HashMap) rows.get(position);
    return hm.get(name);
  }

  @Override
  public int lookupPatient() {
    int n = 0;
    // Works on the row at the cursor. Without a current row, or when that row has no value under
    // the ward key, the result is 0.
    if (position >= 0 && position < rows.size()) {
      HashMap hm = (HashMap) rows.get(position);
      String ward = (String) hm.get(strings[28]);
      String wardStmt = null;
      // The query is a table prefix followed by the escaped ward value.
      if (ward != null)wardStmt = strings[29] + SqlString.format(ward) + "";
      if (wardStmt == null)return 0;
      try {

        Statement s = AGlobal.getConnection().createStatement();
        ResultSet rs = s.executeQuery(wardStmt);
        // Only the first column of the first result row is used. An empty result, or a failure
        // that is reported, leaves the result at 0.
        if (rs.next()) {
          n = rs.getInt(1);
        }
        rs.close();
        s.close();
      } catch (Exception e) {
        ErrorReport.process(e);
      }
    }
    return n;
  }

  @Override
  public boolean hasData() {
    return rows.size() > 0;
  }

  @Override
  public boolean getData(RecordTree info, int n, boolean doAll) {
    // Ignores the cursor and reads row n directly. It returns false when there are no rows or when
    // doAll is false. An n outside 0 to rows.size() - 1 throws IndexOutOfBoundsException from
    // ArrayList.get.
    if (rows.size() == 0 || !doAll)return false;
    HashMap hm = (HashMap) rows.get(n);
    for (String key : (Set<String>) hm.keySet()) {
      Object value = hm.get(key);
      // Values are never null, because search() stores only non-null objects. The key order
      // follows HashMap iteration order, which is not defined.
      if (value instanceof String) {
        info.store(key, (String) value, null);
      } else if (value instanceof Date) {
        info.store(key, (Date) value, null);
      } else if (value instanceof Timestamp) {
        info.store(key, (java.util.Date) value, null);
      } else info.store(key, value.toString(), null);
    }
    return true;
  }

  @Override
  public boolean cleanupHISInterface() {
    return true;
  }

}
