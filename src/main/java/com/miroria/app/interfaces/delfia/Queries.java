package com.miroria.app.interfaces.delfia;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.ErrorReport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The statements on the analyzer's database: a request row per sample, holding the sample id,
 * the patient's record number, the site and whether the option of the request dialog was chosen.
 */
class Queries
{
    final boolean option;

    Queries(boolean option)
    {
        this.option = option;
    }

    private static String sampleId(RecordTree tree)
    {
        Object v = tree.get(Request.strings[17], null);
        return v == null ? null : v.toString();
    }

    /** @return 0 when the sample can be requested, 1 without a database, 2 without a sample id, 3 when it is already requested */
    int c(RecordTree tree, Analyzer analyzer)
    {
        Connection con = analyzer.getConnection();
        if (con == null)
        {
            return 1;
        }
        String sample = sampleId(tree);
        if (sample == null || sample.length() == 0)
        {
            return 2;
        }
        try
        {
            PreparedStatement ps = con.prepareStatement("SELECT sample_id FROM request WHERE sample_id = ?");
            ps.setString(1, sample);
            ResultSet rs = ps.executeQuery();
            boolean found = rs.next();
            rs.close();
            ps.close();
            return found ? 3 : 0;
        }
        catch (Exception e)
        {
            ErrorReport.process(e);
            return 1;
        }
    }

    /** Writes the request row; @return whether it was written */
    boolean a(RecordTree tree, Analyzer analyzer)
    {
        Connection con = analyzer.getConnection();
        if (con == null)
        {
            return false;
        }
        try (PreparedStatement ps = con.prepareStatement(
                    "INSERT INTO request (sample_id, patient_id, site, options, created) VALUES (?, ?, ?, ?, ?)"))
        {
            ps.setString(1, sampleId(tree));
            ps.setInt(2, tree.getCurrentRecordId(Request.strings[13]));
            ps.setInt(3, analyzer.getSite());
            ps.setInt(4, option ? 1 : 0);
            ps.setString(5, Request.buildTimestamp());
            ps.executeUpdate();
            return true;
        }
        catch (Exception e)
        {
            ErrorReport.process(e);
            return false;
        }
    }
}
