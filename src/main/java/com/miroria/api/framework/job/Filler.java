package com.miroria.api.framework.job;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * Simple JLabel subclass used as a filler on a panel,
 * with a preferred width of at least 30
 */
class Filler extends JLabel{
	/**
	 * Text of the label
	 */
	private static final String labelText; 
	static {
		labelText = decode("");
	}

	/**
	 * Reverses the XOR encoding of a string constant.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 113;
				break;
			case 1:
				key = 83;
				break;
			case 2:
				key = 10;
				break;
			case 3:
				key = 30;
				break;
			default:
				key = 35;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Constructor that calls its super constructor
	 * and passes the labelText 
	 */
	Filler() {
		/**
		 * Super constructor which takes labelText string
		 */
		super(labelText);
	}
	
	/**
	 * Simple override of the PreferredSize method
	 * that raises the width to 30 if it is less than 30
	 */
	@Override
	public Dimension getPreferredSize() {	
		/**
		 * Store the returned dimension of the super's dimension
		 */
		Dimension p = super.getPreferredSize();
		/**
		 * If the width is 'less' than 30
		 */
		if (p.width < 30){	
				/**
				 * then reset the dimension to 30
				 */
				p.width = 30;
		}
		/**
		 * It will return the dimension with a 'width'
		 * of at least 30
		 */
		return p;
	}
}
