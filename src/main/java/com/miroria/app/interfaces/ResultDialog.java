package com.miroria.app.interfaces;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.utils.AGlobal;

import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JScrollPane;

/** The results a lab interface found for the exam, as "name;value": the dialog shows them, OK takes them. */
public class ResultDialog extends BasicDialog
{
    protected final ArrayList<String> results = new ArrayList<String>();

    public ResultDialog()
    {
        super(AGlobal.getFrame(), "", true);
    }

    public void buildResult()
    {
        getMainPanel().add(new JScrollPane(new JList(results.toArray())), 1, 1);
        pack();
    }

    public Iterable<String> getResults()
    {
        return results;
    }
}
