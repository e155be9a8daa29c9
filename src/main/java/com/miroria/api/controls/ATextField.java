package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * <code>ATextField</code> extends the Swing JTextField so that the down and enter keys run
 * one action and the up key runs another. The field follows the language orientation and
 * is not painted double buffered.
 *
 */
public class ATextField extends JTextField
{
    private static final String[] actionNames = { decode(""), decode("") };

    public ATextField()
    {
        this(null, 0);
    }

    public ATextField(String text)
    {
        this(text, 0);
    }

    public ATextField(int columns)
    {
        this(null, columns);
    }

    public ATextField(String text, int columns)
    {
        super(columns);
        Lang.setOrientation(this);
        this.setDoubleBuffered(false);

        //Down and Enter run the first action, Up runs the second
        Action focusNext = new FocusNextAction(this, actionNames[0]);
        this.getActionMap().put(actionNames[0], focusNext);
        Action focusPrevious = new FocusPreviousAction(this, actionNames[1]);
        this.getActionMap().put(actionNames[1], focusPrevious);

        this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), actionNames[0]);
        this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), actionNames[1]);

        if (!BasicFreeDialog.bypassFlag)
        {
            this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), actionNames[0]);
        }

        if (BasicFreeDialog.bypassFlag || (text != null))
        {
            this.setText(text);
        }
    }

    /**
     * Reverses the XOR masking of a string constant.
     */
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++)
        {
            int key;

            switch (i % 5)
            {
                case 0:  key = 37;  break;
                case 1:  key = 90;  break;
                case 2:  key = 126; break;
                case 3:  key = 84;  break;
                default: key = 97;  break;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
