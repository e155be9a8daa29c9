/*
 * Runs against an in-memory H2 database set up once for the class. The first test exports a query
 * to an Excel file and reads it back with jxl, the second builds rise and fall expressions from a
 * query field, and the third quotes a text condition. All three use the same connection from
 * AGlobal, and a table created in one stays for the others.
 */
package com.miroria.app.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A stored query's result exported to a spreadsheet. (The query list itself, QueryFrame, can't be
 * built while the strings are hidden: its buttons' mnemonics are read from empty entries.)
 */
public class StoredQueryTest {
    /**
     * Ordered by RECORD_ID so that record 7 is the first data row and record 9 the second.
     */
    private static final String SQL = "SELECT RECORD_ID, SURNAME, WEIGHT FROM WEIGHINGS ORDER BY RECORD_ID";

    @BeforeClass
    public static void connect() throws Exception {
        AProperties.setBatchMode(true);
        AProperties.set("database.driver", "org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open,
        // so the table made here outlives any closed connection.
        AProperties.set("database.url", "jdbc:h2:mem:storedquery;DB_CLOSE_DELAY=-1");
        AGlobal.setupConnection(0);
        Statement statement = AGlobal.getConnection().createStatement();
        statement.executeUpdate("CREATE TABLE WEIGHINGS (RECORD_ID INTEGER, SURNAME VARCHAR(40), WEIGHT VARCHAR(20))");
        statement.executeUpdate("INSERT INTO WEIGHINGS VALUES (7, 'Smith', '3.5;0.25'), (9, 'Jones', '2.75')");
        statement.close();
    }

    @Test
    public void storedQueryResultIsExported() throws Exception {
        String sql = SQL;
        File file = File.createTempFile("query", ".xls");
        file.deleteOnExit();
        assertTrue(new ExcelWriter("Weights", sql).write(file));
        Workbook workbook = Workbook.getWorkbook(file);
        Sheet sheet = workbook.getSheet(0);
        // jxl takes column then row: the title sits in the top-left cell and the first record
        // lands on row 3.
        assertEquals("Weights", sheet.getCell(0, 0).getContents());
        assertEquals(7.0, ((NumberCell) sheet.getCell(0, 3)).getValue(), 0.0);
        assertEquals("Smith", sheet.getCell(1, 3).getContents());
        // a value with its change is split over two number cells
        assertEquals(3.5, ((NumberCell) sheet.getCell(2, 3)).getValue(), 0.0);
        assertEquals(0.25, ((NumberCell) sheet.getCell(3, 3)).getValue(), 0.0);
        assertEquals("2.75", sheet.getCell(2, 4).getContents());
        workbook.close();
    }

    @Test
    public void riseAndFallColumnsGiveTheChangeFromTheSource() throws Exception {
        Statement statement = AGlobal.getConnection().createStatement();
        statement.executeUpdate("CREATE TABLE SCANS (WEIGHT DOUBLE, PREVIOUS DOUBLE)");
        statement.executeUpdate("INSERT INTO SCANS VALUES (3.5, 3.0)");
        QueryField field = new QueryField("WEIGHT", "Weight", null);
        // The change is taken against the PREVIOUS column; field.expr is copied after setDelta(1),
        // before setDelta(2) replaces it.
        field.source = "PREVIOUS";
        field.setDelta(1);
        String rise = field.expr;
        field.setDelta(2);
        ResultSet result = statement.executeQuery("SELECT " + rise + ", " + field.expr + " FROM SCANS");
        result.next();
        // With 3.5 now and 3.0 before, the rise gives 0.5 and the fall -0.5.
        assertEquals(0.5, result.getDouble(1), 0.0);
        assertEquals(-0.5, result.getDouble(2), 0.0);
        statement.close();
    }

    @Test
    public void aTextConditionWithAQuoteStaysOneLiteral() throws Exception {
        Statement statement = AGlobal.getConnection().createStatement();
        statement.executeUpdate("CREATE TABLE NAMES (SURNAME VARCHAR(40))");
        statement.executeUpdate("INSERT INTO NAMES VALUES ('O''Neil'), ('Neil')");
        OperatorCondition condition = new OperatorCondition("SURNAME", 5, "O'Neil");
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM NAMES WHERE SURNAME = ");
        // The quote in O'Neil is doubled, so the literal matches only the O'Neil row and not Neil,
        // giving a count of 1.
        condition.appendValue(sql, condition.getArg1());
        ResultSet result = statement.executeQuery(sql.toString());
        result.next();
        assertEquals(1, result.getInt(1));
        // a value typed for a text operator is quoted the same way
        assertTrue(new OperatorCondition("SURNAME", 3, "O'Neil").toString().contains("O''Neil"));
        statement.close();
    }
}
