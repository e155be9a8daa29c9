/*
 * A modal dialog edits a title and a styled text in which entries of a named list appear as icons.
 * Callers set text and content, show the dialog, and read isCancelled and the two fields after it
 * returns; setVisible(true) copies the fields into the controls, and only OK copies them back. On
 * OK, readText walks the document's element tree and writes each TextIcon as its defaultText in
 * braces, so the stored content is plain text.
 */
package com.miroria.app.datascreen;

import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.Text;
import com.miroria.api.utils.AGlobal;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

/**
 * Edits a report entry: its title and its text, into which the placeholders of the list of report values can be
 * put as icons.
 */
class IconPickerDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** The list whose entries are the placeholders. */
	static final String ICON_LIST = "reportValues";

	/** The title of the entry. */
	String text = "";
	/** The text of the entry; a placeholder stands as its value in braces. */
	String content = "";
	/**
	 * True while loadIcons refills the combo, whose add and select calls can fire action events to
	 * the selection listener.
	 */
	boolean loading;
	final JComboBox<TextIcon> iconCombo = new JComboBox<TextIcon>();
	final JTextPane textPane = new JTextPane();
	private final JTextField titleField = new JTextField(30);
	/**
	 * Starts true, so Cancel or closing the window counts as cancelled; only OK clears it.
	 */
	private boolean cancelled = true;

	IconPickerDialog() {
		super(AGlobal.getFrame(), true);
		JPanel top = new JPanel(new BorderLayout());
		top.add(titleField, BorderLayout.NORTH);
		JPanel icons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		icons.add(iconCombo);
		JButton settings = new JButton("...");
		settings.addActionListener(new OpenSettingsListener(this));
		icons.add(settings);
		top.add(icons, BorderLayout.SOUTH);
		iconCombo.addActionListener(new IconSelectionListener(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = false;
				text = titleField.getText();
				content = readText();
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textPane), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(480, 320);
		setLocationRelativeTo(getOwner());
		loadIcons();
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// Each showing reloads the controls from the fields, so edits left from a cancelled
			// showing are discarded.
			titleField.setText(text);
			textPane.setText(content);
		}
		super.setVisible(b);
	}

	/** Fills the list of placeholders. */
	void loadIcons() {
		loading = true;
		try {
			iconCombo.removeAllItems();
			Iterator<ListItem> it = Lists.iterator(ICON_LIST);
			// A null iterator from Lists leaves the combo empty.
			while (it != null && it.hasNext()) {
				ListItem item = it.next();
				if (!item.getDeleted())
					iconCombo.addItem(new TextIcon(Text.get(item.getDna()), item.getAssociatedValue(), textPane));
			}
			// No entry starts selected, so picking the first one still changes the selection and
			// fires an event.
			iconCombo.setSelectedIndex(-1);
		} finally {
			// finally clears the flag even if reading the list throws.
			loading = false;
		}
	}

	/** The text of the pane with each placeholder icon written as its value in braces. */
	private String readText() {
		StringBuilder b = new StringBuilder();
		Element root = textPane.getStyledDocument().getDefaultRootElement();
		append(root, b);
		return b.toString();
	}

	/**
	 * Recurses depth first over the elements, so leaves are appended in document order.
	 */
	private void append(Element e, StringBuilder b) {
		if (e.isLeaf()) {
			AttributeSet a = e.getAttributes();
			Icon icon = StyleConstants.getIcon(a);
			// An icon leaf is written as its value in braces instead of its own content.
			if (icon instanceof TextIcon) {
				b.append('{').append(((TextIcon) icon).defaultText).append('}');
				return;
			}
			try {
				// The last leaf ends one past the document length, at the implicit final newline;
				// for a 10-character document it ends at 11, and clamping reads only up to 10.
				int end = Math.min(e.getEndOffset(), e.getDocument().getLength());
				b.append(e.getDocument().getText(e.getStartOffset(), end - e.getStartOffset()));
			} catch (javax.swing.text.BadLocationException ex) {
				// the element lies in the document
			}
			return;
		}
		for (int i = 0; i < e.getElementCount(); i++)
			append(e.getElement(i), b);
	}

	boolean isCancelled() {
		return cancelled;
	}
}
