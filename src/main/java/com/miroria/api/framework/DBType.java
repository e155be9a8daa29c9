package com.miroria.api.framework;

/**
 * The database kinds, by the type code that the settings give (AProperties.DBType()) and
 * that DBClass uses.
 */
public enum DBType {
  SYBASE(1), ORACLE(2), MYSQL(3), ODBC(4), MSSQL(5), MSSQL7(6), JTDS(7), DERBY(8);

  private final int typeCode;

  private DBType(int typeCode) {
    this.typeCode = typeCode;
  }

  public int getTypeCode() {
    return typeCode;
  }

  /** The kind of the type code, or null for an unknown code. */
  public static DBType getType(int typeCode) {
    for (DBType t : values()) {
      if (t.typeCode == typeCode) return t;
    }
    return null;
  }
}
