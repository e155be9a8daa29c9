/*
 * Saves matching entries from a RecordTree as a new grouped record. The constructor requires both
 * nodes. refresh decides the scope: if the tree already holds records under the key that
 * saveRecord adds, it saves only the fallback node's level. Otherwise it calls saveRecord once for
 * each selected entry's level. saveRecord copies cloned variables from up to five qualifying
 * entries at that level into a map, with keys suffixed by group number. It then adds a record,
 * puts each value under a common path prefix and stores the tree.
 */
package com.miroria.api.data;

import com.miroria.api.calculator.Variable;

import java.util.HashMap;
import java.util.Iterator;

public class ObstetricHistory {
	private static final String[] strings;

	// Decodes the XOR-encoded string table.
	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", ""
		};
		char[] key = { 28, 61, 119, 36, 48 };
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
	DataSet node;
	DataSet fallbackNode;
	RecordTree records;

	/**
	 * Either node being null throws IllegalArgumentException; records is stored unchecked.
	 */
	ObstetricHistory(RecordTree records, DataSet node, DataSet fallbackNode) {
		this.records = records;
		if (node == null | fallbackNode == null) {
			throw new IllegalArgumentException();
		} else {
			this.node = node;
			this.fallbackNode = fallbackNode;
		}
	}

	/**
	 * The first refresh on an empty tree saves every selected level, and later refreshes save only
	 * the fallback node's level, because saveRecord adds records under this same key.
	 */
	void refresh() {
		if (this.records.getRecordCount(strings[10]) > 0) {
			this.saveCurrent();
		} else {
			this.saveAll();
		}
	}

	/**
	 * Entries sharing a level each trigger their own saveRecord, so that level gets one record per
	 * entry.
	 */
	private void saveAll() {
		Iterator iter = this.records.select(strings[0]).iterator();
		while (iter.hasNext()) {
			DataSet value = (DataSet) iter.next();
			this.saveRecord(value.getLevel());
		}
	}

	private void saveCurrent() {
		this.saveRecord(this.fallbackNode.getLevel());
	}

	// Collects the matching entries (at most five) into numbered value groups and stores them as a new record.
	private void saveRecord(int extra) {
		// obGrp is the key suffix: "" for the first group, then "1" to "4".
		String obGrp = "";
		int groupCount = 0;
		HashMap values = new HashMap();

		DataSet extra1;
		Variable gestation;
		Variable ltmp;
		Variable tmp;
		for (Iterator iter = this.records.select(strings[13]).iterator(); iter.hasNext(); ) {
			extra1 = (DataSet) iter.next();
			// Entries on other levels are skipped, and entries missing either required variable do
			// not count as a group.
			if (extra1.getLevel() != extra) {
				continue;
			}

			gestation = extra1.getVariable(strings[19], (Variable) null);
			ltmp = extra1.getVariable(strings[13], (Variable) null);
			if (gestation == null || ltmp == null) {
				continue;
			}

			// Only the first group also copies these shared values, stored without a suffix.
			if (groupCount == 0) {
				values.put(strings[16] + obGrp, (Variable) gestation.clone());
				tmp = extra1.getVariable(strings[1], (Variable) null);
				if (tmp != null) {
					values.put(strings[4], (Variable) tmp.clone());
				}

				tmp = extra1.getVariable(strings[8], (Variable) null);
				if (tmp != null) {
					values.put(strings[8], (Variable) tmp.clone());
				}

				tmp = extra1.getVariable(strings[20], (Variable) null);
				if (tmp != null) {
					values.put(strings[20], (Variable) tmp.clone());
				}

				tmp = extra1.getVariable(strings[5], (Variable) null);
				if (tmp != null) {
					values.put(strings[3], (Variable) tmp.clone());
				}
			}

			values.put(strings[13] + obGrp, (Variable) ltmp.clone());
			tmp = extra1.getVariable(strings[17], (Variable) null);
			if (tmp != null) {
				values.put(strings[11] + obGrp, (Variable) tmp.clone());
			}

			tmp = extra1.getVariable(strings[9], (Variable) null);
			if (tmp != null) {
				values.put(strings[18] + obGrp, (Variable) tmp.clone());
			}

			tmp = extra1.getVariable(strings[21], (Variable) null);
			if (tmp != null) {
				values.put(strings[14] + obGrp, (Variable) tmp.clone());
			}

			tmp = extra1.getVariable(strings[2], (Variable) null);
			if (tmp != null) {
				values.put(strings[6] + obGrp, (Variable) tmp.clone());
			}

			++groupCount;
			obGrp = "" + groupCount;

			// After the fifth qualifying entry groupCount is 5 and the loop stops, so at most five
			// groups are kept.
			if (groupCount > 4) {
				break;
			}
		}

		// If no entry qualified, no record is added or stored; otherwise the group count is saved
		// as its own variable.
		if (values.size() > 0) {
			Variable xtra = new Variable(this.records.getCalculator());
			xtra.Assign(groupCount);
			values.put(strings[15], xtra);
			// The record is added before the values are put, and store runs once after all of
			// them.
			this.records.addRecord(strings[10]);
			Iterator keyIter = values.keySet().iterator();

			while (keyIter.hasNext()) {
				String key = (String) keyIter.next();
				String path = strings[7] + key;
				this.records.put(path, (Variable) values.get(key), (String) null);
			}

			this.records.store(strings[12], true, (String) null);
		}
	}
}
