/*
 * Decides whether the license behind a case or case type lets the user open or create it, and sets
 * the frame's read-only state from that decision. prepareCase reads a case-type number from a
 * record and maps it to a set file and a license name. checkLicenseAccess and checkCaseTypeLicense
 * then combine MiroriaLicense module data, LicenseClient queries, a per-license usage policy and,
 * when needed, a yes/no prompt. Two static collections are shared by every instance until
 * clearCaches empties them. requestedModules suppresses repeated notices and background fetches,
 * and usagePolicyCache keeps the user's prompt answers.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.Messages;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.MiroriaModule;
import com.miroria.api.utils.GridBagConstraintsD;
import com.miroria.app.mainframe.LicenseClient;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Keeps the DataFrame that serves as dialog parent, title source and read-only target.
 */
class FrameController {

    /**
     * Module or license names for which a notice was already shown or a LicenseInfoWorker already
     * started; membership makes later denials silent until clearCaches runs.
     */
    private static Set<String> requestedModules;
    /**
     * Maps a license name to the answer confirmUsage stored, strings[0] for yes and strings[1] for
     * no; getCachedUsagePolicy reads it before asking CaseTypes.
     */
    private static Map<String, String> usagePolicyCache;
    protected DataFrame frame;
    /**
     * Sixteen entries filled by the static block, used as resource keys, record keys, policy
     * names, layout constraints and log text.
     */
    private static final String[] strings;

    // Decodes the XOR-encoded string table and creates the caches.
    static {
        String[] decoded = new String[16];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        outer:
        while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int mode = chars.length;
            int pos = 0;
            int end = mode;
            char[] buffer = chars;
            // A one-character input goes straight to the XOR pass; any other length first meets
            // the end test below, which sends it to the XOR pass while characters remain.
            if (mode == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The key depends on pos % 5, so character i is XORed with the i-mod-5
                        // entry of a five-value cycle; the inner loop breaks after one character
                        // whenever end is non-zero.
                        switch (pos % 5) {
                            case 0:
                                key = 95;
                                break;
                            case 1:
                                key = 49;
                                break;
                            case 2:
                                key = 72;
                                break;
                            case 3:
                                key = 84;
                                break;
                            default:
                                key = 69;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        } else {
                            work = buffer;
                            at = end;
                        }
                    }
                    mode = 1;
                    continue;
                }
                // Once pos has reached end, every character has been transformed and the buffer
                // becomes the interned value for the current slot.
                if ((end = end) <= pos) {
                    String value = new String(buffer).intern();
                    int remaining = end;
                    // The first pass has current -1, so default fills slot 0 and queues case 0;
                    // each case k fills slot k+1 and queues k+1.
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            break;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            break;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            next = 3;
                            break;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            next = 4;
                            break;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            next = 5;
                            break;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            next = 6;
                            break;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            next = 7;
                            break;
                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            next = 8;
                            break;
                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            next = 9;
                            break;
                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            next = 10;
                            break;
                        case 10:
                            target[index] = value;
                            target = decoded;
                            index = 12;
                            encoded = "";
                            next = 11;
                            break;
                        case 11:
                            target[index] = value;
                            target = decoded;
                            index = 13;
                            encoded = "";
                            next = 12;
                            break;
                        case 12:
                            target[index] = value;
                            target = decoded;
                            index = 14;
                            encoded = "";
                            next = 13;
                            break;
                        case 13:
                            target[index] = value;
                            target = decoded;
                            index = 15;
                            encoded = "";
                            next = 14;
                            break;
                        // Slot 15 is the last one, so only now is the table published and both
                        // caches created; no other path assigns them.
                        case 14:
                            target[index] = value;
                            strings = decoded;
                            requestedModules = new HashSet<String>();
                            usagePolicyCache = new HashMap<String, String>();
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            break;
                    }
                    continue outer;
                } else {
                    mode = 0;
                }
            }
        }
    }

    /**
     * Stores the frame used by the dialogs and by prepareCase for read-only handling.
     */
    FrameController( DataFrame frame ) {
        this.frame = frame;
    }

    /**
     * Both collections are static, so clearing affects every controller: the next checks consult
     * CaseTypes again and notices can reappear.
     */
    static void clearCaches() {
        requestedModules.clear();
        usagePolicyCache.clear();
    }

    /**
     * A case type with a null or empty license name needs no check and yields true; any other name
     * goes to checkLicenseAccess with no dialog, so a prompt there is parented to the frame.
     */
    boolean checkLicense( String caseType ) {
        boolean flag = DataFrame.flowFlag;
        String licenseName = CaseTypes.getLicenseName(caseType);
        String name = licenseName;
        if (!flag) {
            if (name == null) {
                return true;
            }
            // Replacing the name with an empty string turns the equals below into a test for an
            // empty license name.
            name = "";
        }
        boolean flag2 = name.equals(licenseName);
        if (!flag) {
            if (flag2) {
                return true;
            }
            flag2 = checkLicenseAccess(null, licenseName);
        }
        return flag2;
    }

    /**
     * Uses no parent dialog, so any usage prompt is parented to the frame; returns the set file
     * from prepareCase.
     */
    public String openCase( int record, RecordTree data ) {
        return prepareCase(null, record, data);
    }

    /**
     * Returns the set file for the record's case type, or an empty string when the record has no
     * case-type variable. As a side effect, when read-only is not forced, it sets the frame
     * read-only whenever checkLicenseAccess denies. Example: for a limited module whose policy is
     * strings[1], access is false, so readOnly becomes true.
     */
    String prepareCase( Dialog d, int record, RecordTree data ) {
        boolean flag = DataFrame.flowFlag;
        // The record must be made current first, because the get below reads from the current
        // record.
        data.setCurrentRecord(FrameController.strings[9], record);
        Variable variable = data.get(FrameController.strings[8], null);
        String setFile = "";
        if (!flag) {
            if (variable == null) {
                String s = setFile;
                return s;
            }
        }
        // The variable's integer value selects both the set file and the CaseTypes entry whose
        // license is checked.
        int set = variable.toInt();
        setFile = CaseTypes.getSet(set);
        String name = CaseTypes.getCaseType(set).getLicenseName();
        if (flag) {
            return name;
        }
        // A forced read-only frame keeps its state and no license prompt or fetch is triggered.
        if (!frame.isReadOnlyForced()) {
            boolean readOnly = checkLicenseAccess(d, name);
            if (!flag) {
                // Access granted means editable, so the result is negated before it becomes the
                // read-only flag.
                readOnly = !readOnly;
            }
            frame.setReadOnly(readOnly);
        }
        name = setFile;
        return name;
    }

    /**
     * Checks the single module named by strings[10]. A missing module denies and an unlimited one
     * allows. A limited one is asked of LicenseClient twice, the second time with a scroll pane
     * that is then placed under the notice text. If both queries deny, an information dialog
     * appears only the first time for this module, and the method returns false either way.
     */
    boolean checkModuleAccess() {
        boolean flag = DataFrame.flowFlag;
        MiroriaModule module = MiroriaLicense.getModule(FrameController.strings[10]);
        if (!flag) {
            if (module == null) {
                return false;
            }
        }
        boolean flag2 = module.isLimited();
        if (!flag) {
            if (flag2) {
                flag2 = LicenseClient.getModule(FrameController.strings[10]);
                if (flag) {
                    return flag2;
                }
                if (!flag2) {
                    JScrollPane scroll = new JScrollPane();
                    flag2 = LicenseClient.getModule(FrameController.strings[10], scroll);
                    if (flag) {
                        return flag2;
                    }
                    if (!flag2) {
                        // Already present means the notice was shown before, so the denial stays
                        // silent.
                        boolean contains = requestedModules.contains(FrameController.strings[10]);
                        if (!flag) {
                            if (!contains) {
                                String message = MessageFormat.format(DataFrame.getResource().getString(FrameController.strings[7]), MiroriaLicense.getLocalName(FrameController.strings[10]));
                                JPanel panel2 = buildMessagePanel(scroll, message);
                                JOptionPane.showMessageDialog(frame, panel2, frame.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                MiroriaLogger.log(Level.INFO, message);
                                requestedModules.add(FrameController.strings[10]);
                            }
                            contains = false;
                        }
                        return contains;
                    }
                }
            }
            // Reached only when the module is not limited, which grants access.
            flag2 = true;
        }
        return flag2;
    }

    /**
     * Same policy rules as checkLicenseAccess, but for a CaseTypes entry chosen for a new case.
     * strings[1] logs and denies, and strings[0] goes to checkCaseTypeModule. strings[2] looks up
     * machine names: a listed machine is granted directly, otherwise the user is prompted. Any
     * other policy logs a warning and denies. When machine info cannot be obtained, a warning
     * dialog is shown at once rather than fetched in the background.
     */
    boolean checkCaseTypeLicense( Dialog dialog, CaseTypes type ) {
        boolean flag = DataFrame.flowFlag;
        String license = type.getLicenseName();
        MiroriaModule module = MiroriaLicense.getModule(type.getLicenseName());
        if (!flag) {
            if (module == null) {
                return false;
            }
        }
        boolean flag3 = module.isLimited();
        if (!flag) {
            if (flag3) {
                // After a prompt the cache holds the user's answer, so a yes (strings[0]) leads
                // straight to the module check and a no (strings[1]) denies without asking again.
                String policy = getCachedUsagePolicy(license);
                boolean flag2 = policy.equalsIgnoreCase(FrameController.strings[1]);
                if (!flag) {
                    if (flag2) {
                        MiroriaLogger.log(Level.INFO, getStatusMessage(license));
                        return false;
                    }
                    flag2 = policy.equalsIgnoreCase(FrameController.strings[0]);
                }
                if (!flag) {
                    if (flag2) {
                        return checkCaseTypeModule(dialog, type);
                    }
                    flag2 = policy.equalsIgnoreCase(FrameController.strings[2]);
                }
                if (!flag) {
                    if (flag2) {
                        ArrayList mach = new ArrayList();
                        JScrollPane scroll = new JScrollPane();
                        boolean moduleInfo = LicenseClient.getModuleInfo(license, mach, scroll);
                        if (!flag) {
                            if (moduleInfo) {
                                // When this machine's name is in the returned list, access is
                                // granted without a module query or prompt.
                                boolean contains = mach.contains(AGlobal.getMachineName());
                                if (!flag) {
                                    if (!contains) {
                                        // A yes answer still requires the module check to pass; a
                                        // no returns false.
                                        boolean confirmed = confirmUsage(dialog, license);
                                        if (!flag) {
                                            if (confirmed) {
                                                return checkCaseTypeModule(dialog, type);
                                            }
                                            confirmed = false;
                                        }
                                        return confirmed;
                                    }
                                    contains = true;
                                }
                                return contains;
                            }
                            showLicenseMessage(dialog, type, scroll);
                            moduleInfo = false;
                        }
                        return moduleInfo;
                    }
                    MiroriaLogger.log(Level.WARNING, formatLicenseMessage(license, policy));
                    flag2 = false;
                }
                return flag2;
            }
            flag3 = true;
        }
        return flag3;
    }

    /**
     * Returns false for a null or empty name; there i is 0, so (i & 1) is false. For a non-empty
     * name it follows the same policy chain as checkCaseTypeLicense. On a failed query, though, it
     * starts a background LicenseInfoWorker through fetchModuleInfo instead of showing a dialog.
     */
    protected boolean checkLicenseAccess( Dialog dialog, String license ) {
        boolean flag = DataFrame.flowFlag;
        String string = license;
        int i = 0;
        if (!flag) {
            if (string == null) {
                return (i & 1) != 0;
            }
        }
        i = string.length();
        if (flag) {
            return (i & 1) != 0;
        }
        if (i > 0) {
            MiroriaModule module = MiroriaLicense.getModule(license);
            if (!flag) {
                if (module == null) {
                    return false;
                }
            }
            boolean limited = module.isLimited();
            if (!flag) {
                if (limited) {
                    JScrollPane scroll = new JScrollPane();
                    String policy = getCachedUsagePolicy(license);
                    // strings[0] is the value confirmUsage caches for a yes, so a confirmed
                    // license skips the prompt and goes straight to LicenseClient.
                    boolean flag2 = policy.equalsIgnoreCase(FrameController.strings[0]);
                    if (!flag) {
                        if (flag2) {
                            return checkModuleLicense(license);
                        }
                        flag2 = policy.equalsIgnoreCase(FrameController.strings[1]);
                    }
                    if (!flag) {
                        if (flag2) {
                            MiroriaLogger.log(Level.INFO, getStatusMessage(license));
                            return false;
                        }
                        flag2 = policy.equalsIgnoreCase(FrameController.strings[2]);
                    }
                    if (!flag) {
                        if (flag2) {
                            ArrayList<String> mach = new ArrayList<String>();
                            boolean moduleInfo = LicenseClient.getModuleInfo(license, mach, scroll);
                            if (!flag) {
                                if (moduleInfo) {
                                    boolean contains = mach.contains(AGlobal.getMachineName());
                                    if (!flag) {
                                        if (!contains) {
                                            boolean confirmed = confirmUsage(dialog, license);
                                            if (!flag) {
                                                if (confirmed) {
                                                    return checkModuleLicense(license);
                                                }
                                                confirmed = false;
                                            }
                                            return confirmed;
                                        }
                                        contains = true;
                                    }
                                    return contains;
                                }
                                // No dialog here: the info request runs in the background once per
                                // name and this call denies.
                                fetchModuleInfo(license, scroll);
                                moduleInfo = false;
                            }
                            return moduleInfo;
                        }
                        MiroriaLogger.log(Level.WARNING, formatLicenseMessage(license, policy));
                        flag2 = false;
                    }
                    return flag2;
                }
                limited = true;
            }
            return limited;
        }
        i = 0;
        return (i & 1) != 0;
    }

    /**
     * A non-empty cached answer wins; a missing or empty entry falls through to
     * CaseTypes.getUsagePolicy. Nothing is written to the cache here, since only confirmUsage
     * stores answers.
     */
    protected String getCachedUsagePolicy( String license ) {
        boolean flag = DataFrame.flowFlag;
        String cachedPolicy = usagePolicyCache.get(license);
        String s = cachedPolicy;
        if (!flag) {
            if (s != null) {
                if (!"".equals(cachedPolicy)) {
                    return cachedPolicy;
                }
            }
            s = CaseTypes.getUsagePolicy(license);
        }
        return s;
    }

    /**
     * Asks a yes/no question with a remember checkbox, parented to the dialog when one is given
     * and otherwise to the frame. An option of 1 is taken as no and stores strings[1]; any other
     * option stores strings[0] and returns true. The answer is always cached for this session, and
     * when the checkbox is ticked it is also saved under the license's remember property.
     */
    private boolean confirmUsage( Dialog dialog, String name ) {
        boolean flag = DataFrame.flowFlag;
        String message = MessageFormat.format(DataFrame.getResource().getString(FrameController.strings[13]), MiroriaLicense.getLocalName(name));
        ACheckBox checkbox = new ACheckBox(DataFrame.getResource().getString(FrameController.strings[14]));
        Object[] msgObj = new Object[2];
        msgObj[0] = message;
        msgObj[1] = checkbox;
        String caption = frame.getTitle();
        Container parent = dialog;
        if (!flag) {
            parent = parent != null ? dialog : frame;
        }
        int option = Messages.yesNoDialog(caption, msgObj, parent, true);
        String answer = FrameController.strings[0];
        int result = option;
        if (!flag) {
            if (result == 1) {
                answer = FrameController.strings[1];
            }
            MiroriaLogger.log(Level.INFO, message + " " + answer);
            usagePolicyCache.put(name, answer);
            // result temporarily holds the checkbox state; option is restored into it below to
            // pick the return value.
            result = checkbox.isSelected() ? 1 : 0;
        }
        if (!flag) {
            if (result != 0) {
                AProperties.set(CaseTypes.getRememberProperty(name), answer);
                AProperties.save();
                // Properties are saved right after the set so the remembered answer persists
                // beyond this session.
                MiroriaLogger.log(Level.INFO, FrameController.strings[15]);
            }
            result = option;
        }
        if (!flag) {
            if (result == 1) {
                return false;
            }
            result = 1;
        }
        return (result & 1) != 0;
    }

    /**
     * Callers pass the license name as message and the policy value as status, so the warning text
     * reads prefix, policy, separator, license.
     */
    protected String formatLicenseMessage( String message, String status ) {
        return FrameController.strings[3] + status + FrameController.strings[4] + message;
    }

    /**
     * Wraps the license name between two table strings; logged when a policy denies use.
     */
    protected String getStatusMessage( String message ) {
        return FrameController.strings[12] + message + FrameController.strings[11];
    }

    /**
     * On denial, starts the background info fetch (at most once per name) instead of showing a
     * dialog, then returns false.
     */
    private boolean checkModuleLicense( String name ) {
        JScrollPane scroll = new JScrollPane();
        boolean moduleLicensed = LicenseClient.getModule(name, scroll);
        if (!DataFrame.flowFlag) {
            if (moduleLicensed) {
                return true;
            }
            fetchModuleInfo(name, scroll);
            moduleLicensed = false;
        }
        return moduleLicensed;
    }

    /**
     * On denial, shows a warning dialog containing the scroll pane passed to LicenseClient, then
     * returns false.
     */
    private boolean checkCaseTypeModule( Dialog dialog, CaseTypes type ) {
        JScrollPane scroll = new JScrollPane();
        boolean moduleLicensed = LicenseClient.getModule(type.getLicenseName(), scroll);
        if (!DataFrame.flowFlag) {
            if (moduleLicensed) {
                return true;
            }
            showLicenseMessage(dialog, type, scroll);
            moduleLicensed = false;
        }
        return moduleLicensed;
    }

    /**
     * The dialog's title is read whenever AGlobal.getFrame() is non-null, so callers must then
     * pass a non-null dialog; the message is logged either way.
     */
    private void showLicenseMessage( Dialog dialog, CaseTypes type, JScrollPane scroll ) {
        String message = MessageFormat.format(DataFrame.getResource().getString(FrameController.strings[7]), MiroriaLicense.getLocalName(type.getLicenseName()));
        JPanel panel = buildMessagePanel(scroll, message);
        if (!DataFrame.flowFlag) {
            if (AGlobal.getFrame() != null) {
                JOptionPane.showMessageDialog(dialog, panel, dialog.getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            MiroriaLogger.log(Level.INFO, message);
        }
    }

    private void fetchModuleInfo( String name, JScrollPane scroll ) {
        // The name is recorded before the worker starts, so repeated denials for the same license
        // start only one worker until clearCaches.
        boolean contains = requestedModules.contains(name);
        if (!DataFrame.flowFlag) {
            if (contains) {
                return;
            }
            requestedModules.add(name);
        }
        LicenseInfoWorker worker = new LicenseInfoWorker(this, name, scroll);
        worker.execute();
    }

    /**
     * Lays the message label and the scroll pane out with BorderLayout, using strings[6] and
     * strings[5] as the constraints. The pane sits in a GridBag wrapper with insets of 8 at the
     * top and 16 on the left, bottom and right.
     */
    JPanel buildMessagePanel( JScrollPane scroll, String message ) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(message), FrameController.strings[6]);
        JPanel panel2 = new JPanel();
        panel2.setLayout(new GridBagLayout());
        GridBagConstraintsD gbc = new GridBagConstraintsD(0, 0, 1, 1, 1.0, 1.0, 10, 1, new Insets(8, 16, 16, 16), 0, 32);
        panel2.add(scroll, gbc);
        panel.add(panel2, FrameController.strings[5]);
        return panel;
    }
}
