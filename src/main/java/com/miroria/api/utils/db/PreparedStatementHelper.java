package com.miroria.api.utils.db;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.MiroriaLogger;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Base of the SQL data sources: closing of statements and results, rollback, and single-value
 * reads, updates and deletes by one column's value. Table and column names come from the
 * caller; values are always passed as parameters. {@code extra} is further SQL appended to the
 * WHERE clause, or "".
 */
public class PreparedStatementHelper {

  /** When set, connections skip their checks (used where no database is wanted). */
  public static boolean bypass = false;

  /** Thrown when a query finds no row. */
  public static class NoQueryResultsException extends Exception {
    public NoQueryResultsException(String message) {
      super(message);
    }
  }

  protected static void close(ResultSet rs) {
    if (rs == null) return;
    try {
      rs.close();
    } catch (SQLException e) {
      ErrorReport.process(e);
    }
  }

  protected static void close(Statement st) {
    if (st == null) return;
    try {
      st.close();
    } catch (SQLException e) {
      ErrorReport.process(e);
    }
  }

  protected static void close(PreparedStatement ps) {
    close((Statement) ps);
  }

  /** Rolls the connection back, logging a failure at the given level. */
  protected static void rollback(Connection conn, Level level) {
    if (conn == null) return;
    try {
      conn.rollback();
    } catch (SQLException e) {
      MiroriaLogger.log(level, e.getMessage());
    }
  }

  private ResultSet query(PreparedStatement ps, Object value) throws SQLException {
    ps.setObject(1, value);
    return ps.executeQuery();
  }

  private PreparedStatement select(String column, String table, String whereColumn, String extra) throws SQLException {
    return AGlobal.getConnectionEx().prepareStatement(
        "SELECT " + column + " FROM " + table + " WHERE " + whereColumn + " = ?" + (extra == null ? "" : extra));
  }

  /** Reads the value of the result's current row. */
  private interface Reading<T> {
    T read(ResultSet rs) throws SQLException, NoQueryResultsException;
  }

  /** The value of the first row whose column has the value; NoQueryResultsException when there is none. */
  private <T> T first(String column, String table, String whereColumn, Object value, String extra, Reading<T> reading)
      throws SQLException, NoQueryResultsException {
    PreparedStatement ps = select(column, table, whereColumn, extra);
    ResultSet rs = null;
    try {
      rs = query(ps, value);
      if (!rs.next()) throw new NoQueryResultsException(table);
      return reading.read(rs);
    } finally {
      close(rs);
      close(ps);
    }
  }

  protected String getStringFromWhereEquals(String column, String table, String whereColumn, Object value, String extra)
      throws SQLException, NoQueryResultsException {
    return first(column, table, whereColumn, value, extra, rs -> rs.getString(1));
  }

  protected int getIntFromWhereEquals(String column, String table, String whereColumn, Object value, String extra)
      throws SQLException, NoQueryResultsException {
    return first(column, table, whereColumn, value, extra, rs -> rs.getInt(1));
  }

  /** Reads an XML document held in a character column. */
  protected Document getDataFromWhereEquals(String column, String table, String whereColumn, Object value)
      throws SQLException, NoQueryResultsException {
    return first(column, table, whereColumn, value, "", rs -> {
      Reader reader = rs.getCharacterStream(1);
      if (reader == null) throw new NoQueryResultsException(table);
      try {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader));
      } catch (Exception e) {
        throw new SQLException(e.getMessage(), e);
      }
    });
  }

  /** Writes a character stream into a column of the rows whose column has the value; false on failure. */
  protected boolean updateCharacterDataFromWhereEquals(String table, String column, String whereColumn, Object value,
      InputStream stream, int length) {
    PreparedStatement ps = null;
    try {
      ps = AGlobal.getConnectionEx().prepareStatement(
          "UPDATE " + table + " SET " + column + " = ? WHERE " + whereColumn + " = ?");
      ps.setAsciiStream(1, stream, length);
      ps.setObject(2, value);
      return ps.executeUpdate() > 0;
    } catch (SQLException e) {
      ErrorReport.process(e);
      return false;
    } finally {
      close(ps);
    }
  }

  /** Deletes the rows whose column has the value; false on failure. */
  protected boolean deleteFromWhereEquals(String table, String whereColumn, Object value) {
    PreparedStatement ps = null;
    try {
      ps = AGlobal.getConnectionEx().prepareStatement("DELETE FROM " + table + " WHERE " + whereColumn + " = ?");
      ps.setObject(1, value);
      ps.executeUpdate();
      return true;
    } catch (SQLException e) {
      ErrorReport.process(e);
      return false;
    } finally {
      close(ps);
    }
  }
}
