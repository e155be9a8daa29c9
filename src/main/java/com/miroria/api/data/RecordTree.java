package com.miroria.api.data;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The records of a patient: tables of records, each record a set of named values
 * ({@link DataSet}). A value is named {@code table.field}; each table has a current record,
 * which the reads and writes of its fields use. Every change is kept as a {@link ChangeRecord};
 * the changes between {@link #startUpdate()} and {@link #endUpdate()} form one edit that can be
 * undone ({@link #getLastEdit()}). Users of a field ({@link DataUser}) are told of its changes.
 * Tables are read from and written to the database table of the same name (column {@code id}
 * is the record's id, {@code parent_id} the id of its parent record), and can be exported as XML.
 */
public class RecordTree implements Cloneable {

  /** Switch of the program's flow, read by the record screens. */
  public static int controlFlag = 0;

  public Calculator calculator;
  public Calculator context;

  private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
  private final List<DataUser> treeUsers = new ArrayList<DataUser>();
  private MiroriaCompoundEdit currentEdit;
  private MiroriaCompoundEdit lastEdit;
  private int updateDepth = 0;
  private boolean readOnly = false;
  private boolean quiet = false;
  private boolean tempFire = true;
  private boolean tempMove = false;
  private boolean modified = false;
  private int refId = 0;
  private String episodeCode;
  private int nextNewId = -1;

  /** A table: its view and its records, with their ids, and the current one. */
  static class Table {
    final RecordView view;
    final List<DataSet> records = new ArrayList<DataSet>();
    final Map<DataSet, Integer> ids = new IdentityHashMap<DataSet, Integer>();
    final Map<DataSet, Integer> parentIds = new IdentityHashMap<DataSet, Integer>();
    final List<Integer> deleted = new ArrayList<Integer>();
    int current = 0;

    Table(RecordView view) {
      this.view = view;
    }

    DataSet currentSet() {
      return current >= 0 && current < records.size() ? records.get(current) : null;
    }
  }

  public RecordTree() {
    calculator = new Calculator(this);
    context = calculator;
  }

  // ---- tables and views

  private static String tableOf(String key) {
    int dot = key.indexOf('.');
    return (dot < 0 ? key : key.substring(0, dot)).toLowerCase();
  }

  private static String fieldOf(String key) {
    int dot = key.lastIndexOf('.');
    return dot < 0 ? null : key.substring(dot + 1);
  }

  private Table table(String name, boolean create) {
    String t = tableOf(name);
    Table table = tables.get(t);
    if (table == null && create) {
      table = new Table(new RecordView(this, t, null));
      tables.put(t, table);
    }
    return table;
  }

  /** The view of a table, made on first use. */
  public RecordView getView(String name) {
    return table(name, true).view;
  }

  public boolean isTable(String name) {
    return tables.containsKey(tableOf(name));
  }

  /** The parent table of a table, or null. */
  public String getParent(String name) {
    Table t = table(name, false);
    return t == null ? null : t.view.parentTable;
  }

  /** Whether a table (or the table of a field) is the ancestor table or descends from it. */
  public boolean isAncestor(String name, String ancestor) {
    if (name == null || ancestor == null) return false;
    String a = tableOf(ancestor);
    for (String t = tableOf(name); t != null; t = getParent(t)) {
      if (t.equals(a)) return true;
    }
    return false;
  }

  /** Whether a table holds many records for one parent record. */
  public boolean getOneToMany(String name) {
    Table t = table(name, false);
    return t != null && t.view.oneToMany;
  }

  /** The records of a table. */
  List<DataSet> select(String name) {
    Table t = table(name, false);
    return t == null ? new ArrayList<DataSet>() : new ArrayList<DataSet>(t.records);
  }

  // ---- records

  public int getRecordCount(String name) {
    Table t = table(name, false);
    return t == null ? 0 : t.records.size();
  }

  public int getCurrentRecord(String name) {
    Table t = table(name, false);
    return t == null ? 0 : t.current;
  }

  public int getCurrentRecordId(String name) {
    Table t = table(name, false);
    DataSet ds = t == null ? null : t.currentSet();
    Integer id = ds == null ? null : t.ids.get(ds);
    return id == null ? 0 : id;
  }

  public void setCurrentRecord(String name, int record) {
    Table t = table(name, true);
    // one past the last record selects a record that the next store adds
    if (record < 0 || record > t.records.size()) return;
    t.current = record;
    if (!tempMove) fireSelection(tableOf(name), record);
  }

  /** Moves every table to the given record. */
  public void setCurrentRecord(boolean fire, int record) {
    for (String name : tables.keySet()) {
      Table t = tables.get(name);
      if (record < t.records.size()) t.current = record;
      if (fire) fireSelection(name, t.current);
    }
  }

  private void fireSelection(String table, int record) {
    for (DataUser u : treeUsers) {
      if (u instanceof RecordListener) ((RecordListener) u).recordSelectionChanged(table, record);
    }
  }

  /** Adds an empty record to a table and makes it the current one; returns its index. */
  public int addRecord(String name) {
    Table t = table(name, true);
    DataSet ds = new DataSet(t.records.size(), t.records.size(), true);
    t.records.add(ds);
    t.ids.put(ds, nextNewId--);
    String parent = t.view.parentTable;
    if (parent != null) t.parentIds.put(ds, getCurrentRecordId(parent));
    t.current = t.records.size() - 1;
    modified = true;
    return t.current;
  }

  /** Whether the current record of a table has not been stored in the database yet. */
  public boolean isNewRecord(String name) {
    return getCurrentRecordId(name) < 0;
  }

  public boolean deleteCurrentRecord(String name) {
    Table t = table(name, false);
    DataSet ds = t == null ? null : t.currentSet();
    if (ds == null || readOnly) return false;
    Integer id = t.ids.remove(ds);
    if (id != null && id > 0) t.deleted.add(id);
    t.records.remove(ds);
    if (t.current >= t.records.size()) t.current = Math.max(0, t.records.size() - 1);
    modified = true;
    return true;
  }

  public void setRefId(int refId) {
    this.refId = refId;
  }

  public void setEpisodeCode(String code) {
    this.episodeCode = code;
  }

  // ---- values

  /**
   * The value of a field in the current record of its table, or null; a user (DataUser) is told
   * of its changes.
   */
  public Variable get(String key, Object user) {
    DataUser u = user instanceof DataUser ? (DataUser) user : null;
    Table t = table(key, u != null);
    String field = fieldOf(key);
    if (t == null || field == null) return null;
    if (t.currentSet() == null) {
      if (u == null) return null;
      addRecord(key);
    }
    return t.currentSet().getVariable(field, u);
  }

  /** The value of a field in the given record of its table, or null. */
  public Variable get(String key, int record) {
    Table t = table(key, false);
    String field = fieldOf(key);
    if (t == null || field == null || record < 0 || record >= t.records.size()) return null;
    return t.records.get(record).getVariable(field, null);
  }

  /**
   * Stores a value into a field of the current record (a record is added when its table has
   * none); the other users of the field are told, a user (DataUser) given is not.
   */
  public boolean put(String key, Variable value, Object source) {
    if (readOnly) return false;
    DataUser user = source instanceof DataUser ? (DataUser) source : null;
    String field = fieldOf(key);
    if (field == null) return false;
    Table t = table(key, true);
    if (t.currentSet() == null) addRecord(key);
    Variable v = null;
    if (value != null && value.getType() != 0) {
      v = new Variable(calculator);
      v.Assign(value);
    }
    ChangeRecord cr = t.currentSet().update(field, v, user);
    if (cr != null) {
      modified = true;
      startUpdate();
      currentEdit.addEdit(cr);
      endUpdate();
    }
    return true;
  }

  /** Clears a field of the current record. */
  public boolean remove(String key, Object user) {
    return put(key, null, user);
  }

  /** Stops telling a user of a field's changes. */
  public void removeUser(String key, DataUser user) {
    Table t = table(key, false);
    String field = fieldOf(key);
    if (t == null || field == null) return;
    for (DataSet ds : t.records) ds.removeUser(field, user);
  }

  private Variable var() {
    return new Variable(calculator);
  }

  /** Stores a new variable, given its value by assign. */
  private boolean storeAssigned(String key, Consumer<Variable> assign, Object user) {
    Variable v = var();
    assign.accept(v);
    return put(key, v, user);
  }

  public boolean store(String key, String value, Object user) {
    return storeAssigned(key, v -> v.Assign(value), user);
  }

  public boolean store(String key, int value, Object user) {
    return storeAssigned(key, v -> v.Assign(value), user);
  }

  public boolean store(String key, double value, Object user) {
    return storeAssigned(key, v -> v.Assign(value), user);
  }

  public boolean store(String key, float value, Object user) {
    return store(key, (double) value, user);
  }

  public boolean store(String key, boolean value, Object user) {
    return storeAssigned(key, v -> v.Assign(value), user);
  }

  public boolean store(String key, Date value, Object user) {
    return storeAssigned(key, v -> {
      if (value instanceof Timestamp) v.Assign((Timestamp) value);
      else v.Assign(value);
    }, user);
  }

  /** Stores binary data (an image, a drawing); null clears the field. */
  public boolean store(String key, java.io.ByteArrayInputStream value) {
    if (value == null) return remove(key, null);
    return storeAssigned(key, v -> v.Assign(value), (Object) null);
  }

  /** Stores a value; when not marked as changed, the field counts as unchanged afterwards. */
  public boolean store(String key, String value, boolean changed) {
    return mark(key, store(key, value, (Object) null), changed);
  }

  public boolean store(String key, int value, boolean changed) {
    return mark(key, store(key, value, (Object) null), changed);
  }

  public boolean store(String key, boolean value, boolean changed) {
    return mark(key, store(key, value, (Object) null), changed);
  }

  public boolean store(String key, Date value, boolean changed) {
    return mark(key, store(key, value, (Object) null), changed);
  }

  private boolean mark(String key, boolean stored, boolean changed) {
    if (stored && !changed) resetChanged(key);
    return stored;
  }

  /** Marks a field of the current record as unchanged. */
  public void resetChanged(String key) {
    Table t = table(key, false);
    String field = fieldOf(key);
    if (t == null || field == null || t.currentSet() == null) return;
    t.currentSet().markUnchanged(field);
  }

  /** Puts an episode value given by a host system into the current record. */
  public boolean pushEpisodeData(String key, Variable value) {
    boolean ro = readOnly;
    readOnly = false;
    try {
      return put(key, value, (Object) null);
    } finally {
      readOnly = ro;
    }
  }

  /** Whether the current record of a table holds no value. */
  public boolean isRecordEmpty(String name) {
    Table t = table(name, false);
    DataSet ds = t == null ? null : t.currentSet();
    if (ds == null) return true;
    for (DataItem di : ds.items.values()) {
      if (di.variable.getType() != 0) return false;
    }
    return true;
  }

  /** Whether the tree holds any record. */
  public boolean isValid() {
    for (Table t : tables.values()) {
      if (!t.records.isEmpty()) return true;
    }
    return false;
  }

  /** Tells the users of the fields of the current records their values again. */
  public void updateTree() {
    for (Table t : tables.values()) {
      DataSet ds = t.currentSet();
      if (ds == null) continue;
      for (Map.Entry<String, DataItem> e : ds.items.entrySet()) e.getValue().updateUsers(null, e.getKey());
    }
  }

  /** A copy of the tree with copies of its records, without their users and edits. */
  public Object clone() {
    RecordTree copy = new RecordTree();
    for (Map.Entry<String, Table> e : tables.entrySet()) {
      Table from = e.getValue();
      Table to = new Table(new RecordView(copy, from.view.name, from.view.parentTable));
      to.view.oneToMany = from.view.oneToMany;
      for (DataSet ds : from.records) {
        DataSet c = (DataSet) ds.clone();
        to.records.add(c);
        if (from.ids.containsKey(ds)) to.ids.put(c, from.ids.get(ds));
        if (from.parentIds.containsKey(ds)) to.parentIds.put(c, from.parentIds.get(ds));
      }
      to.current = from.current;
      copy.tables.put(e.getKey(), to);
    }
    copy.readOnly = readOnly;
    copy.refId = refId;
    copy.episodeCode = episodeCode;
    return copy;
  }

  public boolean isModified() {
    if (modified) return true;
    for (Table t : tables.values()) {
      for (DataSet ds : t.records) {
        for (DataItem di : ds.items.values()) {
          if (di.isChanged()) return true;
        }
      }
    }
    return false;
  }

  // ---- updates and undo

  /** Starts an edit: the changes until the matching endUpdate form one undoable edit. */
  public void startUpdate() {
    if (updateDepth++ == 0) currentEdit = new MiroriaCompoundEdit();
  }

  public void endUpdate() {
    if (updateDepth == 0) return;
    if (--updateDepth == 0) {
      currentEdit.end();
      if (!currentEdit.getChanges().isEmpty()) lastEdit = currentEdit;
      currentEdit = null;
    }
  }

  /** The last edit made, which can be undone and redone; null before any. */
  public MiroriaCompoundEdit getLastEdit() {
    return lastEdit;
  }

  /** Undoes the last edit (Edit menu); throws CannotUndoException when there is none to undo. */
  public void undo() {
    if (lastEdit == null) throw new javax.swing.undo.CannotUndoException();
    lastEdit.undo();
  }

  /** Redoes the last edit undone; throws CannotRedoException when there is none to redo. */
  public void redo() {
    if (lastEdit == null) throw new javax.swing.undo.CannotRedoException();
    lastEdit.redo();
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void setQuiet(boolean quiet) {
    this.quiet = quiet;
  }

  public boolean getTempFire() {
    return tempFire;
  }

  /** Whether record moves and changes are told to the record screens. */
  public void setTempFire(boolean fire) {
    tempFire = fire;
  }

  /** Marks moves of the current record as temporary (a loop of a calculation), which are not told. */
  public void setTempMove(boolean all, boolean temporary) {
    tempMove = temporary;
  }

  public Calculator getCalculator() {
    return calculator;
  }

  // ---- database

  /** Loads a table's record by id, with the records of its child tables, and makes it current. */
  public boolean loadRecord(String name, int id) {
    return loadRecord(name, id, true);
  }

  /** Loads a table's record by id, with the records of its child tables when asked. */
  public boolean loadRecord(String name, int id, boolean children) {
    Table t = table(name, true);
    Connection conn = null;
    try {
      conn = AGlobal.getConnectionEx();
      loadRows(conn, t, "id", id);
      if (children) {
        for (Table child : tables.values()) {
          if (t.view.name.equalsIgnoreCase(child.view.parentTable)) loadRows(conn, child, "parent_id", id);
        }
      }
      return t.currentSet() != null;
    } catch (SQLException e) {
      ErrorReport.process(e);
      return false;
    } finally {
      AGlobal.relinquishConnection(conn);
    }
  }

  /** Builds the tree of a patient: loads the table's record with the given id. */
  public boolean BuildTree(String name, int id) {
    return loadRecord(name, id);
  }

  private void loadRows(Connection conn, Table t, String column, int id) throws SQLException {
    PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + t.view.getTableName() + " WHERE " + column + " = ?");
    try {
      ps.setInt(1, id);
      ResultSet rs = ps.executeQuery();
      ResultSetMetaData md = rs.getMetaData();
      boolean wasModified = modified;
      while (rs.next()) {
        addRecord(t.view.name);
        modified = wasModified;
        DataSet ds = t.currentSet();
        for (int c = 1; c <= md.getColumnCount(); c++) {
          String col = md.getColumnLabel(c).toLowerCase();
          Object o = rs.getObject(c);
          if (col.equals("id")) {
            t.ids.put(ds, rs.getInt(c));
            continue;
          }
          if (col.equals("parent_id")) {
            t.parentIds.put(ds, rs.getInt(c));
            continue;
          }
          if (o == null) continue;
          Variable v = var();
          if (o instanceof Timestamp) v.Assign((Timestamp) o);
          else if (o instanceof Date) v.Assign((Date) o);
          else if (o instanceof Number) v.Assign(((Number) o).doubleValue());
          else v.Assign(o.toString());
          ds.items.put(col, new DataItem(v, false));
        }
      }
    } finally {
      ps.close();
    }
  }

  public boolean writeData() {
    return writeData(true);
  }

  /** Writes the changed records of every table to the database; when asked, commits. */
  public boolean writeData(boolean commit) {
    if (readOnly) return false;
    Connection conn = null;
    try {
      conn = AGlobal.getConnectionEx();
      for (Table t : tables.values()) t.view.update(this, conn);
      if (commit) conn.commit();
      modified = false;
      return true;
    } catch (SQLException e) {
      ErrorReport.process(e);
      return false;
    } finally {
      AGlobal.relinquishConnection(conn);
    }
  }

  Table tableOfView(RecordView view) {
    return table(view.name, true);
  }

  /** Takes the new state of a view's records into the tree. */
  public void refresh(RecordView view) {
    Table t = table(view.name, true);
    if (t.current >= t.records.size()) t.current = 0;
  }

  // ---- export

  /** Reads the records of an XML export file into the tree; returns the id of the main record, 0 on failure. */
  public int importXml(File file) {
    return new XmlRecordLoader(this, file).load();
  }

  public boolean export() {
    File file = new File(AGlobal.getTempDir(), "records.xml");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      return export(out, true, false);
    } catch (IOException e) {
      ErrorReport.process(e);
      return false;
    }
  }

  public boolean export(OutputStream out) {
    return export(out, false, false);
  }

  public boolean export(ByteArrayOutputStream out) {
    return export((OutputStream) out, false, false);
  }

  /**
   * Writes the records as XML: a {@code records} element holding an element per record, named
   * after its table, with attributes id and parent, and an element per field holding its value.
   */
  public boolean export(OutputStream out, boolean all, boolean changedOnly) {
    try {
      Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<records>\n");
      for (Table t : tables.values()) {
        for (DataSet ds : t.records) {
          Integer id = t.ids.get(ds);
          Integer parent = t.parentIds.get(ds);
          w.write(" <" + t.view.name + " id=\"" + (id == null ? 0 : id) + "\" parent=\"" + (parent == null ? 0 : parent) + "\">\n");
          for (Map.Entry<String, DataItem> e : ds.items.entrySet()) {
            DataItem di = e.getValue();
            if (di.variable.getType() == 0 || changedOnly && !di.isChanged()) continue;
            w.write("  <" + e.getKey() + ">" + escape(di.variable.toString()) + "</" + e.getKey() + ">\n");
          }
          w.write(" </" + t.view.name + ">\n");
        }
      }
      w.write("</records>\n");
      w.flush();
      return true;
    } catch (IOException e) {
      ErrorReport.process(e);
      return false;
    }
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  // package access for the views
  List<DataSet> records(String table) {
    return table(table, true).records;
  }

  Integer idOf(String table, DataSet ds) {
    return table(table, true).ids.get(ds);
  }

  void setId(String table, DataSet ds, int id) {
    table(table, true).ids.put(ds, id);
  }

  Integer parentIdOf(String table, DataSet ds) {
    return table(table, true).parentIds.get(ds);
  }

  List<Integer> deletedIds(String table) {
    return table(table, true).deleted;
  }

  // ---- cases

  /**
   * Makes the record with the given id the current one of its table, where it belongs to the record
   * {@code recordNo} or has no parent; false when there is none.
   */
  public boolean setCaseFromExam(int recordNo, int caseId) {
    for (Map.Entry<String, Table> e : tables.entrySet()) {
      Table t = e.getValue();
      for (int i = 0; i < t.records.size(); i++) {
        DataSet ds = t.records.get(i);
        Integer id = t.ids.get(ds);
        Integer parent = t.parentIds.get(ds);
        if (id != null && id == caseId && (parent == null || parent == recordNo)) {
          setCurrentRecord(e.getKey(), i);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Copies, in each table whose current record is new, the values of its record at the given index
   * that the new record does not hold yet.
   */
  public void copyHistory(int index) {
    for (Map.Entry<String, Table> e : tables.entrySet()) {
      Table t = e.getValue();
      DataSet to = t.currentSet();
      Integer id = to == null ? null : t.ids.get(to);
      if (id == null || id >= 0 || index < 0 || index >= t.records.size() || t.records.get(index) == to) continue;
      DataSet from = t.records.get(index);
      for (String field : new ArrayList<String>(from.items.keySet())) {
        if (to.getVariable(field, null) != null) continue;
        Variable v = from.getVariable(field, null);
        if (v != null) put(e.getKey() + "." + field, v, null);
      }
    }
  }

  /** The time of the examination that is added next. */
  private String examTime;

  public void setExamTime(String time) {
    examTime = time;
  }

  /**
   * Fills the graph with the values of its chart: a point for each record of the table that holds
   * the charted item (the chart's yFormat, else its name), x from the item named by the chart's
   * xFormat; the current record's point is marked.
   */
  public void createGraphData(com.miroria.api.chart.Graph graph) {
    com.miroria.api.chart.GraphData data = new com.miroria.api.chart.GraphData();
    data.addSeries(0);
    com.miroria.api.chart.Chart chart = graph.getChart();
    if (chart != null && chart.xFormat != null) {
      String yKey = chart.yFormat != null ? chart.yFormat : chart.getName();
      int current = getCurrentRecord(yKey);
      for (int i = 0; i < getRecordCount(yKey); i++) {
        Variable x = get(chart.xFormat, i);
        Variable y = get(yKey, i);
        if (x == null || y == null || x.getType() == 0 || y.getType() == 0) continue;
        data.addPoint(0, new com.miroria.api.chart.XYPoint(x.toDouble(), y.toDouble(), i == current, i == current));
      }
    }
    graph.setGraphData(data);
  }
}
