/*
 * Supplies a Kunststoff look-and-feel theme with enlarged fonts and a muted palette whose primary
 * colors lean blue and whose secondary colors are pure grays. The look and feel reads its colors
 * and fonts through the overridden getters, which return fixed per-instance values. The menu font
 * is built at field initialization, the other fonts in the constructor, and system text reuses the
 * control font. addCustomEntriesToTable lets the superclass fill the table first, then writes the
 * tooltip font into the global UIManager defaults under four keys.
 */
package com.incors.plaf.kunststoff.themes;

import com.miroria.api.utils.AResource;
import com.incors.plaf.kunststoff.KunststoffTheme;

import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

public class KunststoffPresentationTheme extends KunststoffTheme{
	private final ColorUIResource primary1Color = new ColorUIResource( 22, 22, 54 );
	private final ColorUIResource primary2Color = new ColorUIResource(110,110,130 );
	private final ColorUIResource primary3Color = new ColorUIResource(150,150,170 );
	private final ColorUIResource secondary1Color = new ColorUIResource(100,100, 100 );
	private final ColorUIResource secondary2Color = new ColorUIResource(130,130,130 );
	private final ColorUIResource secondary3Color = new ColorUIResource(180,180,180 );
	private FontUIResource controlTextFont;
	/**
	 * The static stringTable is filled when the class loads, before any instance initializer runs,
	 * so this field can already read it.
	 */
	private FontUIResource menuTextFont = new FontUIResource(stringTable[5], Font.PLAIN, 17);
	private FontUIResource userTextFont;
	private FontUIResource windowTitleFont;
	private FontUIResource tooltipFont;
	/**
	 * Read by the constructor and by HDLCFrame-style branches elsewhere; a nonzero value changes
	 * behavior at construction.
	 */
	public static int flowState;

	// String constants, stored XOR-masked and decoded when the class is loaded
	private static final String[] stringTable = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	/**
	 * Reverses the XOR mask applied to a string constant.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key cycles with period five, so the character at index 7 uses the same key as
			// index 2, namely 100.
			switch (index % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 100;
					break;
				case 3:
					key = 121;
					break;
				default:
					key = 54;
					break;
			}
			// XOR with the same key is self-inverse, so applying this loop twice returns the input
			// unchanged.
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning makes equal decoded strings share one pooled instance.
		return new String(chars).intern();
	}

	/**
	 * Default constructor
	 */
	public KunststoffPresentationTheme() {
		super();
		// Each construction with nonzero flowState flips the shared verbose flag, so two such
		// constructions restore its earlier value.
		int state = flowState;
		 controlTextFont = new FontUIResource(stringTable[5], Font.PLAIN, 16);
		 userTextFont = new FontUIResource(stringTable[5], Font.PLAIN, 14);
		 windowTitleFont = new FontUIResource(stringTable[5], Font.BOLD, 17);
		 tooltipFont = new FontUIResource(stringTable[4], Font.PLAIN, 15);
		if (state != 0) {
			AResource.verbose = !AResource.verbose;
		}
	}
	
	/**
	 * Returns the name of the theme.
	 */
	@Override
	public String getName() {
		return stringTable[6];
	}

	@Override
	public FontUIResource getControlTextFont() {
		return controlTextFont;
	}
	
	@Override
	public FontUIResource getMenuTextFont() {
		 return menuTextFont;
	}

	@Override
	public FontUIResource getSystemTextFont() {
		// System text deliberately shares the control font object, so both change together.
		return controlTextFont;
	}
	
	@Override
	public FontUIResource getUserTextFont() {
		return userTextFont;
	}

	@Override
	public FontUIResource getWindowTitleFont() {
		return windowTitleFont;
	}

	@Override
	protected ColorUIResource getPrimary1() {
		return primary1Color;
	}

	@Override
	protected ColorUIResource getPrimary2() {
		return primary2Color;
	}

	@Override
	protected ColorUIResource getPrimary3() {
		return primary3Color;
	}
	
	@Override
	protected ColorUIResource getSecondary1() {
		return secondary1Color;
	}

	@Override
	protected ColorUIResource getSecondary2() {
		return secondary2Color;
	}

	@Override
	protected ColorUIResource getSecondary3() {
		return secondary3Color;
	}
	
	@Override
	public void addCustomEntriesToTable(UIDefaults table) {
		super.addCustomEntriesToTable(table);
		// These writes target UIManager's defaults rather than the table argument, and they run
		// after the superclass call so they win over any value it set for the same keys.
		UIManager.getDefaults().put(stringTable[2], tooltipFont );
		UIManager.getDefaults().put(stringTable[1], tooltipFont );
		UIManager.getDefaults().put(stringTable[0], tooltipFont );
		UIManager.getDefaults().put(stringTable[3], tooltipFont );
	}

}
