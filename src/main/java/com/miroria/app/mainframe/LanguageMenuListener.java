/*
 * Handles choices from the language menu. It switches the current locale from the menu item's
 * action command and updates the menu's flag icon, and its text on Mac. It then reloads the
 * resource bundle, texts and help, resets the patient list cache and printer, and puts the desktop
 * back on the obstetric screen. Finally it tells one open data frame about the change.
 */
package com.miroria.app.mainframe;

import com.miroria.api.data.Text;
import com.miroria.api.help.AHelp;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.app.datascreen.DataFrame;
import com.miroria.app.mainframe.resource.Resource;
import com.miroria.app.plist.PatientList;
import com.miroria.app.print.Printer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;

/**
 * This class is an action listener for the language menu.
 */
class LanguageMenuListener implements ActionListener {
    LanguageMenuListener(MiroriaFrame frame, JMenu languageMenu) {
        this.frame = frame;
        this.languageMenu = languageMenu;
    }

    public void actionPerformed(ActionEvent event) {
        boolean bypass = MiroriaFrame.bypass;
        String command = event.getActionCommand();
        // Position of the first underscore. "de_CH" splits into "de" and "CH", while "fr", or a
        // command starting with the underscore (index 0), goes whole to the one-argument
        // setLanguage.
        int i = command.indexOf(95);
        if (!bypass) {
            // the command is either "language" or "language_country"
            if (i > 0) {
                Lang.setLanguage(command.substring(0, i), command.substring(i + 1));
            } else {
                Lang.setLanguage(command);
            }
        }

        // The flag is read back from Lang after the switch, so it shows the locale Lang actually
        // holds.
        this.languageMenu.setIcon(Lang.getFlag(Lang.getCurrentLocale()));
        if (!bypass && AGlobal.isMac()) {
            this.languageMenu.setText(Lang.getCurrentLocale().getDisplayLanguage());
        }

        if (!bypass) {
            // The bundle is reloaded for the new locale before texts, help and printer are reset,
            // so later lookups through MiroriaFrame.resource resolve in the new language.
            MiroriaFrame.resource = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
            this.frame.menuBar.revalidate();
            this.frame.desktop.setScreen(MainScreen.OBSTETRIC);
            Text.load();
            PatientList.clearCache();
            Printer.reset();
            AHelp.loadHelp(this.frame.desktop);
        }

        this.frame.repaint();
        JInternalFrame[] frames = this.frame.desktop.getAllFrames();
        int index = 0;
        if (!bypass) {
            // notify the first data frame of the language change
            for (int count = frames.length; index < count; ++index) {
                JInternalFrame internalFrame = frames[index];
                if (internalFrame instanceof DataFrame) {
                    ((DataFrame) internalFrame).languageChanged();
                    if (!bypass) {
                        break;
                    }
                }

                if (bypass) {
                    break;
                }
            }
        }

    }

    final JMenu languageMenu;
    final MiroriaFrame frame;
}
