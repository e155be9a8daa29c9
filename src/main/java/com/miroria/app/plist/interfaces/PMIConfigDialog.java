/*
 * Builds the PMI settings dialog from three fields, which OK stores in the program's settings.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.NumericTextField;

import java.awt.Window;

/** Settings of the PMI interface; OK stores them. */
class PMIConfigDialog extends SettingsDialog
{
    PMIConfigDialog(PMIInterface owner, Window frame, String title, ATextField host, NumericTextField port, NumericTextField altPort)
    {
        // By position: host goes under strings[34], port under strings[33], altPort under
        // strings[36].
        super(frame, title, new String[] {PMIInterface.strings[34], PMIInterface.strings[33], PMIInterface.strings[36]},
                host, port, altPort);
    }
}
