/*
 * Reads one pregnancy element from an XML DOM tree into public fields, and later writes those
 * fields into a RecordTree. read takes scalar values from the element's attributes and from up to
 * three kinds of child elements; two of those kinds are read only when the element is marked
 * active. A delivery child is read every time, and its own children become a list of (code, value)
 * pairs. store fills top-level values only where the tree has none yet, then appends one numbered
 * record unless a record with that number already exists. Every attribute, element and tree name
 * is taken from the strings table built in the static initializer.
 */
package com.miroria.app.interfaces.protos;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AttributeMap;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Plain holder filled once by read and consumed by store; it keeps no link to the DOM after read
 * returns.
 */
public class ProtosPregnancy {
	/**
	 * Set only by read, from a case-insensitive attribute match; a missing attribute leaves it
	 * false. It decides which attributes and children read looks at, and whether store writes the
	 * top-level values.
	 */
	boolean active;
	public int    number;
	public Date   startDate;
	public Date   endDate;
	public String note;
	public int    type;
	/**
	 * Declared as double but filled from getInt, so it only ever holds whole numbers.
	 */
	public double duration;
	public int    pregnancyType;
	public int    gestationDays;
	public Date   deliveryDate;
	public int    birthWeight;
	public String deliveryMode;
	public int    childCount;
	
	/**
	 * Stays null until an entry with a positive code is added; store treats null as "no entries".
	 */
	public ArrayList<IntPair> entries;
	
	/**
	 * Private, so instances come only from read.
	 */
	private ProtosPregnancy () {
	}
	
	public static ProtosPregnancy read (Node node) {
		ProtosPregnancy protos = new ProtosPregnancy();
		AttributeMap    map    = new AttributeMap (node.getAttributes());
		String          text   = map.getString (strings[21]);
		if (text != null && text.equalsIgnoreCase (strings[9]))
			protos.active = true;
		// Read whether or not the element is active, because store needs it for the
		// duplicate-record check.
		protos.number = map.getInt (strings[30]);
		if (protos.active) {
			text = map.getString (strings[6]);
			if (text != null)
				protos.startDate = ProtosClient.getKIMDate (text);
			text = map.getString (strings[29]);
			if (text != null)
				protos.endDate = ProtosClient.getKIMDate (text);
			protos.note = map.getString (strings[7]);
		}
		// From here on the node parameter is reused for each child, so the outer element is only
		// reachable through map and nodes.
		NodeList nodes = node.getChildNodes();
		for (int i = 0;  i < nodes.getLength();  i++) {
			node = nodes.item (i);
			if (protos.active) {
				if (node.getNodeName().equals (strings[12])) {
					map = new AttributeMap (node.getAttributes());
					String type = map.getString (strings[25]);
					if (type != null) {
						// A missing attribute, or one matching neither name, leaves type at 0.
						if (type.equalsIgnoreCase (strings[20]))
							protos.type = 1;
						else
						if (type.equalsIgnoreCase (strings[0]))
							protos.type = 3;
					}
					protos.duration = map.getInt (strings[5]);
					// Skips the later name checks, since this child has been handled.
					continue;
				}
			}
			if (protos.active) {
				if (node.getNodeName().equals (strings[23])) {
					map = new AttributeMap (node.getAttributes());
					protos.pregnancyType = map.getInt (strings[1]);
					protos.gestationDays = map.getInt (strings[28]);
					continue;
				}
			}
			// Delivery data is taken even for inactive elements. With several such children, later
			// ones overwrite the scalar fields, while entries keep growing because the list is
			// never reset.
			if (node.getNodeName().equals (strings[26])) {
				map = new AttributeMap (node.getAttributes());
				text = map.getString (strings[3]);
				if (text != null)
					protos.deliveryDate = ProtosClient.getKIMDate (text);
				protos.birthWeight = map.getInt (strings[18]);
				protos.deliveryMode = map.getString (strings[2]);
				protos.childCount = map.getInt (strings[19]);
				NodeList entryNodes = node.getChildNodes();
				for (int j = 0;  j < entryNodes.getLength();  j++) {
					// Reusing node does not disturb the outer loop, which fetches nodes.item(i)
					// fresh on each pass.
					node = entryNodes.item (j);
					if (node.getNodeName().equals (strings[32])) {
						AttributeMap nodeMap = new AttributeMap (node.getAttributes());
						IntPair      entry   = new IntPair();
						text = nodeMap.getString (strings[26]);
						// Several names map to the same code, e.g. strings[10] and strings[11]
						// both give 1. Text matching none of them adds nothing to first.
						if (text != null) {
							if (text.equalsIgnoreCase (strings[10]))
								entry.first = 1;
							else
							if (text.equalsIgnoreCase (strings[11]))
								entry.first = 1;
							else
							if (text.equalsIgnoreCase (strings[14]))
								entry.first = 3;
							else
							if (text.equalsIgnoreCase (strings[17]))
								entry.first = 5;
							else
							if (text.equalsIgnoreCase (strings[16]))
								entry.first = 5;
							else
							if (text.equalsIgnoreCase (strings[15]))
								entry.first = 6;
							else
							if (text.equalsIgnoreCase (strings[31]))
								entry.first = 6;
							else
							if (text.equalsIgnoreCase (strings[22]))
								entry.first = 6;
							else
							if (text.equalsIgnoreCase (strings[24]))
								entry.first = 7;
							else
							if (text.equalsIgnoreCase (strings[13]))
								entry.first = 6;
							else
							if (text.equalsIgnoreCase (strings[4]))
								entry.first = 10;
							else
							if (text.equalsIgnoreCase (strings[8]))
								entry.first = 11;
						}
						// Only positive codes are kept; the value is read only for kept entries.
						if (entry.first > 0) {
							entry.second = nodeMap.getInt (strings[27]);
							if (protos.entries == null)
								protos.entries = new ArrayList<IntPair>();
							protos.entries.add (entry);
						}
					}
				}
				// Fallback used when no child produced an entry: the delivery element's own
				// attribute is mapped to a single entry. This list accepts fewer names than the
				// per-child list above; strings[10], strings[16] and strings[22] are not matched
				// here.
				if (protos.entries == null) {
					text = map.getString (strings[26]);
					if (text != null) {
						IntPair entry = new IntPair();
						if (text.equalsIgnoreCase (strings[11]))
							entry.first = 1;
						else
						if (text.equalsIgnoreCase (strings[14]))
							entry.first = 3;
						else
						if (text.equalsIgnoreCase (strings[17]))
							entry.first = 5;
						else
						if (text.equalsIgnoreCase (strings[15]))
							entry.first = 6;
						else
						if (text.equalsIgnoreCase (strings[31]))
							entry.first = 6;
						else
						if (text.equalsIgnoreCase (strings[24]))
							entry.first = 7;
						else
						if (text.equalsIgnoreCase (strings[13]))
							entry.first = 6;
						else
						if (text.equalsIgnoreCase (strings[4]))
							entry.first = 10;
						else
						if (text.equalsIgnoreCase (strings[8]))
							entry.first = 11;
						if (entry.first > 0) {
							protos.entries = new ArrayList<IntPair>();
							protos.entries.add (entry);
						}
					}
				}
			}
		}
		return protos;
	}
	
	/**
	 * Always returns true. The two flags at the top are written on every call, before any other
	 * check.
	 */
	public boolean store (RecordTree tree) {
		tree.store (strings[40], true, null);
		tree.store (strings[42], true, null);
		if (active) {
			// Each value below is written only when the tree has no value under that name, so data
			// already in the tree is never overwritten.
			if (tree.get (strings[49], null) == null)
				tree.store (strings[49], number, null);
			if (startDate != null) {
				if (tree.get (strings[52], null) == null) {
					tree.store (strings[52], startDate, null);
					// The companion value 1 is written only together with a newly stored start
					// date.
					tree.store (strings[38], 1, null);
				}
			}
			if (endDate != null) {
				if (tree.get (strings[35], null) == null)
					tree.store (strings[35], endDate, null);
			}
			Variable v = tree.get (strings[46], null);
			if (v == null)
				tree.store (strings[46], type, null);
			v = tree.get (strings[39], null);
			if (v == null)
				tree.store (strings[39], duration, null);
			v = tree.get (strings[33], null);
			if (v == null) {
				// Writes 2 when pregnancyType is positive and also stores the value itself;
				// otherwise writes 1 and nothing more.
				tree.store (strings[33], pregnancyType > 0 ? 2 : 1, null);
				if (pregnancyType > 0)
					tree.store (strings[41], pregnancyType, null);
			}
			v = tree.get (strings[37], null);
			if (v == null) {
				tree.store (strings[37], gestationDays > 0 ? 2 : 1, null);
				if (gestationDays > 0)
					tree.store (strings[43], gestationDays / 7, null);
			}
		}
		// Returns without a record when there is no birth weight and no entries, and either the
		// element is active or there is no delivery date. For example, an inactive element with
		// only a delivery date still gets a record.
		if ((active || deliveryDate == null) && birthWeight <= 0 && entries == null)
			return (true);
		// skip adding a record when one with this number already exists
		boolean found = false;
		// Duplicates are looked for only when number is positive, so number 0 always appends a new
		// record. The cast truncates the stored double before comparing.
		if (number > 0) {
			for (int r = 0;  r < tree.getRecordCount (strings[51]);  r++) {
				Variable v = tree.get (strings[48], r);
				if (v != null && (int) v.toDouble() == number) {
					found = true;
					break;
				}
			}
		}
		if (found)
			return (true);
		tree.addRecord (strings[51]);
		// Selects the last record (count minus one) so the stores that follow go into it rather
		// than into whatever record was current.
		int index = tree.getRecordCount (strings[51]);
		tree.setCurrentRecord (strings[51], index - 1);
		tree.store (strings[48], number, null);
		if (deliveryDate != null)
			tree.store (strings[36], deliveryDate, null);
		if (birthWeight > 0)
			tree.store (strings[45], birthWeight, null);
		if (deliveryMode != null)
			tree.store (strings[44], deliveryMode, null);
		// A child count of 0 or below is stored as 1.
		tree.store (strings[34], Math.max (childCount, 1), null);
		if (entries != null) {
			for (int i = 0;  i < entries.size();  i++) {
				IntPair entry = entries.get(i);
				// The first pair uses the bare names; later pairs append their index, so three
				// entries give base, base1 and base2 for each of the two names.
				String  name  = strings[47];
				if (i > 0)
					name += i;
				tree.store (name, entry.first, null);
				name = strings[50];
				if (i > 0)
					name += i;
				tree.store (name, entry.second, null);
			}
		}
		return (true);
	}
	
	
	/**
	 * Parses the file named by strings[54], returns quietly if parsing yields null, and runs read
	 * on each top-level child with the matching element name.
	 */
	public static void main (String[] args) throws Exception {
		ArrayList<ProtosPregnancy> list   = new ArrayList<ProtosPregnancy>();
		FileInputStream            stream = new FileInputStream (strings[54]);
		Document                   doc    = ProtosClient.parseDocument (stream);
		stream.close();
		if (doc == null)
			return;
		Element   root = doc.getDocumentElement();
		// Merges adjacent text nodes before the children are scanned.
		root.normalize();
		NodeList  nodes = root.getChildNodes();
		for (int i = 0;  i < nodes.getLength();  i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals (strings[53]))
				list.add (read (node));
		}
	}
	/**
	 * Lookup table for every name used above. It is filled once in the static initializer and
	 * holds 55 entries.
	 */
	private static final String[] strings;
	// Builds the string table; each character is XOR-ed with a repeating five-value key.
	static {
		String[] S = new String [55];
		int i_S = 0;
		String s_S = "";
		// The state starts at -1, so the default case fills slot 0 first. After that, case k fills
		// slot k+1 and moves on to k+1. Case 53 fills slot 54, publishes the array and leaves the
		// loop.
		int key_S = -1;
		next:
		while (true) {
			int key = key_S;
			char[] c = s_S.toCharArray();
			int length = c.length;
			int i = 0;
			// For inputs longer than one character, decode starts false and the loop checks for
			// the end before setting decode. Each index is therefore XOR-ed exactly once before i
			// advances. For a length of 2, indexes 0 and 1 are each changed once, and the test 2
			// <= 2 then ends the inner loop.
			boolean decode = length == 1;
			while (true) {
				if (decode) {
					int k;
					// The value XOR-ed in depends only on the character's position modulo 5.
					switch (i % 5) {
					case 0:
						k = 96;
						break;
					case 1:
						k = 107;
						break;
					case 2:
						k = 111;
						break;
					case 3:
						k = 28;
						break;
					default:
						k = 92;
						break;
					}
					c[i] ^= k;
					i++;
					decode = false;
					continue;
				}
				if (length <= i) {
					// Interning lets equal table entries share one String instance.
					String ss = new String(c).intern();
					switch (key) {
					case 0:
						S[i_S] = ss;
						i_S = 2;
						s_S = "";
						key_S = 1;
						continue next;
					case 1:
						S[i_S] = ss;
						i_S = 3;
						s_S = "";
						key_S = 2;
						continue next;
					case 2:
						S[i_S] = ss;
						i_S = 4;
						s_S = "";
						key_S = 3;
						continue next;
					case 3:
						S[i_S] = ss;
						i_S = 5;
						s_S = "";
						key_S = 4;
						continue next;
					case 4:
						S[i_S] = ss;
						i_S = 6;
						s_S = "";
						key_S = 5;
						continue next;
					case 5:
						S[i_S] = ss;
						i_S = 7;
						s_S = "";
						key_S = 6;
						continue next;
					case 6:
						S[i_S] = ss;
						i_S = 8;
						s_S = "";
						key_S = 7;
						continue next;
					case 7:
						S[i_S] = ss;
						i_S = 9;
						s_S = "";
						key_S = 8;
						continue next;
					case 8:
						S[i_S] = ss;
						i_S = 10;
						s_S = "";
						key_S = 9;
						continue next;
					case 9:
						S[i_S] = ss;
						i_S = 11;
						s_S = "";
						key_S = 10;
						continue next;
					case 10:
						S[i_S] = ss;
						i_S = 12;
						s_S = "";
						key_S = 11;
						continue next;
					case 11:
						S[i_S] = ss;
						i_S = 13;
						s_S = "";
						key_S = 12;
						continue next;
					case 12:
						S[i_S] = ss;
						i_S = 14;
						s_S = "";
						key_S = 13;
						continue next;
					case 13:
						S[i_S] = ss;
						i_S = 15;
						s_S = "";
						key_S = 14;
						continue next;
					case 14:
						S[i_S] = ss;
						i_S = 16;
						s_S = "";
						key_S = 15;
						continue next;
					case 15:
						S[i_S] = ss;
						i_S = 17;
						s_S = "";
						key_S = 16;
						continue next;
					case 16:
						S[i_S] = ss;
						i_S = 18;
						s_S = "";
						key_S = 17;
						continue next;
					case 17:
						S[i_S] = ss;
						i_S = 19;
						s_S = "";
						key_S = 18;
						continue next;
					case 18:
						S[i_S] = ss;
						i_S = 20;
						s_S = "";
						key_S = 19;
						continue next;
					case 19:
						S[i_S] = ss;
						i_S = 21;
						s_S = "";
						key_S = 20;
						continue next;
					case 20:
						S[i_S] = ss;
						i_S = 22;
						s_S = "";
						key_S = 21;
						continue next;
					case 21:
						S[i_S] = ss;
						i_S = 23;
						s_S = "";
						key_S = 22;
						continue next;
					case 22:
						S[i_S] = ss;
						i_S = 24;
						s_S = "";
						key_S = 23;
						continue next;
					case 23:
						S[i_S] = ss;
						i_S = 25;
						s_S = "";
						key_S = 24;
						continue next;
					case 24:
						S[i_S] = ss;
						i_S = 26;
						s_S = "";
						key_S = 25;
						continue next;
					case 25:
						S[i_S] = ss;
						i_S = 27;
						s_S = "";
						key_S = 26;
						continue next;
					case 26:
						S[i_S] = ss;
						i_S = 28;
						s_S = "";
						key_S = 27;
						continue next;
					case 27:
						S[i_S] = ss;
						i_S = 29;
						s_S = "";
						key_S = 28;
						continue next;
					case 28:
						S[i_S] = ss;
						i_S = 30;
						s_S = "";
						key_S = 29;
						continue next;
					case 29:
						S[i_S] = ss;
						i_S = 31;
						s_S = "";
						key_S = 30;
						continue next;
					case 30:
						S[i_S] = ss;
						i_S = 32;
						s_S = "";
						key_S = 31;
						continue next;
					case 31:
						S[i_S] = ss;
						i_S = 33;
						s_S = "";
						key_S = 32;
						continue next;
					case 32:
						S[i_S] = ss;
						i_S = 34;
						s_S = "";
						key_S = 33;
						continue next;
					case 33:
						S[i_S] = ss;
						i_S = 35;
						s_S = "";
						key_S = 34;
						continue next;
					case 34:
						S[i_S] = ss;
						i_S = 36;
						s_S = "";
						key_S = 35;
						continue next;
					case 35:
						S[i_S] = ss;
						i_S = 37;
						s_S = "";
						key_S = 36;
						continue next;
					case 36:
						S[i_S] = ss;
						i_S = 38;
						s_S = "";
						key_S = 37;
						continue next;
					case 37:
						S[i_S] = ss;
						i_S = 39;
						s_S = "";
						key_S = 38;
						continue next;
					case 38:
						S[i_S] = ss;
						i_S = 40;
						s_S = "";
						key_S = 39;
						continue next;
					case 39:
						S[i_S] = ss;
						i_S = 41;
						s_S = "";
						key_S = 40;
						continue next;
					case 40:
						S[i_S] = ss;
						i_S = 42;
						s_S = "";
						key_S = 41;
						continue next;
					case 41:
						S[i_S] = ss;
						i_S = 43;
						s_S = "";
						key_S = 42;
						continue next;
					case 42:
						S[i_S] = ss;
						i_S = 44;
						s_S = "";
						key_S = 43;
						continue next;
					case 43:
						S[i_S] = ss;
						i_S = 45;
						s_S = "";
						key_S = 44;
						continue next;
					case 44:
						S[i_S] = ss;
						i_S = 46;
						s_S = "";
						key_S = 45;
						continue next;
					case 45:
						S[i_S] = ss;
						i_S = 47;
						s_S = "";
						key_S = 46;
						continue next;
					case 46:
						S[i_S] = ss;
						i_S = 48;
						s_S = "";
						key_S = 47;
						continue next;
					case 47:
						S[i_S] = ss;
						i_S = 49;
						s_S = "";
						key_S = 48;
						continue next;
					case 48:
						S[i_S] = ss;
						i_S = 50;
						s_S = "";
						key_S = 49;
						continue next;
					case 49:
						S[i_S] = ss;
						i_S = 51;
						s_S = "";
						key_S = 50;
						continue next;
					case 50:
						S[i_S] = ss;
						i_S = 52;
						s_S = "";
						key_S = 51;
						continue next;
					case 51:
						S[i_S] = ss;
						i_S = 53;
						s_S = "";
						key_S = 52;
						continue next;
					case 52:
						S[i_S] = ss;
						i_S = 54;
						s_S = "";
						key_S = 53;
						continue next;
					case 53:
						S[i_S] = ss;
						strings = S;
						break next;
					default:
						S[i_S] = ss;
						i_S = 1;
						s_S = "";
						key_S = 0;
						continue next;
					}
				}
				decode = true;
			}
		}
	}
}
