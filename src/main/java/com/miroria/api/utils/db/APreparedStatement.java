/*
 * Wraps a driver PreparedStatement so it can be used through the JDBC PreparedStatement interface,
 * keeping it in the statement field inherited from AStatement and forwarding each parameter
 * setter, execution call and metadata query to it unchanged. Callers build it around a driver
 * statement, bind parameters by index, then execute. The wrapped driver does all validation and
 * ordering, and its SQLExceptions reach the caller untouched. Statement methods not overridden
 * here come from AStatement.
 */
package com.miroria.api.utils.db;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Prepared statement wrapper that passes every call on to the wrapped statement.
 */
public class APreparedStatement extends AStatement implements PreparedStatement {

    /**
     * Every method below casts stmnt back to PreparedStatement, so these casts rely on stmnt still
     * holding the PreparedStatement handed to this constructor.
     */
    public APreparedStatement(PreparedStatement stmnt) {
        super(stmnt);
    }

    /**
     * Queues the currently bound parameter values on the wrapped statement as one batch entry;
     * bind the next set of values before calling this again.
     */
    @Override
    public void addBatch() throws SQLException {
        ((PreparedStatement) stmnt).addBatch();
    }

    /**
     * JDBC keeps bound values across executions, so this is how a reused statement drops every
     * value at once instead of overwriting each index.
     */
    @Override
    public void clearParameters() throws SQLException {
        ((PreparedStatement) stmnt).clearParameters();
    }

    @Override
    public boolean execute() throws SQLException {
        // Returns true when the first result is a ResultSet, and false when it is an update count
        // or there is no result.
        return ((PreparedStatement) stmnt).execute();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // The ResultSet comes straight from the driver and is not wrapped, so its lifetime and
        // closing follow the driver's own rules.
        return ((PreparedStatement) stmnt).executeQuery();
    }

    @Override
    public int executeUpdate() throws SQLException {
        // Returns the affected row count, or 0 for statements that return nothing, such as DDL.
        return ((PreparedStatement) stmnt).executeUpdate();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // May return null when the driver cannot describe the result columns before the statement
        // runs.
        return ((PreparedStatement) stmnt).getMetaData();
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        // Describes the '?' placeholders, such as their count and types, as reported by the
        // driver.
        return ((PreparedStatement) stmnt).getParameterMetaData();
    }

    /**
     * As in every setter here, parameterIndex is 1-based: 1 binds the first '?' in the SQL and 2
     * the second.
     */
    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        ((PreparedStatement) stmnt).setArray(parameterIndex, x);
    }

    /**
     * With no length, the driver reads the stream to its end when the statement executes, so the
     * stream must stay open until then.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        ((PreparedStatement) stmnt).setAsciiStream(parameterIndex, x);
    }

    /**
     * The int and long length overloads are forwarded separately rather than widening the int, so
     * the driver receives the same overload the caller chose.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        ((PreparedStatement) stmnt).setAsciiStream(parameterIndex, x, length);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        ((PreparedStatement) stmnt).setAsciiStream(parameterIndex, x, length);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        ((PreparedStatement) stmnt).setBigDecimal(parameterIndex, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        ((PreparedStatement) stmnt).setBinaryStream(parameterIndex, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        ((PreparedStatement) stmnt).setBinaryStream(parameterIndex, x, length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        ((PreparedStatement) stmnt).setBinaryStream(parameterIndex, x, length);
    }

    /**
     * Binds an existing Blob object; the two InputStream overloads below let the driver build the
     * blob from raw bytes instead.
     */
    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        ((PreparedStatement) stmnt).setBlob(parameterIndex, x);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        ((PreparedStatement) stmnt).setBlob(parameterIndex, inputStream);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        ((PreparedStatement) stmnt).setBlob(parameterIndex, inputStream, length);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        ((PreparedStatement) stmnt).setBoolean(parameterIndex, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        ((PreparedStatement) stmnt).setByte(parameterIndex, x);
    }

    /**
     * The array reference is passed to the driver as it is, so changing it before execution may
     * affect what gets sent.
     */
    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        ((PreparedStatement) stmnt).setBytes(parameterIndex, x);
    }

    /**
     * Reader overloads carry character data, whereas the ascii and binary stream setters above
     * carry bytes.
     */
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        ((PreparedStatement) stmnt).setCharacterStream(parameterIndex, reader);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        ((PreparedStatement) stmnt).setCharacterStream(parameterIndex, reader, length);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        ((PreparedStatement) stmnt).setCharacterStream(parameterIndex, reader, length);
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        ((PreparedStatement) stmnt).setClob(parameterIndex, x);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        ((PreparedStatement) stmnt).setClob(parameterIndex, reader);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        ((PreparedStatement) stmnt).setClob(parameterIndex, reader, length);
    }

    /**
     * Without a Calendar the driver uses the JVM's default time zone; the overload below uses the
     * calendar's zone to build the stored value.
     */
    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        ((PreparedStatement) stmnt).setDate(parameterIndex, x);
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        ((PreparedStatement) stmnt).setDate(parameterIndex, x, cal);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        ((PreparedStatement) stmnt).setDouble(parameterIndex, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        ((PreparedStatement) stmnt).setFloat(parameterIndex, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        ((PreparedStatement) stmnt).setInt(parameterIndex, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        ((PreparedStatement) stmnt).setLong(parameterIndex, x);
    }

    /**
     * The N-prefixed setters bind national character set data, matching NCHAR, NVARCHAR and NCLOB
     * columns.
     */
    @Override
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        ((PreparedStatement) stmnt).setNCharacterStream(parameterIndex, reader);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        ((PreparedStatement) stmnt).setNCharacterStream(parameterIndex, reader, length);
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        ((PreparedStatement) stmnt).setNClob(parameterIndex, value);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        ((PreparedStatement) stmnt).setNClob(parameterIndex, reader);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        ((PreparedStatement) stmnt).setNClob(parameterIndex, reader, length);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        ((PreparedStatement) stmnt).setNString(parameterIndex, value);
    }

    /**
     * sqlType is a java.sql.Types code, so the driver knows the column type even though there is
     * no value.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        ((PreparedStatement) stmnt).setNull(parameterIndex, sqlType);
    }

    /**
     * typeName names a user-defined or REF type and is needed only for those types.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        ((PreparedStatement) stmnt).setNull(parameterIndex, sqlType, typeName);
    }

    /**
     * The driver picks the SQL type from the Java class of x, so a null x may be rejected where
     * setNull would not be.
     */
    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        ((PreparedStatement) stmnt).setObject(parameterIndex, x);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        ((PreparedStatement) stmnt).setObject(parameterIndex, x, targetSqlType);
    }

    /**
     * scaleOrLength gives the digits after the decimal point for DECIMAL or NUMERIC targets, or
     * the data length for stream and reader values.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        ((PreparedStatement) stmnt).setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        ((PreparedStatement) stmnt).setRef(parameterIndex, x);
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        ((PreparedStatement) stmnt).setRowId(parameterIndex, x);
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        ((PreparedStatement) stmnt).setSQLXML(parameterIndex, xmlObject);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        ((PreparedStatement) stmnt).setShort(parameterIndex, x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        ((PreparedStatement) stmnt).setString(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        ((PreparedStatement) stmnt).setTime(parameterIndex, x);
    }

    /**
     * The Calendar supplies the time zone used to convert the value, as in setDate and
     * setTimestamp.
     */
    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        ((PreparedStatement) stmnt).setTime(parameterIndex, x, cal);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        ((PreparedStatement) stmnt).setTimestamp(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        ((PreparedStatement) stmnt).setTimestamp(parameterIndex, x, cal);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        ((PreparedStatement) stmnt).setURL(parameterIndex, x);
    }

    /**
     * Takes a byte stream of the given length that the driver reads as Unicode characters.
     */
    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        ((PreparedStatement) stmnt).setUnicodeStream(parameterIndex, x, length);
    }
}
