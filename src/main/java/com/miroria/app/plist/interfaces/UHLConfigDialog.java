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

/** Settings of the UHL database interface; OK writes its properties file. */
class UHLConfigDialog extends BasicDialog
{
    final UHLInterface owner;
    final ATextField url;
    final ATextField user;
    final APasswordField password;

    UHLConfigDialog(UHLInterface owner, Window frame, String title, ATextField url, ATextField user, APasswordField password)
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
        owner.properties.setProperty(UHLInterface.strings[21], url.getText().trim());
        owner.properties.setProperty(UHLInterface.strings[22], user.getText().trim());
        owner.properties.setProperty(UHLInterface.strings[20], new String(password.getPassword()));
        try
        {
            FileOutputStream out = new FileOutputStream(new File(AGlobal.getConfigDir(), UHLInterface.strings[49]));
            owner.properties.store(out, null);
            out.close();
        }
        catch (IOException e)
        {
            ErrorReport.process(e);
        }
        super.onOK();
    }
}
