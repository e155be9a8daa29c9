package com.miroria.app.interfaces.edifact;

import com.miroria.api.controls.ATextField;
import com.miroria.api.utils.AGlobal;
import com.miroria.app.interfaces.ConfigurationPanel;
import com.miroria.app.interfaces.SettingsFile;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Properties;

import javax.swing.JLabel;

/**
 * Configuration panel of the EDIFACT interface: the folder where the laboratory leaves its result
 * files, kept in the interface's settings file in the config folder.
 */
public class Setup extends ConfigurationPanel
{
    final ATextField folderField = new ATextField(40);
    private final File file = new File(AGlobal.getConfigDir(), Result.STRINGS[13]);
    private final Properties config = SettingsFile.load(file);

    public Setup()
    {
        super(new BorderLayout());
        folderField.setText(config.getProperty(Result.STRINGS[9], ""));
        add(new JLabel(), BorderLayout.WEST);
        add(folderField, BorderLayout.CENTER);
    }

    public boolean save()
    {
        config.setProperty(Result.STRINGS[9], folderField.getText().trim());
        return SettingsFile.store(config, file);
    }
}
