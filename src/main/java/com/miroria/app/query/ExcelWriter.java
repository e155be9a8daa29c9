/*
 * Runs an SQL query on the shared AGlobal connection and writes its result set to an Excel file
 * with the jxl library. The sheet name goes in cell (0,0) as a title, column headers go in row 2,
 * and data starts at row 3. Each result column is written according to its JDBC type code. A text
 * value that Delta recognises takes two sheet columns, so a running columnIndex separates sheet
 * columns from result columns. write returns true on success; any exception is passed to
 * ErrorReport.process and gives false.
 */
package com.miroria.app.query;

import com.miroria.api.report.ReporterUtil;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.TimeZone;

import jxl.Workbook;
import jxl.format.Colour;
import jxl.format.Pattern;
import jxl.format.UnderlineStyle;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelWriter {
  /**
   * Used both as the name of the created sheet and as the title text.
   */
  String sheetName;
  String sql;
  private static final String[] strings;

  static {
    String[] encoded = { "", "", "" };
    strings = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      strings[index] = decode(encoded[index]);
    }
  }

  // Reverses the XOR masking of the string table; the mask cycles over five values.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int position = 0; position < chars.length; position++) {
      chars[position] = (char) (chars[position] ^ mask(position));
    }
    return new String(chars).intern();
  }

  private static int mask(int position) {
    switch (position % 5) {
      case 0:
        return 99;
      case 1:
        return 41;
      case 2:
        return 86;
      case 3:
        return 120;
      default:
        return 75;
    }
  }


  public ExcelWriter(String sheetName, String sql) {
    this.sheetName = sheetName;
    this.sql = sql;
  }
  
  /**
   * Creates or overwrites the workbook at file. The query runs only here, so each call runs the
   * SQL again.
   */
  public boolean write(File file)
  {
    try {
      WritableWorkbook workbook = Workbook.createWorkbook(file);
      WritableSheet sheet = workbook.createSheet(sheetName, 0);
      WritableFont font = new WritableFont(WritableFont.ARIAL, 16, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.DARK_BLUE);
      WritableCellFormat cellFormat = new WritableCellFormat(font);
      WritableFont font2 = new WritableFont(WritableFont.ARIAL, 12, WritableFont.BOLD, false);
      WritableCellFormat cellFormat2 = new WritableCellFormat(font2);
      cellFormat2.setBackground(Colour.WHITE, Pattern.GRAY_75);
      Statement statement = AGlobal.getConnection().createStatement();
      ResultSet resultSet = statement.executeQuery(sql);
      ResultSetMetaData resultMeta = resultSet.getMetaData();
      // Row 0 gets the title, and row 1 is left empty.
      Label cellLabel = new Label(0, 0, sheetName, cellFormat);
      sheet.addCell(cellLabel);
      // first sheet columns of result columns that are split over two sheet columns
      HashSet numericFlags = new HashSet();
      int columnIndex = 0;
      for (int i = 0; i < resultMeta.getColumnCount(); i++) {
        String colName = resultMeta.getColumnName(i + 1);
        // A column name starting with strings[0] gets two headers: the first drops the name's
        // first three characters, and the second drops the first two.
        if (colName.startsWith(strings[0])) {
          String keyName = colName.substring(2);
          numericFlags.add(columnIndex);
          cellLabel = new Label(columnIndex++, 2, keyName.substring(1), cellFormat2);
          sheet.addCell(cellLabel);
          colName = keyName;
        }
        cellLabel = new Label(columnIndex++, 2, colName, cellFormat2);
        sheet.addCell(cellLabel);
      }
      WritableCellFormat intFormat = new WritableCellFormat(NumberFormats.INTEGER);
      WritableCellFormat floatFormat = new WritableCellFormat(NumberFormats.FLOAT);
      WritableCellFormat dateFormat = new WritableCellFormat(DateFormats.FORMAT2);
      // resultIndex counts sheet rows, so the first result row goes to row 3.
      for (int resultIndex = 3; resultSet.next(); resultIndex++) {
        columnIndex = 0;
        for (int rId = 0; rId < resultMeta.getColumnCount(); rId++) {
          int colType = resultMeta.getColumnType(rId + 1);
          // Codes 4 and 5 are java.sql.Types INTEGER and SMALLINT. The value is read as a double,
          // and the cell is added only if wasNull shows the value was not SQL NULL.
          if ((colType == 4) || (colType == 5)) {
            jxl.write.Number numberValue = new jxl.write.Number(columnIndex, resultIndex, resultSet.getDouble(rId + 1), intFormat);
            if (!resultSet.wasNull()) {
              sheet.addCell(numberValue);
            }
          } else if ((colType == 3) || (colType == 8) || (colType == 6) || (colType == 2)) {
            jxl.write.Number floatValue = new jxl.write.Number(columnIndex, resultIndex, resultSet.getDouble(rId + 1), floatFormat);
            if (!resultSet.wasNull()) {
              sheet.addCell(floatValue);
            }
          } else if ((colType == 91) || (colType == 93)) {
            Date dtvalue = resultSet.getDate(rId + 1);
            if (!resultSet.wasNull()) {
              Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(strings[1]));
              calendar.setTime(dtvalue);
              calendar.roll(11, 0);
              calendar.roll(12, 0);
              calendar.roll(13, 0);
              calendar.roll(14, 0);
              if (dtvalue != null) {
                DateTime dateLabel = new DateTime(columnIndex, resultIndex, calendar.getTime(), dateFormat);
                sheet.addCell(dateLabel);
              }
            }
          } else if (colType == -7) {
            boolean boolValue = resultSet.getBoolean(rId + 1);
            if (!resultSet.wasNull()) {
              String btext = boolValue ? "" : "";
              cellLabel = new Label(columnIndex, resultIndex, btext);
              sheet.addCell(cellLabel);
            }
          } else {
            // All other types are read as strings. A NULL value leaves the cell empty.
            String text = resultSet.getString(rId + 1);
            if (!resultSet.wasNull()) {
              // The parsed value and its delta go in two neighbouring sheet columns. A part that
              // parses to NaN leaves its cell empty, but the column still advances.
              if (Delta.isValueAndDelta(text)) {
                double value = Delta.parseValue(text);
                if (!Double.isNaN(value)) {
                  jxl.write.Number number = new jxl.write.Number(columnIndex, resultIndex, value, floatFormat);
                  sheet.addCell(number);
                }
                columnIndex++;
                value = Delta.parseDelta(text);
                if (!Double.isNaN(value)) {
                  jxl.write.Number number = new jxl.write.Number(columnIndex, resultIndex, value, floatFormat);
                  sheet.addCell(number);
                }
              } else if (Delta.isValueAndSecondValue(text)) {
                double value = Delta.parseValue(text);
                if (!Double.isNaN(value)) {
                  jxl.write.Number number = new jxl.write.Number(columnIndex, resultIndex, value, floatFormat);
                  sheet.addCell(number);
                }
                columnIndex++;
                value = Delta.parseSecondValue(text);
                if (!Double.isNaN(value)) {
                  jxl.write.Number number = new jxl.write.Number(columnIndex, resultIndex, value, floatFormat);
                  sheet.addCell(number);
                }
              } else {
                // Only text starting with strings[2] is passed through ReporterUtil.convertToText.
                // Other text is written as it is.
                if (text.startsWith(strings[2])) {
                  text = ReporterUtil.convertToText(text);
                }
                cellLabel = new Label(columnIndex, resultIndex, text);
                sheet.addCell(cellLabel);
              }
            } else if (numericFlags.contains(columnIndex)) {
              // an empty value still skips both sheet columns of a split column
              columnIndex++;
            }
          }
          // Runs once per result column, after any extra step taken inside a branch for split
          // columns.
          columnIndex++;
        }
      }
      resultSet.close();
      statement.close();
      // write must come before close, because the cells added above reach the file only when the
      // workbook is written.
      workbook.write();
      workbook.close();
      return true;
    } catch (Exception ex) {
      ErrorReport.process(ex, sheetName);
    }
    return false;
  }
}
