/*
 * Edits the three connection settings of the Delfia analyzer database and writes them back to the
 * settings file under the user folder, which Result reads when it scans. The fields are filled
 * from the file when the panel is built, and save puts them back under the same Analyzer.strings
 * keys.
 */
package com.miroria.app.interfaces.delfia;

import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.utils.AGlobal;
import com.miroria.app.interfaces.ConfigurationPanel;
import com.miroria.app.interfaces.SettingsFile;

import java.awt.GridLayout;
import java.io.File;
import java.util.Properties;

/** Configuration panel of the Delfia interface: the analyzer database's address, user and password. */
public class Setup extends ConfigurationPanel
{
    final ATextField urlField = new ATextField(40);
    final ATextField userField = new ATextField(20);
    final APasswordField passwordField = new APasswordField(20);
    private final File file = new File(new File(AGlobal.getUserDir(), Request.strings[7]), Request.strings[5]);
    /**
     * Loaded once per panel, and save updates this same object, so keys the panel doesn't edit are
     * written back unchanged.
     */
    private final Properties props = SettingsFile.load(file);

    public Setup()
    {
        super(new GridLayout(0, 2, 4, 4));
        urlField.setText(props.getProperty(Analyzer.strings[5], ""));
        userField.setText(props.getProperty(Analyzer.strings[7], ""));
        passwordField.setText(props.getProperty(Analyzer.strings[1], ""));
        addRow(urlField);
        addRow(userField);
        addRow(passwordField);
    }

    public boolean save()
    {
        props.setProperty(Analyzer.strings[5], urlField.getText().trim());
        props.setProperty(Analyzer.strings[7], userField.getText().trim());
        props.setProperty(Analyzer.strings[1], new String(passwordField.getPassword()));
        // The settings folder may not exist on the first save; without it the store would fail.
        file.getParentFile().mkdirs();
        return SettingsFile.store(props, file);
    }
}
