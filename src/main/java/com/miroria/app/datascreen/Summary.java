package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.setup.AProperties;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The overview of the examinations of the case: one row per examination with its validation button, in the
 * order the user chose.
 */
public class Summary extends JPanel implements Overview {

	/** The setting that keeps the latest examination first. */
	static final String SETTING_KEY = "summary.latestFirst";

	DataFrame frame;
	/** The frame whose screens the summary leaves to. */
	DataFrame owner;
	Navigator navigator;
	RecordTree recordTree;
	/** The case record shown. */
	int currentRecord;
	/** The screen to go back to. */
	int current = 1;
	int currentExam;
	int selectedExam = -1;
	/** Added to the record index of an examination to give its number. */
	int examOffset;
	/** 1 shows the oldest examination first, -1 the latest. */
	int sortOrder = 1;
	final JPopupMenu popup = new JPopupMenu();
	final JButton addRecordButton = new JButton("+");
	final SummaryPanel panel = new SummaryPanel();

	/** The rows of the examinations. */
	class SummaryPanel extends JPanel {
		SummaryPanel() {
			super(new GridBagLayout());
			setOpaque(false);
		}

		/** True when the examinations may be changed. */
		boolean checkState() {
			return !frame.readOnly;
		}
	}

	public Summary() {
		super(new GridBagLayout());
		setBackground(Color.white);
		JMenuItem toggle = new JMenuItem("\u21c5");
		toggle.addActionListener(new RecordToggleListener(this));
		popup.add(toggle);
		addRecordButton.addActionListener(new AddRecordAction(this, "+"));
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
				"navigator");
		getActionMap().put("navigator", new SummaryNavigatorFocusAction(this, "navigator"));
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
				"screen");
		getActionMap().put("screen", new ShowScreenAction(this, "screen"));
	}

	@Override
	public void init(DataFrame dataFrame, Navigator navigator) {
		setFrame(dataFrame);
		setNavigator(navigator);
		sortOrder = AProperties.getBool(SETTING_KEY, false) ? -1 : 1;
	}

	@Override
	public void setFrame(DataFrame dataFrame) {
		frame = dataFrame;
		owner = dataFrame;
		recordTree = dataFrame.getRecordTree();
	}

	@Override
	public void setNavigator(Navigator navigator) {
		this.navigator = navigator;
		if (navigator != null && navigator.getSelectedIndex() > 0)
			current = navigator.getSelectedIndex();
	}

	boolean isFlagged() {
		return sortOrder < 0;
	}

	/** Lays out a row per examination of the current case. */
	@Override
	public void buildSummary() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new SummaryBuildTask(this));
			return;
		}
		removeAll();
		panel.removeAll();
		if (recordTree == null)
			return;
		currentRecord = recordTree.getCurrentRecord(DataFrame.CASE_GROUP);
		int count = recordTree.getRecordCount(DataFrame.EXAM_GROUP);
		int saved = recordTree.getCurrentRecord(DataFrame.EXAM_GROUP);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(2, 4, 2, 4);
		for (int n = 0; n < count; n++) {
			int i = sortOrder > 0 ? n : count - 1 - n;
			recordTree.setCurrentRecord(DataFrame.EXAM_GROUP, i);
			c.gridy = n;
			c.gridx = 0;
			c.weightx = 0;
			SummaryLabel label = new SummaryTextLabel(this, String.valueOf(i + 1 + examOffset));
			if (i == selectedExam)
				label.setForeground(Color.blue);
			panel.add(label, c);
			c.gridx = 1;
			c.weightx = 1;
			panel.add(new ExamButton(this, i), c);
		}
		if (saved >= 0 && saved < count)
			recordTree.setCurrentRecord(DataFrame.EXAM_GROUP, saved);
		GridBagConstraints p = new GridBagConstraints();
		p.anchor = GridBagConstraints.NORTHWEST;
		p.weightx = 1;
		p.fill = GridBagConstraints.HORIZONTAL;
		add(panel, p);
		p.gridy = 1;
		p.weighty = 1;
		p.fill = GridBagConstraints.NONE;
		addRecordButton.setVisible(!frame.readOnly);
		add(addRecordButton, p);
		revalidate();
		repaint();
	}

	/** Makes the examination with the given index the current one. */
	void selectExam(int index) {
		if (recordTree == null || index < 0 || index >= recordTree.getRecordCount(DataFrame.EXAM_GROUP))
			return;
		recordTree.setCurrentRecord(DataFrame.EXAM_GROUP, index);
		selectedExam = index;
		currentExam = index;
		frame.CheckScreens(false, false);
		buildSummary();
	}

	/** Shows the menu of the summary on a popup click. */
	void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
			popup.show(this, e.getX(), e.getY());
	}

	/** Formats a value: a date with a date pattern, a number with a number pattern, else as text. */
	static String format(String pattern, String key, Variable value) {
		if (value == null)
			return "";
		if (pattern == null || pattern.length() == 0)
			return value.toString();
		Date date = value.toDate();
		if (date != null)
			return new SimpleDateFormat(pattern).format(date);
		return new DecimalFormat(pattern).format(value.toDouble());
	}
}
