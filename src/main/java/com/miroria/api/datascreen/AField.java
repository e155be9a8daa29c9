package com.miroria.api.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;

/**
 * A field of a data-entry screen: it shows and edits a value of the patient's record tree, takes
 * its choices from a list, its look from a style, and says whether it is filled and valid.
 */
public interface AField
{
	/** Sets the value from the record tree, as the calculator evaluates it; returns whether it changed. */
	public boolean setValue(RecordTree root, String text, Calculator calculator, boolean flag);

	public void setValue(RecordTree root, Variable value);

	public void setValue(RecordTree root, String text);

	/** Takes the field's choices from the named list. */
	public boolean ReadList(String listName, int listItem);

	public void setStyle(String style);

	/** Checks the value; returns whether it is valid. */
	public boolean Validate(boolean flag);

	public boolean isFilled();

	public void setChangeable(boolean changeable);

	public boolean isChangeable();

	/** The record row that the field shows. */
	public void setRow(int row);

	/** Drops the references the field holds, when its screen closes. */
	public void cleanup();
}
