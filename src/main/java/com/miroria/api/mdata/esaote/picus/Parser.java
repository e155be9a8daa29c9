/*
 * Turns an XML measurement stream into values on a Measurement. loadConfigFile first reads a
 * mapping config, plus an optional user override node, into the mappings table, keyed by group,
 * value type and unit. read then runs a SAX parse with this object as handler. startElement
 * records the patient id, the fetus index and the current group, and looks each item element up in
 * mappings to call setValue. Mappings must be loaded before read is called, or no values are set;
 * after the parse the measurement's user is notified once if any data arrived.
 */
package com.miroria.api.mdata.esaote.picus;

import com.miroria.api.mdata.Measurement;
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

public class Parser extends DefaultHandler implements MeasurementStreamReader {
	/**
	 * Keys are the concatenated group, type and unit strings. A later entry with the same key
	 * replaces the earlier one, so entries from the user node override the base config.
	 */
	HashMap<String, Mapping> mappings = new HashMap<String, Mapping>();
	Measurement measurement;
	/**
	 * Set by the most recent group element and kept for all following elements until the next one.
	 * It is null until the first group element, and item elements are skipped while it is null.
	 */
	String group;
	private String patientId;
	/**
	 * Reassigned for each class node during loading and read while that node's entries are built.
	 */
	boolean fetal;

	public Parser(Measurement measurement) {
		this.measurement = measurement;
	}

	@Override
	public boolean loadConfigFile(String filename) {
		// DocumentReader yields null when the file cannot be read, which makes loading fail with
		// false.
		Document doc = new DocumentReader(stringTable[15], false).readDocument(new File(AGlobal.getConfigDir(), filename));
		if (doc == null)
			return false;
		Element docEle = doc.getDocumentElement();
		docEle.normalize();
		loadNode(docEle);
		// The user node is loaded second so that its entries overwrite base entries with equal
		// keys.
		Node userNode = UserFile.get(filename);
		if (userNode != null)
			loadNode(userNode);
		// True only if at least one mapping was registered across both sources.
		return mappings.size() > 0;
	}

	void loadNode(Node docEle) {
		NodeList mainNode = docEle.getChildNodes();
		for (int i = 0; i < mainNode.getLength(); i++) {
			Node classNode = mainNode.item(i);
			String nodeName = classNode.getNodeName();
			// Only two kinds of child node are handled; the first kind marks its entries as fetal,
			// the second as not.
			if (nodeName.equals(stringTable[2]) || nodeName.equals(stringTable[3])) {
				fetal = nodeName.equals(stringTable[2]);
				NodeList dataNodes = classNode.getChildNodes();
				for (int j = 0; j < dataNodes.getLength(); j++) {
					Node dataNode = dataNodes.item(j);
					String dataNodeName = dataNode.getNodeName();
					if (dataNodeName.equals(stringTable[5])) {
						AttributeMap map = new AttributeMap(dataNode.getAttributes());
						String group = map.getString(stringTable[1]);
						String code = map.getString(stringTable[6]);
						String valueString = map.getString(stringTable[0]);
						String unitString = map.getString(stringTable[4]);
						StringBuffer key = new StringBuffer();
						key.append(group);
						key.append("");
						// Missing value or unit attributes become empty strings so that a key can
						// still be built.
						if (valueString == null)
							valueString = "";
						key.append(valueString);
						key.append("");
						if (unitString == null)
							unitString = "";
						key.append(unitString);
						mappings.put(key.toString(), new Mapping(this, code, fetal ? 1 : 0, null));
					}
				}
			}
		}
	}

	@Override
	public void read(InputStream inputStream) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// external entities are never resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		parser.parse(inputStream, this);
		// The user is called once for the whole stream, not per element, and only if the
		// measurement holds data.
		if (measurement.hasData() && measurement.getUser() != null)
			measurement.getUser().dataReceived();
	}
	// Extract patient id
	@Override
	public String getPatientID() {
		return patientId;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		try {
			// A patient element supplies the id only when its control attribute matches the
			// expected value; an empty id is stored as null.
			if (qName.equals(stringTable[11])) {
				String controlValue = attributes.getValue(stringTable[1]);
				if (controlValue == null || !controlValue.equals(stringTable[12]))
					return;
				patientId = attributes.getValue(stringTable[6]);
				if (patientId == null || patientId.length() == 0)
					patientId = null;
				return;
			}
			if (qName.equals(stringTable[13])) {
				// Converts the probe number to a zero-based index, so attribute "2" gives 1.
				// Negative results are skipped, only 0 to 3 reach setFetus, and larger numbers are
				// ignored. A non-numeric value throws and is caught below.
				short probe = (short) (Integer.parseInt(attributes.getValue("")) - 1);
				if (probe< 0)
					return;
				if (probe<= 3)
					measurement.setFetus(probe);
				return;
			}
			if (qName.equals(stringTable[9])) {
				group = attributes.getValue(stringTable[1]);
				return;
			}
			if (!qName.equals("") || group == null)
				return;
			// The type comes from the first attribute, falls back to a second one and then to an
			// empty string.
			String testType = attributes.getValue(stringTable[0]);
			if (testType == null)
				testType = attributes.getValue(stringTable[10]);
			if (testType == null)
				testType = "";
			String unitName = attributes.getValue(stringTable[8]);
			if (unitName == null)
				unitName = "";
			// The lookup key is "group/type/unit"; for example group "A", type "B" and no unit
			// give "A/B/".
			StringBuffer key = new StringBuffer(group);
			key.append('/');
			key.append(testType);
			key.append('/');
			key.append(unitName);
			Mapping mapping = mappings.get(key.toString());
			if (mapping != null) {
				String valueString = attributes.getValue(stringTable[6]);
				// An item without a value attribute is ignored even when it has a mapping.
				if (valueString == null)
					return;
				String validString = attributes.getValue(stringTable[14]);
				if (validString == null)
					validString = "";
				validString = validString.trim();
				// A malformed number throws and is caught below. "NaN" parses without error, so it
				// is filtered out explicitly.
				double value = Double.parseDouble(valueString.trim());
				if (!Double.isNaN(value))
					measurement.setValue(mapping.fetal, mapping.code, validString, value);
			}
		} catch (Exception e) {
			// A failure within one element is printed and swallowed so that the SAX parse goes on
			// with the next element.
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return stringTable[7];
	}

	/**
	 * Incremented by PicusMeasurement.main when verbose output is on.
	 */
	public static int guard = 0;

	/**
	 * Filled in index order, 0 to 15, by the static block below.
	 */
	private static final String[] stringTable = new String[16];
	// decodes the string table
	static {
		String pki;
		String[] ptable = stringTable;
		int ptableIdx = 0;
		// pkiMaxIdx acts as a state number. It starts at -1, and each pass of the while loop
		// transforms pki and stores the result at ptableIdx.
		pki = "";
		int pkiMaxIdx = -1;
		while (true) {
			int pkiIdx = pkiMaxIdx;
			final char[] charray = pki.toCharArray();
			final int charrayLen = charray.length;
			// Runs the inner loop once per entry. Each character is XOR-ed with one of five keys
			// picked by its index modulo 5, and the increment expression ends the outer loop after
			// one pass.
			for (int idx = 0, charrayIdx = 0; charrayLen > 1 ? charrayIdx < charrayLen : idx < charrayLen; charrayIdx = charrayLen) {
				charrayIdx = charrayLen;
				for (; idx < charrayLen;) {
					charrayIdx = charray[idx];
					switch (idx % 5) {
					case 0:
						charrayIdx ^= 3;
						break;
					case 1:
						charrayIdx ^= 74;
						break;
					case 2:
						charrayIdx ^= 84;
						break;
					case 3:
						charrayIdx ^= 73;
						break;
					default:
						charrayIdx ^= 102;
						break;
					}
					charray[idx++] = ((char) charrayIdx);
					if (charrayLen == 0)
						break;
				}
			}
			final String ptableString = new String(charray).intern();
			// Each case stores the current string and sets up the next index and state. The first
			// pass, with state -1, hits default, stores index 0, then sets index 1 and state 0.
			// Case 14 stores index 15 and leaves the loop.
			switch (pkiIdx) {
			default:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 1;
				pki = "";
				pkiMaxIdx = 0;
				continue;
			case 0:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 2;
				pki = "";
				pkiMaxIdx = 1;
				continue;
			case 1:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 3;
				pki = "";
				pkiMaxIdx = 2;
				continue;
			case 2:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 4;
				pki = "";
				pkiMaxIdx = 3;
				continue;
			case 3:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 5;
				pki = "";
				pkiMaxIdx = 4;
				continue;
			case 4:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 6;
				pki = "";
				pkiMaxIdx = 5;
				continue;
			case 5:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 7;
				pki = "";
				pkiMaxIdx = 6;
				continue;
			case 6:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 8;
				pki = "";
				pkiMaxIdx = 7;
				continue;
			case 7:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 9;
				pki = "";
				pkiMaxIdx = 8;
				continue;
			case 8:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 10;
				pki = "";
				pkiMaxIdx = 9;
				continue;
			case 9:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 11;
				pki = "";
				pkiMaxIdx = 10;
				continue;
			case 10:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 12;
				pki = "";
				pkiMaxIdx = 11;
				continue;
			case 11:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 13;
				pki = "";
				pkiMaxIdx = 12;
				continue;
			case 12:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 14;
				pki = "";
				pkiMaxIdx = 13;
				continue;
			case 13:
				ptable[ptableIdx] = ptableString;
				ptable = stringTable;
				ptableIdx = 15;
				pki = "";
				pkiMaxIdx = 14;
				continue;
			case 14:
				ptable[ptableIdx] = ptableString;
				break;
			}
			// Reached only after case 14, ending the while loop once all 16 entries are set.
			break;
		}
	}
}
