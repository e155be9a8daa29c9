package com.miroria.app.interfaces.edifact;

import com.miroria.api.controls.ATextField;
import com.miroria.api.framework.Configurable;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Configuration panel of the EDIFACT interface: the folder where the laboratory leaves its result
 * files, kept in the interface's settings file in the config folder.
 */
public class Setup extends JPanel implements Configurable
{
    final ATextField folderField = new ATextField(40);
    private final Properties config = new Properties();
    private final File file = new File(AGlobal.getConfigDir(), Result.STRINGS[13]);

    public Setup()
    {
        super(new BorderLayout());
        try
        {
            FileInputStream in = new FileInputStream(file);
            config.load(in);
            in.close();
        }
        catch (IOException e)
        {
            // not set up yet
        }
        folderField.setText(config.getProperty(Result.STRINGS[9], ""));
        add(new JLabel(), BorderLayout.WEST);
        add(folderField, BorderLayout.CENTER);
    }

    public JPanel getConfigurationPanel()
    {
        return this;
    }

    public boolean save()
    {
        config.setProperty(Result.STRINGS[9], folderField.getText().trim());
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            config.store(out, null);
            out.close();
            return true;
        }
        catch (IOException e)
        {
            ErrorReport.process(e);
            return false;
        }
    }
}
