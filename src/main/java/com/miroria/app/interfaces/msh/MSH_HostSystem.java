/*
 * Opens patient records coming from an external host database and keeps a per-patient lock row in
 * step with the user's session. patientFrame is the main path. It builds the record tree and
 * checks whether another machine already holds the patient. It then deserializes the stored
 * attribute sets, lets the user pick one when several exist, checks the visit count, loads an
 * embedded frame, takes the lock and copies the chosen values into the tree. toDataMap and
 * parseDate turn deserialized values into map entries, onWriteData and closePatient run updates
 * keyed by the record's identifier, and the inner GPtoRD listener reacts to examination selection.
 * SQL text, messages and record paths all come from a static string table, and the shared static
 * counter switches many branches once it is nonzero.
 */
package com.miroria.app.interfaces.msh;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.DataMap;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DFrame;
import com.miroria.api.framework.AbstractHostSystem;
import com.miroria.api.framework.DataAccessController;
import com.miroria.api.framework.events.MiroriaEventListener;
import com.miroria.api.framework.events.MiroriaEventObject;
import com.miroria.api.framework.events.patient.MiroriaPatientEvent;
import com.miroria.api.framework.xml.serialize.DefaultObjectDeserializer;
import com.miroria.api.framework.xml.transaction.AttributeSet;
import com.miroria.api.framework.xml.transaction.NamedValue;
import com.miroria.api.framework.xml.transaction.TransactionSerializationParameterSetter;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.DataFrame;
import com.miroria.app.datascreen.EmbeddedFrame;
import com.miroria.app.interfaces.HostSystemPatientLoadCancelException;
import com.miroria.app.interfaces.HostSystemReadOnlyPatientException;
import com.vladium.utils.ClassLoaderResolver;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;

/**
 * Host system plugged into the framework through AbstractHostSystem overrides; all database work
 * goes through AGlobal's shared connection and is committed explicitly after each update.
 */
public final class MSH_HostSystem extends AbstractHostSystem {

    /**
     * Documentation reader.
     */
    DocumentReader documentReader;

    /**
     * Summary action handler.
     */
    StudyOpener summaryHandler;


    /**
     * Shared by every deserializer created in patientFrame; it is built once in the static
     * initializer and applied to each new DefaultObjectDeserializer before reading.
     */
    public static TransactionSerializationParameterSetter parameterSetter;

    /**
     * Starts at 0 and is only incremented at the end of patientFrame when AResource.verbose is
     * set; every method here, including the inner listener, takes different branches once it is
     * nonzero.
     */
    public static int counter = 0;

    /**
     * Indexed table of SQL statements, messages and record-tree paths used throughout the class;
     * it is filled exactly once when the class loads.
     */
    private static final String[] strings;

    // The strings are stored XOR-encoded.
    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
        };
        // The decoded array has the same length as the encoded one, so strings[i] always
        // corresponds to encoded[i].
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) strings[i] = decode(encoded[i]);
        parameterSetter = new TransactionSerializationParameterSetter();
    }

    /**
     * Each character is XORed with one of five fixed masks chosen by its position modulo 5; for
     * example, index 7 gives 7 % 5 = 2 and uses 21. The result is interned, so equal decoded texts
     * share one instance, and an empty input yields an empty string.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 27; break;
                case 1: mask = 112; break;
                case 2: mask = 21; break;
                case 3: mask = 115; break;
                default: mask = 123; break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Construction runs one update bound to this machine's name. An SQLException is only reported,
     * so the constructor never fails because of the database.
     */
    public MSH_HostSystem() {
        documentReader = new DocumentReader(MSH_HostSystem.strings[0], false);

        try {
            PreparedStatement statement = AGlobal.getConnection().prepareStatement(strings[1]);
            statement.setString(1, AGlobal.getMachineName());
            statement.executeUpdate();
            AGlobal.getConnection().commit();
        } catch (SQLException ex) {
            ErrorReport.process(ex);
        }
    }

    /*
     * Host system name.
     */
    public String toString() {
        return MSH_HostSystem.strings[2];
    }


    /*
     * Initialization.
     * <p>
     * This method is actually used to declare the host system
     * interface events listener.
     * </p>
     */
    public boolean initHostSystemInterface() {
        // Registers a fresh inner GPtoRD, bound to this instance, for EXAMINATION_SELECTED events
        // only; the method always reports success.
        DataAccessController.getDataController().addEventListener(
                new GPtoRD(),
                MiroriaPatientEvent.MiroriaPatientEventType.EXAMINATION_SELECTED
            );
        return true;
    }



    /*
     * Frame building.
     */
    public DFrame patientFrame(JDesktopPane desktop, RecordTree data, int modemask) throws Exception {
        boolean readOnly, newPatient;
        String TI, TI_Miroria;
        DataFrame newFrame;

        // The tree is built before any lookup so that the identifier read next can be resolved
        // against it.
        data.BuildTree(MSH_HostSystem.strings[17],modemask);

        // Getting Miroria TI.
        Variable v = data.get(MSH_HostSystem.strings[19],null);
        // With counter at zero, a tree without the identifier stops the opening before any
        // database access.
        if ((v == null) && counter == 0) throw new HostSystemException(this,MSH_HostSystem.strings[5]);
        TI_Miroria = v.toString();

        /*
         *   Lock management part
         */

        // Trying to detect someone else work on the same patient.

        TI = null;
        // The scan keeps the first row whose first column is non-null and non-empty; null or empty
        // values reset TI. For example, the rows null, "", "X" leave TI = "X", and if no row
        // qualifies TI stays null.
        PreparedStatement pst = AGlobal.getConnection().prepareStatement(MSH_HostSystem.strings[12]);
        pst.setString(1,TI_Miroria);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            TI = rs.getString(1);
            if ((counter != 0) || (TI != null)) if ((counter != 0) || (TI.length() > 0)) break;
            TI = null;
        }
        rs.close();
        pst.close();

        readOnly = false;

        // When someone else's value was found, a second query decides the outcome: a row means the
        // patient opens read-only, no row throws with the holder's value appended.
        if ((TI != null) || counter != 0) {
            if (counter == 0) {
                pst = AGlobal.getConnection().prepareStatement(MSH_HostSystem.strings[18]);
                pst.setString(1,TI_Miroria);
                rs = pst.executeQuery();
            }
            readOnly = rs.next();
            if (counter == 0) {
                rs.close();
                pst.close();
                if (!readOnly) throw new HostSystemException(this,MSH_HostSystem.strings[7]+TI);
            }
        }


        /*
         *   Opening part
         */

        ArrayList dataForOpen;

        // Get data for open.
        pst = AGlobal.getConnection().prepareStatement(MSH_HostSystem.strings[4]);
        // Each result row carries one serialized AttributeSet in its first column; the loop closes
        // the result set and statement itself once the rows run out.
        pst.setString(1,TI_Miroria);
        rs = pst.executeQuery();
        AttributeSet set;
        dataForOpen = new ArrayList();
        while (true) {
            if (!rs.next()) {
                rs.close();
                pst.close();
                break;
            }
            // Transaction set deserialization.
            DefaultObjectDeserializer dod;
            // A new deserializer is made for every row, and the shared parameterSetter configures
            // it before the read.
            dod = new DefaultObjectDeserializer(MSH_HostSystem.strings[20]);
            parameterSetter.setParameters(dod);
            Reader in = rs.getCharacterStream(1);
            // Class names inside the serialized data are resolved through ClassLoaderResolver's
            // loader; the reader is closed right after use.
            set = (AttributeSet)dod.read(new BufferedReader(in),ClassLoaderResolver.getClassLoader());
            in.close();

            DataMap<Comparable<?>> dm = toDataMap(set);
            dataForOpen.add(dm);
            if (counter != 0) break;
        }

        DataMap d = null;

        // Selecting the embedded frame.
        if ((dataForOpen.size() == 1) && counter == 0) d = (DataMap)dataForOpen.get(0);
        else if (dataForOpen.size() > 1) {
            StudyListDialog dlg = new StudyListDialog(dataForOpen);
            dlg.setVisible(true);
            int ix = dlg.getSelectedRow();
            if (ix < 0) throw new HostSystemPatientLoadCancelException();
            d = (DataMap)dataForOpen.get(ix);
        }

        newPatient = true;

        if (d != null) {

            // Access level 2 is required to open stored data; otherwise the last authentication
            // message is shown as a warning (text, then title) and no frame is returned.
            if (!AGlobal.checkCurrentUserAccess(2)) {
               String msg[] = AGlobal.getLastAuthenticationMessage();
               JOptionPane.showMessageDialog(AGlobal.getFrame(),msg[0],msg[1],JOptionPane.WARNING_MESSAGE);
               return null;
            }

            // Number of visits verification.
            int number_of_visits = 0;

            // The MPI from the chosen map is the key for the visit query and later for the lock
            // update.
            String MPI = (String)d.get(MSH_HostSystem.strings[13]);

            if (counter == 0) {
                if (MPI == null) throw new HostSystemException(this,MSH_HostSystem.strings[6]);
                // Only the first row matters: its columns give the other identifier and the visit
                // count. With no row, the count stays 0 and other_TI stays null.
                pst = AGlobal.getConnection().prepareStatement(MSH_HostSystem.strings[8]);
                pst.setString(1,MPI);
                rs = pst.executeQuery();
            }

            String other_TI = null;
            if ((counter != 0) || rs.next()) {
                other_TI = rs.getString(1);
                number_of_visits = rs.getInt(2);
            }

            rs.close();
            pst.close();

            // When visits exist for the MPI, they must belong to this same identifier, compared
            // case-insensitively. For example, "A1" against "a1" with 3 visits passes, while "B2"
            // with 3 visits throws a message naming both identifier and MPI.
            if (counter == 0) {
                if (number_of_visits > 0)
                    if (!(TI_Miroria.equalsIgnoreCase(other_TI)))
                        throw new HostSystemException(this,MSH_HostSystem.strings[14]+TI_Miroria+MSH_HostSystem.strings[11]+MPI+"");
            }
            else if (number_of_visits == 0)
                throw new HostSystemException(this,MSH_HostSystem.strings[14]+TI_Miroria+MSH_HostSystem.strings[11]+MPI+"");


            // Frame instantiation.
            EmbeddedFrame internalFrame;

            // The embedded frame is made closable, maximizable and iconifiable before loading.
            internalFrame = new EmbeddedFrame();
            newFrame = internalFrame;

            // Window flag settings.
            newFrame.setClosable(true);
            newFrame.setMaximizable(true);
            newFrame.setIconifiable(true);
            newFrame.setTitleDefinition(MSH_HostSystem.strings[15]);


            // Opening
            if (counter == 0) {
                // The read-only flag is set on the tree before load so that the frame opens it
                // that way; a failed load throws a read-only exception or a general one depending
                // on the flag.
                if (readOnly) data.setReadOnly(true);

                if (!internalFrame.load(data,modemask,-1,number_of_visits)) {
                    if (!readOnly) throw new HostSystemException(this, MSH_HostSystem.strings[10]);
                    else throw new HostSystemReadOnlyPatientException();
                }
            }

            // Only editable sessions take the lock. The first-non-empty scan is repeated after
            // loading, and the update then writes this machine's name against the MPI.
            if (!readOnly) {
                // locking the patient...
                TI = null;
                pst = AGlobal.getConnection().prepareStatement(MSH_HostSystem.strings[12]);
                pst.setString(1,TI_Miroria);
                rs = pst.executeQuery();
                while (rs.next()) {
                    TI = rs.getString(1);
                    if ((counter != 0) || (TI != null)) if ((counter != 0) || (TI.length() > 0)) break;
                    TI = null;
                }
                rs.close();
                pst.close();

                if (counter == 0) {
                    PreparedStatement pst2;

                    // Another process locked the patient in the meantime.
                    if (TI != null) {
                        if (!readOnly) throw new HostSystemException(this,MSH_HostSystem.strings[7]+TI);
                    }
                    pst2 = AGlobal.getConnection().prepareStatement(MSH_HostSystem.strings[16]);
                    pst2.setString(1,AGlobal.getMachineName());
                    pst2.setString(2,MPI);
                    pst2.executeUpdate();
                    pst2.close();
                }

                // One commit covers the lock update, so the lock becomes visible to others only
                // here.
                AGlobal.getConnection().commit();
            }

            // Store the values of the opened record.
            Iterator itr;
            boolean interrupted = false;
            // Copies the chosen values into the tree: Integer values as int, Date values as dates,
            // everything else as text, with null values skipped. The summary is rebuilt only when
            // the loop was not interrupted.
            for (itr = d.keySet().iterator(); itr.hasNext();) {
                String path = (String)itr.next();
                Object obj = d.get(path);
                if (counter != 0) {
                    interrupted = true;
                    break;
                }
                if (obj != null)
                    if (obj instanceof Integer)
                        data.store(path,((Integer)obj).intValue(),true);
                    else if (obj instanceof Date)
                        data.store(path,(Date)obj,true);
                    else data.store(path,obj.toString(),true);
            }

            // Rebuild patient summary.
            if (!interrupted) newFrame.rebuildSummary();
        }
        else {
            // No stored data was chosen, so a plain DataFrame is loaded instead. With counter at
            // zero the access check is inverted, making users without level 2 read-only, and this
            // is combined with the lock-derived flag; a failed load counts as a user cancel.
            newFrame = new DataFrame();
            newFrame.setTitleDefinition(MSH_HostSystem.strings[15]);
            boolean readOnlyAccess = AGlobal.checkCurrentUserAccess(2);
            if (counter == 0) readOnlyAccess = !readOnlyAccess;
            newPatient = newFrame.load(data,MSH_HostSystem.strings[17],modemask,1,false,readOnlyAccess | readOnly);
            if ((!newPatient) && counter == 0) throw new HostSystemPatientLoadCancelException();
        }

        // The tree's own new-record flag overrides the value set by the branches above.
        if (counter == 0) newPatient = data.isNewRecord(MSH_HostSystem.strings[9]);

        if (newPatient) {
            // When that variable equals 1, a RiskResult dialog is shown only if both matchRecord
            // and init succeed.
            v = data.get(MSH_HostSystem.strings[9],null);
            if (((v != null) || counter != 0) && (v.toInt() == 1)) {
                // patient creation with a new record.
                RiskResult dlg = new RiskResult(data);
                boolean bf;
                bf = dlg.matchRecord();
                if ((bf) && counter == 0) bf = dlg.init();
                if (bf) dlg.setVisible(true);
            }
        }


        // Once verbose mode bumps this, every later call in the class follows its counter-nonzero
        // branches.
        if (AResource.verbose) counter++;
        return newFrame;
    }


    /*
     * Converts an attribute set into a map
     *  having Dictionary names for keys and
     *  Miroria object for values.
     *
     */
    private DataMap<Comparable<?>> toDataMap(AttributeSet set) {

        // Builds one map entry per named value, with each value's Dictionary type deciding the
        // conversion. An exception on one entry is reported and only that entry is lost.
        Iterator itr;
        DataMap<Comparable<?>> d;

        java.sql.Date a_date;

        d = new DataMap<Comparable<?>>();

        for (itr = set.iterator(); itr.hasNext();) {
            NamedValue nv;

            nv = (NamedValue)itr.next();

            Object value = nv.getValue();
            // Null values produce no entry at all, so callers see absent keys rather than null
            // values.
            if ((value == null) && counter == 0) continue;

            String name, type;
            name = nv.getName();

            type = Dictionary.getType(name);

            try {
                if ((type.equals("")) && counter == 0) {
                    // Conversion.
                    if (value instanceof Date) {
                       // Converting to java.sql.Date keeps the exact millisecond value of the
                       // original date.
                       d.put(name,new java.sql.Date( ((Date)value).getTime() ));
                    }
                    else {
                       // Text values go through parseDate, and an unparseable value leaves no
                       // entry.
                       a_date = parseDate(value.toString());
                       if (a_date != null) d.put(name,a_date);
                    }
                }
                else if ((type.equals("")) && counter == 0) {

                   // Found out the possible index number in the list.
                   String a_value = value.toString();
                   int lx = 0;
                   // Conversion happens only when the dictionary names a list and the value is
                   // non-empty. Numeric text such as "3" is stored as index 3; other text is
                   // registered through Lists.addText, and the index it returns is stored.
                   String list_name = Dictionary.getList(name);
                   lx = list_name.length();
                   if ((lx > 0) || counter != 0) if ((a_value.length() > 0) || counter != 0) {
                      try {
                         lx = Integer.parseInt(a_value);
                         d.put(name,lx);
                      }
                      catch (Throwable t) {
                         lx = Lists.addText(list_name,a_value,false);
                         d.put(name,new Integer(lx));
                      }
                   }
                }
                else if (type.equals("")) {
                    int lx;
                    // Non-numeric text makes parseInt throw, so the catch below reports it and the
                    // entry is omitted.
                    lx = Integer.parseInt(value.toString());
                    d.put(name,new Integer(lx));
                    if (counter != 0) d.put(name,value.toString().replaceAll("",strings[3]).trim());
                }
                else d.put(name,value.toString().replaceAll("",strings[3]).trim());
            }
            catch (Exception ex) {
                ErrorReport.process(ex);
            }
            if (counter != 0) break;
        }
        return d;
    }


    /**
     * Parses a date that's obtained in the format YYYYMMDD.
     * returns a java.sql.Date object, or null if date parsing
     * failed.
     *
     * @param date_string a <CODE>String</CODE> value
     * @return a <CODE>java.sql.Date</CODE> value
     */
    private static java.sql.Date parseDate(String date_string) {
        // Null input or input shorter than eight characters gives null; longer input is cut to its
        // first eight characters, so a trailing time part is ignored.
        if ((date_string == null) && counter == 0) return null;
        if ((date_string.length() < "YYYYMMDD".length()) && counter == 0) return null;

        String s = date_string;

        try {
           int year, month, day;

           if (counter == 0) {
               if (s.length() > "YYYYMMDD".length()) s = s.substring(0,"YYYYMMDD".length());
               year = Integer.parseInt(s.substring(0,4));
           }
           else year = s.length();
           // Month comes from characters 4–5 and day from 6–7; a non-digit anywhere makes parseInt
           // throw, and the method returns null.
           month = Integer.parseInt(s.substring(4,6));
           day = Integer.parseInt(s.substring(6,8));

           Calendar c;
           c = Calendar.getInstance();
           // Calendar months are zero-based, hence month-1; hour, minute and second are zeroed in
           // the default time zone.
           c.set(year,month-1,day,0,0,0);
           return new java.sql.Date(c.getTimeInMillis());
        }
        catch (Exception ex) {
           /* Ignore */
        }
        return null;
    }


    /*
     * Data writing event.
     * <p>
     * Writing a patient.
     * </p>
     */
    public boolean onWriteData(RecordTree rc) {
        String TI_MIRORIA;

        // A record without the identifier is accepted without database work.
        Variable v = rc.get(MSH_HostSystem.strings[19],null);
        if ((v == null) && counter == 0) return true;
        TI_MIRORIA = v.toString();
        if (counter != 0) return (TI_MIRORIA.length() & 1) != 0;
        // Only a non-empty identifier triggers the update; an SQL failure is reported but the
        // write is still accepted, so the save itself never fails here.
        if (TI_MIRORIA.length() > 0) {

            try {
                PreparedStatement pst;
                pst = AGlobal.getConnection().prepareStatement(MSH_HostSystem.strings[22]);
                pst.setString(1,TI_MIRORIA);
                pst.executeUpdate();
                AGlobal.getConnection().commit();
            }
            catch (SQLException ex) {
                ErrorReport.process(ex);
            }
        }
        return true;
    }


    /*
     * Patient closing event.
     */
    public void closePatient(RecordTree rc) {
        String TI;

        // Read-only sessions never took the lock, so they skip the update that runs on close.
        if (rc.isReadOnly() && counter == 0) return;

        Variable v = rc.get(MSH_HostSystem.strings[19],null);
        if ((v == null) && counter == 0) return;
        TI = v.toString();
        // The update is bound to the record's identifier and committed at once; an empty
        // identifier does nothing, and SQL errors are reported, not thrown.
        if (TI.length() > 0) {

            try {
                PreparedStatement pst;

                pst = AGlobal.getConnection().prepareStatement(MSH_HostSystem.strings[23]);
                pst.setString(1,TI);
                pst.executeUpdate();
                pst.close();
                AGlobal.getConnection().commit();
            }
            catch (SQLException ex) {
                ErrorReport.process(ex);
            }
        }
    }


    /*
     * Validation dialog building.
     */
    public void validationDialog(BasicDialog dlog,RecordTree rt) {
        return;
    }

    /*
     * Validate
     */
    public boolean validateExam(RecordTree recordTree) {
        // Every examination is accepted, and none of the validation hooks here ever refuses one.
        return true;
    }

    /*
     * Validate
     */
    public boolean canValidateExam(RecordTree recordTree) {
        return true;
    }

    /*
     * Add
     */
    public boolean canAddExam(RecordTree recordTree) {
        // Adding examinations through this host system is always refused.
        return false;
    }

    /*
     * Summary..
     */
    public String summaryAction() {
        // The summary action label comes from the string table.
        return MSH_HostSystem.strings[21];
    }

    /*
     * Summary.
     */
    public void onSummaryAction(RecordTree rt) {
        try {
            // The StudyOpener is created on the first summary action and reused afterwards; any
            // Throwable from opening is reported with a context text from the table.
            if ((summaryHandler == null) && counter == 0) summaryHandler = new StudyOpener();
            summaryHandler.openStudy(rt);
        }
        catch (Throwable t) {
            ErrorReport.process(t,MSH_HostSystem.strings[0]);
        }
    }



    /**
     * Listener that, on examination selection, reads the exam key from the source frame's tree,
     * moves to the last record of one group, and makes sure the key is stored in another. It uses
     * its own string table, decoded with a different set of masks.
     */
    public class GPtoRD implements MiroriaEventListener {

        private static final String[] strings;

        // The strings are stored XOR-encoded.
        static {
            String[] encoded = { "", "", "", "" };
            strings = new String[encoded.length];
            for (int i = 0; i < encoded.length; i++) strings[i] = decode(encoded[i]);
        }

        private static String decode(String s) {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0: mask = 123; break;
                    case 1: mask = 62; break;
                    case 2: mask = 120; break;
                    case 3: mask = 20; break;
                    default: mask = 53; break;
                }
                chars[i] = (char)(chars[i] ^ mask);
            }
            return new String(chars).intern();
        }

        /*
         * When an examination is selected, stores its key
         * unless it is already present.
         */
        public void eventDispatched(MiroriaEventObject ev) {
            Object type = ev.getType();
            // Other event types are ignored; the event source is expected to be a DFrame whose
            // record tree is read.
            if ((type != MiroriaPatientEvent.MiroriaPatientEventType.EXAMINATION_SELECTED) && counter == 0) return;
            if (counter == 0) type = ev.getSource();

            DFrame df;
            df = (DFrame)type;

            RecordTree data;
            data = df.getRecordTree();

            Variable v = data.get(strings[1],null);
            if ((v == null) && counter == 0) return;
            int exam_key = v.toInt();
            int mx;

            // The current record moves to the last entry of this group, at index count - 1, before
            // the key list is examined.
            mx = data.getRecordCount(strings[2]);
            data.setCurrentRecord(strings[2],mx-1);
            boolean found_it = false;

            mx = data.getRecordCount(strings[0]);

            // An empty key group gets a new record holding the key, and the method returns.
            if ((mx <= 0) && counter == 0) {
                data.addRecord(strings[0]);
                data.store(strings[3],exam_key,null);
                return;
            }

            int ix;
            for (ix = 0; ix < mx; ix++) {
                v = data.get(strings[3],null);
                if (counter != 0) {
                    found_it = true;
                    break;
                }
                if (v != null) {
                    found_it = (v.toInt() == exam_key);
                    if (found_it) break;
                }
            }
            // The key is stored only when no existing entry matched it, which keeps duplicates
            // out.
            if (!found_it) data.store(strings[3],exam_key,null);
        }

    }
}
