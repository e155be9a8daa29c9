/*
 * Maps configured value types to ChannelEntry objects, then streams received XML through SAX and
 * writes the numbers it finds into the Measurement. loadConfigFile must run first, because it
 * fills the entries map from the configuration file and any user override, and startElement stores
 * only values whose current type has an entry there. During a parse, startElement keeps state
 * across elements in inPatient, currentType and patientId, and endElement clears inPatient. read
 * runs the parse and then notifies the measurement's user if data arrived.
 */
package com.miroria.api.mdata.medison.medisonxml;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.MeasurementStreamReader;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Parser extends DefaultHandler implements MeasurementStreamReader
{
	/**
	 * Constant strings looked up by index; most are the element and attribute names compared in
	 * parseNode and startElement.
	 */
	private static final String[] strings;
	static
	{
		strings =
			new String[] { decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""),
			};
	}

	// strings are stored XOR-encoded
	private static String decode(String encoded)
	{
		// The key repeats every five characters, so character 5 uses the same key as character 0;
		// interning lets equal results share one instance.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 33;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 91;
					break;
				default:
					key = 117;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	Measurement measurement;
	/**
	 * Keyed by the value-type attribute from the configuration; a later entry with the same key
	 * replaces the earlier one.
	 */
	HashMap<String, ChannelEntry> entries = new HashMap<String, ChannelEntry>();

	/**
	 * Key into entries, set by the most recent strings[5] element; value elements are ignored
	 * while it is null.
	 */
	String currentType;

	/**
	 * Set for each configuration group in parseNode and copied into each ChannelEntry as fetus 1
	 * or 0.
	 */
	boolean fetalMode;
	/**
	 * True from a strings[8] start element whose id matches strings[3] or strings[4] until the
	 * next strings[8] end element.
	 */
	boolean inPatient;
	String patientId;

	/**
	 * Shared by every Parser, ChannelEntry and SerialPortReader; a nonzero value bypasses many of
	 * the name and null checks in these classes.
	 */
	public static int traceMode = 0;

	public Parser(Measurement measurement)
	{
		this.measurement = measurement;
	}


	@Override
	public boolean loadConfigFile(String configFile)
	{
		int localTrace = traceMode;
		DocumentReader dr =
				new DocumentReader(strings[19], false);
		// The base configuration is read from the config directory; with trace mode off, a missing
		// document gives false.
		Document doc = dr.readDocument(new File(AGlobal.getConfigDir(), configFile));
		if (localTrace == 0)
		{
			if (doc == null)
			{
				return false;
			}
		}
		Element e = doc.getDocumentElement();
		e.normalize();

		parseNode(e);

		// The user node is parsed after the base file, so its entries win on duplicate keys.
		Node node = UserFile.get(configFile);
		if (node != null)
		{
			parseNode(node);
		}
		// With trace mode off, the result is true exactly when at least one entry exists; with it
		// on, the result is the low bit of the count, so 3 entries give true and 2 give false.
		int size = entries.size();
		if (localTrace == 0)
		{
			size = size > 0 ? 1 : 0;
		}
		return (size & 1) != 0;
	}


	void parseNode(Node node)
	{
		// Walks two levels: top-level children named strings[18] or strings[15] form groups, and
		// each strings[17] child within a group adds one entry. With trace mode on, the group
		// check is skipped and the inner loop adds nothing.
		int localTrace = traceMode;
		NodeList nl = node.getChildNodes();
		Node n;
		for (int i = 0; i < nl.getLength(); i++)
		{
			n = nl.item(i);
			String nodeName = n.getNodeName();

			if (localTrace == 0)
			{
				if (nodeName.equals(strings[18]) || nodeName.equals(strings[15]))
				{
					// Entries in strings[18] groups get fetus 1, and entries in strings[15] groups
					// get 0.
					fetalMode = nodeName.equals(strings[18]);

				}
				else
				{
					continue;
				}
			}

			Node n2;
			NodeList nl2 = n.getChildNodes();
			for (int j = 0; j < nl2.getLength(); j++)
			{
				n2 = nl2.item(j);
				String nName2 = n2.getNodeName();
				if (localTrace == 0)
				{
					if (!nName2.equals(strings[17]))
					{
						continue;
					}
					AttributeMap attr = new AttributeMap(n2.getAttributes());
					String valueType = attr.getString(strings[16]);
					String typeLabel = attr.getString(strings[11]);
					int fetal = fetalMode ? 1 : 0;

					// The key comes from strings[16], the label from strings[11] and the type from
					// strings[0]; a null type becomes the default in ChannelEntry.
					entries.put(valueType, new ChannelEntry(this, typeLabel, fetal, attr.getString(strings[0])));
				}
			}
		}
	}


	@Override
	public void read(InputStream input) throws Exception
	{
		// Parses the whole stream synchronously with this object as handler, so the entries must
		// be loaded before the call.
		int localTrace = traceMode; // trace
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// external entities are never resolved for received data
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(input, this);
		MeasurementUser user;
		if (localTrace == 0)
		{
			// The user is notified only when the parse stored data and a user is attached.
			if (!measurement.hasData())
			{
				return;
			}

		}
		user = measurement.getUser();
		if (localTrace == 0)
		{
			if (user == null)
			{
				return;
			}
		}
		measurement.getUser().dataReceived();
	}

	@Override
	public String getPatientID()
	{
		return patientId;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Each element is handled by the first branch that matches and then returns; an element
		// that reaches the end is a value element whose number is stored for the entry of
		// currentType.
		int trace = traceMode;
		String id;
		ChannelEntry entry;
		try
		{

			if (qName.equals(strings[8]))
			{

				id = attributes.getValue(strings[9]);
				if (trace == 0)
				{
					if (id == null)
					{
						return;
					}
				}
				// Only ids equal to strings[3] or strings[4] open the patient section; any other
				// id leaves inPatient unchanged.
				if (id.equals(strings[3]))
				{
					inPatient = true;
				}
				else if (trace == 0)
				{
					if (!id.equals(strings[4]))
					{
						return;
					}
					inPatient = true;
				}
				return;
			}

			if (trace == 0)
			{
				if (qName.equals("") && inPatient)
				{
					patientId = attributes.getValue(strings[11]);
					return;
				}
				if (qName.equals(strings[14]))
				{
					id = attributes.getValue("");
					try
					{
						// The attribute is 1-based and stored 0-based, so "2" gives fetus 1; a
						// non-numeric value is printed and skipped.
						measurement.setFetus((short) (Integer.parseInt(id) - 1));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return;
				}
			}

			if (trace == 0)
			{
				if (qName.equals(strings[5]))
				{
					// Selects which ChannelEntry receives the following value elements; a missing
					// attribute sets it to null, which suppresses them.
					currentType = attributes.getValue(strings[9]);
					return;
				}
			}

			if (trace == 0)
			{
				// Only the listed element names carry values; any other element is ignored.
				if (!qName.equals("") && !qName.equals(strings[13]) && !qName.equals(strings[12]) && !qName.equals(strings[2]) && !qName.equals(strings[7]) && !qName.equals(strings[6]))
				{
					return;
				}
			}

			if (trace == 0)
			{
				if (currentType == null)
				{
					return;
				}
			}
			entry = entries.get(currentType);
			if (trace == 0)
			{
				if (entry == null)
				{
					return;
				}
			}

			String sVal = attributes.getValue(strings[11]);
			if (trace == 0)
			{
				if (sVal == null)
				{
					return;
				}
			}
			String typeAttribute = attributes.getValue(strings[0]);
			if (trace == 0)
			{
				// elements with a non-empty attribute here are skipped
				if (typeAttribute != null && typeAttribute.length() > 0)
				{
					return;
				}
			}

			// The strings[10] attribute is a second key for the value; when it is absent the value
			// goes under an empty key, and surrounding whitespace is removed.
			String valueType = attributes.getValue(strings[10]);
			if (valueType == null)
			{
				valueType = "";
			}
			else
			{
				valueType = valueType.trim();
			}
			// A non-numeric value throws and is caught below, so that element is skipped.
			double value = Double.parseDouble(sVal.trim());
			if (trace == 0)
			{
				if (Double.isNaN(value))
				{
					return;
				}
			}
			if (trace == 0)
			{
				// for this entry type only the largest value is kept
				if (entry.type.equals(strings[1]))
				{
					// If the stored value is NaN, the new value is written; otherwise a stored 3.2
					// stays against a new 2.9 and is replaced by a new 4.1.
					double oldValue = measurement.getValue(entry.label, valueType);
					if (trace == 0)
					{
						if (Double.isNaN(oldValue))
						{
							measurement.setValue(entry.fetus, entry.label, valueType, value);
							return;
						}
					}
					if (value > oldValue)
					{
						measurement.setValue(entry.fetus, entry.label, valueType, value);
					}
					return;
				}
			}
			// Other entry types overwrite, so the last value element for a label and key wins.
			measurement.setValue(entry.fetus, entry.label, valueType, value);

		}
		catch (Exception e)
		{
			// Errors are printed and swallowed, so one bad element does not abort the SAX parse.
			e.printStackTrace();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// Any strings[8] end element closes the patient section, including one that did not open
		// it.
		if (qName.equals(strings[8]))
		{
			inPatient = false;
		}
	}


	@Override
	public String toString()
	{
		return strings[20];
	}
}
