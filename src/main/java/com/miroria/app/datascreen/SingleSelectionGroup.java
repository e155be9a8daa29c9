package com.miroria.app.datascreen;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
	* This class is used to create a multiple-exclusion scope for a set of buttons.
	* Creating a set of buttons with the same ButtonGroup object means that turning
	* "on" one of those buttons turns off all other buttons in the group.
	*/
class SingleSelectionGroup extends ButtonGroup {
	// Vector of the buttons in the group.
	protected Vector<AbstractButton> buttons = new Vector<>();
	// The model of the currently selected button, or null if none is selected.
	ButtonModel selectedModel = null;

	/**
		* Creates a SingleSelectionGroup object.
		*/
	public SingleSelectionGroup() { }

	/**
		* Adds the button to the group.
		* @param b the button to be added
		*/
	@Override
	public void add(AbstractButton b) {
		if (b == null) return;
		buttons.addElement(b);
		if (selectedModel == null) {
			if (b.isSelected()) selectedModel = b.getModel();
		}
		b.getModel().setGroup(this);
	}

	/**
		* Removes the button from the group.
		* @param b the button to be removed
		*/
	@Override
	public void remove(AbstractButton b) {
		if (b == null) return;
		buttons.removeElement(b);
		if (b.getModel() == selectedModel) selectedModel = null;
		b.getModel().setGroup(null);
	}

	/**
		* Returns all the buttons that are participating in this group.
		* @return an Enumeration of the buttons in this group
		*/
	@Override
	public Enumeration<AbstractButton> getElements() {
		return buttons.elements();
	}

	/**
		* Returns the model of the selected button.
		* @return the selected button model
		*/
	@Override
	public ButtonModel getSelection() {
		return selectedModel;
	}

	/**
		* Sets the selected value for the ButtonModel.
		* Only one button can be selected at a time.
		* @param m the ButtonModel
		* @param b <code>true</code> if this button is to be
		*        selected, otherwise <code>false</code>
		*/
	@Override
	public void setSelected(ButtonModel m, boolean b) {
		if (b && m != selectedModel) {
			ButtonModel old_model = selectedModel;
			selectedModel = m;
			if (old_model != null) old_model.setSelected(false);
		}
		else if (!b && m == selectedModel) {
			selectedModel = null;
		}
	}

	/**
		* Returns whether a ButtonModel is selected.
		* @return whether a ButtonModel is selected.
		*/
	@Override
	public boolean isSelected(ButtonModel m) {
		return (m == selectedModel);
	}

	/**
		* Returns the number of buttons in the group.
		* @return the button count
		*/
	@Override
	public int getButtonCount() {
		if (buttons == null) return 0;
		return buttons.size();
	}
}
