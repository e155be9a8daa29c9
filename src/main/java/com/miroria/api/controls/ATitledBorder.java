package com.miroria.api.controls;

import com.miroria.api.data.Text;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The <code>ATitledBorder</code> is much like the normal Swing TitledBorder class, except
 * it also takes a translation id and will extract the title text from the text translator.
 * The created object can be inserted into a dialog like any other border.
 *
 * @see com.miroria.api.data.Text
 * @see TitledBorder
 */
public class ATitledBorder extends TitledBorder
{
    private int textKey;

    public ATitledBorder(int num)
    {
        super(new SimpleBorder());
        textKey = num;
    }

    public ATitledBorder(int num, Border border)
    {
        super(border);
        textKey = num;
    }

    public int getDNA()
    {
        return textKey;
    }

    @Override
    public String getTitle()
    {
        return " " + Text.get(textKey) + " ";
    }
}
