/*
 * Builds the report panel. refresh reads the phrase rows for reportId, category and the current
 * locale's language into a tree. A phrase picked there, for example with Ctrl+Enter in the text
 * through runAction, goes through showDescription, which fills braced placeholders with toCode and
 * the record's calculator before inserting the result at the caret. The text pane starts with the
 * record's REPORT_KEY value, and Validate writes it back, removing the variable when the text is
 * blank; save runs Validate before saving a DataFrame.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DFrame;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyledEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The report text of a record: a tree of report phrases on one side, kept in the database per report, category
 * and language, and the report text on the other. A phrase chosen in the tree goes into the text, its
 * placeholders filled from the record; the text is stored in the record.
 */
class Reporter extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The record variable of the report text. */
	static final String REPORT_KEY = "reportText";
	/** The table of the report phrases. */
	static final String PHRASE_TABLE = "report_text";

	final DScreen screen;
	final ReporterTree tree = new ReporterTree(this);
	/**
	 * reportTree is the same object as tree, and reportPane and view below are the same object as
	 * textPane, so each pair reaches one component.
	 */
	final JTree reportTree = tree;
	final JTextPane textPane = new JTextPane();
	final JTextPane reportPane = textPane;
	final JComponent view = textPane;
	final JSplitPane splitPane;
	final JPopupMenu popupMenu = new JPopupMenu();
	final JComboBox<String> reportSelector = new JComboBox<String>(new String[] { "B", "I", "U" });
	final JCheckBox reorderCheckBox = new JCheckBox("\u21c5");
	final JCheckBox activeBox = new JCheckBox("\u270e", true);
	/**
	 * Both start empty; refresh uses them with the locale's language to pick the phrase rows.
	 */
	String reportId = "";
	String category = "";

	/** Whether the report text can be edited. */
	class Controller {
		void setActive(boolean active) {
			textPane.setEditable(active);
		}
	}

	final Controller controller = new Controller();

	Reporter(DScreen screen) {
		super(new BorderLayout());
		this.screen = screen;
		textPane.setEditorKit(new ReporterEditorKit(this));
		// Without a screen and frame there is no record, so the pane starts empty.
		if (screen != null && screen.getFrame() != null) {
			Variable v = screen.getFrame().getRecordTree().get(REPORT_KEY, null);
			if (v != null)
				textPane.setText(v.toString());
		}
		textPane.setInputVerifier(new ReporterInputVerifier(this));
		textPane.addFocusListener(new ReporterFocusHandler(this));
		textPane.addMouseListener(new ReporterMouseAdapter(this));
		// Ctrl+Enter in the text inserts the phrase selected in the tree.
		textPane.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), "insert");
		textPane.getActionMap().put("insert", new ReporterInsertAction(this, "insert"));
		popupMenu.add(new ClearSelectionAction(this, "\u2715"));
		tree.addKeyListener(new ReporterKeyListener(this));
		tree.addMouseListener(new ReportTreeMouseListener(this));
		tree.addTreeExpansionListener(new ReporterTreeExpansionListener(this));
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "perform");
		tree.getActionMap().put("perform", new ReporterAction(this, "perform"));
		Hashtable<String, Action> actions = new Hashtable<String, Action>();
		actions.put("", new StyledEditorKit.BoldAction());
		reportSelector.addActionListener(new ReportActionListener(this, actions));
		activeBox.addActionListener(new ActiveToggleListener(this));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
		buttons.add(button("+", new AddReporterEntryAction(this)));
		buttons.add(button("\u270e", new NodeEditListener(this)));
		buttons.add(button("\u2191", new MoveNodeUpListener(this)));
		buttons.add(button("\u2193", new MoveNodeDownListener(this)));
		JButton copy = new JButton("\u2398");
		copy.addActionListener(new FocusedActionListener(this, new DefaultEditorKit.CopyAction()));
		buttons.add(copy);
		buttons.add(reportSelector);
		buttons.add(reorderCheckBox);
		buttons.add(activeBox);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(textPane));
		add(buttons, BorderLayout.NORTH);
		add(splitPane, BorderLayout.CENTER);
		// Runs last, once the tree's listeners and the text pane are set up, and loads the rows
		// for the empty report id and category.
		refresh();
	}

	private static JButton button(String text, java.awt.event.ActionListener l) {
		JButton b = new JButton(text);
		b.addActionListener(l);
		return b;
	}

	/** Reads the phrases of the report into the tree. */
	void refresh() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ReporterEntry(this, reportId));
		Map<Integer, DefaultMutableTreeNode> nodes = new HashMap<Integer, DefaultMutableTreeNode>();
		// Insertion order is the query order (parent, then position), so the second pass adds the
		// children of each parent in position order.
		Map<DefaultMutableTreeNode, Integer> parents = new LinkedHashMap<DefaultMutableTreeNode, Integer>();
		try {
			try (PreparedStatement ps = AGlobal.getConnection().prepareStatement("SELECT id, parent, position, text, "
					+ "description FROM " + PHRASE_TABLE + " WHERE report = ? AND category = ? AND language = ? "
					+ "ORDER BY parent, position")) {
				ps.setString(1, reportId);
				ps.setString(2, category);
				ps.setString(3, Lang.getCurrentLocale().getLanguage());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						ReporterEntry entry = new ReporterEntry(this, rs.getInt(1));
						entry.parentIndex = rs.getInt(2);
						entry.position = rs.getInt(3);
						entry.text = rs.getString(4);
						entry.description = rs.getString(5) == null ? "" : rs.getString(5);
						DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
						nodes.put(entry.index, node);
						parents.put(node, entry.parentIndex);
					}
				}
			}
		} catch (Exception e) {
			ErrorReport.process(e);
		}
		// Linking runs only after all rows are read, so a child row may come before its parent. A
		// parent id with no row of its own puts the node under the root: a row with id 7 and
		// parent 5, where no row has id 5, is hung on the root.
		for (Map.Entry<DefaultMutableTreeNode, Integer> e : parents.entrySet()) {
			DefaultMutableTreeNode parent = nodes.get(e.getValue());
			(parent == null ? root : parent).add(e.getKey());
		}
		tree.setModel(new DefaultTreeModel(root));
	}

	/** Puts the phrase, its placeholders filled from the record, into the text at the caret. */
	void showDescription(String description) {
		// A read-only pane, set through Controller.setActive(false), makes every insertion a
		// no-op.
		if (!textPane.isEditable())
			return;
		Calculator calc = screen == null || screen.getFrame() == null ? null
				: screen.getFrame().getRecordTree().getCalculator();
		// replaceSelection overwrites the selected text or, with none, inserts at the caret; with
		// no calculator the phrase goes in unchanged.
		textPane.replaceSelection(calc == null ? description : toCode(description, calc));
		textPane.requestFocus();
	}

	void openEntry(String description) {
		showDescription(description);
	}

	private ReporterEntry selectedEntry() {
		TreePath p = tree.getSelectionPath();
		if (p == null)
			return null;
		// The cast holds because refresh builds every node as a DefaultMutableTreeNode.
		Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
		return o instanceof ReporterEntry ? (ReporterEntry) o : null;
	}

	/** Puts the selected phrase into the text. */
	void runAction() {
		ReporterEntry entry = selectedEntry();
		// refresh turns a null description into "", so the length check only has to skip empty
		// phrases.
		if (entry != null && entry.description.length() > 0)
			showDescription(entry.description);
	}

	/** Adds a phrase under the selected one. */
	void performAction() {
		// Passes no event, so the action must not rely on one.
		new AddReporterEntryAction(this).actionPerformed(null);
	}

	/** Stores the report text in the record. */
	boolean Validate(boolean force) {
		// Returns true on every path; with no frame or a read-only record, nothing is stored.
		if (screen == null || screen.getFrame() == null)
			return true;
		RecordTree records = screen.getFrame().getRecordTree();
		if (records.isReadOnly())
			return true;
		String text = textPane.getText();
		// Text of spaces or line breaks only removes the variable rather than storing a blank
		// value.
		if (text.trim().length() == 0)
			records.remove(REPORT_KEY, null);
		else
			records.store(REPORT_KEY, text, null);
		return true;
	}

	/** Stores the text and saves the record. */
	void save() {
		// The text is stored first so that the frame's save includes the latest edits.
		Validate(true);
		DFrame frame = screen == null ? null : screen.getFrame();
		if (frame instanceof DataFrame)
			((DataFrame) frame).save();
	}

	/** Reads phrases from an export file into the database. */
	void doImport() {
		new ReportDialog(this).setVisible(true);
	}

	static void showPopup(Reporter reporter, MouseEvent e) {
		// The right-button check also covers platforms that raise the popup trigger on release
		// rather than on press.
		if (e.isPopupTrigger() || javax.swing.SwingUtilities.isRightMouseButton(e))
			reporter.popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	/** Replaces each placeholder in braces by the value of its expression in the calculator. */
	static String toCode(String text, Calculator calc) {
		StringBuilder b = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			// Example: "Age {age} y" with age evaluating to 42 gives "Age 42 y". A '{' with no '}'
			// after it ends the loop and copies the rest verbatim. A placeholder whose eval is
			// null is dropped.
			int start = text.indexOf('{', i);
			int end = start < 0 ? -1 : text.indexOf('}', start);
			if (end < 0) {
				b.append(text.substring(i));
				break;
			}
			b.append(text, i, start);
			Variable v = calc.eval(text.substring(start + 1, end));
			if (v != null)
				b.append(v.toString());
			// The scan resumes after the '}', so in "{a{b}}" the expression is "a{b" and the last
			// '}' is copied as text.
			i = end + 1;
		}
		return b.toString();
	}
}
