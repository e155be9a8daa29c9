package com.miroria.app.mainframe;

import javax.swing.JMenuItem;

/**
 * Translated items simply extract the menu text from the resource bundle.
 */
class TranslatedMenuItem
        extends JMenuItem {
    final MiroriaFrame owner;

    TranslatedMenuItem(MiroriaFrame owner) {
        this.owner = owner;
    }

    public String getText() {
        String s = super.getText();
        if (s.length() > 0) {
            s = MiroriaFrame.getResource().getString(s);
        } else {
            s = "";
        }
        return s;
    }
}
