package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.datascreen.AField;

/**
 * Consent check box field.
 */
public class AConsent extends ACheckBox implements AField {

	//the parent panel
	DataScreenPanel frame;

	//set while the field changes its own selection
	boolean updating;

	//the text ID returned when not selected
	int unselectedValue;

	//the value to store
	String value;

	//the text ID used for a stored value of "1"
	private int textId;

	/**
	 * Constructor.
	 * @param parent The parent panel.
	 * @param name The field name.
	 * @param unsVal The text ID returned when not selected.
	 * @param textid The text ID used for a stored value of "1".
	 */
	AConsent(DataScreenPanel parent, String name, int unsVal, int textid) {
		frame=parent;
		unselectedValue=unsVal;
		textId = textid;
		setName(name);
		addItemListener(new ConsentItemListener(this));
	}

	/**
	 * Retrieves the field value.
	 * @return {@code String}
	 */
	@Override
    public String getText() {
		int v = isSelected()?1:0;
		if(v==0){
			return Text.get(unselectedValue);
			}
		return value;
		}

	/**
	 * Receives a database value.
	 * @param record The current database record.
	 * @param sep The separator if a list of items.
	 * @param calc The calculator.
	 * @return {@code boolean} for processing next field.
	 */
	@Override
    public boolean setValue(RecordTree record, String sep, Calculator calc, boolean p) {
		Variable var = record.get(getName(), null);
		if (var == null) {
			//no stored consent: clear the previous record's
			value=null;
			updating=true;
			setSelected(false);
			updating=false;
			return true;
		}

		updating=true;
		setSelected(true);
		updating=false;

		String v;
			v= var.toString();
		//a stored "1" is shown with its text
		if (textId > 0 && v.equals("1")) {
	 		value = Text.get(textId);
	 	}else {
	 		value = v;
	 	}
	 	setEnabled(var.isReadonly() == false);

		//continue checking fields
		return true;
		}

	@Override
    public void setValue(RecordTree rec, Variable value) {}

	@Override
    public void setValue(RecordTree rec, String value) {}

	/**
	 * Reads results after an editor terminates.
   	 * @param list The target actionCommand.
   	 * @param idx The selected index.
   	 * @return {@code boolean} for processing next field.
	 */
	@Override
    public boolean ReadList(String list, int idx) {
		return false;
		}

	@Override
    public void setStyle(String style) {}

	/**
	 * Stores the field value.
	 * @param batch Whether the validation is triggered by batching.
	 * @return {@code boolean}
	 * @see AField
	 */
	@Override
    public boolean Validate(boolean batch) {

		//tests for parent panel
		if(frame==null) return true;
		DataFrame par = frame.getFrame();
		if(par==null) return true;

		//Start transaction
		par.getRecordTree().startUpdate();

		if(value!=null) {
			//removes leading and trailing whitespaces from the value
			value=value.trim();
			if(value.length()==0)
				value=null;
			this.frame.getFrame().getRecordTree().store(getName(),value,null);
			frame.CheckAll(this);
		}else {
			this.frame.getFrame().getRecordTree().store(getName(),value,null);
			frame.CheckAll(this);
		}
		//end transaction
		frame.getFrame().getRecordTree().endUpdate();
		return true;
		}

	@Override
    public boolean isFilled() {
		//Returns whether the field has a value
		if(value==null)
			return false;
		return value.trim().length()>0;

    }

	/**
	 * Enables or disables the field.
	 * @see AField
	 */
	@Override
    public void setChangeable(boolean on) {
		setEnabled(on);
		}

	/**
	 * Returns whether the field is enabled.
	 * @return {@code boolean}
	 * @see AField
	 */
	@Override
    public boolean isChangeable() {
		return isEnabled();
		}

    /**
	 * Sets the row of the field.
	 * @param row The row number.
	 * @see AField
	 */
    @Override
    public void setRow( int row ){}

	@Override
    public void cleanup() {}

}
