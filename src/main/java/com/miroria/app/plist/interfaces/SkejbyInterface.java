/*
 * Looks up one patient by hospital number on a remote service over a TCP socket, caches the
 * returned fields in a map and, if the patient's numeric key has no row in the local database yet,
 * inserts a new row with a generated id and commits it. The caller calls search first, then next
 * once, and only then can getObject, lookupPatient and getData read the cached map. The host and
 * port come from application properties through initHISInterface, and configure shows a dialog for
 * them. All text constants and the reply field keys are rebuilt at class load by a static
 * initializer that XORs characters, so every instance shares the static strings and fieldKeys
 * tables.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.DataMap;
import com.miroria.api.data.IdGen;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.SqlString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * <p>
 * HISInterface implementation that queries patient data by hospital number
 * over a socket connection and stores patients not yet known in the local
 * database.
 * </p>
 */
public class SkejbyInterface implements HISInterface {

    /**
     * This is the data retrieved from the interface
     */
    DataMap<Comparable<?>> map = new DataMap<Comparable<?>>();

    
    /**
     * Cursor over the single cached result: -1 after clear, 0 while the one row is current, and 1
     * or more once it has been passed.
     */
    int rowIndex;

    /**
     * Default host from the static table, used until initHISInterface reads the host property;
     * this works because the static initializer has already filled strings when an instance is
     * created.
     */
    String host = strings[5];

    /**
     * Default port, replaced by initHISInterface when the port property parses as an integer.
     */
    int port = 2222;

    /**
     * Map keys for the reply fields in their order on the wire; a null entry means that field is
     * read but dropped, and entries 11 to 15 reuse keys from strings so those values can be bound
     * into the insert in search.
     */
    static String[] fieldKeys;

    @Override
    public String toString() {
        // The display name comes from the static table.
        return strings[26];
    }

    /**
     * This interface is always initialised.
     */
    @Override
    public boolean isHISInitialised() {
        return true;
    }





    /**
     * Starts a dialog that edits the host and port.
     * Returns false when the dialog is cancelled.
     */
    @Override
    public boolean configure()  {
        ATextField host = new ATextField(20);
        // Grouping is turned off so a port such as 2222 shows as 2222 rather than with a thousands
        // separator.
        DecimalFormat format = new DecimalFormat(strings[2]);
        format.setGroupingUsed(false);
        NumericTextField port = new NumericTextField(6, format);
        // The dialog is built from a BasicDialog subtype that takes this interface and both
        // fields, so any reading back of edited values happens inside that class.
        BasicDialog f = new DListMouseListener(this, AGlobal.getFrame(), toString(),
            host, port);

        f.getMainPanel().add(new JLabel(strings[4]), host, 1, 1);
        f.getMainPanel().add(new JLabel(strings[3]), port, 2, 1);


        // Reloads host and port from the properties, so the fields are prefilled only when both
        // settings exist and the port parses.
        boolean ret = initHISInterface();
        if (ret) {
            host.setText(this.host);
            port.setValue(this.port);
        }
        f.pack();
        f.setVisible(true);
        return !(f.isCancelled()); // returns true on OK
    }


    @Override
    public PatientListButton getButton() {
        // Mnemonic 'P' lets the button be triggered from the keyboard.
        PatientListButton button = new PatientListButton();
        button.setText(strings[1]);
        button.setMnemonic('P');
        return button;
    }

    @Override
    public boolean initHISInterface() {
        // The host field is assigned before the check, so a missing property leaves it null rather
        // than keeping the default.
        host = AProperties.get(strings[29]);
        if (host == null || (host.length()) == 0) {
            return false;
        }

        String sport = AProperties.get(strings[27]);
        if (sport == null || (sport.length()) == 0) {
            return false;
        }
        try {
            // A value such as "80x" throws NumberFormatException, which is reported and gives
            // false, while port keeps its earlier value.
            port = (Integer.parseInt(sport));
            return true;
        } catch (Exception e) {
            ErrorReport.process(e, strings[28]);
            return false;
        }
    }


    /**
     * A search requires a non-empty HospNoKey.
     */
    @Override
    public boolean canSearch(String ID1, String ID2, Date date_of_birth,
            String HospNoKey, String bornFN_number) {

        // Only the hospital number decides; the other identifiers and the date of birth are
        // ignored by this interface.
        return (HospNoKey.length() > 0);
    }

    /**
     * Indicates that this interface searches Patient Hospital records by
     * a Hospital ID key.
     */
    @Override
    public boolean isHospNoKey() {
        return true;
    }


    /**
     * Clears the retrieved data and resets the row index.
     */
    @Override
    public void clear() {
        map.clear();
        // Set to -1 so next must be called once before getObject and lookupPatient see the cached
        // row.
        rowIndex = -1;

    }

    /**
     * Returns 1 when one patient was obtained (known locally or newly inserted) and 0 on empty
     * input, a short or negative reply, no usable fields or any exception; the map keeps whatever
     * was parsed before a failure.
     */
    @Override
    public int search(String ID1, String ID2, Date date_of_birth,
            String HospNoKey, String bornFN_number) throws HISInterfaceException {

        clear();

        // Remove the first dash from the hospital number
        int dashPos = HospNoKey.length();
        if (dashPos > 0) {
            dashPos = HospNoKey.indexOf('-');
            // Only a dash after the first character is removed, for example "123456-7890" becomes
            // "1234567890", while a leading dash at index 0 stays because indexOf returns 0.
            if (dashPos > 0) {
                HospNoKey = HospNoKey.substring(0, dashPos) + HospNoKey.substring(dashPos + 1);
            }
        } else {


            return 0;
        }


        Socket sk = null;
        try {
            sk = new Socket(host, port);
            InputStream is = sk.getInputStream();
            OutputStream os = sk.getOutputStream();
            
            // The query is a fixed prefix followed by the hospital number, encoded with the
            // platform default charset.
            os.write((strings[16] + HospNoKey).getBytes()); 

            // Succesfully sent query, read the reply
            byte[] inbuf = new byte[1000];
            int len = 0;

            // Reads byte by byte until the server closes the stream or 1000 bytes arrive, so a
            // longer reply is cut at 1000 bytes.
            while (len < inbuf.length) {
                int b = is.read();
                if (b < 0) {
                    break;
                }
                inbuf[len++] = (byte) b;
            }

            /**
             * Parse reply
             */
            String reply = new String(inbuf, 0, len);
            // Replies of 21 characters or fewer cannot hold the 19-character header plus content,
            // so they are treated as an error.
            if (reply == null || (reply.length()) < 22) {
                JOptionPane.showMessageDialog(AGlobal.getFrame(),
                        strings[14], strings[13],
                        JOptionPane.ERROR_MESSAGE);
                return 0;
            }
            // Skip the first 19 characters of the reply
            reply = reply.substring(19);
            // After the header, a reply starting with this marker means no patient matched.
            if (reply.startsWith(strings[23])) {
                JOptionPane.showMessageDialog(AGlobal.getFrame(),
                        strings[11], strings[13],
                        JOptionPane.INFORMATION_MESSAGE);
                return 0;
            }
            // Fields are separated by ';', a null key skips its field
            int fidx = 0;
            // Walks the reply one ';'-terminated field at a time, for example "A;B;;C" gives key 0
            // = A, key 1 = B, skips key 2 because its value is empty after trimming, and stores C
            // under key 3 as the unterminated last field; text beyond fieldKeys.length fields is
            // ignored.
            while (fidx < fieldKeys.length) {
                dashPos = reply.indexOf(';');
                if (dashPos < 0) {
                    // the last field has no terminating ';'
                    if (fieldKeys[fidx] != null) {
                        String val = reply.trim();
                        if (val.length() > 0) {
                            map.put(fieldKeys[fidx], val);
                        }
                    }
                    break;
                }
                if (fieldKeys[fidx] != null) {
                    String val = reply.substring(0, dashPos).trim();
                    if (val.length() > 0) {
                        map.put(fieldKeys[fidx], val);
                    }
                }
                // Drops the consumed field and its separator so the next indexOf finds the
                // following one.
                reply = reply.substring(dashPos + 1);
                fidx++;
            }
            // A reply whose fields were all empty or all mapped to null keys counts as not found.
            if (map.size() <= 0) {
                JOptionPane.showMessageDialog(AGlobal.getFrame(),
                        strings[11], strings[13],
                        JOptionPane.INFORMATION_MESSAGE);
                return 0;
            }
            // The caller's date of birth and the dash-free hospital number are added so getData
            // and lookupPatient can use them.
            map.put(strings[17], date_of_birth);
            map.put(strings[8], HospNoKey);



            // This field must hold digits; a value such as "12a" makes parseLong throw, which ends
            // in the catch block and returns 0.
            String patientName = (String) map.get(strings[15]);
            if (patientName == null || patientName.length() <= 0) {
                return 1;
            }
            long cpr = Long.parseLong(patientName);

            // Looks up an existing row by the numeric key and, on a hit, keeps the first column of
            // the first row under the id key.
            PreparedStatement pst = AGlobal.getConnection().prepareStatement(strings[25]);
            pst.setLong(1, cpr);
            ResultSet rs = pst.executeQuery();
            boolean entryFound = false;
            if (rs.next()) {
                map.put(strings[21], new Integer(rs.getInt(1)));
                entryFound = true;

            }
            rs.close();
            pst.close();
            if (entryFound) {
                return 1; // nothing to save
            }

            // OK, insert the data
            int id = IdGen.getNextId(strings[6]);
            assert id > 0;
            pst = AGlobal.getConnection().prepareStatement(strings[20]);
            // Parameters 3 to 8 are bound from reply fields in a fixed order; a field absent from
            // the reply binds as null.
            pst.setInt(1, id); // Entry id
            pst.setLong(2, cpr); // CPR
            pst.setString(3, (String) map.get(strings[12]));
            pst.setString(4, (String) map.get(strings[10]));
            pst.setString(5, (String) map.get(strings[19]));
            pst.setString(6, (String) map.get(strings[22]));
            pst.setString(7, (String) map.get(strings[24]));
            pst.setString(8, (String) map.get(strings[18]));
            pst.executeUpdate();
            pst.close();
            // The explicit commit makes the insert durable, which implies the shared connection
            // does not auto-commit.
            AGlobal.getConnection().commit();
            // Stores the new id under the same key a found row would use, so later readers see one
            // key either way.
            map.put(strings[21], new Integer(id));

            return 1;
        } catch (Exception e) {
            // Every failure, socket, parse or SQL, is reported here and the method falls through
            // to return 0.
            ErrorReport.process(e, strings[9]);
        } finally {
            try {
                if (sk != null) {
                    // Closing in finally releases the socket on every path, and an IOException on
                    // close is ignored.
                    sk.close();
                }
            } catch (IOException ex) {
        }
        }
        return 0;
    }


    @Override
    public boolean next() {
        // From -1 the first call moves to 0 and returns true, and the second moves to 1 and
        // returns false, so exactly one row is ever offered.
        rowIndex++;
        return (rowIndex <= 0);
    }

    @Override
    public Object getObject(String name) {
        // Outside row 0 every name reads as null, even if the map holds data.
        return  (rowIndex != 0) ? null : map.get(name);
    }

    /**
     * Retrieves the Patient ID 
     */
    @Override
    public int lookupPatient() {
        // Uses the dash-free hospital number that search stored, and only while the cursor is on
        // row 0.
        String stmt = (rowIndex != 0) ? null : (String) map.get(strings[8]);

        String sql = null;
        if (stmt == null) {
        } else if (stmt.length() > 0) {
            // The SQL is built by string concatenation with the formatted hospital number appended
            // to a fixed prefix.
            sql = strings[7]
                    + SqlString.format((String) map.get(strings[8])) + "";
        }


        if (sql == null) {
            return 0;
        }
        int pid = 0;
        try {
            Statement st = AGlobal.getConnection().createStatement();
            ResultSet rs = st.executeQuery(sql); // may report an error
            // Only the first column of the first row is used, and no row or an error both give 0.
            if (rs.next()) {
                pid = rs.getInt(1);
            }
            rs.close();
            st.close();

        } catch (Exception sql_exc_dce) {
            ErrorReport.process(sql_exc_dce);
        }
        return pid;
    }

    @Override
    public boolean hasData() {
        return (map.size() > 0);
    }

    @Override
    public boolean getData(RecordTree file, int pid, boolean preProg) {
        // A positive pid means the caller already has the patient, so nothing is copied.
        if (pid > 0) {
            return false;
        }
        if (map.size() == 0) {
            return false;
        }
        for (Object mapKey : map.keySet()) {
            String key = (String) mapKey;
            // Keys that start with the id sequence name are left out of the record.
            if (key.startsWith(strings[6])) {
                continue;
            }
            Object prop = map.get(key);
            if (prop == null) {
                continue;
            }
            // Values are copied by type: the java.sql.Date from search matches the java.util.Date
            // branch, the Integer id is stored as an int, and any other type is stored as its
            // toString text.
            if (prop instanceof String) {
                file.store(key, (String) prop, null);
            } else if (prop instanceof java.util.Date) {
                file.store(key, (java.util.Date) prop, null);
            } else if (prop instanceof Integer) {
                file.store(key, ((Integer) prop).intValue(), null);
            } else {
                file.store(key, prop.toString(), null);
            }

        }

        return true;
    }

    public static void main(String[] args) {
        SkejbyInterface i = new SkejbyInterface();
        try {
            // Runs one search with a fixed hospital number from the table and null for every other
            // argument, then exits.
            i.search(null, null, null, strings[0], null);
        } catch (HISInterfaceException he) {
            he.printStackTrace();
        }
        System.exit(0);
    }

    @Override
    public boolean cleanupHISInterface() {
        return true;
    }

    static String[] strings;
    
    static {
        // Each loop pass turns temp into the next table entry, and the switch on key stores it and
        // moves key to the next state, so the first pass (key -1, default branch) fills s[0] and
        // state 28 fills s[29].
        String[] s = new String[30];
        int key = -1;
        String temp = "";
        while (true) {
            temp = decodeChars(toXoredChars(temp));
            switch (key) {
                case 1:
                    s[2] = temp;
                    temp = "";
                    key = 2;
                    continue;
                case 2:
                    s[3] = temp;
                    temp = "";
                    key = 3;
                    continue;
                case 3:
                    s[4] = temp;
                    temp = "";
                    key = 4;
                    continue;
                case 4:
                    s[5] = temp;
                    temp = "";
                    key = 5;
                    continue;
                case 5:
                    s[6] = temp;
                    temp = "";
                    key = 6;
                    continue;
                case 6:
                    s[7] = temp;
                    temp = "";
                    key = 7;
                    continue;
                case 7:
                    s[8] = temp;
                    temp = "";
                    key = 8;
                    continue;
                case 8:
                    s[9] = temp;
                    temp = "";
                    key = 9;
                    continue;
                case 9:
                    s[10] = temp;
                    temp = "";
                    key = 10;
                    continue;
                case 10:
                    s[11] = temp;
                    temp = "";
                    key = 11;
                    continue;
                case 11:
                    s[12] = temp;
                    temp = "";
                    key = 12;
                    continue;
                case 12:
                    s[13] = temp;
                    temp = "";
                    key = 13;
                    continue;
                case 13:
                    s[14] = temp;
                    temp = "";
                    key = 14;
                    continue;
                case 14:
                    s[15] = temp;
                    temp = "";
                    key = 15;
                    continue;
                case 15:
                    s[16] = temp;
                    temp = "";
                    key = 16;
                    continue;
                case 16:
                    s[17] = temp;
                    temp = "";
                    key = 17;
                    continue;
                case 17:
                    s[18] = temp;
                    temp = "";
                    key = 18;
                    continue;
                case 18:
                    s[19] = temp;
                    temp = "";
                    key = 19;
                    continue;
                case 19:
                    s[20] = temp;
                    temp = "";
                    key = 20;
                    continue;
                case 20:
                    s[21] = temp;
                    temp = "";
                    key = 21;
                    continue;
                case 21:
                    s[22] = temp;
                    temp = "";
                    key = 22;
                    continue;
                case 22:
                    s[23] = temp;
                    temp = "";
                    key = 23;
                    continue;
                case 23:
                    s[24] = temp;
                    temp = "";
                    key = 24;
                    continue;
                case 24:
                    s[25] = temp;
                    temp = "";
                    key = 25;
                    continue;
                case 25:
                    s[26] = temp;
                    temp = "";
                    key = 26;
                    continue;
                case 26:
                    s[27] = temp;
                    temp = "";
                    key = 27;
                    continue;
                case 27:
                    s[28] = temp;
                    temp = "";
                    key = 28;
                    continue;
                case 28:
                    s[29] = temp;
                    // At state 28 all 30 entries are done, so the array is published as strings
                    // and a fresh 16-entry array is started for fieldKeys.
                    strings = s;
                    // the field keys follow
                    s = new String[16];
                    temp = "";
                    key = 29;
                    continue;
                case 29:
                    s[0] = temp;
                    temp = "";
                    key = 30;
                    continue;
                case 30:
                    s[1] = temp;
                    temp = "";
                    key = 31;
                    continue;
                case 31:
                    s[2] = temp;
                    temp = "";
                    key = 32;
                    continue;
                case 32:
                    s[3] = temp;
                    temp = "";
                    key = 33;
                    continue;
                case 33:
                    s[4] = temp;
                    temp = "";
                    key = 34;
                    continue;
                case 34:
                    s[5] = temp;
                    temp = "";
                    key = 35;
                    continue;
                case 35:
                    s[6] = temp;
                    // Reply fields 7 to 10 get null keys, so search reads past them without
                    // storing them.
                    s[7] = null;
                    s[8] = null;
                    s[9] = null;
                    s[10] = null;
                    // Fields 11 to 15 reuse keys from strings, which ties these reply positions to
                    // the numeric key and the string values bound in the insert.
                    s[11] = strings[15];
                    s[12] = strings[12];
                    s[13] = strings[19];
                    s[14] = strings[22];
                    s[15] = strings[24];
                    fieldKeys = s;
                    // This break only leaves the switch; the break after it then ends the while
                    // loop.
                    break;
                case 0:
                    s[1] = temp;
                    temp = "";
                    key = 1;
                    continue;
                default:
                    s[0] = temp;
                    temp = "";
                    key = 0;
                    continue;
            }
            break;
        }
    }

    /**
     * Xors the character of a one-character string
     */
    private static char[] toXoredChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            if (chars.length != 0) {
                // Only one-character strings are changed, by XOR with 29, and longer or empty
                // arrays come back as they are.
                chars[0] = (char) (chars[0] ^ 29);
            }
        }
        return chars;
    }
    /**
     * De-crypts the characters xored with a five-value key
     */
    private static String decodeChars(char[] cs) {
        int key = 0;
        char xorChar = 29;
        while (cs.length > key) {
            // The XOR value cycles through five numbers by index modulo 5, so index 5 uses the
            // same value as index 0; applying the same cycle twice restores the input.
            switch (key % 5) {
                case 0:
                    xorChar = 78;
                    break;
                case 1:
                    xorChar = 95;
                    break;
                case 2:
                    xorChar = 115;
                    break;
                case 3:
                    xorChar = 38;
                    break;
                default:
                    xorChar = 29;

            }
            // Decode or encode
            cs[key] = (char) (cs[key] ^ xorChar);
            key++;
        }

        // The result is interned, so equal table entries share one String instance.
        return new String(cs).intern();

    }
}
