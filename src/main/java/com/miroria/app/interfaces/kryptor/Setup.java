/*
 * Lists the Kryptor analyzers read from kryptor.properties in the config folder, and lets the user
 * add, edit and remove them through listeners that are given this panel. An enabled check box,
 * stored under "enabled", decides at start whether the options label shows. On save the whole file
 * is rewritten from the current analyzers vector, so analyzers removed from it disappear from the
 * file.
 */
package com.miroria.app.interfaces.kryptor;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.app.interfaces.ConfigurationPanel;
import com.miroria.app.interfaces.SettingsFile;
import com.miroria.app.interfaces.kryptor.resource.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Configuration panel of the Kryptor interface: the analyzers, each with the folders where
 * requests are written and results are read. The settings are kept in a file in the config folder.
 */
public class Setup extends ConfigurationPanel
{
    /** Flow flags of this package; false in normal operation. */
    public static boolean l;
    public static boolean bypass;

    static final String FILE_NAME = "kryptor.properties";

    AResource resources = (AResource) ResourceBundle.getBundle(Resource.class.getName());
    Vector<Analyzer> analyzers;
    JList analyzerList = new JList();
    JLabel optionsLabel = new JLabel();
    ACheckBox enabledCheck = new ACheckBox();
    /**
     * Field initializers run before the constructor body, so properties is already loaded when the
     * constructor reads the analyzers from it.
     */
    private final Properties properties = load();

    public Setup()
    {
        super(new BorderLayout());
        analyzers = Analyzer.read(properties);
        analyzerList.setListData(analyzers);
        // An absent key counts as enabled; any text but "true" in any case reads as false.
        enabledCheck.setSelected(Boolean.valueOf(properties.getProperty("enabled", "true")).booleanValue());
        enabledCheck.addItemListener(new LabelVisibilityListener(this));
        // Set once here to match the starting state; later changes go through the item listener.
        optionsLabel.setVisible(enabledCheck.isSelected());
        AButton add = new AButton();
        AButton edit = new AButton();
        AButton remove = new AButton();
        add.addActionListener(new AddAnalyzerListener(this));
        edit.addActionListener(new EditAnalyzerListener(this));
        remove.addActionListener(new RemoveAnalyzerListener(this));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(edit);
        buttons.add(remove);
        JPanel top = new JPanel(new BorderLayout());
        top.add(enabledCheck, BorderLayout.WEST);
        top.add(optionsLabel, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(analyzerList), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    /** Reads the settings file; an absent file gives no analyzers. */
    static Properties load()
    {
        return SettingsFile.load(new File(AGlobal.getConfigDir(), FILE_NAME));
    }

    public boolean save()
    {
        // A fresh Properties object, not the loaded one, so any key this method doesn't set is
        // dropped from the file.
        Properties p = new Properties();
        p.setProperty("enabled", String.valueOf(enabledCheck.isSelected()));
        String[] s = Analyzer.strings;
        for (int i = 0; i < analyzers.size(); i++)
        {
            Analyzer a = analyzers.get(i);
            // Keys are built as prefix, index, suffix, e.g. s[2] + 1 + s[4] for the second
            // analyzer. The index follows vector order from 0, so removing or reordering analyzers
            // renumbers the keys. Null values become empty strings because Properties rejects
            // null.
            p.setProperty(s[2] + i + s[4], a.getAnalyzerName() == null ? "" : a.getAnalyzerName());
            p.setProperty(s[2] + i + s[0], a.getName() == null ? "" : a.getName());
            p.setProperty(s[2] + i + s[3], a.getRequestFolder() == null ? "" : a.getRequestFolder());
            p.setProperty(s[2] + i + s[1], a.getResultFolder() == null ? "" : a.getResultFolder());
        }
        return SettingsFile.store(p, new File(AGlobal.getConfigDir(), FILE_NAME));
    }
}
