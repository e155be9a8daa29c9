package com.miroria.app.interfaces.ssi;

import java.util.Properties;

/**
 * The SSI analyzer's settings: which patient number the results carry (0 the record number,
 * 1 the hospital number) and the type stored with the results.
 */
class Analyzer
{
    private int cprField;
    private int type;

    static Analyzer read(Properties p)
    {
        Analyzer a = new Analyzer();
        try
        {
            a.cprField = Integer.parseInt(p.getProperty("cprField", "0").trim());
            a.type = Integer.parseInt(p.getProperty("type", "0").trim());
        }
        catch (NumberFormatException e)
        {
            // keep the defaults
        }
        return a;
    }

    /** Nothing to set up before a request. */
    void prepare()
    {
    }

    int getCprField()
    {
        return cprField;
    }

    int getType()
    {
        return type;
    }
}
