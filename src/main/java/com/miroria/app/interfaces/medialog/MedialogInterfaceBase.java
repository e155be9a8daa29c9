/*
 * Holds one JDBC connection per instance to the Medialog database, opened lazily: getConnection
 * calls connect when the field is null, and connect reads driver, url, user and password from a
 * Properties object that is loaded once per class from medialog.properties in the config folder.
 * Subclasses take the connection from getConnection, run their statements and release them through
 * closeResultSet and closeStatement, which ignore any failure. A failed connect reports the error
 * and leaves the field null, so isConnected answers false and the next getConnection tries again.
 */
package com.miroria.app.interfaces.medialog;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * The connection to the Medialog database, shared by the Medialog host system and patient search.
 * The settings (driver, url, user, password and the Medialog values) are read from
 * medialog.properties in the config folder.
 */
public abstract class MedialogInterfaceBase
{
    private Connection connection;

    /** The Medialog settings. */
    public static class Measurements
    {
        /**
         * Shared by all instances and loaded on first use only, so later edits to the file are not
         * seen.
         */
        private static Properties properties;

        private static Properties properties()
        {
            if (properties == null)
            {
                properties = new Properties();
                try
                {
                    // If the file is missing or unreadable, the empty or partly loaded object is
                    // still kept and every lookup falls back to its default.
                    FileInputStream in = new FileInputStream(new File(AGlobal.getConfigDir(), "medialog.properties"));
                    properties.load(in);
                    in.close();
                }
                catch (IOException e)
                {
                    // not set up: every value takes its default
                }
            }
            return properties;
        }

        public static String getProperty(String key)
        {
            return properties().getProperty(key);
        }

        public static String getProperty(String key, String defaultValue)
        {
            return properties().getProperty(key, defaultValue);
        }

        public static boolean getAsBool(String key, boolean defaultValue)
        {
            String value = getProperty(key);
            // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" read as false;
            // an absent key gives the default.
            return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
        }
    }

    protected boolean connect()
    {
        try
        {
            String driver = Measurements.getProperty("driver");
            // The driver class is loaded only when one is set; otherwise DriverManager must find a
            // driver for the url itself.
            if (driver != null && driver.length() > 0)
            {
                Class.forName(driver);
            }
            // Missing settings become empty strings; an empty url makes DriverManager throw, which
            // lands in the catch below.
            connection = DriverManager.getConnection(Measurements.getProperty("url", ""),
                    Measurements.getProperty("user", ""), Measurements.getProperty("password", ""));
            return true;
        }
        catch (Exception e)
        {
            // toString supplies "Medialog" as the context of the report.
            ErrorReport.process(e, toString());
            connection = null;
            return false;
        }
    }

    protected boolean disconnect()
    {
        try
        {
            if (connection != null)
            {
                connection.close();
            }
            // If close throws, this line is skipped, the field keeps the connection and false is
            // returned.
            connection = null;
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public boolean isConnected()
    {
        return connection != null;
    }

    protected Connection getConnection()
    {
        // Still null when connect failed, so callers must check the result.
        if (connection == null)
        {
            connect();
        }
        return connection;
    }

    protected static void closeResultSet(ResultSet rs)
    {
        try
        {
            if (rs != null)
            {
                rs.close();
            }
        }
        catch (Exception e)
        {
            // already closed
        }
    }

    protected static void closeStatement(Statement st)
    {
        try
        {
            if (st != null)
            {
                st.close();
            }
        }
        catch (Exception e)
        {
            // already closed
        }
    }

    /** Whether the program may create its stored procedure in the Medialog database. */
    protected boolean shouldCreateProcedure()
    {
        return Measurements.getAsBool("createProcedure", false);
    }

    @Override
    public String toString()
    {
        return "Medialog";
    }
}
