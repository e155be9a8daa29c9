package com.miroria.app.audit2;

import com.miroria.api.chart.Chart;
import com.miroria.app.audit.AuditFrame;
import com.miroria.app.audit.DataArray;
import com.miroria.app.audit2.source.SQLSource;

/** Biometry audit: the audit frame with one distribution tab per biometry value that has a reference chart. */
public class Audit2Frame extends AuditFrame
{
    /** The eight biometry values, in the order of DataItem's first to eighth value; their names are held hidden. */
    static final String[] TYPES = { "", "", "", "", "", "", "", "" };

    public Audit2Frame() throws Exception
    {
        super();
    }

    @Override
    protected void buildTabs()
    {
        data = new DataArray();
        new SQLSource().getData(data);
        fromDate = data.firstDate;
        toDate = data.lastDate;
        for (String type : TYPES)
        {
            if (Chart.getChart(type, null) != null)
                addTab(type, new Audit2DistributionPanel(this, type));
        }
    }
}
