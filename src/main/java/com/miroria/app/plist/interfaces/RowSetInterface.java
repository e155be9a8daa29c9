package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.app.plist.source.SQLSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JLabel;

/**
 * The part shared by the information system interfaces whose search yields rows of named values:
 * walking the rows, finding a row's patient in the program's database by its hospital number, and
 * storing a row's values in the record tree under their dictionary names. Each interface keeps its
 * settings in the program's settings under its own prefix.
 */
abstract class RowSetInterface implements HISInterface
{
    final List<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();
    int rowIndex = -1;

    /** The prefix of this interface's settings. */
    abstract String prefix();

    /** The names of this interface's settings, offered by configure(). */
    abstract String[] settingNames();

    String setting(String name)
    {
        return AProperties.get(prefix() + name, "");
    }

    public boolean initHISInterface()
    {
        return true;
    }

    public boolean isHISInitialised()
    {
        return true;
    }

    public boolean cleanupHISInterface()
    {
        return true;
    }

    public PatientListButton getButton()
    {
        PatientListButton button = new PatientListButton();
        button.setText(toString());
        return button;
    }

    public boolean canSearch(String lastName, String firstName, java.sql.Date birthDate, String siteNumber, String pasNumber)
    {
        return lastName.length() > 0 || firstName.length() > 0 || birthDate != null || siteNumber.length() > 0;
    }

    public boolean isHospNoKey()
    {
        return false;
    }

    public void clear()
    {
        rows.clear();
        rowIndex = -1;
    }

    /** Whether a row fits the typed values: the hospital number matches, or the names begin with the typed ones. */
    boolean matches(LinkedHashMap<String, Object> row, String lastName, String firstName, String hospNo)
    {
        String key = setting("hospnoField");
        if (hospNo != null && hospNo.length() > 0)
        {
            return hospNo.equalsIgnoreCase(String.valueOf(row.get(key.length() > 0 ? key : "hospno")));
        }
        return startsWith(row.get(setting("surnameField")), lastName) && startsWith(row.get(setting("forenameField")), firstName);
    }

    private static boolean startsWith(Object value, String typed)
    {
        return typed == null || typed.length() == 0
                || value != null && value.toString().toLowerCase().startsWith(typed.toLowerCase());
    }

    public boolean next()
    {
        if (rowIndex < rows.size() - 1)
        {
            rowIndex++;
            return true;
        }
        return false;
    }

    public Object getObject(String fieldName)
    {
        if (rowIndex < 0 || rowIndex >= rows.size())
        {
            return null;
        }
        return rows.get(rowIndex).get(fieldName);
    }

    public boolean hasData()
    {
        return rowIndex >= 0 && rowIndex < rows.size() && rows.get(rowIndex).size() > 0;
    }

    /** @return the patient with the row's hospital number in the program's database, or 0 */
    public int lookupPatient()
    {
        String key = setting("hospnoField");
        Object hospNo = getObject(key.length() > 0 ? key : "hospno");
        if (hospNo == null)
        {
            return 0;
        }
        return new SQLSource().getPatientMiroriaIdByHospitalId(hospNo.toString());
    }

    public boolean getData(RecordTree tree, int patientID, boolean silent)
    {
        if (!hasData())
        {
            return false;
        }
        for (java.util.Map.Entry<String, Object> entry : rows.get(rowIndex).entrySet())
        {
            String key = entry.getKey().toLowerCase();
            Object value = entry.getValue();
            if (value == null || !Dictionary.exists(key))
            {
                continue;
            }
            if (value instanceof Date)
            {
                tree.store(key, (Date) value, false);
            }
            else if (value instanceof Integer)
            {
                tree.store(key, ((Integer) value).intValue(), false);
            }
            else
            {
                tree.store(key, value.toString(), false);
            }
        }
        return true;
    }

    /** Shows this interface's settings; OK stores them. */
    public boolean configure()
    {
        String[] names = settingNames();
        String[] keys = new String[names.length];
        ATextField[] fields = new ATextField[names.length];
        BasicDialog dialog = new SettingsDialog(AGlobal.getFrame(), toString(), keys, fields);
        for (int i = 0; i < names.length; i++)
        {
            keys[i] = prefix() + names[i];
            fields[i] = new ATextField(setting(names[i]), 40);
            dialog.getMainPanel().add(new JLabel(names[i]), fields[i], i + 1, 1);
        }
        dialog.pack();
        dialog.setVisible(true);
        return !dialog.isCancelled();
    }
}
