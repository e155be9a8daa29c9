package com.miroria.api.controls;

import com.miroria.api.controls.resource.Resource;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Lang;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicLookAndFeel;

public class Messages extends BasicLookAndFeel
{
    private static Messages instance;

    public static boolean auto_yes;

    private static final String[] keys;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "" };
        keys = new String[encoded.length];

        // each string is XOR-ed with a repeating five-value key
        for (int n = 0; n < encoded.length; n++) {
            char[] cinput = encoded[n].toCharArray();
            for (int i = 0; i < cinput.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 41;
                        break;
                    case 1:
                        key = 8;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 84;
                        break;
                }
                cinput[i] = (char) (cinput[i] ^ key);
            }
            keys[n] = new String(cinput).intern();
        }

        instance = new Messages();
    }

    // ================================================================
    // METHOD: OK CANCEL DIALOG
    // ================================================================
    /**
     * Display the OK cancel Dialog with parent frame.
     * 
     * @param msg title bar of Dialog
     * @param title displayed message
     * @param parent parent frame
     *
     * @return index of the chosen option, or -1
     */
    public static int OkCancelDialog(String msg, Object title, Component parent) {
        return optionDialog(msg, title, JOptionPane.OK_CANCEL_OPTION, parent);
    }

    //================================================================
    // METHOD: YES NO DIALOG
    //================================================================
    /**
     * Display the Yes No Dialog with the main frame as parent
     * 
     * @param msg title bar of dialog
     * @param title displayed message
     * 
     * @return index of the chosen option, or -1
     */
    public static int yesNoDialog(String msg, Object title) {
        return optionDialog(msg, title, JOptionPane.YES_NO_OPTION, AGlobal.getFrame());
    }

    /**
     * Display the Yes No Dialog with parent frame
     *
     * @param msg title bar of Dialog
     * @param title displayed message
     * @param parent parent frame
     * @return index of the chosen option, or -1
     */
    public static int yesNoDialog(String msg, Object title, Component parent) {
        return optionDialog(msg, title, JOptionPane.YES_NO_OPTION, parent);
    }

    //================================================================
    // METHOD: YES NO DIALOG (OPTIONALLY ALWAYS ON TOP)
    //================================================================
    /**
     * Display the Yes No Dialog, optionally always on top
     * 
     * @param msg title bar of Dialog
     * @param title displayed message
     * @param parent parent frame
     * @param always_front after given parameter YES as True, this dialog will be always on top
     * 
     * @return index of the chosen option, or -1
     */
    public static int yesNoDialog(String msg, Object title, Container parent, boolean always_front) {
        return optionDialogAt(msg, title, JOptionPane.YES_NO_OPTION, parent, always_front);
    }

    //================================================================
    // METHOD: YES NO CANCEL DIALOG
    //================================================================
    /**
     * Display the Yes No Cancel Dialog with the main frame as parent
     * 
     * @param msg title bar of dialog
     * @param title displayed message
     * 
     * @return index of the chosen option, or -1
     */
    public static int yesNoCancelDialog(String msg, Object title) {
        return optionDialog(msg, title, JOptionPane.YES_NO_CANCEL_OPTION, AGlobal.getFrame());
    }

    /**
     * Display the Yes No Cancel Dialog with parent frame
     * 
     * @param msg title bar of Dialog
     * @param title displayed message
     * @param parent parent frame
     * @return index of the chosen option, or -1
     */
    public static int yesNoCancelDialog(String msg, Object title, Component parent) {
        return optionDialog(msg, title, JOptionPane.YES_NO_CANCEL_OPTION, parent);
    }

    // ================================================================
    // OPTION DIALOG MAIN HANDLER
    // ================================================================
    /**
     * Display the Option Dialog with same parent
     * 
     * @param msg title bar of Dialog
     * @param title displayed message
     * @param type option type of dialog
     * @param parent parent frame
     * 
     * @return index of the chosen option, or -1
     */
    public static int optionDialog(String msg, Object title, int type, Component parent) {
        return optionDialogAt(msg, title, type, parent, false);
    }

    // ===============================================================
    // OPTION DIALOG, OPTIONALLY ALWAYS ON TOP
    // ===============================================================
    /**
     * Display an option dialog with the first option preselected
     *
     * @param msg title bar of Dialog
     * @param title displayed message
     * @param type option type of dialog
     * @param parent parent frame
     * @param always_on if true, this Dialog always in front of other components
     *
     * @return index of the chosen option, or -1
     */
    private static int optionDialogAt(String msg, Object title, int type, Component parent, boolean always_on) {
        return optionDialog(msg, title, type, parent, always_on, 0);
    }

    // ===============================================================
    // OPTION DIALOG (MAIN HANDLER)
    // ===============================================================
    /**
     * Displays a question dialog with two or three buttons, or returns 0
     * at once when auto_yes is set.
     *
     * @param msg title bar of Dialog
     * @param title displayed message
     * @param type option type of dialog
     * @param parent dialog's parent component to display dialog
     * @param always_on if true dialog will be always display on the screen
     * @param yesioan_def index of the initially selected option
     *
     * @return index of the chosen option, or -1
     */
    public static int optionDialog(String msg, Object title, int type, Component parent, boolean always_on, int yesioan_def) {
        boolean flag = auto_yes;
        if(!flag) {
            ResourceBundle bundle = ResourceBundle.getBundle(
                    Resource.class.getName(),
                    Lang.getCurrentLocale());

            AButton yes = new AButton(bundle.getString(keys[1]));
            char yes_mnemonic = bundle.getString(keys[1]).charAt(0);
            yes.setMnemonic(yes_mnemonic);

            AButton no = new AButton(bundle.getString(keys[3]));
            char no_mnemonic = bundle.getString(keys[3]).charAt(0);
            no.setMnemonic(no_mnemonic);

            AButton allYes = new AButton(bundle.getString(keys[2]));
            char allYes_mnemonic = bundle.getString(keys[2]).charAt(0);
            allYes.setMnemonic(allYes_mnemonic);

            OptionPaneValueAction action = new OptionPaneValueAction();
            yes.addActionListener(action);
            no.addActionListener(action);
            allYes.addActionListener(action);

            yes.getActionMap().put(keys[0], action);
            yes.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(
                    yes_mnemonic,
                    0),
                    keys[0]);

            no.getActionMap().put(keys[0], action);
            no.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(
                    no_mnemonic,
                    0),
                    keys[0]);

            allYes.getActionMap().put(keys[0], action);
            allYes.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(
                    allYes_mnemonic,
                    0),
                    keys[0]);

            int size = 0;
            if (size == type) {
                Object[] temp_options = {yes, no};
                return showOptionPane(
                        parent,
                        title,
                        msg,
                        type,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        temp_options,
                        temp_options[yesioan_def],
                        always_on);
            }
            size = 3;

            Object[] options = new Object[size];
            options[0] = yes;
            options[1] = no;
            options[2] = allYes;

            return showOptionPane(
                    parent,
                    title,
                    msg,
                    type,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[yesioan_def],
                    always_on);
        }
        else
            return 0;
    }

    public static boolean isAutoClose() {
        return auto_yes;
    }

    public static void setAutoClose(boolean bool) {
        auto_yes = bool;
    }

    //================================================================
    // METHOD: PLAY AUDIO
    //================================================================
    public static void sound(int opt) {
        String obj = null;
        if(opt == JOptionPane.ERROR_MESSAGE) obj = keys[5];
        else if(opt == JOptionPane.PLAIN_MESSAGE) obj = keys[6];
        else if(opt == JOptionPane.INFORMATION_MESSAGE) obj = keys[7];
        else if(opt == JOptionPane.QUESTION_MESSAGE) obj = keys[4];
        else if(opt == JOptionPane.WARNING_MESSAGE) obj = keys[6];

        if (obj != null) {
            Action action = instance.createAudioAction(obj);
            instance.playSound(action);
        }
    }

    // ===============================================================
    // LOOK AND FEEL METHODS
    // ================================================================
    public String getName() {
        return null;
    }

    public String getID() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    public boolean isSupportedLookAndFeel() {
        return false;
    }

    private static int showOptionPane(
            Component parent,
            Object title,
            String msg,
            int type,
            int msgType,
            Icon icon,
            Object[] options,
            Object initValue,
            boolean always_on) throws HeadlessException {

        // Creating instance of JOptionPane
        JOptionPane farm = new JOptionPane(title, msgType, type, icon, options, initValue);
        farm.setInitialValue(initValue);
        Component parentComponent = parent;
        if (parentComponent == null) {
            parentComponent = JOptionPane.getRootFrame();
        }
        farm.setComponentOrientation(parentComponent.getComponentOrientation());

        // Creating instance of JDialog
        JDialog farmDialog = farm.createDialog(parent, msg);
        farm.selectInitialValue();
        farmDialog.setAlwaysOnTop(always_on);
        farmDialog.setVisible(true);
        farmDialog.dispose();
        Object sel_val = farm.getValue();

        if(sel_val == null) return -1;
        if (options == null) {
            if (sel_val instanceof Integer)
                return ((Integer) sel_val).intValue();
            return -1;
        }

        for (int counter = 0, maxCounter = options.length;
             counter < maxCounter; counter++) {
            boolean temp = options[counter].equals(sel_val);
            if(temp) {
                return counter;
            }
        }

        return -1;
    }
}
