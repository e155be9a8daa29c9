package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ACheckBox;

import java.awt.Window;

/** Settings of the Oracle view interface; OK stores them. */
class ConfigDialog extends BasicDialog
{
    final ORCLViewInterface owner;
    final ATextField host;
    final NumericTextField port;
    final ATextField serviceName;
    final ATextField user;
    final APasswordField password;
    final ACheckBox readOnly;
    final ACheckBox hideSensitive;

    ConfigDialog(ORCLViewInterface owner, Window frame, String title, ATextField host, NumericTextField port, ATextField serviceName, ATextField user, APasswordField password, ACheckBox readOnly, ACheckBox hideSensitive)
    {
        super(frame, title);
        this.owner = owner;
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
        this.user = user;
        this.password = password;
        this.readOnly = readOnly;
        this.hideSensitive = hideSensitive;
    }

    @Override
    public void onOK()
    {
        AProperties.set(ORCLViewInterface.strings[8], host.getText().trim());
        AProperties.set(ORCLViewInterface.strings[9], port.getText().trim());
        AProperties.set(ORCLViewInterface.strings[2], serviceName.getText().trim());
        AProperties.set(ORCLViewInterface.strings[6], user.getText().trim());
        AProperties.set(ORCLViewInterface.strings[5], new String(password.getPassword()));
        AProperties.set(ORCLViewInterface.strings[3], String.valueOf(readOnly.isSelected()));
        AProperties.set(ORCLViewInterface.strings[4], String.valueOf(hideSensitive.isSelected()));
        super.onOK();
    }
}
