/*
 * Opens a patient's study in the external E-Film viewer through the JNI bridge. openStudy logs in,
 * reads patient ID and name from the record tree, searches the viewer for studies of a fixed
 * modality and keeps only results whose ID and name match exactly. If any match, the application
 * frame is minimized and the viewer's windows are shown before the study is opened; otherwise the
 * viewer windows get other show modes and an error dialog names the ID. Every exception on this
 * path ends in ErrorReport under the same title text.
 */
package com.miroria.app.interfaces.msh;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.mainframe.MiroriaFrame;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Each instance owns its bridge; openStudy keeps no state between calls.
 */
class StudyOpener {
    /**
     * Creating the first bridge runs EFilmJNIEncapsulation's static initializer, which loads the
     * native library named there.
     */
    private EFilmJNIEncapsulation jniBridge = new EFilmJNIEncapsulation();
    /**
     * Eight texts: two record tree keys, the modality, two search result attribute names, the
     * error title and two messages.
     */
    private static final String[] stringTable;

    static {
        // Filled once at class load; each slot's text is XORed character by character with a
        // five-value key picked by position mod 5, then interned, as in StudyListDialog but with
        // other key values.
        final String[] vals = new String[8];
        {
            String[] _s = vals;
            int _i = 0;
            String _e = "";
            char[] _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 11;
                        break;
                    case 1:
                        _v ^= 65;
                        break;

                    case 2:
                        _v ^= 83;
                        break;

                    case 3:
                        _v ^= 104;
                        break;
                    default:
                        _v ^= 35;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 1;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 11;
                        break;
                    case 1:
                        _v ^= 65;
                        break;

                    case 2:
                        _v ^= 83;
                        break;

                    case 3:
                        _v ^= 104;
                        break;
                    default:
                        _v ^= 35;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 2;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 11;
                        break;
                    case 1:
                        _v ^= 65;
                        break;

                    case 2:
                        _v ^= 83;
                        break;

                    case 3:
                        _v ^= 104;
                        break;
                    default:
                        _v ^= 35;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 3;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 11;
                        break;
                    case 1:
                        _v ^= 65;
                        break;

                    case 2:
                        _v ^= 83;
                        break;

                    case 3:
                        _v ^= 104;
                        break;
                    default:
                        _v ^= 35;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 4;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 11;
                        break;
                    case 1:
                        _v ^= 65;
                        break;

                    case 2:
                        _v ^= 83;
                        break;

                    case 3:
                        _v ^= 104;
                        break;
                    default:
                        _v ^= 35;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 5;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 11;
                        break;
                    case 1:
                        _v ^= 65;
                        break;

                    case 2:
                        _v ^= 83;
                        break;

                    case 3:
                        _v ^= 104;
                        break;
                    default:
                        _v ^= 35;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 6;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 11;
                        break;
                    case 1:
                        _v ^= 65;
                        break;

                    case 2:
                        _v ^= 83;
                        break;

                    case 3:
                        _v ^= 104;
                        break;
                    default:
                        _v ^= 35;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 7;
            _e = "";
            _t = _e.toCharArray();
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 11;
                        break;
                    case 1:
                        _v ^= 65;
                        break;

                    case 2:
                        _v ^= 83;
                        break;

                    case 3:
                        _v ^= 104;
                        break;
                    default:
                        _v ^= 35;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
        }
        // Assigned only after all eight slots are filled.
        stringTable = vals;
    }

    /**
     * Takes the record tree of one study; the outcome reaches the user through the viewer or a
     * dialog, and nothing is returned or thrown.
     */
    void openStudy(RecordTree studyTree) {
        try {
            // The login result is not checked, so the search runs whether or not the login
            // succeeded.
            jniBridge.oleLoginViaDomain(AGlobal.getCurrentUser().getUserName(), "", "");

            // Stays null when the tree has no ID variable; searchStudies then returns an empty
            // list, the else branch runs and the message ends with the text null.
            String PatientID = null;
            final Variable idVar = studyTree.get(stringTable[0], null);
            if (idVar != null) PatientID = idVar.toString();

            // The same modality is used for both the search and the open call.
            final String Modality = stringTable[2];
            // Without a name variable the name stays empty, and a result only passes the filter if
            // its name attribute equals that.
            String PatientName = "";
            final Variable nameVar = studyTree.get(stringTable[1], null);
            if (nameVar != null) PatientName = nameVar.toString();

            // Returns AttributeMaps parsed from the viewer's XML reply; a null reply or an
            // unexpected root element gives an empty list.
            final ArrayList searchRes = jniBridge.searchStudies(PatientID, PatientName, Modality);
            final ArrayList possible = new ArrayList();
            // Keeps results whose ID and name attributes both equal the record's values exactly,
            // case included; e.g. the right ID with a name differing only in case is dropped.
            for (int i = 0;  i < searchRes.size(); i ++) {
                final AttributeMap info = (AttributeMap)searchRes.get(i);
                if (info.getString(stringTable[5]).equals(PatientID)) {
                    if (info.getString(stringTable[3]).equals(PatientName)) possible.add(info);
                }
            }
            // Only whether a match exists matters: the open call uses PatientID and Modality, not
            // the matched entries.
            if (possible.size() > 0) {
                // The cast throws ClassCastException if the global frame is not a MiroriaFrame;
                // the catch below reports it.
                final MiroriaFrame frame = (MiroriaFrame)AGlobal.getFrame();
                // Iconifies the application frame before the viewer windows are shown; setVisible
                // keeps it displayed in that state.
                frame.setExtendedState(Frame.ICONIFIED);
                frame.setVisible(true);
                // Show modes go to the native side as plain numbers; this branch passes 3 and 10,
                // the no-match branch 6 for both.
                jniBridge.oleShowMainWindow(3);
                jniBridge.oleShowSearchWindow(10);
                // Opens by ID and modality without a name, with all four boolean options true; a
                // false result becomes an exception carrying table entry 6, which the catch
                // reports.
                if (!jniBridge.oleOpenStudy2(PatientID, "", true, true, 2, 2, 3, 3, true, true, Modality))
                    throw new Exception(stringTable[6]);
            } else {
                // No match: the viewer windows get show mode 6, and an error dialog titled with
                // entry 4 shows entry 7 followed by the ID.
                jniBridge.oleShowMainWindow(6);
                jniBridge.oleShowSearchWindow(6);
                JOptionPane.showMessageDialog(AGlobal.getFrame(), stringTable[7]+PatientID, stringTable[4], JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            // Any exception here, from the search's XML parsing, the cast or a failed open, is
            // reported under the same title as the no-match dialog.
            ErrorReport.process(ex, stringTable[4]);
        }
    }
}
