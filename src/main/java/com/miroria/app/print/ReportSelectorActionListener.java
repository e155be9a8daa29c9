/*
 * Handles the report selector's action buttons. It records which button was pressed as a numeric
 * mode on the selector, from 1 for print through 6 for exit, then saves the enabled state of the
 * special correspondent rows as properties and disposes of the dialog. Events from any other
 * source return without changing anything. When Printer.skipChecks is true, only the print button
 * is checked; it sets mode 6 and leaves the dialog open.
 */
package com.miroria.app.print;

import com.miroria.api.setup.AProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.DefaultTableModel;

/**
 * This is a report selector action listener. It records the chosen action in the report selector,
 * stores the settings of the special correspondent rows and closes the dialog.
 */
 class ReportSelectorActionListener implements ActionListener {

     final ReportSelector selector;

     /**
      * Property keys and values indexed by the row handling below, filled once by the static
      * block.
      */
     private static final String[] strings;

    static {
        strings = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode("")
        };
    }

    /**
     * Reverses the XOR obfuscation of a string constant.
     */
    private static String decode(String encoded) {
        // The keys repeat every five characters; index 8 gives 8 % 5 = 3, so that character is
        // XORed with 97.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    ReportSelectorActionListener(ReportSelector selector) {
        this.selector = selector;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        boolean cf = Printer.skipChecks;
        
        Object o1 = e.getSource();

        if (cf) {

            if (o1 == selector.printButton) {
                selector.mode = 6;
            }

            return;
        }

        // Modes by button: print 1, preview 2, save 3, options 4, select all 5, exit 6. The cancel
        // and window-close handlers set 0.
        if (o1 == selector.printButton) {
            selector.mode = 1;
        } else if (o1 == selector.previewButton) {
            selector.mode = 2;
        } else if (o1 == selector.saveButton) {
            selector.mode = 3;
        } else if (o1 == selector.optionsButton) {
            selector.mode = 4;
        } else if (o1 == selector.selectAllButton) {
            selector.mode = 5;
        } else if (o1 == selector.exitButton) {
            selector.mode = 6;
        } else {
            // An unrecognised source leaves the mode and the properties untouched and keeps the
            // dialog open.
            return;
        }
        
        DefaultTableModel tableModel = (DefaultTableModel) selector.correspondentsTable.getModel();

        if (tableModel.getRowCount() > 0) {

            for (int rowIndex = 0; rowIndex < tableModel.getRowCount(); rowIndex++) {

                // Column 2 must hold an Integer; a null cell would throw NullPointerException on
                // unboxing.
                int userID = (Integer) tableModel.getValueAt(rowIndex, 2);

                // rows with an id of 0, -2 or -1 are stored as properties
                if (userID <= 0) {

                    // Column 0 holds the row's Boolean check state; a null cell would make
                    // booleanValue throw.
                    Boolean enabled = (Boolean) tableModel.getValueAt(rowIndex, 0);

                    // Each special id has its own key: 0 uses strings[2], -2 uses strings[3] and
                    // -1 uses strings[0]. The value is strings[4] when the row is enabled and
                    // strings[1] otherwise. Ids below -2 match no branch and are not stored.
                    if (userID == 0) {
                        AProperties.set(strings[2], enabled.booleanValue() ? strings[4] : strings[1]);
                    } else if (userID == -2) {
                        AProperties.set(strings[3], enabled.booleanValue() ? strings[4] : strings[1]);
                    } else if (userID == -1) {
                        AProperties.set(strings[0], enabled.booleanValue() ? strings[4] : strings[1]);
                    }
                }
            }
        }

        // The properties are saved for every recognised button, exit included, before the dialog
        // is disposed.
        selector.dispose();
    }

 }
