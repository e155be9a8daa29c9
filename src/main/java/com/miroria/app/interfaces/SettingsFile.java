package com.miroria.app.interfaces;

import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/** The properties file a lab interface keeps its settings in. */
public class SettingsFile
{
    /** @return the settings the file holds; none where it isn't there yet */
    public static Properties load(File file)
    {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file))
        {
            p.load(in);
        }
        catch (IOException e)
        {
            // not set up yet
        }
        return p;
    }

    /** Writes the settings to the file; where that fails the error is reported and false returned. */
    public static boolean store(Properties p, File file)
    {
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            p.store(out, null);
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
