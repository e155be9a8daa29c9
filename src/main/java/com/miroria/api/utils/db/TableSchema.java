package com.miroria.api.utils.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

import com.miroria.api.utils.AGlobal;

/**
 * The tables that a data source creates on first use. The first connection asked for is checked
 * for each table (its name in upper or in lower case) and the missing ones are created, each
 * committed. Every DDL text reads "CREATE TABLE name (...)".
 */
public class TableSchema {

  private final String[] ddl;

  private boolean checked = false;

  public TableSchema(String... ddl) {
    this.ddl = ddl;
  }

  /** The program's connection, with the tables created that it lacked. */
  public synchronized Connection connection() throws SQLException {
    Connection con = AGlobal.getConnection();
    if (!checked) {
      for (String d : ddl) {
        String table = d.substring(13, d.indexOf(' ', 13));
        if (!exists(con, table) && !exists(con, table.toUpperCase(Locale.ENGLISH))
            && !exists(con, table.toLowerCase(Locale.ENGLISH))) {
          try (Statement st = con.createStatement()) {
            st.executeUpdate(d);
          }
          if (!con.getAutoCommit()) con.commit();
        }
      }
      checked = true;
    }
    return con;
  }

  /** Has the tables checked again on the next use, as another database may be connected by then. */
  public synchronized void recheck() {
    checked = false;
  }

  private static boolean exists(Connection con, String table) throws SQLException {
    try (ResultSet rs = con.getMetaData().getTables(null, null, table, null)) {
      return rs.next();
    }
  }
}
