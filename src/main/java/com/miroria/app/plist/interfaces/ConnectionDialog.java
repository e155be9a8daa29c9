package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.APasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.awt.Window;

/** Connection settings of the SONHO interface; OK writes its properties file. */
class ConnectionDialog extends BasicDialog
{
    final SONHOInterface owner;
    final ATextField url;
    final ATextField user;
    final APasswordField password;

    ConnectionDialog(SONHOInterface owner, Window frame, String title, ATextField url, ATextField user, APasswordField password)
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
        owner.settings.setProperty(SONHOInterface.STRINGS[17], url.getText().trim());
        owner.settings.setProperty(SONHOInterface.STRINGS[16], user.getText().trim());
        owner.settings.setProperty(SONHOInterface.STRINGS[18], new String(password.getPassword()));
        try
        {
            FileOutputStream out = new FileOutputStream(new File(AGlobal.getConfigDir(), SONHOInterface.STRINGS[34]));
            owner.settings.store(out, null);
            out.close();
        }
        catch (IOException e)
        {
            ErrorReport.process(e);
        }
        super.onOK();
    }
}
