package com.miroria.app.interfaces.ssi;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.utils.AGlobal;
import com.miroria.app.interfaces.ConfigurationPanel;
import com.miroria.app.interfaces.SettingsFile;

import java.awt.GridLayout;
import java.io.File;
import java.util.Properties;

/**
 * Configuration panel of the SSI interface: which patient number the results carry (the record
 * number or the hospital number) and the type stored with them, kept in the SSI settings file.
 */
public class Setup extends ConfigurationPanel
{
    final AComboBox cprBox = new AComboBox();
    final ATextField typeField = new ATextField(5);
    private final File file = new File(new File(AGlobal.getUserDir(), Request.strings[19]), Request.strings[15]);
    private final Properties props = SettingsFile.load(file);

    public Setup()
    {
        super(new GridLayout(0, 2, 4, 4));
        Analyzer analyzer = Analyzer.read(props);
        cprBox.addItem("0");
        cprBox.addItem("1");
        cprBox.setSelectedIndex(analyzer.getCprField() == 1 ? 1 : 0);
        typeField.setText(String.valueOf(analyzer.getType()));
        addRow(cprBox);
        addRow(typeField);
    }

    public boolean save()
    {
        props.setProperty("cprField", String.valueOf(cprBox.getSelectedIndex()));
        props.setProperty("type", typeField.getText().trim());
        file.getParentFile().mkdirs();
        return SettingsFile.store(props, file);
    }
}
