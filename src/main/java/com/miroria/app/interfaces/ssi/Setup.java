package com.miroria.app.interfaces.ssi;

import com.miroria.api.controls.AComboBox;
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

/**
 * Configuration panel of the SSI interface: which patient number the results carry (the record
 * number or the hospital number) and the type stored with them, kept in the SSI settings file.
 */
public class Setup extends JPanel implements Configurable
{
    final AComboBox cprBox = new AComboBox();
    final ATextField typeField = new ATextField(5);
    private final Properties props = new Properties();
    private final File file = new File(new File(AGlobal.getUserDir(), Request.strings[19]), Request.strings[15]);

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
        Analyzer analyzer = Analyzer.read(props);
        cprBox.addItem("0");
        cprBox.addItem("1");
        cprBox.setSelectedIndex(analyzer.getCprField() == 1 ? 1 : 0);
        typeField.setText(String.valueOf(analyzer.getType()));
        add(new JLabel());
        add(cprBox);
        add(new JLabel());
        add(typeField);
    }

    public JPanel getConfigurationPanel()
    {
        return this;
    }

    public boolean save()
    {
        props.setProperty("cprField", String.valueOf(cprBox.getSelectedIndex()));
        props.setProperty("type", typeField.getText().trim());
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
