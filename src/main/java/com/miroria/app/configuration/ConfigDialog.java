/*
 * Edits the user fields of one data block in a modal dialog. The constructor calls load, which
 * reads the block's stored record into the title field, the print box and a list of ConfigRow
 * objects; showPage then lays out one page of ten rows in the grid. Adding, deleting or renaming a
 * row enables Apply, and validateInput checks the rows page by page before applyChanges rebuilds
 * the fields XML and replaces the stored record. Rows are addressed both by list index and by
 * position on the shown page, which rowAt converts.
 */
package com.miroria.app.configuration;

import com.miroria.api.controls.ATextField;
import com.miroria.api.data.Text;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.configuration.models.DataBlockUserItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The user's fields of a data block: its title and the rows of fields of
 * its own (ConfigRow: type, name, text, count, start, extra), a page of rows
 * at a time. The rows are stored as the block's user contents.
 */
class ConfigDialog extends JDialog
{
	/** What closing the window does. */
	interface CloseAction
	{
		void close();
	}

	static final int ROWS_PER_PAGE = 10;
	static final String FIELDS = "fields";

	final int blockId;
	/** The fields' group: their block. */
	final int groupId;
	final ConfigScreen owner;
	final ResourceBundle resources = ConfigScreen.messages;
	final ConfigurationSource dataAccess;
	final ScrollableFormPanel grid = new ScrollableFormPanel(this);
	final ArrayList<ConfigRow> rows = new ArrayList<ConfigRow>();
	/** Names (lower case) a field may not take: those of the rows stored. */
	final Set<String> reservedNames = new HashSet<String>();
	final ATextField titleField = new ATextField(30);
	final JCheckBox printBox = new JCheckBox("Print");
	final FocusAwareButton applyButton = new FocusAwareButton(this, "Apply");
	/**
	 * By default, closing the window just disposes the dialog.
	 */
	final CloseAction closeListener = this::dispose;
	int page;
	int selectedRow = -1;
	boolean focusRequested;
	private int dnaTitle;
	private String beforeField;

	ConfigDialog(int blockId, Component parent)
	{
		// Application-modal: the rest of the application takes no input until the dialog closes.
		super(SwingUtilities.getWindowAncestor(parent), "Fields", ModalityType.APPLICATION_MODAL);
		this.blockId = blockId;
		this.groupId = blockId;
		this.owner = (ConfigScreen)SwingUtilities.getAncestorOfClass(ConfigScreen.class, parent);
		// Without an enclosing ConfigScreen, a new SQLSource reads and stores the block.
		this.dataAccess = owner != null ? owner.dataAccess : new com.miroria.app.configuration.source.SQLSource();
		// Runs before the controls are built, so the rows already exist when showPage(0) lays them
		// out.
		load();

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING));
		top.add(new JLabel("Title"));
		top.add(titleField);
		top.add(printBox);
		FocusAwareButton previousButton = new FocusAwareButton(this, "<");
		previousButton.addActionListener(new PreviousPageListener(this));
		FocusAwareButton nextButton = new FocusAwareButton(this, ">");
		// A click past the last page does nothing, because showPage rejects the page number.
		nextButton.addActionListener(event -> showPage(page + 1));
		FocusAwareButton addButton = new FocusAwareButton(this, "Add");
		addButton.addActionListener(event -> addRow());
		FocusAwareButton deleteButton = new FocusAwareButton(this, "Delete");
		deleteButton.addActionListener(new RowDeleteListener(this));
		applyButton.addActionListener(new CallbackListener(this));
		applyButton.setEnabled(false);
		FocusAwareButton okButton = new FocusAwareButton(this, "OK");
		okButton.addActionListener(new ConfirmCloseListener(this));
		FocusAwareButton closeButton = new FocusAwareButton(this, "Close");
		closeButton.addActionListener(new ApplyCloseListener(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(previousButton);
		buttons.add(nextButton);
		buttons.add(addButton);
		buttons.add(deleteButton);
		buttons.add(applyButton);
		buttons.add(okButton);
		buttons.add(closeButton);
		top.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new FixedHeightScrollPane(this, grid), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseAdapter(this));
		showPage(0);
		pack();
		setLocationRelativeTo(parent);
	}

	/** Reads the block's title and its stored rows. */
	private void load()
	{
		DataBlockUserItem item = dataAccess.getDataBlockUser(blockId);
		if(item == null)
		{
			return;
		}
		dnaTitle = item.getDnaTitle();
		beforeField = item.getBeforeField();
		printBox.setSelected(item.isDoPrint());
		// A title id of 0 or less means no title, and the field stays empty.
		if(dnaTitle > 0)
		{
			titleField.setText(Text.get(dnaTitle));
		}
		Document contents = item.getContents();
		if(contents == null)
		{
			return;
		}
		NodeList nodes = contents.getDocumentElement().getChildNodes();
		for(int index = 0; index < nodes.getLength(); index++)
		{
			Node node = nodes.item(index);
			// Only element children become rows; whitespace and other text nodes are skipped.
			if(node.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			ConfigRow row = new ConfigRow(this, rows.size());
			row.loadFrom(node);
			rows.add(row);
			// Stored names are kept in lower case.
			String name = ConfigRow.getText(row);
			if(name != null)
			{
				reservedNames.add(name.toLowerCase());
			}
		}
	}

	/** Shows the given page of rows. */
	void showPage(int newPage)
	{
		// Rounds up, with at least one page: 23 rows give (23 + 9) / 10 = 3 pages, and 0 rows give
		// 1, so page 0 is always accepted.
		int pages = Math.max(1, (rows.size() + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE);
		if(newPage < 0 || newPage >= pages)
		{
			return;
		}
		// Every row placed on the grid (row >= 0) has its components taken off but keeps its
		// index, before the grid is cleared.
		for(ConfigRow row: rows)
		{
			if(row.row >= 0)
			{
				int index = row.row;
				row.removeComponents();
				row.setRow(index);
			}
		}
		grid.removeAll();
		page = newPage;
		// Page 2 of 23 rows shows list indices 20 to 22, placed at grid rows 0 to 2.
		for(int index = page * ROWS_PER_PAGE; index < Math.min(rows.size(), (page + 1) * ROWS_PER_PAGE); index++)
		{
			ConfigRow row = rows.get(index);
			row.setRow(index - page * ROWS_PER_PAGE);
			row.addComponents();
		}
		grid.revalidate();
		grid.repaint();
	}

	private void addRow()
	{
		rows.add(new ConfigRow(this, rows.size()));
		// Jumps to the page of the new row: with 21 rows, (21 - 1) / 10 = page 2.
		showPage((rows.size() - 1) / ROWS_PER_PAGE);
		applyButton.setEnabled(true);
	}

	private ConfigRow rowAt(int shown)
	{
		// Position 3 on page 1 is index 13; a selection of -1 on page 0 gives -1, and so null.
		int index = page * ROWS_PER_PAGE + shown;
		return index >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	/** A row shown took the focus: it becomes the selected row. */
	void rowFocused(int shown)
	{
		// selectedRow is a position on the shown page, so after a page change it points at a row
		// of the new page.
		ConfigRow previous = rowAt(selectedRow);
		if(previous != null)
		{
			previous.setHighlighted(false);
		}
		selectedRow = shown;
		ConfigRow row = rowAt(shown);
		if(row != null)
		{
			row.setHighlighted(true);
		}
	}

	void nameChanged(int shown)
	{
		applyButton.setEnabled(true);
	}

	/** Removes a new row; a stored row is kept, as inactive. */
	void deleteRow(int shown)
	{
		ConfigRow row = rowAt(shown);
		if(row == null)
		{
			return;
		}
		// A stored row is only disabled and stays in the list, so it is still written back by
		// applyChanges.
		if(row.isStored())
		{
			row.setActive(false);
			row.nameField.setEnabled(false);
			row.valueField.setEnabled(false);
		}
		else
		{
			rows.remove(row);
		}
		selectedRow = -1;
		// Keeps the current page unless it no longer exists: deleting one of 11 rows while on page
		// 1 leaves 10 rows, giving (10 - 1) / 10 = page 0.
		showPage(Math.min(page, Math.max(0, (rows.size() - 1) / ROWS_PER_PAGE)));
		applyButton.setEnabled(true);
	}

	/** Whether the name of the row is free: no other row has it. */
	boolean checkRow(int shown)
	{
		ConfigRow row = rowAt(shown);
		String name = row == null ? null : row.nameField.getText().trim();
		// A blank name never counts as a clash.
		if(name == null || name.length() == 0)
		{
			return true;
		}
		for(ConfigRow other: rows)
		{
			// Compares trimmed names without case against every other row, including inactive rows
			// and rows on other pages.
			if(other != row && name.equalsIgnoreCase(other.nameField.getText().trim()))
			{
				row.nameField.requestFocus();
				return false;
			}
		}
		return true;
	}

	/** Checks every active row and stores them; false, with the row shown, if one is wrong. */
	boolean validateInput()
	{
		for(int index = 0; index < rows.size(); index++)
		{
			ConfigRow row = rows.get(index);
			// Skips inactive rows and new rows without a value.
			if(!row.isActive() || (!row.isStored() && !row.hasValue()))
			{
				continue;
			}
			try
			{
				// The page is shown first, so a row that fails is visible when the check returns.
				showPage(index / ROWS_PER_PAGE);
				if(!row.validate())
				{
					return false;
				}
			}
			catch(IllegalCustomFieldException ex)
			{
				JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		applyChanges();
		// True only when applyChanges left Apply disabled, meaning the record was stored with a
		// nonzero result.
		return !applyButton.isEnabled();
	}

	/** Stores the title and the rows as the block's user contents. */
	void applyChanges()
	{
		StringBuffer contents = new StringBuffer("<").append(FIELDS).append('>');
		for(ConfigRow row: rows)
		{
			// Stored rows are written even when inactive; new rows only when they have a value.
			if(row.isStored() || row.hasValue())
			{
				row.saveTo(contents);
			}
		}
		contents.append("</").append(FIELDS).append('>');
		try
		{
			dnaTitle = Text.setUserText(dnaTitle, titleField.getText().trim());
			// The old record is deleted and a new one added, then the global connection is
			// committed.
			dataAccess.deleteDataBlockUser(blockId);
			int added = dataAccess.addDataBlockUser(blockId, dnaTitle, contents.toString(), printBox.isSelected(), beforeField);
			AGlobal.getConnection().commit();
			// A result of 0 leaves Apply enabled, so validateInput reports failure.
			applyButton.setEnabled(added == 0);
		}
		catch(Exception ex)
		{
			// On any failure Apply stays enabled, so the changes can be applied again.
			applyButton.setEnabled(true);
			ErrorReport.process(ex, getTitle());
		}
	}
}
