/*
 * Fills a Measurement from a DICOM object, using key/subKey mappings loaded from an XML
 * configuration file and an optional per-user node. Call readConfiguration before parse, since
 * lookups run only against the entries list. parse clears the measurement and walks each directory
 * record. Nested objects go to parseRecordItem, which matches code pairs and stores numeric
 * values. Raw byte records are scanned for the tag's byte pattern and then walked as a
 * little-endian tag/length stream by recursive parseBlock calls. That byte walker keeps its cursor
 * and its current group, element and value in static fields, so all Parser instances share them.
 */
package com.miroria.api.mdata.acuson;

import com.archimed.dicom.DicomObject;
import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Parser {
	/**
	 * Both lookups stop at the first match in load order, so for a duplicated key/subKey pair the
	 * earlier entry wins.
	 */
	ArrayList<TagMapping> entries = new ArrayList<>();
	Measurement measurement;
	/**
	 * When true, parse(byte[]) writes each raw blob to a temporary file before scanning it.
	 */
	boolean dumpEnabled;

	public Parser(Measurement measurement) {
		this.measurement = measurement;
	}

	public boolean readConfiguration(String filename) throws Exception {
		DocumentReader reader = new DocumentReader(strings[19], false);
		// The file is resolved against AGlobal.getConfigDir(). A null document returns false and
		// leaves entries untouched.
		Document document = reader.readDocument(new File(AGlobal.getConfigDir(), filename));
		if (document == null)
			return false;
		Element root = document.getDocumentElement();
		root.normalize();
		loadEntries(root);
		// usère spécifique
		Node node2 = UserFile.get(filename);
		if (node2 != null)
			loadEntries(node2);
		return true;
	}

	/**
	 * Only direct children are inspected, and only those with the entry element name become
	 * mappings; text nodes are skipped. Nothing is deduplicated, so loading the same configuration
	 * twice doubles the list.
	 */
	void loadEntries(Node node) {
		NodeList nodeList = node.getChildNodes();
		int index = 0;
		while (index < nodeList.getLength()) {
			Node entry = nodeList.item(index);
			if (entry.getNodeName().equals(strings[3])) {
				AttributeMap map = new AttributeMap(entry.getAttributes());
				entries.add(new TagMapping(this, map.getString(strings[2]), map.getString(strings[5]),
						map.getString(strings[4]), map.getString(strings[6]), map.getBoolean(strings[7])));
			}
			index++;
		}
	}

	public void parse(DicomObject dicomObject) {
		// Clearing first means a null object still leaves an empty measurement.
		measurement.clear();

		if (dicomObject == null)
			return;
		// 64/40992 is tag (0040,A020). Each item is either a nested object, whose (0040,A730)
		// items go to parseRecordItem, or a raw byte array handed to the byte scanner.
		int directoryRecordSequenceLength = dicomObject.getSize_ge(64, 40992);
		System.out.println(strings[10] + directoryRecordSequenceLength + strings[9]);
		int runner = 0;
		while (runner < directoryRecordSequenceLength) {
			Object directoryRecordsequence = dicomObject.get_ge(64, 40992, runner);
			if (directoryRecordsequence instanceof DicomObject) {
				DicomObject subdirRecord = (DicomObject) directoryRecordsequence;
				if (subdirRecord != null) {
					int subElementNumber = subdirRecord.getSize_ge(64, 42800);
					int runner2 = 0;
					while (runner2 < subElementNumber)
						parseRecordItem((DicomObject) subdirRecord.get_ge(64, 42800, runner2++));
				}
			} else if (directoryRecordsequence instanceof byte[])
				parse((byte[]) directoryRecordsequence, 0);
			runner++;
		}
		// The user is told only when a value was stored and a user is attached.
		if (measurement.hasData()) {
			MeasurementUser user;
			user = measurement.getUser();
			if (user != null) {
				user.dataReceived();
				System.out.println(strings[8]);
			}
		}
	}

	/**
	 * For each (0040,A043) item, two string fields form the key and subKey, and the first matching
	 * TagMapping is chosen. The value comes from the (0040,A300) item at the same index: its
	 * (0040,A30A) content parsed as a double, with the unit read from (0040,08EA). An exception on
	 * one item is reported and the loop moves on.
	 */
	void parseRecordItem(DicomObject subDirectoryRecord) {
		if (subDirectoryRecord == null)
			return;
		int itemsNumber = subDirectoryRecord.getSize_ge(64, 41027);
		int runner = 0;
		while (runner < itemsNumber) {
			DicomObject entry = (DicomObject) subDirectoryRecord.get_ge(64, 41027, runner);
			try {
				String key = entry.getS(91);
				if (key == null)
					return;
				String subKey = entry.getS(93);
				if (subKey == null)
					return;
				TagMapping mapping = null;
				for (TagMapping mapping2 : entries) {
					if (key.equals(mapping2.key) && subKey.equals(mapping2.subKey)) {
						mapping = mapping2;
						break;
					}
				}
				if (mapping == null)
					return;
				DicomObject sequence = (DicomObject) subDirectoryRecord.get_ge(64, 41728, runner);
				if (sequence != null) {
					DicomObject unitElement = (DicomObject) sequence.get_ge(64, 2282);
					String unit = "";
					Object valElement;
					if (unitElement != null) {
						unit = unitElement.getS(93);
						// Rewrites a matching unit, ignoring case, to strings[0], the same string
						// parseBlock uses to decide its scaling.
						if (unit.equalsIgnoreCase(strings[1]))
							unit = strings[0];
						valElement = sequence.get_ge(64, 41738);
					} else
						valElement = sequence.get_ge(64, 41738);
					if (valElement != null) {
						if (unit == null)
							unit = "";
						String value = valElement.toString();
						double d = Double.parseDouble(value);
						// The signed flag becomes the first argument, 1 or 0.
						measurement.setValue(mapping.signed ? 1 : 0, mapping.index, unit, d);
					}
				}
			} catch (Exception e) {
				ErrorReport.process(e);
			}
			runner++;
		}
	}

	public void parse(byte[] private_data_element) {
		// Dump...
		try {
			if (dumpEnabled) {
				File f = File.createTempFile(strings[16], strings[18],
						new File(AGlobal.getUserDir(), strings[17]));
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(private_data_element);
				fos.flush();
				fos.close();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// look for the little endian tag (0040,A020)
		int index = 0;
		// The search stops four bytes before the end, so index+3 stays inside the array. Bytes are
		// signed, so -96 is 0xA0. For a 10-byte blob, indices 0 to 5 are tried. With no match,
		// index ends at 6, the test below fails, and nothing is parsed.
		while (index < private_data_element.length - 4) {
			int dataStart = private_data_element[index];
			if (dataStart == 64) {
				dataStart = private_data_element[index + 1];
				if (dataStart == 0) {
					dataStart = private_data_element[index + 2];
					if (dataStart == 32) {
						dataStart = private_data_element[index + 3];
						if (dataStart == -96)
							break;
					}
				}
			}
			index++;
		}
		if (index < private_data_element.length - 4)
			parse(private_data_element, index);
	}

	/**
	 * Masking widens a signed byte to 0..255, so -96 becomes 160.
	 */
	private int toUnsigned(byte b) {
		return b & 0xFF;
	}

	/**
	 * Shared by every instance and reset at the start of each byte-stream parse.
	 */
	static int depth;
	static int position;
	static String group;
	static String element;
	static String value;
	static String unit;
	static short fetus;
	public static int debugLevel;
	private static final String[] strings;

	/**
	 * Reads 8-byte headers in a row: 4 tag bytes are skipped, and only the low two bytes of the
	 * 4-byte length are used. For example, 40 00 20 A0 1C 00 00 00 gives length 28, and parseBlock
	 * then walks 28 bytes. The loop ends when fewer than 8 bytes remain.
	 */
	private void parse(byte[] array, int start) {
		Parser.position = start;
		depth = 0;
		element = null;
		group = null;
		value = null;
		unit = null;
		fetus = 0;
		int length;
		while (Parser.position + 8 <= array.length) {
			Parser.position += 4;
			length = toUnsigned(array[Parser.position]) + (toUnsigned(array[Parser.position + 1]) << 8);
			Parser.position += 4;
			parseBlock(array, length);
		}
	}

	/**
	 * Each element header is group (2 bytes), element (2), and a 4-byte length of which only the
	 * low 16 bits are read. The size is clipped to the bytes left, so the String reads below stay
	 * within the array.
	 */
	private void parseBlock(byte[] array, int length) {
		depth++;
		int p;
		int groupId;
		int elementId;
		int size;
		int start = Parser.position;
		while (Parser.position < start + length) {
			if (Parser.position + 8 > array.length)
				break;
			p = Parser.position;
			groupId = toUnsigned(array[p]) + (toUnsigned(array[p + 1]) << 8);
			elementId = toUnsigned(array[p + 2]) + (toUnsigned(array[p + 3]) << 8);
			Parser.position += 4;
			size = toUnsigned(array[Parser.position]) + (toUnsigned(array[Parser.position + 1]) << 8);
			Parser.position += 4;
			size = Math.min(size, array.length - Parser.position);
			// item tag (FFFE,E000)
			if (groupId == 65534 && elementId == 57344) {
				if (Parser.position + 2 > array.length)
					break;
				parseBlock(array, toUnsigned(array[Parser.position])
						+ (toUnsigned(array[Parser.position + 1]) << 8));
				continue;
			}
			// Tags (0040,A160), (0040,A600) and (0040,A601) drop any partly collected code pair.
			if (groupId == 64 && (elementId == 41312 || elementId == 42496 || elementId == 42497)) {
				element = null;
				group = null;
				value = null;
			} else if (groupId == 8 && elementId == 256) {
				// (0008,0100) and (0008,0104) are kept only while unset, so the first code seen
				// after a reset wins.
				if (group == null)
					group = new String(array, Parser.position, size).trim();
			} else if (groupId == 8 && elementId == 260) {
				if (element == null)
					element = new String(array, Parser.position, size).trim();
			} else if (groupId == 64 && elementId == 41738) {
				value = new String(array, Parser.position, size).trim();
				TagMapping mapping = null;
				for (TagMapping mapEntry : entries) {
					if (group.equals(mapEntry.key) && element.equals(mapEntry.subKey)) {
						mapping = mapEntry;
						break;
					}
				}

				if (mapping != null) {
					// 92 is a backslash. Trailing backslashes are stripped, then the last
					// component is kept. For example, "1.2\3.4\" becomes "1.2\3.4", then "3.4".
					if (value.indexOf(92) > 0) {
						while (true) {
							if (value.charAt(value.length() - 1) != 92) {
								int val = value.lastIndexOf(92);
								value = value.substring(val + 1);
								break;
							}
							value = value.substring(0, value.length() - 1);
						}
					}

					try {
						String fvalue = value.toString();
						double dbl1;
						dbl1 = Double.parseDouble(fvalue);
						// A mapping whose unit equals strings[0] is scaled by ten, so 4.2 is
						// stored as 42.0. A value that is not numeric is dropped without a report.
						if (mapping.unit != null && mapping.unit.equals(strings[0])) {
							dbl1 *= 10.0D;
						}

						if (unit == null) {
							unit = "";
						}

						measurement.setValue(mapping.signed ? 1 : 0, mapping.index, unit, dbl1);
					} catch (NumberFormatException ignored) {
					}
				} else if (group.startsWith(strings[13]) && element.startsWith(strings[15])) {
					if (element.equals(strings[14])) {
						fetus = 0;
					}
					if (element.equals(strings[11])) {
						fetus = 1;
					}
					measurement.setFetus(fetus);
				} else {
					System.out.println(group + strings[12] + element);
				}
				// Each stored value uses up its pair, so the next value needs a fresh group and
				// element.
				element = null;
				group = null;
				value = null;
			}

			if (Parser.position + 8 > array.length)
				return;
			// a value starting with an item tag is parsed as a nested block, any other value is skipped
			groupId = toUnsigned(array[Parser.position]) + (toUnsigned(array[Parser.position + 1]) << 8);
			elementId = toUnsigned(array[Parser.position + 2]) + (toUnsigned(array[Parser.position + 3]) << 8);
			if (groupId == 65534 && elementId == 57344) {
				Parser.position += 4;
				size = toUnsigned(array[Parser.position]) + (toUnsigned(array[Parser.position + 1]) << 8);
				Parser.position += 4;
				parseBlock(array, size);
			} else {
				Parser.position += size;
			}
		}

		--depth;
	}

	static {
		// Each pooled string is XORed character by character with a key that repeats every five
		// characters, then interned into strings. The static walker state is also reset here.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] pool = new String[20];
		for (int pooledIndex = 0; pooledIndex < encoded.length; pooledIndex++) {
			char[] chars = encoded[pooledIndex].toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++) {
				int key;
				switch (charIndex % 5) {
				case 0:
					key = 44;
					break;
				case 1:
					key = 89;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 101;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ key);
			}
			pool[pooledIndex] = new String(chars).intern();
		}
		strings = pool;
		depth = 0;
		position = 0;
		group = null;
		element = null;
		value = null;
		unit = null;
		fetus = 0;
	}
}
