/*
 * Builds one markup document in memory from stored print blocks, then parses it back into a DOM
 * node. Each block definition comes from the print source as a byte payload, which is parsed with
 * a shared DocumentReader. The payload's top-level item elements are turned into entries appended
 * to a single StringWriter, with optional grouping. Entries can pull in other blocks inline, and
 * each block can list further block numbers to print after itself. Callers create the object, call
 * block or userBlock any number of times, then call getNode once to close the text and parse it.
 */
package com.miroria.api.print;

import com.miroria.api.data.DictUserItem;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Unit;
import com.miroria.api.print.source.SQLSource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SequenceBlock {
	/**
	 * Shared output buffer: the constructor writes the opening text, every print method appends to
	 * it, and getNode writes the closing text.
	 */
	StringWriter output;
	/**
	 * Created lazily by whichever method needs it first, then reused for every later parse.
	 */
	DocumentReader reader;
	/**
	 * Overwritten on every printBlockValue call, including recursive ones, so after a call it
	 * holds the id of the last block visited.
	 */
	int blockId;

	/**
	 * Supplies every block definition read by this object; each instance gets its own SQLSource.
	 */
	private PrintSource source = new SQLSource();

	/**
	 * Table of text fragments looked up by position throughout the class; filled once by the
	 * static initializer below.
	 */
	private static final String[] strings;
	static {
		long decoded;
		String[] values = new String[71];
		String encoded = "";
		// The state starts at -1 so the first pass lands in the default branch and fills slot 0.
		// Each later pass fills slot state+1 and advances the state, so 71 passes fill slots 0 to
		// 70 in order.
		int state = -1;

		// Each entry is XOR-decoded with a five-character key before it is stored.
		decode: while (true) {
			char[] chars = encoded.toCharArray();
			// The key position cycles with i % 5, so characters 0, 5, 10 and so on use the first
			// key value.
			for (int i = 0, len = chars.length; i < len;) {
				switch (i % 5) {
				case 0:
					decoded = 14;
					break;
				case 1:
					decoded = 43;
					break;
				case 2:
					decoded = 64;
					break;
				case 3:
					decoded = 55;
					break;
				default:
					decoded = 112;
				}
				chars[i++] ^= decoded;
			}
			encoded = new String(chars);

			// Picks the slot for the text just decoded. For example, state 3 stores into values[4]
			// and moves to state 4.
			switch (state) {
			case 0:
				values[1] = encoded.intern();
				encoded = "";
				state = 1;
				break;
			case 1:
				values[2] = encoded.intern();
				encoded = "";
				state = 2;
				break;
			case 2:
				values[3] = encoded.intern();
				encoded = "";
				state = 3;
				break;
			case 3:
				values[4] = encoded.intern();
				encoded = "";
				state = 4;
				break;
			case 4:
				values[5] = encoded.intern();
				encoded = "";
				state = 5;
				break;
			case 5:
				values[6] = encoded.intern();
				encoded = "";
				state = 6;
				break;
			case 6:
				values[7] = encoded.intern();
				encoded = "";
				state = 7;
				break;
			case 7:
				values[8] = encoded.intern();
				encoded = "";
				state = 8;
				break;
			case 8:
				values[9] = encoded.intern();
				encoded = "";
				state = 9;
				break;
			case 9:
				values[10] = encoded.intern();
				encoded = "";
				state = 10;
				break;
			case 10:
				values[11] = encoded.intern();
				encoded = "";
				state = 11;
				break;
			case 11:
				values[12] = encoded.intern();
				encoded = "";
				state = 12;
				break;
			case 12:
				values[13] = encoded.intern();
				encoded = "";
				state = 13;
				break;
			case 13:
				values[14] = encoded.intern();
				encoded = "";
				state = 14;
				break;
			case 14:
				values[15] = encoded.intern();
				encoded = "";
				state = 15;
				break;
			case 15:
				values[16] = encoded.intern();
				encoded = "";
				state = 16;
				break;
			case 16:
				values[17] = encoded.intern();
				encoded = "";
				state = 17;
				break;
			case 17:
				values[18] = encoded.intern();
				encoded = "";
				state = 18;
				break;
			case 18:
				values[19] = encoded.intern();
				encoded = "";
				state = 19;
				break;
			case 19:
				values[20] = encoded.intern();
				encoded = "";
				state = 20;
				break;
			case 20:
				values[21] = encoded.intern();
				encoded = "";
				state = 21;
				break;
			case 21:
				values[22] = encoded.intern();
				encoded = "";
				state = 22;
				break;
			case 22:
				values[23] = encoded.intern();
				encoded = "";
				state = 23;
				break;
			case 23:
				values[24] = encoded.intern();
				encoded = "";
				state = 24;
				break;
			case 24:
				values[25] = encoded.intern();
				encoded = "";
				state = 25;
				break;
			case 25:
				values[26] = encoded.intern();
				encoded = "";
				state = 26;
				break;
			case 26:
				values[27] = encoded.intern();
				encoded = "";
				state = 27;
				break;
			case 27:
				values[28] = encoded.intern();
				encoded = "";
				state = 28;
				break;
			case 28:
				values[29] = encoded.intern();
				encoded = "";
				state = 29;
				break;
			case 29:
				values[30] = encoded.intern();
				encoded = "";
				state = 30;
				break;
			case 30:
				values[31] = encoded.intern();
				encoded = "";
				state = 31;
				break;
			case 31:
				values[32] = encoded.intern();
				encoded = "";
				state = 32;
				break;
			case 32:
				values[33] = encoded.intern();
				encoded = "";
				state = 33;
				break;
			case 33:
				values[34] = encoded.intern();
				encoded = "";
				state = 34;
				break;
			case 34:
				values[35] = encoded.intern();
				encoded = "";
				state = 35;
				break;
			case 35:
				values[36] = encoded.intern();
				encoded = "";
				state = 36;
				break;
			case 36:
				values[37] = encoded.intern();
				encoded = "";
				state = 37;
				break;
			case 37:
				values[38] = encoded.intern();
				encoded = "";
				state = 38;
				break;
			case 38:
				values[39] = encoded.intern();
				encoded = "";
				state = 39;
				break;
			case 39:
				values[40] = encoded.intern();
				encoded = "";
				state = 40;
				break;
			case 40:
				values[41] = encoded.intern();
				encoded = "";
				state = 41;
				break;
			case 41:
				values[42] = encoded.intern();
				encoded = "";
				state = 42;
				break;
			case 42:
				values[43] = encoded.intern();
				encoded = "";
				state = 43;
				break;
			case 43:
				values[44] = encoded.intern();
				encoded = "";
				state = 44;
				break;
			case 44:
				values[45] = encoded.intern();
				encoded = "";
				state = 45;
				break;
			case 45:
				values[46] = encoded.intern();
				encoded = "";
				state = 46;
				break;
			case 46:
				values[47] = encoded.intern();
				encoded = "";
				state = 47;
				break;
			case 47:
				values[48] = encoded.intern();
				encoded = "";
				state = 48;
				break;
			case 48:
				values[49] = encoded.intern();
				encoded = "";
				state = 49;
				break;
			case 49:
				values[50] = encoded.intern();
				encoded = "";
				state = 50;
				break;
			case 50:
				values[51] = encoded.intern();
				encoded = "";
				state = 51;
				break;
			case 51:
				values[52] = encoded.intern();
				encoded = "";
				state = 52;
				break;
			case 52:
				values[53] = encoded.intern();
				encoded = "";
				state = 53;
				break;
			case 53:
				values[54] = encoded.intern();
				encoded = "";
				state = 54;
				break;
			case 54:
				values[55] = encoded.intern();
				encoded = "";
				state = 55;
				break;
			case 55:
				values[56] = encoded.intern();
				encoded = "";
				state = 56;
				break;
			case 56:
				values[57] = encoded.intern();
				encoded = "";
				state = 57;
				break;
			case 57:
				values[58] = encoded.intern();
				encoded = "";
				state = 58;
				break;
			case 58:
				values[59] = encoded.intern();
				encoded = "";
				state = 59;
				break;
			case 59:
				values[60] = encoded.intern();
				encoded = "";
				state = 60;
				break;
			case 60:
				values[61] = encoded.intern();
				encoded = "";
				state = 61;
				break;
			case 61:
				values[62] = encoded.intern();
				encoded = "";
				state = 62;
				break;
			case 62:
				values[63] = encoded.intern();
				encoded = "";
				state = 63;
				break;
			case 63:
				values[64] = encoded.intern();
				encoded = "";
				state = 64;
				break;
			case 64:
				values[65] = encoded.intern();
				encoded = "";
				state = 65;
				break;
			case 65:
				values[66] = encoded.intern();
				encoded = "";
				state = 66;
				break;
			case 66:
				values[67] = encoded.intern();
				encoded = "";
				state = 67;
				break;
			case 67:
				values[68] = encoded.intern();
				encoded = "";
				state = 68;
				break;
			case 68:
				values[69] = encoded.intern();
				encoded = "";
				state = 69;
				break;
			case 69:
				values[70] = encoded.intern();
				// The only exit from the labeled loop; it is reached after slot 70 is stored.
				break decode;
			// Reached only on the first pass, while state is still -1.
			default:
				values[0] = encoded.intern();
				encoded = "";
				state = 0;
				break;
			}
		}
		// Published only after all 71 slots are filled.
		strings = values;
	}

	/**
	 * Starts the buffer with its opening text; getNode later appends the matching closing text.
	 */
	public SequenceBlock() {
		output = new StringWriter();
		output.write(strings[70]);
	}

	/**
	 * Public entry point for printing a block that has no caller-supplied label.
	 */
	public void block(int nodeId) throws Exception {
		printBlock(nodeId, null);
	}

	protected void printBlock(int nodeId, String label) throws Exception {
		printBlockValue(nodeId, label, null);
	}

	/**
	 * Looks up the block and returns silently if there is no definition or no payload. A non-empty
	 * labelOverride replaces the definition's label; recursive calls use this to pass the parent's
	 * label down to referenced blocks.
	 */
	protected void printBlockValue(int nodeId, String label, String labelOverride) throws Exception {
		String string;
		NodeList list;
		int i;
		int value;
		Transformer copy;
		DOMSource source;
		ByteArrayOutputStream out;
		String copyString;
		// printedG tells whether a group is currently open, and lastValue holds the strings[40]
		// value of the item that opened it.
		boolean printedG = false;
		int lastValue = -1;
		this.blockId = nodeId;
		BlockDef userNodeDef = this.source.getBlock(nodeId);
		if (userNodeDef == null)
			return;
		if (userNodeDef.payload == null)
			return;
		// This changes the definition object returned by the source, not a copy made here.
		if (labelOverride != null && labelOverride.length() > 0)
			userNodeDef.label = labelOverride;
		if (this.reader == null) {
			this.reader = new DocumentReader(strings[0], false);
		}
		// A payload that does not parse yields null and the block prints nothing.
		Document doc = this.reader.readDocument(new ByteArrayInputStream(userNodeDef.payload));
		if (doc == null)
			return;
		Element page = doc.getDocumentElement();
		page.normalize();
		list = page.getChildNodes();

		// The first pass looks for a prebuilt child. On the first match, that child is copied to
		// the output verbatim and the method returns, skipping all the normal output.
		for (i = 0; i < list.getLength(); ++i) {
			Node curItem = list.item(i);
			String curName = curItem.getNodeName();

			if (curName.equals(strings[61])) {
				try {
					// An identity transformer serializes the matched DOM node to text.
					copy = TransformerFactory.newInstance().newTransformer();
					source = new DOMSource(curItem);
					out = new ByteArrayOutputStream();
					copy.transform(source, new StreamResult(out));
					copyString = out.toString();
					value = copyString.indexOf(strings[63]);
					// The text is trimmed only when the marker is found past position 0. It keeps
					// everything from two characters beyond the match; for example, a match at
					// index 5 keeps the text from index 7.
					if (value > 0)
						copyString = copyString.substring(value + 2);
					output.write(copyString);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return;
			}

		}

		// The header carries both the requested node id and the definition's own block id.
		output.write(
			strings[67] + nodeId + strings[58] + userNodeDef.blockId + strings[52]);

		if (userNodeDef.label != null && userNodeDef.label.length() > 0) {
			output.write(strings[64] + userNodeDef.label + strings[52]);
			// The kind is written only when a label was written and the kind is positive.
			if (userNodeDef.kind > 0)
				output.write(strings[62] + userNodeDef.kind + strings[52]);
		}
		output.write(strings[60] + userNodeDef.size + "");

		// Unlike the definition's label, the caller's label is passed through XMLUtils.format
		// before it is written.
		if (label != null && label.length() > 0)
			output.write(strings[25] + XMLUtils.format(label) + strings[52]);

		output.write(strings[53]);

		// The second pass handles only children named strings[4]. Items of kind 2 and items
		// flagged by strings[54] are skipped.
		for (i = 0; i < list.getLength(); ++i) {
			Node curItem = list.item(i);
			String curName = curItem.getNodeName();

			if (!curName.equals(strings[4]))
				continue;
			AttributeMap curAtts = new AttributeMap(curItem.getAttributes());
			int kind = curAtts.getInt(strings[18]);

			if (kind == 2)
				continue;
			String curType = curAtts.getString(strings[7]);

			if (curType.equals(""))
				continue;
			if (curType.equals("") || curAtts.getBoolean(strings[54]))
				continue;
			value = curAtts.getInt(strings[40]);
			if (kind == 1 || kind == 4) {
				// kinds 1 and 4 close any open group and start a new one
				if (printedG)
					output.write(strings[68]);
				// The label parameter is reused here for the group label; its own value was
				// already written above.
				printedG = true;
				lastValue = value;
				label = curAtts.getString(strings[69]);

				if (label == null || label.length() == 0 || label.equals(""))
					output.write(strings[57]);
				else
					output.write(strings[59] + XMLUtils.format(label) + strings[66]);
			} else if (printedG && userNodeDef.size == 0 && value <= lastValue && value > 0) {
				output.write(strings[68]);
				printedG = false;
			}
			// printedG is passed after any change above, so the item that opens a group is already
			// printed as a group member.
			printItem(list, i, curAtts, printedG, nodeId);

			if (curType.equals(""))
				output.write(strings[56]);
		}

		// Closes a group that is still open when the items run out.
		if (printedG)
			output.write(strings[68]);

		output.write(strings[65]);

		// The name holds the numbers of further blocks to print after this one. It is trimmed and
		// cut at the first ';' past position 0, so " 12;x" becomes "12".
		if (userNodeDef.name == null) {
			return;
		}
		if (userNodeDef.name.length() > 0) {
			userNodeDef.name = userNodeDef.name.trim();
			value = userNodeDef.name.indexOf(';');

			if (value > 0) {
				userNodeDef.name = userNodeDef.name.substring(0, value);
			}
		}

		StringTokenizer refs = new StringTokenizer(userNodeDef.name, "");

		while (refs.hasMoreTokens()) {
			string = refs.nextToken();

			// A token that is not an integer throws NumberFormatException, which stops the whole
			// print. Each referenced block inherits this block's label through labelOverride.
			printBlockValue(Integer.valueOf(string).intValue(), null, userNodeDef.label);
		}
	}

	/**
	 * Prints a user block with one level only: no grouping, no kind filtering, no prebuilt-copy
	 * check and no following referenced blocks. The flag strings[50] is written at most once,
	 * before the items.
	 */
	public void userBlock(int nodeId) throws Exception {
		BlockDef userNodeDef = source.getUserBlock(nodeId);

		if (userNodeDef == null)
			return;

		if (reader == null) {
			reader = new DocumentReader(strings[0], false);
		}
		Document doc = reader.readDocument(new ByteArrayInputStream(userNodeDef.payload));
		if (doc == null)
			return;
		Element page = doc.getDocumentElement();
		page.normalize();
		NodeList list = page.getChildNodes();
		
		output.write(
				strings[51] + userNodeDef.blockId + strings[52]);

			for (int i = 0; i < list.getLength(); ++i) {
				Node curItem = list.item(i);
				String curName = curItem.getNodeName();

				if (curName.equals(strings[4])) {
					AttributeMap curAtts = new AttributeMap(curItem.getAttributes());
					String curValue = curAtts.getString(strings[33]);

					// The scan keeps going until it finds an item whose strings[33] value the
					// source accepts. It breaks right after writing, so the flag appears once.
					if (!source.isFetal(curValue))
						continue;
					output.write(strings[50]);

					break;
				}
			}

			output.write(strings[53]);
		for (int i = 0; i < list.getLength(); ++i) {
			Node curItem = list.item(i);
			String curName = curItem.getNodeName();

			if (curName.equals(strings[4])) {
				AttributeMap curAtts = new AttributeMap(curItem.getAttributes());
				String curType = curAtts.getString(strings[7]);

				if (curType.equals(""))
					continue;
				if (curType.equals("") || curAtts.getBoolean(strings[54]))
					continue;

				// -1 is passed as the schema id for the DictUserItem lookups, and items are never
				// treated as grouped.
				printItem(list, i, curAtts, false, -1);

				if (curType.equals(""))
					output.write(strings[56]);
			}
		}
		output.write(strings[55]);
	}

	/**
	 * Must be called last. It appends the closing text, so a second call would append it again.
	 * getBytes uses the platform default charset, and the method returns null when the text does
	 * not parse.
	 */
	public Node getNode() {
		output.write(strings[1]);

		String result = output.toString();

		if (reader == null) {
			reader = new DocumentReader(strings[0], false);
		}
		Document doc = reader.readDocument(new ByteArrayInputStream(result.getBytes()));
		if (doc == null)
			return null;
		Element ele = doc.getDocumentElement();
		ele.normalize();

		return ele;
	}

	/**
	 * nodeId is the position of the current item in list; it is used to scan the items that
	 * follow. schemaId is forwarded to every DictUserItem lookup, and charAt(0) needs a non-empty
	 * type.
	 */
	protected void printItem(NodeList list, int nodeId, AttributeMap curAtts, boolean printedG, int schemaId)
			throws Exception {
		int m;
		String concept = curAtts.getString(strings[33]);
		String modifierId = curAtts.getString(strings[45]);
		String curType = curAtts.getString(strings[7]);
		String conceptName = null;

		// An item is dropped entirely if its concept name is suppressed. For 'Z' types the name
		// comes from strings[48], read from index 2 up to the next ':'. For example, "ab12:rest"
		// gives "12"; a ':' right at index 2 gives no name.
		if (concept != null && modifierId != null) {
			conceptName = concept + "" + modifierId;
			if (DictUserItem.isSuppressed(conceptName, schemaId))
				return;
		} else if (curType.charAt(0) == 'Z') {
			String comp = curAtts.getString(strings[48]);
			int error = comp.substring(2).indexOf(':');

			if (error > 0) {
				conceptName = comp.substring(2, 2 + error) + "";
				if (DictUserItem.isSuppressed(conceptName, schemaId))
					return;
			}
		}

		// An 'A' item prints the referenced block inline, using the item's label, in place of an
		// entry of its own.
		if (curType.charAt(0) == 'A') {
			printBlock(curAtts.getInt(strings[36]), curAtts.getString(strings[23]));

			return;
		}

		if (curType.charAt(0) == 'R' && curAtts.getBoolean(strings[6]))
			return;
		// The size uses the last positive value among the attribute, getDna, strings[35] and
		// getPrintDna. For example, 10, 0, 20, 0 gives 20.
		int size = curAtts.getInt(strings[8]);
		int partialLength = DictUserItem.getDna(conceptName, schemaId);
		if (partialLength > 0)
			size = partialLength;
		partialLength = curAtts.getInt(strings[35]);
		if (partialLength > 0)
			size = partialLength;
		partialLength = DictUserItem.getPrintDna(conceptName, schemaId);
		if (partialLength > 0)
			size = partialLength;
		// getPostDna wins when non-zero. Otherwise the strings[21] attribute is used, and in one
		// type case the dictionary unit's value is the last fallback.
		int totalLength = DictUserItem.getPostDna(conceptName, schemaId);

		if (totalLength == 0) {
			totalLength = curAtts.getInt(strings[21]);
			if (totalLength == 0 && curType.equals("")) {
				Unit units = Dictionary.getUnits(conceptName);
				if (units != null)
					totalLength = units.getDna();
			}
		}
		// partialLength is reused for the item's strings[40] value, which is written below even
		// when it is zero.
		partialLength = curAtts.getInt(strings[40]);

		int multURMin = curAtts.getInt(strings[29]);
		int multURMax = curAtts.getInt(strings[41]);
		int patternMin = curAtts.getInt(strings[46]);
		int patternMax = curAtts.getInt(strings[37]);

		String pattern = Dictionary.getList(conceptName);
		String visual = curAtts.getString(strings[22]);

		// Kind 3 drops the size. Kind 4 writes the size in a separate fragment before the entry
		// and then zeroes it, so it is not written twice.
		int kind = curAtts.getInt(strings[18]);
		if (kind == 3)
			size = 0;
		else if (kind == 4) {
			output.write(strings[49] + size + strings[30]);
			size = 0;
		}
		int assureLen = curAtts.getInt(strings[3]);

		String comp = curAtts.getString(strings[38]);

		// Items inside an open group get an extra prefix before the entry opening.
		if (printedG)
			output.write(strings[26]);
		output.write(strings[2]);

		if (modifierId != null && modifierId.length() > 0)
			output.write(strings[31] + concept + "" + modifierId + "");
		output.write(strings[43] + curType + "");
		if (size > 0)
			output.write(strings[42] + size + "");
		if (totalLength > 0)
			output.write(strings[27] + totalLength + "");

		output.write(strings[44] + partialLength + "");

		if (multURMin > 0)
			output.write(strings[17] + multURMin + "");
		if (multURMax > 0)
			output.write(strings[16] + multURMax + "");

		// 'N' items always write both pattern bounds, even when they are zero.
		if (curType.charAt(0) == 'N') {
			output.write(strings[9] + patternMin + "" + patternMax + "");
		}
		if (pattern != null && pattern.length() > 0) {
			output.write(strings[47] + pattern + "");
		}
		if (visual != null && visual.length() > 0) {
			output.write(strings[20] + visual + strings[15]);
		}
		// 'Z' items write two attributes, each escaped with XMLUtils.format and only when present.
		if (curType.charAt(0) == 'Z') {
			String zComp = curAtts.getString(strings[48]);

			if (zComp != null) {
				output.write(strings[28] + XMLUtils.format(zComp) + "");
			}
			zComp = curAtts.getString(strings[5]);
			if (zComp != null) {
				output.write(strings[34] + XMLUtils.format(zComp) + "");
			}
		}
		// For 'B' items, assureLen 1 and 2 select different fragments; other values write neither.
		if (curType.charAt(0) == 'B' && assureLen == 1) {
			output.write(strings[39]);
		}
		if (curType.charAt(0) == 'B' && assureLen == 2)
			output.write(strings[13]);
		if (curType.charAt(0) == 'N' && comp != null && comp.equalsIgnoreCase(strings[24]))
			output.write(strings[12]);
		if (curType.charAt(0) == 'T') {
			if (comp != null) {
				if (comp.equalsIgnoreCase(""))
					output.write(strings[39]);
				else if (comp.equalsIgnoreCase(""))
					output.write(strings[11]);
			}

			// The detail is written only for 'T' items.
			String detail = curAtts.getString(strings[19]);
			if (detail != null && detail.length() > 0) {
				output.write(strings[10] + XMLUtils.format(detail) + "");
			}
			String itemLabel = curAtts.getString(strings[23]);
			if (itemLabel != null && itemLabel.length() > 0) {
				output.write(strings[25] + XMLUtils.format(itemLabel) + "");
			} else if (comp != null && comp.equalsIgnoreCase("")) {
				// without a label, the following items up to the next 'T' item are joined into one
				String pairString = "";

				// The scan stops at the next 'T' item or at an item whose strings[40] value is 1
				// or less. Items missing a concept or modifier are skipped without stopping the
				// scan. For example, following values 2, 3, 1 join only the first two, separated
				// by strings[32].
				for (m = nodeId + 1; m < list.getLength(); ++m) {
					Node pairItem = list.item(m);
					String pairName = pairItem.getNodeName();

					if (!pairName.equals(strings[4]))
						continue;
					AttributeMap pairAtts = new AttributeMap(pairItem.getAttributes());
					String pairType = pairAtts.getString(strings[7]);

					if (pairType.charAt(0) == 'T')
						break;
					if (pairAtts.getInt(strings[40]) <= 1)
						break;
					String pairMinor = pairAtts.getString(strings[33]);
					String pairModifier = pairAtts.getString(strings[45]);

					if (pairMinor == null || pairModifier == null)
						continue;
					if (pairString.length() > 0)
						pairString += strings[32];
					pairString += pairMinor + "" + pairModifier;
				}

				// Nothing is written when no following item qualified.
				if (pairString.length() > 0)
					output.write(strings[25] + XMLUtils.format(pairString) + "");
			}
		} else {
			// Non-'T' types write only their own label, never a joined one.
			String itemLabel = curAtts.getString(strings[23]);
			if (itemLabel != null && itemLabel.length() > 0) {
				output.write(strings[25] + XMLUtils.format(itemLabel) + "");
			}
		}
		// Closes the entry; every path that reaches this point wrote strings[2] as its opening.
		output.write(strings[14]);
	}
}
