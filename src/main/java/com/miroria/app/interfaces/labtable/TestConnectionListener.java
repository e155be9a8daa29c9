/*
 * Tests the database settings typed into the Setup dialog by loading the chosen driver class and
 * opening a connection with the entered URL, user and password. Success shows an information
 * message held in a static field; any failure shows the thrown message as a warning. Both dialogs
 * are titled with the Setup name field's text.
 */
package com.miroria.app.interfaces.labtable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.DriverManager;

import javax.swing.JOptionPane;

class TestConnectionListener implements ActionListener {
    /**
     * Decoded once when the class is loaded.
     */
    private static final String message = decode("");
    final Setup setup;

    // The message is kept XOR-encoded in the class and decoded once on load.
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, so index
        // 3 uses key 82 and index 5 reuses key 124.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    TestConnectionListener(Setup setup) {
        this.setup = setup;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // The driver is loaded by the class name chosen in the box, so a wrong name fails here
            // before any connection is tried.
            Class.forName((String) setup.driverBox.getSelectedItem());
            DriverManager.getConnection(setup.urlField.getText(), setup.userField.getText(),
                    new String(setup.passwordField.getPassword()));
            JOptionPane.showMessageDialog(setup, message, setup.nameField.getText(), JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable throwable) {
            JOptionPane.showMessageDialog(setup, throwable.getMessage(), setup.nameField.getText(), JOptionPane.WARNING_MESSAGE);
        }
    }
}
