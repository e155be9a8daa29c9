/*
 * Keeps one table of a record tree and writes its changes to the database, holding the tree only
 * through a weak reference. createRecord and setValue change the in-memory tree. update then sends
 * the table's pending deletions, followed by an INSERT or UPDATE for each record that needs one.
 * The created set, shared by createRecord and update, marks records that must be inserted although
 * they already have an id.
 */
package com.miroria.api.data;

import com.miroria.api.calculator.Variable;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A table of a record tree as the database holds it: the table's name, its parent table, and
 * the writing of its changed records (new ones get their id from IdGen under the table's name).
 */
public class RecordView {

  public final String name;
  public String parentTable;
  public boolean oneToMany = false;
  /**
   * Weak, so every method that reads it first checks for null and then returns 0 or does nothing.
   */
  public final WeakReference<RecordTree> treeRef;
  /**
   * Records that got their id from IdGen in createRecord. The keys are weak, so records the tree
   * drops also leave this set.
   */
  private final Set<DataSet> created = Collections.newSetFromMap(new WeakHashMap<DataSet, Boolean>());

  public RecordView(RecordTree tree, String name, String parentTable) {
    this.treeRef = new WeakReference<RecordTree>(tree);
    this.name = name;
    this.parentTable = parentTable;
  }

  public String getTableName() {
    return name;
  }

  /** The id of the table's current record. */
  public int getRecordId() {
    RecordTree tree = treeRef.get();
    return tree == null ? 0 : tree.getCurrentRecordId(name);
  }

  /**
   * Adds a record under the parent record with the given id; it takes the given key as its id,
   * else a new one. Returns the id, or 0 when the tree is gone.
   */
  public int createRecord(int key, int parentId, boolean changed) {
    RecordTree tree = treeRef.get();
    if (tree == null) return 0;
    tree.addRecord(name);
    List<DataSet> records = tree.records(name);
    DataSet ds = records.get(records.size() - 1);
    // A positive key is used as it is. Otherwise IdGen supplies the id, and a result of 0 or less
    // makes the method return 0.
    int id = key > 0 ? key : IdGen.getNextId(name);
    if (id <= 0) return 0;
    tree.setId(name, ds, id);
    if (key <= 0) created.add(ds);
    // Only records with a parent table store their parent id; update binds it to parent_id on
    // insert.
    if (parentTable != null) tree.tableOfView(this).parentIds.put(ds, parentId);
    return id;
  }

  /** Sets a field of the record with the given index, telling the user of the change. */
  public void setValue(String field, Variable value, int parentId, DataUser user, int record, boolean changed) {
    RecordTree tree = treeRef.get();
    if (tree == null) return;
    List<DataSet> records = tree.records(name);
    // Makes the record whose id equals record the current one, so the put below writes to it. If
    // no id matches, the current record stays as it was.
    for (int i = 0; i < records.size(); i++) {
      Integer id = tree.idOf(name, records.get(i));
      if (id != null && id == record) {
        tree.setCurrentRecord(name, i);
        break;
      }
    }
    tree.put(name + '.' + field, value, user);
    // Clears the changed flag so update will not write this value.
    if (!changed) tree.resetChanged(name + '.' + field);
  }

  /** Writes the view's changed records to the database. */
  public void update(RecordTree tree) throws SQLException {
    Connection conn = com.miroria.api.utils.AGlobal.getConnectionEx();
    try {
      update(tree, conn);
    } finally {
      com.miroria.api.utils.AGlobal.relinquishConnection(conn);
    }
  }

  void update(RecordTree tree, Connection conn) throws SQLException {
    // Deletions run first; the list is then cleared so the next update does not repeat them.
    for (Integer id : tree.deletedIds(name)) {
      PreparedStatement ps = conn.prepareStatement("DELETE FROM " + name + " WHERE id = ?");
      try {
        ps.setInt(1, id);
        ps.executeUpdate();
      } finally {
        ps.close();
      }
    }
    tree.deletedIds(name).clear();
    for (DataSet ds : tree.records(name)) {
      List<String> columns = new ArrayList<String>();
      List<DataItem> items = new ArrayList<DataItem>();
      for (Map.Entry<String, DataItem> e : ds.items.entrySet()) {
        if (e.getValue().isChanged()) {
          columns.add(e.getKey().toString());
          items.add(e.getValue());
        }
      }
      Integer id = tree.idOf(name, ds);
      // A record is inserted when it has no id, has a negative id, or is in created. For example,
      // a record created with key 0 that got id 17 is in created, so it is still inserted.
      boolean isNew = id == null || id < 0 || created.contains(ds);
      // An existing record with no changed fields needs no statement.
      if (!isNew && columns.isEmpty()) continue;
      if (id == null || id < 0) {
        id = IdGen.getNextId(name);
        tree.setId(name, ds, id);
      }
      StringBuilder sql = new StringBuilder();
      if (isNew) {
        sql.append("INSERT INTO ").append(name).append(" (id");
        if (parentTable != null) sql.append(", parent_id");
        for (String c : columns) sql.append(", ").append(c);
        sql.append(") VALUES (?");
        if (parentTable != null) sql.append(", ?");
        for (int i = 0; i < columns.size(); i++) sql.append(", ?");
        sql.append(')');
      } else {
        sql.append("UPDATE ").append(name).append(" SET ");
        for (int i = 0; i < columns.size(); i++) sql.append(i > 0 ? ", " : "").append(columns.get(i)).append(" = ?");
        sql.append(" WHERE id = ?");
      }
      PreparedStatement ps = conn.prepareStatement(sql.toString());
      try {
        // An insert binds id, then parent_id, then the changed columns. An update binds the
        // columns, then the id, so with two changed columns the id is parameter 3.
        int n = 1;
        if (isNew) {
          ps.setInt(n++, id);
          if (parentTable != null) {
            Integer p = tree.parentIdOf(name, ds);
            ps.setInt(n++, p == null ? 0 : p);
          }
        }
        for (DataItem di : items) setParameter(ps, n++, di.variable);
        if (!isNew) ps.setInt(n, id);
        ps.executeUpdate();
      } finally {
        ps.close();
      }
      // Runs only after executeUpdate returns, so if the statement throws, the flags and the
      // created entry stay in place.
      for (DataItem di : items) di.setChanged(false);
      created.remove(ds);
    }
  }

  private static void setParameter(PreparedStatement ps, int n, Variable v) throws SQLException {
    // Type 0 binds SQL NULL, 1 a double, 3 a date, 5 a timestamp, 4 the text's bytes as a stream,
    // and any other type the text.
    switch (v.getType()) {
      case 0:
        ps.setNull(n, Types.VARCHAR);
        break;
      case 1:
        ps.setDouble(n, v.toDouble());
        break;
      case 3:
        ps.setDate(n, new java.sql.Date(v.toDate().getTime()));
        break;
      case 5:
        ps.setTimestamp(n, new Timestamp(v.toDate().getTime()));
        break;
      case 4:
        byte[] b = v.toString().getBytes();
        ps.setBinaryStream(n, new ByteArrayInputStream(b), b.length);
        break;
      default:
        ps.setString(n, v.toString());
    }
  }
}
