/*
 * A FormPanel whose preferred height is forced to the constructor value when positive, while the
 * width still comes from the form layout.
 */
package com.miroria.app.dicomview.volumeviewer.controls;

import java.awt.Dimension;

import org.hs.formlayout.FormPanel;

public class VFPanel extends FormPanel {

	private int height = -1;

	public VFPanel(int height) {
		super(8, 8, 16, 0);
		this.height = height;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension pref = super.getPreferredSize();
		if (height > 0) {
			pref.height = height;
		}
		return pref;
	}

}
