/*
 * Shows the record's weighted risk score with its class in one label and keeps that text for the
 * report.
 */
package com.miroria.app.datascreen.risk;

import com.miroria.api.data.RecordTree;

import java.awt.BorderLayout;
import java.text.DecimalFormat;

/** Report of the weighted {@link RiskScore}. */
class ThirdReportPanel extends ReportPanel {

	private final String text;

	ThirdReportPanel(final RiskMassHandler handler, final RecordTree r, final int sheetNum) {
		super(handler, r, sheetNum);
		ClassifiedRisk risk = RiskMassHandler.createRiskScore(r).calculateScore();
		// The score is rounded to a whole number, so 6.0 with MALIGNANT gives the score label, "6"
		// and "MALIGNANT" joined by spaces.
		text = RiskScore.getText() + " " + new DecimalFormat("0").format(risk.score) + " "
				+ risk.classification.name();
		add(new BlueLabel(handler, text), BorderLayout.CENTER);
		add(checkBox, BorderLayout.SOUTH);
	}

	@Override
	String getReportText() {
		return text;
	}
}
