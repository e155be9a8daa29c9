package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.APasswordField;

import java.awt.Window;

/** Settings of the PAS database interface; OK stores them. */
class ConfigDialog2 extends BasicDialog
{
    final PASInterface owner;
    final ATextField url;
    final ATextField user;
    final APasswordField password;

    ConfigDialog2(PASInterface owner, Window frame, String title, ATextField url, ATextField user, APasswordField password)
    {
        super(frame, title);
        this.owner = owner;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    @Override
    public void onOK()
    {
        AProperties.set(PASInterface.strings[22], url.getText().trim());
        AProperties.set(PASInterface.strings[20], user.getText().trim());
        AProperties.set(PASInterface.strings[21], new String(password.getPassword()));
        super.onOK();
    }
}
