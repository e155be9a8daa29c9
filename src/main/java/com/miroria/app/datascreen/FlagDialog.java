/*
 * Shows a non-modal dialog that lists the items of a FlagSet for one DataFrame's record tree.
 * Items with an exam number are grouped under a header line per exam, and items without one form
 * their own column. The set of selected data-item names is read from an XML variable in the record
 * tree when the dialog is built, changed through toggleSelection, and written back by dispose. A
 * listener is attached to the owning internal frame in setVisible(true) and detached again in
 * dispose.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.FlagSet;
import com.miroria.api.datascreen.Fetus;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.hs.formlayout.FormPanel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlagDialog extends JDialog
{
	DataFrame frame;
	FlagSet flagSet;
	/**
	 * Data-item names the user has selected, kept sorted; filled by loadSelections before any
	 * label is created.
	 */
	TreeSet<String> selectedNames = new TreeSet<String>();
	InternalFrameAdapter frameListener;
	FormPanel formPanel = new FormPanel(24, 10, 24, 24);
	/**
	 * These initializers can read strings because the static table is filled before any instance
	 * exists.
	 */
	ImageIcon uncheckedIcon =new ImageIcon(getClass().getResource(strings[6]));
	ImageIcon checkedIcon =new ImageIcon(getClass().getResource(strings[3]));

	FlagDialog(DataFrame frame, final FlagSet flags)
	{
		super(AGlobal.getFrame(), false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.frame = frame;
		flagSet = flags;
		// Selections are loaded before the content is built, so the record tree must already hold
		// its data here.
		loadSelections();

		// give it the content..
		JScrollPane scroll = new JScrollPane(formPanel);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		setContentPane(scroll);

		AResource ares = DataFrame.getResource();
		StringBuilder text = new StringBuilder(ares.getString(strings[5]));
		text.append(strings[7]).append(frame.getTitle());
		setTitle(text.toString());

		// An empty set shows only a single message label instead of the table.
		if (flags.size() == 0)
		{
			formPanel.add(new JLabel(ares.getString(strings[16])), 1, 1);
		}
		else
		{
			formPanel.add(new BoldLabel(this, ares.getString(strings[14])), 1, 1);
			formPanel.add(new BoldLabel(this, strings[12]), 1, 2);
			formPanel.add(new BoldLabel(this, ares.getString(strings[10])), 1, 3);
			formPanel.add(new BoldLabel(this, strings[12]), 3, 2);

			DateFormat fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);

			// Fetus numbers are shown only if at least one item has a fetus above zero, so a set
			// whose items all carry fetus 0 shows none.
			boolean showFetus = false;
			for (FlagSet.FlagSetItem item : flags.list())
			{
				if (item.getFetus() > 0)
				{
					showFetus = true;
					break;
				}
			}

			// row2 is the next free row for exam items and row1 is their current column; row3 is
			// the next free row for items without an exam; maxRow tracks the lowest used row of
			// either.
			int row1 = 3;
			int row2 = 3;
			int row3 = 3;
			int maxRow = 3;

			int examNumber = -1;
			for (FlagSet.FlagSetItem item : flags.list())
			{
				int row = item.getExam();
				if (row >= 0)
				{
					// Consecutive items with the same exam share one header; if an exam number
					// comes back after a different one, it gets a second header.
					if (row != examNumber) // a new exam
					{
						examNumber = row;
						// A separator goes before a header only when something is already in the
						// current column, so a fresh column starts without one.
						if (row2 > 3)
						{
							formPanel.add(new FixedSeparator(this), row2++, row1);
						}

						StringBuilder info = new StringBuilder(strings[9]);
						Variable var = frame.recordTree.get(strings[13], row);
						if (var != null)
						{
							info.append(fmt.format(var.toDate()));
						}
						var = frame.recordTree.get(strings[4], row);
						if (var != null)
						{
							int week = var.toInt();
							var = frame.recordTree.get(strings[11], row);
							// A missing day value counts as 0, so week 12 with no day is formatted
							// as 12 and 0.
							int day = (var == null) ?  0 : var.toInt();
							info.append(strings[17])
									.append(MessageFormat.format(ares.getString(strings[15]),
											week, day));
							info.append(strings[8]);
						}

						FlagLabel label = new FlagLabel(this, info.toString());
						formPanel.add(label, row2++, row1);
					}
					String flag = item.getValue();
					String info = item.getLabel();
					if (info == null)
					{
						info = "";
					}
					if (item.getFetus() >= 0 && showFetus)
					{
						if (info.length() > 0)
						{
							info = info + " ";
						}
						info = Fetus.format(info + "", item.getFetus()) + "";
					}
					formPanel.add(new FlagLabel(this, info, item.getDataItem()),
							new BlueFlagLabel(this, flag), row2++, row1);

					// Wraps to a new column pair after row 30: the entry on row 30 moves row2 to
					// 31, so row2 resets to 3 and row1 goes from 3 to 5.
					if (row2 > 30)
					{
						row2 = 3;
						formPanel.add(new JLabel(" "), row1 + 1, 3); // use a blank row
						row1 += 2;
					}
				}
				else
				{
					if (item.getLabel() == null)
					{
						formPanel.add(new BlueFlagLabel(this, item.getValue(), item.getDataItem()), row3++, 1);
					}
					else
					{
						formPanel.add(new FlagLabel(this, item.getLabel(), item.getDataItem()),
								new BlueFlagLabel(this, item.getValue()), row3++, 1);
					}
				}

				// Taking the larger of both row counters lets the info panel start below whichever
				// column is longer.
				int row4 = Math.max(row2, row3);
				if (row4 > maxRow)
				{
					maxRow = Math.max(row2, row3);
				}
			}

			FlagInfoPanel flip = new FlagInfoPanel(this, ares);
			formPanel.addMultiRow(flip, maxRow, maxRow + 3, 1);
		}
		// After packing, the height is capped at the parent window's height, and the dialog is
		// centered on the application frame using that capped size.
		pack();
		// keep the dialog no taller than the parent window
		Dimension oldSize = getSize();
		if (oldSize.height > frame.getHeight())
		{
			oldSize.height = frame.getHeight();
			setSize(oldSize);
		}
		Rectangle bounds = AGlobal.getFrame().getBounds();
		setLocation(bounds.x + ((bounds.width - oldSize.width) / 2),
				bounds.y + ((bounds.height - oldSize.height) / 2));
	}

	/**
	 * The JDialog constructor calls this before this class's instance fields are set, so it may
	 * use only the static table and this.
	 */
	@Override
	protected JRootPane createRootPane()
	{
		JRootPane root = new JRootPane();
		// bind the Escape key
		root.registerKeyboardAction(new CloseDialogAction(this, strings[21]),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		return root;
	}

	@Override
	public void dispose()
	{
		// Selections are saved only while the record tree exists, is valid and is writable;
		// otherwise changes made in this dialog are dropped.
		if (frame.recordTree != null && frame.recordTree.isValid() &&
				!frame.recordTree.isReadOnly())
		{
			saveSelections();
		}
		// Removes the listener added by setVisible(true) so the internal frame stops holding this
		// dialog.
		frame.removeInternalFrameListener(frameListener);
		super.dispose();
	}

	@Override
	public void setVisible(boolean flag)
	{
		if (flag)
		{
			frameListener = new FlagDialogFrameAdapter(this);
			frame.addInternalFrameListener(frameListener);
		}
		super.setVisible(flag);
	}

	private void loadSelections()
	{
		selectedNames.clear();
		// The selections variable is a small XML document whose root holds one element per
		// selected name, in the format saveSelections writes.
		Variable var = frame.recordTree.get(strings[2], null);
		if (var == null)
		{
			return;
		}
		String content = var.toString();
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes());
		DocumentReader docReader = new DocumentReader(null, false);
		try
		{
			Document doc = docReader.read(in);
			Element docElem = doc.getDocumentElement();
			NodeList list = docElem.getChildNodes();
			for (int i = 0; i < list.getLength(); i++)
			{
				Node item = list.item(i);
				if (item.getNodeName().equals(strings[1]))
				{
					Node name = item.getAttributes().getNamedItem(strings[0]);
					selectedNames.add(name.getNodeValue());
				}
			}
		} catch (Exception ex)
		{
			// On a read or parse error, the names added up to that point are kept and the error is
			// reported instead of thrown.
			ErrorReport.process(ex);
		}
	}

	private void saveSelections()
	{
		try
		{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element docElem = doc.createElement(strings[20]);
			doc.appendChild(docElem);
			int count = 0;
			// Only names that still match some item's data item (ignoring case) are written, so
			// selections for items no longer in the set are dropped; with selections A and B and
			// one item named a, only A is saved.
			for (String name : selectedNames)
			{
				boolean good = false;
				for (FlagSet.FlagSetItem item : flagSet.list())
				{
					if ((good |= item.getDataItem().equalsIgnoreCase(name))) break;
				}
				if (good)
				{
					Element elem = doc.createElement(strings[1]);
					elem.setAttribute(strings[0], name);
					docElem.appendChild(elem);
					count++;
				}
			}
			// With nothing to write, the variable is removed so no empty document is left in the
			// record.
			if (count == 0) // no selections have data items
			{
				frame.recordTree.remove(strings[2], null); // don't write empty selections as variable
				return;
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(strings[19], strings[18]);
			DOMSource source = new DOMSource(doc);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);
			frame.recordTree.store(strings[2], out.toString(), null);
		} catch (Exception ex)
		{
			ErrorReport.process(ex);
		}
	}

	/**
	 * Toggles the selection of the given data item and updates the icons of its labels
	 */
	final void toggleSelection(String target)
	{
		boolean selected = selectedNames.contains(target);
		if (selected)
		{
			selectedNames.remove(target);
		} else
		{
			selectedNames.add(target);
		}
		// Every FlagLabel named after the target gets its icon updated, so an item shown in
		// several places stays consistent.
		for (Component comp : formPanel.getComponents())
		{
			if (comp instanceof FlagLabel)
			{
				FlagLabel label = (FlagLabel) comp;
				String name = label.getName();
				if (name != null && name.equals(target))
				{
					label.setIcon(selectedNames.contains(target) ? checkedIcon : uncheckedIcon);
				}
			}
		}
	}

	private static final String[] strings;

	static
	{
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", ""
		};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			// Each entry is decoded once when the class loads, and all code here reads the decoded
			// table.
			strings[i] = decode(encoded[i]);
		}
	}

	// XOR each character with a key that repeats every five characters
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 81;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 15;
					break;
				default:
					key = 79;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Because XOR is its own inverse, decoding a result again gives back the input; interning
		// makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
