/*
 * A borderless window pinned to the screen's bottom-right corner shows a centred status line above
 * a progress bar. Construction lays out both at fixed pixel positions and shows the window at
 * once, and a mouse click hides it. A new message passed to setStatusText with a maximum resets
 * the bar to zero, while repeating the current message steps it by one.
 */
package com.miroria.api.controls;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class MessageWindow extends JWindow implements StatusDialog, MouseListener {

	public MessageWindow(Frame owner) {
		super(owner);
		initComponents();
	}

	public MessageWindow() {
		initComponents();
	}

	protected void initComponents() {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		JRootPane rp = getRootPane();
		rp.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		// With no layout manager, the setBounds calls below alone place each child.
		getContentPane().setLayout(null);
		// The window's corner is the screen size minus its own size, so on a 1920x1080 screen it
		// sits at (1600, 960).
		setBounds((d.width - 320), (d.height - 120), 320, 120);
		statusLabel = new JLabel("", SwingConstants.CENTER);
		getContentPane().add(statusLabel);
		progressBar = new JProgressBar();
		getContentPane().add(progressBar);
		statusLabel.setBounds(2, 30, (320 - 4 - 20), 20);
		progressBar.setBounds(8, 70, (320 - 10 - 26), 12);
		addMouseListener(this);
		setVisible(true);
		toFront();
	}

	public void setStatusText(String message) {
		statusLabel.setText(message);
	}

	/**
	 * message must not be null, since equals is called on it.
	 */
	public void setStatusText(String message, int maximum) {
        // the same message again only advances the progress bar
        if (message.equals(statusLabel.getText())) {
            progressBar.setValue(progressBar.getValue() + 1);
            return;
        }

        statusLabel.setText(message);
        progressBar.setMaximum(maximum);

        progressBar.setValue(0);
	}

	public void mouseClicked(MouseEvent e) {
		// The window is only hidden, not disposed.
		setVisible(false);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	JLabel statusLabel;
	JProgressBar progressBar;
}
