package com.miroria.app.interfaces;

import com.miroria.api.framework.Configurable;

import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The configuration panel of a lab interface: the setup shows the panel itself. */
public abstract class ConfigurationPanel extends JPanel implements Configurable
{
    protected ConfigurationPanel(LayoutManager layout)
    {
        super(layout);
    }

    public JPanel getConfigurationPanel()
    {
        return this;
    }

    /** Adds a row of a two-column grid: its label, then the field. */
    protected void addRow(JComponent field)
    {
        add(new JLabel());
        add(field);
    }
}
