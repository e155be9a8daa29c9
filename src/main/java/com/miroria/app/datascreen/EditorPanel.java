/*
 * Edits a multi-line text of a screen and keeps it in step with the record through a
 * RecordBinding. Text reaches the record through Validate, which the input verifier calls as the
 * text area is about to give up focus and insertTitle calls after changing the text. Values from
 * the record, a condition or a data change come back through the same binding. Ctrl+Insert in the
 * text area clicks the + button, so both paths run insertTitle.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DScreen;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A text block of a screen: a title line above a text area; the button takes the title line into the text, which
 * can be undone. The text is stored in the record.
 */
class EditorPanel extends JPanel implements RecordField {

	private static final long serialVersionUID = 1L;

	final DScreen screen;
	final JTextArea textArea = new JTextArea(4, 40);
	final JTextField titleField = new JTextField();
	final JButton button = new JButton("+");
	/**
	 * In this class only insertTitle adds edits here, so Ctrl+Z takes back title insertions rather
	 * than typing.
	 */
	final javax.swing.undo.UndoManager undo = new javax.swing.undo.UndoManager();
	/** The record row of the field, -1 outside a record table. */
	int index = -1;
	private final RecordBinding binding;
	private boolean changeable = true;

	EditorPanel(DScreen screen, String key) {
		super(new BorderLayout());
		this.screen = screen;
		binding = new RecordBinding(screen, this);
		setName(key);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.addFocusListener(new ScreenFocusHandler(this));
		textArea.setInputVerifier(new javax.swing.InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				// Validate returns true on every path, so the verifier never keeps the focus in
				// the text area.
				return Validate(true);
			}
		});
		JPanel top = new JPanel(new BorderLayout());
		top.add(titleField, BorderLayout.CENTER);
		top.add(button, BorderLayout.EAST);
		button.addActionListener(e -> insertTitle());
		titleField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "insert");
		titleField.getActionMap().put("insert", new ClickAction(this));
		textArea.getInputMap(JComponent.WHEN_FOCUSED)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_DOWN_MASK), "insert");
		textArea.getActionMap().put("insert", new InsertTitleAction(this));
		textArea.getInputMap(JComponent.WHEN_FOCUSED)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
		textArea.getActionMap().put("undo", new javax.swing.AbstractAction() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (undo.canUndo())
					undo.undo();
			}
		});
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	/** Puts the title line in front of the text; undo takes it out again. */
	void insertTitle() {
		String title = titleField.getText();
		// An empty title line or a read-only panel leaves the text untouched.
		if (title.length() == 0 || !changeable)
			return;
		String line = title + "\n";
		textArea.setText(line + textArea.getText());
		titleField.setText("");
		// The edit gets the title and the inserted length including its newline, e.g. 5 for the
		// title "Note".
		undo.addEdit(new TextUndoableEdit(this, title, line.length()));
		// setText does not go through the verifier, so the new text is stored here.
		Validate(true);
	}

	@Override
	public RecordBinding binding() {
		return binding;
	}

	@Override
	public boolean Validate(boolean force) {
		// Null means there is no record tree or the panel is read-only; then nothing is stored and
		// the check passes.
		RecordTree tree = binding.target(changeable, index);
		if (tree == null)
			return true;
		String text = textArea.getText();
		// Text of only whitespace takes the value out of the record; other text is stored
		// untrimmed.
		return binding.storeText(tree, text, text.trim().length() == 0);
	}

	@Override
	public boolean setValue(RecordTree root, String cond, Calculator calc, boolean grand) {
		return binding.show(textArea, binding.initial(root, cond, calc, grand));
	}

	@Override
	public void setValue(RecordTree root, Variable v) {
		setValue(root, v.toString());
	}

	@Override
	public void setValue(RecordTree root, String s) {
		// Unlike Validate, this stores even while the panel is read-only and runs no screen check.
		binding.store(textArea, root, s);
	}

	@Override
	public void setChangeable(boolean b) {
		// The flag also stops Validate and insertTitle from changing the record or the text.
		changeable = b;
		textArea.setEditable(b);
		titleField.setEditable(b);
		button.setEnabled(b);
	}

	@Override
	public boolean isChangeable() {
		return changeable;
	}

	@Override
	public void setRow(int i) {
		index = i;
	}

	@Override
	public void dataChanged(String key, Variable value) {
		binding.show(textArea, value);
	}
}
