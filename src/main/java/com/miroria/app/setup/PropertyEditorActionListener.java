/*
 * Forwards every action from its source to the property editor's XML export, without reading the
 * event.
 */
package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropertyEditorActionListener implements ActionListener
{
	PropertyEditorActionListener(PropertyEditor propertyEditor) {
		super();
		this.propertyEditor = propertyEditor;
	}

	public void actionPerformed(ActionEvent e)
	{
		propertyEditor.exportToXml();
	}

	final PropertyEditor propertyEditor;

}
