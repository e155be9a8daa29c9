/*
 * Builds the SONHO connection settings dialog from the url, user and password fields.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.APasswordField;

import java.awt.Window;

/** Connection settings of the SONHO interface; OK writes its properties file. */
class ConnectionDialog extends SettingsDialog
{
    ConnectionDialog(SONHOInterface owner, Window frame, String title, ATextField url, ATextField user, APasswordField password)
    {
        // Unlike the other settings dialogs, this one also passes the interface's settings object
        // and one of its strings. The three labels follow the order of the fields: url, user,
        // password.
        super(frame, title, owner.settings, SONHOInterface.STRINGS[34],
                new String[] {SONHOInterface.STRINGS[17], SONHOInterface.STRINGS[16], SONHOInterface.STRINGS[18]},
                url, user, password);
    }
}
