/*
 * Builds a multi-sheet Excel audit report with the JExcel API from database rows. doReport asks
 * for a save path, adds a default extension when the file name has none, creates the cell formats
 * and hands the work to a ReportTask. exportWorkbook loads source pairs, has fillRecords rebuild a
 * work table row by row, then creates one sheet per row of a grouping query. Each sheet holds
 * detail rows with subgroup subtotals from flushGroup and a summary block of per-type totals. The
 * sheet, currentRow and the group counters are shared state between exportWorkbook and flushGroup,
 * and the formats must exist before any cell is written.
 */
package com.miroria.app.workstats.nlaudit;

import com.miroria.api.controls.AFileChooser;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.ExtensionFileFilter;
import com.miroria.api.utils.Lang;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class NlAudit {

	private boolean isLocalCountry;
	/**
	 * Category ids and record ids already met during one fillRecords run, used to flag each first
	 * occurrence; both are cleared at the start of every run.
	 */
	private HashSet seenCodes;
	private HashSet seenKeys;
	private NlAuditQueries calculator;
	/**
	 * Maps each FlagSink to its AuditRecord; cleared at the start of every fillRecords run.
	 */
	private RecordMap recordMap;
	/**
	 * Sheet that writeCell targets; exportWorkbook replaces it for each row of the grouping query.
	 */
	private WritableSheet sheet;
	private WritableCellFormat titleFormat;
	private WritableCellFormat valueFormat;
	private WritableCellFormat headerFormat;
	private WritableCellFormat textFormat;
	private WritableCellFormat subtotalFormat;
	private WritableCellFormat highlightFormat;
	private WritableCellFormat alertFormat;
	private ArrayList rows;
	/**
	 * Row of the detail column headers; the summary block above it uses rows 3 to 9.
	 */
	private int firstDataRow;
	/**
	 * Next free row on the current sheet, advanced by both exportWorkbook and flushGroup.
	 */
	private int currentRow;
	private int totalRecords;
	private String outputPath;
	/**
	 * Running totals of the current subgroup, printed and zeroed by flushGroup.
	 */
	private int groupQuantity;
	private int groupCount;
	private int groupRecords;
	private int groupAmount;
	/**
	 * Flat list in which a type code and a category group alternate; filled by
	 * calculator.loadPairs and read two entries at a time by fillRecords.
	 */
	private ArrayList sourcePairs;
	/**
	 * Its maximum is the count returned by loadPairs, and fillRecords advances it once per pair.
	 */
	JProgressBar progressBar;
	/**
	 * Eight header labels, written to columns 2 to 9 in this order.
	 */
	private String[] columnHeaders;
	public static int counter;
	/**
	 * Forty-two decoded strings holding SQL text, labels and messages, which the rest of the class
	 * reads by index.
	 */
	private static final String[] stringTable;

	static {
		// Each entry is XOR-decoded with a repeating five-value key
		String[] strings = new String[42];
		for (int si = 0; si < strings.length; si++) {
			String s = "";
			char[] chars = s.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				char key;
				switch (i % 5) {
					case 0: key = 113; break;
					case 1: key = 83; break;
					case 2: key = 34; break;
					case 3: key = 116; break;
					default: key = 24; break;
				}
				chars[i] ^= key;
			}
			// Interning lets equal decoded entries share one instance.
			strings[si] = new String(chars).intern();
		}
		stringTable = strings;
	}

	public NlAudit() {
		isLocalCountry = Lang.getCurrentLocale().getCountry().equals(stringTable[0]);
		seenCodes = new HashSet();
		seenKeys = new HashSet();
		calculator = new NlAuditQueries();
		recordMap = new RecordMap();
		rows = new ArrayList();
		firstDataRow = 9;
		currentRow = 0;
		totalRecords = 0;
		sourcePairs = new ArrayList();
		progressBar = new JProgressBar();
		columnHeaders = new String[] {
			stringTable[8],
			stringTable[3],
			stringTable[6],
			stringTable[7],
			stringTable[5],
			stringTable[4],
			stringTable[2],
			stringTable[1],
		};
	}

	/**
	 * Returns false when the save dialog gives any result other than 0; otherwise stores the path,
	 * prepares the formats and starts the report task.
	 */
	public boolean doReport() throws Exception {
		AFileChooser fileChooser = new AFileChooser();
		fileChooser.setSelectedFile(new File(stringTable[39]));
		ExtensionFileFilter fileFilter = new ExtensionFileFilter(stringTable[40]);
		fileFilter.setDescription(stringTable[38]);
		fileChooser.setFileFilter(fileFilter);
		int result = fileChooser.showSaveDialog(AGlobal.getFrame());
		if (result != 0) {
			return false;
		}
		outputPath = fileChooser.getSelectedFile().getAbsolutePath();
		// Finds the last separator of either kind so the dot test looks only at the file name; for
		// example, in a path whose folder is "dir.v2" and whose file is "report", no dot is found
		// and the default extension is appended.
		int lastSep = outputPath.lastIndexOf('\\');
		int lastSep2 = outputPath.lastIndexOf('/');
		if (lastSep2 > lastSep) lastSep = lastSep2;
		if (lastSep < 0) lastSep = 0;
		int extPos = outputPath.substring(lastSep + 1).indexOf('.');
		if (extPos < 0) {
			outputPath = outputPath + stringTable[41];
		}
		// The formats are built here, before the task starts, because every writeCell call in the
		// export uses them.
		createFormats();
		new ReportTask(this).execute();
		return true;
	}

	/**
	 * Every value goes in as a text Label, so numbers appear in the sheet as strings.
	 */
	private void writeCell(int col, int row, String text, WritableCellFormat fmt) throws Exception {
		sheet.addCell(new Label(col, row, text, fmt));
	}

	/**
	 * Writes a subtotal row in columns 4 to 9 only when at least one detail row has been added
	 * since the last flush, then zeroes the counters in either case; two rows with quantities 3
	 * and 5 give a count of 2 and a quantity of 8.
	 */
	private void flushGroup() throws Exception {
		if (groupCount != 0) {
			writeCell(4, currentRow, stringTable[9], highlightFormat);
			writeCell(5, currentRow, String.valueOf(groupRecords), highlightFormat);
			writeCell(6, currentRow, String.valueOf(groupCount), highlightFormat);
			writeCell(7, currentRow, "", highlightFormat);
			writeCell(8, currentRow, String.valueOf(groupQuantity), highlightFormat);
			writeCell(9, currentRow, String.valueOf(groupAmount), highlightFormat);
			currentRow++;
		}
		groupQuantity = 0;
		groupCount = 0;
		groupRecords = 0;
		groupAmount = 0;
	}

	/**
	 * Order matters: loadPairs sets the progress range, fillRecords fills the work table, and only
	 * then are the grouping and detail queries run; the prepared detail statement is reused for
	 * every sheet with a new parameter.
	 */
	final void exportWorkbook() throws Exception {
		WritableWorkbook workbook;
		Statement groupStmt;
		ResultSet groupRs;
		PreparedStatement detailStmt;
		ResultSet detailRs;
		int qty1, qty2;
		int match_yes, match_no;
		int total;
		int count1, count2;
		int amount1, amount2;
		int diff1, diff2;
		boolean sameGroup, sameSubGroup;
		workbook = Workbook.createWorkbook(new File(outputPath));
		totalRecords = calculator.loadPairs(sourcePairs);
		progressBar.setMinimum(0);
		progressBar.setMaximum(totalRecords);
		progressBar.setValue(0);
		fillRecords();
		groupStmt = AGlobal.getConnection().createStatement();
		groupRs = groupStmt.executeQuery(stringTable[32]);
		detailStmt = AGlobal.getConnection().prepareStatement(stringTable[23]);
		while (groupRs.next()) {
			int dayId = groupRs.getInt(1);
			String dayKey = String.valueOf(dayId);
			// Sheets are inserted at index 0, so the sheet for the last grouping row ends up first
			// in the workbook.
			sheet = workbook.createSheet(stringTable[30] + dayKey, 0);
			writeCell(1, 0, stringTable[22] + dayKey, titleFormat);
			// Per-type counts for this sheet, printed later in the summary block.
			int exclCount1 = calculator.findLinkedId(1, dayKey);
			int exclCount2 = calculator.findLinkedId(2, dayKey);
			int extraCount1 = calculator.findRecordId(1, dayKey);
			int extraCount2 = calculator.findRecordId(2, dayKey);
			// Each sheet starts its details at the header row, and all per-sheet totals below are
			// reset.
			currentRow = firstDataRow;
			for (int c = 0; c < columnHeaders.length; c++) {
				writeCell(c + 2, currentRow, columnHeaders[c], headerFormat);
			}
			qty1 = 0; qty2 = 0;
			match_yes = 0; match_no = 0; total = 0;
			count1 = 0; count2 = 0;
			amount1 = 0; amount2 = 0;
			diff1 = 0; diff2 = 0;
			// If the detail loop fails, the error is reported and the sheet still gets its final
			// subtotal and summary from whatever was counted so far.
			try {
				sameGroup = false; sameSubGroup = false;
				String prevGroup = "";
				String prevSubGroup = "";
				String prevCategory = "";
				detailStmt.setInt(1, dayId);
				detailRs = detailStmt.executeQuery();
				while (detailRs.next()) {
					String groupKey = stringTable[37] + String.valueOf(detailRs.getInt(1));
					String subGroupName = detailRs.getString(2);
					String catId = String.valueOf(detailRs.getInt(3));
					String catName = detailRs.getString(4);
					String snapshotFlag = String.valueOf(detailRs.getInt(5));
					WritableCellFormat cellFmt = valueFormat;
					// On a group change the previous subtotal is flushed, a blank row is skipped
					// and the group key is written in column 2; prevGroup is not yet updated, so
					// the next test also fails and the subgroup name goes in column 3 of the
					// following row.
					sameGroup = groupKey.equals(prevGroup);
					if (!sameGroup) {
						flushGroup();
						currentRow++;
						cellFmt = subtotalFormat;
						writeCell(2, currentRow, groupKey, cellFmt);
						currentRow++;
						sameGroup = groupKey.equals(prevGroup);
					}
					if (!sameGroup) {
						flushGroup();
						cellFmt = subtotalFormat;
						writeCell(3, currentRow, subGroupName, cellFmt);
						sameGroup = groupKey.equals(prevGroup);
					} else {
						sameSubGroup = subGroupName.equals(prevSubGroup);
						if (!sameSubGroup) {
							flushGroup();
							cellFmt = subtotalFormat;
							writeCell(3, currentRow, subGroupName, cellFmt);
						}
						sameGroup = groupKey.equals(prevGroup);
					}
					// Category id and name are written only when the group, subgroup or category
					// changes; three rows of one category give groupRecords 1 and groupCount 3.
					if (!sameGroup || !subGroupName.equals(prevSubGroup) || !catId.equals(prevCategory)) {
						total++;
						groupRecords++;
						if (detailRs.getInt(1) == 1) { match_yes++; } else { match_no++; }
						writeCell(4, currentRow, catId, cellFmt);
						writeCell(5, currentRow, catName, cellFmt);
					}
					groupQuantity += detailRs.getInt(7);
					groupAmount += detailRs.getInt(8);
					groupCount++;
					writeCell(6, currentRow, snapshotFlag, cellFmt);
					// Per-type totals count only rows whose first column is 1 or 2; other values
					// reach the subtotals only.
					if (detailRs.getInt(1) == 1) {
						count1++;
						qty1 += detailRs.getInt(7);
						amount1 += detailRs.getInt(8);
					}
					if (detailRs.getInt(1) == 2) {
						count2++;
						qty2 += detailRs.getInt(7);
						amount2 += detailRs.getInt(8);
					}
					// A null date here throws, which ends this sheet's detail loop through the
					// catch.
					writeCell(7, currentRow, detailRs.getDate(6).toString(), cellFmt);
					writeCell(8, currentRow, String.valueOf(detailRs.getInt(7)), cellFmt);
					// Nonzero amounts are shown in the rose alert format.
					if (detailRs.getInt(8) == 0) {
						writeCell(9, currentRow, String.valueOf(detailRs.getInt(8)), cellFmt);
					} else {
						writeCell(9, currentRow, String.valueOf(detailRs.getInt(8)), alertFormat);
					}
					currentRow++;
					// Previous values are updated after the row is written, so the next row is
					// compared with this one.
					prevGroup = groupKey;
					prevSubGroup = subGroupName;
					prevCategory = catId;
				}
				detailRs.close();
			} catch (Throwable ex) {
				ErrorReport.process(ex);
			}
			// Writes the subtotal of the last subgroup on the sheet.
			flushGroup();
			// Summary block: row labels in column 3, one metric per column from 4 to 9, with type
			// 1 in row 4, type 2 in row 5 and their sum in row 6.
			writeCell(3, 4, stringTable[28], headerFormat);
			writeCell(3, 5, stringTable[33], headerFormat);
			writeCell(3, 6, stringTable[26], headerFormat);
			writeCell(4, 3, stringTable[34], headerFormat);
			writeCell(4, 4, String.valueOf(exclCount1), valueFormat);
			writeCell(4, 5, String.valueOf(exclCount2), valueFormat);
			writeCell(4, 6, String.valueOf(exclCount1 + exclCount2), valueFormat);
			writeCell(5, 3, stringTable[27], headerFormat);
			writeCell(5, 4, String.valueOf(extraCount1), valueFormat);
			writeCell(5, 5, String.valueOf(extraCount2), valueFormat);
			writeCell(5, 6, String.valueOf(extraCount1 + extraCount2), valueFormat);
			writeCell(6, 3, stringTable[2], headerFormat);
			writeCell(6, 4, String.valueOf(qty1), valueFormat);
			writeCell(6, 5, String.valueOf(qty2), valueFormat);
			writeCell(6, 6, String.valueOf(qty1 + qty2), valueFormat);
			writeCell(7, 3, stringTable[25], headerFormat);
			writeCell(7, 4, String.valueOf(match_yes), valueFormat);
			writeCell(7, 5, String.valueOf(match_no), valueFormat);
			writeCell(7, 6, String.valueOf(match_yes + match_no), valueFormat);
			writeCell(8, 3, stringTable[29], headerFormat);
			writeCell(8, 4, String.valueOf(amount1), valueFormat);
			writeCell(8, 5, String.valueOf(amount2), valueFormat);
			writeCell(8, 6, String.valueOf(amount1 + amount2), valueFormat);
			writeCell(9, 3, stringTable[36], headerFormat);
			writeCell(9, 4, String.valueOf(diff1), valueFormat);
			writeCell(9, 5, String.valueOf(diff2), valueFormat);
			writeCell(9, 6, String.valueOf(diff1 + diff2), valueFormat);
		}
		detailStmt.close();
		groupRs.close();
		groupStmt.close();
		// Nothing reaches the file until every sheet is built and write is called.
		workbook.write();
		workbook.close();
		Desktop desktop = null;
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		}
		// Without desktop support an error-type message is shown and the written file is left
		// unopened.
		if (desktop == null) {
			JOptionPane.showMessageDialog(
					AGlobal.getFrame(), stringTable[35], stringTable[24], 0);
			return;
		}
		try {
			desktop.open(new File(outputPath));
		} catch (IOException ex) {
			ErrorReport.process(ex, stringTable[31]);
		}
	}

	/**
	 * The value, text, subtotal, highlight and alert formats share one bold 10-point Arial font
	 * and differ only in background and alignment.
	 */
	private void createFormats() throws WriteException {
		WritableFont boldFont = new WritableFont(
				WritableFont.ARIAL, 14, WritableFont.BOLD, false,
				UnderlineStyle.NO_UNDERLINE, Colour.DARK_BLUE);
		WritableFont plainFont = new WritableFont(
				WritableFont.ARIAL, 10, WritableFont.BOLD, false);
		WritableFont headerFont = new WritableFont(
				WritableFont.ARIAL, 10, WritableFont.BOLD, false,
				UnderlineStyle.NO_UNDERLINE, Colour.WHITE);
		titleFormat = new WritableCellFormat(boldFont);
		alertFormat = new WritableCellFormat(plainFont);
		alertFormat.setBackground(Colour.ROSE);
		alertFormat.setAlignment(Alignment.RIGHT);
		valueFormat = new WritableCellFormat(plainFont);
		valueFormat.setBackground(Colour.WHITE);
		valueFormat.setAlignment(Alignment.RIGHT);
		textFormat = new WritableCellFormat(plainFont);
		textFormat.setBackground(Colour.WHITE);
		textFormat.setAlignment(Alignment.LEFT);
		headerFormat = new WritableCellFormat(headerFont);
		headerFormat.setBackground(Colour.GRAY_50);
		headerFormat.setAlignment(Alignment.CENTRE);
		subtotalFormat = new WritableCellFormat(plainFont);
		subtotalFormat.setBackground(Colour.GRAY_25);
		subtotalFormat.setAlignment(Alignment.RIGHT);
		highlightFormat = new WritableCellFormat(plainFont);
		highlightFormat.setBackground(Colour.AQUA);
		highlightFormat.setAlignment(Alignment.RIGHT);
	}

	/**
	 * Rebuilds the work table: errors from the first statement are ignored, the second is then
	 * run, and every result row of every pair's query is inserted with a running row number
	 * starting at 1.
	 */
	private void fillRecords() {
		FlagSink flags;
		AuditRecord rec;
		String personCode, personName, catId;
		recordMap.clear();
		seenCodes.clear();
		seenKeys.clear();
		seenCodes.add("");
		seenKeys.add("");
		try {
			Connection conn = AGlobal.getConnection();
			Statement dropStmt = conn.createStatement();
			try {
				dropStmt.executeUpdate(stringTable[10]);
			} catch (Throwable ex) {
				/* ignore */ }
			dropStmt.close();

			Statement createStmt = conn.createStatement();
			createStmt.execute(stringTable[11]);
			createStmt.close();

			int rowCount = 0;
			String filterClause = stringTable[16];
			String orderClause = stringTable[14];
			String queryPrefix = stringTable[21];
			PreparedStatement insertStmt = conn.prepareStatement(stringTable[12]);
			Iterator pairIt = sourcePairs.iterator();
			// Two entries are taken per pass, so a list of odd length throws here and ends the
			// fill through the outer catch.
			while (pairIt.hasNext()) {
				String typeCode = (String) pairIt.next();
				String catGroup = (String) pairIt.next();
				String selectBase;
				// Two query shapes are built, depending on whether the type code equals table
				// entry 20.
				if (typeCode.equals(stringTable[20])) {
					selectBase = queryPrefix + stringTable[17] + typeCode
							+ "" + catGroup
							+ stringTable[19] + filterClause + orderClause;
				} else {
					selectBase = queryPrefix + stringTable[18]
							+ typeCode + stringTable[15] + typeCode
							+ stringTable[13] + stringTable[17]
							+ typeCode + "" + catGroup
							+ stringTable[19] + filterClause
							+ orderClause;
				}
				Statement queryStmt = conn.createStatement();
				ResultSet rs = queryStmt.executeQuery(selectBase);
				while (rs.next()) {
					rec = new AuditRecord();
					flags = new FlagSink();
					rec.setFlags(flags);
					catId = String.valueOf(rs.getInt(3));
					personCode = rs.getString(1);
					personName = rs.getString(2);
					flags.setCategoryId(rs.getInt(3));
					flags.setId(rs.getInt(4));
					flags.setDate(rs.getDate(5));
					rec.setStatus(rs.getInt(6));
					rec.setQueryDate(calculator.queryDate(flags.getId()));
					// The new-category and new-id flags are 1 only the first time a value appears
					// in the whole run; category 12 met under one pair and again under a later one
					// is flagged 1 and then 0.
					if (seenKeys.contains(catId)) {
						rec.setNewCategory(0);
					} else {
						rec.setNewCategory(1);
						seenKeys.add(catId);
					}
					if (seenCodes.contains(String.valueOf(flags.getId()))) {
						rec.setNewId(0);
					} else {
						rec.setNewId(1);
						seenCodes.add(String.valueOf(flags.getId()));
					}
					rec.setName(personCode + " " + personName);
					// These calls run before the insert, which then reads quantity, amount,
					// comment and status values from the flags and the record.
					calculator.applyFlags(flags.getId(), flags, rec);
					calculator.loadStatus(conn, flags.getId(), rec);
					recordMap.put(flags, rec);
					rowCount++;
					insertStmt.setInt(1, rowCount);
					insertStmt.setInt(2, flags.getTypeId());
					insertStmt.setInt(3, flags.getId());
					insertStmt.setDate(4, flags.getDate());
					insertStmt.setInt(5, flags.getQuantity());
					insertStmt.setInt(6, flags.getAmount());
					insertStmt.setInt(7, flags.getCategoryId());
					insertStmt.setInt(8, rec.getNewId());
					insertStmt.setInt(9, rec.getStatus());
					insertStmt.setInt(10, rec.getNewCategory());
					insertStmt.setString(11, rec.getQueryDate());
					insertStmt.setString(12, stripQuotes(rec.getComment()));
					insertStmt.setString(13, typeCode);
					insertStmt.setString(14, catGroup);
					insertStmt.setInt(15, rec.getStatusCode());
					insertStmt.setInt(16, rec.getStatusType());
					insertStmt.setDate(17, rec.getStatusDate());
					insertStmt.executeUpdate();
				}
				rs.close();
				queryStmt.close();
				// Progress moves once per source pair, not once per inserted row.
				progressBar.setValue(progressBar.getValue() + 1);
				progressBar.repaint();
			}
			insertStmt.close();
		} catch (Throwable ex) {
			ErrorReport.process(ex);
		}
	}

	/**
	 * Drops every single quote, so "it's" becomes "its"; other characters are kept in order.
	 */
	private String stripQuotes(String s) {
		StringBuffer out = new StringBuffer("");
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != '\'') {
				out.append(s.charAt(i));
			}
		}
		return out.toString();
	}
}
