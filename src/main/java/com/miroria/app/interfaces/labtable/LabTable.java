/*
 * Implements the lab interface for a laboratory that leaves its results in a database table. The
 * constructor reads the connection, table and column settings from labtable.properties, and the
 * code mapping from labtable.xml, both in the config folder. Results can only be requested, never
 * ordered. peekResults and requestResults hand this object to Request, which can use connect and
 * the entry lookups. Every setting is read once at construction, so changes that Setup saves take
 * effect only in a new instance.
 */
package com.miroria.app.interfaces.labtable;

import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.LabInterface;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.interfaces.SettingsFile;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A laboratory that leaves its results in a table of its own database. Which table and columns,
 * and how to reach the database, is set up in labtable.properties in the config folder; the
 * mapping of the laboratory's codes to the program's fields is in labtable.xml beside it.
 */
public class LabTable implements LabInterface
{
    static final String SETTINGS = "labtable.properties";
    static final String MAPPING = "labtable.xml";

    String title;
    String driver, url, user, password;
    String tableName, idColumn, searchColumn, codeColumn, valueColumn, dateColumn, extraColumn;
    boolean searchFilter, idFilter;
    int dateOffset, secondDateOffset;
    /**
     * Mapped codes in file order. Both lookups return the first match, so a duplicate key or code
     * hides any later entry.
     */
    final ArrayList<LabEntry> entries = new ArrayList<LabEntry>();

    public LabTable()
    {
        Properties p = load();
        title = p.getProperty("title", "");
        driver = p.getProperty("driver", "");
        url = p.getProperty("url", "");
        user = p.getProperty("user", "");
        password = p.getProperty("password", "");
        tableName = p.getProperty("table", "");
        idColumn = p.getProperty("idColumn", "");
        searchColumn = p.getProperty("searchColumn", "");
        codeColumn = p.getProperty("codeColumn", "");
        valueColumn = p.getProperty("valueColumn", "");
        dateColumn = p.getProperty("dateColumn", "");
        extraColumn = p.getProperty("extraColumn", "");
        // Boolean.valueOf is true only for "true" in any case; anything else, a typo included,
        // reads as false.
        searchFilter = Boolean.valueOf(p.getProperty("searchFilter", "false")).booleanValue();
        idFilter = Boolean.valueOf(p.getProperty("idFilter", "false")).booleanValue();
        dateOffset = offset(p, "dateOffset");
        secondDateOffset = offset(p, "secondDateOffset");
        try
        {
            File xml = new File(AGlobal.getConfigDir(), MAPPING);
            // Without the mapping file the entry list stays empty, and no error is reported.
            if (xml.isFile())
            {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                        .getDocumentElement().getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++)
                {
                    // Only element children count; whitespace text and comments between elements
                    // are skipped.
                    if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                    {
                        LabEntry entry = new LabEntry(nodes.item(i));
                        // Entries whose hasValue is false are not kept.
                        if (entry.hasValue())
                        {
                            entries.add(entry);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // If an exception comes from a LabEntry part-way through, the entries added before it
            // stay in the list.
            ErrorReport.process(e);
        }
    }

    static Properties load()
    {
        return SettingsFile.load(new File(AGlobal.getConfigDir(), SETTINGS));
    }

    /**
     * A missing key gives "0" and so 0. A value such as "1.5" or "7 " with a trailing space is not
     * an integer, and also gives 0.
     */
    private static int offset(Properties p, String key)
    {
        try
        {
            return Integer.parseInt(p.getProperty(key, "0"));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /** A connection to the lab's database, or null where none can be had (its callers check). */
    Connection connect()
    {
        try
        {
            // An empty driver skips class loading, leaving DriverManager to find a driver on its
            // own.
            if (driver.length() > 0)
            {
                Class.forName(driver);
            }
            return DriverManager.getConnection(url, user, password);
        }
        catch (Exception e)
        {
            // Any failure, a wrong driver class or login included, gives null without a report.
            return null;
        }
    }

    LabEntry entryForKey(String key)
    {
        for (LabEntry e : entries)
        {
            if (e.key.equals(key))
            {
                return e;
            }
        }
        return null;
    }

    LabEntry entryForCode(String code)
    {
        for (LabEntry e : entries)
        {
            if (e.value.equals(code))
            {
                return e;
            }
        }
        return null;
    }

    public boolean canSendOrder(RecordTree tree)
    {
        return false;
    }

    public boolean canRequestResults(RecordTree tree)
    {
        return true;
    }

    public boolean peekResults(RecordTree tree)
    {
        return Request.peek(this, null, Request.recordId(tree));
    }

    public boolean sendOrder(RecordTree tree)
    {
        return false;
    }

    public boolean requestResults(RecordTree tree)
    {
        // The outcome is read after setVisible returns: true unless the dialog was cancelled.
        Request request = new Request(this, tree);
        request.setVisible(true);
        return !request.isCancelled();
    }
}
