package com.miroria.app.interfaces.kryptor;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.interfaces.ResultDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The results of the record's sample waiting in the result folders of the Kryptor analyzers: each
 * result file is named after the sample, as its request file, and holds lines of "name;value".
 * The dialog shows them; OK takes them all.
 */
public class Result extends ResultDialog
{
    final ArrayList<File> files = new ArrayList<File>();

    /** @return whether any result was found */
    public boolean scan(RecordTree tree)
    {
        Variable sample = tree.get(Request.SAMPLE, null);
        if (sample == null)
        {
            return false;
        }
        Vector<Analyzer> analyzers = Analyzer.read(Setup.load());
        for (int a = 0; a < analyzers.size(); a++)
        {
            File[] list = analyzers.get(a).getResultDir().listFiles();
            for (int i = 0; list != null && i < list.length; i++)
            {
                if (!list[i].isFile() || !list[i].getName().startsWith(sample + "."))
                {
                    continue;
                }
                try
                {
                    BufferedReader in = new BufferedReader(new FileReader(list[i]));
                    for (String line = in.readLine(); line != null; line = in.readLine())
                    {
                        if (line.indexOf(';') > 0)
                        {
                            results.add(line.trim());
                        }
                    }
                    in.close();
                    files.add(list[i]);
                }
                catch (IOException e)
                {
                    ErrorReport.process(e);
                }
            }
        }
        return results.size() > 0;
    }

    /** The results taken: their files are consumed. */
    @Override
    public Iterable<String> getResults()
    {
        for (File f : files)
        {
            f.delete();
        }
        return super.getResults();
    }
}
