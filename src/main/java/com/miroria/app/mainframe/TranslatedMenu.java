package com.miroria.app.mainframe;

import javax.swing.JMenu;

/**
 * Translated menus simply extract the menu text from the resource bundle.
 */
class TranslatedMenu
        extends JMenu {
    final MiroriaFrame owner;

    TranslatedMenu(MiroriaFrame owner) {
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
