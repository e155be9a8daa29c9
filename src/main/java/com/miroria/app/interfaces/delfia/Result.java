/*
 * Looks up the exam's results in the Delfia analyzer's database. The sample id is read from the
 * record under the same key Queries uses. It selects the rows of the result table for that id, and
 * each row is added to the inherited list as "name;value". The connection settings come from the
 * file that the Delfia Setup panel writes, so a scan finds nothing until that panel has been
 * saved.
 */
package com.miroria.app.interfaces.delfia;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.interfaces.ResultDialog;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/** The results the analyzer's database holds for the exam's sample, as "name;value"; OK takes them. */
public class Result extends ResultDialog
{
    /** @return whether any result was found */
    public boolean scan(RecordTree tree)
    {
        Object sample = tree.get(Request.strings[17], null);
        if (sample == null)
        {
            return false;
        }
        try
        {
            Properties props = new Properties();
            // This is the same settings file Setup writes. If the file is missing, this throws;
            // the error is reported and no results are added.
            FileInputStream in = new FileInputStream(new File(new File(AGlobal.getUserDir(), Request.strings[7]), Request.strings[5]));
            props.load(in);
            in.close();
            Connection con = Analyzer.read(props).getConnection();
            if (con == null)
            {
                return false;
            }
            PreparedStatement ps = con.prepareStatement("SELECT name, value FROM result WHERE sample_id = ?");
            ps.setString(1, sample.toString());
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                results.add(rs.getString(1) + ";" + rs.getString(2));
            }
            rs.close();
            ps.close();
        }
        catch (Exception e)
        {
            ErrorReport.process(e);
        }
        // True when at least one row was added; rows read before a failure stay in the list.
        return results.size() > 0;
    }
}
