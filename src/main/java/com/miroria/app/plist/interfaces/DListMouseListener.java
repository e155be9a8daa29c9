package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.NumericTextField;

import java.awt.Window;

/** Settings of the Skejby interface (host and port); OK stores them. */
class DListMouseListener extends SettingsDialog
{
    DListMouseListener(SkejbyInterface owner, Window frame, String title, ATextField host, NumericTextField port)
    {
        super(frame, title, new String[] {SkejbyInterface.strings[29], SkejbyInterface.strings[27]}, host, port);
    }
}
