package com.miroria.app.interfaces.lifecycle;

import com.miroria.api.controls.ATextPane;
import com.miroria.api.framework.Configurable;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Configuration panel of the interface: its settings are read from the program's settings, so the
 * panel only describes them.
 */
public class Setup extends JPanel implements Configurable
{
    public Setup()
    {
        super(new BorderLayout());
        ATextPane textPane = new ATextPane();
        textPane.setEditable(false);
        textPane.setPreferredSize(new Dimension(500, 400));
        add(textPane, BorderLayout.CENTER);
    }

    public JPanel getConfigurationPanel()
    {
        return this;
    }

    public boolean save()
    {
        return true;
    }
}
