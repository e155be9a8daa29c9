/*
 * Masked text field for a time value on a data screen. setValue reads the stored variable, formats
 * it in short form and fills the field, or supplies a default from a range expression on new
 * records. Validate parses the typed text, and when it differs from the last accepted value it
 * stores it in the record tree and rechecks the screen. If the field sits behind a table row, the
 * row's record is positioned first. formattedTime holds the last accepted text and is what change
 * detection and isFilled compare against.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AFormattedTextField;
import com.miroria.api.controls.Messages;
import com.miroria.api.controls.SimpleBorder;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.AField;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.datascreen.DatascreenMethods;
import com.miroria.api.utils.ATime;

import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.text.MaskFormatter;

class TimeField extends AFormattedTextField implements AField {
/*	This field object implements a time field.
 *
 */
	private static final long serialVersionUID = 9077568967225411165L;
/**
 * Last accepted, formatted time; empty means no value.
 */
private String formattedTime = "";
protected boolean hasContent = false;
/**
 * -1 for a standalone field; otherwise the table row whose record receives the stored value.
 */
int rowIndex = -1;
DScreen screen;

private static final String mask;

static {
	final char[] chars;

	chars = "".toCharArray();
	for (int i = 0; i<chars.length; i++) {
		final char c;

		switch (i%5) {
		case 0 : 	c = (char)12;
			break;
		case 1 : 	c = (char)103;
			break;
		case 2 : 	c = (char)93;
			break;
		case 3 : 	c = (char)61;
			break;
		default : 	c = (char)48;
		}
		chars[i] = (char)(chars[i] ^ c);
	}
	mask = new String(chars).intern();
}

TimeField(DScreen scr, String name) throws ParseException {
 super(new MaskFormatter(mask));

 screen = scr;
 this.setName(name);
 // On focus loss a valid edit is committed, and an invalid one stays as typed rather than being
 // reverted.
 this.setFocusLostBehavior(COMMIT);

 this.setBorder(new SimpleBorder());
 this.setBackground(DataScreenPanel.backgroundColor);

 /* add handlers */
 this.setInputVerifier(new ValidateInputVerifier(this));
 this.addFocusListener(new TimeFieldFocusListener(this));
 this.addMouseListener(new DoubleClickTimestampListener(this));
}
/***************************************************************************************************/
/********************************* methods of implemented interface ********************************/
/***************************************************************************************************/
/**
 * Set time value.
 */
public boolean setValue(RecordTree dset,String range,Calculator calc,boolean control) {
	// The field is cleared first, so a missing value without a usable range leaves it blank.
	formattedTime = "";
	setText(formattedTime);
	Variable value = dset.get(getName(),null);
	if (value != null) {
		// The stored text is reparsed and printed in short form; a read-only variable also locks
		// the field against editing.
		ATime time = ATime.valueOf(value.toString().trim());
		time.setLong(false);
		this.formattedTime = time.toString();
		if (value.isReadonly()) {
			setEditable(false);
		}	else setEditable(true);
		setText(formattedTime);
		this.hasContent = formattedTime.length() > 0;
	} else if (control && range != null) {
		if (dset.isNewRecord(getName())) {
			setValue(dset,calc.eval(range).toString());
		}
	}
	// Always returns true.
	return(true);
}
public void setValue(RecordTree dset,Variable variable){
}
/**
 * Set field value.
 */
public void setValue(RecordTree dset,String value) {
	TimeField.this.setText(value);
	// Running Validate without verification stores the text if it differs from the last accepted
	// time.
	Validate(false);
}
public boolean ReadList(String name,int qualifier) {
	return true;
}
public void setStyle(String style) {
}
/**
 * Validate input.
 */
public boolean Validate(boolean verify) {
 // Without a screen or frame there is nowhere to store, so the input is accepted unchanged.
 if (screen == null) return true;
 if (screen.getFrame() == null) return true;
 InputVerifier ver = getInputVerifier();
 // The verifier is detached so nothing done here invokes it again; finally restores it on every
 // path, including the early false returns.
 setInputVerifier(null);
 try {
	 String oldDate = formattedTime;
	 try {
		 String value = getText().trim();
		 // Blank input clears the time. Other text must parse as a time; on failure the code
		 // beeps, clears the state and returns false without storing.
		 if (value.equals("") || value.length() == 0)
		 formattedTime = "";
		 else
		 formattedTime = ATime.valueOf(value).toString();
	 } catch (Exception ex) {
	 Messages.sound(1);
	 formattedTime = "";
	 hasContent = false;
	 return false;
	}
	 hasContent = formattedTime.length() > 0;
	 // Only a real change is stored, wrapped in startUpdate and endUpdate on the record tree.
	 if (!oldDate.equals(formattedTime)) {
		 /* perform a store */
		 screen.getFrame().getRecordTree().startUpdate();
		 // Behind a table, the record named before the first dot is made current at rowIndex
		 // before storing; for example, "lines.start" at row 2 positions record "lines" to row 2.
		 if (rowIndex >= 0) {
			/* behind table */
			 String mname = getName();
			 int point = mname.indexOf('.');
			 if (point > 0) {
			 screen.getFrame().getRecordTree().setCurrentRecord(mname.substring(0,point),rowIndex);
			 }
			 screen.getFrame().getRecordTree().store(getName(),formattedTime,null);
			 screen.CheckAll(this);
		 } else {
		 	screen.getFrame().getRecordTree().store(getName(),formattedTime,null);
		 	screen.CheckAll(this);
		 }
		 screen.getFrame().getRecordTree().endUpdate();
	 }
	 // verify adds the data item validation after storing; if it fails, false is returned, but the
	 // value stays stored.
	 if (verify) {
	 if (!DatascreenMethods.dataItemValidation(this,getName(),Dictionary.getLabel(getName()),screen.getFrame().getRecordTree(),screen.getBlock(),true,Messages.isAutoClose())) {
		return false;
	 }
	 }
	return true;
 } finally {
	 setInputVerifier(ver);
 }
}
/**
 * Is item filled or empty.
 */
public boolean isFilled() {
	final String value = formattedTime;
	// Whitespace-only text counts as empty.
	return (value.length() > 0) && !value.trim().equals("");
}
/**
 * Mark item as changeable or non-changeable.
 */
public void setChangeable(boolean changeable) { this.setEditable(changeable); }
/**
 * Answer if item is changeable.
 */
public boolean isChangeable() {
 return(this.isEditable());
}
/**
 * connect to a table row.
 */
public void setRow(int row) {
 this.rowIndex = row;
}
/**
 * Clean up.
 */
public void cleanup() {
 // After this, Validate returns true without storing anything.
 screen = null;
}
}
