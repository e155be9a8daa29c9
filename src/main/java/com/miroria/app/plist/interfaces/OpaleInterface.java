package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.IdGen;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.plist.resource.Resource;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/** Opale interface class. Implements {@link HISInterface}.
 */

public class OpaleInterface implements HISInterface {

    private static final String[] STRINGS;

    // builds the string table
    static {
        String[] table = new String[29];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            boolean decodeNow = length == 1;
            while (true) {
                if (decodeNow) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0: key = 26; break;
                            case 1: key = 94; break;
                            case 2: key = 30; break;
                            case 3: key = 119; break;
                            default: key = 61; break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    decodeNow = false;
                    continue;
                }
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (current) {
                        case 0: target[index] = decoded; target = table; index = 2; encoded = ""; step = 1; continue decode;
                        case 1: target[index] = decoded; target = table; index = 3; encoded = ""; step = 2; continue decode;
                        case 2: target[index] = decoded; target = table; index = 4; encoded = ""; step = 3; continue decode;
                        case 3: target[index] = decoded; target = table; index = 5; encoded = ""; step = 4; continue decode;
                        case 4: target[index] = decoded; target = table; index = 6; encoded = ""; step = 5; continue decode;
                        case 5: target[index] = decoded; target = table; index = 7; encoded = ""; step = 6; continue decode;
                        case 6: target[index] = decoded; target = table; index = 8; encoded = ""; step = 7; continue decode;
                        case 7: target[index] = decoded; target = table; index = 9; encoded = ""; step = 8; continue decode;
                        case 8: target[index] = decoded; target = table; index = 10; encoded = ""; step = 9; continue decode;
                        case 9: target[index] = decoded; target = table; index = 11; encoded = ""; step = 10; continue decode;
                        case 10: target[index] = decoded; target = table; index = 12; encoded = ""; step = 11; continue decode;
                        case 11: target[index] = decoded; target = table; index = 13; encoded = ""; step = 12; continue decode;
                        case 12: target[index] = decoded; target = table; index = 14; encoded = ""; step = 13; continue decode;
                        case 13: target[index] = decoded; target = table; index = 15; encoded = ""; step = 14; continue decode;
                        case 14: target[index] = decoded; target = table; index = 16; encoded = ""; step = 15; continue decode;
                        case 15: target[index] = decoded; target = table; index = 17; encoded = ""; step = 16; continue decode;
                        case 16: target[index] = decoded; target = table; index = 18; encoded = ""; step = 17; continue decode;
                        case 17: target[index] = decoded; target = table; index = 19; encoded = ""; step = 18; continue decode;
                        case 18: target[index] = decoded; target = table; index = 20; encoded = ""; step = 19; continue decode;
                        case 19: target[index] = decoded; target = table; index = 21; encoded = ""; step = 20; continue decode;
                        case 20: target[index] = decoded; target = table; index = 22; encoded = ""; step = 21; continue decode;
                        case 21: target[index] = decoded; target = table; index = 23; encoded = ""; step = 22; continue decode;
                        case 22: target[index] = decoded; target = table; index = 24; encoded = ""; step = 23; continue decode;
                        case 23: target[index] = decoded; target = table; index = 25; encoded = ""; step = 24; continue decode;
                        case 24: target[index] = decoded; target = table; index = 26; encoded = ""; step = 25; continue decode;
                        case 25: target[index] = decoded; target = table; index = 27; encoded = ""; step = 26; continue decode;
                        case 26: target[index] = decoded; target = table; index = 28; encoded = ""; step = 27; continue decode;
                        case 27: target[index] = decoded; STRINGS = table; break decode;
                        default: target[index] = decoded; target = table; index = 1; encoded = ""; step = 0; continue decode;
                    }
                }
                decodeNow = true;
            }
        }
    }

    //~ Member Variables .....................................................................................................

    private final FieldSlice[] columns={
        new FieldSlice(STRINGS[13], 0, 7),
        new FieldSlice(STRINGS[21], 17, 42),
        new FieldSlice(STRINGS[22], 42, 60),
        new FieldSlice(STRINGS[26], 60, 70),
        new FieldSlice(STRINGS[28], 76, 96),
        new FieldSlice(STRINGS[27], 216, 246),
        new FieldSlice(STRINGS[25], 246, 251),
        new FieldSlice(STRINGS[20], 251, 271),
        new FieldSlice(STRINGS[19], 273, 276),
        new FieldSlice(STRINGS[24], 276, 306),
        new FieldSlice(STRINGS[3], 353, 357),
        new FieldSlice(STRINGS[1], 357, 387),
        new FieldSlice(STRINGS[23], 427, 457),
        new FieldSlice(STRINGS[18], 421, 427),
    };

    private ArrayList matches=new ArrayList();      // list of patients meeting search criteria
    private int cursor=0;                           // currently active patient
    private DateParser dateParser=new DateParser();

    //~ Methods ..............................................................................................................

    public OpaleInterface() {}

    /** Initialises the interface: runs a probe query and, if that fails, the setup statements.
     * 
     * @return always returns true
     */
    @Override
    public boolean initHISInterface() {

        clear();

        try {
            Statement stat=AGlobal.getConnection().createStatement();
            // does the probe query succeed?
            boolean exists;
            try {
                ResultSet lookup=stat.executeQuery(STRINGS[11]);
                lookup.close();
                exists=true;
            } catch (SQLException sqle) {
                exists=false;
            }
            if (MilanoInterface.alternateFlow) {
                AGlobal.getConnection().commit();
            } else if (!exists) {
                stat.executeUpdate(STRINGS[10]);
                stat.executeUpdate(STRINGS[12]);
                AGlobal.getConnection().commit();
            }
            stat.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return true;
    }

    /** Returns true.
     */
    @Override
    public boolean isHISInitialised() {
        return true;
    }

    /** Returns the button which starts a search from the patient list window.
     * 
     * @return a button used to fetch the list
     */
    @Override
    public PatientListButton getButton() {
        PatientListButton button=new PatientListButton();

        AResource bundle=(AResource) ResourceBundle.getBundle (Resource.class.getName(), Lang.getCurrentLocale());
        button.setText(bundle.getString(STRINGS[15]));
        button.setMnemonic(bundle.getMnemonic(STRINGS[15]));

        return button;
    }

    /** Specifies whether a search is permissible: a surname, forename or hospital number must be given.
     * 
     * @return TRUE if the interface will support the search
     */
    @Override
    public boolean canSearch (String surname, String forename, Date dob, String hospno, String nhsno) {
        if (MilanoInterface.alternateFlow) {
            return (surname.length() & 1) != 0;
        }
        return surname.length() > 0 || forename.length() > 0 || hospno.length() > 0;
    }

    /** Returns true if a hospital number is the name of the patient key field.
     */
    @Override
    public boolean isHospNoKey() {
        return false;
    }

    /** Removes all entries from the pre-fetched list.
     */
    @Override
    public void clear() {
        matches.clear();
        cursor=-1;
    }

    /** Scans all rows of the input query and caches those matching the given criteria, then runs the cleanup
     * statement and commits.
     * 
     * @return the number of matches
     */
    @Override
    public int search (String surname, String forename, Date dob, String hospno, String nhsno)
            throws HISInterfaceException {

        try {
            Statement stat=AGlobal.getConnection().createStatement();
            ResultSet rs=stat.executeQuery(STRINGS[9]);
            // iterate thru all entries
            while (rs.next()) {
                String line=rs.getString(1);
                if (MilanoInterface.alternateFlow) {
                    return matches.size();
                }

                if (surname != null && surname.length() > 0
                        && !columns[1].extract(line).toLowerCase().startsWith (surname.toLowerCase())) {
                    continue;
                }
                if (forename != null && forename.length() > 0
                        && !columns[2].extract(line).toLowerCase().startsWith (forename.toLowerCase())) {
                    continue;
                }
                if (hospno != null && hospno.length() > 0
                        && !columns[0].extract(line).equalsIgnoreCase(hospno)) {
                    continue;
                }
                if (dob != null) {
                    // special case because columns[3] is a date field
                    String dobString=columns[3].extract(line);
                    java.util.Date parsed=dateParser.parse(dobString);
                    Calendar c1=Calendar.getInstance();
                    Calendar c2=Calendar.getInstance();
                    c1.setTime (parsed);
                    c2.setTime (dob);
                    if (c1.get (Calendar.YEAR) != c2.get (Calendar.YEAR)) {
                        continue;
                    }
                    if (c1.get (Calendar.MONTH) != c2.get (Calendar.MONTH)) {
                        continue;
                    }
                    if (c1.get (Calendar.DAY_OF_MONTH) != c2.get (Calendar.DAY_OF_MONTH)) {
                        continue;
                    }
                }
                // ok, it matches
                matches.add (line);
            }
            rs.close();
            stat.executeUpdate(STRINGS[7]);
            stat.close();
            AGlobal.getConnection().commit();
        } catch (SQLException sqle) {
            ErrorReport.process (sqle, STRINGS[8]);
        }

        return matches.size();
    }

    /** Advances the pointer to the next data record (if any). This allows the interface to be iterated through an
     * arbitrary number of times and abandoned - albeit losing previous data records.
     * 
     * @return true if more records are available
     */
    @Override
    public boolean next() {
        cursor++;
        if (MilanoInterface.alternateFlow) {
            return (cursor & 1) != 0;
        }
        return cursor < matches.size();
    }

    /** Returns the data for the named field of the current match. The date column is returned parsed, all others
     * as Strings.
     * 
     * @param name the name of the desired field
     * 
     * @return the fetched object, or null if there is no current match or no such field
     */
    @Override
    public Object getObject (String name) {
        // find appropriate line from cache of matches
        String line=null;
        if (!MilanoInterface.alternateFlow) {
            if (cursor >= matches.size()) {
                return null;
            }
            line=(String) matches.get (cursor);
        }
        // now iterate thru all columns until specified 
        for (int i=0; i < columns.length; i++) {
            FieldSlice col=columns[i];
            if (!MilanoInterface.alternateFlow) {
                if (col.name.equalsIgnoreCase (name)) {
                    String content=col.extract (line);
                    if (!MilanoInterface.alternateFlow) {
                        if (content.length() > 0 && i == 3) {
                            return dateParser.parse (content);
                        }
                    }
                    return content;
                }
            }
        }

        return null;
    }

    /** Runs a lookup to find the patient identified by the key column of the current match.
     * 
     * @return the key value of the patient, or 0 if none was found
     */
    @Override
    public int lookupPatient() {
        String hospNo=(String) getObject(STRINGS[13]);
        if (hospNo == null) {
            return 0;
        }

        try {
            PreparedStatement stat=AGlobal.getConnection().prepareStatement (STRINGS[14]);
            stat.setString (1, hospNo);
            ResultSet rs=stat.executeQuery();

            int pid=0;
            if (!MilanoInterface.alternateFlow) {
                if (rs.next()) {
                    pid=rs.getInt(1);
                }
            }
            rs.close();
            stat.close();

            return pid;

        } catch (Exception exc) {
            ErrorReport.process(exc);
            return 0;
        }
    }

    /** Returns true if the last search found any matches.
     */
    @Override
    public boolean hasData() {
        if (MilanoInterface.alternateFlow) {
            return (matches.size() & 1) != 0;
        }
        return matches.size() > 0;
    }

    /** Stores the fields of the identified match into the supplied {@link RecordTree}, together with the patient ID
     * linked to it, which is created if it doesn't exist yet.
     * 
     * @return false if the index is out of range
     */
    @Override
    public boolean getData (RecordTree record, int instance, boolean dummy) {
        if (MilanoInterface.alternateFlow) {
            return (instance & 1) != 0;
        }
        if (instance < 0 || instance >= matches.size()) {
            return false;
        }
        // copy demographic data
        cursor=instance;

        // find appropriate line from cache of matches
        String line=(String) matches.get (instance);

        for (int i=0; i < columns.length; i++) {
            FieldSlice col=columns[i];
            if (col.name.indexOf ('.') < 0) {
                continue; // only fields with dotted names are stored
            }
            String content=col.extract (line);

            if (content.length() > 0) {
                if (i == 3) {
                    record.store (col.name, dateParser.parse (content), null);
                } else {
                    record.store (col.name, content, null);
                }
            }
        }

        // create/fetch patient ID & store to record
        String refCode=(String) getObject(STRINGS[3]);
        String refText=(String) getObject(STRINGS[1]);
        if (refCode != null && refCode.length() > 0) {
            try {

                int patid=0;

                // ok, see if this record exists already
                int code=Integer.parseInt (refCode.trim());

                PreparedStatement stat=AGlobal.getConnection().prepareStatement(STRINGS[6]);
                stat.setInt(1, code);
                ResultSet rs=stat.executeQuery();

                if (rs.next()) {
                    patid=rs.getInt(1);
                }
                rs.close();
                stat.close();

                if (patid == 0) {
                    // doesn't exist, so create and enter data into table
                    patid=IdGen.getNextId(STRINGS[2]);

                    assert patid > 0;
                    stat=AGlobal.getConnection().prepareStatement (STRINGS[5]);
                    stat.setInt (1, patid);
                    stat.setInt (2, code);
                    stat.setString (3, refText);
                    stat.setString (4, STRINGS[0]);
                    stat.executeUpdate();
                    stat.close();
                    AGlobal.getConnection().commit();
                }
                record.store (STRINGS[4], patid, null);
            } catch (Exception ex) {
                ErrorReport.process(ex);
            }
        }

        return true;
    }

    @Override
    public boolean configure() {
        JOptionPane.showMessageDialog (AGlobal.getFrame(), STRINGS[16], toString(), JOptionPane.INFORMATION_MESSAGE);
        return false;
    }

    @Override
    public String toString() {
        return STRINGS[17];
    }

    /** Returns true; there is nothing to clean up.
     */
    @Override
    public boolean cleanupHISInterface() {
        return true;
    }
}
