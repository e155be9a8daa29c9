package com.miroria.app.print;

import com.miroria.api.data.RecordTree;

import java.util.Collection;

import javax.mail.internet.InternetAddress;

/**
 * Source of chart sets, charts and e-mail addresses used for printing.
 */
public interface PrintSource
{
    void getChartSets(Collection<ChartSet> xp);

    boolean createChartSet(String ancestor, String name);

    boolean deleteChartSet(String chartset);

    Collection<InternetAddress> getEmails();

    Collection<String> getCharts(String chartset, RecordTree xp);
}
