/*
 * Builds the Oracle view settings dialog from the connection, account and option fields, handing
 * them and their labels to SettingsDialog.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ACheckBox;

import java.awt.Window;

/** Settings of the Oracle view interface; OK stores them. */
class ConfigDialog extends SettingsDialog
{
    ConfigDialog(ORCLViewInterface owner, Window frame, String title, ATextField host, NumericTextField port, ATextField serviceName, ATextField user, APasswordField password, ACheckBox readOnly, ACheckBox hideSensitive)
    {
        // The seven labels come in the same order as the seven fields that follow them, so label i
        // goes with field i.
        super(frame, title, new String[] {ORCLViewInterface.strings[8], ORCLViewInterface.strings[9], ORCLViewInterface.strings[2],
                ORCLViewInterface.strings[6], ORCLViewInterface.strings[5], ORCLViewInterface.strings[3], ORCLViewInterface.strings[4]},
                host, port, serviceName, user, password, readOnly, hideSensitive);
    }
}
