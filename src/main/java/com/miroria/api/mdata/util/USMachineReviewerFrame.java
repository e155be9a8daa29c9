/*
 * Builds a Swing window for reviewing machine data files: a form with a file field, an open
 * button, a label naming the configured machine and a process button, above a scrolling output
 * area. OpenFileAction writes the chosen path into fileField. ProcessFileAction reads that field
 * and writes into outputArea; both use these package-private fields directly. The constructor sets
 * the user directory and loads AProperties before findMachineName reads the machine property. main
 * creates and shows the frame, and closing it exits the process.
 */
package com.miroria.api.mdata.util;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.StackLayout;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.hs.formlayout.FormPanel;

/**
 * Frame that lets the user pick a machine data file and shows the output
 * of the configured machine's parser.
 */
public class USMachineReviewerFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    FormPanel form = new FormPanel(6, 6, 8, 8);
    JTextField fileField = new JTextField(60);
    JLabel machineLabel = new JLabel();
    JTextArea outputArea = new JTextArea(40, 80);

    public USMachineReviewerFrame() {
        super(strings[6]);
        boolean debug = AbstractMeasurement.debugMode;
        // The system property named by entry 4 must hold a file path, and its parent directory
        // becomes the user directory where the open dialog starts. If the property is unset, new
        // File receives null and throws NullPointerException.
        File msd = new File(System.getProperty(strings[4]));
        AGlobal.setUserDir(msd.getParent());
        // Properties must be loaded before findMachineName runs below, because it reads a machine
        // property through AProperties.
        AProperties.load();
        getContentPane().setLayout(new StackLayout(2));
        getContentPane().add(form);
        JScrollPane pane = new JScrollPane(outputArea);
        getContentPane().add(pane);
        form.add(new JLabel(strings[8]), fileField, 1, 1);
        JButton open = new JButton(strings[7]);
        form.add(open, 1, 1);
        OpenFileAction ofa = new OpenFileAction(this);
        open.addActionListener(ofa);
        form.add(new JLabel(strings[3]), machineLabel, 2, 1);
        machineLabel.setText(findMachineName());
        JButton process = new JButton(strings[5]);
        form.add(process, 3, 1);
        ProcessFileAction pfa = new ProcessFileAction(this);
        process.addActionListener(pfa);
        outputArea.setLineWrap(false);
        addWindowListener(new WindowExitListener(this));
        // pack sizes the frame from its components first, so the centring below uses the real
        // size.
        pack();
        Dimension screen = getToolkit().getScreenSize();
        Dimension us = getSize();
        // Example: a 1920x1080 screen and a 1000x800 frame give x=(1920-1000)/2=460 and
        // y=(1080-800)/2=140.
        int x = (screen.width - us.width) / 2;
        int y = (screen.height - us.height) / 2;
        setLocation(x, y);
        if (debug) {
            AResource.verbose = !AResource.verbose;
        }
    }

    /**
     * Resolves the configured class name to a Measurement and returns the display name of the
     * USMachine entry whose class name equals the instance's runtime class name. A null or empty
     * property, a null resolution or no matching entry all give entry 0. An exception gives entry
     * 1 followed by its message.
     */
    private String findMachineName() {
        boolean debug = AbstractMeasurement.debugMode;
        USMachine[] machines = USMachine.getList();
        String nm = AProperties.getMachineProperty(strings[2]);
        if (debug) {
            return nm;
        }
        if (nm == null) {
            return strings[0]; //default
        }
        if (nm.length() <= 0) {
            return strings[0]; //default
        }
        try {
            Measurement m = USMachine.resolveClass(nm);
            if (m != null) {
                for (int i = 0; i < machines.length; i++) {
                    String n = machines[i].getClassName();
                    // The comparison uses the exact runtime class name, so an entry naming a
                    // superclass of the resolved instance does not match.
                    if (n.equals(m.getClass().getName())) {
                        return machines[i].getName();
                    }
                }
            }
        } catch (Exception ex) {
            return strings[1] + ex.getMessage();
        }
        return strings[0]; //default
    }

    public static void main(String[] args) {
        USMachineReviewerFrame usm = new USMachineReviewerFrame();
        usm.setVisible(true);
    }

    private static final String[] strings;

    // Decodes the string table by XOR-ing each character with a repeating five-value key
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        String[] s = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            int i = 0;
            while (i < cs.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 113;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 27;
                        break;
                    default:
                        key = 44;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
                i++;
            }
            s[n] = new String(cs).intern();
        }
        strings = s;
    }

}
