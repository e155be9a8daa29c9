package com.miroria.app.datascreen;

import javax.swing.table.DefaultTableModel;

/**
 * A non editable table model.
 */
class NonEditableTableModel extends DefaultTableModel {
    final CaseSelector caseSelector;
/**
 * Creates the model.
 * @param s The surrounding case selector.
 */
NonEditableTableModel(CaseSelector s)
{
	super();
	this.caseSelector = s;
}
/**
 * {@inheritDoc}
 */
@Override
public boolean isCellEditable(int rowIndex,int colIndex)
{
	return false;
}
}
