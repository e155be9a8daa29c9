/*
 * Parses tab-separated measurement lines into a Measurement, using a key-to-item map built from an
 * XML config file plus optional per-user overrides. loadConfigFile must run first to fill the map;
 * readAll then feeds each line to parseLine, which records the patient ID, the current prefix and
 * numeric values. After the last line it notifies the measurement's user if any data was stored.
 * Element and attribute names come from strings decoded at class load, and the public static
 * checksDisabled flag changes how loops run and how entries set their fetus index.
 */
package com.miroria.api.mdata.hitachi;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.MeasurementParser;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Parser
    implements MeasurementParser
{
    Measurement measurement;

    /**
     * The map starts empty, so lines parsed before loadConfigFile find no entry and are dropped.
     */
    public Parser(Measurement measurement)
    {
        entries = new HashMap<String, ConfigEntry>();
        this.measurement = measurement;
    }

    @Override
    public boolean loadConfigFile(String fileName)
    {
        DocumentReader documentreader = new DocumentReader(strings[8], false);
        Document document = documentreader.readDocument(new File(AGlobal.getConfigDir(), fileName));
        if(!checksDisabled && document == null)
            return false;
        Element element = document.getDocumentElement();
        element.normalize();
        // Defaults load first; user entries then replace any default with the same key, because
        // HashMap.put overwrites.
        loadEntries(element, true);
        Node userNode = UserFile.get(fileName);
        if(userNode != null)
            loadEntries(userNode, false);
        return true;
    }

    /**
     * Only children whose node name equals strings[7] become entries, keyed by the strings[3]
     * attribute; a later duplicate key replaces the earlier entry.
     */
    void loadEntries(Node node, boolean isDefault)
    {
        NodeList nodelist = node.getChildNodes();
        for(int i = 0; i < nodelist.getLength(); i++)
        {
            Node child = nodelist.item(i);
            // With checksDisabled set, the loop stops before the first child and adds nothing.
            if(checksDisabled)
                break;
            if(child.getNodeName().equals(strings[7]))
            {
                AttributeMap attributemap = new AttributeMap(child.getAttributes());
                String key = attributemap.getString(strings[3]);
                String item = attributemap.getString(strings[5]);
                boolean fetusFlag = attributemap.getBoolean(strings[4]);
                // keepMaximum is true only when the attribute text equals strings[6] exactly, case
                // included.
                boolean keepMaximum = attributemap.getString(strings[2]).equals(strings[6]);
                entries.put(key, new ConfigEntry(item, fetusFlag, keepMaximum));
            }
        }
    }

    /**
     * Reads until end of stream, then notifies the user once, and only if the measurement holds
     * data.
     */
    void readAll(BufferedReader bufferedreader)
        throws Exception
    {
        String line;
        while((line = bufferedreader.readLine()) != null)
        {
            parseLine(line);
            // With checksDisabled set, only the first line is parsed.
            if(checksDisabled)
                break;
        }
        boolean hasData = measurement.hasData();
        if(!checksDisabled && hasData)
            measurement.getUser().dataReceived();
    }

    @Override
    public void parseLine(String line)
    {
        // tab separated columns
        ArrayList<String> columns = new ArrayList<String>();
        // StringTokenizer skips empty tokens, so consecutive tabs merge and later columns shift
        // left instead of leaving a blank column.
        for(StringTokenizer tokenizer = new StringTokenizer(line, "\t"); tokenizer.hasMoreTokens(); )
        {
            columns.add(tokenizer.nextToken());
            if(checksDisabled)
                break;
        }
        if(columns.size() < 4)
            return;
        String tag = columns.get(0);
        // A row tagged strings[0] stores column 3 as the patient ID; a later such row overwrites
        // it.
        if(tag.equals(strings[0]))
        {
            patientId = columns.get(3);
            return;
        }
        // Value and prefix rows need a tag of exactly 15 characters; any other length is ignored.
        if(tag.length() != 15)
            return;
        String kind = columns.get(1);
        String name = columns.get(2);
        // A row whose kind equals strings[1] sets the prefix used for lookups on later lines,
        // until the next such row.
        if(kind.equals(strings[1]))
        {
            prefix = name;
            return;
        }
        if(columns.size() < 5)
            return;
        // A tag ending in '6' at index 14 skips the row before any fetus or value is set.
        if(tag.charAt(14) == '6')
            return;
        // the 14th character of the tag selects the fetus
        if(tag.charAt(13) == '0')
            measurement.setFetus((short)0);
        // Both '0' and '2' select fetus 0; any other character leaves the earlier fetus setting in
        // place.
        if(tag.charAt(13) == '2')
            measurement.setFetus((short)0);
        if(tag.charAt(13) == '4')
            measurement.setFetus((short)1);
        // The bare name is tried first, then prefix plus name: with prefix "A" and name "B", the
        // lookups are "B", then "AB".
        ConfigEntry configentry = entries.get(name);
        if(configentry == null && prefix != null)
            configentry = entries.get(prefix + "" + name);
        if(configentry == null)
            return;
        double value = Double.NaN;
        try
        {
            value = Double.parseDouble(columns.get(3).toString());
        }
        catch(Exception exception)
        {
            // not a number: value stays NaN
        }

        if(Double.isNaN(value))
            return;
        String qualifier = columns.get(4);
        if(qualifier == null)
            qualifier = "";
        // Keeps the larger value. With 3.2 stored, a new 2.9 is dropped and 3.5 replaces it; a NaN
        // current value means nothing is stored yet, so the first value always goes in.
        if(configentry.keepMaximum)
        {
            double current = measurement.getValue(configentry.item, qualifier);
            if(Double.isNaN(current) || value > current)
                measurement.setValue(configentry.fetus, configentry.item, qualifier, value);
            return;
        }
        // Without keepMaximum, the last value read wins.
        measurement.setValue(configentry.fetus, configentry.item, qualifier, value);
    }

    @Override
    public String getPatientID()
    {
        return patientId;
    }

    HashMap<String, ConfigEntry> entries;
    String patientId;
    /**
     * The prefix persists across lines and across readAll calls on the same parser.
     */
    private String prefix;
    /**
     * Static and public, so the setting is shared by every Parser and by ConfigEntry.
     */
    public static boolean checksDisabled;
    private static final String strings[];

    /**
     * Each string is XORed character by character with five keys cycling by position modulo 5,
     * then interned.
     */
    static
    {
        // XOR-encoded constants
        String encoded[] = {
            "", "", "", "", "", "", "", "", ""
        };
        String as[] = new String[encoded.length];
        for(int index = 0; index < encoded.length; index++)
        {
            char chars[] = encoded[index].toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                char key;
                switch(i % 5)
                {
                case 0:
                    key = '\033';
                    break;

                case 1:
                    key = '=';
                    break;

                case 2:
                    key = 'Q';
                    break;

                case 3:
                    key = 'Z';
                    break;

                default:
                    key = '-';
                    break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            as[index] = new String(chars).intern();
        }
        strings = as;
    }
}
