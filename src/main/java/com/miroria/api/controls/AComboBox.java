/*
 * Builds a combo box with an orientation-aware renderer, Down and Up focus movement, Enter press
 * and release bindings, and a popup listener. All three constructors end in initListeners, so
 * every instance gets the same setup after its items are loaded. The action keys come from a
 * four-entry string table that the static block fills once, before any instance is created.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.KeyStroke;

/**
 * Provides a JComboBox and hooks in standard keyboard shortcuts for navigating
 * within the application
 * 
 */

public class AComboBox extends JComboBox
{

	public AComboBox()
	{
		initListeners();
	}

	public AComboBox(Object[] items)
	{
		super( items );
		initListeners();
	}

	public AComboBox(Vector<?> items)
	{
		super( items );
		initListeners();
	}

	private void initListeners()
	{
		setDoubleBuffered( false );

		setRenderer( new OrientedComboRenderer( this ) );

		AComboBoxFocusNextAction focusNextAction = new AComboBoxFocusNextAction( this, strings[ 1 ] );
		getActionMap().put( strings[ 1 ], focusNextAction );

		// The previous-focus action takes the key that Up is bound to below, while the next-focus
		// action above takes the key used for Down.
		ComboBoxFocusPreviousAction focusPrevAction = new ComboBoxFocusPreviousAction( this, strings[ 0 ] );
		getActionMap().put( strings[ 0 ], focusPrevAction );

		// 'down' key
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), strings[ 1 ] );

		// ENTER key
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), strings[ 3 ] );
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, true ), strings[ 2 ] );

		// 'up' key
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ), strings[ 0 ] );

		// listen for popup
		addPopupMenuListener( new ComboPopupKeyBindingListener( this ) );

		// Set the orientation of the control
		Lang.setOrientation( this );
	}

	private static final String[] strings;

	// decode the string table
	static
	{
		String[] strs = new String[ 4 ];
		int i = -1;
		String str = "";
		// Makes four passes, with i taking -1, 0, 1 and 2 to fill slots 0 to 3 in order; the loop
		// ends when the increment brings i to 3. Each pass XORs every character with one of five
		// values, chosen by the character's index mod 5, and interns the result.
		do {
			char[] charArray = str.toCharArray();
			for (int j = 0, l = charArray.length; l > j; j++)
				for (;;) {
					switch (j % 5) {
					case 0:
						charArray[ j ] = ((char) (charArray[ j ] ^ 85));
						break;
					case 1:
						charArray[ j ] = ((char) (charArray[ j ] ^ 36));
						break;
					case 2:
						charArray[ j ] = ((char) (charArray[ j ] ^ 52));
						break;
					case 3:
						charArray[ j ] = ((char) (charArray[ j ] ^ 106));
						break;
					default:
						charArray[ j ] = ((char) (charArray[ j ] ^ 99));
						break;
					}
					break;
				}
			String interned = new String( charArray ).intern();
			switch (i) {
			case 0:
				strs[ 1 ] = interned;
				str = "";
				break;
			case 1:
				strs[ 2 ] = interned;
				str = "";
				break;
			case 2:
				strs[ 3 ] = interned;
				break;
			default:
				strs[ 0 ] = interned;
				str = "";
			}
			i++;
		} while (i != 3);
		strings = strs;

	}
}
