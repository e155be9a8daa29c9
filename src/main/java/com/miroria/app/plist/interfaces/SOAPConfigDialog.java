/*
 * Builds the SOAP settings dialog from three fields, which OK stores in the program's settings.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.APasswordField;

import java.awt.Window;

/** Settings of the SOAP interface; OK stores them. */
class SOAPConfigDialog extends SettingsDialog
{
    SOAPConfigDialog(SOAPInterface owner, Window frame, String title, ATextField service, ATextField user, APasswordField password)
    {
        // By position: service goes under STRINGS[28], user under STRINGS[29], password under
        // STRINGS[27].
        super(frame, title, new String[] {SOAPInterface.STRINGS[28], SOAPInterface.STRINGS[29], SOAPInterface.STRINGS[27]},
                service, user, password);
    }
}
