/*
 * Modal option dialog for a printout. The caller reads the outcome from getMode after
 * setVisible(true) returns. Each button, the Enter key and the window listener end the dialog
 * through close, which records the chosen mode and disposes the window. Each new showing starts
 * again from CANCEL.
 */
package com.miroria.app.print;

import com.miroria.api.controls.AButton;
import com.miroria.api.utils.AGlobal;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The modal dialog of a printout: a printer adds its options to it, and it closes with the mode
 * chosen by its buttons: print, preview, or cancel (also when the window is closed).
 */
public class PrintSelector extends JDialog {
    /** What to do with the report; the order gives the printer's cases 1 to 3. */
    public enum Mode {
        PRINT, PREVIEW, CANCEL
    }

    AButton printButton = new AButton("Print");
    AButton previewButton = new AButton("Preview");
    AButton cancelButton = new AButton("Cancel");
    final boolean multiUser;
    /**
     * Starts as CANCEL, so a dialog that ends without a button choice reports cancel.
     */
    private Mode mode = Mode.CANCEL;

    public PrintSelector(boolean multiUser) {
        super(AGlobal.getFrame(), "", true);
        this.multiUser = multiUser;
        // Closing the window does not hide the dialog by itself; the window listener added below
        // decides what happens.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        JPanel buttons = new JPanel();
        PrintSelectorActionListener listener = new PrintSelectorActionListener(this);
        for (AButton button : new AButton[] { printButton, previewButton, cancelButton }) {
            button.addActionListener(listener);
            buttons.add(button);
        }
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(printButton);
        // Enter anywhere in the window triggers the print action, not only when a button has the
        // focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "print");
        getRootPane().getActionMap().put("print", new PrintSelectorClickAction(this, "print"));
        addWindowListener(new PrintSelectorWindowListener(this));
        pack();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Reset on each showing so that a mode left from an earlier use cannot carry over.
            // Packing again sizes the dialog for any options added since construction.
            mode = Mode.CANCEL;
            pack();
            setLocationRelativeTo(getOwner());
        } else if (!isVisible()) {
            mode = Mode.PRINT;
        }
        super.setVisible(visible);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    void print() {
        close(Mode.PRINT);
    }

    void preview() {
        close(Mode.PREVIEW);
    }

    void cancel() {
        close(Mode.CANCEL);
    }

    private void close(Mode chosen) {
        mode = chosen;
        // The dialog is modal, so disposing it returns control to the caller of setVisible(true),
        // which then reads the mode set just above.
        dispose();
    }
}
