/*
 * Builds a check box whose Down and Up keys move focus forward and backward. It does this by
 * putting two focus actions in its action map and binding the arrow keys to the same action keys
 * in its input map. Those keys come from a two-entry string table that the static block fills
 * once, before any instance exists.
 */
package com.miroria.api.controls;

import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.KeyStroke;

/**
 * Provides a JCheckBox and hooks in standard keyboard shortcuts for navigating
 * within the application
 * 
 */

public class ACheckBox extends JCheckBox
{

	public ACheckBox()
	{
		// Delegates to the text constructor so a box without text gets the same bindings.
		this( null );
	}

	public ACheckBox(String text)
	{
		super( text );
		setDoubleBuffered( false );

		ACheckBoxFocusNextAction focusNextAction = new ACheckBoxFocusNextAction( this, strings[ 0 ] );
		// The action is stored under the key that the Down stroke is bound to below; if the two
		// differ, the key press finds no action.
		getActionMap().put( strings[ 0 ], focusNextAction );

		ACheckBoxFocusPreviousAction focusPrevAction = new ACheckBoxFocusPreviousAction( this, strings[ 1 ] );
		getActionMap().put( strings[ 1 ], focusPrevAction );

		// 'down' key
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), strings[ 0 ] );

		// 'up' key
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ), strings[ 1 ] );
	}

	private static final String[] strings;

	// decode the string table
	static
	{
		String[] strs = new String[ 2 ];
		int i = -1;
		String str = "";
		// Makes two passes: i starts at -1, so the default branch fills slot 0, then case 0 fills
		// slot 1, and the loop stops once i reaches 1.
		do {
			char[] charArray = str.toCharArray();
			for (int j = 0, l = charArray.length; l > j; j++)
				for (;;) {
					switch (j % 5) {
					case 0:
						charArray[ j ] = ((char) (charArray[ j ] ^ 43));
						break;
					case 1:
						charArray[ j ] = ((char) (charArray[ j ] ^ 38));
						break;
					case 2:
						charArray[ j ] = ((char) (charArray[ j ] ^ 74));
						break;
					case 3:
						charArray[ j ] = ((char) (charArray[ j ] ^ 49));
						break;
					default:
						charArray[ j ] = ((char) (charArray[ j ] ^ 126));
						break;
					}
					break;
				}
			String interned = new String( charArray ).intern();
			switch (i) {
			case 0:
				strs[ 1 ] = interned;
				break;
			default:
				strs[ 0 ] = interned;
				str = "";
			}
			i++;
		} while (i != 1);
		strings = strs;
	}
}
