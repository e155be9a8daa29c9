/*
 * Reads an XML export file and inserts each matching child record of its root element as one
 * database row. importFile parses the file and checks the root tag and its type and locale
 * attributes. It then walks the records, fills a prepared insert from attributes and child nodes,
 * and commits after each row. main opens the connection, runs two setup statements, then calls
 * importFile for every file in a directory whose name has the expected suffix. All tag, attribute,
 * SQL and message strings come from a table decoded once when the class loads.
 */
package com.miroria.app.query;

import com.miroria.api.data.IdGen;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Date;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Importer {
    private String dialogTitle;
    /**
     * When true, errors are shown in dialogs, a database type mismatch asks the user whether to
     * convert, and the file's locale is ignored; when false, errors go to standard error.
     */
    private boolean batch;

    public Importer(String title, boolean batch) {
        dialogTitle = title;
        this.batch = batch;
    }

    /**
     * Returns -1 if the document cannot be read or its root tag does not match, and 0 if the user
     * declines conversion. Otherwise it returns the number of rows committed, and any exception is
     * reported with the count reached so far still returned.
     */
    public int importFile(String xmlFilename) {
        int imported = 0;
        try {
            FileInputStream xmlStream = new FileInputStream(xmlFilename);
            DocumentReader reader = new DocumentReader(dialogTitle, false);
            Document doc = reader.readDocument(xmlStream);
            if (null==doc) {
                return -1;
            }
            // Normalizing merges adjacent text nodes, so each later getNodeValue call reads one
            // node rather than a fragment.
            doc.getDocumentElement().normalize();
            Element root = doc.getDocumentElement();
            if (!root.getTagName().equals(lookup(2))) {
                if (batch) {
                    JOptionPane.showMessageDialog(AGlobal.getFrame(), xmlFilename+lookup(13), dialogTitle, JOptionPane.ERROR_MESSAGE);
                } else {
                    System.err.println(xmlFilename + lookup(13));
                }
                return -1;
            }
            AttributeMap importAttr = new AttributeMap(root.getAttributes());
            int importDbType = importAttr.getInt(lookup(10));
            // A stored type of zero or less means none was recorded, and the insert then falls
            // back to the current type. For example, with file type 2, current type 1 and batch
            // mode, answering Yes sets importDbType to 1.
            if (importDbType > 0 && importDbType != AProperties.DBType() && batch) {
                // showConfirmDialog returns 0 for the Yes option.
                boolean convert = 0==JOptionPane.showConfirmDialog(AGlobal.getFrame(), lookup(6), dialogTitle, JOptionPane.YES_NO_OPTION);
                if (!convert) {
                    return 0;
                }
                importDbType = AProperties.DBType();
            }
            String prevLocale = importAttr.getString(lookup(11));
            // In batch mode the file's locale is discarded, so every row gets the current
            // interface language.
            if (batch) {
                prevLocale = null;
            }
            Statement stmt = AGlobal.getConnection().createStatement();
            NodeList records = root.getChildNodes();
            for (int i=0; i<records.getLength(); i++) {
                Node curNode = records.item(i);
                if (curNode.getNodeName().equals(lookup(3))) {
                    AttributeMap patAttr = new AttributeMap(curNode.getAttributes());
                    String uid = patAttr.getString(lookup(9));
                    String dataDate = patAttr.getString(lookup(12));
                    String name = patAttr.getString(lookup(14));
                    boolean recordFlag = patAttr.getBoolean(lookup(0));
                    // Stays null when the record has no matching child, so that column is inserted
                    // as null.
                    String dataMedicine = null;
                    NodeList data = curNode.getChildNodes();
                    for (int iData=0; iData<data.getLength(); iData++) {
                        Node dataChildNode = data.item(iData);
                        if (dataChildNode.getNodeName().equals(lookup(7))) {
                            // A matching child node overrides the name taken from the attribute.
                            name = dataChildNode.getNodeValue();
                            continue;
                        }
                        if (dataChildNode.getNodeName().equals(lookup(5))) {
                            NodeList lines = dataChildNode.getChildNodes();
                            // Only the first matching line node is read, because both branches
                            // break out of the loop after it.
                            for (int iLine=0; iLine<lines.getLength(); iLine++) {
                                Node lineNode = lines.item(iLine);
                                if (lineNode.getNodeName().equals(lookup(7))) {
                                    dataMedicine = lineNode.getNodeValue();
                                    if (dataMedicine.length()>10) {
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // records missing any of the required attributes are skipped
                    if (null==uid || null==dataDate || null==name) {
                        System.err.println(lookup(8)+curNode+"");
                        continue;
                    }
                    // An exception from here on leaves the method through the catch block, so the
                    // remaining records in the file are not imported.
                    int id = IdGen.getNextId(lookup(1));
                    assert(id>0);
                    Date date = new DateParser().parse(dataDate);
                    PreparedStatement insertPat = AGlobal.getConnection().prepareStatement(lookup(4));
                    insertPat.setInt(1, id);
                    insertPat.setDate(2,new java.sql.Date(date.getTime()));
                    insertPat.setString(3, uid);
                    insertPat.setString(4, name);
                    insertPat.setString(5, dataMedicine);
                    // A null locale, from batch mode or a missing attribute, falls back to the
                    // current language.
                    insertPat.setString(6, (prevLocale==null)
                                        ? Lang.getCurrentLocale().getLanguage()
                                        : prevLocale);
                    insertPat.setBoolean(7, recordFlag);
                    insertPat.setInt    (8, importDbType > 0
                                        ? importDbType
                                        : AProperties.DBType());
                    insertPat.executeUpdate();
                    insertPat.close();
                    // Each row commits on its own, so rows committed before a later failure stay
                    // in the database and are counted in imported.
                    AGlobal.getConnection().commit();
                    imported++;
                }
            }
            stmt.close();
        } catch (Exception e) {
            ErrorReport.process(e, dialogTitle);
        }
        return imported;
    }

    /**
     * argv[0] names a directory whose files are scanned; the connection must be set up before the
     * setup statements run.
     */
    public static void main(String[] argv) throws Exception {
        if (argv.length < 1) {
            throw new IllegalArgumentException(lookup(16));
        }
        File importArg = new File(argv[0]);
        AProperties.load();
        AProperties.setupConnection(0);
        Connection con = AGlobal.getConnection();

        Statement stmt = con.createStatement();
        stmt.executeUpdate(lookup(17));
        stmt.executeUpdate(lookup(20));
        stmt.close();
        // The two setup statements are committed before any file is imported.
        con.commit();

        Importer importer = new Importer(lookup(19),false);
        for (File fileInternal : importArg.listFiles()) {
            String fileInternalFilename = fileInternal.getPath();
            // The suffix check lowercases the file name, so it ignores case.
            if (!fileInternalFilename.toLowerCase().endsWith(lookup(15))) {
                continue;
            }
            int id = importer.importFile(fileInternalFilename);
            // The printed number can be -1 for a rejected file or 0 when nothing was imported.
            System.out.println(id+lookup(18)+fileInternalFilename);
        }
        con.close();
    }

    /**
     * The index must lie within the 21-entry table; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String lookup(int index) {
        return lookupStrings[index];
    }

    private static final String[] lookupStrings;

    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // The table is filled once during class initialization, before any method can call lookup.
        lookupStrings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            lookupStrings[i] = decode(encoded[i]);
        }
    }

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, so the
     * character at position 6 uses the same key as the one at position 1. Applying the same XOR
     * again restores the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical String instance for this content.
        return new String(chars).intern();
    }

}
