/*
 * Builds one table row for an exam in the quick-validate dialog, holding a validated flag, the
 * exam date and a one-based exam number.
 */
package com.miroria.app.datascreen;

import com.miroria.api.framework.ExamInfo;
import com.miroria.api.framework.ValidationState;

import java.util.ArrayList;

/** table row values for an exam */
class ExamRow {
	ArrayList<Object> rowValues;
	final QuickValidateDialog owner;

	public ExamRow(QuickValidateDialog dialog, ExamInfo ei) {
		owner = dialog;
		rowValues = new ArrayList<Object>();
		rowValues.add(new Boolean(ei.getValidationState() == ValidationState.VALIDATED));
		rowValues.add(ei.getExamDate());
		// An exam index of 0 displays as 1.
		rowValues.add(Integer.valueOf(ei.getExamIndex() + 1));
	}
}
