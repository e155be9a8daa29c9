package com.miroria.app.datascreen;

import com.miroria.api.datascreen.ALabel;

/**
 * Label with a given component name.
 */
public class APostLabel extends ALabel {

	/**
	 * Constructor.
	 * @param textId The label Text ID.
	 * @param type The component name.
	 */
	public APostLabel(int textId, String type) {
		super(textId);
		this.setName(type);
		}

	}
