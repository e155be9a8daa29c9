/*
 * A Swing panel that shows a record set as a read-only table, one row per record that has data.
 * The constructor splits a column list into field names or expressions, installs the model and a
 * shared renderer, and sizes each column from font metrics. setValue walks every record of the set
 * and reads each column in one of three ways: directly, as a collected VariableSummary for
 * one-to-many entities, or as an evaluated expression. It restores the record cursors afterwards.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATable;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.AField;
import com.miroria.api.datascreen.ALabel;
import com.miroria.api.datascreen.DScreen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ASummaryTable
	extends JPanel
	implements AField
{
	DScreen screen;

	ATable          table   = new ATable();
	/**
	 * Column expressions in the order given; the constructor reads entry i for table column i, so
	 * the model must expose no more columns than this list holds.
	 */
	ArrayList<String>    columnNames = new ArrayList<String>();
	SummaryTableModel model;

	/**
	 * Used only to measure date columns, by formatting today's date in medium style.
	 */
	DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

	private static final String[] STRINGS = {
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode("")
	};

	/** Decodes a string stored in obfuscated form. */
	private static String decode(String text)
	{
		// Each character is XORed with a key chosen by its position modulo 5, so the five keys
		// repeat; applying the same pass twice gives back the input, and the result is interned.
		char[] chars = text.toCharArray();

		for (int i = 0; i < chars.length; i++)
		{
			int key;

			switch (i % 5)
			{
				case 0: key = 9; break;
				case 1: key = 9; break;
				case 2: key = 116; break;
				case 3: key = 38; break;
				default: key = 38; break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	public ASummaryTable(DScreen screen, int textId, String columnNameList)
	{
		super();

		this.screen = screen;

		// StringTokenizer skips empty tokens, so repeated delimiters never add an empty column.
		StringTokenizer st = new StringTokenizer(columnNameList, STRINGS[1]);

		while (st.hasMoreTokens())
		{
			columnNames.add(st.nextToken());
		}

		// add our summary table model

		model = new SummaryTableModel(this);
		// The column loop below reads columns from the column model, so the model must be
		// installed before it runs.
		table.setModel(model);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setCellSelectionEnabled(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// One renderer instance is shared by every column.
		SummaryCellRenderer c = new SummaryCellRenderer(this);

		FontMetrics fm = table.getFontMetrics(table.getFont());

		TableColumnModel tcm = table.getColumnModel();

		for (int i = 0; i < tcm.getColumnCount(); i++)
		{
			TableColumn col = tcm.getColumn(i);
			col.setCellRenderer(c);

			String type = Dictionary.getType(columnNames.get(i));

			boolean isDate = type.equals("");

			if (isDate)
			{
				// Date columns are pinned to the measured text plus 4 px, with 8 px of slack; for
				// example, text 70 px wide gives a minimum of 74 and a maximum of 82.
				int w = fm.stringWidth(dateFormat.format(Calendar.getInstance().getTime())) + 4;
				col.setMinWidth(w);
				col.setMaxWidth(w + 8);
			}
			else
			{
				isDate = type.equals("") || type.equals("");

				if (isDate)
				{
					col.setPreferredWidth(200);
				}
				else
				{
					String name = model.getColumnName(i);

					// Six leading and seven trailing characters are dropped only from the name
					// used for measuring; the header text itself is unchanged.
					boolean isOneToMany = name.startsWith(STRINGS[3]);

					if (isOneToMany)
					{
						name = name.substring(6);
					}

					boolean hasMaxOrSum = name.endsWith(STRINGS[2]);

					if (hasMaxOrSum)
					{
						name = name.substring(0, name.length() - 7);
					}

					String name2 = name;

					int pos = name2.indexOf(STRINGS[5]);

					// When the separator is in the first half, the text after it is kept,
					// otherwise the text before it. For a 20-character name, (20-4)/2 is 8, so pos
					// 3 keeps substring(7) and pos 12 keeps substring(0, 12).
					if (pos > 0)
					{
						if (pos < (name2.length() - 4) / 2)
						{
							name2 = name2.substring(pos + 4);

						}
						else
						{
							name2 = name2.substring(0, pos);
						}
					}

					// The minimum width fits the measured name plus 2 px, and the preferred width
					// adds another 16.
					int w = fm.stringWidth(name2) + 2;

					col.setMinWidth(w);
					col.setPreferredWidth(w + 16);
				}
			}
		}

		// set the scroll pane

		setLayout(new BorderLayout());

		// The label is added only for a positive text id.
		if (textId > 0)
		{
			ALabel label = new ALabel(textId);
			label.setHorizontalTextPosition(JLabel.CENTER);
			add(label, STRINGS[4]);
		}

		JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane, STRINGS[0]);

		JTableHeader header = table.getTableHeader();

		int w = header.getWidth();
		// Only the header height is forced, to 30 px; the width stays whatever the header
		// currently reports.
		header.setPreferredSize(new Dimension(w, 30));
	}

	/**
	 * The model is cleared, then rebuilt from every record of the set. A row's height grows to fit
	 * its tallest one-to-many column.
	 */
	@Override
	public boolean setValue(
		RecordTree recordTree,
		String columnName,
		Calculator lcmcode,
		boolean isTrial)
	{
		String setName = STRINGS[7];
		String dcName = STRINGS[8];

		model.clear();

		int recordCount = recordTree.getRecordCount(setName);
		int outerRecord = recordTree.getCurrentRecord(setName);
		int dc_record = recordTree.getCurrentRecord(dcName);

		// Cursor moves below run with temp fire on; the finally block puts both saved cursors and
		// the flag back even if a read throws.
		recordTree.setTempFire(true);

		try
		{
			for (int i = 0; i < recordCount; i++)
			{
				recordTree.setCurrentRecord(setName, i);

				// Each row starts at the table's default row height.
				int biggest = table.getRowHeight();

				Vector<Object> row = new Vector<Object>();

				for (String col : columnNames)
				{
					boolean isField = Calculator.isVariable(col);

					if (isField)
					{
						int dotPos = col.indexOf('.');

						String entityName = col.substring(0, dotPos);

						boolean dcFlag = entityName.equalsIgnoreCase(setName);

						if (dcFlag)
						{
							row.add(recordTree.get(col, null));
						}
						else
						{
							boolean dc2Flag = entityName.equalsIgnoreCase(STRINGS[6]);

							if (dc2Flag)
							{
								row.add(recordTree.get(col, null));
							}
							else
							{
								// Columns of other entities are either collected across all their
								// records, when the entity is one-to-many, or read at the current
								// record.
								boolean isOneToMany = recordTree.getOneToMany(entityName);

								if (isOneToMany)
								{
									// get the records

									int myCount = recordTree.getRecordCount(entityName);

									VariableSummary vs = new VariableSummary(this, col);

									for (int j = 0; j < myCount; j++)
									{
										recordTree.setCurrentRecord(entityName, j);

										vs.add(recordTree.get(col, null));
									}

									row.add(vs);

									// Stacked rows plus a 1 px gap between each: 3 records at 16
									// px give 48 + 2 = 50. With zero records the value is -1,
									// which never beats biggest.
									int hgt = myCount * table.getRowHeight() + (myCount - 1);

									if (hgt > biggest)
										biggest = hgt;
								}
								else
								{
									row.add(recordTree.get(col, null));
								}
							}
						}
					}
					else
					{
						// Non-variable columns are evaluated as expressions, and the Variable
						// object itself is stored, so such a column is never null and always
						// counts as data below.
						Variable v = new Variable(recordTree.getCalculator());
						v.Evaluate(col);

						row.add(v);
					}
				}

				// add the row if any column has data

				boolean hasData = false;

				// The first non-null plain value marks the row as having data; a VariableSummary
				// counts only if it holds a non-null element, so empty or all-null summaries are
				// skipped.
				for (Object o : row)
				{
					if (o == null)
					{
						continue;
					}

					boolean isColl = o instanceof VariableSummary;

					if (isColl)
					{
						VariableSummary vs = (VariableSummary) o;

						if (vs.size() == 0)
						{
							continue;
						}

						for (Variable v : vs)
						{
							if (v != null)
							{
								hasData = true;
								break;
							}
						}

						if (!hasData)
						{
							continue;
						}
					}
					else
					{
						hasData = true;
					}

					break;
				}

				if (hasData)
				{
					model.addRow(row);

					// The height applies to the row just appended, at index rowCount - 1.
					table.setRowHeight(model.getRowCount() - 1, biggest);
				}
			}
		}
		finally
		{
			recordTree.setCurrentRecord(setName, outerRecord);
			recordTree.setCurrentRecord(dcName, dc_record);
			recordTree.setTempFire(false);
		}

		// Returns true whether or not any row was added.
		return true;
	}

	/**
	 * The remaining interface methods leave this field inert: the other setters do nothing,
	 * isFilled and isChangeable report false, and Validate reports true.
	 */
	@Override
	public void setValue(RecordTree recordTree, Variable variable) {}

	@Override
	public void setValue(RecordTree recordTree, String value) {}

	@Override
	public boolean ReadList(String filename, int keyId) { return false; }

	@Override
	public void setStyle(String style) {}

	@Override
	public boolean Validate(boolean repair)
	{
		return true;
	}

	@Override
	public boolean isFilled()
	{
		return false;
	}

	@Override
	public void setChangeable(boolean isChangeable) {}

	@Override
	public boolean isChangeable()
	{
		return false;
	}

	@Override
	public void setRow(int rows) {}

	@Override
	public void cleanup() {}
}
