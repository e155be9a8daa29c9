/*
 * Loads patients from every file ending in ".xml", in any letter case, in the configured folder,
 * and keeps those that fit the typed values. search clears earlier results and parses each file
 * with DOM. It then turns each element child of the root into a row of lower-cased tag names and
 * trimmed texts, and adds the rows that pass RowSetInterface.matches to the shared rows list.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports patients from the XML files in the configured folder: each child element of a file's
 * root is a patient, whose child elements hold its values under their dictionary names.
 */
public class GenericXMLImport extends RowSetInterface
{
    public GenericXMLImport()
    {
    }

    @Override
    public String toString()
    {
        return "XML";
    }

    String prefix()
    {
        return "GenericXMLImport.";
    }

    String[] settingNames()
    {
        return new String[] {"folder", "hospnoField", "surnameField", "forenameField"};
    }

    @Override
    public boolean initHISInterface()
    {
        return new File(setting("folder")).isDirectory();
    }

    public int search(String lastName, String firstName, java.sql.Date birthDate, String siteNumber, String pasNumber)
            throws HISInterfaceException
    {
        clear();
        File[] files = new File(setting("folder")).listFiles();
        // listFiles gives null when the folder is missing or unreadable, and the search then
        // returns 0. Files come in whatever order the file system lists them.
        for (int f = 0; files != null && f < files.length; f++)
        {
            if (!files[f].isFile() || !files[f].getName().toLowerCase().endsWith(".xml"))
            {
                continue;
            }
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // A file that declares a DOCTYPE fails to parse and is reported and skipped like
                // any other failed file.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                NodeList patients = factory.newDocumentBuilder().parse(files[f]).getDocumentElement().getChildNodes();
                for (int p = 0; p < patients.getLength(); p++)
                {
                    if (patients.item(p).getNodeType() != Node.ELEMENT_NODE)
                    {
                        continue;
                    }
                    LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
                    NodeList values = patients.item(p).getChildNodes();
                    for (int v = 0; v < values.getLength(); v++)
                    {
                        if (values.item(v).getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element e = (Element) values.item(v);
                            // A repeated tag keeps its first position in the row but takes the
                            // later text, so <id>1</id><id>2</id> stores "2".
                            row.put(e.getTagName().toLowerCase(), e.getTextContent().trim());
                        }
                    }
                    // The site number typed is the value compared with the hospital number field.
                    if (matches(row, lastName, firstName, siteNumber))
                    {
                        rows.add(row);
                    }
                }
            }
            catch (Exception e)
            {
                // Parsing finishes before any row of a file is added, so a file that fails adds no
                // rows, while rows from earlier files stay.
                ErrorReport.process(e, files[f].getName());
            }
        }
        return rows.size();
    }
}
