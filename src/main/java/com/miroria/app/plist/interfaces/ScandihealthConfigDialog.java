/*
 * Builds the Scandihealth settings dialog from six fields, which OK stores in the program's
 * settings.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ACheckBox;

import java.awt.Window;

/** Settings of the Scandihealth interface; OK stores them. */
class ScandihealthConfigDialog extends SettingsDialog
{
    ScandihealthConfigDialog(ScandihealthInterface owner, Window frame, String title, ATextField server, ATextField user, APasswordField password, ATextField siteCode, ACheckBox first, ACheckBox second)
    {
        // Keys pair with fields by position, so server goes under strings[37] and password under
        // strings[36]. The two check boxes are stored as "true" or "false".
        super(frame, title, new String[] {ScandihealthInterface.strings[37], ScandihealthInterface.strings[38], ScandihealthInterface.strings[36],
                ScandihealthInterface.strings[39], ScandihealthInterface.strings[34], ScandihealthInterface.strings[35]},
                server, user, password, siteCode, first, second);
    }
}
