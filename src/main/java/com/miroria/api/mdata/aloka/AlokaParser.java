/*
 * Turns semicolon-separated text lines into measurement values, using channel mappings read from
 * an XML configuration. loadConfigFile reads the named file from the config directory, then any
 * per-user node for the same name. It fills specs from one section and altSpecs from another. Each
 * map holds channel-number keys mapped to one ChannelSpec, and type-name keys mapped to a Vector
 * of ChannelSpecs. parseLine splits a line, handles patient-id and fetus lines, then looks up the
 * first two fields in those maps and passes numeric fields to measurement.setValue.
 */
package com.miroria.api.mdata.aloka;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.MeasurementParser;
import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlokaParser implements com.miroria.api.mdata.util.MeasurementParser
{
    /**
     * Starts at -1 until setMeasurementType is called. A value of 0 restricts lookups to altSpecs;
     * any other value searches specs first.
     */
    int measurementType = -1;
    /**
     * Each value is either a ChannelSpec or a Vector of ChannelSpec; parseLine tells them apart
     * with instanceof.
     */
    private HashMap<String, Object> specs;
    private HashMap<String, Object> altSpecs;
    /**
     * Reused buffer of the current line's fields, cleared at the start of each parseLine.
     */
    private ArrayList<String> fields;
    Measurement measurement;
    /**
     * Taken from the third field of a line whose first two fields are empty; only the latest such
     * line is kept.
     */
    String patientId;
    /**
     * Static switch read by AlokaMeasurement, this parser and ChannelSpec; when non-zero it
     * bypasses several checks and cuts splitting and reading short.
     */
    public static int flag;

   public AlokaParser(Measurement measurement)
    {
        specs = new HashMap<>();
        altSpecs = new HashMap<>();
        fields = new ArrayList<>(6);
        this.measurement = measurement;
    }

    public void setMeasurementType(int type, String viewTag)
    {
        // viewTag is not used; only the type is stored.
        measurementType = type;
    }

    @Override
    public boolean loadConfigFile(String fileName)
    {
		Document xd = new DocumentReader(strings[1], false).readDocument(new File(AGlobal.getConfigDir(), fileName));
		// With flag 0, a null document makes the method return false.
		if( flag != 0 || xd != null ) {
			Element rootElement = xd.getDocumentElement();

			rootElement.normalize();
			parseConfigNode(rootElement);
			// The per-user node is parsed after the base file, so its entries overwrite base
			// entries that have equal keys.
			Node aN = UserFile.get(fileName);
			if( aN != null )
				parseConfigNode(aN);
			int size = specs.size();
			// With flag 0 the result is true when either map is non-empty, because size is forced
			// to 1 and the odd test then passes. With flag non-zero it is true only for an odd
			// specs size; for example, 2 entries gives false.
			if( flag == 0 )
			{
				if( size <= 0 )
				{
					size = altSpecs.size();
					if( flag != 0 )
						return (size & 1) != 0;
					if( size <= 0 )
						return false;
				}
				size = 1;
			}
			return (size & 1) != 0;
		} else return false;
    }

    /**
     * Looks only at the direct children of baseNode and two levels below them. The strings[6]
     * section fills specs and keeps each channel's inverted attribute; the strings[10] section,
     * matched ignoring case, fills altSpecs.
     */
    void parseConfigNode(Node baseNode)
    {
        NodeList nl = baseNode.getChildNodes();
        for( int i = 0; i < nl.getLength(); i++ )
        {
            Node n = nl.item(i);
            String nodeName = n.getNodeName();
            if( nodeName.equals(strings[6]) )
            {
            	NodeList nl2 = n.getChildNodes();
                for( int j = 0; j < nl2.getLength(); j++ )
                {
                    Node node = nl2.item(j);
                    if( node.getNodeName().equals(strings[8]) )
                    {
                        AttributeMap attrs = new AttributeMap(node.getAttributes());
                        String channelNum = attrs.getString(strings[5]);
                        String channelName = attrs.getString(strings[9]);
                        String channelCode = attrs.getString(strings[4]);
                        boolean inverted = attrs.getBoolean(strings[7]);
                        // A repeated channel number replaces the earlier spec.
                        specs.put(channelNum, new ChannelSpec(this, channelName, channelCode, inverted));
                    }
                    else if( node.getNodeName().equals(strings[3]) )
                    {
                        Vector<ChannelSpec> v = new Vector<>();
                        String typeName = ((Element)node).getAttribute(strings[5]);
                        NodeList nl3 = node.getChildNodes();
                        // Channel order is kept because parseLine pairs the vector by position
                        // with fields from index 2 onward.
                        for( int k = 0; k < nl3.getLength(); k++ )
                        {
                            Node node1 = nl3.item(k);
                            if( node1.getNodeName().equals(strings[8]) )
                            {
                            	AttributeMap attrs = new AttributeMap(node1.getAttributes());
                                String channelName = attrs.getString(strings[9]);
                                String channelCode = attrs.getString(strings[4]);
                                boolean inverted = attrs.getBoolean(strings[7]);
                                v.add(new ChannelSpec(this, channelName, channelCode, inverted));
                            }
                        }

                        specs.put(typeName, v);
                    }
                }

                // A node that matches the first section is never also tested against the second.
                continue;
            }
            if( nodeName.equalsIgnoreCase(strings[10]) )
            {
                NodeList nl2 = n.getChildNodes();
                for( int j = 0; j < nl2.getLength(); j++ )
                {
                	Node node = nl2.item(j);
                    if( node.getNodeName().equals(strings[8]) )
                    {
                        AttributeMap attrs = new AttributeMap(node.getAttributes());
                        String channelNum = attrs.getString(strings[5]);
                        String channelName = attrs.getString(strings[9]);
                        String channelCode = attrs.getString(strings[4]);
                        // Every alternative channel is built with inverted set to true, which
                        // makes parseLine report it as type 0.
                        altSpecs.put(channelNum, new ChannelSpec(this, channelName, channelCode, true));
                    }
                    else if( node.getNodeName().equals(strings[3]) )
                    {
                        Vector<ChannelSpec> v = new Vector<>();
                        String typeName = ((Element)node).getAttribute(strings[5]);
                        NodeList nl3 = node.getChildNodes();
                        for( int k = 0; k < nl3.getLength(); k++ )
                        {
                            Node node1 = nl3.item(k);
                            if( node1.getNodeName().equals(strings[8]) )
                            {
                                AttributeMap attrs = new AttributeMap(node1.getAttributes());
                                String channelName = attrs.getString(strings[9]);
                                String channelCode = attrs.getString(strings[4]);
                                v.add(new ChannelSpec(this, channelName, channelCode, true));
                            }
                        }
						altSpecs.put(typeName, v);
                    }
                }
            }
        }
    }

    @Override
    public void parseLine(String line)
    {
        // Splits on ';' (character 59). For example, "a;b;;3.5" gives [a, b, "", 3.5]. A trailing
        // ';' adds no empty field, because the loop ends once the remainder is empty. With flag
        // non-zero only the first ';' splits, and the rest becomes one field.
        fields.clear();
        while( line.length() > 0 )
        {
            int i = line.indexOf(59);
            if( i >= 0 )
            {
                fields.add(line.substring(0, i));
                line = line.substring(i + 1);
                if( flag != 0 )
                {
                    fields.add(line);
                    line = "";
                }
            }
            else
            {
                fields.add(line);
                line = "";
            }
        }

        // A line such as ";;X" sets the patient id and is not parsed any further.
        if( fields.size() >= 3 && fields.get(0).equals("") && fields.get(1).equals("") )
        {
            patientId = fields.get(2);
            return;
        }
        // For type 1 only, a line ";3" sets fetus to 2, turning the one-based number into a
        // zero-based one; an unparseable number is ignored.
        if( fields.size() == 2 && measurementType == 1 && fields.get(0).equals("") )
        {
            try
            {
                int x = (short)Integer.parseInt(fields.get(1));
                measurement.setFetus((short)(x - 1));
            }
            catch( Exception _oe1 )
            {
            }
            return;
        }
        // Any other line needs at least three fields: two key parts and a value.
        if( fields.size() < 3 )
            return;

        // The key is the first two fields joined, so fields "A" and "B" give "AB".
        String key = fields.get(0) + fields.get(1);
        // For type 1 with this key, the third field is also moved into the key, so values start at
        // what was the fourth field.
        if( measurementType == 1 && key.equals(strings[2]) )
        {
            key = key + fields.remove(2);
        }

        // type 0 looks only in the alternative mapping, any other type falls back to it
        int type;
        Object obj;
        if( measurementType == 0 )
        {
            type = 0;
            obj = altSpecs.get(key);
        }
        else
        {
            type = 1;
            obj = specs.get(key);
            // A match found through the fallback is reported as type 0, the same as a type-0
            // lookup.
            if( obj == null )
            {
                obj = altSpecs.get(key);
                type = 0;
            }
        }

        if( obj == null )
            return;

       if( obj instanceof ChannelSpec )
        {
    	   ChannelSpec cs = (ChannelSpec)obj;
            try
            {
                double value = Double.parseDouble(fields.get(2));
                // An inverted spec always reports type 0. Any exception, from a bad number or from
                // setValue, is swallowed.
                int t = cs.inverted ? 0 : type;
                measurement.setValue(t, cs.channelName, cs.channelCode, value);
            }
            catch( Exception e1 ){ }
            return;
        }
        Vector<?> v = (Vector<?>)obj;
        // j stops when either the fields or the specs run out; for example, 5 fields and 2 specs
        // visit j=2 and j=3.
        for( int j = 2; j < Math.min(fields.size(), v.size() + 2); j++ )
        {
            ChannelSpec cs = (ChannelSpec)v.get(j - 2);
            // Specs with a null name are skipped, and empty names are skipped unless flag is
            // non-zero.
            if( cs.channelName != null && (cs.channelName.length() != 0 || flag != 0) )
            {
                double value = Double.NaN;
                try
                {
                    value = Double.parseDouble(fields.get(j));
                }
                catch( NumberFormatException _oe2 ) { }
                // NaN marks an unparseable field, so a field that literally parses to NaN is
                // skipped too. The inverted flag is not consulted on this group path.
                if( !Double.isNaN(value) )
                    measurement.setValue(type, cs.channelName, cs.channelCode, value);
            }
        }
    }

    @Override
    public String getPatientID()
    {
        return patientId;
    }

    /**
     * Create a parser output stream for this parser.
     * 
     * @return the ParserOutputStream created for this parser.
     */
    public ParserOutputStream createOutputStream()
    {
        return new ParserOutputStream(this);
    }
    
    @Override
    public String toString()
    {
        // The parser's display name is the first entry of its string table.
        return strings[0];
    }

    private static final String[] strings;

    static 
    {
		// Eleven entries, each XORed character by character with a key that cycles every five
		// positions.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for( int n = 0; n < encoded.length; n++ )
		{
			char[] ac = encoded[n].toCharArray();
			int i = 0;
			// each character is decoded while in range
			while (i < ac.length)
			{
				int c13;
				switch(i % 5)
				{
				case 0: // '\0'
					c13 = 4;
					break;

				case 1: // '\001'
					c13 = 69;
					break;

				case 2: // '\002'
					c13 = 58;
					break;

				case 3: // '\003'
					c13 = 29;
					break;

				default:
					c13 = 23;
					break;
				}
				ac[i] = (char)(ac[i] ^ c13);
				++i;
			}
			decoded[n] = new String(ac).intern();
		}
		strings = decoded;
	}
}
