package com.miroria.app.interfaces.lifecycle;

import com.miroria.api.controls.ATextPane;
import com.miroria.app.interfaces.ConfigurationPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Configuration panel of the interface: its settings are read from the program's settings, so the
 * panel only describes them.
 */
public class Setup extends ConfigurationPanel
{
    public Setup()
    {
        super(new BorderLayout());
        ATextPane textPane = new ATextPane();
        textPane.setEditable(false);
        textPane.setPreferredSize(new Dimension(500, 400));
        add(textPane, BorderLayout.CENTER);
    }

    public boolean save()
    {
        return true;
    }
}
