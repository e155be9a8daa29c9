/*
 * Reads audit rows from the database into a DataArray. getData picks one of two query texts, runs
 * it on the shared connection, and turns each row into a DataItem. The item's label comes from a
 * named list lookup, and several fields are derived from more than one column. Each item is
 * appended to the passed array, which also tracks the first and last row dates. Each non-empty
 * label is registered with Operator.
 */
package com.miroria.app.audit2.source;

import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.audit.DataArray;
import com.miroria.app.audit.Operator;
import com.miroria.app.audit2.AuditSource;
import com.miroria.app.audit2.DataItem;

import java.sql.ResultSet;
import java.sql.Statement;

public class SQLSource implements AuditSource {
	/**
	 * Static, so it is shared by every instance; any nonzero value changes both the query choice
	 * and the row handling in getData.
	 */
	public static int skipFlag;

	@Override
	public void getData(DataArray list) {
		// Database type 2 or a nonzero flag selects the alternative query text; any other type
		// uses the default one.
		String query = AProperties.DBType() == 2 || skipFlag != 0
				? STRINGS[3] : STRINGS[1];
		try {
			Statement stmt = AGlobal.getConnection().createStatement();
			ResultSet result = stmt.executeQuery(query);
			while (result.next()) {
				DataItem item = new DataItem();
				item.keyA = result.getInt(1);
				item.keyB = result.getInt(2);
				item.valueB = result.getFloat(3);
				// Column 4 holds an id that is looked up in a named list; the entry's text becomes
				// the item label.
				ListItem li = Lists.getItem(STRINGS[4],
						result.getInt(4));
				if (skipFlag != 0)
					return;
				// A missing or deleted list entry gets the placeholder text from the table instead
				// of the entry's text.
				if (li == null) {
					item.valueA = STRINGS[2];
				} else if (li.getDeleted()) {
					item.valueA = STRINGS[2];
				} else {
					item.valueA = li.toString();
					if (skipFlag != 0)
						item.valueA = STRINGS[2];
				}
				item.kind = result.getInt(5);
				item.firstValue = result.getFloat(6);
				item.secondValue = result.getFloat(7);
				item.thirdValue = result.getFloat(8);
				// Columns 13 and 14 are read here only as fallbacks for column 9; for example,
				// readings 0, 2.5 and 4 give a positiveValue of 2.5.
				float alternative = result.getFloat(13);
				float lastAlternative = result.getFloat(14);
				float preferred = result.getFloat(9);
				// first positive of the three readings, otherwise zero
				if (preferred > 0) {
					item.positiveValue = preferred;
				} else if (alternative > 0) {
					item.positiveValue = alternative;
				} else if (lastAlternative > 0) {
					item.positiveValue = lastAlternative;
					if (skipFlag != 0)
						item.positiveValue = 0f;
				} else {
					item.positiveValue = 0f;
				}
				item.fourthValue = result.getFloat(15);
				// For example, 3 and 5 give 4, while 3 and 0 give 3; when neither is positive,
				// averageValue is not assigned at all.
				float first = result.getFloat(16);
				float second = result.getFloat(17);
				// mean of both readings when both are positive, else the positive one
				if (first > 0 && second > 0) {
					item.averageValue = (first + second) / 2;
				} else if (first > 0) {
					item.averageValue = first;
				} else if (second > 0) {
					item.averageValue = second;
				}
				item.fifthValue = result.getFloat(18);
				item.sixthValue = result.getFloat(19);
				item.status = result.getInt(10);
				item.count = result.getInt(11);
				if (skipFlag != 0
						|| item.status != 2) {
					item.date = result.getDate(12);
				} else {
					// A status-2 row whose count is above 1 is promoted to status 3; the date is
					// read the same way in both branches.
					if (item.count > 1)
						item.status = 3;
					item.date = result.getDate(12);
				}
				// Undated rows leave the range alone. firstDate is set only while its time is
				// still 0, so the first dated row sets it; lastDate follows every dated row.
				if (skipFlag != 0
						|| item.date != null) {
					if (skipFlag != 0
							|| list.firstDate.getTime() == 0) {
						list.firstDate = item.date;
					}
					list.lastDate = item.date;
				}
				list.addElement(item);
				String n = item.valueA;
				// Non-empty labels are registered with Operator, keyed by the label's hash code.
				if (skipFlag != 0
						|| n.length() > 0) {
					n = item.valueA;
					Operator.addOperator(n, item.valueA
							.hashCode());
				}
				if (skipFlag != 0)
					break;
			}
			result.close();
			stmt.close();

		} catch (Exception e) {
			// Any failure, SQL or otherwise, is reported with a fixed context text; items already
			// appended stay in the list.
			ErrorReport.process(e, STRINGS[0]);
		}
	}

	/**
	 * Texts used by getData by position: 0 is the error context, 1 and 3 are the query texts, 2 is
	 * the placeholder label, and 4 is the list name.
	 */
	private static final String[] STRINGS;
	static {
		// string table, each entry XOR-decoded with a repeating five-step mask
		String[] encoded = { "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				// pos % 5 cycles the masks, so for example character 7 uses the mask for remainder
				// 2, which is 85.
				switch (pos % 5) {
				case 0:
					mask = 24;
					break;
				case 1:
					mask = 118;
					break;
				case 2:
					mask = 85;
					break;
				case 3:
					mask = 10;
					break;
				default:
					mask = 78;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
			}
			STRINGS[index] = new String(chars).intern();
		}
	}

}
