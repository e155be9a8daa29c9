package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ADateField;
import com.miroria.api.controls.Messages;
import com.miroria.api.data.DataMap;
import com.miroria.api.data.DataUser;
import com.miroria.api.data.DictUserItem;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Text;
import com.miroria.api.data.Validation;
import com.miroria.api.datascreen.AField;
import com.miroria.api.datascreen.ALabel;
import com.miroria.api.datascreen.DSDataItem;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.datascreen.DatascreenMethods;
import com.miroria.api.datascreen.GraphDataSource;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.ErrorReport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A data entry screen.
 * <p/>
 * The fields of the screen are laid out in rows, one row per record, by a
 * {@link RecordLayout}.
 */
class ScreenPanel extends JPanel implements DScreen
	{
	/**
	 * @see #getSequence
	 */
	int sequence = 0;

	/**
	 * Name of the record group the screen edits.
	 */
	private String recordName = "";

	/**
	 * The frame.
	 */
	private DataFrame frame;

	/**
	 * The block index.
	 */
	private int block;

	protected boolean changed;

	/**
	 * Width of the digit '0' in the user text font.
	 */
	private int charWidth;

	/**
	 * Row height in pixels, from the user text font.
	 */
	private int rowHeight;

	/**
	 * The <code>JPanel</code>'s layout as a <code>RecordLayout</code>
	 * implements the table oriented approach to layout the fields.
	 *
	 * @see #buildFields(int)
	 */
	private RecordLayout layout;

	/**
	 * Per field key, an expression evaluated into the field on each check.
	 */
	private DataMap<String> lists = new DataMap<String>();

	/**
	 * The screen document's root element, parsed XML.
	 */
	protected Element root;

	/**
	 * Data items of the fields built last.
	 */
	ArrayList<DSDataItem> items = new ArrayList<DSDataItem>();

	private static final String[] strings;

	static
		{
		String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			{
			strings[i] = decode(encoded[i]);
			}
		}

	/**
	 * Reverses the XOR encoding of the string constants.
	 */
	private static String decode(String s)
		{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			{
			int key;
			switch (i % 5)
				{
				case 0:
					key = 27;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 36;
					break;
				case 3:
					key = 49;
					break;
				default:
					key = 17;
					break;
				}
			chars[i] = (char) (chars[i] ^ key);
			}
		return new String(chars).intern();
		}

	/**
	 * A constructor.
	 *
	 * @param frame      the frame
	 * @param block      the block index for the fields
	 * @param recordName the record group name
	 */
	public ScreenPanel(DataFrame frame, int block, String recordName)
		{
		if (!DataFrame.bypass)
			{
			if (recordName == null) { throw new IllegalArgumentException(strings[2]); }
			this.frame = frame;
			this.block = block;
			this.recordName = recordName;
			layout = new RecordLayout();
			setLayout(layout);
			}

		FontMetrics fontMetrics = this.getFontMetrics(MetalLookAndFeel.getUserTextFont());
		rowHeight = fontMetrics.getHeight() + 2;
		charWidth = fontMetrics.charWidth('0');

		Action f2Action = new NavigatorFocusAction(this, strings[3]);
		Action f3Action = new SummaryAction(this, strings[1]);

		getActionMap().put(strings[3], f2Action);
		getActionMap().put(strings[1], f3Action);

		InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), strings[3]);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), strings[1]);
		}

	@Override
	public DataFrame getFrame()
		{
		return frame;
		}

	@Override
	public int getBlock()
		{
		return block;
		}

	/**
	 * Get the sequence number of this screen/record panel.
	 *
	 * @return the sequence number
	 */
	@Override
	public int getSequence()
		{
		return sequence;
		}

	/**
	 * Called to determine if this JComponent is optimizable.
	 *
	 * @return always <code>true</code>
	 */
	@Override
	public boolean isOptimizedDrawingEnabled()
		{
		return true;
		}

	/**
	 * Reads the field forms from the given XML <code>Document</code>.
	 *
	 * @param document the new screen document
	 * @return <code>true</code> on success
	 */
	public boolean Build(Document document)
		{
		if (!DataFrame.bypass)
			{
			if (document == null)
				{
				return false;
				}
			root = document.getDocumentElement();
			root.normalize();
			}
		return buildFields(0);
		}

	/**
	 * Builds the fields of one row from the screen document.
	 * <p/>
	 * The first row also gets the pre-labels of the fields.
	 *
	 * @param row the row index
	 * @return <code>true</code> on success
	 */
	private boolean buildFields(int row)
		{
		boolean bypass = DataFrame.bypass;
		/*
		Label.

		A label is inserted for each row. It displays the one-based row number.
		*/

		ALabel LABEL = new ALabel("" + (row + 1));
		LABEL.setFont(getFont().deriveFont(Font.BOLD));

		Dimension DIM = LABEL.getPreferredSize();
		DIM.width = 30;
		LABEL.setPreferredSize(DIM);
		if (!bypass) if (row == 0)
			{
			ALabel space = new ALabel("");
			add(space);
			add(LABEL);
			layout.add(space, LABEL);
			}
		else
			{
			add(LABEL);
			layout.add(LABEL);
			}
		else
		layout.add(LABEL);

		/*
		Loop for screen form fields.
		*/

		items.clear();
		int nfields = 0;
		NodeList nodes = root.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++)
			{
			Node node = nodes.item(i);
			String name = node.getNodeName();
			if (!bypass) if (name.equals(strings[14]))
				{
				AttributeMap attrs = new AttributeMap(node.getAttributes());

				String chart = null;
				String sTable = null;
				String sFieldName = null;

				/*
				Build the lookup key from the keyword and the group.
				*/

				String keyword = attrs.getString(strings[4]);
				String group = attrs.getString(strings[17]);
				String key = "";
				if (keyword != null)
					{
					if (keyword.length() > 0) key = keyword + "" + group;
					}
				if (DictUserItem.isHidden(key, block)) continue;

				nfields++;

				/*
				Get the field type.
				*/

				String type = attrs.getString(strings[16]);

				/*
				Column width in characters and the numeric format.
				*/

				int columns = attrs.getInt(strings[9]);

				int maxLength = attrs.getInt(strings[6]);
				if (!bypass) if (maxLength < 1) maxLength = 1;

				int precision = attrs.getInt(strings[20]);
				int decimals = attrs.getInt(strings[12]);

				/*
				Get the field title text, the user item's text number taking
				precedence.
				*/

				int dna = DictUserItem.getDna(key, block);
				int text = attrs.getInt(strings[11]);

				if (!bypass) if (dna > 0) text = dna;

				String title = null;
				if (!bypass) if (text > 0) title = Text.get(text);

				/*
				Field style.
				*/

				String style = attrs.getString(strings[19]);

				/*
				The screen's expression for the key is kept; the field list comes
				from the dictionary.
				*/

				String listValues = attrs.getString(strings[8]);
				if (!bypass) if (listValues != null) lists.put(key, listValues);
				listValues = Dictionary.getList(key);

				/*
				Fixed list: set by the screen or the user item. Users passing the
				access check may still edit it.
				*/

				boolean fixed = attrs.getBoolean(strings[7]);
				if (!bypass) if (DictUserItem.isListFixed(key, block)) fixed = true;
				if (!bypass) if (fixed)
					{
					if (AGlobal.checkCurrentUserAccess(1)) fixed = false;
					}

				/*
				Create a pre-label for the first row, if the field has a title.
				*/

				APreLabel PREFIELD = null;
				if (row == 0) if (title != null)
					{
					if (key != null && Validation.isRequired(key, block)) PREFIELD = new APreLabel(text, Color.blue, "");
					else
						{
						PREFIELD = new APreLabel(text, key);
						String highlight = attrs.getString(strings[15]);
						if (highlight != null) PREFIELD.setHighlight(true);
						}
					}

				JComponent component = null;
				if (type.equals(""))
					{
					component = new ADateField(this, key);
					component.setPreferredSize(new Dimension(charWidth * 12, rowHeight));
					}
				else if (type.equals(""))
					{
					try
						{
						component = new TimeField(this, key);
						component.setPreferredSize(new Dimension(charWidth * 6, rowHeight));
						}
					catch (ParseException exc)
						{
						ErrorReport.process(exc);
						}
					}
				else if (type.equals(""))
					{
					component = new ScreenCheckBox(this, key, text);
					}
				else if (type.equals(""))
					{
					component = new ChoiceField(this, key, fixed);
					component.setPreferredSize(new Dimension(charWidth * columns, rowHeight + 2));
					((ChoiceField) component).listText = attrs.getString(strings[13]);
					}
				else if (type.equals(""))
					{
					try
						{
						sTable = attrs.getString(strings[10]);
						sFieldName = attrs.getString(strings[5]);
						component = new TableField(this, key, sTable, sFieldName, fixed);
						component.setPreferredSize(new Dimension(charWidth * columns, rowHeight + 2));
						}
					catch (Exception exc)
						{
						ErrorReport.process(exc);
						continue;
						}
					}
				else if (type.equals(""))
					{
					component = new ButtonPanel2(this, key, style, fixed);
					component.setPreferredSize(new Dimension(charWidth * columns, rowHeight));
					}
				else if (type.equals(""))
					{
					component = new CellEditor(this, key);
					if (columns < 2) columns = 2;
					((CellEditor) component).setColumns(columns);
					component.setPreferredSize(new Dimension(charWidth * columns, rowHeight));
					}

				/*
				Add to grid layout

				Add the value field component and the pre-label to the layout.
				*/

				if (component != null)
					{
					if (row == 0)
						{
						if (!bypass) if (PREFIELD != null) add(PREFIELD);
						if (!bypass) add(component);
						layout.add(PREFIELD, component);
						if (bypass)
							{
							add(component);
							layout.add(component);
							}
						}
					else
					{
					add(component);
					layout.add(component);
					}

					if (component instanceof AField)
						{
						if (listValues != null && listValues.length() > 0) ((AField) component).ReadList(listValues, 25);
						if (style != null && style.length() > 0)
							{
							((AField) component).setStyle(style);
							if (PREFIELD != null && type.equals("")) PREFIELD.setStyle(style);
							}

						((AField) component).setChangeable(!frame.readOnly);
						((AField) component).setRow(row);
						}
					if (component instanceof ButtonPanel2)
						{
						/*
						Set the length if the Dictionary length is between 1 and 255.
						*/

						short length = Dictionary.getLength(key);
						if (length > 0 && length < 255) ((ButtonPanel2) component).setLength(length);
						}
					if (component instanceof CellEditor)
						{
						((CellEditor) component).setPrecision(precision, decimals);
						if (chart != null) ((CellEditor) component).setChart(chart);

						/*
						The minimum and maximum numeric field values are read. A limit
						of 0 is not applied.
						*/

						double minimum = Dictionary.getMinimum(key);
						double maximum = Dictionary.getMaximum(key);
						boolean zeroAllowed = Dictionary.getZeroAllowed(key);

						if (minimum != 0) ((CellEditor) component).setMinimum(minimum);

						if (maximum != 0) ((CellEditor) component).setMaximum(maximum);

						if (zeroAllowed) ((CellEditor) component).setZeroAllowed(true);
						}

					DSDataItem DATA = new DSDataItem(component);
					DATA.title = key;
					DATA.editCondition = attrs.getString(strings[18]);

					/*
					An edit condition decides whether the field can be changed.
					*/

					if (DATA.editCondition != null && DATA.editCondition.length() > 0)
						{
						Variable VAR = frame.getRecordTree().getCalculator().eval(DATA.editCondition);
						((AField) DATA.component).setChangeable(VAR.isTrue());
						}

					items.add(DATA);
					}
				}
			}

		if (bypass) return false;

		/*
		Without fields, reset the layout.
		*/

		if (nfields == 0) layout.resetAll();

		return true;
		}

	/**
	 * At least 500 pixels wide; empty while hidden, unless the panel is a tab.
	 */
	@Override
	public Dimension getPreferredSize()
		{
		boolean bypass = DataFrame.bypass;
		if (!bypass) if (!(getParent() instanceof JTabbedPane) && !isVisible())
			{
			return new Dimension(0, 0);
			}
		Dimension SIZ = super.getPreferredSize();
		if (!bypass) if (SIZ.width < 500) SIZ.width = 500;

		return SIZ;
		}

	/**
	 * @see #getPreferredSize
	 */
	@Override
	public Dimension getMinimumSize()
		{
		if (!DataFrame.bypass) if (!isVisible())
			{
			return new Dimension(0, 0);
			}
		return super.getMinimumSize();
		}

	/**
	 * @see #getPreferredSize
	 */
	@Override
	public Dimension getMaximumSize()
		{
		if (!DataFrame.bypass) if (!isVisible())
			{
			return new Dimension(0, 0);
			}
		return super.getMaximumSize();
		}

	/**
	 * @see #getPreferredSize
	 */
	@Override
	public void doLayout()
		{
		if (!DataFrame.bypass) if (!isVisible())
			{
			return;
			}
		super.doLayout();
		}

	/**
	 * @see #getPreferredSize
	 */
	@Override
	protected void validateTree()
		{
		if (!DataFrame.bypass) if (!isVisible())
			{
			return;
			}
		super.validateTree();
		}

	/*
	==========================================================================  
	High-level data screen processing methods.
	==========================================================================  
	*/

	/**
	 * Checks all screens of the frame if the changed field is global,
	 * otherwise the enclosing data screen.
	 *
	 * @param ACUR the changed component, may be null
	 */
	@Override
	public void CheckAll(Component ACUR)
		{
		boolean bypass = DataFrame.bypass;
		if (bypass || ACUR != null)
			{
			boolean global = Dictionary.getGlobal(ACUR.getName());
			if (bypass) return;
			if (global)
				{
				frame.CheckScreens(false, false);
				return;
				}
			}

		Component THIS = this;
		while (THIS.getParent() != frame.screenContainer)
			{
			THIS = THIS.getParent();
			if (bypass) return;
			}
		DataScreenPanel dataScreenPanel = (DataScreenPanel) THIS;
		dataScreenPanel.CheckScreen(false);
		}

	/**
	 * Update the screen.
	 * <p/>
	 * Removes empty records, rebuilds the rows if the records no longer match
	 * them, updates the field values and keeps one more row than records.
	 *
	 * @param DEL <code>true</code> to refresh all rows even when nothing was
	 *            removed
	 * @return <code>true</code>
	 */
	@Override
	public boolean CheckScreen(boolean DEL)
		{
		boolean bypass = DataFrame.bypass;
		if (!bypass) if (recordName == null) throw new IllegalStateException(strings[0]);

		/*
		Verify blank (unused) records in the record tree and remove them.
		*/

		int nrecords = frame.recordTree.getRecordCount(recordName);

		int currentRecord = frame.recordTree.getCurrentRecord(recordName);
		int currentOrig;

		if (bypass) currentOrig = nrecords;
		else if (nrecords > 0 && currentRecord < 0)
			{
			currentOrig = 0;
			frame.recordTree.setCurrentRecord(recordName, 0);
			}
		else
		currentOrig = -1;

		boolean removed = false;

		for (int row = 0; row < nrecords; row++)
			{
			frame.recordTree.setCurrentRecord(recordName, row);
			if (bypass) break;
			boolean recordIsEmpty = frame.recordTree.isRecordEmpty(recordName);
			if (recordIsEmpty)
				{
				frame.recordTree.deleteCurrentRecord(recordName);
				nrecords--;
				removed = true;
				}
			}

		if (!bypass) if (currentOrig >= nrecords)
			{
			currentOrig = nrecords - 1;
			}
		if (!bypass) if (currentOrig >= 0)
			{
			frame.recordTree.setCurrentRecord(recordName, currentOrig);
			}

		if (!bypass) if (layout.getRowCount() != nrecords + 1) removed = true;

		if (!bypass) if (removed)
			{
			/*
			Remove every row but the first one.
			*/

			while (layout.getRowCount() > 1)
				{
				Iterator iterator = layout.iterator(layout.getRowCount() - 1);
				while (iterator.hasNext())
					{
					AField field = (AField) iterator.next();
					if (field instanceof DataUser)
						{
						((DataUser) field).remove(frame.recordTree);
						}
					remove((Component) field);
					}
				layout.removeRow(layout.getRowCount() - 1);
				}
			}

		if (!bypass) if (removed || DEL)
			{
			if (nrecords > 0)
				{
				for (int rowIndex = 0; rowIndex < nrecords; rowIndex++)
					{
					frame.recordTree.setCurrentRecord(recordName, rowIndex);

					if (rowIndex >= layout.getRowCount())
						{
						layout.addRow();
						buildFields(rowIndex);
						}
					Iterator iterator = layout.iterator(rowIndex);
					while (iterator.hasNext())
						{
						AField FIELD = (AField) iterator.next();
						try
							{
							FIELD.setValue(frame.recordTree, null, frame.recordTree.getCalculator(), true);
							}
						catch (Exception exc)
							{
							ErrorReport.process(exc);
							}
						}
					}
				}
			else
				{
				/*
				No records: update the first row only.
				*/

				Iterator iterator = layout.iterator(0);
				while (iterator.hasNext())
					{
					AField FIELD = (AField) iterator.next();
					try
						{
						FIELD.setValue(frame.recordTree, null, frame.recordTree.getCalculator(), false);
						}
					catch (Exception exc)
						{
						// ignored
						}
					}
				}
			frame.recordTree.setCurrentRecord(recordName, currentOrig);
			}

		/*
		Keep one row more than records.
		*/

		if (!bypass) if (layout.getRowCount() < nrecords + 1)
			{
			layout.addRow();
			buildFields(nrecords);
			frame.validate();
			}

		/*
		Evaluate the screen's expressions into their fields, unless the frame is
		read only.
		*/

		for (int i = 0; i < layout.getRowCount() - 1; i++)
			{
			frame.recordTree.setCurrentRecord(recordName, i);
			if (bypass) break;
			Iterator iterator = layout.iterator(i);
			while (iterator.hasNext())
				{
				AField FIELD = (AField) iterator.next();
				String dict = lists.get(((JComponent) FIELD).getName());
				if (dict != null && dict.length() > 0 && !frame.readOnly)
					{
					FIELD.setValue(frame.recordTree, frame.recordTree.getCalculator().eval(dict));
					}
				}
			frame.recordTree.setCurrentRecord(recordName, currentOrig);
			}

		/*
		A parent data screen is marked when there are record rows; otherwise a
		screen with a sequence number tells the frame whether it is filled.
		*/

		if (!bypass)
			{
			Container parent = getParent();
			if (parent instanceof DataScreenPanel)
				{
				if (layout.getRowCount() > 1)
					{
					((DataScreenPanel) parent).hasChanges = true;
					}
				}
			else if (sequence > 0)
				{
				frame.setFilled(this, layout.getRowCount() > 1);
				}
			}

		if (!bypass) if (currentOrig >= 0)
			{
			/*
			Reset the current record to the pre-called value.
			*/

			frame.recordTree.setCurrentRecord(recordName, currentOrig);
			}

		return true;
		}

	/**
	 * Stores and validates the drawing fields and validates each field item.
	 *
	 * @return <code>false</code> as soon as an item fails validation
	 */
	@Override
	public boolean validateAll()
		{
		boolean bypass = DataFrame.bypass;
		DSDataItem DATA;

		Iterator<DSDataItem> iterator = items.iterator();
		while (iterator.hasNext())
			{
			DATA = iterator.next();
			if (!bypass) if (DATA.component instanceof AFollicle)
				{
				((AFollicle) DATA.component).store();
				}
			boolean drawing = (DATA.component instanceof ADrawing2);
			if (!bypass) if (drawing)
				{
				((ADrawing2) DATA.component).Validate(false);
				}
			if (!bypass) drawing = (DATA.component instanceof ADrawing3);
			if (drawing)
				{
				((ADrawing3) DATA.component).Validate(false);
				}

			if (DATA.title != null)
				{
				if (DATA.title.length() == 0) continue;
				if (!(DATA.component instanceof AField)) continue;

				boolean valid = DatascreenMethods.dataItemValidation((ArrayList) items.clone(), DATA.component, DATA,
						frame.getRecordTree(), block, false, Messages.isAutoClose());
				if (!valid) return false;
				}
			}
		return true;
		}

	/**
	 * Passes the focus on from a disabled component, otherwise lets the frame
	 * show it.
	 *
	 * @param V the component to show
	 */
	@Override
	public void setRectVisible(Component V)
		{
		boolean bypass = DataFrame.bypass;
		if (!bypass) if (!V.isEnabled())
			{
			/*
			pass focus to next component
			*/

			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(V);
			return;
			}

		if (!bypass) if (frame == null) return;

		frame.ensureVisible(V);
		}

	// No longer interested in data changes to components
	@Override
	public void removeDataUsers()
		{
		for (int rowIndex = 0; rowIndex < layout.rows.size(); rowIndex++)
			{
			frame.recordTree.setCurrentRecord(recordName, rowIndex);
			if (DataFrame.bypass)
				{
				break;
				}
			Iterator iterator = layout.iterator(rowIndex);
			while (iterator.hasNext())
				{
				AField FIELD = (AField) iterator.next();
				boolean dataUser = (FIELD instanceof DataUser);
				if (DataFrame.bypass)
					{
					continue;
					}
				else if (dataUser) ((DataUser) FIELD).remove(frame.recordTree);
				if (DataFrame.bypass)
					{
					break;
					}
				}
			}
		this.frame = null;
		}

	/**
	 * Not supported by this screen.
	 */
	@Override
	public void showGraph(GraphDataSource dataSource)
		{
		}
	}
