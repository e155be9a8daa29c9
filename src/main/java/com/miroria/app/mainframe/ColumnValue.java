/*
 * Holds one column's name, its accumulated string value and an optional SQL type name, and binds
 * that value into a PreparedStatement. update chooses how to bind by checking, in order, two table
 * and column pairs, a hex-token prefix, the SQL type, and finally plain string binding. Each
 * earlier match returns, so later rules never see those values. The choice depends on the owning
 * Updater's tableName and on the static Updater.dbType and Updater.dateParser. isLargeBinary and
 * isBlankAllowed answer table and column questions against the same string table.
 */
package com.miroria.app.mainframe;

import com.miroria.api.utils.db.DBClass;

import java.io.ByteArrayInputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

/**
 * One column name paired with its string value and SQL type.
 *
 * <p>{@link #update} binds the value to a {@link PreparedStatement}, using the
 * {@link Updater} reference held here to access {@code tableName} and
 * {@code dbType}.</p>
 *
 * @see Updater
 */
class ColumnValue {
    private String columnName;
    private String value;
    private String sqlType;
    /**
     * Supplies the tableName read by update, isLargeBinary and isBlankAllowed.
     */
    final Updater updater;
    public ColumnValue(Updater updater, String columnName, String value, String sqlType) {
        this.updater = updater;
        this.columnName = columnName;
        this.value = value;
        this.sqlType = sqlType;
    }
    /**
     * Appends to the existing value, so chunks "ab" then "cd" give "abcd"; the first chunk on a
     * null value replaces it.
     */
    public void addValue(String value) {
        if (this.value == null) {
            this.value = value;
        } else {
            this.value += value;
        }
    }
    /**
     * Returns the escaped form from DBClass.escapeColumn, while toString uses the raw name.
     */
    public String getName() {
        return DBClass.escapeColumn(columnName);
    }
    public void update(int index, PreparedStatement statement)
    throws SQLException {
        // Both names match case-insensitively. dbType 5, 6 or 7 binds text, 2 or 8 streams the
        // bytes, and any other type binds a byte array.
        if (updater.tableName.equalsIgnoreCase(strings[6]) && columnName.equalsIgnoreCase(strings[8])) {
            if (Updater.dbType == 5 || Updater.dbType == 6 || Updater.dbType == 7) {
                statement.setString(index, getRawValue());
                return;
            }
            if (Updater.dbType == 2 || Updater.dbType == 8) {
                // getBytesFromString turns a null value into null bytes, and getByteArraySize then
                // gives length 0.
                byte[] bytes = getBytesFromString(getRawValue());
                statement.setBinaryStream(index, new ByteArrayInputStream(bytes), getByteArraySize(bytes));
                return;
            }
            statement.setBytes(index, getRawValue().getBytes());
            return;
        }
        else if (updater.tableName.equalsIgnoreCase(strings[7]) && columnName.equalsIgnoreCase(strings[5])) {
            if (Updater.dbType == 2 || Updater.dbType == 8) {
                byte[] bytes = getBytesFromString(getRawValue());
                // The null check runs after the bytes are built, so a null value or the null
                // marker binds SQL NULL typed as BLOB.
                if (isNull()) {
                    statement.setNull(index, Types.BLOB);
                } else {
                    statement.setBinaryStream(index, new ByteArrayInputStream(bytes), getByteArraySize(bytes));
                }
                return;
            }
            // Other database types bind the text, or SQL NULL when isNull is true.
            statement.setString(index, isNull() ? null : getRawValue());
            return;
        }
        // value written as delimited hex byte tokens, at most 255 of them
        if (value.startsWith(strings[4])) {
            // Scratch buffer for at most 255 bytes; it is trimmed to the parsed count before
            // binding.
            byte[] bytes = new byte[255];
            int i = 0;
            StringTokenizer st = new StringTokenizer(value, strings[4]);
            while (st.hasMoreTokens() && i < 255) {
                // Each token is read as base 16 and narrowed to a byte, so "ff" becomes 255 and
                // then -1; a non-hex token throws NumberFormatException.
                int ival = Integer.parseInt(st.nextToken(), 16);
                bytes[i++] = (byte) ival;
            }
            byte[] target = new byte[i];
            System.arraycopy(bytes, 0, target, 0, i);
            statement.setBytes(index, target);
            return;
        }
	// Type-specific binding happens only when a type is set and the value is not null; other cases
	// fall through to string binding.
	if (sqlType!=null)
	{
		if (!isNull())
		{
			if (sqlType.equals(""))
			{
				if (Updater.dbType == 2)
				{
					// The shared parser's result is turned into a java.sql.Date through its
					// millisecond time.
					statement.setDate(index, new Date(Updater.dateParser.parse(value).getTime()));
					return;
				}
				statement.setString(index, value);
				return;
			}

			if (sqlType.equals("") && (
					 Updater.dbType == 2 ||
					 Updater.dbType == 5 ||
					 Updater.dbType == 6 ||
					 Updater.dbType == 7))
			{
				// The truncation overwrites the field, so later calls to getRawValue and toString
				// see only the ten kept characters.
				if (value.length()>10)
					value = value.substring(0,10);  // take just the first 10 characters
				Date d = new Date(Updater.dateParser.parse(value).getTime());
	        		statement.setDate(index, d);
				return;
			}
			if (sqlType.equals(""))
			{
				// A dot selects the double path: "3.5" binds 3.5, "42" binds int 42, and "1e3" has
				// no dot, so Integer.valueOf throws NumberFormatException.
				int idot = value.indexOf('.');
				if (idot >=0)	
					 statement.setDouble(index, Double.valueOf(value)); 
				else
					statement.setInt(index, Integer.valueOf(value));
				return;
			}
			if (sqlType.equals(""))
			{
				// Binds an int flag: 1 when the value equals the compared literal, 0 for any other
				// value.
				if (value.equals("")) {
					statement.setInt(index, 1);
					return;
				}
				statement.setInt(index, 0);
				return;
			}
		}
	}
	// Fallback for every case not handled above; a null value or the null marker binds a null
	// string.
	if (isNull()) {
			statement.setString(index, null);
	} else {
			statement.setString(index, value);
	}
    }
    /**
     * Uses the platform default charset, and null passes through as null.
     */
    public byte[] getBytesFromString(String stringValue) {
        if (stringValue==null) return null;
        return stringValue.getBytes();
    }
    public int getByteArraySize(byte[] bytes) {
        if (bytes==null) return 0;
        return bytes.length;
    }
    public String getRawValue() {
        return value;
    }
    /**
     * True for a Java null or for a value equal to the string-table marker.
     */
    public boolean isNull() {
        if (value==null)
                return true;
        if (value.equals(strings[9]))
            return true;
        return false;
    }
    boolean isLargeBinary() {
        // The table name matches case-sensitively here, unlike in update; the first table's two
        // columns also match exactly.
        if (updater.tableName.equals(strings[12])) {
            if (columnName.equals(strings[13])) {
                return true;
            }
            if (columnName.equals(strings[11])) {
                return true;
            }
        }
        // The second table's four columns match case-insensitively.
        if (updater.tableName.equals(strings[2])) {
            if (columnName.equalsIgnoreCase(strings[0])) {
                return true;
            }
            if (columnName.equalsIgnoreCase(strings[10])) {
                return true;
            }
            if (columnName.equalsIgnoreCase(strings[3])) {
                return true;
            }
            if (columnName.equalsIgnoreCase(strings[1])) {
                return true;
            }
        }
        return false;
    }
    boolean isBlankAllowed() {
        // Covers three of the second table's large-binary columns; a null value in one of them
        // throws NullPointerException.
        if (updater.tableName.equals(strings[2])) {
            if (columnName.equalsIgnoreCase(strings[3])) {
                if (value.equalsIgnoreCase("")) {
                    return true;
                }
            }
            if (columnName.equalsIgnoreCase(strings[1])) {
                if (value.equalsIgnoreCase("")) {
                    return true;
                }
            }
            if (columnName.equalsIgnoreCase(strings[0])) {
                if (value.equalsIgnoreCase("")) {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    public String toString() {
        // A null value prints as "null", so column "id" with no value gives "id null".
        return columnName + " " + value;
    }
/**
 * Filled once by the static initializer below.
 */
private static final String[] strings;
// decodes the XOR-obfuscated string table
static {
	String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	String[] decoded = new String[encoded.length];
	for (int index = 0; index < encoded.length; index++) {
		char[] chars = encoded[index].toCharArray();
		int pos = 0;
		while (pos < chars.length) {
			int key;
			// Keys cycle 29, 107, 76, 126, 84 by position modulo 5; position 6 gives 6 % 5 = 1 and
			// key 107.
			switch (pos % 5) {
			case 0:
				key = 29;
				break;
			case 1:
				key = 107;
				break;
			case 2:
				key = 76;
				break;
			case 3:
				key = 126;
				break;
			default:
				key = 84;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
			pos++;
		}
		// Interning makes equal decoded strings share one instance.
		decoded[index] = new String(chars).intern();
	}
	strings = decoded;
}
}
