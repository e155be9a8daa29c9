package com.miroria.app.datascreen;

import com.miroria.api.datascreen.ALabel;

/**
 * Label that displays a text resource.
 */
public class AResourceLabel extends ALabel {

	/**
	 * Constructor.
	 * @param text The resource key.
	 */
	AResourceLabel(String text) {
		super(text);
		}

	@Override
    public String getText() {

		//check for translatable text
		String s = super.getText();
		boolean f = s.length() > 0;
		return f ? DataFrame.getResource().getString(s) : "";
		}

	}
