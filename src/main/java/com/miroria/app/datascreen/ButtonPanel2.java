package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.datascreen.DScreen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.util.Iterator;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The text field of a screen with a button that offers the entries of the field's list; the text is stored in
 * the record.
 */
class ButtonPanel2 extends JComponent implements RecordField {

	/** Whether Ctrl is held: a chosen entry is then added to the text. */
	static boolean controlPressed;

	static {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new ControlKeyTracker());
	}

	final DScreen screen;
	final JTextArea textArea = new JTextArea();
	/** The component that takes the input and its verifier. */
	final JComponent inputField = textArea;
	final InputVerifier inputVerifier = new ValidationInputVerifier(this);
	final JButton firstButton;
	/** The component the focus moves on from. */
	final JComponent component = this;
	/** U for upper case, L for lower case, P for a capital first letter. */
	String caseMode = "";
	int maxLength = Integer.MAX_VALUE;
	/** The name of the list of entries. */
	String list;
	final boolean fixed;
	private final RecordBinding binding;
	private boolean changeable = true;
	private boolean updating;
	private int row = -1;

	ButtonPanel2(ScreenPanel screen, String key, String style, boolean fixed) {
		this.screen = screen;
		binding = new RecordBinding(screen, this);
		this.fixed = fixed;
		setName(key);
		setLayout(new BorderLayout());
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setDocument(new CaseFilterDocument(this));
		textArea.getDocument().addDocumentListener(new DocumentChangeListener(this));
		textArea.setInputVerifier(inputVerifier);
		textArea.addMouseListener(new DoubleClickListener(this));
		textArea.setBackground(DataScreenPanel.editableBackground);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		firstButton = new ListButton(this);
		firstButton.setPreferredSize(new Dimension(18, 18));
		add(firstButton, BorderLayout.EAST);
		addFocusListener(new FocusGrabAdapter(this));
		setStyle(style);
	}

	void setLength(short length) {
		maxLength = length;
	}

	/** Notes that the text changed while the user edits it. */
	void textChanged() {
		if (!updating)
			binding.filled = textArea.getText().length() > 0;
	}

	/** Shows the entries of the list under the field. */
	void activate() {
		if (!changeable)
			return;
		JPopupMenu menu = new JPopupMenu();
		ListPopupActionListener action = new ListPopupActionListener(this);
		menu.addPopupMenuListener(new PopupFocusListener(action));
		Iterator<ListItem> it = list == null ? null : Lists.iterator(list);
		while (it != null && it.hasNext()) {
			ListItem item = it.next();
			if (item.getDeleted())
				continue;
			String text = Text.get(item.getDna());
			LabelMenuItem menuItem = new LabelMenuItem(this, text, null);
			menuItem.addActionListener(action);
			menu.add(menuItem);
		}
		if (!fixed) {
			menu.addSeparator();
			menu.add(new NewItemMenuItem(this, "..."));
		}
		menu.show(this, 0, getHeight());
	}

	@Override
	public RecordBinding binding() {
		return binding;
	}

	@Override
	public boolean Validate(boolean force) {
		RecordTree tree = binding.target(changeable, row);
		if (tree == null)
			return true;
		String text = textArea.getText();
		return binding.storeText(tree, text, text.length() == 0);
	}

	private void show(String text) {
		updating = true;
		try {
			textArea.setText(text);
		} finally {
			updating = false;
		}
		binding.filled = text.length() > 0;
	}

	@Override
	public boolean setValue(RecordTree root, String cond, Calculator calc, boolean grand) {
		Variable v = binding.initial(root, cond, calc, grand);
		show(v == null ? "" : v.toString());
		return binding.filled;
	}

	@Override
	public void setValue(RecordTree root, Variable v) {
		show(v.toString());
		root.store(getName(), v.toString(), this);
	}

	@Override
	public void setValue(RecordTree root, String s) {
		show(s);
		root.store(getName(), s, this);
	}

	@Override
	public void setChangeable(boolean b) {
		changeable = b;
		textArea.setEditable(b);
		firstButton.setEnabled(b);
	}

	@Override
	public boolean isChangeable() {
		return changeable;
	}

	@Override
	public void setRow(int i) {
		row = i;
	}

	/** The style gives the case of the text: U, L or P. */
	@Override
	public void setStyle(String s) {
		caseMode = s == null ? "" : s;
	}

	@Override
	public boolean ReadList(String code, int maxVisible) {
		list = code;
		return true;
	}

	@Override
	public void dataChanged(String key, Variable value) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				show(value == null ? "" : value.toString());
			}
		});
	}
}
