package com.miroria.app.interfaces.delfia;

import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.framework.Configurable;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Configuration panel of the Delfia interface: the analyzer database's address, user and password. */
public class Setup extends JPanel implements Configurable
{
    final ATextField urlField = new ATextField(40);
    final ATextField userField = new ATextField(20);
    final APasswordField passwordField = new APasswordField(20);
    private final Properties props = new Properties();
    private final File file = new File(new File(AGlobal.getUserDir(), Request.strings[7]), Request.strings[5]);

    public Setup()
    {
        super(new GridLayout(0, 2, 4, 4));
        try
        {
            FileInputStream in = new FileInputStream(file);
            props.load(in);
            in.close();
        }
        catch (IOException e)
        {
            // not set up yet
        }
        urlField.setText(props.getProperty(Analyzer.strings[5], ""));
        userField.setText(props.getProperty(Analyzer.strings[7], ""));
        passwordField.setText(props.getProperty(Analyzer.strings[1], ""));
        add(new JLabel());
        add(urlField);
        add(new JLabel());
        add(userField);
        add(new JLabel());
        add(passwordField);
    }

    public JPanel getConfigurationPanel()
    {
        return this;
    }

    public boolean save()
    {
        props.setProperty(Analyzer.strings[5], urlField.getText().trim());
        props.setProperty(Analyzer.strings[7], userField.getText().trim());
        props.setProperty(Analyzer.strings[1], new String(passwordField.getPassword()));
        try
        {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            props.store(out, null);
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
