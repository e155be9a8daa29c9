/*
 * Keeps the visited panels in a stack, shown, whose top is the current panel, and the panels left
 * by Back in a second stack, later. Back moves the current panel onto later and shows the previous
 * one again. Next reuses the top of later when the current panel allows it; otherwise it empties
 * later and asks the current panel for a new step. Each change of panel sets the buttons again
 * from the new panel's state.
 */
package com.miroria.api.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A dialog that leads through a chain of {@link WizardPanel}s with Back, Next, Finish and
 * Cancel. Subclasses do the work in {@link #finish()}.
 */
public class WizardDialog extends JDialog
	{
	private final ArrayList<WizardPanel> shown = new ArrayList<WizardPanel>();

	private final ArrayList<WizardPanel> later = new ArrayList<WizardPanel>();

	private final JPanel content = new JPanel(new BorderLayout());

	protected final JButton backButton = new JButton("< Back");

	protected final JButton nextButton = new JButton("Next >");

	protected final JButton finishButton = new JButton("Finish");

	protected final JButton cancelButton = new JButton("Cancel");

	/**
	 * Starts true, so closing the window without Finish leaves the wizard cancelled.
	 */
	private boolean cancelled = true;

	public WizardDialog(JFrame owner, boolean modal, String title)
		{
		super(owner, title, modal);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		WizardSeparatorPanel separator = new WizardSeparatorPanel(this);
		separator.setPreferredSize(new Dimension(10, 6));
		JPanel south = new JPanel(new BorderLayout());
		south.add(separator, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.CENTER);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		backButton.addActionListener(e -> back());
		nextButton.addActionListener(e -> next());
		finishButton.addActionListener(e -> finish());
		cancelButton.addActionListener(e -> cancel());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}

	public void setFirstPanel(WizardPanel panel)
		{
		shown.clear();
		later.clear();
		show(panel);
		}

	public WizardPanel getCurrentPanel()
		{
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
		}

	private void show(WizardPanel panel)
		{
		shown.add(panel);
		content.removeAll();
		content.add(panel, BorderLayout.CENTER);
		content.revalidate();
		content.repaint();
		enableButtons();
		}

	/** Sets the buttons from the state of the current panel. */
	public void enableButtons()
		{
		WizardPanel current = getCurrentPanel();
		// Back is possible only while an earlier panel lies under the current one.
		backButton.setEnabled(shown.size() > 1);
		nextButton.setEnabled(current != null && current.hasNextPanel());
		finishButton.setEnabled(current != null && current.canFinish());
		}

	protected void next()
		{
		WizardPanel current = getCurrentPanel();
		if (current == null || !current.hasNextPanel())
			return;
		WizardPanel next = null;
		// After Back from C to B, later holds C, so Next shows that same C unless B refuses; then
		// C is dropped and B builds a new step.
		if (!later.isEmpty() && current.canRedisplayNextPanel())
			next = later.remove(later.size() - 1);
		else
			{
			later.clear();
			next = current.getNextPanel();
			}
		// A null next panel leaves the current step on screen.
		if (next != null)
			show(next);
		}

	protected void back()
		{
		if (shown.size() < 2)
			return;
		later.add(shown.remove(shown.size() - 1));
		// The previous panel is popped as well, because show pushes it again; returnFromLaterStep
		// lets it update before it is displayed.
		WizardPanel previous = shown.remove(shown.size() - 1);
		previous.returnFromLaterStep();
		show(previous);
		}

	/** Ends the wizard after its work is done: subclasses do the work and call this. */
	public void finish()
		{
		cancelled = false;
		dispose();
		}

	protected void cancel()
		{
		cancelled = true;
		dispose();
		}

	public boolean isCancelled()
		{
		return cancelled;
		}
	}
