package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ACheckBox;

import java.awt.Window;

/** Settings of the Scandihealth interface; OK stores them. */
class ConfigDialog4 extends BasicDialog
{
    final ScandihealthInterface owner;
    final ATextField server;
    final ATextField user;
    final APasswordField password;
    final ATextField siteCode;
    final ACheckBox first;
    final ACheckBox second;

    ConfigDialog4(ScandihealthInterface owner, Window frame, String title, ATextField server, ATextField user, APasswordField password, ATextField siteCode, ACheckBox first, ACheckBox second)
    {
        super(frame, title);
        this.owner = owner;
        this.server = server;
        this.user = user;
        this.password = password;
        this.siteCode = siteCode;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onOK()
    {
        AProperties.set(ScandihealthInterface.strings[37], server.getText().trim());
        AProperties.set(ScandihealthInterface.strings[38], user.getText().trim());
        AProperties.set(ScandihealthInterface.strings[36], new String(password.getPassword()));
        AProperties.set(ScandihealthInterface.strings[39], siteCode.getText().trim());
        AProperties.set(ScandihealthInterface.strings[34], String.valueOf(first.isSelected()));
        AProperties.set(ScandihealthInterface.strings[35], String.valueOf(second.isSelected()));
        super.onOK();
    }
}
