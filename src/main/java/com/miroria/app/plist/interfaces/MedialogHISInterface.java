package com.miroria.app.plist.interfaces;

import com.miroria.app.interfaces.medialog.MedialogInterfaceBase;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Patient search in the Medialog database, which the Medialog host system also uses: the
 * connection comes from the Medialog settings, the query from this interface's settings.
 */
public class MedialogHISInterface extends MtSinaiInterface
{
    public MedialogHISInterface()
    {
    }

    @Override
    public String toString()
    {
        return "Medialog";
    }

    @Override
    String prefix()
    {
        return "MedialogHIS.";
    }

    @Override
    String[] settingNames()
    {
        return new String[] {"query", "hospnoField"};
    }

    @Override
    public boolean initHISInterface()
    {
        return setting("query").length() > 0;
    }

    @Override
    Connection connect() throws Exception
    {
        String driver = MedialogInterfaceBase.Measurements.getProperty("driver", "");
        if (driver.length() > 0)
        {
            Class.forName(driver);
        }
        return DriverManager.getConnection(MedialogInterfaceBase.Measurements.getProperty("url", ""),
                MedialogInterfaceBase.Measurements.getProperty("user", ""),
                MedialogInterfaceBase.Measurements.getProperty("password", ""));
    }
}
