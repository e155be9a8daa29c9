package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.NumericTextField;

import java.awt.Window;

/** Settings of the Skejby interface (host and port); OK stores them. */
class DListMouseListener extends BasicDialog
{
    final SkejbyInterface owner;
    final ATextField host;
    final NumericTextField port;

    DListMouseListener(SkejbyInterface owner, Window frame, String title, ATextField host, NumericTextField port)
    {
        super(frame, title);
        this.owner = owner;
        this.host = host;
        this.port = port;
    }

    @Override
    public void onOK()
    {
        AProperties.set(SkejbyInterface.strings[29], host.getText().trim());
        AProperties.set(SkejbyInterface.strings[27], port.getText().trim());
        super.onOK();
    }
}
