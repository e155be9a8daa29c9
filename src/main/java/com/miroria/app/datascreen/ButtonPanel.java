package com.miroria.app.datascreen;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ATable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * The lookup table of a table field: the rows of the field's database table, searchable by their first column.
 * OK puts the chosen row into the field; rows can be opened, added and deleted.
 */
class ButtonPanel extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	/** The column of the row ids. */
	static final String ID_COLUMN = "id";

	/** The record being edited in a frame of its own. */
	static class Selection {
		int id;
	}

	final TableField recordFrame;
	final String tableName;
	final ATable table = new ATable();
	final JTextField searchField = new JTextField(20);
	/** The search text typed while the table has the focus. */
	final JTextField textField = searchField;
	final AButton okButton = new AButton();
	final AButton cancelButton = new AButton();
	final AButton newButton = new AButton();
	final AButton editButton = new AButton();
	final AButton deleteButton = new AButton();
	final AButton primaryButton = okButton;
	final AButton secondaryButton = cancelButton;
	final JDesktopPane desktop;
	final Selection selection = new Selection();
	/** Whether a record of the table is open for editing. */
	boolean active;
	final JComponent focusTarget = table;
	final JComponent initialFocus = searchField;
	int selectedId;
	private String[] columns = new String[0];

	ButtonPanel(TableField field) {
		super("", true, true, true, true);
		recordFrame = field;
		tableName = field.model.defaultRecordName;
		desktop = JOptionPane.getDesktopPaneForComponent(field);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		table.setModel(new IdTableModel(this));
		table.addKeyListener(new LetterOnlyKeyListener(this));
		searchField.getDocument().addDocumentListener(new SearchFieldChangeListener(this));
		okButton.setText("OK");
		cancelButton.setText("Cancel");
		newButton.setText("+");
		editButton.setText("...");
		deleteButton.setText("-");
		RecordButtonListener listener = new RecordButtonListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
		buttons.add(new JLabel("?"));
		buttons.add(searchField);
		for (AButton b : new AButton[] { okButton, newButton, editButton, deleteButton, cancelButton }) {
			b.addActionListener(listener);
			buttons.add(b);
		}
		newButton.setVisible(!field.restricted);
		editButton.setVisible(!field.restricted);
		deleteButton.setVisible(!field.restricted);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().getActionMap().put("ok", new ButtonClickAction(this, "ok"));
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ok");
		getRootPane().getActionMap().put("cancel", new PanelButtonAction(this, "cancel"));
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		addInternalFrameListener(new FocusOnOpenListener(this));
		setSize(600, 400);
		if (desktop != null)
			desktop.add(this, JLayeredPane.POPUP_LAYER);
	}

	/** Sets the columns shown and reads the rows. */
	boolean build(boolean recordMode, String[] columns) {
		this.columns = columns;
		IdTableModel model = (IdTableModel) table.getModel();
		model.setColumnCount(0);
		for (String c : columns)
			model.addColumn(c);
		editButton.setEnabled(recordMode);
		return reset();
	}

	/** Reads the rows of the table again. */
	boolean reset() {
		IdTableModel model = (IdTableModel) table.getModel();
		model.removeAll();
		if (columns.length == 0)
			return false;
		StringBuilder sql = new StringBuilder("SELECT ").append(ID_COLUMN);
		for (String c : columns)
			sql.append(", ").append(c);
		sql.append(" FROM ").append(tableName).append(" ORDER BY ").append(columns[0]);
		try (Statement s = AGlobal.getConnection().createStatement();
				ResultSet r = s.executeQuery(sql.toString())) {
			while (r.next()) {
				Vector<Object> row = new Vector<Object>();
				for (int i = 0; i < columns.length; i++)
					row.add(r.getString(i + 2));
				model.addRow(row, r.getInt(1));
			}
		} catch (Exception e) {
			ErrorReport.process(e, getTitle());
			return false;
		}
		return true;
	}

	void setSelectedId(Integer id) {
		selectedId = id.intValue();
		((IdTableModel) table.getModel()).setId(selectedId);
	}

	/** Selects the first row from the search text on. */
	void documentChanged() {
		((IdTableModel) table.getModel()).search(searchField.getText(), 0, true);
	}

	/** Opens the row with the given id, 0 for a new one, in a record frame. */
	void openRecord(int id) {
		if (desktop == null || active)
			return;
		DataFrame frame = new DataFrame();
		if (!frame.load(new RecordTree(), tableName, id))
			return;
		selection.id = id;
		active = true;
		frame.addInternalFrameListener(new InternalFrameCloseHandler(this));
		desktop.add(frame, JLayeredPane.POPUP_LAYER);
		frame.sizeWindow();
		frame.setVisible(true);
		try {
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
			// the frame stays in the background
		}
	}
}
