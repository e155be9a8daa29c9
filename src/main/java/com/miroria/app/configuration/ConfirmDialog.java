/*
 * A modal confirmation dialog. The constructor builds a read-only wrapped message naming the
 * deleted and replaced items, four labels below it and a row of three buttons, then centers and
 * shows the dialog. Because the dialog is modal, showing it blocks until a button disposes it,
 * after which the caller reads choice. actionPerformed maps the pressed button's action command to
 * choice. The static initializer fills the twelve-entry strings table before the constructor uses
 * it.
 */
package com.miroria.app.configuration;

import com.miroria.api.controls.AButton;
import com.miroria.api.utils.AGlobal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.hs.formlayout.FormPanel;

// Modal dialog with three buttons; choice records which one closed it
class ConfirmDialog extends JDialog implements ActionListener {
    /**
     * The title comes from strings[7]; the true argument makes the dialog modal over the
     * application frame.
     */
    ConfirmDialog(ConfigScreen screen, String deleted, String replaced) {
        super(AGlobal.getFrame(), strings[7], true);
        this.screen = screen;

        getContentPane().setLayout(new BorderLayout());

        FormPanel fp = new FormPanel(5, 5, 8, 8);

        // The message joins strings[2], the deleted name, strings[5] and the replaced name, shown
        // in 4 rows of 60 columns.
        JTextArea ta = new JTextArea(strings[2] + deleted + strings[5] + replaced, 4, 60);
        ta.setLineWrap(true);
        ta.setEditable(false);
        ta.setWrapStyleWord(true);
        // The background is matched to the form panel so the read-only text area blends in with
        // the labels around it.
        ta.setBackground(fp.getBackground());
        fp.add(ta, 1, 1);
        fp.add(new JLabel(strings[1]), 2, 1);
        fp.add(new JLabel(strings[3]), 3, 1);
        fp.add(new JLabel(strings[6]), 4, 1);
        fp.add(new JLabel(strings[10]), 5, 1);
        // The form and the button panel go into the BorderLayout under the constraints strings[11]
        // and strings[9].
        getContentPane().add(fp, strings[11]);

        JPanel bp = new JPanel();
        getContentPane().add(bp, strings[9]);
        // actionPerformed compares action commands with strings[8] and strings[4], the texts given
        // here to the add and cancel buttons. Changing those labels changes which button is
        // recognised.
        AButton addButton = new AButton(strings[8]);
        AButton cancelButton = new AButton(strings[4]);
        AButton deleteButton = new AButton(strings[0]);
        bp.add(addButton);
        bp.add(cancelButton);
        bp.add(deleteButton);

        // One listener serves all three buttons, and it tells them apart only by action command.
        addButton.addActionListener(this);
        cancelButton.addActionListener(this);
        deleteButton.addActionListener(this);

        pack();
        // The position is computed from the parent's size alone. For example, a 1000x800 parent
        // and a 400x200 dialog give location (300, 300).
        Dimension dim = getParent().getSize();
        Dimension myDim = getSize();
        setLocation((dim.width - myDim.width) / 2, (dim.height - myDim.height) / 2);
        // Since the dialog is modal, this call returns only after the dialog is disposed, so
        // choice already holds the result when construction ends.
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Trace for mode 0: the strings[8] command sets 0 and disposes, the strings[4] command
        // sets 1, and any other command leaves 2. In other modes the strings[8] command sets 1 and
        // every other command leaves 2.
        int m = ConfigScreen.mode;
        boolean matches = ev.getActionCommand().equals(strings[8]);
        if (m == 0) {
            if (matches) {
                choice = 0;
                if (m == 0) {
                    dispose();
                    return;
                }
            }
            matches = ev.getActionCommand().equals(strings[4]);
        }
        if (matches)
            choice = 1;
        dispose();
    }

    private final ConfigScreen screen;
    // 0 and 1 for the first two buttons, 2 otherwise
    int choice = 2;
    /**
     * Twelve entries, indexes 0 to 11, set by the static block below.
     */
    private static final String[] strings;

    static {
        // Uses the same pass structure as the other tables. next starts at -1, so the default
        // branch writes index 0, and cases 0 through 9 each write the next index and set up the
        // following case. Case 10 writes index 11, publishes the table and exits.
        String[] table = new String[12];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int next = -1;
        outer: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            // A one-character buffer goes straight to the XOR step. Any other length first checks
            // whether all characters are done.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // The key depends only on the position modulo 5, so it repeats every five
                        // characters.
                        switch (pos % 5) {
                            case 0:
                                key = 7;
                                break;
                            case 1:
                                key = 109;
                                break;
                            case 2:
                                key = 110;
                                break;
                            case 3:
                                key = 8;
                                break;
                            default:
                                key = 38;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        // For a non-empty buffer this always breaks, so one character is
                        // transformed on each visit to state 0.
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                // When pos reaches the length, the whole buffer has been transformed. It becomes
                // an interned String, stored at index before the next pass is chosen.
                if ((end = end) <= pos) {
                    String decoded = new String(buffer).intern();
                    int at = end;
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            target = table;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue outer;
                        case 3:
                            target[index] = decoded;
                            target = table;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue outer;
                        case 4:
                            target[index] = decoded;
                            target = table;
                            index = 6;
                            encoded = "";
                            next = 5;
                            continue outer;
                        case 5:
                            target[index] = decoded;
                            target = table;
                            index = 7;
                            encoded = "";
                            next = 6;
                            continue outer;
                        case 6:
                            target[index] = decoded;
                            target = table;
                            index = 8;
                            encoded = "";
                            next = 7;
                            continue outer;
                        case 7:
                            target[index] = decoded;
                            target = table;
                            index = 9;
                            encoded = "";
                            next = 8;
                            continue outer;
                        case 8:
                            target[index] = decoded;
                            target = table;
                            index = 10;
                            encoded = "";
                            next = 9;
                            continue outer;
                        case 9:
                            target[index] = decoded;
                            target = table;
                            index = 11;
                            encoded = "";
                            next = 10;
                            continue outer;
                        case 10:
                            target[index] = decoded;
                            strings = table;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue outer;
                    }
                }
                // Characters remain, so control returns to the XOR step for the character at pos.
                state = 0;
            }
        }
    }
}
