/*
 * Edits the lab table interface's settings and its code mapping. The constructor fills the fields
 * from labtable.properties through LabTable.load. It builds the mapping table from a fresh
 * LabTable's entries, plus one empty row for typing. save first sets the properties in memory,
 * then writes labtable.xml from the table. It stores the properties only if that write succeeded.
 * The fields and the table model are package-visible, and the listeners and editors are built with
 * this panel.
 */
package com.miroria.app.interfaces.labtable;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.interfaces.ConfigurationPanel;
import com.miroria.app.interfaces.SettingsFile;

import java.awt.GridLayout;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.swing.JLabel;

/** Configuration panel of the lab table interface: the database and the date window of the results. */
public class Setup extends ConfigurationPanel
{
    /** Flow flag of this package; 0 in normal operation. */
    public static int controlFlag;

    final AComboBox driverBox = new AComboBox();
    final ATextField urlField = new ATextField(40);
    final ATextField userField = new ATextField(20);
    final APasswordField passwordField = new APasswordField(20);
    final ATextField nameField = new ATextField(20);
    final ACheckBox optionsBox = new ACheckBox();
    final ATextField firstOptionField = new ATextField(5);
    final ATextField secondOptionField = new ATextField(5);
    final DecimalFormat numericFormat = new DecimalFormat("0.###");
    final AutoGrowTableModel entryModel = new AutoGrowTableModel(this);
    final JTable entryTable = new JTable(entryModel);
    /**
     * Property keys, each shown as a label and a text field in this order; columnFields[i] holds
     * the value of COLUMN_SETTINGS[i]. The two filter flags are edited as text, so LabTable reads
     * anything but "true" as false.
     */
    private static final String[] COLUMN_SETTINGS = {"table", "idColumn", "searchColumn", "codeColumn", "valueColumn",
        "dateColumn", "extraColumn", "searchFilter", "idFilter"};
    private final ATextField[] columnFields = new ATextField[COLUMN_SETTINGS.length];
    private final Properties p = LabTable.load();

    public Setup()
    {
        super(new GridLayout(0, 2, 4, 4));
        driverBox.setEditable(true);
        // The box is editable, so a driver class not in the list can be typed in.
        driverBox.addItem(p.getProperty("driver", ""));
        urlField.setText(p.getProperty("url", ""));
        userField.setText(p.getProperty("user", ""));
        passwordField.setText(p.getProperty("password", ""));
        nameField.setText(p.getProperty("title", ""));
        firstOptionField.setText(p.getProperty("dateOffset", "0"));
        secondOptionField.setText(p.getProperty("secondDateOffset", "0"));
        // The option starts ticked when either offset text is not "0". For example, "0" and "3"
        // tick it, and so does "00", since the test compares text.
        optionsBox.setSelected(!"0".equals(firstOptionField.getText()) || !"0".equals(secondOptionField.getText()));
        JLabel l1 = new JLabel(), l2 = new JLabel(), l3 = new JLabel();
        optionsBox.addItemListener(new ToggleVisibilityListener(this, l1, l2, l3));
        AButton test = new AButton();
        test.addActionListener(new TestConnectionListener(this));
        addRow(nameField);
        addRow(driverBox);
        addRow(urlField);
        addRow(userField);
        addRow(passwordField);
        // The rows below are added in pairs to keep the two-column grid aligned: the test button
        // beside the option box, each label beside its field, and l3 beside an empty label.
        add(test);
        add(optionsBox);
        add(l1);
        add(firstOptionField);
        add(l2);
        add(secondOptionField);
        add(l3);
        add(new JLabel());
        for (int i = 0; i < COLUMN_SETTINGS.length; i++)
        {
            columnFields[i] = new ATextField(p.getProperty(COLUMN_SETTINGS[i], ""), 20);
            add(new JLabel(COLUMN_SETTINGS[i]));
            add(columnFields[i]);
        }
        // the codes of the laboratory and the fields they fill: key, label, code, weight
        entryModel.setColumnIdentifiers(new Object[] {"", "", "", ""});
        // A new LabTable reads labtable.xml again, so the table shows what is on disk.
        for (LabEntry e : new LabTable().entries)
        {
            entryModel.addRow(new Object[] {e.key, e.label, e.value, Double.valueOf(e.weight)});
        }
        // A trailing empty row for a new entry; saveEntries skips it while its key stays empty.
        entryModel.addRow(new Vector<Object>());
        entryTable.getColumnModel().getColumn(3).setCellEditor(new NumericCellEditor(this));
        add(new JScrollPane(entryTable));
    }

    public boolean save()
    {
        p.setProperty("driver", String.valueOf(driverBox.getSelectedItem()));
        p.setProperty("url", urlField.getText().trim());
        p.setProperty("user", userField.getText().trim());
        p.setProperty("password", new String(passwordField.getPassword()));
        p.setProperty("title", nameField.getText().trim());
        // With the option unticked, both offsets are saved as "0" whatever the fields hold. This
        // matches how the constructor decides the tick.
        p.setProperty("dateOffset", optionsBox.isSelected() ? firstOptionField.getText().trim() : "0");
        p.setProperty("secondDateOffset", optionsBox.isSelected() ? secondOptionField.getText().trim() : "0");
        for (int i = 0; i < COLUMN_SETTINGS.length; i++)
        {
            p.setProperty(COLUMN_SETTINGS[i], columnFields[i].getText().trim());
        }
        // The mapping is written first. If it can't be written, the properties are not stored
        // either and save returns false.
        if (!saveEntries())
        {
            return false;
        }
        return SettingsFile.store(p, new File(AGlobal.getConfigDir(), LabTable.SETTINGS));
    }

    /** Writes the rows of the code table to the mapping file, one element with four attributes each. */
    private boolean saveEntries()
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("labtable");
            doc.appendChild(root);
            String[] names = LabEntry.lookupStrings;
            // Rows whose key cell is null or empty, such as the trailing blank row, are not
            // written.
            for (int r = 0; r < entryModel.getRowCount(); r++)
            {
                Object key = entryModel.getValueAt(r, 0);
                if (key == null || key.toString().length() == 0)
                {
                    continue;
                }
                Element e = doc.createElement("entry");
                // Table columns 0 to 3 go to the attributes named by lookupStrings[3], [1], [2]
                // and [0], in that order.
                e.setAttribute(names[3], key.toString());
                e.setAttribute(names[1], String.valueOf(entryModel.getValueAt(r, 1)));
                e.setAttribute(names[2], String.valueOf(entryModel.getValueAt(r, 2)));
                e.setAttribute(names[0], String.valueOf(entryModel.getValueAt(r, 3)));
                root.appendChild(e);
            }
            // The whole file is replaced with the table's rows, so entries deleted from the table
            // are gone after a save.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc),
                    new StreamResult(new File(AGlobal.getConfigDir(), LabTable.MAPPING)));
            return true;
        }
        catch (Exception e)
        {
            ErrorReport.process(e);
            return false;
        }
    }
}
