package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.APasswordField;

import java.awt.Window;

/** Settings of the SOAP interface; OK stores them. */
class ConfigDialog5 extends BasicDialog
{
    final SOAPInterface owner;
    final ATextField service;
    final ATextField user;
    final APasswordField password;

    ConfigDialog5(SOAPInterface owner, Window frame, String title, ATextField service, ATextField user, APasswordField password)
    {
        super(frame, title);
        this.owner = owner;
        this.service = service;
        this.user = user;
        this.password = password;
    }

    @Override
    public void onOK()
    {
        AProperties.set(SOAPInterface.STRINGS[28], service.getText().trim());
        AProperties.set(SOAPInterface.STRINGS[29], user.getText().trim());
        AProperties.set(SOAPInterface.STRINGS[27], new String(password.getPassword()));
        super.onOK();
    }
}
