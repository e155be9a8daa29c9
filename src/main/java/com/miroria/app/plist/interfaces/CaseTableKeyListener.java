package com.miroria.app.plist.interfaces;

import com.miroria.api.data.RecordTree;
import com.miroria.api.report.TextReport;
import com.miroria.api.setup.UserAction;

/** The lines of the exam's text report, which the UHL result message carries one per segment. */
class CaseTableKeyListener
{
    final UHLInterface owner;
    final RecordTree tree;

    CaseTableKeyListener(UHLInterface owner, RecordTree tree)
    {
        this.owner = owner;
        this.tree = tree;
    }

    String getEntries()
    {
        return new TextReport(new UserAction(), tree, false).generate();
    }
}
