package com.miroria.app.interfaces.msh;

import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EFilmJNIEncapsulation {
    private static final String[] stringTable;

    static {
        final String[] vals = new String[5];
        {
            String[] _s = vals;
            int _i = 0;
            String _e = "";
            char[] _t = _e.toCharArray();
            if (_t.length < 2) {
                if (_t.length != 0) _t[0] ^= 104;
            }
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 53;
                        break;
                    case 1:
                        _v ^= 77;
                        break;

                    case 2:
                        _v ^= 58;
                        break;

                    case 3:
                        _v ^= 94;
                        break;
                    default:
                        _v ^= 104;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 1;
            _e = "";
            _t = _e.toCharArray();
            if (_t.length < 2) {
                if (_t.length != 0) _t[0] ^= 104;
            }
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 53;
                        break;
                    case 1:
                        _v ^= 77;
                        break;

                    case 2:
                        _v ^= 58;
                        break;

                    case 3:
                        _v ^= 94;
                        break;
                    default:
                        _v ^= 104;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 2;
            _e = "";
            _t = _e.toCharArray();
            if (_t.length < 2) {
                if (_t.length != 0) _t[0] ^= 104;
            }
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 53;
                        break;
                    case 1:
                        _v ^= 77;
                        break;

                    case 2:
                        _v ^= 58;
                        break;

                    case 3:
                        _v ^= 94;
                        break;
                    default:
                        _v ^= 104;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 3;
            _e = "";
            _t = _e.toCharArray();
            if (_t.length < 2) {
                if (_t.length != 0) _t[0] ^= 104;
            }
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 53;
                        break;
                    case 1:
                        _v ^= 77;
                        break;

                    case 2:
                        _v ^= 58;
                        break;

                    case 3:
                        _v ^= 94;
                        break;
                    default:
                        _v ^= 104;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
            _s = vals;
            _i = 4;
            _e = "";
            _t = _e.toCharArray();
            if (_t.length < 2) {
                if (_t.length != 0) _t[0] ^= 104;
            }
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 53;
                        break;
                    case 1:
                        _v ^= 77;
                        break;

                    case 2:
                        _v ^= 58;
                        break;

                    case 3:
                        _v ^= 94;
                        break;
                    default:
                        _v ^= 104;
                        break;
                }
                _t[_x] = _v;
            }
            _s[_i] = new String(_t).intern();
        }
        stringTable = vals;
        String _LIB = "";
        {
            char[] _t = _LIB.toCharArray();
            if (_t.length < 2) {
                if (_t.length != 0) _t[0] ^= 104;
            }
            for (int _x = 0; _x < _t.length; _x++) {
                char _v = _t[_x];
                switch (_x % 5) {
                    case 0:
                        _v ^= 53;
                        break;
                    case 1:
                        _v ^= 77;
                        break;

                    case 2:
                        _v ^= 58;
                        break;

                    case 3:
                        _v ^= 94;
                        break;
                    default:
                        _v ^= 104;
                        break;
                }
                _t[_x] = _v;
            }
            _LIB = new String(_t).intern();
        }
        try {
            System.loadLibrary(_LIB);
        } catch (Exception ex) {
            ErrorReport.process(ex, "");
        }
    }

    /**
     * Open a study in E-Film
     *
     * @param ID Patient ID
     * @param pName Patient name
     * @param resetStatus reset study loading status
     * @param noImg open loading form in noImg mode
     * @param openTarget where to open forms
     * @param linkTarget how to link other forms to the main form
     * @param openNotepad patient study notepad option
     * @param openSnapshot snapshot monitor option
     * @param setForeground set E-Film to the foreground
     * @param noError suppress all error messages
     * @return true if successful
     */
    public native boolean oleOpenStudy(String ID, String pName, boolean resetStatus, boolean noImg, int openTarget, int linkTarget, int openNotepad, int openSnapshot, boolean setForeground, boolean noError);

    /**
     * Open a study in E-Film, additionally specifying the modality of the study
     *
     * @param ID Patient ID
     * @param pName Patient name
     * @param resetStatus reset study loading status
     * @param noImg open loading form in noImg mode
     * @param openTarget where to open forms
     * @param linkTarget how to link other forms to the main form
     * @param openNotepad patient study notepad option
     * @param openSnapshot snapshot monitor option
     * @param setForeground set E-Film to the foreground
     * @param noError suppress all error messages
     * @param modality study's modality
     * @return true if successful
     */
    public native boolean oleOpenStudy2(String ID, String pName, boolean resetStatus, boolean noImg, int openTarget, int linkTarget, int openNotepad, int openSnapshot, boolean setForeground, boolean noError, String modality);

    /**
     * Open a study in E-Film
     *
     * @param folderName Patient original folder name
     * @param ID Patient ID
     * @param pName Patient name
     * @param resetStatus reset study loading status
     * @param noImg open loading form in noImg mode
     * @param openTarget where to open forms
     * @param linkTarget how to link other forms to the main form
     * @param openNotepad patient study notepad option
     * @param openSnapshot snapshot monitor option
     * @param setForeground set E-Film to the foreground
     * @param noError suppress all error messages
     * @param modality study's modality
     * @return true if successful
     */
    public native boolean oleOpenStudy3(String folderName, String ID, String pName, boolean resetStatus, boolean noImg, int openTarget, int linkTarget, int openNotepad, int openSnapshot, boolean setForeground, boolean noError, String modality);

    /**
     * Search for a series and return information about it in XML format
     *
     * @param ID Patient ID
     * @param pName Patient Name
     * @param modality modality
     * @return PatientInfo XML string
     */
    public native String oleSearch(String ID, String pName, String modality);

    /**
     * Search for studies and return information about them
     *
     * @param ID Patient ID
     * @param pName Patient Name
     * @param modality modality
     * @return an ArrayList of PatientInfos
     */
    public ArrayList searchStudies(String ID, String pName, String modality) throws Exception {
        final ArrayList list = new ArrayList();
        if (ID == null) return list;
        if (pName == null) pName = "";
        if (modality == null) modality = stringTable[2];
        final String PatientInfos = oleSearch(ID, pName, modality);
        if (PatientInfos == null) return list;
        final DocumentReader dr = new DocumentReader(stringTable[3], false);
        Document document = dr.readDocument(new ByteArrayInputStream(PatientInfos.getBytes(), 0, PatientInfos.length()));
        Element element = document.getDocumentElement();
        element.normalize();
        if (!element.getNodeName().equals(stringTable[1])) return list;
        NodeList nodelist = element.getChildNodes();
        for (int i = 0;  i < nodelist.getLength(); i ++) {
            if (nodelist.item(i).getNodeName().equals(stringTable[4]))
                list.add(new AttributeMap(nodelist.item(i).getAttributes()));
        }
        return list;
    }

    /**
     * Show the E-Film main window
     *
     * @param showWindow how to show the main window
     * @return true if successful
     */
    public native boolean oleShowMainWindow(long showWindow);

    /**
     * Show the E-Film search window
     *
     * @param searchWindow how to show the search window
     * @return true if successful
     */
    public native boolean oleShowSearchWindow(long searchWindow);

    /**
     * Position the E-Film main window
     *
     * @return true if successful
     */
    public native boolean olePositionMainWindow(int x, int y, int width, int height);

    /**
     * Close current main window
     *
     * @return true if successful
     */
    public native boolean oleCloseCurrentWindow();

    /**
     * Export series as bitmaps
     *
     * @param destination destination file path
     * @param extension output extension
     * @return true if successful
     */
    public native boolean oleExportAsBitmap(String destination, int extension);

    /**
     * Login via domain to E-Film's user
     *
     * @param userID User ID
     * @param password Password
     * @param domain domain
     * @return true if successful
     */
    public native boolean oleLoginViaDomain(String userID, String password, String domain);

    /**
     * Login via Fusion to E-Film's user
     *
     * @param username Login Name
     * @param password Password
     * @param clientNo Client Number
     * @return true if successful
     */
    public native boolean oleLoginViaFusion(String username, String password, String clientNo);

    /**
     * Login via Fusion to E-Film's user
     *
     * @param username Login Name
     * @param token Security Token
     * @param clientNo Client Number
     * @return true if successful
     */
    public native boolean oleLoginViaFusionWithToken(String username, String token, String clientNo);

    public native boolean oleSaveCurrentUserProfile();

    /**
     * Open a study in E-Film
     *
     * @param StudyInstanceUID Study Instance UID
     * @param resetStatus reset study loading status
     * @param setForeground set E-Film to the foreground
     * @param showWindow how to show the main window
     * @param agencyNo Agency number
     * @return true if successful
     */
    public native boolean oleOpenStudy4(String StudyInstanceUID, boolean resetStatus, boolean setForeground, long showWindow, String agencyNo);

    /**
     * Close All Windows
     *
     * @return true if successful
     */
    public native boolean oleCloseAllWindows();

    /**
     * De-Log the current user
     *
     * @return true if successful
     */
    public native boolean oleLogout();

    public static void main(String[] args) {
        new EFilmJNIEncapsulation().oleOpenStudy(stringTable[0], null, true, true, 2, 2, 2, 2, true, true);
    }
}
