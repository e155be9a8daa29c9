/*
 * Searches a database over JDBC and keeps each result row as a map from lower-cased column labels
 * to non-null values. initHISInterface needs a URL and a query. search clears earlier rows,
 * connects through connect(), binds the three typed values each followed by '%', and reads at most
 * 40 rows into the rows list that RowSetInterface walks. The connection is closed in every case,
 * and any failure is rethrown as an HISInterfaceException. Subclasses reuse search with their own
 * settings prefix or their own connect().
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.framework.HISInterfaceException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.LinkedHashMap;

/**
 * Patient search in the hospital's database: the configured query takes the typed surname,
 * forename and hospital number as its three parameters (each a LIKE pattern) and names its
 * columns after the program's dictionary fields. At most 40 rows are read.
 */
public class MtSinaiInterface extends RowSetInterface
{
    public MtSinaiInterface()
    {
    }

    @Override
    public String toString()
    {
        return "Mount Sinai";
    }

    String prefix()
    {
        return "MtSinai.";
    }

    String[] settingNames()
    {
        return new String[] {"driver", "url", "user", "password", "query", "hospnoField"};
    }

    @Override
    public boolean initHISInterface()
    {
        return setting("url").length() > 0 && setting("query").length() > 0;
    }

    Connection connect() throws Exception
    {
        // A driver class is loaded only when one is named; otherwise DriverManager must already
        // know a driver for the URL.
        if (setting("driver").length() > 0)
        {
            Class.forName(setting("driver"));
        }
        return DriverManager.getConnection(setting("url"), setting("user"), setting("password"));
    }

    public int search(String lastName, String firstName, java.sql.Date birthDate, String siteNumber, String pasNumber)
            throws HISInterfaceException
    {
        clear();
        Connection con = null;
        try
        {
            con = connect();
            PreparedStatement ps = con.prepareStatement(setting("query"));
            // A null or empty value binds as "%", which matches any non-null value; "Smi" binds as
            // "Smi%".
            ps.setString(1, (lastName == null ? "" : lastName) + "%");
            ps.setString(2, (firstName == null ? "" : firstName) + "%");
            ps.setString(3, (siteNumber == null ? "" : siteNumber) + "%");
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            // The size is tested before next(), so the 41st row is never fetched.
            while (rows.size() < 40 && rs.next())
            {
                LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
                for (int c = 1; c <= meta.getColumnCount(); c++)
                {
                    Object value = rs.getObject(c);
                    if (value != null)
                    {
                        // Null columns are left out, so getObject returns null for them. A label
                        // such as "HospNo" is stored as "hospno".
                        row.put(meta.getColumnLabel(c).toLowerCase(), value);
                    }
                }
                rows.add(row);
            }
            rs.close();
            ps.close();
        }
        catch (Exception e)
        {
            // Every failure, whether in connecting, preparing or reading, gets the same reason
            // code. Rows read before the failure stay in rows.
            throw new HISInterfaceException(HISInterfaceException.ReasonCode.NO_CONNECTIVITY_TO_EXCHANGE, e.getMessage(), e);
        }
        finally
        {
            // An error while closing is ignored, so it cannot replace the exception thrown above
            // or the count returned below.
            try
            {
                if (con != null)
                {
                    con.close();
                }
            }
            catch (Exception e)
            {
                // closed already
            }
        }
        return rows.size();
    }
}
