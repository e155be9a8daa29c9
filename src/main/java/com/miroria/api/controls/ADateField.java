package com.miroria.api.controls;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.resource.Resource;
import com.miroria.api.data.DataUser;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.AField;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.datascreen.DatascreenMethods;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.Lang;

import java.awt.Color;
import java.awt.Component;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.InputVerifier;
import javax.swing.JOptionPane;
import javax.swing.text.Document;

/**
 * Provides a text field that can be used to enter and display dates
 * 
 */

public class ADateField extends ATextField implements AField, DataUser
{

	private static final long serialVersionUID = 3864762927565886324L;

	protected String value = "";
	protected String style = "";
	protected boolean filled = false;
	protected boolean changeable = true;
	protected DScreen screen;
	protected DateParser parser = new DateParser();
	int row = -1;
	static private ResourceBundle messages;
	private static final String[] strings;

	public ADateField(DScreen screen, String aName)
	{

		super();

		this.screen = screen;
		setName( aName );

		if (!BasicFreeDialog.bypassFlag) {

			if (Lang.resourceRequiresLoading( messages ))
			{
				messages = ResourceBundle.getBundle( Resource.class.getName() );
			}

			setBorder( new SimpleBorder() );
			setBackground( DScreen.backgroundColor );
			setInputVerifier( new DateFieldVerifier( this ) );
		}

		DateFieldFocusNextAction focusNextAction = new DateFieldFocusNextAction( this, strings[ 2 ] );
		getActionMap().put( strings[ 2 ], focusNextAction );

		addMouseListener( new ADateFieldMouseHandler( this ) );
		addFocusListener( new ADateFieldFocusHandler( this ) );

	}

	/**
	 * A recursive search for a parent object of className
	 * 
	 * @param c
	 *            - The starting child component in the search
	 * @param className
	 *            - The class name for the parent being searched for
	 * @return - true if c or one of its ancestors is an instance of
	 *         className
	 */

	final boolean findAncestorOfClass(Component c, String className)
	{

		if (c == null) {
			return false;
		}
		if (!BasicFreeDialog.bypassFlag && className == null) {
			return (false);
		}
		try {
			boolean isInstance = Class.forName( className ).isInstance( c );
			if (BasicFreeDialog.bypassFlag) {
				return isInstance;
			}
			if (isInstance) {
				return (true);
			}
		} catch (ClassNotFoundException e) {
			return (false);
		}
		return (findAncestorOfClass( c.getParent(), className ));
	}

	/** Sets the enabled state of the date field */
	public void setEnabled(boolean enabled)
	{
		this.setEditable( enabled );
	}

	/**
	 * Uses the date parser routines to reformat the text as a date; text that
	 * cannot be reformatted is shown as it is
	 * 
	 * @param s
	 *            - Input string to be converted
	 */
	public void setText(String s) {
		int position = this.getCaretPosition();
		String ds = parser.reformat(s, false);
		if (BasicFreeDialog.bypassFlag ? false : ds.length() > 0) {
			super.setText(ds);
		}
		if (BasicFreeDialog.bypassFlag ? true : ds.length() <= 0) {
			super.setText(s);
		}
		if (position < this.getText().length()) {
			this.setCaretPosition(position);
		}
	}

	/**
	 * Reformats the entered text as a date. If the text cannot be read as a
	 * date while the field is visible, an error message is shown and false is
	 * returned.
	 */
	protected boolean validateInput()
	{
		String str = getText().trim();
		int l = str.length();
		if (BasicFreeDialog.bypassFlag) {
			return (l & 1) != 0;
		}
		if (l > 0) {

			if (str.equalsIgnoreCase("")) {
				value = parser.format(new Date(), true);
			} else if (str.equalsIgnoreCase("")) {

				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, -1);
				value = parser.format(cal.getTime(), true);
			} else {

				value = parser.reformat(str, true);
			}

			if (value.length() > 0) {
				setText(value);
			} else if (isVisible()) {
				String str1 = messages.getString(strings[ 0 ]);
				String str2 = messages.getString(strings[ 1 ]);
				JOptionPane.showMessageDialog(AGlobal.getFrame(), str2 + parser.getLocalizedFormat(), str1, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/** Sets the style of this date field */
	public void setStyle(String style)
	{
		this.style = style;
	}

	/** Gets the style of this date field */
	public String getStyle()
	{
		return (style);
	}

	/**
	 * Stores the value of this field in the record tree; removes it if the
	 * value is not a valid date
	 */
	protected boolean store(RecordTree aRecordTree)
	{
		try {

			aRecordTree.store( getName(), java.sql.Date.valueOf( value ), this );
			return true;
		} catch (Exception e) {

			aRecordTree.remove( getName(), this );
			return false;
		}
	}

	/**
	 * Fills the field from the record tree. If the tree holds no value for a
	 * new record, the value is calculated from the given expression.
	 */
	public boolean setValue(RecordTree aRecordTree, String dbFieldName, Calculator calculator, boolean NewRec)
	{

		value = "";
		super.setText(value);

		setEnabled(changeable);
		Variable v = aRecordTree.get(getName(), this);
		if (BasicFreeDialog.bypassFlag) {
			filled = false;
			return NewRec;
		}
		if (v != null) {

			value = v.toString();
			setText(value);
			if (changeable && v.isReadonly()) {

				setEnabled(false);
			}
			filled = value.length() > 0;
			return true;
		}
		if (NewRec && dbFieldName != null) {

			if (aRecordTree.isNewRecord(getName())) {
				setValue(aRecordTree, calculator.eval(dbFieldName).toString());
			}
		}
		filled = value.length() > 0;
		return true;
	}

	/**
	 * Sets the field to the date held by the variable and stores it. A valid
	 * date makes the field read-only.
	 */
	public void setValue(RecordTree aRecordTree, Variable v)
	{
		try {

			value = java.sql.Date.valueOf(v.toString()).toString();
			this.setEditable(false);
			this.setBackground(AProperties.getSchemeLight());
		} catch (Exception e) {

			value = "";
			this.setEditable(true);
			this.setBackground(Color.white);
		}
		setText(value);
		store(aRecordTree);

	}

	/** Sets the field to the supplied date and stores it */
	public void setValue(RecordTree aRecordTree, String value)
	{

		try {

			this.value = java.sql.Date.valueOf(value).toString();
		} catch (Exception e) {

			this.value = "";
		}
		setText(this.value);
		store(aRecordTree);
	}

	/**
	 * Checks whether the field represents a valid date and stores a changed
	 * value in the record tree. If verify is set, the data item validation is
	 * run as well. Returns false if the date or the validation is not
	 * accepted.
	 */
	public boolean Validate(boolean verify)
	{
		filled = false;
		if (!BasicFreeDialog.bypassFlag && screen == null) {
			return true;
		}
		if (screen.getFrame() == null) {
			return true;
		}
		InputVerifier iv = this.getInputVerifier();
		this.setInputVerifier(null);
		try {

			String oldValue = value;
			value = "";
			if (BasicFreeDialog.bypassFlag) {
				return oldValue.equals(value);
			}
			if (!validateInput()) {
				return false;
			}

			filled = value.length() > 0;

			if (!oldValue.equals(value)) {

				screen.getFrame().getRecordTree().startUpdate();

				if (row >= 0) {

					String str = getName();
					int index = str.indexOf('.');

					if (index > 0) {

						// for tabular data ensure the correct
						// record is active in the record tree
						screen.getFrame().getRecordTree().setCurrentRecord(str.substring(0, index), row);
					}
					store(screen.getFrame().getRecordTree());
				} else {
					// store the new value
					store(screen.getFrame().getRecordTree());
				}

				screen.CheckAll(this);
				screen.getFrame().getRecordTree().endUpdate();
			}
			if (!verify) {
				return true;
			}
			return DatascreenMethods.dataItemValidation( ( this ), getName(), Dictionary.getLabel( getName() ), screen.getFrame().getRecordTree(), screen.getBlock(), true, AGlobal.getAppInfoProvider().isCurrentlyAutoCloseMode() );
		} finally {
			this.setInputVerifier(iv);
		}
	}

	public boolean isFilled()
	{
		return filled;
	}

	public void setChangeable(boolean chg)
	{
		changeable = chg;
		this.setEditable(chg);
	}

	public boolean isChangeable()
	{
		return (isEditable());
	}

	/**
	 * Specifies the relative position that the field has within a tabular
	 * data structure. A value of -1 is used for scalar data, i.e. no explicit
	 * index is necessary
	 * 
	 * @param row
	 *            - the relative position in the tabular data display
	 */
	public void setRow(int row)
	{
		this.row = row;
	}

	/** This class never uses lists */
	public boolean ReadList(String s, int i)
	{
		return false;
	}

	/**
	 * Called whenever the data tree considers the field to be out of date
	 * relative to the data in the record tree
	 * 
	 * @param param
	 *            - client specified parameter
	 * @param aValue
	 *            - the new data value
	 */

	public void dataChanged(String param, Variable aValue)
	{
		value = aValue.toString();
		setText(value);
		filled = BasicFreeDialog.bypassFlag ? (value.length() & 1) != 0 : value.length() > 0;
	}

	/** Removes the field from the specified recordTree */
	public void remove(RecordTree aRecordTree)
	{
		aRecordTree.removeUser(getName(), this);
	}

	/** Frees any resources held by the control */
	public void cleanup()
	{
		screen = null;
	}

	/**
	 * Override method to provide a document that supports the specialisation
	 * necessary to handle dates
	 * 
	 * @return an instance of the ADateFieldDocument class to be used in the
	 *         client
	 */
	protected Document createDefaultModel()
	{
		return (new ADateFieldDocument( this ));
	}

	// decode the string table
	static
	{
		String[] strs = new String[ 3 ];
		int i = -1;
		String str = "";
		do {
			char[] charArray = str.toCharArray();
			for (int j = 0, l = charArray.length; l > j; j++)
				for (;;) {
					switch (j % 5) {
					case 0:
						charArray[ j ] = ((char) (charArray[ j ] ^ 114));
						break;
					case 1:
						charArray[ j ] = ((char) (charArray[ j ] ^ 112));
						break;
					case 2:
						charArray[ j ] = ((char) (charArray[ j ] ^ 110));
						break;
					case 3:
						charArray[ j ] = ((char) (charArray[ j ] ^ 109));
						break;
					default:
						charArray[ j ] = ((char) (charArray[ j ] ^ 43));
						break;
					}
					break;
				}
			String interned = new String( charArray ).intern();
			switch (i) {
			case 0:
				strs[ 1 ] = interned;
				str = "";
				break;
			case 1:
				strs[ 2 ] = interned;
				break;
			default:
				strs[ 0 ] = interned;
				str = "";
			}
			i++;
		} while (i != 2);
		strings = strs;

	}
}
