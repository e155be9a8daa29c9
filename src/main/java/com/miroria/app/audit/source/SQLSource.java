package com.miroria.app.audit.source;

import com.miroria.api.utils.AGlobal;
import com.miroria.app.audit.AuditFrame;
import com.miroria.app.audit.AuditSource;
import com.miroria.app.audit.DataArray;
import com.miroria.app.audit.Preselect;

import java.sql.Statement;

import javax.swing.JWindow;

/** Loads the audit data from the program's database through AuditLoadWorker. */
public class SQLSource implements AuditSource
{
    public SQLSource()
    {
    }

    /** Select list of the examination query; its text is held with the loader's hidden query strings. */
    String getQueryClause()
    {
        return "";
    }

    @Override
    public void getData(JWindow window, DataArray dataArray, AuditFrame auditFrame, Preselect preselect) throws Exception
    {
        Statement statement = AGlobal.getConnection().createStatement();
        new AuditLoadWorker(this, preselect, statement, dataArray, window, auditFrame).execute();
    }
}
