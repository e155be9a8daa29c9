/*
 * Builds a modal patient search dialog. Text typed into the name, number and code fields, plus a
 * birth date held in dateFrom, becomes the arguments of ProtosClient.searchPatients, and the
 * results fill a PatientTable. Each text edit reaches onDocumentChanged, which either runs
 * applyFilter or clears the table. Buttons, Enter, F10 and Escape go through listener and action
 * objects that are handed this dialog. acceptSelection stores the chosen row's id in pId, fills
 * sId from a JDBC query, logs the row and hides the dialog, leaving pId and sId in public fields.
 * The static testMode flag sends several of these steps down other branches.
 */
package com.miroria.app.interfaces.protos;

import com.miroria.api.controls.AFormattedTextField;
import com.miroria.api.controls.APanel;
import com.miroria.api.controls.DateField;
import com.miroria.api.controls.OverwritableTextField;
import com.miroria.api.controls.ProperCaseField;
import com.miroria.api.help.AHelp;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.plist.resource.Resource;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.text.MaskFormatter;

import org.hs.formlayout.FormPanel;

public class PatientList extends JDialog {
	ProtosClient client;
	/**
	 * Set from the selected row before the id check, so a non-positive id is still stored when
	 * acceptSelection returns early.
	 */
	public int pId;
	/**
	 * Taken from column 1 of the first result row. It keeps its old value when the query returns
	 * no rows, and in testMode.
	 */
	public int sId;
	/**
	 * Only dateFrom becomes a search argument, as the birth date. Either date being non-null still
	 * counts as search input in onDocumentChanged.
	 */
	public Date dateFrom;
	public Date dateTo;
	protected AResource bundle;
	/**
	 * Stops onDocumentChanged from re-entering: outside testMode, an event that arrives while this
	 * is set returns at once.
	 */
	protected boolean filtering = false;
	PatientTable resultTable = new PatientTable();

	JLabel lastNameLabel = new JLabel();
	ProperCaseField lastNameField = new ProperCaseField();
	JLabel firstNameLabel = new JLabel();
	ProperCaseField firstNameField = new ProperCaseField();
	JLabel birthDateLabel = new JLabel();
	DateField birthDateField = new DateField();
	JLabel numberLabel = new JLabel();
	OverwritableTextField numberField = new OverwritableTextField();
	/**
	 * Declared as a JTextField so the constructor can swap in a masked AFormattedTextField.
	 */
	JTextField codeField = new OverwritableTextField();
	NonFocusButton searchButton = new NonFocusButton(this);
	NonFocusButton clearButton = new NonFocusButton(this);

	private static final String[] strings = decode("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");

	/**
	 * Static, so it affects every instance and every later construction.
	 */
	public static boolean testMode = false;

	public PatientList(Frame parent, ProtosClient client) {
		// The title is left blank here and set from the bundle once the bundle is loaded.
		super(parent, "", true);
		this.client = client;
		AHelp.setHelpId(getRootPane(), strings[22]);
		// The bundle must be an AResource, or this cast throws ClassCastException.
		this.bundle = ((AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale()));
		setContentPane(new APanel());
		FormPanel westPanel = new FormPanel();
		FormPanel eastPanel = new FormPanel();
		westPanel.setOpaque(false);
		westPanel.setInternalHGap(12);
		westPanel.setExternalVGap(8);
		westPanel.setExternalHGap(8);
		westPanel.setDefaultFillRightPct(0.5D);
		eastPanel.setOpaque(false);
		eastPanel.setInternalHGap(12);
		eastPanel.setExternalVGap(8);
		eastPanel.setExternalHGap(8);
		eastPanel.setDefaultFillRightPct(0.5D);
		setTitle(this.bundle.getString(strings[9]));
		setResizable(true);
		// Outside testMode, the code field is replaced by a masked field for one country only.
		// This happens before any listener is attached, so all listeners land on the replacement.
		// If the mask fails to parse, the error is reported and the plain field stays. Focus-lost
		// behaviour 0 is JFormattedTextField.COMMIT.
		if (!testMode) {
			if (Lang.getCurrentLocale().getCountry().equals(strings[17])) {
				try {
					this.codeField = new AFormattedTextField(new MaskFormatter(strings[11]));
				} catch (ParseException e) {
					ErrorReport.process(e);
				}
				((JFormattedTextField) this.codeField)
						.setFocusLostBehavior(0);
			}
		} else
			((JFormattedTextField) this.codeField)
					.setFocusLostBehavior(0);
		// One handler instance is shared by all five fields.
		EnterKeyHandler enterKeyHandler = new EnterKeyHandler(this);
		this.lastNameField.addKeyListener(enterKeyHandler);
		this.firstNameField.addKeyListener(enterKeyHandler);
		this.birthDateField.addKeyListener(enterKeyHandler);
		this.numberField.addKeyListener(enterKeyHandler);
		this.codeField.addKeyListener(enterKeyHandler);
		// Axis 1 is BoxLayout.Y_AXIS, so the two form panels stack vertically.
		getContentPane().setLayout(
				new BoxLayout(getContentPane(), 1));
		getContentPane().add(westPanel);
		getContentPane().add(eastPanel);
		// The size follows the parent's size, capped at 800 by 520. For example, a 1024x600 parent
		// gives 800x520 and a 640x480 parent gives 640x480.
		Dimension screenSize = getParent().getSize();
		setSize(Math.min(800, screenSize.width),
				Math.min(screenSize.height, 520));
		westPanel.add(this.lastNameLabel, this.lastNameField, 1, 2);
		this.lastNameField.setColumns(20);
		westPanel.add(this.firstNameLabel, this.firstNameField, 1, 3);
		this.firstNameField.setColumns(20);
		westPanel.add(this.birthDateLabel, this.birthDateField, 1, 4);
		this.birthDateField.setColumns(10);
		eastPanel.add(this.numberLabel, this.numberField, 1, 1);
		this.numberField.setColumns(16);
		eastPanel.add(new JLabel(this.bundle
				.getString(strings[21])), this.codeField, 1, 1);
		this.codeField.setColumns(8);
		this.searchButton.setActionCommand(strings[20]);
		this.searchButton.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Search starts disabled, and within this class it is only ever disabled again.
		this.searchButton.setEnabled(false);
		eastPanel.add(this.searchButton, 1, 3);
		this.clearButton.setActionCommand(strings[8]);
		this.clearButton.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		eastPanel.add(this.clearButton, 1, 5);
		JScrollPane tableScrollPane = new JScrollPane(
				this.resultTable);
		tableScrollPane.setOpaque(false);
		tableScrollPane.setBounds(20, 120, 684, 336);
		getContentPane().add(tableScrollPane, strings[18]);
		// The first three titles are the same strings that are used below as bundle keys for the
		// matching field labels. Here they are passed as they stand, not looked up.
		String[] columnTitles = new String[7];
		columnTitles[0] = strings[6];
		columnTitles[1] = strings[12];
		columnTitles[2] = strings[14];
		columnTitles[3] = strings[19];
		columnTitles[4] = strings[15];
		columnTitles[5] = strings[16];
		columnTitles[6] = strings[13];
		this.resultTable.setup(columnTitles);
		this.lastNameLabel.setText(this.bundle
				.getString(strings[6]));
		this.firstNameLabel.setText(this.bundle
				.getString(strings[12]));
		this.birthDateLabel.setText(this.bundle
				.getString(strings[14]));
		this.numberLabel.setText(this.bundle
				.getString(strings[10]));
		this.searchButton.setText(this.bundle
				.getString(strings[20]));
		this.clearButton.setText(this.bundle
				.getString(strings[8]));
		this.searchButton.setMnemonic(this.bundle
				.getMnemonic(strings[20]));
		this.clearButton.setMnemonic(this.bundle
				.getMnemonic(strings[8]));
		this.resultTable.setOpaque(false);
		// Both buttons share one listener. Their action commands, set above, are the same strings
		// that key their labels and mnemonics.
		ButtonActionListener buttonActionListener = new ButtonActionListener(
				this);
		this.searchButton.addActionListener(buttonActionListener);
		this.clearButton.addActionListener(buttonActionListener);
		// The birth date field is not listened to here; its changes come through the
		// DateChangeHandler registered below.
		DocumentChangeListener documentChangeListener = new DocumentChangeListener(
				this);
		this.lastNameField.getDocument().addDocumentListener(
				documentChangeListener);
		this.firstNameField.getDocument().addDocumentListener(
				documentChangeListener);
		this.numberField.getDocument().addDocumentListener(
				documentChangeListener);
		this.codeField.getDocument().addDocumentListener(
				documentChangeListener);
		DoubleClickHandler doubleClickHandler = new DoubleClickHandler(
				this);
		this.resultTable.addMouseListener(doubleClickHandler);
		// Each action is stored under the same key that the input maps below bind keystrokes to; a
		// mismatch would leave the keys dead.
		EnterButtonAction enterButtonAction = new EnterButtonAction(this,
				strings[7]);
		CancelButtonAction cancelButtonAction = new CancelButtonAction(this,
				strings[5]);
		this.searchButton.getActionMap().put(strings[7],
				enterButtonAction);
		this.clearButton.getActionMap().put(strings[5],
				cancelButtonAction);
		// WHEN_IN_FOCUSED_WINDOW makes F10 and Enter trigger the search action, and Escape the
		// cancel action, whichever child has focus.
		this.searchButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
				.getKeyStroke(KeyEvent.VK_F10, 0), strings[7]);
		this.searchButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
				.getKeyStroke(KeyEvent.VK_ENTER, 0), strings[7]);
		this.clearButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
				.getKeyStroke(KeyEvent.VK_ESCAPE, 0), strings[5]);
		this.resultTable.addKeyListener(new ShortcutKeyHandler(this));
		this.birthDateField.addDateChangeListener(new DateChangeHandler(this));
		this.addWindowListener(new WindowStateHandler(this));
		this.resultTable.getSelectionModel().addListSelectionListener(new SelectionEnableListener(this));
		// Each construction in testMode flips the global AResource.verbose, so building two
		// dialogs restores its value.
		if (testMode)
			AResource.verbose = !AResource.verbose;
	}

	/**
	 * Outside testMode, each text field is trimmed and upper-cased, and blank text becomes null;
	 * for example "  smith " becomes "SMITH" and "   " becomes null. In testMode, blank text is
	 * passed as an empty string.
	 */
	void applyFilter() {
		String lastName = null;
		String firstName = null;
		String birthDate = null;
		String number = null;
		String code = null;
		if (!testMode) {
			String text = this.lastNameField.getText().trim()
					.toUpperCase();
			if (text.length() > 0)
				lastName = text + "";
		} else
			lastName = this.lastNameField.getText().trim().toUpperCase();
		if (!testMode) {
			String text = this.firstNameField.getText().trim()
					.toUpperCase();
			if (text.length() > 0)
				firstName = text + "";
		} else
			firstName = this.firstNameField.getText().trim().toUpperCase();
		// dateTo is not used here.
		if (this.dateFrom != null) {
			DateFormat dateFormat = new SimpleDateFormat(strings[4]);
			birthDate = dateFormat.format(this.dateFrom);
		}
		if (!testMode) {
			String text = this.numberField.getText().trim()
					.toUpperCase();
			if (text.length() > 0)
				number = text + "";
		} else
			number = this.numberField.getText().trim().toUpperCase();
		if (!testMode) {
			String text = this.codeField.getText().trim()
					.toUpperCase();
			if (text.length() > 0)
				code = text + "";
		} else
			code = this.codeField.getText().trim().toUpperCase();
		ArrayList searchResults = this.client.searchPatients(lastName, firstName,
				birthDate, number, code);
		// Outside testMode the results fill the table, and the first row is selected when insert
		// reports at least one row.
		if (!testMode) {
			if (this.resultTable.insert(searchResults) > 0)
				this.resultTable.getSelectionModel()
						.setSelectionInterval(0, 0);
		}
		repaint();
	}

	void acceptSelection() {
		try {
			this.pId = this.resultTable.getSelectedId();
			// A non-positive id means no row is accepted, and the dialog stays open.
			if (this.pId <= 0)
				return;
			// The int id is appended to a fixed query string.
			Statement statement = AGlobal.getConnection().createStatement();
			ResultSet resultSet = statement.executeQuery(strings[2]
					+ this.pId);
			if (!testMode) {
				if (resultSet.next())
					this.sId = resultSet.getInt(1);
				statement.close();
			}
			// Builds the log text from the first five columns: for each one, a separator, the
			// column name, a second separator and the selected row's value.
			StringBuffer text = new StringBuffer();
			text.append(strings[1]);
			text.append(this.resultTable.getModel()
					.getColumnName(0));
			text.append(strings[0]);
			text.append(this.resultTable.getModel()
					.getValueAt(this.resultTable.getSelectedRow(), 0));
			text.append(strings[1]);
			text.append(this.resultTable.getModel()
					.getColumnName(1));
			text.append(strings[0]);
			text.append(this.resultTable.getModel()
					.getValueAt(this.resultTable.getSelectedRow(), 1));
			text.append(strings[1]);
			text.append(this.resultTable.getModel()
					.getColumnName(2));
			text.append(strings[0]);
			text.append(this.resultTable.getModel()
					.getValueAt(this.resultTable.getSelectedRow(), 2));
			text.append(strings[1]);
			text.append(this.resultTable.getModel()
					.getColumnName(3));
			text.append(strings[0]);
			text.append(this.resultTable.getModel()
					.getValueAt(this.resultTable.getSelectedRow(), 3));
			text.append(strings[1]);
			text.append(this.resultTable.getModel()
					.getColumnName(4));
			text.append(strings[0]);
			text.append(this.resultTable.getModel()
					.getValueAt(this.resultTable.getSelectedRow(), 4));
			// The text is logged at FINE only when the client has a logger. Both branches hide the
			// dialog.
			if (!testMode) {
				if (this.client.logger != null) {
					this.client.logger.fine(strings[3] + text.toString());
				}
				setVisible(false);
			} else {
				setVisible(false);
			}
		} catch (Exception e) {
			// Any failure, including SQL errors, is reported and leaves the dialog open, with pId
			// possibly already changed.
			ErrorReport.process(e);
		}
	}

	/**
	 * Decides, on each edit, whether the current input is enough to search.
	 */
	void onDocumentChanged(DocumentEvent e) {
		if (!testMode) {
			if (this.filtering)
				return;
			this.filtering = true;
		}
		try {
			// Despite its name, this flag means "run the search".
			boolean isInitialValue = false;
			String lastName = this.lastNameField.getText().trim();
			String firstName = this.firstNameField.getText().trim();
			String number = this.numberField.getText().trim();
			String code = this.codeField.getText().trim();
			// In testMode, a one-character last name, a number longer than one character, or
			// either date triggers the search; first name and code are ignored, and the table is
			// cleared again right after the filter runs. Outside testMode, the threshold is a last
			// name, number or code of at least two characters, any first name, or either date. For
			// example, typing "S" as the last name clears the table, while "SM" runs a search.
			if (testMode) {
				isInitialValue = lastName.length() > 0
						|| this.dateFrom != null
						|| number.length() > 1
						|| this.dateTo != null;
			} else if (lastName.length() > 1 || 
					firstName.length() > 0 || 
					this.dateFrom != null || 
					number.length() > 1 || 
					code.length() > 1 || 
					this.dateTo != null) {
				isInitialValue = true;
			}
			if (isInitialValue) {
				applyFilter();
				if (testMode) {
					this.resultTable.clear();
					this.searchButton.setEnabled(false);
				} 
			} else {
				this.resultTable.clear();
				this.searchButton.setEnabled(false);
			}
		} finally {
			// The flag is reset even when applyFilter throws, so later edits still search. In
			// testMode it is reset without ever having been set.
			this.filtering = false;
		}
	}

	// Strings are stored XOR-encoded with a rotating five-value key.
	private static String[] decode(String... encoded) {
		// Output order matches argument order, so each index into strings equals an argument
		// position.
		String[] decodedStrings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] cs = encoded[n].toCharArray();
			for (int i = 0; i < cs.length; i++) {
				switch (i % 5) {
				case 0:
					cs[i] = (char) (cs[i] ^ 0x53);
					break;
				case 1:
					cs[i] = (char) (cs[i] ^ 0x42);
					break;
				case 2:
					cs[i] = (char) (cs[i] ^ 0x48);
					break;
				case 3:
					cs[i] = (char) (cs[i] ^ 0x4A);
					break;
				case 4:
					cs[i] = (char) (cs[i] ^ 0x48);
				}
			}
			decodedStrings[n] = new String(cs).intern();
		}
		return decodedStrings;
	}
}
