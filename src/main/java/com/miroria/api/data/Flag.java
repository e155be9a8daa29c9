/*
 * Keeps a static registry of flag definitions and turns them into a FlagSet of texts for a
 * RecordTree. Each definition pairs a text DNA with an optional expression, keyed by a lowercased
 * id. Definitions are added through register, addList, update and setFlag; setFlag also writes to
 * the database. getFlags reloads the lists of flagged names through loadAll whenever the tree's
 * case type differs from the cached caseType. loadAll walks XML blocks read from the database,
 * recursing through nested, linked and chained blocks. It sorts each known flag id into
 * pendingNames, which are evaluated once, or ancestorNames, which are evaluated for every record
 * pair.
 */
package com.miroria.api.data;

import com.miroria.api.calculator.Variable;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.UserAction;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.PDBConnection;
import com.miroria.api.utils.db.PreparedStatementHelper;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The close and rollback calls come from PreparedStatementHelper. Instances hold only a DNA and an
 * expression; all registry and load state is static and shared.
 */
public final class Flag extends PreparedStatementHelper {
  
  /**
   * A positive value makes applyFlag use Text.get(dna) as the flag text with no label; otherwise
   * the text is derived from Dictionary.
   */
  private int dna;
  /**
   * Evaluated by the tree's calculator; null means the flag applies without a condition.
   */
  private String expression;
  
  /**
   * Keys are always lowercased, so lookups through get are case-insensitive.
   */
  private static Hashtable<String, Flag> flags = new Hashtable<String, Flag>();
  /**
   * Both lists are null until loadAll first runs, and each loadAll replaces both.
   */
  static ArrayList<String> pendingNames; // entries may be kept as [recordPath:]examName
  static ArrayList<String> ancestorNames;
  
  /**
   * -1 never matches a loaded case type, so resetting to it forces loadAll on the next getFlags.
   */
  private static int caseType = -1;
  
  /**
   * Both formats are rebuilt at the start of each getFlags, before applyFlag reads them.
   */
  private static DecimalFormat numberFormat;
  private static DateFormat dateFormat; 
  
  static void register(String flagId, int dna, String expression) {
    Flag flag = new Flag();
    flag.dna = dna;
    flag.expression = expression;
    
    // A second registration under the same id, in any letter case, replaces the first.
    flags.put(flagId.toLowerCase(), flag);
    }


/*
 Create a flag whose expression matches the flagged items of the given list
*/
  public static void addList(String flagId, String listId) {
    // Each alert item adds the term flagId + strings[9] + itemId, joined by strings[10]; items 3
    // and 7 give flagId, strings[9], 3, strings[10], flagId, strings[9], 7.
    StringBuilder expression = new StringBuilder();
    
    Iterator iterator = Lists.iterator(listId);
    
    while (iterator.hasNext()) {
      ListItem item = (ListItem) iterator.next();
      
      if (item.alertItem) {
        if (expression.length() > 0) expression.append(strings[10]);
        expression.append(flagId).append(strings[9]).append(item.getItemId());
        }
      }
    
    // With no alert items nothing is stored and any existing flag under this id is kept; a stored
    // flag has DNA 0, so its text comes from Dictionary.
    if (expression.length() > 0) {
      Flag flag = new Flag();
      flag.expression = expression.toString();

      flags.put(flagId.toLowerCase(), flag);
      
      caseType = -1;
      }
    }
  
/*
 mode 2 removes the flag, mode 1 adds or updates it
*/
  static void update(String flagId, int mode, int dna, String expression) {
    flagId = flagId.toLowerCase();
    
    // Any mode other than 1 or 2 changes no flag and only invalidates caseType.
    if (mode == 2) {
      flags.remove(flagId);
      }
    
    else if (mode == 1) {
      Flag flag = flags.get(flagId);
    
      if (flag != null) {
        // On update a non-positive DNA or a null expression keeps the current value, while a new
        // flag stores them as given.
        if (dna > 0) flag.dna = dna;
        
        if (expression != null) flag.expression = expression;
        }
      else {
        flag = new Flag();
        flag.dna = dna;
        flag.expression = expression;
      
        flags.put(flagId, flag); 
        }
      }
    
    caseType = -1; // force reload on next getFlags
    }

/*
 Return the flag with the given id
*/
  public static Flag get(String flagId) {
    return flags.get(flagId.toLowerCase());
    }
  
  public int getDna() {
    return dna;
    }
  
  public String getExpression() {
    return expression;
    }
  
/* Add or remove the flag and save it to the database
*/  
  public static void setFlag(String exmShortcut, String flagShortcut, boolean active, int dna, String expression) {
    PreparedStatement ps = null;
    PDBConnection conn = null;
    
    try {
      conn = AGlobal.getConnectionEx();
      // Parameters 1 to 3 are the new values and 4 and 5 are the two shortcuts identifying the
      // row.
      ps = conn.prepareStatement(strings[1]);

      ps.setBoolean(1, active);
      ps.setInt(2, dna);
      ps.setString(3, expression);
      ps.setString(4, exmShortcut);
      ps.setString(5, flagShortcut);
      
      ps.executeUpdate();
      
      AGlobal.getConnection().commit();

      // The cache is touched only after the commit succeeds; the key matches loadBlock's name +
      // mask form, so "AB" and "x1" give "abx1".
      String flagId = (exmShortcut + "" + flagShortcut).toLowerCase();
      
      // caseType is not reset here, so the loaded name lists stay as they are until the next
      // reload.
      if (active) {
        Flag flag = flags.get(flagId);
      
        if (flag == null) {
          flag = new Flag();
        
          flags.put(flagId, flag); 
          }
      
        flag.dna = dna;
        flag.expression = expression;
        }
      else
        flags.remove(flagId);
      }
    catch (SQLException e) {
      // On failure the cache is left unchanged and the message is shown in an error dialog.
      rollback(conn, Level.WARNING);
      
      e.printStackTrace();
      
      JOptionPane.showMessageDialog(AGlobal.getFrame(), e.getMessage(), strings[2], JOptionPane.ERROR_MESSAGE);
      }
    finally {
      close(ps);
      
      // Runs on success and failure alike, so the connection is always handed back.
      AGlobal.relinquishConnection(conn);
      }
    }
  
/* Build the flag set for the record tree, reloading the flag definitions
 when the case type has changed
*/
  public static FlagSet getFlags(RecordTree tree)
    {
    // The outer finally clears the busy state even when loading or evaluation throws.
    AGlobal.setBusy(true);

    try {
      long tempoInSeconds= System.currentTimeMillis();
      
      Variable qint = tree.get(strings[7], null);
      
      // loadAll records the new case type itself, so later calls with the same case type skip the
      // reload.
      if (caseType != qint.toInt()) loadAll(tree);
      
      numberFormat = (DecimalFormat) NumberFormat.getNumberInstance();
  
      dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
     
      FlagSet flags = new FlagSet(tree);
      
      // Pending names are tied to no record position, so both indexes are passed as -1.
      for (String name : pendingNames)
        Flag.applyFlag(flags, name, tree, -1, -1);
      
      // Kept off while the loops below switch current records, and restored in the finally.
      tree.setTempFire(false);
      
      try {
        // The current positions are saved so the user's selection can be restored after the loops.
        int cnt6 = tree.getRecordCount(strings[6]);
        int rec6 = tree.getCurrentRecord(strings[6]);
        int rec5 = tree.getCurrentRecord(strings[5]);
      
        for (int c = 0; c < cnt6; c++) {
          tree.setCurrentRecord(strings[6], c);
             
          for (String name : ancestorNames) {
            // Math.max makes each name run at least once; with 2 records of strings[6] and none of
            // strings[5], a name is applied at (0,0) and (1,0).
            int cnt5 = Math.max(1, tree.getRecordCount(strings[5]));
            
            for (int r5 = 0; r5 < cnt5; r5++) {
              tree.setCurrentRecord(strings[5], r5);
              
              applyFlag(flags, name, tree, c, r5);
              }
            }
          }

        tree.setCurrentRecord(strings[6], rec6);
        tree.setCurrentRecord(strings[5], rec5);
        }
      finally {
        tree.setTempFire(true);
        }

      // Prints the elapsed milliseconds.
      System.out.println(System.currentTimeMillis() - tempoInSeconds + strings[4]);
  
      return flags;
      }
    finally {
      AGlobal.setBusy(false);
      }
    }
  
/*
 Only non-null flag text is added to flags
 examId: full name, delimited by '.' 
*/
  private static void applyFlag(FlagSet flags, String name, RecordTree tree, int r6, int r5) {
    String eud = null; // referred record path, if any
    
    // Only a colon after position 0 splits the name, so "rec.field:exam.code" gives eud
    // "rec.field" and name "exam.code".
    int cv0 = name.indexOf(':');

    if (cv0 > 0) {
      eud = name.substring(0, cv0);
      name = name.substring(cv0 + 1);
      }
    
    // The record id is the text before the first dot, so the name must contain a dot.
    String recId = name.substring(0, name.indexOf('.'));
    
    // These records are read once, even when they are one-to-many.
    boolean single = recId.equalsIgnoreCase(strings[8]) || recId.equalsIgnoreCase(strings[6]) || recId.equalsIgnoreCase(strings[5]);
    
    // only other one-to-many records are checked per instance
    int ecnt = !single && tree.getOneToMany(recId)? tree.getRecordCount(recId) : 1;
    
    // ecnt is 1 except for other one-to-many records, where each instance is checked.
    for (int e = 0; e < ecnt; e++) {
      // The instance index is passed only when there are several instances; a single one is read
      // without it.
      Variable codev = ecnt > 1? tree.get(name, e) : tree.get(name, null);
      
      // Missing or false values produce no flag for this instance.
      if (codev == null) continue;
      
      else if (!codev.isTrue()) continue;
      
      // The value read is used as a record id: that record of the referred entity is loaded, and
      // the referred field is then read from it.
      if (eud != null) {
        String entityId = eud.substring(0, eud.indexOf('.'));
      
        if (!tree.loadRecord(entityId, codev.toInt())) continue;
        
        codev = tree.get(eud, null);
      
        if (codev == null) continue;
        }
      
      // The definition is looked up under the referred path when there is one, otherwise under the
      // name itself.
      String examId = eud != null? eud : name;

      Flag pair = Flag.flags.get(examId);
      
      if (pair.expression != null) {
        Variable checkv = tree.calculator.eval(pair.expression);
      
        if (checkv == null || !checkv.isTrue()) return;
        }
      
      String label = null;
      String text = null;
      int flDna = pair.dna;
      
      // DNA-based flags get text only; label stays null.
      if (flDna > 0)
        text = Text.get(pair.dna);
      
      else {
        // Otherwise the label comes from the dictionary's DNA for the field and the text from its
        // value, formatted by the dictionary type.
        flDna = Dictionary.getDNA(examId);
        
        label = Text.get(flDna);
        
        String type = Dictionary.getType(examId);
        
        if (type.equals("")) {
          // The dictionary length sets the fraction digits, so with length 2 the value 3.14159
          // formats as 3.14 in an English locale.
          numberFormat.setMaximumFractionDigits(Dictionary.getLength(examId));
          
          text = numberFormat.format(codev.toDouble());
          }
        
        else if (type.equals(""))
          text = codev.toString();
        
        else if (type.equals(""))
          text = dateFormat.format(codev.toDate());
         
        else if (type.equals(""))
          text = Lists.getListText(Dictionary.getList(examId), codev.toInt());
        
        else if (type.equals("")) {
          // For this type the label becomes the text and no separate label is kept.
          text = label;
          label = null;
          }
        }
      
      // Entries are keyed by the instance name, not the referred path, along with the record
      // positions passed in.
      if (text != null)
        flags.add(name, label, text, r6, r5);
      }
    }

/*
 Rebuild the lists of flagged examination names for the current case type
*/
  final static void loadAll(RecordTree tree) {
    // Fresh lists drop the names gathered for any earlier case type.
    pendingNames = new ArrayList<String>();
    ancestorNames = new ArrayList<String>();
    
    // caseType is stored before loading, so a failed load is not retried until caseType is
    // invalidated.
    caseType = tree.get(strings[7], null).toInt();
    String setId = CaseTypes.getSet(caseType);
    
    // UserAction decides which block groups are hidden and which blocks each group contains.
    UserAction hidden = new UserAction();
    
    DocumentReader reader = new DocumentReader(strings[19], false);
    
    PDBConnection conn = null;
    
    try {
      conn = AGlobal.getConnectionEx();
      
      for (int cp : Flag.findBlockIds(setId)) {
        if (hidden.isHidden(cp)) continue;
  
        if (cp == 55) continue;
        
        for (int block : hidden.getBlocks(cp))
         loadBlock(block, reader, tree, null, conn);
        }
      }
    catch (Exception e) {
      // Any failure is reported, and the lists keep whatever was gathered before it.
      ErrorReport.process(e, strings[18]);
      }
    finally {
      AGlobal.relinquishConnection(conn);
      }
    }

  private static void loadBlock(int blockId, DocumentReader reader, RecordTree tree, String csr, PDBConnection conn) throws Exception 
    {
    // bytes stays null when no row is found or the column is null, and the method then returns.
    RawEntry raw = Flag.loadRecordData(blockId, conn);
    
    if (raw.bytes == null) return;
    
    // Empty content skips both the XML entries and the chained block ids below.
    if (raw.bytes.length > 0) {
      Document doc = reader.readDocument(new ByteArrayInputStream(raw.bytes));

      if (doc != null) {
        Element x = doc.getDocumentElement();
        x.normalize();

        NodeList entries = x.getChildNodes();

        for (int node = 0; node < entries.getLength(); node++) {
          Node en = entries.item(node);
  
          // Only children named strings[12] count. The first letter of the kind selects a nested
          // block, a linked document, or a plain entry with name and mask.
          if (en.getNodeName().equals(strings[12])) {
            AttributeMap ats = new AttributeMap(en.getAttributes());
            
            String name = ats.getString(strings[15]);
            String mask = ats.getString(strings[13]);
            String kind = ats.getString(strings[14]);
            
            if (kind.charAt(0) == 'A') // nested block
              loadBlock(ats.getInt(strings[11]), reader, tree, null, conn);
            
            else if (kind.charAt(0) == 'Z') // linked document
              loadLink(name, mask, ats, reader, tree, conn);
            
            else if (name != null && mask != null) {
              // Only ids already in the registry are collected; other entries are ignored.
              String flagId = (name + "" + mask).toLowerCase();
              
              if (flags.containsKey(flagId)) {
                // For entries reached through a link, csr is the referring name.mask, and its
                // record decides the list instead of the entry's own name.
                if (csr != null) {
                  String recId = csr.substring(0, csr.indexOf('.'));
                  
                  // Names under an ancestor of strings[6] go to ancestorNames and are evaluated
                  // per record pair in getFlags.
                  if (tree.isAncestor(recId, strings[6])) ancestorNames.add(flagId + "" + csr);
                  else pendingNames.add(flagId + "" + csr);
                  }
                else if (tree.isAncestor(name, strings[6])) ancestorNames.add(flagId);
                else pendingNames.add(flagId);
                }
              }
            }
          }
        }
      
      // The second column lists more block ids; each token taken from it is parsed as an integer
      // and loaded recursively.
      String key = raw.name; // further block ids
      
      if (key == null) return;

      int enx = key.length();
      
      if (enx <= 0) return;

      // Only the text before the first ';' is kept, so "12;rest" becomes "12"; a ';' at position 0
      // is not cut.
      enx = key.indexOf(';');
      
      if (enx > 0) key = key.substring(0, enx);

      for (StringTokenizer et = new StringTokenizer(key.trim(), ""); et.hasMoreTokens();)
        loadBlock(Integer.valueOf(et.nextToken()), reader, tree, null, conn);
      }
    }
    
  private static void loadLink(String name, String mask, AttributeMap ats, DocumentReader reader, RecordTree tree, PDBConnection conn)
    {
    // The id between the first and second colon is taken, so "a:b:c" gives "b"; with no later
    // colon the method returns.
    String idxSpec = ats.getString(strings[17]);
    
    int cPos = idxSpec.indexOf(':');
    
    idxSpec = idxSpec.substring(cPos + 1);
    
    cPos = idxSpec.indexOf(':');
    
    if (cPos <= 0) return;
    
    idxSpec = idxSpec.substring(0, cPos);
    
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      // The query maps that id to a block id; no row or a non-positive id ends the method.
      ps = conn.prepareStatement(strings[16]);
      ps.setString(1, idxSpec);
            
      rs = ps.executeQuery();
  
      boolean more = rs.next();
      int parsedId = more? rs.getInt(1) : 0;
  
      if (parsedId <= 0) return;
      
      String fqn = null;
      
      // With a null name csr is null, so the linked entries are sorted by their own names.
      if (name != null) fqn = name + '.' + mask;
      
      loadBlock(parsedId, reader, tree, fqn, conn);
      }
    catch (Exception e) {
      // Errors are reported here, not rethrown, so the enclosing block goes on with its other
      // entries.
      ErrorReport.process(e);
      }
    finally { 
      close(ps);
      close(rs);
      }
    }
    
  /**
   * Uses and returns its own connection; after an SQLException the ids read so far are returned.
   */
  private static List<Integer> findBlockIds(String setId) {
    ArrayList<Integer> ids = new ArrayList<Integer>();
    
    PreparedStatement ps = null;
    ResultSet rs = null;
    PDBConnection conn = null;
    
    try {
      conn = AGlobal.getConnectionEx();
      
      ps = conn.prepareStatement(strings[0]);
      ps.setString(1, setId);
      
      rs = ps.executeQuery();

      while (rs.next()) ids.add(rs.getInt(1));
      }
    catch (SQLException e) {
      ErrorReport.process(e);
      }
    finally {
      close(ps);
      close(rs);
      
      AGlobal.relinquishConnection(conn);
      }
    
    return ids;
    }
  
  /**
   * Runs on the caller's connection, which it neither closes nor returns.
   */
  private static RawEntry loadRecordData(int exmId, PDBConnection conn) {
    RawEntry raw = new RawEntry();
        
    PreparedStatement ps = null;
    ResultSet rs = null;
    
    try {
      ps = conn.prepareStatement(strings[3]);
      ps.setInt(1, exmId);
      
      rs = ps.executeQuery();
      
      if (rs.next()) {
        // For database types 5 and 6 the column is read as text and turned into bytes with the
        // platform charset; others are read as raw bytes.
        if (AProperties.DBType() == 5 || AProperties.DBType() == 6) {
          String uri = rs.getString(1);

          if (uri != null) raw.bytes = uri.getBytes();
          }
        else raw.bytes = rs.getBytes(1);

        raw.name = rs.getString(2);
        }
      }
    catch (SQLException e) {
      ErrorReport.process(e);
      }
    finally {
      close(ps);
      close(rs);
      }
    
    return raw;
    }
  
  /**
   * Holds one block row: bytes is the XML content and name is the list of further block ids.
   */
  private static class RawEntry {
    String name;
    
    byte[] bytes;
    }
  
  /**
   * Filled once by the static initializer below.
   */
  private static final String[] strings = new String[20];
  
  static
  {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
    };
    
    for (int n = 0; n < encoded.length; n++) strings[n] = decode(encoded[n]);
  }
  
  // reverse the XOR string obfuscation
  private static String decode(String s) {
    // Each character is XORed with one of five masks, chosen by position modulo 5, so positions 0
    // and 5 share a mask; XOR undoes itself, so the same method both encodes and decodes, and the
    // result is interned.
    char[] cs = s.toCharArray();
    
    for (int n = 0; n < cs.length; n++) {
      int mask;
      
      switch (n % 5) {
        case 0: mask = 94; break;
        case 1: mask = 125; break;
        case 2: mask = 44; break;
        case 3: mask = 19; break;
        default: mask = 93; break;
        }
      
      cs[n] = (char) (cs[n] ^ mask);
      }
    
    return new String(cs).intern();
    }
  
}
