/*
 * Shows one centred line of status text. setMessage replaces the text outright. showMessage first
 * saves the prior text and persistence flag into previousText and previousPersistent, then shows
 * the new message. It starts a one-shot Swing Timer that fires a StatusBarUpdater bound to this
 * bar after the given number of seconds.
 */
package com.miroria.app.datascreen;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.Timer;

public class StatusBar extends JPanel {
    private static final String constraint;

    boolean persistent;
    String previousText;
    boolean previousPersistent;
    TranslatedLabel label = new TranslatedLabel(this);

    StatusBar() {
        this.setLayout(new BorderLayout());
        add(label, constraint);
        label.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    }

    protected void setMessage(String message) {
        setMessage(message, false);
    }

    protected void setMessage(String message, boolean breakable) {
        persistent = breakable;
        label.setText(message);
    }

    protected void showMessage(String message,
                               int time,
                               boolean breakable) {
        // Repeating the text already shown does nothing, so the saved previous text is not
        // overwritten and no second timer starts.
        if (label.getPlainText().equals(message)) {
            return;
        }
        else {
            previousText = label.getPlainText();
            previousPersistent = persistent;
        }
        if (previousText == null) {
            previousText = "";
        }
        persistent = breakable;
        label.setText(message);
        // time is in seconds while Timer takes milliseconds, so 5 becomes 5000.
        Timer timer = new Timer(time * 1000,
                                new StatusBarUpdater(this));
        timer.setRepeats(false);
        timer.start();
    }

    static {
        final String encoded = "";
        char mask[] = {'W', '<', 'T', 'k', 'r'};
        char[] c = encoded.toCharArray();
        for (int i = 0; i < c.length; i++) {
            c[i] ^= mask[i % mask.length];
        }
        // constraint is built at class load by XOR of each char with mask[i % 5].
        constraint = new String(c).intern();
    }
}
