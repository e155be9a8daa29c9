package com.miroria.api.data;

/**
 * Key of a record read from a record file: its table and the key the file gives it.
 */
class RecordKey {

  private final String table;
  private final int key;

  RecordKey(XmlRecordLoader loader, String table, int key) {
    this.table = table == null ? "" : table.toLowerCase();
    this.key = key;
  }

  public boolean equals(Object o) {
    return o instanceof RecordKey && ((RecordKey) o).key == key && ((RecordKey) o).table.equals(table);
  }

  public int hashCode() {
    return table.hashCode() * 31 + key;
  }
}
