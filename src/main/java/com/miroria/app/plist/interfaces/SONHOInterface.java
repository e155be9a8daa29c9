package com.miroria.app.plist.interfaces;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.AbstractHostSystem;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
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
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JLabel;

/**
 * Host system interface that looks up patients in the SONHO database through
 * stored procedures and records validated exams there.
 */
public final class SONHOInterface extends AbstractHostSystem implements HISInterface {

    /** Holds all HIS specific configuration */
    Properties settings = new Properties();

    /** Holds the data set for displaying */
    ArrayList results = new ArrayList();

    /** Holds the index of the current result */
    int cursor = -1;

    /** Holds database connection, opened when needed and then closed */
    Connection connection;

    ///////////////////////////////////////////
    // Data used when validating exams

    /** Allow user to enter the episode number */
    NumericTextField numberField;

    /** Allow user to choose the episode prefix */
    AComboBox prefixBox;

    /**
     * Return the interface name, used for example in GUI menus to allow the
     * user to choose which interface to use.
     *
     * @return the interface name
     */
    @Override
    public String toString () {
        return STRINGS[21];
    }

    /**
     * This interface is always initialised.
     *
     * @return true
     */
    @Override
    public boolean isHISInitialised () {
        return true;
    }

    /**
     * Show a dialogue where the user can set the connection parameters,
     * prefilled from the stored settings if they could be read.
     *
     * @return true unless the dialogue was cancelled
     */
    @Override
    public boolean configure () {
        ATextField h = new ATextField (40),
                   u = new ATextField (20);
        APasswordField p = new APasswordField (20);

        BasicDialog b = new ConnectionDialog (this, AGlobal.getFrame (),
                                              toString (), h, u, p);

        b.getMainPanel ().add (new JLabel (STRINGS[19]), h, 1, 1);
        b.getMainPanel ().add (new JLabel (STRINGS[15]), u, 2, 1);
        b.getMainPanel ().add (new JLabel (STRINGS[18]), p, 3, 1);

        boolean status = initHISInterface ();

        if (status) {
            h.setText (settings.getProperty (STRINGS[17]));
            u.setText (settings.getProperty (STRINGS[16]));
            p.setText (settings.getProperty (STRINGS[18]));
        }

        b.pack ();
        b.setVisible (true);
        status = b.isCancelled ();

        status = !status;
        return status;
    }

    /**
     * Return the button used to drive the interface from the patient list,
     * with its text and mnemonic (quick key) set.
     *
     * @return the button
     */
    @Override
    public PatientListButton getButton () {
        PatientListButton btn = new PatientListButton ();
        btn.setText (STRINGS[14]);
        btn.setMnemonic ('S');
        return btn;
    }

    /**
     * Return true if a database search can take place with the given fields.
     *
     * @param lastName       patient last name, may be blank
     * @param firstName      patient first name, may be blank
     * @param dateOfBirth    patient date of birth, may be null
     * @param hospitalNumber patient hospital number
     * @param nhsNumber      patient NHS number
     *
     * @return true if a hospital number was entered
     */
    @Override
    public boolean canSearch (String lastName, String firstName, Date dateOfBirth,
                              String hospitalNumber, String nhsNumber) {
        int hn = hospitalNumber.length ();
        return hn > 0;
    }

    /**
     * Tells MIRORIA that it is enough to enter a hospital number to specify a particular patient.
     *
     * @return true if hospital number sufficient as search key to retrieve patient details
     */
    @Override
    public boolean isHospNoKey () {
        return true;
    }

    /**
     * Release the results of the previous search.
     */
    @Override
    public void clear () {
        results.clear ();
        cursor = -1;
    }

    /**
     * Load the interface settings from the configuration directory.
     *
     * @return true if the settings could be read
     */
    @Override
    public boolean initHISInterface () {
        try {
            settings.load (new FileInputStream (
                new File (AGlobal.getConfigDir (), STRINGS[34]))
            );
        } catch (IOException io) {
            return false;
        }
        return true;
    }

    /**
     * Open a connection to the database if not opened already
     * @return true if ok
     */
    private boolean connect () {
        clear ();
        try {
            if (connection == null || connection.isClosed ()) {
                connection = null;
                Class.forName (STRINGS[22]);
                connection = DriverManager.getConnection (
                    (String) settings.get (STRINGS[17]),
                    (String) settings.get (STRINGS[16]),
                    (String) settings.get (STRINGS[18])
                );
            }
        } catch (Exception ex) {
            ErrorReport.process (ex, STRINGS[21]);
        }
        return connection != null;
    }

    /**
     * The main search method. A numeric search text is passed to the database
     * as a number, otherwise it is split into a prefix and a number.
     *
     * @param lastName      patient last name, may be blank
     * @param firstName     patient first name, may be blank
     * @param dateOfBirth   patient date of birth, may be null
     * @param searchText    Holds the text in the GUI field associated with this interface
     * @param nhsNumber     patient NHS number
     * @return number of results obtained, see getData(); errors are reported and
     *         return the results found so far
     * @throws HISInterfaceException declared by the interface
     */
    @Override
    public int search (String lastName, String firstName,
                       Date dateOfBirth, String searchText,
                       String nhsNumber) throws HISInterfaceException {
        int len = searchText.length ();
        if (len == 0) {
            return 0;
        } else if (connect ()) {
            String spPrefix = null;
            int spDigitIndex = 0;
            try {
                CallableStatement sp;
                long key;
                int count;
                boolean b = Character.isDigit (searchText.charAt (0));
                if (b) {
                    spDigitIndex = Integer.parseInt (searchText);
                    sp = connection.prepareCall (STRINGS[7]);
                    sp.registerOutParameter (1, Types.INTEGER);
                    sp.setInt (2, spDigitIndex);
                    sp.setInt (3, 0);
                    sp.registerOutParameter (3, Types.INTEGER);
                    sp.executeUpdate ();
                    key = sp.getLong (1);
                    count = sp.getInt (3);
                } else {
                    // split the text into a letter prefix and the number following it
                    for (int i = 1; i < searchText.length (); i++) {
                        char c = searchText.charAt (i);
                        if (Character.isDigit (c)) {
                            spPrefix = searchText.substring (0, i).toUpperCase ();
                            spDigitIndex = Integer.parseInt (searchText.substring (i));
                            break;
                        }
                    }
                    sp = connection.prepareCall (STRINGS[8]);
                    sp.registerOutParameter (1, Types.INTEGER);
                    sp.setInt (2, spDigitIndex);
                    sp.setString (3, spPrefix);
                    sp.setInt (4, 0);
                    sp.registerOutParameter (4, Types.INTEGER);
                    sp.executeUpdate ();
                    key = sp.getLong (1);
                    count = sp.getInt (4);
                }
                sp.close ();

                if (count > 0) {
                    Statement s = connection.createStatement ();
                    ResultSet rs = s.executeQuery (STRINGS[6]);

                    while (rs.next ()) {
                        int id = rs.getInt (10);
                        // only rows of this search or rows without a search key
                        if (id != key && id != 0)
                            continue;

                        int n = rs.getInt (1);
                        if (spPrefix == null && n != spDigitIndex)
                            continue;

                        String s2 = rs.getString (2);
                        String fn = rs.getString (3);
                        Date dob = rs.getDate (4);
                        String ln = rs.getString (5);
                        String nn = rs.getString (7);
                        String  pc = rs.getString (6);
                        String gen = rs.getString (8);
                        String epi = rs.getString (9);

                        HashMap m = new HashMap ();
                        m.put (STRINGS[3], s2);
                        m.put (STRINGS[2], dob);
                        m.put (STRINGS[1], ""+n);
                        m.put (STRINGS[0], ln);
                        m.put (STRINGS[10], nn);
                        m.put (STRINGS[4], pc);
                        m.put (STRINGS[12], gen);
                        m.put (STRINGS[9], epi);
                        if (spPrefix != null)
                            m.put (STRINGS[13], spPrefix + spDigitIndex);
                        results.add (m);
                    }
                    rs.close ();
                    s.close ();
                    sp = connection.prepareCall (STRINGS[11]);
                    sp.setLong (1, key);
                    sp.executeUpdate ();
                    sp.close ();
                    connection.commit ();
                }
                connection.close ();
            } catch (Exception ex) {
                ErrorReport.process (ex, STRINGS[5]);
            }

            return results.size ();
        }
        return 0;
    }

    /**
     * This method and hasData, getData, lookupPatient, getObject are for
     * accessing results
     *
     * @return true if there are more results
     */
    @Override
    public boolean next () {
        // cursor starts from -1 and its minimum value is zero (first element)
        return ++cursor < results.size ();
    }

    /**
     * Return the named object from current results set
     *
     * @param name Required variable
     * @return variable found or null
     */
    @Override
    public Object getObject (String name) {
        if (cursor < 0)
            return null;
        if (cursor >= results.size ())
            return null;
        HashMap m = (HashMap) results.get (cursor);
        return m.get (name);
    }

    /**
     * Determine patient number, if a patient has been selected from results
     * @return patient number or 0
     */
    @Override
    public int lookupPatient () {
        if (cursor < 0)
            return 0;
        String querySQL = null;
        if (cursor >= results.size ()) {
            return 0;
        } else {
            HashMap m = (HashMap) results.get (cursor);
            String s = (String) m.get (STRINGS[1]);
            if (s != null)
                if (s.length () > 0) {
                    querySQL = STRINGS[20] + SqlString.format (s) + "";
                }
        }

        if (querySQL == null) {
            return 0;
        }
        int i = 0;
        try {
            Statement statement = AGlobal.getConnection ().createStatement ();
            ResultSet result = statement.executeQuery (querySQL);

            if (result.next ()) {
                i = result.getInt (1);
            }
            result.close ();
            statement.close ();
        } catch (Exception ex) {
            ErrorReport.process (ex);
        }
        return i;
    }

    /**
     * Determine whether any results were obtained during search().
     *
     * @return true if results obtained
     */
    @Override
    public boolean hasData () {
        return results.size () > 0;
    }

    /**
     * Copy results to data tree.
     *
     * @return false if there were no results, true otherwise
     * @param tree holds the data tree
     * @param patNo the result whose data is required
     * @param update not used by this interface
     */
    @Override
    public boolean getData (RecordTree tree, int patNo, boolean update) {
        if (results.size () == 0)
            return false;
        HashMap m = (HashMap) results.get (patNo);
        for (Iterator it = m.keySet ().iterator (); it.hasNext (); ) {
            String key = (String) it.next ();
            Object ov = m.get (key);
            if (ov == null)
                continue;
            if (key.equalsIgnoreCase (STRINGS[13])) {
                tree.setEpisodeCode ((String) ov);
            } else if (ov instanceof String) {
                tree.store (key, (String) ov, null);
            } else if (ov instanceof Date) {
                tree.store (key, (Date) ov, null);
            } else {
                tree.store (key, ov.toString (), null);
            }
        }
        return true;
    }

    /**
     * Collect the configured column names for all setting keys containing a
     * dot whose variable in the tree is true.
     *
     * @return list of column names
     */
    private ArrayList inactiveColumns (RecordTree tree) {
        ArrayList ret = new ArrayList ();
        for (Iterator it = settings.keySet ().iterator (); it.hasNext (); ) {
            String potential = (String) it.next ();
            if (potential.indexOf ('.') >= 0) {
                Variable v = tree.get (potential, null);
                if (v != null && v.isTrue ()) {
                    String s = (String) settings.get (potential);
                    if (s != null) {
                        ret.add (s);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Test entry point running a sample search.
     */
    public static void main (String argv[]) {
        SONHOInterface h =
        new SONHOInterface ();
        try {
            h.search (null, null, null, STRINGS[35], null);
        } catch (HISInterfaceException x) {
            x.printStackTrace ();
        }
        System.exit (0);
    }

    @Override
    public boolean initHostSystemInterface () {
        return initHISInterface ();
    }

    /**
     * This implementation returns always true.
     * @return true always
     */
    @Override
    public boolean isConnected () {
        return true;
    }

    /**
     * Add the episode prefix and number fields to the validation dialog,
     * prefilled from the episode code if there is one.
     */
    @Override
    public void validationDialog (BasicDialog main, RecordTree tree) {
        if (numberField == null) {
            numberField = new NumericTextField ("", 8);
            DecimalFormat f = (DecimalFormat) NumberFormat.getIntegerInstance ();
            f.setGroupingUsed (false);
            numberField.setFormat (f);
        }
        numberField.setText ("");
        if (prefixBox == null) {
            prefixBox = new AComboBox ();
            prefixBox.addItem (STRINGS[30]);
            prefixBox.addItem (STRINGS[26]);
            prefixBox.addItem (STRINGS[28]);
            prefixBox.addItem (STRINGS[33]);
            prefixBox.addItem (STRINGS[27]);
            prefixBox.addItem (STRINGS[32]);
            prefixBox.setEditable (true);
        }
        prefixBox.setSelectedItem (null);  // leave empty unless possible to retrieve

        main.getMainPanel ().add (new JLabel (STRINGS[31]), numberField, 20, 1);
        main.getMainPanel ().add (new JLabel (STRINGS[29]), prefixBox, 21, 1);

        Variable v = tree.get (STRINGS[13], null);

        if (v != null) {
            String h = v.toString ();
            for (int i = 1; i < h.length (); i++) {
                char c = h.charAt (i);
                if (!Character.isDigit (c)) {
                    continue;
                }
                prefixBox.setSelectedItem (h.substring (0, i).toUpperCase ());
                numberField.setValue (Integer.parseInt (h.substring (i)));
                break;
            }
        }
    }

    /**
     * Store one row for each selected column (or a single row without a
     * column) for the chosen episode, the patient and the exam date.
     */
    @Override
    public boolean validateExam (RecordTree tree) {
        try {
            String prefixSelected = (String) prefixBox.getSelectedItem ();
            int numSelected       = numberField.getLongValue ().intValue ();
            if (prefixSelected == null ||
                prefixSelected.length () == 0 ||
                numSelected <= 0) {
                return false;
            } else {
                Date examDate = Date.valueOf (tree.get (STRINGS[24], null).toString ());
                int patNo = Integer.parseInt (tree.get (STRINGS[1], null).toString ());
                ArrayList list = inactiveColumns (tree);
                int n = list.size ();
                if (n == 0) {
                    list.add ("");
                }
                if (connect ()) {
                    PreparedStatement u = connection.prepareStatement (STRINGS[25]);
                    int i=0;
                    for (; i < list.size (); i++) {
                        u.setString (1, prefixSelected);
                        u.setInt (2, numSelected);
                        u.setInt (3, patNo);
                        u.setDate (4, examDate);
                        u.setDate (5, examDate);
                        u.setString (6, (String) list.get (i));
                        System.out.println (STRINGS[23] + list.get (i));
                        u.executeUpdate ();
                    }
                    u.close ();
                    connection.commit ();
                    connection.close ();

                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception x) {
            ErrorReport.process (x, STRINGS[21]);
            return false;
        }
    }

    /**
     * Exams can always be validated through this interface.
     *
     * @param tree with exam data
     * @return true always
     */
    @Override
    public boolean canValidateExam (RecordTree tree) {
        return true;
    }

    /**
     * Exams can always be added through this interface.
     */
    @Override
    public boolean canAddExam (RecordTree tree) {
        return true;
    }

    /**
     * Nothing to tidy up.
     *
     * @return true
     */
    @Override
    public boolean cleanupHISInterface () {
        return true;
    }

    /** Text constants, stored encoded */
    static final String[] STRINGS;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
            STRINGS[i] = decode (encoded[i]);
    }

    /** Decode a text constant by xor with a repeating five character key */
    private static String decode (String s) {
        char[] chars = s.toCharArray ();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String (chars).intern ();
    }
}
