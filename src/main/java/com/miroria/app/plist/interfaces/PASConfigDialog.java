/*
 * Builds the PAS settings dialog from three fields, which OK stores in the program's settings.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.APasswordField;

import java.awt.Window;

/** Settings of the PAS database interface; OK stores them. */
class PASConfigDialog extends SettingsDialog
{
    PASConfigDialog(PASInterface owner, Window frame, String title, ATextField url, ATextField user, APasswordField password)
    {
        // By position: url goes under strings[22], user under strings[20], password under
        // strings[21].
        super(frame, title, new String[] {PASInterface.strings[22], PASInterface.strings[20], PASInterface.strings[21]},
                url, user, password);
    }
}
