package com.miroria.app.workstats;

import com.miroria.api.controls.BasicDialog;

import java.awt.Frame;

/**
 * Settings dialog of the external audit; OK takes the form entries into the audit's settings.
 */
class ConfigDialog extends BasicDialog
{
    private static final long serialVersionUID = 1L;

    final ExternalAudit audit;

    ConfigDialog(ExternalAudit audit, Frame parent, String title, boolean createBuffer)
    {
        super(parent, title, createBuffer);
        this.audit = audit;
    }

    @Override
    public void onOK()
    {
        if (audit.validateEntries())
            super.onOK();
    }
}
