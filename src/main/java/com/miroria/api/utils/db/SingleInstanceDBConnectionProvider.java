/*
 * Hands out one cached database connection per provider. getConnection builds it through a
 * PDBConnectionManager from the stored template and rebuilds it only once it is null or closed.
 * disconnect commits, closes and clears it so the next getConnection starts over, and
 * isEstablished and isActive both read that field.
 */
package com.miroria.api.utils.db;

import com.miroria.api.utils.MiroriaLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

public class SingleInstanceDBConnectionProvider implements DBConnectionProvider
{
    /**
     * Shared by every caller; null until the first getConnection and again after disconnect.
     */
    PDBConnection connection = null;
    DatabaseConnectionManager.DBConnectionTemplate connectionTemplate;

    /**
     * Unmasked once at class load; index 1 is the getConnection failure text, 0 the reactivation
     * failure text and 2 the disconnect warning.
     */
    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode("")
    };

    public SingleInstanceDBConnectionProvider(DatabaseConnectionManager.DBConnectionTemplate connectionTemplate)
    {
        this.connectionTemplate = connectionTemplate;
    }

    @Override
    public PDBConnection getConnection() throws SQLException
    {
        if (connection == null || connection.isClosed())
        {
            PDBConnectionManager connmgr = new PDBConnectionManager(this);
            connection = (PDBConnection) connmgr.createConnection( connectionTemplate );
        }
        // Catches a null from the manager, so callers get either a connection or an SQLException,
        // never null.
        if (connection == null)
            throw new SQLException(STRINGS[1]);

        return connection;
    }

    @Override
    public boolean relinquishConnection(Connection conn)
    {
        // These do nothing in this implementation
        return true;
    }

    @Override
    public void reactivateConnection(PDBConnection miroriaDBConn) throws SQLException
    {
        AConnection aConn = miroriaDBConn;
        // A wrapper that is still ok has its own underlying connection set back onto it; otherwise
        // a new one is built from the template and placed inside the caller's wrapper.
        if (!miroriaDBConn.isOk())
        {
            DatabaseConnectionManager connmgr = new DatabaseConnectionManager();
            aConn = connmgr.createConnection( connectionTemplate );
        }
        if (aConn == null)
            throw new SQLException(STRINGS[0]);

        miroriaDBConn.setConnection(aConn.getConnection());
    }

    @Override
    public void commit()
    {
        try
        {
            if (connection == null)
                return;
            connection.commit();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isEstablished() throws SQLException
    {
        if (connection == null)
            return false;

        return !connection.isClosed();
    }

    @Override
    public void disconnect() throws SQLException
    {
        if (connection == null)
        {
            MiroriaLogger.log(Level.WARNING, STRINGS[2]);
            return;
        }

        // Commit runs before close so pending work is kept; commit only prints its failures, so
        // close still runs.
        commit();
        connection.close();
        connection = null;
    }

    @Override
    public boolean isActive(Connection conn)
    {
        // Reports only whether the cached connection exists, whatever conn is passed.
        return connection != null;
    }

    // Strings are stored masked with a repeating five-value XOR key
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= maskAt(i);
        return new String(chars).intern();
    }

    /**
     * Picks the key by position modulo five, so index 7 gives 7 % 5 = 2 and key 92.
     */
    private static int maskAt(int index)
    {
        switch (index % 5)
        {
            case 0: return 8;
            case 1: return 33;
            case 2: return 92;
            case 3: return 3;
            default: return 15;
        }
    }
}
