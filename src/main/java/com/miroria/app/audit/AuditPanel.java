package com.miroria.app.audit;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.DateField;
import com.miroria.api.help.AHelp;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.CentileArray;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.talrilia.Trim1Risk;

/**
 * Table of figures for a data audit.
 *
 */
class AuditPanel extends AuditTabBase {

	// ************************************************************************
	// Data.
	// ************************************************************************

	/**
	 * Start date for audit interval.
	 */
	DateField fromDate = new DateField();

	/**
	 * End date for audit interval.
	 */
	DateField toDate = new DateField();

	/**
	 * Numeric formatting.
	 */
	NaNSafeDecimalFormat valueFormat = new NaNSafeDecimalFormat(
	        strings[2]);

	/**
	 * Percentage formatting.
	 */
	NaNSafeDecimalFormat percentFormat = new NaNSafeDecimalFormat(
	        strings[6]);

	/**
	 * Date formatting.
	 */
	DateFormat dateFormat = DateFormat
	        .getDateInstance(DateFormat.MEDIUM);

	/**
	 * Risk calculator.
	 */
	Trim1Risk risk = Trim1Risk.getRisk();

	/**
	 * The table.
	 */
	JTable table;

	/**
	 * The table model.
	 */
	AuditTableModel model = new AuditTableModel(this);

	/**
	 * When set, the table is not refreshed.
	 */
	boolean busy;

	/**
	 * Decoded string constants.
	 */
	private static final String[] strings;

	static {
		// Decodes the XOR-obfuscated strings.
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 97;
					break;
				case 3:
					key = 37;
					break;
				default:
					key = 40;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			strings[index] = new String(chars).intern();
		}
	}

	// ************************************************************************
	// Constructor.
	// ************************************************************************

	/**
	 * Constructor.
	 */
	AuditPanel(AuditFrame frame) {
		super(frame);
		AHelp.setHelpId(this, strings[0]);
		fromDate.setDate(frame.fromDate);
		toDate.setDate(frame.toDate);

		// Percentage formatting.
		percentFormat.setMinimumFractionDigits(1);
		setLayout(new BorderLayout());

		// Panel for date range.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		add(panel, strings[5]);
		panel.add(new JLabel(AuditFrame.getResource().getString(strings[8])));

		// Range from date.
		panel.add(fromDate);
		panel.add(new JLabel(AuditFrame.getResource().getString(strings[4])));

		// Range to date.
		panel.add(toDate);
		fromDate.addDateChangeListener(new AuditPanelFromDateListener(this));
		toDate.addDateChangeListener(new AuditPanelToDateListener(this));

		// Action button.
		panel.add(new JLabel(strings[1]));
		AButton button = new AButton(AuditFrame.getResource().getString(strings[3]));
		panel.add(button);
		button.addActionListener(new PrintActionListener(this));

		// Create the table.
		table = new JTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setCellSelectionEnabled(false);
		table.setColumnSelectionAllowed(false);
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(false);
		table.setDefaultRenderer(Object.class, new CellRenderer());
		table.getTableHeader().setReorderingAllowed(false);
		add(new JScrollPane(table), strings[7]);
		addComponentListener(new DateRangeShownListener(this, frame));
	}

	// ************************************************************************
	// Overrides.
	// ************************************************************************

	/**
	 * Shows or hides the panel and updates the help id.
	 * 
	 * @param visible
	 *            Whether this component should become visible.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!AuditFrame.loaded) {
			if (!visible) {
				return;
			}
			AHelp.setHelpId(getParent(), strings[0]);
		}
		AHelp.setHelpId(frame, strings[0]);
	}

	// ************************************************************************
	// Table.
	// ************************************************************************

	/**
	 * Refreshes the audit table.
	 */
	void refreshTable() {
		if (busy) {
			return;
		}
		AGlobal.setBusy(true);

		// Clear all but the first column.
		for (int column = 1; column < model.getColumnCount(); column++) {
			for (int row = 0; row < model.getRowCount(); row++) {
				model.setValueAt(null, row, column);
			}
		}

		// Minimum column width.
		table.getColumnModel().getColumn(0).setMinWidth(200);
		int col = 0;

		// Refresh a block per operator.
		Iterator operators = Operator.iterator();
		while (operators.hasNext()) {
			Operator operator = (Operator) operators.next();

			// Initialize all totals.
			int eventCount = 0;
			int nonRepeatCount = 0;
			int repeatCount = 0;
			int outlierCount = 0;
			int outOfDateCount = 0;
			double indeterminateCount = 0.0;
			CentileArray deltaI = new CentileArray(frame.data.size());
			CentileArray hba1c = new CentileArray(frame.data.size());
			int[] hba1cBands = new int[4];
			int lastConsultationId = 0;
			Date lowerDate = null;
			Date upperDate = null;

			// Iterate over audit data.
			Iterator items = frame.data.iterator();
			while (items.hasNext()) {
				DataItem item = (DataItem) items.next();

				// Must have a date and a non-zero CRL.
				if (item.date == null || item.crl == 0) {
					continue;
				}

				// Must have a Date of Birth.
				if (item.birthDate == null) {
					continue;
				}

				// Must be after the date range start.
				if (frame.fromDate != null && item.date.before(frame.fromDate)) {
					continue;
				}

				// Must be before the date range end
				if (frame.toDate != null && item.date.after(frame.toDate)) {
					continue;
				}

				// Must have the operator code, if the operator has one.
				if (operator.getCode() != 0
						&& operator.getCode() != item.operatorCode) {
					continue;
				}

				// Skip repeated consultations.
				if (item.consultationId > 0
						&& item.consultationId == lastConsultationId) {
					continue;
				}

				// Track the lowest date.
				if (lowerDate == null || item.date.before(lowerDate)) {
					lowerDate = item.date;
				}

				// Track the highest date.
				if (upperDate == null || item.date.after(upperDate)) {
					upperDate = item.date;
				}

				// Increment the event count.
				eventCount++;

				// Count by item kind.
				if (item.kind != 1) {
					repeatCount++;
				} else {
					nonRepeatCount++;
				}

				// Collect Delta-I values.
				if (item.deltaIValue > 0) {
					deltaI.addElement(item.deltaIValue);
				}

				// Delta-I values of 35 or more.
				if (item.deltaIValue >= 35) {
					outlierCount++;
				}

				// Count HbA1c bands.
				if (item.hba1cBand > 0) {
					if (item.hba1cBand < 5) {
						hba1cBands[item.hba1cBand - 1]++;
					}
				}

				// Collect HbA1c values.
				if (item.hba1cValue > 0) {
					hba1c.addElement(item.hba1cValue);
				}

				// Count out of date items.
				if (item.outOfDate) {
					outOfDateCount++;
				}

				// Sum of reciprocal divisors.
				if (item.divisor > 0) {
					indeterminateCount += 1.0 / item.divisor;
				}

				// Remember the last consultation id.
				lastConsultationId = item.consultationId;
			}
			if (eventCount > 0) {
				col++;

				// Ensure the operator column exists.
				if (col >= model.getColumnCount()) {
					model.addColumn(" ");
				}
				int row = 0;

				// Analytics operator data.
				model.setValueAt(null, row++, col);
				model.setValueAt(operator, row++, col);
				model.setValueAt(
				        operator.getCode() == 0 ? null : operator.getCode(),
				        row++, col);
				model.setValueAt(dateFormat.format(lowerDate), row++, col);
				model.setValueAt(dateFormat.format(upperDate), row++, col);
				model.setValueAt(nonRepeatCount, row++, col);
				model.setValueAt(repeatCount, row++, col);
				model.setValueAt(percentFormat.format(deltaI.getCentile(50)),
				        row++, col);
				model.setValueAt(
				        percentFormat.format((double) outlierCount * 100
				                / eventCount), row++, col);
				for (int i = 0; i < 4; i++) {
					model.setValueAt(percentFormat
					        .format((double) hba1cBands[i] * 100 / eventCount),
					        row++, col);
				}
				model.setValueAt(percentFormat.format(hba1c.getCentile(50)),
				        row++, col);
				model.setValueAt(
				        percentFormat.format((double) outOfDateCount * 100
				                / eventCount), row++, col);
				model.setValueAt(percentFormat.format(indeterminateCount),
				        row++, col);
				model.setValueAt(percentFormat.format((double) repeatCount
				        * 100 / eventCount), row++, col);

				// Collect risk percentile values.
				lastConsultationId = 0;
				int eventCountInDateRange = 0;
				int r70 = 0;
				int r60 = 0;
				int r50 = 0;
				int r40 = 0;
				CentileArray women2514 = new CentileArray(frame.data.size());
				CentileArray women4650 = new CentileArray(frame.data.size());
				CentileArray men2514 = new CentileArray(frame.data.size());
				CentileArray men4650 = new CentileArray(frame.data.size());
				CentileArray glucose = new CentileArray(frame.data.size());
				CentileArray bp = new CentileArray(frame.data.size());
				int everCurrentSmokers = 0;
				int everPastSmokers = 0;
				int currentSmokers = 0;
				int pastSmokers = 0;

				// Iterate over audit data.
				Iterator riskItems = frame.data.iterator();
				while (riskItems.hasNext()) {
					DataItem item = (DataItem) riskItems.next();

					// Must have a date and a non-zero CRL.
					if (item.date == null || item.crl == 0) {
						continue;
					}

					// Must have a Date of Birth.
					if (item.birthDate == null) {
						continue;
					}

					// Must be after the date range start.
					if (frame.fromDate != null
							&& item.date.before(frame.fromDate)) {
						continue;
					}

					// Must be before the date range end
					if (frame.toDate != null && item.date.after(frame.toDate)) {
						continue;
					}

					// Must have the operator code, if the operator has one.
					if (operator.getCode() != 0
							&& operator.getCode() != item.operatorCode) {
						continue;
					}

					// Increment the count.
					eventCountInDateRange++;

					// NT over 3.5.
					if (item.nt > 3.5) {
						r70++;
					}

					// NT compared with the risk centiles.
					if (item.nt > risk.ntValue(item.crl, 1)) {
						r60++;
					}
					if (item.nt > risk.ntValue(item.crl, 0)) {
						r50++;
					}
					if (item.nt < risk.ntValue(item.crl, -1)) {
						r40++;
					}

					// Smoking status.
					if (item.smokingStatus > 0) {
						everCurrentSmokers++;
						if (item.smokingStatus == 2) {
							currentSmokers++;
						}
					}

					// Past smoking status.
					if (item.pastSmokingStatus > 0) {
						everPastSmokers++;
						if (item.pastSmokingStatus == 2) {
							pastSmokers++;
						}
					}

					// Derived risk value percentiles, once per patient.
					if (item.patientId != lastConsultationId) {
						if (!Double.isNaN(item.womenRisk2514)) {
							if (item.womenRisk2514 > 0) {
								women2514.addElement(item.womenRisk2514);
							}
						}
						if (!Double.isNaN(item.womenRisk4650)) {
							if (item.womenRisk4650 > 0) {
								women4650.addElement(item.womenRisk4650);
							}
						}
						if (!Double.isNaN(item.menRisk2514)) {
							if (item.menRisk2514 > 0) {
								men2514.addElement(item.menRisk2514);
							}
						}
						if (!Double.isNaN(item.menRisk4650)) {
							if (item.menRisk4650 > 0) {
								men4650.addElement(item.menRisk4650);
							}
						}
						if (!Double.isNaN(item.glucose)) {
							if (item.glucose > 0) {
								glucose.addElement(item.glucose);
							}
						}
						if (!Double.isNaN(item.bp)) {
							if (item.bp > 0) {
								bp.addElement(item.bp);
							}
						}
						lastConsultationId = item.patientId;
					}
				}
				if (eventCountInDateRange > 0) {

					// Percentages of the NT counts.
					model.setValueAt(
					        percentFormat.format((double) r70 * 100
					                / eventCountInDateRange), row++, col);
					model.setValueAt(
					        percentFormat.format((double) r60 * 100
					                / eventCountInDateRange), row++, col);
					model.setValueAt(
					        percentFormat.format((double) r40 * 100
					                / eventCountInDateRange), row++, col);
					model.setValueAt(
					        percentFormat.format((double) r50 * 100
					                / eventCountInDateRange), row++, col);

					// Medians of the derived risk values.
					double value = women2514.getCentile(50);
					if (Double.isNaN(value)) {
						model.setValueAt(null, row++, col);
					} else {
						model.setValueAt(valueFormat.format(value), row++, col);
					}
					value = women4650.getCentile(50);
					if (Double.isNaN(value)) {
						model.setValueAt(null, row++, col);
					} else {
						model.setValueAt(valueFormat.format(value), row++, col);
					}
					value = men2514.getCentile(50);
					if (Double.isNaN(value)) {
						model.setValueAt(null, row++, col);
					} else {
						model.setValueAt(valueFormat.format(value), row++, col);
					}
					value = men4650.getCentile(50);
					if (Double.isNaN(value)) {
						model.setValueAt(null, row++, col);
					} else {
						model.setValueAt(valueFormat.format(value), row++, col);
					}
					value = bp.getCentile(50);
					if (Double.isNaN(value)) {
						model.setValueAt(null, row++, col);
					} else {
						model.setValueAt(valueFormat.format(value), row++, col);
					}
					value = glucose.getCentile(50);
					if (Double.isNaN(value)) {
						model.setValueAt(null, row++, col);
					} else {
						model.setValueAt(valueFormat.format(value), row++, col);
					}
					model.setValueAt(everCurrentSmokers, row++, col);
					model.setValueAt(everPastSmokers, row++, col);

					// Current smokers.
					if (everCurrentSmokers > 0) {
						model.setValueAt(percentFormat
						        .format((double) currentSmokers * 100
						                / everCurrentSmokers), row++, col);
					} else {
						model.setValueAt(null, row++, col);
					}

					// Past smokers.
					if (everPastSmokers > 0) {
						model.setValueAt(percentFormat
						        .format((double) pastSmokers * 100
						                / everPastSmokers), row++, col);
					} else {
						model.setValueAt(null, row++, col);
					}
					table.getColumnModel().getColumn(col).setMinWidth(100);
				}
			}
		}

		// Clear unused columns.
		for (col = col; col < model.getColumnCount() - 1; col++) {
			for (int row = 0; row < model.getRowCount(); row++) {
				model.setValueAt(null, row, col + 1);
			}
		}
		AGlobal.setBusy(false);
	}

}
