/*
 * Shows the record's Simple Rules class as a label and keeps the class name, such as BENIGN, as
 * the report text.
 */
package com.miroria.app.datascreen.risk;

import com.miroria.api.data.RecordTree;

import java.awt.BorderLayout;

/** Report of the {@link SimpleRules} classification. */
class SecondReportPanel extends ReportPanel {

	private final String text;

	SecondReportPanel(final RiskMassHandler handler, final RecordTree r, final int sheetNum) {
		super(handler, r, sheetNum);
		ClassifiedRisk risk = RiskMassHandler.createSimpleRules(r).classify();
		// The enum constant's name itself is the text, so it is not localised.
		text = risk.classification.name();
		add(new BlueLabel(handler, text), BorderLayout.CENTER);
		add(checkBox, BorderLayout.SOUTH);
	}

	@Override
	String getReportText() {
		return text;
	}
}
