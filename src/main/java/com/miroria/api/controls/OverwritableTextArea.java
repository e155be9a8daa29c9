package com.miroria.api.controls;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

/**
 * A text area that the Insert key switches between inserting and overwriting; Tab and the
 * arrow keys at its first or last line move the focus on (see OverwritableTextAreaKeyHandler).
 */
public class OverwritableTextArea extends JTextArea
{
	private boolean overwrite = false;

	public OverwritableTextArea()
	{
		this(0, 0);
	}

	public OverwritableTextArea(int rows, int columns)
	{
		super(rows, columns);
		addKeyListener(new OverwritableTextAreaKeyHandler(this));
		addKeyListener(new KeyAdapter()
			{
			@Override
			public void keyPressed(KeyEvent e)
				{
				if (e.getKeyCode() == KeyEvent.VK_INSERT)
					overwrite = !overwrite;
				}
			});
	}

	@Override
	public void replaceSelection(String content)
	{
		if (overwrite && content != null && getSelectionStart() == getSelectionEnd())
		{
			int caret = getCaretPosition();
			int end = caret;
			String text = getText();
			// overwrite up to the end of the line only
			while (end < text.length() && end - caret < content.length() && text.charAt(end) != '\n')
				end++;
			if (end > caret)
				select(caret, end);
		}
		super.replaceSelection(content);
	}
}
