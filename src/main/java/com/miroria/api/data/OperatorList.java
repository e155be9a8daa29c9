/*
 * Syncs a stored operator list with the users reported by Trim1Risk, running only when the risk
 * object exists and is initialised. Every existing item is first marked deleted. Each user entry
 * carries an invitation text at index 0 and an id at index 1. Items whose associated value equals
 * that id get their text updated when it differs, and only the first such item is undeleted. A
 * user with no matching item gets a new item. The whole list, still-deleted items included, is
 * written back; any exception is passed to ErrorReport.
 */
package com.miroria.api.data;

import com.miroria.api.utils.ErrorReport;

import java.util.ArrayList;
import java.util.Iterator;

import org.talrilia.Trim1Risk;

public class OperatorList {
	private static final String[] strings;

	// Decodes the XOR-encoded string table.
	static {
		String[] encoded = { "", "" };
		char[] key = { 36, 116, 127, 81, 92 };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}

	public static void checkList() {
		Trim1Risk risk = Trim1Risk.getRisk();
		if (risk != null && Trim1Risk.isInitialised()) {
			try {
				ArrayList operators = new ArrayList();
				Iterator iter = Lists.iterator(strings[1]);

				while(iter.hasNext()) {
					ListItem item = (ListItem)iter.next();
					// Items whose id matches no current user stay deleted when the list is written
					// back.
					item.setDeleted(true);
					operators.add(item);
				}

				Iterator userIter = risk.getUsers().iterator();

				while(userIter.hasNext()) {
					ArrayList user = (ArrayList)userIter.next();
					String invitation = (String)user.get(0);
					String id = (String)user.get(1);
					boolean found = false;
					// new_id climbs to the largest itemId seen, so a new item gets max+1: ids
					// 10002 and 10005 give 10006, an empty list gives 10000; items added for
					// earlier users count too.
					int new_id = 9999;

					ListItem item;
					int dna;
					Iterator operatorIter = operators.iterator();
					while(operatorIter.hasNext()) {
						item = (ListItem)operatorIter.next();
						if (item.itemId > new_id) {
							new_id = item.itemId;
						}

						String associatedValue = item.getAssociatedValue();
						if (associatedValue != null && associatedValue.equals(id)) {
							dna = item.getDna();
							// The text is rewritten for every matching item, not just the first
							// one.
							boolean match = Text.get(dna).equals(invitation);
							if (!match) {
								Text.update(dna, invitation);
							}

							// only the first matching entry is restored
							if (!found) {
								item.setDeleted(false);
							}
							found = true;
						}
					}

					if (!found) {
						dna = Text.update(0, invitation);
						item = new ListItem(new_id + 1, dna);
						item.setAssociatedValue(id);
						operators.add(item);
					}
				}

				Lists.update(strings[1], operators.iterator());
				return;
			} catch (Exception e) {
				ErrorReport.process(e, strings[0]);
			}

		}
	}
}
