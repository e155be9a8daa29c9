package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.NumericTextField;

import java.awt.Window;

/** Settings of the PMI interface; OK stores them. */
class ConfigDialog3 extends BasicDialog
{
    final PMIInterface owner;
    final ATextField host;
    final NumericTextField port;
    final NumericTextField altPort;

    ConfigDialog3(PMIInterface owner, Window frame, String title, ATextField host, NumericTextField port, NumericTextField altPort)
    {
        super(frame, title);
        this.owner = owner;
        this.host = host;
        this.port = port;
        this.altPort = altPort;
    }

    @Override
    public void onOK()
    {
        AProperties.set(PMIInterface.strings[34], host.getText().trim());
        AProperties.set(PMIInterface.strings[33], port.getText().trim());
        AProperties.set(PMIInterface.strings[36], altPort.getText().trim());
        super.onOK();
    }
}
