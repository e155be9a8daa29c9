package com.miroria.api.controls;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
 * Provides a JButton and hooks in standard keyboard shortcuts for navigating
 * within the application
 * 
 */

public class AButton extends JButton
{

	public AButton()
	{
		super( "" );
		initKeyBindings();
	}

	public AButton(String text)
	{
		super( text );
		initKeyBindings();
	}

	public AButton(Action a)
	{
		super( a );
		initKeyBindings();
	}

	protected void initKeyBindings()
	{
		setDoubleBuffered( false );

		AButtonFocusNextAction focusNextAction = new AButtonFocusNextAction( this, strings[ 3 ] );
		getActionMap().put( strings[ 3 ], focusNextAction );

		AButtonFocusPreviousAction focusPrevAction = new AButtonFocusPreviousAction( this, strings[ 2 ] );
		getActionMap().put( strings[ 2 ], focusPrevAction );

		// down key
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), strings[ 3 ] );

		// enter key, pressed and released
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), strings[ 0 ] );
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, true ), strings[ 1 ] );

		// up key
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ), strings[ 2 ] );
	}

	/**
	 * Checks whether the program runs on a Mac. Mnemonics are not set on a
	 * Mac.
	 * 
	 * @return true if the operating system is identified as a Mac
	 */
	public boolean isMac()
	{
		return (System.getProperty( strings[ 5 ] ).toLowerCase().startsWith( strings[ 4 ] ));
	}

	@Override
	public void setMnemonic(int mnemonic)
	{
		if (BasicFreeDialog.bypassFlag ? false : isMac())
			return;
		super.setMnemonic( mnemonic );
	}

	private static final String[] strings;

	// decode the string table
	static
	{
		String[] strs = new String[ 6 ];
		int i = -1;
		String str = "";
		do {
			char[] charArray = str.toCharArray();
			for (int j = 0, l = charArray.length; l > j; j++)
				for (;;) {
					switch (j % 5) {
					case 0:
						charArray[ j ] = ((char) (charArray[ j ] ^ 109));
						break;
					case 1:
						charArray[ j ] = ((char) (charArray[ j ] ^ 28));
						break;
					case 2:
						charArray[ j ] = ((char) (charArray[ j ] ^ 66));
						break;
					case 3:
						charArray[ j ] = ((char) (charArray[ j ] ^ 24));
						break;
					default:
						charArray[ j ] = ((char) (charArray[ j ] ^ 38));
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
				str = "";
				break;
			case 3:
				strs[ 4 ] = interned;
				str = "";
				break;
			case 4:
				strs[ 5 ] = interned;
				break;
			default:
				strs[ 0 ] = interned;
				str = "";
			}
			i++;
		} while (i != 5);
		strings = strs;

	}
}
