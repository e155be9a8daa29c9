/*
 * Looks up one patient by hospital number in a remote database over JDBC and hands the result to
 * the host application. Connection settings come from a properties file loaded by
 * initHISInterface, which also sets the session number that search passes to every remote
 * statement. search runs a fixed series of procedure calls and an insert, polls until a status row
 * appears, then gathers one patient's fields into a map kept in records. Callers step through the
 * results with next and then read them with getObject, lookupPatient or getData. getData can also
 * insert a matching row into the application's own database.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.IdGen;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.framework.AbstractHostSystem;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.SqlString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Holds the results of the most recent search in records, with cursor marking the current one, so
 * the instance is stateful and meant for one search at a time.
 */
public final class UHLInterface extends AbstractHostSystem implements HISInterface {

    /**
     * Filled by initHISInterface; the keys at table indices 21, 22 and 20 are read by configure to
     * fill its fields and by openConnection to connect.
     */
    Properties properties = new Properties();

    /**
     * Opened by openConnection on demand and reused while it is still open.
     */
    Connection connection;
    /**
     * Raw list of HashMap, one per patient; a search adds at most one map.
     */
    ArrayList records = new ArrayList();
    /**
     * Stays at -1 until next() is first called; reads outside 0..records.size()-1 give null or 0.
     */
    int cursor = -1;
    /**
     * Passed as the first parameter to each remote statement that search runs.
     */
    int sessionId;

    static final String[] strings;

    static {
        // Build list of strings used.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded once here and then used only by index, so changing the order of
        // the table changes what every use refers to.
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
            strings[index] = decode(encoded[index]);
    }

    /**
     * Decodes by XOR-ing each character with a key chosen by its position; the result is interned,
     * so equal strings share one instance.
     */
    private static String decode(String ds) {
        char[] xs = ds.toCharArray();
        for (int i = 0; i < xs.length; i++) {
            int l;
            // The key repeats every five characters; for example, the character at position 7
            // gives 7 % 5 = 2 and is XOR-ed with 80.
            switch (i % 5) {
                case 0:
                    l = 112;
                    break;
                case 1:
                    l = 46;
                    break;
                case 2:
                    l = 80;
                    break;
                case 3:
                    l = 121;
                    break;
                default:
                    l = 11;
                    break;
            }
            xs[i] ^= l;
        }
        return new String(xs).intern();
    }

    /* Name of interface */
    public String toString() {
        // This name also serves as the dialog title in configure.
        return strings[17];
    }


    public boolean configure() {
        ATextField urlField = new ATextField(40);
        ATextField userField = new ATextField(20);
        APasswordField passwordField = new APasswordField(20);
        BasicDialog dialog = new UHLConfigDialog(this, AGlobal.getFrame(), toString(), urlField, userField, passwordField);
        // The three label and field pairs go on grid rows 1 to 3.
        dialog.getMainPanel().add(new JLabel(strings[25]), urlField, 1, 1);
        dialog.getMainPanel().add(new JLabel(strings[24]), userField, 2, 1);
        dialog.getMainPanel().add(new JLabel(strings[20]), passwordField, 3, 1);

        // Pre-fill the fields from the stored configuration
        if (initHISInterface()) {
            // Fields are filled only when the properties file loaded. Calling initHISInterface
            // here also gives the instance a new sessionId.
            urlField.setText(properties.getProperty(strings[21]));
            userField.setText(properties.getProperty(strings[22]));
            passwordField.setText(properties.getProperty(strings[20]));
        }
        dialog.pack();
        dialog.setVisible(true);
        // The result shows only whether the dialog was cancelled.
        return !dialog.isCancelled();
    }


    public boolean initHISInterface() {
        try {
            // Properties.load adds to the existing entries, so keys from an earlier load stay
            // unless the file replaces them.
            properties.load(new FileInputStream(new File(AGlobal.getConfigDir(), strings[49])));
        } catch (IOException e) {
            // When the file cannot be read, false is returned and sessionId keeps its old value.
            return false;
        }

        // Assign a session number from the current time
        sessionId = (int) (System.currentTimeMillis() & 0xFFFFFFL);
        // The mask keeps the low 24 bits, so the value falls from 0 to -16777215. For example, a
        // masked time of 1000 gives -1000.
        sessionId = - sessionId;

        return true;
    }


    public boolean cleanupHISInterface() {
        // Returns true
        return true;
    }


    public boolean isHISInitialised() {
        return true;
    }


    public PatientListButton getButton() {
        PatientListButton b = new PatientListButton();
        b.setText(strings[23]);
        b.setMnemonic('P');
        return b;
    }


    public boolean canSearch(String surname, String forename, Date dob, String hospno, String location) {
        // Only the hospital number decides this; the other criteria are ignored.
        return (hospno.length() > 0);
    }


    public boolean isHospNoKey() {
        return true;
    }


    public void clear() {
        records.clear();
        cursor = -1;
    }


    public int search(String surname, String forename, Date dob, String hospno, String location)
            throws HISInterfaceException {
        int rs = 0;
        // Returning here leaves the previous results in place, because records is only cleared
        // inside openConnection.
        if (hospno.length() < 3)
            return rs;

        // Try to open connection
        boolean opened = openConnection();
        // openConnection has already cleared records, so a failed connection leaves no results.
        if (!opened)
            return rs;

        // Pad short hospital numbers with zeros after the leading letter
        if (hospno.length() < 7 && Character.isLetter(hospno.charAt(0)) && Character.isDigit(hospno.charAt(1))) {
            // A number with a letter then a digit is padded to seven characters. For example,
            // "A1234" has length 5, the loop adds two zeros, and "A00" + "1234" gives "A001234".
            // charAt(1) is safe because of the length check above.
            String prefix = hospno.substring(0, 1);
            for (int len = hospno.length(); len < 7; len++)
                prefix = prefix + '0';
            hospno = prefix + hospno.substring(1);
        }

        try {

            // Two procedure calls run before the request and run again, in reverse order, after
            // the data is read.
            CallableStatement cs = connection.prepareCall(strings[33]);
            cs.setInt(1, sessionId);
            cs.execute();
            cs.close();

            cs = connection.prepareCall(strings[45]);
            cs.setInt(1, sessionId);
            cs.execute();
            cs.close();

            // Inserts the request row: session number, two fixed table strings, the padded number
            // with a suffix, and 0.
            PreparedStatement ps = connection.prepareStatement(strings[38]);
            ps.setInt(1, sessionId);
            ps.setString(2, strings[32]);
            ps.setString(3, strings[29]);
            ps.setString(4, hospno + strings[36]);
            ps.setInt(5, 0);
            ps.executeUpdate();
            ps.close();

            // Poll until the status query returns a row
            ps = connection.prepareStatement(strings[27]);
            String errorMessage = null;
            ResultSet ls;
            // Polls with no delay and no limit; the loop ends only when a row appears or an
            // exception is thrown.
            for ( ; ; ) {
                ps.setInt(1, sessionId);
                ls = ps.executeQuery();
                if (ls.next())
                    break;
                ls.close();
            }
            // A zero in column 1 makes column 2 the error text; any other value lets the search go
            // on.
            int errno = ls.getInt(1);
            if (errno == 0)
                errorMessage = ls.getString(2);
            ls.close();
            ps.close();

            if (errorMessage != null) {
                JOptionPane.showMessageDialog(AGlobal.getFrame(), errorMessage,
                        strings[40], JOptionPane.ERROR_MESSAGE);
                return rs;
            }

            // Map keys are table strings. Values come from the first row only, and some columns
            // are skipped.
            HashMap hm = new HashMap();
            cs = connection.prepareCall(strings[31]);
            cs.setInt(1, sessionId);
            if (cs.execute()) {
                ResultSet rf = cs.getResultSet();
                if (rf.next()) {
                    hm.put(strings[1], rf.getString(1));
                    hm.put(strings[35], rf.getString(2));
                    hm.put(strings[46], rf.getString(3));
                    String surn = rf.getString(4);
                    String surp = rf.getString(5);
                    // The two parts are joined with a space only when the second is non-null, so
                    // "X" and "Y" give "X Y".
                    surn = surp == null ? surn : surn + " " + surp;
                    hm.put(strings[30], surn);
                    hm.put(strings[39], rf.getString(6));
                    // This is the only Date stored in the map; getData checks each value's type.
                    hm.put(strings[28], rf.getDate(9));
                    surn = rf.getString(10);
                    surp = rf.getString(11);
                    surn = surp == null ? surn : surn + " " + surp;
                    hm.put(strings[37], surn);
                    hm.put(strings[43], rf.getString(12));
                    hm.put(strings[34], rf.getString(14));
                    hm.put(strings[26], rf.getString(15));
                    hm.put(strings[42], rf.getString(16));
                }
                rf.close();
            }
            cs.close();

            // The key at index 14 is set only when this call returns a row, and getData looks for
            // that key before it touches the local table.
            cs = connection.prepareCall(strings[48]);
            cs.setInt(1, sessionId);
            if (cs.execute()) {
                ResultSet rf = cs.getResultSet();
                if (rf.next()) {
                    hm.put(strings[9], rf.getString(2));
                    hm.put(strings[14], rf.getString(3));
                    hm.put(strings[11], rf.getString(4));
                    hm.put(strings[7], rf.getString(5));
                    hm.put(strings[47], rf.getString(6));
                    hm.put(strings[13], rf.getString(7));
                    hm.put(strings[5], rf.getString(8));
                    hm.put(strings[4], rf.getString(10));
                    hm.put(strings[44], rf.getString(11));
                    hm.put(strings[41], rf.getString(13));
                }
                rf.close();
            }
            cs.close();

            // Keep record
            records.add(hm);

            // If an error message or exception comes first, these closing calls are skipped.
            cs = connection.prepareCall(strings[45]);
            cs.setInt(1, sessionId);
            cs.execute();
            cs.close();

            cs = connection.prepareCall(strings[33]);
            cs.setInt(1, sessionId);
            cs.execute();
            cs.close();

        } catch (Exception e) {
            // An exception is reported and the method returns the current size of records.
            ErrorReport.process(e, strings[40]);
        }

        // Return result
        return records.size();
    }


    public boolean next() {
        cursor ++;
        // cursor keeps rising on each call, even after the end of the results.
        return true && cursor < records.size();
    }


    public Object getObject(String tag) {
        if (cursor < 0 || cursor >= records.size())
            return null;
        HashMap hm = (HashMap) records.get(cursor);
        return hm.get(tag);
    }


    public int lookupPatient() {
        if (cursor < 0 || cursor >= records.size())
            return 0;
        HashMap hm = (HashMap) records.get(cursor);
        // The key taken from column 1 of the first procedure is matched against the application's
        // own database.
        String nhsCode = (String) hm.get(strings[1]);

        String query = null;
        if (nhsCode != null && nhsCode.length() > 0)
            query = strings[0] + SqlString.format(nhsCode) + "";

        if (query == null)
            return 0;

        int rs = 0;
        try {
            Statement ss = AGlobal.getConnection().createStatement();
            ResultSet ls = ss.executeQuery(query);
            if (ls.next())
                rs = ls.getInt(1);
            ls.close();
            ss.close();
        } catch (Exception e) {
            ErrorReport.process(e);
        }

        return rs;
    }


    public boolean hasData() {
        return records.size() > 0;
    }


    /**
     * Copies each non-null value into the tree, storing it by its type. Keys with the prefix at
     * index 6 are skipped.
     */
    public boolean getData(RecordTree tree, int index, boolean overwrite) {
        if (records.size() == 0)
            return false;
        HashMap hm = (HashMap) records.get(index);

        // Copy the record's values into the tree
        Iterator it = hm.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (key.startsWith(strings[6]))
                continue;
            Object value = hm.get(key);
            if (value == null)
                continue;
            if (value instanceof String)
                tree.store(key, (String) value, null);
            else if (value instanceof Date)
                tree.store(key, (Date) value, null);
            else if (value instanceof Integer)
                tree.store(key, ((Integer) value).intValue(), null);
            else
                tree.store(key, value.toString(), null);
        }

        if (hm.containsKey(strings[14])) {
            try {
                String primaryKey = (String) hm.get(strings[9]);
                String secondaryKey = (String) hm.get(strings[7]);
                Statement ss = AGlobal.getConnection().createStatement();
                // Builds the lookup from the primary key, and adds the part at index 8 only when
                // there is a secondary key.
                String query = strings[2] + SqlString.format(primaryKey);
                if (secondaryKey != null && secondaryKey.length() > 0)
                    query = query + strings[8] + SqlString.format(secondaryKey);
                query = query + "";
                ResultSet ls = ss.executeQuery(query);
                if (ls.next()) {
                    // When a row already exists, its id goes into the tree under the key at index
                    // 12.
                    tree.store(strings[12], ls.getInt(1), null);
                } else {
                    // No existing entry, so insert one under a new id
                    int id = IdGen.getNextId(strings[6]);
                    assert id > 0;
                    PreparedStatement ps = AGlobal.getConnection().prepareStatement(strings[10]);
                    ps.setInt(1, id);
                    ps.setInt(2, 1);
                    ps.setString(3, (String) hm.get(strings[14]));
                    ps.setString(4, (String) hm.get(strings[11]));
                    ps.setString(5, strings[15]);
                    ps.setString(6, (String) hm.get(strings[13]));
                    ps.setString(7, (String) hm.get(strings[5]));
                    ps.setString(8, (String) hm.get(strings[4]));
                    ps.setString(9, (String) hm.get(strings[3]));
                    ps.setInt(10, 2);
                    ps.setString(11, primaryKey);
                    ps.setString(12, secondaryKey);
                    ps.executeUpdate();
                    ps.close();
                    AGlobal.getConnection().commit();
                    tree.store(strings[12], id, null);
                }
                ls.close();
                ss.close();
            } catch (SQLException e) {
                // The SQL error is only printed, and the method still returns true.
                e.printStackTrace();
            }
        }
        return true;
    }

    private boolean openConnection() {
        // Results are cleared first, so each search starts with no records and cursor at -1.
        clear();
        try {

            // Attempt to open connection
            if (connection != null && !connection.isClosed())
                return true;

            // An open connection is reused; otherwise the field is reset, so a failed attempt
            // leaves it null and the method returns false.
            connection = null;
            Class.forName(strings[18]);
            // Uses the same three property keys that configure shows to the user.
            connection = DriverManager.getConnection((String) properties.get(strings[21]),
                    (String) properties.get(strings[22]), (String) properties.get(strings[20]));

        } catch (Exception e) {
            // Errors are reported, and the null connection makes the method return false.
            ErrorReport.process(e, strings[19]);
        }

        return connection != null;
    }


    public boolean validateExam(RecordTree tree) {
        ExamValidator ev = new ExamValidator(this);
        return ev.validate(tree);
    }


    public boolean canValidateExam(RecordTree tree) {
        return true;
    }


    /**
     * Loads the configuration, connection, text, dictionary and lists in that order. It then
     * starts the interface, builds a record tree and prints the result of validating it.
     */
    public static void main(String[] args) throws Exception {

        // Initialise configuration
        AProperties.load();
        AProperties.setupConnection(0);

        // Load text and dictionary
        Text.load();
        Dictionary.load();

        // Load lists
        Lists.load();

        // Create a HIS interface
        UHLInterface hi = new UHLInterface();
        if (!hi.initHostSystemInterface())
            return;

        // Create a record to validate
        RecordTree rt = new RecordTree();
        rt.BuildTree(strings[16], 21);
        System.out.println(hi.validateExam(rt));
    }

}
