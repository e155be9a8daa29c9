package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

/**
 * The settings dialog of an interface: OK stores the value of each field under its key, in the
 * program's settings or, for an interface that keeps its own properties file in the config folder,
 * in those properties and that file.
 */
class SettingsDialog extends BasicDialog
{
    private final String[] keys;
    private final JComponent[] fields;
    private final Properties properties;
    private final String fileName;

    SettingsDialog(Window frame, String title, String[] keys, JComponent... fields)
    {
        this(frame, title, null, null, keys, fields);
    }

    SettingsDialog(Window frame, String title, Properties properties, String fileName, String[] keys, JComponent... fields)
    {
        super(frame, title);
        this.keys = keys;
        this.fields = fields;
        this.properties = properties;
        this.fileName = fileName;
    }

    /** Stores one setting. */
    void store(String key, String value)
    {
        if (properties != null)
        {
            properties.setProperty(key, value);
        }
        else
        {
            AProperties.set(key, value);
        }
    }

    /** @return what a field holds: a password as typed, other text trimmed, a tick, or the item chosen */
    static String valueOf(JComponent field)
    {
        if (field instanceof JPasswordField)
        {
            return new String(((JPasswordField) field).getPassword());
        }
        if (field instanceof JTextComponent)
        {
            return ((JTextComponent) field).getText().trim();
        }
        if (field instanceof AbstractButton)
        {
            return String.valueOf(((AbstractButton) field).isSelected());
        }
        return String.valueOf(((JComboBox) field).getSelectedItem());
    }

    @Override
    public void onOK()
    {
        for (int i = 0; i < keys.length; i++)
        {
            store(keys[i], valueOf(fields[i]));
        }
        if (fileName != null)
        {
            try
            {
                FileOutputStream out = new FileOutputStream(new File(AGlobal.getConfigDir(), fileName));
                properties.store(out, null);
                out.close();
            }
            catch (IOException e)
            {
                ErrorReport.process(e);
            }
        }
        super.onOK();
    }
}
