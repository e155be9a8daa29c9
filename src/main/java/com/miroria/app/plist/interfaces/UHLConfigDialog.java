/*
 * Builds the UHL settings dialog, which keeps its values in the owner's properties instead of the
 * program's settings.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.APasswordField;

import java.awt.Window;

/** Settings of the UHL database interface; OK writes its properties file. */
class UHLConfigDialog extends SettingsDialog
{
    UHLConfigDialog(UHLInterface owner, Window frame, String title, ATextField url, ATextField user, APasswordField password)
    {
        // OK sets url, user and password in owner.properties, then writes them to the
        // config-folder file named strings[49].
        super(frame, title, owner.properties, UHLInterface.strings[49],
                new String[] {UHLInterface.strings[21], UHLInterface.strings[22], UHLInterface.strings[20]},
                url, user, password);
    }
}
