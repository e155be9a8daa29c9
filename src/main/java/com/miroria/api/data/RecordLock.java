/*
 * Manages per-record locks kept in database tables, tagging each lock with an owner string built
 * from the machine name and an environment property. The constructor stamps every table whose lock
 * row has no owner, then commits. getLock reads the owner of one record, asks the user when
 * another owner holds it, and otherwise writes this owner and commits. releaseLock runs one update
 * per record and commits. All three share the connection from AGlobal, the localized message
 * bundle, and the static strings table filled once by SOS.
 */
package com.miroria.api.data;

import com.miroria.api.controls.Messages;
import com.miroria.api.data.resource.Resource;
import com.miroria.api.setup.EnvProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class RecordLock
{
    /**
     * Owner tag written into lock rows: the machine name followed by an environment property
     * value.
     */
    protected String lockOwner;
    /**
     * Localized messages for dialogs and error reports; stays null when the bundle lookup fails,
     * after the failure is reported.
     */
    ResourceBundle bundle;

    /**
     * Filled by SOS in the static initializer, so every entry is ready before any constructor or
     * method runs.
     */
    private static final String[] strings = new String[16];

    static
    {
        SOS(strings);
    }

    public RecordLock()
    {
        lockOwner = AGlobal.getMachineName() + "" + EnvProperties.get(strings[15]);

        try
        {
            bundle = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
        }
        catch (MissingResourceException e)
        {
            ErrorReport.process(e);
        }

        if (lockOwner == null) return;

        Statement stmt = null;

        try
        {
            ArrayList<String> rLocks = new ArrayList<>();
            stmt = AGlobal.getConnection().createStatement();

            // Each row gives a table name in column 1 and its current owner in column 2.
            ResultSet recLock = stmt.executeQuery(strings[14]);

            // Collect the tables whose lock record has no owner
            while (recLock.next())
            {
                String tableName = recLock.getString(1);
                // This local shadows the field, which is why the update below names this.lockOwner
                // explicitly.
                String lockOwner = recLock.getString(2);
                // A null or empty owner counts as unowned.
                if (lockOwner == null || (lockOwner.length() == 0)) rLocks.add(tableName);
            }

            // Tables are gathered into a list first because running an update on the same
            // Statement would close this result set while it is still being read.
            recLock.close();

            for (String table : rLocks)
            {
                stmt.executeUpdate(strings[2] + table + strings[13] + this.lockOwner + "");
            }

            AGlobal.getConnection().commit();
        }
        catch (Exception e)
        {
            // No rollback is issued here; the failure is only reported with a localized message.
            ErrorReport.process(e, bundle.getString(strings[12]));
        }
        finally
        {
            try
            {
                if (stmt != null) stmt.close();
            }
            catch (Exception ignore)
            {
            }
        }
    }

    /**
     * Returns 0 when the lock is taken or no owner tag exists, 1 when another owner holds it and
     * the dialog answer is 0, 2 for any other answer, and 3 after an error.
     */
    public int getLock(String name, int id)
    {
        if (lockOwner == null) return 0;

        Statement stmt = null, updstmt;

        ResultSet recLock = null;

        try
        {
            stmt = AGlobal.getConnection().createStatement();

            // Repeats when the update changes no rows, so the owner is read and checked again
            // before retrying.
            while (true)
            {

                recLock = stmt.executeQuery(strings[4] + name + strings[7]
                        + id);
                // A missing record raises an exception, which the catch below turns into the
                // result 3.
                if (!recLock.next())
                {
                    throw new Exception(strings[9] + id + strings[5] + name
                            + strings[6]);
                }

                // First check if the record is already locked by an owner
                String owner = recLock.getString(1);
                if (owner != null && owner.length() != 0)
                {
                    // parms[0] is the owner text shown to the user as argument {0} of the
                    // confirmation message.
                    String[] parms = new String[1];
                    int p = owner.indexOf("");
                    if (p > 0)
                    {
                        parms[0] = owner.substring(0, p);
                    }
                    else parms[0] = owner;

                    int ans = askConfirmation(parms);
                    if (ans == 0)
                    {
                        return 1;
                    }
                    return 2;
                }

                // Set my lock record for the tables
                updstmt = AGlobal.getConnection().createStatement();
                // ret is the number of rows changed; 0 means the row was not claimed on this pass.
                int ret = updstmt
                        .executeUpdate(strings[2] + name + strings[10]
                                + lockOwner + strings[3] + id
                                + strings[8]);
                updstmt.close();

                // Query again until the lock record has been updated
                if (ret != 0)
                {
                    AGlobal.getConnection().commit();
                    return 0;
                }
            }
        }
        catch (Exception e)
        {
            // After reporting, control falls through the finally block to return 3.
            ErrorReport.process(e, bundle.getString(strings[0]));
        }
        finally
        {
            try
            {
                if (recLock != null) recLock.close();
            }
            catch (Exception ignore)
            {
            }
            try
            {
                if (stmt != null) stmt.close();
            }
            catch (Exception ignore)
            {
            }
        }

        return 3;
    }

    /**
     * Protected so a subclass can replace the dialog; the answer is passed back unchanged to
     * getLock.
     */
    protected int askConfirmation(String[] parms)
    {
        return Messages.yesNoDialog(bundle.getString(strings[0]), MessageFormat
                .format(bundle.getString(strings[1]), (Object[]) parms));
    }

    /**
     * Errors are reported rather than thrown, so a caller cannot tell whether the release
     * succeeded.
     */
    public void releaseLock(String tableName, int id)
    {
        if (lockOwner == null) return;

        Statement stmt = null;

        try
        {
            stmt = AGlobal.getConnection().createStatement();
            stmt.executeUpdate(strings[2] + tableName
                    + strings[11] + id);
            AGlobal.getConnection().commit();

        }
        catch (Exception e)
        {
            ErrorReport.process(e);
        }
        finally
        {
            try
            {
                if (stmt != null) stmt.close();
            }
            catch (Exception ignore)
            {
            }
        }
    }

    /**
     * Replaces each entry with a string of the same length, XORing every character with one of
     * five keys picked by index mod 5: index 6 gives 6 % 5 = 1, so key 39. Results are interned.
     */
    private static void SOS(final String[] m)
    {
        m[0] = "";
        m[1] = "";
        m[2] = "";
        m[3] = "";
        m[4] = "";
        m[5] = "";
        m[6] = "";
        m[7] = "";
        m[8] = "";
        m[9] = "";
        m[10] = "";
        m[11] = "";
        m[12] = "";
        m[13] = "";
        m[14] = "";
        m[15] = "";

        for (int j = 0; j < m.length; j++)
        {
            String s = m[j];

            char[] ac = s.toCharArray();

            for (int i = 0; i < ac.length; i++)
            {
                int kn = ((i % 5));
                int k;

                switch (kn)
                {
                    case 0:
                    {
                        k = 114;
                        break;
                    }
                    case 1:
                    {
                        k = 39;
                        break;
                    }
                    case 2:
                    {
                        k = 93;
                        break;
                    }
                    case 3:
                    {
                        k = 13;
                        break;
                    }
                    default:
                    {
                        k = 123;
                    }
                }
                ac[i] = (char) (ac[i] ^ k);
            }
            m[j] = new String(ac).intern();
        }
    }
}
