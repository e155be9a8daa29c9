package com.miroria.api.controls;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A text field that the Insert key switches between inserting and overwriting the characters
 * after the caret.
 */
public class OverwritableTextField extends ATextField
{
	private boolean overwrite = false;

	public OverwritableTextField()
	{
		this(0);
	}

	public OverwritableTextField(int columns)
	{
		super(columns);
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

	public boolean isOverwrite()
	{
		return overwrite;
	}

	@Override
	public void replaceSelection(String content)
	{
		if (overwrite && content != null && getSelectionStart() == getSelectionEnd())
		{
			int caret = getCaretPosition();
			int end = Math.min(getDocument().getLength(), caret + content.length());
			if (end > caret)
				select(caret, end);
		}
		super.replaceSelection(content);
	}
}
