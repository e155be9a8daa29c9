package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.controls.ATextField;

import java.awt.Window;

/** Settings of the chip card reader: its program and its data path; OK stores them for this machine. */
class ChipCardConfigDialog extends BasicDialog
{
    final ChipCard owner;
    final ATextField programPath;
    final ATextField dataPath;

    ChipCardConfigDialog(ChipCard owner, Window frame, String title, ATextField programPath, ATextField dataPath)
    {
        super(frame, title);
        this.owner = owner;
        this.programPath = programPath;
        this.dataPath = dataPath;
    }

    @Override
    public void onOK()
    {
        AProperties.setMachineProperty(ChipCard.s(14), programPath.getText().trim());
        AProperties.setMachineProperty(ChipCard.s(15), dataPath.getText().trim());
        super.onOK();
    }
}
