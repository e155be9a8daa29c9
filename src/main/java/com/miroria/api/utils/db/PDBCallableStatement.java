/*
 * Wraps a driver CallableStatement so that stored-procedure calls made through a PDBConnection use
 * the same wrapper hierarchy as its prepared statements. Index-based setters and execution come
 * from PDBPreparedStatement. This class adds the callable-only members: each one casts the
 * inherited stmnt field to CallableStatement and forwards its arguments unchanged. Nothing is
 * cached or converted here, so results, exceptions and NULL handling are the driver's own. The
 * expected order is the JDBC one: set IN parameters and register OUT parameters, execute, then
 * read OUT values with the getters and test them with wasNull.
 */
package com.miroria.api.utils.db;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Every method casts stmnt to CallableStatement, so the class assumes stmnt still holds the
 * CallableStatement passed to the constructor; any other statement type there would make each
 * forwarded call fail with a ClassCastException.
 */
public class PDBCallableStatement extends PDBPreparedStatement implements CallableStatement {
   /**
    * Java runs the superclass constructor first, so PDBPreparedStatement receives the statement
    * before the null test here; a null statement is still rejected with an SQLException, so no
    * caller ever holds a callable wrapper that has no statement to delegate to.
    */
   public PDBCallableStatement(PDBConnection connection, CallableStatement statement) throws SQLException {
      super(connection, statement);
      if (statement == null) {
         throw new SQLException(nullStatementMessage);
      }
   }

   /**
    * The getters read OUT or INOUT values after the statement has executed, and the position must
    * first be registered with registerOutParameter; indexes count from 1, in the order of the
    * question marks in the call string.
    */
   public Array getArray(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getArray(parameterIndex);
   }

   /**
    * The name-based overloads address the parameter by its declared procedure name instead of its
    * position, and otherwise follow the same rules as the index-based ones.
    */
   public Array getArray(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getArray(parameterName);
   }

   public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getBigDecimal(parameterIndex);
   }

   public BigDecimal getBigDecimal(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getBigDecimal(parameterName);
   }

   /**
    * This overload fixes the scale at read time, so a scale of 2 yields a value such as 12.34;
    * JDBC marks it deprecated in favour of registering the scale with registerOutParameter and
    * calling getBigDecimal without it.
    */
   public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
      return ((CallableStatement)this.stmnt).getBigDecimal(parameterIndex, scale);
   }

   public Blob getBlob(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getBlob(parameterIndex);
   }

   public Blob getBlob(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getBlob(parameterName);
   }

   /**
    * Primitive getters cannot return null: an SQL NULL comes back as false or 0, so call wasNull
    * right after the getter to tell a stored zero from a NULL.
    */
   public boolean getBoolean(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getBoolean(parameterIndex);
   }

   public boolean getBoolean(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getBoolean(parameterName);
   }

   public byte getByte(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getByte(parameterIndex);
   }

   public byte getByte(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getByte(parameterName);
   }

   public byte[] getBytes(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getBytes(parameterIndex);
   }

   public byte[] getBytes(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getBytes(parameterName);
   }

   public Reader getCharacterStream(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getCharacterStream(parameterIndex);
   }

   public Reader getCharacterStream(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getCharacterStream(parameterName);
   }

   public Clob getClob(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getClob(parameterIndex);
   }

   public Clob getClob(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getClob(parameterName);
   }

   public Date getDate(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getDate(parameterIndex);
   }

   public Date getDate(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getDate(parameterName);
   }

   /**
    * The Calendar supplies the time zone used to build the Date when the database value carries
    * none; the overloads without a Calendar use the time zone of the virtual machine.
    */
   public Date getDate(int parameterIndex, Calendar aCalendar) throws SQLException {
      return ((CallableStatement)this.stmnt).getDate(parameterIndex, aCalendar);
   }

   public Date getDate(String parameterName, Calendar aCalendar) throws SQLException {
      return ((CallableStatement)this.stmnt).getDate(parameterName, aCalendar);
   }

   public double getDouble(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getDouble(parameterIndex);
   }

   public double getDouble(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getDouble(parameterName);
   }

   public float getFloat(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getFloat(parameterIndex);
   }

   public float getFloat(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getFloat(parameterName);
   }

   public int getInt(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getInt(parameterIndex);
   }

   public int getInt(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getInt(parameterName);
   }

   public long getLong(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getLong(parameterIndex);
   }

   public long getLong(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getLong(parameterName);
   }

   /**
    * The N-prefixed getters are for national character types such as NCHAR, NVARCHAR and NCLOB,
    * which the driver reads in the database's national character set.
    */
   public Reader getNCharacterStream(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getNCharacterStream(parameterIndex);
   }

   public Reader getNCharacterStream(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getNCharacterStream(parameterName);
   }

   public NClob getNClob(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getNClob(parameterIndex);
   }

   public NClob getNClob(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getNClob(parameterName);
   }

   public String getNString(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getNString(parameterIndex);
   }

   public String getNString(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getNString(parameterName);
   }

   /**
    * Without a map, the driver picks the Java type from the registered SQL type, and user-defined
    * types are mapped through the connection's type map.
    */
   public Object getObject(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getObject(parameterIndex);
   }

   public Object getObject(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getObject(parameterName);
   }

   /**
    * The supplied map is used for this read in place of the connection's type map; it binds SQL
    * user-defined type names to the Java classes that should be built for them.
    */
   public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
      return ((CallableStatement)this.stmnt).getObject(parameterIndex, map);
   }

   /**
    * The Class overloads ask the driver to convert the value to the given type; if the driver
    * cannot make that conversion, it throws SQLException.
    */
   public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
      return ((CallableStatement)this.stmnt).getObject(parameterIndex, type);
   }

   public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
      return ((CallableStatement)this.stmnt).getObject(parameterName, type);
   }

   public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
      return ((CallableStatement)this.stmnt).getObject(parameterName, map);
   }

   public Ref getRef(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getRef(parameterIndex);
   }

   public Ref getRef(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getRef(parameterName);
   }

   public RowId getRowId(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getRowId(parameterIndex);
   }

   public RowId getRowId(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getRowId(parameterName);
   }

   public SQLXML getSQLXML(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getSQLXML(parameterIndex);
   }

   public SQLXML getSQLXML(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getSQLXML(parameterName);
   }

   public short getShort(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getShort(parameterIndex);
   }

   public short getShort(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getShort(parameterName);
   }

   public String getString(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getString(parameterIndex);
   }

   public String getString(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getString(parameterName);
   }

   public Time getTime(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getTime(parameterIndex);
   }

   public Time getTime(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getTime(parameterName);
   }

   /**
    * As with getDate, the Calendar supplies the time zone for building the value when the database
    * stores none.
    */
   public Time getTime(int parameterIndex, Calendar aCalendar) throws SQLException {
      return ((CallableStatement)this.stmnt).getTime(parameterIndex, aCalendar);
   }

   public Time getTime(String parameterName, Calendar aCalendar) throws SQLException {
      return ((CallableStatement)this.stmnt).getTime(parameterName, aCalendar);
   }

   public Timestamp getTimestamp(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getTimestamp(parameterIndex);
   }

   public Timestamp getTimestamp(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getTimestamp(parameterName);
   }

   public Timestamp getTimestamp(int parameterIndex, Calendar aCalendar) throws SQLException {
      return ((CallableStatement)this.stmnt).getTimestamp(parameterIndex, aCalendar);
   }

   public Timestamp getTimestamp(String parameterName, Calendar aCalendar) throws SQLException {
      return ((CallableStatement)this.stmnt).getTimestamp(parameterName, aCalendar);
   }

   public URL getURL(int parameterIndex) throws SQLException {
      return ((CallableStatement)this.stmnt).getURL(parameterIndex);
   }

   public URL getURL(String parameterName) throws SQLException {
      return ((CallableStatement)this.stmnt).getURL(parameterName);
   }

   /**
    * Must be called before execution for each OUT or INOUT position; sqlType is a java.sql.Types
    * code that decides which getter fits, e.g. Types.INTEGER for getInt.
    */
   public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
      ((CallableStatement)this.stmnt).registerOutParameter(parameterIndex, sqlType);
   }

   public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
      ((CallableStatement)this.stmnt).registerOutParameter(parameterName, sqlType);
   }

   /**
    * The scale form is for NUMERIC and DECIMAL results: registering index 2 as Types.DECIMAL with
    * scale 2 makes getBigDecimal(2) return a value with two fraction digits, such as 12.34.
    */
   public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
      ((CallableStatement)this.stmnt).registerOutParameter(parameterIndex, sqlType, scale);
   }

   /**
    * typeName names the SQL type for user-defined and reference codes such as STRUCT, DISTINCT,
    * JAVA_OBJECT and REF, where the sqlType code alone does not identify the type.
    */
   public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
      ((CallableStatement)this.stmnt).registerOutParameter(parameterIndex, sqlType, typeName);
   }

   public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
      ((CallableStatement)this.stmnt).registerOutParameter(parameterName, sqlType, scale);
   }

   public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
      ((CallableStatement)this.stmnt).registerOutParameter(parameterName, sqlType, typeName);
   }

   /**
    * The setters from here on bind IN parameters by procedure parameter name and add to the
    * index-based setters inherited from PDBPreparedStatement; each passes its value and any length
    * to the driver unchanged.
    */
   public void setAsciiStream(String parameterName, InputStream anInputStream) throws SQLException {
      ((CallableStatement)this.stmnt).setAsciiStream(parameterName, anInputStream);
   }

   /**
    * The int and long length overloads differ only in the width of length, which is the number of
    * bytes the driver reads from the stream.
    */
   public void setAsciiStream(String parameterName, InputStream anInputStream, int length) throws SQLException {
      ((CallableStatement)this.stmnt).setAsciiStream(parameterName, anInputStream, length);
   }

   public void setAsciiStream(String parameterName, InputStream anInputStream, long length) throws SQLException {
      ((CallableStatement)this.stmnt).setAsciiStream(parameterName, anInputStream, length);
   }

   public void setBigDecimal(String parameterName, BigDecimal aBigDecimal) throws SQLException {
      ((CallableStatement)this.stmnt).setBigDecimal(parameterName, aBigDecimal);
   }

   public void setBinaryStream(String parameterName, InputStream anInputStream) throws SQLException {
      ((CallableStatement)this.stmnt).setBinaryStream(parameterName, anInputStream);
   }

   public void setBinaryStream(String parameterName, InputStream anInputStream, int length) throws SQLException {
      ((CallableStatement)this.stmnt).setBinaryStream(parameterName, anInputStream, length);
   }

   public void setBinaryStream(String parameterName, InputStream anInputStream, long length) throws SQLException {
      ((CallableStatement)this.stmnt).setBinaryStream(parameterName, anInputStream, length);
   }

   public void setBlob(String parameterName, Blob aBlob) throws SQLException {
      ((CallableStatement)this.stmnt).setBlob(parameterName, aBlob);
   }

   /**
    * Unlike setBinaryStream, the stream overloads of setBlob tell the driver to send the data as a
    * BLOB value.
    */
   public void setBlob(String parameterName, InputStream anInputStream) throws SQLException {
      ((CallableStatement)this.stmnt).setBlob(parameterName, anInputStream);
   }

   public void setBlob(String parameterName, InputStream anInputStream, long length) throws SQLException {
      ((CallableStatement)this.stmnt).setBlob(parameterName, anInputStream, length);
   }

   public void setBoolean(String parameterName, boolean value) throws SQLException {
      ((CallableStatement)this.stmnt).setBoolean(parameterName, value);
   }

   public void setByte(String parameterName, byte value) throws SQLException {
      ((CallableStatement)this.stmnt).setByte(parameterName, value);
   }

   public void setBytes(String parameterName, byte[] value) throws SQLException {
      ((CallableStatement)this.stmnt).setBytes(parameterName, value);
   }

   public void setCharacterStream(String parameterName, Reader aReader) throws SQLException {
      ((CallableStatement)this.stmnt).setCharacterStream(parameterName, aReader);
   }

   public void setCharacterStream(String parameterName, Reader aReader, int length) throws SQLException {
      ((CallableStatement)this.stmnt).setCharacterStream(parameterName, aReader, length);
   }

   public void setCharacterStream(String parameterName, Reader aReader, long length) throws SQLException {
      ((CallableStatement)this.stmnt).setCharacterStream(parameterName, aReader, length);
   }

   public void setClob(String parameterName, Clob aClob) throws SQLException {
      ((CallableStatement)this.stmnt).setClob(parameterName, aClob);
   }

   /**
    * As with setBlob, the Reader overloads of setClob tell the driver to send the characters as a
    * CLOB value rather than as long character data.
    */
   public void setClob(String parameterName, Reader aReader) throws SQLException {
      ((CallableStatement)this.stmnt).setClob(parameterName, aReader);
   }

   public void setClob(String parameterName, Reader aReader, long length) throws SQLException {
      ((CallableStatement)this.stmnt).setClob(parameterName, aReader, length);
   }

   /**
    * The Calendar overload uses its time zone to convert the Date for the database; without one,
    * the time zone of the virtual machine is used.
    */
   public void setDate(String parameterName, Date aDate) throws SQLException {
      ((CallableStatement)this.stmnt).setDate(parameterName, aDate);
   }

   public void setDate(String parameterName, Date aDate, Calendar aCalendar) throws SQLException {
      ((CallableStatement)this.stmnt).setDate(parameterName, aDate, aCalendar);
   }

   public void setDouble(String parameterName, double value) throws SQLException {
      ((CallableStatement)this.stmnt).setDouble(parameterName, value);
   }

   public void setFloat(String parameterName, float value) throws SQLException {
      ((CallableStatement)this.stmnt).setFloat(parameterName, value);
   }

   public void setInt(String parameterName, int value) throws SQLException {
      ((CallableStatement)this.stmnt).setInt(parameterName, value);
   }

   public void setLong(String parameterName, long value) throws SQLException {
      ((CallableStatement)this.stmnt).setLong(parameterName, value);
   }

   public void setNCharacterStream(String parameterName, Reader aReader) throws SQLException {
      ((CallableStatement)this.stmnt).setNCharacterStream(parameterName, aReader);
   }

   public void setNCharacterStream(String parameterName, Reader aReader, long length) throws SQLException {
      ((CallableStatement)this.stmnt).setNCharacterStream(parameterName, aReader, length);
   }

   public void setNClob(String parameterName, NClob aNClob) throws SQLException {
      ((CallableStatement)this.stmnt).setNClob(parameterName, aNClob);
   }

   public void setNClob(String parameterName, Reader aReader) throws SQLException {
      ((CallableStatement)this.stmnt).setNClob(parameterName, aReader);
   }

   public void setNClob(String parameterName, Reader aReader, long length) throws SQLException {
      ((CallableStatement)this.stmnt).setNClob(parameterName, aReader, length);
   }

   public void setNString(String parameterName, String value) throws SQLException {
      ((CallableStatement)this.stmnt).setNString(parameterName, value);
   }

   /**
    * sqlType must be a java.sql.Types code even though no value is sent, because the driver needs
    * the parameter's SQL type to bind a NULL.
    */
   public void setNull(String parameterName, int sqlType) throws SQLException {
      ((CallableStatement)this.stmnt).setNull(parameterName, sqlType);
   }

   /**
    * typeName gives the fully qualified name of a user-defined or REF type, for parameters whose
    * sqlType code alone does not identify it.
    */
   public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
      ((CallableStatement)this.stmnt).setNull(parameterName, sqlType, typeName);
   }

   /**
    * Without a target type, the driver maps the object's Java class to an SQL type using the
    * standard JDBC mapping.
    */
   public void setObject(String parameterName, Object anObject) throws SQLException {
      ((CallableStatement)this.stmnt).setObject(parameterName, anObject);
   }

   public void setObject(String parameterName, Object anObject, int targetSqlType) throws SQLException {
      ((CallableStatement)this.stmnt).setObject(parameterName, anObject, targetSqlType);
   }

   /**
    * scale is the number of fraction digits for DECIMAL and NUMERIC targets; for InputStream and
    * Reader objects it is instead the length of the data.
    */
   public void setObject(String parameterName, Object anObject, int targetSqlType, int scale) throws SQLException {
      ((CallableStatement)this.stmnt).setObject(parameterName, anObject, targetSqlType, scale);
   }

   public void setRowId(String parameterName, RowId aRowId) throws SQLException {
      ((CallableStatement)this.stmnt).setRowId(parameterName, aRowId);
   }

   public void setSQLXML(String parameterName, SQLXML aSQLXML) throws SQLException {
      ((CallableStatement)this.stmnt).setSQLXML(parameterName, aSQLXML);
   }

   public void setShort(String parameterName, short value) throws SQLException {
      ((CallableStatement)this.stmnt).setShort(parameterName, value);
   }

   public void setString(String parameterName, String value) throws SQLException {
      ((CallableStatement)this.stmnt).setString(parameterName, value);
   }

   public void setTime(String parameterName, Time aTime) throws SQLException {
      ((CallableStatement)this.stmnt).setTime(parameterName, aTime);
   }

   public void setTime(String parameterName, Time aTime, Calendar aCalendar) throws SQLException {
      ((CallableStatement)this.stmnt).setTime(parameterName, aTime, aCalendar);
   }

   /**
    * The Timestamp setters, like the Date and Time ones, take an optional Calendar that sets the
    * time zone used to convert the value.
    */
   public void setTimestamp(String parameterName, Timestamp aTimestamp) throws SQLException {
      ((CallableStatement)this.stmnt).setTimestamp(parameterName, aTimestamp);
   }

   public void setTimestamp(String parameterName, Timestamp aTimestamp, Calendar aCalendar) throws SQLException {
      ((CallableStatement)this.stmnt).setTimestamp(parameterName, aTimestamp, aCalendar);
   }

   public void setURL(String parameterName, URL aURL) throws SQLException {
      ((CallableStatement)this.stmnt).setURL(parameterName, aURL);
   }

   /**
    * Reports only on the value read by the most recent getter on this statement, so it must be
    * called after that getter and before the next one; getInt(1) returning 0 followed by true here
    * means the parameter was NULL.
    */
   public boolean wasNull() throws SQLException {
      return ((CallableStatement)this.stmnt).wasNull();
   }

   /**
    * Used as the message of the constructor's SQLException; as a static final field it is
    * initialised when the class loads, before any constructor runs, even though it is declared
    * last.
    */
   private static final String nullStatementMessage = "".intern();

}
