package com.miroria.api.datascreen;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.data.Validation;
import com.miroria.api.data.ValidationResult;

/** The checks that the data screens run on a field when it is left or the screen is saved. */
public final class DatascreenMethods
{
	private DatascreenMethods()
	{
	}

	/** Checks the field of the screen item against the validation rules, with the screen's items. */
	@SuppressWarnings("unchecked")
	public static boolean dataItemValidation(ArrayList items, Component component, DSDataItem item, RecordTree tree,
			int block, boolean activeOnly, boolean autoClose)
	{
		return check(items, component, item.title, item.title, tree, block, activeOnly, autoClose);
	}

	/** Checks the named field against the validation rules. */
	public static boolean dataItemValidation(Component component, String fieldName, String label, RecordTree tree,
			int block, boolean activeOnly, boolean autoClose)
	{
		return check(null, component, fieldName, label, tree, block, activeOnly, autoClose);
	}

	/**
	 * Runs the rules of the field. A failed rule is told to the user (unless the screen closes
	 * by itself); an error refuses the value, a warning lets it stand.
	 */
	private static boolean check(ArrayList<DSDataItem> items, Component component, String fieldName, String label,
			RecordTree tree, int block, boolean activeOnly, boolean autoClose)
	{
		if (fieldName == null || tree == null)
			return true;
		ValidationResult result = Validation.validate(items, fieldName, tree, block, activeOnly);
		if (result == null)
			return true;
		if (!autoClose)
		{
			String message = result.getMessageDna() > 0 ? Text.get(result.getMessageDna()) : null;
			if (message == null || message.length() == 0)
				message = (label == null ? fieldName : label) + ": a value is required.";
			JOptionPane.showMessageDialog(component, message, label,
				result.isError() ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
			if (component != null && result.isError())
				component.requestFocusInWindow();
		}
		return !result.isError();
	}
}
