/*
 * Loads a table of wanted readings from an XML configuration file, then acts as a SAX handler that
 * pulls those readings out of a measurement XML stream into a Measurement. loadConfigFile must run
 * first: it fills entries, keyed by an attribute of each matching config element, which
 * startElement later looks up. While parsing, startElement selects the entry, characters records
 * the numeric value, label text and patient details, and endElement hands a complete reading to
 * measurement.setValue. After parsing, read tells the measurement's user that data arrived.
 */
package com.miroria.api.mdata.bk;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class Parser extends DefaultHandler {
	
	/**
	 * Maps a key to one ParserEntry when the config element has no type, or to an ArrayList of
	 * entries when it has one; nothing here clears it, so repeated loads accumulate.
	 */
	HashMap<String,Object> entries = new HashMap<String,Object>();
	Measurement measurement;
	double value;
	String text,patientID,patientName,currentElement;
	/**
	 * The entry selected by the latest matching start element; null outside a reading, and an
	 * ArrayList when the key held a typed list, which endElement then ignores.
	 */
	Object current;
	/**
	 * The loading and parsing methods branch on this value; the behaviour described in these
	 * comments is the path taken while it is 0.
	 */
	public static int guard = 0;
	private static final String[] strings;
	// decodes the obfuscated string constants
	static {
		String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0: chars[i] ^= 47; break;
				case 1: chars[i] ^= 61; break;
				case 2: chars[i] ^= 122; break;
				case 3: chars[i] ^= 46; break;
				default: chars[i] ^= 94; break;
				}
			}
			strings[n] = new String(chars).intern();
		}
	}

	public Parser(Measurement m) {
		super();
		measurement = m;
	}

	/**
	 * Loads an XML file describing what readings to get
	 * 
	 * @param file the configuration file name
	 * @return true if any entries were loaded
	 * @throws Exception if the file cannot be parsed
	 */
	public boolean loadConfigFile(String file) throws Exception {
		int g=guard;
		// Reads the file from the configuration directory; with guard 0 a null document ends the
		// load with false.
		Document d = new DocumentReader(strings[9],false).readDocument(new File(AGlobal.getConfigDir(),file));
		if (g==0&&d==null)
			return false;
		Element e = d.getDocumentElement();
		e.normalize();
		loadNode(e);
		// User-specific settings for the same file are loaded second, so a lone entry with the
		// same key replaces the one from the shared file, while typed entries are appended to its
		// list.
		Node node = UserFile.get(file);
		if (node!=null)
			loadNode(node);
		// With guard 0 the result is true when entries holds at least one key, including keys kept
		// from earlier calls.
		return g==0 ? (entries.size()>0) : ((entries.size()&1)!=0);
	}
	
	/**
	 * Scans a node for useful child nodes
	 * @param e the node to scan
	 */
	void loadNode(Node e) {
		int g=guard;
		Node n;
		// Only direct children are examined; nested elements are not searched.
		NodeList l = e.getChildNodes();
		for (int i=0;i<l.getLength();i++) {
			n = l.item(i);
			if (g!=0)
				break;
			if (n.getNodeName().equals(strings[4])) {
				AttributeMap m = new AttributeMap(n.getAttributes()); 
				String key = m.getString(strings[5]),
					attr = m.getString(strings[2]),
					m2 = m.getString(strings[6]),
					code = m.getString(strings[7]);
				boolean index = m.getBoolean(strings[8]);
				ArrayList list;
				// An empty or missing type stores a lone entry, overwriting anything earlier under
				// that key; otherwise the entry is appended to the key's list, created on first
				// use.
				if (m2==null||m2.length()==0) {
					// The config attributes map onto the entry as name, type and label, in that
					// order, plus the boolean that picks index 0 or 1.
					entries.put(key,new ParserEntry(this,attr,
						m2,code,index));
				}
				else {				
					list = (ArrayList)entries.get(key);
					if (list==null) {
						list = new ArrayList();
						entries.put(key,list);
					}
					list.add(new ParserEntry(this,attr,m2,code,index));
				}
			}
		}
	}
	
	/**
	 * @return the patient ID
	 */
	public String getPatientID() {
		return patientID;
	}
	
	public void read(InputStream in) throws Exception {
		int g=guard;
		// Cleared so an ID from a previous stream is not reported if this one lacks the element.
		patientID = null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Turning off external general and parameter entities keeps the parser from loading
		// outside resources named in the document.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.newSAXParser().parse(in,this);
		// With guard 0 the user is notified only when the measurement holds data and has a user,
		// since && binds tighter than ||.
		if (g!=0 || measurement.hasData() && measurement.getUser()!=null)
			measurement.getUser().dataReceived();
	}
	
	@Override
	public void startElement(String namespace,String localname,
		String name,Attributes a) {
		if (guard==0) {
			// A matching element starts a reading: its key attribute selects the entry, and the
			// value and label from any earlier reading are discarded.
			if (name.equals(strings[10])) {
				current = entries.get(a.getValue(strings[11]));
				value = Double.NaN;
				text = null;
			}
			// Remembered so characters knows which element its text belongs to.
			currentElement = name;
		}
	}
	
	@Override
	public void endElement(String namespace,String localname,
		String name) {
		int g=guard;
		// Only the end of the value element can complete a reading; other end tags just clear
		// currentElement, leaving text and the selected entry in place, so a label read earlier
		// still applies.
		if (g==0&&!name.equals(strings[2])) {
			currentElement = "";
			return;
		}
		if (g!=0 ? name.equals(strings[2]) : (current instanceof ParserEntry)) {
			if (g==0) {
				// A reading is stored only if its value parsed, and a missing label becomes an
				// empty string; for example value text 12.5 with label mg gives setValue(index,
				// name, "mg", 12.5).
				if (!Double.isNaN(value)) {
					if (text==null)
						text = "";
					ParserEntry e = (ParserEntry)current;
					measurement.setValue(e.index,e.name,text,value);
					value = Double.NaN;
					text = null;
				}
				// Clearing the entry means later value elements are ignored until a new start
				// element selects one.
				current = null;
			}
		}
		else current = null;
		currentElement = "";
	}
	
	@Override
	public void characters(char[] b,int start,int length) {
		int g=guard;
		if (g==0) {
			// Patient details are captured whenever their elements appear, even outside a reading,
			// because this runs before the null check on current.
			if (currentElement.equals(strings[0]))
				patientID = new String(b,start, length);
			if (currentElement.equals(strings[3]))
				patientName = new String(b,start, length);
			if (current==null)
				return;
		}
		else if (currentElement.equals(strings[0]))
			patientName = new String(b,start, length);
		// Text of the value element is parsed as a double; text that is not a number leaves value
		// NaN, so endElement stores nothing.
		if (g==0&&currentElement.equals(strings[2]))
				try {
					value = Double.parseDouble(
						new String(b,start,length));
					return;
				} catch (NumberFormatException e) {
					return;
				}
		// With guard 0, text of the label element becomes the reading's label.
		if (g!=0 ? currentElement.equals(strings[2]) : currentElement.equals(strings[1]))
			text = new String(b,start,length);
	}
}
