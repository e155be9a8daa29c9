/*
 * Builds the report for the LR2 model from the record. When the model predicts, it shows a
 * percentage label; otherwise it shows a label of what the model lacks. The percentage text is
 * kept for getReportText.
 */
package com.miroria.app.datascreen.risk;

import com.miroria.api.data.RecordTree;

import java.awt.BorderLayout;
import java.text.DecimalFormat;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** Report of the logistic model {@link LR2}: its probability, or the inputs it misses. */
class FirstReportPanel extends ReportPanel {

	private final String text;

	FirstReportPanel(final RiskMassHandler handler, final RecordTree r, final int sheetNum) {
		super(handler, r, sheetNum);
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		LR2 model;
		ClassifiedRisk risk;
		try {
			model = RiskMassHandler.createLR2(r);
			risk = model.predict();
		} catch (IllegalArgumentException e) {
			model = null;
			risk = null;
		}
		if (risk != null) {
			// A score of 0.1234 reads as 12.3%.
			text = LR2.getLabel() + " " + new DecimalFormat("0.0%").format(risk.score);
			content.add(new BlueLabel(handler, text));
		} else {
			text = null;
			if (model != null)
				content.add(new GreenLabel(handler, model.describeMissing()));
		}
		add(content, BorderLayout.CENTER);
		add(checkBox, BorderLayout.SOUTH);
	}

	@Override
	String getReportText() {
		return text;
	}
}
