/*
 * A vector of variables that renders itself as a one-line summary for a summary table. The
 * constructor sets prefixMatched by testing the lower-cased list name against an entry of a static
 * string table, which the class initializer fills once. toString walks the vector with a position
 * counter that also counts null entries. For each value it appends a separator, an optional
 * formatted position prefix, and the value as a date, list text or toString, chosen by the list's
 * dictionary type. The table also supplies the opening and closing text.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Lists;
import com.miroria.api.datascreen.Fetus;

import java.util.Iterator;
import java.util.Vector;

class VariableSummary extends Vector<Variable>
{
	private static final String[] strings;
	final ASummaryTable summaryTable;
	String listName;
	boolean prefixMatched;

	VariableSummary(ASummaryTable summaryTable, String listName)
	{
		this.summaryTable = summaryTable;
		this.listName = listName;
		String s = listName.toLowerCase();
		prefixMatched = s.startsWith(strings[5]);
	}

	@Override
	public String toString()
	{
		String type = Dictionary.getType(listName);
		int i = 0;
		StringBuilder summary = new StringBuilder(strings[3]);
		for(Iterator e = iterator(); e.hasNext();)
		{
			// The separator is decided by the builder's length before this entry: only content
			// longer than 6 characters gets a separator first.
			boolean addSpace = summary.length() > 6;
			Variable v = (Variable)e.next();

			// A null entry adds nothing but still advances i, so later prefixes keep matching each
			// value's index in the vector.
			if (v == null)
			{
				i++;
				continue;
			}
			if (addSpace)
				summary.append(strings[1]);
			if (prefixMatched)
			{
				// The prefix formats i, the entry's index in the vector, using a pattern from the
				// table.
				summary.append(Fetus.format(strings[0], i));
				summary.append(strings[4]);
			}
			if (type.equals(""))
				summary.append(summaryTable.dateFormat.format(v.toDate()));
			else if (type.equals(""))
				summary.append(Lists.getListText(Dictionary.getList(listName), v.toInt()));
			else
				summary.append(v.toString());
			i++;
		}
		summary.append(strings[2]);
		return summary.toString();
	}

	static
	{
		// Each pass turns s into characters, masks them by position, interns the result and stores
		// it at index j. The switch on i then advances j and i, so slots 0 to 5 are filled in
		// order, and case 4 leaves the loop after slot 5.
		String s = "";
		int i = -1;
		String as[] = new String[6];
		String as1[] = as;
		int j = 0;

		// Decodes the string table: each character is XOR-ed with a five-value key
		decode:
		do
		{
			char ac[] = s.toCharArray();
			int k = 0;
			while (k < ac.length)
			{
				// The mask value cycles with k % 5, so characters 0, 5 and 10 share one value and
				// positions 4 and 9 take the default.
				ac[k] ^= switch(k % 5)
				{
					default:
						yield 97;
					case 0:
						yield 29;
					case 1:
						yield 67;
					case 2:
						yield 36;
					case 3:
						yield 124;
				};
				k++;
			}
			String s2 = new String(ac);
			s2 = s2.intern();
			switch(i)
			{
				default:
					as1[j] = s2;
					as1 = as;
					j = 1;
					s = "";
					i = 0;
					break;

				case 0:
					as1[j] = s2;
					as1 = as;
					j = 2;
					s = "";
					i = 1;
					break;

				case 1:
					as1[j] = s2;
					as1 = as;
					j = 3;
					s = "";
					i = 2;
					break;

				case 2:
					as1[j] = s2;
					as1 = as;
					j = 4;
					s = "";
					i = 3;
					break;

				case 3:
					as1[j] = s2;
					as1 = as;
					j = 5;
					s = "";
					i = 4;
					break;

				case 4:
					as1[j] = s2;
					break decode;
			}
		} while (true);
		// The static final field is assigned only after all six slots are set.
		strings = as;
	}
}
