package com.miroria.api.controls;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * A text field that the Insert key switches between inserting and overwriting the characters
 * after the caret; while overwriting it shows a block caret.
 */
public class OverwritableTextField extends ATextField
{
	private boolean overwriting = false;

	/** the caret shown while inserting */
	protected Caret insertCaret;

	/** the block caret shown while overwriting */
	protected Caret overwriteCaret = new BlockCaret();

	public OverwritableTextField()
	{
		this(0);
	}

	public OverwritableTextField(int columns)
	{
		super(columns);
		insertCaret = getCaret();
		addKeyListener(new KeyAdapter()
			{
			@Override
			public void keyPressed(KeyEvent e)
				{
				if (e.getKeyCode() == KeyEvent.VK_INSERT)
					setOverwriting(!isOverwriting());
				}
			});
	}

	public boolean isOverwriting()
	{
		return overwriting;
	}

	public void setOverwriting(boolean overwriting)
	{
		this.overwriting = overwriting;
		if (overwriting)
			installOverwriteCaret();
		else
			installInsertCaret();
	}

	protected void installOverwriteCaret()
	{
		setCaret(overwriteCaret);
	}

	protected void installInsertCaret()
	{
		if (insertCaret != null)
			setCaret(insertCaret);
	}

	@Override
	public void replaceSelection(String content)
	{
		if (isOverwriting() && content != null && getSelectionStart() == getSelectionEnd())
		{
			int caret = getCaretPosition();
			int end = Math.min(getDocument().getLength(), caret + content.length());
			if (end > caret)
				select(caret, end);
		}
		super.replaceSelection(content);
	}

	/** A caret drawn as a block over the character it stands before. */
	static class BlockCaret extends DefaultCaret
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void paint(Graphics g)
		{
			if (!isVisible())
				return;
			JTextComponent c = getComponent();
			try
			{
				Rectangle r = c.modelToView(getDot());
				if (r == null)
					return;
				int w = g.getFontMetrics().charWidth('w');
				g.setXORMode(c.getBackground());
				g.setColor(c.getCaretColor());
				g.fillRect(r.x, r.y, w, r.height);
				g.setPaintMode();
			}
			catch (BadLocationException e)
			{
				// the dot is always within the document
			}
		}

		@Override
		protected synchronized void damage(Rectangle r)
		{
			if (r == null)
				return;
			x = r.x;
			y = r.y;
			width = getComponent().getFontMetrics(getComponent().getFont()).charWidth('w');
			height = r.height;
			repaint();
		}
	}
}
