/*
 * Looks up patients in an external database over JDBC and hands the matches to the host
 * application through the HISInterface contract. configure shows a settings dialog filled in by
 * initHISInterface, which loads connection details and flags from AProperties. search turns the
 * non-empty criteria into a prepared query, opens a connection for that call only, and copies each
 * result row into the rows list through columnMap. The cursor methods next, getObject, hasData,
 * getData and lookupPatient then work on the row at rowIndex, so a caller runs search, then next,
 * before reading any row.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.DataMap;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.plist.resource.Resource;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public class ORCLViewInterface implements HISInterface
{
    String host;
    /**
     * Default port, matching the fallback in initHISInterface and the starting value of the
     * dialog's port field.
     */
    int port = 1521;
    String serviceName;
    String userName;
    String password;
    /**
     * Passed to every value getData writes into the record tree.
     */
    boolean readOnly;
    boolean hideSensitive ;
    /**
     * Results of the last search, one map per row, keyed by the second entry of each columnMap
     * pair.
     */
    ArrayList<DataMap<Object>> rows = new ArrayList<DataMap<Object>>();
    /**
     * Cursor into rows; clear sets it to -1 so that the first next() lands on index 0.
     */
    int rowIndex = 0;

    @Override
    public String toString()
    {
        // Also used as the configuration dialog's title.
        return strings[15];
    }

    @Override
    public boolean configure()
    {
        boolean result;
        ATextField obHost = new ATextField(20);
        // Grouping is turned off so a port such as 1521 is shown without a thousands separator.
        DecimalFormat df = new DecimalFormat(strings[31]);
        df.setGroupingUsed(false);
        NumericTextField obPort = new NumericTextField(6, df);
        // Starting value, replaced by the stored port once initHISInterface has run.
        obPort.setValue(1521L);
        ATextField obServiceName = new ATextField(20);
        ATextField obUser = new ATextField(20);
        APasswordField obPassword = new APasswordField(20);
        ACheckBox obReadOnly = new ACheckBox(strings[30]);
        ACheckBox obHideSensitive = new ACheckBox(strings[29]);
        BasicDialog dlgConfig = new ConfigDialog(this, AGlobal.getFrame(), toString(), obHost, obPort, obServiceName, obUser, obPassword, obReadOnly, obHideSensitive);

        // Labels and fields sit in grid rows 1 to 5 of column 1, with the connect button in row 6.
        dlgConfig.getMainPanel().add(new JLabel(strings[25]), obHost, 1, 1);
        dlgConfig.getMainPanel().add(new JLabel(strings[28]), obPort, 2, 1);
        dlgConfig.getMainPanel().add(new JLabel(strings[27]), obServiceName, 3, 1);
        dlgConfig.getMainPanel().add(new JLabel(strings[26]), obUser, 4, 1);
        dlgConfig.getMainPanel().add(new JLabel(strings[33]), obPassword, 5, 1);

        AButton btnConnect = new AButton(strings[32]);
        dlgConfig.getMainPanel().add(btnConnect, 6, 1);
        btnConnect.addActionListener( new ConnectButtonListener(this, obHost, obPort, obServiceName, obUser, obPassword, dlgConfig) );
        
        dlgConfig.getMainPanel().add(obReadOnly, 13, 1);
        dlgConfig.getMainPanel().add(obHideSensitive, 14, 1);

        // initHISInterface always returns true, so the fields are always filled from the stored
        // settings.
        result = initHISInterface();
        if( result )
        {
            obHost.setText(host);
            obPort.setValue(port);
            obServiceName.setText(serviceName);
            obUser.setText(userName);
            obPassword.setText(password);
            obReadOnly.setSelected(readOnly);
            obHideSensitive.setSelected(hideSensitive);
        }
        dlgConfig.pack();
        dlgConfig.setVisible(true);
        // Inverted on return: configure reports true only when the dialog was not cancelled.
        result = dlgConfig.isCancelled();
        
        return !result;
    }

    @Override
    public boolean initHISInterface()
    {
        // Each setting is read with a fallback, so a missing property still leaves every field
        // set.
        host = AProperties.get(strings[8], strings[1]);
        port = AProperties.getInt(strings[9], 1521);
        serviceName = AProperties.get(strings[2], strings[0]);
        userName = AProperties.get(strings[6], strings[7]);
        password = AProperties.get(strings[5], strings[7]);
        readOnly = AProperties.getBool(strings[3]);
        hideSensitive = AProperties.getBool(strings[4]);
        return true;
    }

    @Override
    public boolean isHISInitialised()
    {
        return true;
    }

    @Override
    public PatientListButton getButton()
    {
        PatientListButton dropDownButton = new PatientListButton();
        // The cast needs the bundle found for the current locale to be an AResource; otherwise it
        // throws ClassCastException.
        AResource bundle = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
        // The same key supplies both the label and its mnemonic.
        dropDownButton.setText(bundle.getString(strings[34]));
        dropDownButton.setMnemonic(bundle.getMnemonic(strings[34]));
        return dropDownButton;
    }

    @Override
    public boolean canSearch(String surname, String forename, Date dob, String hospno, String identifier)
    {
        // Surname, forename and hospno must not be null, because length() is called without a null
        // check; the identifier is not consulted. For example, surname "", forename "", dob null
        // and hospno "12" gives true.
        boolean result = surname.length() > 0 || forename.length() > 0 || dob != null || hospno.length() > 0;
        return result;
    }

    @Override
    public boolean isHospNoKey()
    {
        return false;
    }

    @Override
    public void clear()
    {
        rows.clear();
        rowIndex = -1;
    }

    @Override
    public int search(String surname, String forename, Date dob, String hospno, String identifier) throws HISInterfaceException
    {
        // Clearing first means a failed or empty search leaves no rows from an earlier call.
        clear();
        Connection connection = null;
        int count = 0;

        try
        {
            Class.forName(strings[24]);
            // A new connection is opened for each search and closed in the finally block, so no
            // connection is held between calls.
            connection = DriverManager.getConnection(strings[17] + host + "" + port + "" + serviceName, userName, password);

            StringBuffer where = new StringBuffer();
            if (surname != null && surname.length() > 0)
            {
                // The trailing '%' is the SQL wildcard for any following text, and it is added
                // before binding, so the bound value carries it.
                surname += '%';
                where.append(strings[19]);
            }
            if (forename != null && forename.length() > 0)
            {
                // The joining fragment is added only between fragments, never before the first.
                if (where.length() > 0) where.append(strings[23]);
                where.append(strings[22]);
            }
            if (dob != null)
            {
                if (where.length() > 0) where.append(strings[23]);
                where.append(strings[16]);
            }
            if (hospno != null && hospno.length() > 0)
            {
                if (where.length() > 0) where.append(strings[23]);
                where.append(strings[18]);
            }
            // With no criteria the query is skipped and 0 is returned.
            if (where.length() != 0)
            {
                PreparedStatement statement = connection.prepareStatement(strings[20] + where.toString());
                int pos = 1;

                // Parameters must be bound in the same order as the fragments were added. For
                // example, surname "Smi" and a dob bind 1 to "Smi%" and 2 to the date.
                if (surname != null && surname.length() > 0)
                {
                    statement.setString(pos++, surname);
                }
                if (forename != null && forename.length() > 0)
                {
                    statement.setString(pos++, forename);
                }
                if (dob != null)
                {
                    statement.setDate(pos++, dob);
                }
                if (hospno != null && hospno.length() > 0)
                {
                    statement.setString(pos++, hospno);
                }

                ResultSet rs = statement.executeQuery();

                while (rs.next())
                {
                    addRow(rs);
                }

                rs.close();
                statement.close();
                // Counts only rows kept by addRow. If an exception occurs mid-loop, count stays 0
                // even though rows may hold the rows read so far.
                count = rows.size();
            }
        }
        catch (Exception e)
        {
            // Every failure, from driver loading to reading rows, is reported here rather than
            // thrown.
            ErrorReport.process(e, strings[21]);
        }
        finally
        {
            try
            {
                if (connection != null) connection.close();
            }
            catch (SQLException e1)
            {
            }
        }

        return count;
    }

    private void addRow(ResultSet rs) throws SQLException
    {
        DataMap<Object> row = new DataMap<Object>();

        // Columns are read by name, so the result set must contain every column listed in
        // columnMap.
        for (int i = 0; i < columnMap.length; i++)
        {
            Object o = rs.getObject(columnMap[i][0]);
            if (o != null && !rs.wasNull()) row.put(columnMap[i][1], o);
        }

        // A row with no non-null mapped column is dropped, so every stored row has at least one
        // entry.
        if (row.size() > 0) rows.add(row);
    }


    @Override
    public boolean next()
    {
        // For example, with 3 rows and rowIndex -1, calls return true at indices 0, 1 and 2, then
        // false.
        if (rowIndex < rows.size() - 1)
        {
            ++rowIndex;
            return true;
        }
        return false;
    }

    @Override
    public Object getObject(String key)
    {
        // Returns null both when the cursor is outside rows and when the key is absent.
        if (rowIndex < 0 || rowIndex >= rows.size()) return null;
        return rows.get(rowIndex).get(key);
    }

    @Override
    public int lookupPatient()
    {
        int id = 0;
        if (rowIndex >= 0 && rowIndex < rows.size())
        {
            // The value under this key must be a String, because the cast happens outside the try
            // block.
            String hospno = (String) rows.get(rowIndex).get(strings[11]);
            if (hospno == null) return 0;
            try
            {
                // Runs against the application's own connection, not the external database, and
                // maps the hospital number to a local id; 0 means no match, no number, or an
                // error.
                PreparedStatement statement = AGlobal.getConnection().prepareStatement(strings[10]);
                statement.setString(1, hospno);
                ResultSet rs = statement.executeQuery();
                if (rs.next()) id = rs.getInt(1);
                rs.close();
                statement.close();
            }
            catch (Exception e)
            {
                ErrorReport.process(e);
                id = 0;
            }
        }
        return id;
    }

    @Override
    public boolean hasData()
    {
        // Because addRow never stores an empty map, this comes down to the cursor being in range.
        return rowIndex >= 0 && rowIndex < rows.size() && rows.get(rowIndex).size() > 0;
    }

    @Override
    public boolean getData(RecordTree tree, int i, boolean isLiveSearch)
    {
        if (rowIndex >= 0 && rowIndex < rows.size())
        {
            DataMap<Object> row = rows.get(rowIndex);
            for (Object rowKey : row.keySet())
            {
                // The value is looked up with the lowercased key, so a row key containing
                // upper-case letters finds nothing and is skipped by the null check below.
                String key = ((String) rowKey).toLowerCase();
                if( !Dictionary.exists(key) )
                {
                    ErrorReport.write(strings[14] + key + strings[12] );
                    continue;
                }
                Object value = row.get(key);
                if (value == null) continue;
                // Keys with this prefix go to episode data as calculator Variables. A String or
                // Date is assigned to the Variable, and a value of any other type is pushed
                // without being assigned.
                if (key.startsWith(strings[13]))
                {
                    Variable v = new Variable(tree.getCalculator());
                    if (value instanceof String) v.Assign((String) value);
                    else if (value instanceof Date)
                    {
                        // The SQL date is turned into a Calendar for the Variable.
                        Calendar c = Calendar.getInstance();
                        c.setTime((Date) value);
                        v.Assign(c);
                    }
                    v.setReadonly(readOnly);
                    tree.pushEpisodeData(key, v);
                }
                else
                {
                    // Each check is for a distinct type, since Timestamp does not extend
                    // java.sql.Date. Any other type, such as a BigDecimal, is not stored.
                    if (value instanceof String) tree.store(key, (String) value, readOnly);
                    if (value instanceof Date) tree.store(key, (Date) value, readOnly);
                    if (value instanceof Timestamp) tree.store(key, (Timestamp) value, readOnly);
                    if (value instanceof Integer) tree.store(key, (int) (Integer) value, readOnly);
                }
            }
            // Returns true whenever the cursor is valid, even if no value was stored.
            return true;
        }
        return false;
    }

    @Override
    public boolean cleanupHISInterface()
    {
        // Nothing needs releasing, because search closes its connection on every call.
        return true;
    }

    // Strings are stored XOR-masked and unmasked once when the class is loaded
    private static char[] decryptToChars(String s)
    {
        char[] chars = s.toCharArray();
        // Only a one-character array is changed here; longer arrays pass through unchanged.
        if (chars.length == 1) chars[0] ^= 0x6a;
        return chars;
    }

    private static String decryptToString(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles by position modulo 5. For example, index 7 gives 7 % 5 = 2 and uses
            // key 47.
            switch (i % 5)
            {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 106;
                    break;
            }
            // The array is changed in place, and interning lets equal results share one String
            // instance.
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    /**
     * Pairs of result set column name and data map key
     */
    private static String[][] columnMap;
    /**
     * Text referenced by index throughout the class. It is declared before the static block, so it
     * is already filled when columnMap refers to strings[11].
     */
    static final String[] strings = new String[]{
        decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
        ,decryptToString(decryptToChars("")) 
    };
    static
    {
        // The first pair maps its column to strings[11], the same key lookupPatient reads the
        // hospital number from.
        columnMap = new String[][] {
            { decryptToString(decryptToChars("")), strings[11] },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) },
            { decryptToString(decryptToChars("")), decryptToString(decryptToChars("")) }
        };
    }

}
