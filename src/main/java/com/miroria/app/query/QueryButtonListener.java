/*
 * Handles the three buttons of QueryEditDialog by comparing the event source with the dialog's
 * button fields. The execute branch takes the description text, inserts database date literals for
 * placeholders, runs it as a query and shows either a confirmation or the exception, closing the
 * statement in every case. The apply branch requires both the SQL field and the description area
 * to be non-empty before it sets accepted and disposes the dialog. Cancel disposes without
 * touching accepted. Empty input beeps and moves focus to the empty control instead of going on.
 */
package com.miroria.app.query;

import com.miroria.api.controls.Messages;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.db.DBClass;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;

import javax.swing.JOptionPane;

/**
 * Action listener for the Execute, Apply and Cancel buttons of
 * {@link QueryEditDialog}.  Runs the entered statement as a test, checks the
 * input before accepting it, or closes the dialog.
 */
class QueryButtonListener implements ActionListener {
    final QueryEditDialog dialog;

    QueryButtonListener(QueryEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Sources are compared by identity; an event from any other component does nothing.
        if (source == dialog.bOk)  // Execute
        {
            String strText = dialog.getDescription();
            int nIndex = strText.length();

            if (nIndex < 1) {
                dialog.ta.requestFocus();
                Messages.sound(1);
                return;
            }

            // replace each placeholder with a database date literal
            while (strText.indexOf(strings[4]) > 0) {
                nIndex = strText.indexOf(strings[0]);
                strText = strText.substring(0, nIndex)
                        + DBClass.dateLiteral(AProperties.DBType(), strings[1])
                        + strText.substring(nIndex + 4);
            }

            // The statement is declared outside the try so the finally block can close it after
            // either outcome.
            Statement stmt = null;
            try {
                stmt = AGlobal.getConnection().createStatement();
                // The result set is closed at once; only whether the statement executes matters,
                // and its rows are ignored.
                stmt.executeQuery(strText).close();

                JOptionPane.showMessageDialog(
                        dialog,
                        strings[3], //$NON-NLS-1$
                        dialog.getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception ex) {
                // The exception object itself is the message, so the dialog shows its toString
                // text.
                JOptionPane.showMessageDialog(
                        dialog,
                        ex,
                        QueryFrame.bundle.getString(strings[2]), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
            } finally {
                // A failure while closing is swallowed so it does not replace the outcome already
                // shown.
                try {
                    if (stmt != null)
                        stmt.close();
                } catch (Exception ex) {
                }
            }
        } else if (source == dialog.bApply)  // Apply
        {
            // The SQL field is checked before the description, so focus goes to the first empty
            // one in that order.
            String strText = dialog.getSqlText();

            if (strText.length() < 1) {
                dialog.tf.requestFocus();
                Messages.sound(1);
                return;
            }

            strText = dialog.getDescription();

            if (strText.length() < 1) {
                dialog.ta.requestFocus();
                Messages.sound(1);
                return;
            }

            // accepted is set only on this path; Cancel and a closed window leave it unchanged.
            dialog.accepted = true;
            dialog.dispose();
        } else if (source == dialog.bCancel)  // Cancel
            dialog.dispose();
    }

    private static final String[] strings;

    static {
        // encoded literals, decoded with a repeating five-character XOR key
        String[] encoded = { "", "", "", "", "" };
        // Decodes the literal table with this class's own five-value XOR key cycle, indexed by
        // character position modulo 5.
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0: key = 93; break;
                    case 1: key = 18; break;
                    case 2: key = 90; break;
                    case 3: key = 31; break;
                    default: key = 85; break;
                }
                chars[k] ^= key;
            }
            strings[n] = new String(chars).intern();
        }
    }
}
