package com.miroria.api.chart.source;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.miroria.api.chart.ChartSource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.PreparedStatementHelper;
import com.miroria.api.utils.db.TableSchema;

/**
 * The chart definitions (XML texts) in the program's database, by id and by name, and the
 * condition lists of the procedures. The tables are created on first use; values go into the
 * SQL as parameters.
 */
public class SQLSource extends PreparedStatementHelper implements ChartSource {

  private static final TableSchema SCHEMA = new TableSchema(
    "CREATE TABLE CHART_DEFINITION (CHART_ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(200) NOT NULL, "
        + "DEFINITION VARCHAR(32000))",
    "CREATE TABLE CHART_CONDITION (PROCEDURE_NAME VARCHAR(200) NOT NULL PRIMARY KEY, DEFINITION VARCHAR(32000))");

  private static String first(String sql, Object param) {
    try (PreparedStatement ps = SCHEMA.connection().prepareStatement(sql)) {
      ps.setObject(1, param);
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() ? rs.getString(1) : null;
      }
    } catch (SQLException e) {
      ErrorReport.process(e);
      return null;
    }
  }

  public String getChartById(int id) {
    return first("SELECT DEFINITION FROM CHART_DEFINITION WHERE CHART_ID = ?", id);
  }

  /** The chart of the name, whatever its case. */
  public String getChartByName(String name) {
    return first("SELECT DEFINITION FROM CHART_DEFINITION WHERE LOWER(NAME) = ?", name.toLowerCase(Locale.ENGLISH));
  }

  public boolean existsChartWithName(String name) {
    return first("SELECT NAME FROM CHART_DEFINITION WHERE LOWER(NAME) = ?", name.toLowerCase(Locale.ENGLISH)) != null;
  }

  /** The condition list (XML text) of each procedure, by procedure name. */
  public Map<String, String> getConditions() {
    Map<String, String> map = new HashMap<String, String>();
    try (PreparedStatement ps = SCHEMA.connection().prepareStatement(
        "SELECT PROCEDURE_NAME, DEFINITION FROM CHART_CONDITION");
        ResultSet rs = ps.executeQuery()) {
      while (rs.next()) {
        map.put(rs.getString(1), rs.getString(2));
      }
    } catch (SQLException e) {
      ErrorReport.process(e);
      return null;
    }
    return map;
  }
}
