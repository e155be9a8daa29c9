package com.miroria.app.plist.interfaces;

import com.miroria.api.setup.AProperties;
import com.miroria.api.controls.ATextField;

import java.awt.Window;

/** Settings of the chip card reader: its program and its data path; OK stores them for this machine. */
class ChipCardConfigDialog extends SettingsDialog
{
    ChipCardConfigDialog(ChipCard owner, Window frame, String title, ATextField programPath, ATextField dataPath)
    {
        super(frame, title, new String[] {ChipCard.s(14), ChipCard.s(15)}, programPath, dataPath);
    }

    @Override
    void store(String key, String value)
    {
        AProperties.setMachineProperty(key, value);
    }
}
