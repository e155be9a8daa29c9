/*
 * Reads patients from a delimited text file whose header line names the fields. search clears
 * earlier rows and splits the header and each later line with the configured separator. It maps
 * header names to the non-blank values at the same positions and keeps the rows that
 * RowSetInterface.matches accepts.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.framework.HISInterfaceException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Reads patients from a worklist file: its first line names the fields (dictionary names),
 * each further line is a patient; fields are separated by the configured separator (';' if none).
 */
public class WorklistReader extends RowSetInterface
{
    public WorklistReader()
    {
    }

    @Override
    public String toString()
    {
        return "Worklist";
    }

    String prefix()
    {
        return "WorklistReader.";
    }

    String[] settingNames()
    {
        return new String[] {"file", "separator", "hospnoField", "surnameField", "forenameField"};
    }

    @Override
    public boolean initHISInterface()
    {
        return new java.io.File(setting("file")).isFile();
    }

    public int search(String lastName, String firstName, java.sql.Date birthDate, String siteNumber, String pasNumber)
            throws HISInterfaceException
    {
        clear();
        // An empty separator setting falls back to ';'.
        String separator = setting("separator").length() > 0 ? setting("separator") : ";";
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(setting("file")));
            String header = in.readLine();
            // Quoting makes a separator such as "|" literal. The limit -1 keeps trailing empty
            // fields, so "a;;c;" gives four. An empty file gives no names and no rows.
            String[] names = header == null ? new String[0] : header.split(java.util.regex.Pattern.quote(separator), -1);
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                // Lines holding only whitespace are skipped, not stored as empty rows.
                if (line.trim().length() == 0)
                {
                    continue;
                }
                String[] values = line.split(java.util.regex.Pattern.quote(separator), -1);
                LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
                // Only positions present in both the header and the line are read: values past the
                // header are dropped, and a short line leaves later fields out.
                for (int i = 0; i < names.length && i < values.length; i++)
                {
                    if (values[i].trim().length() > 0)
                    {
                        // Header names are trimmed and lower-cased, so " SurName" becomes
                        // "surname".
                        row.put(names[i].trim().toLowerCase(), values[i].trim());
                    }
                }
                if (matches(row, lastName, firstName, siteNumber))
                {
                    rows.add(row);
                }
            }
            in.close();
        }
        catch (IOException e)
        {
            // A missing or unreadable file is reported as a connectivity failure.
            throw new HISInterfaceException(HISInterfaceException.ReasonCode.NO_CONNECTIVITY_TO_EXCHANGE, e.getMessage(), e);
        }
        return rows.size();
    }
}
