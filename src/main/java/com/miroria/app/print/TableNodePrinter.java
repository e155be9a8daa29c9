/*
 * Builds a printable table from a DOM node and fills each cell with text, images, bars and graphs
 * drawn from the report's record data. print() reads the grid size, handles column, span and cell
 * child nodes, then emits rows to a PFTable in row-major order, converting each CellContent into a
 * frame sized to its final column width. printContent() walks a cell node's children recursively
 * and appends each recognised kind to the same CellContent, evaluating conditions and switching
 * records through the ReportPrinter's calculator and record tree. The fields repeatDepth,
 * parentRecord and parentRecordIndex carry state across nested repeat nodes. Exceptions in print
 * are passed to ErrorReport.process, and print then returns true.
 */
package com.miroria.app.print;

import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.Chart;
import com.miroria.api.chart.Graph;
import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFAlignment;
import com.miroria.api.print.framework.PFCmUnit;
import com.miroria.api.print.framework.PFFrame;
import com.miroria.api.print.framework.PFInchUnit;
import com.miroria.api.print.framework.PFTable;
import com.miroria.api.print.framework.PFUnit;
import com.miroria.api.print.framework.PFVisualComponent;
import com.miroria.api.print.framework.Report;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.ErrorReport;

import java.awt.Color;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one ReportPrinter for its lifetime; each print call reuses the same repeat-tracking fields
 * and replaces columnWidths.
 */
class TableNodePrinter {
	ReportPrinter reportPrinter;
	private FontItem baseFont;

	/**
	 * These three fields are shared across recursive printContent calls: parentRecord and
	 * parentRecordIndex are written only while repeatDepth is 1, and parentRecord is cleared when
	 * the depth drops back to 0.
	 */
	private int repeatDepth;		// current depth for repeat records

	private String parentRecord;		// name of parent record, if at top level of repeat nodes

	private int parentRecordIndex;	// index of current parent record

	public TableNodePrinter(ReportPrinter reportPrinter) {
		this.reportPrinter = reportPrinter;
		// The base font reference is taken once here, and every cell font in print is derived from
		// it.
		baseFont = reportPrinter.getReport().getBaseFont();
	}

	public boolean print(Node node) {

		try {
			int col, row;

			Report report = reportPrinter.getReport();

			AttributeMap attr = new AttributeMap(node.getAttributes());

			int columns = attr.getInt(_strings[29]);

			int rows = attr.getInt(_strings[25]);

			Color bkColor = attr.getColour(_strings[24]); // background color

			// The table is added to the report before the column check, so it exists in the report
			// even when that check throws.
			PFTable table = report.addTable();

			if (bkColor != null) {
				table.setBackgroundColor(bkColor);
			}

			// Columns must lie in 1..20; for example 0 or 21 throws, and the exception is passed
			// to ErrorReport.process.
			if ((columns < 1) || (columns > 20)) {
				throw new Exception(_strings[23]);
			}

			// Cells are indexed [col][row], while the output loop below walks row by row.
			CellContent cell[][] = new CellContent[columns][rows];

			// Entries of columnWidths stay 0 for columns that have no definition node in this
			// call.
			columnWidths = new int[columns];

			for (col = 0; col < columns; col++) {
				for (row = 0; row < rows; row++) {
					cell[col][row] = null;
				}
			}

			NodeList nodeList = node.getChildNodes();

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node childNode = nodeList.item(i);

				// Column definition: addColumn appends in the order the nodes appear, while the
				// index read here only selects the columnWidths slot it records.
				if (childNode.getNodeName().equalsIgnoreCase(_strings[35])) {
					attr = new AttributeMap(childNode.getAttributes());

					col = attr.getInt("");

					int width = attr.getInt(_strings[4]);

					if ((col < 0) || (col >= columns)) {
						throw new Exception(_strings[28]);
					}

					// A positive width is set in points on an inch unit; zero or a missing width
					// passes null to addColumn.
					if (width > 0) {
						PFUnit u = new PFInchUnit(0.0);
						u.setPoints(width);
						table.addColumn(u, PFAlignment.LEFT_JUSTIFIED);
					} else {
						table.addColumn(null, PFAlignment.LEFT_JUSTIFIED);
					}

					columnWidths[col] = width;
				} else if (childNode.getNodeName().equalsIgnoreCase(_strings[27])) {
					attr = new AttributeMap(childNode.getAttributes());
					col = attr.getInt(_strings[32]);
					row = attr.getInt(_strings[31]);
					// Span arguments are passed as row, column, row count, column count, read from
					// this span node's own attributes.
					table.span(row, col, attr.getInt(_strings[25]), attr.getInt(_strings[29]));
				} else if (childNode.getNodeName().equalsIgnoreCase(_strings[34])) {

					attr = new AttributeMap(childNode.getAttributes());
					col = attr.getInt(_strings[32]);
					row = attr.getInt(_strings[31]);

					// The position must fall inside the grid; with 3 columns, col 3 throws.
					if (col < 0 || col >= columns || row < 0 || row >= rows) {
						throw new Exception(_strings[26]);
					}

					FontItem font = FontItem.getFont(baseFont, attr);
					PFAlignment align = ReportPrinter.getAlignment(attr, PFAlignment.LEFT_JUSTIFIED);
					int colspan = attr.getInt(_strings[33]);

					// The content is filled before its alignment is set; a later cell node at the
					// same position replaces this one.
					CellContent content = new CellContent(this, font, col, colspan);
					printContent(childNode, content);

					content.alignment = align;
					cell[col][row] = content;
				}
			}

			// Columns are adjusted before any getColumnWidth call, so each frame is built against
			// the adjusted widths.
			table.adjustColumns();

			// One list is reused for every row and cleared after addRow; an empty cell contributes
			// null to keep its slot.
			ArrayList list = new ArrayList();

			for (row = 0; row < rows; row++) {
				for (col = 0; col < columns; col++) {
					CellContent content = cell[col][row];

					if (content == null) {
						list.add(null);
					} else {
						PFFrame frame = content.getObject(table.getColumnWidth(row, col));
						// Only frames in the first column get a zero left margin; other columns
						// keep the margin getObject produced.
						if (col == 0 && frame instanceof PFFrame) {
							frame.setLeftMargin(new PFCmUnit(0.0));
						}
						if (frame != null) {
							list.add(frame);
						} else {
							// When getObject yields null nothing is added, so that row carries one
							// entry fewer than the column count.
							System.err.println(_strings[30]);
						}
						cell[col][row] = null; // free up for garbage collection
					}
				}

				table.addRow(list.iterator());
				list.clear();
			}
		} catch (Exception e) {
			ErrorReport.process(e);
		}

		return true;
	}

	/**
	 * Appends the children of node to content in document order and ignores unrecognised names; an
	 * image returns at once, skipping the remaining siblings at this level only.
	 */
	void printContent(Node node, CellContent content) {
		NodeList nodeList = node.getChildNodes();

		for (int k = 0; k < nodeList.getLength(); k++) {
			Node childNode = nodeList.item(k);

			if (childNode.getNodeName().equalsIgnoreCase(_strings[16])) {
				AttributeMap attr = new AttributeMap(childNode.getAttributes());
				content.addImage(attr.getString(_strings[20]), attr.getInt(_strings[4]), attr.getInt(_strings[17]));
				// an image ends the content of this node
				return;
			} else if (childNode.getNodeName().equalsIgnoreCase(_strings[14])) {
				AttributeMap attr = new AttributeMap(childNode.getAttributes());
				String text = attr.getString(_strings[3]);

				// Text comes from an attribute and has its @ references expanded before being
				// added with that node's attributes.
				text = ReportPrinter.expandAtReferences(text);
				content.addText(text, attr);
			} else if (childNode.getNodeName().equalsIgnoreCase(_strings[9])) {
				AttributeMap attr = new AttributeMap(childNode.getAttributes());
				String text = childNode.getTextContent();
				String userFormat = attr.getString(_strings[11]);
				// Field text goes through formatField, then substituteDollar with the optional
				// user format, then @ expansion.
				String string = reportPrinter.formatField(text).toString();

				string = ReportPrinter.expandAtReferences(
					ReportPrinter.substituteDollar(string, userFormat));

				if (string.length() > 0) {
					// Each token after the first starts a new line, so three tokens give text,
					// line break, text, line break, text; StringTokenizer skips empty tokens, so
					// adjacent delimiters add no blank line, and an empty result adds nothing.
					StringTokenizer tokenizer = new StringTokenizer(string, _strings[5]);
					boolean first = true;

					while (tokenizer.hasMoreTokens()) {
						if (!first) {
							content.newLine();
						}

						first = false;
						content.addText(tokenizer.nextToken(), attr);
					}
				}
			} else if (childNode.getNodeName().equalsIgnoreCase("")) {
				content.newLine();
			} else if (childNode.getNodeName().equalsIgnoreCase(_strings[13])) {
				AttributeMap chartattr = new AttributeMap(childNode.getAttributes());
				AttributeMap textattr = new AttributeMap(childNode.getAttributes());
				String expression = textattr.getString(_strings[0]);
				String text;

				// A bar is drawn only when its condition is absent or evaluates true; otherwise
				// the node is skipped.
				if (expression == null || reportPrinter.calculator.eval(expression).isTrue()) {
					text = childNode.getTextContent();
				} else {
					continue;
				}

				Chart chart = Chart.getChart(chartattr.getString(_strings[6]), reportPrinter.calculator);

				if (chart != null) {
					Variable numBase = new Variable(reportPrinter.calculator);
					String unit = chartattr.getString(_strings[7]);
					// A missing or empty unit attribute falls back to the chart's yUnit.
					if (unit == null || unit.length() == 0) {
						unit = chart.yUnit;
					}

					numBase.Evaluate(unit);
					double base = numBase.toDouble();

					Variable numVar = new Variable(reportPrinter.calculator);
					numVar.Evaluate(text);
					double delta = numVar.toDouble();
					// A NaN base or value, or a NaN result from Delta, skips the bar; otherwise
					// adjustDelta's result sizes the painter.
					if (Double.isNaN(base) || Double.isNaN(delta)) {
						continue;
					}

					delta = chart.Delta(base, delta, reportPrinter.calculator);

					if (Double.isNaN(delta)) {
						continue;
					}

					delta = chart.adjustDelta(delta);

					GBarPainter barPainter = new GBarPainter(delta);

					content.addPainter(barPainter);
				}
			} else if (childNode.getNodeName().equalsIgnoreCase(_strings[6])) {
				AttributeMap attr = new AttributeMap(childNode.getAttributes());
				String chartName = attr.getString(_strings[10]);
				String dataName = attr.getString(_strings[3]);

				Chart tstart = Chart.getChart(chartName, reportPrinter.calculator);
				Chart chart = tstart;

				if (chart != null && chart.isValid()) {

					// With a data name, xFormat is set on the object returned by dup() rather than
					// on the one getChart returned.
					if (dataName != null) {
						chart = tstart.dup();
						chart.xFormat = dataName;
					}

					int width = attr.getInt(_strings[4]);
					int height = attr.getInt(_strings[17]);

					String plotStyle = attr.getString(_strings[19]);
					boolean showReference = false;

					// The reference is shown only when the plot style equals _strings[8].
					if (plotStyle.equals(_strings[8])) {
						showReference = true;
					}

					// Order: the chart is set with the record tree's calculator before
					// createGraphData fills it, then flags and size are applied and doLayout runs
					// before wrapping.
					Graph graph = new Graph();
					graph.setChart(chart, reportPrinter.recordTree.getCalculator());
					reportPrinter.recordTree.createGraphData(graph);
					graph.setShowReference(showReference);
					graph.setSize(width, height);
					graph.doLayout();

					PFVisualComponent component = new PFVisualComponent();
					component.setComponent(graph);
					content.addComponent(component);
				}
			} else if (childNode.getNodeName().equalsIgnoreCase(_strings[18])) {
				AttributeMap attr = new AttributeMap(childNode.getAttributes());
				String bool = attr.getString(_strings[0]);

				// Conditional block: its children are appended to the same content only when the
				// expression is absent or true.
				if (bool == null || reportPrinter.calculator.eval(bool).isTrue()) {
					printContent(childNode, content);
				}
			} else if (childNode.getNodeName().equalsIgnoreCase(_strings[22])) {
				// Loads a record and adds nothing to the cell.
				reportPrinter.loadRecordFromNode(childNode);
			} else if (childNode.getNodeName().equalsIgnoreCase(_strings[1])) {
				AttributeMap attr = new AttributeMap(childNode.getAttributes());
				// The named record's current index is saved before loading and restored after the
				// children print, so later siblings see the prior record.
				String recordForSet = attr.getString(_strings[2]);
				int recordIndex = reportPrinter.recordTree.getCurrentRecord(recordForSet);

				reportPrinter.loadRecordFromNode(childNode);
				printContent(childNode, content);
				reportPrinter.recordTree.setCurrentRecord(recordForSet, recordIndex);
			} else if (childNode.getNodeName().equalsIgnoreCase(_strings[21])) {
				// Repeat: prints the children once per record of the named record, inserting
				// _strings[12] before every pass after the first and, when a separator is given, a
				// 1-based label; with 3 records and separator "Item" the labels read "Item 1",
				// "Item 2", "Item 3". With one record neither is added, and with none nothing
				// prints.
				AttributeMap attr = new AttributeMap((childNode.getAttributes()));

				String record = attr.getString(_strings[2]);
				String separator = attr.getString(_strings[15]);

				int records = reportPrinter.recordTree.getRecordCount(record);
				int saveRecord = reportPrinter.recordTree.getCurrentRecord(record);

				repeatDepth++;

				try {
					if (repeatDepth == 1) {
						parentRecord = record;
					}

					for (int recordIndex = 0; recordIndex < records; recordIndex++) {
						if (repeatDepth == 1) {
							parentRecordIndex = recordIndex;
						}

						reportPrinter.recordTree.setCurrentRecord(record, recordIndex);

						// In a nested repeat over a record that descends from the outermost
						// repeat's record, the parent's current index is set again after the child
						// index changes.
						boolean isChild = repeatDepth != 1 && reportPrinter.recordTree.isAncestor(parentRecord, record);

						if (isChild) { // this record is a child of the parent record, so restore the parent's record
							reportPrinter.recordTree.setCurrentRecord(parentRecord, parentRecordIndex);
						}

						if (records > 1) {
							if (recordIndex > 0) {
								content.addText(_strings[12], attr);
							}

							if (separator != null) {
								content.addText(separator + " " + (recordIndex + 1) + "", attr);
							}
						}

						printContent(childNode, content);
					}
				} finally {
					repeatDepth--;

					if (repeatDepth == 0) {
						parentRecord = null;
					}

					if (saveRecord >= 0) {
						reportPrinter.recordTree.setCurrentRecord(record, saveRecord);
					}
				}
			}
		}
	}

	/**
	 * Holds the width attribute of each defined column from the most recent print call.
	 */
	int[] columnWidths;

	/**
	 * Filled once in the static initializer; every attribute and node name lookup in this class
	 * indexes into it.
	 */
	private static final String[] _strings;

	// decodes the string table
	static {
		// Each pass XORs the characters of t with a repeating cycle of five values, interns the
		// result into the next slot tracked by start, and stops after slot 35.
		String[] s = new String[36];
		int start = -1;
		String t = "";
		char[] value;
		boolean done = false;
		do {
			value = t.toCharArray();
			for (int i = 0, len = value.length; len > i; ){
				value[i++] ^= 66; if (i >= len) break;
				value[i++] ^= 99; if (i >= len) break;
				value[i++] ^= 32; if (i >= len) break;
				value[i++] ^= 58; if (i >= len) break;
				value[i++] ^= 75;
			}
			switch (start) {
				default: s[0] = new String(value).intern(); t = ""; start = 0;break;
				case 0: s[1] = new String(value).intern(); t = ""; start = 1;break;
				case 1: s[2] = new String(value).intern(); t = ""; start = 2;break;
				case 2: s[3] = new String(value).intern(); t = ""; start = 3;break;
				case 3: s[4] = new String(value).intern(); t = ""; start = 4;break;
				case 4: s[5] = new String(value).intern(); t = ""; start = 5;break;
				case 5: s[6] = new String(value).intern(); t = ""; start = 6;break;
				case 6: s[7] = new String(value).intern(); t = ""; start = 7;break;
				case 7: s[8] = new String(value).intern(); t = ""; start = 8;break;
				case 8: s[9] = new String(value).intern(); t = ""; start = 9;break;
				case 9: s[10] = new String(value).intern(); t = ""; start = 10;break;
				case 10: s[11] = new String(value).intern(); t = ""; start = 11;break;
				case 11: s[12] = new String(value).intern(); t = ""; start = 12;break;
				case 12: s[13] = new String(value).intern(); t = ""; start = 13;break;
				case 13: s[14] = new String(value).intern(); t = ""; start = 14;break;
				case 14: s[15] = new String(value).intern(); t = ""; start = 15;break;
				case 15: s[16] = new String(value).intern(); t = ""; start = 16;break;
				case 16: s[17] = new String(value).intern(); t = ""; start = 17;break;
				case 17: s[18] = new String(value).intern(); t = ""; start = 18;break;
				case 18: s[19] = new String(value).intern(); t = ""; start = 19;break;
				case 19: s[20] = new String(value).intern(); t = ""; start = 20;break;
				case 20: s[21] = new String(value).intern(); t = ""; start = 21;break;
				case 21: s[22] = new String(value).intern(); t = ""; start = 22;break;
				case 22: s[23] = new String(value).intern(); t = ""; start = 23;break;
				case 23: s[24] = new String(value).intern(); t = ""; start = 24;break;
				case 24: s[25] = new String(value).intern(); t = ""; start = 25;break;
				case 25: s[26] = new String(value).intern(); t = ""; start = 26;break;
				case 26: s[27] = new String(value).intern(); t = ""; start = 27;break;
				case 27: s[28] = new String(value).intern(); t = ""; start = 28;break;
				case 28: s[29] = new String(value).intern(); t = ""; start = 29;break;
				case 29: s[30] = new String(value).intern(); t = ""; start = 30;break;
				case 30: s[31] = new String(value).intern(); t = ""; start = 31;break;
				case 31: s[32] = new String(value).intern(); t = ""; start = 32;break;
				case 32: s[33] = new String(value).intern(); t = ""; start = 33;break;
				case 33: s[34] = new String(value).intern(); t = ""; start = 34;break;
				case 34: s[35] = new String(value).intern(); done = true;break;
			}
		} while (!done);
		_strings = s;
	}
}
