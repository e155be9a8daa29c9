package com.miroria.app.datascreen;

import com.miroria.api.datascreen.ALabel;

import java.awt.Color;

/**
 * Label with a given component name.
 */
public class APreLabel extends ALabel {

	/**
	 * Constructor.
	 * @param text The label text ID.
	 * @param type The component name.
	 */
	public APreLabel(int text, String type) {
		super(text);

		//store type
		this.setName(type);
		}

	/**
	 * Constructor.
	 * @param text The label text ID.
	 * @param color The label color.
	 * @param type The component name.
	 */
	public APreLabel(int text, Color color, String type) {
		super(text, color);

		//store type
		this.setName(type);
		}

	/**
	 * Constructor.
	 * @param text The label text ID.
	 * @param align The label alignment.
	 * @param type The component name.
	 */
	public APreLabel(int text, String align, String type) {
		super(text, align);

		//store type
		this.setName(type);
		}

	/**
	 * Constructor.
	 * @param text The label text ID.
	 * @param color The label color.
	 * @param align The label alignment.
	 * @param type The component name.
	 */
	public APreLabel(int text, Color color, String align, String type) {
		super(text, color, align);

		//store type
		this.setName(type);
		}

	}
